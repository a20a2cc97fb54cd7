/*
 * Shows the alarms stored on the currently controlled M1 device and edits them by resending the
 * whole list. onCreate sends the phone's time in the background, and every onResume queries the
 * alarm strings and parses them into mM1AlarmInfoList, which backs AlarmAdapter. Add and item
 * clicks pass the list to M1AlarmSetActivity. Delete and the enable switch build a changed copy
 * and send it through setAlarmList, which adopts the copy only after a 200 reply. setAlarm and the
 * parser in queryAlarmList share one format per alarm: enable-hour:minute-hexdays-url-mode.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.JSONScoketAccessor;
import com.talveren.smarthome.net.data.HttpBaseResult;
import com.talveren.smarthome.net.data.M1AlarmInfo;
import com.talveren.smarthome.net.data.M1QueryAlarmParam;
import com.talveren.smarthome.net.data.M1QueryAlarmResult;
import com.talveren.smarthome.net.data.M1SetAlarmTimeParam;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class M1AlarmListActivity extends TitleActivity {

	private JSONScoketAccessor mJsonScoketAccessor;
	private LinearLayout mHintLayout;
	private ListView mAlarmListView;
	/**
	 * Backs the adapter; cleared and refilled by queryAlarmList and replaced by reference in
	 * setAlarmList, so it holds what the device last returned or confirmed.
	 */
	private List<M1AlarmInfo> mM1AlarmInfoList = new ArrayList<M1AlarmInfo>();
	private AlarmAdapter mAlarmAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_alarm_list_layout);
		setTitle(R.string.alarm);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		titleSytleWhite();
		mJsonScoketAccessor = new JSONScoketAccessor(this);
		findView();
		setListener();
		mAlarmAdapter = new AlarmAdapter();
		mAlarmListView.setAdapter(mAlarmAdapter);
		// 设置时间
		new SetAlermTimeTask().execute();
	}

	private void findView() {
		mHintLayout = (LinearLayout) findViewById(R.id.alarm_hint_layout);
		mAlarmListView = (ListView) findViewById(R.id.list_alarm);
	}

	private void setListener() {
		setRightImageButtonOnClick(R.drawable.m1_add, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Caps the list at 10 alarms; INTENT_TYPE then carries the current size, the index
				// a new alarm would take, while item clicks pass the clicked position instead.
				if (mM1AlarmInfoList.size() < 10) {
					Intent intent = new Intent();
					intent.putParcelableArrayListExtra("INTENT_LIST", (ArrayList<? extends Parcelable>) mM1AlarmInfoList);
					intent.putExtra("INTENT_TYPE", mM1AlarmInfoList.size());
					intent.setClass(M1AlarmListActivity.this, M1AlarmSetActivity.class);
					startActivity(intent);
				} else {
					CommonUnit.toastShow(M1AlarmListActivity.this, R.string.m1_max_alram_length);
				}
			}
		});
		mAlarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("INTENT_LIST", (ArrayList<? extends Parcelable>) mM1AlarmInfoList);
				intent.putExtra("INTENT_TYPE", position);
				intent.putExtra("INTENT_ACTION", (Parcelable) mM1AlarmInfoList.get(position));
				intent.setClass(M1AlarmListActivity.this, M1AlarmSetActivity.class);
				startActivity(intent);
			}
		});

		mAlarmListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				BLAlert.showAlert(M1AlarmListActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						if (whichButton == 0) {
							// Deletes from a copy so the shown list stays unchanged unless the
							// device accepts the shorter list.
							List<M1AlarmInfo> mAlarmInfoList = new ArrayList<M1AlarmInfo>();
							mAlarmInfoList.addAll(mM1AlarmInfoList);
							mAlarmInfoList.remove(position);
							setAlarmList(mAlarmInfoList);
						}
					}
				});
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		queryAlarmList();
	}

	private void queryAlarmList() {
		// Runs on each resume, so the list is reloaded after returning from M1AlarmSetActivity.
		mJsonScoketAccessor.execute((ManageDevice) GreeApplaction.mControlDevice, new M1QueryAlarmParam(),
				M1QueryAlarmResult.class, new JSONScoketAccessor.AccessListener() {
					@Override
					public <T> void complete(T resultObject) {
						M1QueryAlarmResult m1QueryAlarmResult = (M1QueryAlarmResult) resultObject;
						if (m1QueryAlarmResult != null) {
							mM1AlarmInfoList.clear();
							for (String itemAlarm : m1QueryAlarmResult.getMap()) {
								// Entries equal to "NONE" are skipped; other entries are parsed
								// without checks, so a malformed one throws.
								if (!"NONE".equals(itemAlarm)) {
									M1AlarmInfo data = new M1AlarmInfo();
									// For example "1-7:30-85-url-2" gives enable 1, 7:30, day mask
									// 0x85, source "url" and mode 2; the mode part is optional.
									String[] splitString = itemAlarm.split("-");
									data.setEnable(Integer.parseInt(splitString[0]));
									String[] time = splitString[1].split(":");
									data.setHour(Integer.parseInt(time[0]));
									data.setMin(Integer.parseInt(time[1]));
									// The third field is hexadecimal: bits 0 to 6 mark days by
									// index into weeks and bit 7 is the repeat flag, so 0x85 = 133
									// sets days 0 and 2 and recycle 1.
									int week = Integer.parseInt(splitString[2], 16);
									int[] weeks = new int[7];
									for (int day = 0; day < 7; day++) {
										if ((week >> day & 1) == 1)
											weeks[day] = 1;
									}
									data.setWeeks(weeks);
									data.setRecycle(week >> 7 & 1);
									data.setUrl(splitString[3]);
									if (splitString.length > 4) {
										data.setMode(Integer.parseInt(splitString[4]));
									}
									mM1AlarmInfoList.add(data);
								}
							}
						}
						// Runs even on a null result, so the hint and list still match the current
						// contents.
						refreshView();
						mAlarmAdapter.notifyDataSetChanged();
					}
				});
	}

	public void setAlarmList(final List<M1AlarmInfo> list) {
		mJsonScoketAccessor.setProgressDialogMessage(R.string.saving);
		mJsonScoketAccessor.execute((ManageDevice) GreeApplaction.mControlDevice, setAlarm(list), HttpBaseResult.class,			
				new JSONScoketAccessor.AccessListener() {
					@Override
					public <T> void complete(T resultObject) {
						HttpBaseResult result = (HttpBaseResult) resultObject;
						if (result != null && result.getCode() == 200) {
							// The new list is adopted only after a 200 reply, so a failed save
							// leaves the earlier alarms on screen.
							mM1AlarmInfoList = list;
							refreshView();
							mAlarmAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	private void refreshView() {
		if (mM1AlarmInfoList.isEmpty()) {
			mHintLayout.setVisibility(View.VISIBLE);			
		} else {
			mHintLayout.setVisibility(View.GONE);
		}
	}

	public static M1QueryAlarmResult setAlarm(List<M1AlarmInfo> listAlarm) {
		M1QueryAlarmResult m1QueryAlarmResult = new M1QueryAlarmResult();
		m1QueryAlarmResult.setCommand("alarm-setting");
		// One string per alarm, in list order; an empty list sends an empty map.
		String[] map = new String[listAlarm.size()];
		for (int i = 0; i < listAlarm.size(); i++) {
			M1AlarmInfo data = listAlarm.get(i);
			StringBuffer sb = new StringBuffer();
			sb.append(data.getEnable()).append("-");
			// Hour and minute are written without padding, e.g. 7:5, which the parser's parseInt
			// reads back as 7 and 5.
			sb.append(data.getHour()).append(":").append(data.getMin()).append("-");
			int week = 0;
			int repeat = 0;
			// Recomputes the repeat bit from the days instead of using getRecycle, so it is 1
			// whenever any day is set. E.g. weeks[0] and weeks[2] give 5 | 128 = 133, written as
			// "85", and the entry becomes "1-7:30-85-" plus url and mode.
			for (int j = 0; j < 7; j++) {
				if (data.getWeeks()[j] == 1) {
					repeat = 1;
					week = week | 1 << j;
				}
			}
			sb.append(Integer.toHexString(week | (repeat << 7))).append("-");
			sb.append(data.getUrl()).append("-");
			sb.append(data.getMode());
			map[i] = sb.toString();
		}
		m1QueryAlarmResult.setMap(map);
		return m1QueryAlarmResult;
	}

	class AlarmAdapter extends BaseAdapter {

		/**
		 * Read when the adapter is built in onCreate; mWeekArray is indexed like weeks and
		 * mSoureNameArray like M1Constat.SOURCE_ARRAY.
		 */
		String[] mWeekArray = getResources().getStringArray(R.array.m1_week_array);
		String[] mSoureNameArray = getResources().getStringArray(R.array.m1_source_array);

		@Override
		public int getCount() {
			return mM1AlarmInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mM1AlarmInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.m1_alarm_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.sourceView = (TextView) convertView.findViewById(R.id.tv_source);
				viewHolder.weekView = (TextView) convertView.findViewById(R.id.tv_week);
				viewHolder.enableView = (ImageView) convertView.findViewById(R.id.btn_enable);
				viewHolder.alarmLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Binds by position into the live list; the switch listener below is set again on each
			// bind, so it captures this row's position and data.
			final M1AlarmInfo data = mM1AlarmInfoList.get(position);
			// The stored hour and minute are turned into milliseconds and shifted by
			// GreeApplaction.mTimeDiff before display, so the shown time can differ from the value
			// sent to the device.
			long time = CommonUnit.changeDataToMill(data.getHour(), data.getMin()) - GreeApplaction.mTimeDiff;
			viewHolder.timeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(time), CommonUnit.getMinByMill(time)));
			viewHolder.sourceView.setText(getSoureName(data.getUrl()));
			viewHolder.weekView.setText(getweeks(data.getWeeks()));
			if (data.getEnable() == 1) {
				viewHolder.enableView.setBackgroundResource(R.drawable.switch_on);
				viewHolder.alarmLayout.setBackgroundResource(R.drawable.list_item_white_selector);
			} else {
				viewHolder.enableView.setBackgroundResource(R.drawable.switch_off);
				viewHolder.alarmLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
			}
			viewHolder.enableView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<M1AlarmInfo> mAlarmInfoList = new ArrayList<M1AlarmInfo>();
					mAlarmInfoList.addAll(mM1AlarmInfoList);
					// Copies the alarm, including a cloned weeks array, so toggling does not
					// change the row shown until setAlarmList succeeds.
					M1AlarmInfo item = copyAlarm(data);
					item.setEnable(data.getEnable() == 1 ? 0 : 1);
					mAlarmInfoList.set(position, item);
					setAlarmList(mAlarmInfoList);
				}
			});
			return convertView;
		}

		private M1AlarmInfo copyAlarm(M1AlarmInfo data) {
			M1AlarmInfo copy = new M1AlarmInfo();
			copy.setEnable(data.getEnable());
			copy.setHour(data.getHour());
			copy.setMin(data.getMin());
			copy.setWeeks(data.getWeeks().clone());
			copy.setRecycle(data.getRecycle());
			copy.setUrl(data.getUrl());
			copy.setMode(data.getMode());
			return copy;
		}

		/**
		 * Returns the run-once text when no day is set and the every-day text when every entry is
		 * 1. Otherwise it joins the set day names with commas and cuts off the last comma, e.g.
		 * days 0 and 2 give mWeekArray[0] + "," + mWeekArray[2].
		 */
		private String getweeks(int[] weeks) {
			StringBuffer weekDay = new StringBuffer();
			boolean all = true;
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i] == 1) {
					weekDay.append(mWeekArray[i]).append(",");
				} else {
					all = false;
				}
			}
			return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) : all ? getString(R.string.every_day)
					: weekDay.toString().substring(0, weekDay.toString().lastIndexOf(","));
		}

		private String getSoureName(String soucre) {
			// A url not found in SOURCE_ARRAY falls back to index 0 and shows the first source
			// name; a null url throws at equals.
			int postion = 0;
			for (int i = 0; i < M1Constat.SOURCE_ARRAY.length; i++) {
				if (soucre.equals(M1Constat.SOURCE_ARRAY[i])) {
					postion = i;
					break;
				}
			}
			return mSoureNameArray[postion];
		}

		/**
		 * Caches the row's child views in the tag so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView timeView;
			TextView sourceView;
			TextView weekView;
			ImageView enableView;
			RelativeLayout alarmLayout;
		}
	}

	/**
	 * 后台设置时间
	 */
	class SetAlermTimeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// Sends the phone's weekday, hour, minute and second as one colon-separated value with
			// "set-time"; no result class is given and nothing handles the result.
			M1SetAlarmTimeParam m1SetAlarmTimeParam = new M1SetAlarmTimeParam();
			m1SetAlarmTimeParam.setCommand("set-time");
			m1SetAlarmTimeParam.setValue(String.format("%d:%2d:%2d:%2d", CommonUnit.getWeekByDate(), CommonUnit.getPhoneHour(), CommonUnit.getPhoneMin(), CommonUnit.getPhoneSeconds()));			
			return mJsonScoketAccessor.access((ManageDevice) GreeApplaction.mControlDevice, m1SetAlarmTimeParam, null);
		}
	}
}
