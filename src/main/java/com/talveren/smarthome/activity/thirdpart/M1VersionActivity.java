/*
 * Shows the M1 device's installed firmware version next to the latest version published on a
 * remote server, and lets the user start a firmware upgrade when the remote one is newer. Both
 * versions arrive as intent extras. If either extra is missing, two background tasks fetch them
 * instead: one asks the device over the shared socket accessor, the other fetches over HTTP. Each
 * non-null result re-runs initView. Confirming the update alert sends an "upgrade-start" command
 * carrying the remote URL. A successful reply starts a polling task that drives a horizontal
 * progress dialog until the device reports success or failure, or stops answering.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.common.entity.HttpBaseResultEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONAccessor;
import com.talveren.common.net.JSONScoketAccessor;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.M1BaseCommandParamEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.M1RemoteVersionResultEntity;
import com.talveren.smarthome.entity.M1UpdataProgressResultEntity;
import com.talveren.smarthome.entity.M1UpdateStartParamEntity;
import com.talveren.smarthome.entity.M1VersionInfoResultEntity;
import com.talveren.smarthome.view.BLAlert;

public class M1VersionActivity extends TitleActivity {
	
	//m1固件版本
	private TextView mFirmwareVersion;
	//远程服务器版本
	private TextView mRemoteVersion;
	//升级标题更新内容
	private TextView mUpdateTitleVersion;
	//更新内容
	private TextView mUpdateContentVersion;
	
	/**
	 * Holds the update notes and the force-update button; initUpdateButton shows it only when the
	 * remote version is newer and the device net state is 1.
	 */
	private LinearLayout mUpdateLayout;
	//强制更新
	private Button mForceUpdateButton;
	
	//固件版本，远程版本信息
	private M1VersionInfoResultEntity mFirmwareVersionResult;
	/**
	 * Both results may be null until the background tasks finish, so initView checks each one
	 * before use.
	 */
	private M1RemoteVersionResultEntity mM1RemoteVersionResult;
	
	/**
	 * One accessor is shared by the version query, the upgrade start and the progress polling, so
	 * each caller sets the progress-dialog flag right before using it.
	 */
	private JSONScoketAccessor mJsonScoketAccessor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_version_layout);
		setTitle(R.string.version_info);
		titleSytleWhite();
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		mJsonScoketAccessor = new JSONScoketAccessor(this,GreeCommonApplication.mBlNetworkUnit);
		mFirmwareVersionResult = (M1VersionInfoResultEntity) getIntent().getSerializableExtra("INTENT_ACTION");
		mM1RemoteVersionResult = (M1RemoteVersionResultEntity) getIntent().getSerializableExtra("INTENT_UPDATE");
		findView();
		setListener();
		// If either extra is missing, both lookups run again, while initView below still renders
		// whatever is already known; each task calls initView again when it returns a result.
		if(mFirmwareVersionResult == null || mM1RemoteVersionResult == null){
			//获取m1固件版本
			new GetM1FirmwareVersionTask().execute();
			//获取远程服务器版本
			new GetRemoteVersionTask().execute();
		}
		initView();
	}
	
	private void findView(){
		mFirmwareVersion = (TextView) findViewById(R.id.firmware_version);
		mRemoteVersion = (TextView) findViewById(R.id.remote_version);
		mUpdateTitleVersion = (TextView) findViewById(R.id.format_update_content);
		mUpdateContentVersion = (TextView) findViewById(R.id.update_content);
		mUpdateLayout = (LinearLayout) findViewById(R.id.update_layout);
		mForceUpdateButton = (Button) findViewById(R.id.btn_force_update);
	}
	
	private void setListener(){
		mForceUpdateButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				//开始升级
				BLAlert.showAlert(M1VersionActivity.this, R.string.update_hint, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Only button index 0 starts the upgrade, and only once the remote
						// version, which supplies the download URL, is known.
						if(whichButton == 0){
							if(mM1RemoteVersionResult != null){
								forceUpdateTask();
							}
						}
					}
				});
			}
		});
		//只有设备连接状态才显示
		if(GreeApplaction.mBlNetworkUnit.getDeviceNetState(((ManageDeviceEntity)GreeApplaction.mControlDevice).getMac()) == 1){
			// The advanced-update entry is added only if the device net state read at this moment
			// equals 1; it is not re-checked later.
			setRightButtonOnClick(R.string.pro_setting, R.color.m1_orange, new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					Intent intent = new Intent();
					intent.setClass(M1VersionActivity.this, M1AdvancedUpdateActivity.class);
					startActivity(intent);
				}
			});
		}
	}
	
	private void forceUpdateTask(){
		// Unlike the two query tasks, the start command shows the accessor's own progress dialog
		// with the "setting" message.
		mJsonScoketAccessor.setShowProgressDialog(true);
		mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
		M1UpdateStartParamEntity startParam = new M1UpdateStartParamEntity();
		startParam.setCommand("upgrade-start");
		startParam.setValue(mM1RemoteVersionResult.getUrl());
		mJsonScoketAccessor.execute((ManageDeviceEntity) GreeApplaction.mControlDevice, startParam, HttpBaseResultEntity.class,new JSONScoketAccessor.AccessListener() {
			@Override
			public <T> void complete(T resultObject) {
				HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;
				// Polling starts only on a non-null reply with code 200; any other reply just
				// shows the failure toast.
				if(result!=null && result.getCode() == 200){
					new QueryUpdateProgressTask().execute();
					CommonUtil.toastShow(M1VersionActivity.this, R.string.send_success);
				}else{
					CommonUtil.toastShow(M1VersionActivity.this, R.string.send_fail);
				}
			}
		});
	}
	
	/**
	 * init data
	 */
	private void initView(){
		if(mM1RemoteVersionResult != null){
			String[] versions = mM1RemoteVersionResult.getVersion().split("-");
			mRemoteVersion.setText(versions[0]);
			mUpdateTitleVersion.setText(getString(R.string.format_update_content, versions[0]));
			mUpdateContentVersion.setText(mM1RemoteVersionResult.getUpdate());
		}
		if(mFirmwareVersionResult != null){
			mFirmwareVersion.setText(mFirmwareVersionResult.getValue().split("-")[0]);
		}
		initUpdateButton();
	}
	
	/**
	 * Reads the versions back from the two TextViews, so it depends on initView having filled
	 * them; with either one empty the update section is hidden.
	 */
	private void initUpdateButton(){
		try {
			String remoteVersions = mRemoteVersion.getText().toString();
			String firmwareVersions = mFirmwareVersion.getText().toString();
			if(TextUtils.isEmpty(remoteVersions) || TextUtils.isEmpty(firmwareVersions)){
				mUpdateLayout.setVisibility(View.GONE);
			}
			else{
				String[] firmwareArray = firmwareVersions.split("\\.");
				String[] remoteArray = remoteVersions.split("\\.");
				int firmware = 0;
				int remote = 0;
				for (int i = 0; i < 4 && remote == firmware; i++) {
					firmware = Integer.parseInt(firmwareArray[i]);
					remote = Integer.parseInt(remoteArray[i]);
				}
				// A newer remote version shows the update section only while the controlled
				// device's net state is 1; an equal or older one hides it.
				if(remote>firmware && GreeApplaction.mBlNetworkUnit.getDeviceNetState(((ManageDeviceEntity)GreeApplaction.mControlDevice).getMac()) == 1){
					mUpdateLayout.setVisibility(View.VISIBLE);
				}else{
					mUpdateLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			LogUtil.e("Vendor M1 Home Page", e.getMessage(),e);
		}
	}
	
	/**
	 * 获取远程服务器信息
	 */
	class GetRemoteVersionTask extends AsyncTask<Void, Void, M1RemoteVersionResultEntity>{
		@Override
		protected M1RemoteVersionResultEntity doInBackground(Void... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(M1VersionActivity.this, JSONAccessor.METHOD_GET);
			// Runs on a worker thread; a null result is ignored in onPostExecute, so the stored
			// remote version stays as it was.
			return jsonAccessor.execute("http://upgrade.vendor.example/sw/musicbox/stable/version.html", null,M1RemoteVersionResultEntity.class);
		}
		
		@Override
		protected void onPostExecute(M1RemoteVersionResultEntity result) {
			super.onPostExecute(result);
			if(result != null){
				mM1RemoteVersionResult = result;
				initView();
			}
		}
	}
	
	/**
	 * 获取M1固件版本
	 */
	class GetM1FirmwareVersionTask extends AsyncTask<Void, Void, M1VersionInfoResultEntity>{
		@Override
		protected M1VersionInfoResultEntity doInBackground(Void... params) {
			M1BaseCommandParamEntity baseParam = new M1BaseCommandParamEntity();
			baseParam.setCommand("request-version");
			// Turns off the shared accessor's own dialog so this version query runs without one.
			mJsonScoketAccessor.setShowProgressDialog(false);
			return mJsonScoketAccessor.access((ManageDeviceEntity)GreeApplaction.mControlDevice, baseParam, M1VersionInfoResultEntity.class);
		}
		@Override
		protected void onPostExecute(M1VersionInfoResultEntity result) {
			super.onPostExecute(result);
			if(result != null){
				mFirmwareVersionResult = result;
				initView();
			}
		}
	}
	
	/**
	 * Polls the device's upgrade status until it reports success, a failure state, three misses in
	 * a row, or a rate of at least 90. Its Boolean result picks the success or failure toast.
	 */
	class QueryUpdateProgressTask extends AsyncTask<Void, Integer, Boolean>{
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(M1VersionActivity.this);
			progressDialog.setMessage(getString(R.string.query_update_state));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Not cancelable, so the dialog stays until onPostExecute dismisses it; the maximum of
			// 100 matches the final value published after the 90 threshold.
			progressDialog.setCancelable(false);
			progressDialog.setMax(100);
			progressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			M1BaseCommandParamEntity baseParam = new M1BaseCommandParamEntity();
			baseParam.setCommand("request-upgstatus");
			boolean query = true;
			//三次查询不到退出
			int faileCount = 0;
			// Silences the shared accessor's dialog, since this task shows its own progress
			// dialog.
			mJsonScoketAccessor.setShowProgressDialog(false);
			while (query) {
				//每隔1.5秒获取进度
				M1UpdataProgressResultEntity updataProgressResult = mJsonScoketAccessor.access((ManageDeviceEntity) GreeApplaction.mControlDevice, baseParam, M1UpdataProgressResultEntity.class);
				//更新升级成功
				if(updataProgressResult != null && updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.SUCCESS){
					return true;
				}
				//更新进度，状态
				if(updataProgressResult != null && (updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.DOWNLOADING || updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.ERASE_WRITE)){
					// Message changes are posted to the UI thread because the dialog cannot be
					// touched from doInBackground; the rate itself goes through publishProgress.
					if(updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.DOWNLOADING){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.setMessage(getString(R.string.downing));
							}
						});
					}else if(updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.ERASE_WRITE){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.setMessage(getString(R.string.writing));
							}
						});
					}
					// A downloading or erasing reply resets the miss counter, so only consecutive
					// null or unrecognized replies can end the loop.
					faileCount = 0;
					publishProgress(updataProgressResult.getUpgrade_rate());
				}
				//升级失败
				else if((updataProgressResult != null && (updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.DOWNLOAD_FAIL ||
						updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.FAIL_CAUSE_BATTERY ||
						updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.FAIL_CAUSE_CHECKSUM))){
					return false;
				}else{
					faileCount++;
				}
				// Any non-null reply with a rate of 90 or more counts as finished: after a
				// 7-second wait the bar is set to 100 and true is returned without further
				// queries.
				if(updataProgressResult != null && updataProgressResult.getUpgrade_rate()>=90){
					try {
						Thread.sleep(1000*7);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					publishProgress(100);
					return true;
				}
				// Example: null, null, then a downloading reply resets the count to 0, while three
				// nulls in a row return false.
				if(faileCount == 3){
					return false;
				}
				try {
					// Waits 1.5 seconds between queries; an interruption is only printed and
					// polling continues.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog.setProgress(values[0]);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A false result covers both the failure states and three missed replies, and both
			// show the same failure toast.
			progressDialog.dismiss();
			if(result){
				CommonUtil.toastShow(M1VersionActivity.this, R.string.update_success);
			}else{
				CommonUtil.toastShow(M1VersionActivity.this, R.string.update_fail);
			}
		}
	}
	
}
