/*
 * Sends app data to another phone over Wi-Fi or pulls it from one, and both directions require a
 * Wi-Fi connection. Export zips the data on a worker thread, starts an HTTP service through
 * PutOutDataUtil, and shows a non-cancelable dialog titled with the current SSID until the user
 * stops it. Import is left to PutInDataUtil.searchDevice(). mHttpServiceStarted records whether
 * the service is running, so it is stopped either by the dialog's button or in onDestroy.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.util.PutInDataUtil;
import com.talveren.smarthome.util.PutOutDataUtil;
import com.talveren.smarthome.view.MyProgressDialog;

public class AppDataShareActivity extends TitleActivity {
	private PutOutDataUtil mPutOutDataUnit;
	private PutInDataUtil mPutInDataUnit;
	/**
	 * True between startHttpService and the matching stop. onDestroy checks it so that leaving the
	 * screen stops a running service.
	 */
	private boolean mHttpServiceStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_data_share_layout);
		setBackVisible();
		setTitle(R.string.share);
		mPutOutDataUnit = new PutOutDataUtil(this);
		mPutInDataUnit = new PutInDataUtil(this);
	}

	@Override
	protected void onDestroy() {
		// The flag is cleared before stopping so the service is not stopped twice.
		if (mHttpServiceStarted) {
			mHttpServiceStarted = false;
			mPutOutDataUnit.stopHttpService();
		}
		super.onDestroy();
	}

	public void shareOut(View view) {
		if (CommonUtil.isWifiConnect(this)) {
			new ZipPackTask().execute();
		} else {
			CommonUtil.toastShow(this, R.string.err_network_ont_wifi);
		}
	}

	public void shareIn(View view) {
		if (CommonUtil.isWifiConnect(this)) {
			mPutInDataUnit.searchDevice();
		} else {
			CommonUtil.toastShow(this, R.string.err_network_ont_wifi);
		}
	}
	
	public void shareCloud(View view) {
	}
	
	private String getWifiSSID() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The SSID is used only as the title of the sharing dialog.
		return info.getSSID().toString();
	}
	
	class ZipPackTask extends
			AsyncTask<Void, Void, Void> {
		MyProgressDialog myProgressDialog;
		/**
		 * Set by the progress dialog's cancel listener. The worker thread is not interrupted, so
		 * zipping still finishes, but onPostExecute then skips starting the service.
		 */
		boolean cancel = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(AppDataShareActivity.this);
			myProgressDialog.setMessage(R.string.data_compressing);
			myProgressDialog.show();
			myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel = true;
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			mPutOutDataUnit.creatZipFile();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			
			if (!cancel) {
				mPutOutDataUnit.startHttpService();
				mHttpServiceStarted = true;
				AlertDialog.Builder dialog = new AlertDialog.Builder(AppDataShareActivity.this);
				dialog.setTitle(getWifiSSID());
				dialog.setMessage(R.string.put_out_dataing);
				// The dialog cannot be dismissed by back, so its button, which stops the service
				// and clears the flag, is the only way out.
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHttpServiceStarted = false;
						mPutOutDataUnit.stopHttpService();
					}
				}).show();
			}
			
		}
	}

}
