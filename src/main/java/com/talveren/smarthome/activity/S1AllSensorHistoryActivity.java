/*
 * Shows the history of all sub-sensors of the current S1 device for one chosen day. onCreate
 * copies the device's sensor list, builds the views and starts a GetHistoryInfoTask for today.
 * Picking a new date in the date dialog starts another task. Each task turns the chosen day into a
 * start/end time pair and sends it with the joined sensor ids. It then rebuilds
 * mS1SensorHistoryInfoList, which AllHistoryStateListAdapter reads directly, so that list is the
 * only state the two share.
 */
package com.talveren.smarthome.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.BLAesHttpAccessor;
import com.talveren.smarthome.net.data.S1AllSensorHistoryInfoResult;
import com.talveren.smarthome.net.data.S1BaseHeader;
import com.talveren.smarthome.net.data.S1GetAllSensorHistoryStausResult;
import com.talveren.smarthome.net.data.S1SensorHistoryInfo;
import com.talveren.smarthome.net.data.S1SensorHistoryInfoResult;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class S1AllSensorHistoryActivity extends TitleActivity {
	
	private TextView mDateView;
	private TextView mNoDataView;
	private TextView mHistoryHint;
	private TextView mMoreHistoryHint;
	private ListView mHistoryListView;
	
	private ManageDevice mControlDevice;
	/**
	 * Filled once in onCreate from the controlled device. It is used both to build the request's
	 * id list and to look up sensor names when rows are drawn.
	 */
	private List<S1SensorInfo> mS1SensorInfoList=new ArrayList<S1SensorInfo>();
	/**
	 * Rows shown by the adapter. After a query that returns data, index 0 holds null, which the
	 * adapter draws as a blank header row.
	 */
	private List<S1SensorHistoryInfo> mS1SensorHistoryInfoList=new ArrayList<S1SensorHistoryInfo>();
	private AllHistoryStateListAdapter mHistoryStateListAdapter;
	
	private int mCurrentYear,mCurrentMonth,mCurrentDay;
	/**
	 * The day being queried, with the month as a calendar number. The adapter also prints it as
	 * the date of every row.
	 */
	private int mSelectYear,mSelectMonth,mSelectDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_all_sensor_history_layout);	
		setBackVisible();
		setTitle(R.string.s1_warning_hint, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		
		mCurrentYear=CommonUnit.getYearByMill(System.currentTimeMillis());
		mCurrentMonth=CommonUnit.getMonthByMill(System.currentTimeMillis());
		mCurrentDay=CommonUnit.getDayByMill(System.currentTimeMillis());
		mSelectYear=mCurrentYear;
		mSelectMonth=mCurrentMonth;
		mSelectDay=mCurrentDay;
		
		// Assumes GreeApplaction.mControlDevice is a ManageDevice that has already been set. The
		// cast and getS1SensorInfoList would fail otherwise.
		mControlDevice=(ManageDevice) GreeApplaction.mControlDevice;
		mS1SensorInfoList.addAll(mControlDevice.getS1SensorInfoList());
		findView();
		initView();
		setListener();
		
		mHistoryStateListAdapter=new AllHistoryStateListAdapter();
		mHistoryListView.setAdapter(mHistoryStateListAdapter);
		// The adapter must be set before the first task runs, because onPostExecute calls
		// notifyDataSetChanged on it.
		new GetHistoryInfoTask().execute();
	}

	private void findView() {
		mDateView = (TextView) findViewById(R.id.date_view);
		mNoDataView = (TextView) findViewById(R.id.no_data_view);
		mHistoryHint = (TextView) findViewById(R.id.select_hint);
		mMoreHistoryHint = (TextView) findViewById(R.id.more_history);
		mHistoryListView=(ListView) findViewById(R.id.sub_sensor_listview);
	}

	private void setListener() {
		mDateView.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				// The dialog is given the month minus one. The month passed back to onClick is
				// stored and formatted as it arrives.
				BLTimerAlert.showDateAlert(S1AllSensorHistoryActivity.this,mSelectYear,mSelectMonth-1,
						mSelectDay,new BLTimerAlert.OnDateAlertClick() {
					public void onClick(int year, int month, int day) {
						mSelectYear=year;
						mSelectMonth=month;
						mSelectDay=day;
						mDateView.setText(String.format("%04d.%02d.%02d", year,month,day));
						new GetHistoryInfoTask().execute();
					}
				});
			}
		});
	}

	private void initView() {
		// Both labels are hidden and only the date label is filled in, using the yyyy.MM.dd form
		// that the date dialog also writes.
		mDateView.setText(String.format("%04d.%02d.%02d", mCurrentYear,mCurrentMonth,mCurrentDay));
		
		mHistoryHint.setVisibility(View.GONE);
		mMoreHistoryHint.setVisibility(View.GONE);		
	}
	
	private class GetHistoryInfoTask extends AsyncTask<Void, Void, S1GetAllSensorHistoryStausResult> {
		private MyProgressDialog myProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog=MyProgressDialog.createDialog(S1AllSensorHistoryActivity.this);
			myProgressDialog.setTitle(R.string.querying);
			myProgressDialog.show();
		}
		
		@Override
		protected S1GetAllSensorHistoryStausResult doInBackground(Void... params) {
			S1BaseHeader s1BaseHeader=new S1BaseHeader();
			
			// The day runs from 00:00:00 to 23:59:59 in local calendar terms, and both ends are
			// shifted by GreeApplaction.mTimeDiff before being formatted. toMill subtracts the
			// same offset when reading times back.
			long mSelectStartTime=CommonUnit.changeDataToMill(mSelectYear, mSelectMonth, mSelectDay, 0, 0, 0)+GreeApplaction.mTimeDiff;
			long mSelectEndTime=CommonUnit.changeDataToMill(mSelectYear, mSelectMonth, mSelectDay, 23, 59, 59)+GreeApplaction.mTimeDiff;
			s1BaseHeader.setTimestart(toDate(CommonUnit.getYearByMill(mSelectStartTime),
					CommonUnit.getMonthByMill(mSelectStartTime), 
					CommonUnit.getDayByMill(mSelectStartTime), 
					CommonUnit.getHourByMill(mSelectStartTime), 
					CommonUnit.getMinByMill(mSelectStartTime), 
					CommonUnit.getSecondByMill(mSelectStartTime)));
			s1BaseHeader.setTimeend(toDate(CommonUnit.getYearByMill(mSelectEndTime),
					CommonUnit.getMonthByMill(mSelectEndTime), 
					CommonUnit.getDayByMill(mSelectEndTime), 
					CommonUnit.getHourByMill(mSelectEndTime), 
					CommonUnit.getMinByMill(mSelectEndTime), 
					CommonUnit.getSecondByMill(mSelectEndTime)));
			
			// Joins the sensor ids with '&' and then drops the last separator. For example, ids 12
			// and 34 give "12&34&", which becomes "12&34". With no sensors the string stays empty,
			// and the empty check avoids a substring(0, -1) failure.
			String param=new String();
			for(S1SensorInfo mS1SensorInfo:mS1SensorInfoList){
				param+=mS1SensorInfo.getDevice_id();
				param+="&";
			}

			BLAesHttpAccessor mBlAesHttpAccessor=new BLAesHttpAccessor(S1AllSensorHistoryActivity.this);
			return mBlAesHttpAccessor.execute(CommonUnit.getDistrictUrl("http://%1$s-clouddb.vendor.example/sensor/history/allstatus")
					, s1BaseHeader, param.isEmpty() ? param : param.substring(0, param.length()-1),S1GetAllSensorHistoryStausResult.class);
		}
		
		@Override
		protected void onPostExecute(S1GetAllSensorHistoryStausResult result) {
			super.onPostExecute(result);
			// The list is cleared and the adapter notified before the result is read. If the
			// request fails, only a toast appears and the old rows are gone, while the list and
			// no-data views keep their last visibility.
			myProgressDialog.dismiss();
			
			mS1SensorHistoryInfoList.clear();
			mHistoryStateListAdapter.notifyDataSetChanged();
			try {
				if(result!=null && result.getCode()==200){
					if(result.getList()!=null){
						for(S1AllSensorHistoryInfoResult mS1AllSensorHistoryInfo:result.getList()){
							if(mS1AllSensorHistoryInfo.getData()!=null){
								for(S1SensorHistoryInfoResult mS1SensorHistoryInfoResult:mS1AllSensorHistoryInfo.getData()){
									// Each data entry becomes one row that carries its parent's
									// vendor, device and product ids.
									if(mS1SensorHistoryInfoResult.getValue().isEmpty()){
										continue;
									}
									S1SensorHistoryInfo mS1SensorHistoryInfo=new S1SensorHistoryInfo();
									mS1SensorHistoryInfo.setTime(mS1SensorHistoryInfoResult.getTime());
									// Only the last entry of each value list is kept. An entry
									// with an empty value list is skipped above.
									mS1SensorHistoryInfo.setValue(mS1SensorHistoryInfoResult.getValue().get(mS1SensorHistoryInfoResult.getValue().size()-1));
									mS1SensorHistoryInfo.setVendor_id(mS1AllSensorHistoryInfo.getVendor_id());
									mS1SensorHistoryInfo.setDevice_id(mS1AllSensorHistoryInfo.getDevice_id());
									mS1SensorHistoryInfo.setProduct_id(mS1AllSensorHistoryInfo.getProduct_id());
									mS1SensorHistoryInfoList.add(mS1SensorHistoryInfo);
								}
							}
						}
						
						if(!mS1SensorHistoryInfoList.isEmpty()){
							// Adds the null header row only when there is data, so an empty day
							// shows the no-data text and not a lone blank row.
							mS1SensorHistoryInfoList.add(0,null);
							mNoDataView.setVisibility(View.GONE);
							mHistoryListView.setVisibility(View.VISIBLE);
						}else{
							mHistoryListView.setVisibility(View.GONE);
							mNoDataView.setVisibility(View.VISIBLE);
						}
						mHistoryStateListAdapter.notifyDataSetChanged();
					}else{
						mHistoryListView.setVisibility(View.GONE);
						mNoDataView.setVisibility(View.VISIBLE);
					}
				}else {
					CommonUnit.toastShow(S1AllSensorHistoryActivity.this, R.string.err_network);
				}
			} catch (Exception e) {
				// Any parse failure is only logged, and rows added before it stay in the list.
				LogUnit.e("s1 warning history", e.getMessage()) ;
			}
		}
	}
		
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss". The first space-separated part holds the date and the second
	 * holds the time, whatever the variable names say. For example, "2015-03-07 08:05:09" gives
	 * 2015, 3, 7, 8, 5, 9, and the result then has mTimeDiff subtracted, which undoes the shift
	 * applied in doInBackground. A string without a space, or with fewer fields, throws.
	 */
	private long toMill(String millisStr){
		String mTimeStr=millisStr.split(" ")[0];
		String mDateStr=millisStr.split(" ")[1];
		String[] dataArray=mTimeStr.split("-");
		int year=Integer.parseInt(dataArray[0]);
		int month=Integer.parseInt(dataArray[1]);
		int day=Integer.parseInt(dataArray[2]);
		String[] timeArray=mDateStr.split(":");
		int hourOfDay=Integer.parseInt(timeArray[0]);
		int min=Integer.parseInt(timeArray[1]);
		int second=Integer.parseInt(timeArray[2]);
		
		return CommonUnit.changeDataToMill(year, month, day, hourOfDay, min, second)-GreeApplaction.mTimeDiff;
	}
	
	/**
	 * Formats a time in the same "yyyy-MM-dd HH:mm:ss" layout that toMill parses.
	 */
	private String toDate(int year,int month,int date,int hourOfDay,int minute,int second){
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", year,month,date,hourOfDay,minute,second);
	}
	
	/**
	 * Reads mS1SensorHistoryInfoList live and keeps no copy, so any change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	private class AllHistoryStateListAdapter extends BaseAdapter{

		public AllHistoryStateListAdapter(){
		}
		
		@Override
		public int getCount() {
			return mS1SensorHistoryInfoList.size();
		}

		@Override
		public S1SensorHistoryInfo getItem(int index) {
			return mS1SensorHistoryInfoList.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// Rows are reused, so every branch below must set all five views. Otherwise a recycled
			// row would keep text or an icon from its previous item.
			ViewHolder viewHolder=null;
			if (convertView == null) {
				viewHolder=new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.s1_sensor_history_list_item_layout, null);
				viewHolder.timeView=(TextView) convertView.findViewById(R.id.time_view);
				viewHolder.dateView=(TextView) convertView.findViewById(R.id.date_view);
				viewHolder.sepUpLine=(TextView) convertView.findViewById(R.id.sep_up_line);
				viewHolder.sensorIcon=(ImageView) convertView.findViewById(R.id.sensor_icon);
				viewHolder.sensorState=(TextView) convertView.findViewById(R.id.state_view);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(getItem(index)!=null) {
				viewHolder.sepUpLine.setVisibility(View.VISIBLE);
				String sensorName="";
				// Finds the name by comparing the row's device id string with the sensor's numeric
				// id turned into a string. The name bytes are decoded as UTF-8, and if no sensor
				// matches, the name stays empty.
				for(S1SensorInfo mS1SensorInfo:mS1SensorInfoList){
					if(getItem(index).getDevice_id().equals(String.valueOf(mS1SensorInfo.getDevice_id()))){
						try {
							sensorName = new String(mS1SensorInfo.getName(),"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					}
				}
				
				long mSelectTime=toMill(getItem(index).getTime());
				viewHolder.timeView.setText(CommonUnit.toTime(
						CommonUnit.getHourByMill(mSelectTime),
						CommonUnit.getMinByMill(mSelectTime),
						CommonUnit.getSecondByMill(mSelectTime)));
				// Shows the selected query day and not the date part of the row's own time string.
				viewHolder.dateView.setText(String.format("%04d-%02d-%02d", 
						mSelectYear,mSelectMonth,mSelectDay));
				
				// Chooses the icon from the numeric product id. Any id not listed clears the image
				// with resource 0, and a product id that is not numeric throws.
				if(Integer.parseInt(getItem(index).getProduct_id())==49){
					viewHolder.sensorIcon.setImageResource(R.drawable.s1_sensor_door);
				}else if(Integer.parseInt(getItem(index).getProduct_id())==33
						|| Integer.parseInt(getItem(index).getProduct_id())==35){
					viewHolder.sensorIcon.setImageResource(R.drawable.s1_sensor_infrared);
				}else if(Integer.parseInt(getItem(index).getProduct_id())==81){
					viewHolder.sensorIcon.setImageResource(R.drawable.s1_sensor_smoke);
				}else if(Integer.parseInt(getItem(index).getProduct_id())==145){
					viewHolder.sensorIcon.setImageResource(R.drawable.s1_sensor_remote);
				}else{
					viewHolder.sensorIcon.setImageResource(0);
				}
				
				viewHolder.sensorState.setText(sensorName+" "+getItem(index).getValue().toLowerCase());
			} else {
				viewHolder.timeView.setText("");
				viewHolder.dateView.setText("");
				viewHolder.sepUpLine.setVisibility(View.GONE);
				viewHolder.sensorIcon.setImageResource(0);
				viewHolder.sensorState.setText("");
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView timeView;
			TextView dateView;
			ImageView sensorIcon;
			TextView sepUpLine;
			TextView sensorState;
		}
	}
}
