package com.talveren.common.api.entity;

import com.talveren.common.entity.SyncDeviceEntity;

import java.util.List;

public class GetUserSyncDeviceResultEntity {

	public int r;
	public List<SyncDeviceEntity> devs;
	public String msg;
}
