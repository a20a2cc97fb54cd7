/*
 * Changes the password of a signed-in user: it checks the old, new and confirm fields locally and
 * passes the old and new passwords to TunesPresenter.ITunesPassword. The presenter is built last
 * in onCreate, but the click listener only uses it when clicked. On success the presenter calls
 * backActivity, which returns RESULT_OK with "ChangPWDTOLogOut" set to true so that ITunesActivity
 * logs the user out. The other view callbacks are empty.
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
import com.talveren.smarthome.interfaces.IAccountModel;
import com.talveren.smarthome.interfaces.systemmanage.ISendVerifyView;
import com.talveren.smarthome.presenter.systemmanage.TunesPresenter;
import com.talveren.smarthome.util.KeyboardUtil;

/**
 * 修改密码页面的Activity
 * 
 */
public class ITunesPasswordActivity extends TitleActivity implements ISendVerifyView{

	private EditText mOldPasswordView;
	private EditText mPasswordView;
	private EditText mPasswordConfimView;
	private Button mRegisterButton;

	private TunesPresenter mTunesPresenter;
	private IAccountModel mIAccountModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itunes_password_layout);
		setTitle(R.string.changge_password);
		setBackVisible();
		findView();
		setListener();
		mTunesPresenter = new TunesPresenter(this,this);
	}

	/**
	 * 查找view
	 */
	private void findView() {
		mRegisterButton = (Button) findViewById(R.id.btn_register);
		mOldPasswordView = (EditText) findViewById(R.id.old_password);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordConfimView = (EditText) findViewById(R.id.password_confim);
	}
	/**
	 * 注册按钮的监听
	 */
	private void setListener() {
		mRegisterButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The confirmation is only checked locally and is not sent.
				if (inputMessageCompletion()) {
					String oldPassword = mOldPasswordView.getText().toString();
					String password = mPasswordView.getText().toString();
					mTunesPresenter.ITunesPassword(oldPassword,password);
				}
			}
		});
	}
	/**
	 * 判断信息是否填写完整
	 */
	private boolean inputMessageCompletion() {
		// Checks run in order and the first failure wins: empty old password, empty new password,
		// new password shorter than 6, new password different from the confirmation. The old
		// password is only checked for presence, so "1" passes here.
		boolean result = false;
		String oldPassword = mOldPasswordView.getText().toString();
		if (TextUtils.isEmpty(oldPassword)) {
			CommonUtil.toastShow(this, R.string.input_old_password);
		} else if (TextUtils.isEmpty(mPasswordView.getText().toString())) {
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
	}

	@Override
	public void backActivity() {
		// The result is set before back() so that ITunesActivity receives it under request code 6.
		Intent intent = new Intent();  
	    intent.putExtra("ChangPWDTOLogOut", true );
	    setResult(RESULT_OK, intent);
		back();
		
	}

	@Override
	public void startDelayTimer() {
	}

	@Override
	public void cancelTimer() {
		
	}

}
