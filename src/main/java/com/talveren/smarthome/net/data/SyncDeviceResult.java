package com.talveren.smarthome.net.data;

public class SyncDeviceResult {
    /**
     * Both ints stay 0 when never set.
     */
    public int r;
    public int msg;
}
