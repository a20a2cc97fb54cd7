/*
 * First step of password recovery: the user enters a phone number or email, requests a code, then
 * submits the code received. Requests go through CommonSendVerifyPresenter, which reports the send
 * result via sendCode and starts the resend countdown via startDelayTimer. Verification goes
 * through ForgetPasswordPresenter, whose success calls toActivity to open ForGetPasswordActivity.
 * The two buttons share the stored send result and the text entered at send time (phone), so
 * confirming needs a prior send made with the same input. A result code 2 with a true "MODPSW"
 * flag from the next screen closes this one.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talveren.common.api.entity.EmailSendResultEntity;
import com.talveren.common.api.entity.SmsSendResultEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.interfaces.systemmanage.ISendVerifyView;
import com.talveren.smarthome.presenter.systemmanage.CommonPresenter;
import com.talveren.smarthome.presenter.systemmanage.CommonSendVerifyPresenter;
import com.talveren.smarthome.presenter.systemmanage.ForgetPasswordPresenter;
import com.talveren.smarthome.util.KeyboardUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码中短信验证Activity
 * 
 */
public class GetSmsCodeActivity extends TitleActivity implements ISendVerifyView,ForgetPasswordPresenter.SendCode,CommonSendVerifyPresenter.CommonSendCode {
	
	private TextView mGetAgainButton;
	private Button mConfimButton;
	private Timer mTimer;
	/**
	 * False while the countdown runs; it is passed to the presenter with each send request.
	 */
	private boolean mCanSendSms = true;
	/**
	 * Seconds the user must wait before another code can be requested.
	 */
	private final int MAX_SPACE_TIME_SECOND = 90;
	private int mCurrentTime = MAX_SPACE_TIME_SECOND;
	private EditText mPhoneView;
	private EditText mVerCodeView;

	/**
	 * True for the phone path and false for email; it decides which send result sendCode stores
	 * and which id is sent on.
	 */
	private boolean mRegisterPhone;
	
