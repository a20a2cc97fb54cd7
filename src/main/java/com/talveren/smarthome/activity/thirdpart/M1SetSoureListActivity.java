/*
 * Shows each play source with the name currently bound to it and opens the binding screen for a
 * tapped source. mSourceNames supplies the display labels, and mSources supplies the keys at the
 * same positions. onResume reloads mBindSoureList from the application's current control device
 * and redraws the list. For each row, getView looks up the binding by source key, shows the bound
 * name or an unbound label, and styles the numbered icon to match.
 */
package com.talveren.smarthome.activity.thirdpart;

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
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * M1 绑定音源列表
 *
 */
public class M1SetSoureListActivity extends TitleActivity {
	/**
	 * Display labels, parallel by position to mSources. getCount uses this length, so mSources
	 * must be at least as long.
	 */
	private String[] mSourceNames;
	private ListView mSoureListView;
	private SoureBindAdapter mSoureBindAdapter;
	/**
	 * Copied from the control device's binding result on every onResume and searched by source key
	 * for each row.
	 */
	private List<BindSoureInfoEntity> mBindSoureList = new ArrayList<BindSoureInfoEntity>(); 
	private String[] mSources = M1ConstatEntity.SOURCE_ARRAY;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_soure_list_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.set_music);
		titleSytleWhite();
		mSourceNames = getResources().getStringArray(R.array.m1_source_array);
		findView();
		setListener();
		mSoureBindAdapter = new SoureBindAdapter();
		mSoureListView.setAdapter(mSoureBindAdapter);
	}
	
	private void findView() {
		mSoureListView = (ListView)findViewById(R.id.source_listview);
	}

	private void setListener() {
		mSoureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(M1SetSoureListActivity.this, M1BindSoureListActivity.class);
				// Passes the source key rather than its display label; the binding screen receives
				// it as INTENT_ACTION.
				intent.putExtra("INTENT_ACTION", mSources[position]);
				startActivity(intent);
			}
		});
	}
	
	class SoureBindAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.m1_bind_soure_item_layout, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.source_name);
				viewHolder.bindName = (TextView) convertView.findViewById(R.id.bind_value);
				viewHolder.bindIcon  = (TextView) convertView.findViewById(R.id.source_icon);
				viewHolder.lineView = convertView.findViewById(R.id.line_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.name.setText(mSourceNames[position]);
			// Numbers rows from 1, so position 0 shows "1".
			viewHolder.bindIcon.setText(String.valueOf(position + 1));
			String bindSource = bindSoureName(mSources[position]);
			// A null lookup means no binding matches this source key, so the row shows the unbound
			// text with a black number on the m1_souse_2 background.
			if (bindSource == null) {
				viewHolder.bindName.setText(R.string.unbind_music);
				viewHolder.bindIcon.setBackgroundResource(R.drawable.m1_souse_2);
				viewHolder.bindIcon.setTextColor(Color.BLACK);
			} else {
				viewHolder.bindName.setText(bindSoureName(mSources[position]));
				viewHolder.bindIcon.setBackgroundResource(R.drawable.m1_souse_1);
				viewHolder.bindIcon.setTextColor(Color.WHITE);
			}
			// The last row hides its divider; every other row shows it, which matters because
			// recycled views may carry either state.
			if (position == getCount() - 1) {
				viewHolder.lineView.setVisibility(View.GONE);
			} else {
				viewHolder.lineView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView bindName;
			TextView name;
			TextView bindIcon;
			View lineView;
		}
		
		private String bindSoureName(String sorce) {
			String name = null;
			for (BindSoureInfoEntity binInfo : mBindSoureList) {
				// The first entry whose source equals the key wins; later entries with the same
				// key are ignored.
				if (binInfo.getSource().equals(sorce)) {
					name = binInfo.getName();
					break;
				}
			}
			return name;
		}
		
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and again after returning from the binding screen, so bindings
		// changed there show up here.
		super.onResume();
		mBindSoureList.clear();
		mBindSoureList.addAll(((ManageDeviceEntity)GreeApplaction.mControlDevice).getM1Info().getM1BindSourceResult().getMap());
		mSoureBindAdapter.notifyDataSetChanged();
	}
	
}
