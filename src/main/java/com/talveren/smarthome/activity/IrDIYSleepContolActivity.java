/*
 * Lets the user edit a temperature curve and an on/off switch for a custom sleep mode, then sends
 * them as an infrared command. The control info arrives as a serializable intent extra, and
 * onCreate builds one graph point per entry of its sleep-temperature array. A cycle widget moves
 * the selected point or steps its temperature. Edits stay in the point list and the mSleepEnable
 * flag until confirm, when saveData writes them back, the parser turns the info into a pulse
 * pattern, the pattern is transmitted and the info is stored in preferences.
 */
package com.talveren.smarthome.activity;

import android.annotation.TargetApi;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talveren.net.lib.GreeIrParser;
import com.talveren.net.lib.data.GreeAcIrControlInfo;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.GreeIrSharedPreferencesUint;
import com.talveren.smarthome.view.IrDIYLineGraph;
import com.talveren.smarthome.view.MiCyclView;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.PointInfo;
import com.talveren.smarthome.view.TrapezoidImageButton;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class IrDIYSleepContolActivity extends IrTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_diy_layout);
		// Must come before init and initSleepLine, since mSleepEnable and the point list are both
		// read from this object; an absent extra would fail on the next line.
		mGreeAcIrControlInfo = (GreeAcIrControlInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		mGreeIrSharedPreferencesUint = new GreeIrSharedPreferencesUint(this);
		mSleepEnable = mGreeAcIrControlInfo.getDiySleepEnable();
		init();
		// findView must run before setListener and initSleepLine, which use the views it fills;
		// the setTitle call in init goes to the title bar inflated by the base class.
		findView();
		setListener();
		initSleepLine();
		// Selection is set only after the points exist; mSelectPostion starts at 0, the first
		// point.
		mSleepLineView.setSelection(mSelectPostion);
		mMiCyclView.setBgList(mResId);
		initSleepEnableButton();
	}

	private TrapezoidImageButton mSleepEnableButton;
	private Button mCongimButton;
	private IrDIYLineGraph mSleepLineView;
	private MiCyclView mMiCyclView;

	private void findView() {
		mSleepEnableButton = (TrapezoidImageButton) findViewById(R.id.btn_sleep_enable);
		mCongimButton = (Button) findViewById(R.id.btn_confim);
		mSleepLineView = (IrDIYLineGraph) findViewById(R.id.sleep_line_graph);
		mMiCyclView = (MiCyclView) findViewById(R.id.cycle_view);
	}

	private void setListener() {
		mSleepEnableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between 1 and 0; any other stored value counts as off and becomes 1 on
				// the first click.
				mSleepEnable = (mSleepEnable == 1) ? 0 : 1;
				initSleepEnableButton();
			}
		});

		mMiCyclView.setOnItemListener(new MiCyclView.OnItemClickListener() {

			@Override
			public void onItemClick(int tag) {
				// Tags 0 and 2 raise or lower the selected temperature within 16 to 30; tags 1 and
				// 3 move the selection forward or back with wrap-around, so with 8 points, forward
				// from index 7 lands on 0 and back from 0 lands on 7.
				switch (tag) {
				case 0:
					if (mSleepPointList.get(mSelectPostion).getTem() < 30) {
						mSleepPointList.get(mSelectPostion).setTem(mSleepPointList.get(mSelectPostion).getTem() + 1);
					}
					// Redraws even when the limit blocked the change, so at 30 a further raise
					// leaves 30.
					mSleepLineView.setPoints(mSleepPointList);
					break;
				case 1:
					mSelectPostion++;
					if (mSelectPostion >= mSleepPointList.size()) {
						mSelectPostion = 0;
					}
					mSleepLineView.setSelection(mSelectPostion);
					break;
				case 3:
					mSelectPostion--;
					if (mSelectPostion < 0) {
						mSelectPostion = mSleepPointList.size() - 1;
					}
					mSleepLineView.setSelection(mSelectPostion);
					break;
				case 2:
					if (mSleepPointList.get(mSelectPostion).getTem() > 16) {
						mSleepPointList.get(mSelectPostion).setTem(mSleepPointList.get(mSelectPostion).getTem() - 1);
					}
					mSleepLineView.setPoints(mSleepPointList);
					break;

				default:
					break;
				}
			}
		});

		mCongimButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				controlIrDevice();
			}
		});
	}

	/**
	 * One entry per element of the info's sleep-temperature array, in the same order, so index i
	 * maps back to element i in saveData.
	 */
	private List<PointInfo> mSleepPointList = new ArrayList<PointInfo>();
	private GreeAcIrControlInfo mGreeAcIrControlInfo;
	/**
	 * 1 means on; it is written to both the diy-sleep flag and the sleep flag on confirm.
	 */
	private int mSleepEnable;

	private void init() {
		mCIrManager = (ConsumerIrManager) getSystemService(CONSUMER_IR_SERVICE);
		mGreeIrParser = GreeIrParser.getInstance();
		setBackVisible();
		setTitle(R.string.diy_sleep);
	}

	private GreeIrParser mGreeIrParser;
	private ConsumerIrManager mCIrManager;
	private GreeIrSharedPreferencesUint mGreeIrSharedPreferencesUint;

	private void controlIrDevice() {
		// Copies the screen's edits into the info object before the command is built from it and
		// it is stored in preferences.
		saveData();
		final int[] sendData = mGreeIrParser.setNoTimerCommand(mGreeAcIrControlInfo);
		// The first argument is the carrier frequency in hertz and the second is the pattern of
		// alternating on and off durations built by the parser.
		mCIrManager.transmit(37800, sendData);
		mGreeIrSharedPreferencesUint.putGreeIrInfo(mGreeAcIrControlInfo);
		// Closes without returning a result; the state just saved to preferences is what persists.
		finish();
	}

	private void saveData() {
		mGreeAcIrControlInfo.setDiySleepEnable(mSleepEnable);
		mGreeAcIrControlInfo.setSleep(mSleepEnable);
		for (int i = 0; i < mSleepPointList.size(); i++) {
			// Indexes line up because initSleepLine built exactly one point per array element.
			mGreeAcIrControlInfo.getDiySleepTem()[i] = mSleepPointList.get(i).getTem();
		}
	}

	private int mSelectPostion = 0;
	/**
	 * Background images handed to the cycle widget in this order.
	 */
	private int[] mResId = { R.drawable.btn_ir_cycle_default, R.drawable.btn_ir_up, R.drawable.btn_ir_right, R.drawable.btn_ir_down, R.drawable.btn_ir_left, };

	private void initSleepLine() {
		for (int i = 0; i < mGreeAcIrControlInfo.getDiySleepTem().length; i++) {
			PointInfo pointInfo = new PointInfo();
			pointInfo.setTem(mGreeAcIrControlInfo.getDiySleepTem()[i]);
			// Each point is labelled with its 1-based position as text, so index 0 shows "1".
			pointInfo.setTimer((i + 1) + "");
			mSleepPointList.add(pointInfo);
		}
		mSleepLineView.setPoints(mSleepPointList);
	}

	private void initSleepEnableButton() {
		// Any value other than 1 shows the off background.
		if (mSleepEnable == 1) {
			mSleepEnableButton.setBackgroundResource(R.drawable.btn_on_selector);
		} else {
			mSleepEnableButton.setBackgroundResource(R.drawable.btn_off_selector);
		}
	}

}
