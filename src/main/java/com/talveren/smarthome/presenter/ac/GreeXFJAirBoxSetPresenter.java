/*
 * Presents and controls the fresh-air boxes attached to one sub-device, mirroring their state from
 * a background refresh thread and sending toggle commands through GreeNewProtocolPackControlUtil.
 * initData must run first: it binds the sub-device and picks the box at index GasN, which every
 * toggle method reads and edits. Each toggle flips a switch image at once, then sends a command
 * packing one bit per box into an int (bit i is box i). On success it updates the cached entity
 * and sets mSkipRefresh, so the next poll result is dropped. The refresh thread and the toggle
 * callbacks share the box list under this presenter's lock.
 */
package com.talveren.smarthome.presenter.ac;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.DeviceControlXFJParamEntity;
import com.talveren.smarthome.entity.GreeAirBoxFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDoAirBoxInfoEntity;
import com.talveren.smarthome.entity.GreeXFJDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeXFJFiledInfoEntity;
import com.talveren.smarthome.entity.QueryXFJInfoParamEntity;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

import java.util.regex.Pattern;

public class GreeXFJAirBoxSetPresenter {
    /**
     * Context used for resources, toasts, dialogs and SharedPreferences; set once in the
     * constructor.
     */
    private Context mContext;
    private GreeNewProtocolPackControlUtil mControlUnit;
    private Gson gson;
    /**
     * Loop flag for the refresh thread; volatile because the UI thread clears it while the worker
     * reads it.
     */
    private volatile boolean mShouldRefresh;
    private RefreshGreeXFJAirBoxInfoThread mRefreshGreeXfjAirBoxInfoThread;

    /**
     * View callback that receives switch images, visibility changes, texts and initView resets
     * after a failed command.
     */
    private IGreeCommonView mGreeXFJAirBoxSetView;
    public SubDeviceEntity mSubDeviceEntity;
    public GreeXFJDoAcInfoEntity mGreeDoXFJInfoEntity;
    public static final String PREFS_SETTINGS = "SettingsInfo";
    /**
     * Passed to setViewText in place of a view id; used both after a rename and on each idle
     * refresh cycle.
     */
    public static final int RUNONUI_CODE = -1;
    /**
     * Entity for the box at GasN; volatile because the refresh thread can replace it while UI
     * callbacks read it.
     */
    public volatile GreeDoAirBoxInfoEntity mAirBoxInfo;
    /**
     * Index of the box this screen edits; it sets the bit position 2^GasN in every command and
     * picks the name key.
     */
    public int GasN = 0;
    /**
     * Number of boxes the refresh thread polls, from 1 to 5; volatile because other threads may
     * write it.
     */
    public volatile int GasQ = 1;
    public SharedPreferences setingsPreferences;
    /**
     * While true, setAirBoxOpen only shows a toast and sends nothing.
     */
    public boolean isDetecting = false;
    /**
     * Set by a successful command so that queryAirBoxInfo drops one poll result and clears the
     * flag again.
     */
    public volatile boolean mSkipRefresh = false;

    /**
     * Builds the control helper and Gson once and opens the private "SettingsInfo" preferences
     * that hold box names and flags.
     */
    public GreeXFJAirBoxSetPresenter(Context context, IGreeCommonView greeXFJAirBoxSetView) {
        this.mContext = context;
        this.mGreeXFJAirBoxSetView = greeXFJAirBoxSetView;
        mControlUnit = new GreeNewProtocolPackControlUtil(mContext);
        gson = new Gson();
        setingsPreferences = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
    }

    public void initData() {
        // Takes the current control device from the application-wide field and casts it; any other
        // device type throws ClassCastException here.
        mSubDeviceEntity = (SubDeviceEntity) GreeApplaction.mControlDevice;
        mGreeDoXFJInfoEntity = mSubDeviceEntity.getGreeXfjInfo();
        // If the list has no entry at GasN, uses a blank entity so later getters don't fail.
        // Example: GasN 2 with only two listed boxes gives a new empty entity.
        if (mGreeDoXFJInfoEntity.getmAirInfoList() == null || mGreeDoXFJInfoEntity.getmAirInfoList().size() < GasN + 1) {
            mAirBoxInfo = new GreeDoAirBoxInfoEntity();
        } else {
            mAirBoxInfo = mGreeDoXFJInfoEntity.getmAirInfoList().get(GasN);
        }
    }

