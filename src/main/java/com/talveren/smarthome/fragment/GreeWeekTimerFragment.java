/*
 * Lists the timers for one chosen day of the week, taken from the hosting activity's full timer
 * list and ordered by time of day. When the view is built, the fragment shows the day given by
 * CommonUtil.getWeekByDate. After that, each of the seven day buttons refills the list with its
 * own day. spiltTimerList filters the activity's list and uses checkTimePostion to insert each
 * timer in order. The adapter wraps the same mTimerList object, so changing that list and calling
 * notifyDataSetChanged is enough to redraw the rows.
 */
package com.talveren.smarthome.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.common.GreeAllDeviceTimerListActivity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the enabled timers of one weekday, sorted by time of day.
 */
public class GreeWeekTimerFragment extends BaseFragment {
	
	private Button mWeek1Button, mWeek2Button, mWeek3Button, mWeek4Button, mWeek5Button,
	mWeek6Button, mWeek7Button;
	/**
	 * Source of the timer data; its mAllTimerList is read on every day change.
	 */
	private GreeAllDeviceTimerListActivity mActivity;
	
	private ListView mTimerListView;
	/**
	 * This instance is handed to the adapter, so it must be cleared and refilled in place, never
	 * reassigned.
	 */
	public ArrayList<GreeDomestiTimerInfoEntity> mTimerList = new ArrayList<>();
	private GreeWeekTimerAdapter mGreeWeekTimerAdapter;
	private int mTodayWeek;
	
	/**
	 * Day indices into each timer's getWeek() array; buttons one to six use 1 to 6 and button
	 * seven uses 0.
	 */
	private final int[] WEEKS = {0, 1, 2, 3, 4, 5, 6};
	
