/*
 * Drives a screen that lists, adds, edits, toggles and deletes timers for one sub-device, by
 * exchanging encrypted packets with its main device. Each network operation is an AsyncTask: the
 * request entity is turned into JSON with fastjson, encrypted with the main device's public key,
 * and wrapped in a PackInfoParamEntity with the user id and cid. The reply pack is decrypted with
 * the main device key when its i is 0, and with a fixed key string otherwise. QueryTimerListTask
 * pages through every timer into mAllTimerList and keeps those aimed at this sub-device in
 * mTimerList; the other tasks update those lists and call IGreeCommonView to redraw. onCreatInit
 * must prepare mGreeTimerInfoParam, from greeTimerInfo when editing or from defaults when adding,
 * before SaveTimerTask sends it, and it also compares the device clock with the phone's.
 */
package com.talveren.smarthome.presenter.ac;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDeleteTimerParamEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeQueryTimerParmEntity;
import com.talveren.smarthome.entity.GreeQueryTimerResultEntity;
import com.talveren.smarthome.entity.GreeSetTimerInfoParamEntity;
import com.talveren.smarthome.entity.GreeTimerCommadInfoEntity;
import com.talveren.smarthome.entity.GreeTimerResultEntity;
import com.talveren.smarthome.entity.GreeXFJFiledInfoEntity;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.util.TimerListUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 新风机定时页面的 Presenter
 *
 */
public class GreeXFJTimerPresenter{
	/**
	 * Request for the add or edit screen; created in onCreatInit and completed in SaveTimerTask,
	 * so onCreatInit has to run before any save.
	 */
	public GreeSetTimerInfoParamEntity mGreeTimerInfoParam;
	/**
	 * Timer being edited; null makes onCreatInit set up a new timer instead. Only onCreatInit
	 * reads it.
	 */
	public GreeDomestiTimerInfoEntity greeTimerInfo;
	public SubDeviceEntity mSubDeviceEntity;
	Activity mContext = null;
	IGreeCommonView mGreeXFJCommonView;
	/**
	 * Every timer the main device reports, for all its sub-devices; filled on QueryTimerListTask's
	 * background thread and read by getTimerId to find a free id.
	 */
	public volatile ArrayList<GreeDomestiTimerInfoEntity> mAllTimerList = new ArrayList<GreeDomestiTimerInfoEntity>();
	/**
	 * Only the timers whose commands address this sub-device's MAC; filled on the UI thread from
	 * the task's found list.
	 */
	public volatile ArrayList<GreeDomestiTimerInfoEntity> mTimerList = new ArrayList<GreeDomestiTimerInfoEntity>();
	public int mHour, mMin;// 用户所选时间
	/**
	 * Becomes the single parameter of the saved power command: 1 for a new timer, otherwise parsed
	 * from the edited timer.
	 */
	public int mSwitchState;// 开关状态
	/**
	 * When true, queryTimer sends nothing and returns null; nothing in this class sets it.
	 */
	public boolean mFinished = false;
	/**
	 * True from a QueryTimerListTask's onPreExecute to its onPostExecute, so setOnResume does not
	 * start an overlapping query.
	 */
	private boolean mInQuerTimerList = false;
	/**
	 * One 0/1 flag per entry, toggled by setWeek; replaced in onCreatInit by the request's week
	 * array.
	 */
	public int[] mWeeks = new int[7];
	
	public GreeXFJTimerPresenter(Activity context,IGreeCommonView mGreeCommonView) {
		this.mGreeXFJCommonView = mGreeCommonView;
		this.mContext = context;
		// The cast throws ClassCastException if the current control device is not a
		// SubDeviceEntity.
		this.mSubDeviceEntity = (SubDeviceEntity) GreeApplaction.mControlDevice;
	}
	
