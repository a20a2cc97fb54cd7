/*
 * Sends JSON commands to a device through the BroadLink network unit and parses the text reply
 * into an object with Gson. calculateDataLenght frames each request as a "LEN:<byte count>" line
 * followed by the JSON, and the first line of each reply is dropped before parsing. access blocks
 * and returns the parsed value or null. execute goes through the inherited sendData with a
 * callback that can show a progress dialog and reports to an optional AccessListener.
 */
package com.talveren.smarthome.net;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.udp.NewModuleNetUnit;
import com.talveren.smarthome.view.MyProgressDialog;

public class JSONScoketAccessor extends NewModuleNetUnit {

	private Context mContext;
	private Gson mGson;
	private String mProgressDialogMessage;
	private boolean mShowProgressDialog = false;
	/**
	 * Static, so showLog on any instance switches logging for all instances and for the static
	 * framing helper.
	 */
	private static boolean mDebugLog = true;
	
	public JSONScoketAccessor(Context context) {
		this.mContext = context;
		this.mGson = new Gson();
		mProgressDialogMessage = context.getString(R.string.querying);
	}

	/**
	 * 设置进度条消息
	 * @param message
	 */
	public void setProgressDialogMessage(String message) {
		// Setting a message also turns the progress dialog on.
		this.mShowProgressDialog = true;
		mProgressDialogMessage = message;
	}
	/**
	 * 设置是否显示进度条
	 * @param show
	 */
	public void setShowProgressDialog(boolean show) {
		this.mShowProgressDialog = show;
	}
	
	/**
	 * 设置进度条消息
	 * @param msgid
	 */
	public void setProgressDialogMessage(int msgid) {
		this.mShowProgressDialog = true;
		mProgressDialogMessage = mContext.getString(msgid);
	}

	public void showLog(boolean show) {
		mDebugLog = show;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T access(ManageDevice device, Object param,Class<T> returnType) {

		if (device == null) {
			return null;
		}
		final SendDataResultInfo resultData = GreeApplaction.mBlNetworkUnit.sendData(device.getMac(), 
				calculateDataLenght(param).getBytes(), 2, 3, 3);
		if (resultData == null) {
			// The error toast is shown only when the context is an Activity, using its UI thread;
			// otherwise null is returned without any message.
			if(mContext instanceof Activity) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, R.string.err_network, Toast.LENGTH_SHORT).show();					
					}
				});
			}
			return null;
		}
		if (resultData.resultCode != 0) {
			if(mContext instanceof Activity) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext,  
								ErrCodeParseUnit.parser(mContext,resultData.resultCode), Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
		String result = new String(resultData.data).trim();
		// Drops everything up to the first newline. For example, "LEN:7\n{"a":1}" becomes {"a":1}.
		// With no newline, indexOf gives -1, so the whole text is kept.
		result = result.substring(result.indexOf('\n') + 1);
		if(mDebugLog)
			LogUnit.i("------------result-----------", result+"");
		try {
			// A null returnType, or a reply that fails to parse, returns null; a parse failure is
			// also logged.
			if (returnType != null)
				return (T) mGson.fromJson(result, returnType);
		} catch (Exception e) {
			LogUnit.e(mContext.getPackageName(), e.getMessage(), e);
		}
		return null;
	}
	
	public <T> void execute(ManageDevice device, Object param, Class<T> returnType,final AccessListener accessListener) {
		byte[] sendData = calculateDataLenght(param).getBytes();
		sendData(device, sendData,new AsyncTaskCallBack(){
			MyProgressDialog myProgressDialog;
			public void onPreExecute() {
				if(mShowProgressDialog) {
				    myProgressDialog = MyProgressDialog.createDialog(mContext);
				    myProgressDialog.setMessage(mProgressDialogMessage);
				    myProgressDialog.show();
				}
			};
			public void onPostExecute(SendDataResultInfo resultData) {
				if(myProgressDialog!=null) {
					myProgressDialog.dismiss();
				}

				// Every failure path still calls the listener with null, so a caller waiting on
				// complete is always told.
				if (resultData == null) {
					Toast.makeText(mContext, R.string.err_network, Toast.LENGTH_SHORT).show();
					if(accessListener != null){
    					accessListener.complete(null);
    				}
					return;
				}
				if (resultData.resultCode != 0) {
					Toast.makeText(mContext, 
							ErrCodeParseUnit.parser(mContext,resultData.resultCode), Toast.LENGTH_SHORT).show();
    				if(accessListener != null){
    					accessListener.complete(null);
    				}
					return;
				}
				String result = new String(resultData.data).trim();
				result = result.substring(result.indexOf('\n') + 1);
				if(mDebugLog)
					LogUnit.i("----result----", result+"");
				
				// On success the listener is called only when a returnType is given, and it
				// receives null if parsing fails.
				if (returnType != null && accessListener != null) {
					Object parsed = null;
					try {
						parsed = mGson.fromJson(result,returnType);
					} catch (Exception e) {
						LogUnit.e(mContext.getPackageName(), e.getMessage(), e);
					}
					accessListener.complete(parsed);	
				}
			}
		});
	}
	
	/**
	 * Gives callers that send on their own the same framed bytes that access and execute use.
	 */
	public static byte[] getSendByte(Object param) {
		return calculateDataLenght(param).getBytes();
	}
	
	private static String calculateDataLenght(Object param) {
		String data = JSON.toJSONString(param);
		if(mDebugLog)
			LogUnit.i("------------send date-----------", data+"");
		// The length counts encoded bytes, not characters. For example, {"a":1} is 7 bytes, giving
		// "LEN:7\n{"a":1}"; a non-ASCII character adds more than one.
		return "LEN:" + data.getBytes().length + "\n" + data;
	}
	
	public interface AccessListener {
		<T> void complete(T result);
	}
}
