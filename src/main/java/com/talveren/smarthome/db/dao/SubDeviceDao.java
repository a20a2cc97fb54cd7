/*
 * Manages SubDeviceEntity rows through ORMLite and also removes the icon files tied to each
 * deleted row. The queries return every row sorted by mac, or the rows with a given mac.
 * deleteDevice deletes one row by id inside a transaction, deletes two icon files under
 * SettingsEntity.DEVICE_ICON_PATH, and evicts the icon's cached bitmap. clearTable loads every row
 * and runs deleteDevice on each one inside an outer transaction, so files and cache are cleared
 * along with the rows.
 */
package com.talveren.smarthome.db.dao;

import android.content.Context;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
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

public class SubDeviceDao extends BaseDaoImpl<SubDeviceEntity, String> {
	
	public SubDeviceDao(DatabaseHelper helper) throws SQLException {
		
		super(helper.getConnectionSource(), SubDeviceEntity.class);
	}
	
	public SubDeviceDao(ConnectionSource connectionSource, Class<SubDeviceEntity> dataClass)
            throws SQLException {
		super(connectionSource, dataClass);
    }

	/** 查询所有设备信息
	 * @return {@link SubDeviceEntity} 返回集合
	 * @throws SQLException*/
	public List<SubDeviceEntity> queryAllSubDevice() throws SQLException {

		QueryBuilder<SubDeviceEntity, String> qb = queryBuilder();
		// Sorting ascending by mac puts rows with the same mac next to each other in the result.
		qb.orderBy("mac", true);
		return query(qb.prepare());
	}
	
	/**
	 * 根据SubDeviceEntity主mac查询子设备
	 * 
	 * @param mac
	 * @return SubDeviceEntity集合
	 * @throws SQLException
	 */
	public List<SubDeviceEntity> querySubDeviceByMainMac(String mac) throws SQLException {
		
		QueryBuilder<SubDeviceEntity, String> qb = queryBuilder();
		Where<SubDeviceEntity, String> where = qb.where();
		where.eq("mac", mac);
		return query(qb.prepare());
	}
	
	/**
	 * 删除子设备
	 * @param manageDevice
	 * @throws SQLException
	 */
	public void deleteDevice(Context context, final SubDeviceEntity manageDevice) throws SQLException {
		
	    // The bitmap helper is fetched before the transaction because the anonymous Callable can
	    // only capture final locals. It is used after the file deletions to clear the cached image
	    // for the icon path.
	    final FinalBitmap bitmapUtils = BitMapHelpUtil.getBitmapUtils(context);
		TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

			@Override
			public Void call() throws Exception {

				// The row is removed first. If this or any later step throws, callInTransaction
				// rolls back the row delete, but files already removed from disk are not restored
				// by the rollback.
				deleteById(manageDevice.getId());
				// 删除图标
				String iconPath = SettingsEntity.DEVICE_ICON_PATH + File.separator + manageDevice.getIcon();
				File file = new File(iconPath);
				FileUtil.deleteFile(file);
				// 删除以mac命名的图标文件
				FileUtil.deleteFile(new File(SettingsEntity.DEVICE_ICON_PATH + File.separator + manageDevice.getMac()));
				// The cache is cleared under the same iconPath string used for the file deletion,
				// so the entry removed is the one keyed by that path.
				bitmapUtils.clearCache(iconPath);
				return null;
			}
		});
	}
	
	/**
	 * 删除所有子设备  
	 * @param context
	 * @throws SQLException
	 */
	public void clearTable(final Context context) throws SQLException {
		TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				// 删除子设备
				List<SubDeviceEntity> sDeviceEntities = queryForAll();
				// The list is fully loaded before the loop, so deleting rows does not disturb the
				// iteration. Each row goes through deleteDevice so that its icon files and cached
				// bitmap are removed, not just the row.
				for (SubDeviceEntity subDeviceEntity : sDeviceEntities) {
					deleteDevice(context, subDeviceEntity);
				}
				return null;
			}
		});
	}
}
