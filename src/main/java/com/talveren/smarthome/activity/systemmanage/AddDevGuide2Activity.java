/*
 * Second step of the add-device guide: it lists nearby Wi-Fi networks whose SSID is exactly eight
 * hex characters, lets the user pick one and type a password, then joins that network before
 * opening AddDevGuide3Activity. A background thread rescans about once a second and posts what=1
 * to handler, which rebuilds list on the main thread. The next button derives Type and etPwd, then
 * runs ConnectWifiTask, which reads them along with connect_wifi.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.util.CommonUtil;
import com.talveren.common.view.MyProgressDialog;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.WifiListViewAdapter;
import com.talveren.smarthome.util.WifiAdminUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AddDevGuide2Activity extends TitleActivity {
	protected static final String TAG = AddDevGuide2Activity.class.getName();
	private ListView mWifiList;  //手机能搜索到的wifi的列表
	private EditText mPassWord;
	private WifiAdminUtil mWifiAdmin;
	private List<ScanResult> list;
	private WifiListViewAdapter mAdapter;
	protected ScanResult connect_wifi;
	private int Type;
	private TextView mNextButton;
	private boolean isRefresh = true;
	private String etPwd;
	private Thread thread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_adddevguide3);		
			setBackVisible();
			setTitle(R.string.step_second);
			this.mWifiAdmin = new WifiAdminUtil(this);
			findView();
			initView();
			setClick();		
			// The loop runs until onDestroy clears isRefresh. It only scans and posts messages and
			// leaves list rebuilding to handler.
			thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					while(isRefresh){
						mWifiAdmin.startScan();
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			thread.start();
					
	}
	/**
	 * Swaps in the new filtered list and highlights the row whose SSID equals connect_wifi, so the
	 * highlight follows the network when scan order changes. An empty scan clears connect_wifi,
	 * which also ends a running ConnectWifiTask loop.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				getList();
				mAdapter.setData(list);							
				if(list.size()>0){
					// With no choice yet, the first network becomes the default. If the chosen
					// SSID is missing from this scan, connect_wifi keeps its value and the
					// highlight is left unchanged.
					if(connect_wifi==null){
						connect_wifi = list.get(0);
					}
					for(int i = 0;i<list.size();i++){
						if(list.get(i).SSID!=null&&list.get(i).SSID.equals(connect_wifi.SSID)){							
							mAdapter.setSelectPosition(i);
							break;
					}	
 				}
				}else{
					connect_wifi = null;
				}
				break;
	
			default:
				break;
			
			}
		super.handleMessage(msg);
		}	
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The thread is not interrupted and exits only after its current sleep.
		isRefresh = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findView(){
		
		mWifiList = (ListView) this.findViewById(R.id.lv_wifilist);
		mPassWord =  (EditText) findViewById(R.id.et_pwd);
		mNextButton = (TextView) findViewById(R.id.iv_next);
	}
	
	private void initView(){

		mWifiAdmin.startScan();
		getList();
		mAdapter = new WifiListViewAdapter(AddDevGuide2Activity.this, list);
		mWifiList.setAdapter(mAdapter);
		mWifiList.setOnItemClickListener(mOnItemClickListener);
		// Row 0 is marked even when list is empty, but connect_wifi is set only when a first entry
		// exists.
		mAdapter.setSelectPosition(0);	
		if(list.size()>0 && list.get(0).SSID!=null){
			connect_wifi = list.get(0);
		}
	}

	//读取手机搜索到的wifi列表
	private void getList() {		
		list = new ArrayList<ScanResult>() ;
		List<ScanResult> mScanList = mWifiAdmin.getWifiList();
		// Pattern.matches needs the whole SSID to match, so "1A2b3C4d" is kept while "1A2b3C4d5"
		// or "Home" are dropped.
		String regex = "[a-fA-F0-9]{8}";
		for(int i = 0;i<mScanList.size();i++){
			if(mScanList.get(i).SSID==null) {
				continue;
			}
			boolean isread = Pattern.matches(regex,mScanList.get(i).SSID);
			if(isread){
				list.add(mScanList.get(i));
			}
			
		}
	}
	
	private void setClick(){
		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The checks run in this order: Wi-Fi state, then an empty password, then a
				// password under eight characters. Only a valid password with a selected network
				// starts the task.
				if(!mWifiAdmin.checkWifi()){
					CommonUtil.toastShow(AddDevGuide2Activity.this, R.string.err_networkTwo);
				}else {
					String pwd = mPassWord.getText().toString();
					if(TextUtils.isEmpty(pwd)){
						CommonUtil.toastShow(AddDevGuide2Activity.this,R.string.input_wifi_password);
					}else if(pwd.length()<8){
						CommonUtil.toastShow(AddDevGuide2Activity.this,R.string.wrong_wifi_password);
					}else{
						etPwd = mPassWord.getText().toString();						
						if(connect_wifi!=null){
							// Maps the network's capabilities to the Type passed to
							// CreateWifiInfo: null or open gives 1, WPA-PSK or WPA2-PSK gives 3 and WEP gives 2.
							if(connect_wifi.capabilities == null){
								Type = 1;
							}else{
								if(connect_wifi.capabilities.contains("WPA2-PSK") || connect_wifi.capabilities.contains("WPA-PSK")){
									Type = 3;
								} else if(connect_wifi.capabilities.contains("WEP")){
									Type = 2;
								} else {
									Type = 1;
								}	
							}
							new ConnectWifiTask().execute();
						}else{
							CommonUtil.toastShow(AddDevGuide2Activity.this, R.string.choose_second);
						}
					}
				}
			}
		});
		
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mAdapter.setSelectPosition(position);
			// The position indexes the current list, which is the same object the adapter holds,
			// so rows and entries line up.
			connect_wifi = list.get(position);
		}
	};

	public class ConnectWifiTask extends AsyncTask<Void, Void, Boolean>{
		 private MyProgressDialog myProgressDialog;
		 private String ssid;
		@Override
		protected Boolean doInBackground(Void... params) {
			// Makes up to 20 attempts. Each one adds a configuration built from connect_wifi,
			// etPwd and Type, then waits three seconds and checks the connection. A failure
			// therefore takes about 60 seconds, unless the handler clears connect_wifi first.
			boolean isconnet = false;
			int timer = 0;
			while(!isconnet && connect_wifi!=null && timer<20){				
				timer++;
				WifiConfiguration wifiConfig = mWifiAdmin.CreateWifiInfo(connect_wifi.SSID, etPwd, Type);
				mWifiAdmin.addNetWork(wifiConfig);
				try {
					Thread.sleep(3000);
					isconnet=WifiAdminUtil.isWiFiConnected(AddDevGuide2Activity.this);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(!isconnet){
				return false;
			}else{
				return true;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog closes in both outcomes. On success the ssid extra carries the value
			// captured in onPreExecute, and onActivityResult matches request code 122.
			myProgressDialog.dismiss();
			if (result) {
				Intent intent = new Intent();
				intent.putExtra("ssid", ssid);
				intent.setClass(AddDevGuide2Activity.this, AddDevGuide3Activity.class);
				startActivityForResult(intent, 122);				
			}else{
				CommonUtil.toastShow(AddDevGuide2Activity.this, R.string.wifi_connet_err);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 // The SSID is copied on the main thread before the work starts, because the scan
			 // handler may change or clear connect_wifi meanwhile.
			 ssid = connect_wifi.SSID;
			 myProgressDialog = MyProgressDialog.createDialog(AddDevGuide2Activity.this);
             myProgressDialog.setMessage(R.string.configing);
             myProgressDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the 122/122 pair closes this screen and reports 121 upward. Any other result leaves
		// the user here to retry.
		if(requestCode==122 && resultCode==122){
			setResult(121);
			back();
		}
	}
	
}
