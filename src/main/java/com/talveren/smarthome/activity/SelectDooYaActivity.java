/*
 * Lets the user set an open or closed state and an open percentage for a device, then turns them
 * into a dooyaControl command for the screen that will store it. The device and a caller type
 * arrive through INTENT_DEVICE and INTENT_SENSOR. The switch and percent buttons only change mOpen
 * and mOpenProgress and redraw through initView. Nothing is built until the title bar save button
 * runs controlDevice. After the user confirms a name, the bytes, device and name go to one of four
 * activities chosen by the caller type, and this screen closes.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.DataPassthroughtUnit;
import com.talveren.smarthome.data.SmartLightConstant;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

public class SelectDooYaActivity extends TitleActivity {

    private TextView mDeviceNameView;

    private Button mSwitchButton;

    private Button mSelectButton;

    private LinearLayout mMoreLayout;

    private ManageDevice mDevice;

    /**
     * Type of the calling screen, read from INTENT_SENSOR and 0 when absent; it picks the next
     * activity and is separate from mDevice's own type.
     */
    private int mDeviceType;

    /**
     * The screen starts open at 60 percent, and these defaults are what the save builds if the
     * user changes nothing.
     */
    private boolean mOpen = true;

    private int mOpenProgress = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_dooya_layout);
        setBackVisible();

        // initView reads the device name, so INTENT_DEVICE must hold a ManageDevice.
        mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 0);

        findView();
        setListener();
        initView();
    }

    private void findView() {
        mDeviceNameView = (TextView) findViewById(R.id.device_name);
        mSwitchButton = (Button) findViewById(R.id.btn_switch);
        mSelectButton = (Button) findViewById(R.id.btn_select_light_bright);
        mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
    }

    /**
     * Redraws everything from mOpen and mOpenProgress; the percent controls are hidden while
     * closed.
     */
    private void initView() {
        mDeviceNameView.setText(mDevice.getDeviceName());

        if (mOpen) {
            mSwitchButton.setBackgroundResource(R.drawable.switch_on);
            mMoreLayout.setVisibility(View.VISIBLE);
        } else {
            mSwitchButton.setBackgroundResource(R.drawable.switch_off);
            mMoreLayout.setVisibility(View.GONE);
        }

        mSelectButton.setText(getString(R.string.format_tem_percent, mOpenProgress));
    }

    private void setListener() {
        mSwitchButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mOpen = !mOpen;
                initView();
            }
        });

        mSelectButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                String[] items = new String[SmartLightConstant.BRIGHTS.length];
                for (int i = 0; i < SmartLightConstant.BRIGHTS.length; i++) {
                    items[i] = getString(R.string.format_tem_percent, SmartLightConstant.BRIGHTS[i]);
                }
                BLListAlert.showAlert(SelectDooYaActivity.this,
                        getString(R.string.select_open_percent), items,
                        new BLListAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                // The chosen index maps straight to the BRIGHTS entry shown at
                                // that index.
                                mOpenProgress = SmartLightConstant.BRIGHTS[whichButton];
                                initView();
                            }
                        });
            }
        });

        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                controlDevice();
            }
        });
    }

    private void controlDevice() {

        String name;
        if (mOpen) {
            name = getString(R.string.format_device_open, mDevice.getDeviceName());
        } else {
            name = getString(R.string.format_device_close, mDevice.getDeviceName());
        }

        // The name is prefilled from the open or close format with the device name, and the value
        // the user enters becomes INTENT_NAME.
        BLAlert.showEditAlert(this, R.string.input_order_name_hint, name,
                new BLAlert.OnAlertClick() {

                    @Override
                    public void onClick(String value) {

                        byte[] sendData = null;
                        BLNetworkDataParse mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
                        // Open at 100 percent sends code 1 with 0, open below 100 sends code 0
                        // with the percent, and closed sends code 2 with 0; for example, open at
                        // 60 gives dooyaControl(0, 60).
                        if (mOpen) {
                            if (mOpenProgress == 100) {
                                sendData = mBroadLinkNetworkData.dooyaControl(1, 0);
                            } else {
                                sendData = mBroadLinkNetworkData.dooyaControl(0, mOpenProgress);
                            }
                        } else {
                            sendData = mBroadLinkNetworkData.dooyaControl(2, 0);
                        }

                        // Only device type 20045 wraps the bytes with packageV2Data; other types
                        // send them as built.
                        if (mDevice.getDeviceType() == 20045) {
                            sendData = DataPassthroughtUnit.packageV2Data(sendData);
                        }

                        Intent intent = new Intent();
                        intent.putExtra("INTENT_CODE_DATA", sendData);
                        intent.putExtra("INTENT_DEVICE", mDevice);
                        intent.putExtra("INTENT_NAME", value);

                        // Caller types 10004, 10018 and 10017 each have their own target screen;
                        // every other value, including the default 0, goes to
                        // GreeIftttEditActivity.
                        if (mDeviceType == 10004) {
                            intent.setClass(SelectDooYaActivity.this, A1AddIFTTTActivity.class);
                        } else if (mDeviceType == 10018) {
                            intent.setClass(SelectDooYaActivity.this, S1SelectCommandActivity.class);
                        } else if (mDeviceType == 10017) {
                            intent.setClass(SelectDooYaActivity.this, IPCSetIFTTTActivity.class);
                        } else {
                            intent.setClass(SelectDooYaActivity.this, GreeIftttEditActivity.class);
                        }
                        // This screen finishes after starting the next one, so pressing back does
                        // not return here.
                        startActivity(intent);
                        SelectDooYaActivity.this.finish();
                    }
                });
    }
}
