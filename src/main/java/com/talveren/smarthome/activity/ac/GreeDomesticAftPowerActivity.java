/*
 * Shows the controlled air conditioner's electricity data: its current power, the consumption
 * since power-on and a bar chart of usage by hour, by day or by month. onCreate decodes three hex
 * strings held in the device info into the hourDatas, dayDatas and monthDatas arrays. It then
 * works out the y-axis range for the selected tab and draws the chart. The today/month/year tabs
 * change mControlLayout and redo that range-and-draw sequence. While the screen is resumed, one
 * thread polls the power settings every 5 s, and another fetches fresh chart strings once if fewer
 * than three parses have run. The switch and the clear button send control commands through
 * mGreeControlUnit and undo the local change when a command fails.
 */
package com.talveren.smarthome.activity.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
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
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.MyPowerManageTemView;
import com.talveren.smarthome.view.MyPowerManageView;

// 用电量统计界面
public class GreeDomesticAftPowerActivity extends TitleActivity {
	/**
	 * Only one of the three scroll views is visible at a time, chosen by mControlLayout.
	 */
	private HorizontalScrollView mRightScrollView1;
	private HorizontalScrollView mRightScrollView2;
	private HorizontalScrollView mRightScrollView3;
	/**
	 * Left-hand y-axis view; calcY gives it the max, the min and the step size.
	 */
	private MyPowerManageTemView mLeftTem;
	private MyPowerManageView mRightData1;
	private MyPowerManageView mRightData2;
	private MyPowerManageView mRightData3;
	private TextView mTodayUse;
	private TextView mText;
	private TextView ElcOnKwh;
	private TextView ElcP;
	private Button mUseOwn;
	private RelativeLayout mCanUse;
	private TextView mCanUseValue;
	private TextView mToday;
	private TextView mMonth;
	private TextView mYear;

