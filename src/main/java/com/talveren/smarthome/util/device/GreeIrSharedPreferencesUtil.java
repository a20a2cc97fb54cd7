/*
 * Keeps a single AC infrared control info object in the private preferences file "GreeIrFile",
 * stored as JSON under the key "IrInfo". Each put overwrites the previous value. Reading returns a
 * new default entity when nothing has been stored.
 */
package com.talveren.smarthome.util.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.GreeAcIrControlInfoEntity;

public class GreeIrSharedPreferencesUtil {
	public SharedPreferences mIrSharedPreferences;
	public GreeIrSharedPreferencesUtil(Context context){
		mIrSharedPreferences = context.getSharedPreferences("GreeIrFile", Context.MODE_PRIVATE);
	}
	public void putGreeIrInfo(GreeAcIrControlInfoEntity greeAcIrControlInfo){
		SharedPreferences.Editor editor = mIrSharedPreferences.edit();
		editor.putString("IrInfo", JSON.toJSONString(greeAcIrControlInfo));
		// commit() writes synchronously; its boolean result is ignored.
		editor.commit();
	}
	/**
	 * A missing or empty stored string yields a freshly constructed entity rather than null.
	 */
	public GreeAcIrControlInfoEntity gutGreeIrInfo(){
		String json = mIrSharedPreferences.getString("IrInfo", null);
		GreeAcIrControlInfoEntity greeAcIrControlInfo = new GreeAcIrControlInfoEntity();
		if(!TextUtils.isEmpty(json)){
			greeAcIrControlInfo = JSON.parseObject(json, GreeAcIrControlInfoEntity.class);
		}
		return greeAcIrControlInfo;
	}
}
