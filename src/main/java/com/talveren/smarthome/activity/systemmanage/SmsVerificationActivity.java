/*
 * Takes the six-character code sent during registration, and allows a resend once a countdown
 * ends. init picks the mode once: SMS when the locale is Chinese and the stored server host equals
 * one specific string, otherwise email. It then reads that mode's registration parameters and send
 * result from the Intent. Resend requests go through SendVerifyPresenter, which hands a new send
 * result back through sendCode; VerifyPresenter checks the code, and toActivity opens
 * HomePageActivity. startDelayTimer runs a 90-second countdown that controls mCanSendSms, which is
 * passed along with each resend request.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talveren.common.api.entity.EmailRegisterParamEntity;
import com.talveren.common.api.entity.EmailSendResultEntity;
import com.talveren.common.api.entity.PhoneRegisterParamEntity;
import com.talveren.common.api.entity.SmsSendResultEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.interfaces.systemmanage.ISendVerifyView;
import com.talveren.smarthome.presenter.systemmanage.SendVerifyPresenter;
import com.talveren.smarthome.presenter.systemmanage.VerifyPresenter;
import com.talveren.smarthome.util.KeyboardUtil;

import java.util.Timer;
import java.util.TimerTask;

 public class SmsVerificationActivity extends TitleActivity implements ISendVerifyView, SendVerifyPresenter.SendCode,ICommonView {
	/**
	 * False while the countdown runs; set true only once it reaches 0.
	 */
	private boolean mCanSendSms = false;
	private Button mConfimButton;
	private TextView mGetAgainButton;
	private EditText mVerCodeView;
	private EmailRegisterParamEntity mEmailRegisterParam;
	private PhoneRegisterParamEntity mPhoneRegisterParam;
	private VerifyPresenter mVerifyPresenter;
	private SendVerifyPresenter msendVerifyPresenter;
	private Timer mTimer;
	EmailRegisterParamEntity emailRegisterParam;
	EmailSendResultEntity emailSendResult;
	PhoneRegisterParamEntity smsRegisterParam;
	SmsSendResultEntity smsSendResult;
	private final int MAX_SPACE_TIME_SECOND = 90;
	private int mCurrentTime = MAX_SPACE_TIME_SECOND;
	/**
	 * True selects SMS mode; fixed in init and read by the resend handler and sendCode.
	 */
	private boolean key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_verification_layout);
		setTitle(R.string.register_username);
		setBackVisible();
		findView();
		init();
		msendVerifyPresenter = new SendVerifyPresenter(this, this);
		msendVerifyPresenter.setSendCode(this);
		mVerifyPresenter = new VerifyPresenter(this, this);
		setListener();
		startDelayTimer();
	}

	private void findView() {
		mVerCodeView = (EditText) findViewById(R.id.ver_code);
		mConfimButton = (Button) findViewById(R.id.btn_register);
		mGetAgainButton = (TextView) findViewById(R.id.btn_get_agin);
	}

	private void init() {
		// getServerHost() must not be null here, because equals is called on its result.
		key = CommonUtil.isZh(this)&&GreeCommonApplication.mSettingUnit.getServerHost().equals("dis.vendor.example");
		if (key) {
			smsSendResult = (SmsSendResultEntity) getIntent().getSerializableExtra("registerSMSCode");
			smsRegisterParam = (PhoneRegisterParamEntity) getIntent().getSerializableExtra("INTENT_ACTION");
			// Copies the SMS send id into the registration parameters so that the later Verify
			// call carries it; in SMS mode both extras must be present.
			smsRegisterParam.setSmsId(smsSendResult.getSmsId());
		} else {
			emailRegisterParam = (EmailRegisterParamEntity) getIntent().getSerializableExtra("INTENT_ACTION");
			emailSendResult = (EmailSendResultEntity) getIntent().getSerializableExtra("registerEmailCode");
		}
	}

	private void setListener() {
		mGetAgainButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if(key){
					msendVerifyPresenter.sendVerify(getApplicationContext(), true, mCanSendSms, smsRegisterParam);
				}else{ 
					msendVerifyPresenter.sendVerify(getApplicationContext(), false, mCanSendSms, emailRegisterParam);
				}

			}
		});
		mConfimButton.setOnClickListener(new OnSingleClickListener() {
			private String mVerCode;

			@Override
			public void doOnClick(View v) {
				mVerCode = mVerCodeView.getText().toString();
				if (TextUtils.isEmpty(mVerCode)) {
					CommonUtil.toastShow(SmsVerificationActivity.this, R.string.input_phone_verifition_code);
				} else if (mVerCode.length() != 6) {
					CommonUtil.toastShow(SmsVerificationActivity.this, R.string.hint_vercode_should_be_6);
				} else { 
					// smsRegisterParam is assigned only in SMS mode, so here the mode is chosen by
					// which parameter object is non-null.
					if (smsRegisterParam != null){
						
						mVerifyPresenter.Verify(mVerCode, smsRegisterParam);
						} else {
							mVerifyPresenter.Verify(mVerCode, emailRegisterParam);
						}
					}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so that no further runOnUiThread callbacks touch this activity's views
		// after it is destroyed.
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
	public void startDelayTimer() {
		// The reset comes before the null check, so a call during a running countdown restarts it
		// at 90 without creating a second Timer.
		mCurrentTime = MAX_SPACE_TIME_SECOND;
		if (mTimer != null) {
			return;
		}
		mCanSendSms = false;
		mTimer = new Timer();
		// Ticks every 1000 ms starting at once; the work is posted to the UI thread because Timer
		// runs on its own thread. The first tick shows 89, the label reaches 0 after 89 more
		// seconds, and the next tick enables resending and stops the timer.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					//刷新控件
					@Override
					public void run() {
						if (mCurrentTime > 0) {
							mCurrentTime--;
							mGetAgainButton.setText(getString(R.string.receiver_sms_space_time, mCurrentTime));
						} else {
							mCanSendSms = true;
							mGetAgainButton.setText(R.string.get_again);
							mTimer.cancel();
							// Clearing the field lets a later startDelayTimer call create a fresh
							// Timer.
							mTimer = null;
						}
					}
				});
			}
		}, 0, 1000);
	}

	@Override
	public void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}


	@Override
	public void initView() {
		
	}

	@Override
	public void toActivity() {
		Intent intent=new Intent();
		intent.setClass(SmsVerificationActivity.this,HomePageActivity.class);
		startActivity(intent);	
	}

	@Override
	public void backActivity() {
		
	}

	@Override
	public void sendCode(Object CodeId) {
		if (key) {
			// Replaces the stored send result for the active mode, and the id the code is verified
			// against; the object passed in must be that mode's type.
			smsSendResult = (SmsSendResultEntity) CodeId;
			smsRegisterParam.setSmsId(smsSendResult.getSmsId());
		} else {
			emailSendResult = (EmailSendResultEntity) CodeId;
		}
	}

}