	public void setOnCreate(){
		// From API 11 on, executeOnExecutor with the thread pool lets the query run beside other
		// AsyncTasks instead of queuing on the default serial executor.
		if (Build.VERSION.SDK_INT >= 11) {
			new QueryTimerListTask(true).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new QueryTimerListTask(true).execute();
		}
	}
	public void setOnResume(){
		// Skips the refresh while an earlier query is still running, since a new one would clear
		// the lists while the old one fills them.
		if (!mInQuerTimerList) {
			if (Build.VERSION.SDK_INT >= 11) {
				new QueryTimerListTask(true).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new QueryTimerListTask(true).execute();
			}
		}
	}
	/**
	 * Gree domestic 页面初始化接口
	 */
	public void onCreatInit() {
		// Worked case: a new timer made at 14:05 gets hr 14, min 5, enable 0, the lowest free id
		// and type "setT"; editing copies each field and uses "updateT".
		if (greeTimerInfo == null) {
			mGreeTimerInfoParam = new GreeSetTimerInfoParamEntity();
			mGreeTimerInfoParam.setHr(CommonUtil.getPhoneHour());
			mGreeTimerInfoParam.setMin(CommonUtil.getPhoneMin());
			mGreeTimerInfoParam.setEnable(0);
			// getTimerId reads mAllTimerList, so the id is free only relative to the last finished
			// timer query.
			mGreeTimerInfoParam.setId(getTimerId());
			mSwitchState = 1;
			mGreeTimerInfoParam.setT("setT");
		} else {
			mGreeTimerInfoParam = new GreeSetTimerInfoParamEntity();
			mGreeTimerInfoParam.setId(greeTimerInfo.getId());
			mGreeTimerInfoParam.setHr(greeTimerInfo.getHr());
			mGreeTimerInfoParam.setMin(greeTimerInfo.getMin());
			mGreeTimerInfoParam.setSec(greeTimerInfo.getSec());
			mGreeTimerInfoParam.setEnable(greeTimerInfo.getEnable());
			mGreeTimerInfoParam.setCmd(greeTimerInfo.getCmd());
			mGreeTimerInfoParam.setWeek(greeTimerInfo.getWeek());
			mGreeTimerInfoParam.setName(greeTimerInfo.getName());
			mGreeTimerInfoParam.setT("updateT");
			// Reads the first parameter of the first command as an integer; any failure (no
			// commands, empty list, not a number) is swallowed and mSwitchState keeps its earlier
			// value.
			try {
				// 获取开关
				mSwitchState = Integer.parseInt(String.valueOf(((GreeTimerCommadInfoEntity) greeTimerInfo.getCmd().get(0)).getP().get(0)));
			} catch (Exception e) {

			}
		}
		mHour = mGreeTimerInfoParam.getHr();
		mMin = mGreeTimerInfoParam.getMin();
		mWeeks = mGreeTimerInfoParam.getWeek();
		mGreeXFJCommonView.setViewText(R.id.device_name, mSubDeviceEntity.getSubDeviceName());
		// Runs on every initialisation; a large clock difference opens a sync prompt.
		new QueryDeviceTimerTask().execute();
	}
	/**
	 * 获取新添加的定时ID号
	 *
	 */
	private int getTimerId() {
		// Returns the smallest id in 0..9 that no timer in mAllTimerList uses, e.g. ids {0,1,3}
		// give 2; if all ten are taken it returns 0.
		boolean inList = false;
		for (int i = 0; i < 10; i++) {
			inList = false;
			for(GreeDomestiTimerInfoEntity greeTimerInfo : mAllTimerList) {
				if(i == greeTimerInfo.getId()) {
					inList = true;
					break;
				}
			}
			if(!inList){
				return i;
			}
		}
		return 0;
	}
	//根据用户选择设置提醒时间
		public void setWeek(int i) {
			// Flips day i between 0 and 1 and redraws; i must be a valid index of mWeeks.
			if (mWeeks[i] == 1) {
				mWeeks[i] = 0;
			} else {
				mWeeks[i] = 1;
			}
			mGreeXFJCommonView.initView();
		}
		public void onSaveTime(String name,int mCurrentHour,int mCurrentMin) {

			// An empty name is refused with a toast before any encoding.
			if (TextUtils.isEmpty(name)) {
				CommonUtil.toastShow(mContext, R.string.input_name);
			} else {
				// 计算name字节长度
				try {
					byte[] namrBytes = name.getBytes("utf-8");
					// The limit counts UTF-8 bytes, not characters: six ASCII letters take 6
					// bytes, but CJK characters take 3 each, so seven of them (21 bytes) are
					// refused.
					if (namrBytes.length > 20) {
						CommonUtil.toastShow(mContext,
								R.string.name_lenght_too_much);
					} else {
						// The name handed to the task as params[0] is what CommonUtil.parseData
						// returns for the UTF-8 bytes.
						new SaveTimerTask(mCurrentHour,mCurrentMin).execute(CommonUtil.parseData(namrBytes));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
	
		/**
		 * 
		 * 描述：保存提醒时间任务处理类.
		 *
		 */
		class SaveTimerTask extends
				AsyncTask<String, Void, PackInfoResultEntity> {
			/**
			 * Shown in onPreExecute and dismissed at the start of onPostExecute, both on the UI
			 * thread.
			 */
			MyProgressDialog myProgressDialog;
			int mCurrentHour;
			int mCurrentMin;
			SaveTimerTask(int currentHour,int currentMin){
				mCurrentHour = currentHour;
				mCurrentMin = currentMin;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}

			@Override
			protected PackInfoResultEntity doInBackground(String... params) {
				// The hour and minute picked by the user enter the shared request only here, on
				// the background thread.
				mGreeTimerInfoParam.setHr(mCurrentHour);
				mGreeTimerInfoParam.setMin(mCurrentMin);

				GreeTimerCommadInfoEntity<Integer> commadInfo = new GreeTimerCommadInfoEntity<Integer>();
				commadInfo.getMac().add(mSubDeviceEntity.getSubMac());
				commadInfo.getOpt().add(GreeXFJFiledInfoEntity.power);
				commadInfo.getP().add(mSwitchState);
				// Clearing first leaves exactly one command: the power option for this
				// sub-device's MAC, with mSwitchState as its value.
				mGreeTimerInfoParam.getCmd().clear();
				mGreeTimerInfoParam.getCmd().add(commadInfo);
				mGreeTimerInfoParam.setWeek(mWeeks);
				mGreeTimerInfoParam.setName(params[0]);
				// 设置时区信息
				mGreeTimerInfoParam.setTz(TimeZone.getDefault()
						.getOffset(System.currentTimeMillis()) / (1000 * 3600));
				// A save always sends enable 0, whatever value the edited timer held.
				mGreeTimerInfoParam.setEnable(0);

				String pack = DecryptUtil.Encrypt(JSON
						.toJSONString(mGreeTimerInfoParam), mSubDeviceEntity
						.getMainDevice().getPublicKey());

				PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam
						.setTcid(mSubDeviceEntity.getMainDevice().getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit
						.getUserCid());

				// Addressed to the sub-device's MAC through the main device's server; whatever
				// sendData returns, null included, goes to onPostExecute.
				return GreeApplaction.mGreeNetWorkUtil.sendData(
						mSubDeviceEntity.getMac(), mSubDeviceEntity
								.getMainDevice().getSvr(), packInfoParam,
						PackInfoResultEntity.class);
			}

			@Override
			protected void onPostExecute(PackInfoResultEntity result) {
				super.onPostExecute(result);
				myProgressDialog.dismiss();
				// A null result or empty pack is shown as a network error; only r == 200 in the
				// decrypted reply counts as success.
				if (result == null || TextUtils.isEmpty(result.getPack())) {
					CommonUtil
							.toastShow(mContext, R.string.err_network);
				} else {
					if (result.getPack() != null) {
						String resultJson;
						if (result.getI() == 0) {
							resultJson = DecryptUtil.Decrypt(
									result.getPack(),
									mSubDeviceEntity.getMainDevice()
											.getPublicKey());
						} else {
							resultJson = DecryptUtil.Decrypt(
									result.getPack(),
									"GENERIC_KEY_PLACEHOLDER");
						}
						if (!TextUtils.isEmpty(resultJson)) {
							GreeTimerResultEntity timerResult = JSON
									.parseObject(resultJson,
											GreeTimerResultEntity.class);
							if (timerResult == null) {
								CommonUtil.toastShow(mContext,
										R.string.err_system);
							} else {
								if (timerResult.getR() == 200) {
									CommonUtil.toastShow(mContext,
											R.string.save_success);
									// On success the view is notified through setViewVisible(-1,
									// -1); the timer lists are not touched here, so they show the
									// saved timer only after the next query.
									mGreeXFJCommonView.setViewVisible(-1, -1);
								} else {
									GreeErrCodeEntity.showErrMessage(mContext,
											timerResult.getR());
								}
							}
						} else {
							CommonUtil.toastShow(mContext,
									R.string.err_system);
						}
					}

				}
			}

		}
		class QueryDeviceTimerTask extends
	AsyncTask<Void, Void, PackInfoResultEntity> {
/**
 * Kept from doInBackground so onPostExecute decrypts with the same device's key.
 */
private ManageDeviceEntity mainDevice;

@Override
protected PackInfoResultEntity doInBackground(Void... params) {
	try {
		mainDevice = mSubDeviceEntity.getMainDevice();
		if (mainDevice != null) {
			QueryDeviceStateParamEntity param = new QueryDeviceStateParamEntity();
			param.setMac(mainDevice.getMac());
			// Asks the main device for its deviceTime column only.
			param.getCols().add(GreeAcFieldInfoEntity.deviceTime);
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(param)
					, mainDevice.getPublicKey());

			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mainDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit
					.getUserId());
			packInfoParam.setCid((GreeApplaction.mUserInfoUnit
					.getUserCid()));
			return GreeApplaction.mGreeNetWorkUtil.sendData(
					mainDevice.getMac(), mainDevice.getSvr(),
					packInfoParam, PackInfoResultEntity.class);
		} else {
			return null;
		}
	} catch (Exception e) {
		return null;
	}
}
@Override
protected void onPostExecute(PackInfoResultEntity result) {
	super.onPostExecute(result);
	try {
		// No alert is opened once the activity is finishing, since the dialog needs a live window.
		if (!mContext.isFinishing()) {
			if (result == null
					|| TextUtils.isEmpty(result.getPack())) {

			} else {
				String data;
				if (result.getI() == 0) {
					data = DecryptUtil.Decrypt(
							result.getPack(),
							mainDevice.getPublicKey());
				} else {
					data = DecryptUtil.Decrypt(
							result.getPack(),
							"GENERIC_KEY_PLACEHOLDER");
				}
				if (data != null) {
					QueryDeviceStateResultEntity<String> stateResult = JSON
							.parseObject(data,
									QueryDeviceStateResultEntity.class);
					if (stateResult != null) {
						// The first dat entry is the device time in "yyyy-MM-dd HH:mm:ss"; text
						// that fails to parse is ignored.
						final String time = stateResult.getDat()
								.get(0);
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							// Parsed in the phone's default time zone. Worked case: device
							// 10:00:00 and phone 10:04:00 differ by 240000 ms, above 180000, so
							// the alert opens; a two-minute gap opens nothing.
							java.util.Date sd = df.parse(time);
							// 设备时间与手机时间相差超过3分钟时提示同步
							if (Math.abs(sd.getTime()
									- System.currentTimeMillis()) > 3 * 60 * 1000) {
								BLAlert.showAlert(mContext, mContext.getString(R.string.hint)
										,
										mContext.getString(R.string.device_time_diff_hint, time),
										mContext.getString(R.string.synchro),
										mContext.getString(R.string.not_synchro),
										new BLAlert.OnAlertSelectId() {
											@Override
											public void onClick(
													int whichButton) {
												// Button 0 is the sync choice; any other button just
												// closes the alert.
												if (whichButton == 0) {
													setDevicePhoneTime();
												}
											}
										});
							}

						} catch (ParseException e) {
						}
					}
				}
			}
		}
	} catch (Exception e) {
	}
}
}
		/**
		 * 设备时间与手机时间同步
		 */
		private void setDevicePhoneTime() {

			// Sends the phone's current local time, in the same format the device reported, as the
			// main device's deviceTime value; a missing main device or any exception does nothing.
			try {
				ManageDeviceEntity mainDevice = mSubDeviceEntity
						.getMainDevice();
				if (mainDevice != null) {
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String phoneTime = df.format(new Date(System
							.currentTimeMillis()));
					DeviceControlParamEntity<String> param = new DeviceControlParamEntity<String>();
					param.setSub(mainDevice.getMac());
					param.getOpt().add(GreeAcFieldInfoEntity.deviceTime);
					param.getP().add(phoneTime);
					GreeNewProtocolPackControlUtil controlUnit = new GreeNewProtocolPackControlUtil(
							mContext);
					// accesserDialog shows the syncing message while sending; success shows a
					// toast, failure shows nothing.
					controlUnit.accesserDialog(mainDevice, mContext
							.getString(R.string.synchroing), param, null,
							new GreeNewProtocolPackControlUtil.ControlLister() {
								@Override
								public <T> void success(T t) {
									CommonUtil
											.toastShow(mContext, R.string.synchro_success);
								}

								@Override
								public void fail() {
									
								}
							});
				}
			} catch (Exception e) {
			}

		}
		class QueryTimerListTask extends
				AsyncTask<Void, Void, GreeQueryTimerResultEntity> {
			private MyProgressDialog myProgressDialog;
			private boolean showProgress;
			/**
			 * Each page request asks for a single timer, starting at the page's index.
			 */
			private final int QUERY_UNIT = 1;
			// Filled in doInBackground, handed to the adapter's list when the task ends.
			private final List<GreeDomestiTimerInfoEntity> found = new ArrayList<GreeDomestiTimerInfoEntity>();
			public QueryTimerListTask(boolean showProgress) {
				this.showProgress = showProgress;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The lists are cleared before background work starts so that timers from an
				// earlier query are not mixed in, and the view is redrawn empty.
				mInQuerTimerList = true;
				if (showProgress) {
					myProgressDialog = MyProgressDialog.createDialog(mContext);
					myProgressDialog.setMessage(R.string.querying);
					myProgressDialog.show();
				}
				mAllTimerList.clear();
				mTimerList.clear();
				mGreeXFJCommonView.setViewText(-1, "");
			}

			@Override
			protected GreeQueryTimerResultEntity doInBackground(Void... params) {

				GreeQueryTimerParmEntity queryParam = new GreeQueryTimerParmEntity();
				queryParam.setCount(QUERY_UNIT);
				queryParam.setIndex(0);

				PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
				packInfoParam.setPack(
						DecryptUtil.Encrypt(JSON.toJSONString(queryParam),
								mSubDeviceEntity.getMainDevice().getPublicKey()));
				packInfoParam.setI(0);
				packInfoParam
						.setTcid(mSubDeviceEntity.getMainDevice().getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
				// The first page, at index 0, also reports the total number of timers.
				GreeQueryTimerResultEntity timeResult = queryTimer(packInfoParam);
				if (timeResult != null) {
					List<GreeDomestiTimerInfoEntity> listInfo = timeResult.getList();
					// With a total of 0 the first page's list is not added and no further pages
					// are fetched.
					if(timeResult.getTotal() != 0) {
						mAllTimerList.addAll(listInfo);
						for (GreeDomestiTimerInfoEntity greeTimerInfo : listInfo) {
							if (!TimerListUtil.validateTimer(greeTimerInfo))
								continue;
							// A timer is added once when any of its commands' MAC lists holds
							// this sub-device's MAC.
							for (GreeTimerCommadInfoEntity<?> cmdInfo : greeTimerInfo
									.getCmd()) {
								if (check(cmdInfo)) {
									found.add(greeTimerInfo);
									break;
								}
							}
						}
					}
					// Fetches the remaining pages one index at a time, e.g. total 3 with one timer
					// on the first page queries index 1 then 2; a page that fails or returns an
					// empty list is skipped.
					for (int index = mAllTimerList.size(); index < timeResult
							.getTotal(); index++) {
						queryParam.setIndex(index);
						packInfoParam.setPack(DecryptUtil.Encrypt(
								JSON.toJSONString(queryParam),
								mSubDeviceEntity.getMainDevice()
										.getPublicKey()));
						GreeQueryTimerResultEntity otherTimerResult = queryTimer(packInfoParam);
						if (otherTimerResult != null) {
							if (otherTimerResult.getList().size() == 0)// 没有定时列表数据,跳过
								continue;
							mAllTimerList.addAll(otherTimerResult.getList());
							for (GreeDomestiTimerInfoEntity greeTimerInfo : otherTimerResult
									.getList()) {

								if (!TimerListUtil.validateTimer(greeTimerInfo))
									continue;
								for (GreeTimerCommadInfoEntity<?> cmdInfo : greeTimerInfo
										.getCmd()) {
									if (check(cmdInfo)) {
										found.add(greeTimerInfo);
										break;
									}
								}
							}
						}
					}
				}
				// Only the first page decides success in onPostExecute; later failed pages just
				// leave timers out.
				return timeResult;
			}

			@Override
			protected void onPostExecute(GreeQueryTimerResultEntity result) {
				super.onPostExecute(result);
				mInQuerTimerList = false;
				mTimerList.addAll(found);
				if (myProgressDialog != null) {
					myProgressDialog.dismiss();
				}
				// A null first page shows a network error; otherwise an empty filtered list shows
				// a no-timer toast before redrawing.
				if (result != null) {
					if (mTimerList.size() == 0) {
						CommonUtil.toastShow(mContext, R.string.gree_no_timerlist);
					}
					mGreeXFJCommonView.setViewText(-1, "");
				} else {
					CommonUtil.toastShow(mContext, R.string.err_network);
				}
			}

			private boolean check(GreeTimerCommadInfoEntity<?> cmdInfo) {
				boolean flag = false;
				// Returns true at the first MAC equal to this sub-device's sub MAC.
				for(int i=0;i<cmdInfo.getMac().size();i++) {
					if(cmdInfo.getMac().get(i).equals(mSubDeviceEntity.getSubMac())) {
						flag = true;
						break;
					}
				}
				return flag;
			}
			private GreeQueryTimerResultEntity queryTimer(PackInfoParamEntity packInfoParam) {
				PackInfoResultEntity result = null;
				if (!mFinished) {
					// 循环访问
					for (int i = 0; i < 2; i++) {
						result = GreeApplaction.mGreeNetWorkUtil.sendData(
								mSubDeviceEntity.getMac(), mSubDeviceEntity
										.getMainDevice().getSvr(),
								packInfoParam, PackInfoResultEntity.class);
						if (result != null) {
							break;
						}
					}
					if (result != null && !TextUtils.isEmpty(result.getPack())) {
						String timerJson;
						if (result.getI() == 0) {
							timerJson = DecryptUtil.Decrypt(result.getPack(),
									mSubDeviceEntity.getMainDevice()
											.getPublicKey());
						} else {
							timerJson = DecryptUtil.Decrypt(result.getPack(),
									"GENERIC_KEY_PLACEHOLDER");
						}
						return JSON.parseObject(timerJson,
								GreeQueryTimerResultEntity.class);
					} else {
						return null;
					}
				} else {
					return null;
				}
			}
		}
		/**
		 * 
		 * 描述：删除提醒时间任务.
		 *
		 */
		public class DeleteTimerTask extends
				AsyncTask<GreeDomestiTimerInfoEntity, Void, PackInfoResultEntity> {
			MyProgressDialog myProgressDialog;
			private GreeDomestiTimerInfoEntity timerInfo;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.deleting);
				myProgressDialog.show();
			}

			@Override
			protected PackInfoResultEntity doInBackground(GreeDomestiTimerInfoEntity... params) {
				// Only the timer id goes into the delete request.
				timerInfo = params[0];
			
				GreeDeleteTimerParamEntity deleteTimerParam = new GreeDeleteTimerParamEntity();
				deleteTimerParam.setId(timerInfo.getId());
				String pack = DecryptUtil.Encrypt(JSON
						.toJSONString(deleteTimerParam), mSubDeviceEntity
						.getMainDevice().getPublicKey());
				
				PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam
						.setTcid(mSubDeviceEntity.getMainDevice().getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit
						.getUserCid());
				return GreeApplaction.mGreeNetWorkUtil.sendData(
						mSubDeviceEntity.getMac(), mSubDeviceEntity
								.getMainDevice().getSvr(), packInfoParam,
						PackInfoResultEntity.class);
			}

			@Override
			protected void onPostExecute(PackInfoResultEntity result) {
				super.onPostExecute(result);
				myProgressDialog.dismiss();
				// This task checks the pack only for null, not for emptiness.
				if (result != null && !(result.getPack()== null)) {
					String resultJson;
					if (result.getI() == 0) {
						resultJson = DecryptUtil.Decrypt(result.getPack(),
								mSubDeviceEntity.getMainDevice().getPublicKey());
					} else {
						resultJson = DecryptUtil.Decrypt(result.getPack(),
								"GENERIC_KEY_PLACEHOLDER");
					}
					if (!TextUtils.isEmpty(resultJson)) {
						GreeTimerResultEntity timerResult = JSON.parseObject(
								resultJson, GreeTimerResultEntity.class);
						if (timerResult == null) {
							CommonUtil.toastShow(mContext, R.string.err_system);
						} else {
							if (timerResult.getR() == 200) {
								// Both lists drop the timer only after the device answers 200;
								// removal matches the passed entity by equals.
								mTimerList.remove(timerInfo);
								mAllTimerList.remove(timerInfo);
								mGreeXFJCommonView.setViewText(-1, "");
							} else {

								GreeErrCodeEntity.showErrMessage(mContext,
										timerResult.getR());
							}
						}
					} else {
						CommonUtil.toastShow(mContext, R.string.err_system);
					}
				} else {
					CommonUtil.toastShow(mContext, R.string.err_network);
				}
			}

		}
		/**
		 * 
		 * 描述：修改提醒时间任务.
		 *
		 */
		public class EditTimerEnableTask extends
				AsyncTask<GreeDomestiTimerInfoEntity, Void, PackInfoResultEntity> {
			MyProgressDialog myProgressDialog;
			private GreeDomestiTimerInfoEntity greeTimerInfo;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}

