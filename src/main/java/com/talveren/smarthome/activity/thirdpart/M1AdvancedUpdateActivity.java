/*
 * Sends a firmware upgrade command with a user-entered URL to the currently controlled device,
 * then polls the device for upgrade status and shows the progress. forceUpdate validates the URL,
 * and forceUpdateTask sends "upgrade-start" through the shared mJsonScoketAccessor. Only a reply
 * with code 200 starts QueryUpdateProgressTask. That task repeatedly sends "request-upgstatus" on
 * a background thread and reports the rate to a horizontal dialog. It stops when the device
 * reports success or a failure, when the rate reaches 90 or more, or when three queries in a row
 * fail.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talveren.common.entity.HttpBaseResultEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONScoketAccessor;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.M1BaseCommandParamEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.M1UpdataProgressResultEntity;
import com.talveren.smarthome.entity.M1UpdateStartParamEntity;

/**
 * 固件高级升级界面
 */
public class M1AdvancedUpdateActivity extends TitleActivity {

	private EditText mUrlEditText;
	private Button mForceUpdateButton;
	/**
	 * One accessor is shared by the start command and the polling task, so the dialog flag set for
	 * one call carries over to the next.
	 */
	private JSONScoketAccessor mJsonScoketAccessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_high_update_layout);

		titleSytleWhite();
		setTitle(R.string.pro_setting);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);

		mJsonScoketAccessor = new JSONScoketAccessor(this,GreeCommonApplication.mBlNetworkUnit);
			
		findView();
		setListener();
	}

	private void findView() {
		mUrlEditText = (EditText) findViewById(R.id.force_update_url);
		mForceUpdateButton = (Button) findViewById(R.id.btn_force_update);
	}

	private void setListener() {
		mForceUpdateButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				forceUpdate();
			}
		});
	}
	
	private void forceUpdate() {
		String url = mUrlEditText.getText().toString().trim();
		// An empty field and a malformed URL get different messages. Only a URL accepted by
		// CommonUtil.isUrl is sent.
		if (TextUtils.isEmpty(url)) {
			CommonUtil.toastShow(this, R.string.url);
			
		} else if (!CommonUtil.isUrl(url)) {
			CommonUtil.toastShow(this, R.string.err_url);
			
		} else {
			forceUpdateTask(url);
		}
	}

	/**
	 * 强制升级任务
	 * @param url
	 */
	private void forceUpdateTask(String url) {
		this.mJsonScoketAccessor.setShowProgressDialog(true);
		this.mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
		M1UpdateStartParamEntity startParam = new M1UpdateStartParamEntity();
		startParam.setCommand("upgrade-start");
		startParam.setValue(url);
		
		// Polling starts from the completion callback, and only when the reply is non-null with
		// code 200. Any other reply just shows a failure toast.
		this.mJsonScoketAccessor.execute((ManageDeviceEntity) GreeApplaction.mControlDevice, startParam, HttpBaseResultEntity.class,
			new JSONScoketAccessor.AccessListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public <T> void complete(T resultObject) {
					HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;
					if (result != null && result.getCode() == 200) {
						new QueryUpdateProgressTask().execute();
						CommonUtil.toastShow(M1AdvancedUpdateActivity.this, R.string.send_success);
						
					} else {
						CommonUtil.toastShow(M1AdvancedUpdateActivity.this, R.string.send_fail);
					}
				}
			});
			
	}
	
	class QueryUpdateProgressTask extends AsyncTask<Void, Integer, Boolean>{

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(M1AdvancedUpdateActivity.this);
			progressDialog.setMessage(getString(R.string.query_update_state));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setMax(100);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			M1BaseCommandParamEntity baseParam = new M1BaseCommandParamEntity();
			baseParam.setCommand("request-upgstatus");
			
			boolean isLoop = true;
			int faileCount = 0;
			// Turns off the accessor's own dialog, which forceUpdateTask switched on, so only this
			// task's progress dialog shows while polling.
			mJsonScoketAccessor.setShowProgressDialog(false);
			
			while (isLoop) {
				M1UpdataProgressResultEntity updataProgressResult = mJsonScoketAccessor
						.access(
								(ManageDeviceEntity) GreeApplaction.mControlDevice,
								baseParam,
								M1UpdataProgressResultEntity.class);
				// A null reply or an unlisted status counts as a failed query. Only the
				// downloading and erase-write states reset the counter, so the three failures must
				// be consecutive. For example, null, null, downloading, null leaves the count at
				// 1.
				if (updataProgressResult != null && updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.SUCCESS) {
					return true;
					
				} else if (updataProgressResult != null 
						&& (updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.DOWNLOADING
						|| updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.ERASE_WRITE)) {
					if (updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.DOWNLOADING) {
						// Dialog text changes go through runOnUiThread because doInBackground runs
						// off the UI thread. The rate itself goes through publishProgress to
						// onProgressUpdate.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progressDialog.setMessage(getString(R.string.downing));
							}
						});
						
					} else if (updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.ERASE_WRITE) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progressDialog.setMessage(getString(R.string.writing));
							}
						});
					}
					
					faileCount = 0;
					publishProgress(updataProgressResult.getUpgrade_rate());
					
				} else if (updataProgressResult != null 
						&& (updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.DOWNLOAD_FAIL
						|| updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.FAIL_CAUSE_BATTERY
						|| updataProgressResult.getUpgrade_status() == M1ConstatEntity.UpdateState.FAIL_CAUSE_CHECKSUM)) {// 下载失败、升级包电池值不足、校验和验证错误
					return false;
	
				} else {
					faileCount++;
				}

				// This check follows the status branches. So any non-null reply with a rate of 90
				// or more, even one with an unlisted status, waits 7 more seconds, fills the bar
				// to 100 and counts as success.
				if (updataProgressResult != null
						&& updataProgressResult.getUpgrade_rate() >= 90) {
					try {
						Thread.sleep(7000);// 再等待7秒
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					publishProgress(100);

					return true;
				}

				// Three consecutive failed queries end the task as a failure. Otherwise the next
				// query follows after 1.5 seconds.
				if (faileCount == 3) {// 连续3次查询失败
					return false;
				}
				
				try {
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
			progressDialog.dismiss();
			// The Boolean from doInBackground picks the toast. It is true for success or the 90
			// percent cutoff, and false for a reported failure status or three failed queries.
			if (result) {
				CommonUtil.toastShow(M1AdvancedUpdateActivity.this, R.string.update_success);
				
			}else {
				CommonUtil.toastShow(M1AdvancedUpdateActivity.this, R.string.update_fail);
			}
		}
	}
}
