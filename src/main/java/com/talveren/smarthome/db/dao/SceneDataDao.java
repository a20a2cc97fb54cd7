/*
 * Lists and deletes scenes keyed by a Long id. Deleting a scene removes its icon file and the
 * icon's bitmap cache entries, and sets a settings flag when the id is 0. It then deletes the
 * scene row and hands the scene's content and command rows to SceneContentDataDao. clearTable runs
 * that full deletion for every scene inside one transaction.
 */
package com.talveren.smarthome.db.dao;

import android.content.Context;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.entity.SceneContentEntity;
import com.talveren.smarthome.db.entity.SceneEntity;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class SceneDataDao extends BaseDaoImpl<SceneEntity, Long> {
    
    public SceneDataDao(DatabaseHelper databaseHelper) throws SQLException{
        super(databaseHelper.getConnectionSource(),SceneEntity.class);
    }
    
    public SceneDataDao(ConnectionSource connectionSource, Class<SceneEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
    
    /**
     * 查询场景列表，按照id升序排序
     * @return
     * @throws SQLException
     */
    public List<SceneEntity> querySceneOrderById() throws SQLException{
        QueryBuilder<SceneEntity, Long> queryBuilder = queryBuilder();
        // There is no filter, so every scene is returned, sorted by ascending id.
        queryBuilder.orderBy("id", true);
        
        return query(queryBuilder.prepare());
    }
    
    /**
     * 根据文件夹id查询场景列表
     * @param id
     * @return
     * @throws SQLException
     */
    public List<SceneEntity> querySceneByFolderId(long id) throws SQLException{
        QueryBuilder<SceneEntity, Long> queryBuilder = queryBuilder();
        Where<SceneEntity, Long> where = queryBuilder.where();
        where.eq("folderId", id);
        return query(queryBuilder.prepare());
    }
    
    /**
     * 根据场景id删除此场景
     * @param sceneData
     * @throws SQLException
     */
    public void deleteSceneBySceneId(Context context, SceneEntity sceneData) throws SQLException{
    	// The icon path is SCENE_ICON_PATH, a separator and the stored icon name. The same string
    	// keys both bitmap caches on the next two lines, so all three must match.
    	FileUtil.deleteFile(new File(SettingsEntity.SCENE_ICON_PATH + File.separator + sceneData.getIcon()));
        BitMapHelpUtil.getBitmapUtils(context).clearCache(SettingsEntity.SCENE_ICON_PATH + File.separator + sceneData.getIcon());
        BitMapHelpUtil.getBitmapUtils(context).clearMemoryCache(SettingsEntity.SCENE_ICON_PATH + File.separator + sceneData.getIcon());
        // A scene with id 0 sets the default-scene tag in the shared settings before its row is
        // removed.
        if (sceneData.getId() == 0) {
        	GreeApplaction.mSettingUnit.setDefaultSceneTag(true);
        }
        // The scene row is deleted first. The content deletion that follows runs in its own
        // transaction on the same connection source.
        deleteById(sceneData.getId());
        SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(connectionSource, SceneContentEntity.class);
        sceneContentDataDao.deleteSceneContentBySceneId(sceneData.getId());
        
    }
    
    /**
     * 清空表中所有数据
     */
    public void clearTable(final Context context) throws SQLException{
        TransactionManager.callInTransaction(this.connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Each scene goes through deleteSceneBySceneId, so files, caches, the id-0 flag
                // and content rows are handled for every scene. An exception on any scene
                // propagates out of callInTransaction.
                List<SceneEntity> entities = SceneDataDao.this.queryForAll();
                for(SceneEntity data : entities) {
                    deleteSceneBySceneId(context, data);
                }
                return null;
            }
        });    
    }
}
