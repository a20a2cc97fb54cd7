/*
 * Shows the controlled device in two swipeable pages, a control page and a timer-task page, held
 * in a ViewPager below a two-tab bar. onCreate reads the device from
 * GreeApplaction.mControlDevice, wires the tab views, then fills mPageList with one fragment pair
 * chosen by device type before attaching the adapter, which serves pages straight from that list.
 * Tapping a tab moves the pager to index 0 or 1, and each page change recolours both tabs. The
 * title is refreshed from the device name on every resume.
 */
package com.talveren.smarthome.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.fragment.BaseFragment;
import com.talveren.smarthome.fragment.SpMiniControlFragment;
import com.talveren.smarthome.fragment.SpMiniTimerTaskFragment;
import com.talveren.smarthome.fragment.SpMiniV2ControlFragment;
import com.talveren.smarthome.fragment.SpMiniV2TimerTaskFragment;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class SpMiniActivity extends TitleActivity{

    /**
     * Order matters: index 0 is the control fragment and index 1 the timer fragment, matching the
     * indexes the tab clicks and onPageSelected use.
     */
    private List<BaseFragment> mPageList = new ArrayList<BaseFragment>();

    private ViewPager mContentView;
    private TextView mControlView;
    private TextView mPeriodView;
    private ManageDevice mDevice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spmini_layout);
        setTitleColor(Color.WHITE);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        setBackVisible();
        // The device comes from the application-wide field, not the intent, so that field must be
        // set before this activity starts; if it is null, the getDeviceType call below throws.
        mDevice = (ManageDevice) GreeApplaction.mControlDevice;
        findView();
        setListener();

        // Device type 10016 gets the first fragment pair; every other type gets the V2 pair.
        if(mDevice.getDeviceType()==10016){
            mPageList.add(new SpMiniControlFragment());
            mPageList.add(new SpMiniTimerTaskFragment());
        }else{
            mPageList.add(new SpMiniV2ControlFragment());
            mPageList.add(new SpMiniV2TimerTaskFragment());
        }
        // The adapter is attached only after mPageList holds both pages, because getCount reads
        // the list size.
        mContentView.setAdapter(new TabFragmentPagerAdapter(getSupportFragmentManager()));
    }

    private void findView() {
        mControlView = (TextView) findViewById(R.id.control_view);
        mPeriodView = (TextView) findViewById(R.id.timer_view);
        mContentView = (ViewPager) findViewById(R.id.view_page);
    }

    private void setListener() {
        mControlView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mContentView.setCurrentItem(0);
            }
        });
        mPeriodView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mContentView.setCurrentItem(1);
            }
        });
        // On each selection both tabs are restyled, so the selected tab gets blue text and its
        // highlighted drawable while the other gets gray text and its plain drawable.
        mContentView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                if(arg0==0){
                    mControlView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_blue));
                    mControlView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mini_control_2, 0, 0);
                }else{
                    mControlView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_gray));
                    mControlView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mini_control_1, 0, 0);
                }

                if(arg0==1){
                    mPeriodView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_blue));
                    mPeriodView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mini_time_2, 0, 0);
                }else{
                    mPeriodView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_gray));
                    mPeriodView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mini_time, 0, 0);
                }
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
    /**
     * Pages are returned straight from mPageList, so the pager shows exactly the fragments added
     * in onCreate.
     */
    public class TabFragmentPagerAdapter extends FragmentPagerAdapter{
        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int location) {
            return mPageList.get(location);
        }
        @Override
        public int getCount() {
            return mPageList.size();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the title shows the device's current name each time the
        // activity comes back to the foreground.
        setTitle(mDevice.getDeviceName());
    }
}
