package com.talveren.smarthome.thirdpart;

import static org.junit.Assert.assertEquals;

import com.norvidor.ms3jni.BLDeviceInfo;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.BLSP2TimerConfig;
import com.norvidor.ms3jni.HonyarMs3ResultInfo;
import com.norvidor.ms3jni.HonyarMs3SwitchState;
import com.norvidor.ms3jni.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SimulatedDevice;

/** The Honyar MS3 switch has no screen and no device type in the app: its packets, as BLHonyarDataParse makes and reads
 * them, against a simulated Honyar device. */
@RunWith(RobolectricTestRunner.class)
public class Ms3Test {
	static final String MAC = "b4:43:0d:00:00:03";
	final BLHonyarDataParse parse = new BLHonyarDataParse();

	@After
	public void tearDown() {
		SimulatedDevice.remove(MAC);
	}

	byte[] send(byte[] data) {
		return BLNetworkUnit.getInstanceBlNetworkUnit(RuntimeEnvironment.getApplication()).sendData(MAC, data, 1, 3, 2).data;
	}

	@Test
	public void switchGangsNameLockAndTimers() throws Exception {
		SimulatedDevice.add(MAC, (short) 10020, "Switch");
		// the packet the library's own test names: gang 0 on is 12 bytes, byte 0 = 2, byte 8 = 1
		byte[] k1On = parse.honyarMs3SwitchControl(0, 1);
		assertEquals(12, k1On.length);
		assertEquals(2, k1On[0]);
		assertEquals(1, k1On[8]);
		send(k1On);
		HonyarMs3SwitchState s = parse.parseControlHonyarMs3SwitchResult(send(parse.honyarMs3SwitchControl(2, 1)));
		assertEquals("1 0 1 0", s.k1State + " " + s.k2State + " " + s.k3State + " " + s.usbState);
		s = parse.parseControlHonyarMs3SwitchResult(send(parse.honyarMs3SwitchControl(0, 0)));
		assertEquals("0 0 1 0", s.k1State + " " + s.k2State + " " + s.k3State + " " + s.usbState);

		BLDeviceInfo info = new BLDeviceInfo();
		info.deviceName = "Hall".getBytes("utf-8");
		info.deviceLock = 1;
		HonyarMs3ResultInfo r = parse.honyarMs3_refresh_result_parse(send(parse.ms3_set_name_lock_bytes(info)));
		assertEquals("Hall 1 1", new String(r.deviceName, "utf-8") + " " + r.deviceLock + " " + r.k3State);

		BLSP2TimerConfig timers = new BLSP2TimerConfig();
		timers.deviceName = r.deviceName;
		BLSP2PeriodicTaskInfo t = new BLSP2PeriodicTaskInfo();
		t.enable = 1 << 2;
		t.onHour = 7;
		timers.periodicTaskList.add(t);
		r = parse.honyarMs3_refresh_result_parse(send(parse.ms3_set_timer_bytes(timers)));
		assertEquals("Hall 0 1 7", new String(r.deviceName, "utf-8") + " " + r.deviceLock + " " + r.periodicTaskList.size() + " "
				+ r.periodicTaskList.get(0).onHour);
	}

	@Test
	public void sampleScreenOpens() {
		// the library's sample screen parses its sample light status at start
		Robolectric.buildActivity(MainActivity.class).setup();
	}
}
