/*
 * Queries and maintains network radio station rows through ORMLite, keyed by a Long id. Each of
 * the three lookups builds a fresh query: an exact match on area, an exact match on type id, and a
 * substring search over three text columns. clearTable and insertData each wrap their loop in one
 * transaction on this DAO's connection source, so either every row changes or none does.
 */
package com.talveren.smarthome.db.dao;

import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.entity.M1NetRadioInfoEntity;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 数据访问对象，用来操作数据表中的数据
 *
 */
public class M1NetRadioInfoDao extends BaseDaoImpl<M1NetRadioInfoEntity, Long>{
	public M1NetRadioInfoDao(DatabaseHelper databaseHelper) throws SQLException{
        super(databaseHelper.getConnectionSource(),M1NetRadioInfoEntity.class);
    }
    
    public M1NetRadioInfoDao(ConnectionSource connectionSource,
			Class<M1NetRadioInfoEntity> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
    /**
     * 根据电台所在区域查询电台
     */
    public List<M1NetRadioInfoEntity> queryRadioByChannelName(String channelEnAreas)throws SQLException{
    	List<M1NetRadioInfoEntity> list;
    	QueryBuilder<M1NetRadioInfoEntity, Long> queryBuilder = queryBuilder();
    	Where<M1NetRadioInfoEntity, Long> where = queryBuilder.where();
    	where.eq("ChannelEnAreas", channelEnAreas);
    	list = this.query(queryBuilder.prepare());
		return list;
    }
    
    /**
     * 根据电台分类id查询电台
     */
    public List<M1NetRadioInfoEntity> queryRadioByClassifyId(String typeId)throws SQLException{
    	List<M1NetRadioInfoEntity> list;
    	QueryBuilder<M1NetRadioInfoEntity, Long> queryBuilder = queryBuilder();
    	Where<M1NetRadioInfoEntity, Long> where = queryBuilder.where();
    	where.eq("ChannelType", typeId);
    	list = this.query(queryBuilder.prepare());
		return list;
    }
    
    /**
     * 模糊查询
     */
    public List<M1NetRadioInfoEntity> queryRadioLike(String match)throws SQLException{
    	List<M1NetRadioInfoEntity> list;
    	QueryBuilder<M1NetRadioInfoEntity, Long> queryBuilder = queryBuilder();
    	Where<M1NetRadioInfoEntity, Long> where = queryBuilder.where();
    	where.like("ChannelName", "%" + match + "%")
    	     .or()
    	     .like("ChannelAddress", "%" + match + "%")
    	     .or() 
    	     .like("ChannelEnName", "%" + match + "%");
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
                // Rows are deleted one by one rather than with a single statement. The transaction
                // makes the whole pass commit or roll back together.
                List<M1NetRadioInfoEntity> entities = M1NetRadioInfoDao.this.queryForAll();
                for(M1NetRadioInfoEntity entity : entities) {
                    M1NetRadioInfoDao.this.delete(entity);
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
    public void insertData(final List<M1NetRadioInfoEntity> list) throws SQLException{
        TransactionManager.callInTransaction(this.connectionSource, new Callable<Void>() {
            @Override
			public Void call() throws Exception {
                for(int i = 0; i<list.size(); i++){
                	M1NetRadioInfoEntity item = list.get(i);
                    // An existing id is updated and a new id is inserted. An exception on any item
                    // rolls back the items already written in this call.
                    createOrUpdate(item);
                }
                
                return null;
            }
        });
    }
}
