/*
 * Opens the screen for a sub-device's type with the caller's intent: only type 6 is handled, and
 * it goes to SelectRmCustom1Activity; any other type starts nothing.
 */
package com.talveren.smarthome.common;

import android.content.Context;
import android.content.Intent;

import com.talveren.smarthome.activity.SelectRmCustom1Activity;
import com.talveren.smarthome.db.data.SubIRTableData;

public class SelectRmTempUnit {

	/**
	 * 根据子设备的类型跳转到相应的数据处理页面
	 * 
	 * @param context
	 * @param intent
	 * @param subIrTableData
	 */
	public static void toRmSubTypeActivity(Context context, Intent intent, SubIRTableData subIrTableData) {
		switch (subIrTableData.getType()) {
		case 6:
			intent.setClass(context, SelectRmCustom1Activity.class);
			context.startActivity(intent);
			break;
		}

	}

}
