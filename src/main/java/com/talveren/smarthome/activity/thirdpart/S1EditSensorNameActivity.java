/*
 * Lets the user rename one S1 sensor and sends the new name to the controlled device. onCreate
 * reads the sensor info from the "INTENT_ACTION" extra, and initView shows its stored name bytes
 * as text in the edit box. On save, checkDeviceName and then checkNameLength must both pass before
 * editName runs. editName builds a rename packet with BLNetworkDataParse and sends it through
 * NewModuleNetUtil to the device in GreeApplaction.mControlDevice. On result code 0 the name bytes
 * are written back into the sensor info, which goes back to the caller with RESULT_OK before the
 * screen closes; any other code is shown as parsed error text.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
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
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class S1EditSensorNameActivity extends TitleActivity {
	private EditText mSensorNameEditText;
	private BLNetworkDataParse mBlNetworkDataParse;
	private S1SensorInfo mS1SensorInfo;
	/**
	 * Holds the UTF-8 bytes of the name being sent. editName sets it before sending, and the
	 * success callback copies the same array into the sensor info, so it must stay untouched until
	 * the reply arrives.
	 */
	private byte[] mNameByte;
	private NewModuleNetUtil mNewModuleNetUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_edit_sensor_info_layout);
		setTitle(R.string.name, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mNewModuleNetUnit = new NewModuleNetUtil();
		// The sensor info arrives as a Serializable under "INTENT_ACTION" and is returned under
		// the same key. If the extra is missing this is null, and initView then leaves the edit
		// box empty.
		mS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		// findView must run before initView, because initView writes into the edit box that
		// findView looks up.
		findView();
		setListener();
		initView();
	}

	private void initView() {
		if (mS1SensorInfo != null) {
			try {
				// The name is kept as raw bytes and decoded as UTF-8. trim removes leading and
				// trailing characters up to U+0020, which includes NUL bytes as well as spaces.
				mSensorNameEditText.setText(new String(mS1SensorInfo.getName(), "utf-8").trim());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private void findView() {
		mSensorNameEditText = (EditText) findViewById(R.id.sensor_name);
	}

	private void setListener() {
		setBackVisible();
		setRightButtonOnClick(R.string.save, R.color.black, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The checks run in order, so an empty name shows only the empty-name toast and
				// never reaches the length check or editName.
				if (checkDeviceName()) {
					if (checkNameLength()) {
						editName();
					}
				}
			}
		});
	}

	private boolean checkDeviceName() {
		boolean result = true;
		String name = mSensorNameEditText.getText().toString();
		// TextUtils.isEmpty is true only for null or zero length, so a name made only of spaces
		// passes this check.
		if (TextUtils.isEmpty(name)) {
			CommonUtil.toastShow(this, R.string.err_null_name);
			result = false;
		}
		return result;
	}

	private boolean checkNameLength() {
		boolean result = true;
		String name = mSensorNameEditText.getText().toString();
		// The name is sent as UTF-8, so its UTF-8 byte count is checked. For "ab" plus two CJK
		// chars: 2 + 2*3 = 8. Up to 21 is accepted.
		int sload = name.getBytes(Charset.forName("UTF-8")).length;
		if (sload > 21) {
			CommonUtil.toastShow(this, R.string.error_s1_name_length);
			result = false;
		}
		return result;
	}

	private void editName() {

		try {
			mNameByte = mSensorNameEditText.getText().toString()
					.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The sensor index is narrowed to int and packed together with the name bytes into one
		// device command.
		byte[] sendData = mBlNetworkDataParse.s1EditSensorName((int) mS1SensorInfo.getIndex(), mNameByte);
		mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, (ManageDeviceEntity) GreeApplaction.mControlDevice, sendData, new AsyncTaskCallBack() {
			// The dialog is held in a field of the callback so that the dialog shown in
			// onPreExecute is the one dismissed in onPostExecute.
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(S1EditSensorNameActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				// A null result is reported as a network error, and the screen stays open so the
				// user can retry.
				if (resultData == null) {
					CommonUtil.toastShow(S1EditSensorNameActivity.this, R.string.err_network);
				} else {
					if (resultData.resultCode == 0) {
						CommonUtil.toastShow(S1EditSensorNameActivity.this, R.string.save_success);
						// The sensor info is changed only after a zero result code, so a failed
						// save leaves the caller's copy unchanged.
						mS1SensorInfo.setName(mNameByte);
						Intent intent = new Intent();
						intent.putExtra("INTENT_ACTION", mS1SensorInfo);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						CommonUtil.toastShow(S1EditSensorNameActivity.this, ErrCodeParseUtil.parser(S1EditSensorNameActivity.this, resultData.resultCode));
					}
				}
			}
		});
	}
}
