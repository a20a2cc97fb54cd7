/*
 * Shows and toggles three on/off settings of the controlled M1 device (TF share, sleep mode and
 * voice reminder), and links to the firmware-update and SSID-list screens. onCreate takes the
 * device from GreeApplaction.mControlDevice along with its cached query result. Every toggle reads
 * that cached result to work out the flipped value, and initView draws the switches from it. Each
 * toggle sends a command through the one JSONScoketAccessor and writes the new value into the
 * cache only when the reply code is 200, then redraws. onResume asks the device for its network
 * info, shows the connected SSID and keeps the reply for the SSID-list screen.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.talveren.smarthome.entity.M1BaseCommandParamEntity;
import com.talveren.smarthome.entity.M1GetAPInfoReslutEntity;
import com.talveren.smarthome.entity.M1QueryDeviceInfoResultEntity;
import com.talveren.smarthome.entity.M1SetVoiceParamEntity;

/**
 * M1 More Setting
 */
public class M1MoreSetActivity extends TitleActivity {
    private ManageDeviceEntity mControlDevice;
    private JSONScoketAccessor mJsonScoketAccessor;
    private RelativeLayout mFirmwareUpdateLayout, mSSIDLayout;
    private LinearLayout mTFShareHintLayout;
    private TextView mTFHintView,mLinkSSIDView;
    private View mTFShareLineView;
    private ImageView mTFShareEnableView, mVoicePromptView, mSleepModeView;
    /**
     * Cached device state read by all toggles and by initView; this screen changes it only after a
     * successful command and never queries it again.
     */
    private M1QueryDeviceInfoResultEntity mM1QueryDeviceInfoResult;
    /**
     * Last get-networkinfo reply. It stays null until the first query completes, and it is
     * overwritten with null if a reply comes back null.
     */
    private M1GetAPInfoReslutEntity mM1GetAPInfoReslutEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1_more_set_layout);
        setBackVisible(R.drawable.m1_back, R.color.m1_orange);
        setTitle(R.string.more_set);
        titleSytleWhite();
        // The cast and the next line assume the controlled device is a ManageDeviceEntity whose M1
        // info is already loaded; otherwise onCreate throws here.
        mControlDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mM1QueryDeviceInfoResult = mControlDevice.getM1Info().getM1QueryDeviceInfoResult();
        // All commands on this screen go through this one instance, so options set on it, such as
        // the progress-dialog settings, are set on the object every later call uses.
        mJsonScoketAccessor = new JSONScoketAccessor(this, GreeCommonApplication.mBlNetworkUnit);
        findView();
        setListener();
        // findView must run before setListener and initView, because both dereference the view
        // fields it assigns.
        initView();
    }

    private void findView() {
        mFirmwareUpdateLayout = (RelativeLayout) findViewById(R.id.set_firmware_update_layout);
        mTFShareHintLayout = (LinearLayout) findViewById(R.id.tf_hint_layout);
        mSSIDLayout = (RelativeLayout) findViewById(R.id.ssid_layout);
        mTFShareEnableView = (ImageView) findViewById(R.id.tf_share_enable);
        mVoicePromptView = (ImageView) findViewById(R.id.voice_prompt_enable);
        mSleepModeView = (ImageView) findViewById(R.id.btn_sleep_mode_enable);
        mLinkSSIDView = (TextView) findViewById(R.id.link_ssid_view);
        mTFHintView = (TextView) findViewById(R.id.tf_share_hint);
        mTFShareLineView = findViewById(R.id.tf_share_line_view);
    }

    private void setListener() {
        mFirmwareUpdateLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View view) {
                toActivity(M1VersionActivity.class);
            }
        });
        mTFShareEnableView.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View view) {
                // The current value 1 becomes 0, and any other value becomes 1.
                final int tfShare=mM1QueryDeviceInfoResult.getTFShare() == 1 ? 0 : 1;
                // sd == 1: no SD card present
                if(mM1QueryDeviceInfoResult.getSd()==1){
                    CommonUtil.toastShow(M1MoreSetActivity.this, R.string.warn_sdcard_miss);
                }else if(GreeApplaction.mBlNetworkUnit.getDeviceNetState(mControlDevice.
                        getMac())!=1&&mM1QueryDeviceInfoResult.getTFShare()==0){
                    // enabling TF share is only allowed on the local network
                    CommonUtil.toastShow(M1MoreSetActivity.this, R.string.tf_share_local);
                }else{
                    setTFShare(tfShare);
                }
                
            }
        });
        mSleepModeView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View view) {
                // Same flip as TF share (1 to 0, anything else to 1), with no extra checks.
                setSleepMode(mM1QueryDeviceInfoResult.getSleepMode() == 1 ? 0 : 1);
            }
        });
        mVoicePromptView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                setVoiceRemaind(mM1QueryDeviceInfoResult.getVoiceRemaind() == 1 ? 0 : 1);
            }
        });
        
        mSSIDLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View view) {
                Intent intent=new Intent();
                intent.setClass(M1MoreSetActivity.this,M1SSIDListActivity.class);
                // This passes the last network-info reply, which is still null if the query has
                // not completed yet.
                intent.putExtra("INTENT_ACTION", mM1GetAPInfoReslutEntity);
                startActivity(intent);
            }
        });
    }

    /**
     * TFShare is captured by the listener so that only a confirmed value is written to the cache.
     * On failure the cache and the switch keep their old state.
     */
    private void setTFShare(final int TFShare) {
        M1SetVoiceParamEntity voice = new M1SetVoiceParamEntity();
        voice.setCommand("TFShare");
        voice.setValue(TFShare);
        mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
        mJsonScoketAccessor.execute(mControlDevice, voice, HttpBaseResultEntity.class, new JSONScoketAccessor.AccessListener() {

            @SuppressWarnings("unchecked")
            @Override
            public <T> void complete(T resultObject) {
                HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;
                // A null result or any code other than 200 leaves the cached value untouched and
                // shows a network-error toast.
                if (result != null && result.getCode() == 200) {
                    mM1QueryDeviceInfoResult.setTFShare(TFShare);
                    initView();
                } else {
                    CommonUtil.toastShow(M1MoreSetActivity.this, R.string.err_network);
                }
            }
        });
    }

    private void setVoiceRemaind(final int voiceRemaind) {

        M1SetVoiceParamEntity voice = new M1SetVoiceParamEntity();
        voice.setCommand("voiceRemaind");
        voice.setValue(voiceRemaind);
        mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
        mJsonScoketAccessor.execute(mControlDevice, voice, HttpBaseResultEntity.class, new JSONScoketAccessor.AccessListener() {

            @SuppressWarnings("unchecked")
            @Override
            public <T> void complete(T resultObject) {
                HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;
                if (result != null && result.getCode() == 200) {
                    mM1QueryDeviceInfoResult.setVoiceRemaind(voiceRemaind);
                    initView();
                } else {
                    CommonUtil.toastShow(M1MoreSetActivity.this, R.string.err_network);
                }
            }
        });
    }

    /**
     * Unlike the other two setters, this one sets no progress-dialog message, so the call runs
     * with whatever options the shared accessor last had.
     */
    private void setSleepMode(final int SleepMode) {
        M1SetVoiceParamEntity voice = new M1SetVoiceParamEntity();
        voice.setCommand("sleepMode");
        voice.setValue(SleepMode);
        mJsonScoketAccessor.execute(mControlDevice, voice, HttpBaseResultEntity.class, new JSONScoketAccessor.AccessListener() {

            @SuppressWarnings("unchecked")
            @Override
            public <T> void complete(T resultObject) {
                HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;
                if (result != null && result.getCode() == 200) {
                    mM1QueryDeviceInfoResult.setSleepMode(SleepMode);
                    initView();
                } else {
                    CommonUtil.toastShow(M1MoreSetActivity.this, R.string.err_network);
                }
            }
        });
    }
    
     private<T> void toActivity(Class<T> clazz) {
         Intent intent=new Intent();
         intent.setClass(M1MoreSetActivity.this, clazz);
         startActivity(intent);
     }
     
     /**
      * Redraws the three switches purely from the cached result. It runs once at creation and
      * again after each confirmed change.
      */
     private void initView(){
         if (mM1QueryDeviceInfoResult.getSleepMode() == 1) {
             mSleepModeView.setImageResource(R.drawable.switch_on);
         } else {
             mSleepModeView.setImageResource(R.drawable.switch_off);
         }
         
         // When share is on, the hint shows the device's local IP and the separator line starts at
         // the left edge. When share is off, the hint is gone and the line is indented 10dp. The
         // cast assumes the separator sits in a LinearLayout.
         if (mM1QueryDeviceInfoResult.getTFShare() == 1) {
             mTFShareEnableView.setImageResource(R.drawable.switch_on);
             mTFShareHintLayout.setVisibility(View.VISIBLE);
             mTFHintView.setText(getString(R.string.format_tf_share_hint,GreeApplaction.mBlNetworkUnit.getDeivceLocalIP(mControlDevice.getMac())));
             LinearLayout.LayoutParams sepLp= (android.widget.LinearLayout.LayoutParams) mTFShareLineView.getLayoutParams();
             sepLp.leftMargin=0;
             mTFShareLineView.setLayoutParams(sepLp);
         } else {
             mTFShareEnableView.setImageResource(R.drawable.switch_off);
             mTFShareHintLayout.setVisibility(View.GONE);
             LinearLayout.LayoutParams sepLp= (android.widget.LinearLayout.LayoutParams) mTFShareLineView.getLayoutParams();
             sepLp.leftMargin=CommonUtil.dip2px(M1MoreSetActivity.this, 10.0F);
             mTFShareLineView.setLayoutParams(sepLp);
         }
             
         if (mM1QueryDeviceInfoResult.getVoiceRemaind() == 1) {
             mVoicePromptView.setImageResource(R.drawable.switch_on);
         } else {
             mVoicePromptView.setImageResource(R.drawable.switch_off);
         }
     }


    @Override
    protected void onResume() {
         super.onResume();
         // The SSID is queried on every resume, so returning from the SSID list refreshes the
         // shown network.
         queryLinkSSID();
    }
     
     private void queryLinkSSID(){
         M1BaseCommandParamEntity commandParam=new M1BaseCommandParamEntity();
         commandParam.setCommand("get-networkinfo");
         // This is a background lookup, so the progress dialog is turned off before the call.
         mJsonScoketAccessor.setShowProgressDialog(false);
         mJsonScoketAccessor.execute(mControlDevice, commandParam, M1GetAPInfoReslutEntity.class, new JSONScoketAccessor.AccessListener() {

             @SuppressWarnings("unchecked")
             @Override
             public <T> void complete(T resultObject) {
                 // The reply is stored even when it is null, so the SSID screen can receive null.
                 mM1GetAPInfoReslutEntity=(M1GetAPInfoReslutEntity) resultObject;
                 if(mM1GetAPInfoReslutEntity!=null){
                     initSSIDLinkView(mM1GetAPInfoReslutEntity);
                 }
             }
         });
     }
      
      private void initSSIDLinkView(M1GetAPInfoReslutEntity pAPInfoReslutEntity){
          // The first access point with constatus 1 supplies the SSID text. If none has it, the
          // text is left as it was.
          for (M1APInfoEntity APInfoEntity : pAPInfoReslutEntity.getNetworkinfo()) {
              if(APInfoEntity.getConstatus()==1){
                  mLinkSSIDView.setText(APInfoEntity.getSsid());
                  return;
              }
          }
      }
}
