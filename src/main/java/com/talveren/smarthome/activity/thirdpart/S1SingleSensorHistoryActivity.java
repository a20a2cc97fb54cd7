/*
 * Shows the stored state history of one S1 sensor for a single chosen day, split into two
 * ViewPager pages that each query the history service with a different message type, "main" or
 * "more". Selecting a date or switching pages starts a GetHistoryInfoTask, which builds a query
 * for that day, sends it through BLAesHttpAccessor and refills the one shared record list. Both
 * pages' ListViews use the same HistoryStateListAdapter over that list, so only the page current
 * when a task finishes has its list or no-data view updated. onCreate must inflate the pages
 * before looking up views, and attach listeners before the first query.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.BLAesHttpAccessor;
import com.talveren.common.protocol.util.DataParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.S1BaseHeaderEntity;
import com.talveren.smarthome.entity.S1GetHistoryStausParamEntity;
import com.talveren.smarthome.entity.S1GetSingleHistoryStausResultEntity;
import com.talveren.smarthome.entity.S1SensorHistoryInfoEntity;
import com.talveren.smarthome.entity.S1SingleSensorHistoryInfoResultEntity;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Expects the sensor as a serializable S1SensorInfo under "INTENT_ACTION", which is read without a
 * null check while choosing the icon.
 */
public class S1SingleSensorHistoryActivity extends TitleActivity {
    private TextView mDateView; // 选择日期
    private TextView mHintView; // 历史日志提示栏
    private TextView mMoreView; // 更多提示栏
    private TextView mLeftBlueView; // 左侧提示线
    private TextView mRightBlueView; // 右侧提示线
    private ViewPager mHistoryInfoPager; // 日志页面
    /**
     * Holds exactly two pages: index 0 is the main history page and index 1 is the "more" page,
     * matching mPosition and the adapter order.
     */
    private List<View> mHistoryInfoViewList = new ArrayList<View>();
    private boolean isSelectMore = false; // 判断历史日志和更多日志
    private View mBaseHistoryInfoView; // 历史日志界面
    private View mMoreHistoryInfoView; // 历史日志更多提示信息界面
    private ListView mBaseHistoryListView; // 日志状态列表
    private ListView mMoreHistoryListView; // 更多日志列表
    private TextView mBaseNoDataView; // 暂无数据
    private TextView mMoreNoDataView; // 暂无数据
    
    private S1SensorInfo mS1SensorInfo; // 传感器信息对象
    /**
     * Drawable id shown in every record row; it stays 0 when the product id matches none of the
     * listed values.
     */
    private int sensorIcon;

    /**
     * Updated only by onPageSelected, and read both to choose which query a new date triggers and,
     * when a task finishes, which page's views to update.
     */
    private int mPosition; // 获取当前page
    private int mCurrentYear; // 当前年
    private int mCurrentMonth; // 当前月
    private int mCurrentDay; // 当前天

    private int mSelectYear; // 选择的年
    private int mSelectMonth; // 选择的月
    private int mSelectDay; // 选择天
    
    private HistoryStateListAdapter mHistoryStateListAdapter;

    /**
     * Shared by both pages; each finished task clears it, so it only ever holds the result of the
     * latest completed query, with a null at index 0 when not empty.
     */
    private List<S1SensorHistoryInfoEntity> mS1SensorHistoryInfoList = new ArrayList<S1SensorHistoryInfoEntity>();

