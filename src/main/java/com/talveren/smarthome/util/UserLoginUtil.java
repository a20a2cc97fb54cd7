/*
 * Logs a user in on a background AsyncTask, either with an account name and password or with a QQ
 * open id. Each task shows a progress dialog, fetches the server time, builds a login request
 * whose hashes include that time, and posts it as JSON. Back on the UI thread, a result with r 200
 * is stored as the logged-in user, a device sync is started and the listener is told. A null
 * result or any other code only shows a toast.
 */
package com.talveren.smarthome.util;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.talveren.common.api.GetSeverTimeApi;
import com.talveren.common.api.entity.APIErrParseEntity;
import com.talveren.common.api.entity.APIInfoEntity;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.api.entity.LoginParamEntity;
import com.talveren.common.api.entity.LoginResultEntity;
import com.talveren.common.net.HttpPostStringParamAccessor;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.view.MyProgressDialog;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.util.device.GreeDeviceSyncApi;

public class UserLoginUtil {

	private Context mContext;
	/**
	 * The QQ task writes these three fields in doInBackground and reads them back in
	 * onPostExecute, so they carry one login's data between the worker thread and the UI thread;
	 * overlapping QQ logins would overwrite each other.
	 */
	private String mOpenId;
	private String nickname;//QQ用户昵称
	private String picUrl;//QQ用户头像地址
	private String qq_access_token;
	private String qq_expires_in;
	
