package com.talveren.smarthome.common;

import android.content.Context;

import net.tsz.afinal.FinalBitmap;

public class BitMapHelpUnit {
    
    
    private BitMapHelpUnit() {
        
    }
    
    private static FinalBitmap bitmapUtils;
    
    /**
     * Created once from the first caller's context; later contexts are ignored.
     */
    public static FinalBitmap getBitmapUtils(Context context) {
        if(bitmapUtils== null) {
            bitmapUtils = FinalBitmap.create(context);
        }
        return bitmapUtils;
    }
    

}
