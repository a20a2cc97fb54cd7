package com.talveren.smarthome.thirdpart;

import com.norvidor.ms3jni.BLDeviceInfo;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.BLSP2TimerConfig;
import com.norvidor.ms3jni.HonyarCodec;
import com.norvidor.ms3jni.HonyarMs3ResultInfo;
import com.norvidor.ms3jni.HonyarMs3SwitchState;
import com.norvidor.ms3jni.HonyarSlResultInfo;
import com.norvidor.ms3jni.HonyarSlconfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** BLHonyarDataParse's native library can't be had: its methods run HonyarCodec (listed in robolectric.properties, so the start has it too). */
@Implements(value = BLHonyarDataParse.class, isInAndroidSdk = false)
public class ShadowBLHonyarDataParse {
	@Implementation
	protected HonyarMs3ResultInfo honyarMs3_refresh_result_parse(byte[] data) {
		return data == null ? null : HonyarCodec.ms3Result(data);
	}

	@Implementation
	protected HonyarMs3SwitchState parseControlHonyarMs3SwitchResult(byte[] data) {
		return data == null ? null : HonyarCodec.ms3State(data);
	}

	@Implementation
	protected byte[] honyarMs3SwitchControl(int swId, int swState) {
		return HonyarCodec.ms3Switch(swId, swState);
	}

	@Implementation
	protected byte[] ms3_set_name_lock_bytes(BLDeviceInfo info) {
		return HonyarCodec.ms3NameLock(info);
	}

	@Implementation
	protected byte[] ms3_set_timer_bytes(BLSP2TimerConfig task) {
		return HonyarCodec.ms3Timer(task);
	}

	@Implementation
	protected HonyarSlResultInfo parseHonyarSlResultInfo(byte[] data) {
		return data == null ? null : HonyarCodec.slResult(data);
	}

	@Implementation
	protected HonyarSlconfig parseHonyarSlControlResult(byte[] data) {
		return data == null ? null : HonyarCodec.slConfig(data);
	}

	@Implementation
	protected byte[] honyarSlControl(HonyarSlconfig config) {
		return HonyarCodec.slControl(config);
	}
}
