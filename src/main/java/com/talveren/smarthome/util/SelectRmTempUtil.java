package com.talveren.smarthome.util;

import android.content.Context;
import android.content.Intent;

import com.talveren.smarthome.activity.thirdpart.RmSelectCustomActivity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;

public class SelectRmTempUtil {
	/**
	 * This is static: the button picker of a custom remote, unless the package-private constructor
	 * gives another class. Every call uses the class given to the most recent instance.
	 */
	private static Class<?> _toClass = RmSelectCustomActivity.class;
	
	SelectRmTempUtil(Class<?> toClass){
		_toClass=toClass;
	}
	
	/**
	 * 类型为 6 时跳转至指定的界面
	 * @param context
	 * @param extra
	 */
	public static void toRmSubTypeActivity(Context context, Intent extra,SubIRTableDataEntity entity) {
		// Types other than 6 do nothing.
		switch (entity.getType()) {
		case 6:
			extra.setClass(context, _toClass);
			context.startActivity(extra);
			break;
		}
	}
}
