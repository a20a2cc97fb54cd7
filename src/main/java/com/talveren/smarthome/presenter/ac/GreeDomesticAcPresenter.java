/*
 * Drives the settings screens of a household air conditioner. It keeps working copies of the
 * device's fan speed, swing direction, mode, temperature and timer fields, turns user input on
 * those screens into control packets sent through GreeNewProtocolPackControlUtil, and on success
 * writes the new value into the device's cached state and tells the view to close. Methods share
 * state through public fields (wind, mute, turbo, swing flags and positions), so a screen seeds
 * them first, from the cached state or from an intent, before the encoders turn them into protocol
 * codes. Timer saving and the device-clock check run as AsyncTasks that encrypt a JSON body, send
 * it, and decrypt the reply to pick a toast or alert.
 */
package com.talveren.smarthome.presenter.ac;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.DeviceControlResultEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.common.GreeDomesticAcNameEditActivity;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeSetTimerInfoParamEntity;
import com.talveren.smarthome.entity.GreeTimerCommadInfoEntity;
import com.talveren.smarthome.entity.GreeTimerResultEntity;
import com.talveren.smarthome.interfaces.ac.IDomesticAcView;
import com.talveren.smarthome.model.GreeDomesticAcModel;
import com.talveren.smarthome.util.CheckNetworkIsAvailableUtil;
import com.talveren.smarthome.util.SpeechSynthesizerHelperUtil;
import com.talveren.smarthome.util.device.GreeAcEmutualExclusionUtil;
import com.talveren.smarthome.util.device.GreeAcUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil.ControlLister;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLAlert.OnAlertSelectId;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.tsz.afinal.FinalBitmap;

/**
 * One instance serves the single device held in GreeApplaction.mControlDevice when it is built;
 * the screen reaches it through IDomesticAcView and the Activity passed in.
 */
public class GreeDomesticAcPresenter {
	private GreeNewProtocolPackControlUtil myGreeControlUnit;
	private IDomesticAcView mIDomesticAcView;
	/**
	 * The timer being created or edited: initTimer fills it and SaveTimerTask completes it from
	 * the wheels just before sending.
	 */
	public GreeSetTimerInfoParamEntity mGreeTimerInfo;
	public GreeNewProtocolPackControlUtil mGreeControlUnit;
	/**
	 * Power value the timer applies, sent as the Pow command: 1 for a new timer, otherwise the
	 * first parameter of the edited timer's first command.
	 */
	public int mSwitchState;
	/**
	 * Its cached state, mGreeAcInfo, is what success callbacks update, and what other screens read
	 * back as the current device state.
	 */
	public ManageDeviceEntity mDevice;
	public GreeDomesticDoAcInfoEntity mGreeAcInfo;
	private GreeDomesticAcModel greeDomesticAcModel;
	private IDomesticAcView mDomesticAcView;
	public FinalBitmap mBitmapUtils;
	/**
	 * mModeList is filled by setAcMode, and list positions are what mModeListViewClick receives,
	 * so setAcMode must run before any click is handled.
	 */
	public GreeDomesticAcModel.ModeAdapter mModeAdapter;
	public List<GreeDomesticAcModel.ModeInfo> mModeList = new ArrayList<GreeDomesticAcModel.ModeInfo>();
	public int mHour, mMin;
	// 下面的是边风需要用到的
	public boolean mMoveDouble = false, mCloseWind = false;
	/**
	 * mWind 0 is auto and 1 to 5 are speed steps, mMute 2 is set by the mute button, mTur 1 is
	 * turbo; louver positions run from 1 to 5.
	 */
	public int mWind, mMute, mTur, mStartPosition, mEndPosition;
	/**
	 * One entry per weekday; initTimer replaces it with the timer's own week array.
	 */
	public int[] mWeeks = new int[7];
	private long ANIMATIONEACHOFFSET = 1000;// 单次动画执行的时间
	private Animation animation, animation1, animation2, animation11,
			animation12, animation13;
	/**
	 * Read once at construction, so changing the speech setting later does not affect an open
	 * screen.
	 */
	private boolean CanSpeak = GreeApplaction.mSettingUnit.getSpeak();
	private Activity myContext;
	private int mModeType;
	private String serverName;
	private int mSetTem, mTemRec, mAdd0_5;
	public int mTemUn;
	/**
	 * 360 / 5 is integer division, giving 72, so each of the five speed steps spans 72 degrees of
	 * the dial.
	 */
	private final float UNIT = 360 / 5;
	public int deviceLock;
	/**
	 * Set only when the left-right code is 12; see setDataWindLeftRight.
	 */
	private boolean aftSwingPostion15 = false;
	/**
	 * Wheel index 0 maps to the minimum, so the Celsius wheel covers 16 to 30 and the Fahrenheit
	 * wheel 61 to 86.
	 */
	private final int C_MIN_TEM = 16, C_MAX_TEM = 30, F_MIN_TEM = 61,
			F_MAX_TEM = 86;

	public GreeDomesticAcPresenter(Activity context, IDomesticAcView view) {
		myContext = context;
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(myContext);
		// 赋值
		mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mDevice.lockInfo = false;
		mGreeAcInfo = mDevice.getGreeAcInfo();

		mIDomesticAcView = view;
		// With no cached state the three wind fields keep their default of 0, the same as auto
		// with turbo and mute off.
		if (mGreeAcInfo != null) {
			mWind = mGreeAcInfo.getWind();
			mMute = mGreeAcInfo.getMute();
			mTur = mGreeAcInfo.getTurWind();
		}
	}