	private ForgetPasswordPresenter mForgetPwdPresenter;
	/**
	 * Only one of this and mEmailSendResult is filled, matching mRegisterPhone; both null means no
	 * code has been sent yet.
	 */
	private SmsSendResultEntity mSmsSendResult;
	private EmailSendResultEntity mEmailSendResult;
	private CommonPresenter mClosecloseInputMethod;
	private CommonSendVerifyPresenter mCommonSendVerifyPresenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_sms_code_layout);
		setTitle(R.string.forget_password);
		setBackVisible();
		findView();
		init();
		setListener();
		// initView sets the same hint as init. The presenters are built after the listeners, which
		// only use them on click.
		initView();
		mClosecloseInputMethod = new CommonPresenter();
		mCommonSendVerifyPresenter = new CommonSendVerifyPresenter(this,this);
		// Registers this activity as the callback so that send results reach sendCode.
		mCommonSendVerifyPresenter.setSendCode(this);
		mForgetPwdPresenter = new ForgetPasswordPresenter(this,this);
		mForgetPwdPresenter.setSendCode(this);
	}

	/**
	 * 查找view
	 */
	private void findView() {
		mPhoneView = (EditText) findViewById(R.id.phone_num);
		mVerCodeView = (EditText) findViewById(R.id.ver_code);
		mConfimButton = (Button) findViewById(R.id.btn_register);
		mGetAgainButton = (TextView) findViewById(R.id.btn_get_agin);
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		mRegisterPhone = CommonUtil.isZh(this)
				&& GreeCommonApplication.mSettingUnit.getServerHost().equals("dis.vendor.example");
		// Hint: phone for a Chinese locale on the fixed host, the other-email hint for a Chinese
		// locale on other hosts, and the plain email hint otherwise.
		if (CommonUtil.isZh(this)) {
			if (GreeCommonApplication.mSettingUnit.getServerHost().equals("dis.vendor.example")) {
				mPhoneView.setHint(R.string.phone);
			} else {
				mPhoneView.setHint(R.string.other_email);
			}
		} else {
			mPhoneView.setHint(R.string.email);
		}
	}

	/**
	 * Account text captured when a code was requested; the confirm button compares the current
	 * input against it.
	 */
	String phone;
	/**
	 * 设置监听
	 */
	private void setListener() {
		mGetAgainButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				phone = mPhoneView.getText().toString();
				mCommonSendVerifyPresenter.sendVerifyCode(phone,mRegisterPhone, mCanSendSms);
			}
		});
		mConfimButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// With no send result yet, no code was requested, so the user is asked to get one
				// first.
				if (mSmsSendResult == null && mEmailSendResult == null) {
					CommonUtil.toastShow(GetSmsCodeActivity.this, R.string.please_get_phone_verifition_code);
				} else {
					String vercode = mVerCodeView.getText().toString();
					String verifyphone = mPhoneView.getText().toString();
					if(phone.equals(verifyphone)){//判断在点击获取验证码之后用户是否修改了输入框的内容
						// Sends the id of whichever kind of code was stored for this path.
						if (mRegisterPhone) {
							mForgetPwdPresenter.VerifyCode(mRegisterPhone, verifyphone, vercode,mSmsSendResult.getSmsId());
						} else {
							mForgetPwdPresenter.VerifyCode(mRegisterPhone, verifyphone, vercode,mEmailSendResult.getEmailId());
						}
					}else{
						CommonUtil.toastShow(GetSmsCodeActivity.this, R.string.please_input_correct_phone);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its task no longer posts UI updates after the screen is gone.
		cancelTimer();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			KeyboardUtil.closeInputMethod(this);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void toActivity() {
		// Passes the code id and the entered number or email under the extra keys that
		// ForGetPasswordActivity reads, and waits for its "MODPSW" result.
		Intent intent = new Intent();
		if (mRegisterPhone) {
			intent.putExtra("INTENT_ACTION", mSmsSendResult.getSmsId());
		} else {
			intent.putExtra("INTENT_ACTION", mEmailSendResult.getEmailId());
		}
		intent.putExtra("INTENT_NAME", mPhoneView.getText().toString());
		intent.setClass(this, ForGetPasswordActivity.class);
		startActivityForResult(intent, 0);
	}
	@Override
	public void backActivity() {
		finish();
	}

	@Override
	public void initView() {
		if (CommonUtil.isZh(this)) {
			if (GreeCommonApplication.mSettingUnit.getServerHost().equals("dis.vendor.example")) {
				mPhoneView.setHint(R.string.phone);
			} else {
				mPhoneView.setHint(R.string.other_email);
			}
		} else {
			mPhoneView.setHint(R.string.email);
		}
	}

	@Override
	public void startDelayTimer() {
		// The reset comes before the null check, so a call during a running countdown restarts it
		// at 90 without creating a second timer.
		mCurrentTime = MAX_SPACE_TIME_SECOND;
		if (mTimer == null) {
			mCanSendSms = false;
			mTimer = new Timer();
			// Ticks every 1000 ms, starting at once. The work moves to the UI thread because the
			// timer thread cannot touch views. The first tick shows 89 and the ninetieth shows 0;
			// the next tick re-enables sending and stops the timer.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mCurrentTime > 0) {
								mCurrentTime--;
								mGetAgainButton.setText(getString(R.string.receiver_sms_space_time, mCurrentTime));
							} else {
								mCanSendSms = true;
								mGetAgainButton.setText(R.string.get_phone_verifition_code);
								mTimer.cancel();
								mTimer = null;
							}
						}
					});
				}
			}, 0, 1000);
		}
	}

	@Override
	public void cancelTimer() {
		// The null check lets this run when no countdown is active, as onDestroy does.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public <T> void sendCode(T CodeId) {
		// The cast follows mRegisterPhone, so the presenter must pass an SmsSendResultEntity on
		// the phone path and an EmailSendResultEntity otherwise, or a ClassCastException is
		// thrown.
		if (mRegisterPhone) {
			mSmsSendResult = (SmsSendResultEntity) CodeId;
		} else {
			mEmailSendResult = (EmailSendResultEntity) CodeId;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int MODPSW_RESULT_CODE2 = 2;
		// 2 matches the code ForGetPasswordActivity sets; any other result leaves this screen
		// open.
		if (resultCode == MODPSW_RESULT_CODE2) {
			boolean isModPsw = data.getBooleanExtra("MODPSW", false);  
			if(isModPsw){
				back();
			}
		}
	}
	
}
