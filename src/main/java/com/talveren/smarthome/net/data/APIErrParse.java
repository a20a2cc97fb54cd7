/*
 * Turns a numeric error code from the server into a user-facing message read from Android string
 * resources. The constants name each known code, and the single static parse method switches on
 * them, reading one resource per case through the supplied Context. Codes fall in two bands:
 * 400–412 for general API and login failures, and 10400–10601 for SMS, email, password and device
 * failures. The class keeps no state of its own, only constants.
 */
package com.talveren.smarthome.net.data;

import android.content.Context;

import com.talveren.smarthome.R;

public class APIErrParse {
	private static final int ERR_API = 400;
	private static final int ERR_JSON_PARSE = 401;
	private static final int ERR_TOKEN = 402;
	private static final int ERR_DATA_CHECK = 403;
	private static final int ERR_UPLOAD = 404;
	private static final int NOT_UPLOAD = 405;
	private static final int ILLEGAL_DATA = 406;
	private static final int BACKUP_DELETE_FAILED = 407;// 备份文件删除失败
	private static final int INVALID_OPERATE = 408;// 无效操作
	private static final int SAVE_FAILED = 409;// 保存失败
	private static final int LOGIN_CHECK_TIME_INVALID = 410;// 时间戳不在request
															// times

	private static final int LOGIN_FAILED = 411;// 登陆失败
	private static final int USER_NOT_EXIST = 412;// 该用户不存在
	/**
	 * From here on the codes have five digits: 104xx for SMS and account registration, 105xx for
	 * email and password, and 106xx for device errors.
	 */
	private static final int SMS_SEND_ERR = 10400;// 短信发送失败
	private static final int SMS_VERIFY_CODE_NOT_MATCHED = 10401;// 短信验证码不匹配
	private static final int SMS_VERIFY_CODE_TIME_OUT = 10402;// 短信验证码过期
	private static final int PHONE_REGISTERED = 10403;// 该手机号已注册
	private static final int USERNAME_REGISTERED = 10404;// 该用户名已注册
	private static final int ERR_SAVE_USER = 10405;// Unable to save
	private static final int EMAIL_SEND_ERR = 10500;// 邮件发送失败
	private static final int EMAIL_VERIFY_CODE_NOT_MATCHED = 10501;// 邮箱验证码不匹配
	private static final int EMAIL_VERIFY_CODE_TIME_OUT = 10502;// 邮箱验证码过期
	private static final int EMAIL_REGISTERED = 10503;// 该邮箱已注册
	private static final int ERR_PWD = 10504;// 密码错误
	private static final int CHANGE_PWD_FAILED = 10505;// 密码修改失败
	private static final int PROTECT_ACOUNT = 10506;// 保护账户
	private static final int GET_DEVICE_FAILED = 10600;// 设备获取失败
	private static final int CHANGE_DEVICE_INFO_FAILED = 10601;// 设备信息更改失败

	/**
	 * Returns the localized text for code. con must be non-null, because every branch, including
	 * the default, calls getString on it. A new code needs both a constant and a case here;
	 * otherwise it falls through to the generic message.
	 */
	public static String parse(Context con, int code) {
		// This start value is never returned, because every case and the default assign message.
		String message = "";
		switch (code) {
		case ERR_API:
			message = con.getString(R.string.err_api);
			break;
		case ERR_JSON_PARSE:
			message = con.getString(R.string.err_json_parse);
			break;
		case ERR_TOKEN:
			message = con.getString(R.string.err_token);
			break;
		case ERR_DATA_CHECK:
			message = con.getString(R.string.err_data_check);
			break;
		case ERR_UPLOAD:
			message = con.getString(R.string.err_upload);
			break;
		case NOT_UPLOAD:
			message = con.getString(R.string.not_upload);
			break;
		case ILLEGAL_DATA:
			message = con.getString(R.string.illegal_data);
			break;
		case BACKUP_DELETE_FAILED:
			message = con.getString(R.string.backup_delete_failed);
			break;
		case INVALID_OPERATE:
			message = con.getString(R.string.invalid_operate);
			break;
		case SAVE_FAILED:
			message = con.getString(R.string.save_failed);
			break;
		case LOGIN_CHECK_TIME_INVALID:
			message = con.getString(R.string.login_check_time_invalid);
			break;
		case LOGIN_FAILED:
			message = con.getString(R.string.login_failed);
			break;
		case USER_NOT_EXIST:
			message = con.getString(R.string.user_not_exist);
			break;
		case SMS_SEND_ERR:
			message = con.getString(R.string.sms_send_err);
			break;
		case SMS_VERIFY_CODE_NOT_MATCHED:
			message = con.getString(R.string.sms_verify_code_not_matched);
			break;
		case SMS_VERIFY_CODE_TIME_OUT:
			message = con.getString(R.string.sms_verify_code_time_out);
			break;
		case PHONE_REGISTERED:
			message = con.getString(R.string.phone_registered);
			break;
		case USERNAME_REGISTERED:
			message = con.getString(R.string.username_registered);
			break;
		case ERR_SAVE_USER:
			message = con.getString(R.string.err_save_user);
			break;
		case EMAIL_SEND_ERR:
			message = con.getString(R.string.email_send_err);
			break;
		case EMAIL_VERIFY_CODE_NOT_MATCHED:
			message = con.getString(R.string.email_verify_code_not_matched);
			break;
		case EMAIL_VERIFY_CODE_TIME_OUT:
			message = con.getString(R.string.email_verify_code_time_out);
			break;
		case EMAIL_REGISTERED:
			message = con.getString(R.string.email_registered);
			break;
		case ERR_PWD:
			message = con.getString(R.string.err_pwd);
			break;
		case CHANGE_PWD_FAILED:
			message = con.getString(R.string.change_pwd_failed);
			break;
		case PROTECT_ACOUNT:
			// The resource is named protected_account while the constant is PROTECT_ACOUNT, so
			// search for both spellings when renaming.
			message = con.getString(R.string.protected_account);
			break;
		case GET_DEVICE_FAILED:
			message = con.getString(R.string.get_device_failed);
			break;
		case CHANGE_DEVICE_INFO_FAILED:
			message = con.getString(R.string.change_device_info_failed);
			break;
		default:
			// Unlisted codes use unknown_error as a format string with code as its argument. For
			// example, parse(con, 499) returns that resource formatted with 499, so the user still
			// sees which code arrived.
			message = con.getString(R.string.unknown_error, code);
			break;
		}

		return message;
	}
}
