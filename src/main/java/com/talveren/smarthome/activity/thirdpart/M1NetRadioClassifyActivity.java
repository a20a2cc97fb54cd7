/*
 * Shows the net radio categories in a grid and keeps the local area and channel tables in step
 * with a remote radio service. onCreate starts two AsyncTasks. GetRadioClassifyTask loads the
 * categories from the database, seeding them from a string array when the table is empty, and then
 * swaps them into the adapter's list on the UI thread. GetNetRadioUpdateTimeTask asks the server
 * for its update time; when that differs from the stored value it starts DownLoadRadioFileTask,
 * which rewrites both tables and then saves the new time. Every screen this one opens receives
 * mBindSourceName.
 */
package com.talveren.smarthome.activity.thirdpart;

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

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.M1NetRadioAccessor;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.dao.M1ChannelAreaInfoDao;
import com.talveren.smarthome.db.dao.M1NetRadioClassifyDao;
import com.talveren.smarthome.db.dao.M1NetRadioInfoDao;
import com.talveren.smarthome.db.entity.M1NetRadioClassifyEntity;
import com.talveren.smarthome.entity.BaseHeadParamEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.M1NetRadioInfoResultEntity;
import com.talveren.smarthome.entity.M1NetRadioUpdateTimeResultEntity;
import com.talveren.smarthome.view.MyProgressDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class M1NetRadioClassifyActivity extends TitleActivity {

	private GridView mNetRadioClassifyView;

	private View mSearchView;

	private RadioClassifyAdapter mRadioClassifyAdapter;

	/**
	 * The adapter's backing list. It is changed only in GetRadioClassifyTask.onPostExecute, on the
	 * UI thread, and item clicks read it by position.
	 */
	private List<M1NetRadioClassifyEntity> mNetRadioClassifyList = new ArrayList<M1NetRadioClassifyEntity>();

	/**
	 * The INTENT_ACTION value this screen was launched with. It is forwarded unchanged to the
	 * area, channel and search screens.
	 */
	private String mBindSourceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_net_radio_classify_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.source_net);
		// 界面风格切换成白底黑字
		titleSytleWhite();

		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");

		findView();
		setListener();

		mRadioClassifyAdapter = new RadioClassifyAdapter(M1NetRadioClassifyActivity.this, mNetRadioClassifyList);
		mNetRadioClassifyView.setAdapter(mRadioClassifyAdapter);

		// The grid is filled from the database by the first task whatever the network returns. The
		// second task only refreshes the channel data used by the screens opened later.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 open the area list first, and every other position opens the
				// channel list directly. When the list was seeded from the string array, these two
				// positions hold the CHAINA and FOREIGN ids.
				if (position < 2) {
					Intent intent = new Intent();
					intent.setClass(M1NetRadioClassifyActivity.this, M1NetRadioAreaActivity.class);
					intent.putExtra("INTENT_INDEX", mNetRadioClassifyList.get(position).getClassifyId());
					intent.putExtra("INTENT_NAME", mNetRadioClassifyList.get(position).getClassifyName());
					intent.putExtra("INTENT_ACTION", mBindSourceName);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(M1NetRadioClassifyActivity.this, M1NetRadioActivity.class);
					intent.putExtra("INTENT_INDEX", mNetRadioClassifyList.get(position).getClassifyId());
					intent.putExtra("INTENT_NAME", mNetRadioClassifyList.get(position).getClassifyName());
					intent.putExtra("INTENT_ACTION", mBindSourceName);
					startActivity(intent);
				}
			}
		});

		mSearchView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mBindSourceName);
				intent.setClass(M1NetRadioClassifyActivity.this, M1SearchNetRadioActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Takes the server's update time as its single parameter. It shows a progress dialog while it
	 * downloads the full channel set, and on a 200 response it replaces the area and channel
	 * tables.
	 */
	class DownLoadRadioFileTask extends AsyncTask<String, Void, M1NetRadioInfoResultEntity> {

		MyProgressDialog myProgressDialog;

		private String updateTime;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(M1NetRadioClassifyActivity.this);
			myProgressDialog.setMessage(R.string.update_title);
			myProgressDialog.show();
		}

		@Override
		protected M1NetRadioInfoResultEntity doInBackground(String... params) {
			// The time is kept here and saved only after both tables have been rewritten. If the
			// download fails, the stored time stays old and the next launch tries again.
			updateTime = params[0];

			long timestamp = System.currentTimeMillis();

			BaseHeadParamEntity headEntity = new BaseHeadParamEntity();
			headEntity.setTimestamp(timestamp);
			// The token is derived from the same timestamp that is passed to execute, so the
			// header and the request carry matching values.
			headEntity.setToken(DecryptUtil.broadlinkSPKSHA1(timestamp));

			M1NetRadioAccessor blHttpGetAccessor = new M1NetRadioAccessor(M1NetRadioClassifyActivity.this, 2);
			return blHttpGetAccessor.execute("http://ms1.radio-service.example:8090/spkchannel?method=getall", headEntity, timestamp, null,
					M1NetRadioInfoResultEntity.class);
		}

		@Override
		protected void onPostExecute(M1NetRadioInfoResultEntity result) {
			super.onPostExecute(result);
			// If the activity is closing, the dialog is dismissed and no database writes happen.
			if (M1NetRadioClassifyActivity.this.isFinishing()) {
				myProgressDialog.dismiss();
				return;
			}
			if (result != null && result.getCode() == 200) {
				try {
					M1ChannelAreaInfoDao m1ChannelAreaInfoDao = new M1ChannelAreaInfoDao(getHelper());
					// Each table is cleared before it is refilled, so rows the server no longer
					// lists are dropped. If an insert throws, the update time below is not saved,
					// which forces another download next time.
					m1ChannelAreaInfoDao.clearTable();
					m1ChannelAreaInfoDao.insertData(result.getAreainfo());

					M1NetRadioInfoDao m1NetRadioInfoDao = new M1NetRadioInfoDao(getHelper());
					m1NetRadioInfoDao.clearTable();
					m1NetRadioInfoDao.insertData(result.getChannelinfo());

					GreeApplaction.mSettingUnit.putM1NetRadioUpdateTime(updateTime);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				// A null result or any code other than 200 leaves the tables untouched and shows a
				// network error.
				CommonUtil.toastShow(M1NetRadioClassifyActivity.this, R.string.err_network);
			}
			myProgressDialog.dismiss();
		}

	}

	class GetNetRadioUpdateTimeTask extends AsyncTask<Void, Void, M1NetRadioUpdateTimeResultEntity> {

		@Override
		protected M1NetRadioUpdateTimeResultEntity doInBackground(Void... params) {
			long timestamp = System.currentTimeMillis();

			BaseHeadParamEntity headEntity = new BaseHeadParamEntity();
			headEntity.setTimestamp(timestamp);
			headEntity.setToken(DecryptUtil.broadlinkSPKSHA1(timestamp));

			M1NetRadioAccessor blHttpGetAccessor = new M1NetRadioAccessor(M1NetRadioClassifyActivity.this, 2);
			return blHttpGetAccessor.execute("http://ms1.radio-service.example:8090/spkchannel?method=getupdatetime", headEntity, timestamp, null,
					M1NetRadioUpdateTimeResultEntity.class);
		}

		@Override
		protected void onPostExecute(M1NetRadioUpdateTimeResultEntity result) {
			super.onPostExecute(result);
			if (result != null && result.getCode() == 200) {
				String netRadioUpdateTime = GreeApplaction.mSettingUnit.getM1NetRadioUpdateTime();
				// Downloads when no time is stored yet or when the stored time differs from the
				// server's. For example, a stored "A" against a server "B" triggers a download,
				// while matching values do nothing. A failed request is silently ignored.
				if (TextUtils.isEmpty(netRadioUpdateTime) || !netRadioUpdateTime.equals(result.getUpdatetime())) {
					// 更新
					new DownLoadRadioFileTask().execute(result.getUpdatetime());
				}
			}
		}
	}

	class RadioClassifyAdapter extends ArrayAdapter<M1NetRadioClassifyEntity> {

		/**
		 * Side length of each square icon: the screen width minus four 15dp gaps, split across
		 * three columns. For example, with P_WIDTH 1080 and 15dp converting to 45px, the result is
		 * (1080 − 180) / 3 = 300.
		 */
		int mWitd = (SettingsEntity.P_WIDTH - CommonUtil.dip2px(M1NetRadioClassifyActivity.this, 15.0F) * 4) / 3;

		public RadioClassifyAdapter(Context context, List<M1NetRadioClassifyEntity> objects) {
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.m1_net_radio_classify_item_layout, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.radio_classify_icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.radio_classify_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Icons are chosen by grid position, not by category id. Positions above 9 set no
			// background, so a recycled cell keeps whichever icon it showed before.
			switch (position) {
			case 0:
				viewHolder.icon.setBackgroundResource(R.drawable.radio_china_selector);
				break;
			case 1:
				viewHolder.icon.setBackgroundResource(R.drawable.radio_foreign_selector);
				break;
			case 2:
				viewHolder.icon.setBackgroundResource(R.drawable.radio_music_selector);
				break;
			case 3:
				viewHolder.icon.setBackgroundResource(R.drawable.radio_news_selector);
				break;
			case 4:
				viewHolder.icon.setBackgroundResource(R.drawable.radio_economic_selector);
				break;
			case 5:
				viewHolder.icon.setBackgroundResource(R.drawable.radio_integrated_selector);
				break;
			case 6:
				viewHolder.icon.setBackgroundResource(R.drawable.radio_sports_selector);
				break;
			case 7:
				viewHolder.icon.setBackgroundResource(R.drawable.radio_quyi_selector);
				break;
			case 8:
				viewHolder.icon.setBackgroundResource(R.drawable.radio_traffic_selector);
				break;
			case 9:
				viewHolder.icon.setBackgroundResource(R.drawable.radio_custom_selector);
				break;
			default:
				break;
			}

			viewHolder.name.setText(getItem(position).getClassifyName());
			viewHolder.icon.setLayoutParams(new LinearLayout.LayoutParams(mWitd, mWitd));

			return convertView;
		}

		class ViewHolder {
			ImageView icon;

			TextView name;
		}

	}

	class GetRadioClassifyTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled on the background thread and copied into the shared list only in onPostExecute,
		 * so the adapter's list is never changed off the UI thread.
		 */
		private List<M1NetRadioClassifyEntity> loadedList = new ArrayList<M1NetRadioClassifyEntity>();

		@Override
		protected Void doInBackground(Void... params) {
			try {
				M1NetRadioClassifyDao netRadioClassifyDao = new M1NetRadioClassifyDao(getHelper());
				loadedList.addAll(netRadioClassifyDao.queryForAll());

				// 添加分类
				if (loadedList.isEmpty()) {
					String[] classifys = getResources().getStringArray(R.array.m1_net_radio_classify_array);

					for (int i = 0; i < classifys.length; i++) {
						M1NetRadioClassifyEntity classifyEntity = new M1NetRadioClassifyEntity();
						switch (i) {
						case 0:
							classifyEntity.setClassifyId(M1ConstatEntity.NetRadioId.CHAINA);
							break;
						case 1:
							classifyEntity.setClassifyId(M1ConstatEntity.NetRadioId.FOREIGN);
							break;
						case 2:
							classifyEntity.setClassifyId(M1ConstatEntity.NetRadioId.MUSIC);
							break;
						case 3:
							classifyEntity.setClassifyId(M1ConstatEntity.NetRadioId.NEWS);
							break;
						case 4:
							classifyEntity.setClassifyId(M1ConstatEntity.NetRadioId.ECONOMIC);
							break;
						case 5:
							classifyEntity.setClassifyId(M1ConstatEntity.NetRadioId.INTEGRATED);
							break;
						case 6:
							classifyEntity.setClassifyId(M1ConstatEntity.NetRadioId.SPORTS);
							break;
						case 7:
							classifyEntity.setClassifyId(M1ConstatEntity.NetRadioId.QUYI);
							break;
						case 8:
							classifyEntity.setClassifyId(M1ConstatEntity.NetRadioId.TRAFFIC);
							break;
						case 9:
							classifyEntity.setClassifyId(M1ConstatEntity.NetRadioId.CUSTOM);
							break;

						default:
							break;
						}
						classifyEntity.setClassifyName(classifys[i]);

						// Saved so that later launches read the categories from the database
						// instead of seeding them again.
						netRadioClassifyDao.createOrUpdate(classifyEntity);

						loadedList.add(classifyEntity);
					}
				}
			} catch (SQLException e) {
				// After an SQLException, whatever was added to loadedList before the failure is
				// still shown.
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
}
