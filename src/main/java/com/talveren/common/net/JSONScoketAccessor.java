/*
 * Sends a JSON command to a device through the BLNetworkUnit and turns the JSON reply into a Gson
 * object, either blocking in access or asynchronously in execute through the inherited sendData
 * callback. Both paths frame the request the same way in calculateDataLenght, as a LEN header line
 * followed by the fastjson text, and both strip the first line of the reply before parsing.
 * Failures show a toast and yield null instead of throwing. The progress-dialog setters must be
 * called before execute, because onPreExecute reads the flag and the message when the request
 * starts.
 */
package com.talveren.common.net;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talveren.common.entity.ManageDeviceEntity;
import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.common.view.MyProgressDialog;
import com.talveren.libs.R;

public class JSONScoketAccessor extends NewModuleNetUtil {
	/**
	 * Static, so showLog on any instance switches request and reply logging for every instance and
	 * for the static getSendByte.
	 */
	private static boolean mDebugLog = true;
	private Context mContext;
	private Gson mGson;
	private String mProgressDialogMessage;
	private BLNetworkUnit blNetworkUnit;
	private boolean mShowProgressDialog = false;

	public JSONScoketAccessor(Context mContext,BLNetworkUnit blNetworkUnit) {
		this.mContext = mContext;
		mGson = new Gson();
		mProgressDialogMessage = mContext.getString(R.string.querying);
		this.blNetworkUnit = blNetworkUnit;
	}


	

	
	/**
	 * Setting a message also turns the dialog on; call setShowProgressDialog(false) afterwards to
	 * keep the message but hide the dialog.
	 */
	public void setProgressDialogMessage(String message) {
		mShowProgressDialog = true;
		this.mProgressDialogMessage = message;
	}
	
	public void setShowProgressDialog(boolean isShow) {
		this.mShowProgressDialog = isShow;
	}

	public void setProgressDialogMessage(int messgeResourceId) {
		mShowProgressDialog = true;
		this.mProgressDialogMessage = mContext.getString(messgeResourceId);
	}
	
	public void showLog(boolean showlog) {
		mDebugLog = showlog;
	}
	/**
	 * Blocks the calling thread until sendData returns, so toasts are posted through
	 * runOnUiThread, and only when the context is an Activity; with any other context errors pass
	 * silently. Returns null for a null device, no reply, a nonzero result code, a null returnType
	 * or a reply Gson cannot parse.
	 */
	public <T> T access(ManageDeviceEntity device,Object param,Class<T> returnType) {

		T object = null;
		if(device==null)
		{
			return object;
		}
		
		SendDataResultInfo resultData = blNetworkUnit.sendData(device.getMac(), calculateDataLenght(param).getBytes(), 2, 3, 3);
		if (resultData == null) {
			if (mContext instanceof Activity) {
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mContext, R.string.err_network,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
		
		if(resultData.resultCode != 0) {
			if (mContext instanceof Activity) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, ErrCodeParseUtil.parser(mContext, resultData.resultCode),
							Toast.LENGTH_SHORT).show();
				}
			});
			}
			return null;
		}
		
		// skip the "LEN:" header line
		String json = new String(resultData.data);
		json = json.trim();
		// If the reply has no newline, indexOf gives -1, so substring starts at 0 and the whole
		// trimmed text is treated as JSON.
		json = json.substring(json.indexOf('\n') + 1);
		if (mDebugLog) {
			LogUtil.i("------------result-----------",json + "");
		}
		
		try {
			if (returnType != null) {
				object = mGson.fromJson(json,returnType);
			}
		} catch (Exception ex) {
			LogUtil.e(mContext.getPackageName(), ex.getMessage(), ex);
		}

		return object;
	}
	
	public interface AccessListener {
		public <T> void complete(T object);
	}
	
	/**
	 * The listener receives null after a missing reply or a nonzero result code, and the parsed
	 * object, or null on a parse failure, after a good reply; on a good reply it is called only
	 * when returnType is non-null.
	 */
	public <T> void execute(ManageDeviceEntity device,Object param, final Class<T> returnType, 
			final  AccessListener accessListener) {
		
		sendData(blNetworkUnit, device, calculateDataLenght(param).getBytes(), new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				if (mShowProgressDialog) {
					myProgressDialog = MyProgressDialog.createDialog(mContext);
					myProgressDialog.setMessage(mProgressDialogMessage);
					myProgressDialog.show();
				}
			}
			
			@Override
			public void onPostExecute(SendDataResultInfo result) {
				if (myProgressDialog != null) {
					myProgressDialog.dismiss();
				}

				if (result == null) {
					Toast.makeText(mContext, R.string.err_network, Toast.LENGTH_SHORT).show();
					if (accessListener != null) {
						accessListener.complete(null);
					}
					return;
				}
				
				if(result.resultCode != 0) {
					Toast.makeText(mContext, ErrCodeParseUtil.parser(mContext, result.resultCode), Toast.LENGTH_SHORT).show();
					if (accessListener != null) {
						accessListener.complete(null);
					}
					return;
				}

				String json = new String(result.data);
				json = json.trim();
				json = json.substring(json.indexOf('\n') + 1);
				if (mDebugLog) {
					LogUtil.i("----result----", json + "");
				}
				
				if (returnType != null && accessListener != null) {
					T parsed = null;
					try {
						parsed = mGson.fromJson(json, returnType);
					} catch (Exception ex) {
						LogUtil.e(mContext.getPackageName(), ex.getMessage(), ex);
					}
					accessListener.complete(parsed);
				}
			}
		});
	}
	
	public static byte[] getSendByte(Object param){
		return calculateDataLenght(param).getBytes();
	}

	/**
	 * Example: a param serialized as {"a":1} becomes LEN:7, a newline, then {"a":1}. The length
	 * counts bytes in the default charset, so a multibyte character adds more than one.
	 */
	private static String calculateDataLenght(Object param) {
		String paramString = JSON.toJSONString(param);
		if (mDebugLog) {
			LogUtil.i("------------send date-----------",paramString + "");
		}
		
		return "LEN:" + paramString.getBytes().length + "\n" + paramString;
	}
}