	/**
	 * 定时器的初始化数据
	 */
	public void initTimer() {
		// INTENT_LIST holds the device's existing timers and must be present for a new timer,
		// because getTimerId walks it; INTENT_ACTION is the timer being edited and is absent for a
		// new one.
		mAllTimerList = (ArrayList<GreeDomestiTimerInfoEntity>) myContext
				.getIntent().getSerializableExtra("INTENT_LIST");
		GreeDomestiTimerInfoEntity greeTimerInfo = (GreeDomestiTimerInfoEntity) myContext
				.getIntent().getSerializableExtra("INTENT_ACTION");
		if (greeTimerInfo == null) {
			// 初始化数据
			mGreeTimerInfo = new GreeSetTimerInfoParamEntity();
			// 初始化定时启动时间为当前时间
			mGreeTimerInfo.setHr(CommonUtil.getPhoneHour());
			mGreeTimerInfo.setMin(CommonUtil.getPhoneMin());
			mGreeTimerInfo.setEnable(0);
			mGreeTimerInfo.setId(getTimerId());
			mSwitchState = 1;
			mGreeTimerInfo.setT("setT");
		} else {
			// 修改定时器
			mGreeTimerInfo = new GreeSetTimerInfoParamEntity();
			mGreeTimerInfo.setId(greeTimerInfo.getId());
			mGreeTimerInfo.setHr(greeTimerInfo.getHr());
			mGreeTimerInfo.setMin(greeTimerInfo.getMin());
			mGreeTimerInfo.setSec(greeTimerInfo.getSec());
			mGreeTimerInfo.setEnable(greeTimerInfo.getEnable());
			mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
			mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
			mGreeTimerInfo.setName(greeTimerInfo.getName());
			// "updateT" asks the device to overwrite the timer with this id instead of adding one.
			mGreeTimerInfo.setT("updateT");

			// Reads cmd[0].p[0]; any failure (no command, no parameter, not a number) is swallowed
			// and leaves mSwitchState at its prior value, 0 on a fresh presenter. A stored 0 means
			// the timer turns the unit off.
			try {
				mSwitchState = Integer.parseInt(String
						.valueOf(greeTimerInfo.getCmd().get(0).getP().get(0)));
			} catch (Exception e) {
			}

		}

		// These copies seed the hour, minute and weekday pickers; SaveTimerTask reads the wheels
		// again when saving.
		mHour = mGreeTimerInfo.getHr();
		mMin = mGreeTimerInfo.getMin();
		mWeeks = mGreeTimerInfo.getWeek();
	}

	public GreeDomesticAcModel.ModeAdapter getmAdapter() {
		// Falls back to the previous mModeType when there is no cached state; the adapter uses the
		// type to mark the selected row.
		mModeType = (mGreeAcInfo != null) ? mGreeAcInfo.getMode() : mModeType;
		mModeAdapter = new GreeDomesticAcModel.ModeAdapter(myContext,
				mModeList, mModeType);
		return mModeAdapter;
	}

	/**
	 * Seven icons are listed; setAcMode uses only the first five.
	 */
	private int[] mModeIconArrays = new int[] { R.drawable.mode_auto,
			R.drawable.mode_cool, R.drawable.mode_heat, R.drawable.mode_blast,
			R.drawable.mode_arefaction, R.drawable.mode_floor_heating,
			R.drawable.mode_3d_heat, };

	public void setAcMode() {

		// The gree_mode_array resource needs at least five names. List positions 0 to 4 map to
		// mode types 0, 1, 4, 3, 2 (auto, cool, heat, fan, dry), so position and type differ from
		// the third entry on. Every call appends five more rows, so it should run once per screen.
		String[] modeArrays = myContext.getResources().getStringArray(
				R.array.gree_mode_array);
		// 创建模式对象
		GreeDomesticAcModel.ModeInfo acModelAuto = new GreeDomesticAcModel.ModeInfo();
		acModelAuto.iconRes = mModeIconArrays[0];
		acModelAuto.modeName = modeArrays[0];
		acModelAuto.modeType = 0;
		mModeList.add(acModelAuto);
		// 制冷
		GreeDomesticAcModel.ModeInfo acModelCool = new GreeDomesticAcModel.ModeInfo();
		acModelCool.iconRes = mModeIconArrays[1];
		acModelCool.modeName = modeArrays[1];
		acModelCool.modeType = 1;
		mModeList.add(acModelCool);
		// 制热
		GreeDomesticAcModel.ModeInfo acModelHot = new GreeDomesticAcModel.ModeInfo();
		acModelHot.iconRes = mModeIconArrays[2];
		acModelHot.modeName = modeArrays[2];
		// Heat is type 4 even though it sits at list position 2.
		acModelHot.modeType = 4;
		mModeList.add(acModelHot);
		// 送风
		GreeDomesticAcModel.ModeInfo acModelSend = new GreeDomesticAcModel.ModeInfo();
		acModelSend.iconRes = mModeIconArrays[3];
		acModelSend.modeName = modeArrays[3];
		acModelSend.modeType = 3;
		mModeList.add(acModelSend);
		// 除湿
		GreeDomesticAcModel.ModeInfo acModelWet = new GreeDomesticAcModel.ModeInfo();
		acModelWet.iconRes = mModeIconArrays[4];
		acModelWet.modeName = modeArrays[4];
		acModelWet.modeType = 2;
		mModeList.add(acModelWet);
	}

