/*
 * Sends a Wi-Fi name and password to a device over UDP multicast while waiting for the device's
 * reply on a local port, then reports one outcome to a listener. Callers set the credentials with
 * setConfigData, optionally call setStartSendKey, then addConfigListener starts a receive thread,
 * a send thread and a timeout message. The first reply, a receive error or the timeout delivers a
 * result through mainHandler, and either handled message ends in destroyLinkConfig. The receive
 * socket, the tasks and the listener are shared between the two threads and the handler.
 */
package com.talveren.smarthome.manager;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

@SuppressLint("HandlerLeak")
public class DomesticLinkManager {
    // 发送socket数据链接的端口
    public final int BROADCAST_PORT = 9957;
    public final String BROADCAST_ADDR = "239.0.0.254";
    // 接受socket数据链接的端口
    public final int RECEIVE_PORT = 8001;
    /**
     * Timeout for the whole exchange, 60,000 ms, after which CONFIG_DELAY is reported.
     */
    public static final int CONFIG_OUT_TIME = 1000 * 60;
    /**
     * Message and error codes; SOCKET_ERROR is the code passed to the listener for any failed or
     * non-success reply.
     */
    public static final int SOCKET_ERROR = 289;
    public static final int RECEIVE_EMPTY = 290;
    public static final int RECEIVE_STATE = 291;
    public static final int CONFIG_DELAY = 292;
    /**
     * Copied into each new ConfigTask when it starts, so it must be set before addConfigListener;
     * when false the send loop runs but sends nothing.
     */
    private boolean mStartSendKey = true;
    // 配网线程
    private Thread broadcastThread = null;
    // 接收设备广播线程
    private Thread receiveThread = null;
    // 任务初始化
    private ConfigTask cfTask = null;
    private ReceiveTask rcTask = null;
    /**
     * Set by the receive thread once it binds, so destroyLinkConfig can close it and end a pending
     * receive.
     */
    private DatagramSocket receiveSocket = null;
    private String mWifiStr;
    private String mWifiPwd;
    private LinkConfigListener listener;

    public interface LinkConfigListener {
        void onSuccess(int resultCode);

        void onError(int errorCode, String errorMsg);
    }

    public void setConfigData(String wifistr, String wifipaw) {
        mWifiStr = wifistr;
        mWifiPwd = wifipaw;
    }

    /**
     * Does nothing unless setConfigData gave both values; otherwise it stores the listener, starts
     * the receive thread, then the send thread with its timeout.
     */
    public void addConfigListener(LinkConfigListener hiJlistener) {
        if (mWifiStr == null || mWifiPwd == null) {
            return;
        }
        listener = hiJlistener;
        startListener();
        startConfig();
    }

    /**
     * Drops the pending timeout, clears the listener so no later result is delivered, flags both
     * tasks to stop, interrupts their threads and closes the receive socket, which makes a blocked
     * receive throw; a second call only re-sets the stop flags and removes messages.
     */
    public void destroyLinkConfig() {
        /** 取消任务 **/
        mainHandler.removeMessages(CONFIG_DELAY);
        /** 资源引用置null **/
        if (listener != null) {
            listener = null;
        }
        if (cfTask != null) {
            cfTask.control = false;
        }
        /** 中断线程 **/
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
        /** 关闭sokcet **/
        if (receiveSocket != null) {
            receiveSocket.close();
            receiveSocket = null;
        }
    }

