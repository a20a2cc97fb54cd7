package com.talveren.smarthome.broadlink;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test stand-in of the phone's IR emitter: keeps the last pattern sent. */
@Implements(ConsumerIrManager.class)
public class ShadowConsumerIr {
	static volatile int[] sent;

	/** No system IR service to look up. */
	@Implementation
	protected void __constructor__(Context context) {
	}

	@Implementation
	protected boolean hasIrEmitter() {
		return true;
	}

	@Implementation
	protected void transmit(int carrierFrequency, int[] pattern) {
		sent = pattern;
	}

	/** The bytes of a pattern of GreeAcCodec.irPattern's format. */
	static int[] decode(int[] p) {
		int[] b = new int[(p.length - 3) / 16];
		for (int i = 0; i < b.length * 8; i++) {
			b[i / 8] |= (p[3 + 2 * i] > 1000 ? 1 : 0) << (i % 8);
		}
		return b;
	}
}
