/*
 * Checks in the background whether the cloud server answers by fetching the server time, and
 * publishes the outcome in a static flag. A connectivity broadcast receiver, once registered,
 * starts a new check on each network change. A static generation counter makes sure only the most
 * recently started check, from any instance, writes its result, so late-finishing older threads
 * are dropped.
 */
package com.talveren.smarthome.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.concurrent.atomic.AtomicInteger;

import com.talveren.common.api.GetSeverTimeApi;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;

public class CheckNetworkIsAvailableUtil {

    private GetSeverTimeApi serverTimeGetApi;
    private Context context;
    private MonitorNetworkStateReceiver receiver;
    private volatile GreeServerTimeResultEntity timeResult;
    /**
     * Static, so a check started on any instance supersedes earlier checks on every instance.
     */
    private static final AtomicInteger checkGeneration = new AtomicInteger();
    public static volatile boolean networkIsAvailable = false;//云端网络是否可用

    public CheckNetworkIsAvailableUtil(Context context) {
        this.context = context;
        this.serverTimeGetApi = new GetSeverTimeApi(context, GreeApplaction.mSettingUnit.getRestApiHost());
    }

    /**
     * 开启一个子线程去check
     */
    public void startCheckNetwork() {
        // With check A taking generation 1 and a later check B taking 2, A finishing after B sees
        // 1 != 2 and discards its result.
        final int generation = checkGeneration.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                boolean available = false;
                GreeServerTimeResultEntity result = null;
                // Up to three attempts when the server returns null. An exception ends the loop at
                // once with available false.
                while (i < 3) {
                    try {
                        result = serverTimeGetApi.get();
                        if (result == null) {
                            available = false;
                            i++;
                        } else {
                            available = true;
                            break;
                        }
                    } catch (Exception e) {
                        available = false;
                        e.printStackTrace();
                        break;
                    }

                }
                // The generation comparison and the two writes happen under one class lock, so the
                // time result and flag are published together by the current check only.
                synchronized (CheckNetworkIsAvailableUtil.class) {
                    if (generation == checkGeneration.get()) {
                        timeResult = result;
                        networkIsAvailable = available;
                    }
                }
                LogUtil.e("test", "util isAvailable:" + available);

            }
        }).start();
    }

    public void initReceiver() {
        // Registers at most once per instance, and destroyReceiver must run before registering
        // again after teardown.
        if (receiver == null) {
            receiver = new MonitorNetworkStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
        }
    }

    public void destroyReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public class MonitorNetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                startCheckNetwork();
            }
        }
    }
}
