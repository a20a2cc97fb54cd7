/*
 * Shows the device's PM2.5 level, air quality, humidity and temperature, and lets the user switch
 * the purify (Health) function on or off. initview reads the latest info from the shared control
 * device and redraws everything. onCreate calls it once, then starts a Runnable that repeats it
 * every 4000 ms until onDestroy clears isFresh. The purify button sends a toggled Health value and
 * changes the stored info only when the device confirms it.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

/**
 * pm2.5页面
 *
 */
public class GreeDomesticAftPMActivity extends GreeAcBottomActivity {

	private LinearLayout mPM;// 背景框
	private TextView mPM2P5;// 值的大小
	private TextView mAirQ;// 空气清洁度
	private TextView mHumSen;// 湿度
	private TextView mTemSen;// 温度
	private Button mPMClear;// 净化
	private TextView mPMView;// pm25的值
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	private ManageDeviceEntity mSubDevice;
	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	private int mClear = 0;
	/**
	 * Checked by the Runnable before each refresh; once onDestroy sets it false, a run that is
	 * already queued does nothing and posts no further run.
	 */
	private boolean isFresh=true;
	private Handler handler=new Handler();
	private Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			if(isFresh){
				initview();
				// The Runnable posts itself again, so refreshes continue for as long as isFresh
				// stays true.
				handler.postDelayed(runnable, 4000);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_aft_pm25);
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isFresh=false;
		// This line runs only after isFresh is false, so a queued run stops at the isFresh check
		// and never reaches the nulled handler.
		handler=null;
		runnable=null;
	}

	private void initview() {
		// Info is fetched again on each refresh, so values updated elsewhere in the shared device
		// object appear here.
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		// 显示清洁度
		mPM2P5.setVisibility(View.VISIBLE);
		// Visibility is reset before the switch because level 0 hides the views; values outside 0
		// to 5 fall to default and keep the previous background and text.
		switch (mGreeAcInfo.getPM2P5()) {
		// 0：关闭显示
		case 0:
			mPM.setBackgroundResource(R.drawable.pm25_00);
			mPM2P5.setVisibility(View.GONE);
			mPMView.setVisibility(View.GONE);
			break;
		// Levels 1 and 2 draw the same background and text.
		case 1:
			mPM.setBackgroundResource(R.drawable.pm25_01);
			mPM2P5.setText(R.string.pm_level_best);
			mPMView.setVisibility(View.VISIBLE);
			break;
		case 2:
			mPM.setBackgroundResource(R.drawable.pm25_01);
			mPM2P5.setText(R.string.pm_level_best);
			mPMView.setVisibility(View.VISIBLE);
			break;
		case 3:
			mPM.setBackgroundResource(R.drawable.pm25_02);
			mPM2P5.setText(R.string.pm_level_good);
			mPMView.setVisibility(View.VISIBLE);
			break;
		case 4:
			mPM.setBackgroundResource(R.drawable.pm25_03);
			mPM2P5.setText(R.string.pm_level_normal);
			mPMView.setVisibility(View.VISIBLE);
			break;
		case 5:
			mPM.setBackgroundResource(R.drawable.pm25_04);
			mPM2P5.setText(R.string.pm_level_bad);
			mPMView.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		// 空气质量
		// 0：关闭显示
		mAirQ.setVisibility(View.VISIBLE);
		switch (mGreeAcInfo.getAirQ()) {
		case 0:
			mAirQ.setVisibility(View.GONE);
			break;
		case 1:
			mAirQ.setText(R.string.pm_airq_best);
			break;
		case 2:
			mAirQ.setText(R.string.pm_airq_best);
			break;
		case 3:
			mAirQ.setText(R.string.pm_airq_good);
			break;
		case 4:
			mAirQ.setText(R.string.pm_airq_normal);
			break;
		case 5:
			mAirQ.setText(R.string.pm_airq_bad);
			break;
		default:
			break;
		}

		// 湿度
		mHumSen.setText(getString(R.string.pm_humsum, mGreeAcInfo.getHumSen())+" %");
		// 温度（设备值减去40）
		mTemSen.setText(getString(R.string.pm_temsum, mGreeAcInfo.getTemSen()-40)+"℃");
		// The temperature above is shown as the device value minus 40; for example, 65 gives 25℃.
		// Each refresh also reloads mClear from the stored Health value, which is why the click
		// handler keeps its own copy before sending.
		mClear = mGreeAcInfo.getHealth();
		initPMClearView();
	}

	private void onListner() {
		mPMClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle changes only mClear; the button keeps its old look until the device
				// confirms.
				setmClear();
				// The sent value is captured because the 4000 ms refresh may overwrite mClear from
				// the stored info before the reply arrives.
				final int sentClear = mClear;
				DeviceControlParamEntity<Integer> controlUnit = new DeviceControlParamEntity<Integer>();
				controlUnit.getOpt().add(
						GreeAcFieldInfoEntity.Health);
				controlUnit.getP().add(mClear);

				mGreeControlUnit.accesserDialog(mSubDevice,
						controlUnit, null, new GreeNewProtocolPackControlUtil.ControlLister() {
							@Override
							public <T> void success(T result) {
								mClear = sentClear;
								mGreeAcInfo.setHealth(sentClear);
								initPMClearView();
							}

							@Override
							public void fail() {
								// mClear is restored from the stored info, which still holds the
								// last confirmed value; the button was never redrawn, so it
								// already shows that state.
								mClear = mGreeAcInfo.getHealth();
							}
						});
			}
		});
	}

	private void initPMClearView() {
		// Any nonzero value shows the on state.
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

	/**
	 * Flips 0 to 1, and any nonzero value to 0.
	 */
	public void setmClear() {
		if (mClear == 0) {
			mClear = 1;
		} else {
			mClear = 0;
		}
	}

}
