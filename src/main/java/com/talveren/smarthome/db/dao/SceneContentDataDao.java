/*
 * Handles the content rows of a scene, found by sceneId and sorted by the order column. Deleting a
 * scene's content first uses a command DAO to remove the command rows whose sceneContentId equals
 * each content id. It then deletes the content rows themselves, all inside one transaction so the
 * two tables change together.
 */
package com.talveren.smarthome.db.dao;

import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.entity.SceneContentCmdEntity;
import com.talveren.smarthome.db.entity.SceneContentEntity;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class SceneContentDataDao extends BaseDaoImpl<SceneContentEntity, Long> {
    
    public SceneContentDataDao(DatabaseHelper databaseHelper) throws SQLException{
        super(databaseHelper.getConnectionSource(),SceneContentEntity.class);
    }
    
    public SceneContentDataDao(ConnectionSource connectionSource, Class<SceneContentEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
    
    /**
     * 删除场景动作
     * @param sceneId
     * @throws SQLException
     */
    public void deleteSceneContentBySceneId(final long sceneId) throws SQLException{
        TransactionManager.callInTransaction(this.connectionSource, new Callable<Void>() {
            
            @Override
            public Void call() throws Exception {
                // The command DAO shares this DAO's connection source instead of opening one from
                // a helper.
                SceneContentCmdDataDao cmdContentDataDao = new SceneContentCmdDataDao(connectionSource, SceneContentCmdEntity.class);
                // The content rows must be read before the delete below, because their ids are the
                // keys for the command rows. Reversing the order would leave those command rows
                // behind with nothing to find them by.
                List<SceneContentEntity> entities = querySceneContentBySceneId(sceneId);
                for (SceneContentEntity entity : entities) {
                    cmdContentDataDao.deleteCmdContentByCmdId(entity.getId());
                }
                // A single statement removes all content rows of the scene. A scene with no
                // content deletes nothing and still commits.
                DeleteBuilder<SceneContentEntity, Long> deleteBuilder = deleteBuilder();
                Where<SceneContentEntity, Long> where = deleteBuilder.where();
                where.eq("sceneId", sceneId);
                delete(deleteBuilder.prepare());
                return null;
            }
        });
    }
    
    /**
     * 根据场景id查询场景动作
     * @param sceneId
     * @return
     * @throws SQLException
     */
    public List<SceneContentEntity> querySceneContentBySceneId(long sceneId) throws SQLException{
        QueryBuilder<SceneContentEntity, Long> queryBuilder = queryBuilder();
        Where<SceneContentEntity, Long> where = queryBuilder.where();
        where.eq("sceneId", sceneId);
        // Rows are sorted ascending by the order column. deleteSceneContentBySceneId uses this
        // query only for the ids, so the order does not affect it.
        queryBuilder.orderBy("order", true);

        return query(queryBuilder.prepare());
    }
}