    /*
     * 清新空气设备开关事件
     */
    public void setAirBoxOpen() {
        // Toggles the power of box GasN unless a detection is running.
        if (isDetecting) {
            CommonUtil.toastShow(mContext, R.string.gree_xfj_airbox_search);
        } else {
            final DeviceControlXFJParamEntity<Integer> param = new DeviceControlXFJParamEntity();
            param.setSub(mSubDeviceEntity.getSubMac());

            // Box is on, so this press turns it off: show the off switch and the close overlay
            // before the command is sent.
            if (mAirBoxInfo.getGasAvail() == 1) {
                mGreeXFJAirBoxSetView.setViewBackground(R.id.gree_xfj_airbox_open_btn, R.drawable.switch_off);
                mGreeXFJAirBoxSetView.setViewVisible(R.id.v_close_layout, View.VISIBLE);
                int count = 0;
                // In fan mode 3, counts listed boxes that are already off, holding the presenter
                // lock so the refresh thread can't change the list during the loop.
                if (mGreeDoXFJInfoEntity.getFanMod() == 3) {
                    synchronized (this) {
                        Log.i("lhy", "getmAirInfoList=" + mGreeDoXFJInfoEntity.getmAirInfoList().size());
                        for (int index = 0; index < mGreeDoXFJInfoEntity.getmAirInfoList().size(); index++) {
                            Log.i("lhy", "index:" + index + "  GasAvail()" + mGreeDoXFJInfoEntity.getmAirInfoList()
                                    .get(index).getGasAvail());
                            if (mGreeDoXFJInfoEntity.getmAirInfoList().get(index).getGasAvail() == 0) {
                                count++;
                            }
                        }
                    }
                    // Count equal to GasQ - 1 means every other box is off and this one is about
                    // to go off too. Example: GasQ 3 with two boxes off gives 2. In that case the
                    // code sends fanMod 1 as a separate command first.
                    if (count == GasQ - 1) {
                        CommonUtil.toastShow(mContext, R.string.gree_xfj_closeAirBox_msg);
                        // Opt and P are parallel lists: the field name at one index goes with the
                        // value at the same index.
                        param.getOpt().add(GreeXFJFiledInfoEntity.fanMod);
                        param.getP().add(1);
                        // The fan-mode command has its own callbacks; its success only updates the
                        // cached fanMod, and its failure resets the view.
                        mControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                            @Override
                            public <T> void success(T t) {
                                mGreeDoXFJInfoEntity.setFanMod(1);
                            }

                            @Override
                            public void fail() {
                                mGreeXFJAirBoxSetView.initView();
                            }
                        });
                    }
                }
            } else {
                mGreeXFJAirBoxSetView.setViewBackground(R.id.gree_xfj_airbox_open_btn, R.drawable.switch_on);
                mGreeXFJAirBoxSetView.setViewVisible(R.id.v_close_layout, View.GONE);
            }
            // The device takes the whole gasAvail mask, so the other boxes' bits are rebuilt and
            // this box's bit is flipped. Example: statuses [1,0,1] with GasN 1 (off) give 1+4 plus
            // 2, which is 7.
            int GasAvail = (int) (builtUpGasAvail() + (mAirBoxInfo.getGasAvail() == 1 ? 0 : 1) * Math.pow(2, GasN));
            param.getOpt().add(GreeAirBoxFieldInfoEntity.gasAvail);
            param.getP().add(GasAvail);

