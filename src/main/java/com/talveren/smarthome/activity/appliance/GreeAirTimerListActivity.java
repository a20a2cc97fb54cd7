/*
 * Lists the timers stored on the device held in GreeApplaction.mControlDevice and lets the user
 * add, open, delete or switch them on and off. Each network action runs as an AsyncTask. The
 * request entity is turned into JSON, encrypted with the device's public key and wrapped in a
 * PackInfoParamEntity with device and user ids. It is then sent through
 * GreeApplaction.mGreeNetWorkUtil, and the reply pack is decrypted and parsed in onPostExecute on
 * the main thread. mAllTimerList is the one list shared by the adapter, the intents to
 * GreeAirTimerSetActivity and the tasks, and only onPostExecute callbacks add or remove its
 * entries. A full query runs when the screen is created and again on each resume.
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

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeDeleteTimerParamEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeQueryTimerParmEntity;
import com.talveren.smarthome.entity.GreeQueryTimerResultEntity;
import com.talveren.smarthome.entity.GreeSetTimerInfoParamEntity;
import com.talveren.smarthome.entity.GreeTimerResultEntity;
import com.talveren.smarthome.util.TimerListUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class GreeAirTimerListActivity extends TitleActivity{
	private ManageDeviceEntity mSubDevice;
	private ListView mTimerListView;
	private TimerAdapter mTimerAdapter;
	/**
	 * Backing list of the adapter and the list sent to GreeAirTimerSetActivity. It is refilled in
	 * place and never reassigned, because the adapter keeps a reference to this same object.
	 */
	private volatile ArrayList<GreeDomestiTimerInfoEntity> mAllTimerList = new ArrayList<GreeDomestiTimerInfoEntity>();		
	/**
	 * True from a query's onPreExecute until its onPostExecute. onResume checks it so that no
	 * second query starts while one is still paging.
	 */
	private boolean mInQuerTimerList = false;
	/**
	 * Set in onDestroy. queryTimer checks it before each request, so a query still paging after
	 * the screen closes stops sending and ends with a null result.
	 */
	private boolean mFinished;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_timer_list_layout);
		setTitle(R.string.room_reservation);
		setBackVisible();
		// The device comes from an application-wide field, which must be set before this screen
		// starts. Every request and the adapter's name text read mSubDevice.
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;	
		findView();
		setTitle(mSubDevice.getDeviceName());
		mFinished = false;
		setListener();
		
		mTimerAdapter = new TimerAdapter(this, mAllTimerList);
		mTimerListView.setAdapter(mTimerAdapter);
		// On newer platforms the query runs on the thread pool, so it can run alongside the toggle
		// and delete tasks, which are started with execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			new QueryTimerListTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			new QueryTimerListTask(true).execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFinished = true;
	}
	
	private void findView(){
		mTimerListView = (ListView) findViewById(R.id.timer_listview);
	}
	
	private void setListener(){
		setRightImageButtonOnClick (R.drawable.btn_add_white, new OnSingleClickListener() {
			
			@Override
			public void doOnClick (View v)
			{
				// At most 10 timers may exist. The add screen is opened only below that count and
				// gets the current list.
				if(mAllTimerList.size() < 10)
				{
					Intent intent = new Intent();
					intent.setClass(GreeAirTimerListActivity.this, GreeAirTimerSetActivity.class);
					intent.putExtra("INTENT_LIST", mAllTimerList);						
					startActivity(intent);
				}
				else
				{
					CommonUtil.toastShow(GreeAirTimerListActivity.this, R.string.max_ten_timer);
				}
				
			}
			
		});
		
		mTimerListView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick (AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				Intent intent = new Intent();
				intent.setClass(GreeAirTimerListActivity.this, GreeAirTimerSetActivity.class);
				// Tapping a row opens the same set screen with that timer in INTENT_ACTION, which
				// marks it as an edit rather than an add.
				intent.putExtra("INTENT_ACTION", (Serializable) mAllTimerList.get(arg2));
				intent.putExtra("INTENT_LIST", mAllTimerList);
				startActivity(intent);
			}
			
		});
		
		mTimerListView.setOnItemLongClickListener (new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick (AdapterView<?> arg0, View arg1, final int arg2, long arg3)
			{
				BLAlert.showAlert(GreeAirTimerListActivity.this, R.string.delete_hint, new BLAlert.OnAlertSelectId() {
					
					@Override
					public void onClick (int whichButton)
					{
						// Only button 0 of the alert starts a delete, and the row's entity is
						// looked up when the button is pressed. Any other button just closes the
						// alert.
						if(whichButton == 0)
						{
							new DeleteTimerTask().execute(mAllTimerList.get(arg2));
						}
						
					}
				});
				
				// Returning true consumes the long press, so onItemClick does not also open the
				// editor for the same row.
				return true;
			}
		});
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// executeOnExecutor runs onPreExecute synchronously, so the query started in onCreate has
		// already set mInQuerTimerList when this first onResume runs. No duplicate is started.
		// Later resumes, such as returning from the set screen, refresh without a progress dialog.
		if(!mInQuerTimerList)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new GreeAirTimerListActivity.QueryTimerListTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				new GreeAirTimerListActivity.QueryTimerListTask(false).execute();
			}
		}
		
	}
	/**
	 * Pages through the device's timers in the background, builds a fresh list, and swaps it into
	 * mAllTimerList on the main thread. A null result means some request failed.
	 */
	class QueryTimerListTask extends AsyncTask<Void, Void, GreeQueryTimerResultEntity>{
		
		private boolean showProgress;
		private MyProgressDialog myProgressDialog;
		/**
		 * Filled only on the worker thread and read in onPostExecute, so the shared list is never
		 * touched off the main thread.
		 */
		private ArrayList<GreeDomestiTimerInfoEntity> greeTimerList = new ArrayList<>();
		/**
		 * Number of timers asked for per request, so each page holds one timer.
		 */
		private final int QUERY_UNIT = 1;
		
		public QueryTimerListTask(boolean showProgress)
		{
			this.showProgress = showProgress;
		}
		
		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute();
			mInQuerTimerList = true;
			if(showProgress){
				myProgressDialog = MyProgressDialog.createDialog(GreeAirTimerListActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
		}
		
		@Override
		protected GreeQueryTimerResultEntity doInBackground (Void... params)
		{
			GreeQueryTimerParmEntity  greeQueryTimerParm = new GreeQueryTimerParmEntity();
			greeQueryTimerParm.setCount(QUERY_UNIT);
			greeQueryTimerParm.setIndex(0);
			/**构建网络查询数据**/		
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(DecryptUtil.Encrypt(JSON.toJSONString(greeQueryTimerParm), mSubDevice.getPublicKey()));
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			
			GreeQueryTimerResultEntity timeResult = queryTimer(packInfoParam);
			
			if(timeResult != null){
				List<GreeDomestiTimerInfoEntity> listInfo = timeResult.getList();
				// With total 0 nothing is added and the loop below is skipped. The empty list then
				// triggers the no-timer toast.
				if(timeResult.getTotal() != 0){
					greeTimerList.addAll(listInfo);
				}
				// fetch the remaining timers one page at a time
				while (greeTimerList.size() < timeResult.getTotal()){
					greeQueryTimerParm.setIndex(greeTimerList.size());
					packInfoParam.setPack(DecryptUtil.Encrypt(JSON.toJSONString(greeQueryTimerParm), mSubDevice.getPublicKey()));
					GreeQueryTimerResultEntity otherTimerResult = queryTimer(packInfoParam);
					if(otherTimerResult != null){
						List<GreeDomestiTimerInfoEntity> otherList = otherTimerResult.getList();
						// An empty page stops paging even if fewer than total arrived, so a total
						// larger than what the device returns cannot loop forever.
						if(otherList == null || otherList.isEmpty()){
							break;
						}
						greeTimerList.addAll(otherList);
					}else {
						// A failed page drops every page collected so far. onPostExecute then
						// shows the network error and leaves the displayed list unchanged.
						return null;
					}
				}
				// The assembled list passes through TimerListUtil.deleteErrTimer before
				// onPostExecute copies it.
				TimerListUtil.deleteErrTimer(greeTimerList);
			}
			return timeResult;
		}
		
		private GreeQueryTimerResultEntity queryTimer(PackInfoParamEntity packInfoParam){
			GreeQueryTimerResultEntity entity = null;
			String timerJson;
			// Once the screen is destroyed, no request is sent and null is returned.
			if(!mFinished){
				PackInfoResultEntity result = GreeApplaction.mGreeNetWorkUtil.sendData(
						mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
				if(result != null && !TextUtils.isEmpty(result.getPack())){
					// The reply's i field picks the key: 0 means the device's public key, any
					// other value means the fixed key string.
					if(result.getI() == 0){
						timerJson = DecryptUtil.Decrypt(result.getPack (), mSubDevice.getPublicKey ());
					}else{
						timerJson = DecryptUtil.Decrypt(result.getPack (), "COMMON_KEY_PLACEHOLDER");
					}
					entity = JSON.parseObject(timerJson,GreeQueryTimerResultEntity.class);
				}
			}
			return entity;
		}
		
		@Override
		protected void onPostExecute (GreeQueryTimerResultEntity result)
		{
			super.onPostExecute(result);
			mInQuerTimerList = false;
			if(myProgressDialog != null)
			{
				myProgressDialog.dismiss();
			}		
			if(result != null)
			{
				
				// clear plus addAll keeps the adapter's list object, and notifyDataSetChanged
				// redraws it from the new contents.
				mAllTimerList.clear();
				mAllTimerList.addAll(greeTimerList);
				if(mAllTimerList.size() == 0)
					CommonUtil.toastShow(GreeAirTimerListActivity.this, R.string.gree_no_timerlist);
				mTimerAdapter.notifyDataSetChanged();
			}else
				{
					CommonUtil.toastShow(GreeAirTimerListActivity.this, R.string.err_network);
				}
		}		
		
	}
	
		private class EditTimerEnableTask extends AsyncTask<GreeDomestiTimerInfoEntity, Void, PackInfoResultEntity>{
		
		private MyProgressDialog myProgressDialog;
		private GreeDomestiTimerInfoEntity greeTimerInfo;
		
		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeAirTimerListActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResultEntity doInBackground (GreeDomestiTimerInfoEntity... params) 
		{
			greeTimerInfo = params[0];
			GreeSetTimerInfoParamEntity mGreeTimerInfo = new GreeSetTimerInfoParamEntity();
			mGreeTimerInfo.setId(greeTimerInfo.getId());
			mGreeTimerInfo.setHr(greeTimerInfo.getHr());
			mGreeTimerInfo.setMin(greeTimerInfo.getMin());
			mGreeTimerInfo.setSec(greeTimerInfo.getSec());
			// The request carries the opposite enable value. The local entity keeps its old value
			// until the device confirms.
			mGreeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
			mGreeTimerInfo.setCmd(greeTimerInfo.getCmd()); 
			mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
			mGreeTimerInfo.setName(greeTimerInfo.getName()); 
			// Whole hours of the default zone's current offset. UTC+8 gives 28800000 /
			// 3600000 = 8. UTC+5:30 truncates to 5.
			mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis())/(1000*60*60));
			mGreeTimerInfo.setT("updateT");
			
			
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(mGreeTimerInfo), (mSubDevice).getPublicKey());
			LogUtil.i("set time json",""+JSON.toJSONString(mGreeTimerInfo));
			
		/**构建网络查询数据**/		
		PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
		packInfoParam.setPack(pack);
		packInfoParam.setI(0);
		packInfoParam.setTcid(mSubDevice.getCid());
		packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
		packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

		// Returns the raw reply. Decrypting and checking it happen in onPostExecute.
		return GreeApplaction.mGreeNetWorkUtil.sendData(
				mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
	}
	
		@Override
		protected void onPostExecute (PackInfoResultEntity result)
		{
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// A missing reply or an empty pack counts as a network error. An empty decrypted
			// string or an unparsable result counts as a system error.
			if (result != null && !TextUtils.isEmpty(result.getPack())) {
				String resultJson = null;
				
				if(result.getPack() != null)
				{
					if(result.getI() == 0){
						resultJson = DecryptUtil.Decrypt(result.getPack (), mSubDevice.getPublicKey ());				
					}else{
						resultJson = DecryptUtil.Decrypt(result.getPack (), "COMMON_KEY_PLACEHOLDER");
					}
					
					LogUtil.i("Json",""+ resultJson);
					
					if(!TextUtils.isEmpty(resultJson))
					{
						GreeTimerResultEntity greeTimerResult = JSON.parseObject(resultJson,GreeTimerResultEntity.class);
						if (greeTimerResult == null) 
						{
							CommonUtil.toastShow(GreeAirTimerListActivity.this,R.string.err_system);	
						}else if (greeTimerResult.getR() == 200) 
						{
							// Status 200 flips the same entity object held in mAllTimerList, so
							// the redraw shows the new switch and row colour.
							greeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
							mTimerAdapter.notifyDataSetChanged();
						}else
						{
							// Any other status code is mapped to a message by GreeErrCodeEntity.
							GreeErrCodeEntity.showErrMessage(GreeAirTimerListActivity.this, greeTimerResult.getR());
						}
						
					}else
					{
						CommonUtil.toastShow(GreeAirTimerListActivity.this,R.string.err_system);
					}
				}
			} else
			{
				CommonUtil.toastShow(GreeAirTimerListActivity.this,R.string.err_network);
			}
			
		}
	}
	
	
	private class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfoEntity>{

		private String[] mWeeksDay;
		public TimerAdapter (Context context, List<GreeDomestiTimerInfoEntity> objects) 
		{
			// Resource ids are 0 because getView inflates its own item layout and never uses
			// ArrayAdapter's default view.
			super(context, 0, 0, objects);
			mWeeksDay = GreeAirTimerListActivity.this.getResources().getStringArray (R.array.week_array);
		}
		
		@Override
		public View getView (final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gree_ac_timer_list_item_layout, null);
				viewHolder.base = (LinearLayout) convertView.findViewById(R.id.layout_base);
				viewHolder.taskTimer = (TextView) convertView.findViewById(R.id.task_time);
				viewHolder.taskWeek = (TextView) convertView.findViewById(R.id.task_week);
				viewHolder.taskName = (TextView) convertView.findViewById(R.id.task_name);
				viewHolder.taskEnable = (ImageView) convertView.findViewById(R.id.task_enable);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.taskWeek.setText(getweeks((getItem(position)).getWeek()));

			// Enable 0 is drawn as switched on, with a white row. Any other value is drawn as off,
			// with a grey row.
			if((getItem(position)).getEnable() == 0){
					viewHolder.base.setBackgroundResource(R.drawable.list_item_white_selector);
					viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_on);
			}else{
					viewHolder.base.setBackgroundResource(R.drawable.list_item_gray_selector);;
					viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_off);
				}
			
			
			// The first p value of the first cmd picks the label: 1 uses time_on and anything else
			// uses time_off, both formatted with hour and minute.
			if(Integer.parseInt(String.valueOf((getItem(position)).getCmd().get(0).getP().get(0))) == 1)
			{
				viewHolder.taskTimer.setText(getString(R.string.time_on, getItem(position).getHr(), getItem(position).getMin()));
			}else{
				viewHolder.taskTimer.setText(getString(R.string.time_off, getItem(position).getHr(), getItem(position).getMin()));
			}

			try {
				// The stored name is converted to bytes by CommonUtil.parseStringToByte and
				// decoded as UTF-8, then shown as name:deviceName.
				viewHolder.taskName.setText(new String(CommonUtil.parseStringToByte((getItem(position)).getName()), "utf-8")+":"+mSubDevice.getDeviceName());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// A new listener is set on each bind because recycled rows change position. The switch
			// toggles the item now shown at this position.
			viewHolder.taskEnable.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick (View v)
				{
					new EditTimerEnableTask().execute(getItem(position));
				}
			});
			

			return convertView;
		}
		
		/**
		 * weeks holds 1 for each selected day, and index i uses label i of week_array, so
		 * week_array needs at least weeks.length entries. For weeks [1,0,1,0,0,0,0] and labels L0
		 * to L6, the loop builds "L0.L2.", and the result is the prefix followed by "L0.L2".
		 */
		private String getweeks(int[] weeks){
			boolean all = true;
			StringBuffer weekDay = new StringBuffer();
			for(int i = 0; i < weeks.length; i++){
				if(weeks[i] == 1)
					weekDay.append(mWeeksDay[i]).append(".");
				else{
					all = false;
				}
			}
			// No selected day, including an empty array, is shown as a one-time timer. This check
			// comes before the all-days check.
			if(TextUtils.isEmpty(weekDay)){
				return getString(R.string.run_one_time);
			}else if(all){
				return getString(R.string.every_day);
			}else {
				weekDay.insert(0, getString(R.string.week_add_front));
				// Removes the trailing dot left by the last appended label.
				weekDay.deleteCharAt(weekDay.length()-1);
				return weekDay.toString();
			}
			
		}
		
		class ViewHolder{
			LinearLayout base;
			TextView taskTimer;
			TextView taskWeek;
			TextView taskName;
			ImageView taskEnable;
		}
		
	}
	
	/**
	 * Deletes one timer by id on the device and, on status 200, removes it from the list shown.
	 */
	class DeleteTimerTask extends AsyncTask<GreeDomestiTimerInfoEntity, Void, PackInfoResultEntity>{
		
		private MyProgressDialog myProgressDialog;
		private GreeDomestiTimerInfoEntity greeDomestiTimerInfo;

		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeAirTimerListActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResultEntity doInBackground (
			GreeDomestiTimerInfoEntity... params)
		{
			greeDomestiTimerInfo = params[0];
			GreeDeleteTimerParamEntity  greeDeleteTimerParm = new GreeDeleteTimerParamEntity();
			greeDeleteTimerParm.setId(greeDomestiTimerInfo.getId());
			
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(greeDeleteTimerParm), (mSubDevice).getPublicKey());
			
			/**构建网络查询数据**/		
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			return GreeApplaction.mGreeNetWorkUtil.sendData(
					mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
		}
		
		@Override
		protected void onPostExecute (PackInfoResultEntity result)
		{
			super.onPostExecute(result);
			
			myProgressDialog.dismiss();
			// Only a null pack counts as a network error here. An empty decrypted string then
			// counts as a system error.
			if (result != null && (result.getPack() != null)) {
				String resultJson = null;
				if(result.getI() == 0){
					resultJson = DecryptUtil.Decrypt(result.getPack (), mSubDevice.getPublicKey ());				
				}else{
					resultJson = DecryptUtil.Decrypt(result.getPack (), "COMMON_KEY_PLACEHOLDER");
				}
				LogUtil.i("Json",""+ resultJson);
				if(!TextUtils.isEmpty(resultJson))
				{
					GreeTimerResultEntity greeTimerResult = JSON.parseObject(resultJson,GreeTimerResultEntity.class);
					if (greeTimerResult == null) {
						CommonUtil.toastShow(GreeAirTimerListActivity.this,R.string.err_system);
						
					}else if(greeTimerResult.getR() == 200) {
						// remove(Object) finds the entry through the entity's equals. The argument
						// is the entity taken from mAllTimerList when the alert button was
						// pressed.
						mAllTimerList.remove(greeDomestiTimerInfo);
						mTimerAdapter.notifyDataSetChanged();
					}else
					{
						GreeErrCodeEntity.showErrMessage(GreeAirTimerListActivity.this, greeTimerResult.getR());
					}
				}else
					{
						CommonUtil.toastShow(GreeAirTimerListActivity.this,R.string.err_system);
					}
			} else
			{
				CommonUtil.toastShow(GreeAirTimerListActivity.this,R.string.err_network);
			}
		}

	}
	

	
}
