package com.talveren.common.entity;

public class SyncDeviceResultEntity {
    /**
     * Both ints stay 0 when never set.
     */
    public int r;
    public int msg;
}
