/*
 * Lets a new user enter the six-digit code from sign-up and finish registering, by phone and SMS
 * or by email depending on CommonUnit.isZh. The register parameter arrives as a serializable
 * intent extra and is kept for the life of the screen. Each background task first fetches the
 * server time and stamps every request it sends with it. The phone path posts to /App/SmsVerify
 * and then /App/RegUser, the email path to /App/EmailVerify and then /App/RegUserByEmail; success
 * logs the user in, syncs devices and opens the home page. A one-second timer blocks the resend
 * link until its countdown ends, and each successful resend starts it again.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeGetSeverTime;
import com.talveren.smarthome.net.GreeDeviceSyncUnit;
import com.talveren.smarthome.net.data.APIErrParse;
import com.talveren.smarthome.net.data.APIInfo;
import com.talveren.smarthome.net.data.ApiUrls;
import com.talveren.smarthome.net.data.EmailRegisterParam;
import com.talveren.smarthome.net.data.EmailSendResult;
import com.talveren.smarthome.net.data.EmailSmsSendParam;
import com.talveren.smarthome.net.data.EmailVerifyParam;
import com.talveren.smarthome.net.data.GreeServerTimeResult;
import com.talveren.smarthome.net.data.LoginResult;
import com.talveren.smarthome.net.data.PhoneRegisterParam;
import com.talveren.smarthome.net.data.PhoneSmsSendParam;
import com.talveren.smarthome.net.data.SmsSendResult;
import com.talveren.smarthome.net.data.SmsVerifyParam;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.Timer;
import java.util.TimerTask;

public class SmsVerificationActivity extends TitleActivity{
	private EditText mVerCodeView;
	private Button mConfimButton;
	private TextView mGetAgainButton;
	private PhoneRegisterParam mPhoneRegisterParam;
	private EmailRegisterParam mEmailRegisterParam;
	/**
	 * True selects the phone/SMS path, false the email path; set once in init and read by both
	 * click handlers.
	 */
	private boolean mRegisterPhone;
	/**
	 * Non-null only while a countdown runs: startDelayTimer skips creating a second timer when it
	 * is set, and cancelTimer clears it.
	 */
	private Timer mTimer;
	/**
	 * Becomes true only when the countdown reaches zero; startDelayTimer sets it back to false,
	 * and resend clicks are ignored while it is false.
	 */
	private boolean mCanSendSms = false;
	private final int MAX_SPACE_TIME_SECOND = 90;
	/**
	 * Seconds still shown on the resend link; only the UI-thread tick changes it.
	 */
	private int mCurrentTime = MAX_SPACE_TIME_SECOND;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_verification_layout);
		setTitle(R.string.register_username);
		setBackVisible();
		findView();
		init();
		setListener();
		// The countdown starts as soon as the screen opens, so resend stays blocked for the first
		// 90 seconds.
		startDelayTimer();
	}

	private void findView() {
		mVerCodeView = (EditText) findViewById(R.id.ver_code);
		mConfimButton = (Button) findViewById(R.id.btn_register);
		mGetAgainButton = (TextView) findViewById(R.id.btn_get_agin);
	}

	private void init() {
		// Both modes read the same extra key, but only the parameter for the chosen mode is cast
		// and stored; the other field stays null, and the click handlers' mode checks keep each
		// task on its own parameter.
		mRegisterPhone = CommonUnit.isZh(this);
		if(mRegisterPhone){
			mPhoneRegisterParam = (PhoneRegisterParam) getIntent().getSerializableExtra(
					"INTENT_ACTION");	
		}else{
			mEmailRegisterParam = (EmailRegisterParam) getIntent().getSerializableExtra(
					"INTENT_ACTION");	
		}		
		
	}

	private void setListener() {
		mGetAgainButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {	
				// During the countdown a click does nothing and shows no message.
				if(mCanSendSms){
					if(mRegisterPhone){
						new SendSmsTask().execute();
					}else{
						new SendEmailTask().execute();
					}
				}
			}
		});
		
		mConfimButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {			
				// Checks run in order: empty input gives the "enter code" prompt, then any length
				// other than 6 gives the length hint; only a six-character code starts a task.
				if(TextUtils.isEmpty(mVerCodeView.getText().toString())){
					CommonUnit.toastShow(SmsVerificationActivity.this, R.string.input_phone_verifition_code);
				}else if(mVerCodeView.getText().toString().length() != 6){
					CommonUnit.toastShow(SmsVerificationActivity.this, R.string.hint_vercode_should_be_6);
				}else{
					if(mRegisterPhone){
						// The typed code reaches the task as params[0].
						new PhoneRegisterTask().execute(new String[] {(mVerCodeView.getText().toString())});	
					}else{
						new EmailRegisterTask().execute(new String[] {(mVerCodeView.getText().toString())});	
					}						
				}				
			}
		});
	}

	/**
	 * Schedules a tick at once and then every 1000 ms: with MAX_SPACE_TIME_SECOND 90 the first
	 * tick shows 89, the tick near 89 s shows 0, and the next one enables resend and stops the
	 * timer.
	 */
	private void startDelayTimer(){
		if(mTimer == null){
			mCanSendSms = false;
			mCurrentTime = MAX_SPACE_TIME_SECOND;
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread, so the view updates and the shared
					// fields are handled on the UI thread.
					runOnUiThread(new Runnable() {
						public void run(){
							if(mCurrentTime > 0){
								mCurrentTime--; 
								mGetAgainButton.setText(getString(R.string.receiver_sms_space_time,mCurrentTime));
							}else{
								mCanSendSms = true;
								mGetAgainButton.setText(R.string.get_again);
								// A cancelled java.util.Timer cannot schedule again, so clearing
								// the field lets a later startDelayTimer build a fresh one.
								cancelTimer();
							}
						}
					});
				}
			},0,1000);
		
		}
	}
	
	private void cancelTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks from updating the views of a destroyed activity.
		cancelTimer();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}
	
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus returns null when no view has focus, so the keyboard is hidden only when
		// a focused window token exists.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Verifies the SMS code and then registers the phone account; yields the registration result,
	 * or null if any earlier step fails.
	 */
	class PhoneRegisterTask extends AsyncTask<String, Void, LoginResult> {
		private MyProgressDialog myProgressDialog;
		/**
		 * Kept so onPostExecute can tell a rejected code from a network or server-time failure.
		 */
		private GreeRetInfo mVerifyResult;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(SmsVerificationActivity.this);
			myProgressDialog.setMessage(R.string.registering);
			myProgressDialog.show();
		}

		@Override
		protected LoginResult doInBackground(String... params) {
			GreeGetSeverTime resTem = new GreeGetSeverTime(SmsVerificationActivity.this);
			GreeServerTimeResult stResult = resTem.get();
			// Without a server time of r 200 nothing is sent and the null result is shown as a
			// network error.
			if(null != stResult && stResult.getR() == 200)
			{
				HttpPostStringParamAccessor accessor = new HttpPostStringParamAccessor(SmsVerificationActivity.this);
				SmsVerifyParam smsVerifyParam = new SmsVerifyParam();
				smsVerifyParam.setApi(new APIInfo(stResult.getTime()));
				smsVerifyParam.setSmsId(mPhoneRegisterParam.getSmsId());
				smsVerifyParam.setSmsVc(params[0]);
				mVerifyResult = accessor.execute(ApiUrls.getUrl("/App/SmsVerify"), JSON.toJSONString(smsVerifyParam), GreeRetInfo.class);
				// Registration runs only after the server accepted the code; a rejected code
				// leaves its result here and returns null.
				if(mVerifyResult != null && mVerifyResult.getR() == 200)
				{
					// Signature: MD5 of secret, sms id, user name, phone and password joined by '_'
					StringBuilder sBuilder = new StringBuilder("APP_SECRET_PLACEHOLDER");
					sBuilder.append('_');
					sBuilder.append(mPhoneRegisterParam.getSmsId());
					sBuilder.append('_');
					sBuilder.append(mPhoneRegisterParam.getUname());
					sBuilder.append('_');
					sBuilder.append(mPhoneRegisterParam.getTel());
					sBuilder.append('_');
					sBuilder.append(mPhoneRegisterParam.getPsw());
					// The digest is sent as datVc, so the fields it covers must match what is
					// posted with it.
					mPhoneRegisterParam.setDatVc(DecryptUnit.MD5(sBuilder.toString()));					
					// Both requests use the same fetched server time, each with its own APIInfo.
					mPhoneRegisterParam.setApi(new APIInfo(stResult.getTime()));
					LoginResult loginResult = accessor.execute(ApiUrls.getUrl("/App/RegUser"), JSON.toJSONString(mPhoneRegisterParam), LoginResult.class);
					return loginResult;					
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result == null) {
				// Null result with no verify reply, or with a verify r of 200 (registration
				// failed), is a network error; a verify reply with another code, say 401, is
				// parsed into its message instead.
				if(mVerifyResult == null || mVerifyResult.getR() == 200)
				{
					CommonUnit.toastShow(SmsVerificationActivity.this, R.string.err_network);
				}else
				{
					CommonUnit.toastShow(SmsVerificationActivity.this, APIErrParse.parse(SmsVerificationActivity.this, mVerifyResult.getR()));
				}
			} else if (result != null && result.getR() == 200) {
				// The user id, token and alive value come from the server reply, and the user name
				// comes from the register parameter.
				GreeApplaction.mUserInfoUnit.loginUserInfo(0, result.getUid(), mPhoneRegisterParam.getUname(),
						result.getToken(), result.getAlive());				
				GreeDeviceSyncUnit.syncDevice(SmsVerificationActivity.this);
				Intent intent = new Intent();
				intent.setClass(SmsVerificationActivity.this, HomePageActivity.class);
				startActivity(intent);
				// Closing this screen keeps back navigation from the home page from returning to
				// code entry.
				finish();
			} else {	
				CommonUnit.toastShow(SmsVerificationActivity.this, APIErrParse.parse(SmsVerificationActivity.this, result.getR()));
			}
		}

	}
	
	/**
	 * Email version of PhoneRegisterTask with the same order of steps and error rules; no
	 * signature is built, and check() runs on the parameter before it is serialized.
	 */
	class EmailRegisterTask extends AsyncTask<String, Void, LoginResult> {
		private MyProgressDialog myProgressDialog;
		private GreeRetInfo mVerifyResult;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(SmsVerificationActivity.this);
			myProgressDialog.setMessage(R.string.registering);
			myProgressDialog.show();
		}

		@Override
		protected LoginResult doInBackground(String... params) {
			GreeGetSeverTime resTem = new GreeGetSeverTime(SmsVerificationActivity.this);
			GreeServerTimeResult stResult = resTem.get();
			if(null != stResult && stResult.getR() == 200)
			{
				HttpPostStringParamAccessor accessor = new HttpPostStringParamAccessor(SmsVerificationActivity.this);
				EmailVerifyParam emailVerifyParam = new EmailVerifyParam();
				emailVerifyParam.setApi(new APIInfo(stResult.getTime()));
				emailVerifyParam.setEmailId(mEmailRegisterParam.getEmailId());
				emailVerifyParam.setEmailVc(params[0]);
				mVerifyResult = accessor.execute(ApiUrls.getUrl("/App/EmailVerify"), JSON.toJSONString(emailVerifyParam), GreeRetInfo.class);
				if(mVerifyResult != null && mVerifyResult.getR() == 200)
				{					
					// check() runs before the parameter gets its APIInfo and is turned into JSON.
					mEmailRegisterParam.check();
					mEmailRegisterParam.setApi(new APIInfo(stResult.getTime()));
					LoginResult loginResult = accessor.execute(ApiUrls.getUrl("/App/RegUserByEmail"), JSON.toJSONString(mEmailRegisterParam), LoginResult.class);
					return loginResult;					
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result == null) {
				// The verify-reply test separates a network failure from a rejected code, as in
				// the phone task.
				if(mVerifyResult == null || mVerifyResult.getR() == 200)
				{
					CommonUnit.toastShow(SmsVerificationActivity.this, R.string.err_network);
				}else
				{
					CommonUnit.toastShow(SmsVerificationActivity.this, APIErrParse.parse(SmsVerificationActivity.this, mVerifyResult.getR()));
				}
			} else if (result != null && result.getR() == 200) {				
				GreeApplaction.mUserInfoUnit.loginUserInfo(0, result.getUid(), mEmailRegisterParam.getUname(),
						result.getToken(), result.getAlive());
				GreeDeviceSyncUnit.syncDevice(SmsVerificationActivity.this);
				Intent intent = new Intent();
				intent.setClass(SmsVerificationActivity.this, HomePageActivity.class);
				startActivity(intent);
				finish();
			} else {	
				CommonUnit.toastShow(SmsVerificationActivity.this, APIErrParse.parse(SmsVerificationActivity.this, result.getR()));
			}
		}

	}
	
	/**
	 * Asks the server to send a new SMS code to the number from the register parameter.
	 */
	class SendSmsTask extends AsyncTask<Void, Void, SmsSendResult> {
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(SmsVerificationActivity.this);
			myProgressDialog.setMessage(R.string.get_phone_verifition_code);
			myProgressDialog.show();
		}

		@Override
		protected SmsSendResult doInBackground(Void... params) {
			GreeGetSeverTime resTem = new GreeGetSeverTime(SmsVerificationActivity.this);
			GreeServerTimeResult stResult = resTem.get();
			if(null != stResult && stResult.getR() == 200)
			{
				PhoneSmsSendParam phoneSmsSendParam = new PhoneSmsSendParam();				
				phoneSmsSendParam.setApi(new APIInfo(stResult.getTime()));
				phoneSmsSendParam.setTel(mPhoneRegisterParam.getTel());
				// datVc here is the MD5 of the secret and the phone number joined by '_'.
				phoneSmsSendParam.setDatVc(DecryptUnit.MD5("APP_SECRET_PLACEHOLDER" + '_' + mPhoneRegisterParam.getTel()));
				HttpPostStringParamAccessor accessor = new HttpPostStringParamAccessor(SmsVerificationActivity.this);
				SmsSendResult sendResult = accessor.execute(ApiUrls.getUrl("/App/SendSms"), JSON.toJSONString(phoneSmsSendParam), SmsSendResult.class);
				return sendResult;
			}
			return null;
		}

		@Override
		protected void onPostExecute(SmsSendResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result == null) {
				CommonUnit.toastShow(SmsVerificationActivity.this, R.string.err_network);
			} else if (result != null && result.getR() == 200) {
				// The countdown restarts only on success; after a failure mCanSendSms stays true
				// and the timer stays null, so the user can retry at once.
				startDelayTimer();
			} else {				
				CommonUnit.toastShow(SmsVerificationActivity.this, APIErrParse.parse(SmsVerificationActivity.this, result.getR()));
			}
		}
	}
	
	/**
	 * Asks the server to send a new verification email; it shows the same progress text as the SMS
	 * task.
	 */
	class SendEmailTask extends AsyncTask<Void, Void, EmailSendResult> {
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(SmsVerificationActivity.this);
			myProgressDialog.setMessage(R.string.get_phone_verifition_code);
			myProgressDialog.show();
		}

		@Override
		protected EmailSendResult doInBackground(Void... params) {
			GreeGetSeverTime resTem = new GreeGetSeverTime(SmsVerificationActivity.this);
			GreeServerTimeResult stResult = resTem.get();
			if(null != stResult && stResult.getR() == 200)
			{
				EmailSmsSendParam emailSmsSendParam = new EmailSmsSendParam();				
				emailSmsSendParam.setApi(new APIInfo(stResult.getTime()));
				emailSmsSendParam.setEmail(mEmailRegisterParam.getEmail());
				// check() runs on the send parameter before it is serialized.
				emailSmsSendParam.check();
				HttpPostStringParamAccessor accessor = new HttpPostStringParamAccessor(SmsVerificationActivity.this);
				EmailSendResult sendResult = accessor.execute(ApiUrls.getUrl("/App/SendVerifyEmail"), JSON.toJSONString(emailSmsSendParam), EmailSendResult.class);
				return sendResult;
			}
			return null;
		}

		@Override
		protected void onPostExecute(EmailSendResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result == null) {
				CommonUnit.toastShow(SmsVerificationActivity.this, R.string.err_network);
			} else if (result != null && result.getR() == 200) {
				// As with SMS, only a successful send blocks resend again for a new countdown.
				startDelayTimer();
			} else {				
				CommonUnit.toastShow(SmsVerificationActivity.this, APIErrParse.parse(SmsVerificationActivity.this, result.getR()));				
			}
		}

	}
}
