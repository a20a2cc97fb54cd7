/*
 * Builds and exchanges UDP messages with a list of servers. A NetHead header string plus an order
 * payload, both hex text, is turned into bytes with a checksum, sent to each ServerInfo, and
 * replies are turned back into text with Other.to16. The socket-aware getSendData fills the header
 * with this device's address and the socket's local port. getResult reads replies on the socket
 * passed in, so it is given the one that sent.
 */
package com.talveren.smarthome.udp;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.db.data.ManageDevice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class UDPAccesser {
	private Context mContext;
	
	public UDPAccesser(Context cnt) {
		this.mContext = cnt;
	}

	/**
	 * Fallback address: the first non-loopback address on the first interface that has one, which
	 * may be IPv6; null if there is none or on SocketException.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			LogUnit.e("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}

	/**
	 * Returns the Wi-Fi DHCP address with each dotted part passed through Other.tenTo16 and
	 * concatenated, or an empty string when no address is found; a part that fails to parse stops
	 * the loop and keeps what was built so far.
	 */
	private String ipString() {
		String ip = "";
		WifiManager wifii = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = wifii.getDhcpInfo();
		String ipS = String.valueOf(Formatter.formatIpAddress(d.ipAddress));
		if (ipS.contains("0.0.0.0")) {
			ipS = getLocalIpAddress();
		}
		if (ipS == null) {
			return ip;
		}
		String[] a = ipS.split("[.]");
		try {
			for (String s : a) {
				ip = ip + Other.tenTo16(Integer.parseInt(s));
			}
		} catch (Exception ex) {

		}
		return ip;
	}

	/**
	 * Header without local address fields; a null order is sent as an empty payload.
	 */
	public SocketSendData getSendData(String orderTpye, String order) {
		NetHead item = new NetHead();
		item.msg_type = orderTpye;
		if (order == null)
			order = "";
		String ss = item.getNetHeadString() + order;
		SocketSendData sedData = checkSum(ss);
		return sedData;
	}

	public SocketSendData getSendData(DatagramSocket item, String orderTpye,
			String order) {
		NetHead mNetHead1 = new NetHead();
		String ipa = ipString();
		// Keeps NetHead's default localIp when no address could be built.
		if (ipa != null && ipa.length() > 0) {
			mNetHead1.localIp = ipa;
		}
		mNetHead1.localPort = Other.Hexbackrow(Other.tenTo16(item
				.getLocalPort()));
		mNetHead1.msg_type = orderTpye;
		if (order == null)
			order = "";
		String ss = mNetHead1.getNetHeadString() + order;
		SocketSendData sedData = checkSum(ss);
		return sedData;
	}

	/**
	 * Sends one identical packet to each server in order; the single try around the loop means an
	 * exception for one server skips the rest.
	 */
	public void sendAccesser(DatagramSocket item, SocketSendData obj,
			ManageDevice target, List<ServerInfo> sendList) {
		try {
			if (!sendList.isEmpty()) {
				for (ServerInfo info : sendList) {
					InetAddress local = InetAddress.getByName(info
							.getServerIp());
					DatagramPacket sendSocket = new DatagramPacket(
							obj.getSendDta(), obj.getLength(), local,
							info.getServerPort());
					item.send(sendSocket);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Waits about 5 s, using 1 s receive timeouts, and returns the first reply that is non-empty
	 * and whose ParseDataUnit status is not -3; otherwise it returns the last reply once
	 * sendList.size() packets have arrived or the deadline passes.
	 */
	public String getResult(DatagramSocket item, ManageDevice target,
			List<ServerInfo> sendList) {
		String result = null;
		try {
			int count = 0;
			item.setSoTimeout(1000);
			long nowTime = System.currentTimeMillis();
			while (true) {
				if (System.currentTimeMillis() - nowTime > 5000) {
					return result;
				}
				// A new 1024-byte buffer is used for each packet; longer datagrams are cut to that
				// size.
				byte[] buff = new byte[1024];
				DatagramPacket receivePacket = new DatagramPacket(buff,
						buff.length);
				try {
					// A receive timeout throws here and is swallowed, so the deadline is rechecked
					// every second; with an empty sendList, count is already 1 at the check, so
					// only a good reply or the deadline ends the loop.
					item.receive(receivePacket);
					count++;
					byte[] receiverDate = receivePacket.getData();
					long receiverLength = receivePacket.getLength();
					result = parseData(receiverDate, receiverLength);
					if (!Other.isNull(result)
							&& ParseDataUnit.getStatus(result) != -3) {
						return result;
					}
					// count includes only received packets, so the loop ends once every server
					// has replied.
					if (count == sendList.size()) {
						break;
					}
				} catch (Exception ex) {

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// 解析回来的数据
	public String parseData(byte[] receiverDate, long receiverLength) {
		// Only the first receiverLength bytes are used, since the rest of the 1024-byte buffer is
		// not part of the packet.
		StringBuffer re = new StringBuffer();
		for (int i = 0; i < receiverLength; i++) {
			re.append(Other.to16(receiverDate[i]));
		}
		return re.toString();
	}

	// 将十六进制字符串转换成二进制化字符
	public byte[] parseStringToByte(String dataString) {
		// Takes two hex characters per byte and ignores an odd trailing character, so "0aff" gives
		// {0x0a, -1}; non-hex text throws NumberFormatException.
		int byteLenght = dataString.length() / 2;
		byte[] result = new byte[byteLenght];
		int subPosition = 0;
		for (int i = 0; i < byteLenght; i++) {
			result[i] = (byte) Integer.parseInt(dataString.substring(
					subPosition, subPosition + 2), 16);
			subPosition += 2;
		}
		return result;
	}

	/**
	 * Parses the hex string into bytes, adds each byte as an unsigned value to 0xbeaf, and stores
	 * the sum in bytes 32 and 33, so the header must supply at least 34 bytes.
	 */
	public SocketSendData checkSum(String cfgData) {
		String s = null;
		int b_leng = 0;
		int cfgData_x = 0;
		int sub_basc = 0xbeaf;
		int cfgData_t = b_leng + cfgData.length() / 2;
		byte b[] = new byte[cfgData_t];
		char c[] = new char[cfgData_t];
		for (int x = b_leng; x < cfgData_t; x++) {
			s = cfgData.substring(cfgData_x, cfgData_x + 2);
			b[x] = (byte) Integer.parseInt(s, 16);
			// c keeps each pair in the range 0 to 255, unlike the signed b, so "ff" adds 255, not
			// -1: 0xbeaf + 0xff = 0xbfae.
			c[x] = (char) Integer.parseInt(s, 16);
			cfgData_x += 2;
			b_leng += 1;
		}
		for (int m = 0; m < b_leng; m++) {
			// The sum covers bytes 32 and 33 as they were before being overwritten below.
			sub_basc += (int) (c[m]);
		}
		// checksum is written little-endian into header bytes 32 and 33
		String checksum_1 = Integer.toHexString(sub_basc);
		String checksum_2 = Other.Hexbackrow(checksum_1);
		// Only the first four characters of the Hexbackrow result are used.
		b[32] = (byte) Integer.parseInt(checksum_2.substring(0, 2), 16);
		b[33] = (byte) Integer.parseInt(checksum_2.substring(2, 4), 16);
		SocketSendData re = new SocketSendData();
		re.setSendDta(b);
		re.setLength(b_leng);
		return re;
	}
}
