/*
 * Shows the signed-in user's profile (name, bound phone or email, QQ binding) from a
 * GetUserInfoResultEntity passed as the "INTENT_ACTION" extra, and links to the phone and password
 * screens. Both child screens are started for result, with request 5 for the phone screen and 6
 * for the password screen. A successful result with the expected payload closes this screen and
 * logs the user out. initView must run after the entity is read and findView has run, since it
 * fills those views from that entity.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.common.api.entity.GetUserInfoResultEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.presenter.systemmanage.TunesPresenter;

/**
 * 系统设置模块中个人中心界面
 * 
 */
public class ITunesActivity extends TitleActivity{
	
	private Button mChangePswButton;
	private TextView mUserNameView;
	private TextView mPhoneView;
	private TextView mQQView;
	private GetUserInfoResultEntity mGetUserInfoResultEntity;
	/**
	 * Set by initView from whether a phone number exists, and forwarded to the phone screen as
	 * "INTENT_TYPE".
	 */
	private boolean mRegisterPhone;
	private LinearLayout mQQBoundLayout;
	private TunesPresenter mTunesPresenter;
	/**
	 * Holds the flag returned by the password screen.
	 */
	private boolean IsChangPWDTOLogOut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.itunes_layout);
		setTitle(R.string.itunes);
		setBackVisible();
		// initView reads every field it shows from this entity.
		mGetUserInfoResultEntity = (GetUserInfoResultEntity) getIntent().getSerializableExtra("INTENT_ACTION");
		findView();
		setListener();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 找到布局中的各个控件
	 */
	private void findView(){
		mUserNameView = (TextView) findViewById(R.id.username);
		mPhoneView = (TextView) findViewById(R.id.phone_num);
		mQQView = (TextView) findViewById(R.id.qq_user);
		mQQBoundLayout = (LinearLayout) findViewById(R.id.btn_qq_bound_layout);
		mChangePswButton = (Button) findViewById(R.id.bnt_change_psw);
	}
	/**
	 * 设置点击监听
	 */
	private void setListener(){
		mPhoneView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ITunesActivity.this, ITunesPhoneActivity.class);
				intent.putExtra("INTENT_ACTION", mGetUserInfoResultEntity);
				intent.putExtra("INTENT_TYPE", mRegisterPhone);
				startActivityForResult(intent, 5);
			}
		});
		mChangePswButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ITunesActivity.this, ITunesPasswordActivity.class);
				intent.putExtra("INTENT_ACTION", mGetUserInfoResultEntity);
				startActivityForResult(intent, 6);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Phone screen: any entity it returns counts as a change and ends the session.
		if(requestCode== 5 && resultCode == RESULT_OK){
			mGetUserInfoResultEntity = (GetUserInfoResultEntity) data.getSerializableExtra("INTENT_ACTION");
			if(mGetUserInfoResultEntity != null){
				// back() runs before loginOut, so the screen is left first and the stored login is
				// cleared after.
				back();
				GreeCommonApplication.mUserInfoUnit.loginOut();
			}
		}
		// Password screen: ITunesPasswordActivity sets "ChangPWDTOLogOut" to true on success.
		if(requestCode== 6 && resultCode == RESULT_OK){
			IsChangPWDTOLogOut = data.getBooleanExtra("ChangPWDTOLogOut", false);
			if(IsChangPWDTOLogOut){
				back();
				GreeCommonApplication.mUserInfoUnit.loginOut();
			}
			
		}
	}
	/**
	 * 初始化各控件数据
	 */
	private void initView(){
		// The phone number is shown when present; otherwise the email is shown and the phone
		// screen is told this is an email account.
		if (!TextUtils.isEmpty(mGetUserInfoResultEntity.getTel())) {
			mPhoneView.setText(mGetUserInfoResultEntity.getTel());
			mRegisterPhone = true;
		}else{
			mPhoneView.setText(mGetUserInfoResultEntity.getEmail());
			mRegisterPhone = false;
		}
		// Names starting with "QQ" are treated as QQ logins, which hides the password button and
		// shows the nickname instead of the login name; for example "QQ1234" hides the button.
		if(mGetUserInfoResultEntity.getUname().substring(0, 2).equals("QQ")){
			mChangePswButton.setVisibility(View.GONE);
			mUserNameView.setText(mGetUserInfoResultEntity.getNickName());
		}else {
			mChangePswButton.setVisibility(View.VISIBLE);
			mUserNameView.setText(mGetUserInfoResultEntity.getUname());
		}
		
		// With a QQ open id the nickname is shown; otherwise the prompt to bind an account is
		// shown.
		if(!TextUtils.isEmpty(mGetUserInfoResultEntity.getQqOpenId())){
			mQQView.setText(mGetUserInfoResultEntity.getNickName());
		}else {
			mQQView.setText(R.string.qq_bound);
		}
	}
}
