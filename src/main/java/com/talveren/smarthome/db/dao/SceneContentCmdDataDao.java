/*
 * Stores the command rows that belong to one scene content item, linked by the sceneContentId
 * column and sorted by an order column. Callers delete or list the commands of one content id.
 * clearTable removes every row, one at a time, within a single transaction.
 */
package com.talveren.smarthome.db.dao;

import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.entity.SceneContentCmdEntity;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SceneContentCmdDataDao extends BaseDaoImpl<SceneContentCmdEntity, Long> {
    
    public SceneContentCmdDataDao(DatabaseHelper databaseHelper) throws SQLException{
        super(databaseHelper.getConnectionSource(),SceneContentCmdEntity.class);
    }
    
    public SceneContentCmdDataDao(ConnectionSource connectionSource, Class<SceneContentCmdEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
    
    /**
     * 删除场景动作指令
     * @param cmdId
     * @throws SQLException
     */
    public void deleteCmdContentByCmdId(long cmdId) throws SQLException{
        DeleteBuilder<SceneContentCmdEntity, Long> deleteBuilder = deleteBuilder();
        Where<SceneContentCmdEntity, Long> where = deleteBuilder.where();
        where.eq("sceneContentId", cmdId);
        delete(deleteBuilder.prepare());
    }
    
    /**
     * 根据场景动作id查询动作指令
     * @param contentId
     * @return
     * @throws SQLException
     */
    public ArrayList<SceneContentCmdEntity> queryCmdContentByCmdId(long contentId) throws SQLException{
        QueryBuilder<SceneContentCmdEntity, Long> queryBuilder = queryBuilder();
        Where<SceneContentCmdEntity, Long> where = queryBuilder.where();
        where.eq("sceneContentId", contentId);
        // Rows are sorted ascending by the order column. Rows that share an order value have no
        // fixed order between them.
        queryBuilder.orderBy("order", true);

        return (ArrayList<SceneContentCmdEntity>) query(queryBuilder.prepare());
    }

    /**
     * 清空表中所有数据
     */
    public void clearTable() throws SQLException{
        TransactionManager.callInTransaction(this.connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                List<SceneContentCmdEntity> entities = SceneContentCmdDataDao.this.queryForAll();
                for(SceneContentCmdEntity data : entities) {
                    // Each row is deleted by the id read from the loaded rows, and the transaction
                    // makes the pass all-or-nothing.
                    deleteById(data.getId());
                }
                return null;
            }
        });    
    }
}
