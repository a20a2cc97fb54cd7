/*
 * Shows the fresh-air unit's timers as a list and sends add, edit, delete and enable-toggle
 * actions to a GreeXFJTimerPresenter. The adapter wraps the presenter's own mTimerList object, so
 * the presenter changes that list and then calls setViewText, which here only redraws the rows.
 * Adding and item taps open GreeXFJTimerSetActivity with mAllTimerList under "INTENT_LIST", plus
 * the tapped entry under "INTENT_ACTION" when editing. onResume calls the presenter's setOnResume.
 * Delete and enable toggling run as presenter AsyncTasks, and onDestroy sets the presenter's
 * mFinished flag.
 */
package com.talveren.smarthome.activity.ac;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeTimerCommadInfoEntity;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.presenter.ac.GreeXFJTimerPresenter;
import com.talveren.smarthome.view.BLAlert;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 新风机的定时列表
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GreeXFJTimerListActivity extends TitleActivity implements
IGreeCommonView{

	/** 定时列表 */
	private ListView mTimerListView;
	/** 定时数据适配器 */
	private TimerAdapter mTimerAdapter;
	
	/**
	 * Created in onCreate before the adapter, because the adapter is built on this presenter's
	 * mTimerList.
	 */
	GreeXFJTimerPresenter mGreeXFJTimerPresenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_xfj_timer_list_layout);
		setTitle(R.string.gree_xfj_appointment);
		mGreeXFJTimerPresenter = new GreeXFJTimerPresenter(this, this);
		setBackVisible();
		findView();
		setListener();
		// The adapter holds the same List instance the presenter fills, so a notifyDataSetChanged
		// call is enough to show presenter updates.
		mTimerAdapter = new TimerAdapter(GreeXFJTimerListActivity.this, mGreeXFJTimerPresenter.mTimerList);
		mTimerListView.setAdapter(mTimerAdapter);
		mGreeXFJTimerPresenter.setOnCreate();
	}

	private void findView() {
		mTimerListView = (ListView) findViewById(R.id.gree_xfj_timer_listview);
	}

	private void setListener() {
		setRightImageButtonOnClick(R.drawable.btn_add_white, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The cap counts mAllTimerList, not the displayed mTimerList; at 10 or more timers
				// a toast is shown and nothing opens.
				if(mGreeXFJTimerPresenter.mAllTimerList.size()<10){
					Intent intent = new Intent();
					intent.setClass(GreeXFJTimerListActivity.this,GreeXFJTimerSetActivity.class);
					intent.putExtra("INTENT_LIST", mGreeXFJTimerPresenter.mAllTimerList);
					startActivity(intent);
				} else {
					CommonUtil.toastShow(GreeXFJTimerListActivity.this, R.string.max_ten_timer);
				}
			}
		});
		
		mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(GreeXFJTimerListActivity.this,GreeXFJTimerSetActivity.class);
				// The position indexes mTimerList, the same list the adapter draws from.
				intent.putExtra("INTENT_ACTION", 
						mGreeXFJTimerPresenter.mTimerList.get(arg2));
				intent.putExtra("INTENT_LIST", mGreeXFJTimerPresenter.mAllTimerList);
				startActivity(intent);
			}
		
		});
		
		mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// 删除定时
				BLAlert.showAlert(GreeXFJTimerListActivity.this,
						R.string.delete_hint,
						new BLAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// Only button index 0 is treated as confirmation; any other choice
								// closes the alert without deleting.
								if (whichButton == 0) {
									mGreeXFJTimerPresenter.new DeleteTimerTask().execute(mGreeXFJTimerPresenter.mTimerList.get(arg2));
								}
							}
						});
				// Returning true consumes the long press, so the item click listener does not also
				// open the edit screen.
				return true;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the presenter as finished so it can tell the screen is gone.
		mGreeXFJTimerPresenter.mFinished = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGreeXFJTimerPresenter.setOnResume();
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void setViewText(int viewId, String text) {
		// Ignores viewId and text; any text update from the presenter just redraws the list.
		mTimerAdapter.notifyDataSetChanged();
	}

	@Override
	public void setViewVisible(int viewId, int visible) {
		
	}

	@Override
	public void setViewBackground(int viewId, int resId) {
	}

	/**
	 * 定时数据适配器
	 */
	private class TimerAdapter extends
			ArrayAdapter<GreeDomestiTimerInfoEntity> {

		/** ViewHolder为加快速度Android内部优化的方式 **/
		class ViewHolder {
			LinearLayout base;
			TextView taskTimer;
			TextView taskWeek;
			TextView taskName;
			ImageView taskEnable;
		}

		private String[] mWeeksDay;

		public TimerAdapter(Context context,
				List<GreeDomestiTimerInfoEntity> objects) {
			// The resource ids are 0 because getView inflates and binds its own row layout.
			super(context, 0, 0, objects);
			// getweeks looks up day labels by the same index as the timer's week array, so this
			// array needs at least as many entries as that array.
			mWeeksDay = getResources().getStringArray(R.array.week_array);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
								R.layout.gree_xfj_timer_list_item_layout, null);
				viewHolder.base = (LinearLayout) convertView
						.findViewById(R.id.gree_xfj_layout_base);

				viewHolder.taskTimer = (TextView) convertView
						.findViewById(R.id.gree_xfj_task_time);
				viewHolder.taskWeek = (TextView) convertView
						.findViewById(R.id.gree_xfj_task_week);
				viewHolder.taskName = (TextView) convertView
						.findViewById(R.id.gree_xfj_task_name);

				viewHolder.taskEnable = (ImageView) convertView
						.findViewById(R.id.gree_xfj_task_enable);
				// The holder is cached on the row view so recycled rows skip the findViewById
				// lookups.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final GreeDomestiTimerInfoEntity timerInfo = getItem(position);
			viewHolder.taskWeek.setText(getweeks(timerInfo.getWeek()));
			// An enable value of 0 means the timer is active (white row, switch_on); any other
			// value shows a gray row with switch_off.
			if (timerInfo.getEnable() == 0) {
				viewHolder.base.setBackgroundResource(R.drawable.list_item_white_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_on);
			} else {
				viewHolder.base.setBackgroundResource(R.drawable.list_item_gray_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_off);
			}
			// The first parameter of the first command picks the label: 1 gives time_on and
			// anything else gives time_off. An empty command or parameter list, or a non-numeric
			// value, throws here.
			int status = Integer.parseInt(String
					.valueOf(((GreeTimerCommadInfoEntity) timerInfo.getCmd().get(0)).getP().get(0)));
			if (status == 1) {
				viewHolder.taskTimer.setText(getString(
						R.string.time_on, timerInfo.getHr(),
						timerInfo.getMin()));
			} else {
				viewHolder.taskTimer.setText(getString(
						R.string.time_off,
						timerInfo.getHr(), timerInfo.getMin()));
			}
			try {
				// The stored name is parsed to bytes and decoded as UTF-8, then shown as
				// "name:subDeviceName". If decoding fails, a recycled row keeps its previous text.
				viewHolder.taskName.setText(new String(CommonUtil
						.parseStringToByte(timerInfo.getName()), "utf-8")
						+ ":"
						+ mGreeXFJTimerPresenter.mSubDeviceEntity.getSubDeviceName());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The listener is set again on each bind so it captures this row's entity rather than
			// one from an earlier position.
			viewHolder.taskEnable.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					mGreeXFJTimerPresenter.new EditTimerEnableTask().execute(timerInfo);
				}
			});
			return convertView;
		}

		/**
		 * Builds the repeat text, for example weeks {0,1,0,1,0,0,0} appends labels 1 and 3 each
		 * followed by ".", adds the week_add_front prefix and drops the final dot. All zeros (or
		 * an empty array) gives run_one_time, and all ones gives every_day.
		 */
		private String getweeks(int[] weeks) {
			StringBuffer weekDay = new StringBuffer();
			boolean all = true;
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i] == 1) {
					weekDay.append(mWeeksDay[i]).append(".");
				} else {
					all = false;
				}
			}
			String string = null;
			if (TextUtils.isEmpty(weekDay)) {
				string = getString(R.string.run_one_time);
			} else if (all) {
				string = getString(R.string.every_day);
			} else {
				weekDay.insert(0, getString(R.string.week_add_front));
				// Removes the trailing "." left by the loop.
				weekDay.deleteCharAt(weekDay.length() - 1);
				string = weekDay.toString();
			}
			return string;
		}
	}
}
