/*
 * Callbacks run before a send task starts and with its result.
 */
package com.talveren.smarthome.udp;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

public interface AsyncTaskCallBack {

	public void onPreExecute();
	
	public void onPostExecute(SendDataResultInfo result);
	
}
