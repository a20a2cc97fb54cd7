/*
 * Sends a request object as fastjson-serialized JSON over UDP and waits for one reply, trying up
 * to 3 times. Each attempt uses a new socket and waits up to 2000 ms. A reply is decoded with Gson
 * into the requested class or, when no class is given, converted to hex and passed to
 * BinaryTransUnit.HexToPower.
 */
package com.talveren.net.lib;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talveren.net.lib.unit.BinaryTransUnit;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

class UDPAccesser {

	private String BL_HOST_NAME = "192.168.1.205";
	private int mRepeatTimes = 3;
	private int mTimeOut = 2 * 1000;
	private boolean DEBUG = true;
	private Gson mGson;

	public UDPAccesser(){
		mGson = new Gson();
	}

	/**
	 * Sends to the fixed BL_HOST_NAME host on port 5000.
	 */
	protected <T>T sendToBLServer(Object data,Class<T> classOfT){
		return sendDataToDevice(BL_HOST_NAME,5000, data, classOfT);
	}

	protected <T>T sendToLocalDevice7000Prot(String ip,Object data,Class<T> classOfT){

		return sendDataToDevice(ip, 7000, data, classOfT);
	}

	public <T>T sendDataToDevice(String hostName, int port, Object data,Class<T> classOfT){
		try {
			String sendDataJson = JSON.toJSONString(data);

			if(DEBUG){
				Log.d("UDP sendData", sendDataJson+"");
			}

			byte[] sendDataByte = sendDataJson.getBytes();

			DatagramPacket resultData;

			// In the worst case, 3 silent attempts of 2000 ms each take about 6 s before null is
			// returned.
			for (int index = 0; index < mRepeatTimes; index++) {

				DatagramSocket ds = new DatagramSocket();

				sendAccesser(hostName, port, ds, sendDataByte);

				// Null on timeout or any receive error, which moves on to the next attempt.
				resultData = getResult(ds);

				ds.close();

				if (resultData != null) {

					byte[] binary = new byte[resultData.getLength()];

					System.arraycopy(resultData.getData(), 0, binary, 0, resultData.getLength());

					// With no target class, the cast is unchecked, so the caller's T must match
					// what HexToPower returns.
					if (classOfT == null) {
						String bin2hex = byteToHex(binary);
						return (T) BinaryTransUnit.HexToPower(bin2hex, binary);
					} else {
						String json = new String(binary);
						return mGson.fromJson(json, classOfT);
					}
				}
			}
		} catch (SocketException e) {
			// Only socket-creation failures are caught here; send errors are swallowed in
			// sendAccesser, while JSON parsing errors propagate to the caller.
			e.printStackTrace();
		}
		return null;
	}

	private void sendAccesser(String hostName, int port, DatagramSocket ds, byte[] sendBuff) {
		try {
			InetAddress local = InetAddress.getByName(hostName);
			DatagramPacket sendSocket = new DatagramPacket(sendBuff, sendBuff.length, local, port);
			ds.send(sendSocket);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DatagramPacket getResult(DatagramSocket ds) {
		DatagramPacket receivePacket;
		try {
			ds.setSoTimeout(mTimeOut);
			byte[] buff = new byte[1024 * 2];
			receivePacket = new DatagramPacket(buff, buff.length);
			ds.receive(receivePacket);
		} catch (Exception e) {
			receivePacket = null;
		}
		return receivePacket;
	}

	/**
	 * Writes two lowercase hex digits per byte, e.g. {0x0A, 0xFF} gives "0aff"; an empty array
	 * gives null.
	 */
	private String byteToHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		if (b == null || b.length <= 0)
			return null;
		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString();
	}
}
