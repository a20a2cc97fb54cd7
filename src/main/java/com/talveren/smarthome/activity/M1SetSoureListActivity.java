/*
 * Lists the device's music sources as rows numbered from 1, marks each one bound or unbound, and
 * opens M1BindSoureListActivity for the tapped source. Source keys come from
 * M1Constat.SOURCE_ARRAY and display names from the m1_source_array resource. Both arrays are read
 * by the same index, so they must stay in the same order, and the key array must be at least as
 * long as the name array. onResume reloads the bound-source list from the controlled device's M1
 * info and refreshes the adapter, so returning from the bind screen shows current bindings.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.data.BindSoureInfo;

import java.util.ArrayList;
import java.util.List;

public class M1SetSoureListActivity extends TitleActivity {

	private ListView mSoureListView;

	/**
	 * Source keys, read by the same index as mSourceNames; the key at a row's position is what a
	 * click passes on and what the binding lookup matches.
	 */
	private String[] mSources;
	private String[] mSourceNames;

	private SoureBindAdapter mSoureBindAdapter;

	/**
	 * Snapshot of the device's bound sources, refilled on every onResume and read by the adapter
	 * on each getView.
	 */
	private List<BindSoureInfo> mBindSoureList = new ArrayList<BindSoureInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_soure_list_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.set_music);
		titleSytleWhite();

		mSources = M1Constat.SOURCE_ARRAY;
		mSourceNames = getResources().getStringArray(R.array.m1_source_array);
		findView();
		setListener();
		mSoureBindAdapter = new SoureBindAdapter();
		mSoureListView.setAdapter(mSoureBindAdapter);
	}

	private void findView() {
		mSoureListView = (ListView) findViewById(R.id.source_listview);
	}

	private void setListener() {
		mSoureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				intent.setClass(M1SetSoureListActivity.this,
						M1BindSoureListActivity.class);
				// The source key, not the display name, is passed under "INTENT_ACTION".
				intent.putExtra("INTENT_ACTION", mSources[position]);
				startActivity(intent);
			}
		});
	}

	class SoureBindAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows the name array, so any keys beyond its length never get a row.
			return mSourceNames.length;
		}

		@Override
		public String getItem(int position) {
			return mSourceNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.m1_bind_soure_item_layout, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.source_name);
				viewHolder.bindName = (TextView) convertView
						.findViewById(R.id.bind_value);
				viewHolder.bindIcon = (TextView) convertView
						.findViewById(R.id.source_icon);
				viewHolder.lineView = convertView.findViewById(R.id.line_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(mSourceNames[position]);
			// The badge shows the 1-based row number, e.g. position 0 shows "1".
			viewHolder.bindIcon.setText(String.valueOf(position + 1));

			String bindNameString = bindSoureName(mSources[position]);

			// Null means no entry in mBindSoureList has this key, so the row shows the unbind text
			// with black digits on m1_souse_2. A bound row shows the bound name with white digits
			// on m1_souse_1.
			if (bindNameString == null) {
				viewHolder.bindName.setText(R.string.unbind_music);
				viewHolder.bindIcon.setBackgroundResource(R.drawable.m1_souse_2);
				viewHolder.bindIcon.setTextColor(Color.BLACK);
			} else {
				viewHolder.bindName.setText(bindSoureName(mSources[position]));
				viewHolder.bindIcon.setBackgroundResource(R.drawable.m1_souse_1);
				viewHolder.bindIcon.setTextColor(Color.WHITE);
			}

			// Only the last row hides its divider; the VISIBLE branch is needed because a recycled
			// view may still carry GONE from an earlier last-row use.
			if (position == getCount() - 1) {
				viewHolder.lineView.setVisibility(View.GONE);
			} else {
				viewHolder.lineView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		private String bindSoureName(String source) {
			// Linear scan that returns the name of the first entry whose source equals the key;
			// later entries with the same key are never reached.
			for (BindSoureInfo binInfo : mBindSoureList) {
				if (binInfo.getSource().equals(source)) {
					return binInfo.getName();
				}
			}
			return null;
		}

		class ViewHolder {
			TextView name;
			TextView bindName;
			TextView bindIcon;
			View lineView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first keeps the list from growing on each resume. onResume runs after onCreate,
		// so the adapter already exists when it is notified.
		mBindSoureList.clear();
		mBindSoureList
				.addAll(((ManageDevice) GreeApplaction.mControlDevice)
						.getM1Info().getM1BindSourceResult().getMap());
		mSoureBindAdapter.notifyDataSetChanged();
	}
}
