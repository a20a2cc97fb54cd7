/*
 * Registration screen contract that opens the next screen, optionally passing the phone parameters
 * and the SMS send result, and sets the phone hint.
 */
package com.talveren.smarthome.interfaces.systemmanage;

import com.talveren.common.api.entity.PhoneRegisterParamEntity;
import com.talveren.common.api.entity.SmsSendResultEntity;

public interface IRegisterView {
    public void startActivity();
    public void startActivity(PhoneRegisterParamEntity mPhoneParam, SmsSendResultEntity resultEntity);
    public void setPhoneNumViewHint(int phone_number_hint);
}
