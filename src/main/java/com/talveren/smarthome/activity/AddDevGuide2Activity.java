/*
 * Second step of the add-device guide. It lists nearby Wi-Fi networks whose SSID is exactly eight
 * hex digits, lets the user pick one and type a password, then registers that network through
 * WifiAdmin and opens the third step. A background thread started in onCreate requests a scan
 * every second and posts message 1 to handler. The handler rebuilds list on the main thread and
 * re-selects the chosen SSID in the adapter. getList replaces the shared list field, and both the
 * item click and the adapter read it; onDestroy clears isRefresh so the polling loop ends.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.WifiListViewAdapter;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.net.WifiAdmin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 添加设备的第二步
 */

public class AddDevGuide2Activity extends TitleActivity {

    protected static final String TAG = AddDevGuide2Activity.class.getName();

    private WifiListViewAdapter mAdapter;
    private TextView mNextButton;

    private ListView mWifiList;
    private EditText mPassWord;
    private WifiAdmin mWifiAdmin;

    private List<ScanResult> list;

    /**
     * Loop condition for the scan thread; it is cleared in onDestroy.
     */
    private boolean isRefresh = true;

    /**
     * Network the user chose; it stays null until a first row exists or a row is clicked, and it
     * keeps the same object across refreshes, matched back to rows by SSID.
     */
    protected ScanResult connect_wifi;

    /**
     * Security code passed to CreateWifiInfo, computed again on each next click.
     */
    private int Type;

    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adddevguide3);

        setBackVisible();
        setTitle(R.string.step_second);

        mWifiAdmin = new WifiAdmin(AddDevGuide2Activity.this);
        findView();
        initView();
        setClick();
        // Each pass requests a scan and posts message 1; the handler, not this thread, reads the
        // results and updates the views.
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (isRefresh) {
                    mWifiAdmin.startScan();
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop checks this flag only once per second, so the thread may run one more pass
        // after the activity is gone.
        isRefresh = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 找布局文件中的控件
     */
    private void findView() {
        mWifiList = (ListView) findViewById(R.id.lv_wifilist);
        mPassWord = (EditText) findViewById(R.id.et_pwd);
        mNextButton = (TextView) findViewById(R.id.iv_next);

    }

    /**
     * 给控件赋值
     */
    private void initView(){
        // Builds the first list from the results WifiAdmin holds now, before the polling thread
        // starts.
        mWifiAdmin.startScan();
        getList();
        
        mAdapter = new WifiListViewAdapter(AddDevGuide2Activity.this, list);
        mWifiList.setAdapter(mAdapter);
        mWifiList.setOnItemClickListener(mOnItemClickListener);
        // Row 0 is marked even when the list is empty, but connect_wifi is set only if a first row
        // exists.
        mAdapter.setSelectPosition(0);
        
        if (list.size() > 0 && list.get(0).SSID != null) {
            connect_wifi = list.get(0);
        }
    }
    /*
     * WifiList的扫描结果
     */

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getList();
                    mAdapter.setData(list);
                    if (list.size() > 0) {
                        // Looks for the row with the chosen SSID in the new list; if none matches,
                        // the adapter keeps its earlier selection index.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).SSID != null && connect_wifi != null
                                    && connect_wifi.SSID.equals(list.get(i).SSID)) {
                                mAdapter.setSelectPosition(i);
                                break;
                            }
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 获得扫描结果
     */
    private void getList() {
        // A new list is built on each call instead of clearing the old one.
        list = new ArrayList<ScanResult>();
        List<ScanResult> mScanList = mWifiAdmin.getWifiList();
        // Pattern.matches needs the whole SSID to match, so "1A2b3C4d" is kept while "1A2b3C4d5"
        // and "HomeNet" are dropped.
        String regex = "[a-fA-F0-9]{8}";
        for (int i = 0; i < mScanList.size(); i++) {
            if(mScanList.get(i).SSID != null){
                if (Pattern.matches(regex, mScanList.get(i).SSID)) {
                    list.add(mScanList.get(i));
                }
            }
        }
        
    }

    /**
     * listview的监听事件
     */

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            mAdapter.setSelectPosition(position);
            // The position indexes the list the adapter was last given, which is the current list.
            connect_wifi = list.get(position);

        }
    };

    /**
     * 设置按钮的点击事件
     */
    private void setClick() {
        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (connect_wifi != null)
                {
                    // Security type mapping: WPA-PSK or WPA2-PSK gives 3, WEP gives 2, and no
                    // capabilities or an open network gives 1.
                    if (connect_wifi.capabilities == null) {
                        Type = 1;
                    } else if (connect_wifi.capabilities.contains("PSK")) {
                        Type = 3;
                    } else if (connect_wifi.capabilities.contains("WEP")) {
                        Type = 2;
                    } else {
                        Type = 1;
                    }
                    // Adds a configuration for the chosen SSID with the typed password, which may
                    // be empty for an open network, before moving to step three.
                    mWifiAdmin.addNetWork(mWifiAdmin.CreateWifiInfo(connect_wifi.SSID,
                            mPassWord.getText().toString(), Type));
                    Intent intent = new Intent();
                    intent.setClass(AddDevGuide2Activity.this, AddDevGuide3Activity.class);
                    startActivity(intent);
                }
                else {
                    CommonUnit.toastShow(AddDevGuide2Activity.this,R.string.please_choose_apwifi);
                }
            }
        });
    }
}