    /**
     * Passed unchanged as the msgtype request parameter, so these strings are what the service
     * sees.
     */
    private final String TYPE_MAIN = "main";
    private final String TYPE_MORE = "more";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s1_single_sensor_history_layout);
        setBackVisible();
        
        setTitle(R.string.place_be_used, R.color.white);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        
        // Today's date is read as three separate calls to the current time, and the selected date
        // starts as today.
        mCurrentYear = CommonUtil.getYearByMill(System.currentTimeMillis());
        mCurrentMonth = CommonUtil.getMonthByMill(System.currentTimeMillis());
        mCurrentDay = CommonUtil.getDayByMill(System.currentTimeMillis());
        
        mSelectYear = mCurrentYear;
        mSelectMonth = mCurrentMonth;
        mSelectDay = mCurrentDay;
        
        
        // The product id picks the row icon: 49 gives the door drawable, 33 or 35 the infrared
        // drawable, 81 the smoke drawable and 145 the remote drawable.
        mS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");
        
        // 根据产品 ID 选择传感器图标
        if (mS1SensorInfo.getProduct_id() == 49L) {
            sensorIcon = R.drawable.s1_sensor_door;
        } else if (mS1SensorInfo.getProduct_id() == 33L
                || mS1SensorInfo.getProduct_id() == 35L) {
            sensorIcon = R.drawable.s1_sensor_infrared;
        } else if (mS1SensorInfo.getProduct_id() == 81L) {
            sensorIcon = R.drawable.s1_sensor_smoke;
        } else if (mS1SensorInfo.getProduct_id() == 145L) {
            sensorIcon = R.drawable.s1_sensor_remote;
        }
        
        // Order matters: findView looks up list and no-data views inside the pages inflated here,
        // and setListener needs the views findView assigns.
        initHistoryInfoView();
        findView();
        
        setListener();
        mHistoryInfoPager.setAdapter(new SourceInfoPagerAdapter(mHistoryInfoViewList));
        init();
        
        // One adapter instance serves both ListViews, so a data change redraws whichever list is
        // attached and visible.
        mHistoryStateListAdapter = new HistoryStateListAdapter();
        mBaseHistoryListView.setAdapter(mHistoryStateListAdapter);
        mMoreHistoryListView.setAdapter(mHistoryStateListAdapter);
        
        getMainHistoryState();
    }
    
    private void initHistoryInfoView() {
        // Both pages inflate the same layout, so each has its own sub_sensor_listview and
        // no_data_view under identical ids.
        mBaseHistoryInfoView = this.getLayoutInflater().inflate(R.layout.s1_sensor_history_layout, null);
        mMoreHistoryInfoView = this.getLayoutInflater().inflate(R.layout.s1_sensor_history_layout, null);
        mHistoryInfoViewList.add(mBaseHistoryInfoView);        
        mHistoryInfoViewList.add(mMoreHistoryInfoView);
    }
    
    private void findView() {
        mDateView = (TextView) findViewById(R.id.date_view);
        mHintView = (TextView) findViewById(R.id.select_hint);
        mMoreView = (TextView) findViewById(R.id.more_history);
        mLeftBlueView = (TextView) findViewById(R.id.left_blue_line);
        mRightBlueView = (TextView) findViewById(R.id.right_blue_line);
        mHistoryInfoPager = (ViewPager) findViewById(R.id.history_info_pager);
        
        mBaseHistoryListView = (ListView) mBaseHistoryInfoView.findViewById(R.id.sub_sensor_listview);
        mMoreHistoryListView = (ListView) mMoreHistoryInfoView.findViewById(R.id.sub_sensor_listview);
        mBaseNoDataView = (TextView) mBaseHistoryInfoView.findViewById(R.id.no_data_view);
        mMoreNoDataView = (TextView) mMoreHistoryInfoView.findViewById(R.id.no_data_view);
    }
    
    private void init() {
        // Zero-pads the year to four digits and month and day to two, joined by dots;
        // onActivityResult calls init again to redraw it and the title.
        mDateView.setText(String.format("%04d.%02d.%02d", mSelectYear, mSelectMonth, mSelectDay));
        mHintView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_blue));
        mHintView.setText(R.string.history_state);
        if (mS1SensorInfo != null) {
            try {
                // The sensor name arrives as bytes and is decoded as UTF-8; on failure the title
                // keeps its placeholder string.
                setTitle(new String(mS1SensorInfo.getName(), "utf-8"), R.color.white);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    
    private void setListener() {
        mDateView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The picker is given the stored month minus one, and the month its callback
                // returns is stored and shown without adjustment.
                BLTimerAlert.showDateAlert(S1SingleSensorHistoryActivity.this, mSelectYear, mSelectMonth - 1, mSelectDay, new BLTimerAlert.OnDateAlertClick() {
                    @Override
                    public void onClick(int year, int month, int day) {
                        mSelectYear = year;
                        mSelectMonth = month;
                        mSelectDay = day;
                        
                        mDateView.setText(String.format("%04d.%02d.%02d", year, month, day));
                        // A new date reloads only the page currently shown; the other page
                        // refreshes when it is selected again.
                        if (mPosition == 0) {
                            getMainHistoryState();
                        } else {
                            getMoreHistoryState();
                        }
                    }
                });               
            }
        }); 
        
        mHintView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Changing the page fires onPageSelected, which restyles the tab bar and starts
                // the query, so these taps need no fetch of their own.
                mHistoryInfoPager.setCurrentItem(0);
            }
        });
        
        mMoreView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mHistoryInfoPager.setCurrentItem(1);
            }
        });
        
        mHistoryInfoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change starts a new query even when returning to a page shown before;
                // nothing is cached per page.
                mPosition = position;
                
                if (position == 0) {
                    mHintView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_blue));
                    mMoreView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_gray));
                    mLeftBlueView.setVisibility(View.VISIBLE);
                    mRightBlueView.setVisibility(View.INVISIBLE);
                    getMainHistoryState();
                } else {
                    mMoreView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_blue));
                    mHintView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_gray));
                    mLeftBlueView.setVisibility(View.INVISIBLE);
                    mRightBlueView.setVisibility(View.VISIBLE);
                    getMoreHistoryState();
                }
            }
        });
        
        setRightButtonOnClick(R.string.more_set, R.color.black, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", mS1SensorInfo);
                intent.setClass(S1SingleSensorHistoryActivity.this, S1SensorInfoActivity.class);
                // Request code 1 is the only code onActivityResult reads a returned sensor for.
                startActivityForResult(intent, 1);
            }
        });
    }
    
    private void getMainHistoryState() {
        // Each call runs a fresh AsyncTask, since an AsyncTask instance can execute only once.
        new GetHistoryInfoTask().execute(TYPE_MAIN);
    }
    
    private void getMoreHistoryState() {
        new GetHistoryInfoTask().execute(TYPE_MORE);
    }
    
    // 将非空字段拼接为 name=value&... 形式的参数串
    private String getParamString(S1GetHistoryStausParamEntity s1GetHistoryStausParam) {
        // Appends each non-null field as name=value& in the order DataParseUtil.getFields returns
        // them; if reflection throws, appending stops and the text built so far is kept.
        StringBuffer resultBuffer = new StringBuffer();
        try {
            List<Field> heaFields = DataParseUtil.getFields(s1GetHistoryStausParam.getClass(), Object.class);
            for(Field field : heaFields){
                field.setAccessible(true);
                if(null != field.get(s1GetHistoryStausParam)){
                    resultBuffer.append(field.getName());
                    resultBuffer.append("=");
                    resultBuffer.append(field.get(s1GetHistoryStausParam));
                    resultBuffer.append("&");
                }
            }
        }catch (Exception e) {
        }
        // Drops the trailing '&', so fields timestart and mac yield "timestart=…&mac=…" with no
        // separator after the last value.
        return resultBuffer.substring(0,resultBuffer.length()-1).toString();
    }
    
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text from the service into milliseconds by splitting on the
     * space, then on '-' and ':'.
     */
    private long toMill(String timeString) {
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
        
        // Subtracts GreeApplaction.mTimeDiff, reversing the offset doInBackground adds when
        // building the query range, so rows show times on the same basis as the selected date.
        return CommonUtil.changeDataToMill(year, month, day, hour, min, sec) - GreeApplaction.mTimeDiff;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reruns init, which redraws the selected date and refreshes the title from
        // mS1SensorInfo.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // A result for any other request code keeps the current sensor but still reruns
                // init.
                mS1SensorInfo = (S1SensorInfo)data.getSerializableExtra("INTENT_ACTION");
            }
            init();
        }
    }
    
    /**
     * Pages are the prebuilt views themselves, so instantiateItem returns the view as the page key
     * and isViewFromObject compares by identity.
     */
    class SourceInfoPagerAdapter extends PagerAdapter {
        private List<View> mListViews;
        
        public SourceInfoPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the view at index 0 of the container; destroyItem removes the same view so it
            // can be added again later.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }
        
        @Override
        public int getCount() {
            return mListViews.size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    
    /**
     * Runs one history query: shows a progress dialog, performs the network call off the main
     * thread and fills the shared list on the main thread.
     */
    private class GetHistoryInfoTask extends AsyncTask<String, Void, S1GetSingleHistoryStausResultEntity> {
        private MyProgressDialog myProgressDialog;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created per task and dismissed in onPostExecute, so overlapping tasks
            // each show and close their own dialog.
            myProgressDialog = MyProgressDialog.createDialog(S1SingleSensorHistoryActivity.this);
            myProgressDialog.setTitle(R.string.querying);
            myProgressDialog.show();
        }
        
        @Override
        protected S1GetSingleHistoryStausResultEntity doInBackground(String... params) {
            S1BaseHeaderEntity s1BaseHeader = new S1BaseHeaderEntity();
            S1GetHistoryStausParamEntity s1GetHistoryStausParam = new S1GetHistoryStausParamEntity();
            
            // The range covers 00:00:00 through 23:59:59 of the selected day, shifted by
            // mTimeDiff, then reformatted by toDate into "yyyy-MM-dd HH:mm:ss" text.
            long startTime = CommonUtil.changeDataToMill(mSelectYear, mSelectMonth, mSelectDay, 0, 0, 0) + GreeApplaction.mTimeDiff;
            long endTime = CommonUtil.changeDataToMill(mSelectYear, mSelectMonth, mSelectDay, 23, 59, 59) + GreeApplaction.mTimeDiff;
            s1GetHistoryStausParam.setTimestart(toDate(CommonUtil.getYearByMill(startTime), CommonUtil.getMonthByMill(startTime), CommonUtil.getDayByMill(startTime), 
                    CommonUtil.getHourByMill(startTime), CommonUtil.getMinByMill(startTime), CommonUtil.getSecondByMill(startTime)));
            s1GetHistoryStausParam.setTimeend(toDate(CommonUtil.getYearByMill(endTime), CommonUtil.getMonthByMill(endTime), CommonUtil.getDayByMill(endTime), 
                    CommonUtil.getHourByMill(endTime), CommonUtil.getMinByMill(endTime), CommonUtil.getSecondByMill(endTime)));
            // Sensor ids are sent as their decimal text, and the MAC comes from the global control
            // device, cast to ManageDeviceEntity.
            s1GetHistoryStausParam.setDevice_id(String.valueOf(mS1SensorInfo.getDevice_id()));
            s1GetHistoryStausParam.setProduct_id(String.valueOf(mS1SensorInfo.getProduct_id()));
            s1GetHistoryStausParam.setVendor_id(String.valueOf(mS1SensorInfo.getVendor_id()));
            s1GetHistoryStausParam.setMac(((ManageDeviceEntity)GreeApplaction.mControlDevice).getMac());
            // params[0] is TYPE_MAIN or TYPE_MORE, the only difference between the two pages'
            // queries.
            s1GetHistoryStausParam.setMsgtype(params[0]);
            
            BLAesHttpAccessor mBlAesHttpAccessor = new BLAesHttpAccessor(S1SingleSensorHistoryActivity.this);
            // The request header entity is sent with all fields at their defaults, and the
            // response is parsed into S1GetSingleHistoryStausResultEntity.
            return mBlAesHttpAccessor.execute(CommonUtil.getDistrictUrl("http://%1$s-clouddb.ibroadlink.com/sensor/history/query"), s1BaseHeader, getParamString(s1GetHistoryStausParam), S1GetSingleHistoryStausResultEntity.class);
        }
        
        @Override
        protected void onPostExecute(S1GetSingleHistoryStausResultEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            
            // Clearing before checking the result means a failed or empty query also leaves the
            // shown list empty.
            mS1SensorHistoryInfoList.clear();
            mHistoryStateListAdapter.notifyDataSetChanged();
            
            // A null result or any other code only shows the network error toast; the list stays
            // cleared and no no-data view is shown.
            if (result != null && result.getCode() == 200) { // 200表示成功
                if (result.getList() != null) {
                    for (S1SingleSensorHistoryInfoResultEntity s1SingleSensorHistoryInfoResult : result.getList()) {
                        S1SensorHistoryInfoEntity s1SensorHistoryInfo = new S1SensorHistoryInfoEntity();
                        s1SensorHistoryInfo.setTime(s1SingleSensorHistoryInfoResult.getTime());
                        s1SensorHistoryInfo.setValue(s1SingleSensorHistoryInfoResult.getValue());
                        mS1SensorHistoryInfoList.add(s1SensorHistoryInfo);
                    }
                    // mPosition is read now, at completion, so a page change during the query
                    // sends these results to the page now shown.
                    if (mPosition == 1) {
                        if (!mS1SensorHistoryInfoList.isEmpty()) {
                            // The leading null becomes a blank first row with its separator line
                            // hidden, and is added only when at least one record exists.
                            mS1SensorHistoryInfoList.add(0, null);
                            mMoreNoDataView.setVisibility(View.GONE);
                            mMoreHistoryListView.setVisibility(View.VISIBLE);
                        } else {
                            mMoreHistoryListView.setVisibility(View.GONE);
                            mMoreNoDataView.setVisibility(View.VISIBLE);
                        }
                        
                    } else {
                        if (!mS1SensorHistoryInfoList.isEmpty()) {
                            mS1SensorHistoryInfoList.add(0, null);
                            mBaseNoDataView.setVisibility(View.GONE);
                            mBaseHistoryListView.setVisibility(View.VISIBLE);
                        } else {
                            mBaseHistoryListView.setVisibility(View.GONE);
                            mBaseNoDataView.setVisibility(View.VISIBLE);
                        }
                        
                    }
                    
                    mHistoryStateListAdapter.notifyDataSetChanged();
                } else {
                    // A successful response with no list is handled like an empty list: the
                    // no-data view replaces the current page's list.
                    if (mPosition == 1) {
                        mMoreHistoryListView.setVisibility(View.GONE);
                        mMoreNoDataView.setVisibility(View.VISIBLE);
                    } else {
                        mBaseHistoryListView.setVisibility(View.GONE);
                        mBaseNoDataView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                CommonUtil.toastShow(S1SingleSensorHistoryActivity.this, R.string.err_network);
            }
        }
    }
    
    /**
     * Builds the "yyyy-MM-dd HH:mm:ss" form that toMill parses, zero-padding each part.
     */
    private String toDate(int year, int month, int day, int hour, int min, int sec) {
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, min, sec);
    }
    
    /**
     * Reads the outer mS1SensorHistoryInfoList directly, so it holds no data of its own and each
     * change to that list must be followed by notifyDataSetChanged.
     */
    private class HistoryStateListAdapter extends BaseAdapter {
        public HistoryStateListAdapter() {
            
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled through a ViewHolder stored as the view tag, so each branch below
            // must set every field to avoid stale content.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = S1SingleSensorHistoryActivity.this.getLayoutInflater().inflate(R.layout.s1_sensor_history_list_item_layout, null); 
                viewHolder.timeView = (TextView)convertView.findViewById(R.id.time_view);
                viewHolder.dateView = (TextView)convertView.findViewById(R.id.date_view);
                viewHolder.sepUpLine = (TextView)convertView.findViewById(R.id.sep_up_line);
                viewHolder.sensorIcon = (ImageView)convertView.findViewById(R.id.sensor_icon);
                viewHolder.sensorState = (TextView)convertView.findViewById(R.id.state_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            
            // The null placeholder clears every text, removes the icon and hides the separator, so
            // a recycled record row shows no leftover values.
            if (getItem(position) == null) {
                viewHolder.timeView.setText("");
                viewHolder.dateView.setText("");
                viewHolder.sepUpLine.setVisibility(View.GONE);
                viewHolder.sensorIcon.setImageResource(0);
                viewHolder.sensorState.setText("");
            } else {
                // The time column comes from the record's own timestamp, adjusted by toMill.
                long time = toMill(getItem(position).getTime());
                
                viewHolder.timeView.setText(CommonUtil.toTime(CommonUtil.getHourByMill(time), CommonUtil.getMinByMill(time), CommonUtil.getSecondByMill(time)));
                // The date column always shows the selected date rather than the date parsed from
                // the record.
                viewHolder.dateView.setText(String.format("%04d-%02d-%02d", mSelectYear, mSelectMonth, mSelectDay));
                viewHolder.sepUpLine.setVisibility(View.VISIBLE);
                viewHolder.sensorIcon.setImageResource(sensorIcon);
                viewHolder.sensorState.setText(getItem(position).getValue());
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
}
