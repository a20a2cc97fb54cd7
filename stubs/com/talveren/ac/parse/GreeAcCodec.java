// Stand-in for the native library GreeAcParse that GreeAcParse's and GreeIrParser's native methods name: packs an AC
// power command and an IFTTT action command in a byte format of its own, and writes the AC remote's IR pattern.
// Packet, ints little-endian: the code (AC_IFTTT or IFTTT_CMD), the target MAC as text (its length, then its bytes; a
// MAC given as bytes is written in hex), the int fields, then each byte array (its length, then its bytes).
package com.talveren.ac.parse;

import com.talveren.common.protocol.entity.GreeAcIrControlInfoEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GreeAcCodec {
	public static final int AC_IFTTT = 1, IFTTT_CMD = 2;

	/** setGreeAcIfttt: the AC unit of mac switched by power type coolTem (170 on, 85 off). */
	public static byte[] acIfttt(byte[] mac, int acType, int power, int coolTem) {
		StringBuilder hex = new StringBuilder();
		for (byte b : mac == null ? new byte[0] : mac) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return pack(AC_IFTTT, hex.toString(), new int[] { acType, power, coolTem });
	}

	/** packIftttCmdData: command iftttData for the device deviceMac (terminal pos, its type and key acStatus). */
	public static byte[] iftttCmd(int pos, String deviceMac, int length, int type, byte[] acStatus, byte[] iftttData) {
		return pack(IFTTT_CMD, deviceMac, new int[] { pos, length, type }, acStatus, iftttData);
	}

	static byte[] pack(int code, String mac, int[] fields, byte[]... blobs) {
		byte[] m = mac == null ? new byte[0] : mac.getBytes(StandardCharsets.UTF_8);
		int size = 8 + m.length + 4 * fields.length;
		for (byte[] b : blobs) {
			size += 4 + (b == null ? 0 : b.length);
		}
		ByteBuffer out = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		out.putInt(code).putInt(m.length).put(m);
		for (int f : fields) {
			out.putInt(f);
		}
		for (byte[] b : blobs) {
			out.putInt(b == null ? 0 : b.length).put(b == null ? new byte[0] : b);
		}
		return out.array();
	}

	/** What parserIftttCmdDeviceMac is declared for: the target MAC of a packet, null when it is none. */
	public static String deviceMac(byte[] data) {
		if (data == null || data.length < 8) {
			return null;
		}
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		int code = in.getInt(), length = in.getInt();
		if (code != AC_IFTTT && code != IFTTT_CMD || length < 0 || length > in.remaining()) {
			return null;
		}
		return new String(data, 8, length, StandardCharsets.UTF_8);
	}

	/**
	 * setNoTimerCommand: the AC remote's state as an IR pattern, in microseconds: a 9000 mark and 4500 space, then each
	 * byte low bit first (560 mark, then 1690 space for a 1 and 560 for a 0), then a closing 560 mark. Bytes: power,
	 * mode, tem, wind, sleep, light, health, dry, aeration, mute, powerSaving, superstrong, up-down and left-right
	 * sweep, timer in half hours, DIY sleep enable, the 8 DIY sleep temperatures, and the low byte of their sum.
	 * recoverBug: the phone's transmit wants carrier cycles (37.8 kHz), not microseconds.
	 */
	public static int[] irPattern(GreeAcIrControlInfoEntity s, boolean recoverBug) {
		List<Integer> bytes = new ArrayList<>(List.of(s.getPower(), s.getMode(), s.getTem(), s.getWind(), s.getSleep(),
				s.getLight(), s.getHealth(), s.getDry(), s.getAeration(), s.getMute(), s.getPowerSaving(), s.getSuperstrong(),
				s.getUpDownWindsweeper(), s.getLeftRightWindsweeper(), Math.round(s.getTimerTime() * 2), s.getDiySleepEnable()));
		for (int t : s.getDiySleepTem()) {
			bytes.add(t);
		}
		int sum = 0;
		for (int b : bytes) {
			sum += b;
		}
		bytes.add(sum);
		int[] p = new int[3 + bytes.size() * 16];
		p[0] = 9000;
		p[1] = 4500;
		int i = 2;
		for (int b : bytes) {
			for (int bit = 0; bit < 8; bit++) {
				p[i++] = 560;
				p[i++] = (b >> bit & 1) == 1 ? 1690 : 560;
			}
		}
		p[i] = 560;
		if (recoverBug) {
			for (int k = 0; k < p.length; k++) {
				p[k] = Math.round(p[k] * 37800 / 1000000f);
			}
		}
		return p;
	}
}
