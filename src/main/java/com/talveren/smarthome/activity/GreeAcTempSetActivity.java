/*
 * Lets the user pick a target temperature on a 16 to 30 wheel and sends it to the controlled air
 * conditioner. onCreate loads the shared device state, configures the wheel and positions it at
 * the stored temperature. The base click first checks the choice against the energy-saving limit
 * of the current mode; only a passing value is sent as a SetTem command. On success the stored
 * temperature is updated and the screen closes; on failure nothing changes.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.View;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.view.NumericWheelAdapter;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.WheelView;

public class GreeAcTempSetActivity  extends GreeAcBottomActivity {

	private WheelView mTempWheelView;
	private SubDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mGreeAcControlUnit;
	private final int MIN_TEM = 16;
	private final int MAX_TEM = 30;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_select_temp_layout);
		
		mSubDevice = (SubDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeAcControlUnit = new GreeNewProtocolPackControlUnit(this);
		findView();
		setListener();
		initWeelView();
		// Index is temperature minus 16, e.g. a stored 25 selects item 9; this must run after the
		// adapter is set in initWeelView.
		mTempWheelView.setCurrentItem(mGreeAcInfo.getTem() - MIN_TEM);
	}
	
	
	private void findView(){
		mTempWheelView = (WheelView)findViewById(R.id.wheel_temp);
	}
	
	private void initWeelView() {
		mTempWheelView.setCyclic(true);
		mTempWheelView.setAdapter(new NumericWheelAdapter(MIN_TEM, MAX_TEM, "%02d"));
		mTempWheelView.setVisibleItems(5);
	}
	
	
	private void setListener(){
		setOnBaseClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(checkEngerSaving(mTempWheelView.getCurrentItem() + MIN_TEM)){
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.setSub(mSubDevice.getSubMac());
					param.getOpt().add(GreeAcFieldInfo.SetTem);
					param.getP().add(mTempWheelView.getCurrentItem() + MIN_TEM);
					// Passes null as the result class, unlike the other screens, and uses accesser
					// rather than the dialog variant.
					mGreeAcControlUnit.accesser(mSubDevice.getMainDevice(), param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
						
						@Override
						public <T> void success(T result) {
							mGreeAcInfo.setTem(mTempWheelView.getCurrentItem() + MIN_TEM);
							back();
						}
						
						@Override
						public void fail() {}
					});
				}
				
				
			}
		});
	}
	
	
	// with energy saving on, the set temperature must stay within the saving limit of the current mode
	private boolean checkEngerSaving(int tem){
		// Example: saving on, mode 1, cool limit 26, chosen 24 is below the limit, so a toast
		// shows and false stops the send. Modes other than 1, 2 and 4, or saving off, always pass.
		if(mGreeAcInfo.getEnergySaving() == 1){
			if(mGreeAcInfo.getMode() == 1){
				if(tem<mGreeAcInfo.getCoolSetTem()){
					CommonUnit.toastShow(this, getString(R.string.set_tem_le_engery_tem, getString(R.string.mode_cool),mGreeAcInfo.getCoolSetTem()));
					return false;
				}
			}else if(mGreeAcInfo.getMode() == 4){
				if(tem>mGreeAcInfo.getHeatSetTem()){
					CommonUnit.toastShow(this, getString(R.string.set_tem_ge_engery_tem, getString(R.string.mode_heat),mGreeAcInfo.getHeatSetTem()));
					return false;
				}
			}else if(mGreeAcInfo.getMode() == 2){
				if(tem<mGreeAcInfo.getArefactionSetTem()){
					CommonUnit.toastShow(this, getString(R.string.set_tem_le_engery_tem, getString(R.string.mode_dry),mGreeAcInfo.getArefactionSetTem()));
					return false;
				}
			}
		}
		return true;
	}
	
}
