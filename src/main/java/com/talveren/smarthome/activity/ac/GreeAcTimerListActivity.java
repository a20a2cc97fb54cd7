/*
 * Shows one device's timers in a list and lets the user add, edit, delete and switch each one on
 * or off. The timer data lives in static lists on GreeAcOtherPresenter. mTimerList backs the
 * adapter and supplies the row positions, while mAllTimerList is passed to GreeAcTimerSetActivity
 * and limits additions to ten. onResume clears the presenter's mFinished flag and asks for a fresh
 * query, and onDestroy sets the flag again. A toggle runs EditTimerEnableTask, which sends an
 * encrypted update with the enable value flipped and flips the local entry only when the reply
 * carries 200.
 */
package com.talveren.smarthome.activity.ac;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeSetTimerInfoParamEntity;
import com.talveren.smarthome.entity.GreeTimerCommadInfoEntity;
import com.talveren.smarthome.entity.GreeTimerResultEntity;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.presenter.ac.GreeAcOtherPresenter;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * 内容摘要：定时列表
 */

public class GreeAcTimerListActivity extends TitleActivity implements ICommonView {
    public static String TAG = "GreeAcTimerListActivity";
    private ListView mTimerListView;
    private SubDeviceEntity mSubDevice;
    /**
     * Public and static, this holds the adapter from the latest getTimerAdapter call;
     * EditTimerEnableTask refreshes the list through it.
     */
    public static TimerAdapter mTimerAdapter;
    private GreeAcOtherPresenter acPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_timer_list_layout);
        setTitle(R.string.room_reservation);
        setBackVisible();
        mSubDevice = (SubDeviceEntity) GreeApplaction.mControlDevice;
        findView();
        setTitle(mSubDevice.getSubDeviceName());
        setListener();
        // Must run before setAdapter below, which reads the static field that this call assigns.
        getTimerAdapter();
        acPresenter = new GreeAcOtherPresenter(this, this, mSubDevice);
        mTimerListView.setAdapter(mTimerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        // Cleared on every resume before the query starts, so a query begun here runs with the
        // flag false until onDestroy sets it back.
        GreeAcOtherPresenter.mFinished = false;
        acPresenter.queryTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        GreeAcOtherPresenter.mFinished = true;
    }

    private void findView() {
        mTimerListView = (ListView) findViewById(R.id.timer_listview);
    }

    public TimerAdapter getTimerAdapter() {
        // The adapter is built directly on the presenter's mTimerList, so the rows show whatever
        // that list holds when the adapter is notified.
        mTimerAdapter = new TimerAdapter(this, GreeAcOtherPresenter.mTimerList,
                mSubDevice);
        return mTimerAdapter;
    }

    private void setListener() {
        setRightImageButtonOnClick(R.drawable.btn_add_white, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The click does nothing while the presenter's query task is running; otherwise
                // the count in mAllTimerList decides between opening the editor and showing a
                // toast.
                if (GreeAcOtherPresenter.mQueryTimerListTask.getStatus() != AsyncTask.Status.RUNNING) {
                    // Ten is the limit: with 9 entries the editor opens, and with 10 the
                    // max_ten_timer toast appears.
                    if (GreeAcOtherPresenter.mAllTimerList.size() < 10) {
                        Intent intent = new Intent();
                        intent.setClass(GreeAcTimerListActivity.this, GreeAcTimerSetActivity.class);
                        // Unlike the item click, no INTENT_ACTION extra is added, so the editor
                        // receives only the full list.
                        intent.putExtra("INTENT_LIST", GreeAcOtherPresenter.mAllTimerList);
                        startActivity(intent);
                    } else {
                        CommonUtil.toastShow(GreeAcTimerListActivity.this, R.string.max_ten_timer);
                    }
                }
            }
        });

        mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent();
                intent.setClass(GreeAcTimerListActivity.this, GreeAcTimerSetActivity.class);
                // arg2 is the row position, and it indexes mTimerList because the same list backs
                // the adapter.
                intent.putExtra("INTENT_ACTION", GreeAcOtherPresenter.mTimerList.get(arg2));
                intent.putExtra("INTENT_LIST", GreeAcOtherPresenter.mAllTimerList);
                startActivity(intent);
            }
        });

        mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                BLAlert.showAlert(GreeAcTimerListActivity.this, R.string.delete_hint, new BLAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            // Only button 0 deletes the timer at the long-pressed position; any
                            // other button does nothing here.
                            case 0:
                                acPresenter.deleteTimer(GreeAcTimerListActivity.this, arg2);
                                break;
                        }
                    }
                });
                // Returning true consumes the long press, so the item click listener does not also
                // open the editor.
                return true;
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public void toActivity() {

    }

    @Override
    public void backActivity() {
        back();
    }

    /**
     * Caches a row's child views in its tag, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        LinearLayout base;
        TextView taskTimer;
        TextView taskWeek;
        TextView taskName;
        ImageView taskEnable;
    }

    public class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfoEntity> {
        private Activity mContext;
        private String[] mWeeksDay;
        private SubDeviceEntity subDevice = null;

        public TimerAdapter(Activity context, ArrayList<GreeDomestiTimerInfoEntity> objects, SubDeviceEntity device) {
            // The resource ids of 0 are never used, because getView inflates its own layout.
            super(context, 0, 0, objects);
            this.mContext = context;
            mWeeksDay = mContext.getResources().getStringArray(R.array.week_array);
            this.subDevice = device;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // A new row is inflated only when there is no recycled view to reuse; otherwise
                // the holder comes from the tag.
                convertView = mContext.getLayoutInflater().inflate(R.layout.gree_ac_timer_list_item_layout, null);
                viewHolder.base = (LinearLayout) convertView.findViewById(R.id.layout_base);
                viewHolder.taskTimer = (TextView) convertView.findViewById(R.id.task_time);
                viewHolder.taskWeek = (TextView) convertView.findViewById(R.id.task_week);
                viewHolder.taskName = (TextView) convertView.findViewById(R.id.task_name);
                viewHolder.taskEnable = (ImageView) convertView.findViewById(R.id.task_enable);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final GreeDomestiTimerInfoEntity timerInfo = getItem(position);
            viewHolder.taskWeek.setText(getweeks(timerInfo.getWeek()));

            // An enable value of 0 is drawn with the white background and the switch_on image; any
            // other value gets the gray background and switch_off.
            if (timerInfo.getEnable() == 0) {
                viewHolder.base.setBackgroundResource(R.drawable.list_item_white_selector);
                viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_on);
            } else {
                viewHolder.base.setBackgroundResource(R.drawable.list_item_gray_selector);
                viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_off);
            }
            // The first parameter of the first command picks the label: 1 shows time_on and
            // anything else shows time_off. String.valueOf lets both numeric and string values
            // parse, and at least one command with one parameter must be present.
            if (Integer.parseInt(String.valueOf(((GreeTimerCommadInfoEntity) timerInfo.getCmd().get(0)).getP().get(0))) == 1) {// 开机 关机
                viewHolder.taskTimer.setText(mContext.getString(R.string.time_on, timerInfo.getHr(), timerInfo.getMin()));
            } else {
                viewHolder.taskTimer.setText(mContext.getString(R.string.time_off, timerInfo.getHr(), timerInfo.getMin()));
            }
            try {
                // The stored name is turned into bytes by CommonUtil.parseStringToByte, decoded as
                // UTF-8, and joined to the device name with a colon. If decoding throws, the name
                // view keeps its previous text.
                viewHolder.taskName.setText(new String(CommonUtil.parseStringToByte(timerInfo.getName()), "utf-8") + ":" + subDevice.getSubDeviceName());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The listener is set again on every bind, so a recycled row toggles the timer it
            // currently shows rather than an earlier one.
            viewHolder.taskEnable.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    new EditTimerEnableTask().execute(timerInfo);
                }
            });
            return convertView;
        }

        /**
         * 功能概要：星期列表的解析
         */
        private String getweeks(int[] week) {
            // Each set flag appends the matching mWeeksDay entry and a dot, and any 0 clears all.
            // For {1,0,1,0,0,0,0} the buffer holds mWeeksDay[0], a dot, mWeeksDay[2] and a dot.
            StringBuffer weekDay = new StringBuffer();
            boolean all = true;
            for (int i = 0; i < week.length; i++) {
                if (week[i] == 1) {
                    weekDay.append(mWeeksDay[i]).append(".");
                } else {
                    all = false;
                }
            }
            // Nothing selected, including an empty array, means a timer that runs once.
            if (TextUtils.isEmpty(weekDay)) {
                return mContext.getString(R.string.run_one_time);
            } else {
                // Every flag set, for example all seven, returns every_day instead of listing the
                // days.
                if (all) {
                    return mContext.getString(R.string.every_day);
                } else {
                    weekDay.insert(0, mContext.getString(R.string.week_add_front));
                    // Removes the trailing dot the loop leaves after the last day, after the
                    // prefix has been added at the front.
                    weekDay.deleteCharAt(weekDay.length() - 1);
                    return weekDay.toString();
                }
            }
        }
    }

    /**
     * 定时开关异步任务
     */
    public class EditTimerEnableTask extends AsyncTask<GreeDomestiTimerInfoEntity, Void, PackInfoResultEntity> {
        /**
         * The list entry being toggled, kept so onPostExecute can flip the same object the adapter
         * displays.
         */
        private GreeDomestiTimerInfoEntity greeTimerInfo;
        private MyProgressDialog myProgressDialog;

        // 后台运行之前调用
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(GreeAcTimerListActivity.this);
            myProgressDialog.setMessage(R.string.saving);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(GreeDomestiTimerInfoEntity... params) {
            greeTimerInfo = params[0];
            GreeSetTimerInfoParamEntity mGreeTimerInfo = new GreeSetTimerInfoParamEntity();
            mGreeTimerInfo.setId(greeTimerInfo.getId());
            mGreeTimerInfo.setHr(greeTimerInfo.getHr());
            mGreeTimerInfo.setMin(greeTimerInfo.getMin());
            mGreeTimerInfo.setSec(greeTimerInfo.getSec());
            // Sends the opposite of the current flag, so enable 0 goes out as 1 and 1 as 0. The
            // local entity stays as it is until the reply confirms the change.
            mGreeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
            mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
            mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
            mGreeTimerInfo.setName(greeTimerInfo.getName());
            // Offset in whole hours, taken at the current time; integer division truncates, so +5:30
            // (19800000 ms) is sent as 5.
            mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000));
            mGreeTimerInfo.setT("updateT");
            // The whole parameter object is serialized to JSON and encrypted with the main
            // device's public key before it is sent.
            String pack = DecryptUtil
                    .Encrypt(JSON.toJSONString(mGreeTimerInfo), mSubDevice.getMainDevice()
                            .getPublicKey());
            LogUtil.i("set time json", "" + JSON.toJSONString(mGreeTimerInfo));
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            // Marked 0 here, and onPostExecute decrypts replies marked I == 0 with the same public
            // key.
            packInfoParam.setI(0);
            // tcid addresses the main device, while uid and cid below identify the signed-in user.
            packInfoParam.setTcid(mSubDevice.getMainDevice().getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            // Runs on the worker thread; a null result is reported as a network error in
            // onPostExecute.
            return GreeApplaction.mGreeNetWorkUtil.sendData(mSubDevice.getMac(),
                    mSubDevice.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        // 运行结束后调用
        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any result check, so it closes on success and on
            // every error path.
            myProgressDialog.dismiss();
            if (result != null && !TextUtils.isEmpty(result.getPack())) {
                if (result.getPack() != null) {
                    String json;
                    if (result.getI() == 0) {
                        json = DecryptUtil.Decrypt(result.getPack(), mSubDevice.getMainDevice().getPublicKey());
                    } else {
                        json = DecryptUtil.Decrypt(result.getPack(), "<DEVICE_KEY>");
                    }
                    LogUtil.i("Json", "" + json);
                    if (!TextUtils.isEmpty(json)) {
                        // A reply that decrypts to empty text or parses to null shows err_system,
                        // not a network error.
                        GreeTimerResultEntity greeTimerResult = JSON.parseObject(json, GreeTimerResultEntity.class);
                        if (greeTimerResult == null) {
                            CommonUtil.toastShow(GreeAcTimerListActivity.this, R.string.err_system);
                        } else if (greeTimerResult.getR() == 200) {
                            // Only a 200 reply flips the local flag, which makes the list and the
                            // switch image match what was sent.
                            greeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
                            mTimerAdapter.notifyDataSetChanged();
                        } else {
                            // Any other code is shown through GreeErrCodeEntity, and the entry
                            // keeps its old enable value.
                            GreeErrCodeEntity.showErrMessage(GreeAcTimerListActivity.this, greeTimerResult.getR());
                        }
                    } else {
                        CommonUtil.toastShow(GreeAcTimerListActivity.this, R.string.err_system);
                    }
                }
            } else {
                CommonUtil.toastShow(GreeAcTimerListActivity.this, R.string.err_network);
            }
        }
    }
}
