/*
 * Lets the user pick the weekdays a timer repeats on and returns the choice. mWeeks, read from and
 * returned under INTENT_ADD_TIMER, holds one flag per day, 1 for selected and 0 for not, in the
 * order of the names in m1_week_array. Row taps toggle a flag, the every-day row sets all flags,
 * and the every-day tick is shown only while no flag is 0. Save returns the changed array with
 * RESULT_OK.
 */
package com.talveren.smarthome.activity;

import android.app.Activity;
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

import com.talveren.smarthome.R;
import com.talveren.smarthome.view.OnSingleClickListener;

/**
 * M1 选择周页面
 */
public class M1SelectWeekActivity extends TitleActivity {

	private RelativeLayout mEveryDayLayout;
	private ImageView mEveryDaySelect;
	private ListView mWeekListView;

	private String[] mWeeksName;
	/**
	 * Changed in place by taps and sent back whole on Save. Rows index it by position up to the
	 * length of the names array, so it must be at least that long.
	 */
	private int mWeeks[];
	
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
		
		initView();
	}

	private void findView() {
		mEveryDayLayout = (RelativeLayout) findViewById(R.id.every_day_layout);
		mEveryDaySelect = (ImageView) findViewById(R.id.every_day_select);
		mWeekListView = (ListView) findViewById(R.id.week_lsit);
	}
	
	private void initView() {
		if (checkAllSelect()) {
			mEveryDaySelect.setVisibility(View.VISIBLE);
		} else {
			mEveryDaySelect.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		setRightButtonOnClick(R.string.save, R.color.m1_orange,
				new OnSingleClickListener() {
					@Override
					public void doOnClick(View v) {
						// Leaving by the back button instead of Save sets no result, so the caller
						// keeps its old selection.
						Intent intent = new Intent();
						intent.putExtra("INTENT_ADD_TIMER", mWeeks);
						setResult(Activity.RESULT_OK, intent);
						back();
					}
				});

		mEveryDayLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The every-day row only selects and never clears, so tapping it a second time
				// changes nothing.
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
				// Any value other than 1 counts as unselected here and becomes 1.
				if(mWeeks[position] == 1) {
					mWeeks[position] = 0;
				} else {
					mWeeks[position] = 1;
				}
				mWeekAdapter.notifyDataSetChanged();
				// Recomputes the every-day tick, e.g. clearing one day hides it and selecting the
				// last unselected day shows it again.
				initView();
			}
		});

	}

	private boolean checkAllSelect() {
		// Returns false at the first 0 found; an empty array returns true.
		for (int i = 0; i < mWeeks.length; i++) {
			if (mWeeks[i] == 0) {
				return false;
			}
		}
		return true;
	}
	
	class WeekAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows the names array, not mWeeks.
			return mWeeksName.length;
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
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.m1_weeks_item_layout, null);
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
}
