/*
 * Lets the user switch an air conditioner's upper outlet, lower outlet and automatic sweep on or
 * off, and opens the finer direction screens for each outlet. getOpenClose loads the three flags
 * UpOC, DownOC and auto from the device's stored UDFanPort code. The set methods toggle the flags,
 * setSweep folds them back into one code in sweep, and initWindSweep draws them. Each switch click
 * runs in the same order: guard, toggle, setSweep, send. The cached UDFanPort is updated and the
 * view redrawn only after the device reports success. The direction buttons only start other
 * screens, and they are disabled whenever their outlet is off or automatic sweep is on.
 */
package com.talveren.smarthome.activity.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeAcEmutualExclusionUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

/**
 * 出风设置界面
 */

public class GreeDomesticAftSweepActivity extends TitleActivity {

    private TextView mAutoSweep;
    private Button mUpUDSweep;
    private Button mUpLRSweep;
    private Button mDownLLRSweep;
    private Button mDownRLRSweep;
    private Button mDownUDSweep;
    private Button mUpSeepCheckBox;//上出风开关
    private Button mDownSeepCheckBox;//下出风开关
    /**
     * 出风参数
     * 0 : 自动扫风
     * 1 : 上出风
     * 2 : 上下出风
     * 3 : 下出风
     */
    private int sweep;
    /**
     * The device being controlled, read from the application-wide GreeApplaction.mControlDevice;
     * its GreeAcInfo holds the cached UDFanPort that this screen reads and writes back.
     */
    private ManageDeviceEntity mSubDevice;
    private GreeNewProtocolPackControlUtil mGreeControlUnit;//控制库

    private GreeDomesticDoAcInfoEntity mGreeAcInfo;

