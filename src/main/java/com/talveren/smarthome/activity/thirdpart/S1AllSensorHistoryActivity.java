/*
 * Shows, for one chosen calendar day, the history records of all sub-sensors attached to the
 * current control device as a list. onCreate copies the device's sensor list, defaults the
 * selected day to today and starts GetHistoryInfoTask. Picking a date in the dialog stores the new
 * day and starts the task again. The task builds a whole-day time window shifted by
 * GreeApplaction.mTimeDiff, posts the sensor ids to the history service and flattens the reply
 * into mS1SensorHistoryInfoList, which the adapter reads directly. When rows are drawn, toMill
 * removes the same offset again.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.BLAesHttpAccessor;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.S1AllSensorHistoryInfoResultEntity;
import com.talveren.smarthome.entity.S1BaseHeaderEntity;
import com.talveren.smarthome.entity.S1GetAllSensorHistoryStausResultEntity;
import com.talveren.smarthome.entity.S1SensorHistoryInfoEntity;
import com.talveren.smarthome.entity.S1SensorHistoryInfoResultEntity;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class S1AllSensorHistoryActivity extends TitleActivity {

	/**
	 * Today's date from the device clock, used only for the first date label and as the default
	 * selection.
	 */
	private int mCurrentYear;
	private int mCurrentMonth;
	private int mCurrentDay;
	/**
	 * The day being queried and shown. The month is handed to the date alert as mSelectMonth-1,
	 * and the callback's month is stored unchanged.
	 */
	private int mSelectYear;
	private int mSelectMonth;
	private int mSelectDay;
	private TextView mDateView;
	private TextView mNoDataView;
	private TextView mHistoryHint;
	private TextView mMoreHistoryHint;
	private ListView mHistoryListView;
	private AllHistoryStateListAdapter mHistoryStateListAdapter;
	private ManageDeviceEntity mControlDevice;
	/**
	 * Shared between the task, which fills it, and the adapter, which reads it. After a load that
	 * finds records, index 0 holds a null placeholder.
	 */
	private List<S1SensorHistoryInfoEntity> mS1SensorHistoryInfoList = new ArrayList<S1SensorHistoryInfoEntity>();
	/**
	 * Copy of the device's sensor list taken in onCreate. It supplies the ids for the request and
	 * the names shown in each row.
	 */
	private List<S1SensorInfo> mS1SensorInfoList = new ArrayList<S1SensorInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_all_sensor_history_layout);
		setBackVisible();
		setTitle(R.string.s1_warning_hint, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		
		mCurrentYear = CommonUtil.getYearByMill(System.currentTimeMillis());
		mCurrentMonth = CommonUtil.getMonthByMill(System.currentTimeMillis());
		mCurrentDay = CommonUtil.getDayByMill(System.currentTimeMillis());
		
		mSelectYear = mCurrentYear;
		mSelectMonth = mCurrentMonth;
		mSelectDay = mCurrentDay;
		
		// GreeApplaction.mControlDevice must already hold a ManageDeviceEntity before this screen
		// opens, or the cast or the next line fails.
		mControlDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mS1SensorInfoList.addAll(mControlDevice.getS1SensorInfoList());
		
		findView();
		initView();
		setListener();
		// The adapter must be attached before the task starts, because onPostExecute calls
		// notifyDataSetChanged on it.
		mHistoryStateListAdapter = new AllHistoryStateListAdapter();
		mHistoryListView.setAdapter(mHistoryStateListAdapter);
		
		new GetHistoryInfoTask().execute();
	}

	private void findView(){
		mDateView = (TextView) findViewById(R.id.date_view);
		mNoDataView  = (TextView) findViewById(R.id.no_data_view);
		mHistoryHint = (TextView) findViewById(R.id.select_hint);
		mMoreHistoryHint = (TextView) findViewById(R.id.more_history);
		mHistoryListView = (ListView) findViewById(R.id.sub_sensor_listview);
		
	}
	
	private void setListener(){
		mDateView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				
				BLTimerAlert.showDateAlert(
						S1AllSensorHistoryActivity.this, mSelectYear, mSelectMonth-1, mSelectDay, 
						new BLTimerAlert.OnDateAlertClick() {
							
							@Override
							public void onClick(int selectYear, int selectMonth, int selectDay) {
								
								mSelectYear = selectYear;
								mSelectMonth = selectMonth;
								mSelectDay = selectDay;
							
								mDateView.setText(String.format("%04d.%02d.%02d", selectYear, selectMonth, selectDay));
								// Each pick starts a fresh task, which clears the shared list when
								// it finishes.
								new GetHistoryInfoTask().execute();
							}
						});
			}
		});
	}
	
	private void initView(){
		mDateView.setText(String.format("%04d.%02d.%02d", mCurrentYear, mCurrentMonth, mCurrentDay));
		mHistoryHint.setVisibility(View.GONE);
		mMoreHistoryHint.setVisibility(View.GONE);
	}
	
	/**
	 * Parses "year-month-day hour:min:sec" by splitting on the space, then on '-' and ':'. A
	 * string missing any part throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
	 * NumberFormatException.
	 */
	private long toMill(String timeString){
		String date = timeString.split(" ")[0];
		String time = timeString.split(" ")[1];
		String dataArray[] = date.split("-");
		int year = Integer.parseInt(dataArray[0]);
		int month = Integer.parseInt(dataArray[1]);
		int day = Integer.parseInt(dataArray[2]);
		
		String timeArray[] = time.split(":");
		int hour = Integer.parseInt(timeArray[0]);
		int min = Integer.parseInt(timeArray[1]);
		int sec = Integer.parseInt(timeArray[2]);
		
		// Subtracting mTimeDiff reverses the offset added to the request window in doInBackground,
		// so the shown time is on the local clock.
		return CommonUtil.changeDataToMill(year, month, day, hour, min, sec) - GreeApplaction.mTimeDiff;
	}
	
	/**
	 * Zero-pads each field, so hour 7, minute 5 and second 9 become "07:05:09" in the time part.
	 */
	private String toDate(int year, int month, int day, int hour, int min, int sec){
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, min, sec);
	}
	
	private class GetHistoryInfoTask extends AsyncTask<Void, Void, S1GetAllSensorHistoryStausResultEntity>{

		/**
		 * A new dialog is created for each execution and dismissed in onPostExecute.
		 */
		private MyProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(S1AllSensorHistoryActivity.this);
			myProgressDialog.setTitle(R.string.querying);
			myProgressDialog.show();
		}
		@Override
		protected S1GetAllSensorHistoryStausResultEntity doInBackground(Void... params) {
			S1BaseHeaderEntity headerEntity = new S1BaseHeaderEntity();
			// Window runs from 00:00:00 to 23:59:59 of the selected day, shifted by mTimeDiff,
			// then read back field by field into request strings.
			long startTime = CommonUtil.changeDataToMill(mSelectYear, mSelectMonth, mSelectDay, 0, 0, 0) + GreeApplaction.mTimeDiff;
			long endTime = CommonUtil.changeDataToMill(mSelectYear, mSelectMonth, mSelectDay, 23, 59, 59)+ GreeApplaction.mTimeDiff;
			headerEntity.setTimestart(toDate(CommonUtil.getYearByMill(startTime), CommonUtil.getMonthByMill(startTime),
										CommonUtil.getDayByMill(startTime), CommonUtil.getHourByMill(startTime),
										CommonUtil.getMinByMill(startTime), CommonUtil.getSecondByMill(startTime)));
			headerEntity.setTimeend(toDate(CommonUtil.getYearByMill(endTime), CommonUtil.getMonthByMill(endTime),
										CommonUtil.getDayByMill(endTime), CommonUtil.getHourByMill(endTime),
										CommonUtil.getMinByMill(endTime), CommonUtil.getSecondByMill(endTime)));
			
			// Device ids joined with '&'; the trailing separator is cut off below
			String param = new String();
			// For ids 11 and 12 this builds "11&12&", which is sent as "11&12". An empty sensor
			// list sends an empty string.
			for (S1SensorInfo s1SensorInfo : mS1SensorInfoList) {
				param += s1SensorInfo.getDevice_id();
				param += "&";
			}
			BLAesHttpAccessor mBlAesHttpAccessor = new BLAesHttpAccessor(S1AllSensorHistoryActivity.this);
			// The %1$s placeholder in the URL is filled in by CommonUtil.getDistrictUrl.
			return mBlAesHttpAccessor.execute(
				CommonUtil.getDistrictUrl("http://%1$s-clouddb.ibroadlink.com/sensor/history/allstatus"),
				headerEntity, 
				param.isEmpty() ? param : param.substring(0, param.length() - 1), 
				S1GetAllSensorHistoryStausResultEntity.class );
		}
		
		@Override
		protected void onPostExecute(S1GetAllSensorHistoryStausResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// Clearing and notifying before parsing removes the previous day's rows even when this
			// request fails.
			mS1SensorHistoryInfoList.clear();
			mHistoryStateListAdapter.notifyDataSetChanged();
			
			// Any exception while parsing is only logged. The list then keeps whatever rows were
			// added before the failure.
			try {
				// A null result or any code other than 200 shows the network error toast and
				// leaves the list and no-data views as they were.
				if(result != null && result.getCode() == 200){ 
					if(result.getList() != null){
						for (S1AllSensorHistoryInfoResultEntity allInfoResult : result.getList()) {
							if(allInfoResult.getData()!=null){
								for (S1SensorHistoryInfoResultEntity infoResult : allInfoResult.getData()) {
									if (infoResult.getValue().isEmpty()) {
										continue;
									}
									S1SensorHistoryInfoEntity historyEntity = new S1SensorHistoryInfoEntity();
									historyEntity.setTime(infoResult.getTime());
									// Only the last element of each record's value list is kept.
									// A record with an empty list is skipped above.
									historyEntity.setValue(infoResult.getValue().get(infoResult.getValue().size()-1));
									// Device, vendor and product ids come from the enclosing
									// per-sensor entry, so every record of that sensor carries the
									// same ids.
									historyEntity.setVendor_id(allInfoResult.getVendor_id());
									historyEntity.setDevice_id(allInfoResult.getDevice_id());
									historyEntity.setProduct_id(allInfoResult.getProduct_id());
		
									mS1SensorHistoryInfoList.add(historyEntity);
								}
							}
						}
						
						if(!mS1SensorHistoryInfoList.isEmpty()){
							// Leading null entry is shown as an empty first row
							mS1SensorHistoryInfoList.add(0, null);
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
				}else{
					CommonUtil.toastShow(S1AllSensorHistoryActivity.this, R.string.err_network);
				}
			} catch (Exception e) {
				LogUtil.e("s1 warning history", e.getMessage());
			}
		}
	}
	
	/**
	 * Serves rows straight from mS1SensorHistoryInfoList, so its count always matches the list,
	 * including the leading null.
	 */
	private class AllHistoryStateListAdapter extends BaseAdapter{

		public AllHistoryStateListAdapter() {
		}
		
		@Override
		public int getCount() {
			return mS1SensorHistoryInfoList.size();
		}

		@Override
		public S1SensorHistoryInfoEntity getItem(int position) {
			return mS1SensorHistoryInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				
				convertView = getLayoutInflater().inflate(R.layout.s1_sensor_history_list_item_layout, null);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.time_view);
				viewHolder.dateView = (TextView) convertView.findViewById(R.id.date_view);
				viewHolder.sepUpLine = (TextView) convertView.findViewById(R.id.sep_up_line);
				viewHolder.sensorIcon = (ImageView) convertView.findViewById(R.id.sensor_icon);
				viewHolder.sensorState = (TextView) convertView.findViewById(R.id.state_view);
				convertView.setTag(viewHolder );
				
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// The null placeholder must reset every child view, because convertView may be a
			// recycled row that still shows an earlier record.
			if(getItem(position) != null){
				viewHolder.sepUpLine.setVisibility(View.VISIBLE);
				String name = "";
				// The record's device id is compared as a string with the sensor's id. The name
				// bytes are decoded as UTF-8, and with no match the name stays empty.
				for (S1SensorInfo s1SensorInfo : mS1SensorInfoList) {
					if(getItem(position).getDevice_id().equals(String.valueOf(s1SensorInfo.getDevice_id()))){
						try {
							name = new String(s1SensorInfo.getName(), "utf-8");
						}  catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					}
				}
				
				// The row time comes from the record, but the date label below uses the selected
				// day, not the date inside the record.
				long time = toMill(getItem(position).getTime());
				viewHolder.timeView.setText(CommonUtil.toTime(
						CommonUtil.getHourByMill(time),
						CommonUtil.getMinByMill(time),
						CommonUtil.getSecondByMill(time)));
				viewHolder.dateView.setText(String.format("%04d-%02d-%02d", mSelectYear, mSelectMonth, mSelectDay));
				
				// Product ids 49, 33 or 35, 81 and 145 each have their own icon. Any other id
				// clears the icon.
				if(Integer.parseInt(getItem(position).getProduct_id()) == 49){
					viewHolder.sensorIcon.setImageResource(R.drawable.s1_sensor_door);
				}else if(Integer.parseInt(getItem(position).getProduct_id()) == 33 || Integer.parseInt(getItem(position).getProduct_id()) == 35){
					viewHolder.sensorIcon.setImageResource(R.drawable.s1_sensor_infrared);
				}else if(Integer.parseInt(getItem(position).getProduct_id()) == 81){
					viewHolder.sensorIcon.setImageResource(R.drawable.s1_sensor_smoke);
				}else if(Integer.parseInt(getItem(position).getProduct_id()) == 145){
					viewHolder.sensorIcon.setImageResource(R.drawable.s1_sensor_remote);
				}else{
					viewHolder.sensorIcon.setImageResource(0);
				}
				// The value is lowercased after the name, so name "Door" with value "OPEN" shows
				// "Door open".
				viewHolder.sensorState.setText(name + " " + getItem(position).getValue().toLowerCase());
			}else{
				viewHolder.timeView.setText("");
				viewHolder.dateView.setText("");
				viewHolder.sepUpLine.setVisibility(View.GONE);
				viewHolder.sensorIcon.setImageResource(0);
				viewHolder.sensorState.setText("");
			}
			
			
			
			return convertView;
		}
		
		/**
		 * Caches the child views in the row's tag, so a recycled row skips the findViewById
		 * lookups.
		 */
		class ViewHolder{
			TextView dateView;
			TextView timeView;
			TextView sepUpLine;
			ImageView sensorIcon;
			TextView sensorState;
		}
	}
	
}
