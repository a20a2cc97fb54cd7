/*
 * Sets up a gesture pattern lock in two draws. The first pattern is kept and mirrored in a small
 * preview, and the second must match it; the lock is then enabled for the current user and the
 * screen closes. A mismatch clears the stored pattern and the preview so the user starts over. The
 * hint text always asks for whichever step comes next.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.view.NinePointLineView;
import com.talveren.smarthome.view.NinePointView;

public class SetAppLockActivity extends BaseActivity{
	
	private NinePointView mNinePointView;
	private NinePointLineView mPasswordLock;
	private TextView mDrawPasswordHint;
	/**
	 * Null or empty means the first draw is still awaited.
	 */
	private String mLastPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_app_lock_layout);
		findView();
		
		setListener();
	};
	
	private void findView(){
		mDrawPasswordHint = ((TextView) findViewById(R.id.draw_password_hint));
		mPasswordLock = ((NinePointLineView) findViewById(R.id.password_lock));
		mNinePointView = ((NinePointView) findViewById(R.id.small_nine_view));
	}
	
	private void setListener(){
		mPasswordLock.setOnEndDrawListener(new NinePointLineView.OnEndDrawListener() {
			@Override
			public void drawEnd(String passWord) {
				// First draw stores the pattern, second draw must match it
				if (TextUtils.isEmpty(mLastPassword)) {
					mLastPassword = passWord;
					mNinePointView.setNineValue(passWord);
				}else {
					if (mLastPassword.equals(passWord)) {
						setLockPassword();
					}else {
						mLastPassword = null;
						mNinePointView.clearView();
						CommonUnit.toastShow(SetAppLockActivity.this, R.string.password_not_equal);
					}
				}
				// Runs after every draw so the hint asks for a first or a repeat draw, depending
				// on mLastPassword.
				initView();
			}
		});
	}
	
	private void setLockPassword(){
		// Saves the confirmed pattern with the lock flag on for the current user id before
		// leaving.
		GreeApplaction.mUserInfoUnit.setAppPasswordLockEnable(true,GreeApplaction.mUserInfoUnit.getUserId(),mLastPassword);
		back();
	}
	
	private void initView(){
		if (TextUtils.isEmpty(mLastPassword)) {
			mDrawPasswordHint.setText(R.string.draw_gestures_password);
		}else {
			mDrawPasswordHint.setText(R.string.draw_gestures_password_agin);
		}
	}
}
