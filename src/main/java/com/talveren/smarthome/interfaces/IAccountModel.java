package com.talveren.smarthome.interfaces;

import com.talveren.common.api.entity.ChangePasswordParamEntity;
import com.talveren.common.api.entity.GetUserInfoResultEntity;
import com.talveren.smarthome.manager.AccountModel;

/**
 * @Title:IAccountModel
 * @Package com.talveren.smarthome.interfaces
 * @Description:用户账户相关接口
 */
public interface IAccountModel {
    //根据不同的账号类型 进行登录操作
    void login(String[] account, int loginType, AccountModel.ResultListener resultListener);

    //验证码相关
    void verifyCode(boolean isPhone, String code,AccountModel.ResultListener resultListener, Object tag);
    //发送验证码
    void sendVerify(boolean isPhone, Object obj, AccountModel.ResultListener resultListener);
    //更改用户信息【邮箱 手机号】
    void UpdateUserInfo(boolean isPhone, Object object, String code, String password,AccountModel.ResultListener resultListener,GetUserInfoResultEntity fromWhereEntity);
    //校验用户信息
    void verifyUserInfo(String mail, Object object, AccountModel.ResultListener resultListener);
    //查询手机号或者邮箱是否可用
    void isCheckAccountAvailable(boolean isPhone, Object object, AccountModel.ResultListener resultListener);
    /**
     * @Des 重新设置用户密码相关接口
     */
    void resetUserPassword(boolean isPhone, Object object, AccountModel.ResultListener resultListener);
    /**
     * @Des 意见反馈
     */
    void feedback(String[] mPersonInfo, AccountModel.ResultListener resultListener);

    /**
     * @Des 加载用户最新信息
     */
    void readUserInfo(AccountModel.ResultListener resultListener);
    //修改用户信息
    void changeUserInfo(ChangePasswordParamEntity changePasswordParamEntity,AccountModel.ResultListener resultListener);
    //退出登录
    void loginOut();

}
