/*
 * Shows a grid of radio categories read from the local database, and opens either an area browser
 * or a station list when one is tapped. If the category table is empty, it is first seeded from a
 * string resource. Creation starts two background tasks. One fills the shared category list and
 * refreshes the adapter. The other asks the radio service for its data update time; when that time
 * differs from the one kept in settings, a third task replaces the local area and channel tables
 * and only then stores the new time.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.net.lib.http.M1NetRadioAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.db.dao.M1ChannelAreaInfoDao;
import com.talveren.smarthome.db.dao.M1NetRadioClassifyDao;
import com.talveren.smarthome.db.dao.M1NetRadioInfoDao;
import com.talveren.smarthome.db.data.M1NetRadioClassify;
import com.talveren.smarthome.net.data.BaseHeadParam;
import com.talveren.smarthome.net.data.M1NetRadioInfoResult;
import com.talveren.smarthome.net.data.M1NetRadioUpdateTimeResult;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Title: M1NetRadioClassifyActivity.java
 * @Package com.talveren.smarthome.activity
 * @Description: 电台
 */
public class M1NetRadioClassifyActivity extends TitleActivity {

	private GridView mNetRadioClassifyView;
	/**
	 * Backing list shared with the adapter; it is changed only on the UI thread, in
	 * GetRadioClassifyTask.onPostExecute.
	 */
	private List<M1NetRadioClassify> mNetRadioClassifyList = new ArrayList<M1NetRadioClassify>();
	private RadioClassifyAdapter mRadioClassifyAdapter;
	/**
	 * Bind source name from the INTENT_ACTION extra, forwarded unchanged to the area, station and
	 * search screens.
	 */
	private String mBindSourceName;
	private View mSearchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_net_radio_classify_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.source_net);
		titleSytleWhite();
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		findView();
		setListener();
		// The adapter wraps this same list object, so clear/addAll on mNetRadioClassifyList
		// followed by notifyDataSetChanged is enough to redraw the grid.
		mRadioClassifyAdapter = new RadioClassifyAdapter(this,
				mNetRadioClassifyList);
		mNetRadioClassifyView.setAdapter(mRadioClassifyAdapter);
		// Neither task waits for the other, so the grid is filled from the database even when the
		// update check fails.
		new GetRadioClassifyTask().execute();
		new GetNetRadioUpdateTimeTask().execute();
	}

	private void findView() {
		mSearchView = findViewById(R.id.search_view);
		mNetRadioClassifyView = (GridView) findViewById(R.id.radio_classify_view);
	}

	private void setListener() {
		mNetRadioClassifyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first two classifies are browsed by area
				if (position < 2) {
					// Positions 0 and 1 match the CHAINA and FOREIGN ids only while the list keeps
					// the order in which the rows were seeded.
					Intent intent = new Intent();
					intent.setClass(M1NetRadioClassifyActivity.this,
							M1NetRadioAreaActivity.class);
					intent.putExtra("INTENT_INDEX",
							mNetRadioClassifyList.get(position)
									.getClassifyId());
					intent.putExtra("INTENT_NAME",
							mNetRadioClassifyList.get(position)
									.getClassifyName());
					intent.putExtra("INTENT_ACTION", mBindSourceName);
					startActivity(intent);
				} else {
					// Every other position opens the station list; both branches send the same
					// three extras, differing only in the target activity.
					Intent intent = new Intent();
					intent.setClass(M1NetRadioClassifyActivity.this,
							M1NetRadioActivity.class);
					intent.putExtra("INTENT_INDEX",
							mNetRadioClassifyList.get(position)
									.getClassifyId());
					intent.putExtra("INTENT_NAME",
							mNetRadioClassifyList.get(position)
									.getClassifyName());
					intent.putExtra("INTENT_ACTION", mBindSourceName);
					startActivity(intent);
				}
			}
		});
		// Search gets only the bind source name; it does not depend on which category is shown.
		mSearchView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION",mBindSourceName);
				intent.setClass(M1NetRadioClassifyActivity.this,
						M1SearchNetRadioActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads into the private loadedList on the background thread and copies it to the shared list
	 * in onPostExecute, so the adapter's list never changes off the UI thread.
	 */
	class GetRadioClassifyTask extends AsyncTask<Void, Void, Void> {
		private List<M1NetRadioClassify> loadedList = new ArrayList<M1NetRadioClassify>();

		@Override
		protected Void doInBackground(Void... params) {
			try {
				M1NetRadioClassifyDao netRadioClassifyDao = new M1NetRadioClassifyDao(
						getHelper());
				loadedList.clear();
				loadedList.addAll(netRadioClassifyDao.queryForAll());
				// Seed the table from resources on first use
				if (loadedList.isEmpty()) {
					String[] classifys = getResources().getStringArray(
							R.array.m1_net_radio_classify_array);
					// The array index picks the id: 0 gets CHAINA, 1 FOREIGN, and so on up to 9
					// CUSTOM; entries past index 9 hit default and keep the id left unset by this
					// switch.
					for (int i = 0; i < classifys.length; i++) {
						M1NetRadioClassify m1NetRadioClassify = new M1NetRadioClassify();
						switch (i) {
						case 0:
							m1NetRadioClassify.setClassifyId(M1Constat.NetRadioId.CHAINA);
							break;
						case 1:
							m1NetRadioClassify
									.setClassifyId(M1Constat.NetRadioId.FOREIGN);
							break;
						case 2:
							m1NetRadioClassify.setClassifyId(M1Constat.NetRadioId.MUSIC);
							break;
						case 3:
							m1NetRadioClassify.setClassifyId(M1Constat.NetRadioId.NEWS);
							break;
						case 4:
							m1NetRadioClassify
									.setClassifyId(M1Constat.NetRadioId.ECONOMIC);
							break;
						case 5:
							m1NetRadioClassify
									.setClassifyId(M1Constat.NetRadioId.INTEGRATED);
							break;
						case 6:
							m1NetRadioClassify.setClassifyId(M1Constat.NetRadioId.SPORTS);
							break;
						case 7:
							m1NetRadioClassify.setClassifyId(M1Constat.NetRadioId.QUYI);
							break;
						case 8:
							m1NetRadioClassify
									.setClassifyId(M1Constat.NetRadioId.TRAFFIC);
							break;
						case 9:
							m1NetRadioClassify.setClassifyId(M1Constat.NetRadioId.CUSTOM);
							break;
						default:
							break;
						}
						m1NetRadioClassify.setClassifyName(classifys[i]);
						// Each seeded row is written, so the next launch finds a non-empty table
						// and skips seeding.
						netRadioClassifyDao.createOrUpdate(m1NetRadioClassify);
						loadedList.add(m1NetRadioClassify);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mNetRadioClassifyList.clear();
			mNetRadioClassifyList.addAll(loadedList);
			mRadioClassifyAdapter.notifyDataSetChanged();
		}
	}

	class RadioClassifyAdapter extends ArrayAdapter<M1NetRadioClassify> {
		/**
		 * Icon side is the width less four 15dp gaps, split into three columns; e.g. width 1080
		 * with dip2px(15) = 45 gives (1080 - 180) / 3 = 300 px.
		 */
		int mWitd = (Settings.P_WIDTH - CommonUnit
				.dip2px(M1NetRadioClassifyActivity.this, 15) * 4) / 3;

		public RadioClassifyAdapter(Context context,
				List<M1NetRadioClassify> objects) {
			// Resource ids are 0 because getView inflates its own item layout instead of using
			// ArrayAdapter's default view.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.m1_net_radio_classify_item_layout, null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.radio_classify_icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.radio_classify_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The icon is chosen by position, not by classify id, so it lines up with the seeding
			// order used in GetRadioClassifyTask.
			switch (position) {
			case 0:
				viewHolder.icon
						.setBackgroundResource(R.drawable.radio_china_selector);
				break;
			case 1:
				viewHolder.icon
						.setBackgroundResource(R.drawable.radio_foreign_selector);
				break;
			case 2:
				viewHolder.icon
						.setBackgroundResource(R.drawable.radio_music_selector);
				break;
			case 3:
				viewHolder.icon
						.setBackgroundResource(R.drawable.radio_news_selector);
				break;
			case 4:
				viewHolder.icon
						.setBackgroundResource(R.drawable.radio_economic_selector);
				break;
			case 5:
				viewHolder.icon
						.setBackgroundResource(R.drawable.radio_integrated_selector);
				break;
			case 6:
				viewHolder.icon
						.setBackgroundResource(R.drawable.radio_sports_selector);
				break;
			case 7:
				viewHolder.icon
						.setBackgroundResource(R.drawable.radio_quyi_selector);
				break;
			case 8:
				viewHolder.icon
						.setBackgroundResource(R.drawable.radio_traffic_selector);
				break;
			case 9:
				viewHolder.icon
						.setBackgroundResource(R.drawable.radio_custom_selector);
				break;
			default:
				break;
			}
			viewHolder.name.setText(getItem(position).getClassifyName());
			// Layout params are set on every bind so recycled views also get the square mWitd ×
			// mWitd size.
			viewHolder.icon.setLayoutParams(new LinearLayout.LayoutParams(mWitd,mWitd));
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}

	/**
	 * Fetches the server's last update time; its result decides whether DownLoadRadioFileTask
	 * runs.
	 */
	class GetNetRadioUpdateTimeTask extends
			AsyncTask<Void, Void, M1NetRadioUpdateTimeResult> {

		@Override
		protected M1NetRadioUpdateTimeResult doInBackground(Void... params) {
			long timestamp = System.currentTimeMillis();
			BaseHeadParam baseHeadParam = new BaseHeadParam();
			baseHeadParam.setTimestamp(timestamp);
			// The token is derived from the same timestamp that is also passed to execute, so both
			// must come from one value.
			baseHeadParam.setToken(DecryptUnit.broadlinkSPKSHA1(timestamp));
			M1NetRadioAccessor blHttpGetAccessor = new M1NetRadioAccessor(
					M1NetRadioClassifyActivity.this,
					2);
			return blHttpGetAccessor.execute(
					"http://radio-service.example:8090/spkchannel?method=getupdatetime", baseHeadParam,
					timestamp, null, M1NetRadioUpdateTimeResult.class);
		}

		@Override
		protected void onPostExecute(M1NetRadioUpdateTimeResult result) {
			super.onPostExecute(result);
			// Only code 200 counts; a null result or any other code skips the update silently,
			// with no message to the user.
			if (result != null && result.getCode() == 200) {
				String localUpdateTime = GreeApplaction.mSettingUnit
						.getM1NetRadioUpdateTime();
				// Download the radio list again when the server data is newer
				if (TextUtils.isEmpty(localUpdateTime)
						|| !localUpdateTime.equals(result.getUpdatetime())) {
					// The server time is handed to the download task so it is saved only after the
					// tables are replaced; e.g. stored time empty → download, stored time equal to
					// server time → nothing.
					new DownLoadRadioFileTask().execute(result.getUpdatetime());
				}
			}
		}
	}

	/**
	 * Downloads all area and channel data behind a progress dialog and replaces both local tables.
	 */
	class DownLoadRadioFileTask extends
			AsyncTask<String, Void, M1NetRadioInfoResult> {
		MyProgressDialog myProgressDialog;
		private String updateTime;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created on the UI thread before the request and dismissed on every
			// path of onPostExecute.
			myProgressDialog = MyProgressDialog
					.createDialog(M1NetRadioClassifyActivity.this);
			myProgressDialog.setMessage(R.string.update_title);
			myProgressDialog.show();
		}

		@Override
		protected M1NetRadioInfoResult doInBackground(String... params) {
			// Kept in a field because onPostExecute receives only the result, not the parameters.
			updateTime = params[0];
			long timestamp = System.currentTimeMillis();
			BaseHeadParam baseHeadParam = new BaseHeadParam();
			baseHeadParam.setTimestamp(timestamp);
			baseHeadParam.setToken(DecryptUnit.broadlinkSPKSHA1(timestamp));
			M1NetRadioAccessor blHttpGetAccessor = new M1NetRadioAccessor(
					M1NetRadioClassifyActivity.this,
					2);
			return blHttpGetAccessor.execute(
					"http://radio-service.example:8090/spkchannel?method=getall", baseHeadParam,
					timestamp, null, M1NetRadioInfoResult.class);
		}

		@Override
		protected void onPostExecute(M1NetRadioInfoResult result) {
			super.onPostExecute(result);
			// If the activity is closing, the database is left untouched and only the dialog is
			// dismissed.
			if (isFinishing()) {
				myProgressDialog.dismiss();
				return;
			}
			if (result != null && result.getCode() == 200) {
				try {
					M1ChannelAreaInfoDao channelAreaInfoDao = new M1ChannelAreaInfoDao(
							getHelper());
					// Each table is cleared and then refilled, area data before channel data.
					channelAreaInfoDao.clearTable();
					channelAreaInfoDao.insertData(result.getAreainfo());
					M1NetRadioInfoDao m1NetRadioInfoDao = new M1NetRadioInfoDao(
							getHelper());
					m1NetRadioInfoDao.clearTable();
					m1NetRadioInfoDao.insertData(result.getChannelinfo());
					// The update time is stored last, so an SQLException while replacing the
					// tables leaves the old time and the next visit downloads again.
					GreeApplaction.mSettingUnit
							.putM1NetRadioUpdateTime(updateTime);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				// Only a failed download shows the network error; a failed update check above
				// stays silent.
				CommonUnit.toastShow(M1NetRadioClassifyActivity.this,
						R.string.err_network);
			}
			myProgressDialog.dismiss();
		}
	}

}
