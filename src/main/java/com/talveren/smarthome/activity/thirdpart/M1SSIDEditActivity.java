/*
 * Edits one stored Wi-Fi entry of the controlled M1 device, or adds a new one, and saves the
 * device's whole network list. The caller passes the current list (INTENT_LIST), and for an edit
 * the entry (INTENT_ACTION) and its index (INTENT_INDEX, -1 meaning a new entry). Saving rebuilds
 * the list with the edited or new entry placed first and sends it with the "set-networkinfo"
 * command. On a 200 reply the updated list entity goes back to the caller with RESULT_OK.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talveren.common.entity.HttpBaseResultEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONScoketAccessor;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.M1APInfoEntity;
import com.talveren.smarthome.entity.M1GetAPInfoReslutEntity;
import com.talveren.smarthome.entity.M1SaveSSOIDParamEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * M1设备设置wifi
 */
public class M1SSIDEditActivity extends TitleActivity {
    /**
     * 符合路由名称
     */
    private EditText mSSIDView;
    /**
     * wifi密码
     */
    private EditText mPasswordView;
    /**
     * M1Socket连接util
     */
    private JSONScoketAccessor mJsonScoketAccessor;
    /**
     * ap路由list
     */
    private M1GetAPInfoReslutEntity mM1GetAPInfoReslut;
    /**
     * 修改ap信息下标
     */
    private int mPosition;
    /**
     * 修改点选择的ap
     */
    private M1APInfoEntity mM1APInfo;
    
    /**
     * The extras are read before initView, which fills the fields from the entry being edited.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1_ssid_edit_layout);    // 设置Activity对应的布局文件
        setBackVisible(R.drawable.m1_back, R.color.m1_orange); // 设置后退按钮
        setTitle(R.string.wifi_link);
        titleSytleWhite();
        mM1APInfo = (M1APInfoEntity) getIntent().getSerializableExtra("INTENT_ACTION");
        mM1GetAPInfoReslut = (M1GetAPInfoReslutEntity) getIntent().getSerializableExtra("INTENT_LIST");
        // An index of -1 marks add mode; setSSID branches on it.
        mPosition = getIntent().getIntExtra("INTENT_INDEX", -1);
        mJsonScoketAccessor = new JSONScoketAccessor(this, GreeCommonApplication.mBlNetworkUnit);
        
        findView();
        setListener();
        initView();
    }
    
    /**
     * 查找控件
     */
    private void findView() {
        mSSIDView = (EditText) findViewById(R.id.ssid_view);
        mPasswordView = (EditText) findViewById(R.id.password_view);
    }
    
    /**
     * 添加事件监听
     */
    private void setListener() {
        // 设置保存按钮事件
        setRightButtonOnClick(R.string.save, R.color.m1_orange, new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                setSSID();
            }
        });
    }
    
    /**
     * 保存ap信息
     */
    private void setSSID() {
        // Only the SSID is required; an empty password is sent as it is.
        if (TextUtils.isEmpty(mSSIDView.getText().toString())) { // 判断名称不能为空
            CommonUtil.toastShow(this, R.string.err_null_name);
        } else {
            List<M1APInfoEntity> networkinfo;
            final M1SaveSSOIDParamEntity saveParam = new M1SaveSSOIDParamEntity();
            saveParam.setCommand("set-networkinfo");
            if (mPosition == -1) { // 判断是新增的路由
                // Without the device's list the save would replace its stored networks.
                if (mM1GetAPInfoReslut == null) {
                    CommonUtil.toastShow(this, R.string.err_network);
                    return;
                }
                // New entries start with constatus 0 (not connected) and go first, ahead of the
                // copied entries. Example: existing [A, B] becomes [N, A, B].
                mM1APInfo = new M1APInfoEntity();
                mM1APInfo.setPsk(mPasswordView.getText().toString());
                mM1APInfo.setSsid(mSSIDView.getText().toString());
                mM1APInfo.setConstatus(0);
                networkinfo = new ArrayList<M1APInfoEntity>();
                // The entries are copied into a new list, so the stored entity is changed only
                // after the device accepts the save.
                networkinfo.addAll(mM1GetAPInfoReslut.getNetworkinfo());
                networkinfo.add(0, mM1APInfo);
                saveParam.setNetworkinfo(networkinfo);
            } else {
                // Edit mode: the passed entry takes the typed values.
                mM1APInfo.setPsk(mPasswordView.getText().toString()); // 设置wifi密码
                mM1APInfo.setSsid(mSSIDView.getText().toString());    // 设置路由ssid
                networkinfo = new ArrayList<M1APInfoEntity>();
                networkinfo.addAll(mM1GetAPInfoReslut.getNetworkinfo());
                // The old entry is removed by index and the edited one is inserted first. Example:
                // editing index 2 of [A, B, C] gives [C', A, B].
                networkinfo.remove(mPosition);
                networkinfo.add(0, mM1APInfo);
                saveParam.setNetworkinfo(networkinfo);
            }
            mJsonScoketAccessor.setProgressDialogMessage(R.string.saving);
            // The request goes to the application-wide selected device.
            mJsonScoketAccessor.execute(
                    (ManageDeviceEntity) GreeApplaction.mControlDevice, saveParam, HttpBaseResultEntity.class, new JSONScoketAccessor.AccessListener() {

                        @Override
                        public <T> void complete(T resultObject) {
                            HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;
                            
                            if (result != null && result.getCode() == 200) {
                                // The accepted list is stored into the entity before it is
                                // returned, so the list screen redraws from what the device now
                                // holds.
                                mM1GetAPInfoReslut.setNetworkinfo(saveParam.getNetworkinfo());
                                Intent intent = new Intent();
                                intent.putExtra("INTENT_LIST", mM1GetAPInfoReslut);
                                setResult(Activity.RESULT_OK, intent);
                                back();
                                CommonUtil.toastShow(M1SSIDEditActivity.this, R.string.save_success);
                            } else {
                                // A null or non-200 reply keeps the screen open with the fields as
                                // typed, so the user can retry.
                                CommonUtil.toastShow(M1SSIDEditActivity.this, R.string.err_network);
                            }
                        }
                    });
        }
    }
    
    /**
     * 初始化View
     */
    private void initView() {
        // In add mode no entry is passed, so both fields stay empty.
        if (mM1APInfo != null) {
            mSSIDView.setText(mM1APInfo.getSsid()); // 设置ap路由
            mPasswordView.setText(mM1APInfo.getPsk());
        }
    }
}
