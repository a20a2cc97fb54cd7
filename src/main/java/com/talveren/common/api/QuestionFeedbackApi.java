package com.talveren.common.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talveren.common.api.entity.APIInfoEntity;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.net.HttpPostStringParamAccessor;
import com.talveren.common.protocol.entity.GreeRetInfoEntity;
import com.talveren.common.protocol.entity.UserInfoEntity;
import com.talveren.common.protocol.util.DecryptUtil;

/**
 * Sends the user's feedback note.
 */
public class QuestionFeedbackApi {
	private Context context;
	private UserInfoEntity userInfo;
	private String server;

	public QuestionFeedbackApi(Context context, UserInfoEntity userInfo, String server) {
		this.context = context;
		this.userInfo = userInfo;
		this.server = server;
	}

	public GreeRetInfoEntity submitFeedback(String note, String email) {
		GreeServerTimeResultEntity time = new GetSeverTimeApi(context, server).get();
		if (time == null || time.getR() != 200) {
			return null;
		}
		JSONObject param = new JSONObject();
		param.put("api", new APIInfoEntity(time.getTime()));
		param.put("note", note);
		param.put("email", email);
		param.put("token", userInfo.getUserToken());
		param.put("uid", userInfo.getUserId());
		param.put("userName", userInfo.getUserName());
		param.put("datVc", DecryptUtil.MD5("YOUR_API_SECRET_" + userInfo.getUserToken() + "_" + userInfo.getUserId() + "_" + email));
		return new HttpPostStringParamAccessor(context).execute(ApiUrlsEntity.getUrl(server, ApiUrlsEntity.FEEDBACK_URL),
				JSON.toJSONString(param), GreeRetInfoEntity.class);
	}
}
