/*
 * Stores an automation mode (0, 1 or 2) for each scene in the private "auto" preferences file,
 * keyed by the scene id as text. Scenes never stored read back as DEFAULT.
 */
package com.talveren.smarthome.common;

import android.content.Context;
import android.content.SharedPreferences;

public class AutoUnit {

    private SharedPreferences mAutoHomeUnit;

    public static final int DEFAULT = 0;
    public static final int AUTO_HOME = 1;
    public static final int AUTO_AWAY = 2;


    public AutoUnit(Context context) {
        mAutoHomeUnit = context.getSharedPreferences("auto", Context.MODE_PRIVATE);
    }

    public int autoState(long secenId) {
        return mAutoHomeUnit.getInt(String.valueOf(secenId), DEFAULT);
    }

    public void putAutoState(long secenId, int state) {
        SharedPreferences.Editor editor = mAutoHomeUnit.edit();
        editor.putInt(String.valueOf(secenId), state);
        // commit writes to disk before returning, so a read right after sees the new state.
        editor.commit();
    }


}
