/*
 * Shares the app's data with another device over Wi-Fi, and receives it. Sharing out runs
 * ZipPackTask, which has PutOutDataUnit build a zip in the background, then starts its HTTP
 * service and shows a non-cancelable dialog titled with the current Wi-Fi SSID; that dialog's
 * button stops the service. Sharing in hands off to PutInDataUnit.searchDevice. Both actions need
 * a Wi-Fi connection first, and onDestroy stops the service if the dialog is still open.
 */
package com.talveren.smarthome.activity;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.datashare.PutInDataUnit;
import com.talveren.smarthome.datashare.PutOutDataUnit;
import com.talveren.smarthome.view.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class AppDataShareActivity extends TitleActivity {

	private PutOutDataUnit mPutOutDataUnit;

	private PutInDataUnit mPutInDataUnit;

	private AlertDialog mShareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_data_share_layout);
		setBackVisible();
		setTitle(R.string.share);

		mPutOutDataUnit = new PutOutDataUnit(this);
		mPutInDataUnit = new PutInDataUnit(this);
	}

	public void shareOut(View view) {
		if (CommonUnit.isWifiConnect(this)) {
			ZipPackTask zipPackTask = new ZipPackTask();
			zipPackTask.execute();
		} else {
			CommonUnit.toastShow(this, R.string.err_network_ont_wifi);
		}
	}

	public void shareIn(View view) {
		if (CommonUnit.isWifiConnect(this)) {
			mPutInDataUnit.searchDevice();
		} else {
			CommonUnit.toastShow(this, R.string.err_network_ont_wifi);
		}
	}

	public void shareCloud(View view) {

	}

	private String getWifiSSID() { 
		WifiManager wifi = (WifiManager) this.getSystemService(Service.WIFI_SERVICE); 
		WifiInfo info = wifi.getConnectionInfo(); 
		// The leading space separates the SSID from the Wi-Fi label in the dialog title; on newer
		// Android versions getSSID returns the name in double quotes.
		return  " " +info.getSSID().toString(); 
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The service is stopped here only while the dialog is showing; once its button has been
		// pressed, the service is already stopped.
		if (mShareDialog != null && mShareDialog.isShowing()) {
			mShareDialog.dismiss();
			mPutOutDataUnit.stopHttpService();
		}
		mShareDialog = null;
		super.onDestroy();
	}

	class ZipPackTask extends AsyncTask<Void, Void, Void> {

		MyProgressDialog myProgressDialog;

		/**
		 * Set when the user cancels the progress dialog. The zip still finishes in the background,
		 * but onPostExecute then skips starting the HTTP service.
		 */
		boolean cancel = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(AppDataShareActivity.this);
			myProgressDialog.setMessage(R.string.data_compressing);
			myProgressDialog.show();

			myProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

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
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						AppDataShareActivity.this);
				dialog.setTitle(getString(R.string.wifi) + getWifiSSID()); 
				dialog.setMessage(R.string.put_out_dataing);
				// Not cancelable, so the user can only close it with the button, which also stops the
				// HTTP service.
				dialog.setCancelable(false);
				mShareDialog = dialog.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mPutOutDataUnit.stopHttpService();
							}
						}).show();
			}
		}
	}
}
