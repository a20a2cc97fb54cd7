/*
 * Shows the current device's periodic tasks for one mode, given by the INTENT_ACTION extra, and
 * re-reads the device's task list on every resume so that changes saved in
 * HonyarSlTimerEditActivity appear. The add button and row taps open the editor with an index into
 * the device's full task list, so a filtered row position is first mapped back through
 * getPosInBigList_period. Turning a row's switch off builds a changed copy of the whole list and
 * sends it through EditSp2TimerUtil. The device's list is replaced only when the result code is 0.
 * The adapter keeps a reference to mSlPeriodicList, so that list is always refilled in place and
 * never reassigned.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Context;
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

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.util.EditSp2TimerUtil;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.ArrayList;

/**
 * Lists the periodic tasks of the current device whose enable bit numbered mAction is set; tapping
 * a row opens that task's editor, and tapping its switch takes the task out of this mode, removing
 * it from the device list when no other mode has it.
 */
public class HonyarSlTimerListActivity extends TitleActivity{
	private ListView mPeriodListView;
	/**
	 * Bit index into each task's enable field. It is 0 when the extra is missing, and values 0 to
	 * 2 pick a title.
	 */
	private int mAction;
	private EditSp2TimerUtil mEditSp2TimerUtil;
	private PeriodicTaskAdapter mPeriodicTaskAdapter ;
	/**
	 * Rows shown by the adapter, limited to tasks whose bit mAction is set.
	 */
	private ArrayList<BLSP2PeriodicTaskInfo> mSlPeriodicList = new ArrayList<BLSP2PeriodicTaskInfo>();
	/**
	 * Snapshot of the device's full task list. Its size gives the index for a new task.
	 */
	private ArrayList<BLSP2PeriodicTaskInfo> mSlPeriodicList_sum = new ArrayList<BLSP2PeriodicTaskInfo>();
	private ManageDeviceEntity mControldDevice;
	private Context mContext = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_timer_list_layout);
		mAction = getIntent().getIntExtra("INTENT_ACTION", 0);
		findView();
		setListener();
		// Must run after findView, because it sets the adapter on mPeriodListView.
		initData();
	}

	private void initData(){
		mControldDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		setBackVisible();
		setTitleColor(getResources().getColor(R.color.switch_title_color));
		// Device types 10020 and 10021 get the plain title. Other types get a title that depends
		// on the mode, and an mAction outside 0 to 2 leaves the title unset.
		if(mControldDevice.getDeviceType()==10020||mControldDevice.getDeviceType()==10021){
			setTitle(R.string.date_task);
		}else{
			switch (mAction) {
			case 0:
				setTitle(getString(R.string._u_k1,getString(R.string.date_task)));
				break;
			case 1:
				setTitle(getString(R.string._u_k3,getString(R.string.date_task)));
				break;
			case 2:
				setTitle(getString(R.string._u_k2,getString(R.string.date_task)));
				break;
			}
		}
		
		mEditSp2TimerUtil = new EditSp2TimerUtil();
		mPeriodicTaskAdapter = new PeriodicTaskAdapter(mSlPeriodicList);
		mPeriodListView.setAdapter(mPeriodicTaskAdapter);
	}
	
	private void findView(){
		mPeriodListView = (ListView) findViewById(R.id.period_listview);
	}
	
	private void setListener(){
		setRightImageButtonOnClick(R.drawable.btn_add_white, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Passes an index one past the last entry of the full list, with addNew set to
				// true.
				toEditTimerActivity(mSlPeriodicList_sum.size(), true);
			}
		});
		
		mPeriodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = getPosInBigList_period(position);
				if (index>=0) {
					toEditTimerActivity(index, false);
				}else{
					CommonUtil.toastShow(mContext, R.string.honyar_get_timer_fail);
				}
			}
		});
	}
	
	private void toEditTimerActivity(int position,boolean addNew){
		Intent intent  = new Intent();
		intent.putExtra("INTENT_ACTION", mAction);
		intent.setClass(mContext, HonyarSlTimerEditActivity.class);
		intent.putExtra("INTENT_POSITION", position);
		intent.putExtra("INTENT_ADD_TIME_NEW", addNew);
		startActivity(intent);
	}
	
	/**
	 * For each i where weeks[i] is 1, appends two spaces and the i-th name from week_array. For
	 * example, weeks {1,0,1,0,0,0,0} gives "  " + name0 + "  " + name2. When no day is set, it
	 * returns the run_one_time string.
	 */
	private String getweeks(int[] weeks){
		String selectWeek = "";
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);
		for(int i = 0;i<weeks.length;i++){
			if (weeks[i]==1) {
				selectWeek = selectWeek +"  "+ weeksStrings[i];
			}
		}
		if (selectWeek.equals("")) {
			selectWeek = getString(R.string.run_one_time);
		}
		return selectWeek;
	}
	
	/**
	 * Sends the new list together with the device's SP2 timer task info. A progress dialog stays
	 * up from onPreExecute until onPostExecute. A null result shows a network error, and a nonzero
	 * code shows its parsed message.
	 */
	private void editPeriodicTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks){
		mEditSp2TimerUtil.editTimerTask(mControldDevice, sp2PeriodicTasks, mControldDevice.getSp2TimerTaskInfoList(), new AsyncTaskCallBack(){

			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.controling);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData!=null&&resultData.resultCode==0) {
					// Only a successful send replaces the device's list. refreshView then rebuilds
					// the filtered rows from it.
					mControldDevice.setSp2PeriodicTaskList(sp2PeriodicTasks);
					refreshView();
				}else{
					if (resultData != null) {
						CommonUtil.toastShow(mContext, ErrCodeParseUtil.parser(mContext, resultData.resultCode));
					} else {
						CommonUtil.toastShow(mContext, R.string.err_network);
					}
				}
			}
			
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so this covers the first display as well as returns
		// from the editor.
		refreshView();
	}
	
	
	public void getSP2PeriodicList(){
		mSlPeriodicList_sum.clear();
		mSlPeriodicList_sum.addAll(mControldDevice.getSp2PeriodicTaskList());
		mSlPeriodicList.clear();
		for (BLSP2PeriodicTaskInfo mInfo : mSlPeriodicList_sum) {
			// The shift binds tighter than the mask. For example, with enable 5 (binary 101),
			// mAction 2 gives (5>>2)&1 = 1, so the task is kept. mAction 1 gives (5>>1)&1 = 0, so
			// the task is skipped.
			if ((mInfo.enable >> mAction &0x01)==1) {
				mSlPeriodicList.add(mInfo);
			}
		}
	}
	private void refreshView(){
		getSP2PeriodicList();
		mPeriodicTaskAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Holds the same list object as mSlPeriodicList, so notifyDataSetChanged sees each refill.
	 * getItem returns the position, not the task.
	 */
	class PeriodicTaskAdapter extends BaseAdapter{

		private ArrayList<BLSP2PeriodicTaskInfo> sP1PeriodicList;
		public PeriodicTaskAdapter(ArrayList<BLSP2PeriodicTaskInfo> dateList){
			sP1PeriodicList = dateList;
		}
		@Override
		public int getCount() {
			return sP1PeriodicList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			
			// Inflates a row and caches its views in a ViewHolder tag only for new views. Recycled
			// views reuse their cached views.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				convertView = getLayoutInflater().inflate(R.layout.time_task_item_layout, null);
				viewHolder.itemBg = (RelativeLayout) convertView.findViewById(R.id.item_bg);
				viewHolder.openState = (ImageView) convertView.findViewById(R.id.time_enable_button);
				viewHolder.onTime = (TextView) convertView.findViewById(R.id.on_time);
				viewHolder.offTime = (TextView) convertView.findViewById(R.id.off_time);
				viewHolder.onTimeState = (TextView) convertView.findViewById(R.id.switch_on);
				viewHolder.offTimeState = (TextView) convertView.findViewById(R.id.switch_off);
				viewHolder.weeksText = (TextView) convertView.findViewById(R.id.weeks);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			
			BLSP2PeriodicTaskInfo spTimerInfo = sP1PeriodicList.get(position);
			
			// Uses the same bit test as getSP2PeriodicList to pick the enabled or disabled look.
			if ((spTimerInfo.enable >> mAction&0x01)==1) {
				viewHolder.itemBg.setBackgroundResource(R.drawable.timer_on_item_selector);
				viewHolder.openState.setImageResource(R.drawable.switch_on);
				viewHolder.onTimeState.setText(R.string.switch_on);
				viewHolder.offTimeState.setText(R.string.switch_off);
				viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
				viewHolder.offTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
			}else {
				viewHolder.itemBg.setBackgroundResource(R.drawable.timer_off_item_selector);
				viewHolder.openState.setImageResource(R.drawable.switch_off);
				viewHolder.onTimeState.setText(R.string.unable);
				viewHolder.offTimeState.setText(R.string.unable);
				viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
				viewHolder.offTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
			}
			
			// The time is shown only when the hour is 0 to 23 and the minute is 0 to 59. It is
			// turned into milliseconds, GreeApplaction.mTimeDiff is subtracted, and the result is
			// split back into hour and minute. Any other value shows err_time.
			if (spTimerInfo.onHour>=0&&spTimerInfo.onHour<24&&spTimerInfo.onMin>=0&&spTimerInfo.onMin<60) {
				long onTime = CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin)-GreeApplaction.mTimeDiff;
				viewHolder.onTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(onTime), CommonUtil.getMinByMill(onTime)));
			}else{
				viewHolder.onTime.setText(R.string.err_time);
			}
			
			// Same range check and conversion for the off time.
			if(spTimerInfo.offHour>=0&&spTimerInfo.offHour<24&&spTimerInfo.offMin>=0&&spTimerInfo.offMin<60){
				long offTime = CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin)-GreeApplaction.mTimeDiff;
				viewHolder.offTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(offTime), CommonUtil.getMinByMill(offTime)));
			}else{
				viewHolder.offTime.setText(R.string.err_time);
			}
			
			viewHolder.weeksText.setText(getweeks(spTimerInfo.weeks));
			
			viewHolder.openState.setOnClickListener(new OnSingleClickListener(){
				@Override
				public void doOnClick(View v) {
					// Sends a copy of the full list with this mode's bit cleared on a new object,
					// or without the task when no other mode has it, so the device list is only
					// changed after the send succeeds.
					ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos_commit = new ArrayList<BLSP2PeriodicTaskInfo>();
					spTimerInfos_commit.addAll(mSlPeriodicList_sum);
					
					// Maps the filtered row back to its index in the device's current list.
					int index = getPosInBigList_period(position);
					if (index>=0) {
						BLSP2PeriodicTaskInfo task = spTimerInfos_commit.get(index);
						// With enable 3 (binary 011) and mAction 0, 3 & ~1 = 2, so a copy with
						// enable 2 replaces the task. With enable 1, 1 & ~1 = 0, so the task is
						// removed.
						if ((task.enable & ~(1 << mAction)) != 0) {
							BLSP2PeriodicTaskInfo cleared = new BLSP2PeriodicTaskInfo();
							cleared.enable = task.enable & ~(1 << mAction);
							cleared.onHour = task.onHour;
							cleared.onMin = task.onMin;
							cleared.offHour = task.offHour;
							cleared.offMin = task.offMin;
							cleared.onTimeDone = task.onTimeDone;
							cleared.offTimeDone = task.offTimeDone;
							cleared.weeks = task.weeks;
							spTimerInfos_commit.set(index, cleared);
						}else{
							spTimerInfos_commit.remove(index);
						}
					}else{
						CommonUtil.toastShow(mContext, R.string.honyar_get_timer_fail);
					}
					
					editPeriodicTask(spTimerInfos_commit);
				}
			});
			
			return convertView;
		}
		
		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder{
			RelativeLayout itemBg;
			ImageView openState;
			TextView onTime;
			TextView offTime;
			TextView onTimeState;
			TextView offTimeState;
			TextView weeksText;
		}
		
	}
	
	/**
	 * Compares by equals against the device's current list, not the snapshot, and returns the
	 * first match or -1. Tasks that are equal to each other resolve to the earliest index.
	 */
	private int getPosInBigList_period(int subPos){
		ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList_sum = mControldDevice.getSp2PeriodicTaskList();
		int i;
		for (i=0;i<mSP2PeriodicList_sum.size();i++) {
			if (mSP2PeriodicList_sum.get(i).equals(mSlPeriodicList.get(subPos))) {
				return i;
			}
		}
		return -1;
	}
}
