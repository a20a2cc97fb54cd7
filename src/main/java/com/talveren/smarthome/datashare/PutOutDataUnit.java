/*
 * Shares local app data with another device on the same network. creatZipFile writes JSON files
 * and zips the shared folder into temp.zip in the cache folder; startHttpService points
 * HttpService at that zip and starts a UDP listener on port 48815. For each search request, the
 * listener replies to the sender with this device's IP, the HTTP port 48831 and its brand and
 * model, which PutInDataUnit shows in its device list. stopHttpService stops the service, ends the
 * listener and closes its socket; the socket and inMonitor fields are shared between these calls
 * and the listener thread.
 */
package com.talveren.smarthome.datashare;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import com.talveren.net.lib.httpserver.ZipUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.recever.HttpService;
import com.talveren.smarthome.udp.NetHead;
import com.talveren.smarthome.udp.Other;
import com.talveren.smarthome.udp.SocketSendData;
import com.talveren.smarthome.udp.UDPAccesser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class PutOutDataUnit {

	/**
	 * The same path PutInDataUnit downloads to and unzips from.
	 */
	public static final String ZIP_PATH = Settings.CACHE_PATH + File.separator
			+ "temp.zip";

	private UDPMonitorThread mUDPMonitorThread;
	/**
	 * Kept so stopHttpService can stop the same service it started.
	 */
	private Intent mHttpService;
	private Context mContext;
	private JsonAndDBUnit mJsonAndDBUnit; 

	public PutOutDataUnit(Context context) {
		this.mContext = context;
		this.mJsonAndDBUnit = new JsonAndDBUnit(context);
	}

	/**
	 * 打包本地数据库DB、shared—prefs、及其他文件资源（只的是图片缓存）
	 */

	public void creatZipFile() {
		// 生成所有Json文件
		mJsonAndDBUnit.creatAllJsonFile();
		try {
			// Zip errors are only logged, so the served file may be missing or left from an
			// earlier call.
			ZipUnit.ZipFolder(Settings.SHARED_PATH, ZIP_PATH);
			LogUnit.i("----------------->Zip", "ok");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动HTTP服务、UDP广播服务
	 */
	public void startHttpService() {
		// Set before the service starts, so the service uses this path for what it serves.
		HttpService.WEBROOT = ZIP_PATH;
		// 1、启动http服务
		mHttpService = new Intent(mContext, HttpService.class);
		mContext.startService(mHttpService);
		// 2、启动UDP广播监听
		if (mUDPMonitorThread == null) {
			try {
				// Bound to the port that PutInDataUnit broadcasts to; the listener thread reads
				// this field each round.
				socket = new DatagramSocket(48815);
			} catch (SocketException e) {
				e.printStackTrace();
			}
			inMonitor = true;
			mUDPMonitorThread = new UDPMonitorThread();
			mUDPMonitorThread.start();
		}

	}

	/**
	 * 关闭HTTP服务、UDP广播服务
	 */
	public void stopHttpService() {
		if (mContext != null && mHttpService != null) {
			mContext.stopService(mHttpService);
			if (mUDPMonitorThread != null) {
				inMonitor = false;
				// Interrupting alone does not wake a blocked receive; closing the socket below
				// does, and with inMonitor false the loop then ends.
				mUDPMonitorThread.interrupt();
				mUDPMonitorThread = null;
				if (socket != null) {
					socket.close();
					socket = null;
				}
			}
		}
	}

	/**
	 * 字符串转换为十六进制
	 * 
	 * @param str
	 *            字符串
	 * @return String 对应的字符串(Byte之间无分隔符 如:[616C6B])
	 */
	public static String encode(String str) {
		String ret = "";
		byte[] b = null;
		try {
			b = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < b.length; i++) {
			// Masking makes negative bytes non-negative, and single digits get a leading zero, so
			// each byte is exactly two lowercase hex characters, for example 10 gives "0a".
			String hex = Integer.toHexString(b[i] & 0xFF);
			StringBuilder stringBuilder = new StringBuilder("");
			if (hex.length() == 1) {
				hex = stringBuilder.append('0').append(hex).toString();
			}
			ret += hex;
		}
		return ret;
	}

	// //////////////////////////////UDPService
	private volatile DatagramSocket socket;
	/**
	 * Volatile because it is written by startHttpService and stopHttpService and read by the
	 * listener thread.
	 */
	volatile boolean inMonitor = false;

	/**
	 * UDP广播领包
	 * 
	 */
	class UDPMonitorThread extends Thread {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		/**
		 * Held around each receive so the Wi-Fi interface passes broadcast packets to this socket.
		 */
		WifiManager.MulticastLock multicastLock = wifiManager
				.createMulticastLock("multicastLock");

		@Override
		public void run() {
			while (inMonitor) {
				byte data[] = new byte[1024];
				DatagramPacket packet = new DatagramPacket(data, data.length);
				// Reads the field once per round, so a close and null from stopHttpService cannot
				// change the socket partway through a receive.
				DatagramSocket s = socket;
				if (s != null) {
					multicastLock.acquire();
					try {
						// 取得接收的數據
						s.receive(packet);
						byte[] receiverDate = packet.getData();
						int receiverLength = packet.getLength();
						UDPAccesser udpAccesser = new UDPAccesser(mContext);
						String result = udpAccesser.parseData(receiverDate,
								receiverLength);
						LogUnit.i("----------------device_type", ""
								+ (result != null && result.length() >= 96 ? result.substring(96) : result));
						// A search request is exactly 104 hex characters, a 96-character header
						// plus "01000000"; any other packet gets no reply.
						if (result != null && result.length() == 104
								&& result.substring(96).equals("01000000")) {
							// The body is the hex-encoded brand and model passed through
							// Other.sendToSize with 32; PutInDataUnit reads its device name from
							// this part.
							SocketSendData sendData = getHttpSendData(
									udpAccesser,
									"1300",
									Other.sendToSize(encode(getInfo()), 32));
							InetAddress local = InetAddress
									.getByName(packet
											.getAddress()
											.toString().replace("/", ""));
							DatagramPacket sendSocket = new DatagramPacket(
									sendData.getSendDta(),
									sendData.getLength(), local,
									packet.getPort());
							// The reply goes from a separate socket to the sender's address and
							// port, where the searcher is waiting with its timeout.
							DatagramSocket socket2 = new DatagramSocket();
							try {
								socket2.send(sendSocket);
							} finally {
								socket2.close();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						multicastLock.release();
					}
				}
			}
			super.run();
		}
	}

	/**
	 * 组装带本地ip和HTTP端口的回复数据
	 * 
	 * @return
	 */
	public SocketSendData getHttpSendData(UDPAccesser udpAccesser,
			String orderTpye, String order) {
		NetHead head = new NetHead();
		String ip = ipString();
		if (ip != null && ip.length() > 0) {
			head.localIp = ip;
		}
		// The header carries the same HTTP port that PutInDataUnit uses when it builds the
		// download URL.
		head.localPort = Other.Hexbackrow(Other.tenTo16(48831));
		head.msg_type = orderTpye;
		if (order == null)
			order = "";
		return udpAccesser.checkSum(head.getNetHeadString() + order);
	}

	/**
	 * 获取IP地址
	 * 
	 * @return
	 */
	private String ipString() {
		WifiManager wifii = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = wifii.getDhcpInfo();
		// Formats the DHCP address in dotted form and splits it into its four parts for conversion
		// below.
		String[] ipSArray = String.valueOf(Formatter.formatIpAddress(d.ipAddress))
				 .split("[.]");
		
		String result = "";
		try {
			for (String ip : ipSArray) {
				// Each part is passed through Other.tenTo16 and joined; if parsing fails, the
				// parts done so far are returned, and an empty result leaves the header's default
				// IP.
				result += Other.tenTo16(Integer.parseInt(ip));
			}
		} catch (Exception e) {
			
		}
		return result;
	}

	private String getInfo() {
	    // Brand and model are joined with no separator.
	    String info =  Build.BRAND+Build.MODEL;
	    return info;
	}

}
