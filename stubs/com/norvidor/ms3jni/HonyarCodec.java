// Stand-in for the Honyar data library (BLhonyarMs3DataParse) that BLHonyarDataParse's native methods name:
// packs and parses the MS3 switch and SL light packets in Java. Layout, ints little-endian: byte 0 the code,
// 4 an argument (the MS3 gang), from 8 the int fields; a status also holds the name (32 bytes from MS3_NAME or
// SL_NAME, ended by 0 or a newline), the lock after it, then the periodic and one-shot timer lists (BLCodec).
package com.norvidor.ms3jni;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import cn.com.broadlink.blnetworkdataparse.BLCodec;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;

public class HonyarCodec {
	public static final int STATUS = 1, MS3_SWITCH = 2, MS3_NAME_LOCK = 3, MS3_TIMER = 4, SL_CONTROL = 5;
	public static final int MS3_NAME = 92, SL_NAME = 96, NAME_LEN = 32, MS3_FIELDS = 5, SL_FIELDS = 9;

	/** A packet: code, arg and fields; with nameAt > 0 also name, lock and timer lists. */
	public static byte[] pack(int code, int arg, int[] fields, int nameAt, byte[] name, int lock,
			ArrayList<BLSP2PeriodicTaskInfo> periodic, ArrayList<BLSP2TimerTaskInfo> timers) {
		byte[] lists = nameAt > 0 ? new BLCodec().put(periodic, BLCodec.listOf(BLSP2PeriodicTaskInfo.class))
				.put(timers, BLCodec.listOf(BLSP2TimerTaskInfo.class)).toBytes() : new byte[0];
		ByteBuffer b = ByteBuffer.allocate(nameAt > 0 ? nameAt + NAME_LEN + 4 + lists.length : 8 + 4 * fields.length)
				.order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(code).putInt(arg);
		for (int f : fields) {
			b.putInt(f);
		}
		if (nameAt > 0) {
			b.position(nameAt);
			b.put(name == null ? new byte[0] : name, 0, name == null ? 0 : Math.min(name.length, NAME_LEN - 1));
			b.position(nameAt + NAME_LEN);
			b.putInt(lock).put(lists);
		}
		return b.array();
	}

	public static int code(byte[] d) {
		return at(d, 0);
	}

	/** The int at byte i, 0 past the end. */
	public static int at(byte[] d, int i) {
		return d == null || i + 4 > d.length ? 0 : ByteBuffer.wrap(d, i, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	public static int[] fields(byte[] d, int n) {
		int[] f = new int[n];
		for (int i = 0; i < n; i++) {
			f[i] = at(d, 8 + 4 * i);
		}
		return f;
	}

	/** Reads the name, lock and timer lists of a status from nameAt into c (lists stay empty when absent). */
	@SuppressWarnings("unchecked")
	public static void info(byte[] d, int nameAt, BLSP2TimerConfig c) {
		int end = nameAt;
		while (end < Math.min(d.length, nameAt + NAME_LEN) && d[end] != 0 && d[end] != '\n') {
			end++;
		}
		c.deviceName = end > nameAt ? Arrays.copyOfRange(d, nameAt, end) : new byte[0];
		c.deviceLock = at(d, nameAt + NAME_LEN);
		if (d.length > nameAt + NAME_LEN + 4) {
			BLCodec in = new BLCodec(Arrays.copyOfRange(d, nameAt + NAME_LEN + 4, d.length));
			try {
				Object p = in.get(BLCodec.listOf(BLSP2PeriodicTaskInfo.class));
				Object t = in.get(BLCodec.listOf(BLSP2TimerTaskInfo.class));
				if (p != null) {
					c.periodicTaskList = (ArrayList<BLSP2PeriodicTaskInfo>) p;
				}
				if (t != null) {
					c.timerTaskList = (ArrayList<BLSP2TimerTaskInfo>) t;
				}
			} catch (RuntimeException e) {
				// a status without timer lists
			}
		}
	}

	public static byte[] ms3Switch(int swId, int swState) {
		return pack(MS3_SWITCH, swId, new int[] { swState }, 0, null, 0, null, null);
	}

	public static byte[] ms3NameLock(BLDeviceInfo info) {
		return pack(MS3_NAME_LOCK, 0, new int[0], MS3_NAME, info.deviceName, info.deviceLock, new ArrayList<BLSP2PeriodicTaskInfo>(),
				new ArrayList<BLSP2TimerTaskInfo>());
	}

	public static byte[] ms3Timer(BLSP2TimerConfig task) {
		return pack(MS3_TIMER, 0, new int[0], MS3_NAME, task.deviceName, task.deviceLock, task.periodicTaskList, task.timerTaskList);
	}

	public static HonyarMs3ResultInfo ms3Result(byte[] d) {
		HonyarMs3ResultInfo r = new HonyarMs3ResultInfo();
		int[] f = fields(d, MS3_FIELDS);
		r.k1State = f[0];
		r.k2State = f[1];
		r.k3State = f[2];
		r.usbState = f[3];
		r.usbOverCurState = f[4];
		info(d, MS3_NAME, r);
		return r;
	}

	public static HonyarMs3SwitchState ms3State(byte[] d) {
		HonyarMs3ResultInfo r = ms3Result(d);
		HonyarMs3SwitchState s = new HonyarMs3SwitchState();
		s.k1State = r.k1State;
		s.k2State = r.k2State;
		s.k3State = r.k3State;
		s.usbState = r.usbState;
		s.usbOverCurState = r.usbOverCurState;
		return s;
	}

	public static int[] slFields(HonyarSlconfig c) {
		return new int[] { c.tem, c.light, c.color, c.saturation, c.tinyLampState, c.colorLampState, c.powerState, c.deviceType,
				c.beepState };
	}

	public static byte[] slControl(HonyarSlconfig c) {
		return pack(SL_CONTROL, 0, slFields(c), 0, null, 0, null, null);
	}

	public static HonyarSlResultInfo slResult(byte[] d) {
		HonyarSlResultInfo r = new HonyarSlResultInfo();
		int[] f = fields(d, SL_FIELDS);
		r.tem = f[0];
		r.light = f[1];
		r.color = f[2];
		r.saturation = f[3];
		r.tinyLampState = f[4];
		r.colorLampState = f[5];
		r.powerState = f[6];
		r.deviceType = f[7];
		r.beepState = f[8];
		info(d, SL_NAME, r);
		return r;
	}

	public static HonyarSlconfig slConfig(byte[] d) {
		return slResult(d).getHonyarSlconfig();
	}
}
