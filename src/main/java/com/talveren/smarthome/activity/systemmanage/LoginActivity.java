/*
 * Login screen that collects a username and password, links to registration and SMS password
 * recovery, and shows a QQ login option depending on locale and server host. Clicks and touches go
 * to LoginPresenter. The presenter reaches back into this activity through the IGreeCommonView
 * methods and the CanLook callback. Through setViewVisible, setViewBackground and CanLook it can
 * change the password input type, the eye icon and its label, and the stored visibility flag, or
 * close the screen with or without a login result. A login started from the lock page passes that
 * flag into the presenter's login call.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.presenter.systemmanage.LoginPresenter;
import com.tencent.tauth.Tencent;

public class LoginActivity extends TitleActivity implements IGreeCommonView, LoginPresenter.canLook{
	private LoginPresenter mLoginPresenter;

	private TextView mRegisterView;
	// 忘记密码
	private TextView mForgetPasswordView;
	// 腾讯登录
	private TextView mTencentLoginView;

	private EditText mUserNameView;
	private ImageView mPwdCanLook;
	private EditText mPasswordView;
	
	/**
	 * True when the launching intent's "INTENT_ACTION" extra was true; it defaults to false and is
	 * passed to every greeLogin call.
	 */
	private boolean mFromLockPage;
	
	/**
	 * Password-visibility flag last reported by the presenter through CanLook; it is handed back
	 * to SetViewBackground on each eye click.
	 */
	private boolean mCanLook;

	private Button mLoginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		setTitle(R.string.login_username);
		setBackVisible();
		findView();
		setListener();
		initView();

		// Built after setListener and initView; the listeners only read mLoginPresenter when
		// clicked, so it is already set before any click can arrive.
		mLoginPresenter = new LoginPresenter(this, this);
		mLoginPresenter.setCanLook(this);
		mFromLockPage = getIntent().getBooleanExtra(
				"INTENT_ACTION", false);
	}

	private void findView() {
		mRegisterView = (TextView) findViewById(R.id.btn_register);
		mForgetPasswordView = (TextView) findViewById(R.id.btn_forget_password);
		mTencentLoginView = (TextView) findViewById(R.id.btn_tencent_login);

		mUserNameView = (EditText) findViewById(R.id.login_text);
		mPwdCanLook = (ImageView) findViewById(R.id.iv_pwd_look);
		mPasswordView = (EditText) findViewById(R.id.password_text);
		mLoginButton = (Button) findViewById(R.id.btn_login);
	}

	private void setListener() {
		mRegisterView.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				CommonUtil.toActivity(LoginActivity.this,
						RegisterActivity.class);
			}
		});
		mForgetPasswordView.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				CommonUtil.toActivity(LoginActivity.this,
						GetSmsCodeActivity.class);
			}
		});
		mPwdCanLook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				     mLoginPresenter.SetViewBackground(mCanLook);
				     
				    // Moves the caret after the last character so it stays at the end once the
				    // input type changes; an empty field is skipped.
				    if (!TextUtils.isEmpty(LoginActivity.this.mPasswordView
				        .getText().toString()))
				      LoginActivity.this.mPasswordView.setSelection(LoginActivity.this.mPasswordView
				        .getText().toString().length());
				    }
				  });

		mLoginButton.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				// The username is trimmed but the password is passed as typed, so leading or
				// trailing spaces in a password are kept.
				String username = mUserNameView
						.getText().toString().trim();
				String password = mPasswordView.getText()
						.toString();
				mLoginPresenter.greeLogin(username, password,mFromLockPage);
			}
		});
		
		mTencentLoginView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mLoginPresenter.qqLogin();
			}
		});
	} 
	

	  public boolean onTouchEvent(MotionEvent event)
	  {
	    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    // getCurrentFocus() can be null when no view has focus, and the presenter receives it as
	    // is; the event still goes to the base class afterwards.
	    mLoginPresenter.closeInputMethod(event, inputMethodManager, getCurrentFocus());
	    return super.onTouchEvent(event);
	  }

	  public void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	    // Only results with this request code are handed to the Tencent SDK together with the
	    // presenter's qqLoginListener; super runs for every result.
	    if (requestCode == 11101) {
	      Tencent.onActivityResultData(requestCode, resultCode, data, mLoginPresenter.qqLoginListener);
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	  }


	@Override
	public void initView() {
		String username = GreeApplaction.mUserInfoUnit.getUsedUserName();
		// Prefills the last used username with the caret at its end, unless it is empty or the
		// stored user type is 1.
		if (!TextUtils.isEmpty(username)
				&& GreeApplaction.mUserInfoUnit.getUserType() != 1) {
			mUserNameView.setText(username);
			mUserNameView.setSelection(username.length());
		}
		// QQ login is shown only for a Chinese locale on the host "dis.vendor.example". Any other
		// host or locale hides it.
		if (CommonUtil.isZh(this)) {
			if (GreeCommonApplication.mSettingUnit.getServerHost().equals(
					"dis.vendor.example")) {
				mUserNameView.setHint(R.string.username_hint);
				mTencentLoginView.setVisibility(View.VISIBLE);
			} else {
				mUserNameView.setHint(R.string.other_username_hint);
				mTencentLoginView.setVisibility(View.GONE);
			}
		} else {
			mUserNameView.setHint(R.string.username_hint);
			mTencentLoginView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setViewText(int Viewid, String sText) {

	}

	@Override
	public void setViewVisible(int Viewid, int iVisible) {
		  switch (Viewid)
		    {
		    // Here iVisible is applied as an EditText input type value, not as a View visibility
		    // constant.
		    case R.id.password_text: 
		    mPasswordView.setInputType(iVisible);
		    return;
		    // Returns the login result to the caller with RESULT_OK.
		    // mLoginResultEntity must already be set, or this throws.
		    case -2: 
		    Intent intent = new Intent();
		    intent.putExtra("INTENT_NAME", mLoginPresenter.mLoginResultEntity.getUname());
		    intent.putExtra("INTENT_INDEX", mLoginPresenter.mLoginResultEntity);
		    setResult(RESULT_OK, intent);
		    finish();
		      break;
		    // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no
		    // data.
		    case -1: 
		    finish();

		    }

	}

	@Override
	public void setViewBackground(int viewid, int iResid) {
		 switch (viewid)
		    {
		    case R.id.iv_pwd_look:
		  
		    	mPwdCanLook.setBackgroundResource(iResid);
		    	((TextView) findViewById(R.id.pwd_look_word)).setText(iResid == R.drawable.pwd_look ? R.string.label_hide_password : R.string.label_show_password);
		    	return;
		    // View ids other than the eye icon are ignored.
		    default: 
		    	break;

		    }

	}

	@Override
	public void CanLook(boolean key) {
		
		this.mCanLook = key;
	}


}
