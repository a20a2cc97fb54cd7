/*
 * Lists the device's timers and lets the user add, edit, delete or switch them, leaving storage
 * and device traffic to GreeBglTimerPresenter. onCreate builds the presenter and adapter only when
 * a control device is set. The adapter wraps the presenter's own timer list, and the presenter's
 * tasks receive the adapter. Each onResume starts a query task unless one is already running, and
 * onDestroy marks the presenter finished. Add and edit open GreeBglTimerSetActivity with the whole
 * list. A long press confirms before deleting, and the row switch runs an enable task, which in
 * toast mode asks first before switching a timer on. The static ifToast flag on the presenter is
 * shared between these screens.
 */
package com.talveren.smarthome.activity.appliance;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeBGLFeildInfoEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.presenter.ac.GreeBglTimerPresenter;
import com.talveren.smarthome.view.BLAlert;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Declares API 11 so lint accepts executeOnExecutor; onResume still checks the SDK level at run
 * time.
 */
@TargetApi(11)
public class GreeBglTimerListActivity extends TitleActivity {

	private TimerAdapter mTimerAdapter;
	
	private ListView mTimerListView;
	
	
	/**
	 * Set in onCreate before the adapter is built, because the TimerAdapter constructor reads
	 * resources through it.
	 */
	private Context mContext;
	
	private GreeBglTimerPresenter bglTimerPresenter;
	
	private ManageDeviceEntity mDevice;
	
	private GreeBGLFeildInfoEntity bglInfo;
	
