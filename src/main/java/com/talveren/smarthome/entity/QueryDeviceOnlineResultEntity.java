package com.talveren.smarthome.entity;

import java.util.List;

public class QueryDeviceOnlineResultEntity {
    /**
     * Static nested class, so it can be created without a QueryDeviceOnlineResultEntity instance.
     */
    public static class OnlineMac {
        public String mac;      
        public String svr;   
    }

    public int r;
    public int msg;
    /**
     * Both lists are null until set and need a check before iterating.
     */
    public List<OnlineMac> online;
    public List<String> offline;
}