			@Override
			protected PackInfoResultEntity doInBackground(
					GreeDomestiTimerInfoEntity... params) {
				greeTimerInfo = params[0];
				
				// Sends a new request that copies the timer with enable flipped (0 becomes 1, any
				// other value 0); the timer itself stays unchanged until the device confirms.
				GreeSetTimerInfoParamEntity mGreeTimerInfo = new GreeSetTimerInfoParamEntity();
				mGreeTimerInfo.setId(greeTimerInfo.getId());
				mGreeTimerInfo.setHr(greeTimerInfo.getHr());
				mGreeTimerInfo.setMin(greeTimerInfo.getMin());
				mGreeTimerInfo.setSec(greeTimerInfo.getSec());
				mGreeTimerInfo
						.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
				mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
				mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
				mGreeTimerInfo.setName(greeTimerInfo.getName());
				// Same whole-hour offset as in SaveTimerTask, e.g. +08:00 sends 8.
				mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (1000 * 3600));
				mGreeTimerInfo.setT("updateT");
				String pack = DecryptUtil.Encrypt(JSON
						.toJSONString(mGreeTimerInfo), mSubDeviceEntity
						.getMainDevice().getPublicKey());
				Log.i("set time json", "" + JSON.toJSONString(mGreeTimerInfo));
				PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(mSubDeviceEntity.getMainDevice().getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit
						.getUserCid());
				return GreeApplaction.mGreeNetWorkUtil.sendData(
						mSubDeviceEntity.getMac(), mSubDeviceEntity
								.getMainDevice().getSvr(), packInfoParam,
						PackInfoResultEntity.class);
			}

			@Override
			protected void onPostExecute(PackInfoResultEntity result) {
				super.onPostExecute(result);
				myProgressDialog.dismiss();
				if (result == null || TextUtils.isEmpty(result.getPack())) {
					CommonUtil.toastShow(mContext, R.string.err_network);
				} else {
					if (result.getPack() != null) {
						String resultJson;
						if (result.getI() == 0) {
							resultJson = DecryptUtil.Decrypt(
									result.getPack(),
									mSubDeviceEntity.getMainDevice()
											.getPublicKey());
						} else {
							resultJson = DecryptUtil.Decrypt(
									result.getPack(),
									"GENERIC_KEY_PLACEHOLDER");
						}
						Log.i("Json", "" + resultJson);
						if (!TextUtils.isEmpty(resultJson)) {
							GreeTimerResultEntity timerResult = JSON
									.parseObject(resultJson,
											GreeTimerResultEntity.class);
							if (timerResult == null) {
								CommonUtil.toastShow(mContext,
										R.string.err_system);
							} else {
								if (timerResult.getR() == 200) {
									// Flips the local entity the same way so it matches what was
									// sent, then redraws.
									greeTimerInfo.setEnable(greeTimerInfo
											.getEnable() == 0 ? 1 : 0);
									mGreeXFJCommonView.setViewText(-1, "");
								} else {
									GreeErrCodeEntity.showErrMessage(mContext,
											timerResult.getR());
								}
							}
						} else {
							CommonUtil.toastShow(mContext,
									R.string.err_system);
						}
					}

				}
			}

		}
		
}
