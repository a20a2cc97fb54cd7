/*
 * Lists the entries of the s1_use_array string resource and returns the user's pick to the calling
 * screen. Tapping a row puts the entry's text under INTENT_NAME and a numeric code under
 * INTENT_INDEX into a result intent, sets RESULT_OK and closes the screen. ThingAdapter draws each
 * row from the same array, so list positions and array indexes match.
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

public class S1PartsBeApplyActivity extends TitleActivity {
	private ListView mThingsListView;
	private TextView mHintView;
	private String[] mThingsName;
	private ThingAdapter mThingAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_accessories_place_be_used_layout);
		setTitle(R.string.things_be_used,R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mThingsName=getResources().getStringArray(R.array.s1_use_array);
		findView();
		setListener();
		mHintView.setText(R.string.things_be_used_hint);
		mThingAdapter=new ThingAdapter();
		mThingsListView.setAdapter(mThingAdapter);
	}
	private void findView(){
		mThingsListView=(ListView) findViewById(R.id.place_lsit);
		mHintView=(TextView) findViewById(R.id.hint_view);
	}
	private void setListener(){
		setBackVisible();
		mThingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Example with a five-entry array: position 4 sends 0, position 0 sends 1 and
				// position 3 sends 4.
				Intent intent=new Intent();
				// the last entry maps to index 0, the others are shifted by one
				if (position == mThingsName.length - 1) {
					intent.putExtra("INTENT_INDEX", 0);
				} else {
					intent.putExtra("INTENT_INDEX", position + 1);
				}
				// The text sent is always the tapped entry itself, whatever index code was chosen
				// above.
				intent.putExtra("INTENT_NAME", mThingsName[position]);
				intent.setClass(S1PartsBeApplyActivity.this, S1SetPartsInfoActivity.class);
				setResult(RESULT_OK, intent);
				back();
			}
		});
	}

	/**
	 * Adapter over mThingsName; getItem and getItemId both return the position itself, not the
	 * string.
	 */
	class ThingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mThingsName.length;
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
			// Rows are recycled. A row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null; otherwise the cached holder is reused, so each call sets
			// only the text.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.s1_use_item_layout, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.selected=(ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textView.setText(mThingsName[position]);
			return convertView;
		}

		class ViewHolder {
			TextView textView;
			ImageView selected;
		}
	}
}
