/*
 * Lets the user pick a Wi-Fi network from a scan list that refreshes itself, enter its password
 * and choose a server region. It then sends those settings to a device and, on success, opens step
 * four with the network and password. A background thread rescans every 3 seconds and posts
 * message 1. The handler reloads the list on the UI thread and keeps the earlier choice by SSID.
 * The field connect_wifi holds the chosen network; it is set by initView, the handler and item
 * clicks, and read by the Next button, ConfigTask and the outgoing intent.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.MyAdapter;
import com.talveren.smarthome.adapter.WifiListViewAdapter;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.ServerUtil;
import com.talveren.smarthome.data.ServerInfo;
import com.talveren.smarthome.net.WifiAdmin;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class AddDevGuide3Activity extends TitleActivity {
	protected static final String TAG = AddDevGuide3Activity.class.getName();

	/**
	 * Keeps the scan thread looping; onDestroy clears it, so the thread stops after its current
	 * sleep, up to 3 seconds later.
	 */
	private boolean isRefresh = true;
	private TextView mNextButton;// 下一步

	private EditText mPassWord;// 密码

	private WifiAdmin mWifiAdmin;
	/**
	 * Latest scan results; the handler replaces this list and hands the same list to the adapter,
	 * so item click positions index into it directly.
	 */
	private List<ScanResult> list;
	private WifiListViewAdapter mAdapter;
	private ListView mWifiList// 无线渠道列表
	;
	/**
	 * The chosen network; stays null until a scan returns at least one entry, and the Next button
	 * refuses to go on while it is null.
	 */
	protected ScanResult connect_wifi;

	private SharedPreferences mWifiSharedPreferences;

	/**
	 * Read once when the activity is built; initView shows 0 as Asia, 1 as Europe and 2 as HK, and
	 * the server popup overwrites it with the clicked position.
	 */
	private int mServerType = GreeApplaction.mSettingUnit.getServerType();

	private Thread thread;

	private TextView mServerValueView;

	private ImageView mIconTriangleServerView;

	/**
	 * Created on the main thread, so handleMessage runs there and the scan thread never touches
	 * the adapter or list views itself.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				list = mWifiAdmin.getWifiList();
				mAdapter.setData(list);
				boolean isexist = false;
				for (int i = 0; i < list.size(); i++) {
					// Keeps the selection by SSID, not by index: if the chosen network moves from
					// index 0 to index 2 in the new scan, the highlight moves to 2.
					if (connect_wifi != null && connect_wifi.SSID.equals(list.get(i).SSID)) {
						mAdapter.setSelectPosition(i);
						isexist = true;
						break;
					}
				}
				// The first entry is only read when the list holds at least one entry.
				if (!isexist && !list.isEmpty()) {
					// 如果之前选取的wifi点已消失，选取列表第一个
					mAdapter.setSelectPosition(0);
					connect_wifi = list.get(0);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevguide5);
		setBackVisible();
		setTitle(R.string.step_third);

		mWifiAdmin = new WifiAdmin(this);
		mWifiSharedPreferences = getSharedPreferences("shared_wifi",
				Context.MODE_PRIVATE);

		findView();

		initView();

		setClick();

		// Scans, posts message 1, then waits 3000 ms, for as long as isRefresh stays true.
		thread = new Thread(new Runnable() {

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
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRefresh = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findView() {
		mWifiList = (ListView) findViewById(R.id.lv_wifilist);
		mPassWord = (EditText) findViewById(R.id.et_pwd);
		mNextButton = (TextView) findViewById(R.id.iv_next);
		mServerValueView = (TextView) findViewById(R.id.server_value);
		mIconTriangleServerView = (ImageView) findViewById(R.id.icon_triangle_server);
	}

	private void initView() {
		// Fills the list once before the thread's first refresh and selects the first network as
		// the default.
		mWifiAdmin.startScan();
		list = mWifiAdmin.getWifiList();
		mAdapter = new WifiListViewAdapter(AddDevGuide3Activity.this, list);
		mWifiList.setAdapter(mAdapter);
		mWifiList.setOnItemClickListener(mOnItemClickListener);
		// 默认选择第一项
		if (!list.isEmpty()) {
			mAdapter.setSelectPosition(0);
			connect_wifi = list.get(0);
		}
		// Prefills the saved password only when the saved SSID equals the default first network's
		// SSID.
		if (connect_wifi != null && mWifiSharedPreferences.getString("ssid", null) != null) {
			if (mWifiSharedPreferences.getString("ssid", null).equals(
					connect_wifi.SSID)
					&& mWifiSharedPreferences.getString("key", null) != "") {
				mPassWord.setText(mWifiSharedPreferences.getString("key", null));
			}
		}
		initServerView();
	}

	private void initServerView() {
		// Any value outside 0 to 2 falls back to the Asia label.
		switch (mServerType) {
		case 0:
			mServerValueView.setText(R.string.server_asia);
			break;
		case 1:
			mServerValueView.setText(R.string.server_europe);
			break;
		case 2:
			mServerValueView.setText(R.string.server_hk);
			break;
		default:
			mServerValueView.setText(R.string.server_asia);
			break;
		}
	}

	private void setClick() {

		mNextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeInputMethod();
				if (connect_wifi == null) {
					CommonUnit.toastShow(AddDevGuide3Activity.this, R.string.choose_third);
					return;
				}
				// Saves the SSID and password before sending, so the next visit can prefill them.
				putSsidAndKey();
				new ConfigTask().execute();

			}
		});

		// 选择服务器
		mServerValueView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showServerWindow();// pop 弹出泡泡框
			}
		});
	}

	private android.widget.AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mAdapter.setSelectPosition(position);
			connect_wifi = list.get(position);
		}
	};

	/** 点击空白处，关闭输入法软键盘 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}

	/** 关闭输入法 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void putSsidAndKey() {
		SharedPreferences.Editor editor = mWifiSharedPreferences.edit();
		editor.putString("ssid", connect_wifi.SSID);
		editor.putString("key", mPassWord.getText().toString());
		// commit writes to storage synchronously on the UI thread before ConfigTask starts.
		editor.commit();
	}

	/**
	 * Shows a progress dialog, sends the network settings to the device off the UI thread, then
	 * closes the dialog and routes on the reply.
	 */
	class ConfigTask extends AsyncTask<Void, Void, GreeRetInfo> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(AddDevGuide3Activity.this);
			myProgressDialog.setMessage(R.string.configing);
			myProgressDialog.show();
		}

		@Override
		protected GreeRetInfo doInBackground(Void... params) {
			// Builds the payload from the chosen SSID and the typed password; the field at is left
			// null and t keeps its default.
			CongInfo congInfo = new CongInfo();
			congInfo.setSsid(connect_wifi.SSID);
			congInfo.setPsw(mPassWord.getText().toString());

			// Only server type 0 gets the first host; types 1 and 2 both get the eu host.
			if (mServerType == 0) {// 亚洲服务器
				congInfo.setHost("dis.vendor.example");
			} else {
				congInfo.setHost("eu.dis.vendor.example");
			}

			// Sends the payload to a fixed address and port and reads the reply as a GreeRetInfo.
			GreeRetInfo mGreeRetInfo = GreeApplaction.mGreeNetWorkUint
					.sendDataToDevice("192.168.1.1", 7000, congInfo,
							GreeRetInfo.class);
			return mGreeRetInfo;
		}

		@Override
		protected void onPostExecute(GreeRetInfo result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// Success needs a non-null reply whose r value is 200; anything else, including no
			// reply, shows the failure toast.
			if (result == null || result.getR() != 200) {
				CommonUnit.toastShow(AddDevGuide3Activity.this, R.string.config_fail);
			} else {
				CommonUnit.toastShow(AddDevGuide3Activity.this, R.string.config_success);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// ScanResult is Parcelable, so the whole network goes to step four, which reads
				// these two keys back.
				bundle.putParcelable("connect_wifi", connect_wifi);
				bundle.putString("wifipwd", mPassWord.getText().toString());
				intent.putExtras(bundle);
				intent.setClass(AddDevGuide3Activity.this, AddDevGuide4Activity.class);
				startActivity(intent);
			}
		}

	}

	/**
	 * Payload handed to sendDataToDevice; t defaults to "wlan" and nothing in this activity sets
	 * at.
	 */
	class CongInfo {
		private String ssid;
		private String psw;
		private String at;
		private String t = "wlan";
		private String host;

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

	/**
	 * Offers three fixed regions whose list positions 0, 1 and 2 match their ids, so the clicked
	 * position can be stored directly as mServerType. The host kept in each ServerInfo is not read
	 * here; ConfigTask picks the host from mServerType alone.
	 */
	private void showServerWindow() {
		View layoutMore = LayoutInflater.from(this).inflate(
				R.layout.pop_list_layout, null);
		final PopupWindow window = new PopupWindow(layoutMore,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));

		ListView serverList = (ListView) layoutMore.findViewById(R.id.lv_list);
		List<ServerInfo> list = new ArrayList<ServerInfo>();
		ServerInfo asia = new ServerInfo(0, getResources().getString(
				R.string.server_asia), "dis.vendor.example");
		ServerInfo europe = new ServerInfo(1, getResources().getString(
				R.string.server_europe), "eu.dis.vendor.example");
		ServerInfo hk = new ServerInfo(2, getResources().getString(
				R.string.server_hk), "hk.dis.vendor.example");
		list.add(asia);
		list.add(europe);
		list.add(hk);
		ServerAdapter adapter = new ServerAdapter(this, list);
		serverList.setAdapter(adapter);

		serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				window.dismiss();
				// 更改服务器地址
				mServerType = position;
				// The label comes from ServerUtil for the new type, not from the clicked entry's
				// name.
				mServerValueView
						.setText(ServerUtil.changeServer(mServerType));

			}
		});

		// 监听window消失事件
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mIconTriangleServerView.setVisibility(View.VISIBLE);
			}

		});

		// 设置好参数之后再show
		mIconTriangleServerView.setVisibility(View.GONE);
		window.showAsDropDown(mServerValueView);
	}

	public class ServerAdapter extends MyAdapter<ServerInfo> {

		LayoutInflater inflater;

		public ServerAdapter(Context context, List<ServerInfo> list) {
			inflater = LayoutInflater.from(context);
			setList(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and does not reuse convertView.
			View view = inflater.inflate(R.layout.pop_listitem_layout, null);
			ServerInfo serverInfo = getList().get(position);
			TextView textView = (TextView) view.findViewById(R.id.tv_item);
			textView.setText(serverInfo.getName());
			return view;
		}

	}
}
