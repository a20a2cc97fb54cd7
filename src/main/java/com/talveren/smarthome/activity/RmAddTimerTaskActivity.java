/*
 * Builds and saves a timer task for an RM2 infrared device, and the task is sent to
 * GreeApplaction.mControlDevice. Field mBlrm2TimerTaskData is filled in two stages. First,
 * queryCodeList in onCreate fills its infrared task list, either from codes passed in the intent
 * or from the database by button id. Later, sendData adds the time picked on the two wheels, the
 * weekdays returned by A1SelectWeeksActivity, and the typed name, then encodes and sends it. On
 * success, the device's reply replaces the device's cached timer list and the screen closes.
 */
package com.talveren.smarthome.activity;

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

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.dao.CodeDataDao;
import com.talveren.smarthome.db.data.ButtonData;
import com.talveren.smarthome.db.data.CodeData;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubIRTableData;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.udp.NewModuleNetUnit;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.NumericWheelAdapter;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.WheelView;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建RM2定时任务
 *
 */
public class RmAddTimerTaskActivity extends TitleActivity {

	private WheelView mHourProgress;

	private WheelView mMinProgress;

	private TextView mWeeksText;

	private EditText mTimerNameText;

	private LinearLayout mSetWeekLayout;

	/**
	 * Seven day flags, where a value of 1 at index i selects the day at the same index of
	 * R.array.week_array. All zeros means the task runs once. The array is passed to
	 * A1SelectWeeksActivity and replaced by the array it returns.
	 */
	private int[] mWeeks = new int[7];

	/**
	 * When true, a successful save also opens RmTimerListActivity before this screen goes back.
	 */
	private boolean mAddRmTimer;

	private ButtonData mButtonData;

	/**
	 * Shared task being built: the task list is set in onCreate, and time, name, weeks and enable
	 * are set on save.
	 */
	private BLRM2TimerTaskData mBlrm2TimerTaskData;

	private CodeDataDao mCodeDataDao;

	private BLNetworkDataParse mBlNetworkDataParse;

	private NewModuleNetUnit mNewModuleNetUnit;