    private int UpOC;  //0 上出风关，1 上出风开
    private int DownOC;//0 下出风关，1 下出风开
    private int auto;  //0 自动扫风关, 1 自动扫风开

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_aft_sweep);
        // The cast throws ClassCastException if the shared control device is of another type, and
        // getOpenClose reads mGreeAcInfo right away, so the device must already carry its info
        // here.
        mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
        setTitle(R.string.aft_sweep);
        setBackVisible();

        // findview must run first because initView and setListener both use the view fields it
        // fills.
        findview();
        initView();
        setListener();
    }

    /**
     * 控件查找
     */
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

    private void initView() {
        // Flags must be loaded before drawing. If the stored code is outside 0–3, the switch in
        // getOpenClose matches nothing and all three flags keep their zero defaults, so both
        // outlets and auto show as off.
        getOpenClose();
        initWindSweep();
    }

    /**
     * 监听
     */
    private void setListener() {
        //上下出风开关监听
        mUpSeepCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning off the upper outlet while it is the only thing on would leave no
                // airflow mode, so it is refused with a toast and nothing is sent. Together with
                // the two other guards, this keeps at least one of auto, upper and lower on, as
                // long as the stored code started in 0–3.
                if (auto == 0 && UpOC == 1 && DownOC == 0) {
                    CommonUtil.toastShow(GreeDomesticAftSweepActivity.this, R.string.aft_sweep_can_not_close_all);
                } else {
                    // Example: stored code 0 (auto only). The guard passes, setUpOC sets UpOC to 1
                    // and clears auto, and setSweep yields 1, which is sent. The flags change
                    // before the reply, which is why fail() has to reload them from the stored
                    // code.
                    setUpOC();
                    setSweep();
                    DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
                    param.getOpt().add(GreeAcFieldInfoEntity.UDFanPort);
                    param.getP().add(sweep);
                    // Only the UDFanPort field is sent, with the new code as its one value; the
                    // field and its value are added at matching positions of the two lists.
                    mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T data) {
                            // The cache changes only on success, so a later getOpenClose, as in
                            // fail(), reads the last value the device accepted.
                            mGreeAcInfo.setUDFanPort(sweep);
                            initWindSweep();
                        }

                        @Override
                        public void fail() {
                            // Reloads the flags from the stored UDFanPort and recomputes sweep.
                            // The view is not redrawn here.
                            getOpenClose();
                            setSweep();
                        }
                    });
                }
            }
        });

        mDownSeepCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirror of the upper-outlet guard: switching off the lower outlet while it is the
                // only one on is refused.
                if (auto == 0 && UpOC == 0 && DownOC == 1) {
                    CommonUtil.toastShow(GreeDomesticAftSweepActivity.this, R.string.aft_sweep_can_not_close_all);
                } else {
                    // Example: upper only (code 1) and the lower switch clicked: DownOC becomes 1,
                    // setSweep gives 2, and both outlets are sent as on.
                    setDownOC();
                    setSweep();
                    DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
                    param.getOpt().add(GreeAcFieldInfoEntity.UDFanPort);
                    param.getP().add(sweep);
                    mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T data) {
                            mGreeAcInfo.setUDFanPort(sweep);
                            initWindSweep();
                        }

                        @Override
                        public void fail() {
                            getOpenClose();
                            setSweep();
                        }
                    });
                }
            }
        });

        mAutoSweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mutual-exclusion check runs first, also when auto is being turned off; when
                // it returns false a toast is shown and nothing is sent. A null mGreeAcInfo skips
                // the check.
                if (mGreeAcInfo != null && !GreeAcEmutualExclusionUtil.checkDomesticAftSetAutoSweep(GreeDomesticAftSweepActivity.this, mGreeAcInfo)) {
                    CommonUtil.toastShow(GreeDomesticAftSweepActivity.this, R.string.mode_dry_blast_can_not_set_auto);
                } else {
                    // Every way of turning auto on clears both outlet flags, so while auto is 1
                    // both outlets are 0 and this branch refuses the click. Auto is therefore left
                    // only by switching an outlet on.
                    if (auto == 1 && UpOC == 0 && DownOC == 0) {
                        CommonUtil.toastShow(GreeDomesticAftSweepActivity.this, R.string.aft_sweep_can_not_close_all);
                    } else {
                        // Turning auto on clears both outlets, so setSweep then yields 0.
                        setAuto();
                        setSweep();
                        DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
                        param.getOpt().add(GreeAcFieldInfoEntity.UDFanPort);
                        param.getP().add(sweep);
                        mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                            @Override
                            public <T> void success(T data) {
                                mGreeAcInfo.setUDFanPort(sweep);
                                initWindSweep();
                            }

                            @Override
                            public void fail() {
                                getOpenClose();
                                setSweep();
                            }
                        });
                    }
                }
            }
        });
        mUpUDSweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These buttons are disabled by initWindSweep whenever their outlet is off or auto
                // is on, so they open their screens only while enabled.
                toActivity(GreeDomesticAcWindUpDownActivity.class);
            }
        });

        mUpLRSweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toActivity(GreeDomesticAcWindLeftRightActivity.class);
            }
        });
        mDownUDSweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toActivity(GreeDomesticAftWindUpDownActivity.class);
            }
        });
        mDownLLRSweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target screen, shown below, edits the lower outlet's DnPLLRSwing field.
                toActivity(GreeDomesticAftWindLeftLeftRightActivity.class);

            }
        });
        mDownRLRSweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toActivity(GreeDomesticAftWindRightLeftRightActivity.class);
            }
        });
    }

    /**
     * Starts the given screen with an explicit intent and passes no extras; the target screen
     * shown here gets the device from GreeApplaction.mControlDevice itself.
     */
    private <T> void toActivity(Class<T> activity) {
        Intent intent = new Intent();
        intent.setClass(GreeDomesticAftSweepActivity.this, activity);
        startActivity(intent);
    }

    /**
     * 初始化界面
     */
    private void initWindSweep() {
        // Each outlet is drawn first from its own flag; the auto block below may then override it,
        // so that block must stay last.
        if (UpOC == 0) {
            mUpSeepCheckBox.setBackgroundResource(R.drawable.switch_off);
            mUpUDSweep.setBackgroundResource(R.drawable.icon_wind_updown_direction_press);
            mUpLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection_press);

            //灰色并且不可点击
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

        // When auto is on, every outlet switch and direction button is forced to the off look and
        // disabled, whatever the outlet flags above set.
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
     * 获取上下出风和自动扫风状态
     */
    private void getOpenClose() {
        // Inverse of setSweep: code 0 means auto only, 1 upper only, 2 both outlets and 3 lower
        // only. Any other code matches no case and leaves the flags as they were.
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
     * 获取上出风状态
     */
    public int getUpOC() {
        return UpOC;
    }

    /**
     * 设置上出风
     */
    public void setUpOC() {
        // Switching the upper outlet on also clears auto, so auto and a running outlet are never
        // set together. Switching it off leaves auto at 0 and relies on the click guard so that
        // something stays on.
        if (UpOC == 1) {
            UpOC = 0;
        } else {
            UpOC = 1;
            auto = 0;
        }
    }


    /**
     * 获取下出风状态
     */
    public int getDownOC() {
        return DownOC;
    }

    /**
     * 设置下出风状态
     */
    public void setDownOC() {
        // Same toggle for the lower outlet: switching on clears auto, switching off touches
        // nothing else.
        if (DownOC == 1) {
            DownOC = 0;
        } else {
            DownOC = 1;
            auto = 0;
        }

    }


    /**
     * 获取自动扫风状态
     */
    public int getAuto() {
        return auto;
    }

    /**
     * 设置自动扫风状态
     */
    public void setAuto() {
        // Turning auto on forces both outlets off so the flags map to code 0; turning it off
        // changes only auto.
        if (auto == 1) {
            auto = 0;
        } else {
            auto = 1;
            UpOC = 0;
            DownOC = 0;
        }
    }


    /**
     * 根据上下出风和自动扫风状态计算出风参数
     */
    private void setSweep() {
        // Folds the flags back into the UDFanPort code; for example, UpOC 0 and DownOC 1 give 3.
        // The branches are separate ifs, and while auto is 1 both outlets are 0, so only the first
        // can match. With all three flags at 0, a state the click guards keep from arising, no
        // branch matches and sweep keeps its previous value.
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
