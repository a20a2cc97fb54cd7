/*
 * Base screen that wraps each subclass's content in a title bar: onCreate inflates the title
 * layout, and the overridden setContentView inflates the subclass layout into the body frame
 * instead of replacing the whole window. Subclasses must call super.onCreate before
 * setContentView, setTitle or setBackVisible, since these use views found here.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.smarthome.R;

public class IrTitleActivity extends BaseActivity {

	private FrameLayout mLayoutBody;
	private TextView mTvTitle;
	private Button mBtnBack;
	private ImageView mIvRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.ir_title_layout);
		findView();
		init();
		setListener();
	}

	@Override
	public void setContentView(int layoutResID) {
		// attachToRoot true adds the inflated layout as a child of the body frame, below the title
		// bar.
		getLayoutInflater().inflate(layoutResID, mLayoutBody, true);
	}

	private void findView() {
		mLayoutBody = (FrameLayout) findViewById(R.id.body);
		mTvTitle = (TextView) findViewById(R.id.title);
		mBtnBack = (Button) findViewById(R.id.btn_return);
		mIvRight = (ImageView) findViewById(R.id.iv_right);
	}

	private void init() {
	}

	private void setListener() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
	}

	public void setTitle(int titleId) {
		mTvTitle.setText(titleId);
	}

	public void setBackVisible() {
		mBtnBack.setVisibility(View.VISIBLE);
	}

	public void setRightClick(View.OnClickListener onClickListener) {
		mIvRight.setOnClickListener(onClickListener);
		// The right icon becomes visible only once a listener has been given.
		mIvRight.setVisibility(View.VISIBLE);
	}
}
