/*
 * Lets the user pick the air conditioner's left-right swing mode and range, then sends the choice
 * to the device as a single SwingLfRig code. onCreate takes the device held in
 * GreeApplaction.mControlDevice. initData decodes its stored code into a start/end position and a
 * closed, point or area mode. initView mirrors that state onto the pan view and the two mode
 * buttons. The buttons and the pan view's slide callback edit these fields. The base click handler
 * encodes them with getWindData, sends the code, and on success writes it back to the device info
 * before leaving.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.GreenWindPanView;
import com.talveren.smarthome.view.OnSingleClickListener;

/**
 * @ClassName: GreeDomesticAcWindLeftRightActivity
 */
public class GreeDomesticAcWindLeftRightActivity extends GreeAcBottomActivity {

	private ManageDevice mSubDevice;
	private Button mPointWindButton;
	/**
	 * Set either from the stored code or by the pan view's slide callback; getWindData only
	 * encodes a start of 1, so with swing open any other start gives 0.
	 */
	private int mStartPosition;
	private int mEndPosition;
	private boolean mMoveDouble = false;// 是否是双向摆风
	private boolean mCloseWind = false;// 是否是关闭摆风
	
	private Button mAreaWindButton;
	private GreenWindPanView mWindStateView;

	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private boolean aftSwingPostion15 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_left_right_layout);
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);

		findView();
		setListener();
		mWindStateView.setScope(135, 45);

		initData();
		initView();
	}

	/**
	 * findView
	 */
	private void findView() {
		mWindStateView = (GreenWindPanView) findViewById(R.id.wind_state);
		mPointWindButton = (Button) findViewById(R.id.wind_point);
		mAreaWindButton = (Button) findViewById(R.id.wind_area);
	}

	/**
	 * 设置监听事件
	 * 
	 */
	private void setListener() {
		// This check runs before initData, so the hint shows whenever the stored code is 0 when
		// the screen opens.
		if (mGreeAcInfo.getLeftRightWind() == 0) {
			CommonUnit.toastShow(this, R.string.swing_select_area_first);
		}
		mPointWindButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// From closed, this opens point mode; from area mode (mMoveDouble true) it
				// switches to point mode. From point mode it closes: close=false, double=false
				// becomes close=true, double=true.
				if (mCloseWind) {
					mCloseWind = false;
					mMoveDouble = false;//点摆
				} else {
					mCloseWind = !mMoveDouble;
					mMoveDouble = !mMoveDouble;
				}

				initView();
			}
		});
		mAreaWindButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Mirrors the point button: from closed it opens area mode and from point mode it
				// switches to area mode. From area mode it closes, leaving mMoveDouble false.
				if (mCloseWind) {
					mCloseWind = false;
					mMoveDouble = true;//区域摆
				} else {
					mCloseWind = mMoveDouble;
					mMoveDouble = !mMoveDouble;
				}
				initView();
			}
		});

		mWindStateView.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {

			@Override
			public void upSlip(int start, int end) {
				// The positions are only stored here and the view is not redrawn; they reach the
				// device only through getWindData on confirm.
				mStartPosition = start;
				mEndPosition = end;
			}
		});
		setOnBaseClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The code is computed once and kept final, so the success callback saves exactly
				// the value that was sent.
				final int swingLfRig = getWindData();
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeAcFieldInfo.SwingLfRig);
				param.getP().add(swingLfRig);
				mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

					@Override
					public <T> void success(T resTOs) {
						// The stored code is updated only after the device confirms, so a failed
						// send leaves it unchanged.
						mGreeAcInfo.setLeftRightWind(swingLfRig);
						back();
					}

					@Override
					public void fail() {
						
					}
				});

			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// The pan view gets the mode flags before the positions. The pressed background marks the
		// active mode, and when closed both buttons show normal.
		mWindStateView.setCloseMove(mCloseWind);
		mWindStateView.setCanMoveDouble(mMoveDouble);
		mWindStateView.putPointPosition(mStartPosition, mEndPosition);
		if (mCloseWind) {
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
		} else if (mMoveDouble) {
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_press);
		} else {
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_press);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
		}
	}

	/**
	 * 组装发射数据
	 */
	private int getWindData() {
		// Closed maps to 0, and area mode spanning 1 to 5 maps to 1. Point mode with start 1 maps
		// to 1 plus the end, so end 3 gives 4. Any other combination, such as area mode over 1 to
		// 3, also gives 0.
		return mCloseWind ? 0
				: mMoveDouble && mStartPosition == 1 && mEndPosition == 5 ? 1
				: !mMoveDouble && mStartPosition == 1 && mEndPosition == 1 ? 2
						: !mMoveDouble && mStartPosition == 1 && mEndPosition == 2 ? 3
								: !mMoveDouble && mStartPosition == 1 && mEndPosition == 3 ? 4
										: !mMoveDouble && mStartPosition == 1 && mEndPosition == 4 ? 5
												: !mMoveDouble && mStartPosition == 1 && mEndPosition == 5 ? 6
														: 0;
	}

	/**
	 * 初始化摆风位置
	 */
	private void initData() {
		// Inverse of getWindData: codes 1 to 6 restore the positions and mode that encode to them.
		// Code 12 opens as area mode over 1 to 5, like code 1. Code 0 or any unknown code opens
		// closed, the only case that sets mCloseWind.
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
		case 12://空调SwingLfRig=12 调到左右扫风界面，默认为区域可摆
			mStartPosition = 1;
			mEndPosition = 5;
			mMoveDouble = true;
			aftSwingPostion15 = true;
			break;
		case 0:
		default:
			mStartPosition = 1;
			mEndPosition = 1;
			mMoveDouble = true;
			mCloseWind = true;
			break;
		}

	}
}
