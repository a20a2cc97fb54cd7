/*
 * Shows the home fragment for the device held in GreeApplaction.mControlDevice on a sliding-menu
 * screen. onCreate sets up the menu, loads the layout, swaps in the fragment and makes the right
 * title button open the menu. onResume then puts the device's name in the title.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.os.Bundle;
import android.view.View;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.fragment.A1HomeFragment;
import com.talveren.smarthome.fragment.BaseFragment;

public class A1Activity extends A1BaseActivity{
	
	protected BaseFragment mFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        //添加侧滑菜单
		
        getSlidingMenu().setMode(1);
        getSlidingMenu().setTouchModeAbove(1);
        
        //显示主界面
        mFrag = new A1HomeFragment();
    	// The layout must be set before the transaction, because the fragment is placed into its
    	// content_frame container.
    	setContentView(R.layout.content_frame);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, mFrag)
				.commit();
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
		// The name is read again on every resume. mControlDevice has to be a ManageDeviceEntity
		// here, or this cast throws.
		mTitleControl.setText(((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceName());
	}

}
