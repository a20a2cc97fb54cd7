/*
 * View contract for a home air conditioner screen, letting a presenter add views and set text,
 * icons, visibility and animations by view id, read a wheel's value, and update or query check
 * state.
 */
package com.talveren.smarthome.interfaces.ac;

import android.view.View;
import android.view.animation.Animation;

import com.talveren.smarthome.interfaces.systemmanage.ICommonView;

/**
 * @Title:IDomesticAcView
 * @Package com.talveren.smarthome.interfaces.ac
 * @Description:
 */
public interface IDomesticAcView extends ICommonView {
    @Override
    void backActivity();

    /**
     * @param viewSet 要添加的视图
     * @Des 添加视图
     */
    void setAddView(View viewSet);

    void setCompoundDrawablesWith(int resId, int value, int res, int i);

    void initTempUnitView();

    void setViewText(int TempView, int CurrentTemperature);

    void setViewVisibility(int id, int visibility);

    int getWheelValue(int wheelId);

    void startAnimation(Animation wind_mantain, int windView);

    void upateCheck(String type);

    Boolean setViewCheck();

}
