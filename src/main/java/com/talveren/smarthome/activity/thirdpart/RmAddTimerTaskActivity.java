/*
 * Builds a timed infrared task for the controlled device from stored or passed-in infrared codes,
 * a time picked on hour and minute wheels, chosen weekdays and a name, and sends it over the
 * network. onCreate reads the intent extras and fills the task's code list before the views are
 * bound, then sets the wheels to ten minutes from now. The weekday screen returns its choice
 * through onActivityResult into mWeeks, which sendData copies into the task with the time and
 * name. On a successful reply the device's timer list is replaced from the response and the screen
 * closes.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkdataparse.BLRM2IrdaTask;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerTaskData;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.dao.CodeDataDao;
import com.talveren.smarthome.db.entity.ButtonDataEntity;
import com.talveren.smarthome.db.entity.CodeDataEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.WheelView;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RmAddTimerTaskActivity extends TitleActivity {
	private BLNetworkDataParse mBlNetworkDataParse;
	/**
	 * Single task object shared by queryCodeList, which sets its code list, and sendData, which
	 * sets the remaining fields and encodes it.
	 */
	private BLRM2TimerTaskData mBlrm2TimerTaskData;
	private NewModuleNetUtil mNewModuleNetUnit;
	private WheelView mHourProgress;
	private WheelView mMinProgress;
	/**
	 * One slot per weekday, where 1 marks a selected day; all zeros, the default, is shown as a
	 * one-time run.
	 */
	private int[] mWeeks = new int[7];
	private LinearLayout mSetWeekLayout;
	private TextView mWeeksText;
	private EditText mTimerNameText;
	private SubIRTableDataEntity mSubIRTableData;
	/**
	 * When true, a successful save also opens the timer list screen before this one closes.
	 */
	private boolean mAddRmTimer;
	private ButtonDataEntity mButtonData;
	private CodeDataDao mCodeDataDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_add_timer_task_layout);
		setBackVisible();
		setTitle(R.string.add_timer);
		// Must exist before queryCodeList runs, because that method assigns its task list.
		mBlrm2TimerTaskData = new BLRM2TimerTaskData();
		mButtonData = (ButtonDataEntity) getIntent().getSerializableExtra("INTENT_EDIT_BUTTON");
		mSubIRTableData = (SubIRTableDataEntity) getIntent().getSerializableExtra("INTENT_SUB_RM");
		mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
		// Runs before findView, so it may only show a toast and must not touch views; mButtonData
		// has to be read first because the database path needs its id.
		queryCodeList();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mNewModuleNetUnit = new NewModuleNetUtil();
		findView();
		setListener();
		mHourProgress.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mMinProgress.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mHourProgress.setCyclic(true);
		mMinProgress.setCyclic(true);
		mHourProgress.setVisibleItems(5);
		mMinProgress.setVisibleItems(5);
		// Runs after the adapters are set, so setCurrentItem indexes map straight to hour 0 to 23
		// and minute 0 to 59.
		initView();
	}
	/**
	 * 初始化各控件
	 */
	private void findView() {
		mHourProgress = (WheelView) findViewById(R.id.wheel_hour);
		mMinProgress = (WheelView) findViewById(R.id.wheel_min);
		mWeeksText = (TextView) findViewById(R.id.time);
		mTimerNameText = (EditText) findViewById(R.id.timer_name);
		mSetWeekLayout = (LinearLayout) findViewById(R.id.set_weeks_layout);
	}
	/**
	 * 初始化数据
	 */
	private void initView(){
		int hour = CommonUtil.getPhoneHour();
		// Default time is ten minutes from now, carried into the hour; for example 23:55 gives
		// minute 65, so minute 5 and hour 24, which wraps to 00:05.
		int min = CommonUtil.getPhoneMin() + 10;
		if (min >= 60){
			min = min - 60;
			hour ++;
		}
		if (hour >= 24){
			hour = hour - 24;
		}
		mHourProgress.setCurrentItem(hour);
		mMinProgress.setCurrentItem(min);
		// The sub-entry's name is only a prefilled default that the user can edit.
		if (mSubIRTableData != null){
			mTimerNameText.setText(mSubIRTableData.getName());
		}
	}
	/**
	 * 设置监听
	 */
	private void setListener() {
		this.setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				sendData();
			}
		});
		
		mSetWeekLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				// Passes the current selection so the weekday screen can show it; request code 2
				// is matched in onActivityResult.
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				intent.setClass(RmAddTimerTaskActivity.this, A1SelectWeeksActivity.class);
				startActivityForResult(intent, 2);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled returns are ignored, so mWeeks and its label keep their earlier values.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
				mWeeksText.setText(getweeks(mWeeks));
				break;
			}
		}
	}
	/**
	 * 查询按钮学习的红外码并生成定时任务列表
	 */
	private void queryCodeList() {
		// A code passed directly becomes the whole task list, a single entry with no delay;
		// otherwise every stored code of the button becomes a task, each keeping its own delay, in
		// the order the query returns them.
		byte[] codes = getIntent().getByteArrayExtra("INTENT_CODE_DATA");
		if (codes == null){
			try {
				if(mCodeDataDao == null){
					mCodeDataDao = new CodeDataDao(getHelper());
				}
				List<CodeDataEntity> codeList = mCodeDataDao.queryCodeByButtonId(mButtonData.getId());
				// With no learned codes the task list is left unset, and the user is only warned.
				if(codeList == null || codeList.isEmpty()){
					CommonUtil.toastShow(this, R.string.button_unstudy);
				}else {
					ArrayList<BLRM2IrdaTask> list = new ArrayList<BLRM2IrdaTask>();
					for (CodeDataEntity codeDataEntity : codeList) {
						BLRM2IrdaTask  blrm2IrdaTask = new BLRM2IrdaTask();
						blrm2IrdaTask.delay = codeDataEntity.getDelay();
						BLRM2Irda blrm2Irda = new BLRM2Irda();
						blrm2Irda.irda = codeDataEntity.getIrCode();
						blrm2IrdaTask.irda = blrm2Irda;
						list.add(blrm2IrdaTask);
					}
					mBlrm2TimerTaskData.taskList = list;
				}
			} catch (SQLException e) {
				// A query failure likewise leaves the task list unset.
				e.printStackTrace();
			}
		}else{
			ArrayList<BLRM2IrdaTask> list = new ArrayList<BLRM2IrdaTask>();
			BLRM2IrdaTask  blrm2IrdaTask = new BLRM2IrdaTask();
			blrm2IrdaTask.delay = 0;
			BLRM2Irda blrm2Irda = new BLRM2Irda();
			blrm2Irda.irda = codes;
			blrm2IrdaTask.irda = blrm2Irda;
			list.add(blrm2IrdaTask);
			mBlrm2TimerTaskData.taskList = list;
		}
	}
	/**
	 * 将选择的返回的数组转为字符串并返回
	 * @param weeks
	 */
	private String getweeks(int[] weeks){
		// Joins the names of the selected days, each preceded by a space; for example
		// {1,0,1,0,0,0,0} gives a space, the first array name, a space and the third, and all
		// zeros gives the run-once text.
		String selectWeek = "";
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1){
				selectWeek = selectWeek +" "+ weeksStrings[i];
			}
		}
		if (selectWeek.equals("")){
			selectWeek = getString(R.string.run_one_time);
		}
		return selectWeek;
	}
	 /**
	  * 添加设备定时配置信息
	  */
	private void sendData() {
		// If encoding fails the name stays null and the task is still sent.
		byte[] names = null;
		try {
			names = mTimerNameText.getText().toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The picked hour and minute become milliseconds shifted by the application's time
		// difference, and hour and minute are then read back from the shifted value, so the task
		// stores the shifted time, not the raw wheel values.
		long time = CommonUtil.changeDataToMill(mHourProgress.getCurrentItem(), mMinProgress.getCurrentItem()) + GreeApplaction.mTimeDiff;
		mBlrm2TimerTaskData.enable = 1;
		mBlrm2TimerTaskData.hour =  CommonUtil.getHourByMill(time);
		mBlrm2TimerTaskData.minute = CommonUtil.getMinByMill(time);
		mBlrm2TimerTaskData.name = names;
		mBlrm2TimerTaskData.weeks = mWeeks;
		// A null result means the task could not be encoded, and nothing is sent.
		byte[] datas = mBlNetworkDataParse.BLRM2AddTimerTask(mBlrm2TimerTaskData); 
		if (datas == null) {
			CommonUtil.toastShow(this, R.string.err_add_rm_timer);
		} else {
			mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, (ManageDeviceEntity) GreeApplaction.mControlDevice, datas,
					new AsyncTaskCallBack() {
						// Kept on the callback so onPostExecute can close the dialog that
						// onPreExecute opened.
						MyProgressDialog myProgressDialog;

						@Override
						public void onPreExecute() {
							myProgressDialog = MyProgressDialog
									.createDialog(RmAddTimerTaskActivity.this);
							myProgressDialog.setMessage(R.string.saving);
							myProgressDialog.show();
						}

						@Override
						public void onPostExecute(SendDataResultInfo resultData) {
							// The dialog is dismissed first, so it closes on success, error code
							// and null reply alike.
							myProgressDialog.dismiss();
							if (null != resultData) {
								if (resultData.resultCode == 0) {
									if (mAddRmTimer){
										Intent intent = new Intent();
										intent.setClass(RmAddTimerTaskActivity.this, RmTimerListActivity.class);
										startActivity(intent);
									}
									// The reply holds the device's full timer list, which replaces
									// the one cached on the controlled device.
									BLRM2TimerConfig blrm2TimerConfig = mBlNetworkDataParse.BLRM2TimerTaskListResultParse(resultData.data);
									((ManageDeviceEntity) GreeApplaction.mControlDevice).setRm2TimerTaskInfoList(blrm2TimerConfig.timerList);
									back();
								} else {
									// A non-zero result code is turned into a readable message and
									// the screen stays open so the user can retry.
									CommonUtil.toastShow(RmAddTimerTaskActivity.this, ErrCodeParseUtil.parser(RmAddTimerTaskActivity.this, resultData.resultCode));
								}
							} else {
								CommonUtil.toastShow(RmAddTimerTaskActivity.this, R.string.err_network);
							}
						}
					});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard when the screen leaves the foreground so it does not stay up over the
		// next screen.
		closeInputMethod();
	}
	/**
	 * 关闭软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first touch of a gesture hides the keyboard; the event still goes to the
		// default handling.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 自己定义的关闭软件盘的方法
	 */
	private void closeInputMethod(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view that has a window token there is nothing to hide, so the call is
		// skipped.
		if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


}
