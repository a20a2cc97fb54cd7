/*
 * Final step of password recovery: it collects a new password twice, checks it locally, then hands
 * it to ForgetPasswordPresenter.ChangePwd together with the code id and account name received from
 * the previous screen. The id and account arrive as intent extras read in onCreate, and init
 * decides between the phone and email path before any click can use it. When the presenter reports
 * success through toActivity, the screen returns result code 2 with a true "MODPSW" flag so the
 * caller can close as well. Of the view callbacks, only toActivity does anything here.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.interfaces.systemmanage.ISendVerifyView;
import com.talveren.smarthome.presenter.systemmanage.ForgetPasswordPresenter;
import com.talveren.smarthome.util.KeyboardUtil;

/**
 * 忘记密码界面
 * 
 */
public class ForGetPasswordActivity extends TitleActivity implements ISendVerifyView {
	
	/**
	 * GetSmsCodeActivity.onActivityResult checks for this result code; both sides hard-code 2, so
	 * they must change together.
	 */
	private final static int MODPSW_RESULT_CODE2 = 2;
	private Button mRegisterButton;
	private EditText mPasswordView;
	private EditText mPasswordConfimView;
	
	private long mSmsID;
	private String mPhoneNum;
	private boolean mRegisterPhone;
	
	private ForgetPasswordPresenter mForGetPasswordPresenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.for_get_password_layout);
		setTitle(R.string.forget_password);
		setBackVisible();
		// Id of the code from the verification step, or 0 if the extra is missing; it is sent on
		// with the new password.
		mSmsID = getIntent().getLongExtra("INTENT_ACTION", 0);	
		// The phone number or email address the code was sent to.
		mPhoneNum = getIntent().getStringExtra("INTENT_NAME");	
		
		mForGetPasswordPresenter = new ForgetPasswordPresenter(this,this);
		// findView must run before setListener, which attaches to the button that findView looks
		// up.
		findView();
		init();
		setListener();
	}

	/**
	 * 查找view
	 */
	private void findView() {
		mRegisterButton = (Button) findViewById(R.id.btn_register);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordConfimView = (EditText) findViewById(R.id.password_confim);
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// The phone path applies only when the locale is Chinese and the server host is
		// "dis.vendor.example". Otherwise the account is handled as email. GetSmsCodeActivity uses the
		// same rule, so the id received here is of the matching kind.
		mRegisterPhone = CommonUtil.isZh(this)
				&& GreeCommonApplication.mSettingUnit.getServerHost().equals("dis.vendor.example");
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		mRegisterButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				String password = mPasswordView.getText().toString();
				String confirmpwd = mPasswordConfimView.getText().toString();
				// Only input that passes the local check reaches the presenter; the confirmation
				// text is passed along as well.
				if (inputMessageCompletion()) {
					mForGetPasswordPresenter.ChangePwd(mRegisterPhone, password, confirmpwd,mSmsID,mPhoneNum);
				}
			}
		});
	}

	/**
	 * 判断信息是否填写完整
	 */
	private boolean inputMessageCompletion() {
		// Checks run in order and only the first failure is toasted: empty, shorter than 6
		// characters, then different from the confirmation. For example "abc12" fails on length
		// even if the confirmation matches, and "abc123" with confirmation "abc124" fails on the
		// mismatch.
		boolean result = false;
		if (TextUtils.isEmpty(mPasswordView.getText().toString())) {
			CommonUtil.toastShow(this, R.string.input_new_password);
		} else if (mPasswordView.getText().toString().length() < 6) {
			CommonUtil.toastShow(this, R.string.hint_password_at_least_6);
		} else if (!mPasswordView.getText().toString().equals(mPasswordConfimView.getText().toString())) {
			CommonUtil.toastShow(this, R.string.password_not_equal_registeer);
		}  else {
			result = true;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside the inputs hides the soft keyboard, and the event still goes to the
		// superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			KeyboardUtil.closeInputMethod(this);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void initView() {
	}

	@Override
	public void toActivity() {
		// The presenter calls this after the password change; the true "MODPSW" extra tells
		// GetSmsCodeActivity to leave as well.
		Intent intent = new Intent();
		intent.putExtra("MODPSW", true);
		setResult(MODPSW_RESULT_CODE2, intent);
		finish();
	}

	@Override
	public void backActivity() {
	}

	@Override
	public void startDelayTimer() {

	}

	@Override
	public void cancelTimer() {

	}

}
