/*
 * Registers the signed-in user's devices with the server's /App/BindDev endpoint on background
 * threads. uploadDevice sends a single main or sub device straight away. syncDevice first fetches
 * the server's device list from /App/GetUserDev and then uploads only the local devices missing
 * from it. Each path reads the user id and token from GreeApplaction.mUserInfoUnit and stamps the
 * request with the server time. It stops quietly when there is no user, when a response code is
 * not 200, or when any exception is thrown.
 */
package com.talveren.smarthome.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.common.GreeGetSeverTime;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.net.data.APIInfo;
import com.talveren.smarthome.net.data.ApiUrls;
import com.talveren.smarthome.net.data.GetUserSyncDeviceParam;
import com.talveren.smarthome.net.data.GetUserSyncDeviceResult;
import com.talveren.smarthome.net.data.GreeServerTimeResult;
import com.talveren.smarthome.net.data.SyncDevice;
import com.talveren.smarthome.net.data.SyncDeviceParam;
import com.talveren.smarthome.net.data.SyncDeviceResult;

import java.util.ArrayList;
import java.util.List;

public class GreeDeviceSyncUnit {

	public static void uploadDevice(Context context, ManageDevice device) {
		// A main device is sent with an empty parent mac.
		uploadDeviceThread thread = new uploadDeviceThread(context, 
				device.getMac(), "", device.getMid(), device.getDeviceName(), device.getBrand(), device.getCatalog(), 
				device.getPublicKey(), "1");
		thread.start();
	}
	
	public static void uploadDevice(Context context, SubDevice device) {
		// A sub device sends its own sub mac as mac and its main device's mac as the parent mac.
		// Brand, catalog and key are taken from the main device.
		uploadDeviceThread thread = new uploadDeviceThread(context, 
				device.getSubMac(), device.getMac(), device.getMid(), device.getSubDeviceName(), device.getMainDevice().getBrand(), device.getMainDevice().getCatalog(), 
				device.getMainDevice().getPublicKey(), "1");
		thread.start();
	}
	
	/**
	 * Runs the whole compare-and-upload pass on a new thread, so the caller never waits for the
	 * two requests.
	 */
	public static void syncDevice(final Context context) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// A missing user info object or a non-positive user id means no one is signed
					// in, so nothing is synced.
					if(GreeApplaction.mUserInfoUnit==null || GreeApplaction.mUserInfoUnit.getUserId()<=0)
						return;
					long uid = GreeApplaction.mUserInfoUnit.getUserId();
					String token = GreeApplaction.mUserInfoUnit.getUserToken();
					
					GreeGetSeverTime getSeverTime = new GreeGetSeverTime(context);
					// The server time fetched here stamps both requests in this pass.
					GreeServerTimeResult greeServerTimeResult = getSeverTime.get();
					if(greeServerTimeResult==null || greeServerTimeResult.getR()!=200)
						return;
					
					GetUserSyncDeviceParam getUserSyncDeviceParam = new GetUserSyncDeviceParam();
					getUserSyncDeviceParam.api = new APIInfo(greeServerTimeResult.getTime());
					getUserSyncDeviceParam.uid = uid;
					getUserSyncDeviceParam.token = token;
					getUserSyncDeviceParam.check();
					HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(context);
					GetUserSyncDeviceResult getUserSyncDeviceResult = httpPostStringParamAccessor.execute(ApiUrls.getUrl("/App/GetUserDev"), 
							JSON.toJSONString(getUserSyncDeviceParam), GetUserSyncDeviceResult.class);
					// Without a successful device list nothing can be compared, so the pass ends
					// before anything is uploaded.
					if(getUserSyncDeviceResult==null || getUserSyncDeviceResult.r!=200)
						return;
					List<SyncDevice> listSyncDevice = new ArrayList<SyncDevice>();
					
					// The loops below walk copies of the shared application device lists, taken at
					// this moment.
					List<ManageDevice> listMainDevice = new ArrayList<ManageDevice>();
					listMainDevice.addAll(GreeApplaction.allDeviceList);
					List<SubDevice> listSubDevice = new ArrayList<SubDevice>();
					listSubDevice.addAll(GreeApplaction.allSubDeviceList);
					
