/*
 * Reads SpminiPhoneChargeEntity rows through ORMLite in one of two ways: the first row for a given
 * mac, or all rows whose isSetEleProtect column equals a flag. Each query takes a QueryBuilder
 * from the inherited queryBuilder(), adds a single equality condition, and runs it with the
 * inherited query(). One of the two constructors must bind the DAO to a connection source before
 * any query runs.
 */
package com.talveren.smarthome.db.dao;

import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.entity.SpminiPhoneChargeEntity;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * 只接化插座的手机充电
 * 
 */

public class SpminiPhoneChargeDataDao extends BaseDaoImpl<SpminiPhoneChargeEntity, String> {

    /**
     * 只接化插座的手机充电数据表的dao
     * 
     * @throws java.sql.SQLException
     */
    public SpminiPhoneChargeDataDao(DatabaseHelper helper) throws SQLException {

        // Uses the helper's connection source, so this DAO reads the same database the helper
        // opens.
        super(helper.getConnectionSource(), SpminiPhoneChargeEntity.class);
    }

    public SpminiPhoneChargeDataDao(ConnectionSource connectionSource,
                                    Class<SpminiPhoneChargeEntity> dataClass) throws SQLException {

        super(connectionSource, dataClass);
    }

    /**
     * describe:只接化插座-插座查询
     * 
     * @param mac 只接化插座-插座mac
     * @return SpminiPhoneChargeEntity，没有时返回null
     * @throws SQLException
     */
    public SpminiPhoneChargeEntity querySpminiPhoneChargeByMac(String mac) throws SQLException {

        QueryBuilder<SpminiPhoneChargeEntity, String> qb = queryBuilder();
        qb.where().eq("mac", mac);
        List<SpminiPhoneChargeEntity> list = query(qb.prepare());
        // If several rows share the mac, only the first one returned is used. An empty result
        // gives null rather than an exception.
        return !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * 只接化插座是否设置手机充电
     * 
     * @param isSetEleProtect 通过查询这个值可以获取需要设置只接化插座手机充电与定时列表
     *            {@link Boolean}
     * @return SpminiPhoneChargeEntity集合
     * @throws SQLException
     */
    public List<SpminiPhoneChargeEntity> querySpminiPhoneChargeByIsSetPhoneCharge(boolean isSetEleProtect) throws SQLException {

        QueryBuilder<SpminiPhoneChargeEntity, String> qb = queryBuilder();
        Where<SpminiPhoneChargeEntity, String> where = qb.where();
        where.eq("isSetEleProtect", isSetEleProtect);
        // Gives an empty list, not null, when no row has the requested isSetEleProtect value.
        return query(qb.prepare());
    }

}