	// no day selected yet, so the first selection always fills the list
	private int mCurrentSelectWeek = -1;
	
	
	@Override
	public View setContentView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.gree_week_timer_list_layout, container, false);
			// The cast fails unless the fragment is hosted by GreeAllDeviceTimerListActivity.
			mActivity = (GreeAllDeviceTimerListActivity) getActivity();
			findView(view);
			setListener();
			// The adapter must exist before spiltTimerList runs, because that method calls
			// notifyDataSetChanged on it.
			mGreeWeekTimerAdapter = new GreeWeekTimerAdapter(getActivity(), mTimerList);
			mTimerListView.setAdapter(mGreeWeekTimerAdapter);
			mTodayWeek = CommonUtil.getWeekByDate();
			spiltTimerList(mTodayWeek);
			return view;
	}
	
	private void findView(View view){
		mWeek1Button = (Button) view.findViewById(R.id.week_one);
		mWeek2Button = (Button) view.findViewById(R.id.week_two);
		mWeek3Button = (Button) view.findViewById(R.id.week_three);
		mWeek4Button = (Button) view.findViewById(R.id.week_four);
		mWeek5Button = (Button) view.findViewById(R.id.week_five);
		mWeek6Button = (Button) view.findViewById(R.id.week_six);
		mWeek7Button = (Button) view.findViewById(R.id.week_seven);
		mTimerListView = (ListView) view.findViewById(R.id.week_listview);
	}
	
	private void setListener(){
		mWeek1Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				spiltTimerList(WEEKS[1]);
			}
		});
		
		mWeek2Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				spiltTimerList(WEEKS[2]);
			}
		});
		
		mWeek3Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				spiltTimerList(WEEKS[3]);
			}
		});
		
		mWeek4Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				spiltTimerList(WEEKS[4]);
			}
		});
		mWeek5Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				spiltTimerList(WEEKS[5]);
			}
		});
		mWeek6Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				spiltTimerList(WEEKS[6]);
			}
		});
		mWeek7Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The seventh button selects index 0, not 7.
				spiltTimerList(WEEKS[0]);
			}
		});
	}
	
	/**
	 * Does nothing when the day is already selected, so tapping the same button twice keeps the
	 * list. Otherwise it keeps timers whose flag for the day is 1 and whose getEnable() is 0,
	 * inserting each one at the index from checkTimePostion so the list stays sorted by minute of
	 * day.
	 */
	private synchronized void spiltTimerList(int week){
		if(week != mCurrentSelectWeek){
			mCurrentSelectWeek = week;
			switchWeekButton(week);
			// The list is cleared before filtering because checkTimePostion reads the partly built
			// list to find each position.
			mTimerList.clear();
			for (int i = 0; i < mActivity.mAllTimerList.size(); i++) {
				if(mActivity.mAllTimerList.get(i).getWeek()[week] == 1 &&
						mActivity.mAllTimerList.get(i).getEnable() == 0){
					int postion = checkTimePostion(mActivity.mAllTimerList.get(i));
					if(postion != -1){
						mTimerList.add(postion, mActivity.mAllTimerList.get(i));
					}
				}
				
			}
			mGreeWeekTimerAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Returns the index of the first listed timer strictly later than timerInfo, or the list size
	 * if none is later. Timers with equal times therefore keep their source order. Example: for
	 * entries at 08:00 (480) and 09:30 (570), a 09:00 timer (540) is not before 480 but is before
	 * 570, so it returns 1.
	 */
	private int checkTimePostion(GreeDomestiTimerInfoEntity timerInfo){
		int i;
		for (i = 0; i < mTimerList.size(); i++) {
			int time = mTimerList.get(i).getHr() * 60;
			if(mTimerList.get(i).getMin() + time > timerInfo.getHr() * 60 + timerInfo.getMin()){
				return i;
			}
		}
		return i;
	}
	
	/**
	 * Marks only the button for the given day as pressed, with white text, and resets the other
	 * six to normal with black text. Button seven is tied to WEEKS[0], matching its click handler.
	 */
	private void switchWeekButton(int week){

		if(week == WEEKS[1]){
			mWeek1Button.setBackgroundResource(R.drawable.btn_press);
			mWeek1Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek1Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek1Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		
		if(week == WEEKS[2]){
			mWeek2Button.setBackgroundResource(R.drawable.btn_press);
			mWeek2Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek2Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek2Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		
		if(week == WEEKS[3]){
			mWeek3Button.setBackgroundResource(R.drawable.btn_press);
			mWeek3Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek3Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek3Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		
		if(week == WEEKS[4]){
			mWeek4Button.setBackgroundResource(R.drawable.btn_press);
			mWeek4Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek4Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek4Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		
		if(week == WEEKS[5]){
			mWeek5Button.setBackgroundResource(R.drawable.btn_press);
			mWeek5Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek5Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek5Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		
		if(week == WEEKS[6]){
			mWeek6Button.setBackgroundResource(R.drawable.btn_press);
			mWeek6Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek6Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek6Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		
		if(week == WEEKS[0]){
			mWeek7Button.setBackgroundResource(R.drawable.btn_press);
			mWeek7Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek7Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek7Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
	}
	
	private class GreeWeekTimerAdapter extends ArrayAdapter<GreeDomestiTimerInfoEntity>{

		private LayoutInflater mInflater;
		
		public GreeWeekTimerAdapter(Context context,
				List<GreeDomestiTimerInfoEntity> objects) {
			// Resource ids are 0 because getView inflates its own row layout.
			super(context, 0, 0, objects);
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled, and the ViewHolder stored in the tag saves repeated findViewById
			// calls.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gree_week_item_layout, null);
				viewHolder.taskTimer = (TextView) convertView.findViewById(R.id.time);
				viewHolder.taskName = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Hour and minute are zero-padded, so 7 and 5 show as 07:05.
			viewHolder.taskTimer.setText(String.format("%02d:%02d", getItem(position).getHr(),
					getItem(position).getMin()));
			
			try {
				// The stored name is turned into bytes by CommonUtil.parseStringToByte and then
				// decoded as UTF-8 for display.
				viewHolder.taskName.setText(new String(CommonUtil.parseStringToByte(getItem(position).getName()), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView taskTimer;
			TextView taskName;
		}
		
	}
	
}
