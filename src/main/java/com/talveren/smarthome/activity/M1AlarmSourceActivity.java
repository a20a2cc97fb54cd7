/*
 * Lists the alarm sources bound to the controlled M1 device and lets the user pick one for the
 * alarm being edited. onCreate copies the bound-source list from GreeApplaction.mControlDevice,
 * builds a map from source codes to display names, and takes the current source from INTENT_TYPE.
 * SourceAdapter draws each row from the list and the map, and it ticks the row whose source equals
 * mBoudSouceUrl. A tap records the source, starts M1AlarmSetActivity with it under INTENT_ACTION,
 * and finishes this page.
 */
package com.talveren.smarthome.activity;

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
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.data.BindSoureInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class M1AlarmSourceActivity extends TitleActivity {

	private ListView mSuorceListView;

	private List<BindSoureInfo> mBindSoureList = new ArrayList<BindSoureInfo>();

	private HashMap<String, String> mSoureMap = new HashMap<String, String>();

	private SourceAdapter mSourceAdapter;

	/**
	 * Source URL of the ticked row; getView compares each row's source against it.
	 */
	private String mBoudSouceUrl;

	private TextView mPageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_soure_list_layout);

		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.ring);
		titleSytleWhite();

		initData();

		mBindSoureList.addAll(((ManageDevice) GreeApplaction.mControlDevice)
				.getM1Info().getM1BindSourceResult().getMap());

		mBoudSouceUrl = this.getIntent().getStringExtra("INTENT_TYPE");

		findView();
		setListener();
		mSourceAdapter = new SourceAdapter();
		mSuorceListView.setAdapter(mSourceAdapter);
		mPageName.setText(R.string.m1_select_source_alarm);
	}

	private void initData() {
		String[] sources = getResources().getStringArray(R.array.m1_source_array);
		// Pairs each SOURCE_ARRAY entry with the display name at the same index of
		// m1_source_array, so both arrays must keep the same order and the resource must be at
		// least as long.
		for(int i=0;i<M1Constat.SOURCE_ARRAY.length;i++){
			mSoureMap.put(M1Constat.SOURCE_ARRAY[i],sources[i]);
		}
	}

	private void findView() {
		mSuorceListView = (ListView) findViewById(R.id.source_listview);
		mPageName = (TextView) findViewById(R.id.page_name);
	}

	private void setListener() {
		mSuorceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				mBoudSouceUrl = mBindSoureList.get(position)
						.getSource();
				// Redraws the tick on the chosen row before the page closes.
				mSourceAdapter.notifyDataSetChanged();

				// hand the selected source back to the alarm settings page
				Intent intent = new Intent();

				intent.setClass(M1AlarmSourceActivity.this,
						M1AlarmSetActivity.class);
				intent.putExtra("INTENT_ACTION", mBindSoureList.get(position)
						.getSource());

				startActivity(intent);
				M1AlarmSourceActivity.this.finish();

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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Inflates a row and caches its views in a ViewHolder only when no recycled view is
			// passed; recycled rows reuse the holder from their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.m1_alarm_bind_source_item_layout,
						null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.source_name);
				viewHolder.bindName = (TextView) convertView
						.findViewById(R.id.bind_value);
				viewHolder.selectIcon = (ImageView) convertView
						.findViewById(R.id.select_icon);

				viewHolder.lineView = convertView
						.findViewById(R.id.line_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The map is keyed by SOURCE_ARRAY entries, so a row gets a name only if its
			// upper-cased source code equals one of them.
			viewHolder.name.setText(mSoureMap.get(mBindSoureList.get(position)
					.getSource().toUpperCase()));
			viewHolder.bindName.setText(mBindSoureList.get(position).getName());

			if (mBoudSouceUrl
					.equals(mBindSoureList.get(position).getSource())) {
				viewHolder.selectIcon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
				// shift.
				viewHolder.selectIcon.setVisibility(View.INVISIBLE);
			}
			// Hides the divider under the last row; the explicit VISIBLE branch is needed because
			// a recycled view may come from a row that had its divider hidden.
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
