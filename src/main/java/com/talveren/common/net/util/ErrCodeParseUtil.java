/*
 * Turns a numeric result code from ResultCodeEntity into user-facing text taken from string
 * resources through the given Context. Only nine codes have their own message. Every other value
 * goes to the default message, including SUCCESS, DEVICE_FULL, STRUCT_FAIL and the positive online
 * and offline codes. Because SUCCESS and DEVICE_NOT_INIT are both 0, they cannot be told apart
 * here.
 */
package com.talveren.common.net.util;

import android.content.Context;

import com.talveren.common.net.entity.ResultCodeEntity;
import com.talveren.libs.R;

public class ErrCodeParseUtil{
	 /**
     * 把错误码解释为本地化的提示文字
     * @param context 用于读取字符串资源
     * @param local_code 错误码
     * @return 对应的提示文字，未知错误码返回默认提示
     */
    public static String parser(Context context,int local_code) {
        // Every branch, including default, assigns this, so the method never returns the initial
        // null.
        String result_info = null;
        switch (local_code) {
            case ResultCodeEntity.AUTH_FAIL:// （－１）
                result_info = context.getString(R.string.err_auth_fail);
                break;
            case ResultCodeEntity.NOT_AUTH:// （－２）
                result_info = context.getString(R.string.err_not_auth);
                break;
            case ResultCodeEntity.NOT_ACCESS:// （－３）
                result_info = context.getString(R.string.err_not_access);
                break;
            case ResultCodeEntity.NOT_SUPPORT:// （－４）
                result_info = context.getString(R.string.err_not_support);
                break;
            case ResultCodeEntity.NOT_EXIST:// （－１０１）
                result_info = context.getString(R.string.err_not_exist);
                break;
            case ResultCodeEntity.NO_MEMORY:// （－１０２）
                result_info = context.getString(R.string.err_no_memory);
                break;
            case ResultCodeEntity.NOT_INIT:// 未初始化（－１０３）
                result_info = context.getString(R.string.err_not_init);
                break;
            case ResultCodeEntity.NETWORK_PAUSE:// 网络中断（－１０４）
                result_info = context.getString(R.string.err_not_network_pause);
                break;
            case ResultCodeEntity.DEVICE_RESET:// 设备重置（－７）
                result_info = context.getString(R.string.device_reset);
                break;
            // A timeout (-100) is reported with the general network-error text rather than a
            // message of its own.
            case ResultCodeEntity.TIME_OUT:
                result_info = context.getString(R.string.err_on_network);
                break;
            // Any unlisted code, for example -5 or 7, ends up here.
            default:
                result_info = context.getString(R.string.err_default);
                break;
        }
        return result_info;
    }
}
