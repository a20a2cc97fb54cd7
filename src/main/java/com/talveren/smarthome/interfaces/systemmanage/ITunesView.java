/*
 * Adds to the timer view a way to set a button's text, enabled state and remaining seconds, and to
 * start an activity for result.
 */
package com.talveren.smarthome.interfaces.systemmanage;

/**
 * @Title:ITunesView
 * @Package com.talveren.smarthome.interfaces.systemmanage
 * @Description:
 */
public interface ITunesView extends ISendVerifyView {
    @Override
    void backActivity();

    void setAgainButton(int vcode_agin, Boolean enabled, int countdownSeconds);
    void startActivityResult();
}
