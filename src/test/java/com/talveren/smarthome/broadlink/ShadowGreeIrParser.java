package com.talveren.smarthome.broadlink;

import com.talveren.ac.parse.GreeIrParser;
import com.talveren.common.protocol.entity.GreeAcIrControlInfoEntity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Java replacement, under Robolectric, of the native library behind GreeIrParser (listed in robolectric.properties).
 * It writes the AC remote's state as an IR pattern of a format of its own, in microseconds: a 9000 mark and 4500 space,
 * then each byte low bit first (560 mark, then 1690 space for a 1 and 560 for a 0), then a closing 560 mark. Bytes:
 * power, mode, tem, wind, sleep, light, health, dry, aeration, mute, powerSaving, superstrong, up-down and left-right
 * sweep, timer in half hours, DIY sleep enable, the 8 DIY sleep temperatures, and the low byte of their sum.
 * recoverBug: the phone's transmit wants carrier cycles (37.8 kHz), not microseconds.
 */
@Implements(value = GreeIrParser.class, isInAndroidSdk = false)
public class ShadowGreeIrParser {
	@Implementation
	protected int[] setNoTimerCommand(Object bean, boolean recoverBug) {
		GreeAcIrControlInfoEntity s = (GreeAcIrControlInfoEntity) bean;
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
