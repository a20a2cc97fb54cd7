/*
 * Keeps the app's device lists and their live state current. checkDeviceList fills
 * GreeCommonApplication.allDeviceList and allSubDeviceList from the database, and every refresher
 * below works on copies of those shared lists. A 3-second timer regroups the devices on the main
 * thread into the static category lists and then calls a DeviceTypeResultListener. Online state
 * comes either from a background loop that checks local scan results and a server online query
 * every 10 seconds, or from an IDeviceModel; each path reports through a
 * DeviceStatusResultListener. A 10-second timer starts one query thread per device MAC, tracked in
 * mListRefreshThread, and each thread decrypts its reply and dispatches it to the device entity.
 */
package com.talveren.smarthome.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.alibaba.fastjson.JSON;
import com.talveren.common.api.GetSeverTimeApi;
import com.talveren.common.api.entity.APIInfoEntity;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.net.HttpPostStringParamAccessor;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.protocol.util.ScanLocalDeviceUtil;
import com.talveren.common.util.DeviceClassfiyUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.application.DBUtil;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.entity.QueryDeviceOnlineParamEntity;
import com.talveren.smarthome.entity.QueryDeviceOnlineResultEntity;
import com.talveren.smarthome.interfaces.IDeviceModel;
import com.talveren.smarthome.util.device.GetOnlineDeviceApi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceLoadingManager {
	
	private Context mContext;
	/**
	 * Category lists are typed Object because they mix ManageDeviceEntity and SubDeviceEntity
	 * entries. refreshDeviceList clears and refills them on the main thread.
	 */
	public  static List<Object> mGreeCleanAirDeviceList = new ArrayList<>();
	public  static List<Object> mGreeWaterDeviceList = new ArrayList<>();
	public  static List<Object> mGreeHealthDeviceList = new ArrayList<>();
	public  static List<Object> mGreeEnergyDeviceList = new ArrayList<>();
	/**
	 * Receives every main device whose type code matches no case in refreshDeviceList's switch. It
	 * also receives type 10001 devices that have an empty mid, which are retyped to 11002 first.
	 */
	public  static List<ManageDeviceEntity> mBLDeviceList = new ArrayList<>();
	private Timer mRefreshDeviceListTimer;
	private Timer mRefreshGreeDeviceTimer;
	/**
	 * While true, the 3-second timer skips its tick and refreshDeviceList does not notify its
	 * listener.
	 */
	public  static boolean mOnTouchScreen;
	/**
	 * When true, the state loop ends at its next check, and every device reply is counted as a
	 * failed query.
	 */
	public  static boolean mOnPause;
	/**
	 * Maps a device or hub MAC to the query thread currently running for it. Access is
	 * synchronized on the map itself, because the timer thread and the query threads both touch
	 * it.
	 */
	private HashMap<String, Thread> mListRefreshThread;
	private RefreshGreeDeviceStateThread mRefreshGreeDeviceStateThread;
	/**
	 * Number of consecutive failed queries tolerated before a device is dispatched as failed. For
	 * example, the fifth failure makes queryErrCount 5, which is greater than 4, so the failure is
	 * dispatched.
	 */
	private static final int STATE_SAVE_COUNT = 4;
	/**
	 * Set once in the constructor. The state loop computes its own local user id on each pass
	 * instead of reading this field.
	 */
	long userid;

	public DeviceLoadingManager(Context context) {
		mContext = context;
		mListRefreshThread = new HashMap<String, Thread>();
		initUserId();
	}
	/**
	 * Falls back to 0 when there is no user info or the id is not positive. The rest of the class
	 * treats 0 as logged out.
	 */
	void initUserId(){
		if (GreeCommonApplication.mUserInfoUnit != null && GreeCommonApplication.mUserInfoUnit.getUserId() > 0) {
			userid = GreeCommonApplication.mUserInfoUnit.getUserId();
		} else {
			userid = 0;
		}
	}

	/**
	 * Rebuilds the shared lists from the database. Each stored main device is added. A device
	 * whose non-empty mid maps to a type accepted by isGreeType gets that type and the vendor
	 * string. Only main devices of type 10201 pull in their sub devices by main MAC; each sub
	 * device is linked back through setMainDevice and typed from its own mid. An SQLException
	 * stops the loop, leaving the lists partly filled.
	 */
	public void checkDeviceList(){
		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(DBUtil.getHelper());
			SubDeviceDao subDeviceDao = new SubDeviceDao(DBUtil.getHelper());
			
			if (GreeCommonApplication.allDeviceList != null) {
				GreeCommonApplication.allDeviceList.clear();
			}
			if (GreeCommonApplication.allSubDeviceList != null) {
				GreeCommonApplication.allSubDeviceList.clear();
			}
			new ScanDevice();
			List<ManageDeviceEntity> manageDevices = manageDeviceDao.queryForAll();
			for (ManageDeviceEntity manageDevice : manageDevices) {
				// Errors while classifying are swallowed, so the device is still added with its
				// stored type.
				try {
					if (!TextUtils.isEmpty(manageDevice.getMid()) && 
							DeviceClassfiyUtil.isGreeType(DeviceClassfiyUtil.getGreeDeviceType(manageDevice.getMid()))) {
						manageDevice.setDeviceType(DeviceClassfiyUtil.getGreeDeviceType(manageDevice.getMid()));
						manageDevice.setVender("gree");
					}
				} catch (Exception e) {
				}
				
				if (GreeCommonApplication.allDeviceList != null) {
					GreeCommonApplication.allDeviceList.add(manageDevice);
				}
	
				// Uses the type set just above. A device classified as 10201 here brings its sub
				// devices into allSubDeviceList.
				if (manageDevice.getDeviceType() == 10201) {
					List<SubDeviceEntity> listSubDevice = subDeviceDao.querySubDeviceByMainMac(manageDevice.getMac());
					for (int i = 0; i < listSubDevice.size(); i++) {
						listSubDevice.get(i).setMainDevice(manageDevice);
						listSubDevice.get(i).setDeviceType(DeviceClassfiyUtil.getGreeDeviceType(listSubDevice.get(i).getMid()));
					}
	
					if (GreeCommonApplication.allSubDeviceList != null) {
						GreeCommonApplication.allSubDeviceList.addAll(listSubDevice);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Each call replaces the listener, but the Timer is created only once, so a repeat call only
	 * swaps the listener. The first tick comes after 100 ms and later ticks every 3000 ms. The
	 * timer thread only posts work; the rebuild itself runs on the main looper.
	 */
	public void startRefreshDeviceTimer(DeviceTypeResultListener resultListener) {
		mDeviceTypeResultListener = resultListener;
		if (mRefreshDeviceListTimer == null) {
			mRefreshDeviceListTimer = new Timer();
			mRefreshDeviceListTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// While mOnTouchScreen is set, a tick does nothing, so the category lists are
					// not rebuilt during a touch. The rebuild runs on the main thread, where the
					// home page's adapters read the lists.
					if (!mOnTouchScreen) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								refreshDeviceList();
							}
						});
					}
				}
				
			}, 100, 3000);
			
		}
	}
	
	/**
	 * Nulling the field lets the next start create a fresh Timer. A java.util.Timer cannot be
	 * scheduled again after cancel.
	 */
	public void stopRefreshDeviceTimer(){
		if (mRefreshDeviceListTimer != null) {
			mRefreshDeviceListTimer.cancel();
			mRefreshDeviceListTimer = null;
		}
	}
	
	/**
	 * Returns before clearing anything when the shared list is null, so the category lists keep
	 * their previous contents. The loops run over copies of the shared lists. Those copies hold
	 * the same entity objects, so retyping an entry here changes the shared device.
	 */
	private void refreshDeviceList(){
		if (GreeCommonApplication.allDeviceList == null) {
			return;
		}
		
		// The shared lists are rebuilt in place on the main thread, so no layout sees them partial.
		mGreeCleanAirDeviceList.clear();
		mGreeWaterDeviceList.clear();
		mGreeHealthDeviceList.clear();
		mGreeEnergyDeviceList.clear();
		mBLDeviceList.clear();
		
		List<ManageDeviceEntity> allDeviceList = new ArrayList<>();
		List<SubDeviceEntity> allSubDeviceList = new ArrayList<>();
		allDeviceList.addAll(GreeCommonApplication.allDeviceList);
		allSubDeviceList.addAll(GreeCommonApplication.allSubDeviceList);
		
		// Routes each main device by type code. For example, 10203 goes to the water list, 10401
		// to the health list, 10201 to no list, and an unlisted code such as 11002 to
		// mBLDeviceList.
		for (int i = 0; i < allDeviceList.size(); i++) {
			short devicetype = allDeviceList.get(i).getDeviceType();
			switch (devicetype) {
				case 10201:
					// hub devices are listed through their sub devices
				break;
				case 10001:
				case 10002:
				case 10003:
				case 10005:
				case 10301:
				case 10302:
				case 10303:
					// A 10001 device with an empty mid is rewritten to 11002 on the shared entity.
					// On later ticks it therefore falls to the default case and stays in
					// mBLDeviceList.
					if (devicetype == 10001 
							&& TextUtils.isEmpty(allDeviceList.get(i).getMid())) {
						allDeviceList.get(i).setDeviceType((short)11002);
						mBLDeviceList.add(allDeviceList.get(i));
					} else {
						mGreeCleanAirDeviceList.add(allDeviceList.get(i));
					}
				break;
				case 10203:
				case 10205:
				case 10304:
					mGreeWaterDeviceList.add(allDeviceList.get(i));
				break;
				case 10401:
					mGreeHealthDeviceList.add(allDeviceList.get(i));
				break;
				default:
					mBLDeviceList.add(allDeviceList.get(i));
				break;
			}
		}
		
		// Every sub device goes to exactly one list: type 10006 to energy, any other type to clean
		// air.
		for (int i = 0; i < allSubDeviceList.size(); i++) {
			if (allSubDeviceList.get(i).getDeviceType() == 10006) {
				mGreeEnergyDeviceList.add(allSubDeviceList.get(i));
			} else {
				mGreeCleanAirDeviceList.add(allSubDeviceList.get(i));
			}
		}
		
		// online devices sort before offline ones
		Collections.sort(mGreeCleanAirDeviceList, new Comparator<Object>() {

			@Override
			public int compare(Object device0, Object device1) {
				// A sub device is ranked by its main device's state. States 1 and 2 rank ahead of
				// -1 and 0, and any other pair compares equal. For example, state0 -1 against
				// state1 2 returns 1, so device0 moves later. Collections.sort is stable, so equal
				// entries keep the order in which they were added.
				int result = 0;
				int state0;
				int state1;

				if (device0 instanceof ManageDeviceEntity) {
					state0 = ((ManageDeviceEntity) device0).getDeviceState();
				} else {
					state0 = ((SubDeviceEntity) device0).getMainDevice().getDeviceState();
				}

				if (device1 instanceof ManageDeviceEntity) {
					state1 = ((ManageDeviceEntity) device1).getDeviceState();
				} else {
					state1 = ((SubDeviceEntity) device1).getMainDevice().getDeviceState();
				}

				if ((state0 == -1 || state0 == 0) && (state1 == 1 || state1 == 2)) {
					result = 1;
				} else if ((state0 == 1 || state0 == 2) && (state1 == -1 || state1 == 0)) {
					result = -1;
				}
				return result;
			}
			
		});
	
		// Uses the same online-first ordering as the clean-air list.
		Collections.sort(mGreeWaterDeviceList, new Comparator<Object>() {
			@Override
			public int compare(Object device0, Object device1) {
				int result = 0;
				int state0;
				int state1;

				if (device0 instanceof ManageDeviceEntity) {
					state0 = ((ManageDeviceEntity) device0).getDeviceState();
				} else {
					state0 = ((SubDeviceEntity) device0).getMainDevice().getDeviceState();
				}

				if (device1 instanceof ManageDeviceEntity) {
					state1 = ((ManageDeviceEntity) device1).getDeviceState();
				} else {
					state1 = ((SubDeviceEntity) device1).getMainDevice().getDeviceState();
				}

				if ((state0 == -1 || state0 == 0) && (state1 == 1 || state1 == 2)) {
					result = 1;
				} else if ((state0 == 1 || state0 == 2) && (state1 == -1 || state1 == 0)) {
					result = -1;
				}
				return result;
			}
		});
	
		// Only main devices enter the health list, so the direct cast holds. Devices with non-null
		// getGreeElectricalLifeDoAcInfo come first.
		Collections.sort(mGreeHealthDeviceList, new Comparator<Object>() {
			@Override
			public int compare(Object device0, Object device1) {
				int result = 0;
				Object info0;
				Object info1;
				info0 = ((ManageDeviceEntity) device0).getGreeElectricalLifeDoAcInfo();
				info1 = ((ManageDeviceEntity) device1).getGreeElectricalLifeDoAcInfo();
				if (info0 == null && info1 != null) {
					result = 1;
				} else if (info0 != null && info1 == null) {
					result = -1;
				}
				return result;
			}
		});
	
		// Entries that are not ManageDeviceEntity count as having no info. Two such entries
		// compare equal and keep their order.
		Collections.sort(mGreeEnergyDeviceList, new Comparator<Object>() {
			@Override
			public int compare(Object device0, Object device1) {
				int result = 0;
				Object info0;
				Object info1;
				info0 = device0 instanceof ManageDeviceEntity ? ((ManageDeviceEntity) device0).getGreeElectricalLifeDoAcInfo() : null;
				info1 = device1 instanceof ManageDeviceEntity ? ((ManageDeviceEntity) device1).getGreeElectricalLifeDoAcInfo() : null;
				if (info0 == null && info1 != null) {
					result = 1;
				} else if (info0 != null && info1 == null) {
					result = -1;
				}
				return result;
			}
		});
		// mDeviceTypeResultListener is the one set by startRefreshDeviceTimer. It is skipped if a
		// touch began during the rebuild.
		if (!mOnTouchScreen) {
			mDeviceTypeResultListener.result();
		}
	}
	
	/**
	 * The listener is replaced on each call, but the loop thread is started only once until
	 * stopRefreshGreeDeviceStateThread clears it.
	 */
	public void startRefreshGreeDeviceStateThread(DeviceStatusResultListener resultListener) {
		mDeviceStatusResultListener = resultListener;
		if (mRefreshGreeDeviceStateThread == null) {
			mRefreshGreeDeviceStateThread = new RefreshGreeDeviceStateThread();
			mRefreshGreeDeviceStateThread.start();
		}
	}
	
	public void stopRefreshGreeDeviceStateThread() {
		if (mRefreshGreeDeviceStateThread != null) {
			// The interrupt breaks the loop's 10-second sleep. If it arrives during a network
			// call, the pending flag makes the next sleep throw at once, so the loop ends at the
			// end of that pass.
			mRefreshGreeDeviceStateThread.interrupt();
			mRefreshGreeDeviceStateThread = null;
		}
	}
	/**
	 * Alternative to the loop thread: a single call hands polling to the IDeviceModel with a 10000
	 * argument. No loop runs in this class on this path.
	 */
	public void startRefreshGreeDeviceStateThread0(DeviceStatusResultListener resultListener){
		mDeviceStatusResultListener = resultListener;
		refreshGreeDeviceState();
	}

	/**
	 * Does nothing if refreshGreeDeviceState has never created the model.
	 */
	public void stopRefreshGreeDeviceStateThread0() {
		if (deviceModel != null) {
			deviceModel.cancelOnlineDeviceTimer();
		}
	}

	/**
	 * Each pass marks devices seen by the local scan as state 1. It sends the rest to the server
	 * online query, forces any device the reply does not cover to -1, and then notifies the
	 * listener.
	 */
	private class RefreshGreeDeviceStateThread extends Thread {

		@Override
		public void run() {
			// The loop also ends when the shared list is null or the sleep is interrupted.
			while (!mOnPause) {
				ArrayList<String> listMac = new ArrayList<>();
				ArrayList<ManageDeviceEntity> listDevice = new ArrayList<>();
				
				// This local value shadows the field and is recomputed on every pass, so a login
				// or logout takes effect on the next pass.
				long userid = 0;
				if (GreeCommonApplication.mUserInfoUnit != null && GreeCommonApplication.mUserInfoUnit.getUserId() > 0) {
					userid = GreeCommonApplication.mUserInfoUnit.getUserId();
				} else {
					userid = 0;
				}
					
				if (GreeCommonApplication.allDeviceList == null) {
					break;
				}
				
				List<ManageDeviceEntity> deviceLisit = new ArrayList<>();
				deviceLisit.clear();
				deviceLisit.addAll(GreeCommonApplication.allDeviceList);
				// Only types accepted by isGreeType are checked. A remote device keeps state 2
				// only if it already had it and a user is logged in; otherwise it drops to -1. For
				// example, a state-2 device with userid 0 becomes -1. Remote devices are queued in
				// listDevice and listMac for the server.
				for (ManageDeviceEntity device : deviceLisit) {
					if (DeviceClassfiyUtil.isGreeType(device.getDeviceType())) {
						if (ScanLocalDeviceUtil.deviceIsLocal(device.getMac())) {
							device.setDeviceState(1);
							LogUtil.i(LogUtil.LOGIN, "local device:"+ device.getMac());
						} else {
							if (device.getDeviceState() == 2 && userid > 0) {
								device.setDeviceState(2);
							} else {
								device.setDeviceState(-1);
							}
							listDevice.add(device);
							listMac.add(device.getMac());
						}
					}
				}
				// When every device is local, no request is made and the listener is not called on
				// this pass.
				if (!listMac.isEmpty()) {
					if (userid > 0) {
						try {
							long uid = GreeCommonApplication.mUserInfoUnit.getUserId();
							String token = GreeCommonApplication.mUserInfoUnit.getUserToken();
							
							// The server time is fetched first because it builds the request's
							// APIInfoEntity. The query continues only when that result reports
							// 200.
							GetSeverTimeApi getSeverTime = new GetSeverTimeApi(mContext, GreeCommonApplication.mSettingUnit.getRestApiHost());
							GreeServerTimeResultEntity greeServerTimeResult= getSeverTime.get();
							if (greeServerTimeResult != null) {
								if (greeServerTimeResult.getR() == 200) {
									QueryDeviceOnlineParamEntity queryDeviceOnlineParam = new QueryDeviceOnlineParamEntity();
									queryDeviceOnlineParam.api = new APIInfoEntity(greeServerTimeResult.getTime());
									queryDeviceOnlineParam.uid = uid;
									queryDeviceOnlineParam.token = token;

									queryDeviceOnlineParam.macs = listMac;
									queryDeviceOnlineParam.check();

									HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(mContext);
									QueryDeviceOnlineResultEntity queryDeviceOnlineResult = httpPostStringParamAccessor
											.execute(ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(), "/App/QueryOnline"),
													JSON.toJSONString(queryDeviceOnlineParam),
													QueryDeviceOnlineResultEntity.class);

									LogUtil.i(LogUtil.GETDEVICESTATEFROMSERVER, "send param:"
											+ "URL="+ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(), "/App/QueryOnline")
											+ "\nqueryDeviceOnlineParam"+JSON.toJSONString(queryDeviceOnlineParam.macs));
									LogUtil.i(LogUtil.GETDEVICESTATEFROMSERVER, JSON.toJSONString(queryDeviceOnlineResult));
									// Walks the live shared list, not the copy. A MAC in the
									// online list gets its svr and state 2. A MAC in the offline
									// list gets a null svr and state -1. Either way the device
									// leaves listDevice.
									if (queryDeviceOnlineResult != null) {
										List<QueryDeviceOnlineResultEntity.OnlineMac> listOnlineMac = queryDeviceOnlineResult.online;
										List<String> listOfflineMac = queryDeviceOnlineResult.offline;
										
										for (ManageDeviceEntity device : GreeCommonApplication.allDeviceList) {
											for (QueryDeviceOnlineResultEntity.OnlineMac mac : listOnlineMac) {
												if (device.getMac().equals(mac.mac)) {
													device.setSvr(mac.svr);
													device.setDeviceState(2);
													listDevice.remove(device);
													break;
												}
											}
											for (String mac : listOfflineMac) {
												if (device.getMac().equals(mac)) {
													device.setSvr(null);
													device.setDeviceState(-1);
													listDevice.remove(device);
													break;
												}
											}
										}
									}
								}
							}
						} catch (Exception e) {
						}
					}
					
					// Catches remote devices the reply never mentioned. For example, with three
					// queued MACs, one online and one offline, the third is forced to -1. When
					// logged out, all queued devices end up here.
					for (ManageDeviceEntity device : listDevice) {
						device.setDeviceState(-1);
					}
					mDeviceStatusResultListener.result();
				}
			
				try {
					// Waits 10 seconds between passes.
					sleep(10 * 1000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}
	
	DeviceStatusResultListener mDeviceStatusResultListener;
	DeviceTypeResultListener mDeviceTypeResultListener;
	public IDeviceModel deviceModel;
	
	/**
	 * The DeviceModelImpl is created lazily once and then reused. Failures are ignored, so the
	 * listener is notified only on success.
	 */
	public void refreshGreeDeviceState(){
		if (deviceModel == null) {
			deviceModel = new DeviceModelImpl();
		}
		deviceModel.getOnlineDeviceList(mContext, 10000, new GetOnlineDeviceApi.QueryOnlineDeviceListener() {
			@Override
			public void onSuccess() {
				mDeviceStatusResultListener.result();
			}

			@Override
			public void onFail() {}
		});
	}
	
	
	/**
	 * Runs on the Timer's own thread, first after 300 ms and then every 10 s. repeat is false, so
	 * a MAC whose previous query thread is still registered is skipped.
	 */
	public void startRefreshGreeDeviceTimer(){
		if (mRefreshGreeDeviceTimer == null) {
			mRefreshGreeDeviceTimer = new Timer();
			mRefreshGreeDeviceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					refreshGreeDevice(false);
				}
				
			}, 300, 10 * 1000);
		}
	}
	
	public void stopRefreshGreeDeviceTimer(){
		if (mRefreshGreeDeviceTimer != null) {
			mRefreshGreeDeviceTimer.cancel();
			mRefreshGreeDeviceTimer = null;
		}
	}
	
	private Thread getRefreshThread(String mac) {
		synchronized (mListRefreshThread) {
			return mListRefreshThread.get(mac);
		}
	}

	private void putRefreshThread(String mac, Thread thread) {
		synchronized (mListRefreshThread) {
			mListRefreshThread.put(mac, thread);
		}
	}

	/**
	 * Removes the entry only if it still points to this thread, so an older thread that finishes
	 * late cannot drop a newer one started with repeat true.
	 */
	private void removeRefreshThread(String mac, Thread thread) {
		synchronized (mListRefreshThread) {
			if (mListRefreshThread.get(mac) == thread) {
				mListRefreshThread.remove(mac);
			}
		}
	}

	/**
	 * With repeat true, a new thread starts even while one is running, and the map entry is
	 * overwritten by the newer thread. The method returns only when both shared lists are null; if
	 * one is null, the other is still processed.
	 */
	public void refreshGreeDevice(boolean repeat){
		List<ManageDeviceEntity> listGreeAc = new ArrayList<>();
		List<SubDeviceEntity> listSubDevice = new ArrayList<>();
		
		if (GreeCommonApplication.allDeviceList == null && GreeCommonApplication.allSubDeviceList == null) {
			return;
		}
		
		if (GreeCommonApplication.allDeviceList != null) {
			listGreeAc.addAll(GreeCommonApplication.allDeviceList);
		}
		if (GreeCommonApplication.allSubDeviceList != null) {
			listSubDevice.addAll(GreeCommonApplication.allSubDeviceList);
		}
		
		for (ManageDeviceEntity device : listGreeAc) {
			// Each main device other than a hub gets one thread, keyed by its own MAC.
			if (device.getDeviceType() != 10201) {
				if (repeat || getRefreshThread(device.getMac()) == null) {
					Thread thread = new RefreshDomesticGreeAcThread(device);
					putRefreshThread(device.getMac(), thread);
					
					thread.start();
				}
			} else {
				if (device.getDeviceType() == 10201) {
					if (repeat || getRefreshThread(device.getMac()) == null) {
						List<SubDeviceEntity> subDeviceList = new ArrayList<>();
						subDeviceList.clear();
						
						// Collects the hub's sub devices by comparing each sub device's getMac
						// with the hub MAC. One thread then queries them in sequence. No thread
						// starts, and nothing is registered, when the hub has no sub devices.
						for(SubDeviceEntity subDevice : listSubDevice) {
							if(subDevice.getMac().equals(device.getMac())){
								subDeviceList.add(subDevice);
							}
						}
						
						if(!subDeviceList.isEmpty()) {
							Thread thread = new RefreshGreeAcListThread(subDeviceList);
							putRefreshThread(device.getMac(), thread);
							
							thread.start();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Queries the sub devices one after another. A failure on one is swallowed so the rest still
	 * run. At the end the thread unregisters itself under the first entry's getMac, the same hub
	 * MAC it was registered under.
	 */
	private class RefreshGreeAcListThread extends Thread {
		private List<SubDeviceEntity> subDeviceList = new ArrayList<>();
		
		public RefreshGreeAcListThread(List<SubDeviceEntity> subDeviceList) {
			this.subDeviceList.clear();
			this.subDeviceList = subDeviceList;	
		}
		
		@Override
		public void run() {
			for(SubDeviceEntity subDevice: subDeviceList){
				try {
					QueryDeviceStateParamEntity param = new QueryDeviceStateParamEntity();
					param.setMac(subDevice.getSubMac());
					// Type 10202 asks for three columns. Every other type, including 10006 and
					// 10201, asks for the six-column set.
					switch (subDevice.getDeviceType()) {
						case 10006:
						case 10201:
							param.getCols().add(GreeAcFieldInfoEntity.Pow);
							param.getCols().add(GreeAcFieldInfoEntity.Mod);
							param.getCols().add(GreeAcFieldInfoEntity.SetTem);
							param.getCols().add(GreeAcFieldInfoEntity.GetEr);
							param.getCols().add(GreeAcFieldInfoEntity.MasSub);
							param.getCols().add(GreeAcFieldInfoEntity.host);
							break;
						case 10202:
							param.getCols().add(GreeAcFieldInfoEntity.Pow);
							param.getCols().add(GreeAcFieldInfoEntity.GetEr);
							param.getCols().add(GreeAcFieldInfoEntity.host);
							break;
						default:
							param.getCols().add(GreeAcFieldInfoEntity.Pow);
							param.getCols().add(GreeAcFieldInfoEntity.Mod);
							param.getCols().add(GreeAcFieldInfoEntity.SetTem);
							param.getCols().add(GreeAcFieldInfoEntity.GetEr);
							param.getCols().add(GreeAcFieldInfoEntity.MasSub);
							param.getCols().add(GreeAcFieldInfoEntity.host);
							break;
					}
						
					String pack = DecryptUtil.Encrypt(JSON.toJSONString(param), subDevice.getMainDevice().getPublicKey());
					PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
					packInfoParam.setPack(pack);
					packInfoParam.setI(0);
					packInfoParam.setTcid(subDevice.getMainDevice().getCid());
					packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
					packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
						
					PackInfoResultEntity result = GreeCommonApplication.mGreeNetWorkUtil.sendData(subDevice.getMac(), subDevice.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
					
					setResult(subDevice, result);
						
				} catch (Exception e) {}
			}
			if(subDeviceList != null && subDeviceList.size()>0) {
				removeRefreshThread(subDeviceList.get(0).getMac(), this);
			}
		}
		
		private void setResult(SubDeviceEntity device,
				PackInfoResultEntity result){
			if (device.lockInfo) {
				return;
			}
			
			String data;
			boolean isNull = false;
			
			if (result == null
					|| TextUtils.isEmpty(result.getPack()) 
					|| mOnPause) {
				isNull = true;
			} else {
				if (result.getI() == 0) {
					data = DecryptUtil.Decrypt(result.getPack(), device.getMainDevice().getPublicKey());
				} else {
					data = DecryptUtil.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
				}
				
				if (!TextUtils.isEmpty(data)) {
					isNull = setAcInfo(device, data, isNull);
				} else {
					isNull = true;
				}
			}
			// Failures one to four only increase the count. From the fifth on, the count is held
			// at 5 and setAcInfo is called with empty data, so each later failure repeats that
			// call without the counter growing.
			if (isNull) {
				device.queryErrCount++;
				if (device.queryErrCount > STATE_SAVE_COUNT) {
					device.queryErrCount = STATE_SAVE_COUNT + 1;
					setAcInfo(device, "", isNull);
				}
			}
		}
		
		/**
		 * A parse that gives status 200 resets the error count and dispatches the state. Any other
		 * outcome returns true so the caller counts a failure. dispatchInfo receives the caller's
		 * isNull value.
		 */
		private boolean setAcInfo(SubDeviceEntity device, String data, boolean isNull) {
			QueryDeviceStateResultEntity<?> stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
			if (stateResult == null || stateResult.getR() != 200) {
				isNull = true;
			} else {
				device.queryErrCount = 0;
				device.dispatchInfo(stateResult, isNull);
			}
			return isNull;
		}
	}

	/**
	 * Same query and result handling as the list thread, but for one sub device. It unregisters
	 * under the sub device's getSubMac.
	 */
	private class RefreshGreeAcThread extends Thread {
		private SubDeviceEntity subDevice;

		public RefreshGreeAcThread(SubDeviceEntity subDevice) {
			this.subDevice = subDevice;
			
		}

		@Override
		public void run() {
			try {
				QueryDeviceStateParamEntity param = new QueryDeviceStateParamEntity();
				param.setMac(subDevice.getSubMac());
				switch (subDevice.getDeviceType()) {
					case 10006:
					case 10201:
						param.getCols().add(GreeAcFieldInfoEntity.Pow);
						param.getCols().add(GreeAcFieldInfoEntity.Mod);
						param.getCols().add(GreeAcFieldInfoEntity.SetTem);
						param.getCols().add(GreeAcFieldInfoEntity.GetEr);
						param.getCols().add(GreeAcFieldInfoEntity.MasSub);
						param.getCols().add(GreeAcFieldInfoEntity.host);
						break;
					case 10202:
						param.getCols().add(GreeAcFieldInfoEntity.Pow);
						param.getCols().add(GreeAcFieldInfoEntity.GetEr);
						param.getCols().add(GreeAcFieldInfoEntity.host);
						break;
					default:
						param.getCols().add(GreeAcFieldInfoEntity.Pow);
						param.getCols().add(GreeAcFieldInfoEntity.Mod);
						param.getCols().add(GreeAcFieldInfoEntity.SetTem);
						param.getCols().add(GreeAcFieldInfoEntity.GetEr);
						param.getCols().add(GreeAcFieldInfoEntity.MasSub);
						param.getCols().add(GreeAcFieldInfoEntity.host);
						break;
				}

				String pack = DecryptUtil.Encrypt(JSON.toJSONString(param), subDevice.getMainDevice().getPublicKey());
				PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(subDevice.getMainDevice().getCid());
				packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());

				PackInfoResultEntity result = GreeCommonApplication.mGreeNetWorkUtil.sendData(subDevice.getMac(), subDevice.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
				
				setResult(subDevice, result);
				
			} catch (Exception e) {
			}
			
			removeRefreshThread(subDevice.getSubMac(), this);
		}
		
		private void setResult(SubDeviceEntity device,
				PackInfoResultEntity result){
			if (device.lockInfo) {
				return;
			}
			
			String data;
			boolean isNull = false;
			
			if (result == null
					|| TextUtils.isEmpty(result.getPack()) 
					|| mOnPause) {
				isNull = true;
			} else {
				if (result.getI() == 0) {
					data = DecryptUtil.Decrypt(result.getPack(), device.getMainDevice().getPublicKey());
				} else {
					data = DecryptUtil.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
				}
				
				if (!TextUtils.isEmpty(data)) {
					isNull = setAcInfo(device, data, isNull);
				} else {
					isNull = true;
				}
			}
			if (isNull) {
				device.queryErrCount++;
				if (device.queryErrCount > STATE_SAVE_COUNT) {
					device.queryErrCount = STATE_SAVE_COUNT + 1;
					setAcInfo(device, "", isNull);
				}
			}
		}
		
		private boolean setAcInfo(SubDeviceEntity device, String data, boolean isNull) {
			QueryDeviceStateResultEntity<?> stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
			if (stateResult == null || stateResult.getR() != 200) {
				isNull = true;
			} else {
				device.queryErrCount = 0;
				device.dispatchInfo(stateResult, isNull);
			}
			return isNull;
		}
	}
	
	
	/**
	 * Queries the state of one main device with its own key, cid and svr. It always unregisters
	 * its MAC, even after an error.
	 */
	private class RefreshDomesticGreeAcThread extends Thread {
		private ManageDeviceEntity mDevice;
		private QueryDeviceStateParamEntity param;

		public RefreshDomesticGreeAcThread(ManageDeviceEntity device) {
			mDevice = device;
		}
		/**
		 * Picks the columns by device type. Type 10205 uses literal column names. Any other type
		 * leaves the column list empty, and the request is still sent.
		 */
		private void putDeviceParam(){
			param = new QueryDeviceStateParamEntity();
			param.setMac(mDevice.getMac());
			switch (mDevice.getDeviceType()){
				case 10001:
				case 10002:
				case 10003:
					param.getCols().add(GreeAcFieldInfoEntity.Pow);
					param.getCols().add(GreeAcFieldInfoEntity.Mod);
					param.getCols().add(GreeAcFieldInfoEntity.TemUn);
					param.getCols().add(GreeAcFieldInfoEntity.SetTem);
					param.getCols().add(GreeAcFieldInfoEntity.TemRec);
					param.getCols().add(GreeAcFieldInfoEntity.Emod);
					param.getCols().add(GreeAcFieldInfoEntity.Add0_5);
					param.getCols().add(GreeAcFieldInfoEntity.name);
					break;
				case 10203:
					param.getCols().add(GreeAcFieldInfoEntity.Pow);
					param.getCols().add(GreeAcFieldInfoEntity.Wmod);
					param.getCols().add(GreeAcFieldInfoEntity.WsetTmp);
					param.getCols().add(GreeAcFieldInfoEntity.WsenTmpH);
					param.getCols().add(GreeAcFieldInfoEntity.WsenTmpM);
					param.getCols().add(GreeAcFieldInfoEntity.WsenTmpL);
					param.getCols().add(GreeAcFieldInfoEntity.WatTmp);
					param.getCols().add(GreeAcFieldInfoEntity.WstpH);
					param.getCols().add(GreeAcFieldInfoEntity.WstpSv);
					param.getCols().add(GreeAcFieldInfoEntity.Werr);
					param.getCols().add(GreeAcFieldInfoEntity.name);
					break;
				case 10205:
					param.getCols().add("Pow");
					param.getCols().add("Werr");
					param.getCols().add("Wmod");
					param.getCols().add("WsetTmp");
					param.getCols().add("WsetTmpC");
					param.getCols().add("Wout");
					param.getCols().add("PrvHeat");
					break;
				case 10301:
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.Pow);
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.PM2P5);
					break;
				case 10302:
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.Pow);
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.Sfog);
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.Lig);
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.estate);
					break;
				case 10303:
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.Pow);
					break;
				case 10304:
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.Pow);
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstPP);
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstPF);
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstCF);
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstRF);
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstAF);
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.DwatFul);
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.Swash);
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.Swat);
					param.getCols().add(GreeElectricalLifeFieldInfoEntity.estate);
					break;
				default:
					break;
			}
		}
		/**
		 * Unlike the sub-device threads, it checks only for null after decrypting, so an empty
		 * decrypted string still goes to setAcInfo. Failures are counted with the same five-strike
		 * rule.
		 */
		private void ResultParse(PackInfoResultEntity result){
			if (mDevice.lockInfo) {
				return;
			}

			String data;
			boolean isNull = false;

			if (result == null
					|| TextUtils.isEmpty(result.getPack())
					|| mOnPause) {
				isNull = true;
			} else {
				if (result.getI() == 0) {
					data = DecryptUtil.Decrypt(result.getPack(), mDevice.getPublicKey());
				} else {
					data = DecryptUtil.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
				}

				if (data != null) {
					isNull = setAcInfo(data, isNull);
				} else {
					isNull = true;
				}
			}

			if (isNull) {
				mDevice.queryErrCount++;
				if (mDevice.queryErrCount > STATE_SAVE_COUNT) {
					mDevice.queryErrCount = STATE_SAVE_COUNT + 1;
					setAcInfo("", isNull);
				}
			}
		}
		private boolean setAcInfo(String data, boolean isNull) {
			QueryDeviceStateResultEntity<?> stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
			if (stateResult == null || stateResult.getR() != 200) {
				isNull = true;
			} else {
				mDevice.queryErrCount = 0;
				mDevice.dispatchInfo(stateResult, isNull);
			}
			return isNull;
		}
		/**
		 * The finally block always removes the map entry, so the next 10-second tick can start a
		 * fresh thread for this MAC.
		 */
		@Override
		public void run()  {
			try {
				putDeviceParam();

				String pack = DecryptUtil.Encrypt(JSON.toJSONString(param), mDevice.getPublicKey());
				PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(mDevice.getCid());
				packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());

				PackInfoResultEntity result = GreeCommonApplication.mGreeNetWorkUtil.sendData(mDevice.getMac(), mDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
				ResultParse(result);
			} catch (Exception ignored) {
			} finally {
				removeRefreshThread(mDevice.getMac(), this);
			}
		}
	}
	/**
	 * Called on the main thread after the category lists are rebuilt and sorted.
	 */
	public interface DeviceTypeResultListener {
		public void result();
	}
	
	/**
	 * Called after a state pass, either from the loop thread or from the IDeviceModel success
	 * callback.
	 */
	public interface DeviceStatusResultListener {
		public void result();
	}

}
