/*
 * Callback pair invoked before a send and with its SendDataResultInfo result.
 */
package com.talveren.common.interfaces;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

public interface AsyncTaskCallBack {
	public void onPreExecute();
	public void onPostExecute(SendDataResultInfo result);
}
