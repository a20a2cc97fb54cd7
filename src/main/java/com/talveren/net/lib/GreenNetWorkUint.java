/*
 * Keeps a table of devices found on the local network, keyed by MAC, and sends requests either to
 * a device directly or to a server given as "host:port". A Timer scans every 4 seconds while a
 * listener is set and the network is up. Each scan broadcasts through ScanDeviceUnit, which writes
 * into the shared static table. Entries seen in the last 20 seconds are then posted to a Handler,
 * which calls the listener on the thread that built the instance. onDestory stops the scanning and
 * resets the shared state.
 */
package com.talveren.net.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talveren.net.lib.data.ScanDevice;
import com.talveren.net.lib.data.SeverInfo;
import com.talveren.net.lib.interfaces.OnScanDeviceListener;
import com.talveren.net.lib.unit.NetWorkUnit;
import com.talveren.net.lib.unit.UserInfoUnit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GreenNetWorkUint extends UDPAccesser {

	private static final String INTENT_DEVICE = "INTENT_DEVICE";

	/**
	 * Shared with ScanDeviceUnit, which fills it. Only get, put, remove and clear are
	 * synchronized, so iteration must lock the map itself, as the scan loop does.
	 */
	public static HashMap<String, ScanDevice> mLocalDeveList = new HashMap<String, ScanDevice>() {
		@Override
		public synchronized ScanDevice get(Object key) {
			return super.get(key);
		}

		@Override
		public synchronized ScanDevice put(String key, ScanDevice value) {
			return super.put(key, value);
		}

		@Override
		public synchronized ScanDevice remove(Object key) {
			return super.remove(key);
		}

		@Override
		public synchronized void clear() {
			super.clear();
		}
	};

	private static GreenNetWorkUint mGreenNetWorkUint;

	// 局域网下查询设备的循环器
	private Timer mScanDeviceTimer;
	private Timer mGetServerListTimer;

	private Context mContext;
	private ScanDeviceHandler mScanDeviceHandler;
	private ScanDeviceUnit mScanDeviceUnit;
	private OnScanDeviceListener mOnScanDeviceListener;
	public UserInfoUnit mUserInfoUnit;
	private SeverInfo mSeverInfo;

	private WifiManager.MulticastLock mMulticastLock;
	private ConnectivityManager mConnectivityManager;

	private GreenNetWorkUint(Context context) {

		mContext = context;

		// Binds the handler to the calling thread's Looper, so the first getInstance call must
		// come from a thread that has one; listener callbacks run there.
		mScanDeviceHandler = new ScanDeviceHandler(Looper.myLooper());
		mUserInfoUnit = UserInfoUnit.getInstance(context);

		initWifiMange(context);
		// Scanning begins during construction, with no delay before the first tick.
		startScanDeviceTimer();
	}

	/**
	 * Only the first caller's context is kept; contexts passed later are ignored until onDestory
	 * clears the instance.
	 */
	public static GreenNetWorkUint getInstance(Context context) {
		if (mGreenNetWorkUint == null) {
			mGreenNetWorkUint = new GreenNetWorkUint(context);
		}
		return mGreenNetWorkUint;
	}

	public void addOnScanDeviceListener(OnScanDeviceListener onScanDeviceListener) {
		this.mOnScanDeviceListener = onScanDeviceListener;
	}

	private void initWifiMange(Context context) {

		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The null check stops a second timer from starting, and onDestory nulls it so scanning can be
	 * started again.
	 */
	public void startScanDeviceTimer() {
		if (mScanDeviceTimer == null) {

			mScanDeviceUnit = new ScanDeviceUnit();
			mScanDeviceTimer = new Timer();
			mScanDeviceTimer.schedule(new TimerTask() {
				@Override
				public void run() {

					// Without a listener no broadcast is sent, so the device table goes stale and
					// sendData falls back to the server path.
					if (mOnScanDeviceListener != null && NetWorkUnit.isNetworkAvailable(mConnectivityManager)) {
						scanLocalDeviceBy255Broadcast();
					}

				}
			}, 0, 4000);
		}
	}

	/**
	 * 查询局域网下的设备
	 */
	private void scanLocalDeviceBy255Broadcast() {
		// 发送255广播
		allowMulticast();
		// Blocks for the whole scan window; the multicast lock taken just before must be released
		// afterwards, and the scan catches its own exceptions, so the release is always reached.
		mScanDeviceUnit.scanLoaclDevice(mContext);
		mMulticastLock.release();

		if (mLocalDeveList != null) {
			synchronized (mLocalDeveList) {
			Iterator<Map.Entry<String, ScanDevice>> iter = mLocalDeveList
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ScanDevice> entry = iter.next();

				ScanDevice scanDevice = entry.getValue();

				// 设备在20秒内更新就是数据是有效的
				if ((System.currentTimeMillis() - scanDevice.getScanTime()) < 20 * 1000) {
					// Each fresh entry is posted again on every tick, so the listener sees the
					// same device every 4 seconds. A device last seen at time t is reported until
					// t+20s; stale entries stay in the map.
					Bundle bundle = new Bundle();
					bundle.putSerializable(INTENT_DEVICE, scanDevice);
					Message message = new Message();
					message.setData(bundle);
					// Must match the case 1 branch in ScanDeviceHandler.
					message.what = 1;
					mScanDeviceHandler.sendMessage(message);

				}
			}
			}
		}
	}

	/**
	 * 需要在Activity的被销毁时调用
	 */
	public void onDestory() {
		// Clears the static singleton and device table, so a later getInstance builds a fresh
		// instance with an empty table.
		stopScanDeviceTimer();
		if (mGetServerListTimer != null) {
			mGetServerListTimer.cancel();
			mGetServerListTimer = null;
		}
		mGreenNetWorkUint = null;
		mOnScanDeviceListener = null;
		mLocalDeveList.clear();
	}

	/**
	 * 停掉扫描设备的计时器
	 */
	private void stopScanDeviceTimer() {
		if (mScanDeviceTimer != null) {
			mScanDeviceTimer.cancel();
			mScanDeviceTimer = null;
		}
	}

	class ScanDeviceHandler extends Handler {
		public ScanDeviceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// The listener is checked again because onDestory may have cleared it after the
				// message was posted.
				ScanDevice device = (ScanDevice) msg.getData().getSerializable(INTENT_DEVICE);
				if (mOnScanDeviceListener != null) {
					mOnScanDeviceListener.callBack(device);
				}
				break;
			}
		}
	}

	/**
	 * 发送数据到设备
	 * 
	 * @param data
	 * @param classOfT
	 * @return
	 */
	public <T> T sendData(String mac, String svr, Object data, Class<T> classOfT) {

		T result = null;

		// 先查看此设备是否在局域网下
		ScanDevice scanDevice = mLocalDeveList.get(mac);

		// Uses the same 20-second freshness rule as deviceIsLocal; a fresh device gets the request
		// on its scanned IP at port 7000.
		if (scanDevice != null
				&& (System.currentTimeMillis() - scanDevice.getScanTime()) < 20 * 1000) {
			result = sendToLocalDevice7000Prot(scanDevice.getIp(), data,
					classOfT);
		} else {
			// 已经有录入此设备的IP端口相关信息了
			if (!TextUtils.isEmpty(svr)) {
				// For example "h:5000" gives host "h" and port 5000. Parts after the second are
				// ignored, and a non-numeric port throws NumberFormatException out of this method.
				String[] serverinfo = svr.split(":");
				if (serverinfo.length > 1 && serverinfo[0] != null && serverinfo[1] != null) {
					result = sendDataToDevice(serverinfo[0], Integer.valueOf(serverinfo[1]), data, classOfT);
				}
			}
		}
		// Null when the device is neither fresh locally nor reachable through svr, or when no
		// reply arrives.
		return result;
	}

	public <T> T sendDataToServers(Object data, Class<T> classOfT) {
		T result = null;
		// Returns null until mSeverInfo is set.
		if (mSeverInfo != null) {
			result = sendDataToDevice(mSeverInfo.getIp(),
					mSeverInfo.getUdpPort(), data, classOfT);
		}
		return result;
	}

	/**
	 * 判断设备是否处于本地局域网下
	 * 
	 * @param mac
	 * @return
	 */
	public boolean deviceIsLocal(String mac) {
		ScanDevice scanDevice = mLocalDeveList.get(mac);
		if (scanDevice != null
				&& (System.currentTimeMillis() - scanDevice.getScanTime()) < 20 * 1000) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each call creates and acquires a new lock so Wi-Fi delivers broadcast replies; the caller
	 * must release it.
	 */
	private void allowMulticast() {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		mMulticastLock = wifiManager.createMulticastLock("multicastLock");
		mMulticastLock.acquire();
	}
}
