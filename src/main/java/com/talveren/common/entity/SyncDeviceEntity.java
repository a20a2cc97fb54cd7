package com.talveren.common.entity;

/**
 * Only mac, key, mid and vender go into the datVc checksum built by SyncDeviceParam.check.
 */
public class SyncDeviceEntity {
    public String mac;      
    public String key;
    public String mid;
    public String vender;
    public String name;
    public String brand;
    public String catalog;
    public String pmac;
}
