package com.talveren.smarthome.entity;

import com.talveren.common.api.entity.APIInfoEntity;
import com.talveren.common.protocol.util.DecryptUtil;

import java.util.List;

public class QueryDeviceOnlineParamEntity {
    public APIInfoEntity api;
    public long uid;
    public String token;
    public List<String> macs;
    public String datVc;
    
    /**
     * Call after token, uid and macs are set. datVc is the MD5 of the fixed prefix, then token,
     * uid and each mac, joined by "_" in list order.
     */
    public void check() {  
        StringBuffer dataBuffer = new StringBuffer();
        // Example: token "t", uid 7 and macs ["a","b"] add "t_7_a_b" after the prefix.
        dataBuffer.append("APP_KEY_PLACEHOLDER_" + token + "_" + uid);

        // A null macs list throws NullPointerException; an empty one hashes only the prefix, token
        // and uid.
        for (String mac : macs) {  
            dataBuffer.append("_" + mac);  
        }  
        datVc = DecryptUtil.MD5(dataBuffer.toString());  
    }  
}
