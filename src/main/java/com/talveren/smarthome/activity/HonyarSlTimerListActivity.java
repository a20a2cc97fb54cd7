/*
 * Shows the periodic on/off timer tasks of the socket device held in
 * GreeApplaction.mControlDevice, filtered to the mode picked by the INTENT_ACTION extra, and lets
 * the user add, open or switch off a task. On each resume, refreshView copies the device's full
 * task list into mSlPeriodicList_sum and keeps only the tasks whose enable bit for mAction is set
 * in mSlPeriodicList, which backs the adapter. Taps go to HonyarSlTimerEditActivity with an index
 * into the full list, not the filtered one. Switching a task off builds a new full list, sends it
 * through EditSp2TimerUnit, and stores it on the device only when the send succeeds.
 */
package com.talveren.smarthome.activity;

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

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.EditSp2TimerUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.ArrayList;

/**
 * 插座类产品定时列表
 * 
 */
public class HonyarSlTimerListActivity extends TitleActivity {

	/** 定时、预约、循环定时动作*/
	private int mAction;
	/** 所控制设备*/
	private ManageDevice mControldDevice;
	private EditSp2TimerUnit mEditSp2TimerUnit;
	
	/** 插座循环定时*/
	private ListView mPeriodListView;
	private PeriodicTaskAdapter mPeriodicTaskAdapter;
	private ArrayList<BLSP2PeriodicTaskInfo> mSlPeriodicList = new ArrayList<BLSP2PeriodicTaskInfo>();
	private ArrayList<BLSP2PeriodicTaskInfo> mSlPeriodicList_sum = new ArrayList<BLSP2PeriodicTaskInfo>();
	/**
	 * Kept so the anonymous listeners and callbacks below can reach the activity as a Context.
	 */
	private Context mContext = this;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp2_timer_list_layout);
        // Selects which bit of each task's enable field this screen works on; 0 when the extra is
        // absent.
        mAction = getIntent().getIntExtra("INTENT_ACTION", 0);
        // findView must run before initData, because initData sets the adapter on mPeriodListView.
        findView();
        setListener();
        initData();
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
		mControldDevice = (ManageDevice)GreeApplaction.mControlDevice;
		setBackVisible();
		setTitleColor(this.getResources().getColor(R.color.switch_title_color));
		// Device types 10020 and 10021 get the plain task title; other devices prefix it by mode
		// (0, 1 or 2), and any other mAction leaves the title unset.
		if(mControldDevice.getDeviceType() == 10020
				|| mControldDevice.getDeviceType() == 10021){
			setTitle(R.string.date_task);
		}
		else{
			switch(mAction){
			case 0:
				setTitle(getString(R.string._u_k1, getString(R.string.date_task)));
				break;
			case 1:
				setTitle(getString(R.string._u_k3, getString(R.string.date_task)));
				break;
			case 2:
				setTitle(getString(R.string._u_k2, getString(R.string.date_task)));
				break;
			}
		}
		mEditSp2TimerUnit = new EditSp2TimerUnit();
		// The adapter keeps a reference to mSlPeriodicList, so getSP2PeriodicList must clear and
		// refill that same object for notifyDataSetChanged to show new data.
		mPeriodicTaskAdapter = new PeriodicTaskAdapter(mSlPeriodicList);
		mPeriodListView.setAdapter(mPeriodicTaskAdapter);
	}

	/**
     * 获取控件对象
     */
    private void findView() {
    	mPeriodListView = (ListView)findViewById(R.id.period_listview);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
    	setRightImageButtonOnClick(R.drawable.btn_add_white, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// A new task gets the next index past the end of the full list, e.g. 3 when the
				// device has 3 tasks.
				toEditTimerActivity(mSlPeriodicList_sum.size(), true);
			}
		});
    	mPeriodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position counts only filtered tasks, so it is mapped back to the full
				// list before the edit screen gets it; -1 means no match and shows a toast.
				int index = getPosInBigList_period(position);
				if(index >= 0){
					toEditTimerActivity(index, false);
				}else{
					CommonUnit.toastShow(mContext, R.string.honyar_get_timer_fail);
				}
			}
		});
    }	

    /**
     * 进入定时编辑页面
     * 
     * @param position postion
     * @param isAddNew 是否为新增
     */
	private void toEditTimerActivity(int position, boolean isAddNew) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_ACTION", mAction);
		intent.setClass(mContext, HonyarSlTimerEditActivity.class);
		intent.putExtra("INTENT_POSITION", position);
		intent.putExtra("INTENT_ADD_TIME_NEW", isAddNew);
		startActivity(intent);
	}
	
	/**
	 * 获取重复周
	 * 
     * @param weeks 存放周信息数据
	 * @return 重复周
	 */
	private String getweeks(int[] weeks) {
		String selectWeek = "";
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);
		// Each weeks entry equal to 1 appends its day name from week_array with two leading
		// spaces, so weeks must be no longer than that array. E.g. {1,0,1,0,0,0,0} gives "  " +
		// day0 + "  " + day2; all zeros leaves the string empty and falls back to run_one_time.
		for(int i = 0; i < weeks.length; i++){
			if(weeks[i] == 1){
				selectWeek += ("  " + weeksStrings[i]);
			}
		}
		if(selectWeek.equals("")){
			selectWeek = getString(R.string.run_one_time);
		}
		return selectWeek;
	}

	/**
	 * 编辑循环定时任务
	 * 
	 * @param sp2PeriodicTasks 插座循环定时任务
	 */
	private void editPeriodicTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks){
		// The device's separate timer task list is passed along with the new periodic list.
		// onPreExecute shows a progress dialog, and onPostExecute dismisses it before looking at
		// the result.
		mEditSp2TimerUnit.editTimerTask(mControldDevice, sp2PeriodicTasks, mControldDevice.getSp2TimerTaskInfoList(), new AsyncTaskCallBack() {
			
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
				// Only result code 0 writes the sent list onto the device and redraws. A non-zero
				// code is turned into a message by ErrCodeParseUnit, and a null result shows a
				// network error; both leave local data unchanged.
				if(resultData != null && resultData.resultCode == 0){
					//发送定时任务成功，将数据保存到本地

					mControldDevice.setSp2PeriodicTaskList(sp2PeriodicTasks);
					refreshView();
				} else if(resultData != null){
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, resultData.resultCode));
				} else{
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
				
			}
		});
	}

	@Override
	protected void onResume() {
        super.onResume();
        // Runs each time the edit screen returns, so changes made there show without reloading the
        // activity.
        refreshView();
	}

	/**
	 * 获取当前模式下的循环定时列表
	 */
	public void getSP2PeriodicList(){
		mSlPeriodicList_sum.clear();
		mSlPeriodicList_sum.addAll(mControldDevice.getSp2PeriodicTaskList());
		mSlPeriodicList.clear();
		for(BLSP2PeriodicTaskInfo mInfo : mSlPeriodicList_sum){
			// Tests the task's enable bit at position mAction. E.g. enable 0b101 with mAction 2
			// shifts to 0b1, so the task is kept; with mAction 1 it shifts to 0b10, its low bit is
			// 0, and the task is skipped.
			if(((mInfo.enable >> mAction) & 0x01) == 1){
				mSlPeriodicList.add(mInfo);
			}
		}
	}
	
	/**
	 * 刷新界面
	 */
	private void refreshView(){
		getSP2PeriodicList();
		mPeriodicTaskAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取原数据中的位置
	 * 
	 * @param subPos 当前数据模式下的位置
	 * @return 原数据中的位置
	 */
	private int getPosInBigList_period(int subPos){
		// Searches the device's current list and returns the first index whose task equals the
		// filtered entry at subPos, or -1. A subPos outside mSlPeriodicList throws.
		ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList_sum = mControldDevice.getSp2PeriodicTaskList();
		for(int i = 0; i < mSP2PeriodicList_sum.size(); i++){
			if(mSP2PeriodicList_sum.get(i).equals(mSlPeriodicList.get(subPos))){
				return i;
			}
		}
		return -1;
	}
	 
	/**
	 * 循环定时适配器
	 */
	class PeriodicTaskAdapter extends BaseAdapter{

		private ArrayList<BLSP2PeriodicTaskInfo> periodicList;

		public PeriodicTaskAdapter(ArrayList<BLSP2PeriodicTaskInfo> periodicList){
			this.periodicList = periodicList;
		}
		
		@Override
		public int getCount() {
			return periodicList.size();
		}

		@Override
		public Object getItem(int position) {
			// Both return the position itself rather than a task object or stored id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.time_task_item_layout, null);
				viewHolder.itemBg = (RelativeLayout)convertView.findViewById(R.id.item_bg);
				viewHolder.openState = (ImageView)convertView.findViewById(R.id.time_enable_button);
				viewHolder.onTime = (TextView)convertView.findViewById(R.id.on_time);
				viewHolder.offTime = (TextView)convertView.findViewById(R.id.off_time);
				viewHolder.onTimeState = (TextView)convertView.findViewById(R.id.switch_on);
				viewHolder.offTimeState = (TextView)convertView.findViewById(R.id.switch_off);
				viewHolder.weeksText = (TextView)convertView.findViewById(R.id.weeks);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			BLSP2PeriodicTaskInfo spTimerInfo = periodicList.get(position);
			// Row styling follows the same per-mode enable bit used for filtering.
			if(((spTimerInfo.enable >> mAction) & 0x01) == 1){
				//定时任务打开
				viewHolder.itemBg.setBackgroundResource(R.drawable.timer_on_item_selector);
				viewHolder.openState.setImageResource(R.drawable.switch_on);
				viewHolder.onTimeState.setText(R.string.switch_on);
				viewHolder.offTimeState.setText(R.string.switch_off);
				viewHolder.onTimeState.setTextColor(HonyarSlTimerListActivity.this.getResources().getColor(R.color.timer_enable_color));
				viewHolder.offTimeState.setTextColor(HonyarSlTimerListActivity.this.getResources().getColor(R.color.timer_enable_color));
			}else{
				//定时任务关闭
				viewHolder.itemBg.setBackgroundResource(R.drawable.timer_off_item_selector);
				viewHolder.openState.setImageResource(R.drawable.switch_off);
				viewHolder.onTimeState.setText(R.string.unable);
				viewHolder.offTimeState.setText(R.string.unable);
				viewHolder.onTimeState.setTextColor(HonyarSlTimerListActivity.this.getResources().getColor(R.color.timer_unenable_color));
				viewHolder.offTimeState.setTextColor(HonyarSlTimerListActivity.this.getResources().getColor(R.color.timer_unenable_color));
			}
			
			//开机对应时间
			if(spTimerInfo.onHour < 0 || spTimerInfo.onHour >= 24 || spTimerInfo.onMin < 0 || spTimerInfo.onMin >= 60){
				viewHolder.onTime.setText(R.string.err_time);
			}else{
				// The hour and minute are turned into milliseconds, shifted by
				// GreeApplaction.mTimeDiff, and split back into hour and minute for display.
				long onTime = CommonUnit.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin) - GreeApplaction.mTimeDiff;
				viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
			}
			
			//关机对应时间
			if(spTimerInfo.offHour < 0 || spTimerInfo.offHour >= 24 || spTimerInfo.offMin < 0 || spTimerInfo.offMin >= 60){
				viewHolder.offTime.setText(R.string.err_time);
			}else{
				long offTime = CommonUnit.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin) - GreeApplaction.mTimeDiff;
				viewHolder.offTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime)));
			}
			//重复周
			viewHolder.weeksText.setText(getweeks(spTimerInfo.weeks));
			//开关按钮
			viewHolder.openState.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					// A copy of the full list is edited, so the device's stored list stays as it
					// was unless the send succeeds.
					ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos_commit = new ArrayList<BLSP2PeriodicTaskInfo>();
					spTimerInfos_commit.addAll(mSlPeriodicList_sum);
					int index = getPosInBigList_period(position);
					if(index >= 0){
						// Only this mode's bit is cleared, on a new object in the copy; the task is
						// dropped when no other mode has it. When it cannot be found, the copy is
						// still sent unchanged after the toast.
						BLSP2PeriodicTaskInfo task = spTimerInfos_commit.get(index);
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
						CommonUnit.toastShow(mContext, R.string.honyar_get_timer_fail);
					}
					editPeriodicTask(spTimerInfos_commit);
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			//编辑项选中背景
			RelativeLayout itemBg;
			//开启
			ImageView openState;
			//开启状态
			TextView onTimeState;
			//关闭状态
			TextView offTimeState;
			//开机时间
			TextView onTime;
			//关机时间
			TextView offTime;
			//重复周
			TextView weeksText;
		}
		
	}
	
}
