/*
 * Shows and sets which outlets sweep on the unit, the upper and the lower, held as one number,
 * UDFanPort, on the device state taken from GreeApplaction.mControlDevice. getOpenClose splits
 * that number into three flags: upper on, lower on and auto. The upper, lower and auto click
 * handlers each toggle one flag, and setSweep folds the flags back into a number, which is sent as
 * the UDFanPort field. Only on success is that number written back to the device state and the
 * screen redrawn by initWindSweep; on failure the flags are reloaded from the stored number. The
 * five direction buttons open other settings screens.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeAcEmutualExclusionUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;

/**
 * 摆风设置
 *
 */
public class GreeDomesticAftSweepActivity extends TitleActivity {
    // 上摆风
    private int UpOC;

    /**
     * 下摆风
     */
    private int DownOC;
    /**
     * auto 自动摆风
     */
    private int auto;
    /**
     * sweep 摆风
     */
    private int sweep;
    /**
     * Device state read in onCreate; its UDFanPort is the value the three flags are loaded from,
     * and each successful send writes the new value back to it.
     */
    private GreeDomesticDoAcInfo mGreeAcInfo;
    /**
     * Direction buttons: two for the upper outlet and three for the lower. initWindSweep disables
     * them and shows the pressed drawables whenever their outlet is off or auto is on.
     */
    private Button mUpUDSweep, mUpLRSweep, mDownLLRSweep, mDownRLRSweep, mDownUDSweep;
    /**
     * On/off switches for the upper and lower outlets. They are plain Buttons, so their look comes
     * only from the background drawable that initWindSweep sets, not from a checked state.
     */
    private Button mUpSeepCheckBox, mDownSeepCheckBox;
    private TextView mAutoSweep;
    private ManageDevice mSubDevice;
    /**
     * Used by all three switch handlers to send the UDFanPort field; the result comes back through
     * the ControlLister success or fail callback.
     */
    private GreeNewProtocolPackControlUnit mGreeControlUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_aft_sweep);
        // The shared device is cast to ManageDevice. mGreeAcInfo must be set before initView,
        // because getOpenClose reads UDFanPort from it.
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
        setTitle(R.string.aft_sweep);
        setBackVisible();
        // Views are looked up before initView and setListener, since both use them.
        findview();
        initView();
        setListener();
    }


    private void findview() {
        mAutoSweep = (TextView) findViewById(R.id.tv_auto_sweep);
        mUpUDSweep = (Button) findViewById(R.id.btn_up_updown_sweep);
        mUpLRSweep = (Button) findViewById(R.id.btn_up_leftright_sweep);
        mDownLLRSweep = (Button) findViewById(R.id.btn_down_left_sweep);
        mDownRLRSweep = (Button) findViewById(R.id.btn_down_right_sweep);
        mDownUDSweep = (Button) findViewById(R.id.btn_down_updown_sweep);
        mUpSeepCheckBox = (Button) findViewById(R.id.btn_up_switch);
        mDownSeepCheckBox = (Button) findViewById(R.id.btn_down_switch);
    }

    private void setListener() {
        mUpSeepCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the upper outlet off while it is the only thing on (UDFanPort 1) would
                // leave nothing sweeping, so the click is refused with a toast.
                if (auto == 0 && UpOC == 1 && DownOC == 0) {
                    CommonUnit.toastShow(GreeDomesticAftSweepActivity.this, R.string.aft_sweep_can_not_close_all);
                } else {
                    // The flag is toggled before the send, and setSweep turns the new flags into
                    // the value to send. For example, from UDFanPort 3 (lower only) this sets UpOC
                    // to 1 and sweep to 2.
                    setUpOC();
                    setSweep();
                    DeviceControlParam<Integer> param = new DeviceControlParam<>();
                    param.getOpt().add(GreeAcFieldInfo.UDFanPort);
                    param.getP().add(sweep);
                    mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                            // Only a confirmed send updates the stored value and redraws the
                            // switches and buttons.
                            mGreeAcInfo.setUDFanPort(sweep);
                            initWindSweep();
                        }

                        @Override
                        public void fail() {
                            // Reloads all three flags from the stored UDFanPort and recomputes
                            // sweep; the screen was never redrawn, so nothing else is refreshed.
                            getOpenClose();
                            setSweep();
                        }
                    });
                }
            }
        });

        mDownSeepCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the upper guard: turning the lower outlet off while it alone is on
                // (UDFanPort 3) is refused.
                if (auto == 0 && UpOC == 0 && DownOC == 1) {
                    CommonUnit.toastShow(GreeDomesticAftSweepActivity.this, R.string.aft_sweep_can_not_close_all);
                } else {
                    setDownOC();
                    setSweep();
                    DeviceControlParam<Integer> param = new DeviceControlParam<>();
                    param.getOpt().add(GreeAcFieldInfo.UDFanPort);
                    param.getP().add(sweep);
                    mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                            mGreeAcInfo.setUDFanPort(sweep);
                            initWindSweep();
                        }

                        @Override
                        public void fail() {
                            // Reloads the flags from the stored UDFanPort, as in the upper
                            // switch's fail().
                            getOpenClose();
                            setSweep();
                        }
                    });
                }
            }
        });
        mAutoSweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When device state is present, the mutual-exclusion check can veto auto sweep; in
                // that case a toast is shown and the handler returns before any flag changes.
                if (mGreeAcInfo != null) {
                    if (!GreeAcEmutualExclusionUnit.checkDomesticAftSetAutoSweep(GreeDomesticAftSweepActivity.this, mGreeAcInfo)) {
                        CommonUnit.toastShow(GreeDomesticAftSweepActivity.this, R.string.mode_dry_blast_can_not_set_auto);
                        return;
                    }
                }

                // Turning auto off while both outlets are off (UDFanPort 0) would leave nothing
                // on, so it is refused.
                if (auto == 1 && UpOC == 0 && DownOC == 0) {
                    CommonUnit.toastShow(GreeDomesticAftSweepActivity.this, R.string.aft_sweep_can_not_close_all);
                } else {
                    // Turning auto on clears both outlet flags, so sweep becomes 0. For example,
                    // from UDFanPort 2 this gives auto 1, UpOC 0, DownOC 0 and sends 0.
                    setAuto();
                    setSweep();
                    DeviceControlParam<Integer> param = new DeviceControlParam<>();
                    param.getOpt().add(GreeAcFieldInfo.UDFanPort);
                    param.getP().add(sweep);
                    mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                            mGreeAcInfo.setUDFanPort(sweep);
                            initWindSweep();
                        }

                        @Override
                        public void fail() {
                            // The flags were toggled before the send, so they are restored from
                            // the last stored UDFanPort and the next click starts from that state.
                            getOpenClose();
                            setSweep();
                        }
                    });
                }
            }
        });
        // The direction buttons send nothing from here; they only open other screens, and
        // initWindSweep disables them while their outlet is off or auto is on.
        mUpUDSweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(GreeDomesticAcWindUpDownActivity.class);
            }
        });
        mUpLRSweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(GreeDomesticAcWindLeftRightActivity.class);

            }
        });
        mDownUDSweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(GreeDomesticAftWindUpDownActivity.class);
            }
        });
        mDownLLRSweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(GreeDomesticAftWindLeftLeftRightActivity.class);

            }
        });
        mDownRLRSweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(GreeDomesticAftWindRightLeftRightActivity.class);

            }
        });

    }

    /**
     * Starts the given activity by class with an explicit Intent that carries no extras; this
     * screen is not finished, so it stays underneath.
     */
    private <T> void toActivity(Class<T> clazz) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivity(intent);
    }

    /**
     * 初始化摆风
     */
    private void initWindSweep() {

        // Each outlet's switch and direction buttons follow that outlet's flag: off shows
        // switch_off and the pressed drawables and disables the buttons, and on restores the
        // normal drawables and enables them.
        if (UpOC == 0) {
            mUpSeepCheckBox.setBackgroundResource(R.drawable.switch_off);
            mUpUDSweep.setBackgroundResource(R.drawable.icon_wind_updown_direction_press);
            mUpLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection_press);
            mUpUDSweep.setEnabled(false);
            mUpLRSweep.setEnabled(false);
        } else {
            mUpSeepCheckBox.setBackgroundResource(R.drawable.switch_on);
            mUpUDSweep.setBackgroundResource(R.drawable.icon_wind_updown_direction);
            mUpLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection);
            mUpUDSweep.setEnabled(true);
            mUpLRSweep.setEnabled(true);
        }
        if (DownOC == 0) {
            mDownSeepCheckBox.setBackgroundResource(R.drawable.switch_off);
            mDownUDSweep.setBackgroundResource(R.drawable.icon_wind_updown_direction_press);
            mDownLLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection_press);
            mDownRLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection_press);
            mDownUDSweep.setEnabled(false);
            mDownLLRSweep.setEnabled(false);
            mDownRLRSweep.setEnabled(false);
        } else {
            mDownSeepCheckBox.setBackgroundResource(R.drawable.switch_on);
            mDownUDSweep.setBackgroundResource(R.drawable.icon_wind_updown_direction);
            mDownLLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection);
            mDownRLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection);
            mDownUDSweep.setEnabled(true);
            mDownLLRSweep.setEnabled(true);
            mDownRLRSweep.setEnabled(true);
        }

        // This block runs last, so in auto mode its drawables and disabled buttons override
        // whatever the two outlet blocks set above.
        if (auto == 1) {
            mAutoSweep.setBackgroundResource(R.drawable.btn_sweep_auto_on);
            mUpSeepCheckBox.setBackgroundResource(R.drawable.switch_off);
            mUpUDSweep.setBackgroundResource(R.drawable.icon_wind_updown_direction_press);
            mUpLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection_press);
            mDownSeepCheckBox.setBackgroundResource(R.drawable.switch_off);
            mDownUDSweep.setBackgroundResource(R.drawable.icon_wind_updown_direction_press);
            mDownLLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection_press);
            mDownRLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection_press);
            mUpUDSweep.setEnabled(false);
            mUpLRSweep.setEnabled(false);
            mDownUDSweep.setEnabled(false);
            mDownLLRSweep.setEnabled(false);
            mDownRLRSweep.setEnabled(false);
        } else {
            mAutoSweep.setBackgroundResource(R.drawable.btn_sweep_auto_off);
        }
    }

    /**
     * 初始化上下摆风及自动状态
     */
    private void getOpenClose() {
        // Maps UDFanPort to the flags: 0 means auto only, 1 upper only, 2 both and 3 lower only.
        // Any other value matches no case and leaves the flags as they were, which on first load
        // are the field defaults of 0.
        switch (mGreeAcInfo.getUDFanPort()) {
            case 0:
                UpOC = 0;
                DownOC = 0;
                auto = 1;
                break;
            case 1:
                UpOC = 1;
                DownOC = 0;
                auto = 0;
                break;
            case 2:
                UpOC = 1;
                DownOC = 1;
                auto = 0;
                break;
            case 3:
                UpOC = 0;
                DownOC = 1;
                auto = 0;
                break;
        }
    }

    /**
     * 初始化摆风方式
     */
    private void initView() {
        // The flags must be loaded before drawing, because initWindSweep reads only the flags and
        // not the device state.
        getOpenClose();
        initWindSweep();
    }

    public int getUpOC() {
        return UpOC;
    }

    /**
     * Toggles the upper flag. Switching it on also clears auto, so these toggles never leave auto
     * set together with an open outlet.
     */
    public void setUpOC() {
        if (UpOC == 1) {
            UpOC = 0;
        } else {
            UpOC = 1;
            auto = 0;
        }
    }

    public int getDownOC() {
        return DownOC;
    }

    /**
     * Same toggle for the lower flag, clearing auto when the outlet turns on.
     */
    public void setDownOC() {
        if (DownOC == 1) {
            DownOC = 0;
        } else {
            DownOC = 1;
            auto = 0;
        }
    }

    public int getAuto() {
        return auto;
    }

    /**
     * Switching auto on clears both outlet flags. Because auto on then means both flags are 0, the
     * auto handler's guard refuses every click that would switch auto off; auto is left by turning
     * an outlet on instead.
     */
    public void setAuto() {
        if (auto == 1) {
            auto = 0;
        } else {
            auto = 1;
            UpOC = 0;
            DownOC = 0;
        }
    }


    /**
     * 根据上下摆风及自动状态计算摆风值
     */
    private void setSweep() {
        // Inverse of getOpenClose. The auto case needs both outlets off, while the other three
        // cases look only at the outlet flags. If no case matches, sweep keeps its previous value.
        if (UpOC == 0 && DownOC == 0 && auto == 1) {
            sweep = 0;
        }
        if (UpOC == 1 && DownOC == 0) {
            sweep = 1;
        }
        if (UpOC == 1 && DownOC == 1) {
            sweep = 2;
        }
        if (UpOC == 0 && DownOC == 1) {
            sweep = 3;
        }
    }

}
