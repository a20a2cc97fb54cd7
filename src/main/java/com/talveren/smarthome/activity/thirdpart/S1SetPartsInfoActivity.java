/*
 * Lets the user rename an S1 sensor and pick the place and usage it is assigned to, then writes
 * place and usage to the controlled device. The sensor arrives in the "INTENT_ACTION" extra and
 * optional cloud info in "INTENT_INDEX"; initView seeds placeId and thingId from the sensor and
 * hides rows by product id. Tapping a row opens an editor with request code 1, 2 or 3, and
 * onActivityResult writes the choice back into the shared fields. Save runs SaveUserInfoTask,
 * which sends a use/apply packet and then, only on success, a protect packet before opening the S1
 * home screen.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorUseInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.S1CloudSensorInfoEntity;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;

public class S1SetPartsInfoActivity extends TitleActivity {
    
    private RelativeLayout mAccessoriesNameLayout;
    
    private RelativeLayout mUsedPlaceLayout;
    
    private RelativeLayout mUsedThingsLayout;
    
    private LinearLayout   mUseAndApplyLayout;
    
    private TextView       mAccessoriesName;
    
    private TextView       mAccessoriesType;
    
    private TextView       mUsedPlace;
    
    private TextView       mUsedThings;
    
    /**
     * Display text from the place picker, used only to fill the row; the value that gets saved is
     * placeId.
     */
    private String         placeName;
    
    /**
     * Use code sent on save, taken from the stored sensor in initView and replaced by the place
     * picker's "INTENT_INDEX" result.
     */
    private int            placeId;
    
    /**
     * Display text from the usage picker; the value that gets saved is thingId.
     */
    private String         thingName;
    
    /**
     * Apply code sent on save, seeded from the stored sensor and replaced by the usage picker
     * result.
     */
    private int            thingId;
    
    /**
     * Labels indexed by code minus one, so a stored use of 3 shows entry 2, and a code of 0 shows
     * the last entry instead.
     */
    private String[]       mPlacesName;
    
    private String[]       mThingsName;
    
    /**
     * The sensor being edited; the name editor replaces it entirely, and save is ignored while it
     * is null.
     */
    private S1SensorInfo mAddS1SensorInfo;
    
    private BLNetworkDataParse mBlNetworkDataParse;
    
    private ManageDeviceEntity mConDevice;

    /**
     * Optional cloud record that supplies the product name text and the product id used to choose
     * which rows are shown.
     */
    private S1CloudSensorInfoEntity   mAddS1CloudSensorInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s1_set_accessories_info_layout);
        setTitle(R.string.s1_set_accessories, R.color.white);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        mAddS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");
        mAddS1CloudSensorInfo = (S1CloudSensorInfoEntity)getIntent().getSerializableExtra("INTENT_INDEX");
        // The shared control device whose MAC is the target of both save packets.
        mConDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mPlacesName = getResources().getStringArray(R.array.s1_place_array);
        mThingsName = getResources().getStringArray(R.array.s1_use_array);
        // Views must be bound before setListener and initView touch them.
        findView();
        setListener();
        initView();
    }

    private void initView() {
        if(mAddS1CloudSensorInfo != null) {
            mAccessoriesName.setText(mAddS1CloudSensorInfo.getProduct_name());
            // Both the name row and the type row show the product name.
            mAccessoriesType.setText(mAddS1CloudSensorInfo.getProduct_name());
        }
        if (mAddS1SensorInfo != null) {
            // a field the pickers leave alone is saved as stored
            placeId = mAddS1SensorInfo.getUse();
            thingId = mAddS1SensorInfo.getApply();
            // The product id string is parsed as decimal and compared with hex constants, so "145"
            // matches 0x91 and "49" matches 0x31. 0x91 hides both rows, 0x31 or no cloud info keeps
            // both, and any other id hides only the usage row.
            if(mAddS1CloudSensorInfo != null && Integer.parseInt(mAddS1CloudSensorInfo.getProduct_id())==0x91){
                mUseAndApplyLayout.setVisibility(View.GONE);
            }else if(mAddS1CloudSensorInfo == null || Integer.parseInt(mAddS1CloudSensorInfo.getProduct_id())==0x31){
                // both the place and the usage rows stay visible
            }else{
                mUsedThingsLayout.setVisibility(View.GONE);
            }
            if(mAddS1SensorInfo.getUse() != 0){
                // For example, a stored use of 2 selects mPlacesName[1].
                mUsedPlace.setText(mPlacesName[mAddS1SensorInfo.getUse() - 1]);
            }else{
                mUsedPlace.setText(mPlacesName[mPlacesName.length - 1]);
            }
            if(mAddS1SensorInfo.getApply() != 0){
                mUsedThings.setText(mThingsName[mAddS1SensorInfo.getApply() - 1]);
            }else{
                mUsedThings.setText(mThingsName[mThingsName.length - 1]);
            }
            
        }
    }
    
    private void findView() {
        mAccessoriesNameLayout = (RelativeLayout) findViewById(R.id.accessories_name_layout);
        mUsedPlaceLayout = (RelativeLayout) findViewById(R.id.used_place_layout);
        mUsedThingsLayout = (RelativeLayout) findViewById(R.id.used_things_layout);
        mUseAndApplyLayout = (LinearLayout) findViewById(R.id.use_and_apply_layout);
        mAccessoriesName = (TextView) findViewById(R.id.accessories_name_view);
        mAccessoriesType = (TextView) findViewById(R.id.accessories_type_view);
        mUsedPlace = (TextView) findViewById(R.id.used_place);
        mUsedThings = (TextView) findViewById(R.id.used_things);
    }
    
    private void setListener() {
        setBackVisible();
        mAccessoriesNameLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                Intent it = new Intent();
                it.setClass(S1SetPartsInfoActivity.this, S1EditSensorNameActivity.class);
                // The current sensor goes to the editor, which hands back an updated copy under
                // the same key with request code 3.
                it.putExtra("INTENT_ACTION", mAddS1SensorInfo);
                startActivityForResult(it, 3);
            }
        });
        mUsedPlaceLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                Intent it = new Intent();
                it.setClass(S1SetPartsInfoActivity.this, S1PartsBeUsedActivity.class);
                // Request code 1 routes the result to the place branch of onActivityResult; code 2
                // below routes to the usage branch.
                startActivityForResult(it, 1);
            }
        });
        mUsedThingsLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                Intent it = new Intent();
                it.setClass(S1SetPartsInfoActivity.this, S1PartsBeApplyActivity.class);
                startActivityForResult(it, 2);
            }
        });
        setRightButtonOnClick(R.string.save, R.color.black, new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Without sensor info there is no index to address, so save does nothing.
                if(mAddS1SensorInfo != null){
                    new SaveUserInfoTask().execute();
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the fields and labels unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                placeName = data.getStringExtra("INTENT_NAME");
                // A missing index extra falls back to 0.
                placeId = data.getIntExtra("INTENT_INDEX", 0);
                mUsedPlace.setText(placeName);
            }
            if (requestCode == 2) {
                thingName = data.getStringExtra("INTENT_NAME");
                thingId = data.getIntExtra("INTENT_INDEX", 0);
                mUsedThings.setText(thingName);
            }
            if(requestCode == 3) {
                // The whole sensor is replaced, so the index and protect values that save sends
                // come from the editor's copy.
                mAddS1SensorInfo = (S1SensorInfo) data.getSerializableExtra("INTENT_ACTION");
                try {
                    // The name is held as bytes and decoded as UTF-8, a charset every Java
                    // platform supports.
                    mAccessoriesName.setText(new String(mAddS1SensorInfo.getName(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private class SaveUserInfoTask extends AsyncTask<Void, Void, SendDataResultInfo> {
        
        /**
         * Created on the UI thread in onPreExecute and dismissed in onPostExecute whatever the
         * outcome.
         */
        MyProgressDialog myProgressDialog;
        
        @Override
        public void onPreExecute(){
            myProgressDialog = MyProgressDialog.createDialog(S1SetPartsInfoActivity.this);
            myProgressDialog.setMessage(R.string.saving);
            myProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            S1SensorUseInfo s1SensorUseInfo = new S1SensorUseInfo();
            // The sensor index is narrowed to int for the packet; use and apply come from the
            // fields the pickers may have changed.
            s1SensorUseInfo.setIndex((int) mAddS1SensorInfo.getIndex());
            s1SensorUseInfo.setUse(placeId);
            s1SensorUseInfo.setApply(thingId);
            byte[] data = mBlNetworkDataParse.s1SetSensorUseInfo(s1SensorUseInfo);
            SendDataResultInfo resultInfo = GreeApplaction.mBlNetworkUnit.sendData(mConDevice.getMac(), data,
                    2, 3, 2);
            // The protect packet is sent only after the first send succeeds; otherwise the first
            // result, null or an error code, is returned unchanged.
            if (resultInfo != null && resultInfo.resultCode == 0) {
                // The stored protect value is sent back unchanged, since this screen never edits
                // it.
                data = mBlNetworkDataParse.s1SetSensorProtect((int) mAddS1SensorInfo.getIndex(), mAddS1SensorInfo.getProtect());
                resultInfo = GreeApplaction.mBlNetworkUnit.sendData(mConDevice.getMac(), data, 2,
                        3, 2);
             }
            // On the success path this is the second send's result, so a failure there is reported
            // even though use/apply were already written.
            return resultInfo;
        }

        @Override
        protected void onPostExecute(SendDataResultInfo resultData) {    
            super.onPostExecute(resultData);
            myProgressDialog.dismiss();
            // A null result means no reply came back, so the generic network error is shown.
            if (resultData == null) {
                CommonUtil.toastShow(S1SetPartsInfoActivity.this, R.string.err_network);
            } else if (resultData.resultCode == 0) {
                CommonUtil.toastShow(S1SetPartsInfoActivity.this, R.string.save_success);
                Intent it = new Intent();
                it.setClass(S1SetPartsInfoActivity.this, S1HomeActivity.class);
                // This screen is not finished here; the home screen is simply started on top of
                // it.
                startActivity(it);
            } else {
                CommonUtil.toastShow(S1SetPartsInfoActivity.this,
                        ErrCodeParseUtil.parser(S1SetPartsInfoActivity.this, resultData.resultCode));
            }
        }
    }
}
