/*
 * Shows the device's current ElcGear as a position on a PersonalView slider and the Elc1Kwh value
 * as text, and sends a chosen gear to the device. A slide only records the position. The command
 * is sent when the base click listener fires, using the slid position, or the current gear if the
 * user never slid. On success the new gear is stored and the page closes.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.PersonalView;

public class GreeDomesticAftPowerOwnActivity extends GreeAcBottomActivity {
	
	private PersonalView mpersonalView;
	private TextView mValue;
	/**
	 * Set by the first slide and never cleared, so after any slide the last recorded position is
	 * the one sent.
	 */
	private boolean mPositionControl = false;
	private int mPosition;
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	private ManageDeviceEntity mSubDevice;
	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_aft_power_elc_layout);
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		findView();
		initView();
		setOnListner();
	}
	private void findView() {
		mpersonalView = (PersonalView) findViewById(R.id.wind_state);
		mValue = (TextView) findViewById(R.id.tv_num);
	}
	private void initView() {
		mpersonalView.setTapPosition(mGreeAcInfo.getElcGear());
		mValue.setText(String.valueOf(mGreeAcInfo.getElc1Kwh()));
	}
	private void setOnListner() {
		mpersonalView.setOnSlipListner(new PersonalView.OnSlipListenter() {
			@Override
			public void upSlip(int position) {
				mPositionControl = true;
				mPosition = position;
			}
		});
		setOnBaseClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				DeviceControlParamEntity<Integer> controlUnit = new DeviceControlParamEntity<Integer>();
				controlUnit.getOpt().add(GreeAcFieldInfoEntity.ElcGear);
				if(mPositionControl){
					controlUnit.getP().add(mPosition);
				}else{
					// Without a slide, the current gear is sent again unchanged.
					controlUnit.getP().add(mGreeAcInfo.getElcGear());
				}
				
				mGreeControlUnit.accesserDialog(mSubDevice, controlUnit, null, new GreeNewProtocolPackControlUtil.ControlLister() {
					@Override
					public <T> void success(T result) {
						// The stored gear is updated only when a slid position was sent; otherwise
						// it already matches.
						if(mPositionControl){
							mGreeAcInfo.setElcGear(mPosition);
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
}
