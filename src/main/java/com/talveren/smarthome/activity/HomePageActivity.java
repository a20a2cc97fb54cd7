/*
 * Main home screen that hosts HomeFragment inside a sliding-menu layout. A left button opens the
 * menu, and a right button shows a "more" list whose rows start other screens. When the launching
 * intent carries the INTENT_ACTION extra, it asks a remote service in the background for a newer
 * app version and offers the download. While resumed, a background thread polls sub-devices every
 * ten seconds: onResume starts it, onPause stops it, and mOPause serves as the shared loop
 * condition. Back must be pressed twice within two seconds to exit, which tears down the
 * application's network units.
 */
package com.talveren.smarthome.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.ConsumerIrManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.UpdateInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.fragment.HomeFragment;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class HomePageActivity extends HomePageBaseActivity{

	/**
	 * Runs the update query off the main thread and handles the result on the main thread. A null
	 * result, or one whose version is not above 67, shows nothing.
	 */
	private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo>{
		@Override
		protected UpdateInfo doInBackground(Void... params) {
			@SuppressWarnings("deprecation")
			JSONAccessor jsonAccessor = new JSONAccessor(HomePageActivity.this, 2);
			jsonAccessor.enableJsonLog(true);
			// The JSON response is parsed into an UpdateInfo, which onPostExecute then receives.
			return jsonAccessor.execute("http://update.vendor.example:8010/HomeApp/CheckAppUpdate/", null, UpdateInfo.class);
		}
		
		@Override
		protected void onPostExecute(final UpdateInfo result) {
			if (null != result) {
				// 67 is the version code of this build
    			if (67 < result.getVersion()) {
    				String updateContent;
    				// The update notes are chosen by device language: the Chinese text when
    				// CommonUnit.isZh returns true, the English text otherwise.
    				if (CommonUnit.isZh(HomePageActivity.this)) {
    					updateContent = result.getUpdates();
    				} else {
    					updateContent = result.getEnUpdates();
    				}
    				BLAlert.showAlert(HomePageActivity.this, updateContent, new BLAlert.OnAlertSelectId() {
    					@Override
    					public void onClick(int whichButton) {
    						switch (whichButton) {
    						// Only button 0 starts the download, using the URL carried in the
    						// response.
    						case 0:
    							mApplaction.updateApk(result.getUrl());
    							break;
    						}
    					}
    				}).setCancelable(false);
    			}
    		}
		}
	}
	
	public static final int ADD_HOME_BG = 3;
	/**
	 * Set in dispatchTouchEvent: true from a down event until the matching up or cancel event.
	 */
	public boolean mOnTouchScreen = false;
	/**
	 * Starts true and is false only between onResume and onPause. The refresh thread keeps looping
	 * only while it is false.
	 */
	public boolean mOPause = true;
	private HomeFragment mHomeFragment;
	private String[] mMoreArray;
	private RefreshSubDeviceThread mRefreshSubDeviceThread;
	/**
	 * Stays true for two seconds after a first back press; a second press within that window
	 * exits.
	 */
	private boolean mCanExit;
	private Timer mExitTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHomeFragment = new HomeFragment();
		getSlidingMenu().setTouchModeAbove(0);
		setContentView(R.layout.home_base_page_layout);

		// The fragment goes into content_frame, which must exist in the layout just inflated, so
		// this step must follow setContentView.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame,
						mHomeFragment).commit();
		
		mMoreArray = getResources().getStringArray(R.array.home_more_array);
		setListener();
		// The update check runs only when the launching intent carries INTENT_ACTION set to true;
		// a missing extra defaults to false and skips it.
		if (getIntent().getBooleanExtra("INTENT_ACTION", false)) {
			new CheckUpdateTask().execute();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When a new intent reaches the existing instance, the sliding menu is closed so the home
		// content shows.
		getSlidingMenu().showContent();
	}

	private void setListener() {
		mSildeLeftMenuButton.setVisibility(View.VISIBLE);
		mSildeLeftMenuButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				getSlidingMenu().showMenu();
			}
		});
		
		// Positions map to screens in toActivity. The list hides after any tap, even when
		// toActivity only shows a toast and starts nothing.
		setMoreList(new MoreAdapter(), new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				toActivity(position);
				mMoreLayout.setVisibility(View.GONE);
			}
		});
		mSildeRightMenuButton.setVisibility(View.VISIBLE);
		mSildeRightMenuButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mMoreLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Positions follow the order of home_more_array, and any position past 5 falls back to device
	 * config. Position 1 needs KITKAT or later and an IR emitter on the phone; otherwise a toast
	 * is shown and the method returns before startActivity.
	 */
	private void toActivity(int position) {
		Intent intent = new Intent();
		switch (position) {
		case 0:
			intent.setClass(this, DeviceConfigActivity.class);
			break;
		case 1:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				ConsumerIrManager cIrManager = (ConsumerIrManager) getSystemService(Context.CONSUMER_IR_SERVICE);
				if (cIrManager.hasIrEmitter()) {
					intent.setClass(this, IrContolActivty.class);
				} else {
					CommonUnit.toastShow(HomePageActivity.this, R.string.phone_not_support);
					return;
				}
			} else {
				CommonUnit.toastShow(HomePageActivity.this, R.string.phone_not_support);
				return;
			}
			break;
		case 2:
			intent.setClass(this, SceneEditActivity.class);
			break;
		case 3:
			intent.setClass(this, GreeAllDeviceTimerSetActivity.class);
			break;
		case 4:
			intent.setClass(this, GreeAllDeviceTimerListActivity.class);
			break;
		case 5:
			intent.setClass(this, GreeIftttListActivity.class);
			break;

		default:
			intent.setClass(this, DeviceConfigActivity.class);
			break;
		}
		startActivity(intent);
	}
	
	class MoreAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Row count and labels come directly from the home_more_array resource loaded in
			// onCreate.
			return mMoreArray.length;
		}

		@Override
		public String getItem(int position) {
			return mMoreArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a view is inflated only when convertView is null, and the
			// ViewHolder kept in its tag avoids repeated findViewById calls.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.home_more_item_layout, null);
				viewHolder.itemName = (TextView)convertView.findViewById(R.id.item_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.itemName.setText(getItem(position));
			return convertView;
		}
		
		private class ViewHolder {
			TextView itemName;
		}
	}
	
	@Override
	public void onBackPressed() {
		// A second press while the flag is set finishes this screen, destroys both network units,
		// clears their static references, and then finishes the application object.
		if (mCanExit) {
			finish();
			GreeApplaction.mBlNetworkUnit.networkDestory();
			GreeApplaction.mGreeNetWorkUint.onDestory();
			GreeApplaction.mBlNetworkUnit = null;
			GreeApplaction.mGreeNetWorkUint = null;
			mApplaction.finish();
		} else {
			// The first press sets the flag, shows a hint, and schedules a task that clears the
			// flag after 2000 ms. Example: presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s
			// only show the hint again.
			mCanExit = true;
			Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_SHORT).show();
			mExitTimer = new Timer();
			mExitTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mExitTimer.cancel();
					mCanExit = false;
				}
			}, 2000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOPause = false;
		// Starting the thread here and stopping it in onPause limits polling to the time the
		// screen is in the foreground.
		startRefreshSubDeviceThread();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mOPause = true;
		stopRefreshSubDeviceThread();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only records touch state; the event is always passed to super, so normal handling is
		// unchanged.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			LogUnit.i("->dispatchTouchEvent", "MotionEvent ACTION_DOWN");
			mOnTouchScreen = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			LogUnit.i("->dispatchTouchEvent", "MotionEvent ACTION_UP OR ACTION_CANCEL");
			mOnTouchScreen = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void startRefreshSubDeviceThread() {
		// The null check prevents a second thread while one is running. Stop clears the field, so
		// the next onResume creates a fresh thread.
		if (mRefreshSubDeviceThread == null) {
			mRefreshSubDeviceThread = new RefreshSubDeviceThread();
			mRefreshSubDeviceThread.start();
		}
	}

	public void stopRefreshSubDeviceThread() {
		if (mRefreshSubDeviceThread != null){
			// interrupt wakes the thread from its sleep, and the catch block then breaks the loop;
			// mOPause is already true at this point as well.
			mRefreshSubDeviceThread.interrupt();
			mRefreshSubDeviceThread = null;
		}
	}

	private class RefreshSubDeviceThread extends Thread {
		@Override
		public void run() {
			// The loop ends once the activity pauses or the shared device list is null, checked
			// once per pass.
			while (!mOPause && GreeApplaction.allDeviceList != null) {
				for (ManageDevice device : GreeApplaction.allDeviceList){
					// Only devices whose type equals 20049 are passed to the sub-device query.
					if (device.getDeviceType() == 20049){
						mApplaction.mSubDeviceQueryUnit.checkSubDevice(device);
					}
				}
				try {
					// Ten seconds pass between polling rounds.
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}

	};
}
