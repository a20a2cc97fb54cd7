/*
 * Keeps the device table in the database and the in-memory GreeCommonApplication.allDeviceList in
 * step with devices found by scanning. initDataBaseDao lazily creates the shared helper and three
 * DAOs on GreeCommonApplication and loads device-type rows; both sync methods call it first.
 * insertDomesticDeviceToDB matches a ScanDeviceResultEntity by MAC in allDeviceList, handing
 * unknown unlocked devices to the bind helper and writing changed known ones.
 * checkCreateOrUpdateScanDevice matches a ScanDevice by MAC through the DAO and stores new
 * unlocked devices itself. Both methods take location from LocationUtil when it has a fix and
 * otherwise ask it for one.
 */
package com.talveren.smarthome.application;

import android.content.Context;

import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.talveren.common.protocol.entity.ScanDeviceResultEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.DeviceClassfiyUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.dao.DeviceTypeTableDao;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.entity.DeviceTypeTableEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.util.device.GreeDeviceBindDeviceUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

public class DBUtil {
	/**
	 * Static so that the static getHelper can reach it; each constructor call replaces it for
	 * every instance.
	 */
	private static Context mContext = null;
	/**
	 * Supplies the current latitude, longitude and city; throughout this class a 0 in either
	 * coordinate is treated as having no fix.
	 */
	private LocationUtil mLocationUtil;
	private GreeDeviceBindDeviceUtil greeDeviceBindDeviceUnit;

	public DBUtil(Context context,LocationUtil locationUtil){
		mContext = context;
		mLocationUtil = locationUtil;
	}
	public void SetGreeDeviceBindDeviceUnit(
			GreeDeviceBindDeviceUtil mGreeDeviceBindDeviceUnit) {
		greeDeviceBindDeviceUnit = mGreeDeviceBindDeviceUnit;
	}

	/**
	 * 得到DataBaseHelper对象
	 */
	public static DatabaseHelper getHelper() {  
		// The helper is created on first use and cached on GreeCommonApplication, so later calls
		// and other instances share the same one.
		if (GreeCommonApplication.mHelper == null) {      
			GreeCommonApplication.mHelper = OpenHelperManager.getHelper(mContext,  DatabaseHelper.class);  
		}  
		return GreeCommonApplication.mHelper;  
	}	

	public void initDataBaseDao(){
		try {

			// Each DAO is built only if absent, so the repeated calls made at the start of each
			// sync method reuse the DAOs after the first call.
			if(GreeCommonApplication.mManageDeviceDao==null){
				GreeCommonApplication.mManageDeviceDao = new ManageDeviceDao(getHelper());
			}
			if(GreeCommonApplication.mSubDeviceDao==null){
				GreeCommonApplication.mSubDeviceDao = new SubDeviceDao(getHelper());
			}
			if(GreeCommonApplication.deviceTypeDao==null){
				GreeCommonApplication.deviceTypeDao = new DeviceTypeTableDao(getHelper());
			}

			// Both branches run the same device-type update; the only difference is that initData
			// runs first while getCreateDeviceTableFlag is false.
			if(GreeCommonApplication.mSettingUnit.getCreateDeviceTableFlag()==false){
				GreeCommonApplication.deviceTypeDao.initData();
				//根据更新标记，判断是否要更新设备型号表。
				if(GreeCommonApplication.mSettingUnit.getDatabaseInterationCode()==0){
					// Returned rows are written one by one with createOrUpdate, and the
					// integration code becomes 1 once any row is written, so later calls skip this
					// step. A null or empty result leaves the code at 0, so the step runs again
					// next time.
					List<DeviceTypeTableEntity> mNewFirmwareVersionEntity = GreeCommonApplication.deviceTypeDao.insertNewDataToDB();
					if(mNewFirmwareVersionEntity!=null&&mNewFirmwareVersionEntity.size()!=0){
						for(DeviceTypeTableEntity singleEntity :mNewFirmwareVersionEntity){
							GreeCommonApplication.deviceTypeDao.createOrUpdate(singleEntity);
							GreeCommonApplication.mSettingUnit.setDatabaseInterationCode(1);
						}
					}
				}				
			}
			else{
				//根据更新标记，判断是否要更新设备型号表。
				if(GreeCommonApplication.mSettingUnit.getDatabaseInterationCode()==0){
					List<DeviceTypeTableEntity> mNewFirmwareVersionEntity = GreeCommonApplication.deviceTypeDao.insertNewDataToDB();
					if(mNewFirmwareVersionEntity!=null&&mNewFirmwareVersionEntity.size()!=0){
						for(DeviceTypeTableEntity singleEntity :mNewFirmwareVersionEntity){
							GreeCommonApplication.deviceTypeDao.createOrUpdate(singleEntity);
							GreeCommonApplication.mSettingUnit.setDatabaseInterationCode(1);
						}
					}
				}
			}
		} catch (SQLException e) {
			// A SQLException is only printed, so the caller carries on with whatever DAOs were set
			// up before the failure.
			e.printStackTrace();
		}
	}

