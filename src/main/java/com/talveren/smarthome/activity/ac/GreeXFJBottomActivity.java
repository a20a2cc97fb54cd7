/*
 * Hosts a child screen inside a frame: onCreate installs gree_xfj_bottom_layout, then the
 * overridden setContentView inflates any later layout into the body frame instead of replacing the
 * window. Clicks on the base frame and the back key both call back(), unless a caller replaces the
 * base click handler through setOnBaseClickListener.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.BaseIntentFrameActivity;

public class GreeXFJBottomActivity extends BaseIntentFrameActivity {
	
	private FrameLayout mLayoutBase;			// 底部布局 
	private FrameLayout mBody;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls super explicitly, because the override below would inflate into mBody, which is
		// still null at this point.
		super.setContentView(R.layout.gree_xfj_bottom_layout);
		findView();
		setListener();
	}

	private void findView() {
		mLayoutBase = (FrameLayout) findViewById(R.id.layout_base);
		mBody = (FrameLayout) findViewById(R.id.body);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, mBody, true);//子布局填充到父布局的 mBody 中
	}
	
	private void setListener() {
		mLayoutBase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
	}

	/**
	 * 设置底部布局点击事件
	 * */
	public void setOnBaseClickListener(OnSingleClickListener listener) {
		// A view keeps one click listener, so this replaces the default handler that calls back().
		mLayoutBase.setOnClickListener(listener);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
}
