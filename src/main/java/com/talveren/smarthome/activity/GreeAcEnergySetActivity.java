/*
 * Lets the user switch energy saving on or off and pick its temperature limit for the air
 * conditioner's current mode, then sends both to the device. onCreate reads the shared controlled
 * device and its stored state. The toggle only flips the local mEnable flag and redraws the switch
 * image. The base click builds one control command holding a mode-specific limit field and the
 * SvSt flag, sent through the control unit's dialog call. Only after the device reports success
 * does the stored state take the new values and the screen closes.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.DeviceControlResult;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.view.NumericWheelAdapter;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.WheelView;

public class GreeAcEnergySetActivity  extends GreeAcBottomActivity {
	
	private SubDevice mSubDevice;
	private GreeNewProtocolPackControlUnit mGreeAcControlUnit;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private ImageView mIVEnable;
	private TextView  mEnergyHintView;
	private WheelView mTempWheelView;
	/**
	 * The wheel covers 16 to 30 inclusive, 15 items, and item index equals temperature minus
	 * MIN_TEM everywhere in this class, e.g. 24 sits at index 8.
	 */
	private final int MAX_TEM = 30;
	private final int MIN_TEM = 16;
	private int mEnable;//节能键值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_energy_set_layout);
		
		// Assumes the application's current control device is a SubDevice with AC info loaded; a
		// different type or a null info fails here.
		mSubDevice = (SubDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeAcControlUnit = new GreeNewProtocolPackControlUnit(this);
		// Seeded from the stored state so the switch opens showing the device's current setting;
		// edited locally until the command succeeds.
		mEnable = mGreeAcInfo.getEnergySaving();
		// Views must be found before listeners are attached and the wheel is configured, since
		// every later step dereferences them.
		findView();
		setListener();
		// The adapter must be set before intWeelView positions the wheel, otherwise the current
		// item has no range to apply to.
		initWeelView();
		intWeelView();
		initView();
	}
	
	private void findView(){
		mIVEnable = (ImageView)findViewById(R.id.iv_enable);
		mEnergyHintView = (TextView)findViewById(R.id.btn_energy_hint);
		mTempWheelView = (WheelView)findViewById(R.id.wheel_temp);
		
	}
	
	private void initWeelView() {
		mTempWheelView.setCyclic(true);
		mTempWheelView.setAdapter(new NumericWheelAdapter(MIN_TEM, MAX_TEM, "%02d"));
		mTempWheelView.setVisibleItems(3);
	}
	
	private void setListener(){
		mIVEnable.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Flips exactly 1 to 0 and every other value, including an unexpected 2, to 1.
				mEnable = mEnable  == 1?0:1;
				initView();
			}
		});
		setOnBaseClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.setSub(mSubDevice.getSubMac());
				// Opt and P are parallel lists: each field added to Opt must be followed by its
				// value in P at the same position, so adding the limit value right after the
				// switch keeps field and value paired.
				switch (mGreeAcInfo.getMode()) {
				case 1: // cool
					param.getOpt().add(GreeAcFieldInfo.CoolSvStTemMin);
					break;
				case 2: // dry
					param.getOpt().add(GreeAcFieldInfo.HumiSvStTemMin);
					break;
				case 4: // heat
					param.getOpt().add(GreeAcFieldInfo.HeatSvStTemMax);
					break;
				// Modes other than 1, 2 and 4 send the cool limit field with the stored cool value,
				// so success stores no temperature for them.
				default:
					param.getOpt().add(GreeAcFieldInfo.CoolSvStTemMin);
					// The wheel is snapped back to the stored cool value, so whatever the user
					// scrolled to is discarded for these modes.
					mTempWheelView.setCurrentItem(mGreeAcInfo.getCoolSetTem() - MIN_TEM);
					break;
				}
				param.getP().add(mTempWheelView.getCurrentItem() + MIN_TEM);
				param.getOpt().add(GreeAcFieldInfo.SvSt);
				param.getP().add(mEnable);
				mGreeAcControlUnit.accesserDialog(mSubDevice.getMainDevice(), param, DeviceControlResult.class, new GreeNewProtocolPackControlUnit.ControlLister() {

					@Override
					public <T> void success(T result) {
						// Local state changes only on success; on failure nothing is stored and
						// the screen stays open.
						mGreeAcInfo.setEnergySaving(mEnable);
						switch (mGreeAcInfo.getMode()) {
						case 1: // cool
							mGreeAcInfo.setCoolSetTem(mTempWheelView.getCurrentItem() + MIN_TEM);
							break;
						case 2: // dry
							mGreeAcInfo.setArefactionSetTem(mTempWheelView.getCurrentItem() + MIN_TEM);
							break;
						case 4: // heat
							mGreeAcInfo.setHeatSetTem(mTempWheelView.getCurrentItem() + MIN_TEM);
							break;
						default:
							break;
						}
						back();
					}

					@Override
					public void fail() {}
				});
			}
		});
		
	}
	
	private void intWeelView() {
		// Cool and dry show a lower-limit hint, heat an upper-limit hint; any other mode leaves
		// the wheel at its default item and the hint text as laid out.
		switch (mGreeAcInfo.getMode()) {
		case 1: // cool
			mTempWheelView.setCurrentItem(mGreeAcInfo.getCoolSetTem() - MIN_TEM);
			mEnergyHintView.setText(R.string.energy_down_limit);
			break;
		case 2: // dry
			mTempWheelView.setCurrentItem(mGreeAcInfo.getArefactionSetTem() - MIN_TEM);
			mEnergyHintView.setText(R.string.energy_down_limit);
			break;
		case 4: // heat
			mTempWheelView.setCurrentItem(mGreeAcInfo.getHeatSetTem() - MIN_TEM);
			mEnergyHintView.setText(R.string.energy_upper_limit);
			break;
		default:
			break;
		}
	}

	private void initView() {
		// Only the exact value 1 shows the on image.
		if(mEnable == 1){
			mIVEnable.setImageResource(R.drawable.switch_on);
		}else {
			mIVEnable.setImageResource(R.drawable.switch_off);
		}
	}
	
	
	
}
