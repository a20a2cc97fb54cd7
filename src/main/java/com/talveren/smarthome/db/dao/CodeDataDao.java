/*
 * Accesses the code rows that belong to a button through their buttonId column, kept in sequence
 * by an order column. ButtonDataDao calls deleteCodeByButtonId when it removes buttons, and
 * insertData saves a batch in one transaction.
 */
package com.talveren.smarthome.db.dao;

import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.entity.CodeDataEntity;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CodeDataDao extends BaseDaoImpl<CodeDataEntity, Long> {

    public CodeDataDao(DatabaseHelper ormliteSQLiteOpenHelper) throws SQLException {
        super(ormliteSQLiteOpenHelper.getConnectionSource(), CodeDataEntity.class);
    }

    public CodeDataDao(ConnectionSource connectionSource, Class<CodeDataEntity> entityClass)
            throws SQLException {
        super(connectionSource, entityClass);
    }

    /**
     * Fetches the button's codes and deletes each by id, one statement at a time without a
     * transaction; when nothing matches, nothing is deleted.
     */
    public void deleteCodeByButtonId(long buttonId) throws SQLException {
        List<CodeDataEntity> deleteObjs = new ArrayList<CodeDataEntity>();
        deleteObjs.addAll(queryCodeByButtonId(buttonId));
        for (int i = 0; i < deleteObjs.size(); i++) {
            deleteById(deleteObjs.get(i).getId());
        }
    }

    public List<CodeDataEntity> queryCodeByButtonId(long buttonId) throws SQLException {
        QueryBuilder<CodeDataEntity, Long> qBuilder = queryBuilder();
        Where<CodeDataEntity, Long> where = qBuilder.where();
        where.eq("buttonId", buttonId);
        // Ascending order column returns a button's codes in their stored sequence.
        qBuilder.orderBy("order", true);
        return query(qBuilder.prepare());
    }

    public void insertData(final List<CodeDataEntity> list) throws SQLException {

        // Each row is inserted or, if its id already exists, updated; a failure on any row rolls
        // back the whole batch.
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {

                    @Override
                    public Void call() throws Exception {
                        for (int i = 0; i < list.size(); i++) {
                            createOrUpdate(list.get(i));
                        }
                        return null;
                    }
                });
    }

}
