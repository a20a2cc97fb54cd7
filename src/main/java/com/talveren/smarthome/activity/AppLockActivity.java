/*
 * Locks the app behind a drawn gesture pattern. The NinePointLineView reports the drawn pattern as
 * a string, which is compared with the stored app-lock password for the current user id; a match
 * opens HomePageActivity and closes this screen, and a mismatch shows an error toast. "Forget
 * password" opens LoginActivity for request 3; an OK result whose login uid equals the current
 * user re-logs the user in and goes home, and any other result shows the password error.
 */
package com.talveren.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.net.data.LoginResult;
import com.talveren.smarthome.view.NinePointLineView;
import com.talveren.smarthome.view.NinePointLineView.OnEndDrawListener;
import com.talveren.smarthome.view.OnSingleClickListener;

public class AppLockActivity extends BaseActivity {

	private TextView mUserNameView;

	private TextView mForgetPasswordView;

	private NinePointLineView mPasswordLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_lock_layout);
		setTitle(R.string.draw_gestures_password);
		findView();
		setListener();
		initView();
	}
	
	private void findView() {
		mPasswordLock = (NinePointLineView) findViewById(R.id.password_lock);
		mUserNameView = (TextView) findViewById(R.id.username);
		mForgetPasswordView = (TextView) findViewById(R.id.forget_password);
	}
	
	private void initView() {
		mUserNameView.setText(GreeApplaction.mUserInfoUnit.getUserName());
	}
	
	private void setListener() {
		mPasswordLock.setOnEndDrawListener(new OnEndDrawListener() {

			@Override
			public void drawEnd(String passWord) {
				// The stored password is looked up by the user id converted to a string.
				if(passWord.equals(GreeApplaction.mUserInfoUnit.getAppLockPassword(String.valueOf(GreeApplaction.mUserInfoUnit.getUserId())))) {
					toHomeActivity();
				} else {
					CommonUnit.toastShow(AppLockActivity.this, R.string.password_err);
				}
			}
		});
		
		mForgetPasswordView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AppLockActivity.this, LoginActivity.class);
				// The boolean extra is read by LoginActivity, and the request code 3 is matched in
				// onActivityResult.
				intent.putExtra("INTENT_ACTION", true);
				startActivityForResult(intent, 3);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 3 
				&& resultCode == Activity.RESULT_OK) {
			String name = data.getStringExtra("INTENT_NAME");
			LoginResult loginResult = (LoginResult) data.getSerializableExtra("INTENT_INDEX");
			// The uid must match the current user, so signing in as a different account does not
			// unlock the app.
			if(loginResult != null && loginResult.getUid() == GreeApplaction.mUserInfoUnit.getUserId()) {
		    	GreeApplaction.mUserInfoUnit.loginUserInfo(0, loginResult.getUid(), name, loginResult.getToken(), loginResult.getAlive());
				toHomeActivity();
			} else {
				CommonUnit.toastShow(this, R.string.password_err);
			}
		}
	}
	
	private void toHomeActivity() {
		Intent intent = new Intent();
		intent.setClass(this, HomePageActivity.class);
		startActivity(intent);
		// finish removes the lock screen, so Back from the home page does not return to it.
		finish();
	}
}