	public UserLoginUtil(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * params must hold the user name at index 0 and the plain password at index 1; the hashing
	 * happens inside the task.
	 */
	public void loginGree(String[] params,LoginListener loginListener){
		new LoginTask(loginListener).execute(params);
	}
	
	
	/**
	 * params must hold the open id, nickname and picture URL in that order. A null nickname is
	 * replaced by the server user name after a successful login.
	 */
	public void loginQQ(String[] params,LoginListener loginListener){
		new QQLoginTask(loginListener).execute(params);
	}
	
	/**
	 * Called on the UI thread only after a successful login has been stored and the device sync
	 * started.
	 */
	public interface LoginListener{
		void success(LoginResultEntity loginResult);
	}
	
	/**
	 * QQ登录任务
	 */
	class QQLoginTask extends AsyncTask<String[], Void, LoginResultEntity>{

		MyProgressDialog myProgressDialog;
		LoginListener mLoginListener;
		public QQLoginTask(LoginListener loginListener) {
			this.mLoginListener = loginListener;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//显示loading
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			// The dialog is created here on the UI thread and dismissed in onPostExecute, which
			// AsyncTask runs after this method.
			myProgressDialog.setMessage(R.string.logining);
			myProgressDialog.show();
		}

		@Override
		protected LoginResultEntity doInBackground(String[]... params) {
			// execute passes a single String array, so params[0] is that array.
			mOpenId = params[0][0];
			nickname = params[0][1];
			picUrl = params[0][2];
			LoginResultEntity result = null;
			//获取时间戳
			GetSeverTimeApi getSeverTime = new GetSeverTimeApi(mContext,GreeCommonApplication.mSettingUnit.getRestApiHost());
			GreeServerTimeResultEntity greeServerTimeResult = getSeverTime.get();
			// If the time request fails or returns a code other than 200, no login is attempted.
			// The task then returns null, which onPostExecute reports as a network error.
			if (greeServerTimeResult!=null&&greeServerTimeResult.getR()==200) {
				//登录
				LoginParamEntity loginParam = new LoginParamEntity();
				loginParam.setUtype("QQ");
				loginParam.setOpenid(mOpenId);
				loginParam.setNname(nickname);
				loginParam.setApi(new APIInfoEntity(greeServerTimeResult.getTime()));
				// The check value is the MD5 of the fixed prefix, "_QQ_" and the open id. Unlike
				// the password login, it includes no time.
				loginParam.setDatVc(DecryptUtil.MD5("YOUR_APP_SECRET"+"_QQ"+"_"+mOpenId));
				HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(mContext);
				result = httpPostStringParamAccessor.execute(ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(),"/App/GetUserTokenByOpenId"), 
						JSON.toJSONString(loginParam), LoginResultEntity.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(LoginResultEntity result) {
			super.onPostExecute(result);
			//隐藏loading
			myProgressDialog.dismiss();
			if (result==null) {
				CommonUtil.toastShow(mContext, R.string.err_network);
			}else if(result!=null&&result.getR()==200){
				CommonUtil.toastShow(mContext, R.string.login_success);
				//QQ登录名称为null时使用用户名显示
				if(nickname==null){
					// Runs before the user is stored, so the server user name is saved and shown
					// in place of a null nickname.
					nickname = result.getUname();
				}
				//存储用户信息
				GreeCommonApplication.mUserInfoUnit.loginUserInfo(1,result.getUid(),nickname, result.getToken(), result.getAlive(), mOpenId,picUrl);
				//同步设备信息
				GreeDeviceSyncApi.syncDevice(mContext);
				if(mLoginListener!=null){
					mLoginListener.success(result);
				}
			}else{
				CommonUtil.toastShow(mContext, APIErrParseEntity.parse(mContext,result.getR()));
			}
		}
	}
	
	
	/**
	 * 格力账号登录任务
	 */
	class LoginTask extends AsyncTask<String[], Void, LoginResultEntity>{

		MyProgressDialog myProgressDialog;
		LoginListener mLoginListener;
		public LoginTask(LoginListener loginListener) {
			this.mLoginListener = loginListener;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//显示loading
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.logining);
			myProgressDialog.show();
		}

		@Override
		protected LoginResultEntity doInBackground(String[]... params) {
			String userName =  params[0][0];
			String password =  params[0][1];
			LoginResultEntity result = null;
			//获取时间戳
			GetSeverTimeApi getSeverTime = new GetSeverTimeApi(mContext,GreeCommonApplication.mSettingUnit.getRestApiHost());
			GreeServerTimeResultEntity greeServerTimeResult = getSeverTime.get();
			if (greeServerTimeResult!=null&&greeServerTimeResult.getR()==200) {
				//登录
				LoginParamEntity loginParam = new LoginParamEntity();
				// Three nested MD5 rounds are applied: h1 = MD5(password), h2 = MD5(h1 +
				// password), psw = MD5(h2 + server time). The same password therefore gives a
				// different psw for each server time, and the plain password is not put in the
				// request.
				loginParam.setPsw(DecryptUtil.MD5(DecryptUtil.MD5(DecryptUtil.MD5(password)+password)+greeServerTimeResult.getTime()));
				loginParam.setUser(userName);
				loginParam.setT(greeServerTimeResult.getTime());
				loginParam.setApi(new APIInfoEntity(greeServerTimeResult.getTime()));
				// Reads the user and the hashed password back from loginParam, so it must come
				// after setPsw and setUser. The parts are joined with underscores, and the server
				// time comes last.
				loginParam.setDatVc(DecryptUtil.MD5("YOUR_APP_SECRET"+"_"+loginParam.getUser()+"_"+loginParam.getPsw()+"_"+greeServerTimeResult.getTime()));
				HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(mContext);
				result = httpPostStringParamAccessor.execute(ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(),"/App/UserLogin"), 
						JSON.toJSONString(loginParam), LoginResultEntity.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(LoginResultEntity result) {
			super.onPostExecute(result);
			//隐藏loading
			myProgressDialog.dismiss();
			if (result==null) {
				CommonUtil.toastShow(mContext, R.string.err_network);
			}else if(result!=null&&result.getR()==200){
				// The user is stored with login type 0 plus the server's uid, user name, token and
				// alive value; the QQ task passes 1 together with the open id and picture URL.
				CommonUtil.toastShow(mContext, R.string.login_success);
				//存储用户信息
				GreeCommonApplication.mUserInfoUnit.loginUserInfo(0,result.getUid(),result.getUname(), result.getToken(), result.getAlive());
				//同步设备信息
				GreeDeviceSyncApi.syncDevice(mContext);
				if(mLoginListener!=null){
					mLoginListener.success(result);
				}
			}else{
				CommonUtil.toastShow(mContext, APIErrParseEntity.parse(mContext,result.getR()));
			}
		}
	}
}