	public void mModeListViewClick(int pos) {
		// 得到模式的类型
		mModeType = mModeList.get(pos).modeType;
		// 更新Adapter
		mModeAdapter.notifyDataSetChanged();
		// Heat-cool type 1 marks a cooling-only unit; heat is refused with a toast and nothing is
		// sent.
		if(mGreeAcInfo.getHeatCoolType() == 1 && mModeType==4){
			CommonUtil.toastShow(myContext, R.string.cool_machine_can_not_set_heat);
		} else {
			// 发送协议
			DeviceControlParamEntity<Integer> param = GreeAcEmutualExclusionUtil
					.getCmdByLgc(mGreeAcInfo, GreeAcFieldInfoEntity.Mod,
							mModeType);

			mGreeControlUnit.accesserDialog(mDevice, param,
					DeviceControlResultEntity.class,
					new ControlLister() {
						@Override
						public <T> void success(T t) {
							// The cache is updated only after the device accepts: the mode is
							// stored, and Emod and sleep are cleared because a mode change ends
							// them.
							mGreeAcInfo.setMode(mModeType);
							mGreeAcInfo.setEmod(0);
							mGreeAcInfo.setSleep(0);
							// 切换到"除湿"或"制热"模式时关闭"节能"
							if (mGreeAcInfo.getEnergySaving() == 1
									&& (mGreeAcInfo.getMode() == 2 || mGreeAcInfo
											.getMode() == 4)) {
								mGreeAcInfo.setEnergySaving(0);
							}
							// 切换到“除湿”模式时，风速自动设定为低速风
							if (mGreeAcInfo.getMode() == 2 && mGreeAcInfo.getWind() != 1) {
								mGreeAcInfo.setWind(1);
							}
							// 切换到“送风”模式时关闭涡轮
							if (mGreeAcInfo.getMode() == 3
									&& mGreeAcInfo.getTurWind() == 1) {
								mGreeAcInfo.setTurWind(0);
							}
							// Speech needs both the speak setting and the network flag; other mode
							// types stay silent.
							if (CanSpeak
									&& CheckNetworkIsAvailableUtil.networkIsAvailable) {
								switch (mModeType) {
								case 0:
									SpeechSynthesizerHelperUtil
											.speak("已为您设定自动模式");
									break;
								case 1:
									SpeechSynthesizerHelperUtil
											.speak("已为您设定制冷模式");
									break;
								case 2:
									SpeechSynthesizerHelperUtil
											.speak("已为您设定除湿模式");
									break;
								case 3:
									SpeechSynthesizerHelperUtil
											.speak("已为您设定送风模式");
									break;
								case 4:
									SpeechSynthesizerHelperUtil
											.speak("已为您设定制热模式");
									break;
								default:
									break;
								}
							}
							// The screen closes only on success; a failure leaves it open with
							// nothing reverted.
							mIDomesticAcView.backActivity();
						}

						@Override
						public void fail() {

						}
					});
		}
	}

	public void AcNameEditinitView() {
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(myContext);

		// Defaults when extras are missing: unlocked, 26 degrees, no half degree, Celsius (0),
		// TEM_REC 0.
		deviceLock = myContext.getIntent().getIntExtra("LOCK", 0);
		mSetTem = myContext.getIntent().getIntExtra("SET_TEM", 26);
		mAdd0_5 = myContext.getIntent().getIntExtra("ADD0.5", 0);
		mTemUn = myContext.getIntent().getIntExtra("TEM_UN", 0);
		mTemRec = myContext.getIntent().getIntExtra("TEM_REC", 0);
		// For every type except 10301 the SERVER extra must be present, since equals is called on
		// it; a host matching neither value leaves the label as it is.
		if (mDevice.getDeviceType() != 10301) {
			serverName = myContext.getIntent().getStringExtra("SERVER");
			if (serverName.equals("dis.vendor.example")) {
				mIDomesticAcView.setViewText(R.id.tv_device_server,
						R.string.asia_server);
			} else if (serverName.equals("eu.dis.vendor.example")) {
				mIDomesticAcView.setViewText(R.id.tv_device_server,
						R.string.europ_server);
			}
		}
		// Types 10301 and 10203 hide both the unit and server rows; 10302, 10303 and 10304 hide
		// only the unit row.
		if (mDevice.getDeviceType() == 10301
				|| mDevice.getDeviceType() == 10203) {
			mIDomesticAcView.setViewVisibility(R.id.layout_temp_unit,
					View.GONE);
			mIDomesticAcView
					.setViewVisibility(R.id.ll_server, View.GONE);

		}

		if (mDevice.getDeviceType() == 10303
				|| mDevice.getDeviceType() == 10302
				|| mDevice.getDeviceType() == 10304)
			mIDomesticAcView.setViewVisibility(R.id.layout_temp_unit,
					View.GONE);
	}

