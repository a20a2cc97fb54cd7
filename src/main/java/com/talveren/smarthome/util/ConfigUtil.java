/*
 * Pushes a Wi-Fi name and password to a nearby device over UDP multicast and waits for the
 * device's JSON reply. setConfigData must be called before addConfigListener, which otherwise
 * returns without starting anything. addConfigListener starts the receive thread, then the send
 * thread, and schedules a 120-second timeout on mainHandler. Every outcome (reply, socket error or
 * timeout) reaches the listener through mainHandler, which then calls destroyLinkConfig to stop
 * both threads, close the socket and drop the listener.
 */
package com.talveren.smarthome.util;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ConfigUtil {

	/**
	 * Callbacks run on the thread whose Looper mainHandler was created on; onError gets either
	 * SOCKET_ERROR or CONFIG_DELAY as its state.
	 */
	public interface LinkConfigListener {
		public void onSuccess(int status);

		public void onError(int state, String msg);
	}

	// 指定傳送的广播端口
	public final int BROADCAST_PORT = 9957;
	// 指定广播的IP
	public final String BROADCAST_ADDR = "239.0.0.254";
	public final int RECEIVE_PORT = 8001;
	private Thread broadcastThread = null;
	private Thread receiveThread = null;
	private ConfigTask cfTask = null;
	private ReceiveTask rcTask = null;
	private LinkConfigListener listener;
	private String mWifiStr;
	private String mWifiPwd;
	private boolean mStartSendKey = true;
    /**
     * volatile because ReceiveTask assigns it on its own thread while destroyLinkConfig and
     * startListener close it from the caller's thread.
     */
    private volatile DatagramSocket receiveSocket = null;

	public static final int SOCKET_ERROR = 289;
	public static final int RECEIVE_EMPTY = 290;
	public static final int RECEIVE_STATE = 291;
	public static final int CONFIG_DELAY = 292;
	public static final int CONFIG_OUT_TIME = 120 * 1000;

	public void setConfigData(String wifistr, String wifipaw) {
		mWifiStr = wifistr;
		mWifiPwd = wifipaw;
	}

	public void addConfigListener(LinkConfigListener listener) {
		if (mWifiStr == null || mWifiPwd == null) {
			return;
		}
		this.listener = listener;
		startListener();
		startConfig();
	}

	/**
	 * Clearing the listener first means a ReceiveTask message still queued afterwards reaches no
	 * callback; each step is null-guarded, so repeat calls only redo the message removal.
	 */
	public void destroyLinkConfig() {
		mainHandler.removeMessages(CONFIG_DELAY);
		if (listener != null) {
			listener = null;
		}
		if (cfTask != null) {
			// This flag is what ends the send loop: the loop's sleep catches InterruptedException,
			// which clears the interrupt flag, so the interrupt alone may not stop it.
			cfTask.control = false;
		}
		if (broadcastThread != null) {
			broadcastThread.interrupt();
			broadcastThread = null;
		}

		if (rcTask != null) {
			rcTask.isBreak = true;
		}
		if (receiveThread != null) {
			receiveThread.interrupt();
			receiveThread = null;
		}

        // Closing the socket makes a blocked receive() throw, which lets ReceiveTask leave its
        // loop even though isBreak is checked only between datagrams.
        if(receiveSocket != null){
            receiveSocket.close();
            receiveSocket = null;
        }

	}

	public void setStartSendKey(boolean b) {
		this.mStartSendKey = b;
	}

	private void startConfig() {
		if (cfTask != null) {
			cfTask.control = false;
		}

		DatagramSocket broadcastSocket = null;
		try {
			broadcastSocket = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// 初始化发送任务
		cfTask = new ConfigTask(broadcastSocket);
		cfTask.setSSIDandKEY(mWifiStr, mWifiPwd);
		cfTask.setStartSendKey(mStartSendKey);
		// The timeout starts together with sending; if no result arrives within CONFIG_OUT_TIME
		// (120000 ms), mainHandler reports CONFIG_DELAY.
		mainHandler.sendEmptyMessageDelayed(CONFIG_DELAY, CONFIG_OUT_TIME);
		// 开启发送线程
		broadcastThread = new Thread(cfTask);
		broadcastThread.start();
	}

	private void startListener() {

		if(receiveSocket != null){
			receiveSocket.close();
		}

		if (rcTask != null) {
			rcTask.isBreak = true;
		}
		rcTask = new ReceiveTask();
		receiveThread = new Thread(rcTask);
		receiveThread.start();
	}

	/**
	 * Runs on broadcastThread and closes its own socket on exit, so startConfig creates a new
	 * socket for every task; the 120-byte data array is both the payload of each packet and the
	 * source of the bytes encoded into each destination address.
	 */
	public class ConfigTask implements Runnable {

		DatagramSocket broadcastSocket = null;
		boolean gStartSendKey = false;
		public boolean control = true;
		DatagramPacket dataPacket = null;
		// 定义发送字节数组内容
		byte data[] = new byte[120];
		String SSID = "";
		String KEY = "";
		Gson gson = new Gson();

		public ConfigTask(DatagramSocket sock) {
			this.broadcastSocket = sock;
		}

		public void setStartSendKey(boolean bStartSendKey) {
			this.gStartSendKey = bStartSendKey;
		}

		public void setSSIDandKEY(String _SSID, String _KEY) {
			SSID = _SSID;
			KEY = _KEY;
		}

		@Override
		public void run() {

			try {
				dataPacket = new DatagramPacket(data, 120);
				dataPacket.setLength(120);
				// System properties gree.config.host / gree.config.port point the frames elsewhere (e.g. a local stand-in).
				dataPacket.setPort(Integer.getInteger("gree.config.port", BROADCAST_PORT));
				dataPacket.setAddress(InetAddress
						.getByName(BROADCAST_ADDR));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// i runs 1, 2 … 119, then wraps to 0, so one full pass over the frame takes 120 sends,
			// roughly 2.4 s at the 20 ms pace plus send time.
			int i = 0;
			while (!Thread.currentThread().isInterrupted()
					&& broadcastSocket != null && control) {

				if (gStartSendKey) {
					/***************************** 傳SSID 和 KEY ******************************/
					data[3] = 120;
					// SSID 存入第4字节起
					System.arraycopy(SSID.getBytes(), 0, data, 4,
							SSID.getBytes().length);

					// KEY 存入第36字节起
					System.arraycopy(KEY.getBytes(), 0, data, 36,
							KEY.length());

					InetAddress address = null;
					try {
						address = InetAddress.getByName(System.getProperty("gree.config.host", BROADCAST_ADDR));
					} catch (UnknownHostException e1) {
						e1.printStackTrace();
					}
					byte[] ip = address.getAddress();
					i++;
					if (i >= 120) {
						i = 0;
					}
					// 组播地址第2字节带偏移，第3字节带该偏移处的数据
					ip[1] = (byte) i;
					ip[2] = data[i];

					try {
						address = InetAddress.getByAddress(ip);
					} catch (UnknownHostException e1) {
						e1.printStackTrace();
					}
					dataPacket.setAddress(address);
					try {
						broadcastSocket.send(dataPacket); // 發送
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (broadcastSocket != null) {
				broadcastSocket.close();
			}
		}

	}

	/**
	 * 返回建立成功信息
	 *
	 */


	private Handler mainHandler = new Handler() {
		// arg1 carries the device's "r" value, or 0 for a local failure; only 200 together with
		// the text "configok" counts as success, and every other case reports SOCKET_ERROR with
		// the text received.
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case RECEIVE_STATE:
				int state = msg.arg1;
				String describe = (String) msg.obj;
				if (state == 0) {
					if (listener != null) {
						listener.onError(SOCKET_ERROR, describe);
					}
				} else if (state == 200) {
					if ("configok".equals(describe)) {
						if (listener != null) {
							listener.onSuccess(200);
						}

					} else {
						if (listener != null) {
							listener.onError(SOCKET_ERROR, describe);
						}
					}
				} else
				{
					if (listener != null) {
						listener.onError(SOCKET_ERROR, describe);
					}
				}
				destroyLinkConfig();
				break;
			case CONFIG_DELAY:
				if (listener != null) {
					listener.onError(CONFIG_DELAY, "out time");
				}
				destroyLinkConfig();
				break;

			}
		}

		;
	};

	/****
	 * 设备KEY认证成功返回 无线对耦
	 *
	 */
	public class ReceiveTask implements Runnable {

		volatile boolean isBreak = false;

		@Override
		public void run() {

			byte getBuf[] = new byte[4096];
			DatagramPacket getPacket;
			Message msg = Message.obtain();
			String errMsg = null;

			try {
				receiveSocket = new DatagramSocket(RECEIVE_PORT);
                receiveSocket.setBroadcast(true);
			} catch (SocketException e) {
				e.printStackTrace();
				errMsg = e.toString();
			}

			try {

				getPacket = new DatagramPacket(getBuf, getBuf.length);
				try {
					while (!Thread.currentThread().isInterrupted()
                            && receiveSocket != null && !isBreak) {
						// Blocks until a datagram arrives or the socket is closed; the first
						// datagram with any content ends the loop.
						receiveSocket.receive(getPacket);
						System.out.println("receive");
						if(getPacket.getLength() !=0 ){
							break;
						}
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					errMsg = e1.toString();
				}

				msg.what = RECEIVE_STATE;
                if (getPacket.getLength() == 0) {
                    msg.arg1 = 0;
                    msg.obj = "no data";
                }else{
                    // The whole 4096-byte buffer is decoded, and trim() removes the trailing zero
                    // characters past a shorter reply.
                    String packet = new String(getPacket.getData(), "utf-8").trim();
                    JSONObject object = JSONObject.parseObject(packet);
                    if(object == null){
                        msg.arg1 = 0;
                        msg.obj = "no data";
                    }else{
                        // The reply is read as JSON with an integer "r" and a string "t"; a
                        // missing "r" fails on unboxing, and that RuntimeException becomes the
                        // error text below.
                        int result = object.getInteger("r");
                        msg.arg1 = result;
                        msg.obj = object.getString("t");
                    }
                }
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
                errMsg = e.toString();
			} catch (RuntimeException e) {
				e.printStackTrace();
				errMsg = e.toString();
			}

			if(receiveSocket != null){
				receiveSocket.close();
			}

			// Any exception overrides whatever the reply said, reporting state 0 with the
			// exception's text.
			if(errMsg != null){
				msg.what = RECEIVE_STATE;
				msg.arg1 = 0;
				msg.obj = errMsg;
			}

            mainHandler.sendMessage(msg);

		}
	}


}
