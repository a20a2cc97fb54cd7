/*
 * Stores and removes SubIRTableDataEntity rows through ORMLite. The queries list all rows by
 * ascending id, the rows whose type is one of nine values, or the rows for one mac.
 * deleteRmSubDevice runs in a single transaction. It deletes the row by id and removes two image
 * files in a folder under SettingsEntity.IR_DATA_PATH named by the owning device's mac. It then
 * builds ButtonDataDao and CloudCodeDataDao on this DAO's own connection source to delete the
 * button and cloud-code rows linked to the same id.
 */
package com.talveren.smarthome.db.dao;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.FileUtil;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.entity.ButtonDataEntity;
import com.talveren.smarthome.db.entity.CloudCodeDataEntity;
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

/**
 * 子设备对表数据的管理类
 */
public class SubIRTableDataDao extends BaseDaoImpl<SubIRTableDataEntity, Long> {

	public SubIRTableDataDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), SubIRTableDataEntity.class);
	}
	
	public SubIRTableDataDao(ConnectionSource connectionSource, Class<SubIRTableDataEntity> dataClass)
            throws SQLException {
		super(connectionSource, dataClass);
    }

	/** 查询所有信息
	 * @return {@link SubIRTableDataEntity} 返回集合
	 * @throws SQLException*/
	public List<SubIRTableDataEntity> queryAllorderById() throws SQLException {
	    
		QueryBuilder<SubIRTableDataEntity, Long> qb = queryBuilder();
		qb.orderBy("id", true);
		return query(qb.prepare());
	}
	
	/**
	 * 获取类型为1-7、12、13的对表数据
	 * 
	 * @return List<SubIRTableDataEntity> 对表数据
	 * @throws SQLException
	 */
	public List<SubIRTableDataEntity> queryShareTemp() throws SQLException {
		
		QueryBuilder<SubIRTableDataEntity, Long> qb = queryBuilder();
		// Each eq is joined to the previous term by or(), which forms one OR chain over types 1,
		// 2, 12, 13, 3, 4, 5, 6 and 7. The order of the terms does not change the result. For
		// example, a row of type 8 matches none of the nine terms and is left out.
		Where<SubIRTableDataEntity, Long> where = qb.where();
		where.eq("type", 1);
		where.or();
		where.eq("type", 2);
		where.or();
		where.eq("type", 12);
		where.or();
		where.eq("type", 13);
		where.or();
		where.eq("type", 3);
		where.or();
		where.eq("type", 4);
		where.or();
		where.eq("type", 5);
		where.or();
		where.eq("type", 6);
		where.or();
		where.eq("type", 7);
		// No orderBy is added here, unlike queryAllorderById, so the rows come back in no set
		// order.
		return query(qb.prepare());
	}

	/**
	 * 根据外遥主mac查询子设备
	 * 
	 * @param mac
	 * @return SubIRTableDataEntity集合
	 * @throws SQLException
	 */
	public List<SubIRTableDataEntity> queryRmSubDeviceByDeviceMac(String mac)
			throws SQLException {

		QueryBuilder<SubIRTableDataEntity, Long> qb = queryBuilder();
		Where<SubIRTableDataEntity, Long> where = qb.where();
		where.eq("mac", mac);
		return query(qb.prepare());
	}
	
	/**
	 * 删除自定义设备
	 * @param manageDevice
	 * @param subIRTableData
	 * @throws SQLException
	 */
	public void deleteRmSubDevice(final ManageDeviceEntity manageDevice, final SubIRTableDataEntity subIRTableData) throws SQLException {

		// All the deletes share one transaction, so a failure in the button or cloud-code step
		// rolls back the row delete already made. Image files already removed stay removed.
		TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

			@Override
			public Void call() throws Exception {
			    // 删除子设备
				deleteById(subIRTableData.getId());
				// 删除图标
				FileUtil.deleteFile(new File(SettingsEntity.IR_DATA_PATH + File.separator + manageDevice.getMac() + File.separator + subIRTableData.getId() + ".png"));
				// With device mac m and a row whose id is 5 and icon is x.png, this line and the
				// one above remove IR_DATA_PATH/m/5.png and IR_DATA_PATH/m/x.png.
				FileUtil.deleteFile(new File(SettingsEntity.IR_DATA_PATH + File.separator + manageDevice.getMac() + File.separator + subIRTableData.getIcon()));
				// 删除该子设备相关的button表数据
				ButtonDataDao buttonDataDao = new ButtonDataDao(connectionSource, ButtonDataEntity.class);
				// The new DAO shares the connectionSource the transaction was opened on. Button
				// rows are matched by both the device mac and the sub-device id.
				buttonDataDao.deleteButtonBysubId(manageDevice.getMac(), subIRTableData.getId());
				// 删除该子设备相关的云码
				CloudCodeDataDao cloudCodeDataDao = new CloudCodeDataDao(connectionSource, CloudCodeDataEntity.class);
				// Cloud-code rows are matched by sub-device id alone, with no mac, unlike the
				// button delete above.
				cloudCodeDataDao.deleteCloudCodeBySubIrId(subIRTableData.getId());
				return null;
			}
		});
	}
}
