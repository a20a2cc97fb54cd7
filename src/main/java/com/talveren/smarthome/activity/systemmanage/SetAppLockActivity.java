/*
 * Sets an app lock gesture by asking for the same pattern twice. The first drawing is kept in
 * mLastPassword and shown in the small preview grid. A matching second drawing enables the lock
 * for the current user and closes the screen, while a mismatch clears the pending pattern and the
 * preview and shows a toast. The hint text is refreshed after every drawing from whether a first
 * pattern is pending.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.BaseIntentFrameActivity;
import com.talveren.smarthome.view.NinePointLineView;
import com.talveren.smarthome.view.NinePointView;

public class SetAppLockActivity extends BaseIntentFrameActivity {
	// 绘制解锁图案的提示
	private TextView mDrawPasswordHint;
	// 手势密码
	private NinePointLineView mPasswordLock;
	// 手势密码提示
	private NinePointView mNinePointView;

	/**
	 * First pattern awaiting confirmation; null or empty means the next drawing counts as the
	 * first, so an empty first drawing leaves the screen still waiting for a first pattern.
	 */
	private String mLastPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_app_lock_layout);
		findView();
		setListener();
	}

	/**
	 * 查找控件
	 */
	private void findView() {
		mDrawPasswordHint = (TextView) findViewById(R.id.draw_password_hint);
		mPasswordLock = (NinePointLineView) findViewById(R.id.password_lock);
		mNinePointView = (NinePointView) findViewById(R.id.small_nine_view);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		mPasswordLock
				.setOnEndDrawListener(new NinePointLineView.OnEndDrawListener() {
					@Override
					public void drawEnd(String passWord) {
						if (TextUtils.isEmpty(mLastPassword)) {
							// 第一次输入密码
							mLastPassword = passWord;
							mNinePointView.setNineValue(passWord);
						} else {
							if (!mLastPassword.equals(passWord)) {
								// 两次密码不相同
								mLastPassword = null;
								mNinePointView.clearView();
								CommonUtil.toastShow(SetAppLockActivity.this,
										R.string.password_not_equal);
							} else {
								// 设置密码锁有效
								setLockPassword();
							}
						}
						// onCreate never calls initView, so until the first drawing the hint shows
						// the layout's own text.
						initView();
					}
				});
	}

	private void setLockPassword() {
		// Saves the confirmed pattern with the enabled flag under the current user id, then leaves
		// via the base class back().
		GreeApplaction.mUserInfoUnit.setAppPasswordLockEnable(true,
				GreeApplaction.mUserInfoUnit.getUserId(), mLastPassword);
		back();
	}

	private void initView() {
		if (TextUtils.isEmpty(mLastPassword)) {
			mDrawPasswordHint.setText(R.string.draw_gestures_password);
		} else {
			mDrawPasswordHint.setText(R.string.draw_gestures_password_agin);
		}
	}
}
