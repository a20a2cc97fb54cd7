/*
 * Maps managed device rows keyed by a String id and offers filters that select devices by fixed
 * sets of deviceType codes. Removing a device does more than delete its row: deleteDevice also
 * deletes the device's icon file and its bitmap cache entries and the entry under the IR data path
 * named by its MAC. For type 10002 it also removes the sub-device rows found by that MAC.
 * clearTable runs deleteDevice for every row inside one outer transaction, so each device gets the
 * same file and cache cleanup.
 */
package com.talveren.smarthome.db.dao;

import android.content.Context;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalBitmap;

public class ManageDeviceDao extends BaseDaoImpl<ManageDeviceEntity, String> {
    
    public ManageDeviceDao(DatabaseHelper databaseHelper) throws SQLException{
        super(databaseHelper.getConnectionSource(),ManageDeviceEntity.class);
    }
    
    public ManageDeviceDao(ConnectionSource connectionSource, Class<ManageDeviceEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * 查找所有可添加到场景的设备：接入设备、rm
     */
    public List<ManageDeviceEntity> querySceneDeviceList() throws SQLException{
        QueryBuilder<ManageDeviceEntity, String> queryBuilder = queryBuilder();
        // Each eq is joined to the next by a bare or(), which combines the clause before it with
        // the one after. The result is a flat OR over 18 codes, and a row is returned when its
        // deviceType equals any of them. Adding a code needs its own or() before its eq.
        Where<ManageDeviceEntity, String> where = queryBuilder.where();
        where.eq("deviceType", (short) 10001);
        where.or();
        where.eq("deviceType", (short) 10002);
        where.or();
        where.eq("deviceType", (short) 10003);
        where.or();
        where.eq("deviceType", (short) 10303);
        where.or();
        where.eq("deviceType", (short) 10203);
        where.or();
        where.eq("deviceType", (short) 10302);
        where.or();
        where.eq("deviceType", (short) 10202);
        where.or();
        where.eq("deviceType", (short) 10304);
        where.or();
        where.eq("deviceType", (short) 10301);
        where.or();
        where.eq("deviceType", (short) 11002);
        where.or();
        where.eq("deviceType", (short) 10024);
        where.or();
        where.eq("deviceType", (short) 10015);
        where.or();
        where.eq("deviceType", (short) 45);
        where.or();
        where.eq("deviceType", (short) 20045);
        where.or();
        where.eq("deviceType", (short) 10020);
        where.or();
        where.eq("deviceType", (short) 10021);
        where.or();
        where.eq("deviceType", (short) 10022);
        where.or();
        where.eq("deviceType", (short) 10023);

        return query(queryBuilder.prepare());
    }
    
    /**
     * 按设备类型进行筛选
     * @param deviceType
     * @return
     * @throws SQLException
     */
    public List<ManageDeviceEntity> queryDeviceListByType(int deviceType) throws SQLException{
        QueryBuilder<ManageDeviceEntity, String> queryBuilder = queryBuilder();
        Where<ManageDeviceEntity, String> where = queryBuilder.where();
        where.eq("deviceType", deviceType);
        return query(queryBuilder.prepare());
    }
    
    public List<ManageDeviceEntity> queryDomesticDeviceList() throws SQLException{
        QueryBuilder<ManageDeviceEntity, String> queryBuilder = queryBuilder();
        // These three codes are the first three of the scene filter above, so every row returned
        // here also appears in querySceneDeviceList.
        Where<ManageDeviceEntity, String> where = queryBuilder.where();
        where.eq("deviceType", (short) 10001);
        where.or();
        where.eq("deviceType", (short) 10002);
        where.or();
        where.eq("deviceType", (short) 10003);

        return query(queryBuilder.prepare());
    }
    
    public List<ManageDeviceEntity> queryGreeTimerDeviceList() throws SQLException{
        QueryBuilder<ManageDeviceEntity, String> queryBuilder = queryBuilder();
        // Four codes: the three of the domestic filter plus 10301.
        Where<ManageDeviceEntity, String> where = queryBuilder.where();
        where.eq("deviceType", (short) 10001);
        where.or();
        where.eq("deviceType", (short) 10301);
        where.or();
        where.eq("deviceType", (short) 10002);
        where.or();
        where.eq("deviceType", (short) 10003);

        return query(queryBuilder.prepare());
    }
    
    public List<ManageDeviceEntity> queryGreeIftttDeviceList() throws SQLException{
        QueryBuilder<ManageDeviceEntity, String> queryBuilder = queryBuilder();
        // Two codes, 10201 and 10301. Code 10201 appears in none of the scene, domestic or
        // four-code filters above.
        Where<ManageDeviceEntity, String> where = queryBuilder.where();
        where.eq("deviceType", (short) 10201);

        where.or();
        where.eq("deviceType", (short) 10301);
        return query(queryBuilder.prepare());
    }
    
    public List<ManageDeviceEntity> queryGreeDeviceList() throws SQLException{
        QueryBuilder<ManageDeviceEntity, String> queryBuilder = queryBuilder();
        // Codes 10001, 10201 and 10301: the previous filter's pair plus 10001.
        Where<ManageDeviceEntity, String> where = queryBuilder.where();
        where.eq("deviceType", (short) 10001);

        where.or();
        where.eq("deviceType", (short) 10201);

        where.or();
        where.eq("deviceType", (short) 10301);
        return query(queryBuilder.prepare());
    }
    
    public List<ManageDeviceEntity> queryGreeAcDeviceList() throws SQLException{
        QueryBuilder<ManageDeviceEntity, String> queryBuilder = queryBuilder();
        // Codes 10001 and 10201 only, which drops 10301 from the previous set.
        Where<ManageDeviceEntity, String> where = queryBuilder.where();
        where.eq("deviceType", (short) 10001);

        where.or();
        where.eq("deviceType", (short) 10201);
        return query(queryBuilder.prepare());
    }
    
    /**
     * 删除设备：删除设备、图片、红外数据
     */
    public void deleteDevice(final Context context, final ManageDeviceEntity manageDevice) throws SQLException{
    	// The bitmap utility is fetched before the transaction so the anonymous Callable can
    	// capture it as a final local. Every cache clear below uses this same instance.
    	final FinalBitmap bitmapUtils = BitMapHelpUtil.getBitmapUtils(context);
        TransactionManager.callInTransaction(this.connectionSource, new Callable<Void>() {
            
            @Override
            public Void call() throws Exception {
                // The device's MAC is passed to deleteById as the String primary key.
                ManageDeviceDao.this.deleteById(manageDevice.getMac());
                // The icon path is DEVICE_ICON_PATH, a separator and the stored icon name. The
                // same string is built again as filePath to key both bitmap caches, so the two
                // expressions must stay in step.
                File f = new File(SettingsEntity.DEVICE_ICON_PATH + File.separator + manageDevice.getIcon());
                String filePath = SettingsEntity.DEVICE_ICON_PATH + File.separator + manageDevice.getIcon();
                FileUtil.deleteFile(f);
                bitmapUtils.clearCache(filePath);
                bitmapUtils.clearMemoryCache(filePath);
                // Removes the entry named by the device MAC under IR_DATA_PATH. The sub-device
                // icon cache keys below point inside that same path.
                FileUtil.deleteFile(new File(SettingsEntity.IR_DATA_PATH + File.separator + manageDevice.getMac()));
                // 红外子设备需要一并删除
                if (manageDevice.getDeviceType() == 10002) {
                    // The sub-device DAO is built on this DAO's connection source rather than on a
                    // helper.
                    SubIRTableDataDao rmSubDeviceListDao = new SubIRTableDataDao(connectionSource, SubIRTableDataEntity.class);
                    List<SubIRTableDataEntity> list = rmSubDeviceListDao.queryRmSubDeviceByDeviceMac(manageDevice.getMac());
                    for (SubIRTableDataEntity item : list) {
                        // Each sub-device's cache key is IR_DATA_PATH, then the MAC, then the
                        // item's icon name, which matches the path removed above.
                        // deleteRmSubDevice then removes the sub-device for this device.
                        bitmapUtils.clearCache(SettingsEntity.IR_DATA_PATH + File.separator + manageDevice.getMac() + File.separator + item.getIcon());
                        rmSubDeviceListDao.deleteRmSubDevice(manageDevice, item);
                    }
                }
                return null;
            }
        });
    }
    
    /**
     * 清空表中所有数据
     */
    public void clearTable(final Context context) throws Exception{
        TransactionManager.callInTransaction(this.connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Loads every device and reuses deleteDevice, so each one gets the same file,
                // cache and sub-device cleanup. An exception on any device stops the loop and
                // propagates out of callInTransaction.
                List<ManageDeviceEntity> entities = ManageDeviceDao.this.queryForAll();
                for(ManageDeviceEntity device : entities) {
                    deleteDevice(context, device);
                }
                return null;
            }
        });    
    }
    
    
}
