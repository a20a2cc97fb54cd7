/*
 * Lists the alarms stored on the device held in GreeApplaction.mControlDevice and lets the user
 * switch each one on or off. Every resume runs queryAlarmList, which sends a query through the
 * socket accessor made in setContentView, parses each returned string into mM1AlarmInfoList and
 * refreshes AlarmAdapter. Tapping a row's switch changes that shared list in place and sends the
 * whole list back through setAlarm, which writes the same string format the query parses. doing()
 * opens the alarm editing screen.
 */
package com.talveren.smarthome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.net.JSONScoketAccessor;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.M1AlarmSetActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.M1AlarmInfoEntity;
import com.talveren.smarthome.entity.M1QueryAlarmParamEntity;
import com.talveren.smarthome.entity.M1QueryAlarmResultEntity;

import java.util.ArrayList;
import java.util.List;

public class M1AlarmListFragment extends BaseFragment {
    private JSONScoketAccessor mJsonScoketAccessor;
    private ListView mAlarmListView;
    /**
     * Shared by the query callback, the adapter and the switch handler; it starts empty so the
     * adapter reports zero rows until the first reply arrives.
     */
    private List<M1AlarmInfoEntity> mM1AlarmInfoList = new ArrayList<M1AlarmInfoEntity>();
    private AlarmAdapter mAlarmAdapter;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m1_alarm_list_layout, container, false);
        mJsonScoketAccessor = new JSONScoketAccessor(getActivity(), GreeCommonApplication.mBlNetworkUnit);
        findView(view);
        mAlarmAdapter = new AlarmAdapter();
        mAlarmListView.setAdapter(mAlarmAdapter);
        return view;
    }

    private void findView(View view) {
        mAlarmListView = (ListView) view.findViewById(R.id.list_alarm);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying on every resume means changes made in M1AlarmSetActivity appear once the user
        // returns here.
        queryAlarmList();
    }

    private void queryAlarmList() {
        mJsonScoketAccessor.execute((ManageDeviceEntity) GreeApplaction.mControlDevice,
                new M1QueryAlarmParamEntity(), M1QueryAlarmResultEntity.class,
                new JSONScoketAccessor.AccessListener() {
                    @Override
                    public <T> void complete(T resultObject) {
                        M1QueryAlarmResultEntity m1QueryAlarmResult = (M1QueryAlarmResultEntity) resultObject;
                        // On a null result the old rows are kept, but the adapter is still
                        // notified below.
                        if (m1QueryAlarmResult != null) {
                            // Cleared before refilling so repeated resumes do not duplicate rows.
                            mM1AlarmInfoList.clear();
                            for (final String s : m1QueryAlarmResult.getMap()) {
                                if (!"NONE".equals(s)) {
                                    M1AlarmInfoEntity data = new M1AlarmInfoEntity();
                                    // Entries look like "enable-H:M-hexweek-url"; the limit of 4
                                    // keeps any '-' inside the url. Example "1-7:30-83-song" gives
                                    // enable 1, hour 7, minute 30, week 0x83 and url "song". An
                                    // entry with a missing part or a non-numeric field throws
                                    // inside this callback.
                                    String[] splitString = s.split("-", 4);
                                    data.setEnable(Integer.parseInt(splitString[0]));
                                    String[] time = splitString[1].split(":");
                                    data.setHour(Integer.parseInt(time[0]));
                                    data.setMin(Integer.parseInt(time[1]));
                                    // For 0x83 (binary 10000011), weeks becomes [1,1,0,0,0,0,0]
                                    // and recycle is 1.
                                    int week = Integer.parseInt(splitString[2], 16);
                                    // one 0/1 flag per weekday, bit 7 is the repeat flag
                                    int[] weeks = {
                                            week & 0x01,
                                            (week >> 1) & 0x01,
                                            (week >> 2) & 0x01,
                                            (week >> 3) & 0x01,
                                            (week >> 4) & 0x01,
                                            (week >> 5) & 0x01,
                                            (week >> 6) & 0x01
                                    };
                                    data.setWeeks(weeks);
                                    data.setRecycle((week >> 7) & 0x01);
                                    data.setUrl(splitString[3]);
                                    mM1AlarmInfoList.add(data);
                                }
                            }
                        }
                        mAlarmAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Builds the inverse of the parsing above for every list entry, under the command
     * "alarm-setting". Entries skipped as "NONE" during the query are not part of the list, so
     * they are not sent back.
     */
    public static M1QueryAlarmResultEntity setAlarm(List<M1AlarmInfoEntity> listAlarm) {
        M1QueryAlarmResultEntity m1QueryAlarmResult = new M1QueryAlarmResultEntity();
        m1QueryAlarmResult.setCommand("alarm-setting");
        String[] map = new String[listAlarm.size()];
        for (int i = 0; i < listAlarm.size(); i++) {
            M1AlarmInfoEntity data = listAlarm.get(i);
            StringBuffer sb = new StringBuffer();
            sb.append(data.getEnable()).append("-");
            // Hour and minute are not zero-padded, so 7:05 is written as "7:5"; the parser reads
            // it back with Integer.parseInt.
            sb.append(data.getHour()).append(":").append(data.getMin()).append("-");
            int week = 0;
            week += data.getRecycle();
            // Recycle becomes the top bit, then weekday 6 down to 0 is shifted in. With recycle 1
            // and weeks [1,1,0,0,0,0,0], week goes 1, 2, 4, 8, 16, 32, 65, 131, which is written
            // as "83".
            for (int j = 6; j >= 0; j--) {
                week = week << 1;
                week += data.getWeeks()[j];
            }
            sb.append(Integer.toHexString(week)).append("-");
            sb.append(data.getUrl());
            map[i] = sb.toString();
        }
        m1QueryAlarmResult.setMap(map);
        return m1QueryAlarmResult;
    }

    /**
     * Runs when the base fragment calls doing(); it opens the editor with no extras.
     */
    @Override
    public void doing() {
        super.doing();
        Intent intent = new Intent();
        intent.setClass(getActivity(), M1AlarmSetActivity.class);
        startActivity(intent);
    }

    class AlarmAdapter extends BaseAdapter {
        /**
         * Day names are read once, when the adapter is built, and indexed by the same 0 to 6
         * positions as getWeeks().
         */
        String[] weeks = getResources().getStringArray(R.array.week_array);

        @Override
        public int getCount() {
            return mM1AlarmInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mM1AlarmInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Item views are inflated once and reused, with their child views cached in the
            // ViewHolder tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.m1_alarm_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.sourceView = (TextView) convertView.findViewById(R.id.tv_source);
                viewHolder.weekView = (TextView) convertView.findViewById(R.id.tv_week);
                viewHolder.enableView = (ImageView) convertView.findViewById(R.id.btn_enable);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final M1AlarmInfoEntity data = mM1AlarmInfoList.get(position);
            viewHolder.timeView.setText(String.format("%02d:%02d", data.getHour(), data.getMin()));
            viewHolder.sourceView.setText(data.getUrl());
            // Day names are shown only for repeating alarms; a one-off alarm gets an empty label.
            if (data.getRecycle() == 1) {
                viewHolder.weekView.setText(getweeks(data.getWeeks()));
            } else {
                viewHolder.weekView.setText("");
            }
            if (data.getEnable() == 1) {
                viewHolder.enableView.setBackgroundResource(R.drawable.switch_on);
            } else {
                viewHolder.enableView.setBackgroundResource(R.drawable.switch_off);
            }
            // The listener is set again on every bind because a reused view still holds the
            // previous row's listener and entity.
            viewHolder.enableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flip happens locally before the save, and it stays in place whatever the
                    // device does with the request.
                    data.setEnable(data.getEnable() == 1 ? 0 : 1);
                    savaAlarm();
                    mAlarmAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private void savaAlarm() {
            // The result class and listener are null, so no reply is handled here.
            mJsonScoketAccessor.execute((ManageDeviceEntity) GreeApplaction.mControlDevice,
                    setAlarm(mM1AlarmInfoList), null, null);
        }

        /**
         * Joins the names of the set days with commas. Example: [1,0,1,0,0,0,0] gives day 0 and
         * day 2 joined by a comma; no set days gives run_one_time, and all seven set gives
         * every_day.
         */
        private String getweeks(int[] weeks) {
            StringBuffer weekDay = new StringBuffer();
            boolean all = true;
            for (int i = 0; i < weeks.length; i++) {
                if (weeks[i] == 1) {
                    weekDay.append(AlarmAdapter.this.weeks[i]).append(",");
                } else {
                    all = false;
                }
            }
            // The substring drops the trailing comma left by the loop.
            return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) :
                    all ? getString(R.string.every_day) :
                            weekDay.toString().substring(0, weekDay.toString().lastIndexOf(","));
        }

        private class ViewHolder {
            TextView timeView;
            TextView sourceView;
            TextView weekView;
            ImageView enableView;
        }
    }
}
