/*
 * Lists the signed-in user's cloud backups of app data and lets the user pick one to restore or
 * long-press one to delete it. On creation, GetCloudTask fetches the server time from /App/Time,
 * then posts a signed query to /App/Backup and fills mBackUpInfoList, which BackupAdapter renders.
 * A tap stores the row index in mSelectBackUpPosition, which both the adapter (for the marker) and
 * the restore button read. DeleteCloudTask repeats the time-then-post sequence and, on success,
 * drops the entry and clears the selection. Restore builds a signed parameter object and hands the
 * download to PutInDataUtil.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.api.entity.APIErrParseEntity;
import com.talveren.common.api.entity.APIInfoEntity;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.api.entity.BackUpDataDeleteParamEntity;
import com.talveren.common.api.entity.GetAppDataBackupParamEntity;
import com.talveren.common.api.entity.GetAppDataBackupResultEntity;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.HttpPostStringParamAccessor;
import com.talveren.common.net.JSONAccessor;
import com.talveren.common.protocol.entity.GreeRetInfoEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.entity.DownLoadAppBackUpDataParamEntity;
import com.talveren.smarthome.util.PutInDataUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class AppDataBackUpListActivity extends TitleActivity {
	// Key prefix used when signing requests (datVc)
	private static final String APP_KEY = "YOUR_APP_KEY";

	private ListView mBackUpListView;
	/**
	 * Backups shown by the list, with the adapter indexing into it by row position. It is changed
	 * only in the tasks' onPostExecute, on the UI thread, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<GetAppDataBackupResultEntity.BackUpInfo> mBackUpInfoList;
	private BackupAdapter mBackupAdapter;
	/**
	 * Index of the tapped row, or -1 when nothing is selected. It is set to -1 at construction and
	 * after a successful delete, and restore does nothing but show a toast while it is -1.
	 */
	private int mSelectBackUpPosition;

	public AppDataBackUpListActivity() {
		mBackUpInfoList = new ArrayList<GetAppDataBackupResultEntity.BackUpInfo>();
		mSelectBackUpPosition = -1;
	}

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
		// The query starts after the adapter is attached, so the list shows empty until
		// onPostExecute adds rows.
		new GetCloudTask().execute();
	}

	private void findView() {
		mBackUpListView = (ListView) findViewById(R.id.backup_list);
	}
	
	private void setListener(){
		mBackUpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mSelectBackUpPosition = position;
				// Redrawing every row lets getView hide the marker on the previous selection and
				// show it on this one.
				mBackupAdapter.notifyDataSetChanged();
			}
			
		});
		
		mBackUpListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, final int position, long id) {
				BLAlert.showAlert(AppDataBackUpListActivity.this, R.string.delete_backup_cloud_hint, new BLAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						// Only button index 0 starts the delete; any other choice closes the alert
						// without doing anything.
						if (whichButton == 0) {
							// The entry is read from the list by the long-pressed position when
							// the button is pressed, not when the alert opens.
							new DeleteCloudTask().execute(mBackUpInfoList.get(position));
						}	
					}
				});
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire and change the selection.
				return true;
			}
			
		});
		
		setRightButtonOnClick(R.string.restore, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if (mSelectBackUpPosition != -1) {
					DownLoadAppBackUpDataParamEntity dataParam  = new DownLoadAppBackUpDataParamEntity();
					dataParam.setBackupId(mBackUpInfoList.get(mSelectBackUpPosition).getOid());
					dataParam.setToken(GreeApplaction.mUserInfoUnit.getUserToken());
					dataParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
					// datVc is an MD5 over APP_KEY, action, token, uid and backupId, joined by
					// underscores in that order. For example, token t, uid 7 and backup b give
					// APP_KEY_<action>_t_7_b before hashing. The values are read back through the
					// getters after the setters, so the hash covers exactly what is sent.
					dataParam.setDatVc(DecryptUtil.MD5(APP_KEY + "_" + dataParam.getAction() + "_" + dataParam.getToken() + "_" + dataParam.getUid() + "_" + dataParam.getBackupId()));	
					
					PutInDataUtil putInDataUnit = new PutInDataUtil(AppDataBackUpListActivity.this);
					// This activity gets nothing back from the download; PutInDataUtil carries out
					// the restore.
					putInDataUnit.startDownLoadGreeAppDataFile(dataParam);
				} else {
					CommonUtil.toastShow(AppDataBackUpListActivity.this, R.string.plz_select_backup);
				}
			}
		});
	}

	class BackupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBackUpInfoList.size();
		}

		@Override
		public GetAppDataBackupResultEntity.BackUpInfo getItem(int position) {
			return mBackUpInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the id, so ids shift after a deletion.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.backup_list_item_layout, null);
				viewHolder.fileName = (TextView) convertView.findViewById(R.id.file_name);
				viewHolder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
				viewHolder.selectView = (ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(); 
			}
			GetAppDataBackupResultEntity.BackUpInfo backUpInfo = getItem(position);
			// The backup's creation time string is shown in the file-name field.
			viewHolder.fileName.setText(backUpInfo.getCtime());
			// Sizes use 1024-based units with two decimals: 1572864 bytes gives 1.50M, 2048 gives
			// 2.00K and 512 gives 512.00B. The double divisor keeps the fraction that integer
			// division would drop.
			if (backUpInfo.getFsize() >= 1024 * 1024) {
				viewHolder.fileSize.setText(String.format("%.2fM", backUpInfo.getFsize() / ((double) 1024 * 1024)));
			} else if (backUpInfo.getFsize() >= 1024) {
				viewHolder.fileSize.setText(String.format("%.2fK", backUpInfo.getFsize() / ((double) 1024)));
			} else {
				viewHolder.fileSize.setText(String.format("%.2fB", backUpInfo.getFsize() / ((double) 1)));
			}
			// Both branches must set visibility because rows are recycled. The marker's parent
			// container is toggled, and INVISIBLE keeps its space so rows keep the same layout
			// whether selected or not.
			if (mSelectBackUpPosition == position) {
				((View) viewHolder.selectView.getParent()).setVisibility(View.VISIBLE);
			} else {
				((View) viewHolder.selectView.getParent()).setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView fileName;
			TextView fileSize;
			ImageView selectView;
		}
	}

	/**
	 * Returns null when there is no reply or the time call fails, and otherwise returns the backup
	 * query's reply with its code.
	 */
	class GetCloudTask extends AsyncTask<Void, Void, GetAppDataBackupResultEntity> {
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(AppDataBackUpListActivity.this);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}

		@Override
		protected GetAppDataBackupResultEntity doInBackground(Void... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(AppDataBackUpListActivity.this, JSONAccessor.METHOD_GET);
			GreeServerTimeResultEntity greeServerTimeResult = jsonAccessor.execute(ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(), "/App/Time"), null, GreeServerTimeResultEntity.class);
			GetAppDataBackupResultEntity greeAppDataBackupResult = null;
			// The query is sent only after the time call returns code 200, because the server time
			// goes into APIInfoEntity. A failed time lookup skips the query and yields null.
			if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) {
				GetAppDataBackupParamEntity getAppDataBackupParam = new GetAppDataBackupParamEntity();
				getAppDataBackupParam.setApi(new APIInfoEntity(greeServerTimeResult.getTime()));
				getAppDataBackupParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				getAppDataBackupParam.setToken(GreeApplaction.mUserInfoUnit.getUserToken());
				// This signature covers APP_KEY, action, token and uid only, with no backup id.
				// Token and uid are read from the user info unit rather than from the parameter
				// object.
				getAppDataBackupParam.setDatVc(DecryptUtil.MD5(APP_KEY + "_" + getAppDataBackupParam.getAction() + "_" + GreeApplaction.mUserInfoUnit.getUserToken() + "_" + GreeApplaction.mUserInfoUnit.getUserId()));
				
				HttpPostStringParamAccessor jsonPostAccessor = new HttpPostStringParamAccessor(AppDataBackUpListActivity.this);
				greeAppDataBackupResult = jsonPostAccessor.execute(ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(), "/App/Backup"), JSON.toJSONString(getAppDataBackupParam), GetAppDataBackupResultEntity.class);
			}
			return greeAppDataBackupResult;
		}

		@Override
		protected void onPostExecute(GetAppDataBackupResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// Three outcomes are possible: code 200 adds the backups, any other code shows its
			// parsed message, and null shows a network error.
			if (result != null && result.getR() == 200) {
				// Rows are appended to what the list already holds rather than replacing it.
				mBackUpInfoList.addAll(result.getBackups());
				mBackupAdapter.notifyDataSetChanged();
			} else if (result != null) {
				CommonUtil.toastShow(AppDataBackUpListActivity.this, APIErrParseEntity.parse(AppDataBackUpListActivity.this ,result.getR()));
			} else {
				CommonUtil.toastShow(AppDataBackUpListActivity.this, R.string.err_network);
			}
		}
	}
	
	/**
	 * Deletes one backup. The entry passed to execute is kept in backUpInfo so onPostExecute can
	 * remove that same object from the list.
	 */
	class DeleteCloudTask extends AsyncTask<GetAppDataBackupResultEntity.BackUpInfo, Void, GreeRetInfoEntity> {
		private MyProgressDialog myProgressDialog;
		private GetAppDataBackupResultEntity.BackUpInfo backUpInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(AppDataBackUpListActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected GreeRetInfoEntity doInBackground(GetAppDataBackupResultEntity.BackUpInfo... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(AppDataBackUpListActivity.this, JSONAccessor.METHOD_GET);
			GreeServerTimeResultEntity greeServerTimeResult = jsonAccessor.execute(ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(), "/App/Time"), null, GreeServerTimeResultEntity.class);
			GreeRetInfoEntity retInfoEntity = null;
			if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) {
				backUpInfo = params[0];
				BackUpDataDeleteParamEntity backUpDataDeleteParam = new BackUpDataDeleteParamEntity();
				backUpDataDeleteParam.setApi(new APIInfoEntity(greeServerTimeResult.getTime()));
				backUpDataDeleteParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				backUpDataDeleteParam.setBackupId(backUpInfo.getOid());
				backUpDataDeleteParam.setToken(GreeApplaction.mUserInfoUnit.getUserToken());
				// Like restore, the delete signature ends with the backup id after token and uid.
				backUpDataDeleteParam.setDatVc(DecryptUtil.MD5(APP_KEY + "_" + backUpDataDeleteParam.getAction() + "_" + backUpDataDeleteParam.getToken() + "_" + backUpDataDeleteParam.getUid() + "_" + backUpDataDeleteParam.getBackupId()));
				
				HttpPostStringParamAccessor jsonPostAccessor = new HttpPostStringParamAccessor(AppDataBackUpListActivity.this);
				// Delete posts to the same /App/Backup path as the query; only the parameter
				// entity differs between the two requests.
				retInfoEntity = jsonPostAccessor.execute(ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(), "/App/Backup"), JSON.toJSONString(backUpDataDeleteParam), GreeRetInfoEntity.class);
			}
			return retInfoEntity;
		}

		@Override
		protected void onPostExecute(GreeRetInfoEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result == null) {
				CommonUtil.toastShow(AppDataBackUpListActivity.this, R.string.err_network);
			} else if (result.getR() == 200) {
				// List.remove(Object) drops the first element equal to the entry given to execute,
				// which was taken from this list on long-press.
				mBackUpInfoList.remove(backUpInfo);
				// positions shift after removal, so the old selection is no longer valid
				mSelectBackUpPosition = -1;
				mBackupAdapter.notifyDataSetChanged();
			} else {
				CommonUtil.toastShow(AppDataBackUpListActivity.this, APIErrParseEntity.parse(AppDataBackUpListActivity.this, result.getR()));
			}
		}
	}
}
