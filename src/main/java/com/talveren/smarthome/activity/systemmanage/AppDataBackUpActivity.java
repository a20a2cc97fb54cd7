/*
 * Backs up app data to the cloud and opens the backup list screen. After the user confirms,
 * UploadAddDataTask zips local data, fetches server time from /App/Time and builds a signed
 * request from it. It then posts the zip as multipart while a horizontal dialog shows the
 * percentage sent. The reply picks the toast: 200 means success, other codes go through
 * APIErrParseEntity, and null is a network error.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.talveren.common.api.entity.APIErrParseEntity;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.api.entity.AppDataBackupFileParamEntity;
import com.talveren.common.api.entity.AppDataBackupParamEntity;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.net.JSONAccessor;
import com.talveren.common.protocol.entity.GreeRetInfoEntity;
import com.talveren.common.protocol.entity.HttpMultipartEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.util.PutOutDataUtil;
import com.talveren.smarthome.view.BLAlert;

import java.io.File;

public class AppDataBackUpActivity extends TitleActivity {

	/**
	 * Both constants go into the vc hash, and AUTH_KEY also into datVc.
	 */
	private static final String APP_ID = "YOUR_APP_ID";
	private static final String AUTH_KEY = "YOUR_AUTH_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_back_up_data_layout);
		setBackVisible();
		setTitle(R.string.backup);
	}
	
	public void backupCloud(View view){
		
		// Only button index 0 starts the upload; any other choice does nothing.
		BLAlert.showAlert(AppDataBackUpActivity.this,R.string.backup_cloud_hint, new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton ==0) {
					new UploadAddDataTask().execute();
				}
			}
		});
	}
	
	public void backupList(View view){
		Intent intent = new Intent();
		intent.setClass(this, AppDataBackUpListActivity.class);
		startActivity(intent);
	}
	
	class UploadAddDataTask extends AsyncTask<Void, Integer, GreeRetInfoEntity> {

		ProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 myProgressDialog = new ProgressDialog(AppDataBackUpActivity.this);
		     myProgressDialog.setMessage(getString(R.string.data_compressing));
		     myProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		     // The dialog cannot be cancelled while the upload runs; onPostExecute dismisses it on
		     // every outcome.
		     myProgressDialog.setCancelable(false);
		     myProgressDialog.show();
		}

		@Override
		protected GreeRetInfoEntity doInBackground(Void... params) {
			PutOutDataUtil putOutDataUnit = new PutOutDataUtil(AppDataBackUpActivity.this);
			// The upload runs only if creatZipFile left a file at ZIP_PATH; otherwise the result
			// stays null and err_network is shown.
			putOutDataUnit.creatZipFile();
			GreeRetInfoEntity mGreeRetInfoEntity = null;
			File appDataZipFile = new File(PutOutDataUtil.ZIP_PATH);
			if(appDataZipFile.exists()){
				final long zipLength = appDataZipFile.length();
				AppDataBackupFileParamEntity mAppDataBackupFileParamEntity = new AppDataBackupFileParamEntity();
				mAppDataBackupFileParamEntity.setAppData(appDataZipFile);
				JSONAccessor jsonAccessor = new JSONAccessor(AppDataBackUpActivity.this, JSONAccessor.METHOD_GET);
				GreeServerTimeResultEntity mGreeServerTimeResultEntity = jsonAccessor
						.execute(ApiUrlsEntity.getUrl(
								GreeApplaction.mSettingUnit.getRestApiHost(),
								"/App/Time"), null,
								GreeServerTimeResultEntity.class);
				// Server time is needed for the signature; if that call fails, no upload is made
				// and the result stays null.
				if (mGreeServerTimeResultEntity != null
						&& mGreeServerTimeResultEntity.getR() == 200) {
					AppDataBackupParamEntity mAppDataBackupParamEntity = new AppDataBackupParamEntity();
					mAppDataBackupParamEntity.setUserId(GreeApplaction.mUserInfoUnit
							.getUserId());
					mAppDataBackupParamEntity.setAppId(APP_ID);
					mAppDataBackupParamEntity.setT(mGreeServerTimeResultEntity.getTime());
					mAppDataBackupParamEntity.setR(System.currentTimeMillis());
					mAppDataBackupParamEntity.setApiServer(GreeApplaction.mSettingUnit
							.getRestApiHost());
		
					// vc hashes APP_ID, AUTH_KEY, server time t and local millis r joined by "_",
					// so it changes with each request; datVc hashes AUTH_KEY, "UPLOAD", the token
					// and the user id the same way.
					mAppDataBackupParamEntity.setVc(DecryptUtil.MD5(
							APP_ID + "_" + AUTH_KEY + "_" + mAppDataBackupParamEntity.getT()
									+ "_" + mAppDataBackupParamEntity.getR()));
					mAppDataBackupParamEntity.setToken(GreeApplaction.mUserInfoUnit
							.getUserToken());
					mAppDataBackupParamEntity.setDatVc(DecryptUtil.MD5(AUTH_KEY + "_"
							+ "UPLOAD" + "_"+ GreeApplaction.mUserInfoUnit.getUserToken() + "_"
							+ GreeApplaction.mUserInfoUnit.getUserId()));
					
					JSONAccessor jsonPutDataAccessor = new JSONAccessor(AppDataBackUpActivity.this, JSONAccessor.METHOD_POST_MULTIPART);
					jsonPutDataAccessor.enableJsonLog(true);
					jsonPutDataAccessor.setUpLoadProgressListener(new HttpMultipartEntity.ProgressListener(){

						// For example, 512000 bytes sent of a 1024000-byte zip gives 50; num*100
						// is computed as a long before the int cast.
						@Override
						public void transferred(long num) {
							// The transferred count is turned into a percentage of the zip size and
							// reaches the dialog through onProgressUpdate on the UI thread.
							publishProgress((int) (num * 100 / zipLength));
						}
					});
					
					// The signed parameters travel in the URL and the zip file is the multipart
					// body.
					mGreeRetInfoEntity = jsonPutDataAccessor.execute(mAppDataBackupParamEntity.toUrlString(),
							mAppDataBackupFileParamEntity, GreeRetInfoEntity.class);
				} 
			}
			return mGreeRetInfoEntity;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(GreeRetInfoEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result != null && result.getR() == 200) {
				CommonUtil.toastShow(AppDataBackUpActivity.this, R.string.backup_success);
			} else if(result!= null){
				// Non-200 codes are turned into a readable message by APIErrParseEntity.
				CommonUtil.toastShow(AppDataBackUpActivity.this,APIErrParseEntity.parse(AppDataBackUpActivity.this, result.getR()));
			}else{
				CommonUtil.toastShow(AppDataBackUpActivity.this,R.string.err_network);
			}
		}
		
	}
}
