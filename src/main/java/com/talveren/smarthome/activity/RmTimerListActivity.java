/*
 * Shows the timer tasks held by an RM device, the device in GreeApplaction.mControlDevice. The
 * list starts from the device's cached task list, or from a single placeholder when that is empty.
 * A pull-to-refresh sends the get-list packet through NewModuleNetUnit, and a successful reply
 * replaces both the device cache and mRm2TimerTaskList. A long press deletes a task, either
 * locally for the placeholder or by sending a delete packet whose reply is parsed as the full new
 * list. The add button opens SelectSubRmListActivity in add-timer mode, capped at 15 tasks.
 * isEmpty records whether the shown list is the placeholder, and it is cleared by the first
 * successful refresh.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.udp.NewModuleNetUnit;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RmTimerListActivity extends TitleActivity {
	private ListView mTimerListView;
	private List<BLRM2TimerTaskInfo> mRm2TimerTaskList = new ArrayList<BLRM2TimerTaskInfo>();
	private TimerAdapter mTimerAdapter;
	private PullToRefreshScrollView mPullView;
	private ManageDevice mCotrolDevicel;
	/**
	 * True while mRm2TimerTaskList holds only the local placeholder, so deleting it must not send
	 * anything to the device.
	 */
	private boolean isEmpty = false;
	private NewModuleNetUnit mNewModuleNetUnit;
	private BLNetworkDataParse mBlNetworkDataParse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_timer_list_layout);
		setBackVisible();
		setTitle(R.string.date_task);
		mCotrolDevicel = (ManageDevice) GreeApplaction.mControlDevice;
		mNewModuleNetUnit = new NewModuleNetUnit();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		findView();
		setListener();
		mRm2TimerTaskList.addAll(mCotrolDevicel.getRm2TimerTaskInfoList());
		if (mRm2TimerTaskList.isEmpty()) {
			isEmpty = true;

			// Placeholder entry with an out-of-range time, shown until the list is loaded
			BLRM2TimerTaskInfo blrm2TimerTaskInfo = new BLRM2TimerTaskInfo();
			blrm2TimerTaskInfo.enable = 0x00;
			blrm2TimerTaskInfo.hour = 30;
			blrm2TimerTaskInfo.minute = 62;
			blrm2TimerTaskInfo.index = 0;
			blrm2TimerTaskInfo.name = getString(R.string.date_task).getBytes();
			// Seven zero days, so getweeks shows this entry as run_one_time.
			blrm2TimerTaskInfo.weeks = new int[7];
			mRm2TimerTaskList.add(blrm2TimerTaskInfo);
		}
		mTimerAdapter = new TimerAdapter();
		mTimerListView.setAdapter(mTimerAdapter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Puts the pull view into its refreshing state when the activity receives a new intent;
		// reloading itself is done by the refresh listener set in setListener.
		mPullView.setRefreshing();
	}

	private void findView() {
		mTimerListView = (ListView) findViewById(R.id.timer_listview);
		mPullView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Only a pull down from the top of the scroll view triggers a refresh.
		mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void setListener() {
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getTimerList();
			}
		});

		setRightImageButtonOnClick(R.drawable.add_btn, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The cap is checked against the device's cached list, not the shown one, so the
				// placeholder is never counted; with 14 tasks adding is allowed, with 15 a toast
				// is shown.
				if (mCotrolDevicel.getRm2TimerTaskInfoList().size() < 15) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE", (ManageDevice) GreeApplaction.mControlDevice);
					intent.setClass(RmTimerListActivity.this, SelectSubRmListActivity.class);
					intent.putExtra("INTENT_ADD_TIMER", true);
					startActivity(intent);
				} else {
					CommonUnit.toastShow(RmTimerListActivity.this, R.string.err_timer_max_size);
				}
			}
		});

		mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showDeleteDialog(mRm2TimerTaskList.get(position));
				return true;
			}
		});
	}

	private void showDeleteDialog(final BLRM2TimerTaskInfo blrm2TimerTaskInfo) {
		BLAlert.showAlert(this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					deleteTimerItem(blrm2TimerTaskInfo);
					break;
				}
			}
		});
	}

	/**
	 * Sends the device's get-timer-list request; onPreExecute shows nothing because the pull
	 * view's own indicator covers the wait.
	 */
	private void getTimerList() {

		byte[] getTimersData = mBlNetworkDataParse.BLRM2GetTimerTaskListBytes();

		mNewModuleNetUnit.sendData(mCotrolDevicel, getTimersData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// Ends the refresh indicator first, so it stops on success, device error and
				// network failure alike.
				mPullView.onRefreshComplete();
				if (resultData != null) {
					// Code 0 is success, other codes are turned into a message by
					// ErrCodeParseUnit, and a null result is shown as a network error.
					if (resultData.resultCode == 0) {
						isEmpty = false;

						BLRM2TimerConfig blrm2TimerConfig = mBlNetworkDataParse.BLRM2TimerTaskListResultParse(resultData.data);
						// Updates the device's cached list too, which onCreate and the 15-task cap
						// read.
						mCotrolDevicel.setRm2TimerTaskInfoList(blrm2TimerConfig.timerList);
						mRm2TimerTaskList.clear();
						mRm2TimerTaskList.addAll(blrm2TimerConfig.timerList);
						mTimerAdapter.notifyDataSetChanged();
					} else {
						CommonUnit.toastShow(RmTimerListActivity.this, ErrCodeParseUnit.parser(RmTimerListActivity.this, resultData.resultCode));
					}
				} else {
					CommonUnit.toastShow(RmTimerListActivity.this, R.string.err_network);
				}
			}
		});
	}

	/**
	 * A placeholder is only removed from the local list; a real task is deleted on the device by
	 * its index.
	 */
	private void deleteTimerItem(BLRM2TimerTaskInfo blrm2TimerTaskInfo) {
		if (isEmpty) {
			mRm2TimerTaskList.remove(blrm2TimerTaskInfo);
			mTimerAdapter.notifyDataSetChanged();
		} else {
			mNewModuleNetUnit.sendData(mCotrolDevicel, mBlNetworkDataParse.BLRM2DeleteTimerTask(blrm2TimerTaskInfo.index), new AsyncTaskCallBack() {
				MyProgressDialog myProgressDialog;

				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog.createDialog(RmTimerListActivity.this);
					myProgressDialog.setMessage(R.string.deleting);
					myProgressDialog.show();
				}

				@Override
				public void onPostExecute(SendDataResultInfo resultData) {
					myProgressDialog.dismiss();
					if (resultData != null) {
						if (resultData.resultCode == 0) {
							// The delete reply is parsed as a full timer list, the same as a
							// get-list reply.
							BLRM2TimerConfig blrm2TimerConfig = mBlNetworkDataParse.BLRM2TimerTaskListResultParse(resultData.data);
							mCotrolDevicel.setRm2TimerTaskInfoList(blrm2TimerConfig.timerList);
							mRm2TimerTaskList.clear();
							mRm2TimerTaskList.addAll(blrm2TimerConfig.timerList);
							mTimerAdapter.notifyDataSetChanged();
						} else {
							CommonUnit.toastShow(RmTimerListActivity.this, ErrCodeParseUnit.parser(RmTimerListActivity.this, resultData.resultCode));
						}
					} else {
						CommonUnit.toastShow(RmTimerListActivity.this, R.string.err_network);
					}

					// A refresh follows every delete attempt, whatever its outcome.
					mPullView.setRefreshing();
				}
			});
		}
	}

	/**
	 * Renders mRm2TimerTaskList directly; mWeeksDay is loaded once, and its position i names the
	 * day for weeks[i].
	 */
	class TimerAdapter extends BaseAdapter {
		private String[] mWeeksDay = getResources().getStringArray(R.array.week_array);

		public TimerAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return mRm2TimerTaskList.size();
		}

		@Override
		public BLRM2TimerTaskInfo getItem(int position) {
			return mRm2TimerTaskList.get(position);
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
				convertView = getLayoutInflater().inflate(R.layout.rm_timer_list_item_layout, null);
				viewHolder.itemTime = (TextView) convertView.findViewById(R.id.item_time);
				viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.itemWeek = (TextView) convertView.findViewById(R.id.weeks);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Hours above 23 or minutes above 60 show err_time instead of a time, which is how the
			// placeholder (30:62) appears.
			if (getItem(position).hour > 23 || getItem(position).minute > 60) {
				viewHolder.itemTime.setText(R.string.err_time);
			} else {
				// Device time is shifted by the stored time difference before display
				long onTime = CommonUnit.changeDataToMill(getItem(position).hour, getItem(position).minute) - GreeApplaction.mTimeDiff;
				viewHolder.itemTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
			}

			try {
				// Names are decoded as UTF-8; the placeholder's name comes from getBytes, which
				// uses the platform default charset, UTF-8 on Android.
				viewHolder.itemName.setText(new String(getItem(position).name, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			viewHolder.itemWeek.setText(getweeks(getItem(position).weeks));
			return convertView;
		}

		/**
		 * Joins the names of days whose flag is 1 and drops the trailing comma, so weeks
		 * {1,1,0,0,0,0,0} gives the first two names joined by a comma. weeks must be no longer
		 * than mWeeksDay.
		 */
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
			// No selected day gives run_one_time and all days selected gives every_day. The empty
			// check comes first, so an empty weeks array, which leaves all true, still gives
			// run_one_time.
			return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) : all ? getString(R.string.every_day) : weekDay.toString().substring(0, weekDay.toString().lastIndexOf(","));
		}

		class ViewHolder {
			TextView itemTime;
			TextView itemName;
			TextView itemWeek;
		}

	}
}
