/*
 * Shows one sensor attached to a hub device and lets the user rename it, switch its two alarm
 * modes, pick a state-change delay, open detail screens and delete it. The sensor arrives as a
 * serialized S1SensorInfo extra, and the hub comes from GreeApplaction.mControlDevice. The set,
 * query and delete commands are built as bytes by BLNetworkDataParse and sent through
 * NewModuleNetUtil, each with its own progress dialog, and the screen is updated in the callback.
 * initView is the one place that redraws from mS1SensorInfo, and every path here that changes that
 * field calls it afterwards. Deletion first runs GetIftttInfoTask, which asks the hub for its
 * automation tasks and a cloud service for the sensors each task uses, and warns before removing a
 * sensor that is still listed.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1IFTTT;
import cn.com.broadlink.blnetworkdataparse.S1SensorDelayInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorProtect;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.BLAesHttpAccessor;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.S1CloudIftttInfoEntity;
import com.talveren.smarthome.entity.S1GetIftttInfoParamEntity;
import com.talveren.smarthome.entity.S1GetIftttInfoResultEntity;
import com.talveren.smarthome.entity.S1IftttSensorInfoEntity;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class S1SensorInfoActivity extends TitleActivity {
    /**
     * Parser used only by GetIftttInfoTask. It and mBlNetworkDataParse are both taken from
     * BLNetworkDataParse.getInstance() in onCreate.
     */
    private BLNetworkDataParse mBlEairDataParse;
    /**
     * Builds the delete, delay and protect commands and parses their replies.
     */
    private BLNetworkDataParse mBlNetworkDataParse;
    private RelativeLayout    mSensorNameLayout;
    private TextView          mSensorNameView;
    private LinearLayout      mWarningLayout;
    private ImageView         mBtnOutHomeWarning;
    private ImageView         mBtnAtHomeWarning;
    private RelativeLayout    mSetSensorStateChangeDelayLayout;
    private TextView          mSensorStateChangeDelayView;
    private RelativeLayout    mMoreInfoLayout;
    private RelativeLayout    mDeviceInfoLayout;
    private Button            mDeleteButton;

    /**
     * Shared sender for the delete, delay, query and protect commands. Each call passes its own
     * callback, and each callback owns its own progress dialog.
     */
    private NewModuleNetUtil  mNewModuleNetUnit;
    /**
     * Hub that every command is sent to. It is read once from the static
     * GreeApplaction.mControlDevice, so it must be set before this screen opens.
     */
    private ManageDeviceEntity mDevice;

    /**
     * Sensor being shown. It is read from the "INTENT_ACTION" extra, replaced by results from the
     * name and device-info screens, patched in place by setProtect, and handed back to the caller
     * in back(). It must be non-null by the time onCreate reaches queryDelay, which reads its
     * index without a check.
     */
    private S1SensorInfo      mS1SensorInfo;

    /**
     * Labels from s1_sensor_state_change_delay_array. They are the choices in the delay dialog,
     * and after a successful set, the entry at the chosen position becomes the delay view's text.
     */
    private String[]          mDelayArray;
    /**
     * Set to true by GetIftttInfoTask when a cloud task lists this sensor. Nothing here sets it
     * back to false, so after one match every later delete tap in this screen shows the warning.
     */
    private boolean           isExist  = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before setListener and initView, because both use the views it fills
        // in. queryDelay only starts the request, so its reply fills the delay text after initView
        // has drawn the rest.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s1_sensor_info_layout);
        setBackVisible();
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        this.mBlEairDataParse = BLNetworkDataParse.getInstance();
        this.mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        this.mNewModuleNetUnit = new NewModuleNetUtil();
        // The same "INTENT_ACTION" key carries the sensor to every child screen and back from
        // them.
        this.mS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");
        this.mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        // Loaded before the listeners can fire, because both the dialog and setDelay index into
        // it.
        this.mDelayArray = this.getResources().getStringArray(R.array.s1_sensor_state_change_delay_array);
        this.findView();
        this.setListener();
        this.queryDelay();
        this.initView();
    }

    private void findView() {
        this.mSensorNameLayout = (RelativeLayout) this.findViewById(R.id.sensor_name_layout);
        this.mSensorNameView = (TextView) this.findViewById(R.id.sensor_name_view);
        this.mWarningLayout = (LinearLayout) this.findViewById(R.id.warning_layout);
        this.mBtnOutHomeWarning = (ImageView) this.findViewById(R.id.btn_out_home_warning);
        this.mBtnAtHomeWarning = (ImageView) this.findViewById(R.id.btn_at_home_warning);
        this.mSetSensorStateChangeDelayLayout = (RelativeLayout) this
                .findViewById(R.id.state_change_delay_layout);
        this.mSensorStateChangeDelayView = (TextView) this.findViewById(R.id.state_change_delay_view);
        this.mMoreInfoLayout = (RelativeLayout) this.findViewById(R.id.more_info_layout);
        this.mDeviceInfoLayout = (RelativeLayout) this.findViewById(R.id.device_info_layout);
        this.mDeleteButton = (Button) this.findViewById(R.id.btn_delete);
    }

    private void setListener() {
        this.mSensorNameLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", S1SensorInfoActivity.this.mS1SensorInfo);
                intent.setClass(S1SensorInfoActivity.this, S1EditSensorNameActivity.class);
                // Request code 1 is matched in onActivityResult, which takes the edited sensor
                // back from the result intent.
                S1SensorInfoActivity.this.startActivityForResult(intent, 1);
            }
        });
        this.mBtnOutHomeWarning.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Protect is read as in initView: 2 or 3 lights the out-home switch, and 1 or 3
                // lights the at-home switch. This click sends 3→1, 2→0, 1→3 and anything else→2.
                // mS1SensorInfo is not changed here; setProtect updates it from the device reply.
                if (S1SensorInfoActivity.this.mS1SensorInfo != null) {
                    if (S1SensorInfoActivity.this.mS1SensorInfo.getProtect() == 3) {
                        S1SensorInfoActivity.this.setProtect(S1SensorInfoActivity.this.mS1SensorInfo.getIndex(), 1);
                    } else if (S1SensorInfoActivity.this.mS1SensorInfo.getProtect() == 2) {
                        S1SensorInfoActivity.this.setProtect(S1SensorInfoActivity.this.mS1SensorInfo.getIndex(), 0);
                    } else if (S1SensorInfoActivity.this.mS1SensorInfo.getProtect() == 1) {
                        S1SensorInfoActivity.this.setProtect(S1SensorInfoActivity.this.mS1SensorInfo.getIndex(), 3);
                    } else {
                        S1SensorInfoActivity.this.setProtect(S1SensorInfoActivity.this.mS1SensorInfo.getIndex(), 2);
                    }
                }
            }
        });
        this.mBtnAtHomeWarning.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // At-home click mapping: 3→2, 1→0, 2→3, and anything else (including 0) →1. The
                // device reply decides the final state, not the value sent.
                if (S1SensorInfoActivity.this.mS1SensorInfo != null) {
                    if (S1SensorInfoActivity.this.mS1SensorInfo.getProtect() == 3) {
                        S1SensorInfoActivity.this.setProtect(S1SensorInfoActivity.this.mS1SensorInfo.getIndex(), 2);
                    } else if (S1SensorInfoActivity.this.mS1SensorInfo.getProtect() == 1) {
                        S1SensorInfoActivity.this.setProtect(S1SensorInfoActivity.this.mS1SensorInfo.getIndex(), 0);
                    } else if (S1SensorInfoActivity.this.mS1SensorInfo.getProtect() == 2) {
                        S1SensorInfoActivity.this.setProtect(S1SensorInfoActivity.this.mS1SensorInfo.getIndex(), 3);
                    } else {
                        S1SensorInfoActivity.this.setProtect(S1SensorInfoActivity.this.mS1SensorInfo.getIndex(), 1);
                    }
                }
            }
        });
        this.mSetSensorStateChangeDelayLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The chosen position decides both the delay values sent and the label shown on
                // success.
                BLListAlert.showAlert(S1SensorInfoActivity.this, S1SensorInfoActivity.this.getString(R.string.please_choose),
                        S1SensorInfoActivity.this.mDelayArray, new BLListAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                // One slot per sub-entry position, and entries whose master flag
                                // is not 1 keep 0. Position 0 sends 30 to each master slot, and
                                // any other position sends 360. For example, subs with masters
                                // [1,0] and choice 1 give {360,0,0,0}.
                                int[] delays = new int[4];
                                for (int i = 0; i < S1SensorInfoActivity.this.mS1SensorInfo.getSub().size(); i++) {
                                    if (S1SensorInfoActivity.this.mS1SensorInfo.getSub().get(i).getMaster() == 1) {
                                        if (whichButton == 0) {
                                            delays[i] = 30;
                                        } else {
                                            delays[i] = 360;
                                        }
                                    }
                                }
                                // The command targets this sensor's index. setDelay changes the
                                // label only when the hub replies with code 0.
                                byte[] data = S1SensorInfoActivity.this.mBlNetworkDataParse
                                        .s1SetSensorDelay((int) S1SensorInfoActivity.this.mS1SensorInfo.getIndex(), delays);
                                S1SensorInfoActivity.this.setDelay(data, whichButton);
                            }
                        });
            }
        });
        this.mMoreInfoLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", S1SensorInfoActivity.this.mS1SensorInfo);
                intent.setClass(S1SensorInfoActivity.this, S1SensorMoreInfoActivity.class);
                // Started without a request code, so nothing comes back from this screen into
                // onActivityResult.
                S1SensorInfoActivity.this.startActivity(intent);
            }
        });
        this.mDeviceInfoLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", S1SensorInfoActivity.this.mS1SensorInfo);
                intent.setClass(S1SensorInfoActivity.this, S1SensorDeviceInfoActivity.class);
                // Request code 2 makes onActivityResult replace mS1SensorInfo with the sensor
                // returned by the device-info screen.
                S1SensorInfoActivity.this.startActivityForResult(intent, 2);
            }
        });
        this.mDeleteButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Deletion always goes through the automation check first rather than sending the
                // delete command directly.
                S1SensorInfoActivity.this.checkIsIftttContainsThisSensor();
            }
        });
    }

    private void checkIsIftttContainsThisSensor() {
        new GetIftttInfoTask().execute();
    }

    private void deleteSensor() {
        // Sends the removal command for this sensor's index. On code 0 it opens S1HomeActivity and
        // finishes this screen, so back() does not run and no result is handed to the caller. A
        // null result shows a network error, and other codes show the parsed message.
        this.mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, this.mDevice,
                this.mBlNetworkDataParse.s1DeleteOldSensor(this.mS1SensorInfo.getIndex()), new AsyncTaskCallBack() {
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        this.myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
                        this.myProgressDialog.setMessage(R.string.deleting);
                        this.myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        this.myProgressDialog.dismiss();
                        if (resultData == null) {
                            CommonUtil.toastShow(S1SensorInfoActivity.this, R.string.err_network);
                        } else if (resultData.resultCode == 0) {
                            Intent intent = new Intent();
                            intent.setClass(S1SensorInfoActivity.this, S1HomeActivity.class);
                            S1SensorInfoActivity.this.startActivity(intent);
                            S1SensorInfoActivity.this.finish();
                        } else {
                            CommonUtil.toastShow(S1SensorInfoActivity.this,
                                    ErrCodeParseUtil.parser(S1SensorInfoActivity.this, resultData.resultCode));
                        }
                    }
                });
    }

    /**
     * doInBackground calls sendData and the HTTP accessor directly and waits for their results, so
     * this work runs off the UI thread. onPostExecute then decides between warning, error and
     * deletion.
     */
    private class GetIftttInfoTask extends AsyncTask<Void, Void, SendDataResultInfo> {
        MyProgressDialog myProgressDialog;

        @Override
        public void onPreExecute() {
            this.myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
            this.myProgressDialog.setMessage(R.string.deleting);
            this.myProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            byte[] refreshData = S1SensorInfoActivity.this.mBlEairDataParse.s1GetIfttt();
            // Asks the hub for its automation list. A null result or a non-zero code is returned
            // unchanged, so onPostExecute can report it.
            SendDataResultInfo resultData = GreeApplaction.mBlNetworkUnit.sendData(
                    S1SensorInfoActivity.this.mDevice.getMac(), refreshData, 1, 3, 2);
            if (resultData == null || resultData.resultCode != 0) {
                return resultData;
            }
            ArrayList<S1IFTTT> s1iftttList = S1SensorInfoActivity.this.mBlEairDataParse
                    .s1ParseIftttList(resultData.data);
            if (s1iftttList != null) {
                for (int i = 0; i < s1iftttList.size(); i++) {
                    // One cloud request is made per task: the task's id from the hub is converted
                    // by CommonUtil.parseData into the taskid sent in the request header entity.
                    S1GetIftttInfoParamEntity headerParam = new S1GetIftttInfoParamEntity();
                    headerParam
                            .setTaskid(CommonUtil.parseData(s1iftttList.get(i).getId()));
                    BLAesHttpAccessor mBlAesHttpAccessor = new BLAesHttpAccessor(S1SensorInfoActivity.this);
                    // The host comes from this template, filled in by CommonUtil.getDistrictUrl.
                    // The reply is decoded into S1GetIftttInfoResultEntity, and its code is
                    // checked just below.
                    S1GetIftttInfoResultEntity s1GetIftttInfoResult = mBlAesHttpAccessor.execute(
                            CommonUtil.getDistrictUrl("http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/downapp"),
                            headerParam, null, S1GetIftttInfoResultEntity.class);
                    // A failed cloud lookup on any task makes the whole task return null.
                    if (s1GetIftttInfoResult == null || s1GetIftttInfoResult.getCode() != 200) {
                        return null;
                    } else {
                        S1CloudIftttInfoEntity iftttInfo = s1GetIftttInfoResult.getData();
                        if (iftttInfo != null) {
                            // A sensor matches only when its product, device and vendor ids all
                            // equal this sensor's. The break leaves only the sensor loop, so the
                            // remaining tasks are still looked up.
                            for (S1IftttSensorInfoEntity s1IftttSensorInfo : iftttInfo
                                    .getSensorList()) {
                                if (s1IftttSensorInfo.getProduct_id() == S1SensorInfoActivity.this.mS1SensorInfo
                                        .getProduct_id()
                                        && s1IftttSensorInfo.getDevice_id() == S1SensorInfoActivity.this.mS1SensorInfo
                                                .getDevice_id()
                                        && s1IftttSensorInfo.getVendor_id() == S1SensorInfoActivity.this.mS1SensorInfo
                                                .getVendor_id()) {
                                    S1SensorInfoActivity.this.isExist = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Reaching here means the hub query succeeded and every cloud lookup returned code
            // 200, whether or not a match was found.
            return resultData;
        }

        @Override
        protected void onPostExecute(final SendDataResultInfo result) {
            super.onPostExecute(result);
            this.myProgressDialog.dismiss();
            // isExist is tested before the result. So a match found before a later failed lookup,
            // which returns null, still shows the warning. In that warning, button 0 deletes
            // anyway and any other button leaves the sensor in place.
            if (S1SensorInfoActivity.this.isExist) {
                BLAlert.showAlert(S1SensorInfoActivity.this, R.string.error_delete_sensor, new BLAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                        case 0:
                            S1SensorInfoActivity.this.deleteSensor();
                            break;
                        default:
                            break;
                        }

                    }
                });
            } else if (result == null) {
                CommonUtil.toastShow(S1SensorInfoActivity.this, R.string.err_network);
            } else if (result.resultCode != 0) {
                CommonUtil.toastShow(S1SensorInfoActivity.this,
                        ErrCodeParseUtil.parser(S1SensorInfoActivity.this, result.resultCode));
            } else {
                // No task lists the sensor and all lookups succeeded, so it is deleted without a
                // prompt.
                S1SensorInfoActivity.this.deleteSensor();
            }
        }

    }

    /**
     * item is the dialog position and indexes mDelayArray for the label. The label changes only
     * after code 0, so a failed set leaves the old text shown.
     */
    private void setDelay(byte[] data, final int item) {
        this.mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, this.mDevice, data,
                new AsyncTaskCallBack() {
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        this.myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
                        this.myProgressDialog.setMessage(R.string.setting);
                        this.myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        this.myProgressDialog.dismiss();
                        if (resultData == null) {
                            CommonUtil.toastShow(S1SensorInfoActivity.this, R.string.err_network);
                        } else if (resultData.resultCode == 0) {
                            CommonUtil.toastShow(S1SensorInfoActivity.this, R.string.set_success);
                            S1SensorInfoActivity.this.mSensorStateChangeDelayView
                                    .setText(S1SensorInfoActivity.this.mDelayArray[item]);
                        } else {
                            CommonUtil.toastShow(S1SensorInfoActivity.this,
                                    ErrCodeParseUtil.parser(S1SensorInfoActivity.this, resultData.resultCode));
                        }
                    }
                });
    }

    /**
     * Reads the per-slot delays from the hub and writes the master sub-entry's delay into the
     * delay view. Its dialog uses the same "setting" message as the set commands.
     */
    private void queryDelay() {
        this.mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, this.mDevice,
                this.mBlNetworkDataParse.s1QuerySensorDelayInfo((int) this.mS1SensorInfo.getIndex()),
                new AsyncTaskCallBack() {
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        this.myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
                        this.myProgressDialog.setMessage(R.string.setting);
                        this.myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        this.myProgressDialog.dismiss();
                        if (resultData == null) {
                            CommonUtil.toastShow(S1SensorInfoActivity.this, R.string.err_network);
                        } else if (resultData.resultCode == 0) {
                            S1SensorDelayInfo info = S1SensorInfoActivity.this.mBlNetworkDataParse
                                    .s1SensorDelayParse(resultData.data);
                            if (info != null) {
                                // Uses the same slot order as the set command: slot i belongs to
                                // sub entry i. If more than one entry is master, the text from the
                                // last one stays. If none is, the view is left unchanged.
                                for (int i = 0; i < S1SensorInfoActivity.this.mS1SensorInfo.getSub().size(); i++) {
                                    if (S1SensorInfoActivity.this.mS1SensorInfo.getSub().get(i).getMaster() == 1) {
                                        int delay = info.getDelays()[i];
                                        // Whole minutes are shown in minutes and other values in
                                        // seconds. So 360 shows as 6 with format_minute, 90 shows
                                        // as 90 with format_second, and 0 shows as 0 minutes.
                                        if (delay % 60 != 0) {
                                            S1SensorInfoActivity.this.mSensorStateChangeDelayView
                                                    .setText(String.format(
                                                            S1SensorInfoActivity.this.getString(R.string.format_second),
                                                            delay));
                                        } else {
                                            S1SensorInfoActivity.this.mSensorStateChangeDelayView
                                                    .setText(String.format(
                                                            S1SensorInfoActivity.this.getString(R.string.format_minute),
                                                            delay / 60));
                                        }
                                    }
                                }
                            }
                        } else {
                            CommonUtil.toastShow(S1SensorInfoActivity.this,
                                    ErrCodeParseUtil.parser(S1SensorInfoActivity.this, resultData.resultCode));
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and other codes leave the sensor and the view as they were.
        // Any OK result redraws, but only request codes 1 and 2 replace the sensor object.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1 || requestCode == 2) {
                this.mS1SensorInfo = (S1SensorInfo) data.getSerializableExtra("INTENT_ACTION");
            }
            this.initView();
        }
    }

    @Override
    public void back() {
        Intent intent = new Intent();
        intent.putExtra("INTENT_ACTION", this.mS1SensorInfo);
        setResult(RESULT_OK, intent);
        super.back();
    }

    /**
     * index is the sensor's index, narrowed to int for the command. protect is the full value for
     * both alarms, not a single switch.
     */
    private void setProtect(long index, int protect) {
        this.mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, this.mDevice,
                this.mBlNetworkDataParse.s1SetSensorProtect((int) index, protect), new AsyncTaskCallBack() {
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        this.myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
                        this.myProgressDialog.setMessage(R.string.setting);
                        this.myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        this.myProgressDialog.dismiss();
                        // A null reply shows the network error and a non-zero code shows its
                        // parsed message. Because of the outer test, only a null reply can reach
                        // the network-error branch.
                        if (resultData == null || resultData.resultCode != 0) {
                            if (resultData == null || resultData.resultCode == 0) {
                                CommonUtil.toastShow(S1SensorInfoActivity.this, R.string.err_network);
                            } else {
                                CommonUtil.toastShow(S1SensorInfoActivity.this,
                                        ErrCodeParseUtil.parser(S1SensorInfoActivity.this, resultData.resultCode));
                            }
                        } else {
                            // The hub's reply is parsed, and its value, not the one requested, is
                            // stored and drawn. If parsing returns null, the stored state and the
                            // switches stay as they were.
                            S1SensorProtect s1SensorProtect = S1SensorInfoActivity.this.mBlNetworkDataParse
                                    .s1ParseSensorProtect(resultData.data);
                            if (s1SensorProtect != null) {
                                S1SensorInfoActivity.this.mS1SensorInfo.setProtect(s1SensorProtect.getAttr());
                                S1SensorInfoActivity.this.initView();
                            }
                        }
                    }
                });
    }

    /**
     * Redraws from mS1SensorInfo and does nothing when it is null. It is safe to call repeatedly,
     * since each branch sets every view it touches.
     */
    private void initView() {
        if (this.mS1SensorInfo != null) {
            // The delay row is shown only for product ids 33 and 35. Other products hide it, so
            // the text queryDelay writes is not visible for them.
            if (this.mS1SensorInfo.getProduct_id() == 33 || this.mS1SensorInfo.getProduct_id() == 35) {
                this.mSetSensorStateChangeDelayLayout.setVisibility(View.VISIBLE);
            } else {
                this.mSetSensorStateChangeDelayLayout.setVisibility(View.GONE);
            }
            // Product ids 145 and 81 hide both the alarm switches and the more-info row, and their
            // protect value is not drawn.
            if (this.mS1SensorInfo.getProduct_id() == 145 || this.mS1SensorInfo.getProduct_id() == 81) {
                this.mWarningLayout.setVisibility(View.GONE);
                this.mMoreInfoLayout.setVisibility(View.GONE);
            } else {
                // protect acts as a two-bit value, with 3 combining the out-home and at-home
                // states. Any value other than 1, 2 or 3, including 0, draws both switches off.
                if (this.mS1SensorInfo.getProtect() == 2 || this.mS1SensorInfo.getProtect() == 3) {
                    this.mBtnOutHomeWarning.setBackgroundResource(R.drawable.switch_on);
                    ((TextView) this.findViewById(R.id.out_home_warning_word)).setText(R.string.label_away_alarm_turn_off);
                } else {
                    this.mBtnOutHomeWarning.setBackgroundResource(R.drawable.switch_off);
                    ((TextView) this.findViewById(R.id.out_home_warning_word)).setText(R.string.label_away_alarm_turn_on);
                }
                if (this.mS1SensorInfo.getProtect() == 1 || this.mS1SensorInfo.getProtect() == 3) {
                    this.mBtnAtHomeWarning.setBackgroundResource(R.drawable.switch_on);
                    ((TextView) this.findViewById(R.id.at_home_warning_word)).setText(R.string.label_home_alarm_turn_off);
                } else {
                    this.mBtnAtHomeWarning.setBackgroundResource(R.drawable.switch_off);
                    ((TextView) this.findViewById(R.id.at_home_warning_word)).setText(R.string.label_home_alarm_turn_on);
                }
            }
            try {
                // The name is stored as raw bytes and decoded as UTF-8. Every Java runtime
                // supports that charset, so the catch is not reached in practice. The decoded text
                // becomes both the white title and the name row.
                String name = new String(this.mS1SensorInfo.getName(), "utf-8");
                setTitle(name, R.color.white);
                this.mSensorNameView.setText(name);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
