/*
 * Lets the user reach the home page only after drawing a gesture pattern on NinePointLineView that
 * matches the lock password stored for the current user id. Instead, the forget-password link
 * opens LoginActivity with request code 3, and a successful login as the same uid refreshes the
 * stored session and also unlocks. Both paths end in toHomeActivity.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talveren.common.api.entity.LoginResultEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.BaseIntentFrameActivity;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.view.NinePointLineView;

public class AppLockActivity extends BaseIntentFrameActivity {
	private NinePointLineView mPasswordLock;
	private TextView mUserNameView;
	private TextView mForgetPasswordView;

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
	
	private void initView(){
		mUserNameView.setText(GreeApplaction.mUserInfoUnit.getUserName());
	}
	
	private void setListener() {
		mPasswordLock.setOnEndDrawListener(new NinePointLineView.OnEndDrawListener() {

			@Override
			public void drawEnd(String passWord) {
				// The stored pattern is looked up by the user id converted to a string. A mismatch
				// only shows a toast and leaves the pad open for another try.
				if (passWord.equals(GreeApplaction.mUserInfoUnit.getAppLockPassword(String.valueOf(GreeApplaction.mUserInfoUnit.getUserId())))) {
					toHomeActivity();
				} else {
					CommonUtil.toastShow(AppLockActivity.this, R.string.password_err);
				}
			}
		});
		
		mForgetPasswordView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AppLockActivity.this, LoginActivity.class);
				// The reply is expected to carry the name in INTENT_NAME and the login result in
				// INTENT_INDEX.
				intent.putExtra("INTENT_ACTION", true);
				startActivityForResult(intent, 3);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 3 && resultCode == RESULT_OK) {
			String name = intent.getStringExtra("INTENT_NAME");
			LoginResultEntity loginResult = (LoginResultEntity) intent.getSerializableExtra("INTENT_INDEX");
			// Only a login as the same uid unlocks; signing in with another account is treated
			// like a wrong password.
			if (loginResult != null && loginResult.getUid() == GreeApplaction.mUserInfoUnit.getUserId()) {
				// The new token and alive value are stored before leaving, so the home page starts
				// with a refreshed session.
				GreeApplaction.mUserInfoUnit.loginUserInfo(0, loginResult.getUid(), name, loginResult.getToken(), loginResult.getAlive());
				toHomeActivity();
			} else {
				CommonUtil.toastShow(AppLockActivity.this, R.string.password_err);
			}
		}
	}
	
	private void toHomeActivity() {
		Intent intent = new Intent();
		intent.setClass(this, HomePageActivity.class);
		startActivity(intent);
		// finish takes the lock screen off the back stack, so pressing back from the home page
		// does not return to it.
		finish();
	}
}
