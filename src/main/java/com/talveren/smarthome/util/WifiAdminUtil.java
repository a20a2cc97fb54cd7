package com.talveren.smarthome.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.talveren.smarthome.application.GreeCommonApplication;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi helper: scans, lists networks, adds and joins a network, and checks the connection.
 */
public class WifiAdminUtil {
	private WifiManager mWifiManager;

	public WifiAdminUtil(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		List<ScanResult> list = mWifiManager.getScanResults();
		return list != null ? list : new ArrayList<ScanResult>();
	}

	/** True when Wi-Fi is switched on. */
	public boolean checkWifi() {
		return mWifiManager.isWifiEnabled();
	}

	/** type: 1 open, 2 WEP, 3 WPA/WPA2. */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		List<WifiConfiguration> exist = mWifiManager.getConfiguredNetworks();
		if (exist != null) {
			for (WifiConfiguration c : exist) {
				if (config.SSID.equals(c.SSID)) mWifiManager.removeNetwork(c.networkId);
			}
		}
		if (type == 2) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	public boolean addNetWork(WifiConfiguration config) {
		int id = mWifiManager.addNetwork(config);
		return id != -1 && mWifiManager.enableNetwork(id, true);
	}

	public static boolean isWiFiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
		return info != null && info.isConnected();
	}

	/** True when the server host in the settings answers. */
	public static boolean ping() {
		try {
			return InetAddress.getByName(GreeCommonApplication.mSettingUnit.getServerHost()).isReachable(3000);
		} catch (Exception e) {
			return false;
		}
	}
}
