/*
 * Lets the user edit the time window, repeat days and delay of a cloud rule entity that arrives in
 * the intent under "INTENT_ACTION", and returns the edited entity as the result. onCreate reads
 * the entity and the week labels, binds the views, attaches listeners, then calls initView, which
 * shifts the stored times by GreeApplaction.mTimeDiff for display. Three sub-screens are started
 * with request codes 1 (hours), 2 (weeks) and 3 (delay), and onActivityResult writes their answers
 * back into both the views and the entity. Save shifts the shown times back the other way before
 * finishing with RESULT_OK.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.SelectHourActivity;
import com.talveren.smarthome.entity.S1CloudIftttInfoEntity;
import com.talveren.smarthome.util.thirdpart.ConvertWeekUtil;

public class S1SelectTimeActivity extends TitleActivity {
	/**设置重复日* */
	private LinearLayout mSetWeekLayout;
	/** 选择时间 */
	private LinearLayout mTimeLayout;
	/** 执行动作延迟 */
	private LinearLayout mDelayLayout;
	/**开始时间* */
	private TextView mStartTime;
	/**结束时间* */
	private TextView mEndTime;
	/**重复日* */
	private TextView mWeekTime;
	/**延迟时间* */
	private TextView mDelayTime;
	/**两天出现 * */
	private TextView mNextDayView;;
	/** 时间使能* */
	private CheckBox mTimeEnableBox;
	/**传递过来的云端规则信息**/
	private S1CloudIftttInfoEntity mIfttt;
	
	/**
	 * Start value after the mTimeDiff shift; initView subtracts the offset and the save and hour
	 * paths add it, so its meaning depends on the last writer.
	 */
	private long mStart;
	
	private long mEnd;
	
	/**
	 * Repeat-day flags as shown to the user, where 1 means selected; index i pairs with
	 * mWeeksDay[i] in getweeks.
	 */
	private int[] mWeeks;
	
	private String[] mWeeksDay;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_select_time_layout);
		setTitle(R.string.set_time,R.color.white);
		setBackVisible();
		setTitleBackgroundColor(this.getResources().getColor(R.color.sp_mini_title_bg));
		// The whole screen edits this single entity in place; it is also sent to the delay screen
		// and replaced by that screen's result.
		mIfttt = (S1CloudIftttInfoEntity) getIntent().getSerializableExtra("INTENT_ACTION");
		mWeeksDay = getResources().getStringArray(R.array.week_array);
		// Views must be bound before setListener attaches to them and before initView fills them.
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mSetWeekLayout = (LinearLayout) findViewById(R.id.set_weeks_layout);
		mTimeLayout = (LinearLayout) findViewById(R.id.time_layout);
		mDelayLayout = (LinearLayout) findViewById(R.id.delay_layout);
		mStartTime = (TextView) findViewById(R.id.start_time);
		mEndTime = (TextView) findViewById(R.id.end_time);
		mWeekTime = (TextView) findViewById(R.id.weeks);
		mDelayTime = (TextView) findViewById(R.id.delay_view);
		mNextDayView = (TextView) findViewById(R.id.the_next_day_view);
		mTimeEnableBox = (CheckBox) findViewById(R.id.btn_time_enable);

	}

	private void setListener() {
		mTimeEnableBox.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mTimeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				// The enable flag goes into the entity at once, so the delay screen receives the
				// current checkbox state.
				mIfttt.setTimerEnable(isChecked ? 1 : 0);
			}
		});
		mTimeLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(S1SelectTimeActivity.this, SelectHourActivity.class);
				// The current shown times are sent as the initial values for the hour picker.
				intent.putExtra("INTENT_START_TIME", mStartTime.getText().toString());
				intent.putExtra("INTENT_END_TIME", mEndTime.getText().toString());
				startActivityForResult(intent, 1);
			}
		});
		
		mSetWeekLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v)
			{
				// The repeat-day picker opens only while the timer is enabled.
				if(mTimeEnableBox.isChecked()){
					Intent intent = new Intent();
					intent.putExtra("INTENT_ADD_TIMER", mWeeks);
					intent.setClass(S1SelectTimeActivity.this, A1SelectWeeksActivity.class);
					startActivityForResult(intent, 2);
				}
			}
		});
		
        mDelayLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(S1SelectTimeActivity.this, S1DelaySetActivity.class);
				intent.putExtra("INTENT_ACTION", mIfttt);
				startActivityForResult(intent, 3);		
			}
		});
        
        setRightButtonOnClick(R.string.save, R.color.black, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v)
			{
				// If a time fails to parse, the empty catch below leaves the entity's previous
				// hours and minutes in place, and RESULT_OK is still returned.
				mIfttt.setTimerEnable(mTimeEnableBox.isChecked() ? 1 : 0);
				try {
					String[] onTime = mStartTime.getText().toString().split(":");
					// The offset is added here, reversing the subtraction in initView, so the
					// entity keeps the form it arrived in.
					mStart = CommonUtil.changeDataToMill(Integer.parseInt(onTime[0]), Integer.parseInt(onTime[1]))+GreeApplaction.mTimeDiff;
					mIfttt.setStartTimerHour(CommonUtil.getHourByMill(mStart));            
					mIfttt.setStartTimerMin(CommonUtil.getMinByMill(mStart));
					
					String[] closeTime = mEndTime.getText().toString().split(":");	
					mEnd = CommonUtil.changeDataToMill(Integer.parseInt(closeTime[0]), Integer.parseInt(closeTime[1]))+GreeApplaction.mTimeDiff;
					mIfttt.setEndTimerHour(CommonUtil.getHourByMill(mEnd));
					mIfttt.setEndTimerMin(CommonUtil.getMinByMill(mEnd));
				} catch (Exception e) {
				}
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				setResult(RESULT_OK,intent);
				back();
			}
		});
	}

	private void initView() {
		//设置时控时间的使能开启或关闭
		if(mIfttt.getTimerEnable() == 1){
			mTimeLayout.setVisibility(View.VISIBLE);
			// setChecked can fire the listener above, which writes the same enable value back into
			// mIfttt.
			mTimeEnableBox.setChecked(true);
		} else {
			mTimeLayout.setVisibility(View.GONE);
			mTimeEnableBox.setChecked(false);
		}

		//设置云端发送过来的开始时间
		mStart = CommonUtil.changeDataToMill(mIfttt.getStartTimerHour(), mIfttt.getStartTimerMin())-GreeApplaction.mTimeDiff;
		int startHour = CommonUtil.getHourByMill(mStart);
		int startMin =CommonUtil.getMinByMill(mStart);
		mStartTime.setText(CommonUtil.toTime(startHour, startMin));
		mEnd = CommonUtil.changeDataToMill(mIfttt.getEndTimerHour(), mIfttt.getEndTimerMin())-GreeApplaction.mTimeDiff;
		//设置云端发送过来的结束时间
		int endHour = CommonUtil.getHourByMill(mEnd);
		int endMin =CommonUtil.getMinByMill(mEnd);
		mEndTime.setText(CommonUtil.toTime(endHour, endMin));
		// A window that ends at or before its start runs into the next day; for example 22:00 to
		// 06:00 gives 1320 >= 360, so the next-day marker is shown, and equal times show it too.
		if((startHour*60+startMin) >= (endHour*60+endMin)){
			mNextDayView.setVisibility(View.VISIBLE);
		} else {
			mNextDayView.setVisibility(View.GONE);
		}
		// The stored week flags are moved by the day difference between the raw stored start and
		// the shifted start, so that days near midnight land on the user's side of the shift.
		mWeeks = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(mIfttt.getWeek(), ConvertWeekUtil.getDiffDay(CommonUtil.changeDataToMill(mIfttt.getStartTimerHour(), 
				mIfttt.getStartTimerMin()), mStart));
		
         mWeekTime.setText(getweeks(mWeeks));
         
         if(mIfttt.getKeepEnable() == 1){
        	 // The delay row shows the kept hours and minutes only while keep is enabled;
        	 // otherwise it shows a generic label.
        	 mDelayTime.setText(getString(R.string.format_delay_time,mIfttt.getKeepHour(),mIfttt.getKeepMin()));
         }else{
        	 mDelayTime.setText(R.string.more_set);
         }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
       super.onActivityResult(requestCode, resultCode, data);
       if(resultCode == RESULT_OK){
    	    // Request 1 updates the views first and then the entity; a parse failure leaves the
    	    // views changed but the entity's times as they were.
    	    if (requestCode==1) {
    	    	String startTime = data.getStringExtra("INTENT_START_TIME");
				String endTime = data.getStringExtra("INTENT_END_TIME");
				mStartTime.setText(startTime);
				mEndTime.setText(endTime);
				
				try {
					String[] onTime = startTime.split(":");
					mStart = CommonUtil.changeDataToMill(Integer.parseInt(onTime[0]), Integer.parseInt(onTime[1]))+GreeApplaction.mTimeDiff;
					mIfttt.setStartTimerHour(CommonUtil.getHourByMill(mStart));            
					mIfttt.setStartTimerMin(CommonUtil.getMinByMill(mStart));
					
					String[] closeTime = endTime.split(":");	
					mEnd = CommonUtil.changeDataToMill(Integer.parseInt(closeTime[0]), Integer.parseInt(closeTime[1]))+GreeApplaction.mTimeDiff;
					mIfttt.setEndTimerHour(CommonUtil.getHourByMill(mEnd));
					mIfttt.setEndTimerMin(CommonUtil.getMinByMill(mEnd));
					
					// The next-day test uses the unshifted picker values, matching what the user
					// sees.
					if ((Integer.parseInt(onTime[0]) * 60 + Integer.parseInt(onTime[1])) >= (Integer.parseInt(closeTime[0]) * 60 + Integer.parseInt(closeTime[1]))) {
						mNextDayView.setVisibility(View.VISIBLE);
					} else {
						mNextDayView.setVisibility(View.GONE);
					}          
					//此处用于编辑时，当开始时间改变时，星期重复日的星期显示也需要改变
					mIfttt.setWeek(ConvertWeekUtil.getNewWeeksFromPhoneToDevice(mWeeks, ConvertWeekUtil.getDiffDay(mStart, System.currentTimeMillis())));
				} catch (Exception e) {
				}

			}else if (requestCode==2) {
				mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
				mWeekTime.setText(getweeks(mWeeks));
				// the day offset comes from the shown start, shifted as on save
				String[] onTime = mStartTime.getText().toString().split(":");
				// The start is rebuilt from the shown text rather than from mStart, with the same
				// shift that save applies.
				long start = CommonUtil.changeDataToMill(Integer.parseInt(onTime[0]), Integer.parseInt(onTime[1]))+GreeApplaction.mTimeDiff;
				mIfttt.setWeek(ConvertWeekUtil.getNewWeeksFromPhoneToDevice(data.getIntArrayExtra("INTENT_ADD_TIMER"), ConvertWeekUtil.getDiffDay(start, System.currentTimeMillis())));
			} else if(requestCode == 3) {
				// The delay screen returns a full entity, and initView then re-derives every row
				// from it.
				mIfttt = (S1CloudIftttInfoEntity) data.getSerializableExtra("INTENT_ACTION");
            	// 根据任务信息加载条目内容
            	initView();
			}
       }
	}
	
	/**
	 * Builds the repeat label, for example flags {1,0,1,0,0,0,0} give mWeeksDay[0] and
	 * mWeeksDay[2] joined by a comma. No selected day gives the run-once text, and all days
	 * selected gives the every-day text. weeks must not be longer than mWeeksDay.
	 */
	private String getweeks(int[] weeks) {
		StringBuffer weekDay = new StringBuffer();
		boolean all = true;
		for (int i = 0; i < weeks.length; i++) {
			// 1为选中此星期
			if (weeks[i] == 1) {
				weekDay.append(mWeeksDay[i]).append(",");
			} else {
				all = false;
			}
		}
		// weekDay为空表示选择的是只执行一次，即当天
		if (TextUtils.isEmpty(weekDay)) {
			return getString(R.string.excute_current_day);
		}
		// all为true表示每天都会执行
		else if (all) {
			return getString(R.string.every_day);
		}
		// Cuts off the trailing comma added after the last selected day.
		return weekDay.toString().substring(0, weekDay.toString().lastIndexOf(","));
	}
}
