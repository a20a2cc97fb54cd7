/*
 * Lets the user pick a temperature on a cyclic wheel, then either returns it to the launching
 * screen or sends it to the device. onCreate reads the range, current value, mode and toast flag
 * from the launching intent, then wires the confirm click and fills the wheel. The click maps the
 * wheel index back to a temperature. In CONSTANT mode the value goes back through setResult;
 * otherwise an unchanged value just closes the screen and a changed one is sent through the unit
 * model. The cached field info is updated only after the device confirms; a failure leaves the
 * screen open.
 */
package com.talveren.smarthome.activity.appliance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.CmdControlDeviceUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.ac.GreeAcBottomActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeBGLFeildInfoEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.view.WheelView;

public class GreeBglTempSetActivity extends GreeAcBottomActivity {
    /**
     * Result code given to setResult when the chosen value is handed back to the caller in
     * constant mode.
     */
    private int RESULT_CODE = 1;
    private int setTempValue;
    private IUnitModel unitModel;
    /**
     * Value the screen opened with; a confirm that leaves it unchanged closes the screen without
     * sending anything.
     */
    private int previousTemp;
    
    private ManageDeviceEntity manageDevice;
    
    /**
     * Wheel bounds; item index 0 stands for C_MIN_TEM.
     */
    private int C_MIN_TEM;
    private int C_MAX_TEM;
    
    private WheelView mTempWheelView;
    
    private GreeBGLFeildInfoEntity greeBGLFeildInfo;
    
    private int currentMode;
    
    private boolean isToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.gree_bgl_temp_layout);
    	
    	Intent intent = getIntent();
    	// With no extras the range is 30 to 60 and the start value is 30, so the wheel opens at
    	// item 0.
    	C_MIN_TEM = intent.getIntExtra("minTemp", 30);
    	C_MAX_TEM = intent.getIntExtra("maxTemp", 60);
    	setTempValue = intent.getIntExtra("setTemp", 30);
    	// Without a mode extra the UNABLE path is used, which sends a single WsetTmp command.
    	currentMode = intent.getIntExtra("mode", GreeBGLFeildInfoEntity.UNABLE);
    	isToast = intent.getBooleanExtra("isToast", false);
    	previousTemp = setTempValue;
    	LogUtil.e("pm", "set temp value:\nmax tem:" + C_MAX_TEM + "\nmin tem:" + C_MIN_TEM + "\nsetTempValue:" + setTempValue + "\nmode:" + currentMode + "\nisToast:" + isToast);
    	
    	// Needs GreeApplaction.mControlDevice to hold a ManageDeviceEntity before this screen
    	// starts: another type fails the cast, and null fails on the next line.
    	manageDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;
    	greeBGLFeildInfo = manageDevice.getGreeBGLFeildInfoEntity();
    	
    	unitModel = new UnitModelImpl(this);
        
        mTempWheelView = (WheelView) findViewById(R.id.wheel_temp);
        
        setListener();
        
        initView();
    }
    
    private void initView() {
    	
    	mTempWheelView.setCyclic(true);
    	mTempWheelView.setVisibleItems(5);
    	// Items use two-digit formatting with a step of 1, so an item index plus C_MIN_TEM gives
    	// the temperature.
    	mTempWheelView.setAdapter(new NumericWheelAdapter(C_MIN_TEM, C_MAX_TEM, "%02d", 1));

    	// For example, min 30 and setTemp 45 give position 15; a setTemp below the minimum gives a
    	// negative position.
    	int position = setTempValue - C_MIN_TEM;
    	mTempWheelView.setCurrentItem(position);
    	
    }
    
    private void setListener() {
    	setOnBaseClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Reverses the index mapping: item 15 with min 30 gives 45.
				final int value = mTempWheelView.getCurrentItem() + C_MIN_TEM;
				
				// In constant mode the value goes back to the caller instead of to the device
				if(currentMode == GreeBGLFeildInfoEntity.CONSTANT) {
					Intent intent = new Intent();
					intent.putExtra("setTemp", value);
					setResult(RESULT_CODE, intent);
					finish();
				} else {
					if(value == previousTemp) {
						finish();
					} else {
						// opt and p are parallel lists paired by index, so every name added to opt
						// needs its value added to p in the same order.
						DeviceControlParamEntity param = new DeviceControlParamEntity<Integer>();
						param.setSub(manageDevice.getMac());
						if(currentMode == GreeBGLFeildInfoEntity.UNABLE) {
							param.getOpt().add("WsetTmp");
						} else {
							// Outside UNABLE mode, Wout, SvSt and WschOn are each sent with the
							// UNABLE value ahead of the constant-mode target WsetTmpC.
							param.getOpt().add("Wout");
							param.getP().add(GreeBGLFeildInfoEntity.UNABLE);
							param.getOpt().add("SvSt");
							param.getP().add(GreeBGLFeildInfoEntity.UNABLE);
							param.getOpt().add("WschOn");
							param.getP().add(GreeBGLFeildInfoEntity.UNABLE);
							
							param.getOpt().add("WsetTmpC");
						}
						// Added last so it pairs with WsetTmp or WsetTmpC, whichever name was
						// queued last.
						param.getP().add(value);
						LogUtil.e("pm", "control param:" + JSON.toJSONString(param));
						
						unitModel.controlDevice(manageDevice, param, getString(R.string.controling), new CmdControlDeviceUtil.ControlListener() {
							
							@Override
							public void controlSuccess(Object obj) {
								// The cached field is written only once the device confirms, so
								// local state never runs ahead of the device.
								if(currentMode == GreeBGLFeildInfoEntity.UNABLE) {
									greeBGLFeildInfo.setWsetTmp(value);
								} else {
									greeBGLFeildInfo.setWsetTmpC(value);
								}
								if(currentMode == GreeBGLFeildInfoEntity.ENABLE && isToast && value != previousTemp) {
									CommonUtil.toastShow(GreeBglTempSetActivity.this, R.string.change_temp_notice);
								}
								
								finish();
							}
							
							@Override
							public void controlFail(PackInfoResultEntity result) {
								// The screen stays open so the user can confirm again.
								Toast.makeText(GreeBglTempSetActivity.this, R.string.err_network, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		});
        
    }
}
