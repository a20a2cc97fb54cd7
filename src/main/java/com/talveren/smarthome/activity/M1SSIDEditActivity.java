/*
 * Edits or adds one Wi-Fi network entry on the controlled M1 device, then saves the device's whole
 * network list in one set-networkinfo request. onCreate reads the entry, the current list and the
 * entry's index from the intent, then fills the two fields. The Save button runs setSSID, which
 * builds a new list with the edited or new entry first and sends it through the socket accessor.
 * Only a 200 reply replaces the held list, which is then returned to the caller under INTENT_LIST.
 */
package com.talveren.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.JSONScoketAccessor;
import com.talveren.smarthome.net.data.HttpBaseResult;
import com.talveren.smarthome.net.data.M1APInfo;
import com.talveren.smarthome.net.data.M1GetAPInfoReslut;
import com.talveren.smarthome.net.data.M1SaveSSOIDParam;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * M1 修改SSID页面
 */
public class M1SSIDEditActivity extends TitleActivity {

	private EditText mSSIDView;
	private EditText mPasswordView;
	
	private M1APInfo mM1APInfo;
	private int mPosition;
	private JSONScoketAccessor mJsonScoketAccessor;
	
	private M1GetAPInfoReslut mM1GetAPInfoReslut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_ssid_edit_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.wifi_link);
		titleSytleWhite();
		
		// INTENT_ACTION carries the entry being edited; when adding it is absent, so mM1APInfo
		// stays null and initView leaves both fields empty.
		mM1APInfo = (M1APInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		mM1GetAPInfoReslut = (M1GetAPInfoReslut) getIntent().getSerializableExtra("INTENT_LIST");
		// Falls back to -1 when INTENT_INDEX is missing, which setSSID treats as adding a network
		// rather than editing one.
		mPosition = getIntent().getIntExtra("INTENT_INDEX", -1);
		mJsonScoketAccessor = new JSONScoketAccessor(this);
		
		// The views must be found before setListener and initView use them.
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mSSIDView = (EditText) findViewById(R.id.ssid_view);
		mPasswordView = (EditText) findViewById(R.id.password_view);
	}
	
	private void setListener() {
		setRightButtonOnClick(R.string.save, R.color.m1_orange,
				new OnSingleClickListener() {
					@Override
					public void doOnClick(View v) {
						setSSID();
					}
				});
	}
	
	private void setSSID() {
		// An empty SSID is rejected with a toast and nothing is sent; an empty password is
		// accepted.
		if(TextUtils.isEmpty(mSSIDView.getText().toString())) {
			CommonUnit.toastShow(M1SSIDEditActivity.this, R.string.err_null_name);
		} else {
			final M1SaveSSOIDParam m1SaveSSOIDParam = new M1SaveSSOIDParam();
			m1SaveSSOIDParam.setCommand("set-networkinfo");
			// 如果 为 -1 新建
			if(mPosition == -1) {
				// Without the device's list the save would replace its stored networks.
				if(mM1GetAPInfoReslut == null) {
					CommonUnit.toastShow(M1SSIDEditActivity.this, R.string.err_network);
					return;
				}
				mM1APInfo = new M1APInfo();
				mM1APInfo.setPsk(mPasswordView.getText().toString());
				mM1APInfo.setSsid(mSSIDView.getText().toString());
				// A new entry gets constatus 0, the value the list screen treats as not connected
				// and editable.
				mM1APInfo.setConstatus(0);
				List<M1APInfo> networkinfo = new ArrayList<>();
				networkinfo.addAll(mM1GetAPInfoReslut.getNetworkinfo());
				// Index 0 puts the new network first, e.g. a list [A, B] is sent as [new, A, B].
				networkinfo.add(0, mM1APInfo);
				m1SaveSSOIDParam.setNetworkinfo(networkinfo);
			} else {
				mM1APInfo.setPsk(mPasswordView.getText().toString());
				mM1APInfo.setSsid(mSSIDView.getText().toString());
				// Building a separate list leaves the held result unchanged if the request fails.
				List<M1APInfo> networkinfo = new ArrayList<>();
				networkinfo.addAll(mM1GetAPInfoReslut.getNetworkinfo());
				// remove(int) removes by index, so editing B at position 1 of [A, B, C] sends [B',
				// A, C], and the edited network moves to the front.
				networkinfo.remove(mPosition);
				networkinfo.add(0, mM1APInfo);
				m1SaveSSOIDParam.setNetworkinfo(networkinfo);
			}
			
			mJsonScoketAccessor.setProgressDialogMessage(R.string.saving);
			// The request goes to GreeApplaction.mControlDevice; the reply is checked for null
			// before its code is read.
			mJsonScoketAccessor.execute((ManageDevice) GreeApplaction.mControlDevice, m1SaveSSOIDParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
				@Override
				public <T> void complete(T resultObject) {
					HttpBaseResult baseResult = (HttpBaseResult) resultObject;
					if(baseResult != null && baseResult.getCode() == 200) {
						// The held result takes the sent list only after a 200 reply, so the
						// caller gets exactly what the device accepted.
						mM1GetAPInfoReslut.setNetworkinfo(m1SaveSSOIDParam.getNetworkinfo());
						Intent intent = new Intent();
						intent.putExtra("INTENT_LIST", mM1GetAPInfoReslut);
						setResult(Activity.RESULT_OK, intent);
						back();
						CommonUnit.toastShow(M1SSIDEditActivity.this, R.string.save_success);
					} else {
						CommonUnit.toastShow(M1SSIDEditActivity.this, R.string.err_network);
					}
				}
			});
		}
	}
	
	private void initView() {
		// The fields are prefilled only when an existing entry was passed in.
		if(mM1APInfo != null) {
			mSSIDView.setText(mM1APInfo.getSsid());
			mPasswordView.setText(mM1APInfo.getPsk());
		}
	}
}
