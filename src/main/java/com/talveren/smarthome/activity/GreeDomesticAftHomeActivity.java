/*
 * Shows and controls the air-conditioning device held in GreeApplaction.mControlDevice. It renders
 * the device's cached state object into switches, temperature, mode, wind and PM2.5 views, and
 * sends each user change as a DeviceControlParam through GreeNewProtocolPackControlUnit. Switch
 * taps change the local state and redraw first, then undo both in the fail callback. A thread
 * started in onResume and stopped in onPause polls the device every five seconds with an encrypted
 * query and redraws through initView on the UI thread, unless the control unit reports mInControl.
 * Temperature taps are debounced by a 600 ms timer, three AsyncTasks fetch extra fields before
 * opening sub-screens, and touch and fling input slide the lower function panel.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.BinaryResult;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeAcEmutualExclusionUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.util.GreeAcTool;
import com.talveren.smarthome.view.GreeAcLayout;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.TemTextView;

import java.util.Timer;
import java.util.TimerTask;

public class GreeDomesticAftHomeActivity extends TitleActivity {
	private FrameLayout mLayoutInfo;
	private GreeAcLayout mLayoutGreeac;
	private FrameLayout mLayoutMoreFunction;
	private ImageView mIVSlide;
	private View mVAcOpen;
	private View mVAcClose;
	private TemTextView mTemTextView;	
	private ImageView mTemHalfView;	
	private TextView mModeText;
	private ImageView mTemUintView;
	private Button  mTemAddButton;
	private Button  mTemSubtractButton;
	private Button mWindButton;
	private Button mSweepButton;
	private Button mShareButton;	
	private Button mSleepCheckBox;
	private Button mEnergyCheckBox;
	private Button mTimer2Button;
	
	private Button mAerationCheckBox;
	private RelativeLayout mAerationLayout;
	private ImageView mIconAerationSmall;
	private Button mDryCheckBox;
	private RelativeLayout mDryLayout;
	private ImageView mIconDrySmall;
	private Button mHeathCheckBox;
	private RelativeLayout mHeathLayout;
	private ImageView mIconHeathSmall;
	private RelativeLayout mLightLayout; 
	private Button mLightCheckBox;
	private ImageView mIconLightSmall;
	private ImageView mIconEnergySavingSmall;
	private ImageView mIconSleepSmall;
	
	private RelativeLayout mPowerLayout;
	private TextView mElc1Kwh;
	/**
	 * Device state shared by the click handlers, the polling thread, which replaces it on each
	 * reply, and the three query tasks. Every replacement is written back with
	 * mSubDevice.setGreeAcInfo, so screens opened later read the same object from the device.
	 */
	private GreeDomesticDoAcInfo mGreeAcInfo;

	private GestureDetector mGestureDetector;
	/**
	 * Raw screen Y of the last touch point. onDown sets it and each ACTION_MOVE advances it, so a
	 * drag scrolls the panel by the finger's movement since the previous event.
	 */
	private int currentY;

	private ManageDevice mSubDevice;
	/**
	 * Polling thread. A non-null value means polling is active; the loop also exits once this
	 * field no longer points to that thread.
	 */
	private RefreshGreeAcInfoThread mRefreshGreeAcInfoThread;
	private boolean mShouldRefresh;
	
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	
	
	private TextView mEnergySavingValue;
	private View mCloseFloatView;
	
	private RelativeLayout mSleepLineLayout;

	//PM2.5和空气质量
	private LinearLayout mPMLayout;//PM2.5按钮整体
	private TextView mPMValueTextView;//PM2.5 level值
	
	//底部电费按钮
	private RelativeLayout mEnergyLayout;
	private RelativeLayout mSleepEnableLayout;
	
	private RelativeLayout mDomesticEnergyLayout;
	
	/**
	 * Celsius limits, used both to enable the +/- buttons and to clamp the value in setTem.
	 * Fahrenheit edits use 61..86 instead.
	 */
	private final int MIN_TEM = 16;
	private final int MAX_TEM = 30;
	/**
	 * Pending temperature while a tap burst is being debounced, in the unit given by mIsCelsius.
	 * In Celsius, mAddHalf adds 0.5 to it.
	 */
	private int mTemp;
	private boolean mIsCelsius;
	private boolean mAddHalf;
	private Timer mTimerTemp;
	/**
	 * True from the first +/- tap until the send result arrives. While it is set, initView leaves
	 * the temperature views alone, and the subtract button checks mTemp instead of the stored
	 * value.
	 */
	private boolean mInControlTemp = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_aft_home_layout);
		setBackVisible();

		mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		// Requires the previous screen to have put a ManageDevice into
		// GreeApplaction.mControlDevice; the cast fails otherwise.
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mSubDevice.lockInfo = false;		
		mGreeAcInfo = (GreeDomesticDoAcInfo) mSubDevice.getGreeAcInfo();

		findView();
		// The panel fills the screen height minus the status bar and 82 dp. Its height is also the
		// scroll range used in onTouchEvent. For example, with a 1920 px screen, a 72 px status
		// bar and a density of 3 (82 dp = 246 px), the panel is 1602 px tall.
		mLayoutMoreFunction.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Settings.P_HEIGHT
						- Settings.STATUS_HEIGHT
						- CommonUnit.dip2px(GreeDomesticAftHomeActivity.this, 82)));

		// Listeners must be attached after findView has filled the fields. initView is not called
		// here, so the state is first drawn when a tap or the first poll reply arrives.
		setListener();
		inintDomesticView();
		mEnergyLayout.setVisibility(View.GONE);
	}

	private void findView() {
		mLayoutInfo = (FrameLayout) findViewById(R.id.ac_info_layout);
		
		mLayoutGreeac = (GreeAcLayout) findViewById(R.id.layout_greeac);
		mLayoutMoreFunction = (FrameLayout) findViewById(R.id.layout_more_function);
		mIVSlide = (ImageView) findViewById(R.id.iv_slide);

		mVAcOpen = findViewById(R.id.v_ac_open);
		mVAcClose = findViewById(R.id.v_ac_close);		
		mTemTextView=(TemTextView) findViewById(R.id.ac_tem);		
		mTemHalfView=(ImageView) findViewById(R.id.ac_tem_half);		
		mModeText = (TextView) findViewById(R.id.ac_mode);
		mEnergySavingValue=(TextView) findViewById(R.id.energy_saving_value);
		mTemUintView = (ImageView) findViewById(R.id.ac_tem_unit);
		mTemAddButton=(Button) findViewById(R.id.btn_tem_add);
		mTemSubtractButton=(Button) findViewById(R.id.btn_tem_subtract);
		mWindButton = (Button) findViewById(R.id.btn_wind);
		mSweepButton = (Button) findViewById(R.id.btn_sweep_wind);
		mShareButton = (Button) findViewById(R.id.btn_smartshare);
		mSleepCheckBox=(Button) findViewById(R.id.btn_sleep);
		mEnergyCheckBox=(Button) findViewById(R.id.btn_energy_saing_switch);
		mTimer2Button=(Button) findViewById(R.id.btn_timer2);
		mPMLayout = (LinearLayout) findViewById(R.id.aft_pm_layout);
		mPMValueTextView = (TextView) findViewById(R.id.tv_pm_value);
		mElc1Kwh = (TextView) findViewById(R.id.power_manager_saving_value);
		
		mAerationLayout = (RelativeLayout) findViewById(R.id.aeration_layout);
		mDryLayout = (RelativeLayout) findViewById(R.id.dry_layout);
		mHeathLayout = (RelativeLayout) findViewById(R.id.heath_layout);
		mLightLayout = (RelativeLayout) findViewById(R.id.light_layout);
		mSleepLineLayout=(RelativeLayout) findViewById(R.id.sleep_line_layout);
		mSleepEnableLayout=(RelativeLayout) findViewById(R.id.sleep_layout);
		mEnergyLayout = (RelativeLayout) findViewById(R.id.energy_saing_layout);
		mDomesticEnergyLayout = (RelativeLayout) findViewById(R.id.domestic_energy_saing_layout);
		mPowerLayout = (RelativeLayout) findViewById(R.id.power_manager_layout);
		
		mAerationCheckBox=(Button) findViewById(R.id.btn_aeration);
		mDryCheckBox=(Button) findViewById(R.id.btn_dry);
		mHeathCheckBox=(Button) findViewById(R.id.btn_heath);		
		mLightCheckBox = (Button) findViewById(R.id.btn_light);
		
		mIconAerationSmall = (ImageView) findViewById(R.id.icon_aeration_small);
		mIconDrySmall = (ImageView) findViewById(R.id.icon_dry_small);
		mIconHeathSmall = (ImageView) findViewById(R.id.icon_heath_small);
		mIconLightSmall = (ImageView) findViewById(R.id.icon_light_small);
		mIconEnergySavingSmall = (ImageView) findViewById(R.id.icon_energy_saving_small);
		mIconSleepSmall = (ImageView) findViewById(R.id.icon_sleep_small);
		
		mCloseFloatView = findViewById(R.id.close_float_view);
	}

	private void setListener() {
		
		mWindButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Wind settings are refused while energy saving or the 8-degree heat function is
				// on, and a toast explains why.
				if(mGreeAcInfo!=null){
					if(mGreeAcInfo.getEnergySaving()==1){
						CommonUnit.toastShow(GreeDomesticAftHomeActivity.this,R.string.energy_saving_can_not_set_wind);
					}else if(mGreeAcInfo.getSetEightTempHeat()==1){
						CommonUnit.toastShow(GreeDomesticAftHomeActivity.this,R.string.eight_temp_heat_can_not_set_wind);
					}else{
						toActivity(GreeDomesticAcWindSetActivity.class);
					}
				}
			}
		});
		
		
		mModeText.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if(mGreeAcInfo!=null){
					toActivity(GreeDomesticAcModeSetActivity.class);
				}
			}
		});
		
		mSweepButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {	
				if(mGreeAcInfo!=null){
					// The sweep screen needs fresh swing fields, so a query task runs first and
					// opens that screen only if the query succeeds.
					new ToSweepActivityTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);					
				}
			}
		});
		
		mShareButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if(mGreeAcInfo!=null){
					toActivity(GreeDomesticAftShareActivity.class);
				}
				
				
			}
		});		
		
		mTemTextView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Opens the temperature screen only when checkDomesticAcSetTem accepts the current
				// state.
				if(mGreeAcInfo!=null&&GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(GreeDomesticAftHomeActivity.this, mGreeAcInfo)){
					toActivity(GreeDomesticAcTempSetActivity.class);
				}
			}
		});
		
		mTemAddButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Step up is allowed unless the stored Celsius value is already 30; setTem clamps
				// again in any case.
				if(mGreeAcInfo != null&&GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(GreeDomesticAftHomeActivity.this, mGreeAcInfo)&&mGreeAcInfo.getTem()!=MAX_TEM){
					setTem(true);
				}
			}
		});
		
		mTemSubtractButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Step down is blocked only at exactly 16.0. During a pending edit the check uses
				// mTemp and mAddHalf; otherwise it uses the stored value and the Add0_5 flag. For
				// example, a stored 16.5 (tem 16, Add0_5 1) still allows one step, down to 16.0.
				if(mGreeAcInfo != null&&GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(GreeDomesticAftHomeActivity.this, mGreeAcInfo)&&(mInControlTemp?(mTemp!=MIN_TEM||mAddHalf):(mGreeAcInfo.getTem()!=MIN_TEM||mGreeAcInfo.getAdd0_5()==1))){
					setTem(false);
				}
			}
		});
		
		mTimer2Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(GreeDomesticAcTimerListActivity.class);
			}
		});
		
		mAerationCheckBox.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Optimistic switch: flip 0/1 locally, redraw, send the single Air field, and flip
				// back and redraw in fail. Any nonzero value flips to 0, matching initView, which
				// treats values >= 1 as on.
				if (mGreeAcInfo != null) {
					mGreeAcInfo
							.setAeration(mGreeAcInfo.getAeration() == 0 ? 1 : 0);
					initView();

					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.Air);
					param.getP().add(mGreeAcInfo.getAeration());
					mGreeControlUnit.accesser(mSubDevice, param, null,new GreeNewProtocolPackControlUnit.ControlLister() {
								@Override
								public <T> void success(T data) {
								}

								@Override
								public void fail() {
									mGreeAcInfo.setAeration(mGreeAcInfo
											.getAeration() == 1 ? 0 : 1);
									initView();
								}
							});
				}
			}
		});
		
		mDryCheckBox.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Dry is toggled only when checkDomesticAcSetDry accepts the state. It is sent as
				// the Blo field and undone on failure like the other switches.
				if(mGreeAcInfo!=null&&GreeAcEmutualExclusionUnit.checkDomesticAcSetDry(GreeDomesticAftHomeActivity.this, mGreeAcInfo)){
					mGreeAcInfo.setDry(mGreeAcInfo.getDry()==0?1:0);
					initView();
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.Blo);
					param.getP().add(mGreeAcInfo.getDry());
					mGreeControlUnit.accesser(mSubDevice, param, null,new GreeNewProtocolPackControlUnit.ControlLister() {
						@Override
						public <T> void success(T data) {
						}

						@Override
						public void fail() {
							mGreeAcInfo.setDry(mGreeAcInfo
									.getDry() == 1 ? 0 : 1);
							initView();
						}
					});
				}
			}
		});

		mHeathCheckBox.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if(mGreeAcInfo!=null){				
					mGreeAcInfo.setHealth(mGreeAcInfo.getHealth()==0?1:0);
					initView();
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.Health);
					param.getP().add(mGreeAcInfo.getHealth());
					mGreeControlUnit.accesser(mSubDevice, param, null,new GreeNewProtocolPackControlUnit.ControlLister() {
						@Override
						public <T> void success(T data) {
						}
						
						@Override
						public void fail() {
							mGreeAcInfo.setHealth(mGreeAcInfo
									.getHealth() == 1 ? 0 : 1);
							initView();
						}
					});
				}
			}
		});
		
		mEnergyCheckBox.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				if (mGreeAcInfo != null) {
					// Modes 2 and 4 (shown by initView as dry and heat) refuse energy saving with
					// a toast, and nothing is sent.
					if(mGreeAcInfo.getMode()==2||mGreeAcInfo.getMode()==4){
						CommonUnit.toastShow(GreeDomesticAftHomeActivity.this, R.string.dry_heat_disable_energysaving);
					}else{
						mGreeAcInfo.setEnergySaving(mGreeAcInfo.getEnergySaving() == 0 ? 1: 0);
						initView();
						// The opt and p lists are parallel: the n-th value belongs to the n-th
						// field, so each field and its value must be added at the same position.
						DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
						param.getOpt().add(GreeAcFieldInfo.SvSt);
						param.getP().add(mGreeAcInfo.getEnergySaving());
						// Turning energy saving on also sends zero for wind speed, quiet and turbo
						// in the same command. If sleep is on, it also sends zero for SwhSlp and
						// SlpMod.
						if (mGreeAcInfo.getEnergySaving() == 1) {
							param.getOpt().add(GreeAcFieldInfo.WdSpd);
							param.getOpt().add(GreeAcFieldInfo.Quiet);
							param.getOpt().add(GreeAcFieldInfo.Tur);
							param.getP().add(0);
							param.getP().add(0);
							param.getP().add(0);
							//如果加入节能前是睡眠状态，则取消睡眠
							if (mGreeAcInfo.getSleep() == 1) {
								param.getOpt().add(GreeAcFieldInfo.SwhSlp);
								param.getP().add(0);
								param.getOpt().add(GreeAcFieldInfo.SlpMod);
								param.getP().add(0);								
							}
						}					
						mGreeControlUnit.accesser(mSubDevice, param, null,new GreeNewProtocolPackControlUnit.ControlLister() {
							@Override
							public <T> void success(T data) {
								// The side effects on sleep, turbo, mute and wind are copied into
								// local state only after the device accepts. Wind 0 is then drawn
								// as auto by initWind.
								if (mGreeAcInfo.getEnergySaving() == 1) {
									//如果节能前是睡眠状态，则取消睡眠
									if (mGreeAcInfo.getSleep() == 1) {
										mGreeAcInfo.setSleep(0);
										mGreeAcInfo.setSlpMod(0);
									}
									//取消强劲
									mGreeAcInfo.setTurWind(0);
									//取消低音
									mGreeAcInfo.setMute(0);
									//设置为自动风速
									mGreeAcInfo.setWind(0);
								}
								initView();
							}
							
							@Override
							public void fail() {
								// On failure only the energy-saving flag is reverted, because the
								// other fields were not yet changed locally.
								mGreeAcInfo.setEnergySaving(mGreeAcInfo.getEnergySaving() == 1? 0 : 1);
								initView();
							}
						});
					}					
				}
			}
		});
		
		mSleepCheckBox.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				// Sleep toggles only when checkDomesticAcSetSleep accepts the state. getCmdByLgc
				// builds the base command for SlpMod with the new sleep value, and SwhSlp is
				// appended after it.
				if (mGreeAcInfo != null && GreeAcEmutualExclusionUnit.checkDomesticAcSetSleep(GreeDomesticAftHomeActivity.this, mGreeAcInfo)) {				
					mGreeAcInfo.setSleep(mGreeAcInfo.getSleep()==0?1:0);
					initView();
					final DeviceControlParam<Integer> param=GreeAcEmutualExclusionUnit.getCmdByLgc(mGreeAcInfo,GreeAcFieldInfo.SlpMod,mGreeAcInfo.getSleep());					
					param.getOpt().add(GreeAcFieldInfo.SwhSlp);
					param.getP().add(mGreeAcInfo.getSleep());
					//如果处于节能功能状态，则取消加入结能
					if (mGreeAcInfo.getSleep() == 1 && mGreeAcInfo.getEnergySaving()==1) {						
						param.getOpt().add(GreeAcFieldInfo.SvSt);
						param.getP().add(0);
					}
					mGreeControlUnit.accesser(mSubDevice, param, null,new GreeNewProtocolPackControlUnit.ControlLister() {
						@Override
						public <T> void success(T data) {
							//取消掉已加入完毕的节能功能
							if (mGreeAcInfo.getSleep() == 1	&& mGreeAcInfo.getEnergySaving() == 1) {
								mGreeAcInfo.setEnergySaving(0);
							}
						}
						
						@Override
						public void fail() {
							mGreeAcInfo.setSleep(mGreeAcInfo.getSleep()==1?0:1);
							initView();
						}
					});
				}
			}
		});
		
		mLightCheckBox.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				 
				if (mGreeAcInfo != null) {
					mGreeAcInfo.setLight(mGreeAcInfo.getLight()==0?1:0);
					initView();
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.Lig);
					param.getP().add(mGreeAcInfo.getLight());
					mGreeControlUnit.accesser(mSubDevice, param, null,new GreeNewProtocolPackControlUnit.ControlLister() {
						@Override
						public <T> void success(T data) {
						}
						
						@Override
						public void fail() {
							mGreeAcInfo.setLight(mGreeAcInfo.getLight()==1?0:1);
							initView();
						}
					});
				}
			}
		});	
		
		mSleepLineLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(GreeAcSleepLineEditActivity.class);
			}
		});
		
		mPMLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
								
				new ToPMActivityTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		
		mPowerLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				new ToPowerActivityTask().execute();
			}
		});
		
		setControlButtonOnClick(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The open/closed views flip immediately, based on the current power value.
				// Switching off also scrolls the function panel back to the top.
				if (null != mGreeAcInfo) {					
					if (mGreeAcInfo.getPower() == 1) {
						mVAcOpen.setVisibility(View.GONE);
						mVAcClose.setVisibility(View.VISIBLE);
						mCloseFloatView.setVisibility(View.VISIBLE);
						mImageRightButton
								.setImageResource(R.drawable.btn_close_white);
						if(mLayoutGreeac.getScrollY()!=0){
							mLayoutGreeac
							.smoothScrollBy(-mLayoutGreeac.getScrollY());
							mIVSlide.setImageResource(R.drawable.slide_up);
						}						
					} else {
						mVAcOpen.setVisibility(View.VISIBLE);
						mVAcClose.setVisibility(View.GONE);
						mCloseFloatView.setVisibility(View.GONE);
						mImageRightButton
								.setImageResource(R.drawable.btn_open);
					}
					// The requested power is the inverse of the stored one. The stored value
					// changes only in success; on failure initView redraws from the unchanged
					// state, which restores the views flipped above.
					DeviceControlParam<Integer> param = GreeAcEmutualExclusionUnit.getCmdByLgc(mGreeAcInfo,GreeAcFieldInfo.Pow,mGreeAcInfo.getPower()==1?0:1);
					mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
								@Override
								public <T> void success(T data) {
									mGreeAcInfo.setPower(mGreeAcInfo.getPower() == 1 ? 0: 1);
								}

								@Override
								public void fail() {
									initView();
								}
							});
				
				}
			}
		});
	}
	
	private void setTem(boolean add) {
		// The first tap of a burst takes the value from stored state, in Celsius or converted to
		// Fahrenheit with TemRec. Later taps keep editing mTemp until the command is sent.
		if (!mInControlTemp) {
			if (mGreeAcInfo.getTemUn() == 0) {//单位是摄氏度
				mIsCelsius = true;
				mTemp = mGreeAcInfo.getTem();
				mAddHalf = mGreeAcInfo.getAdd0_5() == 1;
			} else {
				mIsCelsius = false;
				mTemp = GreeAcTool.tempC2F(mGreeAcInfo.getTem(),mGreeAcInfo.getTemRec());
			}
		}
		// 摄氏度设置，以0.5度为步长
		if (mIsCelsius) {			
			// Celsius moves in 0.5 steps: 25.0 goes up to 25.5, then to 26.0. The cap resets the
			// half, so 29.5 goes up to 30.0 and 30.5 is never reached.
			if (add) {
				if (mAddHalf) {
					mAddHalf = false;
					mTemp++;
				} else {
					mAddHalf = true;
				}
				if (mTemp >= MAX_TEM) {
					mTemp = MAX_TEM;
					mAddHalf = false;
				}
			} else {
				// Going down from a whole degree lowers mTemp and sets the half: 25.0 goes to
				// 24.5. From 16.0 the step gives 15.5, which the floor turns back into 16.0.
				if (!mAddHalf) {
					mAddHalf = true;
					mTemp--;
				} else {
					mAddHalf = false;
				}
				if (mTemp < MIN_TEM) {
					mTemp = MIN_TEM;
					mAddHalf = false;
				}
			}
			// 华氏度设置
		} else {
			if (add) {
				mTemp++;
			} else {
				mTemp--;
			}
			// Fahrenheit moves in whole degrees, clamped to 61..86, and has no half step.
			if (mTemp < 61) {
				mTemp = 61;
			} else if (mTemp > 86) {
				mTemp = 86;
			}
		}

		mTemTextView.setValue(mTemp);
		if (mIsCelsius) {
			mTemHalfView.setVisibility(mAddHalf ? View.VISIBLE : View.GONE);
		} 
		// Each tap cancels the previous timer and starts a new one, so the command goes out only
		// after 600 ms without a tap and carries the last value.
		mInControlTemp = true;
		if (mTimerTemp != null) {
			mTimerTemp.cancel();
		}
		final Timer timer = new Timer();
		mTimerTemp = timer;
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The timer task runs on a background thread. The fired timer is released here, and
				// building and sending the command, whose callbacks touch views, are moved to the
				// UI thread.
				timer.cancel();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A later tap has started its own timer, which sends the latest value.
						if (mTimerTemp != timer) {
							return;
						}
						// Clearing the field lets the next tap start a fresh burst without
						// cancelling a timer that has already fired.
						mTimerTemp = null;

				final DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				// Celsius sends unit 0, the whole degree and the half flag. Fahrenheit sends unit
				// 1 and the Celsius pair from tempF2C (set temperature and TemRec), with the half
				// flag forced to 0.
				if (mIsCelsius) {
					param.getOpt().add(GreeAcFieldInfo.TemUn);
					param.getP().add(0);
					param.getOpt().add(GreeAcFieldInfo.SetTem);
					param.getP().add(mTemp);
					param.getOpt().add(GreeAcFieldInfo.Add0_5);
					param.getP().add(mAddHalf ? 1 : 0);
				} else {
					param.getOpt().add(GreeAcFieldInfo.TemUn);
					param.getP().add(1);
					int[] cTemps = GreeAcTool.tempF2C(mTemp);
					param.getOpt().add(GreeAcFieldInfo.SetTem);
					param.getP().add(cTemps[0]);
					param.getOpt().add(GreeAcFieldInfo.TemRec);
					param.getP().add(cTemps[1]);
					param.getOpt().add(GreeAcFieldInfo.Add0_5);
					// 华氏温度下0.5度清零
					param.getP().add(0);
				}

						mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
									@Override
									public <T> void success(T data) {
										// Success copies the sent value into state but does not
										// redraw, because the views already show it. Clearing
										// mInControlTemp lets polls update the temperature again.
										mInControlTemp = false;
										if (mIsCelsius) {
											mGreeAcInfo.setTemUn(0);
											mGreeAcInfo.setTem(mTemp);
											mGreeAcInfo.setAdd0_5(mAddHalf ? 1 : 0);
										} else {
											mGreeAcInfo.setTemUn(1);
											int[] cTemps = GreeAcTool.tempF2C(mTemp);
											mGreeAcInfo.setTem(cTemps[0]);
											mGreeAcInfo.setTemRec(cTemps[1]);
											mGreeAcInfo.setAdd0_5(0);
										}
									}

									@Override
									public void fail() {
										// Failure restores the displayed temperature from the
										// unchanged stored state.
										mInControlTemp = false;
										if (mIsCelsius) {
											mTemTextView.setValue(mGreeAcInfo.getTem());
											mTemHalfView.setVisibility(mGreeAcInfo.getAdd0_5() == 1 ? View.VISIBLE: View.GONE);
										} else {											
											mTemTextView.setValue(GreeAcTool.tempC2F(mGreeAcInfo.getTem(),mGreeAcInfo.getTemRec()));
										}
									}
								});
					}
				});
			}
		}, 600);		
	}
	
	/**
	 * Starts the target screen without extras.
	 */
	private <T>void toActivity(Class<T> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Polling runs only while the screen is in the foreground; onPause stops it.
		startRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRefreshGreeAcInfoTimer();
	}

	/**
	 * Redraws every view from mGreeAcInfo. It is called after each optimistic change, on each
	 * failure and after each poll reply, so it must work from state alone.
	 */
	private void initView() {
		setTitle(mSubDevice.getDeviceName());
		if(mGreeAcInfo!=null){
			
			mAerationCheckBox.setBackgroundResource(mGreeAcInfo.getAeration()>=1?R.drawable.switch_on:R.drawable.switch_off);
			mAerationLayout.setBackgroundResource(mGreeAcInfo.getAeration()>=1?R.drawable.list_item_white_selector:R.drawable.list_item_gray_selector );
			mIconAerationSmall.setVisibility(mGreeAcInfo.getAeration()>=1?View.VISIBLE:View.GONE);
			
			mDryCheckBox.setBackgroundResource(mGreeAcInfo.getDry()==1?R.drawable.switch_on:R.drawable.switch_off);
			mDryLayout.setBackgroundResource(mGreeAcInfo.getDry()==1?R.drawable.list_item_white_selector:R.drawable.list_item_gray_selector );
			mIconDrySmall.setVisibility(mGreeAcInfo.getDry()==1?View.VISIBLE:View.GONE);
			
			mHeathCheckBox.setBackgroundResource(mGreeAcInfo.getHealth()==1?R.drawable.switch_on:R.drawable.switch_off);
			mHeathLayout.setBackgroundResource(mGreeAcInfo.getHealth()==1?R.drawable.list_item_white_selector:R.drawable.list_item_gray_selector );
			mIconHeathSmall.setVisibility(mGreeAcInfo.getHealth()==1?View.VISIBLE:View.GONE);
			
			int sleep = mGreeAcInfo.getSleep();
			// A SwhSlp of 0 with SlpMod 2 is treated as sleep on and written back to state, so the
			// sleep button then shows and toggles from on.
			if (sleep == 0 && mGreeAcInfo.getSlpMod() == 2) {
				sleep = 1;
				mGreeAcInfo.setSleep(sleep);
			}			
			mSleepCheckBox.setBackgroundResource(sleep==1?R.drawable.switch_on:R.drawable.switch_off);
			mSleepEnableLayout.setBackgroundResource(sleep==1?R.drawable.list_item_white_selector:R.drawable.list_item_gray_selector );
			mIconSleepSmall.setVisibility(sleep==1?View.VISIBLE:View.GONE);
			
			mLightCheckBox.setBackgroundResource(mGreeAcInfo.getLight()==1?R.drawable.switch_on:R.drawable.switch_off);
			mLightLayout.setBackgroundResource(mGreeAcInfo.getLight()==1?R.drawable.list_item_white_selector:R.drawable.list_item_gray_selector );
			mIconLightSmall.setVisibility(mGreeAcInfo.getLight()==1?View.VISIBLE:View.GONE);
			
			mIconSleepSmall.setVisibility(mGreeAcInfo.getSleep()==1?View.VISIBLE:View.GONE);

			// During a pending temperature edit the unit, number and half views are skipped, so a
			// poll reply cannot overwrite the value being edited.
			if (!mInControlTemp) {
				mTemHalfView.setVisibility(View.GONE);
				if (mGreeAcInfo.getTemUn() == 0) {
					mTemUintView.setImageResource(R.drawable.icon_celsius);
				} else {
					mTemUintView.setImageResource(R.drawable.icon_fahrenheit);
				}
				
				// With the 8-degree heat function on, a fixed 8 (Celsius) or 46 (Fahrenheit) is
				// shown instead of the set temperature.
				if(mGreeAcInfo.getSetEightTempHeat()==1){
					if (mGreeAcInfo.getTemUn() == 0){
						mTemTextView.setValue(8);
					}else{
						mTemTextView.setValue(46);
					}
				}else if (mGreeAcInfo.getEnergySaving() == 1) {				
					mTemTextView.setRes(R.drawable.res_se);				
				} else {					
					// A stored temperature outside 16..30 leaves the previous number on screen.
					if (mGreeAcInfo.getTem() >= MIN_TEM
							&& mGreeAcInfo.getTem() <= MAX_TEM) {
						if (mGreeAcInfo.getTemUn() == 0) {
							mTemTextView.setValue(mGreeAcInfo.getTem());
							if (mGreeAcInfo.getAdd0_5() == 1) {
								mTemHalfView.setVisibility(View.VISIBLE);
							}
						} else {
							mTemTextView.setValue(GreeAcTool.tempC2F(mGreeAcInfo.getTem(),mGreeAcInfo.getTemRec()));
							mTemHalfView.setVisibility(View.GONE);
						}
					}
				}
			}
			
			if (mGreeAcInfo.getMode() == 4) {
				mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg_yellow);
			}else{
				mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg);
			}
			
			// The half marker is hidden in auto mode and in any Emod, even if it was shown above.
			if(mGreeAcInfo.getMode()==0||mGreeAcInfo.getEmod()>0){
				mTemHalfView.setVisibility(View.GONE);
			}		
			
			// Mode codes 0..4 each set a label and icon; any other value leaves the previous ones.
			switch (mGreeAcInfo.getMode()) {
			case 0:
				mModeText.setText(R.string.mode_auto);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_auto_gray, 0, 0, 0);
				break;
			case 1:
				mModeText.setText(R.string.mode_cool);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_cool_gray, 0, 0, 0);
				break;
			case 2:
				mModeText.setText(R.string.mode_dry);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_dry_gray, 0, 0, 0);
				break;
			case 3:
				mModeText.setText(R.string.mode_blast);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_blast_gray, 0, 0, 0);
				break;
			case 4:
				mModeText.setText(R.string.mode_heat);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_heat_gray, 0, 0, 0);
				break;

			}			

			// Power 0 shows the closed views and scrolls the function panel back to the top, as
			// the power button does.
			if (mGreeAcInfo.getPower() == 0) {
				mVAcOpen.setVisibility(View.GONE);
				mVAcClose.setVisibility(View.VISIBLE);
				mCloseFloatView.setVisibility(View.VISIBLE);
				mImageRightButton.setImageResource(R.drawable.btn_close_white);
				if(mLayoutGreeac.getScrollY()!=0){
					mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_up);
				}				
			} else {
				mVAcOpen.setVisibility(View.VISIBLE);
				mVAcClose.setVisibility(View.GONE);
				mCloseFloatView.setVisibility(View.GONE);
				mImageRightButton.setImageResource(R.drawable.btn_open);
			}
			
			if(mGreeAcInfo.getMode()==0){
				mTemTextView.setVisibility(View.INVISIBLE);
				mTemUintView.setVisibility(View.INVISIBLE);
			}else{
				mTemTextView.setVisibility(View.VISIBLE);
				mTemUintView.setVisibility(View.VISIBLE);
			}
			
			// Any Emod from 1 to 5 makes the temperature view visible even in auto mode, and
			// replaces its number with text and the mode label with the Emod label.
			if(mGreeAcInfo.getEmod()>0){
				mTemTextView.setVisibility(View.VISIBLE);
			}
			
			switch (mGreeAcInfo.getEmod()) {
			case 1:
				mTemTextView.setText(getString(R.string.aft_emod_1));			
				mTemUintView.setVisibility(View.GONE);
				mModeText.setText(R.string.aft_emode);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			case 2:
				mTemTextView.setText(getString(R.string.aft_emod_2));			
				mTemUintView.setVisibility(View.GONE);
				mModeText.setText(R.string.aft_emode);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			case 3:
				mTemTextView.setText(getString(R.string.aft_emod_3));			
				mTemUintView.setVisibility(View.GONE);
				mModeText.setText(R.string.aft_emode);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			case 4:
				mTemTextView.setText(getString(R.string.aft_emod_4));			
				mTemUintView.setVisibility(View.GONE);
				mModeText.setText(R.string.aft_emode);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			case 5:
				mTemTextView.setText(getString(R.string.aft_emod_5));			
				mTemUintView.setVisibility(View.GONE);
				mModeText.setText(R.string.aft_emode);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			}
			
			initWind();
			
			//PM2值
			//显示PM2值区域
			mPMLayout.setVisibility(View.VISIBLE);
			//提示PM2值好坏的string
			String pm25String = new String();
			// PM2P5 levels 1 to 5 choose a text, with 1 and 2 giving the same one; any other value
			// leaves the string empty.
			switch (mGreeAcInfo.getPM2P5()) {
			case 1:
				pm25String = getResources().getString(R.string.pm_level_best);
				mPMValueTextView.setText(R.string.pm_level_best);
				break;
			case 2:
				pm25String = getResources().getString(R.string.pm_level_best);
				mPMValueTextView.setText(R.string.pm_level_best);
				break;
			case 3:
				pm25String = getResources().getString(R.string.pm_level_good);
				mPMValueTextView.setText(R.string.pm_level_good);
				break;
			case 4:
				pm25String = getResources().getString(R.string.pm_level_normal);
				mPMValueTextView.setText(R.string.pm_level_normal);
				break;				
			case 5:
				pm25String = getResources().getString(R.string.pm_level_bad);
				mPMValueTextView.setText(R.string.pm_level_bad);
				break;							
			}
			// When health is on, the health text is appended after three spaces.
			if (mGreeAcInfo.getHealth() == 1) {
				pm25String = pm25String+"   "+getResources().getString(R.string.pm_air_clear_open);
				mPMValueTextView.setText(pm25String);
			}else{
				mPMValueTextView.setText(pm25String);
			}
			
			mElc1Kwh.setText("/ 1度=1小时");//每度电等同的小时数
		}
	}
	
	private void inintDomesticView(){
		mSweepButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sweep_open, 0, 0);
		mShareButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_smartshare_open, 0, 0);
		mLightLayout.setVisibility(View.VISIBLE);		
	}
	
	private void initWind(){
		// Turbo (Tur 1) takes priority, then mute (Mute 2), and only then the wind-speed codes
		// 0..7.
		if(mGreeAcInfo.getTurWind()==1){
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_super, 0, 0);
			mWindButton.setText(R.string.super_wind);
		}else if(mGreeAcInfo.getMute()==2){
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mute, 0, 0);
			mWindButton.setText(R.string.mute);
		}else{
			switch (mGreeAcInfo.getWind()) {
			case 0:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_auto, 0, 0);
				mWindButton.setText(R.string.auto);
				break;
			case 1:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_low, 0, 0);
				mWindButton.setText(R.string.low_wind);
				break;
			case 2:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_midlow, 0, 0);
				mWindButton.setText(R.string.mid_low_wind);
				break;
			case 3:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mid, 0, 0);
				mWindButton.setText(R.string.mid_wind);
				break;
			case 4:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_midhigh, 0, 0);
				mWindButton.setText(R.string.mid_high_wind);
				break;
			case 5:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_high, 0, 0);
				mWindButton.setText(R.string.high_wind);
				break;
			case 6:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_super, 0, 0);
				mWindButton.setText(R.string.super_wind);
				break;
			case 7:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mute, 0, 0);
				mWindButton.setText(R.string.mute);
				break;
			}
		}
	}
	
	private void startRefreshGreeAcInfoTimer() {
		// Only one polling thread is started, however many times onResume runs.
		if (mRefreshGreeAcInfoThread == null) {
			mShouldRefresh = true;
			mRefreshGreeAcInfoThread = new RefreshGreeAcInfoThread();
			mRefreshGreeAcInfoThread.start();
		}
	}

	private void stopRefreshGreeAcInfoTimer() {
		if (mRefreshGreeAcInfoThread != null) {
			// The flag ends the loop, the interrupt wakes the thread from its sleep, and clearing
			// the field makes the identity check in the loop fail even if a new thread has
			// started.
			mShouldRefresh = false;
			mRefreshGreeAcInfoThread.interrupt();
			mRefreshGreeAcInfoThread = null;
		}
	}

	private class RefreshGreeAcInfoThread extends Thread {
		public void run() {
			super.run();

			/**
			 * 建立查询字段集合
			 */
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			// The query is built and encrypted once with the device's public key, and the same
			// packet is resent on every poll.
			queryStateParam.setMac(mSubDevice.getMac());
			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SlpMod);
			queryStateParam.getCols().add(GreeAcFieldInfo.Lig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwingLfRig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwUpDn);
			queryStateParam.getCols().add(GreeAcFieldInfo.Quiet);
			queryStateParam.getCols().add(GreeAcFieldInfo.Tur);
			queryStateParam.getCols().add(GreeAcFieldInfo.PM2P5);
			queryStateParam.getCols().add(GreeAcFieldInfo.Emod);
			queryStateParam.getCols().add(GreeAcFieldInfo.StHt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Add0_5);
			queryStateParam.getCols().add(GreeAcFieldInfo.AirQ);
			queryStateParam.getCols().add(GreeAcFieldInfo.HumSen);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemSen);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemUn);
					
			String qJson = JSON.toJSONString(queryStateParam);
			String pack = DecryptUnit.Encrypt(qJson,
					mSubDevice.getPublicKey());

			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			try {
				// The first poll waits 300 ms after the screen resumes.
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}


			while (mShouldRefresh && mRefreshGreeAcInfoThread == this) {
				try {

					PackInfoResult info = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(),mSubDevice.getSvr(),packInfoParam, PackInfoResult.class);

					if (info != null) {
						String data;
						// A reply with I 0 is decrypted with the device key; any other value uses
						// the fixed key string.
						if (info.getI() == 0) {
							data = DecryptUnit.Decrypt(info.getPack(),mSubDevice.getPublicKey());
						} else {
							data = DecryptUnit.Decrypt(info.getPack(),"YOUR_GENERIC_KEY");
						}						
						LogUnit.i("state", data+"");
						if (data != null) {
							QueryDeviceStateResult<Integer> stateInfo = JSON.parseObject(
									data,QueryDeviceStateResult.class);
							// Replies are ignored while the control unit is sending a command, so
							// a poll cannot undo an optimistic change before the device answers.
							// The check is repeated before redrawing.
							if (stateInfo != null&&!mGreeControlUnit.mInControl) {
								mGreeAcInfo = (GreeDomesticDoAcInfo) GreeAcFieldInfo.parseDataToAcInfo(
										stateInfo.getCols(),stateInfo.getDat(),	mGreeAcInfo);
								mSubDevice.setGreeAcInfo(mGreeAcInfo);
								if(!mGreeControlUnit.mInControl){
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
					// The five-second pause between polls. An interrupt from
					// stopRefreshGreeAcInfoTimer lands in the catch, and the loop condition then
					// ends the thread.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int maxHeight=mLayoutMoreFunction.getHeight();
		// Gestures go to the detector first. Only when it does not consume the event (no fling)
		// does the drag and snap logic run.
		if (!mGestureDetector.onTouchEvent(event)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) event.getRawY();
				// The panel scrolls opposite to the finger and is clamped to 0..panel height. For
				// example, with scrollY 100, currentY 800 and y 750, tempY is 150, so moving the
				// finger up opens the panel further.
				int tempY = mLayoutGreeac.getScrollY() + currentY - y;
				if (tempY < 0) {
					tempY = 0;
				}
				if (tempY > maxHeight) {
					tempY = maxHeight;
				}
				mLayoutGreeac.scrollTo(0, tempY);				
				currentY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release the panel snaps to the nearer end. With a 1602 px panel, a scrollY of
				// 700 is below 801 and returns to 0, while 900 opens fully.
				if (mLayoutGreeac.getScrollY() < (maxHeight / 2)) {
					mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_up);					
				} else {
					mLayoutGreeac.smoothScrollBy(maxHeight
							- mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_down);
				}
				break;
			}
		}
		
		// Always consumes the touch so that the following move and up events keep arriving.
		return true;
	}

	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean isDone=false;
			// Flings faster than 1500 px/s snap the panel: an upward fling (negative Y velocity)
			// opens it fully, and a downward fling closes it.
			if (velocityY < -1500) {
				mLayoutGreeac.smoothScrollBy(mLayoutMoreFunction.getHeight()
						- mLayoutGreeac.getScrollY());
				mIVSlide.setImageResource(R.drawable.slide_down);
				isDone=true;

			} else if (velocityY > 1500) {
				mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
				mIVSlide.setImageResource(R.drawable.slide_up);
				isDone=true;
			} 
			return isDone;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			currentY = (int) e.getRawY();
			// Returning false means the down event is not consumed, so onTouchEvent still runs its
			// switch; currentY is already recorded for the drag.
			return false;
		}
	}
	
	/**
	 * Queries the six swing fields, merges them into state and opens the sweep screen. A null
	 * result (no reply, undecryptable data) shows a network error toast instead. The PM task below
	 * follows the same flow with health, air-quality and sensor fields.
	 */
	private class ToSweepActivityTask extends AsyncTask<Void, Void, QueryDeviceStateResult<Integer>>{

		private MyProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeDomesticAftHomeActivity.this);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}
		
		@Override
		protected QueryDeviceStateResult<Integer> doInBackground(Void... params) {
			
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(mSubDevice.getMac());			
			queryStateParam.getCols().add(GreeAcFieldInfo.SwUpDn);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwingLfRig);
			queryStateParam.getCols().add(GreeAcFieldInfo.UDFanPort);	
			queryStateParam.getCols().add(GreeAcFieldInfo.DnPUDSwing);
			queryStateParam.getCols().add(GreeAcFieldInfo.DnPRLRSwing);
			queryStateParam.getCols().add(GreeAcFieldInfo.DnPLLRSwing);
			
			String qJson = JSON.toJSONString(queryStateParam);
			String pack = DecryptUnit.Encrypt(qJson,
					mSubDevice.getPublicKey());

			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			// A blocking network call, which is why it runs in doInBackground and not on the UI
			// thread.
			PackInfoResult info = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(),mSubDevice.getSvr(),packInfoParam, PackInfoResult.class);

			if (info != null) {
				String data;
				if (info.getI() == 0) {
					data = DecryptUnit.Decrypt(info.getPack(), mSubDevice.getPublicKey());
				}else{
					data = DecryptUnit.Decrypt(info.getPack(), "YOUR_GENERIC_KEY");
				}
				if(data!=null){
					return JSON.parseObject(data, QueryDeviceStateResult.class);
				}			
			}				
			return null;
		}
		
		protected void onPostExecute(QueryDeviceStateResult<Integer> stateInfo) {
			super.onPostExecute(stateInfo);
			// The dialog is dismissed before the result is checked, so it closes on both success
			// and failure.
			myProgressDialog.dismiss();
			if (stateInfo != null) {				
				mGreeAcInfo = (GreeDomesticDoAcInfo) GreeAcFieldInfo.parseDataToAcInfo(
						stateInfo.getCols(),stateInfo.getDat(),	mGreeAcInfo);
				mSubDevice.setGreeAcInfo(mGreeAcInfo);
				toActivity(GreeDomesticAftSweepActivity.class);
			}else {
				CommonUnit.toastShow(GreeDomesticAftHomeActivity.this, R.string.err_network);
			}
		}
	}
	
	private class ToPMActivityTask extends AsyncTask<Void, Void, QueryDeviceStateResult<Integer>>{

		private MyProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeDomesticAftHomeActivity.this);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}
		
		@Override
		protected QueryDeviceStateResult<Integer> doInBackground(Void... params) {
			
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(mSubDevice.getMac());			
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.PM2P5);
			queryStateParam.getCols().add(GreeAcFieldInfo.AirQ);
			queryStateParam.getCols().add(GreeAcFieldInfo.HumSen);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemSen);
			queryStateParam.getCols().add(GreeAcFieldInfo.Wind);
			
			String qJson = JSON.toJSONString(queryStateParam);
			String pack = DecryptUnit.Encrypt(qJson,
					mSubDevice.getPublicKey());

			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			PackInfoResult info = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(),mSubDevice.getSvr(),packInfoParam, PackInfoResult.class);

			if (info != null) {
				String data;
				if (info.getI() == 0) {
					data = DecryptUnit.Decrypt(info.getPack(), mSubDevice.getPublicKey());
				}else{
					data = DecryptUnit.Decrypt(info.getPack(), "YOUR_GENERIC_KEY");
				}
				if(data!=null){
					return JSON.parseObject(data, QueryDeviceStateResult.class);
				}			
			}				
			return null;
		}
		
		protected void onPostExecute(QueryDeviceStateResult<Integer> stateInfo) {
			super.onPostExecute(stateInfo);
			myProgressDialog.dismiss();
			if (stateInfo != null) {				
				mGreeAcInfo = (GreeDomesticDoAcInfo) GreeAcFieldInfo.parseDataToAcInfo(
						stateInfo.getCols(),stateInfo.getDat(),	mGreeAcInfo);
				mSubDevice.setGreeAcInfo(mGreeAcInfo);
				toActivity(GreeDomesticAftPMActivity.class);
			}else {
				CommonUnit.toastShow(GreeDomesticAftHomeActivity.this, R.string.err_network);
			}
		}
	}
	
	/**
	 * Fetches hourly, daily and monthly electricity data as a BinaryResult, copies it into state
	 * and opens the power screen. It is started with execute() rather than the thread-pool
	 * executor used by the other two tasks.
	 */
	private class ToPowerActivityTask extends AsyncTask<Void, Void, BinaryResult>{

		private MyProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeDomesticAftHomeActivity.this);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}
		
		@Override
		protected BinaryResult doInBackground(Void... params) {
			
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(mSubDevice.getMac());			
			queryStateParam.getCols().add(GreeAcFieldInfo.ElcDatHor);
			queryStateParam.getCols().add(GreeAcFieldInfo.ElcDatDte);
			queryStateParam.getCols().add(GreeAcFieldInfo.ElcDatMth);			
			
			String qJson = JSON.toJSONString(queryStateParam);
			String pack = DecryptUnit.Encrypt(qJson,
					mSubDevice.getPublicKey());

			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			// Passing null as the result class makes sendData return the BinaryResult directly; no
			// decryption step follows.
			BinaryResult info = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(),mSubDevice.getSvr(),packInfoParam, null);
			
			return info==null?null:info;
		}
		
		protected void onPostExecute(BinaryResult stateInfo) {
			super.onPostExecute(stateInfo);
			myProgressDialog.dismiss();
			if (stateInfo != null) {
				LogUnit.v("power", stateInfo.toString());
				mGreeAcInfo.setElcDatHor(stateInfo.hourdata);
				mGreeAcInfo.setElcDatDte(stateInfo.daydata);
				mGreeAcInfo.setElcDatMth(stateInfo.monthdata);
				mSubDevice.setGreeAcInfo(mGreeAcInfo);
				toActivity(GreeDomesticAftPowerActivity.class);
			}else {
				CommonUnit.toastShow(GreeDomesticAftHomeActivity.this, R.string.err_network);
			}
		}
	}

}
