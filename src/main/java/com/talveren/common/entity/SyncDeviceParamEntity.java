package com.talveren.common.entity;

import com.talveren.common.api.entity.APIInfoEntity;
import com.talveren.common.protocol.util.DecryptUtil;

import java.util.List;

public class SyncDeviceParamEntity {
    public APIInfoEntity api;
    public long uid;
    public String token;
    public List<SyncDeviceEntity> devs;
    public String datVc;
    
    /**
     * Call after token, uid and devs are set. Each device appends "_mac_key_mid_vender" in list
     * order before the MD5 is taken.
     */
    public void check() {  
        StringBuffer dataBuffer = new StringBuffer();
        dataBuffer.append("APP_KEY_PLACEHOLDER_" + token + "_" + uid);

        // A null devs list or a null entry throws NullPointerException; a null field is appended
        // as "null".
        for (SyncDeviceEntity device : devs) {  
            dataBuffer.append("_" + device.mac + "_" + device.key + "_" + device.mid + "_" + device.vender);  
        }  
        datVc = DecryptUtil.MD5(dataBuffer.toString());  
    }  
}
