/*
 * Lists the sources bound on the controlled M1 device so the user can pick one for an alarm. The
 * bound list comes from GreeApplaction.mControlDevice, and each row shows a display name looked up
 * from M1ConstatEntity.SOURCE_ARRAY, the bound name, and a tick on the row whose source equals the
 * url passed in INTENT_TYPE. A tap starts M1AlarmSetActivity with the picked source under
 * INTENT_ACTION and finishes this screen.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class M1AlarmSourceActivity extends TitleActivity {
	private List<BindSoureInfoEntity> mBindSoureList = new ArrayList<BindSoureInfoEntity>();
	private SourceAdapter mSourceAdapter;
	/**
	 * Source marked as selected; it must be non-null because getView calls equals on it.
	 */
	private String mBoudSouceUrl;
	private TextView mPageName;
	private ManageDeviceEntity mDevice;
	private HashMap<String, String> mSoureMap = new HashMap<String, String>();
	private ListView mSuorceListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_soure_list_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.ring);
		titleSytleWhite();
		initData();
		// Requires the controlled device to be a ManageDeviceEntity with its M1 bind-source result
		// already loaded.
		mBindSoureList.addAll(((ManageDeviceEntity) GreeApplaction.mControlDevice).getM1Info().getM1BindSourceResult()
				.getMap());
		mBoudSouceUrl = getIntent().getStringExtra("INTENT_TYPE");
		findView();
		setListener();
		mSourceAdapter = new SourceAdapter();
		mSuorceListView.setAdapter(mSourceAdapter);
		mPageName.setText(R.string.m1_select_source_alarm);

	}

	private void initData() {
		String[] sources = getResources().getStringArray(R.array.m1_source_array);
		// Maps each source key to the display name at the same index, so m1_source_array needs at
		// least as many entries as SOURCE_ARRAY.
		for (int i = 0; i < M1ConstatEntity.SOURCE_ARRAY.length; i++) {
			mSoureMap.put(M1ConstatEntity.SOURCE_ARRAY[i], sources[i]);
		}
	}

	private void findView() {
		mSuorceListView = (ListView) findViewById(R.id.source_listview);
		mPageName = (TextView) findViewById(R.id.page_name);
	}

	private void setListener() {
		mSuorceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The new selection is drawn before leaving, then the picked source goes back to
				// M1AlarmSetActivity, which receives it in onNewIntent.
				mBoudSouceUrl = mBindSoureList.get(position).getSource();
				mSourceAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setClass(M1AlarmSourceActivity.this, M1AlarmSetActivity.class);
				intent.putExtra("INTENT_ACTION", mBindSoureList.get(position).getSource());
				startActivity(intent);
				finish();

			}
		});
	}

	private class SourceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBindSoureList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBindSoureList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.m1_alarm_bind_source_item_layout, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.source_name);
				viewHolder.bindName = (TextView) convertView.findViewById(R.id.bind_value);
				viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
				viewHolder.lineView = convertView.findViewById(R.id.line_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The lookup upper-cases the bound source while the tick check below compares it
			// exactly; a source missing from the map shows empty text.
			viewHolder.name.setText(mSoureMap.get(mBindSoureList.get(position).getSource().toUpperCase()));
			viewHolder.bindName.setText(mBindSoureList.get(position).getName());
			if (mBoudSouceUrl.equals(mBindSoureList.get(position).getSource())) {
				viewHolder.selectIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectIcon.setVisibility(View.INVISIBLE);
			}
			// The last row hides its divider line.
			if (position == getCount() - 1) {
				viewHolder.lineView.setVisibility(View.GONE);
			} else {
				viewHolder.lineView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView bindName;
			ImageView selectIcon;
			View lineView;
		}
	}

}
