/*
 * Shows a water heater's state and sends power and timer commands for the device held in
 * GreeApplaction.mControlDevice. onResume redraws from the cached info object, checks for a
 * mode/timer conflict and starts a background thread. That thread polls the device about every
 * five seconds, merges the answer into the shared info object and redraws on the UI thread;
 * onPause stops it. Taps on the mode and temperature views open other screens. A tap on a timer
 * view first queries the timer fields, then opens the timer list.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.GreeHotWaterView;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.TemTextView;

/**
 * 热水器主页面
 */
public class GreeHotWaterHomeActivity extends TitleActivity {
	private ManageDevice mSubDevice;
	/**
	 * Polling thread; it is volatile because the running thread compares itself with this field to
	 * know whether it has been replaced or stopped.
	 */
	private volatile RefreshGreeAcInfoThread mRefreshGreeAcInfoThread;
	/**
	 * Loop flag read by the polling thread; cleared in stopRefreshGreeAcInfoTimer before the
	 * interrupt so an interrupted sleep ends the loop.
	 */
	private volatile boolean mShouldRefresh;
	/**
	 * Cached device state, written by the polling thread and by the timer query, then read by
	 * every redraw; each write is also pushed back into mSubDevice.
	 */
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	private LinearLayout mTemClose;
	private LinearLayout mControlClose;
	private LinearLayout mControl;
	private TemTextView mCloseTem;

