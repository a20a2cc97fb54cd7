/*
 * Lets the user pick a Wi-Fi network and password and pushes them to a device, then waits for that
 * device to appear on the local network. A background thread triggers a scan every 3 s and posts
 * message 1, and the handler refreshes the list on the UI thread. Submit validates the input,
 * saves the SSID/password pair in the "shared_wifi" preferences and runs ConfigTask, which sends a
 * CongInfo record. On a 200 reply, ScanDeviceTask joins the chosen network and searches for a
 * device whose MAC contains the "ssid" extra. connect_wifi, list and etPwd are shared by the
 * handler, the click listeners and both tasks.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talveren.common.protocol.entity.GreeRetInfoEntity;
import com.talveren.common.protocol.entity.ScanDeviceResultEntity;
import com.talveren.common.protocol.util.ScanLocalDeviceUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.view.MyProgressDialog;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.adapter.WifiListViewAdapter;
import com.talveren.smarthome.util.WifiAdminUtil;

import java.util.List;

public class AddDevGuide3Activity extends TitleActivity {
	
	protected static final String TAG = AddDevGuide3Activity.class.getName();
	/**
	 * Handler code that closes the progress dialog, sets result 122 and opens HomePageActivity;
	 * every finished configuration attempt posts it with a 1 ms delay.
	 */
	public static final int FINISH_ACT = 293;
	private final int TIME_OUT = 60;
	private ScanLocalDeviceUtil scanDeviceUtil;
	private WifiAdminUtil mWifiAdmin;
	private ListView mWifiList;
	private Button mSubmitButton;
	private EditText mPassWord;
	private ImageView mPwdCanLook;
	private WifiListViewAdapter mAdapter;
	/**
	 * Latest scan results, replaced by each refresh message; the item click indexes into it, so it
	 * must match the adapter's data.
	 */
	private List<ScanResult> list;
	/**
	 * Network chosen by the user, or the first scanned one by default; both tasks read it in
	 * doInBackground.
	 */
	protected ScanResult connect_wifi;
	private Thread thread;
	/**
	 * Loop flag for the scan thread; onDestroy clears it, and the thread stops at its next loop
	 * check, up to 3 s later.
	 */
	private boolean isRefresh = true;
	private MyProgressDialog myProgressDialog;
	private SharedPreferences mWifiSharedPreferences;
	private boolean mCanLook = false;
	/**
	 * Password captured at submit after validation; the tasks use this copy, not the live field.
	 */
	private String etPwd;
	/**
	 * Taken from the intent extra "ssid" and matched as a substring of each found device's MAC.
	 */
	private String mac;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevguide5);
		setBackVisible();
		setTitle(R.string.step_third);
		mWifiAdmin = new WifiAdminUtil(this);
		mWifiSharedPreferences = getSharedPreferences("shared_wifi",
			    MODE_PRIVATE);
		scanDeviceUtil=new ScanLocalDeviceUtil(this);
		findView();
		initView();
		setClick();
		Intent intent = getIntent();
		mac = intent.getStringExtra("ssid");
		// Runs until isRefresh is false: triggers a scan, then posts message 1 so the results are
		// read and shown on the UI thread, once every 3 s.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRefresh) {
					mWifiAdmin.startScan();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
		
	}
	

	private void findView() {
		mSubmitButton = (Button) this.findViewById(R.id.btn_config);
		mWifiList = (ListView) this.findViewById(R.id.lv_wifilist);
		mPassWord = (EditText) this.findViewById(R.id.et_pwd);
		mPwdCanLook = (ImageView) this.findViewById(R.id.iv_pwd_look);
	}

	private void initView() {
		mWifiAdmin.startScan();
		list = mWifiAdmin.getWifiList();
		mAdapter = new WifiListViewAdapter(this, list);
		mWifiList.setAdapter(mAdapter);
		mWifiList.setOnItemClickListener(mOnItemClickListener);
		mAdapter.setSelectPosition(0);
		// The default choice is the first network, matching setSelectPosition(0); a null or empty
		// list leaves connect_wifi null, which submit reports as choose_third.
		if (list != null && !list.isEmpty()) {
			connect_wifi = list.get(0);
		}
		// The saved password is filled in only when the saved SSID equals the default network's
		// SSID, with the cursor placed after the text.
		if (connect_wifi != null && mWifiSharedPreferences.getString("ssid", null)!=null&&mWifiSharedPreferences.getString("ssid", null).equals(connect_wifi.SSID)) {
			if(!TextUtils.isEmpty(mWifiSharedPreferences.getString("key", null))){
				mPassWord.setText(mWifiSharedPreferences.getString("key", null));
			    mPassWord.setSelection(mPassWord.getText().toString().length());
			}else{
				mPassWord.setSelection(0);
			}
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mAdapter.setSelectPosition(position);
			connect_wifi = list.get(position);
		}
	};

	/**
	 * Shows a progress dialog and locks the password field; existConfigMode undoes both and also
	 * works when no dialog is open.
	 */
	private void intoConfigMode() {
		myProgressDialog = MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(R.string.configing);
		myProgressDialog.show();
		mPassWord.setEnabled(false);

	}

	private void existConfigMode() {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
			myProgressDialog = null;
		}
		mPassWord.setEnabled(true);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				list = mWifiAdmin.getWifiList();
				mAdapter.setData(list);
				// The user's choice is kept by SSID, since positions shift between scans: if it
				// moves from index 2 to 0, the selection follows it. If it is gone, index 0
				// becomes both the selection and connect_wifi.
				if (list != null && list.size() != 0) {
					boolean isexist=false;
					for(int i=0;i<list.size();i++){
						if(connect_wifi != null && connect_wifi.SSID.equals(list.get(i).SSID)){
							mAdapter.setSelectPosition(i);
							isexist=true;
							break;
						}
					}
				
					if(!isexist){
						mAdapter.setSelectPosition(0);
						connect_wifi = list.get(0);
					}
				}
				break;
			case FINISH_ACT:
				existConfigMode();
				// The result code is set before navigating so the caller sees 122.
				AddDevGuide3Activity.this.setResult(122);
				CommonUtil.toActivity(AddDevGuide3Activity.this,
						HomePageActivity.class);
				break;
			default:
				break;
			}
		}
	};

	private void setClick() {
		mPassWord
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The keyboard's Done action only hides the keyboard and saves the pair,
						// skipping the length check; it never starts configuration.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							closeInputMethod();
							if (connect_wifi != null) {
								putSsidAndKey();
							}
							return true;
						}
						return false;
					}
				});
		mPwdCanLook.setBackgroundResource(R.drawable.pwd_cannot_look);
		mPwdCanLook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between masked and visible input types and swaps the icon and label; the
				// cursor is then put at the end so typing continues after the text.
				if (mCanLook) {
					mPassWord
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPwdCanLook.setBackgroundResource(R.drawable.pwd_cannot_look);
					((TextView) findViewById(R.id.pwd_look_word)).setText(R.string.label_show_password);
					mCanLook = false;
				} else {
					mPassWord
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mPwdCanLook.setBackgroundResource(R.drawable.pwd_look);
					((TextView) findViewById(R.id.pwd_look_word)).setText(R.string.label_hide_password);
					mCanLook = true;
				}
				if (!TextUtils.isEmpty(mPassWord.getText().toString())) {
					mPassWord.setSelection(mPassWord.getText().toString()
							.length());
				}
			}
		});
		// The tag stays true, so validation and submit run on every click.
		mSubmitButton.setTag(true);
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isCheck = (Boolean) mSubmitButton.getTag();
				if (isCheck) {
					closeInputMethod();
					// Checks run in order: a network must be chosen, the password must be
					// non-empty, then at least 8 characters; "abc1234" (7 chars) gets
					// wrong_wifi_password.
					if (connect_wifi == null) {
						CommonUtil.toastShow(AddDevGuide3Activity.this,
								R.string.choose_third);
						return;
					} else if (TextUtils.isEmpty(mPassWord.getText().toString())) {
						CommonUtil.toastShow(AddDevGuide3Activity.this,
								R.string.input_wifi_password);
						return;
					} else if (mPassWord.getText().toString().length() < 8) {
						CommonUtil.toastShow(AddDevGuide3Activity.this,
								R.string.wrong_wifi_password);
						return;
					} else {
						etPwd = mPassWord.getText().toString();
						// The pair is saved before the Wi-Fi check, so it is kept even when
						// configuration cannot start.
						putSsidAndKey();
						// ConfigTask runs only while the phone is on Wi-Fi; otherwise just a
						// network_not_on toast appears.
						if (CommonUtil.isWifiConnect(AddDevGuide3Activity.this)) {
							new ConfigTask().execute();
						} else {
							CommonUtil.toastShow(AddDevGuide3Activity.this,
									getResources().getString(
											R.string.network_not_on));
						}
					}
				}
				mSubmitButton.setTag(true);
			}
		});

	}
    
	/**
	 * Record sent to the device by ConfigTask: ssid, psw and host are filled in there, t keeps
	 * "wlan" and at is left unset.
	 */
	class CongInfo {
		private String ssid;
		private String psw;
		private String at;
		private String t = "wlan";
		private String host ;
		public String getSsid() {
			return ssid;
		}

		public void setSsid(String ssid) {
			this.ssid = ssid;
		}

		public String getPsw() {
			return psw;
		}

		public void setPsw(String psw) {
			this.psw = psw;
		}

		public String getAt() {
			return at;
		}

		public void setAt(String at) {
			this.at = at;
		}
		public String getT() {
			return t;
		}
		public void setT(String t) {
			this.t = t;
		}
		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRefresh = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity gets touches no view consumed, so a touch-down on empty space hides the
		// keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when a focused view has a window token; otherwise nothing
		// happens.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Stores the live field text, not etPwd, and commit() writes synchronously; callers must
	 * ensure connect_wifi is non-null.
	 */
	private void putSsidAndKey() {
		SharedPreferences.Editor editor = mWifiSharedPreferences.edit();// 获取编辑器
		editor.putString("ssid", connect_wifi.SSID);
		editor.putString("key", mPassWord.getText().toString());
		editor.commit();// 提交修改
	}

	/**
	 * Runs after ConfigTask succeeds: joins the chosen network, then searches for the device,
	 * returning true only when one is found.
	 */
	public class ScanDeviceTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isAdd =false;
			 Boolean b =false;
			if (connect_wifi != null) {
				// Security type for CreateWifiInfo is 1 when capabilities is null, 3 for WPA-PSK or
				// WPA2-PSK, 2 for WEP, otherwise 0. PSK is tested first, so a network listing both gets
				// 3.
				int type = 0;
				if(connect_wifi.capabilities==null){
					type = 1;
				}else{
				  if(connect_wifi.capabilities.contains("WPA2-PSK") || connect_wifi.capabilities.contains("WPA-PSK")){
					 type = 3;
				  }else if(connect_wifi.capabilities.contains("WEP")){
					 type = 2;
				  }
				}

				// Re-adds the network every 3 s, up to 20 tries (about 60 s), until
				// isWiFiConnected reports a link; an interrupt skips that round's check.
				int timer = 0;
				boolean isconnet=false;
				while(!isconnet && timer<20){
					timer++;
					mWifiAdmin.addNetWork(mWifiAdmin.CreateWifiInfo(connect_wifi.SSID, etPwd,type));
					try {
						Thread.sleep(3000);
						isconnet = WifiAdminUtil.isWiFiConnected(AddDevGuide3Activity.this);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// This branch runs only when the link came up. One more 3 s pause
				// follows before the device search starts.
				if(isconnet){
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}else{
					// b is still false here, so a phone that never joined skips the device search.
					return b;
				}
			
				// Up to 12 searches 5 s apart (about 60 s); the first match returns true, and an
				// interrupt ends the search with false.
				for(int i=0;i<12;i++){
					try{
						ScanDeviceResultEntity device=scanDeviceUtil.newScanLoaclDevice(mac);
						if(device!=null&&device.getMac().contains(mac)){
							isAdd=true;
						}
						if(isAdd){
							return isAdd;
						}else{
							Thread.sleep(5000);
						}
						
					}catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
						
				}
				
			} 
			return isAdd;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// ConfigTask leaves its dialog open on success, so it is closed here once both tasks
			// have finished.
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
				myProgressDialog = null;
			}
			// Both outcomes show a toast and post FINISH_ACT, so the screen closes either way.
			if(result){
				String text = getResources().getString(R.string.config_success_configuration);
				Toast toast = Toast.makeText(AddDevGuide3Activity.this, text , Toast.LENGTH_LONG);
				toast.show();
				handler.sendEmptyMessageDelayed(FINISH_ACT, 1L);
			}else{
				String text = getResources().getString(R.string.config_fail_ap);
				Toast toast = Toast.makeText(AddDevGuide3Activity.this, text , Toast.LENGTH_LONG);
				toast.show();
				handler.sendEmptyMessageDelayed(FINISH_ACT, 1L);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

	}

	/**
	 * Sends the chosen SSID, the password and the server host to the device. A 200 reply hands
	 * control to ScanDeviceTask.
	 */
	class ConfigTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			intoConfigMode();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isConfigEd = false;
			// System properties gree.ap.host / gree.udp.port point this at a local stand-in.
			CongInfo congInfo = new CongInfo();
			// connect_wifi is non-null here because submit checks it before execute.
			congInfo.setSsid(connect_wifi.SSID);
			congInfo.setPsw(etPwd);
			congInfo.setHost(GreeApplaction.mSettingUnit.getServerHost());
			GreeRetInfoEntity result = GreeApplaction.mGreeNetWorkUtil
					.sendDataToDevice(System.getProperty("gree.ap.host", "192.168.1.1"), Integer.getInteger("gree.udp.port", 7000), congInfo, GreeRetInfoEntity.class);
			// Only an R code of 200 counts; a null result, as with no reply, is a failure.
			if (result != null && result.getR() == 200) {
				isConfigEd = true;
			}
			return isConfigEd;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the dialog stays open while ScanDeviceTask continues; on failure
			// FINISH_ACT closes it.
			if (result) {
				String text = getResources().getString(R.string.ap_connect)+" "+connect_wifi.SSID;
				CommonUtil.toastShow( AddDevGuide3Activity.this, text);
				new ScanDeviceTask().execute();
			} else {
				String text = getResources().getString(R.string.config_fail_ap);
				Toast toast = Toast.makeText(AddDevGuide3Activity.this, text , Toast.LENGTH_LONG);
				toast.show();
				handler.sendEmptyMessageDelayed(FINISH_ACT, 1L);
			}
		}

	
	}
}
