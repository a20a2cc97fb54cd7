/*
 * Lets the user change the phone number or email on their account: the launch intent supplies the
 * user info and a flag for which field is being edited, and the screen pre-fills that value.
 * Clicks hand the field values to two presenters, which call back into this activity through the
 * interfaces it implements. Those callbacks store the code-send result, set the can-send flag or
 * start the resend countdown. Both values are then passed along when the user confirms.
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
import com.talveren.common.api.entity.GetUserInfoResultEntity;
import com.talveren.common.api.entity.SmsSendResultEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.interfaces.systemmanage.ISendVerifyView;
import com.talveren.smarthome.presenter.systemmanage.CommonSendVerifyPresenter;
import com.talveren.smarthome.presenter.systemmanage.TunesPresenter;
import com.talveren.smarthome.util.KeyboardUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:修改手机号 or 邮箱界面
 */
public class ITunesPhoneActivity extends TitleActivity implements TunesPresenter.TunesSendCode,
		CommonSendVerifyPresenter.CommonSendCode, TunesPresenter.CanSendCode, ISendVerifyView {
	/**
	 * Field for the verification code the user types in.
	 */
	private EditText mVerCodeView;
	/**
	 * Shared input for either the phone number or the email, depending on mRegisterPhone.
	 */
	private EditText mPhoneView;
	private Button mConfimButton;
	private String uType;
	private TunesPresenter mTunesPresenter;
	private CommonSendVerifyPresenter mCommonSendVerifyPresenter;
	private Timer mTimer;
	/**
	 * Length in seconds of the resend countdown.
	 */
	private final int MAX_SPACE_TIME_SECOND = 90;
	private int mCurrentTime = MAX_SPACE_TIME_SECOND;
	/**
	 * Passed to both presenters on every send or commit; cleared when the countdown starts and set
	 * again when it ends or when the presenter calls setCanSendCode.
	 */
	private boolean mCanSendSms = true;
	private SmsSendResultEntity mSmsSendResultEntity;
	private EmailSendResultEntity mEmailSendResultEntity;
	/**
	 * Whatever the send presenter last reported through sendCode; it stays null until then and is
	 * passed unchanged to commitUserInfo.
	 */
	private Object CodeSendResult;
	private GetUserInfoResultEntity mGetUserInfoResultEntity;
	private TextView mGetAgainButton;
	private boolean mRegisterPhone; // true:手机号 false:邮箱
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itunes_phone_layout);
		findView();
		// init must run before initView, because initView reads the user info and the flag that
		// init loads from the intent.
		init();
		setListener();
		initView();
		mCommonSendVerifyPresenter = new CommonSendVerifyPresenter(this, this);
		mCommonSendVerifyPresenter.setSendCode(this);
		mTunesPresenter = new TunesPresenter(this, this);
		mTunesPresenter.setSendCode(this);
		mTunesPresenter.SetCanSendCode(this);
	}

	/**
	 * Description:查找界面控件
	 * 
	 */
	private void findView() {
		mVerCodeView = (EditText) findViewById(R.id.ver_code);
		mPhoneView = (EditText) findViewById(R.id.phone_num);
		mConfimButton = (Button) findViewById(R.id.btn_register);
		mGetAgainButton = (TextView) findViewById(R.id.btn_get_agin);
	}

	/**
	 * Description:初始化界面
	 * 
	 */
	private void init() {
		setBackVisible();
		mGetUserInfoResultEntity = (GetUserInfoResultEntity) getIntent()
				.getSerializableExtra("INTENT_ACTION");
		// The extra must be present: unboxing a missing (null) Boolean here throws
		// NullPointerException.
		mRegisterPhone = (Boolean) getIntent()
				.getSerializableExtra("INTENT_TYPE");
		if (mRegisterPhone) {
			setTitle(R.string.phone);
		} else {
			setTitle(R.string.email);
		}
	}

	/**
	 * Description:设置监听器
	 * 
	 */
	private void setListener() {
		mGetAgainButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				phone = mPhoneView.getText().toString();
				// The current flag goes with the request, so the presenter can see whether the
				// countdown is still running.
				mCommonSendVerifyPresenter.sendVerifyCode(phone,
						mRegisterPhone, mCanSendSms);
			}
		});
		mConfimButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				phone = mPhoneView.getText().toString();
				String mVerCode = mVerCodeView.getText().toString();
				mTunesPresenter.commitUserInfo(phone,mVerCode,CodeSendResult,mRegisterPhone,mCanSendSms,mGetUserInfoResultEntity);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	public void backActivity() {
		
	}

	@Override
	public void sendCode(Object CodelId) {
		// Kept for the later commit on the confirm button.
		this.CodeSendResult = CodelId;
		
	}

	@Override
	public void startDelayTimer() {

		// Does nothing while a countdown is already running, so repeated calls do not stack
		// timers.
		if (mTimer == null) {
			mCurrentTime = MAX_SPACE_TIME_SECOND;
			mCanSendSms = false;
			mTimer = new Timer();
			// Ticks start at once and repeat every second, and each tick runs on the UI thread so
			// it can change the button. Example: the first tick drops 90 to 89 and shows 89. The
			// tick that finds 0 is the 91st; it restores the label, allows sending again and stops
			// the timer.
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					ITunesPhoneActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mCurrentTime > 0) {
								--mCurrentTime;
								mGetAgainButton
										.setText(getString(
												R.string.receiver_sms_space_time,
												mCurrentTime));
							} else {
								mCanSendSms = true;
								mGetAgainButton
										.setText(R.string.get_phone_verifition_code);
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
		// Also called from onDestroy, so a running countdown never touches the button after the
		// screen is gone.
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
	}

	@Override
	public void initView() {
		if (mRegisterPhone) {
			mPhoneView.setHint(R.string.phone);
			mPhoneView.setText(mGetUserInfoResultEntity.getTel());
		} else {
			mPhoneView.setHint(R.string.email);
			mPhoneView.setText(mGetUserInfoResultEntity.getEmail());
		}
		// Puts the cursor after the pre-filled text.
		mPhoneView.setSelection(mPhoneView.getText().toString().length());

	}

	@Override
	public void toActivity() {
		Intent intent = new Intent();
		// Hands the user info object received at launch back to the caller under the same key.
		intent.putExtra("INTENT_ACTION", mGetUserInfoResultEntity);
		setResult(RESULT_OK, intent);
		back();
	}

	@Override
	public void setCanSendCode(boolean CanSendCode) {
		this.mCanSendSms = CanSendCode;
		
	}


}
