/*
 * Registration screen that reads a phone number or email, a username, a password and its
 * confirmation, and hands all four to RegisterPresenter. The presenter drives what happens next
 * through the IRegisterView callbacks. It can replace the contact field hint, open the home page,
 * or open SMS verification with the registration data and the SMS send result. Touches outside the
 * inputs are passed to the presenter together with the input method manager and the focused view.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talveren.common.api.entity.PhoneRegisterParamEntity;
import com.talveren.common.api.entity.SmsSendResultEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.interfaces.systemmanage.IRegisterView;
import com.talveren.smarthome.presenter.systemmanage.RegisterPresenter;

public class RegisterActivity extends TitleActivity implements
		IRegisterView {
	private RegisterPresenter mRegisterPresenter;

	private Button mRegisterButton;

	private TextView mLoginTextView;
	private EditText mPhoneNumView;
	private EditText mUserNameView;
	private EditText mPasswordView;
	private EditText mPasswordConfimView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		setTitle(R.string.register_username);
		setBackVisible();
		findView();
		initView();
		setListener();

		// Created last; the listeners and onTouchEvent read mRegisterPresenter only after onCreate
		// returns, so the late assignment is enough.
		mRegisterPresenter = new RegisterPresenter(this, this);
	}

	private void findView() {
		mRegisterButton = (Button) findViewById(R.id.btn_register);
		mPhoneNumView = (EditText) findViewById(R.id.phone_num);
		mUserNameView = (EditText) findViewById(R.id.username);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordConfimView = (EditText) findViewById(R.id.password_confim);
		mLoginTextView = (TextView) findViewById(R.id.btn_login_username);
	}

	private void initView() {
		// Phone hint only for a Chinese locale on "dis.vendor.example", email otherwise. The
		// presenter may replace it later through setPhoneNumViewHint.
		if (CommonUtil.isZh(RegisterActivity.this)
				&& GreeCommonApplication.mSettingUnit
						.getServerHost()
						.equals("dis.vendor.example")) {
			mPhoneNumView.setHint(R.string.phone);
		} else {
			mPhoneNumView.setHint(R.string.email);
		}
	}

	private void setListener() {
		mLoginTextView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Leaves through the base class back() instead of starting another activity.
				back();
			}
		});

		mRegisterButton.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				// Username and phone are trimmed, while both password fields are passed untrimmed,
				// so any whitespace in them reaches the presenter unchanged.
				String UserName = mUserNameView.getText()
						.toString().trim();
				String PhoneNum = mPhoneNumView.getText()
						.toString().trim();
				String password = mPasswordView.getText()
						.toString();
				String mPasswordConfim = mPasswordConfimView
						.getText().toString();
				mRegisterPresenter.Register(UserName, PhoneNum, password, mPasswordConfim);
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mRegisterPresenter.closeInputMethod(event, inputMethodManager,
				getCurrentFocus());
		return super.onTouchEvent(event);
	}

	@Override
	public void startActivity() {
		Intent intent = new Intent();
		intent.setClass(this, HomePageActivity.class);
		startActivity(intent);
	}

	@Override
	public void setPhoneNumViewHint(int hint) {
		mPhoneNumView.setHint(hint);
	}

	@Override
	public void startActivity(PhoneRegisterParamEntity pr,
			SmsSendResultEntity smsSendResult) {
		Intent intent = new Intent();
		// Both entities travel as intent extras, which putExtra accepts only for Serializable or
		// Parcelable types; this screen stays on the back stack beneath SmsVerificationActivity.
		intent.putExtra("INTENT_ACTION", pr);
		intent.putExtra("registerSMSCode", smsSendResult);

		intent.setClass(this, SmsVerificationActivity.class);
		startActivity(intent);
	}
}
