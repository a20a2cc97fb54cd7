/*
 * Lets the user choose which weekdays repeat and returns the choice to the caller. The intent's
 * INTENT_ADD_TIMER array holds a 0/1 flag per day, and the list shows each name from m1_week_array
 * with a mark where the flag is 1. Tapping a row toggles its flag, and the "every day" row sets
 * all flags. initView shows the every-day mark only while every flag is set. Save returns the
 * edited array with RESULT_OK under the same key.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;

/**
 * M1选择某几天
 *
 */
public class M1SelectWeekActivity extends TitleActivity{

	/**
	 * Uses 1 for a chosen day and 0 for an unchosen one. It must have at least as many entries as
	 * mWeeksName, because the adapter reads it by row position.
	 */
	private int[] mWeeks;
	private String[] mWeeksName;
	private RelativeLayout mEveryDayLayout;
	private ImageView mEveryDaySelect;
	private ListView mWeekListView;
	private WeekAdapter mWeekAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_select_week_layout);
		setTitle(R.string.repeat);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		titleSytleWhite();
		mWeeks = getIntent().getIntArrayExtra("INTENT_ADD_TIMER");
		mWeeksName = getResources().getStringArray(R.array.m1_week_array);
		findView();
		setListener();
		mWeekAdapter = new WeekAdapter();
		mWeekListView.setAdapter(mWeekAdapter);
		// Runs after the adapter is set so the every-day mark matches the incoming flags on first
		// display.
		initView();
	}
	
	private void findView() {
		mEveryDayLayout = (RelativeLayout)findViewById(R.id.every_day_layout);
		mEveryDaySelect = (ImageView)findViewById(R.id.every_day_select);
		mWeekListView = (ListView)findViewById(R.id.week_lsit);
	}
	
	private void initView() {
		if (checkAllSelect()) {
			mEveryDaySelect.setVisibility(View.VISIBLE);
		} else {
			mEveryDaySelect.setVisibility(View.GONE);
		}
	}
	
	private void setListener() {
		setRightButtonOnClick(R.string.save, R.color.m1_orange, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				// Sends back the same array, edited in place, under the key it arrived with.
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				setResult(RESULT_OK, intent);
				back();
			}
		});
		
		mEveryDayLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// This only sets flags and never clears them, so tapping it when all days are
				// already chosen changes nothing.
				for (int i = 0; i < mWeeks.length; i++) {
					mWeeks[i] = 1;
				}
				mWeekAdapter.notifyDataSetChanged();
				mEveryDaySelect.setVisibility(View.VISIBLE);
			}
		});
		
		mWeekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mWeeks[position] == 1) {
					mWeeks[position] = 0;
				} else {
					mWeeks[position] = 1;
				}
				// Redraws the rows and then rechecks all flags, so unticking any day hides the
				// every-day mark and ticking the last missing one shows it.
				mWeekAdapter.notifyDataSetChanged();
				initView();
			}
		});
	}
	
	class WeekAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mWeeksName.length;
		}

		@Override
		public Object getItem(int position) {
			// Rows are identified by position alone; getView reads the name and flag arrays
			// directly.
			return position;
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
				convertView = getLayoutInflater().inflate(R.layout.m1_weeks_item_layout, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.week);
				viewHolder.selected = (ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			} 
			
			viewHolder.textView.setText(mWeeksName[position]);
			if (mWeeks[position] == 1) {
				viewHolder.selected.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selected.setVisibility(View.GONE);
			}
			return convertView;
		}
		class ViewHolder {
			TextView textView;
			ImageView selected;
		}
	}
	
	private boolean checkAllSelect() {
		boolean allSelect = true;
		// Stops at the first 0 and returns false. An array with no 0, including an empty one,
		// returns true.
		for (int i = 0; i < mWeeks.length; i++) {
			if (mWeeks[i] == 0) {
				allSelect = false;
				break;
			}
		}
		return allSelect;
	}
}
