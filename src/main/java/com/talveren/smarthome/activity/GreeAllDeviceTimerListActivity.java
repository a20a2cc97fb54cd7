/*
 * Shows the timers of every managed device, with two title buttons that switch between an
 * all-timers fragment and a weekly fragment, and an add button that opens the timer setup screen.
 * Each onResume starts a background task that walks GreeApplaction.allDeviceList and sends each
 * device an encrypted query. It decrypts the replies, pages through the remaining timers, and
 * streams every valid timer through publishProgress into mAllTimerList on the UI thread, where the
 * all-timers fragment is told to refresh. mInQuerTimerList keeps queries from overlapping, and
 * mFinished, set on destroy, stops further network calls and result handling.
 */
package com.talveren.smarthome.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.fragment.GreeAllTimerFragment;
import com.talveren.smarthome.fragment.GreeWeekTimerFragment;
import com.talveren.smarthome.net.data.GreeDomestiTimerInfo;
import com.talveren.smarthome.net.data.GreeQueryTimerParm;
import com.talveren.smarthome.net.data.GreeQueryTimerResult;
import com.talveren.smarthome.util.TimerListTool;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：展示所有设备的时间列表
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GreeAllDeviceTimerListActivity extends TitleActivity {

	/**
	 * Built in onCreate from the database helper; stays null if either constructor throws
	 * SQLException.
	 */
	public ManageDeviceDao mManageDeviceDao;
	public SubDeviceDao mSubDeviceDao;
	/**
	 * Filled on the UI thread with the timers the worker thread sends through publishProgress.
	 */
	public volatile ArrayList<GreeDomestiTimerInfo> mAllTimerList = new ArrayList<GreeDomestiTimerInfo>();
	
	/**
	 * Kept so the query task can call notifyDataSetChanged on it; a new instance replaces it each
	 * time the ALL page is shown.
	 */
	public GreeAllTimerFragment mGreeAllTimerFragment;
	
	public final int ALL = 0;
	public final int WEEK = 1;
	/**
	 * Holds ALL or WEEK for the page on screen; -1 means no page yet, so the first switchPage(ALL)
	 * in onCreate is not skipped.
	 */
	public int mSwithPage = -1;
	private boolean mInQuerTimerList = false;
	/**
	 * Written on the UI thread in onDestroy and read by the worker thread in queryTimer, hence
	 * volatile.
	 */
	private volatile boolean mFinished;	
	private QueryTimerListTask mQueryTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_all_time_list_layout);
		
		setTitle(R.string.room_reservation);
		setBackVisible();
		mFinished = false;
		try {
			mManageDeviceDao = new ManageDeviceDao(getHelper());
			mSubDeviceDao = new SubDeviceDao(getHelper());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		setListener();
		switchPage(ALL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFinished = true;
		// Dismissing here keeps a progress dialog from outliving the destroyed activity's window.
		if (mQueryTask != null && mQueryTask.myProgressDialog != null) {
			mQueryTask.myProgressDialog.dismiss();
		}
	}
	
	private void setListener(){
		mTopGreeLeftButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				switchPage(ALL);
			}
		});
		
		mTopGreeRightButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				switchPage(WEEK);
			}
		});
		
		setRightImageButtonOnClick(R.drawable.btn_add_white, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GreeAllDeviceTimerListActivity.this, GreeAllDeviceTimerSetActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	private void switchPage(int page){
		// Tapping the button of the current page does nothing, so its fragment is not rebuilt.
		if (page == mSwithPage) {
			return;
		}
		switchButtonBg(page);
		FragmentTransaction mFragmentTransaction;
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		switch (page) {
		case ALL:
			mGreeAllTimerFragment = new GreeAllTimerFragment();
			mFragmentTransaction.replace(R.id.body_layout, mGreeAllTimerFragment);
			break;
		case WEEK:
			mFragmentTransaction.replace(R.id.body_layout, new GreeWeekTimerFragment());
		default:
			break;
		}
		mFragmentTransaction.commit();
		mSwithPage = page;
	}
	
	/**
	 * The selected button gets its boxed background and blue text; the other loses its background
	 * and turns white.
	 */
	private void switchButtonBg(int page){
		if (page == ALL) {
			mTopGreeLeftButton.setBackgroundResource(R.drawable.top_box_left);
			mTopGreeLeftButton.setTextColor(getResources().getColor(
					R.color.eair_title_blue_press));
		} else {
			mTopGreeLeftButton.setBackgroundDrawable(null);
			mTopGreeLeftButton.setTextColor(Color.WHITE);
		}

		if (page == WEEK) {
			mTopGreeRightButton.setBackgroundResource(R.drawable.top_box_right);
			mTopGreeRightButton.setTextColor(getResources().getColor(
					R.color.eair_title_blue_press));
		} else {
			mTopGreeRightButton.setBackgroundDrawable(null);
			mTopGreeRightButton.setTextColor(Color.WHITE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A query already running is not restarted. From Honeycomb on, the task uses the thread
		// pool, so it does not wait behind other AsyncTasks on the default serial executor.
		if (!mInQuerTimerList && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new QueryTimerListTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			if (!mInQuerTimerList) {
				new QueryTimerListTask(true).execute();
			}
		}
	}
	
	class QueryTimerListTask extends AsyncTask<Void, GreeDomestiTimerInfo, Void>{

		private MyProgressDialog myProgressDialog;
		private boolean showProgress;
		/**
		 * Each request asks a device for a single timer, so paging below advances the index by one
		 * per request.
		 */
		private final int QUERY_UNIT = 1;
		public QueryTimerListTask(boolean showProgress) {
			this.showProgress = showProgress;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the worker starts, so a second onResume during the query
			// sees it and starts nothing.
			mInQuerTimerList = true;
			mQueryTask = this;
			if (showProgress) {
				myProgressDialog = MyProgressDialog.createDialog(GreeAllDeviceTimerListActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
			mAllTimerList.clear();
			// With no values this only posts an onProgressUpdate that refreshes the fragment with
			// the now empty list.
			publishProgress();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			GreeQueryTimerParm greeQueryTimerParm = new GreeQueryTimerParm();
			greeQueryTimerParm.setCount(QUERY_UNIT);
			PackInfoParam packInfoParam = new PackInfoParam();
			// packInfoParam is shared across all devices; pack and tcid are overwritten for each
			// one before sending.
			packInfoParam.setI(0);
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			for (ManageDevice manageDevice : GreeApplaction.allDeviceList) {
				// The first request for each device starts at index 0, after the previous device
				// left the index wherever its paging stopped.
				greeQueryTimerParm.setIndex(0);
				String pack = DecryptUnit.Encrypt(
						JSON.toJSONString(greeQueryTimerParm),
						manageDevice.getPublicKey());
				packInfoParam.setPack(pack);
				packInfoParam.setTcid(manageDevice.getCid());
				GreeQueryTimerResult timeResult = queryTimer(packInfoParam, manageDevice);
				// A device that gives no reply, or reports zero timers, is skipped without paging.
				if (timeResult == null || timeResult.getTotal() == 0) {
					continue;
				}
				LogUnit.v("lzj", timeResult.getTotal());
				// Number of timers collected from this device, so paging counts per device
				int collected = 0;
				List<GreeDomestiTimerInfo> listInfo = timeResult.getList();
				for (GreeDomestiTimerInfo timerInfo : listInfo) {
					// Only timers that pass validateTimer are tagged with the device MAC and
					// handed to the UI thread one at a time.
					if (TimerListTool.validateTimer(timerInfo)) {
						timerInfo.setMac(manageDevice.getMac());
						collected++;
						publishProgress(timerInfo);
					}
					
				}
				// Paging resumes after the timers already collected. For example, with a total of
				// 3 and one valid timer in the first reply, collected and index are both 1;
				// requests at index 1 and 2 each add one, and the loop stops when collected
				// reaches 3.
				int index = collected;
				int maxIndex;
				// This device type is queried for at most 10 timers
				if (manageDevice.getDeviceType() == 20001) {
					maxIndex = 10;
				} else {
					maxIndex = timeResult.getTotal();
				}
				Gson gson = new Gson();
				// A null reply or a reply with no valid timers still advances index, so the loop
				// always ends by maxIndex even when collected stops growing.
				while(collected < timeResult.getTotal() && index < maxIndex){
					greeQueryTimerParm.setIndex(index++);
					packInfoParam.setPack(DecryptUnit.Encrypt(
							JSON.toJSONString(greeQueryTimerParm), manageDevice
									.getPublicKey()));
					GreeQueryTimerResult otherTimerResult = queryTimer(packInfoParam, manageDevice);
					if (otherTimerResult != null) {
						listInfo = otherTimerResult.getList();
						for (GreeDomestiTimerInfo timerInfo : listInfo) {
							if (TimerListTool.validateTimer(timerInfo)) {
								timerInfo.setMac(manageDevice.getMac());
								collected++;
								LogUnit.v("lzj", gson.toJson(timerInfo));
								publishProgress(timerInfo);
							}
						}
					}
				}
			}
			return null;
		}

		private GreeQueryTimerResult queryTimer(PackInfoParam packInfoParam,
				ManageDevice manageDevice) {
			GreeQueryTimerResult timeResult = null;
			// Once the activity is destroyed, every remaining request returns null at once, which
			// ends the device loop and the paging loops quickly.
			if (mFinished) {
				return timeResult;
			}
			String timerJson;
			PackInfoResult packInfoResult = null;
			// Send at most twice until a response arrives
			for (int i = 0; i < 2; i++) {
				packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(
						manageDevice.getMac(),
						manageDevice.getSvr(), packInfoParam,
						PackInfoResult.class);
				if (packInfoResult != null) {
					break;
				}
			}
			
			
			if (packInfoResult != null
					&& !TextUtils
							.isEmpty(packInfoResult.getPack())) {
				// A reply with i equal to 0 is decrypted with the device public key; any other
				// value uses the fixed key string.
				if (packInfoResult.getI() == 0) {
					timerJson = DecryptUnit.Decrypt(
							packInfoResult.getPack(),
							manageDevice.getPublicKey());
				} else {
					timerJson = DecryptUnit.Decrypt(
							packInfoResult.getPack(),
							"YOUR_DEFAULT_KEY");
				}
				// An empty pack or no response after both attempts leaves timeResult null, which
				// callers treat as no data.
				timeResult = JSON.parseObject(timerJson,
						GreeQueryTimerResult.class);
			}
			return timeResult;
		}
		
		@Override
		protected void onProgressUpdate(GreeDomestiTimerInfo... values) {
			super.onProgressUpdate(values);
			for (GreeDomestiTimerInfo timerInfo : values) {
				mAllTimerList.add(timerInfo);
			}
			mGreeAllTimerFragment.notifyDataSetChanged();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The flag and the dialog are cleared before the mFinished check, so they are reset
			// even when the activity is gone.
			mInQuerTimerList = false;
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			if (mFinished) {
				return;
			}
			// The empty-list toast shows only after every device has been queried.
			if (mAllTimerList.size() == 0) {
				CommonUnit.toastShow(GreeAllDeviceTimerListActivity.this, R.string.gree_no_timerlist);
			}
			mGreeAllTimerFragment.notifyDataSetChanged();
		}
	}
}