	private IUnitModel unitModel;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_timer_list_layout);
		
        setTitle(R.string.room_reservation);
        setBackVisible();
        
        mDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;
        mContext = this;
		
		// With no device, neither the presenter nor the listeners are set up; onResume and
		// onDestroy null-check the presenter, so the screen stays empty.
		if (null != mDevice)
		{
			bglInfo = mDevice.getGreeBGLFeildInfoEntity();
			// Replaces the room title set earlier with the device name.
			setTitle(mDevice.getDeviceName());
			
			findView();
			
			bglTimerPresenter = new GreeBglTimerPresenter(this, mDevice);
			// Paired with SetFinished(true) in onDestroy, which tells the presenter the screen is
			// gone.
			bglTimerPresenter.SetFinished(false);
			// ArrayAdapter keeps this list reference, so presenter changes to the list show up
			// once the adapter is notified.
			mTimerAdapter = new TimerAdapter(this, bglTimerPresenter.GetAllTimerList());
			mTimerListView.setAdapter(mTimerAdapter);
			
			
			setListener();
			
			LogUtil.e("pm", "GreeBglTimerListActivity onCreate");
					
	    	// Static, so the value read here is also seen by the adapter and forwarded to the set
	    	// screen; it defaults to false.
	    	GreeBglTimerPresenter.ifToast = getIntent().getBooleanExtra("ifToast", false);
			unitModel = new UnitModelImpl(this);
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Re-querying on every resume picks up timers changed on the set screen, while the
		// in-progress check stops overlapping queries.
		if(bglTimerPresenter != null && !bglTimerPresenter.GetInQuerTimerList()) {
			if(Build.VERSION.SDK_INT >= 11) {
				// The thread-pool executor lets the query run alongside other AsyncTasks instead
				// of waiting on the default serial executor.
				bglTimerPresenter.new QueryTimerListTask(false,  mTimerAdapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				bglTimerPresenter.new QueryTimerListTask(false,  mTimerAdapter).execute();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		
		
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		if (bglTimerPresenter != null) bglTimerPresenter.SetFinished(true);
	}
	
	private void findView() 
	{
		mTimerListView = (ListView)findViewById(R.id.timer_listview);
		
	}
	
	private void setListener() 
	{
		setRightImageButtonOnClick(R.drawable.btn_add_white, new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v) 
			{
				// At most ten timers; adding beyond that only shows a notice.
				if (bglTimerPresenter.GetAllTimerList().size() < 10) 
				{
					Intent intent = new Intent();
					intent.setClass(GreeBglTimerListActivity.this, GreeBglTimerSetActivity.class);
					intent.putExtra("INTENT_LIST", bglTimerPresenter.GetAllTimerList());
					intent.putExtra("ifToast", GreeBglTimerPresenter.ifToast);
					startActivity(intent);
				}
				else 
				{
					CommonUtil.toastShow(GreeBglTimerListActivity.this, R.string.max_ten_timer);
				}
			}
		});
		
		mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				Intent intent = new Intent();
				intent.putExtra("ifToast", GreeBglTimerPresenter.ifToast);
				intent.setClass(GreeBglTimerListActivity.this, GreeBglTimerSetActivity.class);
				// Unlike the add button, the edit path also passes the tapped timer under
				// INTENT_ACTION.
				intent.putExtra("INTENT_ACTION", 
						(Serializable)bglTimerPresenter.GetAllTimerList().get(arg2));
				intent.putExtra("INTENT_LIST", bglTimerPresenter.GetAllTimerList());
				startActivity(intent);
			}
		});
		
		mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2,
					long arg3) 
			{
				BLAlert.showAlert(GreeBglTimerListActivity.this, R.string.delete_hint, new BLAlert.OnAlertSelectId() 
				{
					
					@Override
					public void onClick(int whichButton) 
					{
						// Button index 0 is the confirm choice; any other choice leaves the timer
						// untouched.
						if (whichButton == 0) 
						{
							// Runs on the default executor, so it queues behind other serial
							// AsyncTasks.
							bglTimerPresenter.new DeleteTimerTask(mTimerAdapter)
									.execute(bglTimerPresenter.GetAllTimerList().get(arg2));
						}
					}
				});
				
				// Returning true consumes the long press, so the item click does not fire as well.
				return true;
			}
		});
	}
	
	/**
	 * Passes 0 for the layout and text ids because getView inflates its own row layout.
	 */
	public class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfoEntity> {

		private String[] mWeeksDay;
		
		public TimerAdapter(Context context,  List<GreeDomestiTimerInfoEntity> objects) {
			super(context, 0, 0, objects);
			// Day names are indexed like the week flags that getweeks reads.
			mWeeksDay = mContext.getResources().getStringArray(R.array.week_array);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;
			// Reuses recycled rows and finds their child views only once, keeping them in the
			// ViewHolder tag.
			if (convertView == null) 
			{
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gree_ac_timer_list_item_layout, null);
				viewHolder.base = (LinearLayout)convertView.findViewById(R.id.layout_base);
				viewHolder.taskTimer = (TextView)convertView.findViewById(R.id.task_time);
				viewHolder.taskWeek = (TextView)convertView.findViewById(R.id.task_week);
				viewHolder.taskName = (TextView)convertView.findViewById(R.id.task_name);
				viewHolder.taskSetTemp = (TextView)convertView.findViewById(R.id.task_set_temp);
				viewHolder.taskEnable = (ImageView)convertView.findViewById(R.id.task_enable);
				convertView.setTag(viewHolder);
			}
			else 
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			viewHolder.taskWeek.setText(getweeks(getItem(position).getWeek()));
			
			// An enable value of 0 means the timer is switched on
			if (getItem(position).getEnable() == 0) 
			{
				viewHolder.base.setBackgroundResource(R.drawable.list_item_white_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_on);
			}
			else 
			{
				viewHolder.base.setBackgroundResource(R.drawable.list_item_gray_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_off);
			}
			
			// Parameter 0 of the first command holds power and parameter 1 holds temperature: P
			// [1, 45] shows 45, while [0, 45] or a one-element list hides the field. INVISIBLE
			// keeps the row layout stable.
			if(getItem(position).getCmd().get(0).getP().size() > 1
					&& !TextUtils.isEmpty(""+getItem(position).getCmd().get(0).getP().get(1))) {
				viewHolder.taskSetTemp.setVisibility(View.VISIBLE);
				int power = Integer.parseInt("" + getItem(position).getCmd().get(0).getP().get(0));
				if(power == 1) {
					int temp = Integer.parseInt("" + getItem(position).getCmd().get(0).getP().get(1));
					viewHolder.taskSetTemp.setText(mContext.getString(R.string.bgl_timer_set_temp, temp));
				} else {
					viewHolder.taskSetTemp.setVisibility(View.INVISIBLE);
				}
			} else {
				viewHolder.taskSetTemp.setVisibility(View.INVISIBLE);
			}
			
			// Power 1 picks the on-time text and any other value picks the off-time text; a
			// non-numeric value throws here.
			if(Integer.parseInt(String.valueOf(getItem(position).getCmd().get(0).getP().get(0))) == 1) {
				viewHolder.taskTimer.setText(mContext.getString(R.string.time_on, getItem(position).getHr(), getItem(position).getMin()));
			} else {
				viewHolder.taskTimer.setText(mContext.getString(R.string.time_off, getItem(position).getHr(), getItem(position).getMin()));
			}
			
			try {
				// The stored name is turned into bytes and decoded as UTF-8, then joined to the
				// device name with a colon.
				viewHolder.taskName.setText(new String(CommonUtil.parseStringToByte(getItem(position).getName()), "utf-8") + ":" + mDevice.getDeviceName());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Set again on every bind so a recycled row acts on its current position, not the one
			// it was first built for.
			viewHolder.taskEnable.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					
					// An enable value of 1 means off, so only switching a timer on in toast mode
					// asks for confirmation first; confirming also sets the static twiceCommand
					// flag before the task runs.
					if(GreeBglTimerPresenter.ifToast && getItem(position).getEnable() == 1) {
						BLAlert.showAlert(GreeBglTimerListActivity.this, R.string.alert, R.string.timer_alert_notice, R.string.yes, R.string.cancel, new BLAlert.OnAlertSelectId() {
							
							@Override
							public void onClick(int whichButton) {
								if(whichButton == 0) {
									GreeBglTimerPresenter.twiceCommand = true;
									bglTimerPresenter.new EditTimerEnableTask(TimerAdapter.this).execute(TimerAdapter.this.getItem(position));
								}
							}
						});
					} else {
						bglTimerPresenter.new EditTimerEnableTask(TimerAdapter.this).execute(getItem(position));
					}
				}
			});
			
			return convertView;
		}
		
		/**
		 * Flags equal to 1 pick day names. For {1,0,1,0,0,0,0} the result is the prefix plus the
		 * first and third names joined by a dot. All flags set gives every_day, and none set or an
		 * empty array gives run_one_time.
		 */
		private String getweeks(int [] weeks){
			StringBuffer weekDay = new StringBuffer();
			boolean all = true;
			for (int i = 0; i < weeks.length; i++) {
				if(weeks[i] == 1){
					weekDay.append(mWeeksDay[i]).append(".");
				} else {
					all = false;
				}
			}
			String string;
			if (TextUtils.isEmpty(weekDay)) {
				string = mContext.getString(R.string.run_one_time);
			} else {
				if (all) {
					string = mContext.getString(R.string.every_day);
				} else {
					weekDay.insert(0, mContext.getString(R.string.week_add_front));
					// Drops the trailing dot left by the last appended day.
					weekDay.deleteCharAt(weekDay.length()-1);
					string = weekDay.toString();
				}
			}
			return string;
		}
		
		class ViewHolder
		{
			LinearLayout base;
			TextView taskTimer;
			TextView taskWeek;
			TextView taskName;
			TextView taskSetTemp;
			ImageView taskEnable;
		}
		
	}
	
}
