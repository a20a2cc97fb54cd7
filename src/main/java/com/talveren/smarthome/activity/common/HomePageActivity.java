/*
 * Hosts the home screen. onCreate places a HomeFragment in the content frame, wires the slide-menu
 * buttons and the "more" list, and starts an update check only when the launching intent carries a
 * true INTENT_ACTION extra. The title bar opens a popup list, and the chosen index is passed to
 * the fragment through setScreen. While the activity is resumed, a background thread polls
 * sub-devices every ten seconds. The pause and touch flags are copied into static fields of
 * DeviceLoadingManager, and two back presses within two seconds shut down the shared network
 * helpers and exit.
 */
package com.talveren.smarthome.activity.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.ConsumerIrManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talveren.common.entity.UpdateInfoEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONAccessor;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.HomePageBaseActivity;
import com.talveren.smarthome.activity.systemmanage.DeviceConfigActivity;
import com.talveren.smarthome.adapter.MyAdapter;
import com.talveren.smarthome.application.FinishActivityUtil;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.application.UpdateAPKUtil;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.fragment.HomeFragment;
import com.talveren.smarthome.manager.DeviceLoadingManager;
import com.talveren.smarthome.util.EuropeTipPopup;
import com.talveren.smarthome.view.BLAlertCustomDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class HomePageActivity extends HomePageBaseActivity {
    /**
     * Created in onCreate and reused by the title popup, which switches the screen it shows.
     */
    private HomeFragment mHomeFragment;

    /**
     * Labels from R.array.home_more_array; their order has to match the position cases in
     * toActivity.
     */
    private String[] mMoreArray;

    /**
     * Set by the first back press and cleared by a timer 2000 ms later; a press while it is true
     * exits.
     */
    private boolean mCanExit;
    private Timer mExitTimer;

    /**
     * Both flags are public and copied into DeviceLoadingManager; mOPause starts true so the
     * polling loop cannot run before onResume clears it.
     */
    public boolean mOnTouchScreen = false;
    public boolean mOPause = true;
    private BLAlertCustomDialogs mBLAlertCustomDialogs;
    /**
     * Index last picked in the title popup, 0 to 5 for the six entries built in showListWindow.
     */
    public int screen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeFragment = new HomeFragment();
        getSlidingMenu().setTouchModeAbove(0);
        setContentView(R.layout.home_base_page_layout);
        // replace swaps out whatever fragment the frame already holds, so only this new instance
        // is shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, mHomeFragment).commit();

        // Loaded before setListener because the MoreAdapter built there reads this array for its
        // count and labels.
        mMoreArray = getResources().getStringArray(R.array.home_more_array);
        setListener();

        // The extra defaults to false, so launches that don't set it skip the update check.
        if (getIntent().getBooleanExtra("INTENT_ACTION", false)) {
            // 检查更新
            new CheckUpdateTask().execute();
        }
        // 更改标题栏
        mTitle.setVisibility(View.GONE);
        mTitleControl.setVisibility(View.VISIBLE);
        mIconTriangleServer.setVisibility(View.VISIBLE);
        mTitleControl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showListWindow();
            }
        });
        GreeCommonApplication.checkNetworkUtil.initReceiver();
        // Message 0 is the only one popupHandler acts on; onDestroy removes it if the activity
        // ends within the 1000 ms delay.
        popupHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an existing instance is brought forward, the sliding menu is closed so the content
        // is visible.
        getSlidingMenu().showContent();
    }

    private void setListener() {
        mSildeLeftMenuButton.setVisibility(View.VISIBLE);
        mSildeLeftMenuButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                getSlidingMenu().showMenu();
            }
        });

        // An item click opens the mapped screen through toActivity and hides the panel that the
        // right menu button shows.
        setMoreList(new MoreAdapter(), new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                toActivity(position);
                mMoreLayout.setVisibility(View.GONE);
            }
        });

        mSildeRightMenuButton.setVisibility(View.VISIBLE);
        mSildeRightMenuButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mMoreLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Maps a "more" list position to an activity. Position 1 goes ahead only when an infrared
     * emitter is present; otherwise it shows a toast and returns without starting anything.
     * Position 0 and any position past 5 open the device configuration screen.
     */
    private void toActivity(int position) {
        Intent intent = new Intent();
        switch (position) {
            case 0:
                intent.setClass(this, DeviceConfigActivity.class);
                break;
            case 1:
                // CONSUMER_IR_SERVICE exists only from KitKat on, so older systems get the
                // not-supported toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ConsumerIrManager cIrManager = (ConsumerIrManager) getSystemService(Context.CONSUMER_IR_SERVICE);
                    // A missing service and a device with no emitter both end in the same toast
                    // and an early return.
                    if (cIrManager != null && cIrManager.hasIrEmitter()) {
                        intent.setClass(this, IrContolActivty.class);
                    } else {
                        CommonUtil.toastShow(this, R.string.phone_not_support);
                        return;
                    }
                } else {
                    CommonUtil.toastShow(this, R.string.phone_not_support);
                    return;
                }
                break;
            case 2:
                intent.setClass(this, SceneEditActivity.class);
                break;
            case 3:
                intent.setClass(this, GreeAllDeviceTimerSetActivity.class);
                break;
            case 4:
                intent.setClass(this, GreeAllDeviceTimerListActivity.class);
                break;
            case 5:
                intent.setClass(this, GreeIftttListActivity.class);
                break;

            default:
                intent.setClass(this, DeviceConfigActivity.class);
                break;
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=0 sets mCanExit and starts the 2000 ms timer; a press at 1.5 s
        // takes this branch, while a press at 2.5 s shows the toast again.
        if (mCanExit) {
            finish();

            // Each application-wide network helper is static and may not exist, so each gets a
            // null check before it is shut down.
            if (GreeApplaction.mBlNetworkUnit != null) {
                GreeApplaction.mBlNetworkUnit.networkDestory();
                GreeApplaction.mBlNetworkUnit = null;
            }

            if (GreeApplaction.scanLocalDeviceUtil != null) {
                GreeApplaction.scanLocalDeviceUtil.onDestory();
            }

            GreeApplaction.mGreeNetWorkUtil = null;
            // 网络监听
            if (GreeCommonApplication.checkNetworkUtil != null) {
                GreeCommonApplication.checkNetworkUtil.destroyReceiver();
            }

            //关掉Activity
            FinishActivityUtil.getInstance().finish();

        } else {
            mCanExit = true;
            Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_SHORT)
                    .show();
            // Each first press gets a new Timer; its task cancels that timer, so the timer thread
            // ends after this single run.
            mExitTimer = new Timer();
            mExitTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mExitTimer.cancel();
                    mCanExit = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver set up in onCreate and drops a pending popup message, so the
        // handler never builds a popup for a finished activity.
        GreeCommonApplication.checkNetworkUtil.destroyReceiver();
        popupHandler.removeMessages(0);
    }

    /**
     * Feeds mMoreArray to the "more" list; item positions go straight to toActivity.
     */
    class MoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMoreArray.length;
        }

        @Override
        public String getItem(int position) {
            return mMoreArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View recycling: the first inflation caches the TextView in a ViewHolder tag, and
            // reuse reads it back, so findViewById runs once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.home_more_item_layout, null);
                holder.itemName = (TextView) convertView
                        .findViewById(R.id.item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.itemName.setText(getItem(position));
            return convertView;
        }

        private class ViewHolder {
            TextView itemName;
        }
    }

    /**
     * Fetches update info off the main thread, then passes whatever it gets to UpdateAPKUtil on
     * the main thread in onPostExecute.
     */
    private class CheckUpdateTask extends
            AsyncTask<Void, Void, UpdateInfoEntity> {

        @Override
        protected UpdateInfoEntity doInBackground(Void... params) {
            JSONAccessor jsonAccessor = new JSONAccessor(HomePageActivity.this,
                    JSONAccessor.METHOD_GET);
            jsonAccessor.enableJsonLog(true);
            return jsonAccessor.execute("http://cloud.vendor.example:8010/VendorUeasy/CheckAppUpdate/", null, UpdateInfoEntity.class);
        }

        @Override
        protected void onPostExecute(final UpdateInfoEntity result) {
            UpdateAPKUtil.getInstance().offerUpdate(HomePageActivity.this, result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the thread starts, because the thread's loop exits at once while mOPause
        // is true.
        mOPause = false;
        DeviceLoadingManager.mOnPause = false;
        startRefreshSubDeviceThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOPause = true;
        DeviceLoadingManager.mOnPause = true;
        // interrupt wakes the thread from its 10 s sleep, so it stops now rather than after the
        // sleep ends.
        stopRefreshSubDeviceThread();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch state is set on down and cleared on up or cancel; moves and other actions leave it
        // unchanged, and every event still dispatches normally.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mOnTouchScreen = true;
                DeviceLoadingManager.mOnTouchScreen = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOnTouchScreen = false;
                DeviceLoadingManager.mOnTouchScreen = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    };

    private RefreshSubDeviceThread mRefreshSubDeviceThread;

    /**
     * Keeps one polling thread at most: start does nothing while one is referenced, and stop
     * interrupts and clears the reference so the next onResume creates a fresh thread.
     */
    public void startRefreshSubDeviceThread() {
        if (mRefreshSubDeviceThread == null) {
            mRefreshSubDeviceThread = new RefreshSubDeviceThread();
            mRefreshSubDeviceThread.start();
        }
    }

    public void stopRefreshSubDeviceThread() {
        if (mRefreshSubDeviceThread != null) {
            mRefreshSubDeviceThread.interrupt();
            mRefreshSubDeviceThread = null;
        }
    }

    /**
     * While not paused, walks the application device list, calls checkSubDevice on entries whose
     * type equals 10201, then sleeps 10000 ms. A null list ends the thread until the next resume
     * starts a new one, and an interrupt during the sleep breaks the loop.
     */
    private class RefreshSubDeviceThread extends Thread {
        @Override
        public void run() {
            // mOPause is read on each pass, so onPause also ends the loop at the next check even
            // without the interrupt.
            while (!mOPause) {
                if (GreeApplaction.allDeviceList == null) {
                    return;
                }

                for (ManageDeviceEntity deviceEntity : GreeApplaction.allDeviceList) {
                    if (deviceEntity.getDeviceType() == 10201) {
                        GreeApplaction.mSubDeviceQueryUnit
                                .checkSubDevice(deviceEntity);
                    }
                }

                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Builds a dropdown under the title from six fixed strings. Picking one dismisses the window,
     * stores the index in screen, shows the label in the title and passes the index to
     * HomeFragment.setScreen.
     */
    private void showListWindow() {
        final View layoutMore = LayoutInflater
                .from(HomePageActivity.this)
                .inflate(R.layout.pop_light_list_layout,
                        null);
        // The last argument makes the window focusable, so it takes key events such as back while
        // shown.
        final PopupWindow window = new PopupWindow(layoutMore,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        window.setBackgroundDrawable(new ColorDrawable(0x0fff));
        ListView titleList = (ListView) layoutMore
                .findViewById(R.id.lv_list);
        // The order here sets the index passed to setScreen: 0 for the first entry through 5 for
        // the last.
        final List<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.home_title_control));
        list.add(getResources().getString(R.string.gree_clean_air));
        list.add(getResources().getString(R.string.gree_health));
        list.add(getResources().getString(R.string.gree_energy));
        list.add(getResources().getString(R.string.gree_water));
        list.add(getResources().getString(R.string.gree_dna));
        TitleAdapter titleAdapter = new TitleAdapter(HomePageActivity.this,
                list);
        titleList.setAdapter(titleAdapter);
        titleList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        window.dismiss();
                        screen = position;
                        mTitleControl.setText(list.get(position));
                        mHomeFragment
                                .setScreen(position);
                    }
                });

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mIconTriangleServer.setVisibility(View.VISIBLE);
            }
        });
        // The icon is hidden before showing; the dismiss listener restores it however the popup
        // closes.
        mIconTriangleServer.setVisibility(View.GONE);
        window.showAsDropDown(mTitleControl);
    }


    /**
     * Inflates a new row for every position without reusing convertView, and casts each item to
     * String, so it must be built with a list of strings, as showListWindow does.
     */
    public class TitleAdapter<T> extends MyAdapter<T> {
        LayoutInflater inflater;

        public TitleAdapter(Context con, List<T> list) {
            inflater = LayoutInflater.from(con);
            setList(list);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            View lay = inflater.inflate(
                    R.layout.pop_light_listitem_layout, null);
            String titleInfo = (String) getList().get(position);
            TextView item = (TextView) lay.findViewById(R.id.tv_item);
            item.setText(titleInfo);

            // The text size is set to 14 only when CommonUtil.isZh returns true; otherwise the
            // layout's size stands.
            if (CommonUtil.isZh(HomePageActivity.this)) {
                item.setTextSize(14);
            }

            return lay;
        }
    }

    // Shows the Europe tip to logged-in users when the European server is selected
    private Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Checked once, one second after onCreate; both the host match and a user id above 0
            // are needed for the popup.
            if (msg.what == 0 && "eu.dis.vendor.example".equals(GreeApplaction.mSettingUnit.getServerHost())) {
                if (GreeApplaction.mUserInfoUnit.getUserId() > 0) {
                    new EuropeTipPopup(HomePageActivity.this, mTitleLayout.getRootView());
                }
            }
        }
    };
}
