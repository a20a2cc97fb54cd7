/*
 * Accesses cloud-code rows, each tied to a sub-remote through its subIRId column. Single lookups
 * and deletes filter on subIRId, while clearTable empties the whole table inside one transaction.
 */
package com.talveren.smarthome.db.dao;

import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.entity.CloudCodeDataEntity;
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

public class CloudCodeDataDao extends BaseDaoImpl<CloudCodeDataEntity, Long> {

    public CloudCodeDataDao(DatabaseHelper ormliteSQLiteOpenHelper) throws SQLException {
        super(ormliteSQLiteOpenHelper.getConnectionSource(), CloudCodeDataEntity.class);
    }

    public CloudCodeDataDao(ConnectionSource connectionSource, Class<CloudCodeDataEntity> entityClass)
            throws SQLException {
        super(connectionSource, entityClass);
    }

    /**
     * 根据模板寻找code
     *
     * @param subIRId
     * @return
     * @throws SQLException
     */
    public CloudCodeDataEntity queryCloudCodeByTemId(long subIRId) throws SQLException {
        // Returns the first row for subIRId, or null; when several rows match, the query does not
        // fix which one is returned.
        QueryBuilder<CloudCodeDataEntity, Long> qBuilder = queryBuilder();
        Where<CloudCodeDataEntity, Long> where = qBuilder.where();
        where.eq("subIRId", subIRId);
        List<CloudCodeDataEntity> temList = new ArrayList<CloudCodeDataEntity>();
        temList.addAll(query(qBuilder.prepare()));
        return temList.isEmpty() ? null : temList.get(0);
    }

    public int deleteCloudCodeBySubIrId(long subIRId) throws SQLException {
        // Deletes every matching row in one DELETE statement and returns how many were removed, 0
        // when none match.
        DeleteBuilder<CloudCodeDataEntity, Long> delDeleteBuilder = deleteBuilder();
        Where<CloudCodeDataEntity, Long> where = delDeleteBuilder.where();
        where.eq("subIRId", subIRId);
        return delete(delDeleteBuilder.prepare());
    }

    public void clearTable() throws SQLException {
        // Loads all rows and deletes them one by one inside a transaction, so either the table
        // ends empty or, on failure, no row is removed.
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {

                    @Override
                    public Void call() throws Exception {
                        List<CloudCodeDataEntity> list = queryForAll();
                        for (CloudCodeDataEntity entity : list) {
                            delete(entity);
                        }
                        return null;
                    }
                });
    }

}
