/*
 * Shows the currently controlled socket device in a two-page ViewPager, with a control page and a
 * timer page chosen by device type. onCreate reads the device from GreeApplaction.mControlDevice,
 * binds the views, attaches the listeners, fills mPageList and only then sets the adapter, which
 * hands out pages straight from that list. Two tab labels switch pages on click. The page-change
 * listener recolours both labels and swaps their top icons so the selected tab shows the blue
 * variant. The title is reset to the device name on each onResume.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.fragment.BaseFragment;
import com.talveren.smarthome.fragment.SpMiniControlFragment;
import com.talveren.smarthome.fragment.SpMiniTimerTaskFragment;
import com.talveren.smarthome.fragment.SpMiniV2ControlFragment;
import com.talveren.smarthome.fragment.SpMiniV2TimerTaskFragment;

import java.util.ArrayList;
import java.util.List;

public class SpMiniActivity extends TitleActivity {

	/**
	 * Pages are kept in tab order: index 0 is the control page and index 1 the timer page,
	 * matching the tab click handlers and the highlight logic in onPageSelected.
	 */
	private List<BaseFragment> mPageList = new ArrayList<BaseFragment>();
	private TextView mControlView;
	private TextView mPeriodView;
	private ViewPager mContentView;
	private ManageDeviceEntity mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spmini_layout);
		setTitleColor(Color.WHITE);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		setBackVisible();
		// The cast requires the shared control device to be a ManageDeviceEntity when this
		// activity starts; mDevice is read again in onResume for the title.
		mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		findView();
		setListener();
		// Original SP mini uses the first-generation pages, everything else the V2 pages
		if (mDevice.getDeviceType() == 10016) {
			mPageList.add(new SpMiniControlFragment());
			mPageList.add(new SpMiniTimerTaskFragment());
		} else {
			mPageList.add(new SpMiniV2ControlFragment());
			mPageList.add(new SpMiniV2TimerTaskFragment());
		}
		// The adapter is set only after the list is filled, because getCount reads
		// mPageList.size() directly.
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

		mContentView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each label is handled separately: position 0 highlights control and greys timer,
				// and position 1 does the reverse.
				if (position == 0) {
					mControlView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_blue));
					mControlView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mini_control_2, 0, 0);
				} else {
					mControlView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_gray));
					mControlView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mini_control_1, 0, 0);
				}
				if (position == 1) {
					mPeriodView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_blue));
					mPeriodView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mini_time_2, 0, 0);
				} else {
					mPeriodView.setTextColor(getResources().getColor(R.color.sp_mini_bar_text_gray));
					mPeriodView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mini_time, 0, 0);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the title always follows the device object's current name.
		setTitle(mDevice.getDeviceName(), R.color.white);
	}

	/**
	 * The class is inner, not static, so getItem and getCount can read the activity's mPageList;
	 * getItem returns the stored fragment instances rather than creating new ones.
	 */
	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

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
}
