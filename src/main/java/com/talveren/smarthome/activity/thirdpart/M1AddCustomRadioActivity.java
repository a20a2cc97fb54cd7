/*
 * Adds or edits a custom net radio channel stored in the local database. When an
 * M1NetRadioInfoEntity arrives under "INTENT_ACTION", its name and address prefill the fields and
 * that same entity is saved again. Otherwise a new entity is created at save time. The save button
 * runs checkInputMessage first and calls saveRadio only when it passes.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.dao.M1NetRadioInfoDao;
import com.talveren.smarthome.db.entity.M1NetRadioInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;

import java.sql.SQLException;

public class M1AddCustomRadioActivity extends TitleActivity {
	private EditText mRadioNameView, mRadioUrlView;
	private M1NetRadioInfoEntity m1NetSourceInfoEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_add_custom_radio_layout);
		setBackVisible(R.drawable.m1_back,R.color.m1_orange);
		setTitle(R.string.add_radio_address);
		titleSytleWhite();
		m1NetSourceInfoEntity = (M1NetRadioInfoEntity) getIntent()
				.getSerializableExtra("INTENT_ACTION");
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mRadioNameView = (EditText) findViewById(R.id.radio_name_view);
		mRadioUrlView = (EditText) findViewById(R.id.radio_url_view);
	}

	private void setListener() {
		setRightButtonOnClick(R.string.save, R.color.m1_orange,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View view) {
						if (checkInputMessage()) {
							saveRadio();
						}
					}
				});
	}

	private void initView() {
		if (m1NetSourceInfoEntity != null) {
			mRadioNameView.setText(m1NetSourceInfoEntity.getChannelName());
			mRadioUrlView.setText(m1NetSourceInfoEntity.getChannelAddress());
		}
	}

	private void saveRadio() {

		try {
			M1NetRadioInfoDao m1NetSourceInfoDao = new M1NetRadioInfoDao(
					getHelper());
			if (m1NetSourceInfoEntity == null) {
				m1NetSourceInfoEntity = new M1NetRadioInfoEntity();
			}
			// The typed name is written to both the name and the English name. The type is forced
			// to CUSTOM whether the entry is new or edited.
			m1NetSourceInfoEntity.setChannelName(mRadioNameView.getText()
					.toString());
			m1NetSourceInfoEntity.setChannelEnName(mRadioNameView.getText()
					.toString());
			m1NetSourceInfoEntity.setChannelAddress(mRadioUrlView.getText()
					.toString());
			m1NetSourceInfoEntity.setChannelType(M1ConstatEntity.NetRadioId.CUSTOM);
			m1NetSourceInfoDao.createOrUpdate(m1NetSourceInfoEntity);
			back();
			CommonUtil.toastShow(this, R.string.save_success);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private boolean checkInputMessage() {
		// Checks the name first, then the URL, and toasts only the first empty field. The URL's
		// format is not checked here.
		boolean isValid = false;
		if (TextUtils.isEmpty(mRadioNameView.getText().toString())) {
			CommonUtil.toastShow(this, R.string.input_radio_name);
		} else if (TextUtils.isEmpty(mRadioUrlView.getText().toString())) {
			CommonUtil.toastShow(this, R.string.input_radio_url);
		} else {
			isValid = true;
		}
		return isValid;
	}
}
