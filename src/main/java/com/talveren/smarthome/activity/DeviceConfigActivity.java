/*
 * Lets the user enter a Wi-Fi SSID and password and pushes them to a nearby device through
 * BroadLinkConfig's smart-config broadcast, bounded by TIME_OUT. onResume fills the SSID from the
 * current connection and the password from a per-SSID store in SharedPreferences, which
 * newDeviceConfigWiFi rewrites on each start. The submit button and the keyboard Done action share
 * one toggle: start when idle, cancel when mInConfig is set. intoConfigMode and existConfigMode
 * keep the wave view, scan animation, inputs and the alternative-config links in step with that
 * flag. A result callback of 0 closes the screen and 1 returns it to idle.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.com.broadlink.broadlinkconfig.BroadLinkConfig;
import cn.com.broadlink.broadlinkconfig.BroadLinkConfigResultListener;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.WavesView;

public class DeviceConfigActivity extends TitleActivity{
	
	private BroadLinkConfig mBroadLinkConfig;
	
	private EditText mSsidValue;
	private EditText mPassWord;
	private ImageView mPwdCanLook;
	private Button mSubmitButton;
	private WavesView mWavesView;
	private ImageView mConfigAnimView;
	private Animation mScanAnim;
	private TextView mErrText;
	private TextView mApConfigView;
	private TextView mApAutoConfigView;
	/**
	 * The same value goes to WavesView.start and to BroadLinkSmartconfigV2, so changing it changes
	 * both.
	 */
	private final int TIME_OUT = 60;
	
	/**
	 * True from intoConfigMode until existConfigMode. The submit and Done handlers read it to
	 * choose between starting and cancelling.
	 */
	private boolean mInConfig = false;
	/**
	 * Tracks whether the password is shown as plain text. It starts false to match the closed-eye
	 * icon set in initView.
	 */
	private boolean mCanLook = false;
	/**
	 * The "shared_wifi" preferences map each SSID string, used as the key, to the last password
	 * entered for it.
	 */
	private SharedPreferences mWifiSharedPreferences;
	/**
	 * Set by checkWifi from the live connection, then overwritten from the text field just before
	 * newDeviceConfigWiFi, which uses it both as the preference key and as the SSID bytes.
	 */
	private String mSSID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_config_layout);
		setTitle(R.string.config);
		setBackVisible();
		
		mBroadLinkConfig = new BroadLinkConfig(this);
		mWifiSharedPreferences = getSharedPreferences("shared_wifi",0);
		
		// loadAnim can run before findView because its listener touches mConfigAnimView only while
		// an animation plays. initView must follow findView, since it wires listeners onto the
		// found views.
		loadAnim();
		findView();
		initView();
	}

	private void findView(){
		mSsidValue = (EditText)findViewById(R.id.ssid_value);
		mPassWord = (EditText)findViewById(R.id.pass);
		mPwdCanLook = (ImageView)findViewById(R.id.iv_pwd_look);
		mSubmitButton = (Button)findViewById(R.id.btn_config);
		mWavesView = (WavesView)findViewById(R.id.wave_view);
		mConfigAnimView = (ImageView)findViewById(R.id.config_anim);
		mApConfigView = (TextView)findViewById(R.id.btn_ap_config);
		mApAutoConfigView = (TextView)findViewById(R.id.btn_ap_auto_config);
		mErrText = (TextView)findViewById(R.id.err_text);
		// Underlines the error text so it reads as a link; tapping it opens HelpActivity.
		mErrText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	private void loadAnim(){
		mScanAnim  = AnimationUtils.loadAnimation(this, R.anim.confing_anim);
		// The scan image is shown only while the animation runs and is hidden when it ends.
		mScanAnim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mConfigAnimView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				mConfigAnimView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mConfigAnimView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Disables the inputs and both link views so the SSID, password and other config flows can't
	 * change mid-broadcast. The submit button stays enabled because it now acts as cancel.
	 */
	private void intoConfigMode(){
		mWavesView.start(TIME_OUT);
		mConfigAnimView.startAnimation(mScanAnim);
		mInConfig = true;
		mSsidValue.setEnabled(false);
		mPassWord.setEnabled(false);
		mApConfigView.setEnabled(false);
		mApAutoConfigView.setEnabled(false);
	}
	
	/**
	 * Reverses intoConfigMode. It is reached on user cancel, on a failure result and from
	 * onDestroy.
	 */
	private void existConfigMode(){
		mWavesView.stop();
		mConfigAnimView.clearAnimation();
		mInConfig = false;
		mSsidValue.setEnabled(true);
		mPassWord.setEnabled(true);
		mApConfigView.setEnabled(true);
		mApAutoConfigView.setEnabled(true);
	}
	
	private void initView(){
		mSubmitButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mInConfig){
					mBroadLinkConfig.SmartConfigCancel();
					existConfigMode();
				}else{
					// Wi-Fi is checked before the password. An empty password is refused with a
					// toast, so a network must have a password to be configured here.
					if(CommonUnit.isWifiConnect(DeviceConfigActivity.this)) {
						if(TextUtils.isEmpty(mPassWord.getText().toString())) {
							CommonUnit.toastShow(DeviceConfigActivity.this, R.string.input_wifi_password);
						}else{
							closeInputMethod();
							// The SSID is re-read from the field because the user may have edited
							// it. newDeviceConfigWiFi reads mSSID, so this assignment must come
							// first.
							mSSID = mSsidValue.getText().toString();
							newDeviceConfigWiFi();
							intoConfigMode();
						}
					} else {
						CommonUnit.toastShow(DeviceConfigActivity.this, R.string.err_network_ont_wifi);
					}
					
				}
			}
		});
		
		
		mErrText.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceConfigActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
		
		// Mirrors the submit button for the keyboard's Done key, but checks Wi-Fi before the
		// password. It returns true to consume Done and false for any other action, leaving that
		// to default handling.
		mPassWord.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					closeInputMethod();
					if(mInConfig){
						mBroadLinkConfig.SmartConfigCancel();
						existConfigMode();
					}else if(!CommonUnit.isWifiConnect(DeviceConfigActivity.this)) {
						CommonUnit.toastShow(DeviceConfigActivity.this, R.string.err_network_ont_wifi);
					}else if(TextUtils.isEmpty(mPassWord.getText().toString())) {
						CommonUnit.toastShow(DeviceConfigActivity.this, R.string.input_wifi_password);
					}else{
						closeInputMethod();
						mSSID = mSsidValue.getText().toString();
						newDeviceConfigWiFi();
						intoConfigMode();
					}
					return true;
				}
				return false;
			}
		});
		
		mPwdCanLook.setBackgroundResource(R.drawable.pwd_cannot_look);
		mPwdCanLook.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCanLook){
					// Switches between the password and visible-password text variations and swaps
					// the eye icon to match.
					mPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPwdCanLook.setBackgroundResource(R.drawable.pwd_cannot_look);
					mCanLook = false;
				}else{
					mPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mPwdCanLook.setBackgroundResource(R.drawable.pwd_look);
					mCanLook = true;
				}
			}
		});
		
		mApConfigView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceConfigActivity.this, AddDevGuide1Activity.class);
				startActivity(intent);
			}
		});
		
		mApAutoConfigView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceConfigActivity.this, ApConfigActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Saves the password under the SSID key with a synchronous commit, then starts the broadcast.
	 * getBytes uses the platform default charset, UTF-8 on Android, so an SSID of "Home" becomes 4
	 * bytes.
	 */
	private void newDeviceConfigWiFi(){
		SharedPreferences.Editor mEditor = mWifiSharedPreferences.edit();
		mEditor.putString(mSSID,mPassWord.getText().toString());
		mEditor.commit();
		byte[] ssidByte = mSSID.getBytes();
		byte[] passWordByte = mPassWord.getText().toString().getBytes();
		mBroadLinkConfig.BroadLinkSmartconfigV2(ssidByte, passWordByte, TIME_OUT);
		// Result 0 shows success and leaves the screen via back(). Result 1 shows failure and
		// returns to idle. Any other code is ignored, so the screen stays in config mode until
		// another result or a cancel.
		mBroadLinkConfig.setSmartConfgiCallbackListener(new BroadLinkConfigResultListener() {
			
			@Override
			public void configResultCallBack(int resultId) {
				switch (resultId) {
				case 0:
					CommonUnit.toastShow(DeviceConfigActivity.this, R.string.config_success);
					back();
					break;
				case 1:
					CommonUnit.toastShow(DeviceConfigActivity.this, R.string.config_fail);
					existConfigMode();
					break;

				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Reads the SSID of the current connection. If the WifiInfo text contains the SSID string
	 * exactly as returned, it is kept. Otherwise every double quote is stripped: a quoted "Home"
	 * that appears unquoted in the info text becomes Home. Any exception leaves mSSID empty.
	 */
	public void checkWifi(){
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
		mSSID = "";
		try {
			WifiInfo info = wifi.getConnectionInfo();
			String CurInfoStr = info.toString();
			String CurSsidStr = info.getSSID().toString();
			if(CurInfoStr.contains(CurSsidStr)) {
				mSSID = CurSsidStr;
			}else{
				mSSID = CurSsidStr.replaceAll("\"", "");
			}
        } catch(Exception e) {
        }
		// Fields are filled only when Wi-Fi is connected and an SSID was read. A missing
		// preference gives null, which setText shows as an empty field.
		if(CommonUnit.isWifiConnect(this)&&!TextUtils.isEmpty(mSSID)){
			mSsidValue.setText(mSSID);
			mPassWord.setText(mWifiSharedPreferences.getString(mSSID, null));
		}
	}
	
	public String getGateWay()
	{

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
		DhcpInfo d = wifiManager.getDhcpInfo();
	    return  Formatter.formatIpAddress(d.gateway);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			closeInputMethod();
			break;
		}

		return super.onTouchEvent(event);
	}
	
	private void closeInputMethod(){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// With no focused view, or no window token, there is nothing to hide and the call is
		// skipped.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mBroadLinkConfig != null){
			mBroadLinkConfig.SmartConfigCancel();
		}
		existConfigMode();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkWifi();
	}
}
