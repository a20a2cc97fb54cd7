/*
 * Exports this app's data to another device. creatZipFile writes the JSON files and zips
 * SHARED_PATH into ZIP_PATH, and startHttpService serves that file through HttpService while a
 * thread answers UDP search requests on port 48815. The monitor thread and stopHttpService share
 * inMonitor and socket: stopping clears the flag and closes the socket, which makes a blocked
 * receive throw. creatZipFile should run before startHttpService so the served file exists.
 */
package com.talveren.smarthome.util;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.entity.SocketSendDataEntity;
import com.talveren.common.net.UDPAccesser;
import com.talveren.common.net.entity.NetHeadEntity;
import com.talveren.common.protocol.util.ZipUtil;
import com.talveren.common.util.ConvertUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.recever.HttpService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class PutOutDataUtil {
	/**
	 * This is the same path the importer downloads to and unpacks from.
	 */
	public static final String ZIP_PATH = SettingsEntity.CACHE_PATH + File.separator + "temp.zip";
	private Context mContext;
	private JsonAndDBUtil mJsonAndDBUtil;
	private Intent mHttpService;
	public PutOutDataUtil(Context context){
		mContext = context;
		mJsonAndDBUtil = new JsonAndDBUtil(context);
	}
	public void creatZipFile(){
		// The JSON files are written first so the zip includes them.
		mJsonAndDBUtil.creatAllJsonFile();
		try {
			ZipUtil.ZipFolder(SettingsEntity.SHARED_PATH, ZIP_PATH);  
			LogUtil.i("----------------->Zip", "ok");
		} catch (Exception e) {
			e.printStackTrace(); 
		}  
	}
	
	public void startHttpService(){
		HttpService.WEBROOT = ZIP_PATH;
		mHttpService = new Intent(mContext, HttpService.class);
		mContext.startService(mHttpService);
		// Only one monitor thread runs at a time; a second call starts the service again but keeps
		// the existing listener.
		if(mUDPMonitorThread == null){
			try {
				// Binds the port that searchDevice broadcasts to.
				socket = new DatagramSocket(48815);
			} catch (SocketException e) {
				e.printStackTrace();
			}
			inMonitor = true;
			mUDPMonitorThread = new UDPMonitorThread();
			mUDPMonitorThread.start();
		}
	}
	
	public void stopHttpService(){
		// Does nothing unless startHttpService has run.
		if(mContext != null && mHttpService != null){
			mContext.stopService(mHttpService);
			if(mUDPMonitorThread != null){
				// Clearing the flag before closing the socket means the receive that throws is
				// followed by a loop check that exits.
				inMonitor = false;
				mUDPMonitorThread.interrupt();
				mUDPMonitorThread = null;
				if(socket != null){
					socket.close();
				}
				socket = null;
			}
		}
	}
	
	
    /**
     * Writes each UTF-8 byte as two lowercase hex digits, padding single digits with 0, e.g. "AB"
     * gives "4142"; PutInDataUtil.decode reverses this.
     */
    public static String encode(String param){  
       String ret = "";
       byte[] bytes = null;
	try {
		bytes = param.getBytes("UTF-8");
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
        for(int i=0;i<bytes.length;i++){
            String s = Integer.toHexString(bytes[i] & 0xFF);
            ret+=s.length()==1?"0"+s:s;
        }
        return ret;  
    }
	private UDPMonitorThread mUDPMonitorThread;
	/**
	 * Volatile because stopHttpService writes these on another thread while run reads them.
	 */
	volatile boolean inMonitor = false;
	private volatile DatagramSocket socket;
	class UDPMonitorThread extends Thread {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiManager.MulticastLock multicastLock = wifiManager
				.createMulticastLock("multicastLock");

		@Override
		public void run() {
			while (inMonitor) {
				// 创建buff
				byte[] data = new byte[1024];
				// 创建包
				DatagramPacket packet = new DatagramPacket(data, data.length);
				// A local copy, so a socket set to null by stopHttpService during an iteration is
				// not dereferenced here.
				DatagramSocket listenSocket = socket;
				
				if(listenSocket != null){
					// Held only around each receive and reply, and released in finally even when
					// receive throws.
					multicastLock.acquire();
					try {
						// 收
						listenSocket.receive(packet);
						byte[] receiverDate = packet.getData();
						int receiverLength = packet.getLength();
						UDPAccesser udpAccesser = new UDPAccesser(mContext);
						String result = udpAccesser.parseData(receiverDate, receiverLength);
						LogUtil.i("----------------device_type",""+(result.length() >= 96 ? result.substring(96) : result));
						// Only packets of this length that end in the same "01000000" searchDevice
						// sends get a reply.
						if(result.length() != 104 || !result.substring(96).equals("01000000")){
							continue;
						}
						// The reply goes out on a separate socket, so the listening socket stays
						// bound to 48815.
						DatagramSocket socket = new DatagramSocket();
						try {


						// The payload is the device brand and model, hex-encoded and sized by
						// sendToSize; the importer decodes its list name from this part.
						SocketSendDataEntity sendData = getHttpSendData(udpAccesser,"1300",ConvertUtil.sendToSize(encode(getInfo()),32));
						InetAddress local = InetAddress.getByName(packet.getAddress().toString().replace("/", ""));
						// 发送
						DatagramPacket sendPacket = new DatagramPacket(
								sendData.getSendDta(), sendData.getLength(), local,
								packet.getPort());
						socket.send(sendPacket);
						} finally {
							socket.close();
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

	/******************************************工具类区域********************************************************/
	/** 
	 * @Description: 
	 * 设置UDP发送数据 
	 *  
	 * @param udpAccesser 
	 * @param orderTpye 
	 * @param order 
	 * @return 
	 */ 
	public SocketSendDataEntity getHttpSendData(UDPAccesser udpAccesser,String orderTpye, String order) {
		// The header carries this device's IP and 48831, the port the importer connects to, ahead
		// of the order; checkSum builds the final packet from it.
		NetHeadEntity head = new NetHeadEntity();
		String ip = ipString();
		if(ip != null && ip.length() > 0)
			head.localIp = ip;
		head.localPort = ConvertUtil.Hexbackrow(ConvertUtil.tenTo16(48831));
		head.msg_type = orderTpye;
		if (order == null) {
			order = "";
		}
		String data = head.getNetHeadString() + order;
		return udpAccesser.checkSum(data);
	}
	
	private String ipString(){
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo(); 
		String[] ipSArray = String.valueOf(Formatter.formatIpAddress(dhcpInfo.ipAddress)).split("[.]");
		String result = "";
		try {
			for (String string : ipSArray) {
				result += ConvertUtil.tenTo16(Integer.parseInt(string));
			}
		} catch (Exception e) {
		}
		return result;
	}
	private String getInfo(){  
		// Brand and model are joined with no space and shown as the device name in the importer's
		// list.
		return android.os.Build.BRAND + android.os.Build.MODEL;  
	}  
	
	
}
