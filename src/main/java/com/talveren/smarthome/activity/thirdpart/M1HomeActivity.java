/*
 * Builds the M1 device home screen as a sliding-menu activity whose behind view holds the menu
 * fragment and whose content is the home fragment. The title bar's left button closes the screen
 * and the right one opens the menu. Until the M1 login flag is stored, a guide alert is shown that
 * walks the user into the menu. Volume keys and activity results are passed to the home fragment.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.HomeTitleFragmentActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.fragment.M1HomeFragment;
import com.talveren.smarthome.fragment.M1MenuFragment;
import com.talveren.smarthome.view.M1GuideAlert;

/**
 * M1首页
 */
public class M1HomeActivity extends HomeTitleFragmentActivity
{
	private M1MenuFragment mM1MenuFragment;
	private M1HomeFragment mHomeFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_frame);
		titleSytleWhite();
		// A fresh start creates the menu fragment; after a restore the fragment manager has
		// already re-added it, so it is looked up instead to avoid a second copy.
		if (savedInstanceState == null)
		{
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mM1MenuFragment = new M1MenuFragment();
			t.replace(R.id.menu_frame, mM1MenuFragment);
			t.commit();
		}
		else
		{
			mM1MenuFragment = (M1MenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
		getSlidingMenu().setBehindOffsetRes(R.dimen.m1_slidingmenu_offset);
		getSlidingMenu().setShadowWidth(2);
		getSlidingMenu().setFadeDegree(0.35f);
		getSlidingMenu().setMode(1);
		getSlidingMenu().setTouchModeAbove(2);
		// The home fragment is created anew on every onCreate and replaces whatever the content
		// frame held.
		mHomeFragment = new M1HomeFragment();
		setContentView(R.layout.content_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mHomeFragment).commit();
		setBodyByColor(getResources().getColor(R.color.m1_body_bg));
		
		mSildeRightMenuButton.setVisibility(View.VISIBLE);
	    mSildeLeftMenuButton.setVisibility(View.VISIBLE);
	    mSildeLeftMenuButton.setImageResource(R.drawable.m1_back);
	    ((TextView) findViewById(R.id.slide_left_menu_word)).setText(R.string.back);
	    mSildeRightMenuButton.setImageResource(R.drawable.m1_menu);
	    
	    mSildeLeftMenuButton.setOnClickListener(new OnSingleClickListener()
		{
			
			@Override
			public void doOnClick(View v)
			{
				M1HomeActivity.this.finish();
			}
		});
	    mSildeRightMenuButton.setOnClickListener(new OnSingleClickListener()
		{
			
			@Override
			public void doOnClick(View v)
			{
				M1HomeActivity.this.getSlidingMenu().showMenu();
			}
		});
	    
	    if (!GreeApplaction.mSettingUnit.getM1Login())
		{
	    	M1GuideAlert.showAlert(this, new OnSingleClickListener()
			{
				
				@Override
				public void doOnClick(View v)
				{
					// The first tap opens the menu; a tap while it is open closes it and stores
					// the login flag, so the guide is not shown again.
					if (!getSlidingMenu().isMenuShowing())
					{
						M1HomeActivity.this.getSlidingMenu().showMenu();
					}
					else
					{
						M1HomeActivity.this.getSlidingMenu().showContent();
						GreeApplaction.mSettingUnit.putM1Login();
					}
				}
			});
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshes the title each time the screen returns, since the shared device's name may
		// have changed elsewhere.
		mTitleControl.setText(((ManageDeviceEntity)GreeApplaction.mControlDevice).getDeviceName());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// When the activity is reached again with a new intent, the menu is closed so the home
		// content is visible.
		if (getSlidingMenu().isMenuShowing())
		{
			getSlidingMenu().showContent();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mHomeFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// Volume keys go to the home fragment and return true, so the system does not change
			// its own volume; every other key takes the default path.
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mHomeFragment.volumeChange(keyCode);
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

}
