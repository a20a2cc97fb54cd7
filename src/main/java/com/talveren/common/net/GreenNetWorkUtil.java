/*
 * Routes device commands over UDP or TCP depending on how recently the device was seen on the
 * local network, and sends messages to a server cluster over UDP. getInstance creates a single
 * shared instance lazily, and it keeps the Context of its first caller. sendData catches its own
 * exceptions and returns null on failure. sendDataToServers returns null while mSeverInfo is null.
 */
package com.talveren.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.ScanDeviceResultEntity;
import com.talveren.common.protocol.entity.SeverInfoEntity;
import com.talveren.common.protocol.util.ScanLocalDeviceUtil;
import com.talveren.common.util.LogUtil;

import java.util.Timer;

public class GreenNetWorkUtil extends UDPAccesserUtil {
	private Context mContext;
	private static GreenNetWorkUtil mGreenNetWorkUint;
	private SeverInfoEntity mSeverInfo; // 服务器集群信息。
	private Timer mGetServerListTimer;
	ScanDeviceResultEntity scanDevice;

	public GreenNetWorkUtil(Context context) {
		this.mContext = context;
	}

	public static GreenNetWorkUtil getInstance(Context context) {
		if (mGreenNetWorkUint == null) {
			mGreenNetWorkUint = new GreenNetWorkUtil(context);
		}
		return mGreenNetWorkUint;
	}

	// Devices scanned locally within the last 20 s are reached over UDP, otherwise over TCP via the server "host:port"
	public <T> T sendData(String mac, String svr, Object param, Class<T> returnType) {
		ScanDeviceResultEntity scanDevice;
		// mLocalDeveList is a static of ScanLocalDeviceUtil and is read under its own lock; only
		// the lookup happens inside it.
		synchronized (ScanLocalDeviceUtil.mLocalDeveList) {
			scanDevice = ScanLocalDeviceUtil.mLocalDeveList.get(mac);
		}
		try {
			T result = null;
			// Example: a device scanned 15000 ms ago goes over UDP to its scanned IP; one scanned
			// 25000 ms ago, or never scanned, falls to the svr branch.
			if (scanDevice != null && (System.currentTimeMillis() - scanDevice.getScanTime()) < 20 * 1000) {
				result = sendToLocalDevice7000Prot(scanDevice.getIp(), param, returnType);
				LogUtil.i(LogUtil.REMOTE, "udp ***mac=" + mac + ",scanDevice=" + JSON.toJSONString(scanDevice) + "|||result:" + JSON.toJSONString(result));
			} else if (!TextUtils.isEmpty(svr)) {
				// svr must be host:port; with no colon, or with a non-numeric port, the resulting
				// exception is caught below and null is returned.
				String[] serverinfo= svr.split(":");				
				if (serverinfo[0] != null && serverinfo[1] != null) {
					result = sendTCPDataToDevice(serverinfo[0], Integer.valueOf(serverinfo[1]), param, returnType);
					LogUtil.i(LogUtil.REMOTE, "tcp ***mac=" + mac + ",svr=" + svr + "scanDevice=" + JSON.toJSONString(scanDevice) + "|||result=" + JSON.toJSONString(result));
				}				
			}	
			return result;
		} catch (Exception e) {
			LogUtil.i(LogUtil.REMOTE, "send error ***mac=" + mac + ",svr=" + svr + "|||exception=" + e);
			return null;
		}

	}

	/**
	 * 给服务器组发送信息
	 * 
	 * @param param
	 * @return result
	 */
	public <T> T sendDataToServers(Object param, Class<T> returnType) {

		T result = null;
		if (mSeverInfo != null) {
			result = sendDataToDevice(mSeverInfo.getIp(), mSeverInfo.getUdpPort(), param, returnType);
		}
		return result;
	}

}
