/*
 * Lets the user choose the up-and-down swing of the controlled air conditioner and sends it to the
 * device. initData turns the stored swing code into a start and end position plus a closed, point
 * or area mode. initView pushes that state to the wind pan view and the two mode buttons, and the
 * slip listener records new positions as the user drags. On confirm, getWindData turns the state
 * back into a code, which is sent as SwUpDn and stored on success before the screen closes. The
 * two mode buttons, the slip listener and the confirm handler share the same four state fields.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.GreenWindPanView;

public class GreeUzunWindUpDownActivity extends GreeAcBottomActivity {
	private ManageDeviceEntity mSubDevice;
	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	private GreenWindPanView mWindStateView;
	private Button mPointWindButton;
	private Button mAreaWindButton;
	/**
	 * These two flags pick one of three modes: closed whenever mCloseWind is true, area when only
	 * mMoveDouble is true, and point when both are false.
	 */
	private boolean mMoveDouble = false;
	private boolean mCloseWind = false;
	/**
	 * Positions are set by initData or by the wind pan view's slip callback; getWindData only
	 * recognises the pairs listed there.
	 */
	private int mStartPosition;
	private int mEndPosition;
	/**
	 * Set during each confirm and read later in the asynchronous success callback to decide
	 * whether to show the area-closed toast.
	 */
	private boolean mCloseArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_up_down_layout);
		// The device comes from the global GreeApplaction.mControlDevice, so that must hold a
		// ManageDeviceEntity before this screen opens.
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
		findView();
		setListener();
		mWindStateView.setScope(225, 135);
		// initData must run before initView, because initView only copies the fields that initData
		// fills into the views and buttons.
		initData();
		initView();
	}

	private void findView() {
		mWindStateView = (GreenWindPanView) findViewById(R.id.wind_state);
		mPointWindButton = (Button) findViewById(R.id.wind_point);
		mAreaWindButton = (Button) findViewById(R.id.wind_area);
	}

	private void setListener() {
		mPointWindButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// From closed, the point button opens point mode; from point mode it closes; from
				// area mode it switches to point. For example, point mode (false, false) becomes
				// mCloseWind = true, mMoveDouble = true.
				if (mCloseWind) {
					mCloseWind = false;
					mMoveDouble = false;
				} else {
					mCloseWind = !mMoveDouble;
					mMoveDouble = mMoveDouble ? false : true;
				}
				initView();
			}
		});
		mAreaWindButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The area button mirrors the point button: from closed it opens area mode; from
				// area mode it closes with mMoveDouble false; from point mode it switches to area.
				if (mCloseWind) {
					mCloseWind = false;
					mMoveDouble = true;
				} else {
					mCloseWind = mMoveDouble;
					mMoveDouble = mMoveDouble ? false : true;
				}
				initView();
			}
		});
		mWindStateView.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {

			@Override
			public void upSlip(int start_position, int end_position) {
				// Only the pair is recorded here; nothing is sent to the device until confirm.
				mStartPosition = start_position;
				mEndPosition = end_position;
			}
		});
		setOnBaseClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				final int swingLfRig = getWindData();
				DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
				// Reset on every confirm so that an earlier send's area clearing does not trigger
				// the toast again.
				mCloseArea = false;
				// A code of 0 means closed, so clearing FbidBloPer and the areas is only added
				// when a swing is actually set.
				if (swingLfRig != 0) {
					// Only used to learn whether any of the nine EnvArea flags is 1; the index
					// found is never sent.
					int mPersonPosition = -1;
					if (mGreeAcInfo.getEnvArea1St() == 1) {
						mPersonPosition = 0;
					} else if (mGreeAcInfo.getEnvArea2St() == 1) {
						mPersonPosition = 1;
					} else if (mGreeAcInfo.getEnvArea3St() == 1) {
						mPersonPosition = 2;
					} else if (mGreeAcInfo.getEnvArea4St() == 1) {
						mPersonPosition = 3;
					} else if (mGreeAcInfo.getEnvArea5St() == 1) {
						mPersonPosition = 4;
					} else if (mGreeAcInfo.getEnvArea6St() == 1) {
						mPersonPosition = 5;
					} else if (mGreeAcInfo.getEnvArea7St() == 1) {
						mPersonPosition = 6;
					} else if (mGreeAcInfo.getEnvArea8St() == 1) {
						mPersonPosition = 7;
					} else if (mGreeAcInfo.getEnvArea9St() == 1) {
						mPersonPosition = 8;
					}
					// opt and p are parallel lists: each field added to opt has its value at the
					// same index in p, so they must always be appended in pairs.
					if (mGreeAcInfo.getFbidBloPer() == 1) {
						param.getOpt().add(GreeAcFieldInfoEntity.FbidBloPer);
						param.getP().add(0);
					}
					// If any area flag is set, all nine are cleared in the same command, not only
					// the first one found.
					if (mPersonPosition != -1) {
						mCloseArea = true;
						param.getOpt().add(GreeAcFieldInfoEntity.EnvArea1St);
						param.getP().add(0);
						param.getOpt().add(GreeAcFieldInfoEntity.EnvArea2St);
						param.getP().add(0);
						param.getOpt().add(GreeAcFieldInfoEntity.EnvArea3St);
						param.getP().add(0);
						param.getOpt().add(GreeAcFieldInfoEntity.EnvArea4St);
						param.getP().add(0);
						param.getOpt().add(GreeAcFieldInfoEntity.EnvArea5St);
						param.getP().add(0);
						param.getOpt().add(GreeAcFieldInfoEntity.EnvArea6St);
						param.getP().add(0);
						param.getOpt().add(GreeAcFieldInfoEntity.EnvArea7St);
						param.getP().add(0);
						param.getOpt().add(GreeAcFieldInfoEntity.EnvArea8St);
						param.getP().add(0);
						param.getOpt().add(GreeAcFieldInfoEntity.EnvArea9St);
						param.getP().add(0);
					}
				}
				// SwUpDn is always appended last, even when the code is 0.
				param.getOpt().add(GreeAcFieldInfoEntity.SwUpDn);
				param.getP().add(swingLfRig);
				mGreeControlUnit.accesserDialog(mSubDevice, param, null,
						new GreeNewProtocolPackControlUtil.ControlLister() {

							@Override
							public <T> void success(T obj) {
								// The local copy changes only after the device accepts the
								// command; on fail nothing changes and the screen stays open.
								mGreeAcInfo.setUpdownWind(swingLfRig);
								if (mCloseArea) {
									CommonUtil.toastShow(
											GreeUzunWindUpDownActivity.this,
											R.string.uzun_area_fan_closed);
								}
								back();
							}

							@Override
							public void fail() {
							}
						});
			}
		});
	}

	private void initView() {
		mWindStateView.setCloseMove(mCloseWind);
		mWindStateView.setCanMoveDouble(mMoveDouble);
		mWindStateView.putPointPosition(mStartPosition, mEndPosition);
		if (mCloseWind) {
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
		} else if (mMoveDouble) {
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_press);
		} else {
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_press);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
		}
	}

	/**
	 * Works as the inverse of initData. Point mode accepts start 1 with end 1 to 5, giving codes 2
	 * to 6; area mode accepts six pairs, giving 1 and 7 to 11. For example, area with start 2 and
	 * end 4 gives 9. Any other pair, like closed mode, gives 0.
	 */
	private int getWindData() {
		int state = 0;
		if (mCloseWind) {
			state = 0;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 1) {
			state = 2;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 2) {
			state = 3;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 3) {
			state = 4;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 4) {
			state = 5;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
			state = 6;
		} else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
			state = 1;
		} else if (mMoveDouble && mStartPosition == 3 && mEndPosition == 5) {
			state = 7;
		} else if (mMoveDouble && mStartPosition == 2 && mEndPosition == 5) {
			state = 8;
		} else if (mMoveDouble && mStartPosition == 2 && mEndPosition == 4) {
			state = 9;
		} else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 4) {
			state = 10;
		} else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 3) {
			state = 11;
		}
		return state;
	}

	private void initData() {
		LogUtil.i("up down wind value", "" + mGreeAcInfo.getUpdownWind());
		// Any code outside 1 to 11, including 0, falls to default and opens the screen in closed
		// mode.
		switch (mGreeAcInfo.getUpdownWind()) {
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
		case 1:
			mStartPosition = 1;
			mEndPosition = 5;
			mMoveDouble = true;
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

}
