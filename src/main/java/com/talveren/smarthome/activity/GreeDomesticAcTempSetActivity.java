/*
 * Lets the user pick a target temperature on a cyclic wheel, in the unit stored in the device's
 * shared AC info, and sends it to the device. Wheel items are offsets from the unit's minimum:
 * Celsius 16–30 (15 items), Fahrenheit 61–86 (26 items). Fahrenheit picks are converted by
 * GreeAcTool.tempF2C into a pair that is sent as SetTem and TemRec. Only after a successful send
 * is the shared info object updated and the screen closed.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.util.GreeAcTool;
import com.talveren.smarthome.view.NumericWheelAdapter;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.WheelView;

public class GreeDomesticAcTempSetActivity extends GreeAcBottomActivity {

	private WheelView mTempWheelView;

	private ImageView mIvTemUn;

	/**
	 * Lower and upper bounds, both inclusive, of the Celsius wheel; the item index is the
	 * temperature minus C_MIN_TEM.
	 */
	private final int C_MIN_TEM = 16, C_MAX_TEM = 30;

	/**
	 * Lower and upper bounds, both inclusive, of the Fahrenheit wheel; the item index is the
	 * temperature minus F_MIN_TEM.
	 */
	private final int F_MIN_TEM = 61, F_MAX_TEM = 86;

	private boolean isAdd05 = false;

	private GreeDomesticDoAcInfo mGreeAcInfo;

	private int setTem;

	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	private ManageDevice mSubDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_select_temp_layout);
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mTempWheelView = (WheelView) findViewById(R.id.wheel_temp);
		mIvTemUn = (ImageView) findViewById(R.id.iv_temun);
	}

	private void initView() {
		mTempWheelView.setCyclic(true);
		mTempWheelView.setVisibleItems(5);
		if (mGreeAcInfo.getTemUn() == 0) {
			mIvTemUn.setImageResource(R.drawable.icon_celsius);
			mTempWheelView.setAdapter(new NumericWheelAdapter(C_MIN_TEM, C_MAX_TEM, "%02d"));
			// Turns the stored temperature into a wheel index, for example 26 °C becomes item 10.
			mTempWheelView.setCurrentItem(mGreeAcInfo.getTem() - C_MIN_TEM);

		} else {
			mIvTemUn.setImageResource(R.drawable.icon_fahrenheit);
			mTempWheelView.setAdapter(new NumericWheelAdapter(F_MIN_TEM, F_MAX_TEM, "%02d"));
			// The stored temperature and its TemRec value are converted to Fahrenheit, then offset
			// by 61, for example 70 °F becomes item 9.
			mTempWheelView.setCurrentItem(GreeAcTool.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec()) - F_MIN_TEM);
		}
	}

	private void setListener() {
		setOnBaseClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				final int item = mTempWheelView.getCurrentItem();
	
				param.getOpt().add(GreeAcFieldInfo.TemUn);
				// The current unit is sent unchanged, so the device reads SetTem in that same
				// unit's encoding.
				param.getP().add(mGreeAcInfo.getTemUn());
				if (mGreeAcInfo.getTemUn() == 0) {
					param.getOpt().add(GreeAcFieldInfo.SetTem);
					param.getP().add(mTempWheelView.getCurrentItem() + C_MIN_TEM);
					
					param.getOpt().add(GreeAcFieldInfo.Add0_5);
					param.getP().add(0);
				} else {
					// Element 0 is sent as SetTem and element 1 as TemRec, in the same order the
					// success callback later stores them.
					int[] fTemp = GreeAcTool.tempF2C(mTempWheelView.getCurrentItem() + F_MIN_TEM);
					param.getOpt().add(GreeAcFieldInfo.SetTem);
					param.getP().add(fTemp[0]);
					param.getOpt().add(GreeAcFieldInfo.TemRec);
					param.getP().add(fTemp[1]);
					param.getOpt().add(GreeAcFieldInfo.Add0_5);
					param.getP().add(0);
				}

				mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

					@Override
					public void fail() {

					}

					@Override
					public <T> void success(T t) {
						// The wheel position taken at the time of sending is used here, so the
						// stored value is the same as the one that was sent.
						if (mGreeAcInfo.getTemUn() == 0) {
							mGreeAcInfo.setTem(item + C_MIN_TEM);
							mGreeAcInfo.setAdd0_5(0);
						} else {
							int[] fTemp = GreeAcTool.tempF2C(item + F_MIN_TEM);
							mGreeAcInfo.setTem(fTemp[0]);
							mGreeAcInfo.setTemRec(fTemp[1]);
							mGreeAcInfo.setAdd0_5(0);
						}
						back();
					}
				});

			}
		});
	}
}
