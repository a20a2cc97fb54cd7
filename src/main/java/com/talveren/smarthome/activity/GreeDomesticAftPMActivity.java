/*
 * Shows the air conditioner's PM2.5 level, air quality, humidity and temperature, and toggles its
 * PM clean switch. onCreate reads the shared control device, draws it with initview, wires the
 * clean button, and starts a 4-second timer. The timer re-reads the device data and redraws until
 * onDestroy clears isFresh. The clean button flips mClear and sends it under the Health field; on
 * success it stores the value in the device data and redraws the button.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;

/**
 * PM2.5 空气质量界面
 */
public class GreeDomesticAftPMActivity extends GreeAcBottomActivity {

	private ManageDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private LinearLayout mPM;
	private TextView mPM2P5;
	private TextView mAirQ;
	private TextView mHumSen;
	private TextView mTemSen;
	private TextView mPMView;
	private Button mPMClear;
	/**
	 * 0 means off and any other value means on; initview reloads it from the device data on every
	 * timer refresh.
	 */
	private int mClear = 0; // pm清洁开关
	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gree_aft_pm25);// 布局
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);// 初始化控制类

		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;// 获取设备对象
		mGreeAcInfo = mSubDevice.getGreeAcInfo();// 获取设备对象数据

		findView();
		initview();
		onListner();
		handler.postDelayed(runnable, 4000);
	}

	private void findView() {
		mPM = (LinearLayout) findViewById(R.id.ll_pm_backgroud);
		mPM2P5 = (TextView) findViewById(R.id.tv_pm_level);
		mAirQ = (TextView) findViewById(R.id.tv_pm_airq);
		mHumSen = (TextView) findViewById(R.id.tv_pm_humsen);
		mTemSen = (TextView) findViewById(R.id.tv_pm_tem);
		mPMClear = (Button) findViewById(R.id.iv_pm_clear);
		mPMView = (TextView) findViewById(R.id.tv_pm_25);
	}

	/**
	 * The runnable checks this before redrawing and reposting; once onDestroy sets it false, a
	 * callback still queued does nothing and the chain stops.
	 */
	private boolean isFresh = true;
	// 刷新数据定时器
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (isFresh) {
				initview();
				// 启动下一次定时器
				handler.postDelayed(runnable, 4000);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing isFresh is what ends the 4-second refresh chain.
		isFresh = false;
		handler = null;
		runnable = null;
	}

	private void initview() {
		// Re-read on each call so every timer refresh shows what the device object currently
		// holds.
		mGreeAcInfo = mSubDevice.getGreeAcInfo();// 获取设备对象数据

		// A value of 0 hides both level texts, 1 and 2 share the best level, and values outside
		// 0..5 leave the views as last drawn.
		switch (mGreeAcInfo.getPM2P5()) {
		case 0:
			mPM.setBackgroundResource(R.drawable.pm25_00);
			mPM2P5.setVisibility(View.GONE);
			mPMView.setVisibility(View.GONE);
			break;
		case 1:
			mPM.setBackgroundResource(R.drawable.pm25_01);
			mPM2P5.setText(R.string.pm_level_best);
			mPM2P5.setVisibility(View.VISIBLE);
			mPMView.setVisibility(View.VISIBLE);
			break;
		case 2:
			mPM.setBackgroundResource(R.drawable.pm25_01);
			mPM2P5.setVisibility(View.VISIBLE);
			mPM2P5.setText(R.string.pm_level_best);
			mPMView.setVisibility(View.VISIBLE);
			break;
		case 3:
			mPM.setBackgroundResource(R.drawable.pm25_02);
			mPM2P5.setText(R.string.pm_level_good);
			mPM2P5.setVisibility(View.VISIBLE);
			mPMView.setVisibility(View.VISIBLE);
			break;
		case 4:
			mPM.setBackgroundResource(R.drawable.pm25_03);
			mPM2P5.setText(R.string.pm_level_normal);
			mPM2P5.setVisibility(View.VISIBLE);
			mPMView.setVisibility(View.VISIBLE);
			break;
		case 5:
			mPM.setBackgroundResource(R.drawable.pm25_04);
			mPM2P5.setText(R.string.pm_level_bad);
			mPM2P5.setVisibility(View.VISIBLE);
			mPMView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// Same scale for air quality: 0 hides it, 1 and 2 both show best, and unknown values keep
		// the previous text.
		switch (mGreeAcInfo.getAirQ()) {
		case 0:
			mAirQ.setVisibility(View.GONE);
			break;
		case 1:
			mAirQ.setText(R.string.pm_airq_best);
			mAirQ.setVisibility(View.VISIBLE);
			break;
		case 2:
			mAirQ.setText(R.string.pm_airq_best);
			mAirQ.setVisibility(View.VISIBLE);
			break;
		case 3:
			mAirQ.setText(R.string.pm_airq_good);
			mAirQ.setVisibility(View.VISIBLE);
			break;
		case 4:
			mAirQ.setText(R.string.pm_airq_normal);
			mAirQ.setVisibility(View.VISIBLE);
			break;
		case 5:
			mAirQ.setText(R.string.pm_airq_bad);
			mAirQ.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		mHumSen.setText(getString(R.string.pm_humsum,
				mGreeAcInfo.getHumSen())+" %");

		// The raw temperature is offset by 40, so a raw 65 shows as 25℃; humidity is shown as
		// received.
		mTemSen.setText(getString(R.string.pm_temsum,
				mGreeAcInfo.getTemSen() - 40)+"℃");

		mClear = mGreeAcInfo.getHealth();
		initPMClearView();
	}

	private void onListner() {
		mPMClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggle first so the command carries the new state. If the command fails, mClear
				// is set back from the device data.
				setmClear();
				// Kept final so that success stores the value that was sent, even if a timer
				// refresh has reloaded mClear in the meantime.
				final int sentClear = mClear;
				DeviceControlParam<Integer> dataParam = new DeviceControlParam<Integer>();
				dataParam.getOpt().add(GreeAcFieldInfo.Health);
				dataParam.getP().add(mClear);
				mGreeControlUnit.accesserDialog(mSubDevice, dataParam, null, new GreeNewProtocolPackControlUnit.ControlLister() {

					@Override
					public void fail() {
						// The button was not redrawn for the toggle, so restoring mClear here
						// keeps it matching what is shown.
						mClear = mGreeAcInfo.getHealth();
					}

					@Override
					public <T> void success(T data) {
						mClear = sentClear;
						mGreeAcInfo.setHealth(sentClear);
						initPMClearView();
					}
				});
			}
		});
	}

	private void initPMClearView() {
		// 0 shows the off text and image; every other value shows on.
		if (mClear == 0) {
			mPMClear.setText(R.string.clearpm25_off);
			mPMClear.setBackgroundResource(R.drawable.btn_clearpm25_off);
		} else {
			mPMClear.setText(R.string.clearpm25_on);
			mPMClear.setBackgroundResource(R.drawable.btn_clearpm25_on);
		}
	}

	public int getmClear() {
		return mClear;
	}

	public void setmClear() {
		// Flips between 0 and 1; any nonzero value counts as on and becomes 0.
		if (mClear == 0) {
			mClear = 1;
		} else {
			mClear = 0;
		}
	}
}
