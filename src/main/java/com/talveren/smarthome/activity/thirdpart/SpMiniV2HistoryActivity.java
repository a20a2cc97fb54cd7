/*
 * Shows one day of on/off switch history for the device held in GreeApplaction.mControlDevice.
 * onCreate sets today's date, wires the date label to a date picker and calls queryYesterdayStatus
 * for today; each picked date builds the same kind of request. Both paths hand a parameter entity
 * to QueryHistoryInfoTask. The task fetches the result over HTTP off the UI thread and, on code
 * 200, refills the shared mSpMiniHistoryInfoList behind a leading null row.
 * HistoryStateListAdapter reads that list and works out each row's duration from the next row's
 * time of day.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.BLHttpGetAccessor;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.SpMiniHistoryStatusInfoEntity;
import com.talveren.smarthome.entity.SpMiniHistoryStatusParamEntity;
import com.talveren.smarthome.entity.SpMiniHistoryStatusResultEntity;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class SpMiniV2HistoryActivity extends TitleActivity {

    private ManageDeviceEntity mControldDevice;
    private TextView mHistoryView;
    private TextView mNoDataView;
    private ListView mHistoryListView;
    private HistoryStateListAdapter mHistoryStateListAdapter;
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;
    private SpMiniHistoryStatusResultEntity mSpMiniHistoryStatusResultEntity;
    private BLHttpGetAccessor mBLHttpGetAccessor;
    private String SP_MINI_HISTORY_STATUS_URL = "http://history.example:20001/spmini/history/status";

    /**
     * The date last chosen in the picker, used as the picker's start value when it reopens;
     * onCreate sets it to today.
     */
    private int selectYear;
    private int selectMonth;
    private int selectDay;

    /**
     * Backing list for the adapter; after a successful query, index 0 holds null as a blank row
     * and the server entries follow in the order received.
     */
    private List<SpMiniHistoryStatusInfoEntity> mSpMiniHistoryInfoList = new ArrayList<SpMiniHistoryStatusInfoEntity>();
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_mini_history_layout);

        setBackVisible(0, R.color.black, R.string.cancel);
        setTitle(R.string.sp_mini_history,R.color.white);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        setRightButtonTextColor(Color.BLACK);

        // The device chosen elsewhere in the app; its MAC is sent with every query.
        mControldDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mBLHttpGetAccessor = new BLHttpGetAccessor(this);
        mCurrentYear = CommonUtil.getYearByMill(System.currentTimeMillis());
        mCurrentMonth = CommonUtil.getMonthByMill(System.currentTimeMillis());
        mCurrentDay = CommonUtil.getDayByMill(System.currentTimeMillis());
        selectYear = mCurrentYear;
        selectMonth = mCurrentMonth;
        selectDay = mCurrentDay;
        findView();
        setListener();
        // The adapter is attached before the first query starts, because onPostExecute calls
        // notifyDataSetChanged on it.
        mHistoryStateListAdapter = new HistoryStateListAdapter();
        mHistoryListView.setAdapter(mHistoryStateListAdapter);
        initView();
        queryYesterdayStatus();
    }


    private void findView() {

        mHistoryView = (TextView) findViewById(R.id.date_view);
        mNoDataView = (TextView) findViewById(R.id.no_data_view);
        mHistoryListView = (ListView) findViewById(R.id.history_listview);
    }

    @SuppressLint("DefaultLocale")
    private void initView() {

        mHistoryView.setText(String.format("%04d.%02d.%02d", mCurrentYear, mCurrentMonth, mCurrentDay));
    }

    private void setListener() {

        mHistoryView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {

                // The picker is handed selectMonth minus one, while the month it reports back is
                // stored and formatted unchanged.
                BLTimerAlert.showDateAlert(SpMiniV2HistoryActivity.this, selectYear, selectMonth - 1, selectDay,
                        new BLTimerAlert.OnDateAlertClick() {

                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onClick(int year, int month, int day) {

                                selectYear = year;
                                selectMonth = month;
                                selectDay = day;
                                SpMiniHistoryStatusParamEntity mSpMiniHistoryStatusParamEntity = new SpMiniHistoryStatusParamEntity();
                                mSpMiniHistoryStatusParamEntity.setTimestamp(String.valueOf(System.currentTimeMillis()));
                                // The day's bounds, 00:00:00 and 23:59:59, are shifted by
                                // GreeApplaction.mTimeDiff and then split back into fields, so the
                                // request carries the shifted wall-clock times rather than the
                                // picked ones.
                                long startTime = CommonUtil.changeDataToMill(year, month, day, 0, 0, 0)
                                        + GreeApplaction.mTimeDiff;
                                long endTime = CommonUtil.changeDataToMill(year, month, day, 23, 59, 59)
                                        + GreeApplaction.mTimeDiff;
                                mSpMiniHistoryStatusParamEntity.setTimestart(toDate(CommonUtil.getYearByMill(startTime), CommonUtil.getMonthByMill(startTime), CommonUtil.getDayByMill(startTime),
                                        CommonUtil.getHourByMill(startTime), CommonUtil.getMinByMill(startTime), CommonUtil.getSecondByMill(startTime)));
                                mSpMiniHistoryStatusParamEntity.setTimeend(toDate(CommonUtil.getYearByMill(endTime), CommonUtil.getMonthByMill(endTime), CommonUtil.getDayByMill(endTime),
                                        CommonUtil.getHourByMill(endTime), CommonUtil.getMinByMill(endTime), CommonUtil.getSecondByMill(endTime)));
                                mSpMiniHistoryStatusParamEntity.setMac(mControldDevice.getMac());
                                mHistoryView.setText(String.format("%04d.%02d.%02d", year, month, day));
                                // Clearing before the request means a failed or empty reply leaves
                                // the list blank instead of still showing the previous day's rows.
                                mSpMiniHistoryInfoList.clear();
                                mHistoryStateListAdapter.notifyDataSetChanged();
                                new QueryHistoryInfoTask().execute(mSpMiniHistoryStatusParamEntity);
                            }
                        });
            }
        });

    }

    /**
     * Request time format: four-digit year, two-digit month and day joined by dashes, a slash,
     * then two-digit hours, minutes and seconds joined by colons.
     */
    private String toDate(int year, int month, int day, int hour, int min, int sec){
        return String.format("%04d-%02d-%02d/%02d:%02d:%02d", year, month, day, hour, min, sec);
    }

    /**
     * Seconds since midnight, for example 01:30:00 gives 3600 + 1800 + 0 = 5400.
     */
    private int toSecond(int hour, int min, int sec){
        return hour * 3600 + min * 60 + sec;
    }

    /**
     * Parses a server time made of a date, a space and a time, with a dash-separated date and a
     * colon-separated time; missing parts throw ArrayIndexOutOfBoundsException and non-digits
     * throw NumberFormatException. Subtracting mTimeDiff reverses the shift that was added when
     * the request bounds were built.
     */
    private long toMill(String timeString){
        String date = timeString.split(" ")[0];
        String time = timeString.split(" ")[1];
        String[] dataArray = date.split("-");
        int year = Integer.parseInt(dataArray[0]);
        int month = Integer.parseInt(dataArray[1]);
        int day = Integer.parseInt(dataArray[2]);
        String[] timeArray = time.split(":");
        int hour = Integer.parseInt(timeArray[0]);
        int min = Integer.parseInt(timeArray[1]);
        int sec = Integer.parseInt(timeArray[2]);
        
        return CommonUtil.changeDataToMill(year, month, day, hour, min, sec) - GreeApplaction.mTimeDiff;
    }

    @SuppressLint("DefaultLocale")
    private String toTime(int time){

        // Formats a second count as hours, minutes and seconds: 3725 gives 01:02:05; the hours
        // field is not wrapped at 24.
        return String.format("%02d:%02d:%02d", (time / 3600), ((time / 60) % 60), (time % 60));
    }


    /**
     * Queries the current day (mCurrentYear, mCurrentMonth, mCurrentDay) using the same
     * bound-building steps as the date picker callback.
     */
    private void queryYesterdayStatus() {

        SpMiniHistoryStatusParamEntity mSpMiniHistoryStatusParamEntity = new SpMiniHistoryStatusParamEntity();
        mSpMiniHistoryStatusParamEntity.setTimestamp(String.valueOf(System.currentTimeMillis()));
        long startTime = CommonUtil.changeDataToMill(mCurrentYear, mCurrentMonth, mCurrentDay, 0, 0, 0)
                + GreeApplaction.mTimeDiff;
        long endTime = CommonUtil.changeDataToMill(mCurrentYear, mCurrentMonth, mCurrentDay, 23, 59, 59)
                + GreeApplaction.mTimeDiff;
        mSpMiniHistoryStatusParamEntity.setTimestart(toDate(CommonUtil.getYearByMill(startTime), CommonUtil.getMonthByMill(startTime), CommonUtil.getDayByMill(startTime),
                CommonUtil.getHourByMill(startTime), CommonUtil.getMinByMill(startTime), CommonUtil.getSecondByMill(startTime)));
        mSpMiniHistoryStatusParamEntity.setTimeend(toDate(CommonUtil.getYearByMill(endTime), CommonUtil.getMonthByMill(endTime), CommonUtil.getDayByMill(endTime),
                CommonUtil.getHourByMill(endTime), CommonUtil.getMinByMill(endTime), CommonUtil.getSecondByMill(endTime)));
        mSpMiniHistoryStatusParamEntity.setMac(mControldDevice.getMac());
        new QueryHistoryInfoTask().execute(mSpMiniHistoryStatusParamEntity);
    }


    private class HistoryStateListAdapter extends BaseAdapter {

        public HistoryStateListAdapter() {
        }

        @Override
        public int getCount() {
            return mSpMiniHistoryInfoList.size();
        }

        @Override
        public SpMiniHistoryStatusInfoEntity getItem(int position) {
            return mSpMiniHistoryInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled through the ViewHolder stored in the tag, so every branch below
            // must reset each field it touches.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.s1_sensor_history_list_item_layout, null);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.time_view);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.date_view);
                viewHolder.sepUpLine = (TextView) convertView.findViewById(R.id.sep_up_line);
                viewHolder.sensorIcon = (ImageView) convertView.findViewById(R.id.sensor_icon);
                viewHolder.sensorState = (TextView) convertView.findViewById(R.id.state_view);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            // Position 0 holds the null placeholder added in onPostExecute, so that row has all
            // its texts blanked, its icon cleared and its separator hidden.
            SpMiniHistoryStatusInfoEntity infoEntity = getItem(position);
            if(getItem(position) == null){
                viewHolder.timeView.setText("");
                viewHolder.dateView.setText("");
                viewHolder.sepUpLine.setVisibility(View.GONE);
                viewHolder.sensorIcon.setImageResource(0);
                viewHolder.sensorState.setText("");
            }else{
                // The shown time is the server time minus mTimeDiff, while the date text is the
                // date part of the server string, taken without the shift.
                long time = toMill(infoEntity.getTime());
                viewHolder.timeView.setText(CommonUtil.toTime(CommonUtil.getHourByMill(time), CommonUtil.getMinByMill(time), CommonUtil.getSecondByMill(time)));
                viewHolder.dateView.setText(infoEntity.getTime().split(" ")[0]);
                viewHolder.sepUpLine.setVisibility(View.VISIBLE);

                int dif;
                // The duration is the gap in seconds of day up to the next row. Example: this row
                // at 08:00:00 (28800) and the next at 09:30:00 (34200) give 5400, shown as
                // 01:30:00.
                if(position < mSpMiniHistoryInfoList.size() - 1){
                    long time1 = toMill(mSpMiniHistoryInfoList.get(position + 1).getTime());
                    dif = toSecond(CommonUtil.getHourByMill(time1), CommonUtil.getMinByMill(time1), CommonUtil.getSecondByMill(time1)) - toSecond(CommonUtil.getHourByMill(time), CommonUtil.getMinByMill(time), CommonUtil.getSecondByMill(time));
                }else{
                    // The last row runs to 23:59:59 (86399): a row at 22:00:00 (79200) gives 7199,
                    // shown as 01:59:59.
                    dif = 86399 - toSecond(CommonUtil.getHourByMill(time), CommonUtil.getMinByMill(time), CommonUtil.getSecondByMill(time));
                }

                // A task value of "1" shows the on icon and text; any other value shows off. A
                // null task throws here.
                if(infoEntity.getTask().equals("1")){
                    viewHolder.sensorIcon.setImageResource(R.drawable.spmini_light_history_on);
                    viewHolder.sensorState.setText(getString(R.string.switch_on) + "  " + toTime(dif));
                }else{
                    viewHolder.sensorIcon.setImageResource(R.drawable.spmini_light_history_off);
                    viewHolder.sensorState.setText(getString(R.string.switch_off) + "  " +  toTime(dif));
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView timeView;
            TextView dateView;
            TextView sepUpLine;
            ImageView sensorIcon;
            TextView sensorState;
        }
    }


    // 查询操作记录
    class QueryHistoryInfoTask extends AsyncTask<SpMiniHistoryStatusParamEntity, Void, SpMiniHistoryStatusResultEntity> {

        /**
         * Each task creates its own dialog in onPreExecute and dismisses it in onPostExecute, both
         * on the UI thread.
         */
        private MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(SpMiniV2HistoryActivity.this);
            myProgressDialog.setTitle(R.string.querying);
            myProgressDialog.show();
        }

        @Override
        protected SpMiniHistoryStatusResultEntity doInBackground(SpMiniHistoryStatusParamEntity... params) {

            // Runs off the UI thread with only the first parameter and also stores the reply in
            // mSpMiniHistoryStatusResultEntity.
            mSpMiniHistoryStatusResultEntity = mBLHttpGetAccessor.execute(
                    SP_MINI_HISTORY_STATUS_URL,
                    params[0], null, SpMiniHistoryStatusResultEntity.class);
            return mSpMiniHistoryStatusResultEntity;
        }

        @Override
        protected void onPostExecute(SpMiniHistoryStatusResultEntity result) {

            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // A null result or any code other than 200 leaves the views as they were, apart from
            // the dismissed dialog.
            if (result != null) {
                if (result.getCode() == 200) {
                    // An empty or missing list hides the list view and shows the no-data text;
                    // only a later non-empty reply shows the list again.
                    if(result.getList() == null || result.getList().isEmpty()){
                        mHistoryListView.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                    }else{
                        mNoDataView.setVisibility(View.GONE);
                        mHistoryListView.setVisibility(View.VISIBLE);
                        mSpMiniHistoryInfoList.clear();
                        // The leading null becomes a blank first row in getView and moves the
                        // server entries to positions 1 onward.
                        mSpMiniHistoryInfoList.add(null);
                        mSpMiniHistoryInfoList.addAll(result.getList());
                        mHistoryStateListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
