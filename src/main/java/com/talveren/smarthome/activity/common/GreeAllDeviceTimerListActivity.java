/*
 * Shows the timers of all of the user's devices in two tabbed pages, and reloads them from the
 * devices each time the screen resumes. onCreate sets up the database helpers, wires the tab and
 * add buttons, and shows the ALL page. onResume starts a QueryTimerListTask unless one is already
 * running. The task collects valid timers from every device on a worker thread and then, on the UI
 * thread, copies them into mAllTimerList and refreshes the all-timers fragment. mFinished is
 * shared with the worker thread so that queries stop once the activity is destroyed.
 */
package com.talveren.smarthome.activity.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeQueryTimerParmEntity;
import com.talveren.smarthome.entity.GreeQueryTimerResultEntity;
import com.talveren.smarthome.fragment.GreeAllTimerFragment;
import com.talveren.smarthome.fragment.GreeWeekTimerFragment;
import com.talveren.smarthome.util.TimerListUtil;
import com.talveren.smarthome.view.MyProgressDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GreeAllDeviceTimerListActivity extends TitleActivity {

    /**
     * Replaced each time the ALL page is shown; the task's progress and completion callbacks
     * refresh whichever fragment this field holds at that moment.
     */
    public GreeAllTimerFragment mGreeAllTimerFragment;

    /**
     * Cleared when a query starts and filled only when it ends, both on the UI thread; volatile
     * only covers reads of the reference itself.
     */
    public volatile ArrayList<GreeDomestiTimerInfoEntity> mAllTimerList = new
            ArrayList<GreeDomestiTimerInfoEntity>();

    /**
     * Page ids for switchPage and switchButtonBg; any value other than these two shows no
     * fragment.
     */
    public final int ALL = 0;
    public final int WEEK = 1;

    public ManageDeviceDao mManageDeviceDao;
    public SubDeviceDao mSubDeviceDao;
    /**
     * Written in onDestroy and read by the worker thread in queryTimer, hence volatile; once true,
     * further requests return null and onPostExecute skips its UI work.
     */
    private volatile boolean mFinished;

    /**
     * Stops onResume from starting a second query; set in onPreExecute and cleared in
     * onPostExecute, both on the UI thread.
     */
    private boolean mInQuerTimerList = false;
    QueryTimerListTask mQueryTimerListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_all_time_list_layout);
        setTitle(R.string.room_reservation);
        setBackVisible();
        mFinished = false;

        // If either DAO constructor throws, the error is only printed and the field it was meant
        // for stays null.
        try {
            mManageDeviceDao = new ManageDeviceDao(getHelper());
            mSubDeviceDao = new SubDeviceDao(getHelper());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        setListener();
        // mSwithPage starts at -1, so this first call always builds the ALL page.
        switchPage(ALL);
    }

    private void setListener() {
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

                // While a query is running the user only gets a toast; otherwise the timer set
                // screen opens. mQueryTimerListTask is first assigned in onResume, which runs
                // before the user can tap.
                if (mQueryTimerListTask.getStatus() != AsyncTask.Status.RUNNING) {
                    Intent intent = new Intent();
                    intent.setClass(GreeAllDeviceTimerListActivity.this,
                            GreeAllDeviceTimerSetActivity.class);
                    GreeAllDeviceTimerListActivity.this.startActivity(intent);
                }
                if (mQueryTimerListTask.getStatus() == AsyncTask.Status.RUNNING) {
                    CommonUtil.toastShow(GreeAllDeviceTimerListActivity.this, R.string.preset_quering);
                }

            }
        });
    }

    /**
     * Last page shown, or -1 before any.
     */
    private int mSwithPage = -1;

    private void switchPage(int currentPage) {
        // Tapping the tab that is already selected does nothing, so its fragment is not rebuilt.
        if (currentPage == mSwithPage) {
            return;
        }
        switchButtonBg(currentPage);
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        switch (currentPage) {
            case ALL:
                mGreeAllTimerFragment = new GreeAllTimerFragment();
                mFragmentTransaction.replace(R.id.body_layout,
                        mGreeAllTimerFragment);
                break;

            case WEEK:
                mFragmentTransaction.replace(R.id.body_layout,
                        new GreeWeekTimerFragment());
                break;
            default:
                break;
        }
        mFragmentTransaction.commit();

        mSwithPage = currentPage;
    }


    /**
     * The selected tab gets its shaped background and blue text; the other gets no background and
     * text colour -1, which as an ARGB int is opaque white.
     */
    private void switchButtonBg(int currentPage) {

        if (currentPage == ALL) {
            mTopGreeLeftButton.setBackgroundResource(R.drawable.top_box_left);
            mTopGreeLeftButton.setTextColor(getResources().getColor(R.color.eair_title_blue_press));
        } else {
            mTopGreeLeftButton.setBackgroundDrawable(null);
            mTopGreeLeftButton.setTextColor(-1);
        }

        if (currentPage == WEEK) {
            mTopGreeRightButton.setBackgroundResource(R.drawable.top_box_right);
            mTopGreeRightButton.setTextColor(getResources().getColor(R.color.eair_title_blue_press));
        } else {
            mTopGreeRightButton.setBackgroundDrawable(null);
            mTopGreeRightButton.setTextColor(-1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because a query starts on each resume, coming back from the set screen reloads the list.
        if (mInQuerTimerList == false) {
            // From API 11 onward the task runs on the thread pool instead of the default serial
            // executor; both branches show the progress dialog.
            if (Build.VERSION.SDK_INT >= 11) {
                mQueryTimerListTask = new QueryTimerListTask(true);
                mQueryTimerListTask
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mQueryTimerListTask = new QueryTimerListTask(true);

                mQueryTimerListTask.execute();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed here so it does not outlive the window; the running task keeps
        // going but stops sending requests.
        mFinished = true;
        if (mQueryTimerListTask != null && mQueryTimerListTask.myProgressDialog != null) {
            mQueryTimerListTask.myProgressDialog.dismiss();
            mQueryTimerListTask.myProgressDialog = null;
        }
    }

    /**
     * Queries each device's timers one record at a time and keeps the valid ones in found until
     * the UI thread merges them.
     */
    class QueryTimerListTask extends AsyncTask<Void, Void, Void> {
        /**
         * Records asked for per request; paging starts at this index because index 0 is fetched
         * first to learn the total.
         */
        private final int QUERY_UNIT = 1;
        private boolean showProgress;
        private MyProgressDialog myProgressDialog;
        // Filled in doInBackground, handed to the adapter's list when the task ends.
        private final List<GreeDomestiTimerInfoEntity> found = new ArrayList<GreeDomestiTimerInfoEntity>();

        public QueryTimerListTask(boolean showProgress) {
            super();
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mInQuerTimerList = true;
            if (showProgress) {
                myProgressDialog = MyProgressDialog
                        .createDialog(GreeAllDeviceTimerListActivity.this);
                myProgressDialog.setMessage(R.string.querying);
                myProgressDialog.show();
            }
            // publishProgress from here leads to onProgressUpdate, which refreshes the fragment so
            // the cleared list shows at once.
            mAllTimerList.clear();
            publishProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // One parameter entity and one packet are reused for every request; only index, pack
            // and tcid change between sends.
            GreeQueryTimerParmEntity greeQueryTimerParm = new GreeQueryTimerParmEntity();
            greeQueryTimerParm.setCount(QUERY_UNIT);
            PackInfoParamEntity packInfo = new PackInfoParamEntity();
            packInfo.setI(0);
            packInfo.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfo.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            String data;
            for (ManageDeviceEntity device : GreeApplaction.allDeviceList) {
                // Devices with state -1 or of type 10205 are never queried.
                if (device.getDeviceState() == -1
                        || device.getDeviceType() == 10205) {
                    continue;
                }
                // Each device's first request asks for index 0; its reply carries the total that
                // bounds the later requests.
                greeQueryTimerParm.setIndex(0);
                data = JSON.toJSONString(greeQueryTimerParm);
                data = DecryptUtil.Encrypt(data, device.getPublicKey());
                packInfo.setPack(data);
                packInfo.setTcid(device.getCid());
                GreeQueryTimerResultEntity timeResult = queryTimer(packInfo, device);
                if (timeResult != null) {
                    // A total of 0 skips the device; a null reply skips it too, with no paging.
                    if (timeResult.getTotal() == 0) {
                        continue;
                    }
                    LogUtil.v("lzj", timeResult.getTotal());
                    List<GreeDomestiTimerInfoEntity> listInfo = timeResult.getList();

                    for (GreeDomestiTimerInfoEntity item : listInfo) {
                        //验证定时器数据完整性
                        if (TimerListUtil.validateTimer(item)) {
                            item.setMac(device.getMac());
                            found.add(item);
                        }
                    }
                    // Type 10001 always gets indices 1 to 9, whatever the total; other types get 1
                    // to total-1, so a total of 4 leads to requests for indices 1, 2 and 3 after
                    // the first one.
                    int newCount = device.getDeviceType() == 10001 ? 10 : timeResult.getTotal();
                    Gson gson = new Gson();
                    for (int i = QUERY_UNIT; i < newCount; i++) {
                        greeQueryTimerParm.setIndex(i);
                        data = JSON.toJSONString(greeQueryTimerParm);
                        data = DecryptUtil.Encrypt(data, device.getPublicKey());
                        packInfo.setPack(data);

                        GreeQueryTimerResultEntity timerResultEntity2 = queryTimer(packInfo, device);
                        // A failed page is skipped, and the loop goes on to the next index.
                        if (timerResultEntity2 != null) {
                            listInfo = timerResultEntity2.getList();
                            for (GreeDomestiTimerInfoEntity item : listInfo) {
                                //验证定时器数据完整性
                                if (TimerListUtil.validateTimer(item)) {
                                    item.setMac(device.getMac());
                                    found.add(item);
                                    LogUtil.v("lzj", gson.toJson(item));
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Returns null when the activity is finished, when neither of the two sends gets a reply,
         * or when the reply's pack is empty; otherwise it decrypts the pack and parses it as a
         * timer result.
         */
        private GreeQueryTimerResultEntity queryTimer(PackInfoParamEntity packInfo,
                ManageDeviceEntity device) {
            if (mFinished) {
                return null;
            }
            PackInfoResultEntity packInfoResult = null;
            // send at most twice until a reply arrives
            for (int i = 0; i < 2 && packInfoResult == null; i++) {
                packInfoResult = GreeApplaction.mGreeNetWorkUtil
                        .sendData(
                                device.getMac(), device.getSvr(), packInfo,
                                PackInfoResultEntity.class);
            }
            if (packInfoResult == null) {
                return null;
            }
            if (TextUtils.isEmpty(packInfoResult.getPack())) {
                return null;
            }
            if (packInfoResult.getI() == 0) {
                String jsonString = DecryptUtil.Decrypt(packInfoResult.getPack(), device.getPublicKey());
                return JSON.parseObject(jsonString, GreeQueryTimerResultEntity.class);
            }
            // replies not encrypted with the device key use the common key
            String jsonString = DecryptUtil.Decrypt(packInfoResult.getPack(), "PLACEHOLDER_COMMON_KEY");
            return JSON.parseObject(jsonString, GreeQueryTimerResultEntity.class);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread; it assumes the ALL fragment exists, which switchPage in
            // onCreate ensures.
            mGreeAllTimerFragment.notifyDataSetChanged();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This flag is reset before the mFinished check, so onResume can start a query again
            // even if this one ends early.
            mInQuerTimerList = false;
            // The list is filled only here, on the UI thread, so the fragment never sees it change
            // while the worker is running.
            mAllTimerList.addAll(found);
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }
            // After destruction the toast and the refresh are skipped; onDestroy has already
            // closed the dialog.
            if (mFinished) {
                return;
            }
            // A toast shows only when no device returned a valid timer.
            if (mAllTimerList.size() == 0) {
                CommonUtil.toastShow(GreeAllDeviceTimerListActivity.this, R.string.gree_no_timerlist);
            }

            mGreeAllTimerFragment.notifyDataSetChanged();
        }
    }
}
