/*
 * Login screen contract that adds password field hint and input type updates, access to its
 * Activity, closing itself, and delivery of the login result.
 */
package com.talveren.smarthome.interfaces.systemmanage;

import android.app.Activity;

import com.talveren.common.api.entity.LoginResultEntity;

public interface ILoginView extends ICommonView {

    /**
     * @param hint --表示更新文本框内容
     * @Des
     */
    void SetPasswordView(int hint, int inputType);

    Activity getActivity();

    /**
     * @Des 结束当前Activity
     */
    void finishActivity();

    void setResult(LoginResultEntity loginResultEntity);
}
