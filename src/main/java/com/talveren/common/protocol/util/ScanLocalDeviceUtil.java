/*
 * Broadcasts a UDP scan command on the local network every four seconds, decrypts each reply into
 * a device record, and keeps the records in a static map keyed by MAC, stamped with the time each
 * was last heard. A Timer thread runs the broadcast, the receive loop and the parse. After each
 * round, every device heard within the last twenty seconds is posted through a Handler to the
 * looper of the constructing thread, where the registered listener receives it. Rounds send
 * nothing until a listener is added, and onDestory stops the timer and empties the shared map.
 */
package com.talveren.common.protocol.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talveren.common.interfaces.OnScanDeviceListener;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.ScanDeviceResultEntity;
import com.talveren.common.util.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 扫描局域网内设备
 */

public class ScanLocalDeviceUtil {

    /**
     * Shared by every instance and guarded by synchronizing on the map itself; keyed by the MAC
     * each device reports, so a later reply from the same device replaces its earlier record.
     */
    public static HashMap<String, ScanDeviceResultEntity> mLocalDeveList = new HashMap<>();
    // System properties gree.udp.host / gree.udp.port point the scan elsewhere (e.g. a local stand-in).
    private String host = System.getProperty("gree.udp.host", "255.255.255.255");
    private int port = Integer.getInteger("gree.udp.port", 7000);

    private ScanDeviceHandler mScanDeviceHandler;
    private OnScanDeviceListener mOnScanDeviceListener;
    private Context mContext;
    private WifiManager.MulticastLock mMulticastLock;
    private Gson mGson;
    private Timer mScanDeviceTimer;
    private ConnectivityManager mConnectivityManager;

    private static final String SCAN_CMD = "{\"t\":\"scan\"}";
    private static final String INTENT_DEVICE = "INTENT_DEVICE";

    public ScanLocalDeviceUtil(Context context) {
        mContext = context;
        // Bound to the looper of the calling thread, so listener callbacks run on that thread
        // rather than on the Timer thread.
        mScanDeviceHandler = new ScanDeviceHandler(Looper.myLooper());
        initGson();
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The timer starts at once, but each round does nothing until a listener is set.
        startScanDeviceTimer();
    }

