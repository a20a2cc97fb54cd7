/*
 * Keeps one GreeAcIrControlInfo as JSON under the key IrInfo in the private GreeIrFile preferences
 * and reads it back. Each put replaces the previous value.
 */
package com.talveren.smarthome.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeAcIrControlInfo;

public class GreeIrSharedPreferencesUint {

	public SharedPreferences mIrSharedPreferences;
	
	public GreeIrSharedPreferencesUint(Context context) {
		mIrSharedPreferences = context.getSharedPreferences("GreeIrFile", Context.MODE_PRIVATE);
	}
	
	public void putGreeIrInfo(GreeAcIrControlInfo greeAcIrControlInfo){
		SharedPreferences.Editor editor = mIrSharedPreferences.edit();
		editor.putString("IrInfo", JSON.toJSONString(greeAcIrControlInfo));
		// commit writes on the calling thread and returns a success flag, which is not checked
		// here.
		editor.commit();
	}
	
	public GreeAcIrControlInfo gutGreeIrInfo(){
		String IrInfoStr =mIrSharedPreferences.getString("IrInfo", null);
		// A missing or empty stored string yields a fresh default object, so the getter never
		// returns null.
		if (!TextUtils.isEmpty(IrInfoStr)) {
			return JSON.parseObject(IrInfoStr, GreeAcIrControlInfo.class);
		}else{
			return new GreeAcIrControlInfo();
		}
	}
}
