package com.talveren.common.entity;

import android.content.Context;

import com.talveren.smarthome.R;
import com.talveren.common.util.CommonUtil;

/**
 * Result codes from the host and server, plus local codes, mapped to toast messages.
 */
public class GreeErrCodeEntity {
	
	//SUCCESS
	public static final int SUCCESS = 200;
	
	//Host error code
	public static final int PACK_PARSE_ERR = 400;
	public static final int UNKOWN_OPERATION = 401;
	public static final int NEED_UER_AUTHORIZATION = 402;
	public static final int FORBIDDEN =  403;
	public static final int DEVICE_NOT_FOUND = 404;
	public static final int CID_NOT_EXIST = 405;            
	public static final int UNKOWN_COMMAND = 406;
	public static final int PACK_FORMAT_ERR = 407; 
	public static final int REQUEST_TIMEOUT = 408;
	public static final int LOGIN_FAIL = 409;    
	public static final int PARAMETER_NOT_RIGHT = 416;
	public static final int OPERATING_PARAMETER_ERROR = 417;
	public static final int CID_NOT_FOUND = 418;       		           
	public static final int OPERATING_FAILED = 500;
	public static final int SERVER_UNKNOWN_COMMAND = 501;
	
	
	/**
	 * Negative so it stays apart from the host and server codes.
	 */
	public static final int ERR_MAX_TIME_LIST   = -10000;
	
	
	/**
	 * Shows one toast per call. Codes with no case, including SUCCESS and PACK_FORMAT_ERR, fall to
	 * default and show the raw number, e.g. "Error Code:407".
	 */
	public static void showErrMessage(Context context,int errcode) {
		switch(errcode) {
		
		case PACK_PARSE_ERR:
			CommonUtil.toastShow(context, R.string.package_parse_error);	
			break;
		case UNKOWN_OPERATION:
		    CommonUtil.toastShow(context, R.string.unknown_operation);
			break;
		case NEED_UER_AUTHORIZATION:
			CommonUtil.toastShow(context, R.string.need_user_authorization);
			break;
		case FORBIDDEN:
			CommonUtil.toastShow(context, R.string.forbidden);
			break;
		case DEVICE_NOT_FOUND:
			CommonUtil.toastShow(context, R.string.device_not_found);
			break;
		case CID_NOT_EXIST:
			CommonUtil.toastShow(context, R.string.cid_not_exist);	
			break;
		case UNKOWN_COMMAND:
			CommonUtil.toastShow(context, R.string.unkown_command);
			break;
		case REQUEST_TIMEOUT:
			CommonUtil.toastShow(context, R.string.request_timeout);
			break;
		case LOGIN_FAIL:
			CommonUtil.toastShow(context, R.string.login_fail);
			break;
		case PARAMETER_NOT_RIGHT:
			CommonUtil.toastShow(context, R.string.parameter_not_right);
			break;
		case OPERATING_PARAMETER_ERROR:
			CommonUtil.toastShow(context, R.string.operatiing_parameter_error);
			break;
		case CID_NOT_FOUND:
			CommonUtil.toastShow(context, R.string.cid_expiried_or_not_found);
			break;
			
		case OPERATING_FAILED:
			CommonUtil.toastShow(context, R.string.operating_failed);
			break;
		case SERVER_UNKNOWN_COMMAND:
			CommonUtil.toastShow(context, R.string.server_unknown_command);
			break;	
		//Parameter judging
		case ERR_MAX_TIME_LIST:
			CommonUtil.toastShow(context, R.string.max_ten_timer);
			break;
		//SMS
		case 10400:
			CommonUtil.toastShow(context, R.string.send_sms_err);
			break;
		default:
			CommonUtil.toastShow(context, "Error Code:" + errcode);
			break;
		}
	}

}
