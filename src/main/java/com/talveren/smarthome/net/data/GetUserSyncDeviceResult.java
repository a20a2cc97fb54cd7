package com.talveren.smarthome.net.data;

import java.util.List;

public class GetUserSyncDeviceResult {

	public int r;
	public List<SyncDevice> devs;
	public String msg;
}
