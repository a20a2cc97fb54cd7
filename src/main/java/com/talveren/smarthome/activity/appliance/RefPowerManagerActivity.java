/*
 * Shows a device's live power, energy history and a switch setting, and lets the user flip that
 * switch or clear the stored totals. onCreate takes the device from the application's shared
 * control-device field. setDatas parses its hourly, daily and monthly hex strings into arrays and
 * sums. initView then draws the page chosen by mControlLayout. While the screen is resumed, two
 * worker threads poll the device: one fetches the history strings every 3 seconds and re-parses
 * them, the other fetches the live power reading every 5 seconds. Both loops end when
 * mShouldRefresh is cleared or their field no longer refers to them.
 */
package com.talveren.smarthome.activity.appliance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.BinaryResultEntity;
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
import com.talveren.smarthome.activity.ac.GreeDomesticAftPowerOwnActivity;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.MyPowerManageTemView;
import com.talveren.smarthome.view.MyPowerManageView;

public class RefPowerManagerActivity extends TitleActivity {
	private TextView ElcOnKwh, ElcP, mCanUseValue, mChoose;
	private Button mUseOwn;
	private RelativeLayout mCanUse;
	private ImageView mLeft, mRight;
	private MyPowerManageView mRightData1, mRightData2, mRightData3;
	private HorizontalScrollView mRightScrollView1, mRightScrollView2,
			mRightScrollView3;
	private MyPowerManageTemView mLeftTem;
	private TextView mTodayUse, mText;

	private GreeElectricalLifeDoAcInfoEntity mGreeRefInfo;
	/**
	 * Refresh counts setDatas calls, starting at 1 after onCreate; RefreshPowerThread checks it
	 * once when it starts.
	 */
	private int Refresh = 0, openKwh, nowKwh, totalKwh;
	private ManageDeviceEntity mSubDevice;
	private volatile RefreshGreeAcInfoThread mRefreshGreeAcInfoThread;
	private volatile RefreshPowerThread mRefreshPowerThread;
	/**
	 * Shared stop flag for both polling loops; volatile so the false written in onPause on the UI
	 * thread is seen by the workers.
	 */
	private volatile boolean mShouldRefresh;
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	/**
	 * Selected page: 0 shows hourly data, 1 daily data, 2 monthly data; the arrow handlers keep it
	 * within 0..2.
	 */
	private int mControlLayout = 0;

