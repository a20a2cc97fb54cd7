/*
 * Reads and writes radio channel area rows through ORMLite, keyed by a Long id. Callers can list
 * the rows for one ChannelNative value, empty the table, or load a batch. Emptying the table and
 * loading a batch each run inside one transaction on this DAO's connection source, so an exception
 * partway through rolls back the whole call.
 */
package com.talveren.smarthome.db.dao;

import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.entity.M1ChannelAreaInfoEntity;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class M1ChannelAreaInfoDao extends BaseDaoImpl<M1ChannelAreaInfoEntity, Long> {
	
	/**
	 * The connection source comes from the helper, and the entity class fixes the table and its
	 * Long key.
	 */
	public M1ChannelAreaInfoDao(DatabaseHelper databaseHelper) throws SQLException{
		super(databaseHelper.getConnectionSource(),M1ChannelAreaInfoEntity.class);
	}
	
	public M1ChannelAreaInfoDao(ConnectionSource connectionSource,
			Class<M1ChannelAreaInfoEntity> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * 查询电台的分类列表
	 * @param channelNative 地方台或者国家台
	 * @return 分类的列表
	 */
	public List<M1ChannelAreaInfoEntity> queryAreaList(String channelNative)throws SQLException{
		List<M1ChannelAreaInfoEntity> list;
		QueryBuilder<M1ChannelAreaInfoEntity, Long> queryBuilder = queryBuilder();
		// This is an exact match on the ChannelNative column. No ordering is set, so rows come
		// back in whatever order the database returns them.
		Where<M1ChannelAreaInfoEntity, Long> where = queryBuilder.where();
		where.eq("ChannelNative", channelNative);
		
		list = this.query(queryBuilder.prepare());
		return list;
	}
	
	/**
	 * 清空表中所有数据
	 */
	public void clearTable() throws SQLException{
		TransactionManager.callInTransaction(this.connectionSource, new Callable<Void>() {
			
			@Override
			public Void call() throws Exception {
			    // Every row is loaded and then deleted one entity at a time inside the
			    // transaction. An empty table commits with nothing deleted.
			    List<M1ChannelAreaInfoEntity> entities = M1ChannelAreaInfoDao.this.queryForAll();
				for(M1ChannelAreaInfoEntity entity : entities) {
					M1ChannelAreaInfoDao.this.delete(entity);
				}
				return null;
			}
		});    
    }
	
	/**
	 * 在一个事务中逐条插入或更新数据
	 * @param list
	 * @throws SQLException
	 */
	public void insertData(final List<M1ChannelAreaInfoEntity> list) throws SQLException{
		TransactionManager.callInTransaction(this.connectionSource, new Callable<Void>() {
			
			@Override
			public Void call() throws Exception {
				for(int i = 0; i<list.size(); i++){
					M1ChannelAreaInfoEntity item = list.get(i);
					// createOrUpdate updates a row whose id already exists and inserts one
					// otherwise, so a batch loaded twice with the same ids leaves one row per id.
					// An exception on any item rolls back all items of this call.
					createOrUpdate(item);
				}
				
				return null;
			}
		});
	}

}
