/*
 * Keeps one int auto mode per scene in the private "auto" preferences, keyed by the scene id as a
 * decimal string.
 */
package com.talveren.smarthome.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AutoUtil {

    public static final int DEFAULT = 0;
    public static final int AUTO_HOME = 1;
    public static final int AUTO_AWAY = 2;
    private SharedPreferences mAutoHomeUnit;

    public AutoUtil(Context context){
        mAutoHomeUnit = context.getSharedPreferences("auto", Context.MODE_PRIVATE);
    }
    
    public int autoState(long secenId){
        // A scene with no stored value reads as DEFAULT (0).
        return  mAutoHomeUnit.getInt(String.valueOf(secenId), DEFAULT);
    }
    public void putAutoState(long secenId, int value){
        SharedPreferences.Editor editor = mAutoHomeUnit.edit();
        editor.putInt(String.valueOf(secenId), value);
        // commit writes synchronously, so a following autoState sees the new value.
        editor.commit();
    }
}
