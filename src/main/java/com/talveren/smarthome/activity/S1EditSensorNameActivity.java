/*
 * Lets the user rename one sensor of the controlled S1 device: the sensor arrives as a serialized
 * S1SensorInfo extra, its stored name bytes are shown as UTF-8 text, and Save validates the text
 * before sending a rename packet through NewModuleNetUnit. Only when the device answers with
 * result code 0 is the new byte name written into the same S1SensorInfo. That object is then
 * handed back to the caller with RESULT_OK and the screen closes; any other outcome leaves the
 * object unchanged and the screen open.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.udp.NewModuleNetUnit;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class S1EditSensorNameActivity extends TitleActivity {
	private EditText mSensorNameEditText;
	private BLNetworkDataParse mBlNetworkDataParse;
	private NewModuleNetUnit mNewModuleNetUnit;
	private S1SensorInfo mS1SensorInfo;
	/**
	 * UTF-8 bytes of the name last sent, kept in a field so the success callback stores exactly
	 * the bytes that went out in the request.
	 */
	private byte[] mNameByte;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_edit_sensor_info_layout);
		setTitle(R.string.name,R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mBlNetworkDataParse=BLNetworkDataParse.getInstance();
		mNewModuleNetUnit=new NewModuleNetUnit();
		// When this extra is absent, initView leaves the name field empty.
		mS1SensorInfo=(S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		findView();
		setListener();
		initView();
	}
	private void initView(){
		if (mS1SensorInfo!=null) {
			try {
				// trim drops leading and trailing characters at or below U+0020, NUL included, so
				// such characters around the stored name are not shown in the field.
				mSensorNameEditText.setText(new String(mS1SensorInfo.getName(), "utf-8").trim());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	private void findView(){
		mSensorNameEditText=(EditText) findViewById(R.id.sensor_name);
	}
	private void setListener(){
		setBackVisible();
		setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The && short-circuits, so an empty name shows only the empty-name toast and
				// never reaches the length check.
				if (checkDeviceName()&&checkNameLength()) {
					editName();
				}
			}
		});
	}
	private boolean checkDeviceName(){
		String name=mSensorNameEditText.getText().toString();
		boolean isSuccess=true;
		if (TextUtils.isEmpty(name)) {
			CommonUnit.toastShow(S1EditSensorNameActivity.this, R.string.err_null_name);
			isSuccess=false;
		}
		return isSuccess;
	}
	
	// the name is measured in UTF-8 bytes, the device accepts at most 21
	private boolean checkNameLength(){
		String name=mSensorNameEditText.getText().toString();
		boolean isSuccess=true;
		// Example: "Hall" plus two chars above U+07FF encodes to 4 + 2*3 =
		// 10 bytes.
		int nameLength=name.getBytes(Charset.forName("UTF-8")).length;
		if (nameLength>21) {
			CommonUnit.toastShow(S1EditSensorNameActivity.this, R.string.error_s1_name_length);
			isSuccess=false;
		}
		return isSuccess;
	}
	
	private void editName() {
		try {
			mNameByte=mSensorNameEditText.getText().toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The sensor's index, narrowed to int, selects which sensor on the device receives the new
		// name bytes.
		byte[] sendData=mBlNetworkDataParse.s1EditSensorName((int)mS1SensorInfo.getIndex(), mNameByte);
		mNewModuleNetUnit.sendData((ManageDevice) GreeApplaction.mControlDevice, sendData, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog=MyProgressDialog.createDialog(S1EditSensorNameActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// The dialog from onPreExecute is dismissed before any branch runs, so it closes
				// whether the request succeeded, failed or got no reply.
				myProgressDialog.dismiss();
				// A null result means no reply arrived; the screen stays open so the user can save
				// again.
				if (resultData==null) {
					CommonUnit.toastShow(S1EditSensorNameActivity.this, R.string.err_network);
				}else if(resultData.resultCode==0){
					CommonUnit.toastShow(S1EditSensorNameActivity.this, R.string.save_success);
					// The local info changes only after the device confirms, so the object
					// returned to the caller matches what the device stored.
					mS1SensorInfo.setName(mNameByte);
					Intent intent=new Intent();
					intent.putExtra("INTENT_ACTION", mS1SensorInfo);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					// Non-zero codes are turned into a user message by ErrCodeParseUnit, and the
					// screen stays open.
					CommonUnit.toastShow(S1EditSensorNameActivity.this, ErrCodeParseUnit.parser(S1EditSensorNameActivity.this, resultData.resultCode));
				}
			}
		});
	}

}
