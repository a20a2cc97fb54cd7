/*
 * Calls the account server's verification-code and password-reset endpoints. Each public method
 * fills a request entity, serialises it to JSON with fastjson and posts it through one shared
 * HttpPostStringParamAccessor to the URL that ApiUrlsEntity.getUrl builds from the constructor's
 * server host. Every method first needs a server-time result whose r is 200, and signs the request
 * with a new APIInfoEntity seeded by that result's time. When that result is null or r is any
 * other value, nothing is sent and null is returned. An email flow passes the emailId from
 * sendEmail's EmailSendResultEntity into checkEmailCode and into the reset parameters.
 */
package com.talveren.common.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talveren.common.api.entity.APIInfoEntity;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.api.entity.EmailFoegetPasswordParamEntity;
import com.talveren.common.api.entity.EmailSendResultEntity;
import com.talveren.common.api.entity.EmailSmsSendParamEntity;
import com.talveren.common.api.entity.EmailVerifyParamEntity;
import com.talveren.common.api.entity.FoegetPasswordParamEntity;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.api.entity.PhoneSmsSendParamEntity;
import com.talveren.common.api.entity.SmsSendResultEntity;
import com.talveren.common.api.entity.SmsVerifyParamEntity;
import com.talveren.common.net.HttpPostStringParamAccessor;
import com.talveren.common.net.JSONAccessor;
import com.talveren.common.protocol.entity.GreeRetInfoEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;

public class SmsAndEmailCheckApi {
	/**
	 * Used for the HTTP accessor and for the language checks in sendEmail.
	 */
	private Context context;
	private Context mcontext;
	private String server;
	
	private GetSeverTimeApi GetSeverTimeApi;
	private JSONAccessor jsonAccessor;
	private HttpPostStringParamAccessor httpPostAccessor;
	
	public SmsAndEmailCheckApi(Context context,String server) {
		this.context = context;
		this.server = server;
		
		// One accessor serves every request made through this instance.
		httpPostAccessor = new HttpPostStringParamAccessor(context);
		GetSeverTimeApi = new GetSeverTimeApi(context,server);
		jsonAccessor = new JSONAccessor(context,JSONAccessor.METHOD_GET);
	}
	
	/**
	 * The phone number is signed with datVc, the MD5 of the fixed key string, "_" and the
	 * telephone. The result is null when the time result is null or its r is not 200.
	 */
	public SmsSendResultEntity sendSms(String telephone,GreeServerTimeResultEntity greeServerTimeResult){
		SmsSendResultEntity entity = null;
		if(greeServerTimeResult!=null&&greeServerTimeResult.getR()==200){
			PhoneSmsSendParamEntity sendParam = new PhoneSmsSendParamEntity();
			// A new APIInfoEntity per call gives each request its own r timestamp and vc
			// signature.
			sendParam.setApi(new APIInfoEntity(greeServerTimeResult.getTime()));
			sendParam.setTel(telephone);
			sendParam.setDatVc(DecryptUtil.MD5("YOUR_API_SECRET"+"_"+telephone));
			entity = httpPostAccessor.execute(ApiUrlsEntity.getUrl(server, ApiUrlsEntity.SEND_SMS), JSON.toJSONString(sendParam), SmsSendResultEntity.class);
		}
		return entity;
	}
	/**
	 * @description:校验手机验证码
	 */
    public SmsSendResultEntity checkPhoneCode(String params,long SmsId, GreeServerTimeResultEntity greeServerTimeResult){
    	// Unlike sendSms, this request carries no datVc. It sends only the api block, the smsId
    	// and the code the user typed.
    	SmsSendResultEntity entity = null;
		if(greeServerTimeResult!=null&&greeServerTimeResult.getR()==200){
			SmsVerifyParamEntity smsVerifyParam = new SmsVerifyParamEntity();
			smsVerifyParam.setApi(new APIInfoEntity(greeServerTimeResult.getTime()));
			smsVerifyParam.setSmsId(SmsId);
			smsVerifyParam.setSmsVc(params);
			entity = httpPostAccessor.execute(ApiUrlsEntity.getUrl(server, ApiUrlsEntity.SMS_VERIFY), JSON.toJSONString(smsVerifyParam),SmsSendResultEntity.class);
		}
		return entity;
    }
    
