/*
 * Shows the recorded state history of one sensor for a chosen day, on two pager pages that share
 * one list and one adapter. The sensor arrives as a serializable intent extra. The date picker,
 * the two tabs and page changes each start a GetHistoryInfoTask, with message type "main" for page
 * 0 and "more" for page 1. The task turns the selected day into start and end time strings shifted
 * by the application's mTimeDiff and posts them as a field-reflected query string. On return it
 * refills mS1SensorHistoryInfoList and shows either the list or the no-data view of the page that
 * mPosition names.
 */
package com.talveren.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.talveren.net.lib.http.DataParseUtils;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.BLAesHttpAccessor;
import com.talveren.smarthome.net.data.S1BaseHeader;
import com.talveren.smarthome.net.data.S1GetHistoryStausParam;
import com.talveren.smarthome.net.data.S1GetSingleHistoryStausResult;
import com.talveren.smarthome.net.data.S1SensorHistoryInfo;
import com.talveren.smarthome.net.data.S1SingleSensorHistoryInfoResult;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class S1SingleSensorHistoryActivity extends TitleActivity {
	
	private TextView mDateView;
	private TextView mHintView;
	private TextView mMoreView;
	private TextView mLeftBlueView;
	private TextView mRightBlueView;
	private ViewPager mHistoryInfoPager;
	
	/**
	 * The current date is read once in onCreate. The selected date starts equal to it and is
	 * changed only by the date picker callback.
	 */
	private int mCurrentYear;
	private int mCurrentMonth;
	private int mCurrentDay;
	private int mSelectYear;
	private int mSelectMonth;
	private int mSelectDay;
	/**
	 * Index of the visible pager page, 0 or 1. It picks which message type a date change requests
	 * and which page's views onPostExecute updates.
	 */
	private int mPosition;
	
	/**
	 * Holds exactly two pages, base then more, inflated from the same layout. Each page therefore
	 * has its own list view and no-data view.
	 */
	private List<View> mHistoryInfoViewList = new ArrayList<View>();
	private View mBaseHistoryInfoView;
	private View mMoreHistoryInfoView;
	private ListView mBaseHistoryListView;
	private ListView mMoreHistoryListView;
	private TextView mBaseNoDataView;
	private TextView mMoreNoDataView;
	
	private boolean isSelectMore = false;
	private int sensorIcon;
	/**
	 * Backing list for both list views through the one shared adapter. When it is not empty, index
	 * 0 holds a null placeholder row.
	 */
	private List<S1SensorHistoryInfo> mS1SensorHistoryInfoList = new ArrayList<S1SensorHistoryInfo>();
	private HistoryStateListAdapter mHistoryStateListAdapter;
	

	/**
	 * Sent as the request's msgtype. The base page requests TYPE_MAIN and the more page requests
	 * TYPE_MORE.
	 */
	private final String TYPE_MAIN = "main";
	private final String TYPE_MORE = "more";
	private S1SensorInfo mS1SensorInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_single_sensor_history_layout);
		setBackVisible();
		setTitle(R.string.place_be_used, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		
		// The calendar parts are read through three separate System.currentTimeMillis calls, so a
		// call made across midnight could mix two days.
		mCurrentYear = CommonUnit.getYearByMill(System.currentTimeMillis());
		mCurrentMonth = CommonUnit.getMonthByMill(System.currentTimeMillis());
		mCurrentDay = CommonUnit.getDayByMill(System.currentTimeMillis());
		mSelectYear = mCurrentYear;
		mSelectMonth = mCurrentMonth;
		mSelectDay= mCurrentDay;
		// The same extra key is used to pass the sensor on to S1SensorInfoActivity and to read it
		// back in onActivityResult.
		mS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		
		// Maps the product id to the icon drawn in every data row. An id that matches none of
		// these branches leaves sensorIcon at 0, so the rows show no image.
		if (mS1SensorInfo.getProduct_id() == 0x31) {	//门磁
			sensorIcon = R.drawable.s1_sensor_door;
		}else if (mS1SensorInfo.getProduct_id() == 0x21 || mS1SensorInfo.getProduct_id() == 0x23) {	//红外
			sensorIcon = R.drawable.s1_sensor_infrared;
		}else if (mS1SensorInfo.getProduct_id() == 0x51) {	//烟感
			sensorIcon = R.drawable.s1_sensor_smoke;
		}else if (mS1SensorInfo.getProduct_id() == 0x91) {	//遥控
			sensorIcon = R.drawable.s1_sensor_remote;
		}
		
		// The pages must be inflated before findView, because findView looks up the list and
		// no-data views inside those inflated pages.
		initHistoryInfoView();
		findView();
		setListener();
		
		mHistoryInfoPager.setAdapter(new SourceInfoPagerAdapter(mHistoryInfoViewList));
		init();
		
		
		
		// One adapter instance serves both list views, so a reload for either page also changes
		// what the other page's list shows.
		mHistoryStateListAdapter = new HistoryStateListAdapter();
		mBaseHistoryListView.setAdapter(mHistoryStateListAdapter);
		mMoreHistoryListView.setAdapter(mHistoryStateListAdapter);
		
		// The first load always uses the main type, matching page 0, which the pager shows first.
		getMainHistoryState();
	}
	
	private void initHistoryInfoView(){
		mBaseHistoryInfoView = getLayoutInflater().inflate(R.layout.s1_sensor_history_layout, null);
		mMoreHistoryInfoView = getLayoutInflater().inflate(R.layout.s1_sensor_history_layout, null);
		mHistoryInfoViewList.add(mBaseHistoryInfoView);
		mHistoryInfoViewList.add(mMoreHistoryInfoView);
	}
	
	private void findView(){
		mDateView = (TextView) findViewById(R.id.date_view);
		mHintView = (TextView) findViewById(R.id.select_hint);
		mMoreView = (TextView) findViewById(R.id.more_history);
		mLeftBlueView = (TextView) findViewById(R.id.left_blue_line);
		mRightBlueView = (TextView) findViewById(R.id.right_blue_line);
		mHistoryInfoPager = (ViewPager) findViewById(R.id.history_info_pager);
		
		mBaseHistoryListView = (ListView) mBaseHistoryInfoView.findViewById(R.id.sub_sensor_listview);
		mMoreHistoryListView = (ListView) mMoreHistoryInfoView.findViewById(R.id.sub_sensor_listview);
		mBaseNoDataView = (TextView) mBaseHistoryInfoView.findViewById(R.id.no_data_view);
		mMoreNoDataView = (TextView) mMoreHistoryInfoView.findViewById(R.id.no_data_view);
	}
	
	private void init(){
		// Months are kept 1-based here, so the selected date prints zero-padded with dots, for
		// example year 7, month 3, day 9 becomes "0007.03.09".
		mDateView.setText(String.format("%04d.%02d.%02d", mSelectYear, mSelectMonth, mSelectDay));
		mHintView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_blue));
		mHintView.setText(R.string.history_state);
		
		// The sensor name is a byte array decoded as UTF-8 for the title. If decoding fails, the
		// title keeps the placeholder string set in onCreate.
		if (mS1SensorInfo != null) {
			try {
				setTitle(new String(mS1SensorInfo.getName(),"utf-8"), R.color.white);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setListener(){
		mDateView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The alert is given mSelectMonth - 1, while the month it returns is stored and
				// shown unchanged.
				BLTimerAlert.showDateAlert(S1SingleSensorHistoryActivity.this, mSelectYear, mSelectMonth - 1, mSelectDay, 
						new BLTimerAlert.OnDateAlertClick() {
							
							@Override
							public void onClick(int year, int month, int day) {
								mSelectYear = year;
								mSelectMonth = month;
								mSelectDay = day;
								
								mDateView.setText(String.format("%04d.%02d.%02d", year, month, day));
								// Reloads with the type of the page now visible, so the date
								// change applies to that page only.
								if (mPosition == 0) {
									getMainHistoryState();
								}else{
									getMoreHistoryState();
								}
							}
						});
			}
		});
		
		mHintView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mHistoryInfoPager.setCurrentItem(0);
			}
		});
		
		mMoreView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mHistoryInfoPager.setCurrentItem(1);
			}
		});
		
		mHistoryInfoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mPosition = position;
				if (position == 0) {
					mHintView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_blue));
					mMoreView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_gray));
					mLeftBlueView.setVisibility(View.VISIBLE);
					mRightBlueView.setVisibility(View.INVISIBLE);
					getMainHistoryState();
				}else{
					mMoreView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_blue));
					mHintView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_gray));
					mLeftBlueView.setVisibility(View.INVISIBLE);
					mRightBlueView.setVisibility(View.VISIBLE);
					getMoreHistoryState();
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		// Opens the sensor settings screen with request code 1. onActivityResult checks that code
		// before it replaces mS1SensorInfo.
		setRightButtonOnClick(R.string.more_set, R.color.white, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mS1SensorInfo);
				intent.setClass(S1SingleSensorHistoryActivity.this, S1SensorInfoActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}
	
	/**
	 * Each call starts a new task and shows its own progress dialog, and nothing cancels a task
	 * that is still running.
	 */
	private void getMainHistoryState(){
		new GetHistoryInfoTask().execute(TYPE_MAIN);
	}
	
	private void getMoreHistoryState(){
		new GetHistoryInfoTask().execute(TYPE_MORE);
	}
	
	/**
	 * Pages are the fixed views in the list. instantiateItem adds the same view instance each
	 * time, and isViewFromObject matches by identity.
	 */
	class SourceInfoPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public SourceInfoPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	/**
	 * Renders mS1SensorHistoryInfoList with a ViewHolder cached in each row's tag, so recycled
	 * rows skip the lookups.
	 */
	private class HistoryStateListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mS1SensorHistoryInfoList.size();
		}

		@Override
		public S1SensorHistoryInfo getItem(int location) {
			return mS1SensorHistoryInfoList.get(location);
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
				convertView = getLayoutInflater().inflate(R.layout.s1_sensor_history_list_item_layout, null);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.time_view);
				viewHolder.dateView = (TextView) convertView.findViewById(R.id.date_view);
				viewHolder.sepUpLine = (TextView) convertView.findViewById(R.id.sep_up_line);
				viewHolder.sensorIcon = (ImageView) convertView.findViewById(R.id.sensor_icon);
				viewHolder.sensorState = (TextView) convertView.findViewById(R.id.state_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// A null item is the placeholder inserted at index 0. Every field is cleared, and the
			// separator is hidden, because a recycled row may still hold a data row's content.
			if (getItem(position) == null) {
				viewHolder.timeView.setText("");
				viewHolder.dateView.setText("");
				viewHolder.sepUpLine.setVisibility(View.GONE);
				viewHolder.sensorIcon.setImageResource(0);
				viewHolder.sensorState.setText("");
			}else{
				// The record's time string is turned into local milliseconds before the hour,
				// minute and second are taken from it.
				long time = toMill(getItem(position).getTime());
				viewHolder.timeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(time), 
						CommonUnit.getMinByMill(time), CommonUnit.getSecondByMill(time)));
				// The date column shows the selected date, not a date parsed from the record.
				viewHolder.dateView.setText(String.format("%04d-%02d-%02d", mSelectYear, mSelectMonth, mSelectDay));
				viewHolder.sepUpLine.setVisibility(View.VISIBLE);
				viewHolder.sensorIcon.setImageResource(sensorIcon);
				viewHolder.sensorState.setText(getItem(position).getValue());
			}
			
			return convertView;
		}
		
		class ViewHolder{
			TextView timeView;
			TextView dateView;
			TextView sepUpLine;
			ImageView sensorIcon;
			TextView sensorState;
		}
	}
	private class GetHistoryInfoTask extends AsyncTask<String, Void, S1GetSingleHistoryStausResult> {
		
		private MyProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(S1SingleSensorHistoryActivity.this);
			myProgressDialog.setTitle(R.string.querying);
			myProgressDialog.show();
		}
		
		@Override
		protected S1GetSingleHistoryStausResult doInBackground(String... params) {
			// Runs off the UI thread and reads the mSelect fields, which the date callback may
			// change while the request is running.
			S1BaseHeader s1BaseHeader = new S1BaseHeader();
			S1GetHistoryStausParam s1GetHistoryStausParam = new S1GetHistoryStausParam();
			// The day's local bounds, 00:00:00 and 23:59:59, are shifted by mTimeDiff before
			// formatting. toMill subtracts the same amount from returned times, so the two must
			// stay in step.
			long startTime = CommonUnit.changeDataToMill(mSelectYear, mSelectMonth, mSelectDay, 0, 0, 0) + GreeApplaction.mTimeDiff;
			long endTime = CommonUnit.changeDataToMill(mSelectYear, mSelectMonth, mSelectDay, 23, 59, 59) + GreeApplaction.mTimeDiff;
			
			s1GetHistoryStausParam.setTimestart(toDate(CommonUnit.getYearByMill(startTime), 
					CommonUnit.getMonthByMill(startTime), CommonUnit.getDayByMill(startTime), 
					CommonUnit.getHourByMill(startTime), CommonUnit.getMinByMill(startTime), 
					CommonUnit.getSecondByMill(startTime)));
			s1GetHistoryStausParam.setTimeend(toDate(CommonUnit.getYearByMill(endTime), 
					CommonUnit.getMonthByMill(endTime), CommonUnit.getDayByMill(endTime), 
					CommonUnit.getHourByMill(endTime), CommonUnit.getMinByMill(endTime), 
					CommonUnit.getSecondByMill(endTime)));
			
			s1GetHistoryStausParam.setDevice_id(String.valueOf(mS1SensorInfo.getDevice_id()));
			s1GetHistoryStausParam.setProduct_id(String.valueOf(mS1SensorInfo.getProduct_id()));
			s1GetHistoryStausParam.setVendor_id(String.valueOf(mS1SensorInfo.getVendor_id()));
			s1GetHistoryStausParam.setMac(((ManageDevice)GreeApplaction.mControlDevice).getMac());
			// params[0] is the message type passed to execute, either TYPE_MAIN or TYPE_MORE.
			s1GetHistoryStausParam.setMsgtype(params[0]);
			
			BLAesHttpAccessor mBlAesHttpAccessor = new BLAesHttpAccessor(S1SingleSensorHistoryActivity.this);
			return mBlAesHttpAccessor.execute(CommonUnit.getDistrictUrl("http://%1$s-clouddb.ibroadlink.com/sensor/history/query"), s1BaseHeader,
					getParamString(s1GetHistoryStausParam), S1GetSingleHistoryStausResult.class);
		}
		
		@Override
		protected void onPostExecute(S1GetSingleHistoryStausResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// The list is emptied and redrawn before the result is checked, so old rows disappear
			// even when the request fails.
			mS1SensorHistoryInfoList.clear();
			mHistoryStateListAdapter.notifyDataSetChanged();
			// Only code 200 counts as success. A null result or any other code shows a network
			// error toast and leaves the emptied list with its current visibility.
			if (result != null && result.getCode() == 200) {
				if (result.getList() != null) {
					for (S1SingleSensorHistoryInfoResult s1SingleSensorHistoryInfoResult : result.getList()) {
						S1SensorHistoryInfo s1SensorHistoryInfo = new S1SensorHistoryInfo();
						s1SensorHistoryInfo.setTime(s1SingleSensorHistoryInfoResult.getTime());
						s1SensorHistoryInfo.setValue(s1SingleSensorHistoryInfoResult.getValue());
						mS1SensorHistoryInfoList.add(s1SensorHistoryInfo);
					}
					
					if (mPosition == 1) {
						if (!mS1SensorHistoryInfoList.isEmpty()) {
							// Inserting a null at index 0 adds a blank header row. For example,
							// three records produce four rows, with row 0 drawn empty by getView.
							mS1SensorHistoryInfoList.add(0, null);
							mMoreNoDataView.setVisibility(View.GONE);
							mMoreHistoryListView.setVisibility(View.VISIBLE);
						}else{
							mMoreHistoryListView.setVisibility(View.GONE);
							mMoreNoDataView.setVisibility(View.VISIBLE);
						}
					}else{
						if (!mS1SensorHistoryInfoList.isEmpty()) {
							mS1SensorHistoryInfoList.add(0, null);
							mBaseNoDataView.setVisibility(View.GONE);
							mBaseHistoryListView.setVisibility(View.VISIBLE);
						}else{
							mBaseHistoryListView.setVisibility(View.GONE);
							mBaseNoDataView.setVisibility(View.VISIBLE);
						}
					}
					
					mHistoryStateListAdapter.notifyDataSetChanged();
				}else{
					// A success without a list is treated the same as an empty list: the page's
					// no-data view is shown.
					if (mPosition == 1) {
						mMoreHistoryListView.setVisibility(View.GONE);
						mMoreNoDataView.setVisibility(View.VISIBLE);
					}else{
						mBaseHistoryListView.setVisibility(View.GONE);
						mBaseNoDataView.setVisibility(View.VISIBLE);
					}
				}
			}else{
				CommonUnit.toastShow(S1SingleSensorHistoryActivity.this, R.string.err_network);
			}
		}
	}
	
	/**
	 * Builds "name=value&..." from every non-null field of the param, reading fields by reflection
	 * through the class hierarchy up to Object, with values taken from String.valueOf.
	 */
	private String getParamString(S1GetHistoryStausParam s1GetHistoryStausParam) {
		String resultBuffer = new String();
		Field field;
		try {
			List<Field> heaFields = DataParseUtils.getFields(s1GetHistoryStausParam.getClass(), Object.class);
			for (Iterator<Field> itor = heaFields.iterator(); itor.hasNext();) {
				field = itor.next();
				field.setAccessible(true);
				if (field.get(s1GetHistoryStausParam) != null) {
					resultBuffer += field.getName();
					resultBuffer += "=";
					resultBuffer += String.valueOf(field.get(s1GetHistoryStausParam));
					resultBuffer += "&";
				}
			}
			// Removes the trailing "&". If no field was set, the buffer is empty, substring
			// throws, the catch ignores it, and an empty string is returned.
			resultBuffer = resultBuffer.substring(0, resultBuffer.length() - 1);
		} catch (Exception e) {

		}
		return resultBuffer;
	}
	
	/**
	 * Expects "yyyy-MM-dd HH:mm:ss", the same shape toDate produces. A string without a space or
	 * with a missing part throws an exception that this method does not catch.
	 */
	private long toMill(String timeString){
		String date = timeString.split(" ")[0];
		String time = timeString.split(" ")[1];
		int year = Integer.parseInt(date.split("-")[0]);
		int month = Integer.parseInt(date.split("-")[1]);
		int day = Integer.parseInt(date.split("-")[2]);
		int hour = Integer.parseInt(time.split(":")[0]);
		int min = Integer.parseInt(time.split(":")[1]);
		int sec = Integer.parseInt(time.split(":")[2]);
		// Reverses the shift added in doInBackground, so times come back in the device's local
		// frame.
		return CommonUnit.changeDataToMill(year, month, day, hour, min, sec) - GreeApplaction.mTimeDiff;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// init runs for any RESULT_OK, which refreshes the title from whichever sensor info is now
		// held.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				mS1SensorInfo = (S1SensorInfo) data.getSerializableExtra("INTENT_ACTION");
			}
			init();
		}
	}
	
	/**
	 * Zero-pads every part, for example month 3, day 9 and hour 7 become "03", "09" and "07", the
	 * same shape toMill parses.
	 */
	private String toDate(int year, int month, int day, int hour, int minute, int second){
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}
}
