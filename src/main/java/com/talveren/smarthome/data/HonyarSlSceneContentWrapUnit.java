package com.talveren.smarthome.data;

import com.norvidor.ms3jni.HonyarSlconfig;

public class HonyarSlSceneContentWrapUnit {
    //生成action 总的是一个int64


    public static long  put(HonyarSlconfig mSlconfig) {
        // Bit 0 holds power, bit 1 the tiny lamp, bit 2 the color lamp, then four 9-bit fields
        // start at bit 3; get reverses this. Fields are added, not masked, so each must fit its
        // width (flags 0 or 1, others 0 to 511) or it carries into the next field. The long casts
        // matter because saturation ends at bit 38, past an int. Example: power 1, color lamp 1
        // and light 100 give 1 + 4 + 800 = 805.
        long action = 0;

        //power state 占有1位 开－1＝001 关-0=000
        action = action + mSlconfig.powerState; //第1位

        //tiny 占有1位 开－1＝001 关-0=000
        action = action + ((long)mSlconfig.tinyLampState << 1); //第2位

        //color lamp 占有1位 开－1＝001 关-0=000
        action = action + ((long)mSlconfig.colorLampState << 2); //第3位

        //light 9位
        action = action + ((long)mSlconfig.light << 3); //第4 - 12位

        //tem 9位
        action = action + ((long)mSlconfig.tem << 12); //第13 - 21位

        //color 9位
        action = action + ((long)mSlconfig.color << 21); //第22 - 30位

        //saturation 9位
        action = action + ((long)mSlconfig.saturation << 30); //第31 - 39位

        return action;
    }

    public static HonyarSlconfig get(long action){
        HonyarSlconfig mSlconfig  =  new  HonyarSlconfig();

        //power state 第一位 占有1位
         mSlconfig.powerState = (int)(action&1L);

        //tiny  第2位 占有1位
        mSlconfig.tinyLampState = (int)((action>>1)&1L);

        //color lamp 第3位 占有1位
        mSlconfig.colorLampState = (int)((action>>2)&1L);

        //light 第4 - 12位 9位
        mSlconfig.light = (int)((action>>3)&0x1FF);

        //tem 第13 - 21位 9位
        mSlconfig.tem = (int)((action>>12)&0x1FF);

        //color 第22 - 30位 9位
        mSlconfig.color = (int)((action>>21)&0x1FF);

        //saturation  第31 - 39 位 9位
        mSlconfig.saturation = (int)((action>>30)&0x1FF);

        return  mSlconfig;
    }


    // 开关、模式、风速、风向各占4位，温度占8位
    public static long putSuperAirAction(int acSwitch , int mode , int wind, int windDirection, int tem){
        // Four 4-bit fields, then tem in bits 16 to 23. Values must be 0 to 15 (tem 0 to 255) or
        // they carry into the next field.
        long action = 0;
        //air acSwitch 第一位 占有4位
        action = action + acSwitch; //占有4实则第一部分

        //mode  占有4位
        action = action + ((long)mode<<4); //占有4位，实则第二部分

        //wind占有4位
        action = action + ((long)wind<<8); //占有4位，实则第三部分

        //windDirection 占有4位
        action = action + ((long)windDirection<<12); //占有4位实则第四部分

        //tem 占有8位
        action = action + ((long)tem<<16);

        return action;
    }

    /**
     * Returns the five fields as decimal numbers joined with no separator. For example, switch 1,
     * mode 1, wind 0, direction 0 and tem 26 pack to 1703953 and give "110026".
     */
    public static String getSuperAirAction(long action){
        //air acSwitch 第一位 占有4位
        int acSwitch = (int)(action&0xF);  //第1-4位占有4位

        //mode  占有4位
        int mode = (int)((action>>4)&0xF); //第5-8位占有4位

        //wind占有4位
        int wind = (int)((action>>8)&0xF); //第9-12位占有4位

        //windDirection 占有4位
        int windDirection = (int)((action >>12)&0xF); //第13-16位占有4位

        //tem 占有8位
        int tem = (int)((action>>16)&0xFF);

        StringBuffer controlCodeKey = new StringBuffer ();

        controlCodeKey.append(acSwitch);
        controlCodeKey.append(mode);
        controlCodeKey.append(wind);
        controlCodeKey.append(windDirection);
        controlCodeKey.append(tem);

        return controlCodeKey.toString();
    }
    public static long putSuperEairAction(int acSwitch , int mode , int wind, int tem1, int tem2, int tem3,int humidityin,int pm251,int pm252){
        // Nine 4-bit fields take 36 bits, and pm252 at bit 32 fits only because of the long cast.
        // Each value must be 0 to 15.
        long action = 0;
        // 每组占4位
        //air acSwitch 第一位 占有4位
        action = action + acSwitch; //占有4实则第一部分

        //mode  占有4位
        action = action + ((long)mode<<4); //占有4位，实则第二部分

        //wind占有4位
        action = action + ((long)wind<<8); //占有4位，实则第三部分

        //tem1 4位
        action = action + ((long)tem1<<12); //占有4位实则第四部分

        //tem2 4位
        action = action + ((long)tem2<<16);

        //tem3 4位
        action = action + ((long)tem3<<20);

        //humidityin 4位
        action = action + ((long)humidityin<<24);

        //pm251 4位
        action = action + ((long)pm251<<28);

        //pm252 4位
        action = action + ((long)pm252<<32);

        return action;
    }

    /**
     * Joins the fields as decimal text, the same way getSuperAirAction does. A field of 10 or more
     * adds two digits, so the string length varies.
     */
    public static String getSuperEairAction(long action){
        //air acSwitch 第一位 占有4位
        int acSwitch = (int)(action&0xF);  //第1-4位占有4位

        //mode  占有4位
        int mode = (int)((action>>4)&0xF); //第5-8位占有4位

        //wind占有4位
        int wind = (int)((action>>8)&0xF); //第9-12位占有4位

        //tem1 占有4位
        int tem1 = (int)((action >>12)&0xF); //第13-16位占有4位

        //tem2 占有4位
        int tem2 = (int)((action>>16)&0xF); // 第17-20位占有4位

        //tem3 占有4位
        int tem3 = (int)((action>>20)&0xF); // 第21-24位占有4位

        //humidityin 占有4位
        int humidityin = (int)((action>>24)&0xF); // 第25-28位占有4位

        //pm251  占有4位
        int pm251 = (int)((action >>28)&0xF); //第29-32位占有4位

        //pm252 占有4位
        int pm252 = (int)((action >>32)&0xF); //第33-36位占有4位

        StringBuffer controlCodeKey = new StringBuffer ();

        controlCodeKey.append(acSwitch);
        controlCodeKey.append(mode);
        controlCodeKey.append(wind);
        controlCodeKey.append(tem1);
        controlCodeKey.append(tem2);
        controlCodeKey.append(tem3);
        controlCodeKey.append(humidityin);
        controlCodeKey.append(pm251);
        controlCodeKey.append(pm252);


        return controlCodeKey.toString();
    }

}
