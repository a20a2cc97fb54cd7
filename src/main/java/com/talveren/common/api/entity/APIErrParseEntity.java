/*
 * Turns a numeric server error code into a localised message string read from R.string through the
 * given Context. The codes fall into groups: general API errors at 400–412, SMS errors at 104xx,
 * email and password errors at 105xx, and device errors at 106xx. Any code without a matching case
 * falls to a formatted unknown_error string that includes the code. parse is static and keeps no
 * state.
 */
package com.talveren.common.api.entity;

import android.content.Context;

import com.talveren.libs.R;

public class APIErrParseEntity {

    /**
     * The general errors run without gaps from 400 to 412, each mapped to its own string resource.
     */
    private static final int 
    	ERR_API = 400,       // 接口参数错误
	    ERR_JSON_PARSE = 401 ,        // Json解析失败
	    ERR_TOKEN   = 402,     // Token验证失败
	    ERR_DATA_CHECK = 403,   // 数据验证失败
	    ERR_UPLOAD = 404,     // 资源上传失败
	    NOT_UPLOAD = 405,      // 资源不存在
	    ILLEGAL_DATA = 406,     // 不合法数据格式
	    BACKUP_DELETE_FAILED = 407,   // 备份文件删除失败
	    INVALID_OPERATE = 408,
	    SAVE_FAILED = 409 ,     // 保存数据失败
	    LOGIN_CHECK_TIME_INVALID = 410 , // : 登录验证码失效
	    LOGIN_FAILED = 411 ,     // : 登录失败
	    USER_NOT_EXIST = 412;    // : 用户不存在

    /**
	 * 短信错误
	 */
    private static final int SMS_SEND_ERR = 10400,// : 发送短信失败  
			    SMS_VERIFY_CODE_NOT_MATCHED = 10401,
			    SMS_VERIFY_CODE_TIME_OUT = 10402,
			    PHONE_REGISTERED = 10403,
			    USERNAME_REGISTERED = 10404,
			    ERR_SAVE_USER = 10405,//保存用户数据失败
			    ERR_FREQUENTLY_OPERATION = 10407;//操作过于频繁
    
    /**
	 * 邮件错误
	 */
    private static final int EMAIL_SEND_ERR = 10500,// : 发送邮件失败
			    EMAIL_VERIFY_CODE_NOT_MATCHED = 10501,
			    EMAIL_VERIFY_CODE_TIME_OUT = 10502,
			    EMAIL_REGISTERED = 10503;
    
    /**
     * The password codes continue the 105xx email range after 10503; the device codes start at
     * 10600.
     */
    private static final int ERR_PWD = 10504,//原密码错误
    		CHANGE_PWD_FAILED = 10505,//更改密码失败 
    		PROTECT_ACOUNT = 10506,//保护用户
    		GET_DEVICE_FAILED = 10600,//获取设备失败
    		CHANGE_DEVICE_INFO_FAILED = 10601;//更改设备信息失败

    /**
     * Every branch, default included, assigns msg, so the initial "" is never returned. context
     * must be non-null. For example, 10406 is not declared (the SMS codes skip from 10405 to
     * 10407), so it reaches default.
     */
    public static String parse(Context context, int errCode) {
        String msg = "";
        switch (errCode) {
            case ERR_API: 
                msg = context.getString(R.string.err_api);
                break;
            case ERR_JSON_PARSE:
                msg = context.getString(R.string.err_json_parse);
                break;
            case ERR_TOKEN:
                msg = context.getString(R.string.err_token);
                break;
            case ERR_DATA_CHECK:
            	msg = context.getString(R.string.err_data_check);
                break;
            case ERR_UPLOAD:
            	msg = context.getString(R.string.err_upload);
                break;
            case NOT_UPLOAD:
            	msg = context.getString(R.string.not_upload);
                break;
            case ILLEGAL_DATA:
            	msg = context.getString(R.string.illegal_data);
                break;
            case BACKUP_DELETE_FAILED:
            	msg = context.getString(R.string.backup_delete_failed);
                break;
            case INVALID_OPERATE:
            	msg = context.getString(R.string.invalid_operate);
                break;
            case SAVE_FAILED:
            	msg = context.getString(R.string.save_failed);
                break;
            case LOGIN_CHECK_TIME_INVALID:
            	msg = context.getString(R.string.login_check_time_invalid);
                break;
            case LOGIN_FAILED:
            	msg = context.getString(R.string.login_failed);
                break;
            case USER_NOT_EXIST:
            	msg = context.getString(R.string.user_not_exist);
                break;
            case SMS_SEND_ERR:
            	msg = context.getString(R.string.sms_send_err);
                break;
            case SMS_VERIFY_CODE_NOT_MATCHED:
            	msg = context.getString(R.string.sms_verify_code_not_matched);
                break;
            case SMS_VERIFY_CODE_TIME_OUT:
            	msg = context.getString(R.string.sms_verify_code_time_out);
                break;
            case PHONE_REGISTERED:
            	msg = context.getString(R.string.phone_registered);
                break;
            case USERNAME_REGISTERED:
            	msg = context.getString(R.string.username_registered);
                break;
            case ERR_SAVE_USER:
            	msg = context.getString(R.string.err_save_user);
                break;
            case ERR_FREQUENTLY_OPERATION:
            	msg = context.getString(R.string.err_frequently_operation);
                break;
            case EMAIL_SEND_ERR:
            	msg = context.getString(R.string.email_send_err);
                break;
            case EMAIL_VERIFY_CODE_NOT_MATCHED:
            	msg = context.getString(R.string.email_verify_code_not_matched);
                break;
            case EMAIL_VERIFY_CODE_TIME_OUT:
            	msg = context.getString(R.string.email_verify_code_time_out);
                break;
            case EMAIL_REGISTERED:
            	msg = context.getString(R.string.email_registered);
                break;
            case ERR_PWD:
            	msg = context.getString(R.string.err_pwd);
                break;
            case CHANGE_PWD_FAILED:
            	msg = context.getString(R.string.change_pwd_failed);
                break;
            case PROTECT_ACOUNT:
            	// The resource name here is protected_account, which differs from the constant's
            	// spelling.
            	msg = context.getString(R.string.protected_account);
            	break;
            case GET_DEVICE_FAILED:
            	msg = context.getString(R.string.get_device_failed);
            	break;
            case CHANGE_DEVICE_INFO_FAILED:
            	msg = context.getString(R.string.change_device_info_failed);
            	break;
            default:
            	// The code is boxed and passed as a format argument. For example, 999 returns the
            	// unknown_error text formatted with 999.
            	msg = context.getString(R.string.unknown_error, Integer.valueOf(errCode));
                break;
        }

        return msg;
    }
}
