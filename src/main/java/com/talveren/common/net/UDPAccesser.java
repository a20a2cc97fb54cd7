/*
 * Builds binary UDP request packets from hex strings, sends them to a list of servers and collects
 * a reply as a hex string. getSendData prefixes the order with a NetHeadEntity header, optionally
 * carrying this phone's IP and the socket's local port, and checkSum turns the hex into bytes and
 * writes the checksum. sendAccesser sends one packet to each server, and getResult then listens on
 * the same socket, so both calls must get one DatagramSocket for replies to reach the reader.
 * parseData and parseStringToByte convert between bytes and two-character hex text.
 */
package com.talveren.common.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.talveren.common.entity.ManageDeviceEntity;
import com.talveren.common.entity.SocketSendDataEntity;
import com.talveren.common.net.entity.NetHeadEntity;
import com.talveren.common.net.entity.ServerInfoEntity;
import com.talveren.common.net.util.ParseDataUtil;
import com.talveren.common.util.ConvertUtil;
import com.talveren.common.util.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class UDPAccesser {

	private Context mContext;

	public UDPAccesser(Context context) {
		mContext = context;
	}

	/**
	 * Returns the first non-loopback address of the first interface that has one, which may be
	 * IPv6, or null when none is found or enumeration fails.
	 */
	private String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			LogUtil.e("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}

	/**
	 * Prefers the Wi-Fi DHCP address and falls back to interface scanning when DHCP reports
	 * 0.0.0.0. Each dotted part goes through ConvertUtil.tenTo16 and the results are joined; an
	 * IPv6 address has no dots, fails to parse and yields an empty string, as does a null address.
	 */
	private String ipString() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		String ipS = String.valueOf(Formatter.formatIpAddress(dhcpInfo.ipAddress));
		if (ipS.contains("0.0.0.0")) {
			ipS = getLocalIpAddress();
		}
		if (ipS == null) {
			return "";
		}
		String[] ipSArray = ipS.split("[.]");
		String result = "";
		try {
			for (String item : ipSArray) {
				int num = Integer.parseInt(item);
				result += ConvertUtil.tenTo16(num);
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Header without local address or port; a null order is sent as the header alone.
	 */
	public SocketSendDataEntity getSendData(String orderTpye, String order) {
		NetHeadEntity head = new NetHeadEntity();
		head.msg_type = orderTpye;
		if (order == null) {
			order = "";
		}
		return checkSum(head.getNetHeadString() + order);
	}

	/**
	 * ipString returns an empty string rather than null when no address is found, and the header
	 * then keeps whatever localIp NetHeadEntity starts with.
	 */
	public SocketSendDataEntity getSendData(DatagramSocket socket, String orderTpye, String order) {
		NetHeadEntity head = new NetHeadEntity();
		String ip = ipString();
		if (ip != null && ip.length() > 0) {
			head.localIp = ip;
		}
		head.localPort = ConvertUtil.Hexbackrow(ConvertUtil.tenTo16(socket.getLocalPort()));
		head.msg_type = orderTpye;
		if (order == null) {
			order = "";
		}

		return checkSum(head.getNetHeadString() + order);
	}

	public void sendAccesser(DatagramSocket socket, SocketSendDataEntity data,
			ManageDeviceEntity deviceEntity, List<ServerInfoEntity> serverList) {
		// The try wraps the whole loop, so a failed lookup or send stops delivery to the remaining
		// servers.
		try {
			if (!serverList.isEmpty()) {
				for (ServerInfoEntity serverInfo : serverList) {
					InetAddress serverAddress = InetAddress.getByName(serverInfo.getServerIp());
					DatagramPacket sendPacket = new DatagramPacket(data.getSendDta(), data.getLength(), serverAddress,
							serverInfo.getServerPort());
					socket.send(sendPacket);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits at most about six seconds: the 5000 ms budget is checked before each receive, and a
	 * receive can block another 1000 ms. It stops early on the first reply that ConvertUtil.isNull
	 * accepts and whose ParseDataUtil status is not -3, or once as many replies as servers have
	 * arrived; otherwise it returns the last parsed reply, possibly one with status -3, or null.
	 */
	public String getResult(DatagramSocket socket, ManageDeviceEntity deviceEntity,
			List<ServerInfoEntity> serverList) {
		String result = null;
		try {
			socket.setSoTimeout(1000);
			int count = 0;
			long nowTime = System.currentTimeMillis();
			while (true) {
				long timePass = System.currentTimeMillis() - nowTime;
				if (timePass > 5000) {
					break;
				}
				// DatagramPacket cuts replies longer than 1024 bytes to the buffer size.
				byte[] buff = new byte[1024];
				DatagramPacket receivePacket = new DatagramPacket(buff, buff.length);
				try {
					socket.receive(receivePacket);
					count++;
					byte[] receiverDate = receivePacket.getData();
					long receiverLength = receivePacket.getLength();
					result = parseData(receiverDate, receiverLength);
					if (!ConvertUtil.isNull(result) && ParseDataUtil.getStatus(result) != -3) {
						break;
					}
					if (count == serverList.size()) {
						break;
					}
				} catch (Exception e) {
					// A receive timeout lands here; only received replies count toward count.
					continue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String parseData(byte[] receiverDate, long receiverLength) {
		StringBuffer re = new StringBuffer();
		// Uses the received length rather than the buffer size, so the unused tail of the
		// 1024-byte buffer is not encoded.
		for (int index = 0; index < receiverLength; index++) {
			re.append(ConvertUtil.to16(receiverDate[index]));
		}
		return re.toString();
	}

	/**
	 * Example: "0aff" gives {0x0a, (byte)0xff}, that is {10, -1}; an odd trailing character is
	 * dropped because the length is halved with integer division.
	 */
	public byte[] parseStringToByte(String sdataString) {
		byte[] result = new byte[sdataString.length() / 2];
		int subPosotion = 0;
		for (int index = 0; index < result.length; index++) {
			String s = sdataString.substring(subPosotion, subPosotion + 2);
			result[index] = (byte) Integer.parseInt(s, 16);
			subPosotion += 2;
		}
		return result;
	}

	/**
	 * The input must be hex, two characters per byte, covering at least 34 bytes, or the writes to
	 * b[32] and b[33] throw. The sum starts at 48815 and adds every byte as an unsigned value,
	 * including whatever the input holds at 32 and 33 before they are overwritten. Its hex form
	 * passes through ConvertUtil.Hexbackrow, and the first four characters of that become the two
	 * checksum bytes.
	 */
	public SocketSendDataEntity checkSum(String cfgData) {
		int b_leng = 0;
		int cfgData_x = 0;
		int cfgData_t = cfgData.length() / 2 + b_leng;
		byte[] b = new byte[cfgData_t];
		char[] c = new char[cfgData_t];
		for (int x = b_leng; x < cfgData_t; x++) {
			String s = cfgData.substring(cfgData_x, cfgData_x + 2);
			b[x] = (byte) Integer.parseInt(s, 16);
			c[x] = (char) Integer.parseInt(s, 16);
			cfgData_x += 2;
			b_leng++;
		}
		int sub_basc = 48815;
		for (int m = 0; m < b_leng; m++) {
			sub_basc += c[m];
		}
		// the checksum is written into bytes 32 and 33 of the packet
		String checksum_2 = ConvertUtil.Hexbackrow(Integer.toHexString(sub_basc));
		b[32] = (byte) Integer.parseInt(checksum_2.substring(0, 2), 16);
		b[33] = (byte) Integer.parseInt(checksum_2.substring(2, 4), 16);
		SocketSendDataEntity data = new SocketSendDataEntity();
		data.setSendDta(b);
		data.setLength(b_leng);
		return data;
	}

}
