package com.talveren.common.entity;

/**
 * A sub-device of a gateway: what the stored sub-device table entity provides.
 */
public abstract class SubDeviceEntity {

	public abstract String getMid();

	public abstract void setMid(String mid);

	public abstract String getModel();

	public abstract void setModel(String model);

	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getSubMac();

	public abstract void setSubMac(String subMac);

	public abstract String getSubDeviceName();

	public abstract void setSubDeviceName(String subDeviceName);

	public abstract int getSubDeviceLock();

	public abstract void setSubDeviceLock(int subDeviceLock);

	public abstract String getMac();

	public abstract void setMac(String mac);

	public abstract String getIcon();

	public abstract void setIcon(String icon);

	public abstract ManageDeviceEntity getMainDevice();

	public abstract int getMaeS();

	public abstract void setMaeS(int maeS);

	public abstract short getDeviceType();

	public abstract void setDeviceType(short deviceType);
}
