package com.talveren.smarthome.activity.thirdpart;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.HomeTitleFragmentActivity;
import com.talveren.smarthome.fragment.A1IFTTTFragment;

/**
 * Frame of the A1 sensor screens: the title bar, and the A1's linkage list (A1IFTTTFragment) as
 * the sliding menu.
 */
public class A1BaseActivity extends HomeTitleFragmentActivity {
	protected A1IFTTTFragment mMenuFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_frame);
		if (savedInstanceState == null) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			mMenuFragment = new A1IFTTTFragment();
			t.replace(R.id.menu_frame, mMenuFragment);
			t.commit();
		} else {
			mMenuFragment = (A1IFTTTFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
		getSlidingMenu().setShadowWidth(2);
		getSlidingMenu().setFadeDegree(0.35f);
	}
}
