/*
 * Form for adding or editing a custom radio source with a name and a stream address. When the
 * intent carries an existing record the fields are pre-filled and saving updates it; otherwise a
 * new record is created. The save button first checks that both fields are non-empty, then writes
 * the record as a custom-type channel through the DAO, closes the screen and shows a success
 * toast.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.db.dao.M1NetRadioInfoDao;
import com.talveren.smarthome.db.data.M1NetRadioInfo;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.sql.SQLException;

public class M1AddCustomRadioActivity extends TitleActivity {

	/*****************************************
	 * 功能说明: 添加自定义音源
	 *****************************************/
	private EditText mRadioNameView;
	private EditText mRadioUrlView;

	/**
	 * Null when adding; set from the intent when editing, and created in saveRadio if still null
	 * at save time.
	 */
	private M1NetRadioInfo m1NetSourceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_add_custom_radio_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.add_radio_address);
		titleSytleWhite();
		m1NetSourceInfo = (M1NetRadioInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mRadioNameView = (EditText) findViewById(R.id.radio_name_view);
		mRadioUrlView = (EditText) findViewById(R.id.radio_url_view);
	}

	private void setListener() {
		setRightButtonOnClick(R.string.save, R.color.m1_orange, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (checkInputMessage()) {
					saveRadio();
				}
			}
		});
	}

	private void initView() {
		if (m1NetSourceInfo != null) {
			mRadioNameView.setText(m1NetSourceInfo.getChannelName());
			mRadioUrlView.setText(m1NetSourceInfo.getChannelAddress());
		}
	}

	private void saveRadio() {
		try {
			M1NetRadioInfoDao m1NetRadioInfoDao = new M1NetRadioInfoDao(getHelper());
			if (m1NetSourceInfo == null) {
				m1NetSourceInfo = new M1NetRadioInfo();
			}
			m1NetSourceInfo.setChannelName(mRadioNameView.getText().toString());
			// The single name field is stored as both the channel name and the English name.
			m1NetSourceInfo.setChannelEnName(mRadioNameView.getText().toString());
			m1NetSourceInfo.setChannelAddress(mRadioUrlView.getText().toString());
			m1NetSourceInfo.setChannelType(M1Constat.NetRadioId.CUSTOM);
			// Inserts the new record or updates the edited one.
			m1NetRadioInfoDao.createOrUpdate(m1NetSourceInfo);
			back();
			CommonUnit.toastShow(M1AddCustomRadioActivity.this, R.string.save_success);
		} catch (SQLException e) {
			// On failure the screen stays open and no success toast is shown.
			e.printStackTrace();
		}
	}

	private boolean checkInputMessage() {
		boolean checkIsSucceed = false;
		// The name is checked first, so with both fields empty only the name prompt appears.
		if (TextUtils.isEmpty(mRadioNameView.getText().toString())) {
			CommonUnit.toastShow(M1AddCustomRadioActivity.this, R.string.input_radio_name);
		} else if (TextUtils.isEmpty(mRadioUrlView.getText().toString())) {
			CommonUnit.toastShow(M1AddCustomRadioActivity.this, R.string.input_radio_url);
		} else {
			checkIsSucceed = true;
		}
		return checkIsSucceed;
	}

}
