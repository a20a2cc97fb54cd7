/*
 * Runs the app's account operations against a REST host: password and QQ login, registration by
 * phone or email with verification codes, reading and editing the user profile, password reset and
 * change, and feedback. Each public method starts one inner AsyncTask. The task shows a progress
 * dialog in onPreExecute. In doInBackground it usually fetches the server time and passes it to an
 * API call. In onPostExecute it dismisses the dialog and then either calls a ResultListener or
 * shows a toast. The tasks share mContext, the three API objects, and a few result fields that
 * they overwrite. Email flows depend on call order: SendEmailTask writes the emailId onto the same
 * EmailRegisterParamEntity that EmailVerifyTask later reads.
 */
package com.talveren.smarthome.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.talveren.common.api.GetSeverTimeApi;
import com.talveren.common.api.OperationUserInfoApi;
import com.talveren.common.api.QuestionFeedbackApi;
import com.talveren.common.api.SmsAndEmailCheckApi;
import com.talveren.common.api.entity.APIErrParseEntity;
import com.talveren.common.api.entity.APIInfoEntity;
import com.talveren.common.api.entity.AccounDetailtAvailableResultEntity;
import com.talveren.common.api.entity.AccountAvailableSendEntity;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.api.entity.ChangePasswordParamEntity;
import com.talveren.common.api.entity.EmailFoegetPasswordParamEntity;
import com.talveren.common.api.entity.EmailRegisterParamEntity;
import com.talveren.common.api.entity.EmailSendResultEntity;
import com.talveren.common.api.entity.FoegetPasswordParamEntity;
import com.talveren.common.api.entity.GetUserInfoResultEntity;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.api.entity.LoginResultEntity;
import com.talveren.common.api.entity.PhoneRegisterParamEntity;
import com.talveren.common.api.entity.SmsSendResultEntity;
import com.talveren.common.net.HttpPostStringParamAccessor;
import com.talveren.common.net.JSONAccessor;
import com.talveren.common.protocol.entity.GreeRetInfoEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.common.view.MyProgressDialog;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.interfaces.IAccountModel;
import com.talveren.smarthome.util.device.GreeDeviceSyncApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountModel implements IAccountModel {

    /**
     * Used by every task to create its progress dialog, to show toasts and to build the API and
     * accessor objects.
     */
    private Context mContext;

    // net api
    private SmsAndEmailCheckApi mSmsAndEmailCheckApi;

    /**
     * Built once in the constructor and shared by login, registration, profile edits and password
     * change. GetUserInfoTask builds its own instance instead of using this one.
     */
    private OperationUserInfoApi mOperationUserInfoApi;

    /**
     * Read only by UpdateFeebBackTask.
     */
    private QuestionFeedbackApi mQuestionFeedbackApi;

    /**
     * Written by UpdateUserInfoTask on its phone path from the object passed to execute, then read
     * straight away for the smsId of the code check.
     */
    private SmsSendResultEntity mSmsSendResultEntity;

    /**
     * Starts as an empty entity from the constructor. EmailVerifyTask replaces it with the checked
     * result and copies the emailId onto it. UpdateUserInfoTask's email path overwrites it with
     * its own argument.
     */
    private EmailSendResultEntity mEmailSendResultEntity;

    /**
     * These three fields are written by QQLoginTask.doInBackground from the caller's array and
     * read back in the same task's onPostExecute. They live on the outer object, so each new QQ
     * login replaces them.
     */
    private String mOpenId;
    private String nickname;
    private String picUrl;

    private boolean mRegisterPhone;
    private ExecutorService FULL_TASK_EXECUTOR;

    @Override
    public void login(String[] param, int loginType, ResultListener loginListener) {

        // Only 0 (password login) and 1 (QQ login) are handled. Any other loginType starts no
        // task, so the listener is never called.
        if (loginType == 0) {
            loginGree(param, loginListener);
        } else if (loginType == 1) {
            loginQQ(param, loginListener);
        }
    }

    @Override
    public void sendVerify(boolean mKey, Object emailORphone, ResultListener registListener) {

        // The flag fixes the runtime type: true needs a PhoneRegisterParamEntity and false an
        // EmailRegisterParamEntity, and any other object fails the cast. On success the email task
        // stores the returned emailId on this same entity, so callers must pass that entity again
        // to verifyCode.
        if (mKey) {
            new SendSmsTask(registListener).execute((PhoneRegisterParamEntity) emailORphone);
        } else {
            new SendEmailTask(registListener).execute((EmailRegisterParamEntity) emailORphone);
        }
    }

    /**
     * Every API object receives the REST host string read at construction time. The server-time
     * requests inside each task read getRestApiHost() again on every call.
     */
    public AccountModel(Context context) {
        mContext = context;
        mSmsAndEmailCheckApi = new SmsAndEmailCheckApi(mContext,
                GreeCommonApplication.mSettingUnit.getRestApiHost());
        mOperationUserInfoApi = new OperationUserInfoApi(mContext,
                GreeCommonApplication.mUserInfoUnit, GreeCommonApplication.mSettingUnit
                        .getRestApiHost());
        mQuestionFeedbackApi = new QuestionFeedbackApi(mContext,
                GreeCommonApplication.mUserInfoUnit, GreeCommonApplication.mSettingUnit
                        .getRestApiHost());

        // Non-null from the start; only the email tasks replace it.
        mEmailSendResultEntity = new EmailSendResultEntity();

        FULL_TASK_EXECUTOR = Executors
                .newCachedThreadPool();
    }

    @Override
    public void verifyCode(boolean mRegisterPhone, String verCode, ResultListener verifyListener,
            Object emailORphone) {

        // The parameter shadows the mRegisterPhone field. This path only checks the code. The
        // phone check takes its smsId from the phone entity, and the email check takes the emailId
        // that SendEmailTask wrote on the email entity.
        if (mRegisterPhone) {
            new PhoneVerifyTask(verifyListener, (PhoneRegisterParamEntity) emailORphone)
                    .execute(verCode);
        } else {
            new EmailVerifyTask(verifyListener, (EmailRegisterParamEntity) emailORphone)
                    .execute(verCode);

        }
    }

    @Override
    public void verifyUserInfo(String verCode, Object emailORphone, final ResultListener registListener) {
        // The branch is chosen by the runtime type of emailORphone, not by a flag as in the other
        // methods. EmailVerifyTask reports its own errors with a toast and only ever calls
        // success, so the anonymous listener gets no failure callback from it.
        if (emailORphone instanceof EmailRegisterParamEntity) {
            // The e-mail code is checked first; the account is registered once it matched.
            final EmailRegisterParamEntity emailParam = (EmailRegisterParamEntity) emailORphone;
            new EmailVerifyTask(new ResultListener() {
                @Override
                public void success(Object result) {
                    new EmailRegistWithoutVerifyTask(emailParam, registListener).execute();
                }

                @Override
                public void fail(Object result) {
                }
            }, emailParam).execute(verCode);
            return;
        }

        // Any object that is not an email entity is cast to PhoneRegisterParamEntity.
        // PhoneRegisterTask then checks the code and registers in one background run.
        new PhoneRegisterTask(registListener, (PhoneRegisterParamEntity) emailORphone)
                .execute(verCode);
    }

    @Override
    public void readUserInfo(ResultListener mGetUserInfoListener) {
        // The task reads the user id and token from the shared user-info unit, so a user must
        // already be logged in for the request to identify anyone.
        new GetUserInfoTask(mGetUserInfoListener).execute();
    }

    @Override
    public void resetUserPassword(boolean isPhone, Object EmailParamORphoneParam,
            ResultListener mFoegPassListener) {

        // isPhone decides which entity type the Object is cast to. A mismatch throws
        // ClassCastException before any task starts.
        if (isPhone) {
            new PhoneChangPasswordTask(mFoegPassListener)
                    .execute((FoegetPasswordParamEntity) EmailParamORphoneParam);
        } else {
            new EmailChangPasswordTask(mFoegPassListener)
                    .execute((EmailFoegetPasswordParamEntity) EmailParamORphoneParam);
        }
    }

    @Override
    public void changeUserInfo(ChangePasswordParamEntity mChangePasswordParamEntity,
            ResultListener mChangPasswordListener) {
        // Starts ChangPasswordTask, which sends the entity to modifyUserPw. Despite the method
        // name, it is the password that changes here.
        new ChangPasswordTask(mChangPasswordListener)
                .execute(mChangePasswordParamEntity);
    }

    @Override
    public void UpdateUserInfo(boolean mKey, Object smsSendResult, String mVerCode,
            String userPhone, ResultListener mUpdateUserInfoListener,
            GetUserInfoResultEntity mGetUserInfoResultEntity) {

        // smsSendResult must be an SmsSendResultEntity when mKey is true and an
        // EmailSendResultEntity otherwise. userPhone is the new phone number or email address, and
        // it is written into mGetUserInfoResultEntity only after the server accepts it.
        new UpdateUserInfoTask(mKey, mVerCode, userPhone, mGetUserInfoResultEntity,
                mUpdateUserInfoListener).execute(smsSendResult);

    }

    @Override
    public void feedback(String[] param, ResultListener oUpdateFeebBackListener) {
        // param must hold at least two strings; the task submits param[0] and param[1].
        new UpdateFeebBackTask(oUpdateFeebBackListener).execute(param);

    }

    @Override
    public void isCheckAccountAvailable(boolean key, Object RegisterParm,
            ResultListener isCheckListner) {
        // key true means RegisterParm is a PhoneRegisterParamEntity, false an
        // EmailRegisterParamEntity. If the names are free, the task goes on by itself to send an
        // SMS or to register by email.
        new IsAccountAvailableTask(isCheckListner, key).execute(RegisterParm);
    }

    @Override
    public void loginOut() {
        GreeCommonApplication.mUserInfoUnit.loginOut();
    }

    private void loginGree(String[] param, ResultListener loginListener) {
        new LoginTask(loginListener).execute(param);
    }

    private void loginQQ(String[] param, ResultListener loginListener) {
        new QQLoginTask(loginListener).execute(param);
    }

    /**
     * 校验紧跟注册
     */

    class IsAccountAvailableTask extends
            AsyncTask<Object, Void, AccounDetailtAvailableResultEntity> {

        /**
         * Not called by this task itself: it is handed on to SendSmsTask or
         * EmailRegistWithoutVerifyTask, whichever runs next.
         */
        ResultListener mSMSListener;
        /**
         * Exactly one of these two is set in doInBackground, chosen by key. onPostExecute tells
         * the phone and email paths apart by which one is non-null, so both stay null if the time
         * request fails.
         */
        private PhoneRegisterParamEntity mphoneRegisteParam;
        private EmailRegisterParamEntity memailRegisteParam;
        private MyProgressDialog myProgressDialog;
        private boolean key;

        public IsAccountAvailableTask(ResultListener smsListener, boolean key) {
            mSMSListener = smsListener;
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.registering);
            myProgressDialog.show();

        }

        /**
         * Fetches the server time with a JSONAccessor GET on /App/Time rather than
         * GetSeverTimeApi. If that reply is null or its getR() is not 200, no availability request
         * is sent and null is returned, which onPostExecute shows as a network error.
         */
        @Override
        protected AccounDetailtAvailableResultEntity doInBackground(Object... params) {
            GreeServerTimeResultEntity greeServerTimeResult = null;

            JSONAccessor jsonAccessor = new JSONAccessor(mContext, JSONAccessor.METHOD_GET);

            greeServerTimeResult = jsonAccessor.execute(
                    ApiUrlsEntity.getUrl(GreeCommonApplication.mSettingUnit.getRestApiHost(),
                            "/App/Time"),
                    null, GreeServerTimeResultEntity.class);

            AccounDetailtAvailableResultEntity AccounDetailtAvailableResultEntity = null;
            if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) {
                AccountAvailableSendEntity AccountAvailableSendEntity = new AccountAvailableSendEntity();
                // The availability request carries the server time just fetched inside its api
                // info.
                AccountAvailableSendEntity.setApi(new APIInfoEntity(greeServerTimeResult.getTime()));
                if (key == true) {
                    mphoneRegisteParam = (PhoneRegisterParamEntity) params[0];
                    AccountAvailableSendEntity.setUname(mphoneRegisteParam.getUname());
                    AccountAvailableSendEntity.setTel(mphoneRegisteParam.getTel());
                    AccountAvailableSendEntity.setEmail("");
                    // The check value is the MD5 of the fixed prefix, uname, tel and email joined
                    // by "_", with the unused contact left empty. For uname "bob" and tel "123"
                    // the hashed text ends in "_bob_123_".
                    AccountAvailableSendEntity
                            .setDatVc(DecryptUtil.MD5("SIGN_KEY_PLACEHOLDER" + "_"
                                    + mphoneRegisteParam.getUname() + "_"
                                    + mphoneRegisteParam.getTel() + "_"));
                } else {
                    memailRegisteParam = (EmailRegisterParamEntity) params[0];

                    AccountAvailableSendEntity.setUname(memailRegisteParam.getUname());
                    AccountAvailableSendEntity.setEmail(memailRegisteParam.getEmail());
                    AccountAvailableSendEntity.setTel("");
                    AccountAvailableSendEntity.setDatVc(DecryptUtil.MD5("SIGN_KEY_PLACEHOLDER"
                            + "_" + memailRegisteParam.getUname() + "__"
                            + memailRegisteParam.getEmail()));

                }
                HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(
                        mContext);
                // The entity is serialized with fastjson and posted as a string body. The reply is
                // parsed into an AccounDetailtAvailableResultEntity, and may be null.
                AccounDetailtAvailableResultEntity = postAccessor.execute(
                        ApiUrlsEntity.getUrl(GreeCommonApplication.mSettingUnit.getRestApiHost(),
                                "/App/IsAccountDetailAvailable"),
                        JSON.toJSONString(AccountAvailableSendEntity),
                        AccounDetailtAvailableResultEntity.class);
            }

            return AccounDetailtAvailableResultEntity;
        }

        @Override
        protected void onPostExecute(AccounDetailtAvailableResultEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // The user name is checked first, then the phone number or email address. Each refusal
            // only shows a toast and the listener is not called. On the phone path the caller's
            // success later receives an SmsSendResultEntity. On the email path it receives a
            // LoginResultEntity, because the account is registered with no code sent.
            if (result != null && result.getR() == 200) {
                if (result.getIsUnameAvailable()) {
                    if (mphoneRegisteParam != null) {
                        if (result.getIsTelAvailable()) {
                            new SendSmsTask(mSMSListener).execute(mphoneRegisteParam);
                        } else {
                            CommonUtil.toastShow(mContext, R.string.Phone_num_existed);
                        }

                    }
                    if (memailRegisteParam != null) {
                        if (result.getIsEmailAvailable()) {
                            // The email account is registered here straight away, without the code
                            // check that verifyUserInfo performs.
                            new EmailRegistWithoutVerifyTask(memailRegisteParam, mSMSListener)
                                    .execute();
                        } else {
                            CommonUtil.toastShow(mContext, R.string.Email_num_existed);
                        }
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.Uname_existed);
                }
            } else {
                if (result == null) {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                } else {
                    CommonUtil.toastShow(mContext,
                            APIErrParseEntity.parse(mContext, result.getR()));
                }
            }
        }
    }

    /**
     * Asks the server to send a verification SMS to the entity's phone number.
     */
    class SendSmsTask extends AsyncTask<PhoneRegisterParamEntity, Void, SmsSendResultEntity> {

        ResultListener mSMSListener;
        private MyProgressDialog myProgressDialog;
        private PhoneRegisterParamEntity phoneRegisterParamEntity;

        public SendSmsTask(ResultListener smsListener) {
            mSMSListener = smsListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.get_phone_verifition_code);
            myProgressDialog.show();
        }

        @Override
        protected SmsSendResultEntity doInBackground(
                PhoneRegisterParamEntity... phoneRegisterParamEntity) {
            this.phoneRegisterParamEntity = phoneRegisterParamEntity[0];

            // The time reply may be null; it is passed to sendSms as it is.
            GreeServerTimeResultEntity greeServerTimeResult = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost()).get();

            return mSmsAndEmailCheckApi.sendSms(
                    phoneRegisterParamEntity[0].getTel(), greeServerTimeResult);

        }

        @Override
        protected void onPostExecute(SmsSendResultEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // The listener gets the SmsSendResultEntity. Unlike SendEmailTask, this task does not
            // copy the returned id onto the phone entity, yet PhoneVerifyTask and
            // PhoneRegisterTask read getSmsId() from that entity.
            if (result != null && result.getR() == 200) {
                mSMSListener.success(result);
            } else {
                if (result == null) {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                } else {
                    CommonUtil.toastShow(mContext,
                            APIErrParseEntity.parse(mContext, result.getR()));
                }
            }

        }

    }

    /**
     * Asks the server to send a verification code to the entity's email address.
     */
    class SendEmailTask extends AsyncTask<EmailRegisterParamEntity, Void, EmailSendResultEntity> {

        ResultListener mEMAILListener;
        private MyProgressDialog myProgressDialog;
        private EmailRegisterParamEntity emailRegisterParamEntity;

        public SendEmailTask(ResultListener emailListener) {
            mEMAILListener = emailListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.get_phone_verifition_code);
            myProgressDialog.show();
        }

        @Override
        protected EmailSendResultEntity doInBackground(EmailRegisterParamEntity... params) {
            // Keeps the caller's entity so onPostExecute can write the emailId back onto it.
            this.emailRegisterParamEntity = params[0];
            GreeServerTimeResultEntity greeServerTimeResult = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost()).get();

            return mSmsAndEmailCheckApi.sendEmail(params[0].getEmail(), greeServerTimeResult);
        }

        @Override
        protected void onPostExecute(EmailSendResultEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (result != null && result.getR() == 200) {
                // This write is how the emailId reaches EmailVerifyTask and
                // EmailRegistWithoutVerifyTask, provided the caller reuses the same entity.
                emailRegisterParamEntity.setEmailId(result.getEmailId());
                mEMAILListener.success(result);
            } else {
                if (result == null) {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                } else {
                    CommonUtil.toastShow(mContext,
                            APIErrParseEntity.parse(mContext, result.getR()));
                }
            }

        }

    }

    /**
     * Registers an email account without checking a code and, if the reply includes an email, logs
     * the user in. It is the only task here that calls ResultListener.fail.
     */
    public class EmailRegistWithoutVerifyTask extends AsyncTask<Void, Void, LoginResultEntity> {

        private EmailRegisterParamEntity emailRegisParam;

        private ResultListener resultListener;

        private GreeRetInfoEntity mVerifyResult;

        private MyProgressDialog myProgressDialog;

        public EmailRegistWithoutVerifyTask(EmailRegisterParamEntity emailRegisParam,
                ResultListener resultListener) {
            this.emailRegisParam = emailRegisParam;
            this.resultListener = resultListener;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.get_phone_verifition_code);
            myProgressDialog.show();
        }

        @Override
        protected LoginResultEntity doInBackground(Void... params) {
            GetSeverTimeApi getServerTime = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost());
            GreeServerTimeResultEntity greeServerTimeResult = getServerTime.get();
            // Unlike most tasks, this one stops when the time reply is null. It returns null,
            // which onPostExecute reports as a network error without calling the listener.
            if (greeServerTimeResult == null) {
                return null;
            }
            // Writes the api info onto the caller's entity itself, so the entity now carries this
            // request's server time.
            emailRegisParam.setApi(new APIInfoEntity(greeServerTimeResult.getTime()));
            return mOperationUserInfoApi.registerByEmail(emailRegisParam, greeServerTimeResult);
        }

        @Override
        protected void onPostExecute(LoginResultEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // A null result gives a toast only. A result whose getR() is not 200 goes to
            // fail(result), and 200 goes to success(result).
            if (result == null) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            } else if (result != null && result.getR() == 200) {
                // The email and the login are saved only when the reply includes an email. Device
                // sync and success run in either case. The login uses the user name from the
                // request; 0 is the same type value LoginTask passes, and QQLoginTask passes 1.
                if (result.getEmail() != null) {
                    GreeCommonApplication.mUserInfoUnit.saveUserEmail(result.getUname(),
                            result.getEmail());
                    GreeCommonApplication.mUserInfoUnit.loginUserInfo(0, result.getUid(),
                            emailRegisParam.getUname(), result.getToken(), result.getAlive());
                }

                GreeDeviceSyncApi.syncDevice(mContext);

                resultListener.success(result);
            } else {
                resultListener.fail(result);
            }
        }
    }

    /**
     * Checks an email code against the emailId stored on the registration entity. Errors are
     * reported by toast only.
     */
    class EmailVerifyTask extends AsyncTask<String, Void, EmailSendResultEntity> {

        private Context mcontext;

        private ResultListener mresultListener;

        private MyProgressDialog myProgressDialog;

        EmailRegisterParamEntity mEmailRegisterParam;

        public EmailVerifyTask(ResultListener resultListener,
                EmailRegisterParamEntity emailRegisterParam) {
            mresultListener = resultListener;
            mEmailRegisterParam = emailRegisterParam;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.registering);
            myProgressDialog.show();
        }

        @Override
        protected EmailSendResultEntity doInBackground(String... params) {
            GreeServerTimeResultEntity greeServerTimeResult = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost()).get();

            // params[0] is the code typed by the user. The emailId must already have been set by
            // SendEmailTask, or the check is sent with whatever id the entity holds.
            return mSmsAndEmailCheckApi.checkEmailCode(params[0],
                    mEmailRegisterParam.getEmailId(), greeServerTimeResult);

        }

        @Override
        protected void onPostExecute(EmailSendResultEntity result) {
            super.onPostExecute(result);

            myProgressDialog.dismiss();
            // A null result is shown as a network error. A result whose getR() is not 200 is
            // parsed into an error text. Only a 200 result goes on to the listener.
            if (result == null) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            } else if (result.getR() != 200) {
                CommonUtil.toastShow(mContext,
                        APIErrParseEntity.parse(mContext, result.getR()));
            } else if (result != null && result.getR() == 200) {
                // With a null listener even a successful check changes nothing, and the shared
                // mEmailSendResultEntity keeps its old value.
                if (mresultListener != null) {
                    // The shared field now holds the checked result with the request's emailId
                    // copied in, so later code can use both from one object.
                    mEmailSendResultEntity = result;
                    mEmailSendResultEntity.setEmailId(mEmailRegisterParam.getEmailId());
                    mresultListener.success(result);
                }
            }

        }

    }

    /**
     * Checks an SMS code against the smsId stored on the phone entity and hands the result to the
     * listener. It does not register the account.
     */
    class PhoneVerifyTask extends AsyncTask<String, Void, SmsSendResultEntity> {

        private PhoneRegisterParamEntity phoneRegisterParam;

        private ResultListener mresultListener;

        private MyProgressDialog myProgressDialog;

        private GreeServerTimeResultEntity greeServerTimeResult;

        public PhoneVerifyTask(ResultListener resultListener,
                PhoneRegisterParamEntity phoneRegisterParam) {
            this.phoneRegisterParam = phoneRegisterParam;
            mresultListener = resultListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.registering);
            myProgressDialog.show();
        }

        @Override
        protected SmsSendResultEntity doInBackground(String... params) {

            // Kept in a field, although only doInBackground reads it.
            greeServerTimeResult = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost()).get();

            return mSmsAndEmailCheckApi.checkPhoneCode(params[0],
                    phoneRegisterParam.getSmsId(), greeServerTimeResult);

        }

        @Override
        protected void onPostExecute(SmsSendResultEntity result) {
            super.onPostExecute(result);

            myProgressDialog.dismiss();
            // A null reply shows a network error, a 200 reply goes to the listener, and any other
            // value is parsed into a toast.
            if (result == null) {
                if (result == null) {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                } else {
                    CommonUtil.toastShow(mContext,
                            APIErrParseEntity.parse(mContext, result.getR()));
                }
            } else if (result != null && result.getR() == 200) {
                if (mresultListener != null) {
                    // Copies the request's smsId onto the result. A receiver such as
                    // UpdateUserInfoTask, which reads getSmsId() from the SmsSendResultEntity it
                    // is given, can then use that id.
                    result.setSmsId(phoneRegisterParam.getSmsId());
                    mresultListener.success(result);
                }
            } else {
                CommonUtil.toastShow(mContext,
                        APIErrParseEntity.parse(mContext, result.getR()));
            }

        }

    }

    /**
     * Checks the SMS code and registers by phone in one background run, then stores the login and
     * syncs devices.
     */
    class PhoneRegisterTask extends AsyncTask<String, Void, LoginResultEntity> {

        private GreeServerTimeResultEntity greeServerTimeResult;

        private GreeRetInfoEntity mVerifyResult;

        private MyProgressDialog myProgressDialog;

        private PhoneRegisterParamEntity mphoneRegisterParam;

        private ResultListener mphoneListener;

        private String phoneVerifyCode;

        public PhoneRegisterTask(ResultListener phoneListener,
                PhoneRegisterParamEntity phoneRegisterParam) {
            mphoneListener = phoneListener;
            mphoneRegisterParam = phoneRegisterParam;
        }

        @Override
        protected LoginResultEntity doInBackground(String... params) {

            // A fresh server time is fetched before each of the two requests, so each request
            // carries its own time.
            greeServerTimeResult = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost()).get();

            phoneVerifyCode = params[0];
            // The check result is not inspected here. It is passed whole to registerByPhone, and
            // onPostExecute reads it again to explain a null registration result.
            mVerifyResult = mSmsAndEmailCheckApi.checkPhoneCode(phoneVerifyCode,
                    mphoneRegisterParam.getSmsId(), greeServerTimeResult);

            greeServerTimeResult = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost()).get();

            return mOperationUserInfoApi.registerByPhone(mphoneRegisterParam, mVerifyResult,
                    greeServerTimeResult);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.registering);
            myProgressDialog.show();
        }

        @Override
        protected void onPostExecute(LoginResultEntity result) {
            super.onPostExecute(result);

            myProgressDialog.dismiss();
            // A null registration result shows a network error when the code check was also null
            // or had a getR() of 200. Otherwise the check's own value is parsed into the toast, so
            // a rejected code is shown as such and not as a network error.
            if (result == null) {
                if (mVerifyResult == null || mVerifyResult.getR() == 200) {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                } else {
                    CommonUtil.toastShow(mContext,
                            APIErrParseEntity.parse(mContext, mVerifyResult.getR()));
                }
            } else if (result != null && result.getR() == 200) {
                // The login uses the user name from the request entity with the uid, token and
                // alive value from the reply, then syncs devices before telling the listener.
                GreeCommonApplication.mUserInfoUnit.loginUserInfo(0, result.getUid(),
                        mphoneRegisterParam.getUname(), result.getToken(), result.getAlive());

                GreeDeviceSyncApi.syncDevice(mContext);

                if (mphoneListener != null) {
                    mphoneListener.success(result);
                }
            } else {
                CommonUtil.toastShow(mContext,
                        APIErrParseEntity.parse(mContext, result.getR()));
            }

        }

    }

    /**
     * 修改个人信息
     */

    class UpdateUserInfoTask extends AsyncTask<Object, Void, GreeRetInfoEntity> {

        private MyProgressDialog myProgressDialog;

        private String mVerCodeValue;

        private boolean mRegisterPhone;

        private String userPhone;

        private GetUserInfoResultEntity mGetUserInfoResult;

        ResultListener mUpdateUserInfoListener;

        private ResultListener mResultListener;

        private GreeRetInfoEntity mVerifyResult;

        private SmsSendResultEntity SmsId;

        /**
         * userPhone holds the new phone number or the new email address, depending on
         * mRegisterPhone.
         */
        public UpdateUserInfoTask(boolean mRegisterPhone, String mVerCode, String userPhone,
                GetUserInfoResultEntity GetUserInfoResultEntity, ResultListener resultListener) {
            mVerCodeValue = mVerCode;
            mGetUserInfoResult = GetUserInfoResultEntity;
            mResultListener = resultListener;
            this.userPhone = userPhone;
            this.mRegisterPhone = mRegisterPhone;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.submitting);
            myProgressDialog.show();
        }

        @Override
        protected GreeRetInfoEntity doInBackground(Object... smsSendResult) {
            // The first time reply is used for the code check. The second request below fetches a
            // new one for the profile change.
            GreeServerTimeResultEntity greeServerTimeResult = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost()).get();

            if (mRegisterPhone) {// 验证手机修改
                // The argument is stored in the outer shared field, and its smsId is used both for
                // the code check and for modifyUserInfo.
                mSmsSendResultEntity = (SmsSendResultEntity) smsSendResult[0];

                // The code check result is kept in a field because onPostExecute decides its
                // message from it before it looks at the modify result.
                mVerifyResult = mSmsAndEmailCheckApi.checkPhoneCode(mVerCodeValue,
                        mSmsSendResultEntity.getSmsId(), greeServerTimeResult);

                greeServerTimeResult = new GetSeverTimeApi(mContext,
                        GreeCommonApplication.mSettingUnit.getRestApiHost()).get();

                return mOperationUserInfoApi.modifyUserInfo(mRegisterPhone, userPhone,
                        mSmsSendResultEntity.getSmsId(), mGetUserInfoResult, greeServerTimeResult,
                        mVerifyResult);
            } else {

                // Email counterpart: the argument replaces the outer mEmailSendResultEntity, and
                // its emailId is used for both requests.
                mEmailSendResultEntity = (EmailSendResultEntity) smsSendResult[0];

                mVerifyResult = mSmsAndEmailCheckApi.checkEmailCode(mVerCodeValue,
                        mEmailSendResultEntity.getEmailId(), greeServerTimeResult);

                greeServerTimeResult = new GetSeverTimeApi(mContext,
                        GreeCommonApplication.mSettingUnit.getRestApiHost()).get();

                return mOperationUserInfoApi.modifyUserInfo(mRegisterPhone, userPhone,
                        mEmailSendResultEntity.getEmailId(), mGetUserInfoResult, greeServerTimeResult, mVerifyResult);

            }

        }

        @Override
        protected void onPostExecute(GreeRetInfoEntity result) {
            super.onPostExecute(result);

            myProgressDialog.dismiss();
            // The code check is judged first. A null check result or one whose getR() is not 200
            // is reported even though modifyUserInfo has already run, and only a good check leads
            // on to the modify result.
            if (mVerifyResult == null) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            } else {
                if (mVerifyResult.getR() != 200) {
                    CommonUtil
                            .toastShow(mContext,
                                    APIErrParseEntity.parse(mContext, mVerifyResult.getR()));

                } else {
                    // Logs the modify reply as fastjson text, null included, before it is checked.
                    LogUtil.e("pm", "moduser info result:" + JSON.toJSONString(result));
                    if (result == null) {
                        CommonUtil.toastShow(mContext, R.string.err_network);
                    } else if (result.getR() == 200) {
                        // The caller's profile entity is updated in place with the new value, so
                        // the listener gets the edited entity without reloading it.
                        if (mRegisterPhone) {
                            mGetUserInfoResult.setTel(userPhone);
                        } else {
                            mGetUserInfoResult.setEmail(userPhone);
                        }

                        mResultListener.success(mGetUserInfoResult);
                    } else {
                        CommonUtil.toastShow(mContext,
                                APIErrParseEntity.parse(mContext, result.getR()));
                    }

                }

            }

        }

    }

    /**
     * Submits two feedback strings and toasts on success before calling the listener.
     */
    private class UpdateFeebBackTask extends AsyncTask<String[], Void, GreeRetInfoEntity> {

        private MyProgressDialog myProgressDialog;

        private ResultListener updateFeebBackListener;

        public UpdateFeebBackTask(ResultListener oUpdateFeebBackListener) {
            updateFeebBackListener = oUpdateFeebBackListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.submitting);
            myProgressDialog.show();
        }

        @Override
        protected GreeRetInfoEntity doInBackground(String[]... feedbacks) {

            GetSeverTimeApi mGetSeverTimeApi = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost());
            // The server-time reply is not kept; submitFeedback receives only the two strings.
            mGetSeverTimeApi.get();
            // feedbacks[0] is the array given to feedback(), and its first two elements are sent
            // in order.
            return mQuestionFeedbackApi.submitFeedback(feedbacks[0][0], feedbacks[0][1]);
        }

        @Override
        protected void onPostExecute(GreeRetInfoEntity result) {
            super.onPostExecute(result);

            myProgressDialog.dismiss();
            if (result == null) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            } else if (result != null && result.getR() == 200) {
                CommonUtil.toastShow(mContext, R.string.submit_success);
                updateFeebBackListener.success(result);
            } else {
                CommonUtil.toastShow(mContext,
                        APIErrParseEntity.parse(mContext, result.getR()));
            }

        }

    }

    /**
     * Qq登录
     */

    class QQLoginTask extends AsyncTask<String[], Void, LoginResultEntity> {

        ResultListener mLoginListener;

        MyProgressDialog myProgressDialog;

        public QQLoginTask(ResultListener loginListener) {
            mLoginListener = loginListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.logining);
            myProgressDialog.show();
        }

        @Override
        protected LoginResultEntity doInBackground(String[]... params) {
            // params[0] must hold openId, nickname and picture URL in that order, so an array
            // shorter than three throws here.
            mOpenId = params[0][0];

            nickname = params[0][1];

            picUrl = params[0][2];

            GreeServerTimeResultEntity greeServerTimeResult = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost()).get();

            // Only the openId and nickname go to the server; picUrl is kept for the local login
            // record.
            return mOperationUserInfoApi.QQLogin(mOpenId, nickname, greeServerTimeResult);
        }

        @Override
        protected void onPostExecute(LoginResultEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();

            LogUtil.i(LogUtil.LOGIN,
                    "qqlogin result:" + (result == null ? null : result.getR()));
            if (result == null) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            } else if (result != null && result.getR() == 200) {
                CommonUtil.toastShow(mContext, R.string.login_success);
                // When the caller gave no nickname, the user name from the reply is used and
                // written back to the shared field.
                if (nickname == null) {
                    nickname = result.getUname();
                }

                // Type 1 marks a QQ login. Unlike the type 0 call, this overload also stores the
                // openId and picture URL.
                GreeCommonApplication.mUserInfoUnit.loginUserInfo(1, result.getUid(), nickname,
                        result.getToken(), result.getAlive(), mOpenId, picUrl);

                GreeDeviceSyncApi.syncDevice(mContext);

                if (mLoginListener != null) {
                    mLoginListener.success(result);
                }
            } else {
                CommonUtil.toastShow(mContext,
                        APIErrParseEntity.parse(mContext, result.getR()));
            }

        }
    }

    /**
     * 普通登录
     */

    class LoginTask extends AsyncTask<String[], Void, LoginResultEntity> {

        ResultListener mLoginListener;

        MyProgressDialog myProgressDialog;

        /**
         * Set in doInBackground and read in onPostExecute. It is the same object that arrives
         * there as result.
         */
        LoginResultEntity loginResult;

        public LoginTask(ResultListener loginListener) {
            mLoginListener = loginListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.logining);
            myProgressDialog.show();
        }

        @Override
        protected LoginResultEntity doInBackground(String[]... params) {
            // params[0] must hold the user name at index 0 and the password at index 1.
            String userName = params[0][0];
            String password = params[0][1];

            GreeServerTimeResultEntity greeServerTimeResult = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost()).get();
            // Logs the server-time reply as fastjson text, which may be "null".
            LogUtil.i(LogUtil.LOGIN, "####get server time=" + JSON.toJSONString(greeServerTimeResult));
            loginResult = mOperationUserInfoApi.userLogin(userName, password, greeServerTimeResult);
            LogUtil.i(LogUtil.LOGIN, "login result =" + (loginResult == null ? null : loginResult.getR()));
            
            return loginResult;
        }

        @Override
        protected void onPostExecute(LoginResultEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (result == null) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            } else if (result != null && result.getR() == 200) {
                CommonUtil.toastShow(mContext, R.string.login_success);

                // The email is saved under the user name from the reply, and only when the reply
                // includes one.
                if (result.getEmail() != null) {
                    GreeCommonApplication.mUserInfoUnit.saveUserEmail(result.getUname(),
                            result.getEmail());
                }

                // Unlike the registration tasks, the stored user name comes from the server reply,
                // not from what the user typed.
                GreeCommonApplication.mUserInfoUnit.loginUserInfo(0, loginResult.getUid(),
                        loginResult.getUname(), loginResult.getToken(), loginResult.getAlive());

                GreeDeviceSyncApi.syncDevice(mContext);

                if (mLoginListener != null) {
                    mLoginListener.success(result);
                }
            } else {
                CommonUtil.toastShow(mContext,
                        APIErrParseEntity.parse(mContext, result.getR()));
            }
        }

    }

    /**
     * Loads the profile of the user currently stored in the user-info unit.
     */
    private class GetUserInfoTask extends
            AsyncTask<Void, Void, GetUserInfoResultEntity> {

        private MyProgressDialog myProgressDialog;

        ResultListener mGetUserInfoListener;

        public GetUserInfoTask(ResultListener resultListener) {
            mGetUserInfoListener = resultListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.get_user_info);
            myProgressDialog.show();
        }

        @Override
        protected GetUserInfoResultEntity doInBackground(Void... params) {
            GreeServerTimeResultEntity greeServerTimeResult = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost()).get();

            // A new OperationUserInfoApi is built on each run, so it uses the host current at that
            // moment, with the stored user id and token.
            return new OperationUserInfoApi(mContext, GreeCommonApplication.mUserInfoUnit,
                    GreeCommonApplication.mSettingUnit.getRestApiHost()).getUserInfo(
                    GreeCommonApplication.mUserInfoUnit.getUserId(),
                    GreeCommonApplication.mUserInfoUnit.getUserToken(), greeServerTimeResult);

        }

        @Override
        protected void onPostExecute(GetUserInfoResultEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();

            if (result == null) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            } else if (result != null && result.getR() == 200) {
                if (mGetUserInfoListener != null) {
                    mGetUserInfoListener.success(result);
                }
            } else {
                CommonUtil.toastShow(mContext,
                        APIErrParseEntity.parse(mContext, result.getR()));
            }
        }
    }

    /**
     * Sends a password change for the logged-in user and toasts on success before it calls the
     * listener.
     */
    class ChangPasswordTask extends AsyncTask<ChangePasswordParamEntity, Void, GreeRetInfoEntity> {

        private MyProgressDialog myProgressDialog;

        ResultListener mChangPasswordListener;

        public ChangPasswordTask(ResultListener resultListener) {

            mChangPasswordListener = resultListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.changge_password);
            myProgressDialog.show();
        }

        @Override
        protected GreeRetInfoEntity doInBackground(ChangePasswordParamEntity... params) {
            GreeServerTimeResultEntity greeServerTimeResult = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost()).get();
            return mOperationUserInfoApi.modifyUserPw(params[0], greeServerTimeResult);
        }

        @Override
        protected void onPostExecute(GreeRetInfoEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (result == null) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            } else if (result != null && result.getR() == 200) {
                CommonUtil.toastShow(mContext, R.string.changge_success);
                mChangPasswordListener.success(result);
            } else {
                CommonUtil.toastShow(mContext,
                        APIErrParseEntity.parse(mContext, result.getR()));
            }
        }
    }

    /**
     * Resets the password with an SMS-based entity. Success shows no toast and only calls the
     * listener, if there is one.
     */
    class PhoneChangPasswordTask extends
            AsyncTask<FoegetPasswordParamEntity, Void, GreeRetInfoEntity> {

        private MyProgressDialog myProgressDialog;

        private ResultListener mresultListener;

        public PhoneChangPasswordTask(ResultListener resultListener) {

            mresultListener = resultListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.changge_password);
            myProgressDialog.show();
        }

        @Override
        protected GreeRetInfoEntity doInBackground(FoegetPasswordParamEntity... params) {

            GreeServerTimeResultEntity greeServerTimeResult = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost()).get();

            return mSmsAndEmailCheckApi.changPasswordBySms(params[0], greeServerTimeResult);
        }

        @Override
        protected void onPostExecute(GreeRetInfoEntity result) {
            super.onPostExecute(result);

            myProgressDialog.dismiss();
            if (result == null) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            } else if (result != null && result.getR() == 200) {
                if (mresultListener != null) {
                    mresultListener.success(result);
                }
            } else {
                CommonUtil.toastShow(mContext,
                        APIErrParseEntity.parse(mContext, result.getR()));
            }

        }

    }

    /**
     * Email counterpart of PhoneChangPasswordTask, calling changPasswordByEmail with the same
     * result handling.
     */
    class EmailChangPasswordTask extends
            AsyncTask<EmailFoegetPasswordParamEntity, Void, GreeRetInfoEntity> {

        private MyProgressDialog myProgressDialog;

        private ResultListener mresultListener;

        public EmailChangPasswordTask(ResultListener resultListener) {

            mresultListener = resultListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.changge_password);
            myProgressDialog.show();
        }

        @Override
        protected GreeRetInfoEntity doInBackground(EmailFoegetPasswordParamEntity... params) {
            GreeServerTimeResultEntity greeServerTimeResult = new GetSeverTimeApi(mContext,
                    GreeCommonApplication.mSettingUnit.getRestApiHost()).get();

            return mSmsAndEmailCheckApi.changPasswordByEmail(params[0], greeServerTimeResult);
        }

        @Override
        protected void onPostExecute(GreeRetInfoEntity result) {
            super.onPostExecute(result);

            myProgressDialog.dismiss();
            if (result == null) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            } else if (result != null && result.getR() == 200) {
                if (mresultListener != null) {
                    mresultListener.success(result);
                }
            } else {
                CommonUtil.toastShow(mContext,
                        APIErrParseEntity.parse(mContext, result.getR()));
            }

        }

    }

    /**
     * Callback for every task, always run on the UI thread from onPostExecute. What success
     * receives depends on the task: SmsSendResultEntity, EmailSendResultEntity, LoginResultEntity,
     * GetUserInfoResultEntity or GreeRetInfoEntity. Only EmailRegistWithoutVerifyTask calls fail;
     * the other tasks report errors with a toast.
     */
    public interface ResultListener {
        void success(Object result);

        void fail(Object result);
    }

}