	public EmailSendResultEntity sendEmail(String email, GreeServerTimeResultEntity greeServerTimeResult) {
		EmailSendResultEntity entity = null;
		// The same time-result guard as in every other method: without it, no request is made.
		if(greeServerTimeResult!=null&&greeServerTimeResult.getR()==200){
			EmailSmsSendParamEntity emailSmsSendParamEntity = new EmailSmsSendParamEntity();
			emailSmsSendParamEntity.setApi(new APIInfoEntity(greeServerTimeResult.getTime()));
			emailSmsSendParamEntity.setEmail(email);
			// The language and vender come from the device locale: vender is "1" when
			// CommonUtil.isZh is true and "2" otherwise.
			emailSmsSendParamEntity.setLang(CommonUtil.isWhichLang(context));
			if(CommonUtil.isZh(context)){
				emailSmsSendParamEntity.setVender("1");
			}else{
				emailSmsSendParamEntity.setVender("2");
			}
			// check() runs after every field is filled and before the body is serialised, logged
			// and posted.
			emailSmsSendParamEntity.check();
			// Logs the whole request body at error level under the tag "pm".
			LogUtil.e("pm", "account send email verify:"+JSON.toJSONString(emailSmsSendParamEntity));
			entity = httpPostAccessor.execute(ApiUrlsEntity.getUrl(server, ApiUrlsEntity.SEND_EMAIL),JSON.toJSONString(emailSmsSendParamEntity), EmailSendResultEntity.class);
		}
		return entity;
	}
	/**
	 * Sends the emailId and the typed code with a fresh api block, and returns the server's
	 * EmailSendResultEntity, or null when the time guard fails.
	 */
	public EmailSendResultEntity checkEmailCode(String params,long EmailId,
			GreeServerTimeResultEntity greeServerTimeResult) {
		EmailSendResultEntity entity = null;
		if(greeServerTimeResult!=null&&greeServerTimeResult.getR()==200){
			EmailVerifyParamEntity emailVerifyParam = new EmailVerifyParamEntity();
			emailVerifyParam.setApi(new APIInfoEntity(greeServerTimeResult.getTime()));
			emailVerifyParam.setEmailId(EmailId);
			emailVerifyParam.setEmailVc(params);
			entity = httpPostAccessor.execute(ApiUrlsEntity.getUrl(server, ApiUrlsEntity.EMAIL_VERIFY), JSON.toJSONString(emailVerifyParam),EmailSendResultEntity.class);
		}
		return entity;
	}
	/**
	 * This mutates the caller's params, overwriting api and datVc. datVc is the MD5 of
	 * key_smsId_tel_newPsw, so those three fields must be set before the call. A null params with
	 * a valid time result throws a NullPointerException.
	 */
	public GreeRetInfoEntity changPasswordBySms(FoegetPasswordParamEntity params,
			GreeServerTimeResultEntity greeServerTimeResult) {
		GreeRetInfoEntity entity = null;
		if(greeServerTimeResult!=null&&greeServerTimeResult.getR()==200){
			params.setApi(new APIInfoEntity(greeServerTimeResult.getTime()));
			params.setDatVc(DecryptUtil.MD5("YOUR_API_SECRET"+"_"+params.getSmsId()+"_"+params.getTel()+"_"+params.getNewPsw()));
			entity = httpPostAccessor.execute(ApiUrlsEntity.getUrl(server, ApiUrlsEntity.FORGET_PASSWORD), JSON.toJSONString(params),GreeRetInfoEntity.class);
		}
		return entity;
	}
	
	/**
	 * datVc is recomputed with the same formula as EmailFoegetPasswordParamEntity.check():
	 * key_emailId_email_newPsw. Any datVc set earlier is replaced, and params must be non-null and
	 * already hold emailId, email and newPsw.
	 */
	public GreeRetInfoEntity changPasswordByEmail(EmailFoegetPasswordParamEntity params,
			GreeServerTimeResultEntity greeServerTimeResult) {
		GreeRetInfoEntity entity = null;
		if(greeServerTimeResult!=null&&greeServerTimeResult.getR()==200){
			params.setApi(new APIInfoEntity(greeServerTimeResult.getTime()));
			params.setDatVc(DecryptUtil.MD5("YOUR_API_SECRET"+"_"+params.getEmailId()+"_"+params.getEmail()+"_"+params.getNewPsw()));
			entity = httpPostAccessor.execute(ApiUrlsEntity.getUrl(server, ApiUrlsEntity.EMAIL_FORGET_PASSWORD), JSON.toJSONString(params),GreeRetInfoEntity.class);
		}
		return entity;
	}
}