	public void setRight(String name) {
		// Null or empty names are rejected with a toast.
		if (TextUtils.isEmpty(name)) {
			CommonUtil.toastShow(myContext, R.string.input_name);
		} else {
			try {
				// The limit is in UTF-8 bytes, so a CJK character counts as three while an ASCII
				// letter counts as one. UTF-8 is supported on every Java platform, so the catch
				// below does not run in practice.
				if (name.getBytes("utf-8").length > CommonUtil
						.getDeviceNameLen(name)) {
					CommonUtil.toastShow(myContext,
							R.string.name_lenght_too_much);
				} else {
					setSaveDeviceInfo(name);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void setSaveDeviceInfo(final String name) {
		// Opt and P are parallel lists, so each field name must be added in the same order as its
		// value; this packet carries the name and the lock flag together.
		DeviceControlParamEntity<Object> param = new DeviceControlParamEntity<Object>();
		param.setSub(mDevice.getMac());
		param.getOpt().add(GreeAcFieldInfoEntity.name);
		param.getP().add(name);
		param.getOpt().add(GreeAcFieldInfoEntity.deviceLock);
		// The checkbox is read once into a final so the success path stores exactly what was sent.
		final Boolean check = mIDomesticAcView.setViewCheck();
		param.getP().add(check ? 1 : 0);

		mGreeControlUnit.accesserDialog(mDevice, param, null,
				new ControlLister() {

					@Override
					public <T> void success(T t) {
						// On success the name and lock are written into the in-memory device
						// first, then persisted.
						mIDomesticAcView.upateCheck(mDevice.getIcon());
						mDevice.setDeviceName(name);
						mDevice.setDeviceName(name);
						mDevice.setDeviceLock(check ? 1 : 0);

						try {
							// The cast requires the view to be GreeDomesticAcNameEditActivity,
							// whose database helper backs the DAO.
							ManageDeviceDao deviceDao = new ManageDeviceDao(
									((GreeDomesticAcNameEditActivity) mIDomesticAcView)
											.getHelper());
							// A database error is only printed; the device and the in-memory copy
							// already hold the new name.
							deviceDao.createOrUpdate(mDevice);
						} catch (SQLException e) {
							e.printStackTrace();
						}

						// Clears both the disk and memory cache for this icon path so the next
						// load reads the file again.
						mBitmapUtils.clearCache(SettingsEntity.DEVICE_ICON_PATH
								+ File.separator
								+ mDevice.getIcon());
						mBitmapUtils.clearMemoryCache(SettingsEntity.DEVICE_ICON_PATH
								+ File.separator
								+ mDevice.getIcon());
						mIDomesticAcView.backActivity();
					}

					@Override
					public void fail() {

					}
				});
	}

	public void setCelsius() {
		// Acts only when switching from Fahrenheit. The unit and view change before sending, and
		// fail() reverts both, so the screen reflects the change at once.
		if (mTemUn == 1) {
			mTemUn = 0;
			mIDomesticAcView.initTempUnitView();
			DeviceControlParamEntity<Object> param = new DeviceControlParamEntity<Object>();
			param.setSub(mDevice.getMac());
			// Sends the unit with the set temperature and half-degree flag from the intent; the
			// Fahrenheit path sends TemRec instead of Add0_5.
			param.getOpt().add(GreeAcFieldInfoEntity.TemUn);
			param.getP().add(mTemUn);
			param.getOpt().add(GreeAcFieldInfoEntity.SetTem);
			param.getP().add(mSetTem);
			param.getOpt().add(GreeAcFieldInfoEntity.Add0_5);
			param.getP().add(mAdd0_5);

			mGreeControlUnit.accesserDialog(mDevice, param, null,
					new ControlLister() {

						@Override
						public <T> void success(T t) {

						}

						@Override
						public void fail() {
							// Restores Fahrenheit after a failed send so the screen matches the
							// device.
							mTemUn = 1;
							mIDomesticAcView.initTempUnitView();
						}
					});
		}
	}

	public void setFahrenheit() {
		// Mirror of setCelsius: acts only when switching from Celsius, changes the view first and
		// reverts on failure.
		if (mTemUn == 0) {
			mTemUn = 1;
			mIDomesticAcView.initTempUnitView();
			DeviceControlParamEntity<Object> param = new DeviceControlParamEntity<Object>();
			param.setSub(mDevice.getMac());
			param.getOpt().add(GreeAcFieldInfoEntity.TemUn);
			param.getP().add(mTemUn);
			param.getOpt().add(GreeAcFieldInfoEntity.SetTem);
			param.getP().add(mSetTem);
			param.getOpt().add(GreeAcFieldInfoEntity.TemRec);
			param.getP().add(mTemRec);

			mGreeControlUnit.accesserDialog(mDevice, param, null,
					new ControlLister() {

						@Override
						public <T> void success(T t) {

						}

						@Override
						public void fail() {
							mTemUn = 0;
							mIDomesticAcView.initTempUnitView();
						}
					});
		}
	}

	public void setEditIconLayout() {

	}

	// 最佳 点击初始化数据
	public void setmWindBest() {
		// Toggles turbo. Turning it on also forces mute off and speed 5; turning it off clears
		// only turbo and keeps the speed. Like the other wind buttons it changes only local fields
		// and the cache; nothing is sent until setOnBase.
		if (mTur == 0) {
			mTur = 1;
			mMute = 0;
			mWind = 5;

			// 更新数据
			mGreeAcInfo.setTurWind(mTur);
			mGreeAcInfo.setMute(mMute);
			mGreeAcInfo.setWind(mWind);
		} else {
			mTur = 0;
			// 更新数据
			mGreeAcInfo.setTurWind(0);
		}

		mIDomesticAcView.initView();
	}

	// 自动 点击初始化数据
	public void mWindAuto() {
		// All three at 0 is auto speed with turbo and mute off.
		mTur = 0;
		mMute = 0;
		mWind = 0;

		// 更新本地数据

		mGreeAcInfo.setTurWind(mTur);
		mGreeAcInfo.setMute(mMute);
		mGreeAcInfo.setWind(mWind);

		mIDomesticAcView.initView();

	}

	// 静音 点击初始化数据
	public void setmWindMute() {
		// Turning mute on forces speed 1 and turbo off; turning it off clears only mute.
		if (mMute == 0) {
			mTur = 0;
			mMute = 2;
			mWind = 1;
			// 更新数据
			mGreeAcInfo.setTurWind(mTur);
			mGreeAcInfo.setMute(mMute);
			mGreeAcInfo.setWind(mWind);
		} else {
			mMute = 0;
			mGreeAcInfo.setMute(mMute);
		}

		mIDomesticAcView.initView();

	}

	public void setmWindTouchUp(int lastAngle) {
		// 根据角度计算风速
		mWind = (int) (lastAngle / UNIT);
		if ((lastAngle % UNIT) > UNIT / 2)
			mWind += 1;
		// Using the dial clears turbo and mute.
		mTur = 0;
		mMute = 0;
		// 更新数据
		mGreeAcInfo.setTurWind(mTur);
		mGreeAcInfo.setMute(mMute);
		mGreeAcInfo.setWind(mWind);

		mIDomesticAcView.initView();

	}

	public void onTouch(int lastAngle) {
		// Same rounding as setmWindTouchUp but only mWind changes: the cache and view are left
		// alone while dragging.
		int angle = (int) (lastAngle / UNIT);
		if ((lastAngle % UNIT) > UNIT / 2)
			angle += 1;
		if (angle != mWind)
			mWind = angle;

	}

	public void setOnBase() {
		// Reloads the fields from the cache, which the button handlers already wrote, so the
		// packet matches what the screen shows.
		mWind = mGreeAcInfo.getWind();
		mMute = mGreeAcInfo.getMute();
		mTur = mGreeAcInfo.getTurWind();
		// The helper decides whether this speed, turbo and mute combination is allowed; if not,
		// nothing is sent.
		if (GreeAcEmutualExclusionUtil.checkDomesticAcSetWind(myContext,
				mGreeAcInfo, mWind, mTur, mMute)) {
			// Four parallel entries: WdSpd, Quiet and Tur take the fields, and NoiseSet is always
			// sent as 0.
			DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
			param.getOpt().add(GreeAcFieldInfoEntity.WdSpd);
			param.getOpt().add(GreeAcFieldInfoEntity.Quiet);
			param.getOpt().add(GreeAcFieldInfoEntity.Tur);
			param.getOpt().add(GreeAcFieldInfoEntity.NoiseSet);
			param.getP().add(mWind);
			param.getP().add(mMute);
			param.getP().add(mTur);
			param.getP().add(0);

			mGreeControlUnit.accesserDialog(mDevice, param, null,
					new ControlLister() {

						@Override
						public <T> void success(T t) {
							// 更新数据
							mGreeAcInfo.setTurWind(mTur);
							mGreeAcInfo.setMute(mMute);
							mGreeAcInfo.setWind(mWind);

							if (CanSpeak
									&& CheckNetworkIsAvailableUtil.networkIsAvailable) {
								// Only speeds 1 to 5 are spoken; auto (0) is silent.
								switch (mWind) {
								case 1:
									SpeechSynthesizerHelperUtil
											.speak("已为您设定低速风");
									break;
								case 2:
									SpeechSynthesizerHelperUtil
											.speak("已为您设定中低风");
									break;
								case 3:
									SpeechSynthesizerHelperUtil
											.speak("已为您设定中速风");
									break;
								case 4:
									SpeechSynthesizerHelperUtil
											.speak("已为您设定中高风");
									break;
								case 5:
									SpeechSynthesizerHelperUtil
											.speak("已为您设定高速风");
									break;
								default:
									break;
								}
							}
							mIDomesticAcView.backActivity();

						}

						@Override
						public void fail() {

						}
					});
		}
	}

	/***********************************
	 * 边风 逻辑
	 *********************************************************/
	public void setmPointWindAcWindLeftRight() {
		// State walk: closed becomes fixed (close false, move false); fixed becomes closed (close
		// true, move true); swinging becomes fixed.
		if (mCloseWind == true) {
			mCloseWind = false;
			mMoveDouble = false;
		} else {
			mCloseWind = !mMoveDouble;
			mMoveDouble = mMoveDouble == false ? true : false;
		}

		mIDomesticAcView.initView();

	}

	/**
	 * 往复出风 重设风向 同时 判断点击的时候 之前是左还是右
	 */
	public void setmAreaWindWindAcWindLeftRight() {
		// State walk: closed becomes swinging; swinging becomes closed (close true, move false);
		// fixed becomes swinging.
		if (mCloseWind) {
			mCloseWind = false;
			mMoveDouble = true;
		} else {
			mCloseWind = mMoveDouble;
			mMoveDouble = mMoveDouble ? false : true;
		}

		mIDomesticAcView.initView();

	}

	/**
	 * Left-right code: closed gives 0, a fixed range from 1 to n gives n+1 (2–6), a full swing
	 * from 1 to 5 gives 1, any other state gives 0.
	 */
	public int getWindDataAcWindLeftRight() {
		// 单一点 左边
		return mCloseWind ? 0 : mMoveDouble == false && mStartPosition == 1 && mEndPosition == 1 ? 2
				// 范围 左边
				: mMoveDouble == false && mStartPosition == 1 && mEndPosition == 2 ? 3
						: mMoveDouble == false && mStartPosition == 1
								&& mEndPosition == 3 ? 4
								: mMoveDouble == false && mStartPosition == 1
										&& mEndPosition == 4 ? 5
										: mMoveDouble == false
												&& mStartPosition == 1
												&& mEndPosition == 5 ? 6
												// 往复 左右
												: mMoveDouble == true
														&& mStartPosition == 1
														&& mEndPosition == 5 ? 1
														// 默认 出风
														: 0;
	}

	public void setDataWindLeftRight() {
		// Decodes the cached left-right code into the fields, the inverse of
		// getWindDataAcWindLeftRight. mCloseWind is set only in the default branch and never
		// cleared here, so it must still be false for codes 1 to 12 to show as open. Code 12 sets
		// the same range as code 1 plus aftSwingPostion15, so re-encoding it yields 1.
		aftSwingPostion15 = false;
		switch (mGreeAcInfo.getLeftRightWind()) {
		case 1:
			mStartPosition = 1;
			mEndPosition = 5;
			mMoveDouble = true;
			break;
		case 2:
			mStartPosition = 1;
			mEndPosition = 1;
			mMoveDouble = false;
			break;
		case 3:
			mStartPosition = 1;
			mEndPosition = 2;
			mMoveDouble = false;
			break;
		case 4:
			mStartPosition = 1;
			mEndPosition = 3;
			mMoveDouble = false;
			break;
		case 5:
			mStartPosition = 1;
			mEndPosition = 4;
			mMoveDouble = false;
			break;
		case 6:
			mStartPosition = 1;
			mEndPosition = 5;
			mMoveDouble = false;
			break;
		case 12:
			mStartPosition = 1;
			mEndPosition = 5;
			mMoveDouble = true;
			aftSwingPostion15 = true;
			break;
		default:
			mStartPosition = 1;
			mEndPosition = 1;
			mMoveDouble = true;
			mCloseWind = true;
			break;
		}
	}

	public void setOnBaseWindLeftRight() {

		// Encoded once into a final so the cached value written on success is the one sent; only
		// SwingLfRig goes out.
		final int swingLfRig = getWindDataAcWindLeftRight();
		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
		param.getOpt().add(GreeAcFieldInfoEntity.SwingLfRig);
		param.getP().add(swingLfRig);
		mGreeControlUnit.accesserDialog(mDevice, param, null,
				new ControlLister() {

					@Override
					public <T> void success(T t) {
						// 更新数据

						mGreeAcInfo.setLeftRightWind(swingLfRig);

						mIDomesticAcView.backActivity();

					}

					@Override
					public void fail() {

					}
				});
	}

	/***
	 * 边风 上下 逻辑
	 */

	public int getinitWindData() {
		// Up-down codes: 0 closed, 2 to 6 fixed range 1..n giving n+1, 1 full swing 1 to 5, then
		// swings 3 to 5 give 7, 2 to 5 give 8, 2 to 4 give 9, 1 to 4 give 10, 1 to 3 give 11;
		// anything else gives 0. Unlike the left-right encoder, the closed flag yields 0 only when
		// mMoveDouble is false; otherwise the positions decide.
		return !mMoveDouble && mCloseWind ? 0
				// 范围 上面
				: mMoveDouble == false && mStartPosition == 1 && mEndPosition == 1 ? 2
						: mMoveDouble == false && mStartPosition == 1
								&& mEndPosition == 2 ? 3
								: mMoveDouble == false && mStartPosition == 1
										&& mEndPosition == 3 ? 4
										: mMoveDouble == false
												&& mStartPosition == 1
												&& mEndPosition == 4 ? 5
												: mMoveDouble == false
														&& mStartPosition == 1
														&& mEndPosition == 5 ? 6
														// 往复 上面
														: mMoveDouble == true
																&& mStartPosition == 1
																&& mEndPosition == 5 ? 1
																: mMoveDouble == true
																		&& mStartPosition == 3
																		&& mEndPosition == 5 ? 7
																		: mMoveDouble == true
																				&& mStartPosition == 2
																				&& mEndPosition == 5 ? 8
																				: mMoveDouble == true
																						&& mStartPosition == 2
																						&& mEndPosition == 4 ? 9
																						: mMoveDouble == true
																								&& mStartPosition == 1
																								&& mEndPosition == 4 ? 10
																								: mMoveDouble == true
																										&& mStartPosition == 1
																										&& mEndPosition == 3 ? 11
																										// 默认
																										// 出风
																										: 0;

	}

	public void setinitData() {
		// Inverse of getinitWindData. Code 0 sets closed with mMoveDouble false so it encodes back
		// to 0; mCloseWind is never cleared here, so it must start false for open codes to show as
		// open.
		LogUtil.i("up down wind value", mGreeAcInfo.getUpdownWind() + "");
		switch (mGreeAcInfo.getUpdownWind()) {
		case 0:
			mEndPosition = 1;
			mStartPosition = 1;
			mMoveDouble = false;
			mCloseWind = true;
			break;
		case 1:
			mStartPosition = 1;
			mEndPosition = 5;
			mMoveDouble = true;
			break;
		case 2:
			mStartPosition = 1;
			mEndPosition = 1;
			mMoveDouble = false;
			break;
		case 3:
			mStartPosition = 1;
			mEndPosition = 2;
			mMoveDouble = false;
			break;
		case 4:
			mStartPosition = 1;
			mEndPosition = 3;
			mMoveDouble = false;
			break;
		case 5:
			mStartPosition = 1;
			mEndPosition = 4;
			mMoveDouble = false;
			break;
		case 6:
			mStartPosition = 1;
			mEndPosition = 5;
			mMoveDouble = false;
			break;
		case 7:
			mStartPosition = 3;
			mEndPosition = 5;
			mMoveDouble = true;
			break;
		case 8:
			mStartPosition = 2;
			mEndPosition = 5;
			mMoveDouble = true;
			break;
		case 9:
			mStartPosition = 2;
			mEndPosition = 4;
			mMoveDouble = true;
			break;
		case 10:
			mStartPosition = 1;
			mEndPosition = 4;
			mMoveDouble = true;
			break;
		case 11:
			mStartPosition = 1;
			mEndPosition = 3;
			mMoveDouble = true;
			break;
		default:
			mStartPosition = 1;
			mEndPosition = 1;
			mMoveDouble = true;
			mCloseWind = true;
			break;
		}
	}

	public void setOnBaseClick() {

		// Same flow as setOnBaseWindLeftRight, but sends the up-down swing code.
		final int swingLfRig = getinitWindData();
		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
		param.getOpt().add(GreeAcFieldInfoEntity.SwUpDn);
		param.getP().add(swingLfRig);

		mGreeControlUnit.accesserDialog(mDevice, param, null,
				new ControlLister() {

					@Override
					public <T> void success(T t) {
						// 更新数据

						mGreeAcInfo.setUpdownWind(swingLfRig);
						mIDomesticAcView.backActivity();

					}

					@Override
					public void fail() {

					}
				});
	}

	public void setAcTempSet() {
		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
		// The wheel position is captured once for the success path.
		final int item = mIDomesticAcView.getWheelValue(R.id.wheel_temp);
		param.getOpt().add(GreeAcFieldInfoEntity.TemUn);
		// The unit is sent with every temperature change so the device reads the value in the
		// right scale.
		param.getP().add(mGreeAcInfo.getTemUn());
		if (mGreeAcInfo.getTemUn() == 0) {
			param.getOpt().add(GreeAcFieldInfoEntity.SetTem);
			// Celsius: index plus 16, so index 10 sends 26; the half degree is always cleared.
			param.getP().add(
					mIDomesticAcView.getWheelValue(R.id.wheel_temp)
							+ C_MIN_TEM);
			param.getOpt().add(GreeAcFieldInfoEntity.Add0_5);
			param.getP().add(0); // 这里的温度小数点设置都为0.0
		} else {
			// Fahrenheit: index plus 61 (index 0 is 61) goes through tempF2C, whose first element
			// is sent as SetTem and second as TemRec.
			int[] fTemp = GreeAcUtil
					.tempF2C(mIDomesticAcView.getWheelValue(R.id.wheel_temp)
							+ F_MIN_TEM);
			param.getOpt().add(GreeAcFieldInfoEntity.SetTem);
			param.getP().add(fTemp[0]);
			param.getOpt().add(GreeAcFieldInfoEntity.TemRec);
			param.getP().add(fTemp[1]);
			param.getOpt().add(GreeAcFieldInfoEntity.Add0_5);
			param.getP().add(0); // 这里的温度小数点设置都为0.0
		}

		// Sent without a progress dialog. The success path uses the wheel position taken when
		// sending, so the stored value is the one that was sent.
		mGreeControlUnit.accesser(mDevice, param, null, new ControlLister() {

			@Override
			public <T> void success(T t) {

				// Branches on the cached unit again, so the stored values follow the same
				// conversion as the packet.
				if (mGreeAcInfo.getTemUn() == 0) {
					mGreeAcInfo
							.setTem(item
									+ C_MIN_TEM);
					mGreeAcInfo.setAdd0_5(0);
				} else {
					int[] fTemp = GreeAcUtil.tempF2C(item + F_MIN_TEM);
					mGreeAcInfo.setTem(fTemp[0]);
					mGreeAcInfo.setTemRec(fTemp[1]);
					mGreeAcInfo.setAdd0_5(0); // 这里的温度小数点设置都为0.0
				}
				LogUtil.i("getTem", "getTem:" + mGreeAcInfo.getTem());
				mIDomesticAcView.backActivity();
			}

			@Override
			public void fail() {
			}
		});

	}

	/**************************************************************************************************/
	/** 以下是空调定时 */
	private ArrayList<GreeDomestiTimerInfoEntity> mAllTimerList = new ArrayList<GreeDomestiTimerInfoEntity>();

	private int getTimerId() {
		// Returns the lowest id from 0 to 9 that no listed timer uses. Example: ids 0, 1 and 3
		// give 2. When all ten are taken it returns 0.
		for (int i = 0; i < 10; i++) {
			boolean isExist = false;
			for (GreeDomestiTimerInfoEntity timerInfo : mAllTimerList) {
				if (i == timerInfo.getId()) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				return i;
			}
		}

		return 0;
	}

	public void setRightAcTimer(String name) {
		// Same name checks as setRight, with the timer-specific byte limit; the UTF-8 bytes pass
		// through parseData to become the task's name argument.
		if (TextUtils.isEmpty(name)) {
			CommonUtil.toastShow(myContext, R.string.input_name);
		} else {
			try {
				byte[] namrBytes = name.getBytes("utf-8");
				if (namrBytes.length > CommonUtil.getAcTimerNameLen(name)) {
					CommonUtil
							.toastShow(myContext, R.string.name_lenght_too_much);
				} else {
					new SaveTimerTask().execute(CommonUtil.parseData(namrBytes));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a progress dialog, then off the UI thread completes the timer, encrypts and sends it,
	 * and on the UI thread decodes the reply into a toast or an error message.
	 */
	class SaveTimerTask extends AsyncTask<String, Void, PackInfoResultEntity> {
		/**
		 * Created in onPreExecute and dismissed first thing in onPostExecute, whatever the result.
		 */
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(myContext);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResultEntity doInBackground(String... params) {
			// The time saved comes from the wheels at save time, not from the values initTimer
			// loaded.
			mGreeTimerInfo.setHr(mIDomesticAcView.getWheelValue(R.id.wheel_hour));
			mGreeTimerInfo.setMin(mIDomesticAcView.getWheelValue(R.id.wheel_min));

			// The timer carries exactly one command: set Pow to mSwitchState on this device.
			GreeTimerCommadInfoEntity<Integer> commadInfo = new GreeTimerCommadInfoEntity<Integer>();
			commadInfo.getMac().add(mDevice.getMac());
			commadInfo.getP().add(mSwitchState);
			commadInfo.getOpt().add(GreeAcFieldInfoEntity.Pow);

			// Clearing first replaces an edited timer's old commands instead of appending to them.
			mGreeTimerInfo.getCmd().clear();
			mGreeTimerInfo.getCmd().add(commadInfo);
			mGreeTimerInfo.setWeek(mWeeks);

			mGreeTimerInfo.setName(params[0]);
			// Hours from the default zone's offset at the current time, truncated toward zero: UTC+8
			// gives 28800000 / 3600 / 1000 = 8, and UTC+5:30 gives 5.
			mGreeTimerInfo
					.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600 / 1000);

			// The JSON body is encrypted with the device key; i = 0 in the wrapper tells the
			// server which key was used.
			String pack = DecryptUtil.Encrypt(
					JSON.toJSONString(mGreeTimerInfo), mDevice.getPublicKey());
			LogUtil.i("set time json", "" + JSON.toJSONString(mGreeTimerInfo));

			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			return GreeApplaction.mGreeNetWorkUtil.sendData(mDevice.getMac(),
					mDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// No result or an empty pack is treated as a network error.
			if (result != null && !TextUtils.isEmpty(result.getPack())) {
				if (result.getPack() != null) {
					String resultJson;
					// 根据 i 选择解密密钥
					if (result.getI() == 0) {
						resultJson = DecryptUtil.Decrypt(result.getPack(),
								mDevice.getPublicKey());
					} else {
						resultJson = DecryptUtil.Decrypt(result.getPack(),
								"GENERAL_PACK_KEY_PLACEHOLDER");
					}
					LogUtil.i("Json", "" + resultJson);
					if (!TextUtils.isEmpty(resultJson)) {
						GreeTimerResultEntity timerResult = JSON
								.parseObject(resultJson,
										GreeTimerResultEntity.class);
						if (timerResult == null) {
							CommonUtil.toastShow(myContext, R.string.err_system);
						} else {
							// 200 is success, which closes the screen; any other code goes to the
							// shared error-message table.
							if (timerResult.getR() == 200) {
								CommonUtil.toastShow(myContext,
										R.string.save_success);
								mIDomesticAcView.backActivity();
							} else {
								GreeErrCodeEntity.showErrMessage(myContext,
										timerResult.getR());
							}
						}
					} else {
						CommonUtil.toastShow(myContext, R.string.err_system);
					}
				}

			} else {
				CommonUtil.toastShow(myContext, R.string.err_network);
			}

		}

	}

	/**
	 * Asks the device for its clock and, if it differs from the phone by more than three minutes,
	 * offers to synchronise it.
	 */
	public class QueryDeviceTimerTask extends
			AsyncTask<Void, Void, PackInfoResultEntity> {

		ResultListener<PackInfoResultEntity> mQueryDeviceTimerListener;

		public QueryDeviceTimerTask(
				ResultListener<PackInfoResultEntity> mQueryDeviceTimerListener) {
			this.mQueryDeviceTimerListener = mQueryDeviceTimerListener;
		}

		@Override
		protected PackInfoResultEntity doInBackground(Void... params) {
			QueryDeviceStateParamEntity param = new QueryDeviceStateParamEntity();
			param.setMac(mDevice.getMac());
			param.getCols().add(GreeAcFieldInfoEntity.deviceTime);
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(param),
					mDevice.getPublicKey());
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			return GreeApplaction.mGreeNetWorkUtil.sendData(mDevice.getMac(),
					mDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			// Any exception while decoding (empty data, bad date, wrong JSON) is swallowed and the
			// user sees nothing.
			try {
				// Skips all handling once the activity is finishing, so no alert is shown on a
				// closing screen.
				if (!myContext.isFinishing()) {
					if (result != null && !TextUtils.isEmpty(result.getPack())) {
						String data;
						if (result.getI() == 0) {
							data = DecryptUtil.Decrypt(result.getPack(),
									mDevice.getPublicKey());
						} else {
							data = DecryptUtil.Decrypt(result.getPack(),
									"GENERAL_PACK_KEY_PLACEHOLDER");
						}
						if (data != null) {
							// 对数据进行分析
							QueryDeviceStateResultEntity<String> queryResult = com.alibaba.fastjson.JSON
									.parseObject(data,
											QueryDeviceStateResultEntity.class);
							if (queryResult != null) {
								// The first data entry is the device time, parsed with the phone's
								// default time zone.
								String time = queryResult.getDat().get(0);
								LogUtil.i("device time", "" + time);
								SimpleDateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date sd = df.parse(time);
								// The absolute gap means a device ahead or behind is treated
								// alike; 180000 ms is three minutes, so a two-minute gap (120000)
								// shows no alert.
								long timeOffset = Math.abs(sd.getTime()
										- System.currentTimeMillis());
								// 大于3分钟 提示用户
								if (timeOffset > 180000) {
									BLAlert.showAlert(
											myContext,
											myContext.getString(R.string.hint),
											myContext
													.getString(
															R.string.device_time_diff_hint,
															time),
											myContext
													.getString(R.string.synchro),
											myContext
													.getString(R.string.not_synchro),
											new OnAlertSelectId() {
												@Override
												public void onClick(
														int whichButton) {
													// Button 0 is synchronise; the other button just
													// closes the alert.
													if (whichButton == 0) {
														setPhoneTime();
													}
												}
											});
								}
							}

						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

	public void setPhoneTime() {
		// Sends the phone's current local time in the same format the device reports.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String phoneTime = df
				.format(new Date(System.currentTimeMillis()));
		DeviceControlParamEntity<String> param = new DeviceControlParamEntity<String>();
		param.setSub(mDevice.getMac());
		param.getOpt().add(GreeAcFieldInfoEntity.deviceTime);
		param.getP().add(phoneTime);
		// A separate control unit is used so the progress dialog can show the syncing message; a
		// failure shows nothing.
		GreeNewProtocolPackControlUtil controlUnit = new GreeNewProtocolPackControlUtil(
				myContext);
		controlUnit.accesserDialog(mDevice, myContext.getString(R.string.synchroing), param, null,
				new ControlLister() {

					@Override
					public <T> void success(T t) {
						CommonUtil.toastShow(myContext, R.string.synchro_success);
					}

					@Override
					public void fail() {

					}
				});
	}

	/**
	 * Single-method callback type taken by QueryDeviceTimerTask's constructor.
	 */
	public interface ResultListener<T> {
		public void success(T t);
	}

}
