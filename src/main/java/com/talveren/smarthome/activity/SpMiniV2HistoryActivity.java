/*
 * Shows one plug's on/off history for a single day and lets the user pick another day. onCreate
 * sets today as both the current and the selected date, wires the date label, attaches the adapter
 * and starts a query for today. Picking a date in the dialog builds the same kind of request for
 * that day. Each request runs in QueryHistoryInfoTask, which fetches over HTTP off the UI thread
 * and, on success, refills the shared mSpMiniHistoryInfoList that HistoryStateListAdapter reads.
 * The adapter turns each server time back into local time and shows how long each state lasted.
 */
package com.talveren.smarthome.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.BLHttpGetAccessor;
import com.talveren.smarthome.net.data.SpMiniHistoryStatusInfo;
import com.talveren.smarthome.net.data.SpMiniHistoryStatusParam;
import com.talveren.smarthome.net.data.SpMiniHistoryStatusResult;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class SpMiniV2HistoryActivity extends TitleActivity {

	/**
	 * Shown instead of the list when a successful response carries no entries.
	 */
	private TextView mNoDataView;
	private BLHttpGetAccessor mBLHttpGetAccessor;
	private HistoryStateListAdapter mHistoryStateListAdapter;
	private ManageDevice mControldDevice;
	private ListView mHistoryListView;
	private TextView mHistoryView;
	/**
	 * Last response, written by the background task as well as returned from it.
	 */
	private SpMiniHistoryStatusResult mSpMiniHistoryStatusResult;
	private String SP_MINI_HISTORY_STATUS_URL = "http://spminidata.norvidor.com.cn:20001/spmini/history/status";
	/**
	 * Backing list for the adapter; after a successful non-empty response it holds a null
	 * placeholder at index 0, followed by the server entries.
	 */
	private List<SpMiniHistoryStatusInfo> mSpMiniHistoryInfoList = new ArrayList<SpMiniHistoryStatusInfo>();

	/**
	 * Today's date, fixed in onCreate; used for the first query and the initial label.
	 */
	private int mCurrentYear;
	private int mCurrentMonth;
	private int mCurrentDay;
	/**
	 * Date last chosen in the picker; starts as today and seeds the next dialog.
	 */
	private int selectYear;
	private int selectMonth;
	private int selectDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_mini_history_layout);
		setBackVisible(0, R.color.white, R.string.cancel);
		setTitle(R.string.sp_mini_history, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		setRightButtonTextColor(Color.WHITE);
		// Device whose MAC goes into every request; it is read from the application-wide
		// mControlDevice and cast, so it must be a ManageDevice.
		mControldDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mBLHttpGetAccessor = new BLHttpGetAccessor(this);
		mCurrentYear = CommonUnit.getYearByMill(System.currentTimeMillis());
		mCurrentMonth = CommonUnit.getMonthByMill(System.currentTimeMillis());
		mCurrentDay = CommonUnit.getDayByMill(System.currentTimeMillis());
		selectYear = mCurrentYear;
		selectMonth = mCurrentMonth;
		selectDay = mCurrentDay;
		findView();
		setListener();
		// The adapter must be set before the first query so that onPostExecute can call
		// notifyDataSetChanged on it.
		mHistoryStateListAdapter = new HistoryStateListAdapter();
		mHistoryListView.setAdapter(mHistoryStateListAdapter);
		initView();
		queryYesterdayStatus();
	}

	private void findView() {
		mHistoryView = (TextView) findViewById(R.id.date_view);
		mNoDataView = (TextView) findViewById(R.id.no_data_view);
		mHistoryListView = (ListView) findViewById(R.id.history_listview);
	}

	private void initView() {
		mHistoryView.setText(String.format("%04d.%02d.%02d", mCurrentYear,
				mCurrentMonth, mCurrentDay));
	}

	private void setListener() {
		mHistoryView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The dialog receives selectMonth minus one, while the month it passes back is
				// stored and formatted without adjustment.
				BLTimerAlert.showDateAlert(SpMiniV2HistoryActivity.this,
						selectYear, selectMonth - 1,
						selectDay, new BLTimerAlert.OnDateAlertClick() {

							@Override
							public void onClick(int year, int month, int day) {
								selectYear = year;
								selectMonth = month;
								selectDay = day;
								// Rebuilds the request for the chosen day, in the same way as
								// queryYesterdayStatus.
								SpMiniHistoryStatusParam mSpMiniHistoryStatusParam = new SpMiniHistoryStatusParam();
								mSpMiniHistoryStatusParam
										.setTimestamp(String
												.valueOf(System.currentTimeMillis()));

								// Day bounds are 00:00:00 and 23:59:59 local time, shifted by the
								// shared mTimeDiff offset before being formatted for the server;
								// toMill subtracts the same offset from server times.
								long startTime = CommonUnit.changeDataToMill(
										year, month, day, 0, 0, 0)
										+ GreeApplaction.mTimeDiff;
								long endTime = CommonUnit.changeDataToMill(year,
										month, day, 23, 59, 59)
										+ GreeApplaction.mTimeDiff;

								mSpMiniHistoryStatusParam.setTimestart(toDate(
										CommonUnit.getYearByMill(startTime),
										CommonUnit.getMonthByMill(startTime),
										CommonUnit.getDayByMill(startTime),
										CommonUnit.getHourByMill(startTime),
										CommonUnit.getMinByMill(startTime),
										CommonUnit.getSecondByMill(startTime)));
								mSpMiniHistoryStatusParam
										.setTimeend(toDate(
												CommonUnit
														.getYearByMill(endTime),
												CommonUnit
														.getMonthByMill(endTime),
												CommonUnit
														.getDayByMill(endTime),
												CommonUnit
														.getHourByMill(endTime),
												CommonUnit
														.getMinByMill(endTime),
												CommonUnit
														.getSecondByMill(endTime)));
								mSpMiniHistoryStatusParam
										.setMac(mControldDevice.getMac());
								// The label changes at once, before the query completes, and keeps
								// the new date even if the query fails.
								mHistoryView.setText(String.format(
										"%04d.%02d.%02d", year, month, day));
								// Uses a new task for each request, since an AsyncTask instance
								// can run only once.
								new QueryHistoryInfoTask()
										.execute(mSpMiniHistoryStatusParam);
							}
						});
			}
		});
	}

	/**
	 * Queries the whole of the current date (mCurrentYear, mCurrentMonth, mCurrentDay), from
	 * 00:00:00 to 23:59:59, with the same offset and format as the date-picker path.
	 */
	private void queryYesterdayStatus() {
		SpMiniHistoryStatusParam mSpMiniHistoryStatusParam = new SpMiniHistoryStatusParam();
		mSpMiniHistoryStatusParam.setTimestamp(String.valueOf(System
				.currentTimeMillis()));

		long startTime = CommonUnit.changeDataToMill(mCurrentYear,
				mCurrentMonth, mCurrentDay, 0, 0, 0) + GreeApplaction.mTimeDiff;
		long endTime = CommonUnit.changeDataToMill(mCurrentYear, mCurrentMonth,
				mCurrentDay, 23, 59, 59) + GreeApplaction.mTimeDiff;

		mSpMiniHistoryStatusParam.setTimestart(toDate(
				CommonUnit.getYearByMill(startTime),
				CommonUnit.getMonthByMill(startTime),
				CommonUnit.getDayByMill(startTime),
				CommonUnit.getHourByMill(startTime),
				CommonUnit.getMinByMill(startTime),
				CommonUnit.getSecondByMill(startTime)));
		mSpMiniHistoryStatusParam.setTimeend(toDate(
				CommonUnit.getYearByMill(endTime),
				CommonUnit.getMonthByMill(endTime),
				CommonUnit.getDayByMill(endTime),
				CommonUnit.getHourByMill(endTime),
				CommonUnit.getMinByMill(endTime),
				CommonUnit.getSecondByMill(endTime)));
		mSpMiniHistoryStatusParam.setMac(mControldDevice.getMac());
		new QueryHistoryInfoTask().execute(mSpMiniHistoryStatusParam);
	}

	/**
	 * Request time format: zero-padded year-month-day, a slash, then hour:minute:second.
	 */
	private String toDate(int year, int month, int day, int hour, int min, int sec) {
		return String.format("%04d-%02d-%02d/%02d:%02d:%02d", year, month, day,hour, min, sec);
	}

	/**
	 * Seconds since midnight; for example, 1, 2, 3 gives 3723.
	 */
	private int toSecond(int hour, int min, int sec) {

		return hour * 3600 + min * 60 + sec;
	}

	/**
	 * Parses a server time made of a date and a time separated by a space (year-month-day, then
	 * hour:minute:second) into milliseconds, and removes mTimeDiff to reverse the shift applied to
	 * requests. A string without a space, or with fewer than three parts in either half, throws
	 * from the array index or from parseInt.
	 */
	private long toMill(String timeString) {

		String date = timeString.split(" ")[0];
		String time = timeString.split(" ")[1];
		
		String[] dataArray = date.split("-");
		int year = Integer.parseInt(dataArray[0]);
		int month = Integer.parseInt(dataArray[1]);
		int day = Integer.parseInt(dataArray[2]);
		
		String[] timeArray = time.split(":");
		int hour = Integer.parseInt(timeArray[0]);
		int min = Integer.parseInt(timeArray[1]);
		int sec = Integer.parseInt(timeArray[2]);
		return CommonUnit.changeDataToMill(year, month, day,
				hour, min, sec) - GreeApplaction.mTimeDiff;
	}

	/**
	 * Reverses toSecond for durations: 3723 becomes 01:02:03. Hours are not wrapped, so values
	 * longer than a day still print in full.
	 */
	private String toTime(int time) {

		return String.format("%02d:%02d:%02d", time / 3600, (time / 60) % 60,
				time % 60);
	}

	/**
	 * Rows come straight from mSpMiniHistoryInfoList, so every change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	private class HistoryStateListAdapter extends BaseAdapter {

		public HistoryStateListAdapter() {
		}

		@Override
		public int getCount() {
			return mSpMiniHistoryInfoList.size();
		}

		@Override
		public SpMiniHistoryStatusInfo getItem(int position) {
			return mSpMiniHistoryInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates a row and looks up its views only once; recycled rows get their holder back
			// from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.s1_sensor_history_list_item_layout, null);
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.time_view);
				viewHolder.dateView = (TextView) convertView
						.findViewById(R.id.date_view);
				viewHolder.sepUpLine = (TextView) convertView
						.findViewById(R.id.sep_up_line);
				viewHolder.sensorIcon = (ImageView) convertView
						.findViewById(R.id.sensor_icon);
				viewHolder.sensorState = (TextView) convertView
						.findViewById(R.id.state_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			SpMiniHistoryStatusInfo spMiniHistoryStatusInfo = getItem(position);
			// The first entry is a blank header row
			if (getItem(position) == null) {
				// Every view is cleared because a recycled row may still show an earlier entry.
				viewHolder.timeView.setText("");
				viewHolder.dateView.setText("");
				viewHolder.sepUpLine.setVisibility(View.GONE);
				viewHolder.sensorIcon.setImageResource(0);
				viewHolder.sensorState.setText("");
			} else {
				// Time of day comes from the offset-corrected milliseconds, while the date label
				// below is the raw date text from the server.
				long time = toMill(spMiniHistoryStatusInfo.getTime());
				viewHolder.timeView.setText(CommonUnit.toTime(
						CommonUnit.getHourByMill(time),
						CommonUnit.getMinByMill(time),
						CommonUnit.getSecondByMill(time)
						));

				viewHolder.dateView.setText(spMiniHistoryStatusInfo.getTime().split(" ")[0]);

				viewHolder.sepUpLine.setVisibility(View.VISIBLE);

				int dif = 0;
				
				// Duration lasts until the next entry, or until the end of the day for the last one
				if(position < mSpMiniHistoryInfoList.size() - 1) {
					// Only the times of day of the two entries are compared, so the result assumes
					// both fall on the same day. An entry at 08:00:00 followed by one at 09:30:00
					// gives 34200 - 28800 = 5400 seconds, shown as 01:30:00.
					long time1 = toMill(mSpMiniHistoryInfoList.get(position + 1).getTime());
					dif = toSecond(
							CommonUnit.getHourByMill(time1),
							CommonUnit.getMinByMill(time1),
							CommonUnit.getSecondByMill(time1)) - toSecond(
									CommonUnit.getHourByMill(time),
									CommonUnit.getMinByMill(time),
									CommonUnit.getSecondByMill(time));

				} else {
					// 86399 is 23:59:59 in seconds; a last entry at 22:00:00 gives 86399 - 79200 =
					// 7199, shown as 01:59:59.
					dif = 86399 - toSecond(
							CommonUnit.getHourByMill(time),
							CommonUnit.getMinByMill(time),
							CommonUnit.getSecondByMill(time));
				}
				// Task "1" means switched on; any other value is shown as off.
				if (spMiniHistoryStatusInfo.getTask().equals("1")) {
					viewHolder.sensorIcon
							.setImageResource(R.drawable.spmini_light_history_on);
					viewHolder.sensorState.setText(getString(R.string.switch_on) + "  " + toTime(dif));
				} else {
					viewHolder.sensorIcon
							.setImageResource(R.drawable.spmini_light_history_off);
					viewHolder.sensorState.setText(getString(R.string.switch_off) + "  " + toTime(dif));
				}
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView timeView;
			TextView sensorState;
			TextView dateView;
			TextView sepUpLine;
			ImageView sensorIcon;
		}
	}

	/**
	 * Runs one history request: it shows a progress dialog, performs the HTTP GET in the
	 * background, then updates the list on the UI thread.
	 */
	class QueryHistoryInfoTask extends
	AsyncTask<SpMiniHistoryStatusParam, Void, SpMiniHistoryStatusResult> {
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(SpMiniV2HistoryActivity.this);
			myProgressDialog.setTitle(R.string.querying);
			myProgressDialog.show();
		}

		@Override
		protected SpMiniHistoryStatusResult doInBackground(
				SpMiniHistoryStatusParam... params) {
			// The accessor gets the URL, the parameter object and the result class; a null return
			// counts as failure in onPostExecute.
			mSpMiniHistoryStatusResult = mBLHttpGetAccessor.execute(
					SP_MINI_HISTORY_STATUS_URL, params[0], null,
					SpMiniHistoryStatusResult.class);
			return mSpMiniHistoryStatusResult;
		}

		@Override
		protected void onPostExecute(SpMiniHistoryStatusResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// Only a non-null result with code 200 changes the screen; in every other case the
			// dialog closes and the previous list stays.
			if (result != null && result.getCode() == 200) {
				if (result.getList() == null || result.getList().isEmpty()) {
					// An empty day hides the list but leaves mSpMiniHistoryInfoList as it was.
					mHistoryListView.setVisibility(View.GONE);
					mNoDataView.setVisibility(View.VISIBLE);
				} else {
					mNoDataView.setVisibility(View.GONE);
					mHistoryListView.setVisibility(View.VISIBLE);
					// Clearing first replaces the previous day's rows; the null added at index 0
					// becomes the blank header row in getView.
					mSpMiniHistoryInfoList.clear();
					mSpMiniHistoryInfoList.add(null);
					mSpMiniHistoryInfoList.addAll(result.getList());
					mHistoryStateListAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
