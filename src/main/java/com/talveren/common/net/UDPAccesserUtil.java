/*
 * Sends a JSON-encoded object to a host and returns the reply either as a Gson-parsed object or,
 * when no return type is given, as whatever BinaryTransUtil.HexToPower makes of the raw bytes and
 * their hex text. The UDP path, sendDataToDevice, retries with a fresh socket per attempt and
 * waits for one datagram each time. The TCP path sends a newline-terminated fastjson string and
 * polls the stream for a reply. Errors are printed and turn into a null result.
 */
package com.talveren.common.net;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talveren.common.protocol.util.BinaryTransUtil;
import com.talveren.common.util.LogUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class UDPAccesserUtil {
	private String BL_HOST_NAME = "192.168.1.205";
	private int mRepeatTimes = 3;
	private int mTimeOut = 2000;
	private Gson mGson = new Gson();
	

	protected <T> T sendToBLServer(Object data, Class<T> returnType) {
		return sendDataToDevice(BL_HOST_NAME, 5000, data, returnType);
	}
	
	
	protected <T> T sendToLocalDevice7000Prot(String hostName, Object data, Class<T> returnType) {
		// gree.udp.port (system property) replaces the devices' port 7000, as for the scan.
		return sendDataToDevice(hostName, Integer.getInteger("gree.udp.port", 7000), data, returnType);
	}
	
	/**
	 * Makes up to mRepeatTimes attempts, each sending once and waiting mTimeOut ms, so a silent
	 * host costs about 3 × 2000 ms = 6 s. sendAccesser swallows send errors, so that attempt still
	 * waits for a reply. Any exception, including a Gson parse failure, leaves the loop and
	 * returns null without further attempts. With a null returnType, HexToPower's result is cast
	 * to T unchecked.
	 */
	public <T> T sendDataToDevice(String hostName, int prot, Object data, Class<T> returnType) {
		try {
			String sendData = mGson.toJson(data);
			LogUtil.d("UDP sendData", sendData + "");
			
			DatagramSocket socket = null;
			for (int i = 0; i < mRepeatTimes ; i ++) {
				socket = new DatagramSocket();
				sendAccesser(hostName, prot, socket,  sendData.getBytes());
				DatagramPacket sendOrderData = getResult(socket);
				socket.close();
				
				if (sendOrderData != null) {
					// The receive buffer holds 2048 bytes; copying only getLength bytes keeps
					// trailing zeros out of the JSON or hex.
					byte[] resPonseLast = new byte[sendOrderData.getLength()];
					System.arraycopy(sendOrderData.getData(), 0, resPonseLast, 0, sendOrderData.getLength());
					
					T result = null;
					if (returnType != null) {
						String json = new String(resPonseLast);
						result = mGson.fromJson(json, returnType);
					} else {
						String HexString = byteToHex(resPonseLast);
						result = (T) BinaryTransUtil.HexToPower(HexString, resPonseLast);
					}
					return result;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return null;
	}
	
	/**
	 * Polls available() up to 20 times, a second apart, so a missing reply returns null after
	 * about 20 s; at the first non-empty poll only the bytes available at that moment are read and
	 * parsed. DataOutputStream.writeBytes writes only the low byte of each character.
	 */
	public <T> T sendTCPDataToDevice(String hostName, int prot, Object data, Class<T> returnType) {
		T result = null;
		Socket clientSocket = null;
		DataOutputStream doutput = null;
		DataInputStream dinput = null;
		try {
			StringBuilder stringBuilder=new StringBuilder(JSON.toJSONString(data)+"\n");
			clientSocket= new Socket(hostName, prot);
			clientSocket.setSoTimeout(20000);
			doutput = new DataOutputStream(clientSocket.getOutputStream());
			dinput = new DataInputStream(clientSocket.getInputStream());
			doutput.writeBytes(stringBuilder.toString() );
			doutput.flush();
			
			byte[] data2;
			for (int i = 0; i < 20; i++) {
				if (dinput.available() > 0) {
					
					data2 = new byte[dinput.available()];
					dinput.read(data2);
					
					String res2 = new String(data2);
					if (res2!=null) {
						byte[] resPonseLast = data2;
						
						if (returnType != null) {
							result = mGson.fromJson(res2, returnType);
						} else {
							String HexString = byteToHex(resPonseLast);
							result = (T) BinaryTransUtil.HexToPower(HexString, resPonseLast);
						}
					}
					break;
				}
				Thread.sleep(1000, 0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// Closing the socket also closes its streams, so the later stream closes add nothing.
			try {
				if (clientSocket != null) {
					clientSocket.close();
				}
				if (dinput != null) {
					dinput.close();
				}
				if (doutput != null) {
					doutput.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	private void sendAccesser(String hostName,int prot, DatagramSocket socket, byte[] sendData) {
		try {
			InetAddress local = InetAddress.getByName(hostName);
			DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, 
					local, prot);
			socket.send(sendPacket);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on a timeout after mTimeOut ms or on any other receive error, and the caller
	 * counts that as a failed attempt.
	 */
	private DatagramPacket getResult(DatagramSocket socket) {
		try {
			socket.setSoTimeout(mTimeOut);
			
			byte[] buff = new byte[2048];
			DatagramPacket backMess = new DatagramPacket(buff, buff.length);
			socket.receive(backMess);
			return backMess;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Each byte is masked to 0..255 and padded to two lowercase hex digits, so {0x0a, (byte)0xff}
	 * gives "0aff". Null or empty input gives null, which is then passed on to HexToPower.
	 */
	private String byteToHex(byte[] array) {
		StringBuilder stringBuilder = new StringBuilder();
		if(array == null || array.length <= 0) {
			return null;
		}
		
		for (int j = 0; j < array.length; j++) {
			int v = array[j] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		
		return stringBuilder.toString();
	}
}
