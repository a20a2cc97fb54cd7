/*
 * Fetches the IFTTT rule list from the currently controlled device, shows it in a pull-to-refresh
 * list, and lets the user add or delete rules. The fragment, its background fetch task, the delete
 * callback and the adapter all share one in-memory list, mIftttList, which the adapter reads
 * directly. Each successful device reply is parsed into rules that replace both that list and the
 * list cached on the shared device entity. onResume reloads from that cache, so whatever list the
 * entity holds on return from another screen is shown.
 */
package com.talveren.smarthome.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.IFTTT;
import cn.com.broadlink.blnetworkdataparse.IFTTTResult;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.A1AddIFTTTActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class A1IFTTTFragment extends BaseFragment {

	private ManageDeviceEntity mControlDevice;
	private ImageButton mAddButton;
	private ListView mIfttListView;
	private IFTTTAdapter mIFTTTAdapter;
	/**
	 * Backing list for the adapter. It is cleared and refilled in place, never reassigned, so the
	 * adapter always sees the current contents after notifyDataSetChanged.
	 */
	private List<IFTTT> mIftttList = new ArrayList<IFTTT>();
	private BLNetworkDataParse mBlEairDataParse ;
	private NewModuleNetUtil mNewModuleNetUnit;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private FinalBitmap mBitmapUtils ;
	
	public View setContentView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.a1_ifttt_list_layout, container,false);
		// The device comes from an application-wide static. Every later send, and the cached rule
		// list, belong to this entity.
		mControlDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;
		mBlEairDataParse = BLNetworkDataParse.getInstance();
		mNewModuleNetUnit = new NewModuleNetUtil();
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(getActivity());
		findView(view);
		setListener();
		mIFTTTAdapter = new IFTTTAdapter(getActivity());
		mIfttListView.setAdapter(mIFTTTAdapter);
		// The adapter is attached before the first fetch starts, so the list renders empty until
		// the reply arrives.
		new GetIFTTTListTask().execute();
		return view;
	}

	private void findView(View view) {
		mAddButton = (ImageButton) view.findViewById(R.id.btn_add);
		mIfttListView = (ListView) view.findViewById(R.id.ifttt_list);
		mPullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
	}

	private void setListener() {
		
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            	// Each pull starts a new fetch task. Its onPostExecute ends the refresh animation
            	// whatever the result.
            	new GetIFTTTListTask().execute();
            }
        });
		
		mAddButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Adding opens the add screen only while fewer than 8 rules are listed. At 8 or
				// more, a toast is shown instead.
				if(mIftttList.size() < 8){
					Intent intent = new Intent();
					intent.setClass(getActivity(), A1AddIFTTTActivity.class);
					startActivity(intent);
				}else {
					CommonUtil.toastShow(getActivity(), R.string.error_max_8_linkage_list);
				}
			}
		});
		mIfttListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
				
				// Deletion waits for confirmation. Only button 0 triggers it, and any other choice
				// leaves the list unchanged.
				BLAlert.showAlert(getActivity(), R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							DeleteIFTTTTask(mIftttList.get(position));
							break;
						default:
							break;
						}
						
					}
				});
				
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
		
	}
	
	private void DeleteIFTTTTask(IFTTT iftt){
		// The rule is identified to the device by its index field, not by its position in this
		// list.
		byte[] sendData = mBlEairDataParse.deleteIFTTT(iftt.index);
		mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mControlDevice, sendData, new AsyncTaskCallBack() {
	
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(getActivity());
				myProgressDialog.setMessage(R.string.deleting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// The dialog is dismissed first, so it closes on every outcome.
				myProgressDialog.dismiss();
				if (resultData == null) {
					CommonUtil.toastShow(getActivity(), R.string.err_network);
				} else if (resultData.resultCode == 0) {
					// A successful delete reply is parsed as a full rule list, which replaces the
					// local and cached lists. A null parse result leaves both untouched.
					IFTTTResult iftttResult = mBlEairDataParse.parseIFTTTList(resultData.data);
					if(iftttResult != null){
						mControlDevice.setIftttList(iftttResult.iftttList);
						mIftttList.clear();
						mIftttList.addAll(iftttResult.iftttList);
						mIFTTTAdapter.notifyDataSetChanged();
					}
				} else {
					// A non-zero result code is turned into a message through the error parser. A
					// null result is reported as a network error instead.
					CommonUtil.toastShow(getActivity(), ErrCodeParseUtil.parser(getActivity(),resultData.resultCode));
				}

			}
		});
	}

	/**
	 * Requests the rule list off the UI thread and applies it in onPostExecute on the UI thread.
	 * Failures and unparseable replies are dropped without a message.
	 */
	class GetIFTTTListTask extends AsyncTask<Void, Void, SendDataResultInfo> {
	
		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			byte[] refreshData = mBlEairDataParse.getIFTTT();
			return GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(), refreshData, 1, 3,2);
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			// The refresh state is ended before any result checks, so the spinner stops even on
			// failure.
			mPullToRefreshScrollView.onRefreshComplete();

			if (resultData != null && resultData.resultCode == 0) {
				IFTTTResult iftttResult = mBlEairDataParse.parseIFTTTList(resultData.data);
				if(iftttResult != null){
					mControlDevice.setIftttList(iftttResult.iftttList);
					mIftttList.clear();
					mIftttList.addAll(iftttResult.iftttList);
					mIFTTTAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Builds one row per rule from mIftttList. Each row shows sensor condition text, rule name,
	 * device icon, optional time window and weekdays, and a sensor icon.
	 */
	class IFTTTAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ManageDeviceDao manageDeviceDao;
		private String[] airs;
		private String[] lights;
		private String[] voise;
		private String[] mWeeksDay;
		private String[] mEairSensorNamList;
		public IFTTTAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			lights  = getResources().getStringArray(R.array.light_array);
			airs  = getResources().getStringArray(R.array.air_array);
			voise = getResources().getStringArray(R.array.voice_array);
			mWeeksDay = getResources().getStringArray(R.array.week_array);
			mEairSensorNamList = getResources().getStringArray(R.array.eair_sensor_array);
			// If the DAO cannot be created it stays null. The icon lookup in getView then throws
			// inside its own try block and is only logged.
			try {
				manageDeviceDao = new ManageDeviceDao(getHelper());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return mIftttList.size();
		}

		@Override
		public IFTTT getItem(int position) {
			return mIftttList.get(position);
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
				convertView = mInflater.inflate(R.layout.ifttt_list_item_layout, null);
				viewHolder.value = (TextView) convertView.findViewById(R.id.iftt_all);
				viewHolder.deviceIcon = (ImageView)convertView.findViewById(R.id.device_icon);
				viewHolder.sensorIcon = (ImageView)convertView.findViewById(R.id.eair_sensor);
				viewHolder.exectueTime = (TextView)convertView.findViewById(R.id.exectue_time);
				viewHolder.exectueWeek = (TextView)convertView.findViewById(R.id.exectue_week);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			StringBuffer stringBuffer = new StringBuffer();
			// eairSensorType indexes the sensor-name array directly, so it must lie within that
			// array's bounds.
			stringBuffer.append(getString(R.string.format_when,mEairSensorNamList[getItem(position).eairSensorType]));
			// Trigger 0 appends up and 1 appends down, except for sensor type 3, where the two
			// words are swapped. Any other trigger value appends nothing.
			switch (getItem(position).eairTrigger) {
			case 0:
				if(getItem(position).eairSensorType == 3){
					stringBuffer.append(getString(R.string.down));
				}else{
					stringBuffer.append(getString(R.string.up));
				}
				break;
			case 1:
				if(getItem(position).eairSensorType == 3){
					stringBuffer.append(getString(R.string.up));
				}else{
					stringBuffer.append(getString(R.string.down));
				}
				break;
			default:
				break;
			}
			// Types 0 and 1 format the integer value with a unit or percent string. Types 2 to 4
			// use the value as an index into their label array.
			switch (getItem(position).eairSensorType) {
			case 0:
				//温度
				stringBuffer.append(getString(R.string.format_in, getString(R.string.format_tem_unit,getItem(position).eairSensorValueInteger)));
				break;
			case 1:
				//湿度
				stringBuffer.append(getString(R.string.format_in, getString(R.string.format_tem_percent,getItem(position).eairSensorValueInteger)));
				break;
			case 2:
				//光感
				stringBuffer.append(getString(R.string.format_in, lights[getItem(position).eairSensorValueInteger]));
				break;
			case 3:
				//空气
				stringBuffer.append(getString(R.string.format_in, airs[getItem(position).eairSensorValueInteger]));
				break;
			case 4:
				//声控
				stringBuffer.append(getString(R.string.format_in, voise[getItem(position).eairSensorValueInteger]));
				break;
			default:
				break;
			}
			try {
				// The rule name arrives as raw bytes and is decoded as UTF-8 onto the end of the
				// condition text.
				stringBuffer.append(new String(mIftttList.get(position).itemName,"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			viewHolder.value.setText(stringBuffer.toString());
			
			try {
				// The icon file, named by the rule's mac plus .png, is displayed only when that
				// mac exists in the local device table.
				ManageDeviceEntity deviceEntity = manageDeviceDao.queryForId(getItem(position).mac);
				if (deviceEntity != null) {
					mBitmapUtils.display(viewHolder.deviceIcon, SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(position).mac + ".png");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Time fields are shown only when timeEnable is 1. Any other value hides both views.
			if(getItem(position).timeEnable == 1){
				viewHolder.exectueTime.setVisibility(View.VISIBLE);
				viewHolder.exectueWeek.setVisibility(View.VISIBLE);
				viewHolder.exectueTime.setText(formatTime(getItem(position).mStartEairTimeInfo.hour,getItem(position).mStartEairTimeInfo.minute,getItem(position).mEndEairTimeInfo.hour,getItem(position).mEndEairTimeInfo.minute));
				viewHolder.exectueWeek.setText(getweeks(getItem(position).mStartEairTimeInfo.weeks));
			}else{
				viewHolder.exectueTime.setVisibility(View.GONE);
				viewHolder.exectueWeek.setVisibility(View.GONE);
			}
			
			switch (getItem(position).eairSensorType) {
			case 0:
				//温度
				viewHolder.sensorIcon.setBackgroundResource(R.drawable.temperature);
				break;
			case 1:
				//湿度
				viewHolder.sensorIcon.setBackgroundResource(R.drawable.water);
				break;
			case 2:
				//光感
				viewHolder.sensorIcon.setBackgroundResource(R.drawable.sun);
				break;
			case 3:
				//空气
				viewHolder.sensorIcon.setBackgroundResource(R.drawable.air);
				break;
			case 4:
				//声控
				viewHolder.sensorIcon.setBackgroundResource(R.drawable.sound);
				break;
			default:
				break;
			}
			
			return convertView;
		}

		
		/**
		 * Joins the names of days whose flag is 1. For example, flags {1,0,1} give mWeeksDay[0]
		 * and mWeeksDay[2] separated by a comma, with the trailing comma cut off. If no flag is
		 * set, or the array is empty, the run-once text is returned. If every flag is set, the
		 * every-day text is returned.
		 */
		private String getweeks(int[] weeks){
			StringBuffer weekDay = new StringBuffer();
			boolean all = true;
			for(int i = 0;  i<weeks.length;i++){
				if(weeks[i] == 1){
					weekDay.append(mWeeksDay[i]).append(",");
				}else{
					all = false;
				}
			}
			return TextUtils.isEmpty(weekDay)?getString(R.string.run_one_time): (all?getString(R.string.every_day):(weekDay.toString().substring(0, weekDay.toString().lastIndexOf(","))));
		}
		
		/**
		 * Zero-pads each part to two digits. For example, (8,5,17,30) gives "08:05 - 17:30".
		 */
		private String formatTime(int startHour,int startMin ,int endHour, int endMin){
			return String.format("%02d:%02d - %02d:%02d", startHour,startMin,endHour,endMin);
		}
		class ViewHolder {
			TextView value;
			ImageView deviceIcon,sensorIcon;
			TextView exectueTime,exectueWeek;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The device is re-read here because the static may have changed while the fragment was
		// paused.
		mControlDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;
		// Only a non-null cached list replaces the shown one. A null cache keeps the current rows.
		if(mControlDevice.getIftttList() != null){
			mIftttList.clear();
			mIftttList.addAll(mControlDevice.getIftttList());
			mIFTTTAdapter.notifyDataSetChanged();
		}
	}

}
