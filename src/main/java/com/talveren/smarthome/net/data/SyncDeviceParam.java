package com.talveren.smarthome.net.data;

import com.talveren.net.lib.unit.DecryptUnit;

import java.util.List;

public class SyncDeviceParam {
    public APIInfo api;
    public long uid;
    public String token;
    public List<SyncDevice> devs;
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
        for (SyncDevice device : devs) {  
            dataBuffer.append("_" + device.mac + "_" + device.key + "_" + device.mid + "_" + device.vender);  
        }  
        datVc = DecryptUnit.MD5(dataBuffer.toString());  
    }  
}