    /**
     * Returns the first stored device whose MAC key contains the given text, or null; the match is
     * by substring, so "ab12" would find a key "00ab12ff", and with several matches the one
     * returned depends on HashMap iteration order.
     */
    public ScanDeviceResultEntity newScanLoaclDevice(String mac) {
        HashMap<String, ScanDeviceResultEntity> map = mLocalDeveList;
        synchronized (map) {
            Iterator iter = map.entrySet().iterator();
            Map.Entry entry;
            ScanDeviceResultEntity value = null;
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                if (entry.getKey().toString().contains(mac)) {
                    value = (ScanDeviceResultEntity) entry.getValue();
                    break;
                }
            }
            return value;
        }
    }

    /**
     * Synchronized on this instance, so overlapping calls run one after another; each call opens
     * its own socket on a free local port and closes it in the finally block.
     */
    public synchronized void scanLoaclDevice(Context context) {
        // 创建一个UDP套接字
        DatagramSocket udpSocket = null;
        try {
            udpSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        try {
            // 扫描命令
            byte[] sendData = SCAN_CMD.getBytes();

            // 广播地址
            InetAddress address = InetAddress.getByName(host);
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, address, port);

            udpSocket.send(sendPacket);
            LogUtil.i(LogUtil.SCANLIST, "#####tscan#####");

            // 设置接收等待时间
            byte[] buff = new byte[1024];
            // Each receive waits at most one second; if no reply arrives in that time, the
            // SocketTimeoutException falls to the outer catch and ends the scan.
            udpSocket.setSoTimeout(1000);
            DatagramPacket receivePacket = new DatagramPacket(buff, buff.length);
            long start = System.currentTimeMillis();
            boolean sendJud = false;
            while (!sendJud) {
                // The 1200 ms limit is checked before the receive, so a packet arriving later is
                // still parsed before the loop exits; replies at 300 ms and 1250 ms are both
                // handled, and the loop stops after the second.
                if (System.currentTimeMillis() - start > 1200) {
                    sendJud = true;
                }
                udpSocket.receive(receivePacket);
                if (receivePacket.getData() != null) {
                    try {
                        // Errors are caught per packet, so one malformed reply does not end the
                        // receive loop.
                        scanDeviceResParser(receivePacket);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (udpSocket != null) {
                udpSocket.close();
            }
        }

    }

    public void scanDeviceResParser(DatagramPacket receivePacket) {
        String deviceInfoString;
        byte[] data = receivePacket.getData();
        // The 1024-byte buffer is reused for every packet, so only the received length is copied;
        // a 200-byte reply gives a 200-byte string with no bytes left over from a longer earlier
        // reply.
        byte[] newData = new byte[receivePacket.getLength()];
        System.arraycopy(data, 0, newData, 0, newData.length);
        String json = new String(newData);
        LogUtil.i(LogUtil.SCANLIST, "" + json);
        PackInfoResultEntity result = JSON.parseObject(json, PackInfoResultEntity.class);

        //解析设备信息
        if (result != null) {
            // The pack field of the outer JSON carries the encrypted device description; a null
            // result from Decrypt skips the packet.
            deviceInfoString = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEVICE_KEY_");
            if (deviceInfoString != null) {
                LogUtil.i(LogUtil.SCANLIST, "device info:" + deviceInfoString);
                ScanDeviceResultEntity device = JSON.parseObject(deviceInfoString, ScanDeviceResultEntity.class);
                if (device != null) {
                    /**
                     * 保存设备信息到静态HashMap中：
                     * 第一次没有则添加；
                     * 已有则覆盖
                     */
                    device.setIp(receivePacket.getAddress().toString().replace("/", ""));
                    device.setPort(receivePacket.getPort());
                    synchronized (mLocalDeveList) {
                        if (mLocalDeveList.containsKey(device.getMac())) {
                            mLocalDeveList.remove(device.getMac());
                        }
                        //存储当前扫描时间戳
                        device.setScanTime(System.currentTimeMillis());
                        // The timestamp set just before storing is what deviceIsLocal measures
                        // freshness against.
                        mLocalDeveList.put(device.getMac(), device);
                    }

                }
            }
        }

        synchronized (mLocalDeveList) {
            LogUtil.i(LogUtil.SCANLIST, "mLocalDeveList :" + JSON.toJSONString(mLocalDeveList));
        }
    }

    public void startScanDeviceTimer() {
        if (mScanDeviceTimer == null) {
            mScanDeviceTimer = new Timer();
            // Timer.schedule with a period is fixed-delay, so a slow scan pushes the next round
            // back instead of stacking runs.
            mScanDeviceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mOnScanDeviceListener != null) {
                        if (NetWorkUtil.isNetworkAvailable(mConnectivityManager)) {
                            scanLocalDeviceBy255Broadcast();
                        }
                    }
                }
            }, 0, 4 * 1000);
        }
    }

    private void scanLocalDeviceBy255Broadcast() {
        // The multicast lock lets the Wi-Fi interface pass broadcast replies to the app during the
        // receive window; a new lock is created each round and released right after the scan.
        allowMulticast();
        scanLoaclDevice(mContext);
        mMulticastLock.release();
        if (mLocalDeveList != null) {
            synchronized (mLocalDeveList) {
                Iterator<Map.Entry<String, ScanDeviceResultEntity>> iter = mLocalDeveList.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, ScanDeviceResultEntity> entry = iter.next();
                    ScanDeviceResultEntity scanResult = entry.getValue();
                    // Only entries heard within the last 20 seconds are posted; stale entries stay
                    // in the map but are not reported.
                    if (deviceIsLocal(scanResult.getMac())) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(INTENT_DEVICE, scanResult);
                        Message message = new Message();
                        message.setData(bundle);
                        message.what = 1;
                        // Each fresh device gets its own message every round, so the listener is
                        // told again about devices it already knows.
                        mScanDeviceHandler.sendMessage(message);
                    }
                }
            }
        }
    }

    /**
     * The map is static, so clearing it also empties it for any other instance.
     */
    public void onDestory() {
        if (mScanDeviceTimer != null) {
            mScanDeviceTimer.cancel();
            mScanDeviceTimer = null;
        }
        mOnScanDeviceListener = null;
        synchronized (mLocalDeveList) {
            mLocalDeveList.clear();
        }
    }

    public static boolean deviceIsLocal(String mac) {

        ScanDeviceResultEntity scanDevice;
        synchronized (mLocalDeveList) {
            scanDevice = mLocalDeveList.get(mac);
        }
        if (scanDevice != null) {
            long timeDiff = System.currentTimeMillis() - scanDevice.getScanTime();
            // Twenty seconds spans five four-second rounds; a device stamped at time T counts as
            // local up to T+19999 ms and not at T+20000.
            if (timeDiff < 20 * 1000) {
                return true;
            }
        }


        return false;
    }

    private void allowMulticast() {
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = wm.createMulticastLock("multicastLock");
        mMulticastLock.acquire();
    }

    public void addOnScanDeviceListener(OnScanDeviceListener onScanDeviceListener) {
        mOnScanDeviceListener = onScanDeviceListener;
    }


    private void initGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
    }

    class ScanDeviceHandler extends Handler {
        public ScanDeviceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ScanDeviceResultEntity device = (ScanDeviceResultEntity) msg.getData().getSerializable(INTENT_DEVICE);
                    // The listener is checked again here because onDestory can clear it after the
                    // message was posted.
                    if (mOnScanDeviceListener != null) {
                        mOnScanDeviceListener.callBack(device);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