	private RelativeLayout mTem;
	private TextView mTimerView;
	private TextView mTimer;
	private TextView mTimer2;
	private TextView mModeValue;
	private TextView mMode;
	private TextView mSetTemTextValue;
	private LinearLayout mSetTemValue;
	private TemTextView mWSenTem;
	private View mError;
	private GreeHotWaterView mColor;
	/**
	 * Zero-padded hour and minute strings filled by showTimer and read right after by initView to
	 * build the timer text.
	 */
	private String mHour;
	private String mMin;
	private View mCloseView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_hotwater_home_layout);
		setTitle(R.string.hotwater_name);
		setBackVisible();
		mGreeControlUnit=new GreeNewProtocolPackControlUnit(this);
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		// Clears the device's lockInfo flag on entry.
		mSubDevice.lockInfo=false;
		// Takes the device's cached state so the first initView can draw before any poll has
		// returned.
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		// Views must be looked up before initView and setListener touch them.
		findView();
		initView();
		setListener();
	}

	private void findView() {
		mColor = (GreeHotWaterView) findViewById(R.id.ghwv_color);
		mError = findViewById(R.id.err_float_view);
		mTem = (RelativeLayout) findViewById(R.id.hotwater_info_layout);
		mControl = (LinearLayout) findViewById(R.id.ll_control);
		mTemClose = (LinearLayout) findViewById(R.id.close_hotwater_layout);
		mControlClose = (LinearLayout) findViewById(R.id.ll_control_close);
		mSetTemValue = (LinearLayout) findViewById(R.id.ll_set_sum);
		mCloseView=findViewById(R.id.close_device_view);
		mCloseTem = (TemTextView) findViewById(R.id.close_temp_view);
		mCloseTem.setControlWhite(true);
		mTimerView = (TextView) findViewById(R.id.tv_hotwater_timer);
		mModeValue = (TextView) findViewById(R.id.tv_hotwater_mode);
		mMode = (TextView) findViewById(R.id.tv_mode);
		mTimer = (TextView) findViewById(R.id.tv_timer);
		mTimer2 = (TextView) findViewById(R.id.tv_timer1);
		mSetTemTextValue = (TextView) findViewById(R.id.tv_set_tem_value);
		mWSenTem = (TemTextView) findViewById(R.id.ttv_wsentem);
		mWSenTem.setControlWhite(true);
	}

	private void initView() {
		setTitle(mSubDevice.getDeviceName());
		// An error value of 1 shows only the error overlay and returns early, leaving the other
		// layouts as they were.
		if (mGreeAcInfo.getWerr() == 1) {
			mError.setVisibility(View.VISIBLE);
		} else {
			mError.setVisibility(View.GONE);
			// Recolours the gauge from the sensor readings on every redraw that has no error.
			runOnUiThread(mRunnable);
			if (mGreeAcInfo.getPower() == 1) {
				//开机
				mTem.setVisibility(View.VISIBLE);
				mControl.setVisibility(View.VISIBLE);
				mTemClose.setVisibility(View.GONE);
				mControlClose.setVisibility(View.GONE);
				mCloseView.setVisibility(View.GONE);
				mImageRightButton.setImageResource(R.drawable.btn_open);
				// A set value of 0 leaves the previous text; otherwise it is divided by ten with
				// integer division, so 555 shows as 55.
				if (mGreeAcInfo.getWsetTmp() != 0) {
					mSetTemTextValue.setText(String.valueOf(mGreeAcInfo.getWsetTmp() / 10));
				}
				// The raw reading is shown less 100, so a raw 145 displays as 45.
				mWSenTem.setValue(mGreeAcInfo.getWatTmp() - 100);
				// Mode values other than 0, 1 and 2 leave the label text unchanged.
				switch (mGreeAcInfo.getWmod()) {
				case 0:
					mModeValue.setText(R.string.hotwater_mode_normal);
					break;
				case 1:
					mModeValue.setText(R.string.hotwater_mode_save);
					break;
				case 2:
					mModeValue.setText(R.string.hotwater_mode_fast);
					break;
				}
				//开机显示定时状态
				if (mGreeAcInfo.getWschOn() == 1) {
					// Fills mHour and mMin before they are used in the string below.
					showTimer(mGreeAcInfo.getWschOnMin());
					mTimerView.setVisibility(View.VISIBLE);
					mTimerView.setText(getString(R.string.hotwater_timer_outlook_open, mHour, mMin));
				} else {
					mTimerView.setVisibility(View.GONE);
				}
			} else {
				mTem.setVisibility(View.GONE);
				mControl.setVisibility(View.GONE);
				mTemClose.setVisibility(View.VISIBLE);
				mControlClose.setVisibility(View.VISIBLE);
				mCloseView.setVisibility(View.VISIBLE);
				mImageRightButton.setImageResource(R.drawable.btn_close_white);
				mCloseTem.setValue(mGreeAcInfo.getWatTmp() - 100);
			}
		}
	}

	private void setListener() {
		// Power toggle: the layout is flipped at once from the current cached power, then the
		// opposite power value is sent. Success flips the cached power to match. Failure redraws
		// from the unchanged cache, which undoes the early flip.
		setControlButtonOnClick(new OnSingleClickListener() {
			public void doOnClick(View paramView) {
				if (mGreeAcInfo != null) {
					if (mGreeAcInfo.getPower() == 1) {
						//开机 --> 关机
						mTem.setVisibility(View.GONE);
						mControl.setVisibility(View.GONE);
						mTemClose.setVisibility(View.VISIBLE);
						mControlClose.setVisibility(View.VISIBLE);
						mCloseView.setVisibility(View.VISIBLE);
						mCloseTem.setValue(mGreeAcInfo.getWatTmp() - 100);
						mImageRightButton.setImageResource(R.drawable.btn_close_white);
					} else {
						//关机 --> 开机
						mTem.setVisibility(View.VISIBLE);
						mControl.setVisibility(View.VISIBLE);
						mTemClose.setVisibility(View.GONE);
						mControlClose.setVisibility(View.GONE);
						mCloseView.setVisibility(View.GONE);
						mImageRightButton.setImageResource(R.drawable.btn_open);
						mWSenTem.setValue(mGreeAcInfo.getWatTmp() - 100);
					}
				}
				DeviceControlParam<Integer> param=new DeviceControlParam<Integer>();
				param.getOpt().add(GreeAcFieldInfo.Pow);
				// Power is read before the command completes, so the value sent is the opposite of
				// the cached state: cached 1 sends 0, and anything else sends 1.
				param.getP().add(mGreeAcInfo.getPower() == 1 ? 0 : 1);
				mGreeControlUnit.accesser(mSubDevice,param, null,new GreeNewProtocolPackControlUnit.ControlLister() {
					@Override
					public <T> void success(T t) {
						mGreeAcInfo.setPower(mGreeAcInfo.getPower() == 1 ? 0 : 1);
					}
					@Override
					public void fail() {
						initView();
					}
				});
			}
		});
		mMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				toActivity(GreeHotWaterModeSetActivity.class);
			}
		});
		mTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Both timer views start a fresh query task, because an AsyncTask instance can
				// only be executed once.
				new ToTimerActivityTask().execute();
			}
		});
		mTimer2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				new ToTimerActivityTask().execute();
			}
		});
		mSetTemValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// 设置温度
				toActivity(GreeHotWaterTempSetActivity.class);
			}
		});
		mModeValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//设置模式
				toActivity(GreeHotWaterModeSetActivity.class);
			}
		});
	}

	/**
	 * Sets the gauge from the high and low sensor values, each less 100. When the sensor count is
	 * 0, the low value is used for both ends.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (mGreeAcInfo.getWsenNub() == 0) {
				mColor.setLgs(mGreeAcInfo.getWsenTmpL() - 100, mGreeAcInfo.getWsenTmpL() - 100);
			} else {
				mColor.setLgs(mGreeAcInfo.getWsenTmpH() - 100, mGreeAcInfo.getWsenTmpL() - 100);
			}
			mColor.invalidate();
		}
	};

	private void startRefreshGreeAcInfoTimer() {
		// Does nothing if a thread already exists, so repeated resumes never start a second
		// poller.
		if (mRefreshGreeAcInfoThread == null) {
			mShouldRefresh = true;
			mRefreshGreeAcInfoThread = new RefreshGreeAcInfoThread();
			mRefreshGreeAcInfoThread.start();
		}
	}

	private void stopRefreshGreeAcInfoTimer() {
		if (mRefreshGreeAcInfoThread != null) {
			mShouldRefresh = false;
			// Clearing the flag and the field lets the thread leave its loop either way: the
			// interrupt cuts short its sleep, and the loop check sees that this field no longer
			// points to it.
			mRefreshGreeAcInfoThread.interrupt();
			mRefreshGreeAcInfoThread = null;
		}
	}

	private <T> void toActivity(Class<T> paramClass) {
		Intent Intent1 = new Intent();
		Intent1.setClass(this, paramClass);
		startActivity(Intent1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the cache first, since sub-screens may have changed it while this one was
		// hidden.
		initView();
		fastMutexTimerWater();
		startRefreshGreeAcInfoTimer();
	}

	/**
	 * 当且仅当快速模式下，定时1开才会出现两个定时互斥。
	 */
	private void fastMutexTimerWater() {
		// The alert appears only when the mode is 2 and timer 1 is on. Confirming (button 0) sends
		// a single command turning timers 1, 2 and 3 off. The cache is zeroed only after success,
		// and a failure redraws. Button 1 just closes the alert.
		if (mGreeAcInfo.getWmod() == 2 && mGreeAcInfo.getWtmr1() == 1) {
			BLAlert.showAlert(this, R.string.hotwater_timer_fast_mutex, new BLAlert.OnAlertSelectId() {
				public void onClick(final int whichButton) {
					switch (whichButton) {
					case 0:
						// 确认按钮
						DeviceControlParam<Integer> param=new DeviceControlParam<Integer>();
						param.getOpt().add(GreeAcFieldInfo.Wtmr1);
						param.getP().add(0);
						param.getOpt().add(GreeAcFieldInfo.Wtmr2);
						param.getP().add(0);
						param.getOpt().add(GreeAcFieldInfo.Wtmr3);
						param.getP().add(0);
						mGreeControlUnit.accesser(mSubDevice, param,null,new GreeNewProtocolPackControlUnit.ControlLister() {
							@Override
							public void fail() {
								initView();
							}
							@Override
							public <T> void success(T paramT) {
								mGreeAcInfo.setWtmr1(0);
								mGreeAcInfo.setWtmr2(0);
								mGreeAcInfo.setWtmr3(0);
							}
						});
						break;
					case 1:
						break;
					}
				}
			});
		}
	}

	private void showTimer(int Timer) {
		//根据开或关的定时时间，设置分钟以及小时的时间显示。
		if (Timer == 0) {
			mHour = "00";
			mMin = "00";
		} else {
			if (Timer / 60 < 10) {
				mHour = "0" + Timer / 60;
			} else {
				mHour = String.valueOf(Timer / 60);
			}
			if (Timer % 60 >= 10) {
				mMin = String.valueOf(Timer % 60);
			} else {
				mMin = "0" + Timer % 60;
			}
		}
	}

	private class RefreshGreeAcInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The request is built once, before the loop, and reused for every poll.
			QueryDeviceStateParam queryStateParam=new QueryDeviceStateParam();
			queryStateParam.setMac(mSubDevice.getMac());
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
			queryStateParam.getCols().add(GreeAcFieldInfo.WatTmp);
			queryStateParam.getCols().add(GreeAcFieldInfo.Werr);
			// The query is serialised to JSON and encrypted with the device's key before being
			// wrapped in the outer packet.
			String pack=DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam),mSubDevice.getPublicKey());
			PackInfoParam packInfoParam=new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			try {
				// Short delay before the first poll. An interrupt here is swallowed, and the loop
				// condition then decides whether to run.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Stops when polling is switched off or when a newer thread has replaced this one in
			// the field.
			while (mShouldRefresh && mRefreshGreeAcInfoThread == this) {
				try {
					PackInfoResult result=GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(),mSubDevice.getSvr(),packInfoParam,PackInfoResult.class);
					if (result != null) {
						String data=null;
						// The reply's i value picks the key: 0 uses the device key, any other
						// value uses the fixed key string.
						if(result.getI()==0){
							 data=DecryptUnit.Decrypt(result.getPack(),mSubDevice.getPublicKey());
						}else{
							 data=DecryptUnit.Decrypt(result.getPack(),"GENERIC_KEY_PLACEHOLDER");
						}
						LogUnit.i("查询设备状态结果", data+"");
						if (data != null) {
							QueryDeviceStateResult<?> stateResult=JSON.parseObject(data, QueryDeviceStateResult.class);
							if(stateResult!=null){
								// Poll results are dropped while a control command is in progress,
								// so a stale reading cannot overwrite values just sent. The flag
								// is checked again before posting the redraw.
								if(!mGreeControlUnit.mInControl){
									mGreeAcInfo=GreeAcFieldInfo.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(),mGreeAcInfo);
									mSubDevice.setGreeAcInfo(mGreeAcInfo);
									if(mGreeControlUnit.mInControl==false){
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												initView();
											}
										});
									}
								}
							}
						}
					}
					// Waits five seconds between polls. An interrupt jumps to the catch, and the
					// loop then re-checks its condition.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Queries only the schedule and the three timers with their minute values, shows a progress
	 * dialog meanwhile, and opens the timer list only when a reply was parsed.
	 */
	private class ToTimerActivityTask extends AsyncTask<Void, Void, QueryDeviceStateResult> {

		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeHotWaterHomeActivity.this);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}

		@Override
		protected QueryDeviceStateResult doInBackground(Void... params) {
			QueryDeviceStateParam queryStateParam=new QueryDeviceStateParam();
			queryStateParam.setMac(mSubDevice.getMac());
			queryStateParam.getCols().add(GreeAcFieldInfo.WschOn);
			queryStateParam.getCols().add(GreeAcFieldInfo.WschOnMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.WschOff);
			queryStateParam.getCols().add(GreeAcFieldInfo.WschOffMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.Wtmr1);
			queryStateParam.getCols().add(GreeAcFieldInfo.Wtmr1Min);
			queryStateParam.getCols().add(GreeAcFieldInfo.Wtmr2);
			queryStateParam.getCols().add(GreeAcFieldInfo.Wtmr2Min);
			queryStateParam.getCols().add(GreeAcFieldInfo.Wtmr3);
			queryStateParam.getCols().add(GreeAcFieldInfo.Wtmr3Min);
			String pack=DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam),mSubDevice.getPublicKey());
			PackInfoParam packInfoParam=new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult result=GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(),mSubDevice.getSvr(),packInfoParam,PackInfoResult.class);
			if (result != null) {
				String data=null;
				if(result.getI()==0){
					 data=DecryptUnit.Decrypt(result.getPack(),mSubDevice.getPublicKey());
				}else{
					 // Same key choice as the polling thread: i other than 0 selects the fixed
					 // key.
					 data=DecryptUnit.Decrypt(result.getPack(),"GENERIC_KEY_PLACEHOLDER");
				}
				if (data != null) {
					return JSON.parseObject(data, QueryDeviceStateResult.class);
					
				}
			}
			// Null covers a missing reply, a null decrypt result and a null parse; onPostExecute
			// treats any of them as a network error.
			return null;
		}

		@Override
		protected void onPostExecute(QueryDeviceStateResult result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on both success
			// and failure.
			myProgressDialog.dismiss();
			if (result != null) {
				// Merges the timer fields into the cached state and stores it on the device before
				// the timer list screen opens.
				mGreeAcInfo=GreeAcFieldInfo.parseDataToAcInfo(result.getCols(),result.getDat(), mGreeAcInfo);
				mSubDevice.setGreeAcInfo(mGreeAcInfo);
				toActivity(GreeHotWaterTimerListActivity.class);
			} else {
				CommonUnit.toastShow(GreeHotWaterHomeActivity.this, R.string.err_network);
			}
		}
	}
	
}