	/**
	 * Shared by the UI thread and both refresh threads; the polling thread may replace it with the
	 * parsed result.
	 */
	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	private ManageDeviceEntity mSubDevice;
	private RefreshGreeAcInfoThread mRefreshGreeAcInfoThread;
	private RefreshPowerThread mRefreshPowerThread;
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	/**
	 * Counts setDatas calls; RefreshPowerThread fetches chart data only while this is below 3.
	 */
	private int Refresh = 0;
	/**
	 * Selected chart: 0 is the 24 hourly values, 1 is the 31 daily values and 2 is the 12 monthly
	 * values.
	 */
	private int mControlLayout = 0;
	/**
	 * Value per grid step on the y axis, in the same tenth-divided units as MaxData and MinData.
	 */
	private int singleYUnit;
	private int MaxData;
	private int MinData;
	/**
	 * Raw big-endian 16-bit values decoded by setDatas.
	 */
	private int[] hourDatas = new int[24];
	private int[] dayDatas = new int[31];
	private int[] monthDatas = new int[12];
	/**
	 * The 16-bit values stored after the month and day slots of the month packet.
	 */
	private int openKwh;
	private int nowKwh;
	/**
	 * The 32-bit value at the end of the date packet.
	 */
	private int totalKwh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_aft_power_layout);
		setBackVisible();
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		// The arrays must be filled before CalcMaxMinData reads them, and findView must run before
		// calcY because calcY calls setters on mLeftTem.
		setDatas();
		findView();
		CalcMaxMinData();
		calcY();
		initView();
		setOnClick();
	}

	/**
	 * 初始化View
	 */
	private void findView() {
		ElcOnKwh = (TextView) findViewById(R.id.tv_power_consumption);
		ElcP = (TextView) findViewById(R.id.tv_power);
		mUseOwn = (Button) findViewById(R.id.btn_useown);
		mCanUse = (RelativeLayout) findViewById(R.id.rl_canuse);
		mCanUseValue = (TextView) findViewById(R.id.tv_1kw);
		mRightData1 = (MyPowerManageView) findViewById(R.id.mpmtv_right1);
		mRightData2 = (MyPowerManageView) findViewById(R.id.mpmtv_right2);
		mRightData3 = (MyPowerManageView) findViewById(R.id.mpmtv_right3);
		mRightScrollView1 = (HorizontalScrollView) findViewById(R.id.hsv_1);
		mRightScrollView2 = (HorizontalScrollView) findViewById(R.id.hsv_2);
		mRightScrollView3 = (HorizontalScrollView) findViewById(R.id.hsv_3);
		mLeftTem = (MyPowerManageTemView) findViewById(R.id.mpmtv_left);
		mTodayUse = (TextView) findViewById(R.id.tv_ds);
		mText = (TextView) findViewById(R.id.tv_text);
		mToday = (TextView) findViewById(R.id.aft_today);
		mMonth = (TextView) findViewById(R.id.aft_month);
		mYear = (TextView) findViewById(R.id.aft_year);
	}

	/**
	 * 设置本界面值
	 */
	private void initView() {
		ElcP.setText(String.valueOf(mGreeAcInfo.getElcP()));
		// The device reports this value in tenths, so 123 is shown as 12.3.
		float elcOnKwhValue = mGreeAcInfo.getElcOnKwh() / 10f;
		ElcOnKwh.setText(String.valueOf(elcOnKwhValue));
		mCanUseValue.setText(getResources().getString(R.string.aft_1kw, (mGreeAcInfo.getElc1Kwh())));
		// An ElcErg of 0 shows the switch as off and hides the row that leads to
		// GreeDomesticAftPowerOwnActivity.
		if (mGreeAcInfo.getElcErg() == 0) {
			mUseOwn.setBackgroundResource(R.drawable.switch_off);
			mCanUse.setVisibility(View.GONE);
		} else {
			mUseOwn.setBackgroundResource(R.drawable.switch_on);
			mCanUse.setVisibility(View.VISIBLE);
		}
		// Today's figure is taken from dayDatas[0] and shown in tenths.
		mTodayUse.setText(String.valueOf(dayDatas[0] / 10f));

		// Each case shows one scroll view and gives the matching array, the axis minimum and the
		// step to its chart view before redrawing it.
		switch (mControlLayout) {
		case 0:
			float dayKwhValue = daykwh / 100f;

			mLeftTem.setmDegree(0);
			mLeftTem.invalidate();

			mRightScrollView1.setVisibility(View.VISIBLE);
			mRightScrollView2.setVisibility(View.GONE);
			mRightScrollView3.setVisibility(View.GONE);
			mRightData1.setmDegree(0);
			mRightData1.setmEnergyData(hourDatas);
			mRightData1.setMinY(MinData);
			mRightData1.setSingleUnit(singleYUnit);
			mRightData1.invalidate();
			break;
		case 1:
			float monthKwhValue = monthkwh / 10f;

			mLeftTem.setmDegree(1);
			mLeftTem.invalidate();

			mRightScrollView1.setVisibility(View.GONE);
			mRightScrollView2.setVisibility(View.VISIBLE);
			mRightScrollView3.setVisibility(View.GONE);
			mRightData2.setmDegree(1);
			mRightData2.setmEnergyData(dayDatas);
			mRightData2.setMinY(MinData);
			mRightData2.setSingleUnit(singleYUnit);
			mRightData2.invalidate();
			break;
		case 2:
			float yearKwhValue = yearkwh / 10f;

			mLeftTem.setmDegree(2);
			mLeftTem.invalidate();

			mRightScrollView1.setVisibility(View.GONE);
			mRightScrollView2.setVisibility(View.GONE);
			mRightScrollView3.setVisibility(View.VISIBLE);
			mRightData3.setmDegree(2);
			mRightData3.setmEnergyData(monthDatas);
			mRightData3.setMinY(MinData);
			mRightData3.setSingleUnit(singleYUnit);
			mRightData3.invalidate();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置单击事件
	 */
	private void setOnClick() {
		mUseOwn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGreeAcInfo != null) {
					// The toggle is only sent for AC types 4 and 1; for other types a click does
					// nothing.
					if (mGreeAcInfo.getAcType() == 4 || mGreeAcInfo.getAcType() == 1) {
						// Updates the state before sending, so the switch changes at once; any
						// nonzero value becomes 0.
						mGreeAcInfo.setElcErg(mGreeAcInfo.getElcErg() == 0 ? 0b1 : 0b0);
						initView();
						DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
						param.getOpt().add(GreeAcFieldInfoEntity.ElcErg);
						param.getP().add(mGreeAcInfo.getElcErg());
						// With the null third argument and an empty success handler, the
						// optimistic change simply stays once the command succeeds.
						mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
							@Override
							public <T> void success(T entity) {

							}

							@Override
							public void fail() {
								// Undoes the optimistic toggle and redraws, so the switch again
								// shows the device's last known state.
								mGreeAcInfo.setElcErg(mGreeAcInfo.getElcErg() == 0b1 ? 0b0 : 0b1);
								initView();
							}
						});
					}
				}
			}
		});

		mCanUse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toActivity(GreeDomesticAftPowerOwnActivity.class);
			}
		});

		setRightButtonOnClick(R.string.aft_elc_clear, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo == null) {
					return;
				}
				// Sets the clear flag to 1 and sends just that field; the fail handler sets it
				// back to 0.
				mGreeAcInfo.setElcAllKwhClr(1);
				DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
				param.getOpt().add(GreeAcFieldInfoEntity.ElcAllKwhClr);
				param.getP().add(mGreeAcInfo.getElcAllKwhClr());
				mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
					@Override
					public <T> void success(T entity) {
						CommonUtil.toastShow(GreeDomesticAftPowerActivity.this, R.string.aft_elc_clear_ok);
					}

					@Override
					public void fail() {
						mGreeAcInfo.setElcAllKwhClr(0);
						CommonUtil.toastShow(GreeDomesticAftPowerActivity.this, R.string.aft_elc_clear_ok);
					}
				});
			}

		});
		mToday.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View arg0) {
				mToday.setBackgroundColor(getResources().getColor(R.color.selected));
				mMonth.setBackgroundColor(getResources().getColor(R.color.select));
				mYear.setBackgroundColor(getResources().getColor(R.color.select));
				// The order matters: CalcMaxMinData needs the new mode, calcY needs the new
				// extremes, and initView uses the new MinData and singleYUnit.
				mControlLayout = 0;
				CalcMaxMinData();
				calcY();
				initView();
			}
		});
		mMonth.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View arg0) {
				mToday.setBackgroundColor(getResources().getColor(R.color.select));
				mMonth.setBackgroundColor(getResources().getColor(R.color.selected));
				mYear.setBackgroundColor(getResources().getColor(R.color.select));
				mControlLayout = 1;
				CalcMaxMinData();
				calcY();
				initView();
			}
		});
		mYear.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View arg0) {
				mToday.setBackgroundColor(getResources().getColor(R.color.select));
				mMonth.setBackgroundColor(getResources().getColor(R.color.select));
				mYear.setBackgroundColor(getResources().getColor(R.color.selected));
				mControlLayout = 2;
				CalcMaxMinData();
				calcY();
				initView();
			}
		});
	}

	/**
	 * Starts the given screen with a plain explicit intent that carries no extras.
	 */
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(GreeDomesticAftPowerActivity.this, clazz);
		startActivity(intent);
	}

	/**
	 * Reads the first two characters as hex digits, high digit first; for example "1A" gives
	 * 1*16+10 = 26, so the result is 0 to 255.
	 */
	private int checkLenght(String string) {
		char[] cString = string.toCharArray();
		return charToInt(cString[0]) * 16 + charToInt(cString[1]);
	}

	private int charToInt(char c) {
		// A character that is not a hex digit makes parseInt throw NumberFormatException.
		return (c == '0') ? 0 : Integer.parseInt("" + c, 16);
	}

	/**
	 * 计算当前显示数据的最大值和最小值
	 */
	private void CalcMaxMinData() {
		// MinData starts above any tenth-divided 16-bit value (at most 6553), so the first element
		// always replaces it.
		MaxData = 0;
		MinData = 32768;
		int[] Temdata = new int[31];
		switch (mControlLayout) {
		case 0:
			Temdata = hourDatas;
			break;
		case 1:
			Temdata = dayDatas;
			break;
		case 2:
			Temdata = monthDatas;
			break;
		default:
			break;
		}

		// Integer division by 10 drops the last digit; hourly raw values from 0 to 359 give
		// MinData 0 and MaxData 35.
		for (int i = 0; i < Temdata.length; i++) {
			if (Temdata[i] / 10 < MinData) {
				MinData = Temdata[i] / 10;
			}
			if (Temdata[i] / 10 > MaxData) {
				MaxData = Temdata[i] / 10;
			}
		}
	}

	protected void calcY() {
		int singleY;
		// Rounds the range up to a multiple of 4; for Max 50 and Min 30 the range of 20 gives a
		// step of 5.
		singleY = MaxData - MinData;
		if (singleY % 4 != 0) {
			singleY = singleY - singleY % 4 + 4;
		}
		singleYUnit = singleY / 4;

		// If the minimum is lower than one step, the axis starts at 0 and the step is the range
		// rounded up to a multiple of 5, divided by 5; for Max 35 and Min 0 the step is first 9
		// and then 35/5 = 7.
		if (MinData < singleYUnit) {
			MinData = 0;
			singleY = MaxData - MinData;
			if (singleY % 5 != 0) {
				singleY = singleY - singleY % 5 + 5;
			}
			singleYUnit = singleY / 5;
		} else {
			// Otherwise the axis starts one step below the lowest value, so for Min 30 and step 5
			// it starts at 25.
			MinData = MinData - singleYUnit;
		}
		mLeftTem.setMaxY(MaxData);
		mLeftTem.setMinY(MinData);
		mLeftTem.setSingleYUnit(singleYUnit);
		Log.i("lhy", "MinData=" + MinData + ";singleYUnit:" + singleYUnit);
	}

	private void setDatas() {
		// Each value takes four hex characters, high byte first; "012C" decodes as 1*256 + 44 =
		// 300.
		int x = 256;
		// The first 8 characters are skipped, and every slot below is counted from the character
		// after them.
		String payload = mGreeAcInfo.getElcDatHor().substring(8, mGreeAcInfo.getElcDatHor().length());
		checkLenght(mGreeAcInfo.getElcDatHor().substring(4, 6));
		int highByteStart;
		int lowByteStart;
		for (int i = 0; i < 24; i++) {
			highByteStart = i * 4;
			lowByteStart = highByteStart + 2;
			// Hour i sits at characters i*4 to i*4+3, so the 24 values need 96 characters after
			// the skipped part, or substring throws.
			hourDatas[i] = checkLenght(payload.substring(highByteStart, lowByteStart)) * x + checkLenght(payload.substring(lowByteStart, highByteStart + 4));
		}

		payload = mGreeAcInfo.getElcDatMth().substring(8, mGreeAcInfo.getElcDatMth().length());
		checkLenght(mGreeAcInfo.getElcDatMth().substring(4, 6));
		for (int i = 0; i < 12; i++) {
			highByteStart = i * 4;
			lowByteStart = highByteStart + 2;
			monthDatas[i] = checkLenght(payload.substring(highByteStart, lowByteStart)) * x + checkLenght(payload.substring(lowByteStart, highByteStart + 4));
		}

		// 月数据包中还带有前9天的日数据
		for (int i = 0; i < 9; i++) {
			// In the month packet the 12 month values take characters 0 to 47, and days 0 to 8
			// follow from character 48 up to 83.
			highByteStart = i * 4 + 48;
			lowByteStart = highByteStart + 2;
			dayDatas[i] = checkLenght(payload.substring(highByteStart, lowByteStart)) * x + checkLenght(payload.substring(lowByteStart, highByteStart + 4));
		}
		// nowKwh takes characters 84 to 87 and openKwh takes 88 to 91, so the month payload needs
		// at least 92 characters.
		nowKwh = checkLenght(payload.substring(84, 86)) * x + checkLenght(payload.substring(86, 88));
		openKwh = checkLenght(payload.substring(88, 90)) * x + checkLenght(payload.substring(90, 92));

		payload = mGreeAcInfo.getElcDatDte().substring(8, mGreeAcInfo.getElcDatDte().length());
		checkLenght(mGreeAcInfo.getElcDatDte().substring(4, 6));
		// The date packet holds days 9 to 30: day 9 starts at character 0 and day 30 at character
		// 84.
		for (int i = 9; i < 31; i++) {
			highByteStart = (i - 9) * 4;
			lowByteStart = highByteStart + 2;
			dayDatas[i] = checkLenght(payload.substring(highByteStart, lowByteStart)) * x + checkLenght(payload.substring(lowByteStart, highByteStart + 4));
		}

		// totalKwh is four bytes, high byte first, at characters 88 to 95: b0*256^3 + b1*256^2 +
		// b2*256 + b3.
		totalKwh = checkLenght(payload.substring(88, 90)) * x * x * x + checkLenght(payload.substring(90, 92)) * x * x;
		totalKwh = totalKwh + checkLenght(payload.substring(92, 94)) * x + checkLenght(payload.substring(94, 96));

		// Each loop resets its sum at index 0 and then adds the raw array values, so the sums stay
		// in raw units.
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
		// Counts this parse for the Refresh check in RefreshPowerThread.
		Refresh++;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the current mGreeAcInfo and then restarts the threads that onPause stopped.
		initView();
		startRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both threads are stopped while the screen is not in the foreground.
		stopRefreshGreeAcInfoTimer();
	}

	/**
	 * 启动刷新设备信息线程
	 */
	private void startRefreshGreeAcInfoTimer() {
		// A thread is created only if its field is null, so an onResume with no onPause in between
		// starts no second copy.
		if (mRefreshGreeAcInfoThread == null) {
			mRefreshGreeAcInfoThread = new RefreshGreeAcInfoThread();
			mRefreshGreeAcInfoThread.start();
		}
		if (mRefreshPowerThread == null) {
			mRefreshPowerThread = new RefreshPowerThread();
			mRefreshPowerThread.start();
		}
	}

	/**
	 * 停止刷新设备信息线程
	 */
	private void stopRefreshGreeAcInfoTimer() {
		if (mRefreshGreeAcInfoThread != null) {
			// The interrupt wakes the thread from its sleep, and clearing the field makes the
			// polling loop's identity check fail so it exits.
			mRefreshGreeAcInfoThread.interrupt();
			mRefreshGreeAcInfoThread = null;
		}
		if (mRefreshPowerThread != null) {
			mRefreshPowerThread.interrupt();
			mRefreshPowerThread = null;
		}
	}

	/**
	 * 获得电力使用情况
	 */
	private class RefreshPowerThread extends Thread {

		@Override
		public void run() {
			super.run();
			String pack;
			PackInfoParamEntity packInfoParam;
			// Runs a single fetch, not a loop; after the first successful parse Refresh is 1, so a
			// resume can fetch again only twice more.
			if (Refresh < 3) {
				QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
				queryStateParam.setMac(mSubDevice.getMac());
				queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcDatHor);
				queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcDatDte);
				queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcDatMth);
				// Sends the three chart columns as JSON encrypted with the device's public key.
				pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), mSubDevice.getPublicKey());
				packInfoParam = new PackInfoParamEntity();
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
				try {
					// The null result class gives back a BinaryResultEntity whose hourdata,
					// daydata and monthdata fields become the new hex strings.
					BinaryResultEntity result = GreeCommonApplication.mGreeNetWorkUtil.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, null);
					if (result != null) {
						mGreeAcInfo.setElcDatHor(result.hourdata);
						mGreeAcInfo.setElcDatDte(result.daydata);
						mGreeAcInfo.setElcDatMth(result.monthdata);
						mSubDevice.setGreeAcInfo(mGreeAcInfo);
						// The parse and initView are posted to the UI thread, where the views and
						// the arrays they read are used.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setDatas();
								initView();
							}
						});
					} else {
						CommonUtil.toastShow(GreeDomesticAftPowerActivity.this, R.string.err_network);
					}
					// After this 3 s pause the thread ends; onPause clears the field so the next
					// onResume can start a new one.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 查询控制设备信息线程类
	private class RefreshGreeAcInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
			queryStateParam.setMac(mSubDevice.getMac());
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcErg);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcGear);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.Elc1Kwh);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcP);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcOnKwh);
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), mSubDevice.getPublicKey());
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
			// Keeps running only while the field still points to this thread, so a stopped or
			// replaced thread leaves the loop.
			while (mRefreshGreeAcInfoThread == this) {
				try {
					PackInfoResultEntity result = GreeCommonApplication.mGreeNetWorkUtil.sendData(mSubDevice.getMac(),
							mSubDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
					if (result != null) {
						String data;
						// An i of 0 means the reply is decrypted with the device's public key; any
						// other value means a fixed key string is used.
						if (result.getI() == 0) {
							data = DecryptUtil.Decrypt(result.getPack(), mSubDevice.getPublicKey());
						} else {
							data = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_AES_KEY");
						}
						LogUtil.i("查询设备状态结果", "" + data);
						if (data != null) {
							QueryDeviceStateResultEntity<?> stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
							// Skips the update while a control command is in progress, so the poll
							// does not overwrite the value being changed.
							if (stateResult != null && !mGreeControlUnit.mInControl) {
								mGreeAcInfo = GreeAcFieldInfoEntity.parseDataToAcInfo(stateResult.getCols(),
										stateResult.getDat(), mGreeAcInfo);
								mSubDevice.setGreeAcInfo(mGreeAcInfo);
								// Checks again before posting the redraw, as a command may have
								// started while the result was being parsed.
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
					// The query repeats every 5 s until onPause drops this thread.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sums of the hourly, daily and monthly arrays, set in setDatas.
	 */
	int daykwh = 0;
	int monthkwh = 0;
	int yearkwh = 0;

}