	/**
	 * Each entry is a two-byte value taken from the hex payloads in setDatas: 24 hours, 31 days
	 * and 12 months.
	 */
	private int[] hourDatas = new int[24];
	private int[] dayDatas = new int[31];
	private int[] monthDatas = new int[12];
	/**
	 * Sums of the three arrays, rebuilt at the end of every setDatas call.
	 */
	int daykwh = 0, monthkwh = 0, yearkwh = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ref_power_layout);
		setBackVisible();
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
		// Assumes the application has already stored the selected device, and that it is a
		// ManageDeviceEntity; otherwise the cast or the next call throws.
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mGreeRefInfo = mSubDevice.getGreeElectricalLifeDoAcInfo();
		// setDatas must run before initView, because initView reads the parsed arrays and the
		// sums.
		setDatas();
		findView();
		initView();
		setOnClick();
	}

	private void findView() {
		ElcOnKwh = (TextView) findViewById(R.id.tv_power_consumption);
		ElcP = (TextView) findViewById(R.id.tv_power);
		mUseOwn = (Button) findViewById(R.id.btn_useown);
		mCanUse = (RelativeLayout) findViewById(R.id.rl_canuse);
		mCanUseValue = (TextView) findViewById(R.id.tv_1kw);
		mChoose = (TextView) findViewById(R.id.tv_power_choose);
		mLeft = (ImageView) findViewById(R.id.tv_power_left);
		mRight = (ImageView) findViewById(R.id.tv_power_right);
		mRightData1 = (MyPowerManageView) findViewById(R.id.mpmtv_right1);
		mRightData2 = (MyPowerManageView) findViewById(R.id.mpmtv_right2);
		mRightData3 = (MyPowerManageView) findViewById(R.id.mpmtv_right3);
		mRightScrollView1 = (HorizontalScrollView) findViewById(R.id.hsv_1);
		mRightScrollView2 = (HorizontalScrollView) findViewById(R.id.hsv_2);
		mRightScrollView3 = (HorizontalScrollView) findViewById(R.id.hsv_3);
		mLeftTem = (MyPowerManageTemView) findViewById(R.id.mpmtv_left);
		mTodayUse = (TextView) findViewById(R.id.tv_ds);
		mText = (TextView) findViewById(R.id.tv_text);
	}

	private void initView() {
		ElcP.setText(String.valueOf(mGreeRefInfo.getElcP()));
		// The raw consumption is divided by 10 for display, so a value of 123 shows as 12.3.
		float ElcOnKwhValue = mGreeRefInfo.getElcOnKwh() / 10f;
		ElcOnKwh.setText(String.valueOf(ElcOnKwhValue));
		mCanUseValue.setText(getResources().getString(R.string.aft_1kw,
				mGreeRefInfo.getElc1Kwh()));
		// An ElcErg of 0 shows the switch as off and hides the row that opens the detail screen;
		// any other value shows both as on.
		if (mGreeRefInfo.getElcErg() == 0) {
			mUseOwn.setBackgroundResource(R.drawable.switch_off);
			mCanUse.setVisibility(View.GONE);
		} else {
			mUseOwn.setBackgroundResource(R.drawable.switch_on);
			mCanUse.setVisibility(View.VISIBLE);
		}
		float mValue;
		// Today's figure is the first day entry divided by 10, so 57 shows as 5.7.
		mTodayUse.setText(String.valueOf(dayDatas[0] / 10f));
		// Each page shows only its own scroll view and passes the matching array to its chart. The
		// day total is divided by 100 (250 shows as 2.5), while the month and year totals are
		// divided by 10.
		switch (mControlLayout) {
		case 0:
			mValue = daykwh / 100f;
			mChoose.setText(getResources().getString(R.string.aft_elc_day_value,mValue));
			mLeftTem.setmDegree(0);
			mLeftTem.invalidate();
			mRightScrollView1.setVisibility(View.VISIBLE);
			mRightScrollView2.setVisibility(View.GONE);
			mRightScrollView3.setVisibility(View.GONE);
			mRightData1.setmDegree(0);
			mRightData1.setmEnergyData(hourDatas);
			mRightData1.invalidate();
			break;
		case 1:
			mValue = monthkwh / 10f;
			mChoose.setText(getResources().getString(R.string.aft_elc_month_value,mValue));
			mLeftTem.setmDegree(1);
			mLeftTem.invalidate();
			mRightScrollView1.setVisibility(View.GONE);
			mRightScrollView2.setVisibility(View.VISIBLE);
			mRightScrollView3.setVisibility(View.GONE);
			mRightData2.setmDegree(1);
			mRightData2.setmEnergyData(dayDatas);
			mRightData2.invalidate();
			break;
		case 2:
			mValue = yearkwh / 10f;
			mChoose.setText(getResources().getString(R.string.aft_elc_year_value,mValue));
			mLeftTem.setmDegree(2);
			mLeftTem.invalidate();
			mRightScrollView1.setVisibility(View.GONE);
			mRightScrollView2.setVisibility(View.GONE);
			mRightScrollView3.setVisibility(View.VISIBLE);
			mRightData3.setmDegree(2);
			mRightData3.setmEnergyData(monthDatas);
			mRightData3.invalidate();
			break;
		}
	}

	private void setOnClick() {
		mUseOwn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGreeRefInfo != null) {
					// The switch flips locally and redraws before the command is sent. fail()
					// flips it back and redraws again, so the screen returns to the value it had
					// before the tap.
					mGreeRefInfo.setElcErg(mGreeRefInfo.getElcErg() == 0 ? 1
							: 0);
					initView();
					DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
					// opt and p are parallel lists: the field name at each index is paired with
					// the value at the same index.
					param.getOpt().add(GreeAcFieldInfoEntity.ElcErg);
					param.getP().add(mGreeRefInfo.getElcErg());
					mGreeControlUnit.accesser(mSubDevice, param, null,
							new GreeNewProtocolPackControlUtil.ControlLister() {

								@Override
								public <T> void success(T t) {
								}

								@Override
								public void fail() {
									mGreeRefInfo.setElcErg(mGreeRefInfo.getElcErg() == 0 ? 1
											: 0);
									initView();
								}
							});
				}
			}
		});
		mCanUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toActivity(GreeDomesticAftPowerOwnActivity.class);
			}
		});
		mLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Left stops at page 0 and right stops at page 2, so mControlLayout never leaves
				// the range that initView's switch handles.
				if (mControlLayout <= 0) {
					return;
				}
				mControlLayout--;
				initView();

			}
		});
		mRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mControlLayout >= 2) {
					return;
				}
				mControlLayout++;
				initView();
			}
		});
		setRightButtonOnClick(R.string.aft_elc_clear, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mGreeRefInfo != null) {
					// The clear flag is set to 1 and sent. On success a confirmation toast is
					// shown. On failure the flag is reset to 0 and a network error toast is shown.
					mGreeRefInfo.setElcAllKwhClr(1);
					DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
					param.getOpt().add(GreeAcFieldInfoEntity.ElcAllKwhClr);
					param.getP().add(mGreeRefInfo.getElcAllKwhClr());
					mGreeControlUnit.accesser(mSubDevice, param, null,
							new GreeNewProtocolPackControlUtil.ControlLister() {
								@Override
								public <T> void success(T t) {
									CommonUtil.toastShow(RefPowerManagerActivity.this,
											R.string.aft_elc_clear_ok);
								}

								@Override
								public void fail() {
									mGreeRefInfo.setElcAllKwhClr(0);
									CommonUtil.toastShow(RefPowerManagerActivity.this,
											R.string.err_network);
								}
							});

				}
			}

		});
	}

	private <T> void toActivity(Class<T> cls) {
		Intent mIntent = new Intent();
		mIntent.setClass(this, cls);
		startActivity(mIntent);
	}
	
	// Parses two hex characters into their byte value
	private int checkLenght(String hex){
		// Needs at least two characters, or it throws ArrayIndexOutOfBoundsException; a non-hex
		// character makes parseInt throw NumberFormatException. For "1A" it returns 1*16+10 = 26.
		char[] s = hex.toCharArray();
		return charToInt(s[0])*16+charToInt(s[1]);
	}
	
	/**
	 * Returns 0..15 for one hex digit, upper or lower case, using parseInt with radix 16.
	 */
	private int charToInt(char c){
		int result;
		if(c=='0'){
			result = 0;
		}else{
			result = Integer.parseInt(c+"", 16);
		}
		return result;
	}

	private void setDatas() {
		// Each payload is read from character 8 on. After that, every value takes four hex
		// characters with the high byte first, so "01F4" gives 1*256+244 = 500.
		String Data = mGreeRefInfo.getElcDatHor().substring(8,
				mGreeRefInfo.getElcDatHor().length());
		checkLenght(mGreeRefInfo.getElcDatHor().substring(4, 6));
		for (int i = 0; i < 24; i++) {
			hourDatas[i] = checkLenght(Data.substring(i * 4,
					i * 4 + 2))
					* 256
					+ checkLenght(Data.substring(i * 4 + 2,
							i * 4 + 4));
		}
		Data = mGreeRefInfo.getElcDatMth().substring(8,
				mGreeRefInfo.getElcDatMth().length());
		checkLenght(mGreeRefInfo.getElcDatMth().substring(4, 6));
		for (int i = 0; i < 12; i++) {
			monthDatas[i] = checkLenght(Data.substring(i * 4,
					i * 4 + 2))
					* 256
					+ checkLenght(Data.substring(i * 4 + 2,
							i * 4 + 4));
		}
		// After its 12 month values (characters 0..47), the monthly string carries the first 9 day
		// entries at characters 48..83. It then carries two more values at characters 84..91.
		for (int i = 0; i < 9; i++) {
			dayDatas[i] = checkLenght(Data.substring(48 + i * 4,
					48 + i * 4 + 2))
					* 256
					+ checkLenght(Data.substring(48 + i * 4 + 2,
							48 + i * 4 + 4));
		}
		// nowKwh and openKwh use the same two-byte layout, at characters 84..87 and 88..91 of the
		// monthly data.
		nowKwh = checkLenght(Data.substring(84, 86)) * 256
				+ checkLenght(Data.substring(86, 88));
		openKwh = checkLenght(Data.substring(88, 90)) * 256
				+ checkLenght(Data.substring(90, 92));
		Data = mGreeRefInfo.getElcDatDte().substring(8,
				mGreeRefInfo.getElcDatDte().length());
		checkLenght(mGreeRefInfo.getElcDatDte().substring(4, 6));
		// Days 9 to 30 come from the start of the date string, with day i at character (i-9)*4.
		// Its 22 entries fill characters 0..87.
		for (int i = 9; i < 31; i++) {
			dayDatas[i] = checkLenght(Data.substring((i - 9) * 4,
					(i - 9) * 4 + 2))
					* 256
					+ checkLenght(Data.substring((i - 9) * 4 + 2,
							(i - 9) * 4 + 4));
		}
		// totalKwh is built from the bytes at characters 88, 90, 92 and 94 as b88*256 + b90*65536
		// + b92*256 + b94. For the bytes 00 01 00 02 that gives 0 + 65536 + 0 + 2 = 65538.
		totalKwh = checkLenght(Data.substring(88, 90)) * 256
				+ checkLenght(Data.substring(90, 92)) * 256 * 256;
		totalKwh = totalKwh + checkLenght(Data.substring(92, 94)) * 256
				+ checkLenght(Data.substring(94, 96));

		// Each sum resets at index 0, so a repeated call does not add onto the previous totals.
		for (int i = 0; i < hourDatas.length; i++) {
			if (i == 0) {
				daykwh = 0;
			}
			daykwh += hourDatas[i];
		}
		for (int i = 0; i < dayDatas.length; i++) {
			if (i == 0) {
				monthkwh = 0;
			}
			monthkwh += dayDatas[i];
		}
		for (int i = 0; i < monthDatas.length; i++) {
			if (i == 0) {
				yearkwh = 0;
			}
			yearkwh += monthDatas[i];
		}

		Refresh++;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the current mGreeRefInfo before polling resumes.
		initView();
		startRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRefreshGreeAcInfoTimer();
	}

	private void startRefreshGreeAcInfoTimer() {
		// Each thread starts only if its field is null, so repeated onResume calls do not start
		// duplicates. onPause nulls both fields, so the next resume starts a fresh pair.
		if (mRefreshGreeAcInfoThread == null) {
			mShouldRefresh = true;
			mRefreshGreeAcInfoThread = new RefreshGreeAcInfoThread();
			mRefreshGreeAcInfoThread.start();
		}
		if (mRefreshPowerThread == null) {
			mShouldRefresh = true;
			mRefreshPowerThread = new RefreshPowerThread();
			mRefreshPowerThread.start();
		}
	}

	private void stopRefreshGreeAcInfoTimer() {
		if (mRefreshGreeAcInfoThread != null) {
			mShouldRefresh = false;
			// interrupt wakes a sleeping thread, and the catch only logs. The loop then exits
			// because mShouldRefresh is false and the field no longer refers to that thread.
			mRefreshGreeAcInfoThread.interrupt();
			mRefreshGreeAcInfoThread = null;
		}
		if (mRefreshPowerThread != null) {
			mShouldRefresh = false;
			mRefreshPowerThread.interrupt();
			mRefreshPowerThread = null;
		}
	}

	private class RefreshPowerThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Tested only once, at thread start: after setDatas has run three times, a newly
			// started thread sends nothing and ends.
			if (Refresh<3) {
				QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
				queryStateParam.setMac(mSubDevice.getMac());
				queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcDatHor);
				queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcDatDte);
				queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcDatMth);

				// The column query is serialized with fastjson and encrypted with the device's
				// key. The outer pack adds the device's cid and the user's id and cid.
				String pack = DecryptUtil.Encrypt(
						JSON.toJSONString(queryStateParam),
						mSubDevice.getPublicKey());

				PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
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
				// Stops when polling is turned off, or when a newer thread has replaced this one
				// in mRefreshPowerThread.
				while (mShouldRefresh && mRefreshPowerThread == this) {
					try {
						BinaryResultEntity result = GreeApplaction.mGreeNetWorkUtil
								.sendData(mSubDevice.getMac(),
										mSubDevice.getSvr(), packInfoParam,
										null);
						if (result != null) {
							// Only the raw hex strings are stored here; they are parsed later in
							// setDatas.
							mGreeRefInfo.setElcDatHor(result.hourdata);
							mGreeRefInfo.setElcDatDte(result.daydata);
							mGreeRefInfo.setElcDatMth(result.monthdata);
							mSubDevice
									.setGreeElectricalLifeDoAcInfo(mGreeRefInfo);
							// Parsing and initView are both posted to the UI thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									setDatas();
									initView();
								}
							});

						} else {
							CommonUtil.toastShow(RefPowerManagerActivity.this,
									R.string.err_network);
						}
						// Waits 3 seconds between requests; an interrupt here lands in the catch
						// and the loop condition is checked again.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}

		}
	}

	private class RefreshGreeAcInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Asks the device for the live power field only.
			QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
			queryStateParam.setMac(mSubDevice.getMac());
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcP);

			String pack = DecryptUtil.Encrypt(
					JSON.toJSONString(queryStateParam),
					mSubDevice.getPublicKey());

			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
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
			while (mShouldRefresh && mRefreshGreeAcInfoThread == this) {
				try {
					PackInfoResultEntity result = GreeApplaction.mGreeNetWorkUtil
							.sendData(mSubDevice.getMac(),
									mSubDevice.getSvr(), packInfoParam,
									PackInfoResultEntity.class);
					if (result != null) {
						String data;
						if (result.getI() == 0) {
							data = DecryptUtil.Decrypt(result.getPack(),
									mSubDevice.getPublicKey());
						} else {
							data = DecryptUtil.Decrypt(result.getPack(),
									"PUBLIC_DECRYPT_KEY_PLACEHOLDER");
						}
						LogUtil.i("查询设备状态结果", "" + data);
						if (data != null) {
							QueryDeviceStateResultEntity<?> stateResult = JSON
									.parseObject(data,
											QueryDeviceStateResultEntity.class);
							// Replies are dropped while mGreeControlUnit.mInControl is set. The
							// flag is checked again before posting the redraw, because it can
							// change during parsing.
							if (stateResult != null
									&& !mGreeControlUnit.mInControl) {
								// The returned columns and values are passed in together with the
								// current entity. The entity that comes back replaces mGreeRefInfo
								// and is stored back on the device.
								mGreeRefInfo = GreeElectricalLifeFieldInfoEntity
										.parseDataToElectricalLifeInfo(
												stateResult.getCols(),
												stateResult.getDat(),
												mGreeRefInfo);
								mSubDevice
										.setGreeElectricalLifeDoAcInfo(mGreeRefInfo);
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

					// Polls every 5 seconds, even when the reply was null or could not be
					// decrypted.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
