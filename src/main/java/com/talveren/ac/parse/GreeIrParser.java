package com.talveren.ac.parse;

import android.os.Build;

/**
 *
 * Parsing Gree ir data
 */
public class GreeIrParser {
    private GreeIrParser() {}
    private static GreeIrParser mGreeIrParser = null;

    public static GreeIrParser getInstance() {
        if (mGreeIrParser == null){
            mGreeIrParser = new GreeIrParser();
        }
        return mGreeIrParser;
    }
    static {
        // Same library as GreeAcParse; loading it again from the same class loader has no further
        // effect.
        System.loadLibrary("GreeAcParse");
    }

    /**
     *  Parsing Gree ir data of no timer Commands
     * @param bean
     * @return
     */
    public int[] setNoTimerCommand(Object bean) {
        // The recoverBug flag depends on the running device, so the output can differ by device.
        return setNoTimerCommand(bean, isBugVersion());
    }

    /**
     * Judging The Current Version Is Gree Air Conditioner Bug Version Or Not
     * @return
     */
    public static boolean isBugVersion(){
        try {
            // split takes a regex, so the dot is escaped; "4.4.2" gives [4, 4, 2].
            String[] releses = Build.VERSION.RELEASE.split("\\.");
            // The first brand needs SDK 19 and a last release part of at most 2; the second
            // matches any version.
            if((("samsung".equals(Build.BRAND.toLowerCase()) && Build.VERSION.SDK_INT == 19 && Integer.parseInt(releses[releses.length-1]) <= 2)) ||( ("gree".equals(Build.BRAND.toLowerCase())))){
                return true;
            } else {
                return false;
            }
        } catch (Exception e)   {
            return false;
        }
    }

    public native int[] setNoTimerCommand(Object bean, boolean recoverBug);

}
