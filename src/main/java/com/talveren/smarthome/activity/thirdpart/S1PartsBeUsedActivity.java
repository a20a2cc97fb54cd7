/*
 * Shows the fixed list of place names from the s1_place_array resource and hands the chosen place
 * back to the screen that opened it. A tap puts the name under "INTENT_NAME" and a numeric code
 * under "INTENT_INDEX", sets RESULT_OK and closes through back(). The inner adapter draws one row
 * per array entry, showing only the name.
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

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;

public class S1PartsBeUsedActivity extends TitleActivity {
	private ListView mPlaceListView;
	/**
	 * Filled once in onCreate. The adapter's row count and the click handler's lookups both read
	 * from this array.
	 */
	private String[] mPlacesName;
	private PlaceAdapter mPlaceAdapter;
	private TextView mHintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_accessories_place_be_used_layout);
		setTitle(R.string.place_be_used, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mPlacesName = this.getResources().getStringArray(R.array.s1_place_array);
		findView();
		setListener();
		// The layout is shared with the thing list, so the hint text chosen here is what tells the
		// two screens apart.
		mHintView.setText(R.string.place_be_used_hint);
		mPlaceAdapter = new PlaceAdapter();
		mPlaceListView.setAdapter(mPlaceAdapter);
	}

	private void findView() {
		mPlaceListView = (ListView) findViewById(R.id.place_lsit);
		mHintView = (TextView) findViewById(R.id.hint_view);
	}

	private void setListener() {
		setBackVisible();
		mPlaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_NAME", mPlacesName[position]);
				// The final place is coded as 0, and every earlier place as position plus 1. With
				// 4 places, positions 0 to 2 give codes 1 to 3, and position 3 gives 0.
				if (position == mPlacesName.length - 1) {
					intent.putExtra("INTENT_INDEX", 0);
				} else {
					intent.putExtra("INTENT_INDEX", position + 1);
				}
				intent.setClass(S1PartsBeUsedActivity.this, S1SetPartsInfoActivity.class);
				// The result is set before back() is called.
				setResult(RESULT_OK, intent);
				back();
			}
		});
	}

	class PlaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPlacesName.length;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position rather than the place name.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated and their views cached in the tag. Recycled rows reuse that
			// cache, so only the text changes.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.s1_use_item_layout, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.selected = (ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textView.setText(mPlacesName[position]);
			return convertView;
		}

		/**
		 * Row view cache stored as the row's tag.
		 */
		class ViewHolder {
			TextView textView;
			ImageView selected;
		}
	}
}
