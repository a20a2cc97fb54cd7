// Stand-in for the XG push SDK's cache: gives the registration kept by XGPushConfig.
package com.tencent.android.tpush.service.cache;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushRegisterResult;

public class CacheManager {

	public static XGPushRegisterResult getRegisterInfo(Context context) {
		String token = XGPushConfig.getToken(context);
		return token == null ? null : new XGPushRegisterResult(token);
	}
}
