/*
 * At application start, after the common setup, registers the app icon, the HomePageActivity class
 * and the application context with the shared UpdateAPKUtil instance.
 */
package com.talveren.smarthome;

import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.application.UpdateAPKUtil;

public class GreeApplaction extends GreeCommonApplication {
    public void onCreate() {
        super.onCreate();
        UpdateAPKUtil.getInstance().SetIcon(R.drawable.icon);
        UpdateAPKUtil.getInstance().SetClass(HomePageActivity.class);
        UpdateAPKUtil.getInstance().SetContext(this);
    }
}