    public void setStartSendKey(boolean b) {
        mStartSendKey = b;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this manager, and listener callbacks arrive on that thread.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DomesticLinkManager.RECEIVE_STATE:
                    // arg1 carries the device's result code (0 for local failures) and obj its
                    // text; only 200 with "configok" counts as success, so arg1 200 with "busy"
                    // becomes onError(SOCKET_ERROR, "busy").
                    int result = msg.arg1;
                    String dev = (String) msg.obj;
                    if (result == 0) {
                        if (listener != null) {
                            listener.onError(SOCKET_ERROR, dev);
                        }
                    } else if (result == 200 && "configok".equals(dev)) {
                        if (listener != null) {
                            listener.onSuccess(200);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(SOCKET_ERROR, dev);
                        }
                    }
                    // Any reply ends the session, whether it succeeded or not.
                    DomesticLinkManager.this.destroyLinkConfig();
                    break;
                // The timeout posted by startConfig fired before any reply arrived.
                case CONFIG_DELAY:
                    if (listener != null) {
                        listener.onError(CONFIG_DELAY, "out time");
                    }
                    DomesticLinkManager.this.destroyLinkConfig();
                    break;
                default:
                    break;
            }
        }
    };

    /** 开启任务 **/
    private void startConfig() {
        // Stops a previous send task before it is replaced.
        if (cfTask != null) {
            cfTask.control = false;
        }
        DatagramSocket broadcastSocket = null;
        // If the socket cannot be created it stays null, the task's loop never runs, and only the
        // timeout will report.
        try {
            broadcastSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        cfTask = new ConfigTask(broadcastSocket);
        cfTask.setSSIDandKEY(mWifiStr, mWifiPwd);
        cfTask.setStartSendKey(mStartSendKey);
        // The timeout is posted before the thread starts; destroyLinkConfig removes it.
        mainHandler.sendEmptyMessageDelayed(CONFIG_DELAY, CONFIG_OUT_TIME);
        broadcastThread = new Thread(cfTask);
        broadcastThread.start();
    }

    private void startListener() {
        // Closing the old socket and flagging the old task ends a previous receive thread and
        // keeps it from posting a result.
        if (receiveSocket != null) {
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
     * Binds the receive port, waits for the first non-empty datagram, parses it as JSON with an
     * integer "r" and a string "t", and posts one RECEIVE_STATE message unless stopped.
     */
    public class ReceiveTask implements Runnable {
        boolean isBreak = false;

        @Override
        public void run() {
            byte[] getBuf = new byte[1024 * 4];
            // One message is prepared up front and filled in on each exit path.
            Message msg = Message.obtain();
            String descrip = null;
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket(RECEIVE_PORT);
                receiveSocket = socket;
                socket.setBroadcast(true);
            } catch (SocketException e) {
                e.printStackTrace();
                descrip = e.toString();
            }
            try {
                DatagramPacket getPacket = new DatagramPacket(getBuf, getBuf.length);
                try {
                    // receive blocks, so the interrupt and flag checks only act between packets;
                    // closing the socket is what ends a blocked wait.
                    while (!Thread.currentThread().isInterrupted() && socket != null && !isBreak) {
                        socket.receive(getPacket);
                        System.out.println("receive");
                        // An empty datagram is skipped after a 20 ms pause; the first non-empty
                        // one ends the loop.
                        if (getPacket.getLength() != 0) {
                            break;
                        }
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    descrip = e.toString();
                }
                msg.what = RECEIVE_STATE;
                if (getPacket.getLength() != 0) {
                    // The whole 4096-byte buffer is decoded and trimmed, so the zero bytes after
                    // the JSON text are dropped.
                    JSONObject jsonObj = JSONObject.parseObject(new String(getPacket.getData(), "utf-8").trim());
                    if (jsonObj == null) {
                        msg.arg1 = 0;
                        msg.obj = "no data";
                    } else {
                        // A missing "r" makes the unboxing throw, which the outer catch turns into
                        // an error message.
                        int resultcode = jsonObj.getInteger("r");
                        String desc = jsonObj.getString("t");

                        msg.arg1 = resultcode;
                        msg.obj = desc;
                    }
                } else {
                    msg.arg1 = 0;
                    msg.obj = "no data";
                }
            } catch (Exception e) {
                e.printStackTrace();
                descrip = e.toString();
            }
            if (socket != null) {
                socket.close();
            }
            // Any recorded exception overrides the parsed result, so the handler sees arg1 0 and
            // the exception text.
            if (descrip != null) {
                msg.what = RECEIVE_STATE;
                msg.arg1 = 0;
                msg.obj = descrip;
            }
            // A stopped task posts nothing, so a torn-down session gets no late callback.
            if (!isBreak) {
                mainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Repeatedly sends its 120-byte buffer to multicast addresses whose second octet is a position
     * index and third octet the buffer byte at that index, until stopped or interrupted.
     */
    public class ConfigTask implements Runnable {
        DatagramSocket broadcastSocket = null;
        boolean gStartSendKey = false;
        public boolean control = true;
        DatagramPacket dataPacket = null;
        byte[] data = new byte[120];
        String SSID = "";
        String KEY = "";

        public ConfigTask(DatagramSocket sock) {
            broadcastSocket = sock;
        }

        public void setStartSendKey(boolean bStartSendKey) {
            gStartSendKey = bStartSendKey;
        }

        public void setSSIDandKEY(String ssid, String key) {
            SSID = ssid;
            KEY = key;
        }

        @Override
        public void run() {
            try {
                dataPacket = new DatagramPacket(data, 120);
                dataPacket.setLength(120);
                dataPacket.setPort(BROADCAST_PORT);
                dataPacket.setAddress(InetAddress.getByName(BROADCAST_ADDR));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int i = 0;
            while (!Thread.currentThread().isInterrupted() && broadcastSocket != null && control) {
                InetAddress broadCastAddr = null;
                // While the flag is false nothing is sent and the loop only sleeps.
                if (gStartSendKey) {
                    data[3] = (byte) 120;
                    byte[] ssidBytes = SSID.getBytes();
                    // The name is copied in from offset 4 and the key from offset 36 on each pass.
                    System.arraycopy(ssidBytes, 0, data, 4, ssidBytes.length);
                    byte[] keyBytes = KEY.getBytes();
                    System.arraycopy(keyBytes, 0, data, 36, keyBytes.length);
                    try {
                        broadCastAddr = InetAddress.getByName(BROADCAST_ADDR);
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    }
                    // 每次把一个数据字节编码进组播地址的第三段发送
                    byte[] addrs = broadCastAddr.getAddress();
                    // The index runs 1 to 119 and then wraps to 0, so after i = 119 the next
                    // packet carries position 0 and data[0].
                    if (++i >= 120) {
                        i = 0;
                    }
                    // With index 5 and data[5] equal to 65 the packet goes to an address whose
                    // second and third octets are 5 and 65, the first and last coming from the
                    // base address.
                    addrs[1] = (byte) i;
                    addrs[2] = data[i];
                    try {
                        broadCastAddr = InetAddress.getByAddress(addrs);
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    }
                    dataPacket.setAddress(broadCastAddr);
                    try {
                        broadcastSocket.send(dataPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // A 20 ms pause between packets means one pass over all 120 positions takes at
                    // least 2.4 s.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The send socket belongs to this task and is closed when the loop ends.
            if (broadcastSocket != null) {
                broadcastSocket.close();
            }
        }
    }
}
