/*
 * Shows the M1 menu and opens a separate screen for four of its buttons: M1AlarmListActivity,
 * M1SetSoureListActivity, M1VersionActivity and M1MoreSetActivity. setContentView inflates the
 * layout, findView looks up the buttons and setListener attaches their click handlers. Each
 * handler routes through toActivity, which starts the target with an explicit intent.
 */
package com.talveren.smarthome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.M1AlarmListActivity;
import com.talveren.smarthome.activity.thirdpart.M1MoreSetActivity;
import com.talveren.smarthome.activity.thirdpart.M1SetSoureListActivity;
import com.talveren.smarthome.activity.thirdpart.M1VersionActivity;

/**
 * 模块名：M1MenuFragment <p>
 * 功能描述 [M1菜单fragment] <p>
 * 使用说明 [直接使用即可] <p>
 *
 * @package com.talveren.smarthome.fragment
 */
public class M1MenuFragment extends BaseFragment {
    private static final int MASTERPLATE = 4;
    private static final int NONE = 0;
    private static final int PHOTOHRAPH = 1;
    private static final int PHOTOZOOM = 2;
    private static final int PHOTO_CODE = 3;
    /**
     * 闹钟
     */
    private Button mAlarmButton;
    /**
     * 设置音乐来源
     */
    private Button mSetMusicButton;
    /**
     * 版本信息
     */
    private Button mVersionButton;
    /**
     * 更多设置
     */
    private Button mSetMoreButton;
    /**
     * 设置背景
     */
    private Button mSetM1BgButton;
    /**
     * 临时拍摄图片名称
     */
    private String mTempImage = "temp_image.png";

    public static final int HOME = 0;
    public static final int CLOCK = 1;
    public static final int SET = 2;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m1_menu_layout, container, false);
        findView(view);
        setListener();
        return view;
    }

    private void findView(View view) {
        mAlarmButton = (Button) view.findViewById(R.id.btn_alarm);
        mSetMusicButton = (Button) view.findViewById(R.id.btn_set_music);
        mVersionButton = (Button) view.findViewById(R.id.btn_version);
        mSetMoreButton = (Button) view.findViewById(R.id.btn_more_set);
        // This button is looked up, but setListener gives it no handler.
        mSetM1BgButton = (Button) view.findViewById(R.id.btn_set_bg);
    }

    /**
     * Each handler is an OnSingleClickListener, so the work goes in doOnClick rather than onClick.
     */
    private void setListener() {
        mAlarmButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                toActivity(M1AlarmListActivity.class);
            }
        });
        mSetMusicButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                toActivity(M1SetSoureListActivity.class);
            }
        });
        mVersionButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                toActivity(M1VersionActivity.class);
            }
        });
        mSetMoreButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                toActivity(M1MoreSetActivity.class);
            }
        });
    }

    /**
     * Builds an explicit intent for the given class with no extras and starts it from the host
     * activity.
     */
    private <T> void toActivity(Class<T> clazz) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), clazz);
        startActivity(intent);
    }
}