	/**
	 * 只处理国内设备
	 */
	public synchronized void insertDomesticDeviceToDB(ScanDeviceResultEntity scanDevice) {

		try {
			initDataBaseDao();
			ManageDeviceEntity mDeviceEntity = null;			

			// Known devices are found by MAC in the in-memory list, not in the database; the first
			// match is used.
			for(int j=0;j<GreeCommonApplication.allDeviceList.size();j++){
				ManageDeviceEntity singleEnitty=GreeCommonApplication.allDeviceList.get(j);
				if(singleEnitty.getMac().equals(scanDevice.getMac())){
					mDeviceEntity=singleEnitty;
					break;
				}
			}

			if(mDeviceEntity==null){
				// A locked device that is not yet known is ignored.
				if(scanDevice.getLock()==1)
					return;
				ManageDeviceEntity mManageDeviceEntity=new ManageDeviceEntity();
				mManageDeviceEntity.setMac(scanDevice.getMac());
				mManageDeviceEntity.setBc(scanDevice.getBc());
				mManageDeviceEntity.setBrand(scanDevice.getBrand());
				mManageDeviceEntity.setCatalog(scanDevice.getCatalog());
				mManageDeviceEntity.setModel(scanDevice.getModel());
				mManageDeviceEntity.setVender(scanDevice.getVender());
				mManageDeviceEntity.setDeviceName(scanDevice.getName());
				mManageDeviceEntity.setMid(scanDevice.getMid());
				// The icon name is the MAC plus .png, which is the file name the device list
				// adapter looks for under DEVICE_ICON_PATH.
				mManageDeviceEntity.setIcon(scanDevice.getMac()+".png");					
				mManageDeviceEntity.setSubDeviceCount(scanDevice.getSubCnt());
				mManageDeviceEntity.setDeviceLock(scanDevice.getLock());

				// The type is derived from the scan's mid rather than read from the scan.
				short deviveType=DeviceClassfiyUtil.getGreeDeviceType(scanDevice.getMid());

				mManageDeviceEntity.setDeviceType(deviveType);
				// Coordinates and city are copied only when both coordinates are non-zero;
				// otherwise a new fix is requested and the entity goes on without a location.
				if(mLocationUtil.mLatitude!=0&&mLocationUtil.mLongitude!=0){
					mManageDeviceEntity.setLatitude(mLocationUtil.mLatitude);
					mManageDeviceEntity.setLongitude(mLocationUtil.mLongitude);
					mManageDeviceEntity.setCity(mLocationUtil.mCity);
				}
				else{
					mLocationUtil.requerstLocation();
				}
				// 对设备进行绑定操作
				greeDeviceBindDeviceUnit.bindDevice(mManageDeviceEntity);				
				// Nothing is written to the database or added to allDeviceList here; the new
				// entity is only passed to bindDevice.
				return;
			}	

			// Each changed field sets this flag, so a known device is written at most once per
			// call.
			boolean shouldUpdate=false;
			if(mDeviceEntity.getSubDeviceCount()!=scanDevice.getSubCnt()){
				mDeviceEntity.setSubDeviceCount(scanDevice.getSubCnt());
				shouldUpdate=true;
			}

			// A changed type also refreshes vender from the scan.
			if(mDeviceEntity.getDeviceType()!=DeviceClassfiyUtil.getGreeDeviceType(scanDevice.getMid())){
				mDeviceEntity.setDeviceType(DeviceClassfiyUtil.getGreeDeviceType(scanDevice.getMid()));	
				mDeviceEntity.setVender(scanDevice.getVender());
				shouldUpdate=true;
			}


			// A stored 0 coordinate means the device has no location yet, so the current fix is
			// taken if there is one. Otherwise the stored point is replaced only when it lies more
			// than 200 away in the units getLocationDistance returns. For example, a reading 50
			// away leaves it as is.
			if(mDeviceEntity.getLatitude()==0|| mDeviceEntity.getLongitude()==0){
				if(mLocationUtil.mLatitude!=0&&mLocationUtil.mLongitude!=0){
					mDeviceEntity.setLatitude(mLocationUtil.mLatitude);
					mDeviceEntity.setLongitude(mLocationUtil.mLongitude);
					mDeviceEntity.setCity(mLocationUtil.mCity);
					shouldUpdate=true;
				}
				else{
					mLocationUtil.requerstLocation();	
				}
			}
			else if(mDeviceEntity.getLatitude()!=0&& mDeviceEntity.getLongitude()!=0
					&&mLocationUtil.mLatitude!=0&&mLocationUtil.mLongitude!=0){					
				double distance=CommonUtil.getLocationDistance(mDeviceEntity.getLatitude(), mDeviceEntity.getLongitude(), mLocationUtil.mLatitude, mLocationUtil.mLongitude);

				if(distance>200){
					mDeviceEntity.setLatitude(mLocationUtil.mLatitude);
					mDeviceEntity.setLongitude(mLocationUtil.mLongitude);		
					mDeviceEntity.setCity(mLocationUtil.mCity);
					shouldUpdate=true;
				}					 				
			}

			// A differing mid also forces a write, but only the name is copied from the scan.
			if(!mDeviceEntity.getDeviceName().equals(scanDevice.getName())||!mDeviceEntity.getMid().equals(scanDevice.getMid())||mDeviceEntity.getSubDeviceCount()!=scanDevice.getSubCnt()){
				mDeviceEntity.setDeviceName(scanDevice.getName());
				shouldUpdate=true;
			}
			if(mDeviceEntity.getDeviceLock()!=scanDevice.getLock()){
				mDeviceEntity.setDeviceLock(scanDevice.getLock());
				shouldUpdate=true;
			}
			if(shouldUpdate){
				GreeCommonApplication.mManageDeviceDao.createOrUpdate(mDeviceEntity);
			}
			// reBindDevice runs for each known device on every call, whether or not anything was
			// written.
			greeDeviceBindDeviceUnit.reBindDevice(mDeviceEntity);			
		} catch (Exception e) {
			// Any exception is logged under _GreeSmartHome, and the rest of this scan result is
			// not processed.
			LogUtil.e("_GreeSmartHome", e.toString());
		}			
	}

