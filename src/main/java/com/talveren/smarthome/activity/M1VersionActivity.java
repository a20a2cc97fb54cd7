/*
 * Shows the M1 device's firmware version beside the latest remote version and, when the remote one
 * is newer and the device net state is 1, offers a forced upgrade. Both results may arrive through
 * the intent. If either is missing, two AsyncTasks fetch the firmware version over the device
 * socket and the remote version over HTTP. Each successful task calls initView again, so the
 * screen fills in whichever order they finish. Confirming the upgrade sends "upgrade-start" with
 * the remote URL. On a 200 reply, QueryUpdateProgressTask polls "request-upgstatus" and drives a
 * horizontal progress dialog until success, a failure status or three failed polls.
 */
package com.talveren.smarthome.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.JSONScoketAccessor;
import com.talveren.smarthome.net.data.HttpBaseResult;
import com.talveren.smarthome.net.data.M1BaseCommandParam;
import com.talveren.smarthome.net.data.M1RemoteVersionResult;
import com.talveren.smarthome.net.data.M1UpdataProgressResult;
import com.talveren.smarthome.net.data.M1UpdateStartParam;
import com.talveren.smarthome.net.data.M1VersionInfoResult;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

public class M1VersionActivity extends TitleActivity {

	private TextView mFirmwareVersion;
	private TextView mRemoteVersion;
	private TextView mUpdateTitleVersion;
	private TextView mUpdateContentVersion;

	private Button mForceUpdateButton;
	private LinearLayout mUpdateLayout;

	private JSONScoketAccessor mJsonScoketAccessor;

	/**
	 * Remote version info: its URL is the upgrade source, and the part of its version string
	 * before the first "-" is shown and compared.
	 */
	private M1RemoteVersionResult mM1RemoteVersionResult;

