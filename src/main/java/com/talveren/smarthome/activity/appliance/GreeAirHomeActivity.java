/*
 * Shows and controls one networked appliance with a fan speed, a light, timers and indoor/outdoor
 * PM2.5 readings, taken from the global GreeApplaction.mControlDevice. The powState and pmState
 * fields pick one of three layouts: off (pow 0), detection (pow 1, PM2P5 1) or running (pow 1,
 * PM2P5 0). Each control method builds a DeviceControlParamEntity and sends it through
 * mGreeControlUnit. Success writes the new values into mGreeEairInfo, and failure restores the
 * fields from it and redraws with initView. While the screen is resumed, a Timer queries device
 * state every 5 s, decrypts and parses the reply into mGreeEairInfo, and redraws; a second timer
 * blinks the title power button in one alert case.
 */
package com.talveren.smarthome.activity.appliance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil.ControlLister;
import com.talveren.smarthome.view.ProgressColorView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Most listeners change the view or the powState/pmState fields before the device answers, so
 * every failure path must bring both back in line with mGreeEairInfo.
 */
public class GreeAirHomeActivity extends TitleActivity {

	private ImageView mIvTimerSmall;
	private ImageView mIvTimerSmall1;
	private ImageView mIvTimerSmall2;
	private ImageView mIvLightSmall;
	private RelativeLayout mAirDetectionLayout;
	private RelativeLayout mAirInfoLayout;
	private TextView mTvAirDetect;

	/**
	 * When true, RefreshGreeAcInfoTask throws away the next decoded query result and resets the
	 * flag to false. It is public and static, so other classes can set it to stop one poll from
	 * overwriting state.
	 */
	public static boolean isSkip = false;

