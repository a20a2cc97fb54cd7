/*
 * Shows an air conditioner's electricity use: live power, a consumption reading, an energy-saving
 * switch, and bar charts of hourly, daily and monthly usage. onCreate decodes the device's hex
 * history strings into three int arrays and their sums through setDatas, then binds views, and
 * initView redraws everything from mGreeAcInfo and the selected chart index. While the activity is
 * resumed, one background thread polls five live fields every five seconds and another fetches the
 * history strings once; both post their redraws to the UI thread, and onPause stops them. Taps on
 * the switch and on the clear-total button send control commands through
 * GreeNewProtocolPackControlUnit, and a failed switch command flips the switch back.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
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
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.MyPowerManageTemView;
import com.talveren.smarthome.view.MyPowerManageView;
import com.talveren.smarthome.view.OnSingleClickListener;

public class GreeDomesticAftPowerActivity extends TitleActivity {

	/**
	 * Taken by cast from GreeApplaction.mControlDevice in onCreate; both background threads store
	 * updated info back onto it.
	 */
	private ManageDevice mSubDevice;
	
	private TextView ElcOnKwh;
	
	private TextView ElcP;
	
	private TextView mCanUseValue;
	
	private Button mUseOwn;
	
	private RelativeLayout mCanUse;
	
	/**
	 * Read by initView on the UI thread, replaced by the polling thread and updated by the history
	 * thread.
	 */
	private GreeDomesticDoAcInfo mGreeAcInfo;
	
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	
	private ImageView mLeft;
	
	private ImageView mRight;
	
	private MyPowerManageView mRightData1;
	
	private MyPowerManageView mRightData2;
	
	private MyPowerManageView mRightData3;
	
	private MyPowerManageTemView mLeftTem;
	
	private TextView mTodayUse;
	
	private TextView mText;
	
	/**
	 * Decoded in setDatas from the two bytes right after the nine day entries in the month string.
	 */
	private int nowKwh;
	
	private int openKwh;
	
	/**
	 * Four-byte value decoded in setDatas from characters 88 to 96 of the day string, after its
	 * header.
	 */
	private int totalKwh;
	
	private TextView mChoose;
	
	private HorizontalScrollView mRightScrollView1;
	
	private HorizontalScrollView mRightScrollView2;
	
	private HorizontalScrollView mRightScrollView3;
	
	/**
	 * Counts setDatas runs, so onCreate leaves it at 1; RefreshPowerThread fetches history only
	 * while it is below 3.
	 */
	private int Refresh = 0;
	
	
	/**
	 * Null when not running, so startRefreshGreeAcInfoTimer knows to create a fresh one.
	 */
	private RefreshPowerThread mRefreshPowerThread;

	// 0是柱状图24小时，1是柱状图31日，2是柱状图12个月
	private int mControlLayout = 0;

	// 刷新云端数据的线程
	private RefreshGreeAcInfoThread mRefreshGreeAcInfoThread;

	// 小时
	private int[] hourDatas = new int[24];
	
	// 日
	private int[] dayDatas = new int[31];
	
	// 月
	private int[] monthDatas = new int[12];
	
	/**
	 * Sum of the 24 hourly values, rebuilt in each setDatas; initView divides it by 100 for
	 * display.
	 */
	int daykwh = 0;
	
	/**
	 * Sum of all 31 day entries, shown divided by 10.
	 */
	int monthkwh = 0;
	
	/**
	 * Sum of the 12 month entries, shown divided by 10.
	 */
	int yearkwh = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gree_aft_power_layout);
		setBackVisible();

		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
	    // The cast throws ClassCastException if the globally selected device is not a
	    // ManageDevice.
	    mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;

		// 得到设备数据
	    mGreeAcInfo = mSubDevice.getGreeAcInfo();
	    // setDatas only fills arrays and sums, so it can run before findView; it needs the three
	    // history strings already present in mGreeAcInfo and throws on null or short strings.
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

	/**
	 * 初始化UI控件
	 */
	private void initView() {
		ElcP.setText(String.valueOf(mGreeAcInfo.getElcP()));
		// The raw value is in tenths: 123 shows as 12.3.
		float i = (float)mGreeAcInfo.getElcOnKwh() / 10;
		ElcOnKwh.setText(String.valueOf(i));
		mCanUseValue.setText(getResources().getString(R.string.aft_1kw, mGreeAcInfo.getElc1Kwh()));
		// When ElcErg is 0, the switch shows the off image and the row leading to the own-settings
		// screen is hidden; any other value shows the on image and the row.
		if (mGreeAcInfo.getElcErg() == 0) {
			mUseOwn.setBackgroundResource(R.drawable.switch_off);	
			mCanUse.setVisibility(View.GONE);
		} else {
			mUseOwn.setBackgroundResource(R.drawable.switch_on);
			mCanUse.setVisibility(View.VISIBLE);
		}
		// Today's figure is day entry 0 in tenths, so 57 shows as 5.7.
		mTodayUse.setText(String.valueOf((float) dayDatas[0]/10));
		// Only the scroll view for the selected chart stays visible; mLeftTem and that chart view
		// get the same index 0, 1 or 2, and invalidate forces them to redraw with the new data.
		switch(mControlLayout) {
		case 0:
			// Here daykwh 1234 shows as 12.34.
			float m = (float) daykwh/100;
			mChoose.setText(getResources().getString(R.string.aft_elc_day_value, m));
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
			// Here monthkwh 1234 shows as 123.4, and yearkwh below is scaled the same way.
			float x = (float) monthkwh/10;
			mChoose.setText(getResources().getString(R.string.aft_elc_month_value, x));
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
			float y = (float) yearkwh/10;
			mChoose.setText(getResources().getString(R.string.aft_elc_year_value, y));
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
				if (null != mGreeAcInfo) {
					// The state is flipped and redrawn before the command is sent, and the command
					// carries the new value; fail flips it back.
					mGreeAcInfo.setElcErg(mGreeAcInfo.getElcErg() == 0 ? 1 : 0);
					initView();
					
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.ElcErg);
					param.getP().add(mGreeAcInfo.getElcErg());
					mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
						
						@Override
						public void fail() {
							// 控制失败，恢复开关状态
							mGreeAcInfo.setElcErg(mGreeAcInfo.getElcErg() == 1 ? 0 : 1);
							initView();
						}
						
						@Override
						public <T> void success(T param) {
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
				// Keeps the index within 0..2; at the lower bound the tap returns without
				// redrawing.
				if (mControlLayout > 0) mControlLayout--;
				else return;
				initView();
			}
		});
		
		mRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At the upper bound of 2 the tap returns without redrawing.
				if (mControlLayout < 2) mControlLayout++;
				else return;
				initView();
			}
		});
		
		setRightButtonOnClick(R.string.aft_elc_clear, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if (null != mGreeAcInfo) {
					// The clear flag is set to 1 and sent as ElcAllKwhClr; a failed send sets it
					// back to 0.
					mGreeAcInfo.setElcAllKwhClr(1);
					
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.ElcAllKwhClr);
					param.getP().add(mGreeAcInfo.getElcAllKwhClr());
					mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
						
						@Override
						public void fail() {
							mGreeAcInfo.setElcAllKwhClr(0);
							CommonUnit.toastShow(GreeDomesticAftPowerActivity.this, R.string.aft_elc_clear_ok);
						}
						
						@Override
						public <T> void success(T param) {
							CommonUnit.toastShow(GreeDomesticAftPowerActivity.this, R.string.aft_elc_clear_ok);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Starts the given activity with an explicit intent that carries no extras.
	 */
	private <T> void toActivity(Class<T> activity) {
		Intent intent = new Intent();
		intent.setClass(this, activity);
		startActivity(intent);
	}
	
	/**
	 * 转化16进制
	 * @param str
	 * @return
	 */
	private int checkLenght(String str) {
		// Reads the first two characters as a hex byte, high digit first, giving 0 to 255: "1A"
		// gives 1*16+10=26. A string shorter than two characters throws
		// ArrayIndexOutOfBoundsException, and a non-hex character throws NumberFormatException
		// from charToInt.
		char[] chars = str.toCharArray();
		int result = charToInt(chars[0]) * 16 + charToInt(chars[1]);
		return result;
	}
	
	/**
	 * Parses one hex digit with radix 16, upper or lower case, so 'f' and 'F' both give 15.
	 */
	private int charToInt(char chars) {
		int a = 0;
		if (chars == '0') {
			a = 0;
		} else {
			a = Integer.parseInt(chars + "", 16);
		}
		return a;
	}
	
	/**
	 * 解析小时、日、月用电数据
	 */
	private void setDatas() {
		// 整理小时数据
		String hourdata = mGreeAcInfo.getElcDatHor().substring(8,
				mGreeAcInfo.getElcDatHor().length());
		String aaa = mGreeAcInfo.getElcDatHor().substring(4, 6);
		checkLenght(aaa);
		// After the 8-character header come 24 entries of four hex characters each, high byte
		// first, so "012C" gives 1*256+44=300; the string needs at least 104 characters in all.
		for (int i = 0; i < 24; i++) {
			String megs1 = hourdata.substring(i * 4, i * 4 + 2);
			String megs2 = hourdata.substring(i * 4 + 2, i * 4 + 4);
			hourDatas[i] = checkLenght(megs1) * 256 + checkLenght(megs2);
		}

		// 整理月数据
		String monthdata = mGreeAcInfo.getElcDatMth().substring(8,
				mGreeAcInfo.getElcDatMth().length());
		String mmm = mGreeAcInfo.getElcDatMth().substring(4, 6);
		checkLenght(mmm);
		
		// After its header, the month string holds 12 month entries (48 characters), then day
		// entries 0 to 8, then nowKwh and openKwh, so it needs at least 100 characters in all.
		for (int i = 0; i < 12; i++) {
			String megs1 = monthdata.substring(i * 4, i * 4 + 2);
			String megs2 = monthdata.substring(i * 4 + 2, i * 4 + 4);
			monthDatas[i] = checkLenght(megs1) * 256 + checkLenght(megs2);
		}
		
		// 整理日数据
		for (int i = 0; i < 9; i++) {
			// The offset i*4+48 skips the 12 month entries: day 0 reads characters 48 to 52 and
			// day 8 reads 80 to 84.
			String megs1 = monthdata.substring(i * 4 + 12 * 4, i * 4 + 12 * 4 + 2);
			String megs2 = monthdata.substring(i * 4 + 12 * 4 + 2, i * 4 + 12 * 4 + 4);
			dayDatas[i] = checkLenght(megs1) * 256 + checkLenght(megs2);
		}
		// 74+10 is 84, the first character after the nine day entries; openKwh takes the next four
		// characters, 88 to 92.
		nowKwh = checkLenght(monthdata.substring(74 + 10, 76 + 10)) * 256 + checkLenght(monthdata.substring(76 + 10, 78 + 10));
		openKwh = checkLenght(monthdata.substring(78 + 10, 80 + 10)) * 256 + checkLenght(monthdata.substring(80 + 10, 82 + 10));
		
		// 得到日历史明细
		String daydata = mGreeAcInfo.getElcDatDte().substring(8,
				mGreeAcInfo.getElcDatDte().length());
		String ddd = mGreeAcInfo.getElcDatDte().substring(4, 6);
		checkLenght(ddd);
		// The day string supplies indexes 9 to 30 from its own start: index 9 reads characters 0
		// to 4 and index 30 reads 84 to 88.
		for (int i = 9; i < 31; i++) {
			String megs1 = daydata.substring((i - 9) * 4, (i - 9) * 4 + 2);
			String megs2 = daydata.substring((i - 9) * 4 + 2, (i - 9) * 4 + 4);
			dayDatas[i] = checkLenght(megs1) * 256 + checkLenght(megs2);
		}
		
		// 当前累计总电量
		totalKwh = checkLenght(daydata.substring(88, 90)) * 256 * 256 * 256
				+ checkLenght(daydata.substring(90, 92)) * 256 * 256;
		
		// The four bytes are combined high first; a first byte of 0x80 or more goes past the int
		// range and the total wraps to a negative number.
		totalKwh = totalKwh + checkLenght(daydata.substring(92, 94)) * 256
			+ checkLenght(daydata.substring(94, 96));
		
		// 统计日、月、年用电量
		for (int i = 0; i < hourDatas.length; i++) {
			// Resetting at index 0 stops repeated setDatas calls from adding onto the previous
			// sums.
			if (i == 0) daykwh = 0;
			daykwh = daykwh + hourDatas[i];
		}
		
		for (int i = 0; i < dayDatas.length; i++) {
			if (i == 0) monthkwh = 0;
			monthkwh = monthkwh + dayDatas[i];
		}
		
		for (int i = 0; i < monthDatas.length; i++) {
			if (i == 0) yearkwh = 0;
			yearkwh = yearkwh + monthDatas[i];
		}
		Refresh ++;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on every resume, so returning from the own-settings screen shows the current
		// mGreeAcInfo.
		initView();
		startRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRefreshGreeAcInfoTimer();
	}
	


	/**
	 * 启动定时刷新云端数据的定时器
	 */
	private void startRefreshGreeAcInfoTimer() {

		
		// Each thread is created only when its field is null, so a resume without a pause in
		// between does not start a duplicate.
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
	 * 关闭定时刷新云端数据的定时器
	 */
	private void stopRefreshGreeAcInfoTimer() {
		if (mRefreshGreeAcInfoThread != null) {
			// Clearing the field ends RefreshGreeAcInfoThread's loop, which runs only while the
			// field still points to it; interrupt cuts its current sleep short.
			mRefreshGreeAcInfoThread.interrupt();
			mRefreshGreeAcInfoThread = null;
		}
		
		if (mRefreshPowerThread != null) {
			mRefreshPowerThread.interrupt();
			mRefreshPowerThread = null;
		}


	}


	/**
	 * 刷新云端数据的线程
	 */
	private class RefreshGreeAcInfoThread extends Thread {
		@Override
		public void run() {
			super.run();

			// Queries five live columns, encrypted with the device public key; the same packet is
			// resent on every poll.
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(mSubDevice.getMac());
			queryStateParam.getCols().add(GreeAcFieldInfo.ElcErg);
			queryStateParam.getCols().add(GreeAcFieldInfo.ElcGear);
			queryStateParam.getCols().add(GreeAcFieldInfo.Elc1Kwh);
			queryStateParam.getCols().add(GreeAcFieldInfo.ElcP);
			queryStateParam.getCols().add(GreeAcFieldInfo.ElcOnKwh);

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
				// A 300 ms pause comes before the first request; an interrupt here is only logged,
				// and the loop condition then decides whether to continue.
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while (mRefreshGreeAcInfoThread == this) {
				try {
					PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint
							.sendData(mSubDevice.getMac(), mSubDevice.getSvr(),
									packInfoParam, PackInfoResult.class);
					if (packInfoResult != null) {
						String queryStateResultJson = "";
						if(packInfoResult.getI() == 0){// 0用设备密钥，否则用通用密钥
							queryStateResultJson = DecryptUnit.Decrypt(packInfoResult.getPack(), mSubDevice.getPublicKey());
						}else{
							queryStateResultJson = DecryptUnit.Decrypt(packInfoResult.getPack(), "YOUR_COMMON_KEY");
						}

						LogUnit.i("查询设备状态结果", queryStateResultJson + "");

						if (queryStateResultJson != null) {

							QueryDeviceStateResult<?> queryStateResult = JSON
									.parseObject(queryStateResultJson,
											QueryDeviceStateResult.class);

							// The update is skipped whenever mInControl on the control unit is
							// true, and the flag is checked again before the redraw because it can
							// change while parsing.
							if (queryStateResult != null
									&& mGreeControlUnit.mInControl == false) {
								// The returned columns and values are merged into the existing
								// info object, and the result is stored back on the device.
								mGreeAcInfo = GreeAcFieldInfo
										.parseDataToAcInfo(
												queryStateResult
														.getCols(),
												queryStateResult
														.getDat(),
												mGreeAcInfo);
								mSubDevice.setGreeAcInfo(mGreeAcInfo);

								if (mGreeControlUnit.mInControl == false) {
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
					// Polls every five seconds; an interrupt during the sleep is only logged, and
					// the while condition decides whether to go on.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	private class RefreshPowerThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Makes one request and then ends, reading Refresh when it starts. onCreate's parse
			// sets it to 1, so history is fetched on resumes until two replies have been parsed,
			// and later resumes skip the request.
			if (Refresh < 3) {
				QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
				queryStateParam.setMac(mSubDevice.getMac());
				queryStateParam.getCols().add(GreeAcFieldInfo.ElcDatHor);
				queryStateParam.getCols().add(GreeAcFieldInfo.ElcDatDte);
				queryStateParam.getCols().add(GreeAcFieldInfo.ElcDatMth);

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
				try {
					BinaryResult packInfoResult = GreeApplaction.mGreeNetWorkUint
							.sendData(mSubDevice.getMac(), mSubDevice.getSvr(),
									packInfoParam, null);
					if (packInfoResult != null) {
						// The reply's three strings replace the ones in mGreeAcInfo; parsing and
						// redrawing are posted to the UI thread, so the arrays and views change
						// there.
						mGreeAcInfo.setElcDatHor(packInfoResult.hourdata);
						mGreeAcInfo.setElcDatDte(packInfoResult.daydata);
						mGreeAcInfo.setElcDatMth(packInfoResult.monthdata);
						mSubDevice.setGreeAcInfo(mGreeAcInfo);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setDatas();
								initView();
							}
						});
					} else {
						CommonUnit.toastShow(GreeDomesticAftPowerActivity.this,R.string.err_network);
					}
					// The thread waits three seconds after the request and then ends without
					// repeating.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
