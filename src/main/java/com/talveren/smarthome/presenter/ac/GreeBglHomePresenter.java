/*
 * Drives one device screen from an Android Activity. It refreshes a fixed list of state columns
 * into a cached state entity, sends control commands, and opens follow-up activities with values
 * read from that cache or from one-off queries. Each control method fills a
 * DeviceControlParamEntity whose opt and p lists are filled in pairs, so each name is added with
 * its value, and passes it to the IUnitModel. Success callbacks copy the sent values into the
 * cache; failure callbacks toast a network error, and most also call initView to redraw. onResume
 * starts the refresh and onPause stops it, temperature steps are debounced through a Timer, and
 * the chart data is fetched on an AsyncTask.
 */
package com.talveren.smarthome.presenter.ac;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.CmdControlDeviceUtil;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.protocol.util.PackUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.appliance.GreeBglEnergySavingChatActivity;
import com.talveren.smarthome.activity.appliance.GreeBglQueryTempActivity;
import com.talveren.smarthome.activity.appliance.GreeBglTempSetActivity;
import com.talveren.smarthome.activity.appliance.GreeBglTimerListActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeBGLFeildInfoEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.interfaces.ac.IDeviceCommonView;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.util.device.JsonReflectParserUtil;
import com.talveren.smarthome.util.device.RefreshDeviceStateUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.TemTextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class GreeBglHomePresenter {

	private Activity activity;
	private ManageDeviceEntity manageDevice;
	private IDeviceCommonView commonView;

	/**
	 * Pending debounce timer of changeTem; each new step cancels and replaces it, and a fired task
	 * sends only while it is still the current one.
	 */
	private Timer mTimerTemp;
	/**
	 * Carries refresh, one-off queries and control commands for manageDevice; built per presenter
	 * from the activity.
	 */
	private IUnitModel unitModel;
	/**
	 * Rebuilt by each control method before sending; the debounced temperature send builds a local
	 * of its own instead.
	 */
	private DeviceControlParamEntity controlParam;
	private Gson gson;
	/**
	 * mSkipRefresh is set true by controlPow and changeTem before sending and cleared again in the
	 * callbacks and in onResume; mInControl brackets only the debounced temperature send.
	 */
	public boolean mSkipRefresh, mInControl;
	/**
	 * Limits for changeTem: MIN_TEMP and MAX_TEMP are overwritten on every call from its type,
	 * while HEATING_MAX_TEMP follows the PrvHeat value seen by the refresh.
	 */
	public int MIN_TEMP  = 30 ;
	public int HEATING_MAX_TEMP = 80;
	public int MAX_TEMP = 80;
	public int LIFE_MAX_TEMP = 60;
	/**
	 * Setpoint stepped by changeTem; unless set from outside it starts at 0, so the first step
	 * first lifts it to MIN_TEMP, e.g. type 1 with add gives 35 and then 36.
	 */
	public int temp;
	/**
	 * Cached device state, read by the click handlers and written by the refresh, clickTimer and
	 * the control success callbacks.
	 */
	private GreeBGLFeildInfoEntity greeBGLInfo;

	public GreeBglHomePresenter(Activity activity, ManageDeviceEntity manageDevice, IDeviceCommonView commomView) {
		super();
		this.activity = activity;
		this.manageDevice = manageDevice;
		this.commonView = commomView;
		unitModel = new UnitModelImpl(activity);
		gson = new Gson();
		controlParam = new DeviceControlParamEntity();
		// A NullPointerException from this lookup is only printed, leaving the cache null.
		try{
			greeBGLInfo = manageDevice.getGreeBGLFeildInfoEntity() ;
		}catch (NullPointerException e){
			e.printStackTrace() ;
		}
	}

	/**
	 * Clears mSkipRefresh and starts the device refresh for the ten listed columns, passing 5000
	 * with the listener; onPause stops it through destroyRefreshThread.
	 */
	public void onResume() {
		mSkipRefresh = false;
		QueryDeviceStateParamEntity params = new QueryDeviceStateParamEntity();
		params.setMac(manageDevice.getMac());
		params.getCols().add("Pow");
		params.getCols().add("WsetTmpC");
		params.getCols().add("WsetTmp");
		params.getCols().add("Wmod");
		params.getCols().add("Werr");
		params.getCols().add("WschOn");
		params.getCols().add("Wout");
		params.getCols().add("SvSt");
		params.getCols().add("PrvHeat");
		params.getCols().add("SvLineType");
		LogUtil.e("pm", "refresh param:" + JSON.toJSONString(params));
		unitModel.RefreshDeviceState(manageDevice, params, 5000, new RefreshDeviceStateUtil.RefreshDeviceStateListener() {

			@Override
			public <T> void RefreshDeviceStateSuccess(T result) {
				try {
					QueryDeviceStateResultEntity queryResult = (QueryDeviceStateResultEntity) result;
					// Copies the returned cols and dat entries into a new result entity and parses
					// that into the cache; the parser's return value becomes the new cache.
					QueryDeviceStateResultEntity json = new QueryDeviceStateResultEntity();
					json.getCols().addAll(queryResult.getCols());
					json.getDat().addAll(queryResult.getDat());
					greeBGLInfo = (GreeBGLFeildInfoEntity) JsonReflectParserUtil.jsonParser(json, greeBGLInfo);
					LogUtil.e("pm", "refresh bgl info:" + gson.toJson(greeBGLInfo));
					
					
					// PrvHeat sets the heating cap: ENABLE gives 60, UNABLE gives 80, and any
					// other value keeps the previous cap, which starts at 80.
					if(greeBGLInfo.getPrvHeat() == GreeBGLFeildInfoEntity.ENABLE ){
						HEATING_MAX_TEMP = 60 ;
					}else if( greeBGLInfo.getPrvHeat() == GreeBGLFeildInfoEntity.UNABLE){
						HEATING_MAX_TEMP = 80 ; 
					}
					
					// initView runs only after the cache is updated; any exception, including a
					// failed cast of the result, is printed and the view is not redrawn.
					commonView.initView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void RefreshDeviceStateFail() {
				LogUtil.e("pm", "刷新壁挂炉失败");
				
			}
		});
	}

	public void onPause() {
		unitModel.destroyRefreshThread();
	}

	/**
	 * Sends Pow with the given state; success updates only the cache, and failure redraws through
	 * initView from the cache, which still holds the old Pow.
	 */
	public void controlPow(int state) {
		mSkipRefresh = true;
		controlParam = new DeviceControlParamEntity();
		controlParam.setSub(manageDevice.getMac());
		controlParam.getOpt().add("Pow");
		controlParam.getP().add(state);
		unitModel.controlDevice(manageDevice, controlParam, activity.getString(R.string.controling), new CmdControlDeviceUtil.ControlListener() {

			@Override
			public void controlSuccess(Object obj) {
				greeBGLInfo.setPow(state);
				mSkipRefresh = false;
			}

			@Override
			public void controlFail(PackInfoResultEntity result) {
				CommonUtil.toastShow(activity, R.string.err_network);
				mSkipRefresh = false;
				commonView.initView();
			}
		});
	}

	private boolean deadLineToast;

	public void changeTem(final TemTextView temView, boolean isAdd, final int type, boolean isShowToast) {
		// Steps temp by one within the range for type, draws the new value at once, and sends it
		// after 600 ms without a further step. Type 0 uses HEATING_MAX_TEMP with a floor of 30;
		// any other type uses LIFE_MAX_TEMP, 60, with a floor of 35.
		if(type == 0){
			MAX_TEMP = HEATING_MAX_TEMP;
		}else {
			MAX_TEMP = LIFE_MAX_TEMP;
		}
		
		//生活热水最低35度，采暖最低30度
		if( type != 0 ){
			MIN_TEMP = 35 ;
		}else {
			MIN_TEMP = 30 ;
		}
		//当前温度不低于最低温度
		if(temp < MIN_TEMP){
			temp = MIN_TEMP ;
		}
		
		// Hitting a limit clamps temp, shows the limit toast for type and PrvHeat, and returns
		// before anything is drawn or sent; e.g. heating with PrvHeat ENABLE at 60 plus one gives
		// 61, clamped back to 60.
		if (isAdd) {
			temp += 1;
			if (temp > MAX_TEMP) {
				temp = MAX_TEMP; 
				if(!deadLineToast){
					if(type != 0){
						CommonUtil.toastShow(activity, R.string.bgl_life_max_temp_txt) ;
					}else{
						if(greeBGLInfo.getPrvHeat() == GreeBGLFeildInfoEntity.ENABLE ){
							CommonUtil.toastShow(activity, R.string.bgl_warm_max_temp_txt) ;
						}else{
							CommonUtil.toastShow(activity, R.string.bgl_radiator_max_temp_txt) ;
						}   
					}
					deadLineToast = true ;
				}
				deadLineToast = false ;
				return;
			}
		} else {
			temp -= 1;
			if (temp < MIN_TEMP) {
				temp = MIN_TEMP;			
				if(!deadLineToast){
					if(type != 0){
						CommonUtil.toastShow(activity, R.string.bgl_life_min_temp_txt) ;
					} else{
						if(greeBGLInfo.getPrvHeat() == GreeBGLFeildInfoEntity.ENABLE ){
							CommonUtil.toastShow(activity, R.string.bgl_warm_min_temp_txt) ;
							deadLineToast = true ;
						}else{
							CommonUtil.toastShow(activity, R.string.bgl_radiator_min_temp_txt) ;
							deadLineToast = true ;
						}
					}
					deadLineToast = true ;
				}
				deadLineToast = false ;
				return;
			}
		}
		// From here a send is pending: the value is drawn on the view, and mInControl stays true
		// until the send's callback.
		mSkipRefresh = true;
		LogUtil.e("pm", "temView.setValue(temp)=" + temp);
		temView.setValue(temp);
		mInControl = true;
		// controlCallback(4) runs only together with the notice toast.
		if (isShowToast) {
			CommonUtil.toastShow(activity, R.string.change_temp_notice);
			commonView.controlCallback(4);
		}
		// Cancelling the previous timer drops its unsent value, so several quick steps send a
		// single command carrying the final temp.
		if (mTimerTemp != null) {
			mTimerTemp.cancel();
		}
		final Timer timer = new Timer();
		mTimerTemp = timer;
		mTimerTemp.schedule(new TimerTask() {

			@Override
			public void run() {
				// A fired Timer's thread lives on until it is cancelled.
				timer.cancel();
				// A local of its own: the controlParam field is rebuilt by other commands meanwhile.
				final DeviceControlParamEntity controlParam = new DeviceControlParamEntity();
				controlParam.setSub(manageDevice.getMac());
				// Type 0 writes WsetTmpC and in the same command sets SvSt, Wout and WschOn to
				// UNABLE; other types write only WsetTmp. temp is read here, when the timer fires,
				// not at the step.
				if (type == 0) {
					controlParam.getOpt().add("WsetTmpC");
					controlParam.getP().add(temp);
					controlParam.getOpt().add("SvSt");
					controlParam.getP().add(GreeBGLFeildInfoEntity.UNABLE);
					controlParam.getOpt().add("Wout");
					controlParam.getP().add(GreeBGLFeildInfoEntity.UNABLE);
					controlParam.getOpt().add("WschOn");
					controlParam.getP().add(GreeBGLFeildInfoEntity.UNABLE);
					

				} else {
					controlParam.getOpt().add("WsetTmp");
					controlParam.getP().add(temp);
				}

				// The TimerTask runs on the Timer's own thread, so the identity check, the
				// clearing of mTimerTemp and the send are moved to the UI thread.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A newer tap has replaced this timer, and that timer sends instead.
						if (mTimerTemp != timer) {
							return;
						}
						mTimerTemp = null;
				unitModel.controlDevice(manageDevice, controlParam, activity.getString(R.string.controling), new CmdControlDeviceUtil.ControlListener() {

					@Override
					public void controlSuccess(Object obj) {
						// Success stores the sent temp in the matching setpoint of the cache and
						// clears the three flags; failure also redraws through initView.
						if (type == 0) {
							greeBGLInfo.setWsetTmpC(temp);
						} else {
							greeBGLInfo.setWsetTmp(temp);
						}
						mInControl = false;
						mSkipRefresh = false;
						deadLineToast = false;
					}

					@Override
					public void controlFail(PackInfoResultEntity packInfoResultEntity) {
						mSkipRefresh = false;
						mInControl = false;
						commonView.initView();
						deadLineToast = false;
						CommonUtil.toastShow(activity, R.string.err_network);
						
					}
				});
					}
				});
			}
		}, 600);
	}

	/**
	 * Opens the setpoint activity with the range, current value and mode for type; isToast is true
	 * only for type 0 while Wout, WschOn or SvSt is ENABLE.
	 */
	public void clickTem(int type) {
		boolean isToast = false;
		if ((greeBGLInfo.getWout() == GreeBGLFeildInfoEntity.ENABLE || greeBGLInfo.getWschOn() == GreeBGLFeildInfoEntity.ENABLE || greeBGLInfo.getSvSt() == GreeBGLFeildInfoEntity.ENABLE) && type == 0) {
			isToast = true;
		}
		Intent intent = new Intent();
		intent.setClass(activity, GreeBglTempSetActivity.class);
		if (type == 0) {
			// Only PrvHeat UNABLE gives the 80 maximum here; every other value gives 60.
			if (greeBGLInfo.getPrvHeat() == GreeBGLFeildInfoEntity.UNABLE)
			{
				
				intent.putExtra("maxTemp", 80);
				intent.putExtra("minTemp", 30);
			} else {
				intent.putExtra("maxTemp", 60);
				
				intent.putExtra("minTemp", 30);
				
			}
		} else {
			intent.putExtra("maxTemp", 60);
			intent.putExtra("minTemp", 35);
			
		}
		// With Wout ENABLE the heating setpoint passed on is a fixed 30 instead of the cached
		// WsetTmpC.
		if (type == 0 && greeBGLInfo.getWout() == GreeBGLFeildInfoEntity.ENABLE) {
			intent.putExtra("setTemp", 30);
		} else {
			if (type == 0) {
				intent.putExtra("setTemp", greeBGLInfo.getWsetTmpC());
			} else {
				intent.putExtra("setTemp", greeBGLInfo.getWsetTmp());
			}
		}
		if (type == 0)
			intent.putExtra("mode", GreeBGLFeildInfoEntity.ENABLE);
		else
			intent.putExtra("mode", GreeBGLFeildInfoEntity.UNABLE);
		intent.putExtra("isToast", isToast);
		activity.startActivity(intent);
	}

	/**
	 * Queries the temperature columns once and opens the query activity with them; type 2 leaves
	 * out WsetTmpC, SenTmpC and the two heating extras.
	 */
	public void queryTemp(final int type) {

		QueryDeviceStateParamEntity param = new QueryDeviceStateParamEntity();
		param.setMac(manageDevice.getMac());
		param.getCols().add("Wmod");
		param.getCols().add("WsetTmp");
		param.getCols().add("SenTmp");
		param.getCols().add("Wout");
		param.getCols().add("HydPrs");
		if (type != 2) {
			param.getCols().add("WsetTmpC");
			param.getCols().add("SenTmpC");
		}
		unitModel.queryDeviceState(manageDevice, param, new RefreshDeviceStateUtil.RefreshDeviceStateListener() {

			@Override
			public <T> void RefreshDeviceStateSuccess(T result) {
				try {
					QueryDeviceStateResultEntity queryResult = (QueryDeviceStateResultEntity) result;
					GreeBGLFeildInfoEntity greeBGLFeildInfo = new GreeBGLFeildInfoEntity();
					// Parses into a fresh entity, so the cache is left untouched; a null parse
					// result toasts a network error instead of opening the activity.
					greeBGLFeildInfo = (GreeBGLFeildInfoEntity) JsonReflectParserUtil.jsonParser(queryResult, greeBGLFeildInfo);
					if(greeBGLFeildInfo == null){
						CommonUtil.toastShow(activity, R.string.err_network);
					}else{
						Intent intent = new Intent();
						intent.setClass(activity, GreeBglQueryTempActivity.class);
						intent.putExtra("setLifeTemp", greeBGLFeildInfo.getWsetTmp());
						intent.putExtra("currentLifeTemp", greeBGLFeildInfo.getSenTmp());
						intent.putExtra("mode", greeBGLFeildInfo.getWmod());
						intent.putExtra("bar", greeBGLFeildInfo.getHydPrs());
						if (type != 2) {
							// Same rule as clickTem: Wout ENABLE reports 30 as the heating
							// setpoint.
							if (greeBGLFeildInfo.getWout() == GreeBGLFeildInfoEntity.ENABLE) {
								intent.putExtra("setHeatingTemp", 30);
							} else {
								intent.putExtra("setHeatingTemp", greeBGLFeildInfo.getWsetTmpC());
							}
							intent.putExtra("currentHeatingTemp", greeBGLFeildInfo.getSenTmpC());
						}
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void RefreshDeviceStateFail() {
				CommonUtil.toastShow(activity, R.string.err_network);
			}
		});
	}

	/**
	 * Sends Wmod as ENABLE for type 2 and UNABLE for any other type; on success the cache mirrors
	 * it and controlCallback receives the same type.
	 */
	public void changeMode(final int type) {
		controlParam = new DeviceControlParamEntity();
		controlParam.setSub(manageDevice.getMac());
		controlParam.getOpt().add("Wmod");
		if (type == 2) {
			controlParam.getP().add(GreeBGLFeildInfoEntity.ENABLE);
		} else {
			controlParam.getP().add(GreeBGLFeildInfoEntity.UNABLE);
		}
		unitModel.controlDevice(manageDevice, controlParam, activity.getString(R.string.controling), new CmdControlDeviceUtil.ControlListener() {

			@Override
			public void controlSuccess(Object obj) {
				if (type != 2) {
					greeBGLInfo.setWmod(GreeBGLFeildInfoEntity.UNABLE);
				} else {
					greeBGLInfo.setWmod(GreeBGLFeildInfoEntity.ENABLE);
				}
				commonView.controlCallback(type);
			}

			@Override
			public void controlFail(PackInfoResultEntity packInfoResultEntity) {
				mSkipRefresh = false;
				CommonUtil.toastShow(activity, R.string.err_network);
			}
		});

	}

	/**
	 * Type 0 sends Wout UNABLE alone; any other type sends Wout ENABLE together with WschOn and
	 * SvSt UNABLE. With ifToast the command waits for the alert and is sent only for button 0, so
	 * cancelling sends nothing.
	 */
	public void changeWout(final int type, boolean ifToast) {
		controlParam = new DeviceControlParamEntity();
		controlParam.setSub(manageDevice.getMac());
		controlParam.getOpt().add("Wout");
		if (type == 0) {
			controlParam.getP().add(GreeBGLFeildInfoEntity.UNABLE);
		} else {
			controlParam.getP().add(GreeBGLFeildInfoEntity.ENABLE);
			controlParam.getOpt().add("WschOn");
			controlParam.getP().add(GreeBGLFeildInfoEntity.UNABLE);
			controlParam.getOpt().add("SvSt");
			controlParam.getP().add(GreeBGLFeildInfoEntity.UNABLE);
		}
		if (ifToast) {
			BLAlert.showAlert(activity, R.string.alert, R.string.outside_alert_notice, R.string.yes, R.string.cancel, new BLAlert.OnAlertSelectId() {

				@Override
				public void onClick(int whichButton) {
					if (whichButton == 0) {
						// controlCallback(3) runs before the send, not on its result.
						commonView.controlCallback(3);
						unitModel.controlDevice(manageDevice, controlParam, activity.getString(R.string.controling), new CmdControlDeviceUtil.ControlListener() {

							@Override
							public void controlSuccess(Object obj) {
								greeBGLInfo.setWout(GreeBGLFeildInfoEntity.ENABLE);
								greeBGLInfo.setSvSt(GreeBGLFeildInfoEntity.UNABLE);
								greeBGLInfo.setWschOn(GreeBGLFeildInfoEntity.UNABLE);
								mSkipRefresh = false;
							}

							@Override
							public void controlFail(PackInfoResultEntity packInfoResultEntity) {
								mSkipRefresh = false;
								CommonUtil.toastShow(activity, R.string.err_network);
								commonView.initView();
							}
						});
					}
				}
			});
		} else {
			if (type == 1) {
				commonView.controlCallback(3);
			}
			unitModel.controlDevice(manageDevice, controlParam, activity.getString(R.string.controling), new CmdControlDeviceUtil.ControlListener() {

				@Override
				public void controlSuccess(Object obj) {
					// Stores type itself as the cached Wout value.
					greeBGLInfo.setWout(type);
					mSkipRefresh = false;
				}

				@Override
				public void controlFail(PackInfoResultEntity packInfoResultEntity) {
					mSkipRefresh = false;
					CommonUtil.toastShow(activity, R.string.err_network);
					commonView.initView();
				}
			});
		}
	}

	/**
	 * Re-reads SvSt and Wout into the cache and opens the timer list with ifToast true if either
	 * is ENABLE; a failed query toasts and opens nothing.
	 */
	public void clickTimer() {
		QueryDeviceStateParamEntity param = new QueryDeviceStateParamEntity();
		param.setMac(manageDevice.getMac());
		param.getCols().add("SvSt");
		param.getCols().add("Wout");
		unitModel.queryDeviceState(manageDevice, param, new RefreshDeviceStateUtil.RefreshDeviceStateListener() {

			@Override
			public <T> void RefreshDeviceStateSuccess(T result) {
				try {
					QueryDeviceStateResultEntity queryResult = (QueryDeviceStateResultEntity) result;
					QueryDeviceStateResultEntity json = new QueryDeviceStateResultEntity();
					json.getCols().addAll(queryResult.getCols());
					json.getDat().addAll(queryResult.getDat());
					greeBGLInfo = (GreeBGLFeildInfoEntity) JsonReflectParserUtil.jsonParser(json, greeBGLInfo);
					Intent intent = new Intent(activity, GreeBglTimerListActivity.class);
					if (greeBGLInfo.getSvSt() == GreeBGLFeildInfoEntity.ENABLE || greeBGLInfo.getWout() == GreeBGLFeildInfoEntity.ENABLE) {
						intent.putExtra("ifToast", true);
					} else {
						intent.putExtra("ifToast", false);
					}
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void RefreshDeviceStateFail() {
				CommonUtil.toastShow(activity, R.string.err_network);
			}
		});
	}

	/**
	 * Starts a new task on each call; the task shows a progress dialog, fetches SvLine off the UI
	 * thread and opens the chart activity.
	 */
	public void queryChart() {
		new GetSvLineTask().execute();
	}

	/**
	 * Builds its own encrypted packet and calls the network util directly rather than going
	 * through unitModel, so the three AsyncTask steps carry the dialog, the blocking send and the
	 * result handling.
	 */
	class GetSvLineTask extends AsyncTask<Void, Void, PackInfoResultEntity> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(activity);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResultEntity doInBackground(Void... params) {
			QueryDeviceStateParamEntity param = new QueryDeviceStateParamEntity();
			param.setMac(manageDevice.getMac());
			param.getCols().add("SvLine");
			LogUtil.e("pm", "get line param=" + gson.toJson(param));
			// The query JSON is encrypted with the device public key and wrapped by PackUtil with
			// the user info, then sent with a blocking sendData to the device's server.
			String pack = DecryptUtil.Encrypt(gson.toJson(param), manageDevice.getPublicKey());
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam = PackUtil.pack(GreeApplaction.mUserInfoUnit, manageDevice, pack);
			return GreeApplaction.mGreeNetWorkUtil.sendData(manageDevice.getMac(), manageDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity packInfoResultEntity) {
			super.onPostExecute(packInfoResultEntity);
			// The dialog is dismissed first so it closes on every outcome, including a missing
			// reply or an empty pack.
			myProgressDialog.dismiss();
			if (packInfoResultEntity == null || TextUtils.isEmpty(packInfoResultEntity.getPack())) {
				CommonUtil.toastShow(activity, R.string.err_network);
			} else {
				if (packInfoResultEntity.getPack() != null) {
					String resultJson;
					// getI() picks the key: 0 means the device public key, any other value the
					// fixed key string.
					if (packInfoResultEntity.getI() == 0) {
						resultJson = DecryptUtil.Decrypt(packInfoResultEntity.getPack(), manageDevice.getPublicKey());
					} else {
						resultJson = DecryptUtil.Decrypt(packInfoResultEntity.getPack(), "GENERIC_KEY_PLACEHOLDER");
					}
					LogUtil.e("pm", "get line result =" + resultJson);
					// Chart values go into 24 slots; slots past the length of the returned array
					// stay 0.
					int[] list = new int[24];
					if (!TextUtils.isEmpty(resultJson)) {
						try {
							JSONObject obj = new JSONObject(resultJson);
							// SvSt, SvLineType and SvLine must all be present; a missing key or
							// parse error is printed and no activity opens, with no toast.
							int svst = (int) obj.get("SvSt");
							int lineType = (int) obj.get("SvLineType");
							JSONArray jsonArray = obj.getJSONArray("SvLine");
							for (int i = 0; i < jsonArray.length(); i++) {
								list[i] = jsonArray.getInt(i);
							}
							Intent intent = new Intent();
							intent.putExtra("SvLine", list);
							intent.putExtra("SvLineType", lineType);
							intent.putExtra("SvSt", svst);
							// prvHeat comes from the cache, not from this reply, so it reflects
							// the last refresh.
							intent.putExtra("prvHeat", greeBGLInfo.getPrvHeat());
							LogUtil.e("pm", "xxxxxxlist:" + gson.toJson(list) + "\n" + lineType + "\nsvst:" + svst + "\nprvHeat:" + greeBGLInfo.getPrvHeat());
							intent.setClass(activity, GreeBglEnergySavingChatActivity.class);
							activity.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					CommonUtil.toastShow(activity, R.string.err_network);
				}
			}
		}
	}
}
