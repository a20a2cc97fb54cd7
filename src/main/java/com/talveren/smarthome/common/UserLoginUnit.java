/*
 * Signs a user in either with an account name and password or with a QQ open id, each through its
 * own AsyncTask. Both tasks show a progress dialog and fetch the server time first. Only then do
 * they post a LoginParam whose password hash and datVc check value depend on that time. On a 200
 * reply they store the user through GreeApplaction.mUserInfoUnit, start
 * GreeDeviceSyncUnit.syncDevice and call the LoginListener. A null result, from either the time
 * request or the login request, shows a network-error toast, and any other code is turned into a
 * message by APIErrParse.
 */
package com.talveren.smarthome.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.net.GreeDeviceSyncUnit;
import com.talveren.smarthome.net.data.APIErrParse;
import com.talveren.smarthome.net.data.APIInfo;
import com.talveren.smarthome.net.data.ApiUrls;
import com.talveren.smarthome.net.data.GreeServerTimeResult;
import com.talveren.smarthome.net.data.LoginParam;
import com.talveren.smarthome.net.data.LoginResult;
import com.talveren.smarthome.view.MyProgressDialog;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginUnit {

    private Context mContext;
    /**
     * Nickname and picture URL come from the array given to loginQQ; a null nickname is replaced
     * by the server's user name after login.
     */
    private String nickname;
    private String picUrl;
    /**
     * The open id is written by the QQ task and by the listener built in qqLogin; the access token
     * and expiry are written only by that listener.
     */
    private String mOpenId;
    private String qq_access_token;
    private String qq_expires_in;

    public UserLoginUnit(Context context) {
        mContext = context;
    }

    /**
     * An empty IUiListener, so subclasses override only the callbacks they need.
     */
    public class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Builds a listener that copies openid, access_token and expires_in from a JSONObject response
     * into fields. If a key is missing or the cast fails, the exception is swallowed and fields
     * after that point keep their old values.
     */
    public void qqLogin(final LoginListener listener) {
        new BaseUiListener() {
            @Override
            public void onError(UiError e) {
            }

            @Override
            public void onComplete(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mOpenId = jsonObject.getString("openid");
                    qq_access_token = jsonObject.getString("access_token");
                    qq_expires_in = jsonObject.getString("expires_in");
                    LogUnit.i("qq", mOpenId + "\n" + qq_expires_in + "\n");
                } catch (Exception ex) {

                }

            }
        };
    }

    /**
     * username_psw holds the account name at index 0 and the password at index 1; wrapping it in a
     * String[][] makes it params[0] in doInBackground.
     */
    public void loginGree(String[] username_psw, LoginListener listener) {
        new LoginTask(listener).execute(new String[][]{username_psw});
    }

    /**
     * qq_key must hold the open id, nickname and picture URL at indexes 0, 1 and 2.
     */
    public void loginQQ(String[] qq_key, LoginListener listener) {
        new QQLoginTask(listener).execute(new String[][]{qq_key});
    }


    /**
     * An empty IRequestListener in which every success and failure callback does nothing.
     */
    private class BaseApiListener implements IRequestListener {

        @Override
        public void onComplete(JSONObject arg0) {

        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException arg0) {

        }

        @Override
        public void onHttpStatusException(HttpUtils.HttpStatusException arg0) {

        }

        @Override
        public void onIOException(IOException arg0) {

        }

        @Override
        public void onJSONException(JSONException arg0) {

        }

        @Override
        public void onMalformedURLException(MalformedURLException arg0) {

        }

        @Override
        public void onNetworkUnavailableException(
                HttpUtils.NetworkUnavailableException arg0) {

        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException arg0) {

        }

        @Override
        public void onUnknowException(Exception arg0) {

        }

    }

    /**
     * Called only after a 200 reply, once the user info is stored and device sync has started.
     */
    public interface LoginListener {
        public void success(LoginResult result);
    }

    class QQLoginTask extends AsyncTask<String[], Void, LoginResult> {

        MyProgressDialog myProgressDialog;

        LoginListener mLoginListener;

        public QQLoginTask(LoginListener listener) {
            mLoginListener = listener;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on the UI thread here and dismissed in onPostExecute, whatever
            // the result.
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.logining);
            myProgressDialog.show();
        }

        @Override
        protected LoginResult doInBackground(String[]... params) {
            LoginResult result = null;

            // These writes go to the outer object's fields, which onPostExecute reads back.
            mOpenId = params[0][0];
            nickname = params[0][1];
            picUrl = params[0][2];
            GreeGetSeverTime time = new GreeGetSeverTime(mContext);
            // Login needs the server time: without a 200 time reply no request is sent and result
            // stays null, which is later reported as a network error.
            GreeServerTimeResult timeresult = time.get();
            if (timeresult != null && timeresult.getR() == 200) {

                LoginParam param = new LoginParam();
                param.setUtype("QQ");
                param.setOpenid(mOpenId);
                param.setNname(nickname);
                param.setApi(new APIInfo(timeresult.getTime()));
                // The check value is the MD5 of a fixed prefix, "QQ" and the open id joined with
                // underscores, so it must use the same utype and openid set above.
                param.setDatVc(DecryptUnit.MD5("API_SECRET_PLACEHOLDER" + "_" + "QQ"
                        + "_" + mOpenId));

                HttpPostStringParamAccessor paramAccessor = new HttpPostStringParamAccessor(
                        mContext);
                result = paramAccessor.execute(
                        ApiUrls.getUrl("/App/GetUserTokenByOpenId"),
                        JSON.toJSONString(param), LoginResult.class);

            }

            return result;
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (result == null) {
                CommonUnit.toastShow(mContext, R.string.err_network);
            } else if (result != null && result.getR() == 200) {
                CommonUnit.toastShow(mContext, R.string.login_success);
                // For example, when loginQQ received null at index 1, the name stored is the
                // server's uname.
                if (nickname == null) {
                    nickname = result.getUname();
                }
                // Stored with flag 1 plus the open id and picture URL; the account path uses flag
                // 0 and the shorter overload.
                GreeApplaction.mUserInfoUnit.loginUserInfo(1, result.getUid(),
                        nickname, result.getToken(), result.getAlive(), mOpenId, picUrl);
                Log.i("pm", "QQ:" + picUrl + "");

                GreeDeviceSyncUnit.syncDevice(mContext);
                if (mLoginListener != null) {
                    mLoginListener.success(result);
                }
            } else {
                // result is non-null in this branch, so its code can go to APIErrParse.
                CommonUnit.toastShow(mContext, APIErrParse.parse(mContext, result.getR()));
            }
        }

    }

    class LoginTask extends AsyncTask<String[], Void, LoginResult> {

        MyProgressDialog myProgressDialog;

        LoginListener mLoginListener;

        public LoginTask(LoginListener listener) {
            mLoginListener = listener;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.logining);
            myProgressDialog.show();
        }

        @Override
        protected LoginResult doInBackground(String[]... params) {
            LoginResult result = null;

            String username = params[0][0];
            String psw = params[0][1];

            GreeGetSeverTime time = new GreeGetSeverTime(mContext);
            GreeServerTimeResult timeresult = time.get();
            if (timeresult != null && timeresult.getR() == 200) {
                LoginParam param = new LoginParam();
                // The password is hashed in three steps: MD5 of the password, appended to the
                // plain password and hashed, then the server time appended and hashed again. The
                // sent value therefore changes whenever the server time does.
                param.setPsw(DecryptUnit.MD5(DecryptUnit.MD5(DecryptUnit.MD5(psw)
                        + psw) + timeresult.getTime()));
                param.setUser(username);
                param.setT(timeresult.getTime());
                param.setApi(new APIInfo(timeresult.getTime()));
                // datVc is built from the already hashed password and the same time, so it must
                // come after setPsw.
                param.setDatVc(DecryptUnit.MD5("API_SECRET_PLACEHOLDER" + "_" + param.getUser() + "_"
                        + param.getPsw() + "_" + timeresult.getTime()));

                HttpPostStringParamAccessor paramAccessor = new HttpPostStringParamAccessor(
                        mContext);
                result = paramAccessor.execute(
                        ApiUrls.getUrl("/App/UserLogin"),
                        JSON.toJSONString(param), LoginResult.class);

            }

            return result;
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            super.onPostExecute(result);

            myProgressDialog.dismiss();
            if (result == null) {
                CommonUnit.toastShow(mContext, R.string.err_network);
            } else if (result != null && result.getR() == 200) {
                CommonUnit.toastShow(mContext, R.string.login_success);
                // Account logins are stored with flag 0 and the name the server returns.
                GreeApplaction.mUserInfoUnit.loginUserInfo(0, result.getUid(),
                        result.getUname(),
                        result.getToken(),
                        result.getAlive());
                // Device sync starts only after the user info has been stored.
                GreeDeviceSyncUnit.syncDevice(mContext);
                if (mLoginListener != null) {
                    mLoginListener.success(result);
                }
            } else {
                CommonUnit.toastShow(mContext, APIErrParse.parse(mContext, result.getR()));
            }
        }

    }
}
