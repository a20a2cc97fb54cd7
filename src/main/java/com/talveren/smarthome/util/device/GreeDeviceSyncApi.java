/*
 * Registers the user's devices with the REST server on background threads, and both public entry
 * points follow the same steps. They require a logged-in user with a user id above 0, fetch the
 * server time and wrap it in an APIInfoEntity, then post JSON to /App/BindDev. uploadDevice sends
 * one main device or sub-device through uploadDeviceThread. syncDevice first downloads the
 * server's list from /App/GetUserDev, compares it with the application's in-memory device lists,
 * and binds only the devices the server lacks, in a single batch. Each call returns at once and
 * never reports a result to the caller.
 */
package com.talveren.smarthome.util.device;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talveren.common.api.GetSeverTimeApi;
import com.talveren.common.api.entity.APIInfoEntity;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.api.entity.GetUserSyncDeviceParamEntity;
import com.talveren.common.api.entity.GetUserSyncDeviceResultEntity;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.entity.SyncDeviceEntity;
import com.talveren.common.entity.SyncDeviceParamEntity;
import com.talveren.common.entity.SyncDeviceResultEntity;
import com.talveren.common.net.HttpPostStringParamAccessor;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;

import java.util.ArrayList;
import java.util.List;

public class GreeDeviceSyncApi {
	/**
	 * Binds a main device: an empty pmac marks it as top-level and vender is always "1".
	 */
	public static void uploadDevice(Context context,ManageDeviceEntity device){
		uploadDeviceThread uploadDevice = new uploadDeviceThread(context,device.getMac(),"",device.getMid()
				,device.getDeviceName(),device.getBrand(),device.getCatalog(),device.getPublicKey(),"1");
		uploadDevice.start();
	}
	/**
	 * Binds a sub-device with its own sub MAC as mac and the parent's MAC as pmac; brand, catalog
	 * and key come from getMainDevice(), which is dereferenced on the calling thread before the
	 * worker starts.
	 */
	public static void uploadDevice(Context context,SubDeviceEntity device){
		uploadDeviceThread uploadDevice = new uploadDeviceThread(context
				,device.getSubMac(),device.getMac(),device.getMid()
				,device.getSubDeviceName(),device.getMainDevice().getBrand()
				,device.getMainDevice().getCatalog(),device.getMainDevice().getPublicKey(),"1");
		uploadDevice.start();
	}
	/**
	 * Holds a copy of one device's fields, taken at construction, and sends them as a one-element
	 * devs list in a single bind request.
	 */
	private static class uploadDeviceThread extends Thread {
		private Context mContext;
		private String mMac;
		private String mPmac;
		private String mMid;
		private String mName;
		private String mBrand;
		private String mCatalog;
		private String mKey;
		private String mVender;
		public uploadDeviceThread(Context context,String mac,String pmac,String mid,String name,
				String brand,String catalog,String key,String vender){
			mContext = context;
			mMac = mac;
			mPmac = pmac;
			mMid = mid;
			mName = name;
			mBrand = brand;
			mCatalog = catalog;
			mKey = key;
			mVender = vender;
		}
		@Override
		public void run() {
			// Any exception thrown during the time request or the bind post is caught and dropped,
			// so the thread just ends.
			try{
				if(GreeCommonApplication.mUserInfoUnit!=null
						&&GreeCommonApplication.mUserInfoUnit.getUserId()>0){
		    		long uid = GreeCommonApplication.mUserInfoUnit.getUserId();
		    		String token = GreeCommonApplication.mUserInfoUnit.getUserToken();
		    		GetSeverTimeApi getSeverTime = new GetSeverTimeApi(mContext,GreeCommonApplication.mSettingUnit.getRestApiHost());
					GreeServerTimeResultEntity greeServerTimeResult = getSeverTime.get();
					// Only a reply with r 200 goes on to the bind; the server time it carries
					// stamps the request.
					if(greeServerTimeResult!=null&&greeServerTimeResult.getR()==200){
						SyncDeviceParamEntity syncDeviceParam = new SyncDeviceParamEntity();
						syncDeviceParam.api = new APIInfoEntity(greeServerTimeResult.getTime());
						syncDeviceParam.uid = uid;
						syncDeviceParam.token = token;
						syncDeviceParam.devs = new ArrayList<SyncDeviceEntity>();
						SyncDeviceEntity syncDevice = new SyncDeviceEntity();
						syncDevice.mac = mMac;
						syncDevice.pmac = mPmac;
						syncDevice.mid = mMid;
						syncDevice.name = mName;
						syncDevice.brand = mBrand;
						syncDevice.catalog = mCatalog;
						syncDevice.key = mKey;
						syncDevice.vender = mVender;
						syncDeviceParam.devs.add(syncDevice);
						syncDeviceParam.check();
						HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(mContext);
						// The bind reply is parsed into SyncDeviceResultEntity but never read.
						httpPostStringParamAccessor.execute(ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(),"/App/BindDev"),
								JSON.toJSONString(syncDeviceParam),SyncDeviceResultEntity.class);
					}
				}
			}catch(Exception e){}
		}
	}
	/**
	 * Runs one reconcile pass on a new thread, so calls made close together can each send their
	 * own bind for the same missing device.
	 */
	public static void syncDevice(Context context){
    	new Thread(){
    		@Override
    		public void run(){
    			try{
    				if(GreeCommonApplication.mUserInfoUnit!=null
    						&&GreeCommonApplication.mUserInfoUnit.getUserId()>0){
    		    		long uid = GreeCommonApplication.mUserInfoUnit.getUserId();
    		    		String token = GreeCommonApplication.mUserInfoUnit.getUserToken();
    		    		GetSeverTimeApi getSeverTime = new GetSeverTimeApi(context,GreeCommonApplication.mSettingUnit.getRestApiHost());
    					GreeServerTimeResultEntity greeServerTimeResult = getSeverTime.get();
    					if(greeServerTimeResult!=null&&greeServerTimeResult.getR()==200){
    						GetUserSyncDeviceParamEntity getUserSyncDeviceParam = new GetUserSyncDeviceParamEntity();
    						getUserSyncDeviceParam.api = new APIInfoEntity(greeServerTimeResult.getTime());
    						getUserSyncDeviceParam.uid = uid;
    						getUserSyncDeviceParam.token = token;
    						getUserSyncDeviceParam.check();
    						HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(context);
    						GetUserSyncDeviceResultEntity getUserSyncDeviceResult = httpPostStringParamAccessor.execute(ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(),"/App/GetUserDev"),
    								JSON.toJSONString(getUserSyncDeviceParam),GetUserSyncDeviceResultEntity.class);
    						// If the device list request fails or does not return r 200, nothing
    						// is bound in this pass.
    						if(getUserSyncDeviceResult!=null&&getUserSyncDeviceResult.r==200){
    							List<SyncDeviceEntity> listSyncDevice = new ArrayList<SyncDeviceEntity>();
    							List<ManageDeviceEntity> listMainDevice = new ArrayList<ManageDeviceEntity>();
    							// The loops walk copies of the application's lists, so later
    							// changes to those lists do not affect this pass.
    							listMainDevice.addAll(GreeCommonApplication.allDeviceList);
    							List<SubDeviceEntity> listSubDevice = new ArrayList<SubDeviceEntity>();
    							listSubDevice.addAll(GreeCommonApplication.allSubDeviceList);
    							for(ManageDeviceEntity device:listMainDevice){
    								// A main device counts as bound only if the server has an
    								// entry with the same MAC and a null or empty pmac; for
    								// example, a server entry mac=A, pmac=P does not cover main
    								// device A.
    								if(device.getDeviceType() == 10201||device.getDeviceType() == 10001||device.getDeviceType() == 10301){//只有这些设备类型参与同步
    									boolean contain = false;
    									for(SyncDeviceEntity syncDevice : getUserSyncDeviceResult.devs){
    										if(device.getMac().equals(syncDevice.mac)){
    											if(syncDevice.pmac==null||"".equals(syncDevice.pmac)){
    												contain = true;
    												break;
    											}
    										}
    									}
    									if(!contain){
    										SyncDeviceEntity syncDevice = new SyncDeviceEntity();
    										
    										syncDevice.mac = device.getMac();
    										syncDevice.pmac = "";
    										syncDevice.mid = device.getMid();
    										syncDevice.name = device.getDeviceName();
    										syncDevice.brand = device.getBrand();
    										syncDevice.catalog = device.getCatalog();
    										syncDevice.key = device.getPublicKey();
    										syncDevice.vender = "1";
    										listSyncDevice.add(syncDevice);
    									}
    								}
    							}
    							// Sub-devices have no type filter and match only when both MACs
    							// agree; for example, server entry mac=S, pmac=P leaves local sub
    							// S under parent Q unmatched, so it is sent again with pmac Q.
    							for(SubDeviceEntity device:listSubDevice){
    								boolean contain = false;
    								for(SyncDeviceEntity syncDevice : getUserSyncDeviceResult.devs){
    									if(device.getSubMac().equals(syncDevice.mac)){
    										if(syncDevice.pmac!=null&&device.getMac().equals(syncDevice.pmac)){
    											contain = true;
    											break;
    										}
    									}
    								}
    								if(!contain){
    									SyncDeviceEntity syncDevice = new SyncDeviceEntity();
    									syncDevice.mac = device.getSubMac();
    									syncDevice.pmac = device.getMac();
    									syncDevice.mid = device.getMid();
    									syncDevice.name = device.getSubDeviceName();
    									syncDevice.brand = device.getMainDevice().getBrand();
    									syncDevice.catalog = device.getMainDevice().getCatalog();
    									syncDevice.key = device.getMainDevice().getPublicKey();
    									syncDevice.vender = "1";
    									listSyncDevice.add(syncDevice);
    								}
    							}
    							// The batch post is skipped when nothing is missing, and it reuses
    							// the accessor and the server time taken at the start of the pass.
    							if(listSyncDevice.size()>0){
    								SyncDeviceParamEntity syncDeviceParam = new SyncDeviceParamEntity();
    								syncDeviceParam.api = new APIInfoEntity(greeServerTimeResult.getTime());
    								syncDeviceParam.uid = uid;
    								syncDeviceParam.token = token;
    								syncDeviceParam.devs = listSyncDevice;
    								syncDeviceParam.check();
    								httpPostStringParamAccessor.execute(ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(),"/App/BindDev"),
    										JSON.toJSONString(syncDeviceParam),SyncDeviceResultEntity.class);
    							}
    						}
    					}
    				}
    			}catch(Exception e){}
    		}
    	}.start();
    }
}
