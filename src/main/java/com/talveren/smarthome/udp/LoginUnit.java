package com.talveren.smarthome.udp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Info;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkdataparse.BLeAir1Info;
import cn.com.broadlink.blnetworkdataparse.DooyaInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.alibaba.fastjson.JSON;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarSlResultInfo;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CheckSerDataUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.data.GreeEairFieldInfo;
import com.talveren.smarthome.data.GreeEairInfo;
import com.talveren.smarthome.data.GreeElectricalLifeDoAcInfo;
import com.talveren.smarthome.data.GreeElectricalLifeFieldInfo;
import com.talveren.smarthome.data.GreeErrCode;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SpminiPhoneChargeDataDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SpminiPhoneChargeData;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.net.JSONScoketAccessor;
import com.talveren.smarthome.net.data.M1BindSourceResult;
import com.talveren.smarthome.net.data.M1Info;
import com.talveren.smarthome.net.data.M1PalyInfoResult;
import com.talveren.smarthome.net.data.M1QueryDeviceInfoResult;
import com.talveren.smarthome.net.data.M1QueryInfoParam;
import com.talveren.smarthome.net.data.M1SourceNumResult;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All tasks are inner classes, so they share this object's context, executor, parser and database
 * helper. Each public entry method builds a new task per call, which means one LoginUnit can run
 * several queries at once on the shared pool.
 */
public class LoginUnit {

	/**
	 * These three values are passed, in this order, as the local timeout, remote timeout and
	 * repeat count of every mBlNetworkUnit.sendData call in this class except the honyarSl query,
	 * which passes 1 and 2 in place of the first and last.
	 */
	public static final int LOCAL_TIME_OUT = 2;		//局域网超时时间
	public static final int REMOTE_TIME_OUT = 3;	//广域网超时时间
	public static final int REPEAT_COUNT = 2;		//重发次数
	
	private Context mContext;
	/**
	 * A cached pool creates a thread when none is idle and reuses idle ones. Tasks started through
	 * executeOnExecutor therefore run in parallel rather than queuing behind each other.
	 */
	private ExecutorService FULL_TASK_EXECUTOR;
	public com.talveren.smarthome.common.DataPassthroughtUnit mDataPassthroughtUnit;
	/**
	 * A single parser instance, taken from getInstance, is shared by every byte-protocol task. It
	 * builds the refresh, timer, sensor and control request bytes and parses the matching replies.
	 */
	private BLNetworkDataParse mBroadLinkNetworkData;
	/**
	 * Used to open ManageDeviceDao and SpminiPhoneChargeDataDao whenever a query finds that the
	 * stored name, lock or charge-protection data must be updated.
	 */
	private DatabaseHelper mDatabaseHelper;
	
	/**
	 * success is called only after a query has fully succeeded, and it receives the same device
	 * object that was passed in, now holding the fresh state. No method in this class reports a
	 * failure through this interface.
	 */
	public interface LoginCallBack {
		void success(Object obj);
	}

	/**
	 * The context is used for dialogs and toasts. The RM2, A1 and SP2 retry paths also cast it to
	 * Activity to run code on the UI thread, so those paths need an Activity here.
	 */
	public LoginUnit(Context context, DatabaseHelper databaseHelper) {
		mContext = context;
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
		mDataPassthroughtUnit = new com.talveren.smarthome.common.DataPassthroughtUnit();
		mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
		mDatabaseHelper = databaseHelper; 
	}

	/**
	 * 登陆格力空调家用柜机，单子设备
	 * @param subDevice
	 * @param loginCallBack
	 *            ：回调函数
	 */
	public void loginGreeAc(SubDevice subDevice, LoginCallBack loginCallBack) {
		// Queries a sub-device, which is addressed through its main device's key, cid and server;
		// see GreeAcLoginTask.
		GreeAcLoginTask mGreeAcLoginTask = new GreeAcLoginTask(loginCallBack);
		// executeOnExecutor exists only from API level 11. From that level on, plain execute()
		// runs all AsyncTasks one after another on a single serial executor, so the cached pool is
		// used so that a slow device cannot hold up other queries. Every entry method below
		// repeats this check.
		if (Build.VERSION.SDK_INT >= 11) {
			mGreeAcLoginTask.executeOnExecutor(FULL_TASK_EXECUTOR, subDevice);
		} else {
			mGreeAcLoginTask.execute(subDevice);
		}
	}

	/**
	 * 登陆格力新风机，单子设备
	 * @param subDevice
	 * @param loginCallBack
	 *            ：回调函数
	 */
	public void loginGreeEair(SubDevice subDevice, LoginCallBack loginCallBack) {
		// This SubDevice overload starts GreeAcLoginTask, the same task as loginGreeAc, so it
		// sends the same column list and fills the same GreeDomesticDoAcInfo. Which overload runs
		// is chosen from the static type of the argument.
		GreeAcLoginTask mGreeAcLoginTask = new GreeAcLoginTask(loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			mGreeAcLoginTask.executeOnExecutor(FULL_TASK_EXECUTOR, subDevice);
		} else {
			mGreeAcLoginTask.execute(subDevice);
		}
	}
	/**
	 * 登陆生活电器
	 * @param subDevice
	 * @param loginCallBack
	 *            ：回调函数
	 */
	public void loginElectricalLife(ManageDevice subDevice,
			LoginCallBack loginCallBack) {
		// Sends the electrical-life column set and merges the reply into the device's
		// GreeElectricalLifeDoAcInfo.
		QueryElectricalLifeInfoTask mQueryElectricalInfoTask = new QueryElectricalLifeInfoTask(
				loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			mQueryElectricalInfoTask.executeOnExecutor(FULL_TASK_EXECUTOR,
					subDevice);
		} else {
			mQueryElectricalInfoTask.execute(subDevice);
		}
	}


	/**
	 * 登陆格力新风机
	 * @param subDevice
	 * @param loginCallBack
	 *            ：回调函数
	 */
	public void loginGreeEair(ManageDevice subDevice, LoginCallBack loginCallBack) {
		// This ManageDevice overload uses QueryGreeEairInfoTask, which fills a GreeEairInfo
		// instead of the air-conditioner info that the SubDevice overload above fills.
		QueryGreeEairInfoTask mQueryGreeEairInfoTask = new QueryGreeEairInfoTask(loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			mQueryGreeEairInfoTask.executeOnExecutor(FULL_TASK_EXECUTOR, subDevice);
		} else {
			mQueryGreeEairInfoTask.execute(subDevice);
		}
	}
	/**
	 * 登陆空调家用机
	 * @param subDevice
	 * @param loginCallBack:回调函数
	 */
	public void loginDomesticGreeAc(ManageDevice subDevice, LoginCallBack loginCallBack){
		// Sends the 18-column home-use air-conditioner set, which includes HeatCoolType, and sets
		// lockInfo on success.
		QueryGreeHomeUseAcInfoTask mQueryGreeHomeUseAcInfoTask = new QueryGreeHomeUseAcInfoTask(loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			mQueryGreeHomeUseAcInfoTask.executeOnExecutor(FULL_TASK_EXECUTOR, subDevice);
		} else {
			mQueryGreeHomeUseAcInfoTask.execute(subDevice);
		}
	}
	/**
	 * 登陆艾雾特空调
	 * @param subDevice
	 * @param loginCallBack
	 *            ：回调函数
	 */
	public void loginDomesticGreeAft(ManageDevice subDevice, LoginCallBack loginCallBack){
		// Same handling as loginDomesticGreeAc, but the column set leaves out HeatCoolType and
		// adds UDFanPort, PM2P5 and TemSen.
		QueryGreeHomeUseAftInfoTask mQueryGreeHomeUseAftInfoTask = new QueryGreeHomeUseAftInfoTask(loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			mQueryGreeHomeUseAftInfoTask.executeOnExecutor(FULL_TASK_EXECUTOR, subDevice);
		} else {
			mQueryGreeHomeUseAftInfoTask.execute(subDevice);
		}
	}
	/**
	 * 登陆空调乌尊机
	 * @param subDevice
	 * @param loginCallBack
	 *            ：回调函数
	 */
	public void loginUzunGreeAc(ManageDevice subDevice, LoginCallBack loginCallBack){
		// Sends the widest air-conditioner set, with 26 columns, which adds Add0_5 and the noise,
		// purify, wet, save-guide and sleep-mode columns to the home-use list.
		QueryGreeUzunAcInfoTask mQueryGreeUzunAcInfoTask = new QueryGreeUzunAcInfoTask(loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			mQueryGreeUzunAcInfoTask.executeOnExecutor(FULL_TASK_EXECUTOR, subDevice);
		} else {
			mQueryGreeUzunAcInfoTask.execute(subDevice);
		}
	}
	/**
	 * 登陆热水器
	 * @param subDevice
	 * @param loginCallBack
	 *            ：回调函数
	 */
	public void loginGreeHotWater(ManageDevice subDevice, LoginCallBack loginCallBack){
		// Sends the water-heater column set; the reply is still parsed by
		// GreeAcFieldInfo.parseDataToAcInfo into the device's GreeDomesticDoAcInfo.
		QueryGreeHotWaterInfoTask mQueryGreeHotWaterInfoTask = new QueryGreeHotWaterInfoTask(loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			mQueryGreeHotWaterInfoTask.executeOnExecutor(FULL_TASK_EXECUTOR, subDevice);
		} else {
			mQueryGreeHotWaterInfoTask.execute(subDevice);
		}
	}
	/**
	 * 登陆加湿器
	 * @param subDevice
	 * @param loginCallBack
	 *            ：回调函数
	 */
	public void loginGreeHumidifier(ManageDevice subDevice, LoginCallBack loginCallBack){
		// Sends four electrical-life columns and merges them into GreeElectricalLifeDoAcInfo, the
		// same object that loginElectricalLife fills.
		QueryGreeHumidifierInfoTask mQueryGreeHumidifierInfoTask = new QueryGreeHumidifierInfoTask(loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			mQueryGreeHumidifierInfoTask.executeOnExecutor(FULL_TASK_EXECUTOR, subDevice);
		} else {
			mQueryGreeHumidifierInfoTask.execute(subDevice);
		}
	}
	/**
	 * 登陆净水器
	 * @param subDevice
	 * @param loginCallBack
	 *            ：回调函数
	 */
	public void loginGreeWaterPurifier(ManageDevice subDevice, LoginCallBack loginCallBack){
		// Sends the water-purifier columns, which cover the five SrstXX columns, DwatFul, Swash,
		// Pow and estate, and merges the reply into GreeElectricalLifeDoAcInfo.
		QueryGreeWaterPurifierInfoTask mQueryGreeWaterPurifierInfoTask = new QueryGreeWaterPurifierInfoTask(loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			mQueryGreeWaterPurifierInfoTask.executeOnExecutor(FULL_TASK_EXECUTOR, subDevice);
		} else {
			mQueryGreeWaterPurifierInfoTask.execute(subDevice);
		}
	}
	
