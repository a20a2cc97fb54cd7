/*
 * Lets the user switch the plug's phone-charge protection on or off and save it. The enable button
 * only flips the local isEnable flag and its background; the save button in the title bar calls
 * setEleProtect. That method builds a device command, sends it through NewModuleNetUtil, and only
 * after the device reports result code 0 writes the choice to the local database under the device
 * MAC and closes the screen.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.dao.SpminiPhoneChargeDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SpminiPhoneChargeEntity;
import com.talveren.smarthome.view.MyProgressDialog;

import java.sql.SQLException;

public class SpMiniV2PhoneChargeEditActivity extends TitleActivity {

    private ManageDeviceEntity mControldDevice;
    private Button mBtnEnable;
    /**
     * Starts false each time the screen opens; it is not read from the stored record.
     */
    private boolean isEnable = false;

    private BLNetworkDataParse mBroadLinkNetworkData;
    /**
     * Created lazily on the first successful send and reused after that.
     */
    private SpminiPhoneChargeDataDao mSpminiPhoneChargeDataDao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_mini_phone_charge_edit_layout);

        setBackVisible(0, R.color.black, R.string.cancel);
        setTitle(R.string.timer_phone_charge, R.color.white);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        setRightButtonTextColor(Color.BLACK);

        mControldDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
        findView();
        setListener();

    }

    private void findView() {
        mBtnEnable = (Button) findViewById(R.id.enable_button);
    }

    private void setListener() {
        mBtnEnable.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Each tap toggles the flag and sets the matching background; nothing is sent
                // until save is pressed.
                if (isEnable) {
                    isEnable = false;
                    mBtnEnable.setBackgroundResource(R.drawable.switch_off);
                } else {
                    isEnable = true;
                    mBtnEnable.setBackgroundResource(R.drawable.switch_on);
                }
            }
        });

        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                setEleProtect();
            }
        });
    }

    private void setEleProtect() {
        byte[] sendData = null;
        // Flag 1 enables and 0 disables; both pass 3 * 60 * 60 = 10800 seconds, the same value
        // that is stored below.
        if(isEnable){
            sendData = mBroadLinkNetworkData.spminiSetEleProtect(1, 3 * 60 * 60);
        }else{
            sendData = mBroadLinkNetworkData.spminiSetEleProtect(0, 3 * 60 * 60);
        }
        NewModuleNetUtil netUtil = new NewModuleNetUtil();
        // The callback shows a progress dialog before the send, and onPostExecute dismisses it and
        // handles the device reply.
        netUtil.sendData(GreeCommonApplication.mBlNetworkUnit, mControldDevice, sendData, new AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(SpMiniV2PhoneChargeEditActivity.this);
                myProgressDialog.setMessage(R.string.setting);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {

                myProgressDialog.dismiss();
                if (resultData != null) {
                    // Result code 0 means success; only then is the local record changed.
                    if (resultData.resultCode == 0) {
                        try {
                            if(mSpminiPhoneChargeDataDao == null){
                                mSpminiPhoneChargeDataDao = new SpminiPhoneChargeDataDao(getHelper());
                            }
                            // Reuses the record found for this MAC or starts a new one, then
                            // createOrUpdate writes it.
                            SpminiPhoneChargeEntity spminiPhoneChargeData = mSpminiPhoneChargeDataDao.querySpminiPhoneChargeByMac(mControldDevice.getMac());
                            if(spminiPhoneChargeData == null){
                                spminiPhoneChargeData = new SpminiPhoneChargeEntity();
                            }
                            spminiPhoneChargeData.setMac(mControldDevice.getMac());
                            spminiPhoneChargeData.setSetEleProtect(isEnable);
                            spminiPhoneChargeData.setEleProtectTime(10800);
                            mSpminiPhoneChargeDataDao.createOrUpdate(spminiPhoneChargeData);
                            // back() runs only after the write succeeds; a SQLException is printed
                            // and the screen stays open.
                            back();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-zero code is turned into a message by ErrCodeParseUtil, while a
                        // null reply shows the generic network error.
                        CommonUtil.toastShow(SpMiniV2PhoneChargeEditActivity.this, ErrCodeParseUtil.parser(SpMiniV2PhoneChargeEditActivity.this, resultData.resultCode));
                    }
                } else {
                    CommonUtil.toastShow(SpMiniV2PhoneChargeEditActivity.this, R.string.err_network);
                }
            }
        });

    }
}
