// Stand-in for the Broadlink SDK's BLNetworkUnit: hands packets to the SimulatedDevice of a MAC and scans for them.
package cn.com.broadlink.blnetworkunit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import android.content.Context;

public class BLNetworkUnit {
	private static BLNetworkUnit instance;
	private final Map<String, ScanDevice> added = new HashMap<String, ScanDevice>();
	private ScanDeviceListener listener;

	public static synchronized BLNetworkUnit getInstanceBlNetworkUnit(Context context) {
		if (instance == null) {
			instance = new BLNetworkUnit();
		}
		return instance;
	}

	public String networkUnitVersion() {
		return "BLNetworkUnit stand-in 1.0";
	}

	public void setScanDeviceListener(ScanDeviceListener listener) {
		this.listener = listener;
		scan();
	}

	/** Reports every simulated device to the listener, on a thread of its own. */
	private void scan() {
		final ScanDeviceListener l = listener;
		if (l == null) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				for (SimulatedDevice d : SimulatedDevice.all()) {
					l.deviceInfoCallBack(d.scanInfo());
				}
			}
		}, "BLNetworkUnit-scan");
		t.setDaemon(true);
		t.start();
	}

	public void networkRestart() {
		scan();
	}

	public synchronized void networkDestory() {
		listener = null;
		added.clear();
	}

	public synchronized void addDevice(ScanDevice device) {
		added.put(device.mac, device);
	}

	public synchronized void removeDevice(String mac) {
		added.remove(mac);
	}

	/** 1: the device answers on this network, -1: no such device. */
	public int getDeviceNetState(String mac) {
		return SimulatedDevice.get(mac) != null ? 1 : -1;
	}

	public String getDeivceLocalIP(String mac) {
		return SimulatedDevice.get(mac) != null ? "127.0.0.1" : null;
	}

	public String getServerTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Sends data to the device and returns its reply; code -100 (time out) when no device has the MAC. */
	public SendDataResultInfo sendData(String mac, byte[] data, int localTimeOut, int remoteTimeOut, int repeatCount) {
		SimulatedDevice d = SimulatedDevice.get(mac);
		return d == null ? new SendDataResultInfo(-100, null) : d.handle(data);
	}

	/** First-generation devices: the command type is carried by the packet's own code. */
	public SendDataResultInfo oldSendData(String mac, byte[] data, short command, int localTimeOut, int remoteTimeOut,
			int repeatCount) {
		return sendData(mac, data, localTimeOut, remoteTimeOut, repeatCount);
	}

	public int updateTerminalInfo(String mac, int terminalId, String name, int pushEnable) {
		SimulatedDevice d = SimulatedDevice.get(mac);
		if (d == null) {
			return -100;
		}
		synchronized (d) {
			TerminalInfo info = null;
			for (TerminalInfo t : d.terminals) {
				if (t.terminal_id == terminalId) {
					info = t;
				}
			}
			if (info == null) {
				info = new TerminalInfo();
				info.terminal_id = terminalId;
				d.terminals.add(info);
			}
			info.push_enable = pushEnable;
		}
		return 0;
	}

	public TerminalInfoList getTerminalList(String mac) {
		SimulatedDevice d = SimulatedDevice.get(mac);
		if (d == null) {
			return null;
		}
		TerminalInfoList list = new TerminalInfoList();
		synchronized (d) {
			list.terminalList.addAll(d.terminals);
		}
		return list;
	}
}