	/**
	 * Looks the device up in the database by MAC through queryForId, unlike
	 * insertDomesticDeviceToDB, which searches allDeviceList.
	 */
	public synchronized void checkCreateOrUpdateScanDevice(ScanDevice scanDevice){

		try {
			initDataBaseDao();
			ManageDeviceEntity contact = GreeCommonApplication.mManageDeviceDao.queryForId(scanDevice.mac);
			
			if(contact != null){
				// Same location rule as insertDomesticDeviceToDB, except each change is written at
				// once, so one call can write the row more than once.
				if(contact.getLatitude()==0|| contact.getLongitude()==0){
					if(mLocationUtil.mLatitude!=0&&mLocationUtil.mLongitude!=0){
						contact.setLatitude(mLocationUtil.mLatitude);
						contact.setLongitude(mLocationUtil.mLongitude);
						contact.setCity(mLocationUtil.mCity);
						GreeCommonApplication.mManageDeviceDao.createOrUpdate(contact);
					}
					else{
						mLocationUtil.requerstLocation();
					}
					
				}
				else if(contact.getLatitude()!=0&&contact.getLongitude()!=0
						&&mLocationUtil.mLatitude!=0&&mLocationUtil.mLongitude!=0){					
					double distance=CommonUtil.getLocationDistance(contact.getLatitude(), contact.getLongitude(), mLocationUtil.mLatitude, mLocationUtil.mLongitude);
					
					if(distance>200){
						contact.setLatitude(mLocationUtil.mLatitude);
						contact.setLongitude(mLocationUtil.mLongitude);
						contact.setCity(mLocationUtil.mCity);
						GreeCommonApplication.mManageDeviceDao.createOrUpdate(contact);
					}					 				
				}
				
				// A difference in name, lock, password, public key or terminal id, or a null scan
				// name or stored key, rewrites those fields. A locked device keeps its stored
				// password, and an unlocked one takes the scanned password. The key is compared
				// and stored in the form CommonUtil.parseData returns.
				if(scanDevice.deviceName ==null ||!contact.getDeviceName().equals(scanDevice.deviceName)||contact.getDeviceLock()!=scanDevice.lock
						||contact.getDevicePassword()!=scanDevice.password||contact.getPublicKey()==null||!contact.getPublicKey().equals(CommonUtil.parseData(scanDevice.publicKey))||contact.getTerminalId()!=scanDevice.id){
					if(scanDevice.lock==1){
						contact.setDeviceLock(1);
					}else{
						contact.setDevicePassword(scanDevice.password);
						contact.setDeviceLock(0);
					}
					contact.setDeviceName(scanDevice.deviceName);
					contact.setPublicKey(CommonUtil.parseData(scanDevice.publicKey));
					contact.setTerminalId(scanDevice.id);
					GreeCommonApplication.mManageDeviceDao.createOrUpdate(contact);
					// The matching in-memory entry gets the same changes so allDeviceList agrees
					// with the database without a reload.
					for(int i=0;i<GreeCommonApplication.allDeviceList.size();i++){
						ManageDeviceEntity entity=GreeCommonApplication.allDeviceList.get(i);
						if(entity.getMac().equals(scanDevice.mac)){
							if(scanDevice.lock==1){
								entity.setDeviceLock(1);
							}else{
								entity.setDevicePassword(scanDevice.password);
								entity.setDeviceLock(0);
							}
							entity.setDeviceName(scanDevice.deviceName);
							entity.setPublicKey(CommonUtil.parseData(scanDevice.publicKey));
							entity.setTerminalId(scanDevice.id);
							break;
						}
					}
				}
			}
			// 本地新发现的设备 添加到数据库中。
			else {		
				// New locked devices are not stored.
				if(scanDevice.lock==1)
					return;
				if(scanDevice.deviceType==10018){
				}
				ManageDeviceEntity mManageDeviceEntity=new ManageDeviceEntity();
				mManageDeviceEntity.setMac(scanDevice.mac);
				mManageDeviceEntity.setDeviceName(scanDevice.deviceName);
				mManageDeviceEntity.setDevicePassword(scanDevice.password);
				mManageDeviceEntity.setDeviceType(scanDevice.deviceType);
				mManageDeviceEntity.setDeviceLock(scanDevice.lock);
				mManageDeviceEntity.setPublicKey(CommonUtil.parseData(scanDevice.publicKey));
				mManageDeviceEntity.setTerminalId(scanDevice.id);
				mManageDeviceEntity.setIcon(scanDevice.mac+".png");
				LogUtil.d("_GreeSmartHome","DNA device info:"+mManageDeviceEntity.getMac());
				if(mLocationUtil.mLatitude!=0&&mLocationUtil.mLongitude!=0){
					mManageDeviceEntity.setLatitude(mLocationUtil.mLatitude);
					mManageDeviceEntity.setLongitude(mLocationUtil.mLongitude);
					mManageDeviceEntity.setCity(mLocationUtil.mCity);
				}
				else{
					mLocationUtil.requerstLocation();
				}
				//保存设备昵称，密码，公钥，终端ID等数据  
				GreeCommonApplication.mManageDeviceDao.createOrUpdate(mManageDeviceEntity);
				// After the row is written, the device is registered with the network unit and
				// appended to allDeviceList, so later lookups by MAC find it.
				GreeCommonApplication.mBlNetworkUnit.addDevice(scanDevice);
				GreeCommonApplication.allDeviceList.add(mManageDeviceEntity);
			}
		} catch (SQLException e) {
			// Only SQLException is caught here; any other exception reaches the caller.
			e.printStackTrace();
		}			
	}
}