	private RelativeLayout mLayoutAirFan;
	/**
	 * 空气净化器控件
	 */
	private TextView mError;
	/**
	 * Fan speed bar: onCreate sets its maximum to 10, and the +/- buttons keep the value between 1
	 * and 10.
	 */
	private ProgressColorView mProgressAirView;
	private Button mTemAddButton;
	private Button mTemSubtractButton;
	private Button mTimerButton;
	private Button mTimer2Button;
	private Button mLightButton;
	private Button mModeButton;
	private TextView mAirModeView;
	private TextView mIntoPmView;
	private TextView mOutPmView;
	private TextView intopm2p5, outpm2p5;
	private TextView mOtherInPmView, mTVOtherInPmView;
	/**
	 * Last known device state, taken from mDevice at creation and replaced on each accepted poll.
	 * Failure callbacks roll back to it, so it must only change after the device confirms.
	 */
	private GreeElectricalLifeDoAcInfoEntity mGreeEairInfo;
	private ManageDeviceEntity mDevice;
	private View mCloseFloatView;
	private View mErrFloatView;
	/**
	 * Sends control commands; its mInControl flag is read by polling so that no state query runs
	 * while a command is in flight.
	 */
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	/**
	 * Runs only while the alert condition in initView holds; mPowerBlinkWhite records which of the
	 * two drawables was shown last.
	 */
	private Timer mPowerBlinkTimer;
	private boolean mPowerBlinkWhite = true;
	private View mContainerView;
	private boolean mInQuerTimerList = false;
	private boolean mSkipRefresh = false;
	private boolean mFinished;
	/**
	 * Requested power and PM2P5 states: control methods overwrite them before sending, and polling
	 * or failure callbacks reload them from mGreeEairInfo.
	 */
	private int powState, mode, pmState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_air_home_activity);
		setTitle(R.string.aerial_purification);
		setBackVisible();
		// The global control device must already hold a ManageDeviceEntity with its state loaded,
		// or this cast and the calls below fail.
		mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mDevice.lockInfo = false;
		mFinished = false;
		mGreeEairInfo = mDevice.getGreeElectricalLifeDoAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
		setTitle(mDevice.getDeviceName());
		// The starting layout is taken from the cached state; the first poll, 300 ms after
		// onResume, replaces it with the device's live values.
		powState = mGreeEairInfo.getPow();
		pmState = mGreeEairInfo.getPM2P5();
		// View lookup must come before initView and setListener, since both dereference the view
		// fields.
		findView();
		initView();
		setListener();
		mProgressAirView.setMaxProgress(10);
	}

	private void findView() {
		mContainerView = findViewById(R.id.container_bg);
		mAirInfoLayout = (RelativeLayout) findViewById(R.id.air_info_layour);
		mAirDetectionLayout = (RelativeLayout) findViewById(R.id.air_detection_layour);

		mLayoutAirFan = (RelativeLayout) findViewById(R.id.layout_air_fan);
		mAirModeView = (TextView) findViewById(R.id.air_mode_view);
		mIntoPmView = (TextView) findViewById(R.id.into_pm);
		mOutPmView = (TextView) findViewById(R.id.out_pm);
		mOtherInPmView = (TextView) findViewById(R.id.air_out_pm);
		mTvAirDetect = (TextView) findViewById(R.id.tv_air_detect);
		mIvLightSmall = (ImageView) findViewById(R.id.iv_light_small);
		mIvTimerSmall = (ImageView) findViewById(R.id.iv_timer_small);
		mIvTimerSmall1 = (ImageView) findViewById(R.id.iv_timer_small1);
		mIvTimerSmall2 = (ImageView) findViewById(R.id.iv_timer_small2);
		mProgressAirView = (ProgressColorView) findViewById(R.id.progress_air);
		mTemAddButton = (Button) findViewById(R.id.btn_tem_add);
		mTemSubtractButton = (Button) findViewById(R.id.btn_tem_subtract);
		mTimerButton = (Button) findViewById(R.id.btn_timer);
		mTimer2Button = (Button) findViewById(R.id.btn_timer1);
		mLightButton = (Button) findViewById(R.id.btn_lamplight);
		mModeButton = (Button) findViewById(R.id.btn_air_mode);
		mCloseFloatView = findViewById(R.id.close_float_view);
		mErrFloatView = findViewById(R.id.err_float_view);
		outpm2p5 = (TextView) findViewById(R.id.outpm2p5);
		intopm2p5 = (TextView) findViewById(R.id.intopm2p5);
		mTVOtherInPmView = (TextView) findViewById(R.id.air_out_pmtv);
	}

	private void setListener() {
		mAirModeView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				GreeAirHomeActivity.this.toActivity(GreeAirModeSetActivity.class);
			}
		});
		mModeButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				GreeAirHomeActivity.this.toActivity(GreeAirModeSetActivity.class);
			}
		});
		mTemAddButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Keeps the bar at or below 10: progress 4 becomes 5, and 10 stays 10. controlWind
				// then sends the new value.
				mProgressAirView.setProgress(mProgressAirView.getProgress() != 10 ? mProgressAirView.getProgress() + 1 : 10);
				controlWind(true);

			}
		});
		mTemSubtractButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Keeps the bar at or above 1: progress 1 stays 1, and 5 becomes 4.
				mProgressAirView.setProgress(mProgressAirView.getProgress() > 1 ? mProgressAirView.getProgress() - 1 : 1);
				controlWind(false);
			}
		});
		mTvAirDetect.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				controlAir();
			}
		});
		mTimer2Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				GreeAirHomeActivity.this.toActivity(GreeAirTimerSetActivity.class);
			}
		});
		mTimerButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				GreeAirHomeActivity.this.toActivity(GreeAirTimerSetActivity.class);
			}
		});
		mLightButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				controlLight();
			}
		});
		mOtherInPmView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Hides the detection panel at once, before controlPm sends power-off.
				mAirDetectionLayout.setVisibility(View.GONE);
				controlPm();
			}
		});
		// Title power button: getSwitchParam both builds the command and moves powState/pmState to
		// the target state. The callbacks then either draw that state or restore it.
		setControlButtonOnClick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (null != mGreeEairInfo) {
					mGreeControlUnit.accesser(mDevice, getSwitchParam(), null, new ControlLister() {
						@Override
						public <T> void success(T t) {
							// Picks the layout from the new state: (1,0) running, (1,1) detection,
							// anything else off. getSwitchParam only produces (1,0) or (0,0).
							if (powState == 1 && pmState == 0) {
								displayMainUi();
								mGreeEairInfo.setStTmr(0);
							} else if (powState == 1 && pmState == 1) {
								displayPmUi();
								mGreeEairInfo.setStTmr(0);
							} else {
								displayDetectUi();
								mGreeEairInfo.setStTmr(0);
							}
							// Commits the confirmed state; StTmr is cleared because the command
							// zeroed all three timers.
							mGreeEairInfo.setPow(powState);
							mGreeEairInfo.setPM2P5(pmState);
							mGreeEairInfo.setStTmr(0);

							// All timer badges are hidden, since the command cancelled every
							// timer.
							mIvTimerSmall.setVisibility(View.GONE);
							mIvTimerSmall1.setVisibility(View.GONE);
							mIvTimerSmall2.setVisibility(View.GONE);
						}

						@Override
						public void fail() {
							// Restores the fields that getSwitchParam changed, then redraws from
							// the cached state.
							powState = mGreeEairInfo.getPow();
							pmState = mGreeEairInfo.getPM2P5();
							initView();

						}
					});
				}
			}
		});

	}

	// 切换开关机状态，同时清除定时
	private DeviceControlParamEntity<Integer> getSwitchParam() {
		// Opt and P are parallel lists: each field name must be added at the same index as its
		// value. Transitions: off goes to (1,0); detection (1,1) goes to (1,0); running (1,0) goes
		// to (0,0). Example: powState 1, pmState 1 sends pow 1 and PM2P5 0.
		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
		param.setSub(mDevice.getMac());
		int _powState, _pmState;
		if (powState == 0) {
			_powState = 1;
			_pmState = 0;
		} else if (pmState == 1) {
			_powState = 1;
			_pmState = 0;
		} else {
			_powState = 0;
			_pmState = 0;
		}
		// Updates the fields before the command is sent; the caller's success branch reads them to
		// pick a layout, and its fail branch resets them.
		powState = _powState;
		pmState = _pmState;
		// Every power toggle also sets StTmr, TmrOff and TmrOn to 0.
		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.StTmr);
		param.getP().add(0);
		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.TmrOff);
		param.getP().add(0);
		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.TmrOn);
		param.getP().add(0);
		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.pow);
		param.getP().add(_powState);
		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.PM2P5);
		param.getP().add(_pmState);
		return param;
	}

	// 设置主界面
	private void displayMainUi() {
		// Running layout; it uses the mIvTimerSmall badge, while the other two layouts each use
		// their own badge, so at most one badge is visible.
		if (mGreeEairInfo.getStTmr() != 0) {
			mIvTimerSmall1.setVisibility(View.GONE);
			mIvTimerSmall2.setVisibility(View.GONE);
			mIvTimerSmall.setVisibility(View.VISIBLE);
		} else {
			mIvTimerSmall1.setVisibility(View.GONE);
			mIvTimerSmall2.setVisibility(View.GONE);
			mIvTimerSmall.setVisibility(View.GONE);
		}
		mCloseFloatView.setVisibility(View.GONE);
		mAirInfoLayout.setVisibility(View.VISIBLE);
		mTvAirDetect.setVisibility(View.GONE);
		mAirDetectionLayout.setVisibility(View.GONE);
		mLayoutAirFan.setVisibility(View.VISIBLE);
		// While the device is on, the title button shows btn_open with the switch_off label; the
		// off layout reverses both.
		mImageRightButton.setImageResource(R.drawable.btn_open);
		mImageRightWord.setText(R.string.switch_off);
	}

	// 设置pm界面
	private void displayPmUi() {
		// Detection layout: the close float overlay and detection panel are shown, and the fan
		// controls and info layout are hidden.
		if (mGreeEairInfo.getStTmr() != 0) {
			mIvTimerSmall1.setVisibility(View.VISIBLE);
			mIvTimerSmall2.setVisibility(View.GONE);
			mIvTimerSmall.setVisibility(View.GONE);
		} else {
			mIvTimerSmall1.setVisibility(View.GONE);
			mIvTimerSmall2.setVisibility(View.GONE);
			mIvTimerSmall.setVisibility(View.GONE);
		}
		mCloseFloatView.setVisibility(View.VISIBLE);
		mAirInfoLayout.setVisibility(View.GONE);
		mTvAirDetect.setVisibility(View.GONE);
		mAirDetectionLayout.setVisibility(View.VISIBLE);
		mLayoutAirFan.setVisibility(View.GONE);
		mImageRightButton.setImageResource(R.drawable.btn_open);
		mImageRightWord.setText(R.string.switch_off);
	}

	// 设置检测界面
	private void displayDetectUi() {
		// Off layout: the detect text is shown so controlAir can be started from it.
		// mAirDetectionLayout is not touched here.
		if (mGreeEairInfo.getStTmr() != 0) {
			mIvTimerSmall2.setVisibility(View.VISIBLE);
			mIvTimerSmall1.setVisibility(View.GONE);
			mIvTimerSmall.setVisibility(View.GONE);
		} else {
			mIvTimerSmall2.setVisibility(View.GONE);
			mIvTimerSmall1.setVisibility(View.GONE);
			mIvTimerSmall.setVisibility(View.GONE);
		}
		mCloseFloatView.setVisibility(View.VISIBLE);
		mAirInfoLayout.setVisibility(View.GONE);
		mTvAirDetect.setVisibility(View.VISIBLE);
		mLayoutAirFan.setVisibility(View.GONE);
		mImageRightButton.setImageResource(R.drawable.btn_close_white);
		mImageRightWord.setText(R.string.switch_on);
	}

	// 关机操作
	private void controlPm() {
		// Sends pow 0 and PM2P5 0 in one command; the fields are set first so the success callback
		// can copy them into the cache.
		if (null != mGreeEairInfo) {
			DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();

			param.setSub(mDevice.getMac());
			param.getOpt().add(GreeElectricalLifeFieldInfoEntity.pow);
			param.getP().add(0);
			param.getOpt().add(GreeElectricalLifeFieldInfoEntity.PM2P5);
			param.getP().add(0);
			powState = 0;
			pmState = 0;
			mGreeControlUnit.accesserDialog(mDevice, param, null, new ControlLister() {
				@Override
				public <T> void success(T t) {
					displayDetectUi();
					mGreeEairInfo.setPow(powState);
					mGreeEairInfo.setPM2P5(pmState);
				}

				@Override
				public void fail() {
					powState = mGreeEairInfo.getPow();
					pmState = mGreeEairInfo.getPM2P5();
					initView();

				}
			});
		}
	}

	/**
	 * 开 检测
	 */
	private void controlAir() {
		// Starts detection by sending pow 1 and PM2P5 1. The view is only changed on success, so
		// failure only needs to restore the two fields.
		if (null != mGreeEairInfo) {
			DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();

			param.setSub(mDevice.getMac());
			param.getOpt().add(GreeElectricalLifeFieldInfoEntity.pow);
			param.getP().add(1);
			param.getOpt().add(GreeElectricalLifeFieldInfoEntity.PM2P5);
			param.getP().add(1);
			powState = 1;
			pmState = 1;
			mGreeControlUnit.accesserDialog(mDevice, param, null, new ControlLister() {
				@Override
				public <T> void success(T t) {
					displayPmUi();
					mGreeEairInfo.setPow(powState);
					mGreeEairInfo.setPM2P5(pmState);
				}

				@Override
				public void fail() {
					powState = mGreeEairInfo.getPow();
					pmState = mGreeEairInfo.getPM2P5();
				}
			});
		}
	}

	private void controlWind(final boolean add) {
		if (null != mGreeEairInfo) {
			DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
			param.setSub(mDevice.getMac());
			// Mode 3 is the one initView labels manual. Any speed change switches the device to
			// it, so when the cached mode differs, mode=3 is sent in the same command, ahead of
			// wspd.
			if (mGreeEairInfo.getMode() != 3) {
				param.getOpt().add(GreeElectricalLifeFieldInfoEntity.mode);
				param.getP().add(0x003);
			}
			//设置风速
			param.getOpt().add(GreeElectricalLifeFieldInfoEntity.wspd);
			// Sends the value the +/- handler has already clamped to 1..10.
			param.getP().add(mProgressAirView.getProgress());
			// The manual labels are shown before the reply. On failure initView redraws the mode
			// label and progress bar from the cache.
			mAirModeView.setText(R.string.manual_operation);
			mAirModeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_manual_gray, 0, 0, 0);
			mModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_air_mode_manual, 0, 0);
			mGreeControlUnit.accesser(mDevice, param, null, new ControlLister() {
				@Override
				public <T> void success(T t) {
					mGreeEairInfo.setWspd(mProgressAirView.getProgress());
				}

				@Override
				public void fail() {
					initView();
				}
			});
		}
	}

	private void controlLight() {
		if (null != mGreeEairInfo) {
			// Flips the light icon at once to the opposite of the cached value (cached 1 shows
			// icon_lighting_pre with the small icon hidden). The command then sends that opposite
			// value.
			if (mGreeEairInfo.getLight() == 1) {
				mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lighting_pre,
						0, 0);
				mIvLightSmall.setVisibility(View.GONE);
			} else {
				mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lighting, 0,
						0);
				mIvLightSmall.setVisibility(View.VISIBLE);
			}
			DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
			param.setSub(mDevice.getMac());
			param.getOpt().add(GreeElectricalLifeFieldInfoEntity.light);
			param.getP().add((mGreeEairInfo.getLight() == 1) ? 0 : 1);
			mGreeControlUnit.accesserDialog(mDevice, param, null, new ControlLister() {
				@Override
				public <T> void success(T t) {
					// Flips the cached value only after confirmation, so it matches the value just
					// sent.
					mGreeEairInfo.setLight(mGreeEairInfo.getLight() == 1 ? 0 : 1);
				}

				@Override
				public void fail() {
					// Restores the icon that matches the unchanged cached value, the same mapping
					// initView uses.
					if (mGreeEairInfo.getLight() == 1) {
						mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lighting, 0,
								0);
						mIvLightSmall.setVisibility(View.VISIBLE);
					} else {
						mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lighting_pre,
								0, 0);
						mIvLightSmall.setVisibility(View.GONE);
					}
				}
			});

		}
	}

	/**
	 * Polling timer; null means polling is stopped. The null check in startRefreshGreeAcInfoTimer
	 * stops repeated onResume calls from starting a second timer.
	 */
	private Timer mRefreshGreeAcTimer;

	private void startRefreshGreeAcInfoTimer() {
		if (mRefreshGreeAcTimer == null) {
			// The query is built and encrypted once with the device's public key, then reused on
			// every tick until the timer is stopped and rebuilt.
			QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
			queryStateParam.setMac(mDevice.getMac());
			// Requests every field initView or the controls read, including the three timer
			// fields, pow and PM2P5.
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.mode);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.wspd);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.light);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.fltrst);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.wipm25);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.wopm25);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.estate);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.StTmr);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.TmrOn);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.TmrOff);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.pow);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.PM2P5);
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam),
					mDevice.getPublicKey());
			final PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			mRefreshGreeAcTimer = new Timer();
			// First tick after 300 ms, then every 5000 ms on the Timer's thread. A tick is skipped
			// while a command is in flight, so a stale reading cannot overwrite an optimistic
			// update.
			mRefreshGreeAcTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (!mGreeControlUnit.mInControl) {
						new RefreshGreeAcInfoTask().execute(packInfoParam);
					}
				}
			}, 300, 5000);
		}
	}

	/**
	 * Sends the query off the main thread; onPostExecute decodes the reply and updates the cache
	 * and the view.
	 */
	class RefreshGreeAcInfoTask extends AsyncTask<PackInfoParamEntity, Void, PackInfoResultEntity> {
		@Override
		protected PackInfoResultEntity doInBackground(PackInfoParamEntity... params) {
			// A null result from sendData is ignored in onPostExecute, so the view keeps its last
			// state.
			return GreeApplaction.mGreeNetWorkUtil.sendData(mDevice.getMac(), mDevice.getSvr(),
					params[0], PackInfoResultEntity.class);
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			if (result != null) {
				String data = "";
				if (result.getI() == 0) {
					data = DecryptUtil.Decrypt(result.getPack(), mDevice.getPublicKey());
				} else {
					data = DecryptUtil.Decrypt(result.getPack(), "<CLOUD_PACK_KEY>");
				}
				LogUtil.i("查询设备状态结果", "" + data);
				if (data != null) {
					QueryDeviceStateResultEntity<?> qryResult = JSON.parseObject(data,
							QueryDeviceStateResultEntity.class);
					// A set isSkip consumes exactly one decoded result, whatever its status code.
					if (isSkip) {
						isSkip = false;
					} else {
						// Only status 200 is applied. mInControl is checked again because a
						// command may have started while this request was on the network.
						if (qryResult != null && qryResult.getR() == 200) {
							if (!mGreeControlUnit.mInControl) {
								// The parser receives the returned column names, their values and
								// the current entity. Its result is stored back on mDevice so the
								// device entity holds the latest state.
								mGreeEairInfo = GreeElectricalLifeFieldInfoEntity
										.parseDataToElectricalLifeInfo(qryResult.getCols(),
												qryResult.getDat(), mGreeEairInfo);
								mDevice.setGreeElectricalLifeDoAcInfo(mGreeEairInfo);

								// Device-reported values replace any optimistic powState/pmState
								// before the redraw.
								powState = mGreeEairInfo.getPow();

								pmState = mGreeEairInfo.getPM2P5();

								initView();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Cancels pending ticks and clears the field so the next onResume can build a fresh timer.
	 */
	private void stopRefreshGreeAcInfoTimer() {
		if (mRefreshGreeAcTimer != null) {
			mRefreshGreeAcTimer.cancel();
			mRefreshGreeAcTimer = null;
		}
	}

	/**
	 * Redraws everything from mGreeEairInfo and powState/pmState, and does nothing when the cache
	 * is null. estate 224 or 0 gives the normal screen; any other value shows the error overlay
	 * and hides the power button, leaving the rest unchanged.
	 */
	private void initView() {

		if (null != mGreeEairInfo) {
			LogUtil.i("定时：", "" + mGreeEairInfo.getStTmr());
			if (mGreeEairInfo.getEstate() == 224 || mGreeEairInfo.getEstate() == 0) {
				mErrFloatView.setVisibility(View.GONE);
				mImageRightButton.setVisibility(View.VISIBLE);
				// Same three-way layout choice as displayDetectUi, displayPmUi and displayMainUi,
				// in that order: off, detection, running.
				if (powState == 0) {
					if (mGreeEairInfo.getStTmr() != 0) {
						mIvTimerSmall2.setVisibility(View.VISIBLE);
						mIvTimerSmall1.setVisibility(View.GONE);
						mIvTimerSmall.setVisibility(View.GONE);
					} else {
						mIvTimerSmall2.setVisibility(View.GONE);
						mIvTimerSmall1.setVisibility(View.GONE);
						mIvTimerSmall.setVisibility(View.GONE);
					}
					mCloseFloatView.setVisibility(View.VISIBLE);
					mAirInfoLayout.setVisibility(View.GONE);
					mTvAirDetect.setVisibility(View.VISIBLE);
					mAirDetectionLayout.setVisibility(View.GONE);
					mLayoutAirFan.setVisibility(View.GONE);
					mImageRightButton.setImageResource(R.drawable.btn_close_white);
					mImageRightWord.setText(R.string.switch_on);
				} else if (pmState == 1) {
					if (mGreeEairInfo.getStTmr() != 0) {
						mIvTimerSmall1.setVisibility(View.VISIBLE);
						mIvTimerSmall2.setVisibility(View.GONE);
						mIvTimerSmall.setVisibility(View.GONE);
					} else {
						mIvTimerSmall1.setVisibility(View.GONE);
						mIvTimerSmall2.setVisibility(View.GONE);
						mIvTimerSmall.setVisibility(View.GONE);
					}
					mCloseFloatView.setVisibility(View.VISIBLE);
					mAirInfoLayout.setVisibility(View.GONE);
					mTvAirDetect.setVisibility(View.GONE);
					mAirDetectionLayout.setVisibility(View.VISIBLE);
					mLayoutAirFan.setVisibility(View.GONE);
					mImageRightButton.setImageResource(R.drawable.btn_open);
					mImageRightWord.setText(R.string.switch_off);
				} else {
					if (mGreeEairInfo.getStTmr() != 0) {
						mIvTimerSmall1.setVisibility(View.GONE);
						mIvTimerSmall2.setVisibility(View.GONE);
						mIvTimerSmall.setVisibility(View.VISIBLE);
					} else {
						mIvTimerSmall1.setVisibility(View.GONE);
						mIvTimerSmall2.setVisibility(View.GONE);
						mIvTimerSmall.setVisibility(View.GONE);
					}
					mCloseFloatView.setVisibility(View.GONE);
					mAirInfoLayout.setVisibility(View.VISIBLE);
					mTvAirDetect.setVisibility(View.GONE);
					mAirDetectionLayout.setVisibility(View.GONE);
					mLayoutAirFan.setVisibility(View.VISIBLE);
					mImageRightButton.setImageResource(R.drawable.btn_open);
					mImageRightWord.setText(R.string.switch_off);

					Log.i("TAG", "mode" + mGreeEairInfo.getMode());
					
					// Only modes 1, 2 and 3 have labels; any other value leaves the mode label and
					// button icon as last drawn.
					int mode = mGreeEairInfo.getMode();
					switch (mode) {
					case 1:
						mAirModeView.setText(R.string.auto);
						mAirModeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_auto_gray, 0, 0, 0);
						mModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_air_mode_auto, 0, 0);
						break;
					case 2:
						mAirModeView.setText(R.string.sleep);
						mAirModeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sleep_small, 0, 0, 0);
						mModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_air_mode_sleep, 0, 0);
						break;
					case 3:
						mAirModeView.setText(R.string.manual_operation);
						mAirModeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_manual_gray, 0, 0, 0);
						mModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_air_mode_manual, 0, 0);
						break;
					}
				}
				LogUtil.i("getWipm25", "" + mGreeEairInfo.getWipm25());
				// Readings above 999 are shown as "---"; for example 1200 shows "---" and 85 shows
				// "85".
				mIntoPmView.setText(String.valueOf(mGreeEairInfo.getWipm25() > 999 ? "---"
						: mGreeEairInfo.getWipm25()));
				// Indoor bands: below 36, 36 to 115, and 116 up. Each band sets the indoor text
				// color and a background drawable (ac_info_bg_green, ac_info_bg or
				// ac_info_bg_red); for example 80 falls in the middle band.
				if (mGreeEairInfo.getWipm25() < 36) {
					mOtherInPmView.setTextColor(0xff285e08);
					mIntoPmView.setTextColor(0xff285e08);
					intopm2p5.setTextColor(0xff285e08);
					mTVOtherInPmView.setTextColor(0xff285e08);
					mContainerView.setBackgroundResource(R.drawable.ac_info_bg_green);
				} else if (mGreeEairInfo.getWipm25() < 116) {
					mOtherInPmView.setTextColor(0xff204890);
					mTVOtherInPmView.setTextColor(0xff204890);
					mIntoPmView.setTextColor(0xff204890);
					intopm2p5.setTextColor(0xff204890);
					mContainerView.setBackgroundResource(R.drawable.ac_info_bg);
				} else {
					mOtherInPmView.setTextColor(0xff8f2a17);
					mTVOtherInPmView.setTextColor(0xff8f2a17);
					mIntoPmView.setTextColor(0xff8f2a17);
					intopm2p5.setTextColor(0xff8f2a17);
					mContainerView.setBackgroundResource(R.drawable.ac_info_bg_red);
				}

				// Outdoor reading uses the same bands but changes only the outdoor text colors.
				if (mGreeEairInfo.getWopm25() < 36) {
					mOutPmView.setTextColor(0xff285e08);
					outpm2p5.setTextColor(0xff285e08);
				} else if (mGreeEairInfo.getWopm25() < 116) {
					mOutPmView.setTextColor(0xff204890);
					outpm2p5.setTextColor(0xff204890);
				} else {
					mOutPmView.setTextColor(0xff8f2a17);
					outpm2p5.setTextColor(0xff8f2a17);
				}

				LogUtil.i("getWopm25", "" + mGreeEairInfo.getWopm25());
				mOutPmView.setText(String.valueOf(mGreeEairInfo.getWopm25() > 999 ? "---" : mGreeEairInfo.getWopm25()));
				// Blinks the power button only when mode is 4 and the indoor reading is above 100,
				// for example mode 4 with 120; any other poll stops the blink.
				if (mGreeEairInfo.getMode() == 0x004 && mGreeEairInfo.getWipm25() > 100) {
					startPowerBlink();
				} else {
					stopPowerBlink();
				}

				mOtherInPmView.setText(String.valueOf(mGreeEairInfo.getWipm25() > 999 ? "---" : mGreeEairInfo.getWipm25()));
				// The fan bar follows the reported wspd, which undoes any +/- change the device
				// did not confirm.
				mProgressAirView.setProgress(mGreeEairInfo.getWspd());
				// Light 1 shows icon_lighting and the small light icon; any other value shows
				// icon_lighting_pre and hides it.
				if (mGreeEairInfo.getLight() == 1) {
					mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lighting, 0, 0);
					mIvLightSmall.setVisibility(View.VISIBLE);
				} else {
					mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lighting_pre, 0, 0);
					mIvLightSmall.setVisibility(View.GONE);
				}
			} else {
				mErrFloatView.setVisibility(View.VISIBLE);
				mImageRightButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the cache first, then starts polling; onPause stops polling so no queries
		// run while the screen is hidden.
		initView();
		startRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the blink timer; polling was already stopped in onPause.
		mFinished = true;
		stopPowerBlink();
	}

	/**
	 * Timer callbacks run off the main thread, so each 500 ms tick moves to the UI thread before
	 * it swaps between the gray and white drawables. mPowerBlinkWhite holds the current phase.
	 */
	private void startPowerBlink() {
		if (mPowerBlinkTimer == null) {
			mPowerBlinkTimer = new Timer();
			mPowerBlinkTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					GreeAirHomeActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mPowerBlinkWhite) {
								setRightImageButtonOnClick(R.drawable.btn_close_gray);
								mPowerBlinkWhite = false;
							} else {
								setRightImageButtonOnClick(R.drawable.btn_close_white);
								mPowerBlinkWhite = true;
							}
						}
					});
				}
			}, 0, 500);
		}
	}

	/**
	 * Cancelling and clearing the field lets startPowerBlink create a new timer when the alert
	 * condition comes back.
	 */
	private void stopPowerBlink() {
		if (mPowerBlinkTimer != null) {
			mPowerBlinkTimer.cancel();
			mPowerBlinkTimer = null;
		}
	}

	/**
	 * Starts the given screen with an explicit intent that carries no extras.
	 */
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(GreeAirHomeActivity.this, clazz);
		startActivity(intent);
	}
}
