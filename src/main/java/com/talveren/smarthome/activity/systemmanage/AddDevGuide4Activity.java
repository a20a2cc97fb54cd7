/*
 * Final step of the add-device guide: reads the chosen scan result and Wi-Fi password from the
 * launching intent. When finish is tapped, it builds a network configuration for that SSID with a
 * security type code, adds it through WifiAdminUtil and opens the home page. If no scan result was
 * passed, finish does nothing.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.util.WifiAdminUtil;

public class AddDevGuide4Activity extends TitleActivity {
	protected static final String TAG = AddDevGuide4Activity.class.getName();
	private TextView finishView;
	private ScanResult connect_wifi;
	private String wifipwd;
	private WifiAdminUtil mWifiAdmin;
	private int Type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevguide7);
		setBackVisible();
		setTitle(R.string.step_four);
		mWifiAdmin = new WifiAdminUtil(this);
		findView();
		initView();
		setClick();
	}

	private void findView() {
		finishView = (TextView) findViewById(R.id.adddevguide4_finish);
	}

	private void initView() {
		Intent intent = getIntent();
		// getExtras returns null when the intent carries no extras, so this screen must be
		// launched with them; a missing connect_wifi key only leaves the field null.
		Bundle bundle = intent.getExtras();
		connect_wifi = (ScanResult) bundle.getParcelable("connect_wifi");
		wifipwd = bundle.getString("wifipwd");
	}

	private void setClick() {
		finishView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (connect_wifi != null) {
						// Type codes are 1 for no capabilities string or any other string, 3 for
						// WPA-PSK or WPA2-PSK and 2 for WEP. PSK is tested first, so a network
						// listing both gets 3.
						if (connect_wifi.capabilities == null) {
							Type = 1;
						} else {
							if (connect_wifi.capabilities.contains("PSK")) {
								Type = 3;
							} else if (connect_wifi.capabilities.contains("WEP")) {
								Type = 2;
							} else {
								Type = 1;
							}
						}
					// CreateWifiInfo takes the SSID, password and type code; the home page opens
					// right after addNetWork, and this screen is not finished.
					mWifiAdmin.addNetWork(mWifiAdmin.CreateWifiInfo(connect_wifi.SSID, wifipwd, Type));
					Intent intent = new Intent();
					intent.setClass(AddDevGuide4Activity.this, HomePageActivity.class);
					startActivity(intent);
				}
			}
		});
	}

}
