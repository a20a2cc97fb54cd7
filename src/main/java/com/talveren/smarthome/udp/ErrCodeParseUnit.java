/*
 * Maps a ResultCode value to a localized message through the given Context. Each listed failure
 * code has its own string resource, and TIME_OUT uses the network error text. DEVICE_NOT_INIT,
 * DEVICE_OFF_LINE, DEVICE_ON_LINE, DEVICE_FULL, STRUCT_FAIL and any unknown code fall through to
 * the default error text.
 */
package com.talveren.smarthome.udp;

import android.content.Context;

import com.talveren.smarthome.R;

public class ErrCodeParseUnit {

	public static String parser(Context context,int errCode) {
			String errCodeMessge;
			switch (errCode) {
			case ResultCode.AUTH_FAIL:
				errCodeMessge= context.getString(R.string.err_auth_fail);
				break;
			case ResultCode.NOT_SUPPORT:
				errCodeMessge=context.getString(R.string.err_not_support);
				break;
			case ResultCode.NOT_AUTH:
				errCodeMessge=context.getString(R.string.err_not_auth);
				break;
			case ResultCode.NOT_ACCESS:
				errCodeMessge=context.getString(R.string.err_not_access);
				break;
			case ResultCode.NOT_EXIST:
				errCodeMessge=context.getString(R.string.err_not_exist);
				break;
			case ResultCode.NOT_INIT:
				errCodeMessge=context.getString(R.string.err_not_init);
				break;
			case ResultCode.NO_MEMORY:
				errCodeMessge=context.getString(R.string.err_no_memory);
				break;
			case ResultCode.DEVICE_RESET:
				errCodeMessge=context.getString(R.string.device_reset);
				break;
			case ResultCode.TIME_OUT:
				errCodeMessge=context.getString(R.string.err_on_network);
				break;
			case ResultCode.NETWORK_PAUSE:
				errCodeMessge=context.getString(R.string.err_not_network_pause);
				break;
			// DEVICE_NOT_INIT is 0, the same value as ResultCode.SUCCESS, so passing a success
			// code also yields the default error text.
			case ResultCode.DEVICE_NOT_INIT:
			case ResultCode.DEVICE_OFF_LINE:
			case ResultCode.DEVICE_ON_LINE:
			case ResultCode.DEVICE_FULL:
			case ResultCode.STRUCT_FAIL:
			default:
				errCodeMessge=context.getString(R.string.err_default);
				break;
			}
			return errCodeMessge;
	}
	
}