            // The local state changes only on success, and mSkipRefresh stops the next poll from
            // writing back the state read before the change.
            mControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null,
                    new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                            mSkipRefresh = true;
                            mAirBoxInfo.setGasAvail(mAirBoxInfo.getGasAvail() == 1 ? 0 : 1);
                        }

                        @Override
                        public void fail() {
                            mGreeXFJAirBoxSetView.initView();
                        }
                    });
        }
    }

    /*
     * 编辑清新空气名字
     */
    public void editAirboxNameClick(LayoutInflater inflater) {
        // Opens a centered, non-cancelable dialog to rename box GasN; it closes only through its
        // own buttons.
        final Dialog dlg = new Dialog(mContext, R.style.BLTheme_Dialog);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.gree_xfj_dialog_layout, null);
        // A very large minimum width makes the layout stretch to the widest width the dialog
        // window allows.
        layout.setMinimumWidth(10000);
        final EditText messEditText = (EditText) layout.findViewById(R.id.name_edit);
        Button confimButton = (Button) layout.findViewById(R.id.dialog_yes);
        Button cacelButton = (Button) layout.findViewById(R.id.dialog_no);
        confimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid names keep the dialog open and show the naming rule. Valid ones are
                // stored under the key for GasN with a synchronous commit, then shown through both
                // the RUNONUI_CODE channel and the name text view.
                if (isNameLegal(messEditText.getText().toString())) {
                    SharedPreferences.Editor editor = setingsPreferences.edit();
                    editor.putString(GasN2String(), messEditText.getText().toString());
                    editor.commit();
                    mGreeXFJAirBoxSetView.setViewText(RUNONUI_CODE, messEditText.getText().toString());
                    mGreeXFJAirBoxSetView.setViewText(R.id.gree_xfj_name_text, messEditText.getText().toString());
                    dlg.dismiss();
                } else {
                    CommonUtil.toastShow(mContext, R.string.gree_xfj_dialog_name_rule);
                }
            }
        });
        cacelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Window attributes are changed before setContentView and show, so the dialog opens
        // centered with no horizontal offset.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(false);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * Toggles whether box GasN is the main box; only a box that is on can do this.
     */
    public void setMainAirbox() {
        if (mAirBoxInfo.getGasAvail() == 1) {
            // Records the current main box before sending, so on success its cached flag can be
            // cleared.
            final int preMainAirBoxId = MainAirBoxId();
            if (mAirBoxInfo.getGasMas() == 1) {
                mGreeXFJAirBoxSetView.setViewBackground(R.id.gree_xfj_airbox_set_btn, R.drawable.switch_off);
            } else {
                mGreeXFJAirBoxSetView.setViewBackground(R.id.gree_xfj_airbox_set_btn, R.drawable.switch_on);
            }
            DeviceControlXFJParamEntity<Integer> param = new DeviceControlXFJParamEntity<Integer>();
            param.setSub(mSubDeviceEntity.getSubMac());
            param.getOpt().add(GreeAirBoxFieldInfoEntity.gasMas);
            // Only this box's bit is sent, with no bits for the other boxes. Example: making box 2
            // main sends 4; clearing it sends 0.
            int GasMas = (int) ((mAirBoxInfo.getGasMas() == 1 ? 0 : 1) * Math.pow(2, GasN));
            param.getP().add(GasMas);
            mControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null,
                    new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                            mSkipRefresh = true;
                            mAirBoxInfo.setGasMas(mAirBoxInfo.getGasMas() == 1 ? 0 : 1);
                            // Applies the new flag to the list entry and clears the previous
                            // main's flag, holding the lock shared with the refresh thread. When
                            // this box was already main, the first step sets it to 0 and the
                            // second does so again.
                            synchronized (GreeXFJAirBoxSetPresenter.this) {
                                mGreeDoXFJInfoEntity.getmAirInfoList().get(GasN)
                                        .setGasMas(mAirBoxInfo.getGasMas());
                                if (preMainAirBoxId != -1) {
                                    mGreeDoXFJInfoEntity.getmAirInfoList().get(preMainAirBoxId).setGasMas(0);
                                }
                            }
                        }

                        @Override
                        public void fail() {
                            mGreeXFJAirBoxSetView.initView();
                        }
                    });
        }
    }

    /**
     * Toggles night-light mode for box GasN (LED on with mode 1); only a box that is on can do
     * this.
     */
    public void setOpenNightLight() {
        if (mAirBoxInfo.getGasAvail() == 1) {
            // Mode 1 with LED on means night light is active, so this press turns it off;
            // otherwise it turns on and the breathing switch image turns off.
            if (mAirBoxInfo.getGasLED() == 1 && mAirBoxInfo.getGasMod() == 1) {
                mGreeXFJAirBoxSetView.setViewBackground(R.id.gree_xfj_nightLight_open_btn, R.drawable.switch_off);
            } else {
                mGreeXFJAirBoxSetView.setViewBackground(R.id.gree_xfj_nightLight_open_btn, R.drawable.switch_on);
                mGreeXFJAirBoxSetView.setViewBackground(R.id.gree_xfj_breathing_lamp2_btn, R.drawable.switch_off);
            }
            DeviceControlXFJParamEntity<Integer> param = new DeviceControlXFJParamEntity<Integer>();
            param.setSub(mSubDeviceEntity.getSubMac());
            int GasLED;
            // Turning off clears only this box's LED bit and leaves the mode unchanged.
            if (mAirBoxInfo.getGasLED() == 1 && mAirBoxInfo.getGasMod() == 1) {
                GasLED = (int) (builtUpGasLED() + 0 * Math.pow(2, GasN));
            } else {
                // Turning on sends both the mode mask (this bit set to 1) and the LED mask (this
                // bit set), keeping the other boxes' bits. Example: GasN 0 with box 1 in mode 1
                // gives mod 3.
                int GasMod = (int) (builtUpGasMod() + Math.pow(2, GasN) * 1);
                param.getOpt().add(GreeAirBoxFieldInfoEntity.gasMod);
                param.getP().add(GasMod);
                GasLED = (int) (builtUpGasLED() + Math.pow(2, GasN) * 1);
            }
            param.getOpt().add(GreeAirBoxFieldInfoEntity.gasLED);
            param.getP().add(GasLED);

            mControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null,
                    new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                            mSkipRefresh = true;

                            // Repeats the choice made before sending so the cache matches the
                            // command; this relies on no other change to mAirBoxInfo in between.
                            if (mAirBoxInfo.getGasLED() == 1 && mAirBoxInfo.getGasMod() == 1) {
                                mAirBoxInfo.setGasLED(0);
                            } else {
                                mAirBoxInfo.setGasMod(1);
                                mAirBoxInfo.setGasLED(1);
                            }
                        }

                        @Override
                        public void fail() {
                            mGreeXFJAirBoxSetView.initView();
                        }
                    });
        }
    }

    /**
     * Toggles the breathing lamp for box GasN (LED on with mode 0). The status text is cleared
     * even when the box is off and nothing is sent.
     */
    public void setBreathing() {
        mGreeXFJAirBoxSetView.setViewText(R.id.gree_xfj_brethlamp_status, "");
        if (mAirBoxInfo.getGasAvail() == 1) {
            // LED on with mode 0 means breathing is active, so this press only clears the LED bit;
            // otherwise night light is switched off in the UI and breathing is switched on.
            if (mAirBoxInfo.getGasLED() == 1 && mAirBoxInfo.getGasMod() == 0) {
                mGreeXFJAirBoxSetView.setViewBackground(R.id.gree_xfj_breathing_lamp2_btn, R.drawable.switch_off);
            } else {
                mGreeXFJAirBoxSetView.setViewBackground(R.id.gree_xfj_nightLight_open_btn, R.drawable.switch_off);
                mGreeXFJAirBoxSetView.setViewBackground(R.id.gree_xfj_breathing_lamp2_btn, R.drawable.switch_on);
            }
            DeviceControlXFJParamEntity<Integer> param = new DeviceControlXFJParamEntity<Integer>();
            param.setSub(mSubDeviceEntity.getSubMac());
            int GasLED;
            if (mAirBoxInfo.getGasLED() == 1 && mAirBoxInfo.getGasMod() == 0) {
                GasLED = (int) (builtUpGasLED() + Math.pow(2, GasN) * 0);
            } else {
                // Turning breathing on clears this box's mode bit by adding 0 to the other boxes'
                // mask, then sets its LED bit.
                int GasMod = builtUpGasMod();
                GasMod = (int) (GasMod + Math.pow(2, GasN) * 0);
                param.getOpt().add(GreeAirBoxFieldInfoEntity.gasMod);
                param.getP().add(GasMod);

                GasLED = (int) (builtUpGasLED() + 1 * Math.pow(2, GasN));
            }
            param.getOpt().add(GreeAirBoxFieldInfoEntity.gasLED);
            param.getP().add(GasLED);

            mControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null,
                    new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                            mSkipRefresh = true;

                            // Resets the stored APPOINTMENT_SUCCESS flag to false before updating
                            // the cached LED and mode.
                            SharedPreferences.Editor editor = setingsPreferences.edit();
                            editor.putBoolean("APPOINTMENT_SUCCESS", false);
                            editor.commit();

                            // Same test as before sending: either LED off, or mode 0 with LED on.
                            if (mAirBoxInfo.getGasLED() == 1 && mAirBoxInfo.getGasMod() == 0) {
                                mAirBoxInfo.setGasLED(0);
                            } else {
                                mAirBoxInfo.setGasMod(0);
                                mAirBoxInfo.setGasLED(1);
                            }
                        }

                        @Override
                        public void fail() {
                            mGreeXFJAirBoxSetView.initView();
                        }
                    });
        }

    }

    /**
     * Toggles PM2.5 detection for box GasN; the command is sent only while the box is on.
     */
    public void setPM25Status() {
        // The other boxes' PM2.5 mask is built before the power check, so it runs even when
        // nothing is sent.
        int PM2P5Sta = builtUpPM2P5Sta();
        // The switch image is set to the new state: currently 0 shows on, any other value shows
        // off.
        if (mAirBoxInfo.getGasAvail() == 1) {
            if (mAirBoxInfo.getPm2P5Sta() == 0) {
                mGreeXFJAirBoxSetView.setViewBackground(R.id.gree_xfj_pmCheck_btn, R.drawable.switch_on);
            } else {
                mGreeXFJAirBoxSetView.setViewBackground(R.id.gree_xfj_pmCheck_btn, R.drawable.switch_off);
            }
            DeviceControlXFJParamEntity<Integer> param = new DeviceControlXFJParamEntity<Integer>();
            param.setSub(mSubDeviceEntity.getSubMac());
            param.getOpt().add(GreeAirBoxFieldInfoEntity.pm2P5Sta);
            // This box's bit becomes 1 unless the current value is exactly 1. Example: other mask
            // 2, GasN 0, current 0 gives 3.
            PM2P5Sta = (int) (PM2P5Sta + (mAirBoxInfo.getPm2P5Sta() == 1 ? 0 : 1) * Math.pow(2, GasN));
            param.getP().add(PM2P5Sta);
            mControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                @Override
                public <T> void success(T t) {
                    mSkipRefresh = true;

                    SharedPreferences.Editor editor = setingsPreferences.edit();
                    editor.putBoolean("APPOINTMENT_SUCCESS", false);
                    editor.commit();
                    // Also resets APPOINTMENT_SUCCESS, then flips the cached PM2.5 state the same
                    // way the bit was computed.
                    mAirBoxInfo.setPm2P5Sta(mAirBoxInfo.getPm2P5Sta() == 1 ? 0 : 1);
                }

                @Override
                public void fail() {
                    mGreeXFJAirBoxSetView.initView();
                }
            });
        }
    }

    //获取主清新空气盒编号
    private synchronized int MainAirBoxId() {
        // Returns the index of the first box whose gasMas is 1, or -1 when there is none;
        // synchronized because the refresh thread edits the list.
        for (int i = 0; i < mGreeDoXFJInfoEntity.getmAirInfoList().size(); i++) {
            if (mGreeDoXFJInfoEntity.getmAirInfoList().get(i).getGasMas() == 1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A name is accepted only if it is non-null and not blank, has at most 6 characters once
     * spaces are removed, has no ASCII digit, and has no character from the punctuation class.
     */
    public boolean isNameLegal(String name) {
        // Spaces are removed only for the length count. Example: "Living Rm" counts 8 and is
        // rejected.
        if (name == null || "".equals(name.trim()) || name.replace(" ", "").length() > 6)
            return false;
        char[] chars = name.toCharArray();
        // Any single ASCII digit rejects the name. Example: "Room1" fails here.
        for (char c : chars) {
            if (c >= '0' && c <= '9') {
                return false;
            }
        }
        // The class lists both ASCII and full-width punctuation; each character is tested alone,
        // so any one match rejects the name.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：“”’。，、？_]";
        Pattern pattern = Pattern.compile(regEx);
        for (int i = 0; i < name.length(); i++) {
            if (pattern.matcher(String.valueOf(name.charAt(i))).matches())
                return false;
        }
        return true;
    }

    /**
     * Maps GasN to the preferences key for that box's name: index 0 uses the bare key, and 1 to 4
     * add a suffix.
     */
    public String GasN2String() {
        String string = "EDITNAME";
        switch (GasN) {
            case 0:
                string = "EDITNAME";
                break;
            case 1:
                string = "EDITNAME_1";
                break;
            case 2:
                string = "EDITNAME_2";
                break;
            case 3:
                string = "EDITNAME_3";
                break;
            case 4:
                string = "EDITNAME_4";
                break;
            // Indexes outside 0 to 4 fall back to the key for box 0.
            default:
                break;
        }
        return string;
    }

    /**
     * Sums gasAvail * 2^i over every listed box except GasN, giving the mask without this box's
     * bit so the caller can add its new value. Example: [1,1,0] with GasN 0 gives 2.
     */
    private synchronized int builtUpGasAvail() {
        int GasAvail = 0;

        for (int i = 0; i < mGreeDoXFJInfoEntity.getmAirInfoList().size(); i++) {
            if (i != GasN) {
                GasAvail = (int) (GasAvail + mGreeDoXFJInfoEntity.getmAirInfoList().get(i).getGasAvail() * Math.pow(2, i));
            }
        }
        Log.i("hlp", "fragment--GasAvail==" + GasAvail);
        return GasAvail;
    }

    /**
     * Same bit packing as builtUpGasAvail, applied to each other box's gasLED.
     */
    private synchronized int builtUpGasLED() {
        int GasLED = 0;
        for (int i = 0; i < mGreeDoXFJInfoEntity.getmAirInfoList().size(); i++) {
            if (i != GasN) {
                GasLED = (int) (GasLED + mGreeDoXFJInfoEntity.getmAirInfoList().get(i).getGasLED() * Math.pow(2, i));
            }
        }
        Log.i("hlp", "fragment--GasLED==" + GasLED);
        return GasLED;
    }

    /**
     * Same bit packing, applied to each other box's gasMod; night light and breathing both use it
     * to keep the other boxes' modes.
     */
    private synchronized int builtUpGasMod() {
        int GasMod = 0;

        for (int i = 0; i < mGreeDoXFJInfoEntity.getmAirInfoList().size(); i++) {
            if (i != GasN) {
                GasMod = (int) (GasMod + mGreeDoXFJInfoEntity.getmAirInfoList().get(i).getGasMod() * Math.pow(2, i));
            }
        }
        Log.i("hlp", "fragment--GasMod==" + GasMod);
        return GasMod;
    }

    /**
     * Same bit packing, applied to each other box's pm2P5Sta; this one writes nothing to the log.
     */
    private synchronized int builtUpPM2P5Sta() {
        int PM2P5Sta = 0;

        for (int i = 0; i < mGreeDoXFJInfoEntity.getmAirInfoList().size(); i++) {
            if (i != GasN) {
                PM2P5Sta = (int) (PM2P5Sta + mGreeDoXFJInfoEntity.getmAirInfoList().get(i).getPm2P5Sta() * Math.pow(2, i));
            }
        }
        return PM2P5Sta;
    }

    /**
     * 开启定时刷新查询信息定时器
     */
    public void startRefreshGreeXfjInfoTimer() {
        // Starts at most one poller: a second call while a thread exists does nothing.
        if (mRefreshGreeXfjAirBoxInfoThread == null) {
            mShouldRefresh = true;
            mRefreshGreeXfjAirBoxInfoThread = new RefreshGreeXFJAirBoxInfoThread();
            mRefreshGreeXfjAirBoxInfoThread.start();
        }
    }

    /**
     * 停止定时刷新查询信息定时器
     */
    public void stopRefreshGreeXfjInfoTimer() {
        // Stops the poller by clearing the flag and interrupting any sleep. Setting the field to
        // null also ends the loop's identity check, so a later start creates a new thread.
        if (mRefreshGreeXfjAirBoxInfoThread != null) {
            mShouldRefresh = false;
            mRefreshGreeXfjAirBoxInfoThread.interrupt();
            mRefreshGreeXfjAirBoxInfoThread = null;
        }
    }

    /**
     * Polls each box's state about every five seconds, plus 300 ms per box, and writes the results
     * into the shared list.
     */
    class RefreshGreeXFJAirBoxInfoThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The identity check stops an older thread once a newer one has been started, even
            // while mShouldRefresh is true again.
            while (mShouldRefresh && mRefreshGreeXfjAirBoxInfoThread == this) {
                QueryXFJInfoParamEntity query = new QueryXFJInfoParamEntity();
                query.setMac(mSubDeviceEntity.getSubMac());
                // One query object is reused for all boxes; only gasN changes between calls, and
                // queryAirBoxInfo serializes it right away.
                query.getCols().add(GreeXFJFiledInfoEntity.gasQ);
                query.getCols().add(GreeAirBoxFieldInfoEntity.gasAvail);
                query.getCols().add(GreeAirBoxFieldInfoEntity.temSor);
                query.getCols().add(GreeAirBoxFieldInfoEntity.humSor);
                query.getCols().add(GreeAirBoxFieldInfoEntity.pm2P5);
                query.getCols().add(GreeAirBoxFieldInfoEntity.co2);
                query.getCols().add(GreeAirBoxFieldInfoEntity.airQu);
                query.getCols().add(GreeAirBoxFieldInfoEntity.gasLED);
                query.getCols().add(GreeAirBoxFieldInfoEntity.gasMod);
                query.getCols().add(GreeAirBoxFieldInfoEntity.gasMas);
                query.getCols().add(GreeAirBoxFieldInfoEntity.pm2P5Sta);
                query.getCols().add(GreeAirBoxFieldInfoEntity.sorErr);
                query.getCols().add(GreeAirBoxFieldInfoEntity.commErr);

                // Boxes are queried in index order 0 to GasQ-1, so a box missing from the list is
                // appended right after the one before it.
                if (GasQ >= 1) {
                    query.setGasN(0);
                    queryAirBoxInfo(query, 0);
                }
                if (GasQ >= 2) {
                    query.setGasN(1);
                    queryAirBoxInfo(query, 1);
                }
                if (GasQ >= 3) {
                    query.setGasN(2);
                    queryAirBoxInfo(query, 2);
                }
                if (GasQ >= 4) {
                    query.setGasN(3);
                    queryAirBoxInfo(query, 3);
                }
                // At most five boxes are polled; a GasQ above 5 polls none of index 4 and beyond.
                if (GasQ == 5) {
                    query.setGasN(4);
                    queryAirBoxInfo(query, 4);
                }
                // When no control command is in progress, notifies the view through RUNONUI_CODE
                // with empty text after each cycle.
                if (!mControlUnit.mInControl) {
                    mGreeXFJAirBoxSetView.setViewText(RUNONUI_CODE, "");
                }
                // An interrupt from stop ends the sleep early; the exception is logged and the
                // loop condition then ends the thread.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one encrypted state query for box i and merges a valid reply into the box list; every
     * failure is logged or ignored, so polling goes on.
     */
    private void queryAirBoxInfo(QueryXFJInfoParamEntity query, int i) {
        String pack = DecryptUtil.Encrypt(gson.toJson(query), mSubDeviceEntity.getMainDevice().getPublicKey());
        PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
        packInfoParam.setPack(pack);
        packInfoParam.setI(0);
        packInfoParam.setTcid(mSubDeviceEntity.getMainDevice().getCid());
        packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
        packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
        PackInfoResultEntity result = null;
        try {
            // Pauses before each box's request; if stop ran during the pause, it returns without
            // sending.
            Thread.sleep(300);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (!mShouldRefresh) {
            return;
        }
        try {
            result = GreeApplaction.mGreeNetWorkUtil.sendData(mSubDeviceEntity.getMac(),
                    mSubDeviceEntity.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
            // Drops this reply once after a successful command, so the optimistic local toggle
            // isn't overwritten, then clears the flag.
            if (mSkipRefresh) {
                mSkipRefresh = false;
                return;
            }
            if (result != null) {
                String data;
                if (result.getI() == 0) {
                    data = DecryptUtil.Decrypt(result.getPack(), mSubDeviceEntity.getMainDevice().getPublicKey());
                } else {
                    data = DecryptUtil.Decrypt(result.getPack(), "<GENERIC_DEVICE_KEY>");
                }
                if (data != null) {
                    QueryDeviceStateResultEntity<?> stateResult = JSON.parseObject(data,
                            QueryDeviceStateResultEntity.class);
                    // Only status 200 is applied. Replies that arrive while a control command is
                    // running are discarded so the UI doesn't switch back during the command.
                    if (stateResult != null && stateResult.getR() == 200) {
                        if (mControlUnit.mInControl) {
                            return;
                        }
                        // Locks the presenter, the same lock the toggle callbacks and mask
                        // builders use for the list.
                        synchronized (this) {
                            // When the list size equals i, this box is new: parse it using
                            // mAirBoxInfo as the base, append it, and make it current if it is box
                            // GasN.
                            if (mGreeDoXFJInfoEntity.getmAirInfoList().size() == i) {
                                GreeDoAirBoxInfoEntity mGreeDoAirBoxInfoEntity = GreeAirBoxFieldInfoEntity.parseDataToAirInfo(stateResult.getCols(),
                                        stateResult.getDat(), mAirBoxInfo);
                                if (i == GasN) {
                                    mAirBoxInfo = mGreeDoAirBoxInfoEntity;
                                }
                                mGreeDoXFJInfoEntity.getmAirInfoList().add(mGreeDoAirBoxInfoEntity);
                            } else if (mGreeDoXFJInfoEntity.getmAirInfoList().size() > i) {
                                // An existing entry is updated in place from its own previous
                                // values. mAirBoxInfo is then pointed at list entry GasN, which
                                // throws if GasN is past the end and is caught below.
                                mGreeDoXFJInfoEntity.getmAirInfoList().set(i,
                                        GreeAirBoxFieldInfoEntity.parseDataToAirInfo(
                                                stateResult.getCols(), stateResult.getDat(),
                                                mGreeDoXFJInfoEntity.getmAirInfoList().get(i)));
                                mAirBoxInfo = mGreeDoXFJInfoEntity.getmAirInfoList().get(GasN);
                            }
                            // Stores the updated info back on the sub-device so other code reading
                            // that entity sees the polled state.
                            mSubDeviceEntity.setGreeXfjInfo(mGreeDoXFJInfoEntity);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
