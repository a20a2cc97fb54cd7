/*
 * Last step of a password reset. It takes the new password twice, checks it, and sends it with the
 * verification id and account from the intent. CommonUnit.isZh chooses between the phone reset
 * (ChangPasswordTask) and the email reset (EmailChangPasswordTask). Each path first fetches the
 * server time and attaches it through APIInfo before posting. On success it opens LoginActivity
 * and leaves this screen; otherwise it toasts an error.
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

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.net.data.APIErrParse;
import com.talveren.smarthome.net.data.APIInfo;
import com.talveren.smarthome.net.data.ApiUrls;
import com.talveren.smarthome.net.data.EmailFoegetPasswordParam;
import com.talveren.smarthome.net.data.FoegetPasswordParam;
import com.talveren.smarthome.net.data.GreeServerTimeResult;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

public class ForGetPasswordActivity extends TitleActivity{


	private EditText mPasswordView;
	private EditText mPasswordConfimView;
	private Button mRegisterButton;
	/**
	 * The verification id comes from "INTENT_ACTION" and defaults to 0. It is sent as smsId or
	 * emailId depending on the path.
	 */
	private long mSmsID;
	/**
	 * Holds either a phone number or an email address, depending on mRegisterPhone.
	 */
	private String mPhoneNum;
	/**
	 * Set in init and read on each click, so the choice of path is fixed for the life of the
	 * screen.
	 */
	private boolean mRegisterPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.for_get_password_layout);
		setTitle(R.string.forget_password);
		setBackVisible();
		mSmsID = getIntent().getLongExtra("INTENT_ACTION", 0);
		mPhoneNum = getIntent().getStringExtra("INTENT_NAME");
		findView();
		init();
		setListener();
	}
	
	private void findView(){
		mRegisterButton = (Button)findViewById(R.id.btn_register);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordConfimView = (EditText) findViewById(R.id.password_confim);
	}
	
	private void init(){
		mRegisterPhone = CommonUnit.isZh(this);
	}
	
	private void setListener(){
		mRegisterButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View view) {
				if(inputMessageCompletion()){
					String password = mPasswordView.getText().toString();
					if(mRegisterPhone){
						FoegetPasswordParam changePasswordParam = new FoegetPasswordParam();
						changePasswordParam.setTel(mPhoneNum);
						changePasswordParam.setSmsId(mSmsID);
						// The password is never sent as typed. It is hashed, appended to the plain
						// text, and hashed again; for "abcdef" that is MD5(MD5("abcdef") +
						// "abcdef"). The email path does the same.
						changePasswordParam.setNewPsw(DecryptUnit.MD5(DecryptUnit.MD5(password) + password));
						new ChangPasswordTask().execute(changePasswordParam);
					}else {
						EmailFoegetPasswordParam changePasswordParam = new EmailFoegetPasswordParam();
						changePasswordParam.setEmail(mPhoneNum);
						changePasswordParam.setEmailId(mSmsID);
						changePasswordParam.setNewPsw(DecryptUnit.MD5(DecryptUnit.MD5(password) + password));
						new EmailChangPasswordTask().execute(changePasswordParam);
					}
				}
			}
		});
	}
	
	/**
	 * Checks in order: empty, fewer than 6 characters, confirmation mismatch. The first failure
	 * toasts and returns false, so "abc12" stops at the length check.
	 */
	private boolean inputMessageCompletion(){
		boolean result = false;
		if(TextUtils.isEmpty(mPasswordView.getText().toString())){
			CommonUnit.toastShow(this, R.string.input_new_password);
		}else if(mPasswordView.getText().toString().length()<6){
			CommonUnit.toastShow(this, R.string.hint_password_at_least_6);
		}else if(!mPasswordView.getText().toString().equals(mPasswordConfimView.getText().toString())){
			CommonUnit.toastShow(this, R.string.password_not_equal_registeer);
		}else {
			result = true;
		}
		return result;
	}
	
	class ChangPasswordTask extends AsyncTask<FoegetPasswordParam, Void, GreeRetInfo>{
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(ForGetPasswordActivity.this);
			myProgressDialog.setMessage(R.string.get_phone_verifition_code);
			myProgressDialog.show();
		}

		@Override
		protected GreeRetInfo doInBackground(FoegetPasswordParam... params) {
			GreeRetInfo result = null;
			JSONAccessor jsonAccessor = new JSONAccessor(ForGetPasswordActivity.this, 2);
			// If the time request fails or r is not 200, result stays null and onPostExecute
			// reports a network error.
			GreeServerTimeResult greeServerTimeResult = jsonAccessor.execute(ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);
			if(greeServerTimeResult!=null&&greeServerTimeResult.getR()==200){
			params[0].setApi(new APIInfo(greeServerTimeResult.getTime()));
			// The check value is an MD5 over a fixed prefix followed by smsId, tel and the hashed
			// password, in that order. It therefore has to be computed after setNewPsw.
			params[0].setDatVc(DecryptUnit.MD5(String.format("APP_SECRET_PLACEHOLDER_%1$s_%2$s_%3$s", params[0].getSmsId(),params[0].getTel(),params[0].getNewPsw())));
			HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(ForGetPasswordActivity.this);
			result = postAccessor.execute(ApiUrls.getUrl("/App/ResetUserPsw"), JSON.toJSONString(params[0]), GreeRetInfo.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GreeRetInfo result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// A null result means no reply. 200 goes to login, and any other code is turned into
			// text by APIErrParse.
			if(result==null){
				CommonUnit.toastShow(ForGetPasswordActivity.this, R.string.err_network);
			}else if (result!=null&&result.getR()==200) {
                Intent intent = new Intent();
                intent.setClass(ForGetPasswordActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
				// Login is started first, then this screen closes, so the user lands on login.
				back();
			} else {
				CommonUnit.toastShow(ForGetPasswordActivity.this, APIErrParse.parse(ForGetPasswordActivity.this, result.getR()));
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touching outside the input fields on ACTION_DOWN hides the soft keyboard.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}
	
	private void closeInputMethod(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both the focused view and its window token are checked, since hideSoftInputFromWindow
		// needs a token.
		if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Email version of the phone reset task. check() runs after the time is attached and before
	 * serialization, so anything it sets on the param is included in the posted JSON.
	 */
	class EmailChangPasswordTask extends AsyncTask<EmailFoegetPasswordParam, Void, GreeRetInfo>{
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(ForGetPasswordActivity.this);
			myProgressDialog.setMessage(R.string.get_phone_verifition_code);
			myProgressDialog.show();
		}

		@Override
		protected GreeRetInfo doInBackground(EmailFoegetPasswordParam... params) {
			GreeRetInfo result = null;
			JSONAccessor jsonAccessor = new JSONAccessor(ForGetPasswordActivity.this, 2);
			GreeServerTimeResult greeServerTimeResult = jsonAccessor.execute(ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);
			if(greeServerTimeResult!=null&&greeServerTimeResult.getR()==200){
			params[0].setApi(new APIInfo(greeServerTimeResult.getTime()));
			params[0].check();
			HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(ForGetPasswordActivity.this);
			result = postAccessor.execute(ApiUrls.getUrl("/App/ResetUserPswByEmail"), JSON.toJSONString(params[0]), GreeRetInfo.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GreeRetInfo result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// Same outcome handling as the phone path: no reply, success to login, or a mapped
			// error code.
			if(result == null){
				CommonUnit.toastShow(ForGetPasswordActivity.this, R.string.err_network);
			}else if (result!=null&&result.getR()==200) {
                Intent intent = new Intent();
                intent.setClass(ForGetPasswordActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
				back();
			} else {
				CommonUnit.toastShow(ForGetPasswordActivity.this, APIErrParse.parse(ForGetPasswordActivity.this, result.getR()));
			}
		}
	}
}
