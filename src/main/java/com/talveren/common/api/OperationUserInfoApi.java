package com.talveren.common.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talveren.common.api.entity.APIInfoEntity;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.api.entity.ChangePasswordParamEntity;
import com.talveren.common.api.entity.EditUserInfoParamEntity;
import com.talveren.common.api.entity.EmailRegisterParamEntity;
import com.talveren.common.api.entity.GetUserInfoResultEntity;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.api.entity.LoginParamEntity;
import com.talveren.common.api.entity.LoginResultEntity;
import com.talveren.common.api.entity.PhoneRegisterParamEntity;
import com.talveren.common.net.HttpPostStringParamAccessor;
import com.talveren.common.protocol.entity.GreeRetInfoEntity;
import com.talveren.common.protocol.entity.UserInfoEntity;
import com.talveren.common.protocol.util.DecryptUtil;

/**
 * Account requests: login, register, user info and password change.
 */
public class OperationUserInfoApi {
	private static final String SECRET = "YOUR_API_SECRET";
	private UserInfoEntity userInfo;
	private String server;
	private HttpPostStringParamAccessor httpPostAccessor;

	public OperationUserInfoApi(Context context, UserInfoEntity userInfo, String server) {
		this.userInfo = userInfo;
		this.server = server;
		httpPostAccessor = new HttpPostStringParamAccessor(context);
	}

	private static boolean ok(GreeRetInfoEntity result) {
		return result != null && result.getR() == 200;
	}

	private <T> T post(String path, Object param, Class<T> type) {
		return httpPostAccessor.execute(ApiUrlsEntity.getUrl(server, path), JSON.toJSONString(param), type);
	}

	public LoginResultEntity userLogin(String user, String password, GreeServerTimeResultEntity time) {
		if (!ok(time)) {
			return null;
		}
		LoginParamEntity param = new LoginParamEntity();
		param.setPsw(DecryptUtil.MD5(DecryptUtil.MD5(DecryptUtil.MD5(password) + password) + time.getTime()));
		param.setUser(user);
		param.setT(time.getTime());
		param.setApi(new APIInfoEntity(time.getTime()));
		param.setDatVc(DecryptUtil.MD5(SECRET + "_" + user + "_" + param.getPsw() + "_" + time.getTime()));
		return post(ApiUrlsEntity.LOGIN_URL, param, LoginResultEntity.class);
	}

	public LoginResultEntity QQLogin(String openId, String nickname, GreeServerTimeResultEntity time) {
		if (!ok(time)) {
			return null;
		}
		LoginParamEntity param = new LoginParamEntity();
		param.setUtype("QQ");
		param.setOpenid(openId);
		param.setNname(nickname);
		param.setApi(new APIInfoEntity(time.getTime()));
		param.setDatVc(DecryptUtil.MD5(SECRET + "_QQ_" + openId));
		return post(ApiUrlsEntity.LOGIN_QQ_URL, param, LoginResultEntity.class);
	}

	/** Registers once the phone's code was verified (verifyResult 200); else null. */
	public LoginResultEntity registerByPhone(PhoneRegisterParamEntity param, GreeRetInfoEntity verifyResult,
			GreeServerTimeResultEntity time) {
		if (!ok(verifyResult) || !ok(time)) {
			return null;
		}
		param.setApi(new APIInfoEntity(time.getTime()));
		param.setDatVc(DecryptUtil.MD5(SECRET + "_" + param.getSmsId() + "_" + param.getUname() + "_"
				+ param.getTel() + "_" + param.getPsw()));
		return post(ApiUrlsEntity.REGISTER_USER, param, LoginResultEntity.class);
	}

	public LoginResultEntity registerByEmail(EmailRegisterParamEntity param, GreeServerTimeResultEntity time) {
		if (!ok(time)) {
			return null;
		}
		param.setApi(new APIInfoEntity(time.getTime()));
		param.setDatVc(DecryptUtil.MD5(SECRET + "_" + param.getEmailId() + "_" + param.getUname() + "_"
				+ param.getEmail() + "_" + param.getPsw()));
		return post(ApiUrlsEntity.REGISTER_USER_BY_EMAIL, param, LoginResultEntity.class);
	}

	public GetUserInfoResultEntity getUserInfo(long uid, String token, GreeServerTimeResultEntity time) {
		if (!ok(time)) {
			return null;
		}
		JSONObject param = new JSONObject();
		param.put("api", new APIInfoEntity(time.getTime()));
		param.put("uid", uid);
		param.put("token", token);
		param.put("datVc", DecryptUtil.MD5(SECRET + "_" + token + "_" + uid));
		return post(ApiUrlsEntity.GET_USER_INFO, param, GetUserInfoResultEntity.class);
	}

	/** Sets the verified phone (isPhone) or e-mail of the account; null unless the code was verified. */
	public GreeRetInfoEntity modifyUserInfo(boolean isPhone, String value, long codeId, GetUserInfoResultEntity info,
			GreeServerTimeResultEntity time, GreeRetInfoEntity verifyResult) {
		if (!ok(verifyResult) || !ok(time)) {
			return null;
		}
		EditUserInfoParamEntity param = new EditUserInfoParamEntity();
		param.setApi(new APIInfoEntity(time.getTime()));
		param.setUid(info.getUid());
		param.setToken(userInfo.getUserToken());
		param.setNickName(info.getNickName() == null ? "" : info.getNickName());
		param.setOpenId(info.getQqOpenId() == null ? "" : info.getQqOpenId());
		param.setTel(info.getTel());
		param.setEmail(info.getEmail());
		if (isPhone) {
			param.setTel(value);
			param.setSmsId(codeId);
		} else {
			param.setEmail(value);
			param.setEmailId(codeId);
		}
		if (info.getUname() != null && info.getUname().startsWith("QQ")) {
			param.setUtype("QQ");
		}
		param.check(userInfo.getUserToken());
		return post(ApiUrlsEntity.EDIT_USER_INFO, param, GreeRetInfoEntity.class);
	}

	public GreeRetInfoEntity modifyUserPw(ChangePasswordParamEntity param, GreeServerTimeResultEntity time) {
		if (!ok(time)) {
			return null;
		}
		param.setApi(new APIInfoEntity(time.getTime()));
		param.setUid(userInfo.getUserId());
		param.setToken(userInfo.getUserToken());
		param.setDatVc(DecryptUtil.MD5(SECRET + "_" + param.getToken() + "_" + param.getUid() + "_" + param.getPsw()
				+ "_" + param.getNewPsw()));
		return post(ApiUrlsEntity.CHNAGE_PASSWORD, param, GreeRetInfoEntity.class);
	}
}
