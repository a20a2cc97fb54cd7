/*
 * Reads and writes remote-button rows, keyed by a remote's subRmId and a per-remote index, and
 * removes each button's linked code rows and icon file when the button is deleted. Deletion goes
 * through CodeDataDao, built on this DAO's own connectionSource so both work on the same database.
 * The queries differ only in how they filter and order on the index or order columns. insertData
 * writes a batch in one transaction.
 */
package com.talveren.smarthome.db.dao;

import android.text.TextUtils;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.FileUtil;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.entity.ButtonDataEntity;
import com.talveren.smarthome.db.entity.CodeDataEntity;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ButtonDataDao extends BaseDaoImpl<ButtonDataEntity, Long> {

    /**
     * Takes the connection source from the helper; the second constructor lets other DAOs build
     * one on a source they already hold.
     */
    public ButtonDataDao(DatabaseHelper ormliteSQLiteOpenHelper) throws SQLException {
        super(ormliteSQLiteOpenHelper.getConnectionSource(), ButtonDataEntity.class);
    }

    public ButtonDataDao(ConnectionSource connectionSource, Class<ButtonDataEntity> entityClass)
            throws SQLException {
        super(connectionSource, entityClass);
    }


    /**
     * For each button of the remote, deletes its row, then its code rows, then, if it has an icon,
     * the file at IR_DATA_PATH/mac/icon; for example, mac "AB" and icon "k.png" give
     * IR_DATA_PATH/AB/k.png. The steps run as separate statements outside a transaction, so an
     * SQLException stops the loop with earlier buttons already removed.
     */
    public void deleteButtonBysubId(String mac, long subId) throws SQLException {
        List<ButtonDataEntity> deleteObjs = new ArrayList<ButtonDataEntity>();
        deleteObjs.addAll(queryButtonBySubId(subId));
        CodeDataDao codeDao = new CodeDataDao(connectionSource, CodeDataEntity.class);
        for (int i = 0; i < deleteObjs.size(); i++) {
            deleteById(deleteObjs.get(i).getId());
            codeDao.deleteCodeByButtonId(deleteObjs.get(i).getId());
            if (!TextUtils.isEmpty(deleteObjs.get(i).getIcon())) {
                FileUtil.deleteFile(new File(SettingsEntity.IR_DATA_PATH + File.separator + mac + File.separator
                        + deleteObjs.get(i).getIcon()));
            }
        }
    }

    /**
     * 根据button的id删除数据
     *
     * @param deviceMac
     * @param buttonEntity
     * @throws SQLException
     */
    public void deleteButtonById(String deviceMac, ButtonDataEntity buttonEntity) throws SQLException {
        // Same three steps as deleteButtonBysubId, for a single button; buttonEntity must be
        // non-null and hold the id of a stored row.
        deleteById(buttonEntity.getId());
        CodeDataDao codeDao = new CodeDataDao(connectionSource, CodeDataEntity.class);
        codeDao.deleteCodeByButtonId(buttonEntity.getId());
        if (!TextUtils.isEmpty(buttonEntity.getIcon())) {
            FileUtil.deleteFile(new File(SettingsEntity.IR_DATA_PATH + File.separator + deviceMac + File.separator
                    + buttonEntity.getIcon()));
        }
    }

    public List<ButtonDataEntity> queryButtonBySubId(long subId) throws SQLException {
        QueryBuilder<ButtonDataEntity, Long> qBuilder = queryBuilder();
        Where<ButtonDataEntity, Long> where = qBuilder.where();
        where.eq("subRmId", subId);
        return query(qBuilder.prepare());
    }

    /**
     * Same filter as queryButtonBySubId, but sorted ascending by the order column.
     */
    public List<ButtonDataEntity> queryCoustomButtonBySubId(long subId) throws SQLException {
        QueryBuilder<ButtonDataEntity, Long> qBuilder = queryBuilder();
        Where<ButtonDataEntity, Long> where = qBuilder.where();
        where.eq("subRmId", subId);
        qBuilder.orderBy("order", true);
        return query(qBuilder.prepare());
    }

    /**
     * 判断当前按钮是否存在
     *
     * @param subId
     * @param buttonIndex
     * @return
     * @throws SQLException
     */
    public ButtonDataEntity checkButtonExist(long subId, int buttonIndex) throws SQLException {
        // Returns the first row matching both subRmId and index, or null when none match; if
        // duplicates exist, the query does not fix which one comes first.
        QueryBuilder<ButtonDataEntity, Long> qBuilder = queryBuilder();
        Where<ButtonDataEntity, Long> where = qBuilder.where();
        where.eq("subRmId", subId);
        where.and();
        where.eq("index", buttonIndex);
        List<ButtonDataEntity> list = query(qBuilder.prepare());
        if (list == null || list.isEmpty()) {
            return null;
        }

        return list.get(0);
    }

    /**
     * 根据遥控器编号以下面编号获取button
     *
     * @param subId
     * @param buttonIndex
     * @return
     * @throws SQLException
     */
    public ButtonDataEntity queryButtonBySubId(long subId, long buttonIndex) throws SQLException {
        // Same lookup as checkButtonExist but with a long index; the result is copied into a list
        // so an empty query yields null.
        QueryBuilder<ButtonDataEntity, Long> qBuilder = queryBuilder();
        Where<ButtonDataEntity, Long> where = qBuilder.where();
        where.eq("subRmId", subId);
        where.and();
        where.eq("index", buttonIndex);
        ArrayList<ButtonDataEntity> buttonList = new ArrayList<ButtonDataEntity>();
        buttonList.addAll(query(qBuilder.prepare()));
        return buttonList.isEmpty() ? null : buttonList.get(0);
    }

    /**
     * 查找电视自定义按钮
     *
     * @param subId
     * @param buttonIndex
     * @return
     * @throws SQLException
     */
    public List<ButtonDataEntity> queryTvCustomButton(long subId, int buttonIndex)
            throws SQLException {
        // The comparison is strictly greater than: with buttonIndex 5, indexes 6 and up match and
        // 5 itself is excluded.
        QueryBuilder<ButtonDataEntity, Long> qBuilder = queryBuilder();
        Where<ButtonDataEntity, Long> where = qBuilder.where();
        where.eq("subRmId", subId);
        where.and();
        where.gt("index", buttonIndex);
        return query(qBuilder.prepare());
    }

    /**
     * 根据遥控器编号找按钮，根据index从小到大排序
     *
     * @param subId
     * @return
     * @throws SQLException
     */
    public List<ButtonDataEntity> queryCoustomButtonBySubIdOrderByIndex(long subId)
            throws SQLException {
        QueryBuilder<ButtonDataEntity, Long> qBuilder = queryBuilder();
        Where<ButtonDataEntity, Long> where = qBuilder.where();
        where.eq("subRmId", subId);
        // Sorts ascending by index rather than by the order column used in
        // queryCoustomButtonBySubId.
        qBuilder.orderBy("index", true);
        return query(qBuilder.prepare());
    }

    /**
     * 空调自定义按钮
     *
     * @param subId
     * @param start
     * @return
     * @throws SQLException
     */
    public List<ButtonDataEntity> queryButtonByAcCustom(long subId, int start)
            throws SQLException {
        QueryBuilder<ButtonDataEntity, Long> qBuilder = queryBuilder();
        Where<ButtonDataEntity, Long> where = qBuilder.where();
        where.eq("subRmId", subId);
        where.and();
        where.ge("index", start);
        return query(qBuilder.prepare());
    }

    public void insertData(final List<ButtonDataEntity> list) throws SQLException {

        // createOrUpdate inserts rows whose id is new and updates rows whose id exists. All of
        // them run in one transaction, so one failure rolls back the whole list; an empty list
        // commits nothing.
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
