/*
 * Offers the entries of the s1_place_array resource as a list and sends the chosen one back. A tap
 * builds a result intent with the place text under INTENT_NAME and a code under INTENT_INDEX, sets
 * RESULT_OK and leaves the screen. PlaceAdapter renders rows from mPlacesName, so a tapped
 * position indexes that array directly.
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

import com.talveren.smarthome.R;

public class S1PartsBeUsedActivity extends TitleActivity {
	private ListView mPlaceListView;
	private TextView mHintView;
	private String[] mPlacesName;
	private PlaceAdapter mPlaceAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_accessories_place_be_used_layout);
		setTitle(R.string.place_be_used,R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mPlacesName=getResources().getStringArray(R.array.s1_place_array);
		findView();
		setListener();
		mHintView.setText(R.string.place_be_used_hint);
		mPlaceAdapter=new PlaceAdapter();
		mPlaceListView.setAdapter(mPlaceAdapter);
	}
	private void findView(){
		mPlaceListView=(ListView) findViewById(R.id.place_lsit);
		mHintView=(TextView) findViewById(R.id.hint_view);
	}
	private void setListener(){
		setBackVisible();
		mPlaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// For an array of three places, tapping positions 0, 1 and 2 yields codes 1, 2 and
				// 0.
				Intent intent=new Intent();
				intent.putExtra("INTENT_NAME", mPlacesName[position]);
				// the last entry maps to index 0, the others are shifted by one
				if (position==mPlacesName.length-1) {
					intent.putExtra("INTENT_INDEX", 0);
				}else{
					intent.putExtra("INTENT_INDEX", position+1);
				}
				intent.setClass(S1PartsBeUsedActivity.this, S1SetPartsInfoActivity.class);
				setResult(RESULT_OK, intent);
				back();
			}
		});
	}

	/**
	 * getItem returns the position rather than the place name, so code that needs the text reads
	 * it from mPlacesName.
	 */
	class PlaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPlacesName.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// When convertView is null, a new row is inflated and its views are stored in a
			// ViewHolder tag. A recycled row reuses that holder, so only the text changes per
			// position.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.s1_use_item_layout, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.selected=(ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textView.setText(mPlacesName[position]);
			return convertView;
		}

		class ViewHolder {
			TextView textView;
			ImageView selected;
		}
	}
}
