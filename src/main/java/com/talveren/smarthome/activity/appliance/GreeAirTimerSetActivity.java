/*
 * Lets the user set or switch off a countdown timer on the device held in
 * GreeApplaction.mControlDevice, stored as total minutes in the StTmr field. onCreate splits that
 * value across an hour wheel and a minute wheel, draws the on/off state, and starts a one-time
 * query of the device clock that offers to sync it with the phone. While the screen is resumed, a
 * Timer polls the device state every five seconds and redraws, but skips any tick while
 * mGreeControlUnit reports a control in progress. Saving sends StTmr with TmrOn/TmrOff flags
 * picked from the power and PM2P5 state, then closes the screen on success.
 */
package com.talveren.smarthome.activity.appliance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GreeAirTimerSetActivity extends TitleActivity{

	/**
	 * Timer length in minutes, as read from or sent to the device, where 0 means no timer. For
	 * example, 90 splits into hour 1 and minute 30.
	 */
	private int mTime;
	private ManageDeviceEntity mSubDevice;

	private WheelView mHourWheelView;
	private WheelView mMinWheelView;
	private int mHour;
	private int mMin;
	private TextView mTimerNameView;
	private Timer mRefreshGreeAcTimer;
	private Button mTypeOffButton;
	private Button mTypeOnButton;

	// 关闭原先的定时器
	private View mCloseTimerView;
	/**
	 * Set only in onCreate, from whether StTmr was nonzero. In initView it decides whether the
	 * open/cancel toggle or the not-set view is shown.
	 */
	private boolean hasTimer;
	/**
	 * With 1, saving sends the wheels' value; with 0, saving sends 0 minutes. The open/cancel
	 * layout toggles it, and initView forces it back to 1 when no timer exists.
	 */
	private int mSwitchState = 1;

	private GreeNewProtocolPackControlUtil mGreeControlUnit;

	private TextView mOpenCancleTimerTView;
	private LinearLayout mOpenCancleTimerLayout;

	private View mNotSetTimerView;
	private GreeElectricalLifeDoAcInfoEntity mGreeEairInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_air_timer_set_layout);
		setTitle(R.string.reservation_edit);
		setBackVisible();
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
		// The control device must already carry its info entity, because it is read immediately
		// below.
		mGreeEairInfo = mSubDevice.getGreeElectricalLifeDoAcInfo();

		mTime = mGreeEairInfo.getStTmr();

		if(mTime == 0){
			hasTimer = false;
		} else {
			hasTimer = true;
		}
		mHour = mTime / 60;
		mMin = mTime % 60;
		// The order is required: views are found before listeners and adapters attach, and
		// adapters are set before initItemWeelView positions the wheels.
		findView();
		setListener();
		initWeelView();
		initView();
		initItemWeelView();
		new QueryDeviceTimerTask().execute();
	}


	private void findView(){
		mHourWheelView = (WheelView)findViewById(R.id.wheel_hour);
		mMinWheelView = (WheelView)findViewById(R.id.wheel_min);
		mTimerNameView = (TextView) findViewById(R.id.timer_name);
		mTypeOffButton = (Button) findViewById(R.id.type_off);
		mTypeOnButton = (Button) findViewById(R.id.type_on);
		mOpenCancleTimerLayout = (LinearLayout) findViewById(R.id.open_cancle_timer_layout);
		mOpenCancleTimerLayout.setVisibility(View.VISIBLE);
		mOpenCancleTimerTView = (TextView) findViewById(R.id.open_cancle_timer_btn);
		mOpenCancleTimerTView.setVisibility(View.VISIBLE);
		mCloseTimerView = findViewById(R.id.close_timer_view);
		mNotSetTimerView = findViewById(R.id.not_set_timer_view);
	}

	private void initWeelView() {
		mHourWheelView.setCyclic(true);
		mMinWheelView.setCyclic(true);

		mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mMinWheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

		mHourWheelView.setVisibleItems(3);
		mMinWheelView.setVisibleItems(3);
	}

	private void setListener(){
		// Save sends the control command first, and initView then redraws from the current state.
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				saveTimer();
				initView();
			}
		});
		mOpenCancleTimerLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mSwitchState = (mSwitchState == 0) ? 1 : 0;
				initView();
			}
		});
	}

		/**
		 * Does nothing if a Timer already exists, so repeated onResume calls never stack pollers.
		 * The request is built and encrypted with the device public key once, and the same pack is
		 * reused on every tick.
		 */
		private void startRefreshGreeAirInfoTimer() {
			if (mRefreshGreeAcTimer == null) {
				QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
				queryStateParam.setMac(mSubDevice.getMac());
				queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.StTmr);
				queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.pow);
				queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.PM2P5);
				queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.TmrOn);
				queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.TmrOff);

				String pack = DecryptUtil.Encrypt(
						JSON.toJSONString(queryStateParam).toString(),
						mSubDevice.getPublicKey());
				final PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(mSubDevice.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

				mRefreshGreeAcTimer = new Timer();
				mRefreshGreeAcTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// 控制过程中不刷新设备状态
						if (!mGreeControlUnit.mInControl) {
							new RefreshGreeAirInfoTask().execute(packInfoParam);
						}

					}
				}, 300, 5000);
			}
		}
		/**
		 * Nulling the field after cancel lets the next onResume build a fresh Timer, because a
		 * cancelled java.util.Timer cannot schedule again.
		 */
		private void stopRefreshGreeAirInfoTimer() {
			if (mRefreshGreeAcTimer != null) {
				mRefreshGreeAcTimer.cancel();
				mRefreshGreeAcTimer = null;
			}
		}

		/**
		 * One poll sends the prepared pack on a worker thread, then on the UI thread decrypts the
		 * reply, merges the returned columns into mGreeEairInfo and redraws.
		 */
		class RefreshGreeAirInfoTask extends AsyncTask<PackInfoParamEntity, Void, PackInfoResultEntity> {

			@Override
			protected PackInfoResultEntity doInBackground(PackInfoParamEntity... params) {
				try {
					// Adds a 300 ms delay before each send; an interruption is only printed and
					// the send still goes out.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return GreeApplaction.mGreeNetWorkUtil.sendData(
						mSubDevice.getMac(), mSubDevice.getSvr(),
						params[0], PackInfoResultEntity.class);
			}

			protected void onPostExecute(PackInfoResultEntity result) {
				if (result != null) {
					String data = null;
					if (result.getI() == 0) {
						data = DecryptUtil.Decrypt(result.getPack(),
								mSubDevice.getPublicKey());
					} else {
						data = DecryptUtil.Decrypt(result.getPack(),
								"YOUR_DEVICE_AES_KEY");
					}

					LogUtil.i("查询设备状态结果", "" + data);
					// A null result from sendData is dropped silently, while a reply that fails to
					// decrypt shows the network error toast.
					if (data != null) {
						QueryDeviceStateResultEntity<?> stateResult = JSON
								.parseObject(data,
										QueryDeviceStateResultEntity.class);
						if (stateResult != null) {
							if (stateResult.getR() == 200) {
								// Checked again here because a control may have started while this
								// request was in flight, and merging would overwrite the state
								// just sent.
								if (!mGreeControlUnit.mInControl) {
									mGreeEairInfo = GreeElectricalLifeFieldInfoEntity.parseDataToElectricalLifeInfo(
											stateResult.getCols(),
											stateResult.getDat(),
											mGreeEairInfo);
									mSubDevice.setGreeElectricalLifeDoAcInfo(mGreeEairInfo);
									// mTime follows the device, but the wheels are not moved here;
									// only the buttons and toggle are redrawn.
									mTime = mGreeEairInfo.getStTmr();
									initView();
								}
							}
						}
					} else {
						CommonUtil.toastShow(GreeAirTimerSetActivity.this,
								R.string.err_network);
					}
				}
			}
		};
	@Override
	protected void onResume() {
		super.onResume();
		initView();
		// Polling runs only between onResume and onPause, so no requests are sent while the screen
		// is hidden.
		startRefreshGreeAirInfoTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRefreshGreeAirInfoTimer();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		// Request code 5 returns a name under INTENT_NAME, which is shown in the timer name view.
		if (requestCode == 5) {
			mTimerNameView.setText(data.getStringExtra("INTENT_NAME"));
		}
	}

	/**
	 * Builds one command with three options held in parallel lists: entry i of p is the value for
	 * entry i of opt, so both must be added in the same order.
	 */
	private void saveTimer(){
		if (mGreeEairInfo == null) {
			return;
		} else {
			if (mSwitchState == 1) {
				// For example, wheels at 2 and 15 give 2*60+15 = 135 minutes.
				mTime = mHourWheelView.getCurrentItem()
						* 60 + mMinWheelView.getCurrentItem();
			} else {
				mTime = 0;
			}
			DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
			param.setSub(mSubDevice.getMac());
			param.getOpt().add(GreeElectricalLifeFieldInfoEntity.StTmr);
			param.getP().add(mTime);
			// When power is 1 and PM2P5 is 0, the timer goes out as an off timer (TmrOn 0, TmrOff
			// 1); otherwise it goes out as an on timer. initView uses the same test to choose
			// which button it shows.
			if (mGreeEairInfo.getPow() == 1 && mGreeEairInfo.getPM2P5() == 0) {
				param.getOpt().add(GreeElectricalLifeFieldInfoEntity.TmrOn);
				param.getP().add(0);
				param.getOpt().add(GreeElectricalLifeFieldInfoEntity.TmrOff);
				param.getP().add(1);
			} else {
				param.getOpt().add(GreeElectricalLifeFieldInfoEntity.TmrOn);
				param.getP().add(1);
				param.getOpt().add(GreeElectricalLifeFieldInfoEntity.TmrOff);
				param.getP().add(0);
			}

				mGreeControlUnit.accesserDialog(mSubDevice, param, null,
						new GreeNewProtocolPackControlUtil.ControlLister() {

							@Override
							public <T> void success(T t) {
								// The local StTmr changes only on success, and
								// GreeAirHomeActivity.isSkip is set before closing. fail leaves
								// the state as it was and keeps the screen open.
								mGreeEairInfo.setStTmr(mTime);
								GreeAirHomeActivity.isSkip = true;
								finish();
							}

							@Override
							public void fail() {

							}
						});
		}
	}

	/**
	 * Wheel indexes equal hour and minute values, because the adapters start at 0.
	 */
	private void initItemWeelView() {
		mHour = mTime / 60;
		mMin = mTime % 60;
		mHourWheelView.setCurrentItem(mHour);
		mMinWheelView.setCurrentItem(mMin);
	}


	/**
	 * Shows and highlights only the off-type or on-type button, using the same power/PM2P5 test as
	 * saveTimer. Without an existing timer it hides the toggle and resets mSwitchState to 1, so a
	 * save uses the wheels.
	 */
	private void initView() {
		if (mGreeEairInfo.getPow() == 1 && mGreeEairInfo.getPM2P5() == 0) {
			mTypeOnButton.setVisibility(View.GONE);
			if (hasTimer == true) {
				mOpenCancleTimerLayout.setVisibility(View.VISIBLE);
				mNotSetTimerView.setVisibility(View.GONE);
			} else {
				mOpenCancleTimerLayout.setVisibility(View.GONE);
				mNotSetTimerView.setVisibility(View.VISIBLE);
				mSwitchState = 1;
			}
			mTypeOffButton.setBackgroundResource(R.drawable.btn_press);
			mTypeOffButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			mTypeOffButton.setVisibility(View.GONE);
			if (hasTimer == true) {
				mOpenCancleTimerLayout.setVisibility(View.VISIBLE);
				mNotSetTimerView.setVisibility(View.GONE);
			} else {
				mOpenCancleTimerLayout.setVisibility(View.GONE);
				mNotSetTimerView.setVisibility(View.VISIBLE);
				mSwitchState = 1;
			}
			mTypeOnButton.setBackgroundResource(R.drawable.btn_press);
			mTypeOnButton.setTextColor(getResources().getColor(R.color.white));
		}
		// State 0 shows the open_timer label and the close-timer view, and state 1 shows
		// close_timer and hides that view.
		if (mSwitchState == 0) {
			mOpenCancleTimerTView.setText(R.string.open_timer);
			mCloseTimerView.setVisibility(View.VISIBLE);
		} else {
			mOpenCancleTimerTView.setText(R.string.close_timer);
			mCloseTimerView.setVisibility(View.GONE);
		}
	}



		/**
		 * One-time read of the device clock column deviceTime; building and encrypting the request
		 * also runs on the worker thread.
		 */
		class QueryDeviceTimerTask extends
				AsyncTask<Void, Void, PackInfoResultEntity> {
			@Override
			protected PackInfoResultEntity doInBackground(Void... params) {
				QueryDeviceStateParamEntity param = new QueryDeviceStateParamEntity();
				param.setMac(mSubDevice.getMac());
				param.getCols().add(GreeElectricalLifeFieldInfoEntity.deviceTime);

				String pack = DecryptUtil.Encrypt(JSON.toJSONString(param).toString(),
						mSubDevice.getPublicKey());
				PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(mSubDevice.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
				return GreeApplaction.mGreeNetWorkUtil.sendData(mSubDevice.getMac(),
						mSubDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);

			}

			@Override
			protected void onPostExecute(PackInfoResultEntity result) {
				super.onPostExecute(result);
				try {
					// Returns early if the screen is closing or the reply is empty. Any exception
					// below, including a time string that fails to parse, is swallowed, so no
					// prompt appears.
					if (isFinishing() || result == null
							|| TextUtils.isEmpty(result.getPack())) {
						return;
					}
					String data = null;
					if (result.getI() == 0) {
						data = DecryptUtil.Decrypt(result.getPack(),
								mSubDevice.getPublicKey());
					} else {
						data = DecryptUtil.Decrypt(result.getPack(),
								"YOUR_DEVICE_AES_KEY");
					}
					if (data != null) {
						QueryDeviceStateResultEntity<String> stateResult = JSON
								.parseObject(data,
										QueryDeviceStateResultEntity.class);
						if (stateResult != null) {
							// Only the first dat entry is read, matching the single column
							// requested.
							String time = stateResult.getDat().get(0);
							LogUtil.i("device time", "" + time);
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date sd = df.parse(time);
							// 设备时间与手机时间相差超过3分钟时提示同步
							if (Math.abs(sd.getTime() - System.currentTimeMillis()) > 3 * 60 * 1000) {
								BLAlert.showAlert(GreeAirTimerSetActivity.this,
										getString(R.string.hint),
										getString(R.string.device_time_diff_hint, time),
										getString(R.string.synchro),
										getString(R.string.not_synchro),
										new BLAlert.OnAlertSelectId() {
											@Override
											public void onClick(int whichButton) {
												// Button index 0 is the sync choice; the other
												// choice does nothing.
												if (whichButton == 0) {
													setDevicePhoneTime();
												}
											}
										});

							}
						}
					}
				} catch (Exception e) {
				}

			}

		}

		/**
		 * Sends the phone's local time as the deviceTime value, in the same pattern the device
		 * reply is parsed with. It uses its own control util instance, which shows the syncing
		 * message.
		 */
		private void setDevicePhoneTime() {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String phoneTime = df.format(new Date(System.currentTimeMillis()));

			DeviceControlParamEntity<String> param = new DeviceControlParamEntity<String>();
			param.setSub(mSubDevice.getMac());
			param.getOpt().add(GreeElectricalLifeFieldInfoEntity.deviceTime);
			param.getP().add(phoneTime);
			GreeNewProtocolPackControlUtil controlUnit = new GreeNewProtocolPackControlUtil(this);
			controlUnit.accesserDialog(mSubDevice, getString(R.string.synchroing), param,
					null, new GreeNewProtocolPackControlUtil.ControlLister() {

						@Override
						public <T> void success(T t) {
							CommonUtil.toastShow(GreeAirTimerSetActivity.this, R.string.synchro_success);
						}

						@Override
						public void fail() {
						}
					});
		}
}
