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
 * Picks the weekdays of a timer: "INTENT_ADD_TIMER" holds one 0/1 flag a day (week_array order);
 * save returns the edited flags under the same key.
 */
public class A1SelectWeeksActivity extends TitleActivity {
	private int[] mWeeks;
	private String[] mWeeksName;
	private RelativeLayout mEveryDayLayout;
	private ImageView mEveryDaySelect;
	private ListView mWeekListView;
	private WeekAdapter mWeekAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_select_weeks_layout);
		setTitle(R.string.repeat);
		setBackVisible();
		mWeeksName = getResources().getStringArray(R.array.week_array);
		mWeeks = getIntent().getIntArrayExtra("INTENT_ADD_TIMER");
		if (mWeeks == null) {
			mWeeks = new int[mWeeksName.length];
		}
		mEveryDayLayout = (RelativeLayout) findViewById(R.id.every_day_layout);
		mEveryDaySelect = (ImageView) findViewById(R.id.every_day_select);
		mWeekListView = (ListView) findViewById(R.id.week_lsit);
		mWeekAdapter = new WeekAdapter();
		mWeekListView.setAdapter(mWeekAdapter);
		setListener();
		initView();
	}

	private void initView() {
		boolean all = true;
		for (int w : mWeeks) {
			if (w == 0) all = false;
		}
		mEveryDaySelect.setVisibility(all ? View.VISIBLE : View.GONE);
	}

	private void setListener() {
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				setResult(RESULT_OK, intent);
				back();
			}
		});
		mEveryDayLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				for (int i = 0; i < mWeeks.length; i++) {
					mWeeks[i] = 1;
				}
				mWeekAdapter.notifyDataSetChanged();
				initView();
			}
		});
		mWeekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mWeeks[position] = mWeeks[position] == 1 ? 0 : 1;
				mWeekAdapter.notifyDataSetChanged();
				initView();
			}
		});
	}

	class WeekAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Math.min(mWeeksName.length, mWeeks.length);
		}

		@Override
		public Object getItem(int position) {
			return mWeeksName[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.weeks_item_layout, null);
			}
			((TextView) convertView.findViewById(R.id.week)).setText(mWeeksName[position]);
			convertView.findViewById(R.id.select).setVisibility(mWeeks[position] == 1 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
