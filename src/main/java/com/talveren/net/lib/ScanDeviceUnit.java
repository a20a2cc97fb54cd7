/*
 * Discovers devices on the local network by sending a JSON scan command as a UDP broadcast to port
 * 7000 and reading replies for about 1.2 seconds. Each reply is parsed as a PackInfoResult, its
 * pack is decrypted, and the result is parsed as a ScanDevice. That device is stamped with the
 * sender's address, port and current time, then stored by MAC in GreenNetWorkUint.mLocalDeveList.
 */
package com.talveren.net.lib;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.ScanDevice;
import com.talveren.net.lib.unit.DecryptUnit;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 扫描设备
 */
public class ScanDeviceUnit {

	private String host = "255.255.255.255";
	private int port = 7000;
	private static final String SCAN_CMD = "{\"t\":\"scan\"}";
	private Gson mGson;
	private boolean LOG = true;

	/**
	 * Synchronized so overlapping scans run one at a time; each scan uses and closes its own
	 * socket.
	 */
	public synchronized void scanLoaclDevice(Context context) {

		try {
			DatagramSocket ds = new DatagramSocket();
			String packInfo = SCAN_CMD;
			byte[] packInfoByte = packInfo.getBytes();
			if (LOG) {
				Log.i("scan cmd", packInfo);
			}
			scanLoaclDevice(ds, packInfoByte);
			ds.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void scanLoaclDevice(DatagramSocket ds, byte[] sendBuf) {
		try {
			InetAddress local = InetAddress.getByName(host);
			int msg_length = sendBuf.length;

			DatagramPacket sendSocket = new DatagramPacket(sendBuf, msg_length, local, port);
			ds.send(sendSocket);

			byte[] buff = new byte[1024];
			// A receive that waits 1000 ms with no reply throws, and the outer catch ends the
			// scan. Because the deadline is checked before each receive, a steady stream of
			// replies can stretch the scan to about 2.2 s.
			ds.setSoTimeout(1000);
			DatagramPacket receivePacket = new DatagramPacket(buff, buff.length);

			long star = System.currentTimeMillis();
			boolean sendJud = false;
			while (!sendJud) {

				if (System.currentTimeMillis() - star > 1200) {
					sendJud = true;
				}
				ds.receive(receivePacket);

				byte[] data = receivePacket.getData();
				// A malformed or undecryptable reply only skips that packet; the loop keeps
				// listening.
				try {

				if (data != null) {

					// The buffer is reused for every receive, so only the bytes of the current
					// packet are copied.
					byte[] newData = new byte[receivePacket.getLength()];
					System.arraycopy(data, 0, newData, 0, newData.length);

					String json = new String(newData);

					if (LOG) {
						Log.i("scan_device", json + "");
					}

					initGson();

					PackInfoResult packInfoResult = mGson.fromJson(json, PackInfoResult.class);

					if (packInfoResult != null) {

						String deviceInfoString = DecryptUnit.Decrypt(packInfoResult.getPack(),
								"SCAN_PACK_KEY_PLACEHOLDER");

						if (deviceInfoString != null) {

							if (LOG) {
								Log.i("device info", deviceInfoString + "");
							}

							ScanDevice device = mGson.fromJson(
									deviceInfoString, ScanDevice.class);

							if (device != null) {
								// Strips the slash from the address's "/a.b.c.d" text form so that
								// sendData can resolve it later.
								device.setIp(receivePacket.getAddress().toString().replace("/", ""));
								device.setPort(receivePacket.getPort());

								if (GreenNetWorkUint.mLocalDeveList
										.containsKey(device.getMac())) {
									GreenNetWorkUint.mLocalDeveList
											.remove(device.getMac());
								}
								// This timestamp is what the 20-second freshness checks in
								// GreenNetWorkUint compare against.
								device.setScanTime(System.currentTimeMillis());
								GreenNetWorkUint.mLocalDeveList.put(
										device.getMac(), device);
							}
						}
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
		}
	}

	private void initGson() {
		if (mGson == null) {
			mGson = new Gson();
		}
	}

}
