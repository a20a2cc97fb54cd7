/*
 * Shows the fixed list of thing names from the s1_use_array resource and returns the chosen one to
 * the screen that opened it. A tap puts the name under "INTENT_NAME" and a numeric code under
 * "INTENT_INDEX" into a result intent, sets RESULT_OK and closes through back(). The inner adapter
 * only renders the names, one row per array entry.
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

public class S1PartsBeApplyActivity extends TitleActivity {
	private ListView mThingsListView;
	/**
	 * Loaded once in onCreate. Both the adapter and the click handler index into it by list
	 * position, so they always agree on which name belongs to which row.
	 */
	private String[] mThingsName;
	private ThingAdapter mThingAdapter;
	private TextView mHintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_accessories_place_be_used_layout);
		setTitle(R.string.things_be_used, R.color.white);
		setTitleBackgroundColor(getResources().getColor(
				R.color.sp_mini_title_bg));
		mThingsName = this.getResources().getStringArray(R.array.s1_use_array);
		findView();
		setListener();
		// The layout is shared with the place list, so the hint text is set here to match this
		// screen.
		mHintView.setText(R.string.things_be_used_hint);
		mThingAdapter = new ThingAdapter();
		mThingsListView.setAdapter(mThingAdapter);
	}

	private void findView() {
		mThingsListView = (ListView) findViewById(R.id.place_lsit);
		mHintView = (TextView) findViewById(R.id.hint_view);
	}

	private void setListener() {
		setBackVisible();
		mThingsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// The last entry is coded as 0, and every other entry as its position plus
						// 1. With 5 entries, positions 0 to 3 give codes 1 to 4, and position 4
						// gives 0.
						if (position == mThingsName.length - 1) {
							intent.putExtra("INTENT_INDEX", 0);
						} else {
							intent.putExtra("INTENT_INDEX",
									position + 1);
						}
						intent.putExtra("INTENT_NAME",
								mThingsName[position]);
						intent.setClass(S1PartsBeApplyActivity.this,
								S1SetPartsInfoActivity.class);
						// The result is set before back() is called.
						setResult(RESULT_OK, intent);
						back();
					}
				});
	}

	class ThingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mThingsName.length;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself, not the name string.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder in its tag, so only new rows are
			// inflated and searched with findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.s1_use_item_layout, null);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.selected = (ImageView) convertView
						.findViewById(R.id.select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textView.setText(mThingsName[position]);
			return convertView;
		}

		/**
		 * Caches a row's views in the row's tag for reuse while scrolling.
		 */
		class ViewHolder {
			TextView textView;
			ImageView selected;
		}
	}
}