	/**
	 * All the column-query tasks follow this pattern. onPreExecute shows a dialog on the UI
	 * thread, and doInBackground encrypts and sends the query and returns the raw PackInfoResult.
	 * onPostExecute, back on the UI thread, decrypts, parses and merges the result, then either
	 * calls the callback or shows a toast. Decrypting and parsing happen in onPostExecute, not in
	 * the background.
	 */
	class QueryElectricalLifeInfoTask extends
			AsyncTask<ManageDevice, Void, PackInfoResult> {

		private MyProgressDialog myProgressDialog;
		/**
		 * Set from params[0] in doInBackground and read again in onPostExecute. AsyncTask orders
		 * the two calls, so the background write is visible on the UI thread.
		 */
		private ManageDevice device;
		private LoginCallBack loginCallBack;

		public QueryElectricalLifeInfoTask(LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created before the background work starts and is dismissed on the
			// first line of onPostExecute, so it closes on every outcome, failures included.
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			// Only the first argument is used. The entry method always passes exactly one device,
			// and a null device would fail on the next line.
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());
			// The column names are collected in the param's cols list and sent in this order. The
			// reply's cols list is later paired with dat by GreeElectricalLifeFieldInfo, so the
			// parser sees the order the device returns.
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Pow);

			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Dwet);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Dpump);
			
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Dfltr);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Dmod);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.DwatFul);

			// The whole query object is first serialized to a JSON string by fastjson and then
			// encrypted with the device's own public key; only the encrypted text travels in the
			// pack field.
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			// The request always carries 0 here; on the reply side getI() decides which key
			// decrypts the pack.
			packInfoParam.setI(0);
			// tcid names the target device by its cid, while uid and cid below identify the
			// logged-in user from GreeApplaction.mUserInfoUnit, so one request carries both the
			// sender and the receiver.
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			// The call blocks on this worker thread until a reply or failure. The device's mac and
			// svr pick the route, and the reply JSON is mapped onto PackInfoResult. A null return
			// becomes a network-error toast in onPostExecute.
			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(device.getMac(), 
					device.getSvr(), packInfoParam, PackInfoResult.class);
			return packInfoResult;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// The try wraps decrypting, JSON parsing and merging, so a malformed reply or a
			// failing parser turns into the same network-error toast as a missing reply and never
			// reaches the callback.
			try {
				// A null result or an empty pack string both mean there is nothing to decrypt and
				// go straight to the network-error toast in the outer else.
				if(result!=null && !TextUtils.isEmpty(result.getPack())){
					String data = null;
					// A getI() of 0 means the pack is decrypted with the same device key used for
					// the request; any other value uses the fixed key string literal instead.
					if (result.getI() == 0) {
						data = DecryptUnit.Decrypt(result.getPack(), device.getPublicKey());
					} else {
						data = DecryptUnit.Decrypt(result.getPack(), "YOUR_PACK_KEY_HERE");
					}
					LogUnit.i("Login 查询设备状态结果，生活电器", data+"");
					
					if(data!=null){
						// The reply is parsed into a raw QueryDeviceStateResult with no type
						// argument, so the dat values stay untyped until the field parser reads
						// them.
						QueryDeviceStateResult<?> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
						if (stateResult == null) {
							CommonUnit.toastShow(mContext,
									R.string.err_network);
						} else {
							// Only a getR() value of 200 leads to a merge. Any other value is
							// passed to GreeErrCode.showErrMessage, which chooses the message to
							// show, and the callback is not called.
							if (stateResult.getR() == 200) {
								GreeElectricalLifeDoAcInfo acInfo = null;
								// When the device already holds an info object from an earlier
								// query, that same object is handed to the parser; a new one is
								// created only on the first successful query.
								if (device.getGreeElectricalLifeDoAcInfo() == null) {
									acInfo = new GreeElectricalLifeDoAcInfo();
								} else {
									acInfo = device.getGreeElectricalLifeDoAcInfo();
								}
								// The parser receives the reply's cols and dat lists plus the
								// target object. Whatever it returns is what gets stored on the
								// device.
								acInfo = GreeElectricalLifeFieldInfo.parseDataToElectricalLifeInfo(
										stateResult.getCols(), stateResult.getDat(), acInfo);
								
								device.setGreeElectricalLifeDoAcInfo(acInfo);
								// This is the only call to the callback, and it follows
								// setGreeElectricalLifeDoAcInfo, so the receiver always sees the
								// merged state.
								loginCallBack.success(device);
							} else {
								GreeErrCode.showErrMessage(mContext, stateResult.getR());
							}
						}
						
					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}

		}

	}
	/**
	 * 登陆格力新风机，查询设备信息
	 */
	class QueryGreeEairInfoTask extends AsyncTask<ManageDevice, Void, PackInfoResult> {
		
		/**
		 * Fields and lifecycle match QueryElectricalLifeInfoTask; only the column set and the info
		 * type differ.
		 */
		private MyProgressDialog myProgressDialog;
		private ManageDevice device;
		private LoginCallBack loginCallBack;
		
		public QueryGreeEairInfoTask(LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());
			
			// Seven columns are requested from GreeEairFieldInfo;
			// GreeEairFieldInfo.parseDataToInfo later reads the reply back into GreeEairInfo.
			queryStateParam.getCols().add(GreeEairFieldInfo.mode);
			queryStateParam.getCols().add(GreeEairFieldInfo.wspd);
			queryStateParam.getCols().add(GreeEairFieldInfo.light);
			queryStateParam.getCols().add(GreeEairFieldInfo.fltrst);
			queryStateParam.getCols().add(GreeEairFieldInfo.wipm25);
			queryStateParam.getCols().add(GreeEairFieldInfo.wopm25);
			queryStateParam.getCols().add(GreeEairFieldInfo.estate);
			
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(device.getMac(), 
					device.getSvr(), packInfoParam, PackInfoResult.class);
			return packInfoResult;
		}
		
		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if(result!=null && !TextUtils.isEmpty(result.getPack())){
					String data = null;
					if (result.getI() == 0) {
						// The key choice works as in QueryElectricalLifeInfoTask: the device key
						// when getI() is 0, otherwise the fixed key string.
						data = DecryptUnit.Decrypt(result.getPack(), device.getPublicKey());
					} else {
						data = DecryptUnit.Decrypt(result.getPack(), "YOUR_PACK_KEY_HERE");
					}
					LogUnit.i("Login 查询设备状态结果", data+"");
					
					if(data!=null){
						QueryDeviceStateResult<?> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
						if (stateResult == null) {
							CommonUnit.toastShow(mContext,
									R.string.err_network);
						} else {
							if (stateResult.getR() == 200) {
								GreeEairInfo acInfo = null;
								// The device's existing GreeEairInfo is reused when present so the
								// parser updates it in place of a fresh object.
								if (device.getGreeEairInfo() == null) {
									acInfo = new GreeEairInfo();
								} else {
									acInfo = device.getGreeEairInfo();
								}
								acInfo = GreeEairFieldInfo.parseDataToInfo(stateResult.getCols(), stateResult.getDat(), acInfo);
								device.setGreeEairInfo(acInfo);
								// Unlike the air-conditioner tasks, this path does not set
								// lockInfo before calling back.
								loginCallBack.success(device);
							} else {
								GreeErrCode.showErrMessage(mContext, stateResult.getR());
							}
						}
						
					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	/**
	 * 登陆空调家用机，查询设备信息
	 */
	class QueryGreeHomeUseAcInfoTask extends AsyncTask<ManageDevice, Void, PackInfoResult> {
		
		/**
		 * Same lifecycle as QueryElectricalLifeInfoTask, filling the device's GreeDomesticDoAcInfo
		 * through GreeAcFieldInfo.
		 */
		private MyProgressDialog myProgressDialog;
		private ManageDevice device;
		private LoginCallBack loginCallBack;
		
		public QueryGreeHomeUseAcInfoTask(LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());
			
			// 18 columns, from Pow through StHt; HeatCoolType appears only in this list and in the
			// Uzun list.
			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.HeatCoolType);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemUn);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemRec);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Lig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwingLfRig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwUpDn);
			queryStateParam.getCols().add(GreeAcFieldInfo.Quiet);
			queryStateParam.getCols().add(GreeAcFieldInfo.Tur);
			queryStateParam.getCols().add(GreeAcFieldInfo.StHt);
			
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(device.getMac(), 
					device.getSvr(), packInfoParam, PackInfoResult.class);
			return packInfoResult;
		}
		
		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if(result!=null && !TextUtils.isEmpty(result.getPack())){
					String data = null;
					if (result.getI() == 0) {
						// Same two-key decryption as the other column tasks.
						data = DecryptUnit.Decrypt(result.getPack(), device.getPublicKey());
					} else {
						data = DecryptUnit.Decrypt(result.getPack(), "YOUR_PACK_KEY_HERE");
					}
					LogUnit.i("Login 查询设备状态结果", data+"");
					
					if(data!=null){
						QueryDeviceStateResult<?> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
						if (stateResult == null) {
							CommonUnit.toastShow(mContext,
									R.string.err_network);
						} else {
							if (stateResult.getR() == 200) {
								GreeDomesticDoAcInfo acInfo = null;
								// The existing GreeDomesticDoAcInfo is reused when present, so
								// repeated queries keep feeding the same object.
								if (device.getGreeAcInfo() == null) {
									acInfo = new GreeDomesticDoAcInfo();
								} else {
									acInfo = device.getGreeAcInfo();
								}
								acInfo = GreeAcFieldInfo.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(), acInfo);
								// lockInfo is set to true before the info is stored and the
								// callback runs, so the receiver already sees the flag set. The
								// Aft, Uzun and sub-device tasks do the same; the hot-water task
								// does not.
								device.lockInfo = true;
								device.setGreeAcInfo(acInfo);
								loginCallBack.success(device);
							} else {
								GreeErrCode.showErrMessage(mContext, stateResult.getR());
							}
						}
						
					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	/**
	 * 登陆艾雾特空调，查询设备信息
	 */
	class QueryGreeHomeUseAftInfoTask extends AsyncTask<ManageDevice, Void, PackInfoResult> {
		
		/**
		 * Same lifecycle and result handling as QueryGreeHomeUseAcInfoTask, with a different
		 * column set.
		 */
		private MyProgressDialog myProgressDialog;
		private ManageDevice device;
		private LoginCallBack loginCallBack;
		
		public QueryGreeHomeUseAftInfoTask(LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());
			
			// 17 of the home-use columns, without HeatCoolType, followed by UDFanPort, PM2P5 and
			// TemSen, 20 columns in all.
			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemUn);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemRec);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Lig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwingLfRig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwUpDn);
			queryStateParam.getCols().add(GreeAcFieldInfo.Quiet);
			queryStateParam.getCols().add(GreeAcFieldInfo.Tur);
			queryStateParam.getCols().add(GreeAcFieldInfo.StHt);
			
			queryStateParam.getCols().add(GreeAcFieldInfo.UDFanPort);
			queryStateParam.getCols().add(GreeAcFieldInfo.PM2P5);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemSen);
			
			
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(device.getMac(), 
					device.getSvr(), packInfoParam, PackInfoResult.class);
			return packInfoResult;
		}
		
		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				// Only this task logs the raw result object before the null check, so a null reply
				// shows up in the log as the text null.
				LogUnit.i("Login 查询设备状态结果", ""+ result);
				if(result!=null && !TextUtils.isEmpty(result.getPack())){
					String data = null;
					if (result.getI() == 0) {
						// Same two-key decryption as the other column tasks.
						data = DecryptUnit.Decrypt(result.getPack(), device.getPublicKey());
					} else {
						data = DecryptUnit.Decrypt(result.getPack(), "YOUR_PACK_KEY_HERE");
					}
					LogUnit.i("Login 查询设备状态结果", data+"");
					
					if(data!=null){
						QueryDeviceStateResult<?> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
						if (stateResult == null) {
							CommonUnit.toastShow(mContext,
									R.string.err_network);
						} else {
							if (stateResult.getR() == 200) {
								GreeDomesticDoAcInfo acInfo = null;
								if (device.getGreeAcInfo() == null) {
									acInfo = new GreeDomesticDoAcInfo();
								} else {
									acInfo = device.getGreeAcInfo();
								}
								acInfo = GreeAcFieldInfo.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(), acInfo);
								// Sets lockInfo before the callback, as the home-use task does.
								device.lockInfo = true;
								device.setGreeAcInfo(acInfo);
								loginCallBack.success(device);
							} else {
								GreeErrCode.showErrMessage(mContext, stateResult.getR());
							}
						}
					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	
	/**
	 * 登陆空调乌尊机，查询设备信息
	 */
	class QueryGreeUzunAcInfoTask extends AsyncTask<ManageDevice, Void, PackInfoResult> {
		
		/**
		 * Same lifecycle and result handling as QueryGreeHomeUseAcInfoTask, with the largest
		 * column set.
		 */
		private MyProgressDialog myProgressDialog;
		private ManageDevice device;
		private LoginCallBack loginCallBack;
		
		public QueryGreeUzunAcInfoTask(LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());
			
			// The home-use list plus Add0_5 after SetTem and seven more at the end (NoiseSet,
			// CoolNoise, HeatNoise, Purify, Wet, SaveGuid, SlpMod), 26 columns in all.
			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.HeatCoolType);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemUn);
			
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.Add0_5);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemRec);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Lig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwingLfRig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwUpDn);
			queryStateParam.getCols().add(GreeAcFieldInfo.Quiet);
			queryStateParam.getCols().add(GreeAcFieldInfo.Tur);
			queryStateParam.getCols().add(GreeAcFieldInfo.StHt);
			queryStateParam.getCols().add(GreeAcFieldInfo.NoiseSet);
			queryStateParam.getCols().add(GreeAcFieldInfo.CoolNoise);
			queryStateParam.getCols().add(GreeAcFieldInfo.HeatNoise);
			queryStateParam.getCols().add(GreeAcFieldInfo.Purify);
			queryStateParam.getCols().add(GreeAcFieldInfo.Wet);
			queryStateParam.getCols().add(GreeAcFieldInfo.SaveGuid);
			queryStateParam.getCols().add(GreeAcFieldInfo.SlpMod);
			
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(device.getMac(), 
					device.getSvr(), packInfoParam, PackInfoResult.class);
			return packInfoResult;
		}
		
		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if(result!=null && !TextUtils.isEmpty(result.getPack())){
					String data = null;
					if (result.getI() == 0) {
						// Same two-key decryption as the other column tasks.
						data = DecryptUnit.Decrypt(result.getPack(), device.getPublicKey());
					} else {
						data = DecryptUnit.Decrypt(result.getPack(), "YOUR_PACK_KEY_HERE");
					}
					LogUnit.i("Login 查询设备状态结果", data+"");
					
					if(data!=null){
						QueryDeviceStateResult<?> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
						if (stateResult == null) {
							CommonUnit.toastShow(mContext,
									R.string.err_network);
						} else {
							if (stateResult.getR() == 200) {
								GreeDomesticDoAcInfo acInfo = null;
								if (device.getGreeAcInfo() == null) {
									acInfo = new GreeDomesticDoAcInfo();
								} else {
									acInfo = device.getGreeAcInfo();
								}
								acInfo = GreeAcFieldInfo.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(), acInfo);
								// Sets lockInfo before the callback, as the home-use task does.
								device.lockInfo = true;
								device.setGreeAcInfo(acInfo);
								loginCallBack.success(device);
							} else {
								GreeErrCode.showErrMessage(mContext, stateResult.getR());
							}
						}
						
					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	/**
	 * 登陆空调热水器，查询设备信息
	 */
	class QueryGreeHotWaterInfoTask extends AsyncTask<ManageDevice, Void, PackInfoResult> {
		
		/**
		 * Same lifecycle as the other column tasks, but the water-heater columns also come from
		 * GreeAcFieldInfo and land in GreeDomesticDoAcInfo.
		 */
		private MyProgressDialog myProgressDialog;
		private ManageDevice device;
		private LoginCallBack loginCallBack;
		
		public QueryGreeHotWaterInfoTask(LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());
			
			// 15 columns: Pow, the W-prefixed mode, set and sensed temperatures, schedule and
			// timer columns, WsenNub and Werr.
			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.Wmod);
			queryStateParam.getCols().add(GreeAcFieldInfo.WsetTmp);
			queryStateParam.getCols().add(GreeAcFieldInfo.WsenTmpH);
			
			queryStateParam.getCols().add(GreeAcFieldInfo.WsenTmpM);
			queryStateParam.getCols().add(GreeAcFieldInfo.WsenTmpL);
			queryStateParam.getCols().add(GreeAcFieldInfo.WstpH);
			queryStateParam.getCols().add(GreeAcFieldInfo.WstpSv);
			queryStateParam.getCols().add(GreeAcFieldInfo.WschOn);
			queryStateParam.getCols().add(GreeAcFieldInfo.WschOnMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.WschOff);
			queryStateParam.getCols().add(GreeAcFieldInfo.WschOffMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.Wtmr1);
			queryStateParam.getCols().add(GreeAcFieldInfo.WsenNub);
			
			queryStateParam.getCols().add(GreeAcFieldInfo.Werr);
			
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(device.getMac(), 
					device.getSvr(), packInfoParam, PackInfoResult.class);
			return packInfoResult;
		}
		
		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if(result!=null && !TextUtils.isEmpty(result.getPack())){
					String data = null;
					if (result.getI() == 0) {
						// Same two-key decryption as the other column tasks.
						data = DecryptUnit.Decrypt(result.getPack(), device.getPublicKey());
					} else {
						data = DecryptUnit.Decrypt(result.getPack(), "YOUR_PACK_KEY_HERE");
					}
					LogUnit.i("Login 查询设备状态结果", data+"");
					
					if(data!=null){
						QueryDeviceStateResult<?> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
						if (stateResult == null) {
							CommonUnit.toastShow(mContext,
									R.string.err_network);
						} else {
							if (stateResult.getR() == 200) {
								GreeDomesticDoAcInfo acInfo = null;
								if (device.getGreeAcInfo() == null) {
									acInfo = new GreeDomesticDoAcInfo();
								} else {
									acInfo = device.getGreeAcInfo();
								}
								acInfo = GreeAcFieldInfo.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(), acInfo);
								// No lockInfo is set on this path, unlike the other tasks that
								// fill GreeDomesticDoAcInfo.
								device.setGreeAcInfo(acInfo);
								loginCallBack.success(device);
							} else {
								GreeErrCode.showErrMessage(mContext, stateResult.getR());
							}
						}
						
					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	/**
	 * 登陆加湿器，查询设备信息
	 */
	class QueryGreeHumidifierInfoTask extends AsyncTask<ManageDevice, Void, PackInfoResult> {
		
		/**
		 * Same lifecycle as QueryElectricalLifeInfoTask, with a four-column request.
		 */
		private MyProgressDialog myProgressDialog;
		private ManageDevice device;
		private LoginCallBack loginCallBack;
		
		public QueryGreeHumidifierInfoTask(LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());
			
			// Pow, Sfog, Lig and estate from GreeElectricalLifeFieldInfo;
			// parseDataToElectricalLifeInfo reads them back.
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Pow);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Sfog);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Lig);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.estate);

			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(device.getMac(), 
					device.getSvr(), packInfoParam, PackInfoResult.class);
			return packInfoResult;
		}
		
		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if(result!=null && !TextUtils.isEmpty(result.getPack())){
					String data = null;
					if (result.getI() == 0) {
						// Same two-key decryption as the other column tasks.
						data = DecryptUnit.Decrypt(result.getPack(), device.getPublicKey());
					} else {
						data = DecryptUnit.Decrypt(result.getPack(), "YOUR_PACK_KEY_HERE");
					}
					LogUnit.i("HumidifierLogin 查询设备状态结果", data+"");
					
					if(data!=null){
						QueryDeviceStateResult<?> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
						if (stateResult == null) {
							CommonUnit.toastShow(mContext,
									R.string.err_network);
						} else {
							if (stateResult.getR() == 200) {
								GreeElectricalLifeDoAcInfo acInfo = null;
								// Reuses the device's GreeElectricalLifeDoAcInfo when present.
								// Because the electrical-life task fills the same field, both feed
								// one object.
								if (device.getGreeElectricalLifeDoAcInfo() == null) {
									acInfo = new GreeElectricalLifeDoAcInfo();
								} else {
									acInfo = device.getGreeElectricalLifeDoAcInfo();
								}
								acInfo = GreeElectricalLifeFieldInfo.parseDataToElectricalLifeInfo(
										stateResult.getCols(), stateResult.getDat(), acInfo);
								
								device.setGreeElectricalLifeDoAcInfo(acInfo);
								loginCallBack.success(device);
							} else {
								GreeErrCode.showErrMessage(mContext, stateResult.getR());
							}
						}
						
					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	/**
	 * 登陆净水器，查询设备信息
	 */
	class QueryGreeWaterPurifierInfoTask extends AsyncTask<ManageDevice, Void, PackInfoResult> {
		
		/**
		 * Same lifecycle as QueryElectricalLifeInfoTask, with a nine-column request.
		 */
		private MyProgressDialog myProgressDialog;
		private ManageDevice device;
		private LoginCallBack loginCallBack;
		
		public QueryGreeWaterPurifierInfoTask(LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());
			
			// Pow, the five SrstXX columns, DwatFul, Swash and estate, all from
			// GreeElectricalLifeFieldInfo.
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Pow);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.SrstPP);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.SrstPF);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.SrstCF);
			
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.SrstRF);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.SrstAF);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.DwatFul);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Swash);

			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.estate);
			
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(device.getMac(), 
					device.getSvr(), packInfoParam, PackInfoResult.class);
			return packInfoResult;
		}
		
		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if(result!=null && !TextUtils.isEmpty(result.getPack())){
					String data = null;
					if (result.getI() == 0) {
						data = DecryptUnit.Decrypt(result.getPack(), device.getPublicKey());
					} else {
						data = DecryptUnit.Decrypt(result.getPack(), "YOUR_PACK_KEY_HERE");
					}
					// This is the only column task that does not log the decrypted text before
					// parsing it.
					if(data!=null){
						QueryDeviceStateResult<?> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
						if (stateResult == null) {
							CommonUnit.toastShow(mContext,
									R.string.err_network);
						} else {
							if (stateResult.getR() == 200) {
								GreeElectricalLifeDoAcInfo acInfo = null;
								if (device.getGreeElectricalLifeDoAcInfo() == null) {
									acInfo = new GreeElectricalLifeDoAcInfo();
								} else {
									acInfo = device.getGreeElectricalLifeDoAcInfo();
								}
								acInfo = GreeElectricalLifeFieldInfo.parseDataToElectricalLifeInfo(
										stateResult.getCols(), stateResult.getDat(), acInfo);
								
								device.setGreeElectricalLifeDoAcInfo(acInfo);
								// The callback runs only after the merged info has been stored on
								// the device.
								loginCallBack.success(device);
							} else {
								GreeErrCode.showErrMessage(mContext, stateResult.getR());
							}
						}
						
					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	
	/**
	 * Queries a SubDevice that has no key or server of its own: the mac in the request body is the
	 * sub-device's subMac, while encryption, tcid and server all come from getMainDevice(), so a
	 * sub-device without a main device cannot be queried.
	 */
	class GreeAcLoginTask extends
			AsyncTask<SubDevice, Void, PackInfoResult> {

		private MyProgressDialog myProgressDialog;
		/**
		 * Set in doInBackground and read in onPostExecute, where the main device's key is needed
		 * again for decryption.
		 */
		private SubDevice device;
		private LoginCallBack loginCallBack;

		public GreeAcLoginTask(LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(SubDevice... params) {

			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			// The query body names the sub-device by getSubMac(), while the transport call below
			// is addressed with getMac(); the two values stay separate.
			queryStateParam.setMac(device.getSubMac());

			// 16 columns, including the HeatSvStTemMax, HumiSvStTemMin and CoolSvStTemMin limits,
			// GetEr, and the MasSub and MasIDUMod columns that none of the ManageDevice tasks
			// request.
			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Quiet);
			queryStateParam.getCols().add(GreeAcFieldInfo.HeatSvStTemMax);
			queryStateParam.getCols().add(GreeAcFieldInfo.HumiSvStTemMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.CoolSvStTemMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.GetEr);
			queryStateParam.getCols().add(GreeAcFieldInfo.MasSub);
			queryStateParam.getCols().add(GreeAcFieldInfo.MasIDUMod);
			
			// The plain JSON query is logged only when GreeApplaction.DEBUG is set; the encrypted
			// pack is never logged.
			if (GreeApplaction.DEBUG)
				LogUnit.i("query info",
						"" + JSON.toJSONString(queryStateParam));
			// The main device's public key encrypts the query, and the same key is used below when
			// getI() is 0.
			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(queryStateParam), device.getMainDevice()
							.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			// tcid is the main device's cid, so the request is delivered to the main device, which
			// the subMac in the body then resolves.
			packInfoParam.setTcid(device.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			// The route uses the device's own mac but the main device's server address.
			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint
					.sendData(device.getMac(), device.getMainDevice().getSvr(),
							packInfoParam, PackInfoResult.class);
			return packInfoResult;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if (result != null && !TextUtils.isEmpty(result.getPack())) {
					String data = null;
					if (result.getI() == 0) {
						// Decryption uses the main device's key when getI() is 0, matching the key
						// used for the request; otherwise the fixed key string is used.
						data = DecryptUnit.Decrypt(result.getPack(), device
								.getMainDevice().getPublicKey());
					} else {
						data = DecryptUnit.Decrypt(result.getPack(),
								"YOUR_PACK_KEY_HERE");
					}
					// The decrypted reply is logged only in debug builds, unlike the ManageDevice
					// tasks, which log it every time.
					if (GreeApplaction.DEBUG)
						LogUnit.i("Login 查询设备状态结果", data + "");

					if (data != null) {
						QueryDeviceStateResult<?> stateResult = JSON
								.parseObject(data,
										QueryDeviceStateResult.class);
						if (stateResult == null) {
							CommonUnit.toastShow(mContext, R.string.err_network);
						} else {
							if (stateResult.getR() == 200) {
								GreeDomesticDoAcInfo acInfo = null;
								if (device.getGreeAcInfo() == null) {
									acInfo = new GreeDomesticDoAcInfo();
								} else {
									acInfo = device.getGreeAcInfo();
								}
								acInfo = GreeAcFieldInfo.parseDataToAcInfo(
										stateResult.getCols(),
										stateResult.getDat(), acInfo);
								// Sets lockInfo on the SubDevice before storing the info and
								// calling back.
								device.lockInfo = true;
								device.setGreeAcInfo(acInfo);
								loginCallBack.success(device);
							} else {
								GreeErrCode.showErrMessage(mContext,
										stateResult.getR());
							}
						}

					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}

		}

	}

	/**
	 * Builds the same 16-column sub-device query as GreeAcLoginTask and handles the reply in
	 * exactly the same way: main device key, cid and server, and a GreeDomesticDoAcInfo merge with
	 * lockInfo set.
	 */
	class GreeAirLoginTask extends
			AsyncTask<SubDevice, Void, PackInfoResult> {

		private MyProgressDialog myProgressDialog;
		private SubDevice device;
		private LoginCallBack loginCallBack;

		public GreeAirLoginTask(LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(SubDevice... params) {

			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			// As in GreeAcLoginTask, the body names the sub-device by subMac while keys and
			// routing come from the main device.
			queryStateParam.setMac(device.getSubMac());

			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Quiet);
			queryStateParam.getCols().add(GreeAcFieldInfo.HeatSvStTemMax);
			queryStateParam.getCols().add(GreeAcFieldInfo.HumiSvStTemMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.CoolSvStTemMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.GetEr);
			queryStateParam.getCols().add(GreeAcFieldInfo.MasSub);
			queryStateParam.getCols().add(GreeAcFieldInfo.MasIDUMod);
			
			if (GreeApplaction.DEBUG)
				LogUnit.i("query info",
						"" + JSON.toJSONString(queryStateParam));
			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(queryStateParam), device.getMainDevice()
							.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint
					.sendData(device.getMac(), device.getMainDevice().getSvr(),
							packInfoParam, PackInfoResult.class);
			return packInfoResult;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if (result != null && !TextUtils.isEmpty(result.getPack())) {
					String data = null;
					if (result.getI() == 0) {
						// Same main-device decryption key choice as GreeAcLoginTask.
						data = DecryptUnit.Decrypt(result.getPack(), device
								.getMainDevice().getPublicKey());
					} else {
						data = DecryptUnit.Decrypt(result.getPack(),
								"YOUR_PACK_KEY_HERE");
					}
					if (GreeApplaction.DEBUG)
						LogUnit.i("Login 查询设备状态结果", data + "");

					if (data != null) {
						QueryDeviceStateResult<?> stateResult = JSON
								.parseObject(data,
										QueryDeviceStateResult.class);
						if (stateResult == null) {
							CommonUnit.toastShow(mContext, R.string.err_network);
						} else {
							if (stateResult.getR() == 200) {
								GreeDomesticDoAcInfo acInfo = null;
								if (device.getGreeAcInfo() == null) {
									acInfo = new GreeDomesticDoAcInfo();
								} else {
									acInfo = device.getGreeAcInfo();
								}
								acInfo = GreeAcFieldInfo.parseDataToAcInfo(
										stateResult.getCols(),
										stateResult.getDat(), acInfo);
								device.lockInfo = true;
								device.setGreeAcInfo(acInfo);
								loginCallBack.success(device);
							} else {
								GreeErrCode.showErrMessage(mContext,
										stateResult.getR());
							}
						}

					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}

		}

	}


	//rm
	public void rm2LoginMoth(ManageDevice subDevice,
			LoginCallBack loginCallBack) {
		// Runs the RM2 refresh followed by a timer-list query; see Rm2QueryStateTask.
		Rm2QueryStateTask task = new Rm2QueryStateTask(loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR, subDevice);
		} else {
			task.execute(subDevice);
		}
	}

	/**
	 * Unlike the column tasks, this one parses replies and may write to the database in
	 * doInBackground, and it can make up to seven sendData calls: the first refresh, five retries
	 * and the timer query.
	 */
	class Rm2QueryStateTask extends
			AsyncTask<ManageDevice, Void, SendDataResultInfo> {

		ManageDevice manageDevice;
		MyProgressDialog myProgressDialog;
		/**
		 * Set by the dialog's cancel listener. It is checked before the timer query and in
		 * onPostExecute, so a cancel during the first refresh still lets that refresh finish.
		 */
		boolean cancel = false;
		LoginCallBack loginCallBack;

		public Rm2QueryStateTask(LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			// Cancelling the dialog only sets the flag; the running sendData call is not
			// interrupted.
			myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel = true;
				}
			});
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {
			manageDevice = params[0];
			// The refresh bytes are built once and reused unchanged for every retry below.
			byte[] getInfoData = mBroadLinkNetworkData.BLRM2RefreshBytes();
			// The first attempt is made without any check. Its result decides whether the retry
			// and parse block below runs at all.
			SendDataResultInfo result = GreeApplaction.mBlNetworkUnit
					.sendData(manageDevice.getMac(), getInfoData,
							LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
			// a -7 result from a device that is not local is returned unchanged
			if (result == null || result.resultCode != -7
					|| GreeApplaction.mBlNetworkUnit.getDeviceNetState(manageDevice
							.getMac()) == 1) {
				// Inside the outer block, a -103 reply is always retried, and so is a -7 reply,
				// because the outer condition has already let -7 through only when
				// getDeviceNetState is 1.
				if ((result != null)
						&& (result.resultCode == -7 || result.resultCode == -103)) {
					// device still initialising: retry a few times
					((Activity)mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// doInBackground runs on a worker thread, so the dialog text is
							// changed through runOnUiThread; this needs mContext to be an
							// Activity.
							myProgressDialog.setMessage(R.string.initing);

						}
					});
					// Up to five more attempts, each after a 2000 ms sleep, so the sleeps alone
					// add up to 10 s before the last attempt. If all five still return null, -7 or
					// -103, the original result is kept and later shown as an error.
					for (int i = 0; i < 5; i++) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SendDataResultInfo resultNew = GreeApplaction.mBlNetworkUnit
								.sendData(manageDevice.getMac(), getInfoData,
										LOCAL_TIME_OUT, REMOTE_TIME_OUT,
										REPEAT_COUNT);
						// The first reply that is non-null and neither -7 nor -103 is accepted,
						// even when it is another error code; that code then skips the parse block
						// and reaches the error toast.
						if (resultNew != null
								&& (resultNew.resultCode != -7 && resultNew.resultCode != -103)) {
							result = resultNew;
							break;
						}
					}
				}

				// Parsing and the timer query happen only for resultCode 0; any other code goes to
				// onPostExecute unchanged.
				if (result != null && result.resultCode == 0) {
					// 处理远程返回数据
					BLRM2Info rmStatus = mBroadLinkNetworkData
							.BLRM2RefreshResultParse(result.data);
					if (rmStatus != null) {

						// Temperature is copied on every successful parse, while name and lock
						// below are written only when they change.
						manageDevice.setTemp(rmStatus.temp);

						// 更新设备名称，锁
						String deviceName = null;
						try {
							// The device reports its name as raw bytes and they are decoded as
							// UTF-8 before comparing with the stored name.
							deviceName = new String(rmStatus.deviceName, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// The database is written only when the name or the lock differs from the
						// stored values, so an unchanged device costs no write per query.
						if (deviceName.equals(manageDevice.getDeviceName()) == false
								|| rmStatus.deviceLock != manageDevice
										.getDeviceLock()) {
							try {
								manageDevice.setDeviceName(deviceName);
								manageDevice.setDeviceLock(rmStatus.deviceLock);

								ManageDeviceDao dao = new ManageDeviceDao(
										mDatabaseHelper);
								// createOrUpdate writes the same object that is passed to the
								// callback; an SQLException is printed and the query still counts
								// as a success.
								dao.createOrUpdate(manageDevice);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}

					}

					// 查询定时器列表
					if (cancel)
						return null;
					// After the cancel check, a second request fetches the timer list. Its result
					// replaces the refresh result, so what reaches onPostExecute is the outcome of
					// the timer query.
					byte[] getTimersData = mBroadLinkNetworkData
							.BLRM2GetTimerTaskListBytes();
					result = GreeApplaction.mBlNetworkUnit.sendData(
							manageDevice.getMac(), getTimersData, LOCAL_TIME_OUT,
							REMOTE_TIME_OUT, REPEAT_COUNT);
					// A timer reply that is not code 0 is returned as is, and onPostExecute then
					// shows that code's error even though the refresh itself succeeded.
					if (result != null && result.resultCode == 0) {
						BLRM2TimerConfig blrm2TimerConfig = mBroadLinkNetworkData
								.BLRM2TimerTaskListResultParse(result.data);
						if (blrm2TimerConfig == null) {

							// A timer reply that fails to parse sets result to null, which
							// onPostExecute shows as a network error.
							result = null;
						} else {
							// The parsed timer list replaces the device's RM2 timer list; a log
							// line records its size.
							manageDevice.setRm2TimerTaskInfoList(blrm2TimerConfig.timerList);
							LogUnit.i("queryTimerList", "queryTimerList_success size:"+blrm2TimerConfig.timerList.size());
						}
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			// A cancelled task shows nothing: no dismissal, no toast and no callback, because
			// cancelling already closed the dialog.
			if (!cancel) {
				myProgressDialog.dismiss();
				if (result != null) {
					// 更新界面
					if (result.resultCode == 0) {
						// The callback runs before the time-difference thread is started, so the
						// receiver is not held up by that network call.
						loginCallBack.success(manageDevice);
						// While GreeApplaction.mTimeDiff is still 0, each successful login starts
						// a new plain thread that calls CheckSerDataUnit.getSerDateDiff.
						if (GreeApplaction.mTimeDiff == 0) {
							new Thread(new Runnable() {

								@Override
								public void run() {

									CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit();
									checkSerDataUnit.getSerDateDiff();

								}
							}).start();
						}
					} else {
						// Non-zero codes, including a -7 passed through from a non-local device,
						// are turned into a message by ErrCodeParseUnit.parser.
						CommonUnit.toastShow(
								mContext,
								ErrCodeParseUnit.parser(mContext,
										result.resultCode));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}

		}

	}

	// a1
	public void a1Login(ManageDevice subDevice, LoginCallBack loginCallBack) {
		// Runs the A1 refresh query; see QueryA1StateTask.
		QueryA1StateTask task = new QueryA1StateTask(loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR, subDevice);
		} else {
			task.execute(subDevice);
		}
	}

	/**
	 * Sends one refresh request with optional retries in doInBackground, then parses the reply and
	 * updates name and lock in onPostExecute on the UI thread. There is no cancel flag, so the
	 * callback can run even after the dialog goes away.
	 */
	class QueryA1StateTask extends
			AsyncTask<ManageDevice, Void, SendDataResultInfo> {

		ManageDevice manageDevice;
		MyProgressDialog myProgressDialog;
		LoginCallBack loginCallBack;

		public QueryA1StateTask(LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {
			manageDevice = params[0];
			// The refresh bytes are built once and reused for every retry.
			byte[] getInfoData = mBroadLinkNetworkData.BLeAirRefreshBytes();
			SendDataResultInfo result = GreeApplaction.mBlNetworkUnit
					.sendData(manageDevice.getMac(), getInfoData,	//发送数据
							LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
			// retry only when the device answers -7 over the local network
			if ((result == null || result.resultCode != -7
					|| GreeApplaction.mBlNetworkUnit.getDeviceNetState(manageDevice
							.getMac()) == 1)
					&& result != null && result.resultCode == -7) {
				((Activity)mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						myProgressDialog.setMessage(R.string.initing);

					}
				});
				// Entered only when the first reply is -7 and getDeviceNetState is 1; a -103
				// reply, which RM2 and SP2 retry, is not retried here. There are up to five
				// attempts, each after a 2000 ms sleep.
				for (int i = 0; i < 5; i++) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					SendDataResultInfo resultNew = GreeApplaction.mBlNetworkUnit
							.sendData(manageDevice.getMac(), getInfoData,
									LOCAL_TIME_OUT, REMOTE_TIME_OUT,
									REPEAT_COUNT);
					// The first reply that is non-null and not -7 is kept, error codes included;
					// if all five fail, the original -7 result is kept and shown as an error.
					if (resultNew != null && resultNew.resultCode != -7) {
						result = resultNew;
						break;
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			// super.onPostExecute is not called here, and the dialog is dismissed first so it
			// closes on every outcome.
			myProgressDialog.dismiss();
			if (resultData != null) {
				// 更新界面
				if (resultData.resultCode == 0) {
					BLeAir1Info bleAir1Info = mBroadLinkNetworkData
							.BLeAirRefreshResultParse(resultData.data);
					// When the reply bytes fail to parse, this path shows no toast and does not
					// call the callback, so the user sees only the dialog closing.
					if (bleAir1Info != null) {
						manageDevice.setbLeAir1Info(bleAir1Info);
						try {
							// Device name bytes are decoded as UTF-8; the database write that
							// follows runs on the UI thread, unlike the RM2 and SP mini tasks.
							String deviceName = new String(
									bleAir1Info.deviceName, "utf-8");
							if (!deviceName.equals(manageDevice.getDeviceName())
									|| bleAir1Info.deviceLock != manageDevice
											.getDeviceLock()) {
								manageDevice.setDeviceName(deviceName);
								manageDevice.setDeviceLock(bleAir1Info.deviceLock);
								ManageDeviceDao dao = new ManageDeviceDao(mDatabaseHelper);
								// Any exception from decoding or the DAO is printed and then
								// ignored, and the callback below still runs with the parsed info.
								dao.createOrUpdate(manageDevice);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						loginCallBack.success(manageDevice);
					}
				} else {
					CommonUnit.toastShow(mContext,
							ErrCodeParseUnit.parser(mContext,
									resultData.resultCode));

				}
			} else {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}

		}

	}

	// m1
	public void m1Login(ManageDevice subDevice, LoginCallBack loginCallBack) {
		// Runs the chain of M1 requests; see M1LoginTask.
		M1LoginTask task = new M1LoginTask(loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR, subDevice);
		} else {
			task.execute(subDevice);
		}
	}

	/**
	 * The Integer result encodes the outcome: null when any request got no reply, 0 on full
	 * success, otherwise the first non-zero code returned by any step. Every step must succeed
	 * before the device gets a new M1Info.
	 */
	class M1LoginTask extends AsyncTask<ManageDevice, Void, Integer> {
		ManageDevice manageDevice;
		MyProgressDialog myProgressDialog;
		LoginCallBack onAuthLisnte;

		M1LoginTask(LoginCallBack onAuthLisnte) {
			super();
			this.onAuthLisnte = onAuthLisnte;
		}

		@Override
		protected void onPreExecute() {
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.logining);
			myProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(ManageDevice... params) {
			manageDevice = params[0];
			M1Info m1Info = null;
			M1QueryInfoParam queryInfoParam = new M1QueryInfoParam();
			// One accessor is used for all requests in this task, and each access call blocks
			// until that reply is parsed into the given result class.
			JSONScoketAccessor accessor = new JSONScoketAccessor(mContext);
			// The same param object is reused for the first three requests, and only its command
			// string is changed between them.
			queryInfoParam.setCommand("request-dev");
			M1QueryDeviceInfoResult queryDeviceInfoResult = accessor.access(
					manageDevice, queryInfoParam,
					M1QueryDeviceInfoResult.class);
			if (queryDeviceInfoResult == null) {
				return null;
			}
			// Each step stops the whole chain on a non-zero code, so later requests are never sent
			// after an earlier one fails.
			if (queryDeviceInfoResult.getCode() != 0) {
				return queryDeviceInfoResult.getCode();
			}
			// 获取播放状态信息
			queryInfoParam.setCommand("request-pb");
			M1PalyInfoResult palyInfoResult = accessor.access(manageDevice,
					queryInfoParam, M1PalyInfoResult.class);
			if (palyInfoResult == null) {
				return null;
			}
			if (palyInfoResult.getCode() != 0) {
				return palyInfoResult.getCode();
			}

			// 获取在线数字电台信息
			queryInfoParam.setCommand("requestSourceNum");
			M1SourceNumResult sourceNumResult = accessor.access(manageDevice,
					queryInfoParam, M1SourceNumResult.class);
			if (sourceNumResult == null) {
				return null;
			}
			if (sourceNumResult.getCode() != 0) {
				return sourceNumResult.getCode();
			}
			// The results of all requestSource calls are gathered into this one object, which is
			// what the device finally gets.
			M1BindSourceResult bindSourceResultTotall = new M1BindSourceResult();
			// One request is made per index from 0 up to getValue() minus 1; for example, a value
			// of 3 sends requestSource with values 0, 1 and 2. A value of 0 or less sends none and
			// leaves the combined map empty.
			for (int i = 0; i < sourceNumResult.getValue(); i++) {
				// A fresh M1SourceNumResult serves as the request body, carrying the index in its
				// value field.
				M1SourceNumResult sourceNumResultTemp = new M1SourceNumResult();
				sourceNumResultTemp.setValue(i);
				sourceNumResultTemp.setCommand("requestSource");
				M1BindSourceResult bindSourceResult = accessor.access(
						manageDevice, sourceNumResultTemp,
						M1BindSourceResult.class);
				if (bindSourceResult == null) {
					return null;
				}
				if (bindSourceResult.getCode() != 0) {
					return bindSourceResult.getCode();
				}
				// Each index's entries are appended in request order, so the combined list follows
				// the device's source numbering.
				bindSourceResultTotall.getMap().addAll(bindSourceResult.getMap());
			}
			m1Info = new M1Info();
			m1Info.setM1BindSourceResult(bindSourceResultTotall);
			m1Info.setM1PalyInfoResult(palyInfoResult);
			m1Info.setM1QueryDeviceInfoResult(queryDeviceInfoResult);
			// setM1Info is called only after every request has succeeded, so a failed chain leaves
			// any earlier M1Info on the device untouched.
			manageDevice.setM1Info(m1Info);
			return 0;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// null gives the network toast, 0 gives the callback, and any other code is shown
			// after the ipc_error_code text; for example, a code of 5 is shown as that text
			// followed by 5.
			if (result == null) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			} else if (result == 0) {
				onAuthLisnte.success(manageDevice);
			} else {
				CommonUnit.toastShow(mContext, new StringBuilder()
						.append(mContext.getString(R.string.ipc_error_code))
						.append(result).toString());
			}
		}
	};
	// dooya
	public void dooyaLogin(ManageDevice subDevice, LoginCallBack loginCallBack) {
		// Builds the request bytes with dooyaControl(6, 0) and sends them through
		// DataPassthroughNetUnit; the callback object below handles the dialog and the reply.
		byte[] sendData = mBroadLinkNetworkData.dooyaControl(6, 0);
		// The outgoing bytes are logged as formatted by CommonUnit.parseData.
		LogUnit.i("send data", CommonUnit.parseData(sendData));
		// A new passthrough unit is built per call around the shared
		// GreeApplaction.mBlNetworkUnit.
		DataPassthroughNetUnit mDataPassthroughNetUnit = new DataPassthroughNetUnit(
				GreeApplaction.mBlNetworkUnit);
		mDataPassthroughNetUnit.sendData(subDevice, sendData,
				new AsyncTaskCallBack() {
					// The dialog is kept in a field of the anonymous callback so that
					// onPostExecute can dismiss the same instance that onPreExecute showed.
					MyProgressDialog myProgressDialog;

					@Override
					public void onPreExecute() {
						myProgressDialog = MyProgressDialog
								.createDialog(mContext);
						myProgressDialog.setMessage(R.string.logining);
						myProgressDialog.show();
					}

					@Override
					public void onPostExecute(
							SendDataResultInfo resultData) {

						myProgressDialog.dismiss();
						if (resultData != null) {
							if (resultData.resultCode == 0) {
								// The parsed DooyaInfo is stored and the callback runs without a
								// null check, so a reply that fails to parse still counts as
								// success with a null info.
								DooyaInfo dooyaInfo = mBroadLinkNetworkData.dooyaParseResultInfo(
										resultData.data);
								subDevice.setDooyaInfo(dooyaInfo);
								loginCallBack.success(subDevice);
							} else {
								// Non-zero codes are mapped to a message by
								// ErrCodeParseUnit.parser, as in the other byte-protocol tasks.
								CommonUnit.toastShow(
										mContext,
										ErrCodeParseUnit.parser(
												mContext,
												resultData.getResultCode()));
							}
						} else {
							CommonUnit.toastShow(mContext, R.string.err_network);
						}
					}

				});
	};

	// sl
	public void honyarSlLogin(ManageDevice manageDevice,
			LoginCallBack loginCallBack) {

		// Runs the refresh with a progress dialog the user can cancel.
		honyarSlLoginTask task = new honyarSlLoginTask(manageDevice,
				loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR, new Void[0]);
		} else {
			task.execute(new Void[0]);
		}
	}

	public void honyarSlLogin_silently(ManageDevice manageDevice,
			LoginCallBack loginCallBack) {

		// The silent variant shows no dialog and cannot be cancelled, but failure toasts are still
		// shown and success still calls back.
		honyarSlLoginTask task = new honyarSlLoginTask(manageDevice, true,
				loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR, new Void[0]);
		} else {
			task.execute(new Void[0]);
		}
	}

	/**
	 * The device is given to the constructor, not to execute, which is why execute gets an empty
	 * Void array.
	 */
	class honyarSlLoginTask extends AsyncTask<Void, Void, SendDataResultInfo> {
		ManageDevice manageDevice;
		MyProgressDialog myProgressDialog;
		boolean cancel = false;
		boolean silently = false;
		LoginCallBack loginCallBack;

		public honyarSlLoginTask(ManageDevice manageDevice,
				LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
			this.manageDevice = manageDevice;
			// silently defaults to false, so the two-argument constructor behaves like the visible
			// variant.
			this.silently = false;
		}

		public honyarSlLoginTask(ManageDevice manageDevice,
				Boolean silently, LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
			this.manageDevice = manageDevice;
			this.silently = silently;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// In silent mode myProgressDialog stays null and no cancel listener is set, so cancel
			// can only become true in the visible mode.
			if (silently == false) {
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.query_state);
				myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel = true;
					}
				});
				myProgressDialog.show();
			}
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			byte[] sendData = mBroadLinkNetworkData
					.BLSP2RefreshBytes();
			// This request passes 1 and 2 as its first and last sendData arguments in place of
			// LOCAL_TIME_OUT and REPEAT_COUNT, and there is no retry loop.
			SendDataResultInfo result = GreeApplaction.mBlNetworkUnit
					.sendData(manageDevice.getMac(), sendData,
							1, REMOTE_TIME_OUT, 2);
			return result;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			// The dismiss is guarded because in silent mode no dialog was ever created and the
			// field is null.
			if (silently == false)
				myProgressDialog.dismiss();
			// A cancelled visible query drops the reply, so no toast or callback follows.
			if (!cancel) {

				if (resultData != null) {
					if (resultData.resultCode == 0) {
						// The reply is parsed by a new BLHonyarDataParse, not by the shared
						// BLNetworkDataParse.
						BLHonyarDataParse dataParse = new BLHonyarDataParse();
						HonyarSlResultInfo mHonyarSlResultInfo = dataParse
								.parseHonyarSlResultInfo(resultData.data);

						// A reply that fails to parse is shown as a network error, and nothing on
						// the device changes.
						if (mHonyarSlResultInfo == null) {
							CommonUnit.toastShow(mContext,
									R.string.err_network);
						} else {
							// Config, periodic task list and timer task list are replaced together
							// before the name and lock check.
							manageDevice
									.setHonyarSlconfig(mHonyarSlResultInfo
											.getHonyarSlconfig());
							// 设置周期列表
							manageDevice
									.setSp2PeriodicTaskList(mHonyarSlResultInfo.periodicTaskList);
							// 设置定时列表
							manageDevice
									.setSp2TimerTaskInfoList(mHonyarSlResultInfo.timerTaskList);
							// 更新设备名称，锁
							try {
								String deviceName = new String(
										mHonyarSlResultInfo.deviceName, "utf-8");
								if (deviceName.equals(manageDevice
										.getDeviceName()) == false
										|| mHonyarSlResultInfo.deviceLock != manageDevice
												.getDeviceLock()) {
									manageDevice.setDeviceName(deviceName);
									manageDevice
											.setDeviceLock(mHonyarSlResultInfo.deviceLock);
									ManageDeviceDao dao = new ManageDeviceDao(
											mDatabaseHelper);
									// The database write runs on the UI thread; any exception from
									// decoding or the DAO is printed, and the callback below still
									// runs.
									dao.createOrUpdate(manageDevice);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The callback runs before the time-difference thread, as in the other
							// byte-protocol tasks.
							loginCallBack.success(manageDevice);
							if (GreeApplaction.mTimeDiff == 0) {
								new Thread(new Runnable() {

									@Override
									public void run() {

										CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit();
										checkSerDataUnit.getSerDateDiff();

									}
								}).start();
							}
						}

					} else {
						CommonUnit.toastShow(
								mContext,
								ErrCodeParseUnit.parser(mContext,
										resultData.resultCode));

					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}

		}

	}
	// mini
	public void SpMiniLogin(ManageDevice manageDevice,
			LoginCallBack loginCallBack) {

		// Runs the SP mini refresh; see SpMiniLoginTask.
		SpMiniLoginTask task = new SpMiniLoginTask(manageDevice, loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR, new Void[0]);
		} else {
			task.execute(new Void[0]);
		}
	}

	/**
	 * Sends the same refresh bytes as the SP2 and honyarSl tasks, but parses them with
	 * spminiRefreshInfo and does all parsing and database work in doInBackground.
	 */
	class SpMiniLoginTask extends AsyncTask<Void, Void, SendDataResultInfo> {
		ManageDevice manageDevice;
		MyProgressDialog myProgressDialog;
		boolean cancel = false;
		LoginCallBack loginCallBack;

		public SpMiniLoginTask(ManageDevice manageDevice,
				LoginCallBack loginCallBack) {
			super();
			this.loginCallBack = loginCallBack;
			this.manageDevice = manageDevice;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel = true;
				}
			});
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			byte[] sendData = mBroadLinkNetworkData
					.BLSP2RefreshBytes();
			// A single attempt with the standard timeouts; -7 and -103 are not retried here.
			SendDataResultInfo result = GreeApplaction.mBlNetworkUnit
					.sendData(manageDevice.getMac(), sendData,
							LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
			// Parsing happens only for code 0. Any other reply, or null, is returned unchanged for
			// onPostExecute to show.
			if (result != null && result.resultCode == 0) {
				SpminiInfo spminiInfo = mBroadLinkNetworkData.spminiRefreshInfo(result.data);
				if (spminiInfo == null) {
					// Returning null turns a reply that fails to parse into the network-error
					// toast.
					return null;
				}

				manageDevice.setSpminiInfo(spminiInfo);
				// The switch state is also copied into its own field, next to the full SpminiInfo.
				manageDevice.setSwitchState(spminiInfo.switchState);
				// 更新设备名称，锁
				String deviceName;
				try {
					deviceName = new String(spminiInfo.deviceName, "utf-8");
					// The name and lock update follows the same rule as the other tasks: a write
					// only when either one differs.
					if (deviceName.equals(manageDevice.getDeviceName()) == false
							|| spminiInfo.deviceLock != manageDevice
									.getDeviceLock()) {
						manageDevice.setDeviceName(deviceName);
						manageDevice.setDeviceLock(spminiInfo.deviceLock);
						ManageDeviceDao dao = new ManageDeviceDao(mDatabaseHelper);
						dao.createOrUpdate(manageDevice);
					}
					
					// The phone-charge record is looked up by mac so that the device's
					// charge-protection setting is mirrored locally on every refresh.
					SpminiPhoneChargeDataDao mSpminiPhoneChargeDataDao = new SpminiPhoneChargeDataDao(mDatabaseHelper);
					SpminiPhoneChargeData spminiPhoneChargeData = mSpminiPhoneChargeDataDao
							.querySpminiPhoneChargeByMac(manageDevice.getMac());
					// When eleProtect is 1, a record is created if none exists, then marked as set
					// with the device's protection time; for example, a first query with
					// eleProtect 1 creates and saves a new record.
					if (spminiInfo.eleProtect == 1) {
						if (spminiPhoneChargeData == null) {
							spminiPhoneChargeData = new SpminiPhoneChargeData();
						} 
						spminiPhoneChargeData.setMac(manageDevice.getMac());
						spminiPhoneChargeData.setSetEleProtect(true);
						spminiPhoneChargeData
								.setEleProtectTime(spminiInfo.eleProtectTime);
						mSpminiPhoneChargeDataDao
								.createOrUpdate(spminiPhoneChargeData);
					} else {
						// With protection off, an existing record is kept but flagged as unset;
						// when there is no record, nothing is created.
						if (spminiPhoneChargeData != null) {
							spminiPhoneChargeData.setSetEleProtect(false);
							mSpminiPhoneChargeDataDao
									.createOrUpdate(spminiPhoneChargeData);
						}
					}

				} catch (Exception e) {
					// Exceptions from decoding or either DAO are printed and the code 0 result is
					// still returned, so the login still succeeds.
					e.printStackTrace();
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			// The dialog is dismissed before the cancel check, so it closes even when the reply is
			// ignored.
			myProgressDialog.dismiss();
			if (!cancel) {
				if (resultData != null) {
					if (resultData.resultCode == 0) {
						loginCallBack.success(manageDevice);
						if (GreeApplaction.mTimeDiff == 0) {
							new Thread(new Runnable() {

								@Override
								public void run() {

									CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit();
									checkSerDataUnit.getSerDateDiff();

								}
							}).start();
						}
					} else {
						CommonUnit.toastShow(
								mContext,
								ErrCodeParseUnit.parser(mContext,
										resultData.resultCode));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}

		}

	}
	// sp2
		public void Sp2Login(ManageDevice manageDevice, LoginCallBack loginCallBack) {
			
			// Runs the SP2 refresh with retries; see Sp2LoginTask.
			Sp2LoginTask task = new Sp2LoginTask(manageDevice, loginCallBack);
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(FULL_TASK_EXECUTOR, new Void[0]);
			} else {
				task.execute(new Void[0]);
			}
		}


		/**
		 * The request and retry logic runs in doInBackground, while parsing and database writes
		 * run in onPostExecute on the UI thread.
		 */
		class Sp2LoginTask extends AsyncTask<Void, Void, SendDataResultInfo> {
			ManageDevice manageDevice;
			MyProgressDialog myProgressDialog;
			boolean cancel = false;
			LoginCallBack loginCallBack;

			public Sp2LoginTask(ManageDevice manageDevice, LoginCallBack loginCallBack) {
				super();
				this.loginCallBack = loginCallBack;
				this.manageDevice = manageDevice;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.query_state);
				myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel = true;
					}
				});
				myProgressDialog.show();
			}

			@Override
			protected SendDataResultInfo doInBackground(Void... params) {
				byte[] sendData = mBroadLinkNetworkData
						.BLSP2RefreshBytes();
				// The refresh bytes built above are sent first and reused for every retry.
				SendDataResultInfo result = GreeApplaction.mBlNetworkUnit
						.sendData(manageDevice.getMac(), sendData,
								LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
				// retry on -7/-103, except for a -7 from a device that is not local
				if ((result == null || result.resultCode != -7
						|| GreeApplaction.mBlNetworkUnit.getDeviceNetState(
								manageDevice.getMac()) == 1)
						&& result != null
						&& (result.resultCode == -7 || result.resultCode == -103)) {
					((Activity)mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The dialog text changes through runOnUiThread, so mContext must be
							// an Activity on this path.
							myProgressDialog.setMessage(R.string.initing);

						}
					});
					// cancel is checked only once, before the loop; once the loop starts, all five
					// attempts can still run after the user cancels.
					if (cancel) {
						result = null;
					} else {
						// Up to five attempts, each after a 2000 ms sleep, until a reply that is
						// non-null and neither -7 nor -103; if none comes, the first result is
						// kept.
						for (int i = 0; i < 5; i++) {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							SendDataResultInfo resultNew = GreeApplaction.mBlNetworkUnit
									.sendData(manageDevice.getMac(), sendData,
											LOCAL_TIME_OUT, REMOTE_TIME_OUT,
											REPEAT_COUNT);
							if (resultNew != null
									&& (resultNew.resultCode != -7 && resultNew.resultCode != -103)) {
								result = resultNew;
								break;
							}
						}
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(SendDataResultInfo resultData) {
				// The dialog is dismissed before the cancel check, so it always closes.
				myProgressDialog.dismiss();
				if (!cancel) {
					if (resultData != null) {
						if (resultData.resultCode == 0) {
							// A reply that fails to parse shows the network toast and returns
							// early, so neither the device nor the callback is touched.
							BLSP2Info sp2RefreshResult = mBroadLinkNetworkData.BLSP2RefreshResultParse(
									resultData.data);
							if (sp2RefreshResult == null) {
								CommonUnit.toastShow(mContext, R.string.err_network);
								return;
							}
							// Switch state, periodic list and timer list are replaced together
							// before the name and lock check.
							manageDevice.setSwitchState(sp2RefreshResult.switchState);
							// 设置周期列表
							manageDevice
									.setSp2PeriodicTaskList(sp2RefreshResult.periodicTaskList);
							// 设置定时列表
							manageDevice.setSp2TimerTaskInfoList(sp2RefreshResult.timerTaskList);
							// 更新设备名称，锁
							try {
								String deviceName = new String(sp2RefreshResult.deviceName,
										"utf-8");
								if (deviceName.equals(manageDevice.getDeviceName()) == false
										|| sp2RefreshResult.deviceLock != manageDevice
												.getDeviceLock()) {
									manageDevice.setDeviceName(deviceName);
									manageDevice.setDeviceLock(sp2RefreshResult.deviceLock);
									ManageDeviceDao dao = new ManageDeviceDao(mDatabaseHelper);
									// The database write runs on the UI thread; exceptions are
									// printed and the callback below still runs.
									dao.createOrUpdate(manageDevice);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The callback runs before the time-difference thread starts.
							loginCallBack.success(manageDevice);
							if (GreeApplaction.mTimeDiff == 0) {
								new Thread(new Runnable() {

									@Override
									public void run() {

										CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit();
										checkSerDataUnit.getSerDateDiff();

									}
								}).start();
							}
						} else {
							CommonUnit.toastShow(
									mContext,
									ErrCodeParseUnit.parser(mContext,
											resultData.resultCode));
						}
					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				}

			}

		}
		// s1
	public void s1Login(ManageDevice subDevice, LoginCallBack loginCallBack) {
		// Runs the S1 sensor-list query; see S1LoginTask.
		S1LoginTask task = new S1LoginTask(loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR, subDevice);
		} else {
			task.execute(subDevice);
		}
	}

	/**
	 * A single request with no retry and no cancel flag; the sensor list is parsed in
	 * onPostExecute.
	 */
	class S1LoginTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {

		private ManageDevice manageDevice;
		private MyProgressDialog myProgressDialog;
		private LoginCallBack onAuthLisnte;

		/**
		 * The outer class can call this private constructor, as Java allows for nested classes.
		 */
		private S1LoginTask(LoginCallBack onAuthLisnte) {
			super();
			this.onAuthLisnte = onAuthLisnte;
		}

		@Override
		protected void onPreExecute() {
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.logining);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {
			manageDevice = params[0];
			// Requests the sensor list with bytes from s1GetSensorList, sent once with the
			// standard timeouts.
			byte[] data = mBroadLinkNetworkData.s1GetSensorList();
			return GreeApplaction.mBlNetworkUnit.sendData(
					manageDevice.getMac(), data, LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			// The dialog is dismissed first, so it closes on every outcome.
			myProgressDialog.dismiss();
			if (result != null) {
				if (result.resultCode == 0) {
					ArrayList<S1SensorInfo> s1SensorInfoList = mBroadLinkNetworkData
							.s1ParseSensorList(result.data);
					// A sensor list that fails to parse shows the network toast, and nothing is
					// stored.
					if (s1SensorInfoList == null) {
						CommonUnit.toastShow(mContext, R.string.err_network);
					} else {
						manageDevice.setS1SensorInfoList(s1SensorInfoList);
						// Unlike the other tasks, the time-difference thread is started before the
						// callback; the device already holds the new sensor list at this point.
						if (GreeApplaction.mTimeDiff == 0) {
							new Thread(new Runnable() {

								@Override
								public void run() {

									CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit();
									checkSerDataUnit.getSerDateDiff();

								}
							}).start();
						}
						onAuthLisnte.success(manageDevice);
					}
				} else {
					// Non-zero codes are turned into a message by ErrCodeParseUnit.parser.
					CommonUnit.toastShow(mContext,
							ErrCodeParseUnit.parser(mContext, result.getResultCode()));

				}
			} else {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}

		}

	}
}
