/*
 * Shows the channel areas stored in the local database for the category index passed in the
 * launching intent, and opens the channel list for a tapped area. onCreate fills mAreainfo through
 * queryAll before it creates the adapter. The adapter and the click listener both read that one
 * list by position. Labels come from the Chinese or the English area name, depending on the device
 * language.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.dao.M1ChannelAreaInfoDao;
import com.talveren.smarthome.db.entity.M1ChannelAreaInfoEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class M1NetRadioAreaActivity extends TitleActivity {

	private ListView mAreaListView;

	/**
	 * Filled only once, by queryAll. The adapter wraps this same list, and onItemClick indexes
	 * into it with the tapped position, so the two stay aligned.
	 */
	private List<M1ChannelAreaInfoEntity> mAreainfo = new ArrayList<M1ChannelAreaInfoEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_divider_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(getIntent().getStringExtra("INTENT_NAME"));
		// 界面风格切换成白底黑字
		titleSytleWhite();

		// Runs on the UI thread before the adapter is attached. If the query throws SQLException,
		// the list stays empty and the screen shows no rows.
		queryAll();
		findView();
		setListener();

		// 设置界面
		mAreaListView.setAdapter(new AreaAdapter(this, mAreainfo));
	}

	private void findView() {
		mAreaListView = (ListView) findViewById(R.id.listview);
	}

	private void setListener() {
		mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(M1NetRadioAreaActivity.this, M1NetRadioActivity.class);
				// The title shown on the next screen follows the device language. INTENT_CONFIG
				// below always gets the English area name, so the receiver gets the same value
				// whatever the language.
				if (CommonUtil.isZh(M1NetRadioAreaActivity.this)) {
					intent.putExtra("INTENT_NAME", mAreainfo.get(position).getChannelAreas());
				} else {
					intent.putExtra("INTENT_NAME", mAreainfo.get(position).getChannelEnAreas());
				}
				intent.putExtra("INTENT_CONFIG", mAreainfo.get(position).getChannelEnAreas());
				intent.putExtra("INTENT_ACTION", getIntent().getStringExtra("INTENT_ACTION"));
				startActivity(intent);
			}
		});
	}

	private void queryAll() {
		try {
			M1ChannelAreaInfoDao m1ChannelAreaInfoDao = new M1ChannelAreaInfoDao(getHelper());
			mAreainfo.addAll(m1ChannelAreaInfoDao.queryAreaList(getIntent().getStringExtra("INTENT_INDEX")));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	class AreaAdapter extends ArrayAdapter<M1ChannelAreaInfoEntity> {

		/**
		 * The language is read once, when the adapter is built, so every row uses the same field
		 * for its label.
		 */
		private boolean isZH = CommonUtil.isZh(M1NetRadioAreaActivity.this);

		public AreaAdapter(Context context, List<M1ChannelAreaInfoEntity> objects) {
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			// Row views are recycled. A new row inflates the layout and stores its TextView in a
			// ViewHolder tag, and a reused row takes the TextView back from that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.m1_area_list_item_layout, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.area_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if(isZH){
				viewHolder.name.setText(getItem(position).getChannelAreas());
			}else{
				viewHolder.name.setText(getItem(position).getChannelEnAreas());
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}

	}
}
