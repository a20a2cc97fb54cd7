/*
 * Lists the timer tasks of the controlled remote device in a pull-to-refresh list, and lets the
 * user add a task (below 15) or delete one by long press. onCreate seeds the list from the device
 * entity's cached tasks, or from a placeholder when there are none. A refresh sends a list
 * request, and a successful reply replaces both the entity's cached list and the adapter's backing
 * list. A delete sends a command keyed by the task index, applies the returned list, then starts
 * another refresh.
 */
package com.talveren.smarthome.activity.thirdpart;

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

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RmTimerListActivity extends TitleActivity {

	/**
	 * Device taken from the application-wide GreeApplaction.mControlDevice; its cached task list
	 * is rewritten after each successful reply, and the add button's limit is checked against it.
	 */
	private ManageDeviceEntity mCotrolDevicel;
	private BLNetworkDataParse mBlNetworkDataParse;
	private NewModuleNetUtil mNewModuleNetUnit;
	private ListView mTimerListView;
	private TimerAdapter mTimerAdapter;
	/**
	 * Backing list of the adapter; list view positions index straight into it, which the
	 * long-click handler relies on.
	 */
	private List<BLRM2TimerTaskInfo> mRm2TimerTaskList = new ArrayList<BLRM2TimerTaskInfo>();
	private PullToRefreshScrollView mPullView;
	/**
	 * True only while the placeholder entry is shown, so deleting it stays local instead of
	 * sending a command for a task the device does not have.
	 */
	private boolean isEmpty = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_timer_list_layout);
		setBackVisible();
		setTitle(R.string.date_task);
		mCotrolDevicel = (ManageDeviceEntity)GreeApplaction.mControlDevice;
		mNewModuleNetUnit = new NewModuleNetUtil();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		findView();
		setListener();
		mRm2TimerTaskList.addAll(mCotrolDevicel.getRm2TimerTaskInfoList());
		if(mRm2TimerTaskList.isEmpty())
		{
			// placeholder entry with an out-of-range time, shown until the device list is loaded
			isEmpty = true;
			BLRM2TimerTaskInfo blrm2TimerTaskInfo = new BLRM2TimerTaskInfo();
			blrm2TimerTaskInfo.enable = 0;
			// Hour 0x1e is 30 and minute 0x3e is 62, so the adapter's range check shows the
			// error-time text for this entry.
			blrm2TimerTaskInfo.hour = 0x1e;
			blrm2TimerTaskInfo.minute = 0x3e;
			blrm2TimerTaskInfo.index = 0x00;
			blrm2TimerTaskInfo.name = getString(R.string.date_task).getBytes();
			// All seven days are zero, so getweeks renders this entry as run-once.
			blrm2TimerTaskInfo.weeks = new int[7];
			mRm2TimerTaskList.add(blrm2TimerTaskInfo);
		}
		mTimerAdapter = new TimerAdapter();
		mTimerListView.setAdapter(mTimerAdapter);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Starting the refresh indicator runs the registered listener, so the list is reloaded
		// from the device.
		mPullView.setRefreshing();
	}
	
	private void findView(){
		mTimerListView = (ListView)findViewById(R.id.timer_listview);
		mPullView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		// Only a pull from the top starts a refresh.
		mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); 
	}
	
	private void setListener(){
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ScrollView> refreshView) {
				getTimerList();
			}
		});
		setRightImageButtonOnClick(R.drawable.add_btn, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Counts the device's cached list, not the displayed one, so the placeholder never
				// counts toward the 15-task limit.
				if(mCotrolDevicel.getRm2TimerTaskInfoList().size() < 15)
				{
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE", (ManageDeviceEntity)GreeApplaction.mControlDevice);
					intent.setClass(RmTimerListActivity.this, RmSubSelectListActivity.class);
					intent.putExtra("INTENT_ADD_TIMER", true);
					startActivity(intent);
				}else {
					CommonUtil.toastShow(RmTimerListActivity.this, R.string.err_timer_max_size);
				}
			}
		});
		mImageRightWord.setText(R.string.add_timer);
		mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// Opens a confirmation for the long-pressed task; returning true consumes the long
				// press.
				showDeleteDialog(mRm2TimerTaskList.get(position));
				return true;
			}
		});
	}
	
	private void showDeleteDialog(final BLRM2TimerTaskInfo blrm2TimerTaskInfo) {
		BLAlert.showAlert(this, R.string.delete_task_hint,new BLAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				// Only button 0 deletes; any other choice closes the alert with no action.
				case 0:
					deleteTimerItem(blrm2TimerTaskInfo);
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Builds the list request bytes and sends them asynchronously. Result code 0 is parsed into a
	 * timer config, a non-zero code is shown as a parsed error message, and a null result shows a
	 * network error.
	 */
	private void getTimerList(){
		byte[] getTimersData = mBlNetworkDataParse.BLRM2GetTimerTaskListBytes();
		mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mCotrolDevicel, getTimersData, new AsyncTaskCallBack(){

			@Override
			public void onPreExecute() {
			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// Stops the refresh indicator first so it ends on every outcome, including errors.
				mPullView.onRefreshComplete();
				if(resultData!=null){
					if(resultData.resultCode == 0)
					{
						// The placeholder is gone once a real list arrives; the clear below also
						// drops it from the display.
						isEmpty = false;
						BLRM2TimerConfig blrm2TimerConfig = mBlNetworkDataParse.BLRM2TimerTaskListResultParse(resultData.data);
						mCotrolDevicel.setRm2TimerTaskInfoList(blrm2TimerConfig.timerList);
						mRm2TimerTaskList.clear();
						mRm2TimerTaskList.addAll(blrm2TimerConfig.timerList);
						mTimerAdapter.notifyDataSetChanged();
					}else {
						CommonUtil.toastShow(RmTimerListActivity.this, ErrCodeParseUtil.parser(RmTimerListActivity.this, resultData.resultCode));
					}
				}else {
					CommonUtil.toastShow(RmTimerListActivity.this, R.string.err_network);
				}
			}
			
		});
	}
	
	/**
	 * With the placeholder shown, the entry is only removed locally. Otherwise the device is told
	 * to delete the task by its index, and its reply is parsed as a full task list, the same as a
	 * fetch.
	 */
	private void deleteTimerItem(final BLRM2TimerTaskInfo blrm2TimerTaskInfo){
		if(isEmpty)
		{
			mRm2TimerTaskList.remove(blrm2TimerTaskInfo);
			mTimerAdapter.notifyDataSetChanged();
		}else 
		{
			mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mCotrolDevicel, mBlNetworkDataParse.BLRM2DeleteTimerTask(blrm2TimerTaskInfo.index), new AsyncTaskCallBack() {
				// Created in onPreExecute and dismissed in onPostExecute, so it depends on
				// onPreExecute running first.
				MyProgressDialog myProgressDialog ;
				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog.createDialog(RmTimerListActivity.this);
					myProgressDialog.setMessage(R.string.deleting);
					myProgressDialog.show();
				}

				@Override
				public void onPostExecute(SendDataResultInfo resultData) {
					myProgressDialog.dismiss();
					if(resultData!=null){
						if(resultData.resultCode == 0)
						{
							BLRM2TimerConfig blrm2TimerConfig = mBlNetworkDataParse.BLRM2TimerTaskListResultParse(resultData.data);
							mCotrolDevicel.setRm2TimerTaskInfoList(blrm2TimerConfig.timerList);
							mRm2TimerTaskList.clear();
							mRm2TimerTaskList.addAll(blrm2TimerConfig.timerList);
							mTimerAdapter.notifyDataSetChanged();
						}else {
							CommonUtil.toastShow(RmTimerListActivity.this, ErrCodeParseUtil.parser(RmTimerListActivity.this, resultData.resultCode));
						}
					}else {
						CommonUtil.toastShow(RmTimerListActivity.this, R.string.err_network);
					}
					// Runs after every outcome, so the list is fetched again even when the delete
					// failed.
					mPullView.setRefreshing();
				}
			});
		}
	}
	
	class TimerAdapter extends BaseAdapter {
		
		/**
		 * Day labels indexed by the position in a task's weeks array, so the array needs at least
		 * as many entries as weeks has.
		 */
		private String[] mWeeksDay = getResources().getStringArray(R.array.week_array);
		
		public TimerAdapter(){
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
				viewHolder.itemWeek = (TextView)convertView.findViewById(R.id.weeks);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Hours above 23 or minutes above 60 get the error text instead of a computed time.
			if(getItem(position).hour > 23 || getItem(position).minute > 60)
			{
				viewHolder.itemTime.setText(R.string.err_time);
			}else {
				// Converts the stored hour and minute to milliseconds and subtracts the app-wide
				// GreeApplaction.mTimeDiff, then splits the result back into hour and minute for
				// display.
				long onTime = CommonUtil.changeDataToMill(getItem(position).hour, getItem(position).minute) - GreeApplaction.mTimeDiff;
				viewHolder.itemTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(onTime), CommonUtil.getMinByMill(onTime)));
			}
			try {
				// Names are stored as bytes and decoded as UTF-8. If decoding throws, only a stack
				// trace is printed and a reused row keeps its previous name.
				viewHolder.itemName.setText(new String(getItem(position).name,"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			viewHolder.itemWeek.setText(getweeks(getItem(position).weeks));
			return convertView;
		}

		class ViewHolder {
			TextView itemTime;
			TextView itemName;
			TextView itemWeek;
		}
		
		/**
		 * Joins the labels of days whose flag is exactly 1, with any other value counting as off.
		 * Example: {1,0,1,0,0,0,0} gives the labels at index 0 and 2, with the trailing comma cut
		 * off.
		 */
		private String getweeks(int[] weeks) {
			boolean all = true;
			StringBuffer weekDay = new StringBuffer();
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i] == 1) {
					weekDay.append(mWeeksDay[i]).append(",");
				} else {
					all = false;
				}
			}

			// The empty check comes first, so an all-zero array (and an empty one, where all stays
			// true) shows run-once text. Only when every flag is 1 is the every-day text used.
			return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) : all ? getString(R.string.every_day) : weekDay
					.toString().substring(0, weekDay.toString().lastIndexOf(","));
		}
	}

}
