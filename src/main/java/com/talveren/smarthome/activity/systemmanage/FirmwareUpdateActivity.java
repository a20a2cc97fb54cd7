/*
 * Shows a device's current firmware version, fetches the latest version for its firmware code from
 * the REST API, and lets the user install it. onCreate reads the device from the intent, attaches
 * VersionAdapter to the list and queries the device's version column. A reply containing "+"
 * yields a firmware code, which GetVersionListTask sends to the server; the server's reply
 * replaces mVersionList and refreshes the list. Tapping a row asks for confirmation, then runs
 * UpdateAsyncTask with that row's URL, which on success redraws the version label from the
 * device's new report. The title's right button opens FirmwareHighUpdateActivity for the same
 * device.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONAccessor;
import com.talveren.common.protocol.entity.GreeRetInfoEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDeviceUpdateParamEntity;
import com.talveren.smarthome.entity.GreeFirmwareVersionResultEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class FirmwareUpdateActivity extends TitleActivity {

    /**
     * Label for the device's current version, written only through initView.
     */
    private TextView mLcalVersion;
    private ListView mRemoteListView;
    private ManageDeviceEntity mControlDevice;
    /**
     * Adapter over mVersionList; it is attached before the version query starts, so the server
     * reply always has an adapter to notify.
     */
    private VersionAdapter mVersionAdapter;
    private final String TAG = "FirmwareUpdateActivity";
    /**
     * 线上固件列表
     */
    private List<GreeFirmwareVersionResultEntity> mVersionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_update_layout);
        setTitle(R.string.firmware_update);

        setBackVisible();

        // If this is null, queeyDomesticAcVersion skips the query and the version list stays
        // empty.
        mControlDevice = (ManageDeviceEntity) getIntent().getSerializableExtra("INTENT_DEVICE");

        findView();
        setListener();

        mVersionAdapter = new VersionAdapter();
        mRemoteListView.setAdapter(mVersionAdapter);

        queeyDomesticAcVersion();

    }

    private void findView() {
        mLcalVersion = (TextView) findViewById(R.id.firmware_version);
        mRemoteListView = (ListView) findViewById(R.id.version_listview);
    }

    private void setListener() {
        // Passes the device under the same "INTENT_DEVICE" key that the advanced screen reads in
        // its onCreate.
        setRightButtonOnClick(R.string.advance, new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                Intent intent = new Intent();
                intent.setClass(FirmwareUpdateActivity.this, FirmwareHighUpdateActivity.class);
                intent.putExtra("INTENT_DEVICE", mControlDevice);
                startActivity(intent);
            }
        });
        mRemoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mVersionList directly, which works because the adapter draws
                // its rows from that same list.
                updateHint( mVersionList.get(position).getUrl());
            }
        });
    }

    private void updateHint(final String url) {
        BLAlert.showAlert(FirmwareUpdateActivity.this, R.string.confim_udpate, new BLAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                // Only button index 0 starts the update; any other choice sends no request.
                if (whichButton == 0) {
                    new UpdateAsyncTask().execute(url);
                }

            }
        });
    }

    /**
     * 私有协议查询版本
     */
    private void queeyDomesticAcVersion() {
        // accesserDialog sends the version-column query for this device and reports back through
        // the success or fail callback.
        GreeNewProtocolPackControlUtil greeControlUnit = new GreeNewProtocolPackControlUtil(FirmwareUpdateActivity.this);
        QueryDeviceStateParamEntity deviceStateParam = new QueryDeviceStateParamEntity();
        if (mControlDevice != null) {
            deviceStateParam.setMac(mControlDevice.getMac());
            deviceStateParam.getCols().add(GreeAcFieldInfoEntity.deviceVersion);
            greeControlUnit.accesserDialog(mControlDevice, deviceStateParam, QueryDeviceStateResultEntity.class, new GreeNewProtocolPackControlUtil.ControlLister() {
                @Override
                public <T> void success(T t) {
                    try {
                        // Each parse step sits inside catches that ignore errors, so a malformed
                        // reply leaves the label and the list unchanged.
                        QueryDeviceStateResultEntity<?> queryDeviceStateResult = (QueryDeviceStateResultEntity<?>) t;
                        if (queryDeviceStateResult != null) {
                            for (int i = 0; i < queryDeviceStateResult.getCols().size(); i++) {
                                if (queryDeviceStateResult.getCols().get(i).equals(GreeAcFieldInfoEntity.deviceVersion)) {
                                    String hid = String.valueOf(queryDeviceStateResult.getDat().get(i));
                                    // A version with "+" is split: the part before "+" is the
                                    // firmware code for the server lookup, and the label shows the
                                    // text after the first "V" up to the last ".". For example,
                                    // "12345+V1.0.2" gives code "12345" and label "1.0". With no
                                    // "." the substring throws, the inner catch skips the label,
                                    // and the lookup still runs.
                                    if (hid.indexOf("+") != -1) {
                                        String firmwareCode = hid.substring(0, hid.indexOf("+"));
                                        // For a MAC starting with "b4430" and mid "60", one
                                        // specific reported code is replaced by a fixed one before
                                        // the lookup, and both values are logged. Every other
                                        // device uses the code as reported.
                                        if (mControlDevice.getMac().startsWith("b4430") && mControlDevice.getMid().equals("60")
                                                && firmwareCode.equals("36200100812")) {
                                            LogUtil.e(TAG,"wrong code:" + mControlDevice.getMac() + " " + mControlDevice.getMid() + " " + firmwareCode);
                                            firmwareCode = "36300000257";
                                            LogUtil.e(TAG,"correct code:"+firmwareCode );
                                        }

                                        try {
                                            initView(hid.substring(hid.indexOf("V") + 1, hid.lastIndexOf(".")));
                                        } catch (Exception e) {
                                        }
                                        new GetVersionListTask().execute(firmwareCode);
                                    } else {
                                        // Without "+", the whole string is shown and no server
                                        // lookup is made, so the list stays empty.
                                        initView(hid);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                    }
                }

                @Override
                public void fail() {
                }
            });
        }
    }

    private void initView(String mVersion) {

        // format_version receives the version text as its only argument.
        mLcalVersion.setText(getString(R.string.format_version, mVersion));
    }

    /**
     * Reads mVersionList directly, so each change to the list must be followed by
     * notifyDataSetChanged on the UI thread, as GetVersionListTask does.
     */
    class VersionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mVersionList.size();
        }

        @Override
        public GreeFirmwareVersionResultEntity getItem(int position) {
            return mVersionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row recycling: a new row is inflated and its child views cached in a ViewHolder
            // stored as the tag; a recycled row reuses the cached views.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.firmware_version_list_item_layout,
                        null);
                viewHolder.updateTime = (TextView) convertView
                        .findViewById(R.id.update_time);
                viewHolder.version = (TextView) convertView
                        .findViewById(R.id.version);
                viewHolder.bottomLine = convertView.findViewById(R.id.bottom_line);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each row shows the entry's ver field.
            viewHolder.version.setText(getItem(position).getVer());

            // The divider is hidden only on the last row. Both branches set visibility, because a
            // recycled view may still carry GONE from an earlier last position.
            if (position == mVersionList.size() - 1) {
                viewHolder.bottomLine.setVisibility(View.GONE);
            } else {
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView updateTime;
            TextView version;
            View bottomLine;
        }
    }

    /**
     * 在线查询机组最新版本
     */
    class GetVersionListTask extends AsyncTask<String, Void, GreeFirmwareVersionResultEntity> {

        @Override
        protected GreeFirmwareVersionResultEntity doInBackground(String... params) {
            // Sends a GET to the configured REST host with the firmware code in place of %1$s.
            // Code "12345", for example, requests the path /wifiModule/Lastversion/12345.
            JSONAccessor task = new JSONAccessor(FirmwareUpdateActivity.this, JSONAccessor.METHOD_GET);
            return task.execute(String.format(ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(), "/wifiModule/Lastversion/%1$s"), params[0]), null, GreeFirmwareVersionResultEntity.class);
        }

        @Override
        protected void onPostExecute(GreeFirmwareVersionResultEntity result) {
            super.onPostExecute(result);
            // Skips all UI work once the activity is finishing, since the request can outlive the
            // screen.
            if (!isFinishing()) {
                // A 200 reply is itself the single list entry and replaces any earlier one.
                // Otherwise the server's msg is toasted if present, and if not, a generic network
                // error is shown.
                if (result != null && result.getR() == 200) {
                    mVersionList.clear();
                    mVersionList.add(result);
                    mVersionAdapter.notifyDataSetChanged();
                } else if (result != null && result.getMsg() != null) {
                    LogUtil.e("pm", "firmware result:" + JSON.toJSONString(result));
                    CommonUtil.toastShow(FirmwareUpdateActivity.this, result.getMsg());
                } else {
                    CommonUtil.toastShow(FirmwareUpdateActivity.this, R.string.err_network);
                }
            }
        }
    }

    /**
     * Runs the same request and poll sequence as the advanced screen's task, but starts from a
     * list row's URL and, on success, also refreshes the version label from the reported version.
     */
    private class UpdateAsyncTask extends AsyncTask<String, Void, Void> {

        private int mResult;

        private MyProgressDialog myProgressDialog;

        private String hid;

        /**
         * Built in the constructor, so the task must be created on the UI thread; onPreExecute
         * shows the dialog and onPostExecute dismisses it.
         */
        public UpdateAsyncTask() {
            myProgressDialog = MyProgressDialog.createDialog(FirmwareUpdateActivity.this);
            myProgressDialog.setMessage(R.string.updating);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Encrypts the chosen URL into the update command with the device's public key and
            // addresses it to the device's cid on behalf of the current user.
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(new GreeDeviceUpdateParamEntity(params[0])), mControlDevice.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mControlDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            // This first send sits outside the try block, so an exception thrown here does not
            // become mResult = -1.
            PackInfoResultEntity packInfoResult = GreeApplaction.mGreeNetWorkUtil.sendData(mControlDevice.getMac(), mControlDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
            try {
                if (packInfoResult != null && !TextUtils.isEmpty(packInfoResult.getPack())) {
                    // Envelope codes other than 0 and 200 are kept as the result and later turned
                    // into a message by the error-code helper.
                    if (packInfoResult.getR() != 0 && packInfoResult.getR() != 200) {
                        mResult = packInfoResult.getR();
                    } else {
                        String retInfo;
                        // i == 0 decrypts with the device's public key and any other value with
                        // the fixed key string; the same rule is used for each poll reply.
                        if (packInfoResult.getI() == 0) {
                            retInfo = DecryptUtil.Decrypt(packInfoResult.getPack(), mControlDevice.getPublicKey());
                        } else {
                            retInfo = DecryptUtil.Decrypt(packInfoResult.getPack(), "PACK_KEY_PLACEHOLDER");
                        }
                        GreeRetInfoEntity greeRetInfoEntity = JSON.parseObject(retInfo, GreeRetInfoEntity.class);
                        if (greeRetInfoEntity != null && greeRetInfoEntity.getR() == 200) {

                            QueryDeviceStateParamEntity queryDeviceStateParam = new QueryDeviceStateParamEntity();
                            queryDeviceStateParam.setMac(mControlDevice.getMac());
                            queryDeviceStateParam.getCols().add(GreeAcFieldInfoEntity.deviceVersion);
                            packInfoParam.setPack(DecryptUtil.Encrypt(JSON.toJSONString(queryDeviceStateParam), mControlDevice.getPublicKey()));

                            // Once the device accepts, waits 5 s and then polls the version column
                            // up to 10 times at 3 s intervals: about 35 s at most, plus request
                            // time.
                            Thread.sleep(5000);

                            for (int i = 0; i < 10; i++) {
                                packInfoResult = GreeApplaction.mGreeNetWorkUtil.sendData(mControlDevice.getMac(), mControlDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
                                if (packInfoResult != null && !TextUtils.isEmpty(packInfoResult.getPack())) {
                                    if (packInfoResult.getR() != 0 && packInfoResult.getR() != 200) {
                                        mResult = packInfoResult.getR();
                                    } else {
                                        if (packInfoResult.getI() == 0) {
                                            retInfo = DecryptUtil.Decrypt(packInfoResult.getPack(), mControlDevice.getPublicKey());
                                        } else {
                                            retInfo = DecryptUtil.Decrypt(packInfoResult.getPack(), "PACK_KEY_PLACEHOLDER");
                                        }
                                        QueryDeviceStateResultEntity queryDeviceStateResult = JSON.parseObject(retInfo, QueryDeviceStateResultEntity.class);
                                        // A 200 reply either holds the version column, which ends
                                        // with 200 and hid set, or lacks it, which ends at once
                                        // with -1. Any other reply waits and retries.
                                        if (queryDeviceStateResult != null && queryDeviceStateResult.getR() == 200) {
                                            for (int j = 0; j < queryDeviceStateResult.getCols().size(); j++) {
                                                if (queryDeviceStateResult.getCols().get(j).equals(GreeAcFieldInfoEntity.deviceVersion)) {
                                                    hid = String.valueOf(queryDeviceStateResult.getDat().get(j));
                                                    mResult = 200;
                                                    return null;
                                                }
                                            }
                                            mResult = -1;
                                            return null;
                                        } else {
                                            mResult = -1;
                                        }
                                    }
                                } else {
                                    mResult = -1;
                                }
                                Thread.sleep(3000);
                            }
                            // All 10 polls passed without a usable version, so the result is -1
                            // whatever server code the last poll stored.
                            mResult = -1;
                        } else {
                            mResult = -1;
                        }
                    }
                } else {
                    mResult = -1;
                }
            } catch (Exception e) {
                // Any exception from decryption, parsing or the sleeps becomes -1.
                mResult = -1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            myProgressDialog.dismiss();
            // Shows update_ing rather than a final success. The label is then redrawn from hid
            // with the same split as the first query: the text between the first "V" and the last
            // "." when hid holds "+", or else the whole string.
            if (mResult == 200) {
                CommonUtil.toastShow(FirmwareUpdateActivity.this, R.string.update_ing);
                if (hid.indexOf("+") != -1) {
                    String firmwareCode = hid.substring(0, hid.indexOf("+"));
                    try {
                        initView(hid.substring(hid.indexOf("V") + 1, hid.lastIndexOf(".")));
                    } catch (Exception e) {
                    }
                } else {
                    initView(hid);
                }
            } else if (mResult == -1) {
                // -1 shows update_fail; any other value is a server code that the error-code
                // helper turns into a message.
                CommonUtil.toastShow(FirmwareUpdateActivity.this, R.string.update_fail);
            } else {
                GreeErrCodeEntity.showErrMessage(FirmwareUpdateActivity.this, mResult);
            }
        }
    }
}
