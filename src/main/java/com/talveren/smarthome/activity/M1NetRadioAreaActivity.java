/*
 * Lists radio areas for the category given in INTENT_INDEX, read once from M1ChannelAreaInfoDao in
 * onCreate, with names shown in Chinese or English depending on locale. Tapping an area opens
 * M1NetRadioActivity without INTENT_INDEX, so that screen searches stations by the area's English
 * name, sent as INTENT_CONFIG. The bound source name in INTENT_ACTION is forwarded unchanged.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.dao.M1ChannelAreaInfoDao;
import com.talveren.smarthome.db.data.M1ChannelAreaInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class M1NetRadioAreaActivity extends TitleActivity {
	private ListView mAreaListView;
	private List<M1ChannelAreaInfo> mAreainfo = new ArrayList<M1ChannelAreaInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_divider_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(getIntent().getStringExtra("INTENT_NAME"));
		titleSytleWhite();
		// Fills mAreainfo before the adapter is attached. If the query throws, the list stays
		// empty.
		queryAll();
		findView();
		setListener();
		mAreaListView.setAdapter(new AreaAdapter(this, mAreainfo));
	}

	private void findView() {
		mAreaListView = (ListView) findViewById(R.id.listview);
	}

	private void setListener() {
		mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(M1NetRadioAreaActivity.this,
						M1NetRadioActivity.class);
				// The title follows the locale, but the search key sent below is always the
				// English area name.
				if (CommonUnit.isZh(M1NetRadioAreaActivity.this)) {
					intent.putExtra("INTENT_NAME", mAreainfo
							.get(position).getChannelAreas());
				} else {
					intent.putExtra("INTENT_NAME", mAreainfo
							.get(position).getChannelEnAreas());
				}
				//传递搜索的地域，实际就ClassifyID是空，搜索城市
				intent.putExtra("INTENT_CONFIG", mAreainfo.get(position)
						.getChannelEnAreas());
				intent.putExtra("INTENT_ACTION",
						getIntent().getStringExtra("INTENT_ACTION"));
				startActivity(intent);
			}
		});
	}

	private void queryAll() {
		try {
			M1ChannelAreaInfoDao m1ChannelAreaInfoDao = new M1ChannelAreaInfoDao(
					getHelper());
			mAreainfo.addAll(m1ChannelAreaInfoDao.queryAreaList(getIntent()
					.getStringExtra("INTENT_INDEX")));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	class AreaAdapter extends ArrayAdapter<M1ChannelAreaInfo> {
		private boolean isZH;

		public AreaAdapter(Context context, List<M1ChannelAreaInfo> objects) {
			// Both resource IDs are 0 because getView inflates its own row layout and never uses
			// ArrayAdapter's default view.
			super(context, 0, 0, objects);
			// The locale is checked once, when the adapter is built, rather than for each row.
			isZH = CommonUnit
					.isZh(M1NetRadioAreaActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.m1_area_list_item_layout, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.area_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (isZH) {
				viewHolder.name.setText(getItem(position).getChannelAreas());
			} else {
				viewHolder.name.setText(getItem(position).getChannelEnAreas());
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
	}
}
