package com.talveren.smarthome.broadlink;

import com.talveren.ac.parse.GreeAcCodec;
import com.talveren.ac.parse.GreeIrParser;
import com.talveren.common.protocol.entity.GreeAcIrControlInfoEntity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** GreeIrParser's native library can't be had: its method runs GreeAcCodec (listed in robolectric.properties, so the start has it too). */
@Implements(value = GreeIrParser.class, isInAndroidSdk = false)
public class ShadowGreeIrParser {
	@Implementation
	protected int[] setNoTimerCommand(Object bean, boolean recoverBug) {
		return GreeAcCodec.irPattern((GreeAcIrControlInfoEntity) bean, recoverBug);
	}
}
