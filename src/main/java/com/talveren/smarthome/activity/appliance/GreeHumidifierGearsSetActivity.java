/*
 * Lets the user pick a humidifier gear from a cyclic wheel of values 1 to 8 and sends it to the
 * controlled device. onCreate takes the device from the application-wide control slot and reads
 * its cached info. It then wires the confirm listener, and initView fills the wheel. Wheel index
 * and gear differ by C_MIN_GEARS in both directions, so index = gear − 1.
 */
package com.talveren.smarthome.activity.appliance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.ac.GreeAcBottomActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.WheelView;

/**
 * 加湿器档位设置页面，档位从1到8，第一行为最小档位
 */
public class GreeHumidifierGearsSetActivity extends GreeAcBottomActivity {

    private ManageDeviceEntity mSubDevice;

    private GreeElectricalLifeDoAcInfoEntity mGreeHumidifierInfo;

    private WheelView mGearsWheelView;

    private GreeNewProtocolPackControlUtil mGreeAcControlUnit;


    /**
     * Bounds of the gear range handed to the wheel adapter; every conversion between wheel index
     * and gear adds or subtracts C_MIN_GEARS.
     */
    private int C_MAX_GEARS = 8, C_MIN_GEARS = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_humidifier_select_temp_layout);

        // The device comes from a shared application field set before this screen starts, and it
        // must be a ManageDeviceEntity or the cast throws.
        mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;

        mGreeHumidifierInfo = mSubDevice.getGreeElectricalLifeDoAcInfo();
        mGreeAcControlUnit = new GreeNewProtocolPackControlUtil(this);

        findView();
        setListener();
        initView();
    }

    /**
     * 查找View
     */
    private void findView() {
        mGearsWheelView = (WheelView) findViewById(R.id.wheel_temp);
    }

    /**
     * 初始化
     */
    private void initView() {
        // Cyclic lets the wheel wrap from 8 back to 1, five rows show at once, and "%2d" pads each
        // number to two characters.
        mGearsWheelView.setCyclic(true);
        mGearsWheelView.setVisibleItems(5);
        NumericWheelAdapter Gearsadapter = new NumericWheelAdapter(
                C_MIN_GEARS, C_MAX_GEARS, "%2d");
        mGearsWheelView.setAdapter(Gearsadapter);
        int sfog = mGreeHumidifierInfo.getSfog();
        // An Sfog of 0 is shown as gear 1 (index 0); otherwise the index is Sfog − 1, so for
        // example Sfog 5 selects index 4.
        if (sfog != 0) {
            mGearsWheelView.setCurrentItem(sfog - C_MIN_GEARS);
        } else {
            mGearsWheelView.setCurrentItem(1 - C_MIN_GEARS);
        }
    }

    /**
     * 设置事件监听
     */
    private void setListener() {
        setOnBaseClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The command carries the single field Sfog with the gear read from the wheel, so
                // index 2 sends 3.
                DeviceControlParamEntity<Integer> controlAcParam = new DeviceControlParamEntity<>();
                controlAcParam.getOpt().add(GreeElectricalLifeFieldInfoEntity.Sfog);
                controlAcParam.getP().add(mGearsWheelView.getCurrentItem() + C_MIN_GEARS);

                mGreeAcControlUnit.accesser(mSubDevice, controlAcParam, null, new GreeNewProtocolPackControlUtil.ControlLister() {

                    @Override
                    public <T> void success(T t) {
                        // On success the cached device info gets the wheel's gear as read at this
                        // moment, so other screens reading the same entity see it.
                        mGreeHumidifierInfo.setSfog(mGearsWheelView.getCurrentItem() + C_MIN_GEARS);

                        back();
                    }

                    @Override
                    public void fail() {
                    }
                });

                // The result is set right after the command is sent, without waiting for the
                // reply, and carries the selected gear under "Gears".
                Intent intent = new Intent();
                intent.putExtra("Gears", mGearsWheelView.getCurrentItem() + C_MIN_GEARS);
                setResult(RESULT_OK, intent);
                back();
            }
        });
    }

}