					//主机同步
					for(ManageDevice md : listMainDevice) {
						// Only main devices of types 20049, 20001 and 20002 are compared; every
						// other type is skipped.
						if(md.getDeviceType()!=20049
								&& md.getDeviceType() !=20001
								&& md.getDeviceType() !=20002) {
							continue;
						}
						boolean needUpload = true;
						for(SyncDevice sd : getUserSyncDeviceResult.devs) {
							// A main device counts as already bound only when the server lists its
							// mac with a null or empty parent mac. For example, local mac AA
							// matches a server entry {mac AA, pmac ""} but not {mac AA, pmac BB},
							// so in the second case it is uploaded again.
							if(md.getMac().equals(sd.mac) && (sd.pmac==null ||"".equals(sd.pmac))) {
								needUpload = false;
								break;
							}
						}
						if(needUpload) {
							SyncDevice sd = new SyncDevice();
							sd.mac = md.getMac();
							sd.pmac = "";
							sd.mid = md.getMid();
							sd.name = md.getDeviceName();
							sd.brand = md.getBrand();
							sd.catalog = md.getCatalog();
							sd.key = md.getPublicKey();
							sd.vender = "1";
							listSyncDevice.add(sd);
						}
					}
					
					//主机从机同步
					for(SubDevice sbd : listSubDevice) {
						// Sub devices have no type filter; a sub device matches only when both its
						// sub mac and its main device's mac equal the server entry's mac and pmac.
						boolean needUpload = true;
						for(SyncDevice sd : getUserSyncDeviceResult.devs) {
							if(sbd.getSubMac().equals(sd.mac) && sd.pmac!=null && sbd.getMac().equals(sd.pmac)) {
								needUpload = false;
								break;
							}
						}
						if(needUpload) {
							SyncDevice  sd = new SyncDevice();
							sd.mac = sbd.getSubMac();
							sd.pmac = sbd.getMac();
							sd.mid = sbd.getMid();
							sd.name = sbd.getSubDeviceName();
							sd.brand = sbd.getMainDevice().getBrand();
							sd.catalog = sbd.getMainDevice().getCatalog();
							sd.key = sbd.getMainDevice().getPublicKey();
							sd.vender = "1";
							listSyncDevice.add(sd);
						}
					}
					
					// When every local device is already on the server, no bind request is made.
					if(listSyncDevice.size()>0) {
						SyncDeviceParam  syncDeviceParam = new SyncDeviceParam();
						syncDeviceParam.api = new APIInfo(greeServerTimeResult.getTime());
						syncDeviceParam.uid = uid;
						syncDeviceParam.token = token;
						syncDeviceParam.devs = listSyncDevice;
						syncDeviceParam.check();
						// The bind response is parsed but not examined.
						httpPostStringParamAccessor.execute(ApiUrls.getUrl("/App/BindDev"), 
								JSON.toJSONString(syncDeviceParam), SyncDeviceResult.class);
					}
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Holds one device's fields, copied at construction, so the thread sends those values without
	 * going back to the device object.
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
		
		public uploadDeviceThread(Context context, String mac, String pmac,String mid, String name,
				String brand,String catalog, String key, String vender) {
			this.mContext = context;
			this.mMac = mac;
			this.mPmac = pmac;
			this.mMid = mid;
			this.mName = name;
			this.mBrand = brand;
			this.mCatalog = catalog;
			this.mKey = key;
			this.mVender = vender;
		}

		@Override
		public void run() {
			try {
				if(GreeApplaction.mUserInfoUnit==null || GreeApplaction.mUserInfoUnit.getUserId()<=0)
					return;
				long uid = GreeApplaction.mUserInfoUnit.getUserId();
				String token = GreeApplaction.mUserInfoUnit.getUserToken();
				
				GreeGetSeverTime getSeverTime = new GreeGetSeverTime(mContext);
				GreeServerTimeResult greeServerTimeResult = getSeverTime.get();
				if(greeServerTimeResult==null || greeServerTimeResult.getR()!=200)
					return;
				
				SyncDeviceParam  syncDeviceParam = new SyncDeviceParam();
				syncDeviceParam.api = new APIInfo(greeServerTimeResult.getTime());
				syncDeviceParam.uid = uid;
				syncDeviceParam.token = token;
				// Sent as a one-element list, in the same request shape as the batch upload in
				// syncDevice.
				syncDeviceParam.devs = new ArrayList<SyncDevice>();
				SyncDevice  sd = new SyncDevice();
				sd.mac = mMac;
				sd.pmac = mPmac;
				sd.mid = mMid;
				sd.name = mName;
				sd.brand = mBrand;
				sd.catalog = mCatalog;
				sd.key = mKey;
				sd.vender = mVender;
				syncDeviceParam.devs.add(sd);
				syncDeviceParam.check();
				HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(mContext);
				httpPostStringParamAccessor.execute(ApiUrls.getUrl("/App/BindDev"), 
						JSON.toJSONString(syncDeviceParam), SyncDeviceResult.class);
			} catch (Exception e) {
			}
		}
	}
}
