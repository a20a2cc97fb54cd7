package com.talveren.smarthome.timers;

import com.talveren.ac.parse.GreeAcCodec;
import com.talveren.ac.parse.GreeAcParse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** GreeAcParse's native library can't be had: the methods the rule screens reach run GreeAcCodec (listed in robolectric.properties, so the start has it too). */
@Implements(value = GreeAcParse.class, isInAndroidSdk = false)
public class ShadowGreeAcParse {
	@Implementation
	protected byte[] setGreeAcIfttt(byte[] mac, int acType, int power, int coolTem) {
		return GreeAcCodec.acIfttt(mac, acType, power, coolTem);
	}

	@Implementation
	protected byte[] packIftttCmdData(int pos, String deviceMac, int length, int type, byte[] acStatus, byte[] iftttData) {
		return GreeAcCodec.iftttCmd(pos, deviceMac, length, type, acStatus, iftttData);
	}
}
