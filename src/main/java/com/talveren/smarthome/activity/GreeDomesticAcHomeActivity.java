/*
 * Displays and edits an air conditioner's state and sends every change to the device. The device
 * object comes from the application, and its info object is the single local copy of that state.
 * Most toggles follow one pattern: flip the local value, redraw with initView, send the field
 * through the control unit, and flip the value back if the send fails. While the screen is
 * resumed, a background thread polls the device every 5 s and replaces the info object unless a
 * control is in progress, then redraws on the UI thread. Temperature presses are batched by a 600
 * ms timer before one value is sent, and two pulsing voice buttons drive speech recognition whose
 * commands are also sent as controls.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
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
import com.talveren.smarthome.common.VoiceConstant;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.data.Voice_Cmd;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.MyRecognitionListener;
import com.talveren.smarthome.net.SpeechSynthesizerHelper;
import com.talveren.smarthome.net.VoiceHelper;
import com.talveren.smarthome.util.GreeAcTool;
import com.talveren.smarthome.view.GreeAcLayout;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.TemTextView;

import java.util.Timer;
import java.util.TimerTask;

public class GreeDomesticAcHomeActivity extends TitleActivity {

	/**
	 * Celsius limits that the plus and minus buttons compare against the stored temperature;
	 * setTem applies its own clamps for both units.
	 */
	private final int MIN_TEM = 16;
	private final int MAX_TEM = 30;

	private GreeAcLayout mLayoutGreeac;
	private RelativeLayout mLayoutControl;
	private FrameLayout mLayoutMoreFunction;
	private ImageView mIVSlide;
	private View mVAcOpen;
	private View mVAcClose;
	private FrameLayout mLayoutInfo;
	private TemTextView mTemTextView;
	private ImageView mTemUintView;
	private TextView mModeText;
	private TextView mEnergySavingValue;
	private Button mTemAddButton;
	private Button mTemSubtractButton;
	private Button mWindButton;
	private Button mUpDownWindButton;
	private Button mLeftRightButton;
	private Button mSleepCheckBox;
	private Button mEnergyCheckBox;
	private Button mTimer2Button;

	private RelativeLayout mVoiceFrameLayout;
	private ImageView control_voicebtn_logo;
	private static ImageView control_voicebtn_layer2;
	private static ImageView control_voicebtn_layer3;
	private ImageView control_voicebtn_layer1;

	/**
	 * 0 while the more-function panel is scrolled back and 1 while it is scrolled open; it is
	 * reset to 0 whenever a power-off view scrolls the panel back.
	 */
	private int currentY;// 用于区分下拉还是上拉

	private RelativeLayout mAerationLayout;
	private RelativeLayout mDryLayout;
	private RelativeLayout mHeathLayout;
	private RelativeLayout mLightLayout;
	private RelativeLayout mSleepLineLayout;
	private RelativeLayout mSleepEnableLayout;
	private RelativeLayout mEnergyLayout;
	private RelativeLayout mDomesticEnergyLayout;

	private Button mAerationCheckBox;
	private Button mDryCheckBox;
	private Button mHeathCheckBox;
	private Button mLightCheckBox;

	private ImageView mIconAerationSmall;
	private ImageView mIconDrySmall;
	private ImageView mIconHeathSmall;
	private ImageView mIconLightSmall;
	private ImageView mIconEnergySavingSmall;
	private ImageView mIconSleepSmall;

	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	/**
	 * Current device state shared by all handlers; the polling thread may replace it with a
	 * freshly parsed object, and initView always reads whichever object is current.
	 */
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private ManageDevice mSubDevice;

	/**
	 * Loop condition of the polling thread; set true just before a thread starts and false when it
	 * is stopped.
	 */
	private boolean mShouldRefresh;
	/**
	 * Timer holding the pending temperature send; each press cancels the previous one, so only the
	 * last press in a burst is sent.
	 */
	private Timer mTimerTemp;
	private RefreshGreeAcInfoThread mRefreshGreeAcInfoThread;

	/**
	 * True from the first temperature press until the send reports back. While it is set, setTem
	 * keeps adding to mTemp instead of reloading it, and initView leaves the temperature display
	 * alone.
	 */
	private boolean mInControlTemp = false;
	/**
	 * Unit and value being edited in the current temperature burst, captured on the first press
	 * and read again by the timer task and its callbacks.
	 */
	private boolean mIsCelsius;
	private int mTemp;

	// 语音
	private boolean CanSpeak = GreeApplaction.mSettingUnit.getSpeak();

	private GestureDetector mGestureDetector;

	private View mCloseFloatView;
	private RelativeLayout mCloseVoiceLayout;
	private ImageView mCloseWater;
	private ImageView mCloseWater1;
	private ImageView mCloseWater2;
	private ImageView mCloseVoice;

	// 关机语音
	private Handler closeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Starts the second and third rings of the power-off voice button after the delays
			// queued by showCloseAnimation, so the three rings pulse out of phase.
			if (msg.what == 546) {
				mCloseWater1.startAnimation(animation1);
			} else if (msg.what == 819) {
				mCloseWater2.startAnimation(animation2);
			}
			super.handleMessage(msg);
		};
	};

	// 语音部分：
	private Animation animation;
	private Animation animation1;
	private Animation animation2;

	private Animation animation11;
	private Animation animation12;
	private Animation animation13;

	/**
	 * Stagger in milliseconds between rings. Each animation lasts three times this, so rings
	 * started at 0, 1000 and 2000 ms are spaced evenly over one 3000 ms cycle.
	 */
	private long ANIMATIONEACHOFFSET = 1000;

	// 定义一个Handler，使得ScaleAnimation的三次变换交替出现
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Same staggering as closeHandler, applied to the second and third layers of the
			// power-on voice button.
			if (msg.what == 546) {
				control_voicebtn_layer2.startAnimation(animation12);
			} else if (msg.what == 819) {
				control_voicebtn_layer3.startAnimation(animation13);
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_domestic_home_layout);
		setBackVisible();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		// The control device chosen elsewhere in the application is cast to ManageDevice; its info
		// object becomes mGreeAcInfo, so changes made here are also visible on the device object.
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mSubDevice.lockInfo = false;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		findView();
		// Listeners are attached after findView because every one of them refers to fields that
		// findView fills in.
		setListener();
		inintDomesticView();
		// Only the right title button is set here; the rest of the state is drawn by initView in
		// onResume.
		if (mGreeAcInfo.getPower() == 1) {
			mImageRightButton.setImageResource(R.drawable.btn_open);
		} else {
			mImageRightButton.setImageResource(R.drawable.btn_add_white);
		}
		// Shows the domestic energy-saving row in place of the generic one; initView may hide it
		// again in modes 0 and 3.
		mEnergyLayout.setVisibility(View.GONE);
		mDomesticEnergyLayout.setVisibility(View.VISIBLE);
		// Routes speech recognition results to recCallback for as long as this screen is the
		// registered target.
		VoiceHelper.setRecognitionCallback(recCallback);
	}

	private void findView() {
		mLayoutInfo = (FrameLayout) findViewById(R.id.ac_info_layout);
		mLayoutGreeac = (GreeAcLayout) findViewById(R.id.layout_greeac);
		mLayoutControl = (RelativeLayout) findViewById(R.id.layout_control);
		mLayoutMoreFunction = (FrameLayout) findViewById(R.id.layout_more_function);
		mIVSlide = (ImageView) findViewById(R.id.iv_slide);
		mVAcOpen = findViewById(R.id.v_ac_open);
		mVAcClose = findViewById(R.id.v_ac_close);
		mTemTextView = (TemTextView) findViewById(R.id.ac_tem);
		mModeText = (TextView) findViewById(R.id.ac_mode);
		mEnergySavingValue = (TextView) findViewById(R.id.energy_saving_value);
		mTemUintView = (ImageView) findViewById(R.id.ac_tem_unit);
		mTemAddButton = (Button) findViewById(R.id.btn_tem_add);
		mTemSubtractButton = (Button) findViewById(R.id.btn_tem_subtract);
		mWindButton = (Button) findViewById(R.id.btn_wind);
		mUpDownWindButton = (Button) findViewById(R.id.btn_up_down_wind);
		mLeftRightButton = (Button) findViewById(R.id.btn_left_right_wind);
		mSleepCheckBox = (Button) findViewById(R.id.btn_sleep);
		mEnergyCheckBox = (Button) findViewById(R.id.btn_energy_saing_switch);
		mTimer2Button = (Button) findViewById(R.id.btn_timer2);

		mAerationLayout = (RelativeLayout) findViewById(R.id.aeration_layout);
		mDryLayout = (RelativeLayout) findViewById(R.id.dry_layout);
		mHeathLayout = (RelativeLayout) findViewById(R.id.heath_layout);
		mLightLayout = (RelativeLayout) findViewById(R.id.light_layout);
		mSleepLineLayout = (RelativeLayout) findViewById(R.id.sleep_line_layout);
		mSleepEnableLayout = (RelativeLayout) findViewById(R.id.sleep_layout);
		mEnergyLayout = (RelativeLayout) findViewById(R.id.energy_saing_layout);
		mDomesticEnergyLayout = (RelativeLayout) findViewById(R.id.domestic_energy_saing_layout);
		mAerationCheckBox = (Button) findViewById(R.id.btn_aeration);
		mDryCheckBox = (Button) findViewById(R.id.btn_dry);
		mHeathCheckBox = (Button) findViewById(R.id.btn_heath);
		mLightCheckBox = (Button) findViewById(R.id.btn_light);
		mIconAerationSmall = (ImageView) findViewById(R.id.icon_aeration_small);
		mIconDrySmall = (ImageView) findViewById(R.id.icon_dry_small);
		mIconHeathSmall = (ImageView) findViewById(R.id.icon_heath_small);
		mIconLightSmall = (ImageView) findViewById(R.id.icon_light_small);
		mIconEnergySavingSmall = (ImageView) findViewById(R.id.icon_energy_saving_small);
		mIconSleepSmall = (ImageView) findViewById(R.id.icon_sleep_small);
		mCloseFloatView = findViewById(R.id.close_float_view);
		mVoiceFrameLayout = (RelativeLayout) findViewById(R.id.frame_voice);
		// 开机语音
		control_voicebtn_logo = (ImageView) findViewById(R.id.control_voicebtn_logo);
		control_voicebtn_layer1 = (ImageView) findViewById(R.id.control_voicebtn_layer1);
		control_voicebtn_layer2 = (ImageView) findViewById(R.id.control_voicebtn_layer2);
		control_voicebtn_layer3 = (ImageView) findViewById(R.id.control_voicebtn_layer3);

		// 关机语音
		mCloseVoiceLayout = (RelativeLayout) findViewById(R.id.rlayout_voice);
		mCloseWater = (ImageView) findViewById(R.id.iv_control_voice1);
		mCloseWater1 = (ImageView) findViewById(R.id.iv_control_voice2);
		mCloseWater2 = (ImageView) findViewById(R.id.iv_control_voice3);
		mCloseVoice = (ImageView) findViewById(R.id.iv_close_control_voice);

		// 语音按钮动画
		animation = getNewAnimationSet();
		animation1 = getNewAnimationSet();
		animation2 = getNewAnimationSet();
		animation11 = getNewAnimationSet();
		animation12 = getNewAnimationSet();
		animation13 = getNewAnimationSet();
	}

	private void setListener() {
		// Runs once after the first layout, when the control area has a real height, and sizes the
		// more-function panel to that height minus 37 dp. Example: a 600 px control area with 37
		// dp equal to 74 px gives a 526 px panel. The listener removes itself so later layouts do
		// not resize the panel again.
		mLayoutControl.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int height = mLayoutControl.getHeight()
								- CommonUnit.dip2px(GreeDomesticAcHomeActivity.this, 37);
						LogUnit.i("_broadlink", "main:" + height);
						mLayoutMoreFunction.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, height));
						mLayoutControl.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		mIVSlide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening scrolls by the panel height minus the current scroll, so the panel ends
				// fully shown even from a partial scroll. Closing scrolls by the negative current
				// scroll, which returns it to 0.
				if (currentY == 0) {
					// 下拉
					mLayoutGreeac.smoothScrollBy(mLayoutMoreFunction
							.getHeight() - mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_down);
					currentY = 1;
				} else {
					mLayoutGreeac
							.smoothScrollBy(-mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_up);
					currentY = 0;
				}
			}
		});

		// 开机语音
		control_voicebtn_logo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the whole gesture, so this view still receives ACTION_UP
				// after ACTION_DOWN. Down starts the rings and recognition, and up ends both.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 动画开始
					showAnimation();
					// 语音匹配
					VoiceHelper.Recongnizer_start(
							GreeDomesticAcHomeActivity.this, true);
					break;
				case MotionEvent.ACTION_UP:
					// 语音录取结束
					action_up();
					cancalAnimation();
					break;
				}
				return true;
			}
		});

		// 关机语音
		mCloseVoice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same press-and-hold recognition as the power-on voice button, but with the rings
				// shown on the powered-off view.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 动画开始
					showCloseAnimation();
					// 语音匹配
					VoiceHelper.Recongnizer_start(
							GreeDomesticAcHomeActivity.this, true);
					break;
				case MotionEvent.ACTION_UP:
					// 语音录取结束
					action_up();
					cancalCloseAnimation();
					break;
				}
				return true;
			}
		});

		mWindButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Checks run in this order and only the first matching refusal is shown: energy
				// saving, 8-degree heating, then dry mode (mode 2). Nothing happens while the info
				// is still null.
				if (mGreeAcInfo != null) {
					if (mGreeAcInfo.getEnergySaving() == 1) {
						CommonUnit.toastShow(GreeDomesticAcHomeActivity.this,
								R.string.energy_saving_can_not_set_wind);
					} else if (mGreeAcInfo.getSetEightTempHeat() == 1) {
						CommonUnit.toastShow(GreeDomesticAcHomeActivity.this,
								R.string.eight_temp_heat_can_not_set_wind);
					} else if (mGreeAcInfo.getMode() == 2) {
						CommonUnit.toastShow(GreeDomesticAcHomeActivity.this,
								R.string.mode_dry_can_not_set_wind);
					} else {
						toActivity(GreeDomesticAcWindSetActivity.class);
					}
				}
			}
		});

		mModeText.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo != null) {
					toActivity(GreeDomesticAcModeSetActivity.class);
				}
			}
		});

		mLeftRightButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(GreeDomesticAcWindLeftRightActivity.class);
			}
		});

		mUpDownWindButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(GreeDomesticAcWindUpDownActivity.class);
			}
		});

		mTemTextView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo != null) {
					// checkDomesticAcSetTem decides whether temperature may be set now; the editor
					// screen opens only when it allows it.
					if (GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(
							GreeDomesticAcHomeActivity.this, mGreeAcInfo)) {
						toActivity(GreeDomesticAcTempSetActivity.class);
					}
				}
			}
		});

		mTemAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no null check here, unlike the other handlers. The stored temperature
				// is in Celsius even when the display is in Fahrenheit, so a stored 30 blocks the
				// step in both units. Inside a burst the stored value has not changed yet, so the
				// clamps in setTem are what keep mTemp in range.
				if (GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(
						GreeDomesticAcHomeActivity.this, mGreeAcInfo)) {
					if (mGreeAcInfo.getTem() != MAX_TEM) {
						setTem(true);
					}
				}
			}
		});

		mTemSubtractButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(
						GreeDomesticAcHomeActivity.this, mGreeAcInfo)) {
					if (mGreeAcInfo.getTem() != MIN_TEM) {
						setTem(false);
					}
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
				if (mGreeAcInfo != null) {
					// Optimistic toggle: the new value is applied and drawn before sending, so the
					// switch reacts at once. success does nothing because the local value is
					// already correct.
					mGreeAcInfo
							.setAeration(mGreeAcInfo.getAeration() == 0 ? 1
									: 0);
					initView();
					// Opt and P are parallel lists: the value at each position in P belongs to the
					// field at the same position in Opt.
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.Air);
					param.getP().add(mGreeAcInfo.getAeration());

					mGreeControlUnit.accesser(mSubDevice, param, null,
							new GreeNewProtocolPackControlUnit.ControlLister() {

								@Override
								public <T> void success(T t) {

								}

								@Override
								public void fail() {
									// The send failed, so the value is flipped back and redrawn,
									// which puts the switch back where it was.
									mGreeAcInfo
											.setAeration(mGreeAcInfo
													.getAeration() == 1 ? 0
													: 1);
									initView();
								}
							});
				}
			}
		});

		mDryCheckBox.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo != null) {
					// The toggle, redraw and send happen only when checkDomesticAcSetDry permits
					// dry at this moment.
					if (GreeAcEmutualExclusionUnit.checkDomesticAcSetDry(
							GreeDomesticAcHomeActivity.this, mGreeAcInfo)) {
						mGreeAcInfo
								.setDry(mGreeAcInfo.getDry() == 0 ? 1
										: 0);
						initView();
						DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
						param.getOpt().add(GreeAcFieldInfo.Blo);
						param.getP().add(mGreeAcInfo.getDry());

						mGreeControlUnit.accesser(mSubDevice, param, null,
								new GreeNewProtocolPackControlUnit.ControlLister() {

									@Override
									public <T> void success(T t) {

									}

									@Override
									public void fail() {
										mGreeAcInfo
												.setDry(mGreeAcInfo.getDry() == 1 ? 0
														: 1);
										initView();
									}

								});
					}

				}
			}
		});

		mHeathCheckBox.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo != null) {
					mGreeAcInfo
							.setHealth(mGreeAcInfo.getHealth() == 0 ? 1
									: 0);
					initView();
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.Health);
					param.getP().add(mGreeAcInfo.getHealth());

					mGreeControlUnit.accesser(mSubDevice, param, null,
							new GreeNewProtocolPackControlUnit.ControlLister() {

								@Override
								public <T> void success(T t) {

								}

								@Override
								public void fail() {
									mGreeAcInfo
											.setHealth(mGreeAcInfo
													.getHealth() == 1 ? 0
													: 1);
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
					// Energy saving cannot be changed in dry (2) or heat (4) mode; the toast is
					// shown and nothing is sent.
					if (mGreeAcInfo.getMode() == 2
							|| mGreeAcInfo.getMode() == 4) {
						CommonUnit.toastShow(GreeDomesticAcHomeActivity.this,
								R.string.dry_heat_disable_energysaving);
					} else {
						mGreeAcInfo
								.setEnergySaving(mGreeAcInfo.getEnergySaving() == 0 ? 1
										: 0);
						initView();
						DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
						param.getOpt().add(GreeAcFieldInfo.SvSt);
						param.getP().add(mGreeAcInfo.getEnergySaving());
						// Turning energy saving on also zeroes wind speed, quiet and turbo in the
						// same packet, plus both sleep fields when sleep is on. Example with sleep
						// on: Opt = [SvSt, WdSpd, Quiet, Tur, SwhSlp, SlpMod] and P = [1, 0, 0, 0,
						// 0, 0]. Turning it off sends SvSt 0 alone.
						if (mGreeAcInfo.getEnergySaving() == 1) {
							param.getOpt().add(GreeAcFieldInfo.WdSpd);
							param.getOpt().add(GreeAcFieldInfo.Quiet);
							param.getOpt().add(GreeAcFieldInfo.Tur);
							param.getP().add(0);
							param.getP().add(0);
							param.getP().add(0);
							if (mGreeAcInfo.getSleep() == 1) {
								param.getOpt().add(GreeAcFieldInfo.SwhSlp);
								param.getP().add(0);
								param.getOpt().add(GreeAcFieldInfo.SlpMod);
								param.getP().add(0);
							}
						}

						mGreeControlUnit.accesser(mSubDevice, param, null,
								new GreeNewProtocolPackControlUnit.ControlLister() {

									@Override
									public <T> void success(T t) {
										// The cleared fields are only changed locally after the
										// device accepts the packet, which is why fail has to
										// revert energy saving alone.
										if (mGreeAcInfo.getEnergySaving() == 1) {
											if (mGreeAcInfo.getSleep() == 1) {
												mGreeAcInfo
														.setSleep(0);
												mGreeAcInfo
														.setSlpMod(0);
											}
											mGreeAcInfo
													.setTurWind(0);
											mGreeAcInfo
													.setMute(0);
											mGreeAcInfo
													.setWind(0);
										}
										initView();
									}

									@Override
									public void fail() {
										mGreeAcInfo
												.setEnergySaving(mGreeAcInfo
														.getEnergySaving() == 1 ? 0
														: 1);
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
				if (mGreeAcInfo != null) {
					// checkDomesticAcSetSleep decides whether sleep may change; if it refuses, the
					// local state is left untouched.
					if (GreeAcEmutualExclusionUnit.checkDomesticAcSetSleep(
							GreeDomesticAcHomeActivity.this, mGreeAcInfo)) {
						mGreeAcInfo
								.setSleep(mGreeAcInfo.getSleep() == 0 ? 1
										: 0);
						initView();
						DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
						// Both the sleep switch and the sleep mode are sent with the same 0 or 1
						// value.
						param.getOpt().add(GreeAcFieldInfo.SwhSlp);
						param.getP().add(mGreeAcInfo.getSleep());
						param.getOpt().add(GreeAcFieldInfo.SlpMod);
						param.getP().add(mGreeAcInfo.getSleep());
						// Sleep and energy saving are kept exclusive: turning sleep on while
						// saving is on also sends SvSt 0, and the local saving flag is cleared
						// only in success.
						if (mGreeAcInfo.getSleep() == 1
								&& mGreeAcInfo.getEnergySaving() == 1) {
							param.getOpt().add(GreeAcFieldInfo.SvSt);
							param.getP().add(0);
						}
						mGreeControlUnit.accesser(mSubDevice, param, null,
								new GreeNewProtocolPackControlUnit.ControlLister() {

									@Override
									public <T> void success(T t) {
										if (mGreeAcInfo.getSleep() == 1
												&& mGreeAcInfo
														.getEnergySaving() == 1) {
											mGreeAcInfo
													.setEnergySaving(0);
										}
										initView();
									}

									@Override
									public void fail() {
										mGreeAcInfo
												.setSleep(mGreeAcInfo
														.getSleep() == 1 ? 0
														: 1);
										initView();
									}

								});
					}
				}
			}
		});

		mLightCheckBox.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo != null) {
					mGreeAcInfo
							.setLight(mGreeAcInfo.getLight() == 0 ? 1
									: 0);
					initView();
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.Lig);
					param.getP().add(mGreeAcInfo.getLight());

					mGreeControlUnit.accesser(mSubDevice, param, null,
							new GreeNewProtocolPackControlUnit.ControlLister() {

								@Override
								public <T> void success(T t) {

								}

								@Override
								public void fail() {
									mGreeAcInfo
											.setLight(mGreeAcInfo.getLight() == 1 ? 0
													: 1);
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

		setControlButtonOnClick(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo != null) {
					// The view is switched based on the power value before it is toggled; power 1
					// shows the off view because the AC is about to be turned off. Turning off
					// also scrolls the panel back so the off overlay covers the whole screen.
					if (mGreeAcInfo.getPower() == 1) {
						mVAcOpen.setVisibility(View.GONE);
						mVAcClose.setVisibility(View.VISIBLE);
						mCloseFloatView.setVisibility(View.VISIBLE);
						mImageRightButton
								.setImageResource(R.drawable.btn_close_white);
						if (CommonUnit.isZh(GreeDomesticAcHomeActivity.this)) {
							mCloseVoiceLayout.setVisibility(View.VISIBLE);
						} else {
							mCloseVoiceLayout.setVisibility(View.GONE);
						}

						if (mLayoutGreeac.getScrollY() != 0) {
							mLayoutGreeac.smoothScrollBy(-mLayoutGreeac
									.getScrollY());
							mIVSlide.setImageResource(R.drawable.slide_up);
							currentY = 0;
						}
					} else {
						mVAcOpen.setVisibility(View.VISIBLE);
						mVAcClose.setVisibility(View.GONE);
						mCloseFloatView.setVisibility(View.GONE);
						mImageRightButton
								.setImageResource(R.drawable.btn_open);
						mCloseVoiceLayout.setVisibility(View.GONE);
					}

					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.Pow);
					// Sends the inverse of the current power, for example 1 becomes 0, while the
					// local power stays unchanged until the device confirms.
					param.getP().add(
							(mGreeAcInfo.getPower() != 1 ? 1
									: 0));

					mGreeControlUnit.accesser(mSubDevice, param, null,
							new GreeNewProtocolPackControlUnit.ControlLister() {

								@Override
								public <T> void success(T t) {
									// Power is flipped locally only here. A spoken confirmation
									// follows if speech is enabled in the settings read when the
									// activity was created.
									mGreeAcInfo
											.setPower((mGreeAcInfo.getPower() == 1 ? 0
													: 1));
									if (CanSpeak == true) {
										if (mGreeAcInfo.getPower() == 1) {
											SpeechSynthesizerHelper.speak("已为您开机");
										} else {
											SpeechSynthesizerHelper.speak("已为您关机");
										}
									}

								}

								@Override
								public void fail() {
									// Power was never changed locally, so redrawing from the
									// unchanged info undoes the view switch made before sending.
									initView();
								}
							});
				}
			}
		});

	}

	// 对格力空调控制温度
	private void setTem(boolean add) {
		// Only the first press of a burst loads the value, as Celsius directly or converted to
		// Fahrenheit using TemRec. Later presses keep counting from mTemp. Example: 24 C and three
		// quick presses of plus give 27 C, and one SetTem of 27 is sent.
		if (!mInControlTemp) {
			if (mGreeAcInfo.getTemUn() == 0) {
				mIsCelsius = true;
				mTemp = mGreeAcInfo.getTem();
			} else {
				mIsCelsius = false;
				mTemp = GreeAcTool.tempC2F(mGreeAcInfo.getTem(),
						mGreeAcInfo.getTemRec());
			}
		}
		if (add) {
			mTemp++;
		} else {
			mTemp--;
		}
		// Clamps to 16 to 30 in Celsius or 61 to 86 in Fahrenheit, so a press at a limit only
		// redraws the same value.
		if (mIsCelsius) {
			if (mTemp < 16) {
				mTemp = 16;
			} else if (mTemp > 30) {
				mTemp = 30;
			}
		} else {
			if (mTemp < 61) {
				mTemp = 61;
			} else if (mTemp > 86) {
				mTemp = 86;
			}
		}
		mTemTextView.setValue(mTemp);
		mInControlTemp = true;
		// Canceling the previous timer and scheduling a new one 600 ms out restarts the wait on
		// every press.
		if (mTimerTemp != null) {
			mTimerTemp.cancel();
		}
		final Timer timer = new Timer();
		mTimerTemp = timer;
		mTimerTemp.schedule(new TimerTask() {

			@Override
			public void run() {
				final DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				// This runs on the Timer thread. In Celsius it sends the unit and the value; in
				// Fahrenheit it sends the unit plus the Celsius pair that tempF2C returns, as
				// SetTem and TemRec.
				if (mIsCelsius) {
					param.getOpt().add(GreeAcFieldInfo.TemUn);
					param.getP().add(0);
					param.getOpt().add(GreeAcFieldInfo.SetTem);
					param.getP().add(mTemp);
				} else {
					param.getOpt().add(GreeAcFieldInfo.TemUn);
					param.getP().add(1);
					int[] fTemp = GreeAcTool.tempF2C(mTemp);
					param.getOpt().add(GreeAcFieldInfo.SetTem);
					param.getP().add(fTemp[0]);
					param.getOpt().add(GreeAcFieldInfo.TemRec);
					param.getP().add(fTemp[1]);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// The reference is cleared only if it still points to this timer, so a
						// newer timer scheduled meanwhile is not forgotten.
						if (mTimerTemp == timer) {
							mTimerTemp = null;
						}
						// accesserDialog is used for temperature, while the toggles use accesser.
						mGreeControlUnit.accesserDialog(mSubDevice, param,
								null, new GreeNewProtocolPackControlUnit.ControlLister() {

									@Override
									public <T> void success(T t) {
										// The flag is cleared on both success and failure so
										// initView resumes drawing the temperature and the next
										// press reloads it. On success the device's accepted value
										// is stored in the same form it was sent.
										mInControlTemp = false;
										if (mIsCelsius) {
											mGreeAcInfo
													.setTemUn(0);
											mGreeAcInfo.setTem(mTemp);
											if (CanSpeak == true) {
												SpeechSynthesizerHelper
														.speak("已为您设定" + mTemp
																+ "度");
											}
										} else {
											mGreeAcInfo
													.setTemUn(1);
											int[] fTemp = GreeAcTool
													.tempF2C(mTemp);
											mGreeAcInfo.setTem(fTemp[0]);
											mGreeAcInfo.setTemRec(fTemp[1]);
										}
									}

									@Override
									public void fail() {
										// On failure the stored value was never changed, so the
										// display is restored from it in the unit in use.
										mInControlTemp = false;
										if (mIsCelsius) {
											mTemTextView
													.setValue(mGreeAcInfo
															.getTem());
										} else {
											mTemTextView
													.setValue(GreeAcTool
															.tempC2F(
																	mGreeAcInfo
																			.getTem(),
																	mGreeAcInfo
																			.getTemRec()));
										}
									}
								});
					}
				});
			}
		}, 600);
	}

	/**
	 * Starts another screen of this app; those screens are expected to read the same shared device
	 * object.
	 */
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(GreeDomesticAcHomeActivity.this, clazz);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the current info, which other screens may have changed, before polling
		// restarts.
		initView();
		startRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling runs only while this screen is in the foreground.
		stopRefreshGreeAcInfoTimer();
	};

	/**
	 * Derives every control and indicator from mGreeAcInfo and can be called repeatedly. It is
	 * called by onResume, by the toggle handlers and by the polling thread through runOnUiThread,
	 * because it touches views.
	 */
	private void initView() {
		setTitle(mSubDevice.getDeviceName());
		if (mGreeAcInfo != null) {
			mAerationCheckBox
					.setBackgroundResource(mGreeAcInfo.getAeration() == 1 ? R.drawable.switch_on
							: R.drawable.switch_off);
			mAerationLayout
					.setBackgroundResource(mGreeAcInfo.getAeration() == 1 ? R.drawable.list_item_white_selector
							: R.drawable.list_item_gray_selector);
			mIconAerationSmall
					.setVisibility(mGreeAcInfo.getAeration() == 1 ? View.VISIBLE
							: View.GONE);
			mDryCheckBox
					.setBackgroundResource(mGreeAcInfo.getDry() == 1 ? R.drawable.switch_on
							: R.drawable.switch_off);
			mDryLayout
					.setBackgroundResource(mGreeAcInfo.getDry() == 1 ? R.drawable.list_item_white_selector
							: R.drawable.list_item_gray_selector);
			mIconDrySmall
					.setVisibility(mGreeAcInfo.getDry() == 1 ? View.VISIBLE
							: View.GONE);
			mHeathCheckBox
					.setBackgroundResource(mGreeAcInfo.getHealth() == 1 ? R.drawable.switch_on
							: R.drawable.switch_off);
			mHeathLayout
					.setBackgroundResource(mGreeAcInfo.getHealth() == 1 ? R.drawable.list_item_white_selector
							: R.drawable.list_item_gray_selector);
			mIconHeathSmall
					.setVisibility(mGreeAcInfo.getHealth() == 1 ? View.VISIBLE
							: View.GONE);

			mSleepCheckBox
					.setBackgroundResource(mGreeAcInfo.getSleep() == 1 ? R.drawable.switch_on
							: R.drawable.switch_off);
			mSleepEnableLayout
					.setBackgroundResource(mGreeAcInfo.getSleep() == 1 ? R.drawable.list_item_white_selector
							: R.drawable.list_item_gray_selector);
			mIconSleepSmall
					.setVisibility(mGreeAcInfo.getSleep() == 1 ? View.VISIBLE
							: View.GONE);

			mLightCheckBox
					.setBackgroundResource(mGreeAcInfo.getLight() == 1 ? R.drawable.switch_on
							: R.drawable.switch_off);
			mLightLayout
					.setBackgroundResource(mGreeAcInfo.getLight() == 1 ? R.drawable.list_item_white_selector
							: R.drawable.list_item_gray_selector);
			mIconLightSmall
					.setVisibility(mGreeAcInfo.getLight() == 1 ? View.VISIBLE
							: View.GONE);

			mIconEnergySavingSmall
					.setVisibility(mGreeAcInfo.getEnergySaving() == 1 ? View.VISIBLE
							: View.GONE);

			mEnergyCheckBox
					.setBackgroundResource(mGreeAcInfo.getEnergySaving() == 1 ? R.drawable.switch_on
							: R.drawable.switch_off);

			mDomesticEnergyLayout
					.setBackgroundResource(mGreeAcInfo.getEnergySaving() == 1 ? R.drawable.list_item_white_selector
							: R.drawable.list_item_gray_selector);

			mIconSleepSmall
					.setVisibility(mGreeAcInfo.getSleep() == 1 ? View.VISIBLE
							: View.GONE);

			// Skipped during a temperature burst so a poll result does not overwrite the value the
			// user is stepping. 8-degree heat shows 8 in Celsius or 46 in Fahrenheit, and energy
			// saving shows an image instead of digits. Otherwise a value is shown only when the
			// stored Celsius value is within 16 to 30; a value outside that range leaves the
			// previous display.
			if (!mInControlTemp) {
				if (mGreeAcInfo.getTemUn() == 0) {
					mTemUintView.setImageResource(R.drawable.icon_celsius);
				} else {
					mTemUintView.setImageResource(R.drawable.icon_fahrenheit);
				}

				if (mGreeAcInfo.getSetEightTempHeat() == 1) {
					if (mGreeAcInfo.getTemUn() == 0) {
						mTemTextView.setValue(8);
					} else {
						mTemTextView.setValue(46);
					}
				} else if (mGreeAcInfo.getEnergySaving() == 1) {
					mTemTextView.setRes(R.drawable.res_se);
				} else if (mGreeAcInfo.getTem() >= 16
						&& mGreeAcInfo.getTem() <= 30) {
					int tem = mGreeAcInfo.getTem();
					if (mGreeAcInfo.getTemUn() == 1) {
						tem = GreeAcTool.tempC2F(tem, mGreeAcInfo.getTemRec());
					}
					mTemTextView.setValue(tem);
				}
			}

			// Heat mode (4) gets the yellow background and all other modes get the default one.
			if (mGreeAcInfo.getMode() == 4) {
				mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg_yellow);
			} else {
				mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg);
			}

			// Mode values 0 to 4 select the label and icon; any other value leaves the previous
			// text.
			switch (mGreeAcInfo.getMode()) {
			case 0:
				mModeText.setText(R.string.mode_auto);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ac_mode_auto_gray, 0, 0, 0);
				break;
			case 1:
				mModeText.setText(R.string.mode_cool);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ac_mode_cool_gray, 0, 0, 0);
				break;
			case 2:
				mModeText.setText(R.string.mode_dry);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ac_mode_dry_gray, 0, 0, 0);
				break;
			case 3:
				mModeText.setText(R.string.mode_blast);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ac_mode_blast_gray, 0, 0, 0);
				break;
			case 4:
				mModeText.setText(R.string.mode_heat);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ac_mode_heat_gray, 0, 0, 0);
				break;
			default:
				break;
			}

			// Mode 0 hides the temperature and unit.
			if (mGreeAcInfo.getMode() == 0) {
				mTemTextView.setVisibility(View.INVISIBLE);
				mTemUintView.setVisibility(View.INVISIBLE);
			} else {
				mTemTextView.setVisibility(View.VISIBLE);
				mTemUintView.setVisibility(View.VISIBLE);
			}
			// Same off and on layout as the power button, drawn here from the stored power so that
			// polls and failed sends can correct it.
			if (mGreeAcInfo.getPower() == 0) {
				mVAcOpen.setVisibility(View.GONE);
				mVAcClose.setVisibility(View.VISIBLE);
				mCloseFloatView.setVisibility(View.VISIBLE);
				mImageRightButton.setImageResource(R.drawable.btn_close_white);
				if (CommonUnit.isZh(GreeDomesticAcHomeActivity.this)) {
					mCloseVoiceLayout.setVisibility(View.VISIBLE);
				} else {
					mCloseVoiceLayout.setVisibility(View.GONE);
				}

				if (mLayoutGreeac.getScrollY() != 0) {
					mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_up);
					currentY = 0;
				}
			} else {
				mVAcOpen.setVisibility(View.VISIBLE);
				mVAcClose.setVisibility(View.GONE);
				mCloseFloatView.setVisibility(View.GONE);
				mImageRightButton.setImageResource(R.drawable.btn_open);
				mCloseVoiceLayout.setVisibility(View.GONE);
			}

			if (mGreeAcInfo.getEnergySaving() == 1) {
				mDomesticEnergyLayout
						.setBackgroundResource(R.drawable.list_item_white_selector);
			} else {
				mDomesticEnergyLayout
						.setBackgroundResource(R.drawable.list_item_gray_selector);
			}

			// The energy-saving row is hidden in modes 0 and 3.
			if (mGreeAcInfo.getMode() == 3 || mGreeAcInfo.getMode() == 0) {
				mDomesticEnergyLayout.setVisibility(View.GONE);
			} else {
				mDomesticEnergyLayout.setVisibility(View.VISIBLE);
			}
			initWind();
		}
	}

	private void inintDomesticView() {
		mUpDownWindButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.icon_wind_updown_direction, 0, 0);
		mLeftRightButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.icon_wind_leftright_wndirection, 0, 0);
		mLightLayout.setVisibility(View.VISIBLE);
		if (CommonUnit.isZh(GreeDomesticAcHomeActivity.this)) {
			mVoiceFrameLayout.setVisibility(View.VISIBLE);
		} else {
			mVoiceFrameLayout.setVisibility(View.GONE);
		}
	}

	private void initWind() {
		// Turbo takes precedence, then a mute value of 2, then the wind speed from 0 to 7. An
		// unknown speed leaves the button as it was.
		if (mGreeAcInfo.getTurWind() == 1) {
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.windspeed_super, 0, 0);
			mWindButton.setText(R.string.super_wind);
		} else if (mGreeAcInfo.getMute() == 2) {
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.windspeed_mute, 0, 0);
			mWindButton.setText(R.string.mute);
		} else {
			switch (mGreeAcInfo.getWind()) {
			case 0:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.windspeed_auto, 0, 0);
				mWindButton.setText(R.string.auto);
				break;
			case 1:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.windspeed_low, 0, 0);
				mWindButton.setText(R.string.low_wind);
				break;
			case 2:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.windspeed_midlow, 0, 0);
				mWindButton.setText(R.string.mid_low_wind);
				break;
			case 3:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.windspeed_mid, 0, 0);
				mWindButton.setText(R.string.mid_wind);
				break;
			case 4:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.windspeed_midhigh, 0, 0);
				mWindButton.setText(R.string.mid_high_wind);
				break;
			case 5:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.windspeed_high, 0, 0);
				mWindButton.setText(R.string.high_wind);
				break;
			case 6:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.windspeed_super, 0, 0);
				mWindButton.setText(R.string.super_wind);
				break;
			case 7:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.windspeed_mute, 0, 0);
				mWindButton.setText(R.string.mute);
				break;
			default:
				break;
			}
		}
	}

	// 更新状态信息
	private class RefreshGreeAcInfoThread extends Thread {

		/**
		 * Builds one state query for the listed fields and encrypts it with the device's public
		 * key. It waits 300 ms before the first request, then polls until it is stopped.
		 */
		@Override
		public void run() {
			super.run();
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(mSubDevice.getMac());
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
			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(queryStateParam),
					mSubDevice.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Polls until onPause clears mShouldRefresh and drops this thread. An interrupt during
			// either sleep only cuts that wait short; the loop then rechecks and exits. The parameter built
			// above is reused on every round, so the query is encrypted only once per thread.
			while (mShouldRefresh && mRefreshGreeAcInfoThread == this) {
				try {
					PackInfoResult result = GreeApplaction.mGreeNetWorkUint
							.sendData(mSubDevice.getMac(),
									mSubDevice.getSvr(), packInfoParam,
									PackInfoResult.class);

					if (result != null) {
						String data;
						if (result.getI() == 0) {
							data = DecryptUnit.Decrypt(result.getPack(),
									mSubDevice.getPublicKey());
						} else {
							data = DecryptUnit.Decrypt(result.getPack(),
									"<COMMON_DEVICE_KEY>");
						}
						LogUnit.i("查询设备状态结果", data + "");
						if (data != null) {
							QueryDeviceStateResult<?> stateResult = JSON
									.parseObject(data,
											QueryDeviceStateResult.class);
							if (stateResult != null) {
								// Results are dropped while a control is in progress, so a poll
								// cannot overwrite an optimistic change before the device confirms
								// it. The flag is checked again before redrawing because a control
								// may have started during parsing.
								if (!mGreeControlUnit.mInControl) {
									// Parsing fills in the reported columns using the current
									// info, and the result is written back to the device object so
									// other screens see the same state.
									mGreeAcInfo = GreeAcFieldInfo
											.parseDataToAcInfo(
													stateResult.getCols(),
													stateResult.getDat(),
													mGreeAcInfo);
									mSubDevice.setGreeAcInfo(mGreeAcInfo);
									if (!mGreeControlUnit.mInControl) {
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
					// The 5 s wait follows every round, including one that returned nothing.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private void startRefreshGreeAcInfoTimer() {
		// The null check keeps repeated onResume calls from starting a second poller.
		if (mRefreshGreeAcInfoThread == null) {
			mShouldRefresh = true;
			mRefreshGreeAcInfoThread = new RefreshGreeAcInfoThread();
			mRefreshGreeAcInfoThread.start();
		}
	}

	private void stopRefreshGreeAcInfoTimer() {
		if (mRefreshGreeAcInfoThread != null) {
			// Clearing the flag and the reference ends the loop at its next check, and the
			// interrupt cuts a pending sleep short. Because the reference is gone, the identity
			// check also stops the old thread if a new one starts quickly.
			mShouldRefresh = false;
			mRefreshGreeAcInfoThread.interrupt();
			mRefreshGreeAcInfoThread = null;
		}
	}

	// 语音
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Recognition results coming back from another activity are handed to VoiceHelper; a null
		// result is ignored.
		if (data != null) {
			VoiceHelper.onResults(data.getExtras());
		}
	}

	public static void action_up() {
		// Ending a press depends on the recognizer status: 2 or 3 cancels recognition, 4 stops it,
		// and any other status does nothing.
		switch (VoiceConstant.status) {
		case 2:
		case 3:
			VoiceHelper.Recongnizer_cancel();
			break;
		case 4:
			VoiceHelper.Recongnizer_stop();
			break;
		}
	}

	private AnimationSet getNewAnimationSet() {
		// Each ring scales from 1.0 to 1.3 around its center while fading from 1.0 to 0.1,
		// repeating every 3000 ms. Each ring gets its own instance so the rings can run with
		// different start times.
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(ANIMATIONEACHOFFSET * 3);
		sa.setRepeatCount(Animation.INFINITE);
		AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.1f); // 透明度动画
		aniAlp.setRepeatCount(Animation.INFINITE);
		as.setDuration(ANIMATIONEACHOFFSET * 3);
		as.addAnimation(sa);
		as.addAnimation(aniAlp);
		return as;
	}

	private void showCloseAnimation() {
		// First ring starts now, the second after 1000 ms and the third after 2000 ms.
		mCloseWater.startAnimation(animation);
		closeHandler.sendEmptyMessageDelayed(546, ANIMATIONEACHOFFSET);
		closeHandler.sendEmptyMessageDelayed(819, ANIMATIONEACHOFFSET * 2);
	}

	private void cancalCloseAnimation() {
		// Pending messages are removed before the animations are cleared, so a ring cannot start
		// after the finger is lifted.
		closeHandler.removeMessages(546);
		closeHandler.removeMessages(819);
		mCloseWater.clearAnimation();
		mCloseWater1.clearAnimation();
		mCloseWater2.clearAnimation();
	}

	private void showAnimation() {
		// 动画开始时，调用两次Handler
		control_voicebtn_layer1.startAnimation(animation11);

		// The first layer starts now, and the handler starts layers two and three 1000 and 2000 ms
		// later.
		handler.sendEmptyMessageDelayed(546, ANIMATIONEACHOFFSET);
		handler.sendEmptyMessageDelayed(819, ANIMATIONEACHOFFSET * 2);

	}

	private void cancalAnimation() {
		// 动画停止，清除动画
		handler.removeMessages(546);
		handler.removeMessages(819);
		control_voicebtn_layer1.clearAnimation();
		control_voicebtn_layer2.clearAnimation();
		control_voicebtn_layer3.clearAnimation();
	}

	MyRecognitionListener.RecognitionCallback recCallback = new MyRecognitionListener.RecognitionCallback() {
		@Override
		public void onSucces(String origin_result) {
			// 匹配语音指令
			Voice_Cmd voice_Cmd = VoiceHelper.getVoiceCmd(origin_result);
			LogUnit.i("voice_cmd", voice_Cmd.toString());
			DeviceControlParam<Integer> param = VoiceHelper
					.getAirCmd(voice_Cmd);
			Gson gson = new Gson();
			mGreeControlUnit.accesser(mSubDevice, param, null,
					new GreeNewProtocolPackControlUnit.ControlLister() {

						@Override
						public <T> void success(T t) {

						}

						@Override
						public void fail() {
							initView();
						}
					});

		}

		@Override
		public void onReadyForSpeech() {
		}

		@Override
		public void onPartialResults(String partialResult) {
		}

		@Override
		public void onERROR(String errorMessage) {
			// Recognition error: a toast tells the user that another voice command can be tried.
			CommonUnit.toastShow(GreeDomesticAcHomeActivity.this, "识别失败，可以开始下一次语音控制");
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onFailure() {
			// No command was understood; the user only sees a toast and nothing is sent.
			CommonUnit.toastShow(GreeDomesticAcHomeActivity.this, "我听不懂你说什么哦~~~");
		}

		@Override
		public void onResults(Bundle results) {
		}
	};

}
