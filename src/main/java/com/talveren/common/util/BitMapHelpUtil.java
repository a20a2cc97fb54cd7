package com.talveren.common.util;

import android.content.Context;

import net.tsz.afinal.FinalBitmap;

public class BitMapHelpUtil {
    
    
    private BitMapHelpUtil() {
        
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
