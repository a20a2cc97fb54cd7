/*
 * Shows and controls one dehumidifier: it reads the device state cached on the application's
 * selected device, draws it in initView, and sends changes (power, target humidity, pump,
 * filter-clean reset, continuous-dry mode) through GreeNewProtocolPackControlUtil or PowerManager.
 * Most buttons update the screen first and then send the command; success flips the cached field
 * in mCSJinfo, and failure calls initView to redraw from the unchanged cache. While the screen is
 * resumed, a background thread polls the device about every five seconds and replaces mCSJinfo
 * unless a control command is in flight. Each resume also queries whether any timer exists, to
 * show or hide the timer icon.
 */
package com.talveren.smarthome.activity.appliance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.talveren.smarthome.activity.ac.GreeDomesticAcTimerListActivity;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.entity.GreeQueryTimerParmEntity;
import com.talveren.smarthome.entity.GreeQueryTimerResultEntity;
import com.talveren.smarthome.manager.PowerManager;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil.ControlLister;
import com.talveren.smarthome.view.TemTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GreeElectricalLifeCSJHomeActivity extends TitleActivity  {
	private TextView CSJmode;
	private TemTextView CSJwet;
	private TextView mcontinue_dry;
	private View mVAcClose, mVAcOpen;
	private View mErrFloatView, mCloseFloatView;
	private Button mWetAddButton, mWetSubtractButton, mWaterPumpButton,
			mCleanResetButton, mDryCotinueButton ,mTimer2Button;
	private ImageView percentIcon ,timerIcon ,pumpIcon ,cleanIcon ,flowIcon;

	private FrameLayout continueDryIcon;
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	/**
	 * Last humidity percentage derived from the cached level by initView; the dry-continue button
	 * restores it when leaving continuous-dry mode.
	 */
	private int CSJWetValue;
	/**
	 * Volatile because the polling thread reads it while the UI thread clears it in onPause.
	 */
	private volatile boolean mShouldRefresh; // 是否进入后台更新状态的标记
	private volatile RefreshCSJInfoThread mRefreshCSJInfoThread; // 后台刷新除湿机状态的线程

	/**
	 * Humidity percentages run from MIN_WET up to MAX_WET + 60, that is 30 to 90 in steps of 5,
	 * matching device levels 3 to 15 in computeWetValue.
	 */
	private final int MIN_WET = 30;
	private final int MAX_WET = 30;
	GreeElectricalLifeDoAcInfoEntity mCSJinfo;
	private ManageDeviceEntity manageDevice;
	/**
	 * True from the first +/- tap until the humidity command answers; while set, initView and
	 * setWet keep the user's pending value instead of the polled one.
	 */
	private boolean mInControlWet = false;
	private int currentValue = MIN_WET; // 当前设定的湿度值
	/**
	 * Debounce timer for humidity taps, replaced on every tap.
	 */
	private Timer mTimerWet;
	private volatile ArrayList<GreeDomestiTimerInfoEntity> mAllTimerList = new ArrayList<>();
	PowerManager powerManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_dehumidifier_home_layout);
		setBackVisible();
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
		powerManager = new PowerManager(mGreeControlUnit);
		// The device to control is taken from the application-wide mControlDevice, so it must be
		// set before this screen starts; its cached info object is read here and later replaced by
		// polling.
		manageDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		manageDevice.lockInfo = false;
		mCSJinfo = manageDevice.getGreeElectricalLifeDoAcInfo();
		findView();
		setListener();
		// initView below sets the title button again from the same pow value, so its choice is the
		// one that stays on screen.
		if (mCSJinfo.getPow() == 1) {
			mImageRightButton.setImageResource(R.drawable.btn_open);
			mImageRightWord.setText(R.string.switch_off);
		} else {
			mImageRightButton.setImageResource(R.drawable.btn_add_white);
			mImageRightWord.setText(R.string.switch_on);
		}
		initView(); // 初始化除湿机信息
	
	}

	private void findView() {
		mErrFloatView = findViewById(R.id.err_float_view);
		CSJmode = (TextView) findViewById(R.id.ac_mode);
		// 初始化湿度数值
		CSJwet = (TemTextView) findViewById(R.id.ac_tem);
		mcontinue_dry = (TextView) findViewById(R.id.continue_dry);
		mVAcClose = findViewById(R.id.v_ac_close);
		mVAcOpen = findViewById(R.id.v_ac_open);
		mCloseFloatView = findViewById(R.id.close_float_view);
		mWetAddButton = (Button) findViewById(R.id.btn_tem_add);
		mWetSubtractButton = (Button) findViewById(R.id.btn_tem_subtract);
		mWaterPumpButton = (Button) findViewById(R.id.btn_water_pump);
		mCleanResetButton = (Button) findViewById(R.id.btn_clean_reset);
		mDryCotinueButton = (Button) findViewById(R.id.btn_dry_continue);
		mTimer2Button = (Button) findViewById(R.id.btn_timer2);
		percentIcon = (ImageView) findViewById(R.id.ac_tem_unit);
		timerIcon = (ImageView) findViewById(R.id.icon_csj_timer);
		continueDryIcon = (FrameLayout) findViewById(R.id.ac_info_layout);
		pumpIcon = (ImageView) findViewById(R.id.shuiben_icon);
		cleanIcon = (ImageView) findViewById(R.id.qingxi_icon);
		flowIcon = (ImageView) findViewById(R.id.shuiman_icon);
	}

	private void setListener() { // 除湿机设置监听事件
		CSJmode.setOnClickListener(new OnSingleClickListener() { // 单击事件

					@Override
					public void doOnClick(View v) {
						if (mCSJinfo != null) {
							// In continuous-dry mode (Dmod 1) the fan speed is fixed at high, so
							// the mode editor is not opened.
							if (mCSJinfo.getDmod() != 1) {
								toActivity(GreeElectricalLifeCSJModeSetActivity.class); // 转换
																						// 风速
							}
						} else {
							CommonUtil.toastShow(
									GreeElectricalLifeCSJHomeActivity.this,
									R.string.wind_tip);
						}
					}
				});
		CSJwet.setOnClickListener(new OnSingleClickListener() { // 单击事件

					@Override
					public void doOnClick(View v) {
						if(mCSJinfo !=null){
							if(mCSJinfo.getDmod() != 1){
								toActivity(GreeElectricalLifeCSJWetSetActivity.class);
							}
						}
					}
				});

		// 加湿按键事件
		mWetAddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 if(mCSJinfo.getDmod()!=1){
					 // Level 15 is 90%, the top; level 3 (30%) is the bottom checked by the
					 // subtract button. These checks use the last confirmed level, and setWet also
					 // clamps the pending value.
					 if(mCSJinfo.getDwet() != 15){
						 setWet(true);
					 }
				 }
			}
		});
		// 减湿按键
		mWetSubtractButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mCSJinfo.getDmod()!=1){
					if(mCSJinfo.getDwet() != 3){
						 setWet(false);
					 }
				 }
			}
		});

		// 开关状态设置
		setControlButtonOnClick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// 开关状态设置,调用
				if (mCSJinfo != null) {
					// The view switches first to the state being requested; mCSJinfo keeps the old
					// pow until the command succeeds, so a failure can redraw the old state with
					// initView.
					if (mCSJinfo.getPow() == 1) {
						mVAcClose.setVisibility(View.VISIBLE);
						mVAcOpen.setVisibility(View.GONE);
						mCloseFloatView.setVisibility(View.VISIBLE);
						mImageRightButton
								.setImageResource(R.drawable.btn_close_white);
						mImageRightWord.setText(R.string.switch_on);
					} else {
						mVAcClose.setVisibility(View.GONE);
						mVAcOpen.setVisibility(View.VISIBLE);
						mCloseFloatView.setVisibility(View.GONE);
						mImageRightButton.setImageResource(R.drawable.btn_open);
						mImageRightWord.setText(R.string.switch_off);
					}
					// Requests the opposite of the current pow: 1 gives 0, and anything else gives
					// 1.
					powerManager.controlDomesticAcPower(manageDevice, mCSJinfo.getPow() != 1 ? 1 : 0, true, new PowerManager.PowerResultListener() {
						@Override
						public void onSuccess() {
							mCSJinfo.setPow(mCSJinfo.getPow()== 1 ? 0 : 1);
						}

						@Override
						public void onFail() {
							initView();
						}
					});
				}
			}
		});
		// 水泵
		mWaterPumpButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Same optimistic pattern: the icon flips now, and the cached Dpump flips only on
				// success.
				if (mCSJinfo.getDpump() == 1) {
					mWaterPumpButton.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.shuiben, 0, 0);
					pumpIcon.setVisibility(View.INVISIBLE);
				} else {
					mWaterPumpButton.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.shuiben_on, 0, 0);
					pumpIcon.setVisibility(View.VISIBLE);
				}
				DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
				param.getOpt().add(
						GreeElectricalLifeFieldInfoEntity.Dpump);
				param.getP().add(mCSJinfo.getDpump() != 1 ? 1 : 0);
				mGreeControlUnit.accesser(manageDevice, param, null,
						new ControlLister() {
							@Override
							public <T> void success(T t) {
								mCSJinfo.setDpump(mCSJinfo
										.getDpump() == 1 ? 0 : 1);
							}

							@Override
							public void fail() {
								initView();
							}
						});
			}
		});

		// 清洗复位
		mCleanResetButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Only an active filter-clean flag (1) can be reset; the command writes 0, and
				// taps while it is not 1 do nothing.
				if (mCSJinfo.getDfltr() == 1) {
					mCleanResetButton.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.clean_off, 0, 0);
					cleanIcon.setVisibility(View.GONE);
					DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
					param.getOpt().add(
							GreeElectricalLifeFieldInfoEntity.Dfltr);
					param.getP().add(0);
					mGreeControlUnit.accesser(manageDevice, param, null,
							new ControlLister() {
								@Override
								public <T> void success(T t) {
									mCSJinfo.setDfltr(0);
								}

								@Override
								public void fail() {
									initView();
								}
							});
				}
			}
		});
		// 除湿机的干衣按钮事件
		mDryCotinueButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Going from Dmod 0 to 1 enters continuous-dry: the humidity number is hidden and
				// the fan speed is shown as high, matching the WdSpd 5 sent below.
				if (mCSJinfo.getDmod() == 0) {
					mDryCotinueButton.setCompoundDrawablesWithIntrinsicBounds(
							0, R.drawable.dry_continue_on, 0, 0);
					continueDryIcon
							.setBackgroundResource(R.drawable.dehumidifier_info_bg_1);
					CSJwet.setText("");
					mcontinue_dry.setVisibility(View.VISIBLE);
					percentIcon.setVisibility(View.GONE);
					CSJmode.setText(getResources().getString(R.string.csj_high_wind));  //切换到高湿模式的时候风速直接调整为高风
				} else {
					mDryCotinueButton.setCompoundDrawablesWithIntrinsicBounds(
							0, R.drawable.dry_continue_off, 0, 0);
					continueDryIcon
							.setBackgroundResource(R.drawable.dehumidifier_info_bg);
					CSJwet.setValue(CSJWetValue);
					percentIcon.setVisibility(View.VISIBLE);
					mcontinue_dry.setVisibility(View.GONE);
				}
				DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
				param.getOpt().add(GreeElectricalLifeFieldInfoEntity.Dmod);
				// Leaving continuous-dry sends only Dmod 0; entering sends Dmod 1 plus WdSpd 5 in
				// the same command, paired by position in the opt and p lists.
				if (mCSJinfo.getDmod() == 1) {
					param.getP().add(0);
				} else if (mCSJinfo.getDmod() == 0) {
					param.getP().add(1);
					//2.加入风速信息
					param.getOpt().add(GreeElectricalLifeFieldInfoEntity.WdSpd);
					param.getP().add(5);
				}
				mGreeControlUnit.accesser(manageDevice, param, null,
						new ControlLister() {
							@Override
							public <T> void success(T t) {
								// On success the cache mirrors both fields sent, so the next
								// initView shows high fan without waiting for polling.
								mCSJinfo.setDmod(mCSJinfo.getDmod() == 0 ? 1 : 0);
								if(mCSJinfo.getDmod() == 1){
									mCSJinfo.setWdSpd(5);
								}
							}

							@Override
							public void fail() {
								initView();
							}
						});
			}
		});

		mTimer2Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(GreeElectricalLifeCSJHomeActivity.this, GreeDomesticAcTimerListActivity.class);
				startActivity(intent);
			}
		});
	}

	
	/**
	 * Redraws the controls from mCSJinfo; it is the place that turns cached device fields into UI,
	 * used at start, after each poll, and to undo an optimistic change when a command fails.
	 */
	private void initView() {
		setTitle(manageDevice.getDeviceName());
		if (mCSJinfo != null) {
			if (mCSJinfo.getPow() == 0) { //判断开关状态
				mVAcClose.setVisibility(View.VISIBLE);
				mVAcOpen.setVisibility(View.GONE);
				mCloseFloatView.setVisibility(View.VISIBLE);
				mImageRightButton.setImageResource(R.drawable.btn_close_white);
				mImageRightWord.setText(R.string.switch_on);
			} else {
				mVAcClose.setVisibility(View.GONE);
				mVAcOpen.setVisibility(View.VISIBLE);
				mCloseFloatView.setVisibility(View.GONE);
				mImageRightButton.setImageResource(R.drawable.btn_open);
				mImageRightWord.setText(R.string.switch_off);
			}
			String wind = "";       //风速
			if(mCSJinfo.getDmod() !=1){
				// Only speeds 0, 1, 3 and 5 have a label; any other value leaves the text empty.
				switch (mCSJinfo.getWdSpd()) {
				case 0:
					wind = getResources().getString(R.string.auto_wind);
					break;
				case 1:
					wind = getResources().getString(R.string.csj_low_wind);  //低风
					break;
				case 3:
					wind = getResources().getString(R.string.middle_wind);
					break;
				case 5:
					wind = getResources().getString(R.string.csj_high_wind);
					break;
				}	
			}else{
				wind = getResources().getString(R.string.csj_high_wind);
			}
			
			CSJmode.setText(wind);

			// Skipped while a humidity change is pending, so polling does not overwrite the number
			// the user just chose.
			if (!mInControlWet) {
				CSJWetValue = computeWetValue(mCSJinfo.getDwet());  
				// 初始化湿度
				if(mCSJinfo.getDmod() != 1){
					if(CSJWetValue<=90 && CSJWetValue>=30){     //湿度等级=3为30%，=15为90%
						CSJwet.setValue(CSJWetValue);
						percentIcon.setVisibility(View.VISIBLE);
						mcontinue_dry.setVisibility(View.GONE);
					}
				}else{
					CSJwet.setText("");
					mcontinue_dry.setVisibility(View.VISIBLE);
					percentIcon.setVisibility(View.GONE);
				}
				
			}
			// 初始化干衣使能按键
			if (mCSJinfo.getDmod() == 1) {              //如果干衣按钮的模式=1，就是高湿模式
				mDryCotinueButton
						.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.dry_continue_on, 0, 0);
				continueDryIcon
						.setBackgroundResource(R.drawable.dehumidifier_info_bg_1);    //按钮改变，背景也改变
				CSJwet.setText("");
				mcontinue_dry.setVisibility(View.VISIBLE);
				percentIcon.setVisibility(View.GONE);								//隐藏百分比的提示符
			} else if (mCSJinfo.getDmod() == 0) {
				mDryCotinueButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.dry_continue_off, 0, 0);
				continueDryIcon
						.setBackgroundResource(R.drawable.dehumidifier_info_bg);
			}
			// 初始化水泵按键
			if (mCSJinfo.getDpump() == 1) {
				mWaterPumpButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.shuiben_on, 0, 0);
				pumpIcon.setVisibility(View.VISIBLE);
			} else {
				mWaterPumpButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.shuiben, 0, 0);
				pumpIcon.setVisibility(View.GONE);
			}

			// 初始化清洗按键
			if (mCSJinfo.getDfltr() != 1) {
				mCleanResetButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.clean_off, 0, 0);
				cleanIcon.setVisibility(View.GONE);
			} else {
				mCleanResetButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.clean_on, 0, 0);
				cleanIcon.setVisibility(View.VISIBLE);
			}
			 // Water-full state is display-only; no button here changes it.
			 if (mCSJinfo.getDwatFul() == 1) {
		            flowIcon.setVisibility(View.VISIBLE);
		        } else {
		            flowIcon.setVisibility(View.GONE);
		        }
		}
		
	}

	/**
	 * 设置定数
	 */
	private void setWet(final boolean add) {
		// 初始化当前湿度
		if (!mInControlWet) {
			// A new adjustment starts from the confirmed level; further taps before the command is
			// sent keep building on currentValue.
			currentValue = computeWetValue(mCSJinfo.getDwet());
		}
		// 修改湿度的设定数值
		if (add) {
			currentValue += 5;
		} else {
			currentValue -= 5;
		}
		// Clamp example: at 90% another + gives 95, clamped back to 90; at 30% a − gives 25,
		// raised to 30.
		if (currentValue <= MIN_WET) {
			currentValue = MIN_WET; // 小于最小值，定数
		} else if (currentValue >= MAX_WET + 60) {
			currentValue = MAX_WET + 60;
		}
		CSJwet.setValue(currentValue);
		percentIcon.setVisibility(View.VISIBLE);
		mInControlWet = true;
		// Each tap cancels the pending send and restarts a 600 ms wait, so a burst of taps sends
		// one command with the final value.
		if (mTimerWet != null) {
			mTimerWet.cancel();
		}
		mTimerWet = new Timer();
		mTimerWet.schedule(new TimerTask() {
			@Override
			public void run() {
				mTimerWet = null;
				final DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
				// Converts percent to device level, the inverse of computeWetValue for 30 to 90:
				// 60% gives (60 − 30) / 5 + 3 = 9.
				final int value = (currentValue - 30) / 5 + 3;
				param.getOpt().add(GreeElectricalLifeFieldInfoEntity.Dwet);
				param.getP().add(value);
				// The timer task runs on its own thread, so the command and any view changes are
				// posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mGreeControlUnit.accesserDialog(manageDevice, param,  null,
						    new ControlLister() {
							@Override
							public <T> void success(T t) {
								mInControlWet = false;
								mCSJinfo.setDwet(value);
							}

							@Override
							public void fail() {
								// On failure the display goes back to the percentage of the last
								// confirmed level.
								mInControlWet = false;
								int value = computeWetValue(mCSJinfo.getDwet());
								CSJwet.setValue(value);
								percentIcon.setVisibility(View.VISIBLE);
							}
						});
					}
				});
			}
		}, 600);
	}

	/**
	 * Maps a device humidity level to percent: levels 0 to 3 give 30, and levels 4 to 15 give 30 +
	 * 5 × (level − 3), so level 9 gives 60; any other level falls back to 30.
	 */
	private int computeWetValue(int wet) {
		int CSJWetValue = 30;
		switch (wet) {
		case 0:
			CSJWetValue = 30;
			break;
		case 1:
			CSJWetValue = 30;
			break;
		case 2:
			CSJWetValue = 30;
			break;
		case 3:
			CSJWetValue = 30;
			break;
		case 4:
			CSJWetValue = 35;
			break;
		case 5:
			CSJWetValue = 40;
			break;
		case 6:
			CSJWetValue = 45;
			break;
		case 7:
			CSJWetValue = 50;
			break;
		case 8:
			CSJWetValue = 55;
			break;
		case 9:
			CSJWetValue = 60;
			break;
		case 10:
			CSJWetValue = 65;
			break;
		case 11:
			CSJWetValue = 70;
			break;
		case 12:
			CSJWetValue = 75;
			break;
		case 13:
			CSJWetValue = 80;
			break;
		case 14:
			CSJWetValue = 85;
			break;
		case 15:
			CSJWetValue = 90;
			break;
		}
		return CSJWetValue;
	}

	/**
	 * 无传参跳转
	 *
	 * @param activity
	 */
	private <T> void toActivity(Class<T> activity) {
		Intent intent = new Intent();
		intent.setClass(this, activity);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Polling and the timer query start again on every resume; onPause stops only the polling
		// thread.
		startRefreshCSJInfoTimer();
		new QueryTimerListTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRefreshCSJInfoTimer();
	}

	/**
	 * 【方法摘要】 启动线程，刷新CSJ当前信息
	 */
	private void startRefreshCSJInfoTimer() {
		// Guarded so repeated resumes do not start a second poller.
		if (mRefreshCSJInfoThread == null) {
			mShouldRefresh = true;
			// 后台刷新除湿机信息
			mRefreshCSJInfoThread = new RefreshCSJInfoThread();  //启动线程
			mRefreshCSJInfoThread.start();
		}
	}

	/**
	 * 【方法摘要】 结束线程，关闭刷新CSJ当前信息
	 */
	private void stopRefreshCSJInfoTimer() {
		if (mRefreshCSJInfoThread != null) {   //不为空的时候才能停止
			mShouldRefresh = false;   //停止刷新的时候，将是否刷新的识别值定为false
			mRefreshCSJInfoThread.interrupt();  //该方法实际上只是把该线程的“中断状态”置为 true
			// Clearing the field also ends the loop, since the thread checks that it is still the
			// current poller; the next onResume starts a fresh thread.
			mRefreshCSJInfoThread = null;

		}
	}

	/**
	 * 【类摘要】 用于在后台刷新CSJ当前信息的线程
	 */
	private class RefreshCSJInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			// 准备并发送查询设备状态命令
			QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
			// The query packet is built once and resent unchanged on each poll: it asks for the
			// seven fields initView reads, encrypted with the device public key.
			queryStateParam.setMac(manageDevice.getMac());
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Pow);  //查看除湿机的各个参数
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Dwet); 
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.WdSpd);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Dpump); 
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Dfltr);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Dmod);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.DwatFul);
			String pack = DecryptUtil.Encrypt(
					JSON.toJSONString(queryStateParam),
					manageDevice.getPublicKey());
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(manageDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			try {
				// Short delay before the first poll; an interrupt here is caught, and the loop
				// condition then decides whether to continue.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The loop also stops once a newer thread, or null, has replaced this one in
			// mRefreshCSJInfoThread.
			while (mShouldRefresh && mRefreshCSJInfoThread == this) {  //只要刷新的识别值为true，就执行线程的刷新
				try {
					PackInfoResultEntity result = GreeApplaction.mGreeNetWorkUtil
							.sendData(manageDevice.getMac(),
									manageDevice.getSvr(), packInfoParam,
									PackInfoResultEntity.class);
					if (result != null) {
						String data = null;
						// Replies flagged with i == 0 are decrypted with the device public key,
						// and others with the fixed key string.
						if (result.getI() == 0) {
							data = DecryptUtil.Decrypt(result.getPack(),
									manageDevice.getPublicKey());
						} else {
							data = DecryptUtil.Decrypt(result.getPack(),
									"MAIN_KEY_PLACEHOLDER");
						}
						LogUtil.i("查询设备状态结果", data + "");
						if (data != null) {
							QueryDeviceStateResultEntity<?> stateResult = JSON
									.parseObject(data,
											QueryDeviceStateResultEntity.class);
							if (stateResult != null) {
								// State is applied only when no control command is in flight, so a
								// poll cannot undo an optimistic change before the device confirms
								// it; the check is repeated before redrawing, since a command may
								// start in between.
								if (!mGreeControlUnit.mInControl) {
									mCSJinfo = GreeElectricalLifeFieldInfoEntity
											.parseDataToElectricalLifeInfo(
													stateResult.getCols(),
													stateResult.getDat(),
													mCSJinfo);
									manageDevice.setGreeElectricalLifeDoAcInfo(mCSJinfo);
									if(!mGreeControlUnit.mInControl){  //在主线程刷新界面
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
					// Any exception, including an interrupt from stopRefreshCSJInfoTimer during
					// this sleep, is caught, and the loop then re-checks its condition.
					Thread.sleep(5000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Asks the device for its timer list only to learn the total count, which drives the timer
	 * icon.
	 */
	class QueryTimerListTask extends
			AsyncTask<Void, Void, GreeQueryTimerResultEntity> {
		private final int QUERY_UNIT = 1; // 单次查询的数量

		@Override
		protected void onPreExecute() {
			mAllTimerList.clear();
		}

		@Override
		protected GreeQueryTimerResultEntity doInBackground(Void... params) {
			GreeQueryTimerParmEntity greeQueryTimerParm = new GreeQueryTimerParmEntity();
			// Only one entry from index 0 is requested, since just the total in the reply is used.
			greeQueryTimerParm.setCount(QUERY_UNIT); // 单次查询的数量
			greeQueryTimerParm.setIndex(0);
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(DecryptUtil.Encrypt(
					JSON.toJSONString(greeQueryTimerParm),
					manageDevice.getPublicKey()));
			packInfoParam.setI(0);
			packInfoParam.setTcid(manageDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			return queryTimer(packInfoParam);
		}

		private GreeQueryTimerResultEntity queryTimer(PackInfoParamEntity packInfoParam) {
			PackInfoResultEntity result = null;
			// Tries at most twice, stopping at the first non-null reply.
			for (int i = 0; i < 2; i++) {
				result = GreeApplaction.mGreeNetWorkUtil.sendData(manageDevice.getMac(),
						manageDevice.getSvr(), packInfoParam,  PackInfoResultEntity.class);
				if (result != null) {
					break;
				}
			}
			GreeQueryTimerResultEntity entity = null;
			// A null reply or an empty pack yields null, which leaves the timer icon as it was.
			if ((result != null) && !TextUtils.isEmpty(result.getPack())) {
				String timerJson;
				if (result.getI() == 0) {
					timerJson = DecryptUtil.Decrypt(result.getPack(), manageDevice.getPublicKey());
				} else {
					timerJson = DecryptUtil.Decrypt(result.getPack(), "MAIN_KEY_PLACEHOLDER");
				}
				entity = JSON.parseObject(timerJson, GreeQueryTimerResultEntity.class);
			}
			return entity;
		}

		@Override
		protected void onPostExecute(GreeQueryTimerResultEntity result) {
			if (result != null) {
				// The icon shows when the device reports at least one timer, and hides when the
				// total is zero.
				if (result.getTotal() != 0) {
					timerIcon.setVisibility(View.VISIBLE);
				} else {
					timerIcon.setVisibility(View.GONE);
				}
			}
		}
	}

}
