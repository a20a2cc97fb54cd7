/*
 * Shows a device's delay tasks and periodic tasks in two lists, both read from the
 * application-wide controlled device entity. While the fragment is resumed, a Timer copies the
 * entity's lists into the adapters every 3 seconds, posting the copy to the UI thread. Adding or
 * editing a task opens one of three editor activities, passing a position and flags as intent
 * extras. Deleting or toggling a task builds a changed copy of one list and sends it, with the
 * device's other list unchanged, through EditSp2TimerUtil. Only when the result code is 0 is the
 * copy written back to the entity and shown.
 */
package com.talveren.smarthome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.Sp2TimeEditActivity;
import com.talveren.smarthome.activity.thirdpart.SpMiniDelayTimeEditActivity;
import com.talveren.smarthome.activity.thirdpart.SpMiniTimeTaskEditActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.util.EditSp2TimerUtil;
import com.talveren.smarthome.util.thirdpart.ConvertWeekUtil;
import com.talveren.smarthome.view.BLAddTimerListAlert;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SpMiniTimerTaskFragment extends BaseFragment {
	/**
	 * Sent as the INTENT_EDIT_TYPE extra whenever a periodic editor is opened.
	 */
	public static final int TASK_PERIOD = 1;
	private ListView mDelayListView;
	private ListView mPeriodListView;
	private Button mAddPeriodButton;
	/**
	 * The adapters hold these exact list objects, so the lists are cleared and refilled in place
	 * and never replaced. Positions from list clicks index straight into them.
	 */
	private ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList = new ArrayList<BLSP2PeriodicTaskInfo>();
	private ArrayList<BLSP2TimerTaskInfo> mSP2DelayList = new ArrayList<BLSP2TimerTaskInfo>();
	private DelayAdapter mDelayAdapter;
	private ManageDeviceEntity mControldDevice;
	private PeriodicTaskAdapter mPeriodicTaskAdapter;
	/**
	 * Non-null only between onResume and onPause, so at most one refresh timer runs at a time.
	 */
	private Timer mRefreshTimer;
	/**
	 * Options shown by the add alert: index 0 opens the delay editor, and indices 1 and 2 open the
	 * two periodic editors.
	 */
	private String[] mTimeTaskTypeArray;
	private EditSp2TimerUtil mEditSp2TimerUnit;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
	                           Bundle savedInstanceState) {
		// The device entity and the string array are fetched before the listeners are set, because
		// those listeners use them. Both adapters start on the empty field lists until the first
		// refresh fills them.
		View view = inflater.inflate(R.layout.spmini_time_task_layout, container, false);
		mEditSp2TimerUnit = new EditSp2TimerUtil();
		mControldDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mTimeTaskTypeArray = getResources().getStringArray(R.array.time_task_type_array);
		findView(view);
		setListener();
		mDelayAdapter = new DelayAdapter(mSP2DelayList);
		mDelayListView.setAdapter(mDelayAdapter);
		mPeriodicTaskAdapter = new PeriodicTaskAdapter(mSP2PeriodicList);
		mPeriodListView.setAdapter(mPeriodicTaskAdapter);
		return view;
	}

	private void findView(View view) {
		mDelayListView = (ListView) view.findViewById(R.id.delay_task_listview);
		mPeriodListView = (ListView) view.findViewById(R.id.period_task_listview);
		mAddPeriodButton = (Button) view.findViewById(R.id.btn_add_timer);
	}

	private void setListener() {
		mAddPeriodButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				BLAddTimerListAlert.showAlert(getActivity(), mTimeTaskTypeArray, new BLAddTimerListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
							case 0:
								// whichButton is 0 in this case, so the delay editor receives
								// position 0 with addNew true.
								toEditDelayTimerActivity(whichButton, true);
								break;
							case 1:
								// Indices 1 and 2 both create a new periodic task at position 0.
								// They differ only in which editor activity is opened.
								toEditPeriodTimerActivity(0, TASK_PERIOD, true, SpMiniTimeTaskEditActivity.class);
								break;
							case 2:
								toEditPeriodTimerActivity(0, TASK_PERIOD, true, Sp2TimeEditActivity.class);
								break;
							default:
								break;
						}
					}
				});
			}
		});
		mPeriodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BLSP2PeriodicTaskInfo spTimerInfo = mSP2PeriodicList.get(position);
				// The editor depends on the stored hours and minutes. Example: on at 7:30 and off
				// at 22:00 have all four fields in range, so Sp2TimeEditActivity opens. If offHour
				// is 24, the check fails and SpMiniTimeTaskEditActivity opens instead.
				if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60
							&& spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24 && spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
					toEditPeriodTimerActivity(position, TASK_PERIOD, false, Sp2TimeEditActivity.class);
				} else {
					toEditPeriodTimerActivity(position, TASK_PERIOD, false, SpMiniTimeTaskEditActivity.class);
				}
			}
		});
		mPeriodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				BLAlert.showAlert(getActivity(), R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
							case 0:
								// The delete is made on a copy, so the list on screen stays
								// unchanged until the device accepts the new list. remove(int)
								// removes by index.
								ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
								spTimerInfos.addAll(mSP2PeriodicList);
								spTimerInfos.remove(position);
								editPeriodicTask(spTimerInfos);
								break;

							default:
								break;
						}
					}
				});
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});

		mDelayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toEditDelayTimerActivity(position, false);
			}
		});
		mDelayListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				BLAlert.showAlert(getActivity(), R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
							case 0:
								// The copy keeps the shown delay list intact until editTimer
								// succeeds. remove(int) drops the entry at the pressed index.
								ArrayList<BLSP2TimerTaskInfo> spTimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
								spTimerInfos.addAll(mSP2DelayList);
								spTimerInfos.remove(position);
								editTimer(spTimerInfos);
								break;

							default:
								break;
						}
					}
				});
				return true;
			}
		});
	}

	/**
	 * The class argument only selects the target activity. The three extra keys must match the
	 * ones the editor activities read.
	 */
	private <T> void toEditPeriodTimerActivity(int position, int editType, boolean addNew, Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), clazz);
		intent.putExtra("INTENT_POSITION", position);
		intent.putExtra("INTENT_EDIT_TYPE", editType);
		intent.putExtra("INTENT_ADD_TIME_NEW", addNew);
		startActivity(intent);
	}

	/**
	 * Delay edits send no INTENT_EDIT_TYPE extra. Only the position and the add-new flag are
	 * passed.
	 */
	private void toEditDelayTimerActivity(int position, boolean addNew) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SpMiniDelayTimeEditActivity.class);
		intent.putExtra("INTENT_POSITION", position);
		intent.putExtra("INTENT_ADD_TIME_NEW", addNew);
		startActivity(intent);
	}

	/**
	 * Sends the new delay list together with the device's current periodic list. On result code 0,
	 * both mSP2DelayList and the entity's delay list are replaced by the sent list. A non-zero
	 * code shows its parsed message, a null result shows the network error, and in both failure
	 * cases the lists stay unchanged.
	 */
	private void editTimer(final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
		mEditSp2TimerUnit.editTimerTask(mControldDevice, mControldDevice.getSp2PeriodicTaskList(), spTimerInfos, new AsyncTaskCallBack() {
			// Created in onPreExecute and dismissed in onPostExecute, so the callback must receive
			// onPreExecute before onPostExecute.
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(getActivity());
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null && resultData.resultCode == 0) {
					mSP2DelayList.clear();
					mSP2DelayList.addAll(spTimerInfos);
					mControldDevice.getSp2TimerTaskInfoList().clear();
					mControldDevice.getSp2TimerTaskInfoList().addAll(spTimerInfos);
					mDelayAdapter.notifyDataSetChanged();
				} else if (resultData != null) {
					CommonUtil.toastShow(getActivity(), ErrCodeParseUtil.parser(getActivity(), resultData.resultCode));
				} else {
					CommonUtil.toastShow(getActivity(), R.string.err_network);
				}
			}
		});
	}

	private String getDelayTime(long time) {
		long delayTimer = time - System.currentTimeMillis();
		return delayTimer >= 0 ? getString(R.string.format_delay_time, (delayTimer / (1000 * 60 * 60)), (delayTimer / (1000 * 60) % 60)) : getString(R
						.string.err_time);
	}

	class DelayAdapter extends BaseAdapter {
		ArrayList<BLSP2TimerTaskInfo> sP2DelayList = new ArrayList<BLSP2TimerTaskInfo>();

		public DelayAdapter(ArrayList<BLSP2TimerTaskInfo> sP2TimerList) {
			// Shares the fragment's mSP2DelayList object, so the refill in initTimeTask appears
			// after notifyDataSetChanged.
			this.sP2DelayList = mSP2DelayList;
		}

		@Override
		public int getCount() {
			return sP2DelayList.size();
		}

		@Override
		public BLSP2TimerTaskInfo getItem(int position) {
			return sP2DelayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are just positions.
			return position;
		}

		class ViewHolder {
			ImageView itemEnable;
			TextView timeFlag;
			TextView timeStateView;
			TextView timeView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row reuses the ViewHolder stored in its tag, which avoids repeating the
			// findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.sp_mini_delay_item2_layout, null);
				viewHolder.timeFlag = (TextView) convertView.findViewById(R.id.timer_flag);
				viewHolder.timeStateView = (TextView) convertView.findViewById(R.id.time_state_view);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
				viewHolder.itemEnable = (ImageView) convertView.findViewById(R.id.time_enable_button);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BLSP2TimerTaskInfo blsp2TimerTaskInfo = sP2DelayList.get(position);
			// The device's on date-time is turned into milliseconds and then shifted by
			// subtracting mTimeDiff, so that it compares with System.currentTimeMillis.
			long onTime = CommonUtil.changeDataToMill(blsp2TimerTaskInfo.onTime.year, blsp2TimerTaskInfo.onTime.month, blsp2TimerTaskInfo.onTime.day,
							blsp2TimerTaskInfo.onTime.hour, blsp2TimerTaskInfo.onTime.minute, blsp2TimerTaskInfo.onTime.second)
							- GreeApplaction.mTimeDiff;
			long offTime = CommonUtil.changeDataToMill(blsp2TimerTaskInfo.offTime.year, blsp2TimerTaskInfo.offTime.month,
							blsp2TimerTaskInfo.offTime.day,
							blsp2TimerTaskInfo.offTime.hour, blsp2TimerTaskInfo.offTime.minute, blsp2TimerTaskInfo.offTime.second)
							- GreeApplaction.mTimeDiff;
			// The on action is shown first if it is enabled and still in the future, and otherwise
			// the off action. Example: onEnable 1 with a past onTime, and offEnable 1 with a
			// future offTime, shows the off time. If neither qualifies, err_time is shown,
			// labelled on when onEnable is 1.
			if (onTime > System.currentTimeMillis() && blsp2TimerTaskInfo.onEnable == 1) {
				viewHolder.timeView.setText(CommonUtil.toTime(CommonUtil.getHourByMill(onTime), CommonUtil.getMinByMill(onTime),
								CommonUtil.getSecondByMill(onTime)));
				viewHolder.timeStateView.setText(getString(R.string.delay) + " " + getString(R.string.switch_on));
			} else if (offTime > System.currentTimeMillis() && blsp2TimerTaskInfo.offEnable == 1) {
				viewHolder.timeView.setText(CommonUtil.toTime(CommonUtil.getHourByMill(offTime), CommonUtil.getMinByMill(offTime),
								CommonUtil.getSecondByMill(offTime)));
				viewHolder.timeStateView.setText(getString(R.string.delay) + " " + getString(R.string.switch_off));
			} else {
				viewHolder.timeView.setText(R.string.err_time);
				if (blsp2TimerTaskInfo.onEnable == 1) {
					viewHolder.timeStateView.setText(getString(R.string.delay) + " " + getString(R.string.switch_on));
				} else {
					viewHolder.timeStateView.setText(getString(R.string.delay) + " " + getString(R.string.switch_off));
				}
			}

			// The row counts as active when either enabled side is still in the future. Otherwise
			// the gray switch, gray text and gray flag are used.
			if ((blsp2TimerTaskInfo.onEnable == 1 && onTime > System.currentTimeMillis()) || (blsp2TimerTaskInfo.offEnable == 1 && offTime > System
							.currentTimeMillis())) {
				viewHolder.itemEnable.setImageResource(R.drawable.switch_on);
				viewHolder.timeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
				viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_delay);
			} else {
				viewHolder.itemEnable.setImageResource(R.drawable.switch_off);
				viewHolder.timeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
				viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_delay_gray);
			}
			// If either side is enabled, tapping disables both sides and sends the list. If both
			// are already disabled, tapping opens the delay editor to set a new time.
			viewHolder.itemEnable.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					ArrayList<BLSP2TimerTaskInfo> spTimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
					try {
						// The deep copy lets the enable flags change without touching the objects
						// currently displayed.
						spTimerInfos = CommonUtil.deepCopy(sP2DelayList);
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
					if (spTimerInfos.get(position).onEnable == 1 || spTimerInfos.get(position).offEnable == 1) {
						spTimerInfos.get(position).onEnable = 0;
						spTimerInfos.get(position).offEnable = 0;
						editTimer(spTimerInfos);
					} else {
						toEditDelayTimerActivity(position, false);
					}
				}
			});
			return convertView;
		}

	}

	class TimeTaskAdapter extends BaseAdapter {
		private ArrayList<BLSP2PeriodicTaskInfo> sp2TimeTaskList;
		private String[] mWeeksDay;

		public TimeTaskAdapter(ArrayList<BLSP2PeriodicTaskInfo> dateList) {
			this.sp2TimeTaskList = dateList;
			mWeeksDay = getResources().getStringArray(R.array.week_array);
		}

		@Override
		public int getCount() {
			return sp2TimeTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView openState;
			TextView time;
			TextView timeFlag;
			TextView timeStateView;
			TextView weeksText;
		}

		@Override
		public View getView(final int position, View convertView,
		                    ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.spmini_time_item_layout, null);
				viewHolder.openState = (ImageView) convertView.findViewById(R.id.time_enable_button);
				viewHolder.timeFlag = (TextView) convertView.findViewById(R.id.timer_flag);
				viewHolder.timeStateView = (TextView) convertView.findViewById(R.id.time_state_view);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.weeksText = (TextView) convertView.findViewById(R.id.weeks);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BLSP2PeriodicTaskInfo spTimerInfo = sp2TimeTaskList.get(position);
			if (spTimerInfo.enable == 1) {
				viewHolder.openState.setImageResource(R.drawable.switch_on);
				viewHolder.timeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
				viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm);
			} else {
				viewHolder.openState.setImageResource(R.drawable.switch_off);
				viewHolder.timeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
				viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm);
			}

			if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60) {
				viewHolder.timeStateView.setText(getString(R.string.time_task) + " " + getString(R.string.switch_on));
				long onTime = CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin) - GreeApplaction.mTimeDiff;
				viewHolder.time.setText(CommonUtil.toTime(CommonUtil.getHourByMill(onTime), CommonUtil.getMinByMill(onTime), 0));
				viewHolder.weeksText.setText(getweeks(ConvertWeekUtil.getNewWeeksFromDeviceToPhone(
								spTimerInfo.weeks,
								ConvertWeekUtil.getDiffDay(CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin), onTime))));
			}

			if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24 && spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
				viewHolder.timeStateView.setText(getString(R.string.time_task) + " " + getString(R.string.switch_off));
				long offTime = CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin) - GreeApplaction.mTimeDiff;
				viewHolder.time.setText(CommonUtil.toTime(CommonUtil.getHourByMill(offTime), CommonUtil.getMinByMill(offTime), 0));
				if (spTimerInfo.onHour < 0 || spTimerInfo.onHour >= 24 || spTimerInfo.onMin < 0 || spTimerInfo.onMin >= 60) {
					viewHolder.weeksText.setText(getweeks(ConvertWeekUtil.getNewWeeksFromDeviceToPhone(spTimerInfo.weeks,
									ConvertWeekUtil.getDiffDay(CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin), offTime))));
				}
			}
			viewHolder.weeksText.setText(getweeks(spTimerInfo.weeks));

			viewHolder.openState.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
					try {
						spTimerInfos = CommonUtil.deepCopy(sp2TimeTaskList);
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
					spTimerInfos.addAll(mSP2PeriodicList);
					if (spTimerInfos.get(position).enable == 0) {
						spTimerInfos.get(position).enable = 1;
					} else {
						spTimerInfos.get(position).enable = 0;
					}
					editPeriodicTask(spTimerInfos);
				}
			});
			return convertView;
		}

		private String getweeks(int[] weeks) {
			StringBuffer weekDay = new StringBuffer();
			boolean all = true;
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i] == 1) {
					weekDay.append(mWeeksDay[i]).append(",");
				} else {
					all = false;
				}
			}
			return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) : all ? getString(R.string.every_day) : weekDay.toString().substring(0,
							weekDay.toString().lastIndexOf(","));
		}
	}

	/**
	 * Draws each periodic task in one of three layouts: an on–off pair when both times are in
	 * range, otherwise a single on time or a single off time.
	 */
	class PeriodicTaskAdapter extends BaseAdapter {
		private ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicList;
		private String[] mWeeksDay;

		public PeriodicTaskAdapter(
						ArrayList<BLSP2PeriodicTaskInfo> dateList) {
			// Shares the fragment's mSP2PeriodicList object, so the refill in initTimeTask appears
			// after notifyDataSetChanged.
			this.sp2PeriodicList = dateList;
			mWeeksDay = getResources().getStringArray(R.array.week_array);
		}

		@Override
		public int getCount() {
			return sp2PeriodicList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView onTime;
			TextView offTime;
			ImageView openState;
			TextView timeFlag;
			TextView onTimeStateView;
			TextView weeksText;
			TextView sep;
		}

		@Override
		public View getView(final int position, View convertView,
		                    ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.spmini_period_item2_layout, null);
				viewHolder.openState = (ImageView) convertView.findViewById(R.id.time_enable_button);
				viewHolder.timeFlag = (TextView) convertView.findViewById(R.id.timer_flag);
				viewHolder.onTimeStateView = (TextView) convertView.findViewById(R.id.on_time_state_view);
				viewHolder.onTime = (TextView) convertView.findViewById(R.id.on_time);
				viewHolder.sep = (TextView) convertView.findViewById(R.id.sep);
				viewHolder.offTime = (TextView) convertView.findViewById(R.id.off_time);
				viewHolder.weeksText = (TextView) convertView.findViewById(R.id.weeks);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final BLSP2PeriodicTaskInfo spTimerInfo = sp2PeriodicList.get(position);
			// Sets a first state from enable alone. The branches below set it again according to
			// whether each time is in range and whether the task runs once.
			if (spTimerInfo.enable == 1) {
				viewHolder.openState.setImageResource(R.drawable.switch_on);
				viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
			} else {
				viewHolder.openState.setImageResource(R.drawable.switch_off);
				viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
			}
			// When both times are in range, the separator and off time are shown and the flag uses
			// the period icons.
			if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0
							&& spTimerInfo.onMin < 60 && spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
							&& spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
				viewHolder.sep.setVisibility(View.VISIBLE);
				viewHolder.offTime.setVisibility(View.VISIBLE);
				// A task with no weekday set runs once. It stays active only while it is enabled
				// and at least one side is not done. Example: enable 1, onTimeDone 1 and
				// offTimeDone 0 shows blue.
				if (isExecuteOnce(spTimerInfo.weeks)) {
					if (spTimerInfo.enable == 1 && (spTimerInfo.onTimeDone == 0 || spTimerInfo.offTimeDone == 0)) {
						viewHolder.timeFlag.setBackgroundResource(R.drawable.time_period);
						viewHolder.openState.setImageResource(R.drawable.switch_on);
						viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
					} else {
						viewHolder.timeFlag.setBackgroundResource(R.drawable.time_period_gray);
						viewHolder.openState.setImageResource(R.drawable.switch_off);
						viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
					}
				} else {
					if (spTimerInfo.enable == 1) {
						viewHolder.timeFlag.setBackgroundResource(R.drawable.time_period);
						viewHolder.openState.setImageResource(R.drawable.switch_on);
						viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
					} else {
						viewHolder.timeFlag.setBackgroundResource(R.drawable.time_period_gray);
						viewHolder.openState.setImageResource(R.drawable.switch_off);
						viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
					}
				}
				viewHolder.onTimeStateView.setText(getString(R.string.period_task));
				// Device clock times are shifted by mTimeDiff for display. getDiffDay compares the
				// unshifted and shifted on time, so the weekday mask moves when the shift crosses
				// midnight.
				long onTime = CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin) - GreeApplaction.mTimeDiff;
				viewHolder.onTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(onTime), CommonUtil.getMinByMill(onTime), 0));
				long offTime = CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin) - GreeApplaction.mTimeDiff;
				viewHolder.offTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(offTime), CommonUtil.getMinByMill(offTime), 0));
				viewHolder.weeksText.setText(getweeks(ConvertWeekUtil.getNewWeeksFromDeviceToPhone(
								spTimerInfo.weeks,
								ConvertWeekUtil.getDiffDay(CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin), onTime))));
			} else {
				// Not both times are in range, so the separator and off time are hidden and only
				// onTime and onTimeStateView are used.
				viewHolder.sep.setVisibility(View.GONE);
				viewHolder.offTime.setVisibility(View.GONE);
				if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60) {
					viewHolder.onTimeStateView.setText(getString(R.string.time_task) + " " + getString(R.string.switch_on));
					long onTime = CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin) - GreeApplaction.mTimeDiff;
					viewHolder.onTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(onTime), CommonUtil.getMinByMill(onTime), 0));
					viewHolder.weeksText.setText(getweeks(ConvertWeekUtil.getNewWeeksFromDeviceToPhone(
									spTimerInfo.weeks,
									ConvertWeekUtil.getDiffDay(CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin), onTime))));
					// For a one-time on-only task, it stays active while it is enabled and
					// onTimeDone is still 0.
					if (isExecuteOnce(spTimerInfo.weeks)) {
						if (spTimerInfo.enable == 1 && spTimerInfo.onTimeDone == 0) {
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm);
							viewHolder.openState.setImageResource(R.drawable.switch_on);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
						} else {
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm_gray);
							viewHolder.openState.setImageResource(R.drawable.switch_off);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
						}
					} else {
						if (spTimerInfo.enable == 1) {
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm);
							viewHolder.openState.setImageResource(R.drawable.switch_on);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
						} else {
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm_gray);
							viewHolder.openState.setImageResource(R.drawable.switch_off);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
						}
					}
				}
				if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24 && spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
					// The off label and time are written into the same onTime and onTimeStateView
					// fields used by the on case.
					viewHolder.onTimeStateView.setText(getString(R.string.time_task) + " " + getString(R.string.switch_off));
					long offTime = CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin) - GreeApplaction.mTimeDiff;
					viewHolder.onTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(offTime), CommonUtil.getMinByMill(offTime), 0));
					// The weekday text is computed from the off time only when the on time is out
					// of range.
					if (spTimerInfo.onHour < 0 || spTimerInfo.onHour >= 24 || spTimerInfo.onMin < 0 || spTimerInfo.onMin >= 60) {
						viewHolder.weeksText.setText(getweeks(ConvertWeekUtil.getNewWeeksFromDeviceToPhone(spTimerInfo.weeks,
										ConvertWeekUtil.getDiffDay(CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin), offTime))));
					}
					if (isExecuteOnce(spTimerInfo.weeks)) {
						// For a one-time off-only task, it stays active while it is enabled and
						// offTimeDone is still 0.
						if (spTimerInfo.enable == 1 && spTimerInfo.offTimeDone == 0) {
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm);
							viewHolder.openState.setImageResource(R.drawable.switch_on);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
						} else {
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm_gray);
							viewHolder.openState.setImageResource(R.drawable.switch_off);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
						}
					} else {
						if (spTimerInfo.enable == 1) {
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm);
							viewHolder.openState.setImageResource(R.drawable.switch_on);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
						} else {
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm_gray);
							viewHolder.openState.setImageResource(R.drawable.switch_off);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
						}
					}
				}
			}
			viewHolder.openState.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
					try {
						spTimerInfos = CommonUtil.deepCopy(sp2PeriodicList);
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
					// Conditions are read from the displayed item spTimerInfo, and changes are
					// written to the copy. A one-time task that is disabled becomes enabled. An
					// enabled one-time task stays enabled when its sides are done: both sides for
					// a pair, or either side otherwise. In any other case it is disabled.
					if (isExecuteOnce(spTimerInfo.weeks)) {
						if (spTimerInfos.get(position).enable == 0) {
							spTimerInfos.get(position).enable = 1;
						} else {
							if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60
											&& spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
											&& spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
								if (spTimerInfo.onTimeDone == 1 && spTimerInfo.offTimeDone == 1) {
									spTimerInfos.get(position).enable = 1;
								} else {
									spTimerInfos.get(position).enable = 0;
								}
							} else {
								if (spTimerInfo.onTimeDone == 1 || spTimerInfo.offTimeDone == 1) {
									spTimerInfos.get(position).enable = 1;
								} else {
									spTimerInfos.get(position).enable = 0;
								}
							}
						}
						//一次性任务 禁用或者开启 都是未执行状态
						spTimerInfos.get(position).onTimeDone = 0;
						// Example: enable 1 with both sides done stays enable 1 with both done
						// flags reset to 0, so the row shows as active again.
						spTimerInfos.get(position).offTimeDone = 0;
					} else {
						// A repeating task simply flips enable and clears both done flags before
						// the list is sent.
						if (spTimerInfos.get(position).enable == 0) {
							spTimerInfos.get(position).enable = 1;
						} else {
							spTimerInfos.get(position).enable = 0;
						}
						//周期性任务
						spTimerInfos.get(position).onTimeDone = 0;
						spTimerInfos.get(position).offTimeDone = 0;
					}
					editPeriodicTask(spTimerInfos);
				}
			});
			return convertView;
		}

		/**
		 * Joins the names of the set weekdays with ", " and trims from the last comma. Example: a
		 * mask of 1,0,1,0,0,0,0 gives the names at indices 0 and 2 joined by ", ". No set day
		 * gives run_one_time, and all days set gives every_day. mWeeksDay must have at least as
		 * many entries as the mask.
		 */
		private String getweeks(int[] weeks) {
			StringBuffer weekDay = new StringBuffer();
			boolean all = true;
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i] == 1) {
					weekDay.append(mWeeksDay[i]).append(", ");
				} else {
					all = false;
				}
			}
			return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) : all ? getString(R.string.every_day) : weekDay.toString().substring(0,
							weekDay.toString().lastIndexOf(","));
		}
	}

	/**
	 * Sends the new periodic list with the device's current delay list. On result code 0, the
	 * entity's periodic list is replaced and initTimeTask refills both shown lists. Failures show
	 * a toast and leave the lists unchanged.
	 */
	private void editPeriodicTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks) {
		mEditSp2TimerUnit.editTimerTask(mControldDevice, sp2PeriodicTasks, mControldDevice.getSp2TimerTaskInfoList(), new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(getActivity());
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null && resultData.resultCode == 0) {
					mControldDevice.getSp2PeriodicTaskList().clear();
					mControldDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
					initTimeTask();
				} else if (resultData != null) {
					CommonUtil.toastShow(getActivity(), ErrCodeParseUtil.parser(getActivity(), resultData.resultCode));
				} else {
					CommonUtil.toastShow(getActivity(), R.string.err_network);
				}
			}
		});
	}

	/**
	 * Returns true when no element is 1, which includes an empty array.
	 */
	private boolean isExecuteOnce(int[] weeks) {
		boolean once = true;
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				once = false;
				break;
			}
		}
		return once;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The guard prevents a second Timer. The first refresh runs at once, and later ones run
		// every 3000 ms.
		if (mRefreshTimer == null) {
			mRefreshTimer = new Timer();
			mRefreshTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					initTimeTask();
				}
			}, 0, 3000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mRefreshTimer != null) {
			// A cancelled java.util.Timer cannot schedule again, so the field is cleared and the
			// next onResume creates a new one.
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
	}

	/**
	 * This runs on the Timer thread. The lists are refilled from the device entity in place on the
	 * UI thread, with the adapter notifications.
	 */
	private void initTimeTask() {
		// After the fragment detaches, getActivity returns null and the refill is skipped.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The lists are cleared and refilled rather than replaced, because the
					// adapters hold these same objects. The adapters are notified after both lists
					// are filled.
					mSP2PeriodicList.clear();
					mSP2DelayList.clear();
					mSP2PeriodicList.addAll(mControldDevice.getSp2PeriodicTaskList());
					mSP2DelayList.addAll(mControldDevice.getSp2TimerTaskInfoList());
					mPeriodicTaskAdapter.notifyDataSetChanged();
					mDelayAdapter.notifyDataSetChanged();
				}
			});
		}
	}
}
