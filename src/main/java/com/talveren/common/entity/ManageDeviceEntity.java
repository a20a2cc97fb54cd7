package com.talveren.common.entity;

/**
 * A main device as the network classes see it: they only need its MAC.
 */
public abstract class ManageDeviceEntity {

	public abstract String getMac();
}
