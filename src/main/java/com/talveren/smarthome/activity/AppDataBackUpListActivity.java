/*
 * Lists the signed-in user's cloud backups of app data and lets the user choose one to restore or
 * long-press one to delete. On creation a GetCloudTask fetches the server time, then posts a
 * signed list request and appends the returned backups to mBackUpInfoList, which BackupAdapter
 * renders. mSelectBackUpPosition holds the tapped row; it drives both the check mark and which
 * backup the restore button hands to PutInDataUnit for download. DeleteCloudTask likewise fetches
 * the server time first, posts a signed delete request and removes the entry on success. Each
 * request's DatVc is the MD5 of an underscore-joined string: a fixed prefix, the action, the
 * token, the uid and, where present, the backup id.
 */
package com.talveren.smarthome.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.datashare.PutInDataUnit;
import com.talveren.smarthome.net.data.APIErrParse;
import com.talveren.smarthome.net.data.APIInfo;
import com.talveren.smarthome.net.data.ApiUrls;
import com.talveren.smarthome.net.data.BackUpDataDeleteParam;
import com.talveren.smarthome.net.data.DownLoadAppBackUpDataParam;
import com.talveren.smarthome.net.data.GetAppDataBackupParam;
import com.talveren.smarthome.net.data.GetAppDataBackupResult;
import com.talveren.smarthome.net.data.GetAppDataBackupResult.BackUpInfo;
import com.talveren.smarthome.net.data.GreeServerTimeResult;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLAlert.OnAlertSelectId;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AppDataBackUpListActivity extends TitleActivity {

	private ListView mBackUpListView;

	private BackupAdapter mBackupAdapter;

	private List<BackUpInfo> mBackUpInfoList = new ArrayList<BackUpInfo>();
	
	GetCloudTask getListTask;

	/**
	 * -1 means no row is selected, and the restore button then only shows a hint toast; deletion
	 * resets it to -1 because row positions shift.
	 */
	private int mSelectBackUpPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_backup_list_layout);

		setBackVisible();
		setTitle(R.string.backup_list);

		findView();
		setListener();
		
		mBackupAdapter = new BackupAdapter();
		mBackUpListView.setAdapter(mBackupAdapter);
		getListTask = null;
		getListTask = new GetCloudTask();
		// On Honeycomb and later the task runs on the shared thread pool rather than the serial
		// default executor, so it is not queued behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			getListTask.execute();
		}
	}

	private void findView() {
		mBackUpListView = (ListView) findViewById(R.id.backup_list);

	}

	private void setListener() {
		mBackUpListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectBackUpPosition = position;
				// Redrawing the rows lets getView move the check mark to the new position.
				mBackupAdapter.notifyDataSetChanged();
			}
		});

		mBackUpListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						BLAlert.showAlert(AppDataBackUpListActivity.this,
								R.string.delete_backup_cloud_hint,
								new OnAlertSelectId() {

									@Override
									public void onClick(int whichButton) {
										// Button 0 confirms the deletion and any other button only
										// closes the alert; position is final so the callback
										// deletes the row that was long-pressed.
										if (whichButton != 0) {
											return;
										} else {
											DeleteCloudTask deleteCloudTask = new DeleteCloudTask();
											deleteCloudTask
													.execute(mBackUpInfoList
															.get(position));
										}
									}
								});
						// Returning true consumes the long press, so it does not also count as a
						// click that would change the selection.
						return true;
					}
				});

		this.setRightButtonOnClick(R.string.restore, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mSelectBackUpPosition != -1) {
					DownLoadAppBackUpDataParam dataParam = new DownLoadAppBackUpDataParam();
					dataParam.setBackupId(mBackUpInfoList.get(
							mSelectBackUpPosition).getOid());
					dataParam.setToken(GreeApplaction.mUserInfoUnit.getUserToken());
					dataParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
					// The signature joins the prefix, action, token, uid and backup id with
					// underscores in that order; for example, action "a", token "t", uid 7 and
					// backup id "b" hash the prefix followed by "_a_t_7_b".
					dataParam.setDatVc(DecryptUnit
							.MD5("YOUR_APP_SECRET" + "_" + dataParam.getAction()
									+ "_" + dataParam.getToken() + "_"
									+ dataParam.getUid() + "_"
									+ dataParam.getBackupId()));
					PutInDataUnit putInDataUnit = new PutInDataUnit(
							AppDataBackUpListActivity.this);
					putInDataUnit.startDownLoadGreeAppDataFile(dataParam);
				} else {
					CommonUnit.toastShow(AppDataBackUpListActivity.this,
							R.string.plz_select_backup);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (getListTask != null) {
			// cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, so a
			// finished request does not touch this screen after it has paused.
			getListTask.cancel(true);
			getListTask = null;
		}
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(getListTask != null) {
			getListTask.cancel(true);
			getListTask = null;
		}
	}

	class BackupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBackUpInfoList.size();
		}

		@Override
		public BackUpInfo getItem(int position) {
			return mBackUpInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it is not stable across deletions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when no old row is offered.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.backup_list_item_layout, null);
				viewHolder.fileName = (TextView) convertView
						.findViewById(R.id.file_name);
				viewHolder.fileSize = (TextView) convertView
						.findViewById(R.id.file_size);
				viewHolder.selectView = (ImageView) convertView
						.findViewById(R.id.select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			BackUpInfo backUpInfo = getItem(position);
			// The row title shows the backup's creation time.
			viewHolder.fileName.setText(backUpInfo.getCtime());
			// 1048576 is 1024 × 1024. For example, 1572864 bytes shows "1.50M", 2048 shows "2.00K"
			// and 500 shows "500.00B"; String.format uses the default locale, so the decimal mark
			// can differ.
			if (backUpInfo.getFsize() >= 1048576) {
				viewHolder.fileSize.setText(String.format("%.2fM",
						backUpInfo.getFsize() / 1048576.0));
			} else if (backUpInfo.getFsize() >= 1024) {
				viewHolder.fileSize.setText(String.format("%.2fK",
						backUpInfo.getFsize() / 1024.0));
			} else {
				viewHolder.fileSize.setText(String.format("%.2fB",
						backUpInfo.getFsize() / 1.0));
			}

			if (mSelectBackUpPosition == position) {
				viewHolder.selectView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout
				// whether or not they are selected.
				viewHolder.selectView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView fileName;
			TextView fileSize;
			ImageView selectView;
		}
	}

	class GetCloudTask extends AsyncTask<Void, Void, GetAppDataBackupResult> {

		@Override
		protected GetAppDataBackupResult doInBackground(Void... params) {
			GetAppDataBackupResult getAppDataBackupResult = null;
			JSONAccessor jsonAccessor = new JSONAccessor(AppDataBackUpListActivity.this,
					2);
			// The list request is stamped with the server's time from /App/Time, fetched with no
			// parameters; if that fetch fails or is not 200, the method returns null, which
			// onPostExecute reports as a network error.
			GreeServerTimeResult greeServerTimeResult = jsonAccessor
					.execute(ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);
			if (greeServerTimeResult != null
					&& greeServerTimeResult.getR() == 200) {
				GetAppDataBackupParam getAppDataBackupParam = new GetAppDataBackupParam();
				getAppDataBackupParam.setApi(new APIInfo(
						greeServerTimeResult.getTime()));
				getAppDataBackupParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				getAppDataBackupParam.setToken(GreeApplaction.mUserInfoUnit.getUserToken());
				// Here the token and uid come straight from mUserInfoUnit, in the same order as in
				// the other signatures: action, token, uid.
				getAppDataBackupParam
						.setDatVc(DecryptUnit.MD5("YOUR_APP_SECRET" + "_"
								+ getAppDataBackupParam.getAction() + "_"
								+ GreeApplaction.mUserInfoUnit.getUserToken() + "_"
								+ GreeApplaction.mUserInfoUnit.getUserId()));

				HttpPostStringParamAccessor jsonPostAccessor = new HttpPostStringParamAccessor(
						AppDataBackUpListActivity.this);
				// The delete request posts to the same /App/Backup path; only the serialized
				// parameter object differs.
				getAppDataBackupResult = jsonPostAccessor.execute(
						ApiUrls.getUrl("/App/Backup"),
						JSON.toJSONString(getAppDataBackupParam),
						GetAppDataBackupResult.class);
			}
			return getAppDataBackupResult;
		}

		@Override
		protected void onPostExecute(GetAppDataBackupResult result) {
			super.onPostExecute(result);
			if (result != null && result.getR() == 200) {
				// New entries are appended after any already in the list.
				mBackUpInfoList.addAll(result.getBackups());
				mBackupAdapter.notifyDataSetChanged();
			} else {
				// A non-null result with a code other than 200 is a server-side error that
				// APIErrParse turns into a message; null means the time or list request failed.
				if (result != null) {
					CommonUnit.toastShow(AppDataBackUpListActivity.this,
							APIErrParse.parse(AppDataBackUpListActivity.this, result.getR()));
				} else {
					CommonUnit.toastShow(AppDataBackUpListActivity.this,
							R.string.err_network);
				}
			}
		}
	}

	class DeleteCloudTask extends AsyncTask<BackUpInfo, Void, GreeRetInfo> {

		private MyProgressDialog myProgressDialog;

		/**
		 * Kept so that onPostExecute removes the same object that was sent for deletion.
		 */
		private BackUpInfo backUpInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(AppDataBackUpListActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}
		
		@Override
		protected GreeRetInfo doInBackground(BackUpInfo... params) {
			GreeRetInfo greeRetInfo = null;

			JSONAccessor jsonAccessor = new JSONAccessor(AppDataBackUpListActivity.this,
					2);
			GreeServerTimeResult greeServerTimeResult = jsonAccessor
					.execute(ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);
			if (greeServerTimeResult != null
					&& greeServerTimeResult.getR() == 200) {

				// The backup is read only after the time request succeeds; if it fails, backUpInfo
				// stays null, but onPostExecute returns on the null result before using it.
				backUpInfo = params[0];
				BackUpDataDeleteParam backUpDataDeleteParam = new BackUpDataDeleteParam();
				backUpDataDeleteParam.setApi(new APIInfo(
						greeServerTimeResult.getTime()));
				backUpDataDeleteParam
						.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				backUpDataDeleteParam.setBackupId(backUpInfo.getOid());
				backUpDataDeleteParam.setToken(GreeApplaction.mUserInfoUnit
						.getUserToken());
				backUpDataDeleteParam.setDatVc(DecryptUnit
						.MD5("YOUR_APP_SECRET" + "_"
								+ backUpDataDeleteParam.getAction() + "_"
								+ backUpDataDeleteParam.getToken() + "_"
								+ backUpDataDeleteParam.getUid() + "_"
								+ backUpDataDeleteParam.getBackupId()));

				HttpPostStringParamAccessor jsonPostAccessor = new HttpPostStringParamAccessor(
						AppDataBackUpListActivity.this);
				greeRetInfo = jsonPostAccessor.execute(
						ApiUrls.getUrl("/App/Backup"),
						JSON.toJSONString(backUpDataDeleteParam),
						GreeRetInfo.class);

			}
			return greeRetInfo;
		}

		@Override
		protected void onPostExecute(GreeRetInfo result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on every outcome.
			myProgressDialog.dismiss();
			if(result == null) {
				CommonUnit.toastShow(AppDataBackUpListActivity.this,
						R.string.err_network);
				return;
			}
			if (result.getR() == 200) {
				// Removal is by object rather than by position, so the entry that was sent is the
				// one removed.
				mBackUpInfoList.remove(backUpInfo);
				// positions shift after removal, so the old selection is no longer valid
				mSelectBackUpPosition = -1;
				mBackupAdapter.notifyDataSetChanged();
			} else {
				CommonUnit.toastShow(AppDataBackUpListActivity.this,
						APIErrParse.parse(AppDataBackUpListActivity.this, result.getR()));
			}
		}
	}
}
