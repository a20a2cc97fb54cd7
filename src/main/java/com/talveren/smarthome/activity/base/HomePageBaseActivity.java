package com.talveren.smarthome.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talveren.smarthome.R;
import com.talveren.smarthome.application.FinishActivityUtil;
import com.talveren.smarthome.fragment.MenuLeftFragment;

/**
 * Home page frame: the title bar of HomeTitleFragmentActivity with the account menu
 * (MenuLeftFragment) sliding in from the left.
 */
public class HomePageBaseActivity extends HomeTitleFragmentActivity {
	protected MenuLeftFragment mMenuLeftFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinishActivityUtil.getInstance().mActivityList.add(this);
		setBehindContentView(R.layout.menu_frame);
		if (savedInstanceState == null) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			mMenuLeftFragment = new MenuLeftFragment();
			t.replace(R.id.menu_frame, mMenuLeftFragment);
			t.commit();
		} else {
			mMenuLeftFragment = (MenuLeftFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
		getSlidingMenu().setShadowWidth(2);
		getSlidingMenu().setFadeDegree(0.35f);
		// menu on the left
		getSlidingMenu().setMode(0);
	}

	@Override
	protected void onDestroy() {
		FinishActivityUtil.getInstance().mActivityList.remove(this);
		super.onDestroy();
	}
}