	private SubIRTableData mSubIRTableData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_add_timer_task_layout);
		setBackVisible();
		setTitle(R.string.add_timer);
		mBlrm2TimerTaskData = new BLRM2TimerTaskData();
		mButtonData = (ButtonData) getIntent().getSerializableExtra("INTENT_EDIT_BUTTON");
		mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
		mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
		// Must run after mButtonData is read and mBlrm2TimerTaskData is created, because the
		// database path reads the button id and both paths write taskList.
		queryCodeList();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mNewModuleNetUnit = new NewModuleNetUnit();
		findView();
		setListener();
		// Ranges start at 0, so an item index equals the hour or minute it shows; initView and
		// sendData rely on this.
		mHourProgress.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mMinProgress.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mHourProgress.setCyclic(true);
		mMinProgress.setCyclic(true);
		mHourProgress.setVisibleItems(5);
		mMinProgress.setVisibleItems(5);
		// Runs after the adapters are set, so setCurrentItem has items to select.
		initView();
	}

	/**
	 * 获取组件对象
	 * 
	 * @Title: findView
	 */
	private void findView() {
		mHourProgress = (WheelView) findViewById(R.id.wheel_hour);
		mMinProgress = (WheelView) findViewById(R.id.wheel_min);
		mWeeksText = (TextView) findViewById(R.id.time);
		mTimerNameText = (EditText) findViewById(R.id.timer_name);
		mSetWeekLayout = (LinearLayout) findViewById(R.id.set_weeks_layout);
	}

	/**
	 * 初始化UI
	 * 
	 * @Title: initView
	 */
	private void initView() {
		// Defaults the wheels to the phone time plus ten minutes, with carry. For example, 23:55
		// gives min 65, which becomes 5 with hour 24, which wraps to 0, so the result is 00:05.
		int hour = CommonUnit.getPhoneHour();
		int min = CommonUnit.getPhoneMin() + 10;
		if (min >= 60) {
			min = min - 60;
			hour = hour + 1;
		}
		if (hour >= 24) {
			hour = hour - 24;
		}
		mHourProgress.setCurrentItem(hour);
		mMinProgress.setCurrentItem(min);
		// The name field is prefilled only when a sub-device was passed in the intent.
		if(mSubIRTableData != null) {
			mTimerNameText.setText(mSubIRTableData.getName());
		}
	}

	/**
	 * 设置监听
	 * 
	 * @Title: setListener
	 */
	private void setListener() {
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				sendData();
			}
		});
		mSetWeekLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				intent.setClass(RmAddTimerTaskActivity.this, A1SelectWeeksActivity.class);
				// Request code 2 is the one matched in onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or unrelated results leave mWeeks and the label unchanged.
		if (resultCode == RESULT_OK && requestCode == 2) {
			mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
			mWeeksText.setText(getweeks(mWeeks));
		}
	}

	/**
	 * 查询码列表
	 * 
	 * @Title: queryCodeList
	 */
	private void queryCodeList() {
		// Codes passed in the intent become a single task with delay 0. Without them, the codes
		// are read from the database, and this branch needs a non-null mButtonData.
		byte[] codes = getIntent().getByteArrayExtra("INTENT_CODE_DATA");
		if (codes == null) {
			try {
				if (mCodeDataDao == null) {
					mCodeDataDao = new CodeDataDao(getHelper());
				}
				// Each stored code becomes one task with its own delay, kept in the order the
				// query returns.
				List<CodeData> listData = mCodeDataDao.queryCodeByButtonId(mButtonData.getId());
				if (listData != null && !listData.isEmpty()) {
					ArrayList<BLRM2IrdaTask> listString = new ArrayList<BLRM2IrdaTask>();
					for (CodeData codeData : listData) {
						BLRM2IrdaTask blrm2IrdaTask = new BLRM2IrdaTask();
						blrm2IrdaTask.delay = codeData.getDelay();
						BLRM2Irda blrm2Irda = new BLRM2Irda();
						blrm2Irda.irda = codeData.getIrCode();
						blrm2IrdaTask.irda = blrm2Irda;
						listString.add(blrm2IrdaTask);
					}
					mBlrm2TimerTaskData.taskList = listString;
				} else {
					// When no codes are found, taskList is left unset and only a toast is shown.
					CommonUnit.toastShow(RmAddTimerTaskActivity.this, R.string.button_unstudy);
				}
			} catch (SQLException e) {
				// Database failures are only printed, which leaves taskList unset.
				e.printStackTrace();
			}
		} else {
			ArrayList<BLRM2IrdaTask> listString = new ArrayList<BLRM2IrdaTask>();
			BLRM2IrdaTask blrm2IrdaTask = new BLRM2IrdaTask();
			blrm2IrdaTask.delay = 0;
			BLRM2Irda blrm2Irda = new BLRM2Irda();
			blrm2Irda.irda = codes;
			blrm2IrdaTask.irda = blrm2Irda;
			listString.add(blrm2IrdaTask);
			mBlrm2TimerTaskData.taskList = listString;
		}
	}

	/**
	 * 获取周几
	 * 
	 * @Title: getweeks
	 * @param weeks
	 * @return
	 */
	private String getweeks(int weeks[]) {
		String selectWeek = "";
		String[] weeksStrings;
		weeksStrings = getResources().getStringArray(R.array.week_array);
		// Days are joined with a leading space. For example, {1,0,0,0,0,0,1} gives " " + day 0 + "
		// " + day 6.
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				selectWeek = selectWeek + " " + weeksStrings[i];
			}
		}
		// No selected day shows the run-once text instead of an empty label.
		if (selectWeek.equals("")) {
			selectWeek = getString(R.string.run_one_time);
		}
		return selectWeek;
	}

	/**
	 * 发送数据
	 * 
	 * @Title: sendData
	 */
	private void sendData() {
		byte[] names = null;
		try {
			// The name is sent as UTF-8 bytes. If encoding fails, names stays null.
			names = mTimerNameText.getText().toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The picked hour and minute are turned into milliseconds and shifted by
		// GreeApplaction.mTimeDiff. The stored hour and minute are then read back from the shifted
		// value, so they can differ from what the wheels show.
		long time = CommonUnit.changeDataToMill(mHourProgress.getCurrentItem(), mMinProgress.getCurrentItem())
				+ GreeApplaction.mTimeDiff;
		// A newly added task is always saved as enabled.
		mBlrm2TimerTaskData.enable = 1;
		mBlrm2TimerTaskData.hour = CommonUnit.getHourByMill(time);
		mBlrm2TimerTaskData.minute = CommonUnit.getMinByMill(time);
		mBlrm2TimerTaskData.name = names;
		mBlrm2TimerTaskData.weeks = mWeeks;
		byte[] datas = mBlNetworkDataParse.BLRM2AddTimerTask(mBlrm2TimerTaskData);
		// If encoding returns null, nothing is sent and an error toast is shown.
		if (datas == null) {
			CommonUnit.toastShow(RmAddTimerTaskActivity.this, R.string.err_add_rm_timer);
		} else {
			// The progress dialog is created in onPreExecute and dismissed first in onPostExecute,
			// so it closes on every outcome.
			mNewModuleNetUnit.sendData((ManageDevice) GreeApplaction.mControlDevice, datas, new AsyncTaskCallBack() {

				MyProgressDialog myProgressDialog;

				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog.createDialog(RmAddTimerTaskActivity.this);
					myProgressDialog.setMessage(R.string.saving);
					myProgressDialog.show();
				}

				@Override
				public void onPostExecute(SendDataResultInfo resultData) {
					myProgressDialog.dismiss();
					if (resultData != null) {
						// A result code of 0 means success. Any other code is mapped to a message
						// by ErrCodeParseUnit.
						if (resultData.resultCode == 0) {
							if (mAddRmTimer) {
								Intent intent = new Intent();
								intent.setClass(RmAddTimerTaskActivity.this, RmTimerListActivity.class);
								startActivity(intent);
							}
							// The reply data is parsed as the device's full timer list and
							// replaces the list cached on the control device.
							BLRM2TimerConfig blrm2TimerConfig = mBlNetworkDataParse
									.BLRM2TimerTaskListResultParse(resultData.data);
							((ManageDevice) GreeApplaction.mControlDevice)
									.setRm2TimerTaskInfoList(blrm2TimerConfig.timerList);
							back();
						} else {
							CommonUnit.toastShow(RmAddTimerTaskActivity.this,
									ErrCodeParseUnit.parser(RmAddTimerTaskActivity.this, resultData.resultCode));
						}
					} else {
						// A null result is reported as a network error, and the screen stays open
						// so the user can save again.
						CommonUnit.toastShow(RmAddTimerTaskActivity.this, R.string.err_network);
					}
				}
			});
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard when the screen loses the foreground.
		closeInputMethod();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press on an area no child view handles hides the keyboard opened by the name field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 关闭软件盘
	 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when a focused view with a window token exists, since hiding
		// needs that token.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
