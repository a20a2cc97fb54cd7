/*
 * Edits one camera automation rule (a CameraIFTTT): the trigger, the active time window and the
 * command to run, then sends the rule to the camera held in mDevice. mIFTTT is the shared state.
 * The trigger and time screens get it through startActivityForResult and return an edited copy to
 * onActivityResult. The device picker's choice arrives through onNewIntent, and getIntentData
 * writes the target and command bytes into the rule. After each of these, initView redraws the
 * screen from mIFTTT. Saving validates the rule, picks a free slot index for a new rule, and runs
 * SaveIFTTTTask.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CameraIFTTTDataTranser;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.data.CodeData;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.net.data.CameraIFTTT;
import com.talveren.smarthome.net.data.IFTTTCount;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.Serializable;

public class IPCSetIFTTTActivity extends TitleActivity {
    /**
     * Request code used by the trigger and time screens; onActivityResult only takes a returned
     * rule when this code matches.
     */
    public static final int REQUEST_CODE=100;
    private LinearLayout mLayoutTrigger;
    private LinearLayout mLayoutSetTime;
    private LinearLayout mLayoutSetCommand;
    private TextView mTVTrigger;
    private TextView mDeviceView;
    private TextView mTVExcuteTime;
    private TextView mOrderText;
    private ManageDevice mDevice;
    private BLNetworkDataParse mBlNetworkDataParse;
    private CameraIFTTT mIFTTT;
    /**
     * True only when no rule came in the intent; only then does savaIfttt assign a free slot
     * index, so an edited rule keeps its index.
     */
    private boolean mAddNewIfttt=true;
    /**
     * Holds the camera's rule count and used slot indexes, which savaIfttt reads for the limit and
     * free-slot checks.
     */
    private IFTTTCount mIFTTTCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_set_ifttt_layout);
		setBackVisible();
		// The camera that SaveIFTTTTask sends the rule to, taken from the app-wide selected
		// device.
		mDevice=(ManageDevice)GreeApplaction.mControlDevice;
		mBlNetworkDataParse=BLNetworkDataParse.getInstance();
		// A missing extra means a new, empty rule; otherwise the passed rule is edited in place.
		if(null==getIntent().getSerializableExtra("INTENT_IFTTT")){
		    mIFTTT =new CameraIFTTT();
		    mAddNewIfttt=true;
		}else{
		    mIFTTT =(CameraIFTTT) getIntent().getSerializableExtra("INTENT_IFTTT");
		    mAddNewIfttt=false;
		}
		mIFTTTCount=(IFTTTCount) getIntent().getSerializableExtra("INTENT_IFTTT_COUNT");
		findView();
		setListener();
		initView();
	}
	private void findView(){
		mLayoutTrigger=(LinearLayout) findViewById(R.id.set_environment_layout);
		mLayoutSetTime=(LinearLayout) findViewById(R.id.set_time_layout);
		mLayoutSetCommand=(LinearLayout) findViewById(R.id.set_command_layout);
		mTVTrigger=(TextView) findViewById(R.id.arrow_environment);
		mTVExcuteTime=(TextView) findViewById(R.id.exectue_time);
		mDeviceView=(TextView) findViewById(R.id.arrow_order);
		mOrderText=(TextView) findViewById(R.id.command);
	}
	private void setListener(){
		mLayoutTrigger.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                Intent intent=new Intent(IPCSetIFTTTActivity.this,IPCSelectTriggerActivity.class);
                intent.putExtra("INTENT_IFTTT", mIFTTT);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
		mLayoutSetTime.setOnClickListener(new OnSingleClickListener() {	
            public void doOnClick(View v) {
                Intent intent=new Intent(IPCSetIFTTTActivity.this,IPCSetTimeActivity.class);
                intent.putExtra("INTENT_IFTTT", mIFTTT);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
		// No result is awaited here; the chosen device and command are read from the intent given
		// to onNewIntent.
		mLayoutSetCommand.setOnClickListener(new OnSingleClickListener(){
            public void doOnClick(View v) {
                Intent intent=new Intent(IPCSetIFTTTActivity.this,IPCSelectDeviceActivity.class);
                intent.putExtra("INTENT_IFTTT", mIFTTT);
                startActivity(intent);
            }
        });
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            public void doOnClick(View v) {
                savaIfttt();
            }
        });
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The selection travels in this new intent, not in getIntent(), so it must be passed on
		// explicitly.
		getIntentData(intent);
	}
	/**
	 * Fills the rule's target mac, device type, command label and payload bytes. For a
	 * ManageDevice it branches on device type. Any other non-null extra is handled as a SubDevice
	 * that is sent through its parent device. The method ends by redrawing the screen.
	 */
	private void getIntentData(Intent intent){
		Serializable obj=intent.getSerializableExtra("INTENT_DEVICE");
		if(null!=obj&&obj instanceof ManageDevice){
			ManageDevice mSelectDevice=(ManageDevice)obj;
			mDeviceView.setText(mSelectDevice.getDeviceName());
			mIFTTT.setMac(mSelectDevice.getMac());
			mIFTTT.setDeviceType(mSelectDevice.getDeviceType());
			if(mSelectDevice.getDeviceType()==10001||mSelectDevice.getDeviceType()==10016||mSelectDevice.getDeviceType()==10024){
			    // The payload and the label both come from the device's current switch state; a
			    // state other than 0 or 1 sets the payload but leaves cmd unchanged.
			    mIFTTT.setData(mBlNetworkDataParse.BLSP2SwitchControlBytes(mSelectDevice.getSwitchState()));
			    switch(mSelectDevice.getSwitchState()){
			    case 0:
			        mIFTTT.setCmd(getString(R.string.format_device_close, mSelectDevice.getDeviceName()));
                    mOrderText.setText(getString(R.string.format_device_close,mSelectDevice.getDeviceName()));
			        break;
			    case 1:
			        mIFTTT.setCmd(getString(R.string.format_device_open, mSelectDevice.getDeviceName()));
                    mOrderText.setText(getString(R.string.format_device_open,mSelectDevice.getDeviceName()));
			        break;
			    }
            }else if(mSelectDevice.getDeviceType()==10002){
                // In this branch INTENT_CODE_DATA is a serialized CodeData whose IR code is
                // wrapped and encoded by the parser; the other branches read the same key as a raw
                // byte array.
                CodeData codeData=(CodeData)intent.getSerializableExtra("INTENT_CODE_DATA");
                BLRM2Irda blrm2Irda=new BLRM2Irda();
                blrm2Irda.irda=codeData.getIrCode();
                mIFTTT.setData(mBlNetworkDataParse.BLRM2IrdaSendBytes(blrm2Irda));
                mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
                mIFTTT.setCmd(intent.getStringExtra("INTENT_NAME"));
            }else if(mSelectDevice.getDeviceType()==10015||mSelectDevice.getDeviceType()==10020||mSelectDevice.getDeviceType()==10021||mSelectDevice.getDeviceType()==10022||mSelectDevice.getDeviceType()==10023||mSelectDevice.getDeviceType()==20045){
			    mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
                mIFTTT.setCmd(intent.getStringExtra("INTENT_NAME"));
                mIFTTT.setData(intent.getByteArrayExtra("INTENT_CODE_DATA"));
            }else if(mSelectDevice.getDeviceType()<10000){
                // Message type 101 is set only for this branch.
                mIFTTT.setMsgType(101);
                byte[] controlData=intent.getByteArrayExtra("INTENT_CODE_DATA");
                mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
                mIFTTT.setCmd(intent.getStringExtra("INTENT_NAME"));
                mIFTTT.setData(controlData);
            }
			// Terminal id and key are set for every ManageDevice, even when no type branch matched
			// and the payload stayed as it was.
			mIFTTT.setTerminalId(mSelectDevice.getTerminalId());
			mIFTTT.setAesKey(mSelectDevice.getPublicKey());
		}else{
			// Casting null is allowed in Java, so the null check after it is what skips an empty
			// extra.
			SubDevice mSelectDevice=(SubDevice)obj;
			if(obj!=null){
			    try{
			        mOrderText.setText(mSelectDevice.getSubDeviceName());
			        ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			        // The parent device is looked up by primary key, using the sub-device's mac.
			        ManageDevice mainDevice = manageDeviceDao.queryForId(mSelectDevice.getMac());
			        mDeviceView.setText(mSelectDevice.getSubDeviceName());
                    mIFTTT.setMac(mainDevice.getMac());
                    mIFTTT.setDeviceType(mainDevice.getDeviceType());
                    // Unlike the direct-device path, the parent's public key string is turned to
                    // bytes and passed through CommonUnit.parseData.
                    mIFTTT.setAesKey(CommonUnit.parseData(mainDevice.getPublicKey().getBytes()));
                    // Sub-device rules always use terminal id 1.
                    mIFTTT.setTerminalId(1);
                    mIFTTT.setCmd(intent.getStringExtra("INTENT_NAME"));
                    mIFTTT.setData(intent.getByteArrayExtra("INTENT_CODE_DATA"));
                    mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
			    }catch(Exception e){
			        
			    }
			}
            
		}
		initView();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 1, 2 and 3 replace the rule with the returned copy (the time screen returns
		// 2); any other code keeps the current rule. The view is redrawn either way.
		if(REQUEST_CODE==requestCode){
		    if(resultCode==1||resultCode==2||resultCode==3){
		        mIFTTT=(CameraIFTTT)data.getSerializableExtra("INTENT_IFTTT");
		    }
		}
		initView();
	}
	/**
	 * Sends the rule to the camera in two steps: setIFTTTNormal first, then setIFTTTData only if
	 * the first step returned resultCode 0. The task returns whichever result came last, so a
	 * failure in either step reaches onPostExecute.
	 */
	class SaveIFTTTTask extends AsyncTask<Void, Void, SendDataResultInfo>{
	    MyProgressDialog mProgressDialog;
        @Override
        public void onPreExecute() {
            mProgressDialog= MyProgressDialog.createDialog(IPCSetIFTTTActivity.this);
            mProgressDialog.setMessage(R.string.wating);
            mProgressDialog.show();
        }
        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            SendDataResultInfo tmpResult=GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), CameraIFTTTDataTranser.setIFTTTNormal(mIFTTT), 1, 3, 3);
            if(tmpResult!=null&&tmpResult.resultCode==0){
                tmpResult=GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), CameraIFTTTDataTranser.setIFTTTData(mIFTTT), 1, 3, 3);
            }else if(tmpResult!=null){
                // On a failed first step, the reply bytes are decoded with the default charset and
                // logged.
                String tmpString=new String(tmpResult.data);
                LogUnit.i("msg", tmpString);
            }
            return tmpResult;
        }
        @Override
        public void onPostExecute(SendDataResultInfo result) {
            // A null result shows a network error, a nonzero code shows its parsed message, and
            // zero closes the screen.
            mProgressDialog.dismiss();
            if(result==null){
                CommonUnit.toastShow(IPCSetIFTTTActivity.this, R.string.err_network);
            }else if(result.resultCode != 0){
                CommonUnit.toastShow(IPCSetIFTTTActivity.this, ErrCodeParseUnit
                        .parser(IPCSetIFTTTActivity.this, result.resultCode));
            }else{
                back();
            }
        }	    
	}
	/**
	 * Checks in order: a trigger is set (main and sub class not both 0), a command payload exists,
	 * and the count is at most 15. A new rule then gets the lowest index from 0 to 14 that does
	 * not appear in getIndex().
	 */
	private void savaIfttt(){
	    if(mIFTTT.getMainClass()==0&&mIFTTT.getSubClass()==0){
	        CommonUnit.toastShow(IPCSetIFTTTActivity.this, R.string.please_set_trigger);
            return;
	    }else if(null==mIFTTT.getData()){
	        CommonUnit.toastShow(IPCSetIFTTTActivity.this, R.string.please_set_order);
	        return;
	    }else if(mIFTTTCount.getCount()>15){
            CommonUnit.toastShow(IPCSetIFTTTActivity.this, R.string.error_camera_max_time_list);
            return ;
        }else if(mAddNewIfttt){
            // pick the lowest index not yet used on the camera
            int[] list=mIFTTTCount.getIndex();
            int i;
            // For example, used indexes {0,1,3}: i=0 and i=1 are found, i=2 is not, so the loop
            // stops with i=2. If all of 0–14 are used, the loop ends with i=15.
            for(i=0;i<15;i++){
                boolean tmp=false;
                for(int j=0;j<list.length;j++){
                    if(i==list[j]){
                        tmp=true;
                        break;
                    }
                }
                if(!tmp){
                    break;
                }
            }
            if(i>=15){
                CommonUnit.toastShow(IPCSetIFTTTActivity.this, R.string.error_camera_max_time_list);
                return;
            }
            mIFTTT.setIndex(i);
        }
        new SaveIFTTTTask().execute();
	}
	/**
	 * Maps the trigger class to a label. 10003 uses a fixed string. 10004 picks from the light
	 * array by value. 10002 uses the move array in reverse order, so value 0 shows moves[1]. A
	 * value other than 0 or 1 leaves the previous text.
	 */
	private void initView(){
		if(mIFTTT.getMainClass()==10003){
			mTVTrigger.setText(R.string.pir);
		}else if(mIFTTT.getMainClass()==10004){
		    String[] lights=getResources().getStringArray(R.array.camera_light_array);
			switch(mIFTTT.getValue()){
			case 0:
                mTVTrigger.setText(lights[0]);
				break;
			case 1:
			    mTVTrigger.setText(lights[1]);
				break;
			}
		}else if(mIFTTT.getMainClass()==10002){
		    String[] moves=getResources().getStringArray(R.array.camera_move_array);
			switch(mIFTTT.getValue()){
			case 0:
			    mTVTrigger.setText(moves[1]);
				break;
			case 1:
			    mTVTrigger.setText(moves[0]);
				break;
			}
		}else{
		    mTVTrigger.setText(R.string.choose);
		}
		mOrderText.setText(mIFTTT.getCmd());
		// For example, 8, 5, 18 and 30 show as "08:05-18:30".
		mTVExcuteTime.setText(String.format("%02d:%02d-%02d:%02d", mIFTTT.getStartHour(),mIFTTT.getStartMin(),mIFTTT.getEndHour(),mIFTTT.getEndMin()));
	}
}
