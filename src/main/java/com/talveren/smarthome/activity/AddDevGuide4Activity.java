/*
 * Last setup step: it takes the network and password handed over by step three. On the finish tap
 * it works out the network's security type from its capabilities string, adds the network through
 * WifiAdmin and opens the home page.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.net.WifiAdmin;

public class AddDevGuide4Activity extends TitleActivity {
	protected static final String TAG = AddDevGuide4Activity.class.getName();

	private TextView finishView;
	private WifiAdmin mWifiAdmin;
	private ScanResult connect_wifi;
	private String wifipwd;
	private int Type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevguide7);
		setBackVisible();
		setTitle(R.string.step_four);

		mWifiAdmin = new WifiAdmin(this);

		findView();

		initView();

		setClick();
	};

	private void findView() {
		finishView = (TextView) findViewById(R.id.adddevguide4_finish);
	}

	private void initView() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras returns null when the activity starts without extras, so this code expects the
		// bundle that step three puts.
		connect_wifi = bundle.getParcelable("connect_wifi");
		wifipwd = bundle.getString("wifipwd");
	}

	private void setClick() {
		finishView.setOnClickListener(new View.OnClickListener() {
			// With no network passed, the tap does nothing and the screen stays open.
			public void onClick(View v) {
				// Security type: null capabilities or any other string give 1, WPA-PSK or WPA2-PSK
				// gives 3, otherwise WEP gives 2. PSK is tested first.
				if (connect_wifi != null) {
					if (connect_wifi.capabilities == null) {
						Type = 1;
					} else if (connect_wifi.capabilities.contains("PSK")) {
						Type = 3;
					} else if (connect_wifi.capabilities.contains("WEP")) {
						Type = 2;
					} else {
						Type = 1;
					}
					// For example, capabilities "[WPA2-PSK-CCMP][ESS]" contain "PSK", so Type is 3
					// and the network is built with the saved password.
					mWifiAdmin.addNetWork(mWifiAdmin.CreateWifiInfo(
							connect_wifi.SSID, wifipwd, Type));
					Intent intent = new Intent();
					intent.setClass(AddDevGuide4Activity.this, HomePageActivity.class);
					startActivity(intent);
				}
			}
		});
	}
}