	private M1VersionInfoResult mFirmwareVersionResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_version_layout);
		setTitle(R.string.version_info);
		titleSytleWhite();
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		mJsonScoketAccessor = new JSONScoketAccessor(this);
		mFirmwareVersionResult = (M1VersionInfoResult) getIntent()
				.getSerializableExtra("INTENT_ACTION");
		mM1RemoteVersionResult = (M1RemoteVersionResult) getIntent()
				.getSerializableExtra("INTENT_UPDATE");
		findView();
		setListener();

		// Both tasks start when either value is missing, so a value passed in the intent may be
		// replaced by a fetched one.
		if (mFirmwareVersionResult == null || mM1RemoteVersionResult == null) {
			new GetM1FirmwareVersionTask().execute();
			new GetRemoteVersionTask().execute();
		}

		// Runs at once so intent-supplied results show without waiting; null values are skipped
		// here and filled in later by the tasks' onPostExecute.
		initView();
	}

	private void findView() {
		mFirmwareVersion = (TextView) findViewById(R.id.firmware_version);
		mRemoteVersion = (TextView) findViewById(R.id.remote_version);
		mUpdateTitleVersion = (TextView) findViewById(R.id.format_update_content);
		mUpdateContentVersion = (TextView) findViewById(R.id.update_content);
		mUpdateLayout = (LinearLayout) findViewById(R.id.update_layout);
		mForceUpdateButton = (Button) findViewById(R.id.btn_force_update);
	}

	private void setListener() {

		mForceUpdateButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				BLAlert.showAlert(M1VersionActivity.this,
						R.string.update_hint, new BLAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								// The upgrade starts only for alert button 0, and only once a
								// remote result with its URL is present.
								if (whichButton == 0) {
									if (mM1RemoteVersionResult != null) {
										forceUpdateTask();
									}
								}

							}
						});
			}
		});

		// advanced update is only offered when the device is reachable locally (state 1)
		if (GreeApplaction.mBlNetworkUnit
				.getDeviceNetState(((ManageDevice) GreeApplaction.mControlDevice)
						.getMac()) == 1) {
			setRightButtonOnClick(R.string.pro_setting, R.color.m1_orange,
					new OnSingleClickListener() {

						@Override
						public void doOnClick(View v) {
							Intent intent = new Intent();
							intent.setClass(M1VersionActivity.this,
									M1AdvancedUpdateActivity.class);
							startActivity(intent);
						}
					});
		}

	}

	private void forceUpdateTask() {
		// The same accessor serves every request, and its dialog flag is whatever was last set;
		// this send turns the dialog on, while the background tasks turn it off before their own
		// calls.
		mJsonScoketAccessor.setShowProgressDialog(true);
		mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
		M1UpdateStartParam m1UpdateStartParam = new M1UpdateStartParam();
		m1UpdateStartParam.setCommand("upgrade-start");
		m1UpdateStartParam.setValue(mM1RemoteVersionResult.getUrl());

		mJsonScoketAccessor.execute(
				(ManageDevice) GreeApplaction.mControlDevice,
				m1UpdateStartParam, HttpBaseResult.class,
				new JSONScoketAccessor.AccessListener() {

					@Override
					public <T> void complete(T resultObject) {
						HttpBaseResult result = (HttpBaseResult) resultObject;
						// A null result or any code other than 200 counts as a failed send, and
						// polling starts only on 200.
						if (result != null && result.getCode() == 200) {
							new QueryUpdateProgressTask().execute();
							CommonUnit.toastShow(M1VersionActivity.this,
									R.string.send_success);
						} else {
							CommonUnit.toastShow(M1VersionActivity.this,
									R.string.send_fail);
						}
					}
				});
	}

	class GetM1FirmwareVersionTask extends
			AsyncTask<Void, Void, M1VersionInfoResult> {
		@Override
		protected M1VersionInfoResult doInBackground(Void... params) {
			M1BaseCommandParam baseParam = new M1BaseCommandParam();
			baseParam.setCommand("request-version");
			mJsonScoketAccessor.setShowProgressDialog(false);
			return mJsonScoketAccessor.access(
					(ManageDevice) GreeApplaction.mControlDevice, baseParam,
					M1VersionInfoResult.class);

		}

		@Override
		protected void onPostExecute(M1VersionInfoResult result) {
			super.onPostExecute(result);
			if (result != null) {
				mFirmwareVersionResult = result;
				initView();
			}
		}
	}

	class GetRemoteVersionTask extends
			AsyncTask<Void, Void, M1RemoteVersionResult> {

		@Override
		protected M1RemoteVersionResult doInBackground(Void... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(M1VersionActivity.this, 2);
			return jsonAccessor.execute(
					"http://upgrade.vendor.example/sw/musicbox/stable/version.html", null,
					M1RemoteVersionResult.class);
		}

		@Override
		protected void onPostExecute(M1RemoteVersionResult result) {
			super.onPostExecute(result);

			if (result != null) {
				mM1RemoteVersionResult = result;
				initView();
			}
		}

	}

	private void initView() {
		if (mM1RemoteVersionResult != null) {
			String[] versions = mM1RemoteVersionResult.getVersion().split("-");
			mRemoteVersion.setText(versions[0]);

			mUpdateTitleVersion.setText(getString(
					R.string.format_update_content, versions[0]));
			mUpdateContentVersion.setText(mM1RemoteVersionResult.getUpdate());
		}
		if (mFirmwareVersionResult != null) {
			// The firmware value is trimmed the same way before it is shown.
			mFirmwareVersion.setText(mFirmwareVersionResult.getValue().split(
					"-")[0]);
		}

		// Runs on every initView, so the update layout is re-evaluated as each result arrives.
		initUpdateButton();
	}

	private void initUpdateButton() {

		try {
			// The comparison reads the texts shown in the views, so it uses the already trimmed
			// version strings.
			String remoteVersions = mRemoteVersion.getText().toString();
			String firmwareVersions = mFirmwareVersion.getText().toString();

			// If either version is still empty, the update layout is hidden.
			if (TextUtils.isEmpty(remoteVersions)
					|| TextUtils.isEmpty(firmwareVersions)) {
				mUpdateLayout.setVisibility(View.GONE);
				return;
			}

			String[] firmwareArray = firmwareVersions.split("\\.");
			String[] remoteArray = remoteVersions.split("\\.");

			int firmware = 0;
			int remote = 0;
			for (int i = 0; i < 4 && remote == firmware; i++) {
				firmware = Integer.parseInt(firmwareArray[i]);
				remote = Integer.parseInt(remoteArray[i]);
			}

			// The layout appears only when the remote version is newer and the device net state is
			// 1, the same check that gates the advanced-update button.
			if (remote > firmware
					&& GreeApplaction.mBlNetworkUnit
							.getDeviceNetState(((ManageDevice) GreeApplaction.mControlDevice)
									.getMac()) == 1) {
				mUpdateLayout.setVisibility(View.VISIBLE);
			} else {
				mUpdateLayout.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// Errors are only logged, and the layout keeps its previous visibility.
			LogUnit.e("Vendor M1 Home Page", e.getMessage(), e);
		}

	}

	/**
	 * Polls the device's upgrade status after a successful start and shows progress in a dialog
	 * that cannot be cancelled, so the user waits until the task ends.
	 */
	class QueryUpdateProgressTask extends AsyncTask<Void, Integer, Boolean> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(M1VersionActivity.this);
			progressDialog.setMessage(getString(R.string.query_update_state));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.setMax(100);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			M1BaseCommandParam baseParam = new M1BaseCommandParam();
			baseParam.setCommand("request-upgstatus");
			mJsonScoketAccessor.setShowProgressDialog(false);
			// Counts polls in a row that gave no usable status; it resets on each downloading or
			// erase-write reply.
			int faileCount = 0;
			while (true) {
				M1UpdataProgressResult updataProgressResult = mJsonScoketAccessor
						.access((ManageDevice) GreeApplaction.mControlDevice,
								baseParam, M1UpdataProgressResult.class);

				// A SUCCESS status ends the task at once with true.
				if (updataProgressResult != null
						&& updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.SUCCESS) {
					return true;
				}

				if (updataProgressResult != null
						&& (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.DOWNLOADING || updataProgressResult
								.getUpgrade_status() == M1Constat.UpdateState.ERASE_WRITE)) {

					// The dialog message must change on the UI thread, so the background loop
					// posts it through runOnUiThread.
					if (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.DOWNLOADING) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog
										.setMessage(getString(R.string.downing));
							}
						});
					} else if (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.ERASE_WRITE) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog
										.setMessage(getString(R.string.writing));
							}
						});
					}

					faileCount = 0;
					// publishProgress delivers the rate to onProgressUpdate on the UI thread,
					// against the dialog maximum of 100.
					publishProgress(updataProgressResult.getUpgrade_rate());
				} else if (updataProgressResult != null
						&& (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.DOWNLOAD_FAIL
								|| updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.FAIL_CAUSE_BATTERY || updataProgressResult
								.getUpgrade_status() == M1Constat.UpdateState.FAIL_CAUSE_CHECKSUM)) {
					// Any of the three failure statuses ends the task at once with false.
					return false;
				} else {
					// A null reply or any other status counts as a failure.
					faileCount++;
				}

				// A non-null reply with a rate of 90 or more ends polling: after a 7-second wait,
				// the dialog jumps to 100 and the task returns true.
				if (updataProgressResult != null
						&& updataProgressResult.getUpgrade_rate() >= 90) {
					// give the device time to finish writing before reporting success
					try {
						Thread.sleep(7000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					publishProgress(100);
					return true;
				} else {
					// Three failures in a row end with false; otherwise the loop waits 1.5 s
					// before the next poll. Three null replies return false after two waits, about
					// 3 s.
					if (faileCount == 3) {
						return false;
					} else {

						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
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
			// doInBackground only returns true or false, so unboxing result cannot meet null.
			if (result) {
				CommonUnit.toastShow(M1VersionActivity.this,
						R.string.update_success);
			} else {
				CommonUnit
						.toastShow(M1VersionActivity.this, R.string.update_fail);
			}
		}
	}

}
