/*
 * Lists, toggles and deletes the alarms stored on the device held in
 * GreeApplaction.mControlDevice, talking to it through one JSONScoketAccessor. On creation a
 * background task sends the phone's time to the device once, and every onResume queries the alarms
 * again, parsing each encoded string into an M1AlarmInfoEntity. Deletes and enable toggles build a
 * changed copy of the list, encode it with setAlarm and swap it into the shown list only when the
 * device answers with code 200. Adding or editing goes to M1AlarmSetActivity with the whole list
 * and a slot index, and the reload on resume picks up the result.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.entity.HttpBaseResultEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONScoketAccessor;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.M1AlarmInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.M1QueryAlarmParamEntity;
import com.talveren.smarthome.entity.M1QueryAlarmResultEntity;
import com.talveren.smarthome.entity.M1SetAlarmTimeParamEntity;
import com.talveren.smarthome.view.BLAlert;

import java.util.ArrayList;
import java.util.List;

public class M1AlarmListActivity extends TitleActivity {
    private ListView mAlarmListView;
    private AlarmAdapter mAlarmAdapter;
    /**
     * Shared by the adapter and every listener: the query refills it in place, a successful save
     * replaces the reference, and the adapter reads the field directly, so each change is followed
     * by notifyDataSetChanged.
     */
    private List<M1AlarmInfoEntity> mM1AlarmInfoEntityList = new ArrayList<M1AlarmInfoEntity>();
    private LinearLayout mHintLayout;
    private JSONScoketAccessor mJsonScoketAccessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1_alarm_list_layout);
        setTitle(R.string.alarm);
        setBackVisible(R.drawable.m1_back, R.color.m1_orange);
        titleSytleWhite();
        // The one accessor built here carries the time sync, the query and every save.
        mJsonScoketAccessor = new JSONScoketAccessor(this, GreeCommonApplication.mBlNetworkUnit);
        findView();
        setListener();
        mAlarmAdapter = new AlarmAdapter();
        mAlarmListView.setAdapter(mAlarmAdapter);
        // The time sync runs once per creation, while the alarm query runs on every resume.
        new SetAlermTimeTask().execute();
    }

    private void findView() {
        mHintLayout = (LinearLayout) findViewById(R.id.alarm_hint_layout);
        mAlarmListView = (ListView) findViewById(R.id.list_alarm);
    }

    private void setListener() {
        setRightImageButtonOnClick(R.drawable.m1_add, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // At most ten alarms. INTENT_TYPE carries the current size, which is the index of
                // the new slot: with three alarms it is 3.
                if (mM1AlarmInfoEntityList.size() < 10) {
                    Intent intent = new Intent();
                    // The cast depends on the field holding an ArrayList, which is what it starts
                    // as and what every caller in this class passes to setAlarmList.
                    intent.putParcelableArrayListExtra("INTENT_LIST", (ArrayList<? extends Parcelable>) mM1AlarmInfoEntityList);
                    intent.putExtra("INTENT_TYPE", mM1AlarmInfoEntityList.size());
                    intent.setClass(M1AlarmListActivity.this, M1AlarmSetActivity.class);
                    startActivity(intent);
                } else {
                    CommonUtil.toastShow(M1AlarmListActivity.this, R.string.m1_max_alram_length);
                }
            }
        });
        mAlarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("INTENT_LIST", (ArrayList<? extends Parcelable>) mM1AlarmInfoEntityList);
                // Unlike the add button, this also sends INTENT_ACTION with the tapped entity, so
                // the set screen gets an existing alarm and its index.
                intent.putExtra("INTENT_TYPE", position);
                intent.putExtra("INTENT_ACTION", (Parcelable) mM1AlarmInfoEntityList.get(position));
                intent.setClass(M1AlarmListActivity.this, M1AlarmSetActivity.class);
                startActivity(intent);
            }
        });
        mAlarmListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                BLAlert.showAlert(M1AlarmListActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 0) { // delete
                            // Deleting from a copy leaves the shown list unchanged unless
                            // setAlarmList's save succeeds.
                            List<M1AlarmInfoEntity> mAlarmInfoList = new ArrayList<M1AlarmInfoEntity>();
                            mAlarmInfoList.addAll(mM1AlarmInfoEntityList);
                            mAlarmInfoList.remove(position);
                            setAlarmList(mAlarmInfoList);
                        }
                    }
                });
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here also refreshes the list after returning from M1AlarmSetActivity.
        queryAlarmList();
    }

    private void queryAlarmList() {
        mJsonScoketAccessor.execute((ManageDeviceEntity) GreeApplaction.mControlDevice, new M1QueryAlarmParamEntity(),
                M1QueryAlarmResultEntity.class, new JSONScoketAccessor.AccessListener() {
                    @Override
                    public <T> void complete(T resultObject) {
                        M1QueryAlarmResultEntity queryResult = (M1QueryAlarmResultEntity) resultObject;
                        // A null result keeps the old entries but still refreshes the hint and the
                        // list.
                        if (queryResult != null) {
                            mM1AlarmInfoEntityList.clear();
                            // Each entry: enable-hour:min-hexWeekMask-url[-mode]
                            for (String itemAlarm : queryResult.getMap()) {
                                // "NONE" marks an empty slot and yields no entry.
                                if (!"NONE".equals(itemAlarm)) {
                                    M1AlarmInfoEntity data = new M1AlarmInfoEntity();
                                    String[] splitString = itemAlarm.split("-");
                                    data.setEnable(Integer.parseInt(splitString[0]));
                                    String[] time = splitString[1].split(":");
                                    data.setHour(Integer.parseInt(time[0]));
                                    data.setMin(Integer.parseInt(time[1]));
                                    // The mask is hex: "83" gives 0x83, whose bits 0 and 1 set
                                    // weeks[0] and weeks[1], and bit 7 becomes the recycle flag on
                                    // the line below. A full entry "1-7:30-83-" followed by a url
                                    // is enabled, at 7:30, with no mode.
                                    int week = Integer.parseInt(splitString[2],16);
                                    int[] weeks = new int[7];
                                    for (int day = 0; day < 7; day++) {
                                        if (((week >> day) & 0x01) == 1) {
                                            weeks[day] = 1;
                                        }
                                    }
                                    data.setWeeks(weeks);
                                    data.setRecycle((week >> 7) & 0x01);
                                    data.setUrl(splitString[3]);
                                    // The mode field is optional here, so entries without it keep
                                    // the entity's default mode.
                                    if (splitString.length > 4) {
                                        data.setMode(Integer.parseInt(splitString[4]));
                                    }
                                    mM1AlarmInfoEntityList.add(data);
                                }
                            }
                        }
                        refreshView();
                        mAlarmAdapter.notifyDataSetChanged();
                    }
                });
    }

    public void setAlarmList(final List<M1AlarmInfoEntity> list) {
        // Shows a saving message while the request runs.
        mJsonScoketAccessor.setProgressDialogMessage(R.string.saving);
        mJsonScoketAccessor.execute((ManageDeviceEntity) GreeApplaction.mControlDevice, setAlarm(list),
                HttpBaseResultEntity.class, new JSONScoketAccessor.AccessListener() {
                    @Override
                    public <T> void complete(T resultObject) {
                        HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;
                        // Only code 200 commits the list; any other code or a null result keeps
                        // the old list on screen.
                        if (result != null && result.getCode() == 200) {
                            // Takes over the caller's list itself, not a copy, so later edits are
                            // made on fresh copies of it.
                            mM1AlarmInfoEntityList = list;
                            refreshView();
                            mAlarmAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void refreshView() {
        // The hint layout is shown only when there are no alarms.
        if (mM1AlarmInfoEntityList.isEmpty()) {
            mHintLayout.setVisibility(View.VISIBLE);
        } else {
            mHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置定时命令
     */
    public static M1QueryAlarmResultEntity setAlarm(List<M1AlarmInfoEntity> listAlarm) {
        // Builds the "alarm-setting" request as the reverse of the query parsing, one string per
        // alarm in list order.
        M1QueryAlarmResultEntity result = new M1QueryAlarmResultEntity();
        result.setCommand("alarm-setting");
        String[] map = new String[listAlarm.size()];
        for (int i = 0; i < listAlarm.size(); i++) {
            M1AlarmInfoEntity data = listAlarm.get(i);
            StringBuffer sb = new StringBuffer();
            sb.append(data.getEnable()).append("-");
            // Hour and minute are written unpadded, so 7:05 is sent as "7:5".
            sb.append(data.getHour()).append(":").append(data.getMin()).append("-");
            int repeat = 0;
            int week = 0;
            // Days 0 to 6 go into bits 0 to 6, and bit 7 is set whenever any day is chosen, so the
            // entity's recycle value is not used here. For weeks {1,0,1,0,0,0,0}: week = 0b101 =
            // 5, repeat = 1, giving 0x85 and the text "85". No days chosen gives "0".
            for (int j = 0; j < 7; j++) {
                if (data.getWeeks()[j] == 1) {
                    week |= 1 << j;
                    repeat = 1;
                }
            }
            sb.append(Integer.toHexString((repeat << 7) | week)).append("-");
            sb.append(data.getUrl()).append("-");
            // The mode is always appended, so every string sent has five fields, even if the query
            // returned four.
            sb.append(data.getMode());
            map[i] = sb.toString();
        }
        result.setMap(map);
        return result;
    }

    /**
     * Sends the phone's weekday and time to the device off the main thread and ignores the reply,
     * because the listener is null.
     */
    class SetAlermTimeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            M1SetAlarmTimeParamEntity setTimeParam = new M1SetAlarmTimeParamEntity();
            setTimeParam.setCommand("set-time");
            // %2d pads with a space, not a zero, so 9 seconds is written as " 9".
            setTimeParam.setValue(String.format("%d:%2d:%2d:%2d", CommonUtil.getWeekByDate(), CommonUtil.getPhoneHour(), CommonUtil
                    .getPhoneMin(), CommonUtil.getPhoneSeconds()));
            return mJsonScoketAccessor.access((ManageDeviceEntity) GreeApplaction.mControlDevice, setTimeParam, null);
        }
    }

    class AlarmAdapter extends BaseAdapter {
        /**
         * Loaded once per adapter. Week names are indexed by day number 0 to 6, and source names
         * share their indexes with M1ConstatEntity.SOURCE_ARRAY.
         */
        String[] mWeekArray = getResources().getStringArray(R.array.m1_week_array);
        String[] mSoureNameArray = getResources().getStringArray(R.array.m1_source_array);

        @Override
        public int getCount() {
            return mM1AlarmInfoEntityList.size();
        }

        @Override
        public Object getItem(int position) {
            return mM1AlarmInfoEntityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard view reuse: the holder is stored in the row's tag and read back when the
            // list recycles a row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.m1_alarm_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.sourceView = (TextView) convertView.findViewById(R.id.tv_source);
                viewHolder.weekView = (TextView) convertView.findViewById(R.id.tv_week);
                viewHolder.enableView = (ImageView) convertView.findViewById(R.id.btn_enable);
                viewHolder.alarmLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final M1AlarmInfoEntity data = mM1AlarmInfoEntityList.get(position);
            // Builds milliseconds from the stored hour and minute, subtracts
            // GreeApplaction.mTimeDiff, then splits the result back into hour and minute for
            // display.
            long time = CommonUtil.changeDataToMill(data.getHour(), data.getMin()) - GreeApplaction.mTimeDiff;
            viewHolder.timeView.setText(CommonUtil.toTime(CommonUtil.getHourByMill(time), CommonUtil.getMinByMill(time)));
            viewHolder.sourceView.setText(getSoureName(data.getUrl()));
            viewHolder.weekView.setText(getweeks(data.getWeeks()));
            if (data.getEnable() == 1) {
                viewHolder.enableView.setBackgroundResource(R.drawable.switch_on);
                ((TextView) convertView.findViewById(R.id.alarm_enable_word)).setText(R.string.label_alarm_turn_off);
                viewHolder.alarmLayout.setBackgroundResource(R.drawable.list_item_white_selector);
            } else {
                viewHolder.enableView.setBackgroundResource(R.drawable.switch_off);
                ((TextView) convertView.findViewById(R.id.alarm_enable_word)).setText(R.string.label_alarm_turn_on);
                viewHolder.alarmLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
            }
            // The listener is set again on every bind so that it captures this row's position and
            // entity, not those of the row a recycled view last showed.
            viewHolder.enableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<M1AlarmInfoEntity> mAlarmInfoList = new ArrayList<M1AlarmInfoEntity>();
                    mAlarmInfoList.addAll(mM1AlarmInfoEntityList);
                    // Changes a copy so the entity in the shown list stays untouched until the
                    // save succeeds.
                    M1AlarmInfoEntity item = copyAlarm(data);
                    item.setEnable(data.getEnable() == 1 ? 0 : 1);
                    mAlarmInfoList.set(position, item);
                    setAlarmList(mAlarmInfoList);
                }
            });
            return convertView;
        }

        private M1AlarmInfoEntity copyAlarm(M1AlarmInfoEntity data) {
            M1AlarmInfoEntity copy = new M1AlarmInfoEntity();
            copy.setEnable(data.getEnable());
            copy.setHour(data.getHour());
            copy.setMin(data.getMin());
            // The weeks array is cloned so the copy and the original do not share one array.
            copy.setWeeks(data.getWeeks().clone());
            copy.setRecycle(data.getRecycle());
            copy.setUrl(data.getUrl());
            copy.setMode(data.getMode());
            return copy;
        }

        /**
         * Returns the run-once text when no day is set, and the every-day text when every element
         * is 1 and at least one is set. Otherwise it joins the set days' names and cuts the
         * trailing comma, so weeks {1,0,1,0,0,0,0} give the names at indexes 0 and 2, separated by
         * a comma.
         */
        private String getweeks(int[] weeks) {
            StringBuffer weekDay = new StringBuffer();
            boolean all = true;
            for (int i = 0; i < weeks.length; i++) {
                if (weeks[i] == 1) {
                    weekDay.append(mWeekArray[i]).append(",");
                } else {
                    all = false;
                }
            }
            return (TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) : (all ? getString(R.string.every_day) : weekDay.toString()
                    .substring(0, weekDay.toString().lastIndexOf(","))));
        }

        private String getSoureName(String soucre) {
            // A url matching no entry in SOURCE_ARRAY falls back to index 0, so it shows the first
            // source name.
            int postion = 0;
            for (int i = 0; i < M1ConstatEntity.SOURCE_ARRAY.length; i++) {
                if (soucre.equals(M1ConstatEntity.SOURCE_ARRAY[i])) {
                    postion = i;
                    break;
                }
            }
            return mSoureNameArray[postion];
        }

        /**
         * Caches a row's views so findViewById runs only when the row is first inflated.
         */
        private class ViewHolder {
            TextView timeView;
            TextView sourceView;
            TextView weekView;
            ImageView enableView;
            RelativeLayout alarmLayout;
        }
    }
}
