/*
 * Shows A1HomeFragment in the content frame and adds a right title button that slides the menu
 * open. Each time the screen resumes, the title is set from the name of the global control device,
 * which must be a ManageDevice.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.View;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.fragment.A1HomeFragment;
import com.talveren.smarthome.fragment.BaseFragment;
import com.talveren.smarthome.view.OnSingleClickListener;

public class A1Activity extends A1BaseActivity {
    protected BaseFragment mFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSlidingMenu().setMode(1);
        // 设置划出模式
        getSlidingMenu().setTouchModeAbove(1);
        mFrag = new A1HomeFragment();
        setContentView(R.layout.content_frame);
        // The fragment is attached only after setContentView, because the content_frame container
        // has to exist before it can be replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mFrag).commit();
        setBackVisible();
        mSildeRightMenuButton.setVisibility(View.VISIBLE);
        mSildeRightMenuButton.setImageResource(R.drawable.more_white);
        mSildeRightMenuButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                getSlidingMenu().showMenu();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the device name shown in the title is refreshed whenever the
        // user returns to this screen.
        mTitle.setText(((ManageDevice) GreeApplaction.mControlDevice).getDeviceName());
    }

}
