/*
 * Hosts a camera's screens as child activities inside one window and switches between them from a
 * four-item bottom menu. onCreate reads the camera info from the launching intent, binds the views
 * and listeners, then opens the video tab. Each menu tap goes through toMenuActivity, which builds
 * the intent for that tab and hands it to switchActivity. switchActivity updates the highlight and
 * places the child's window in the flipper. The settings item instead opens a device page through
 * the Ezviz API, and rotating to landscape hides the menu and its divider.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.resp.CameraInfo;

public class IPCHomeActivity extends ActivityGroup{
	private ViewFlipper mBody;
	private TextView mTVVideo,mTVMessage,mTVLinkage,mTVSetting;
	private View mLineView;
	private LinearLayout mMenuLayout;
	/**
	 * Menu indices. They serve as the switch cases in toMenuActivity and, turned into strings, as
	 * the keys of the child activities.
	 */
	private final int 	VIDEO=0,MESSAGE=1,LINKAGE=2,SETTING=3; 
	/**
	 * -1 matches no menu index, so the first switchActivity call always passes its changed-tab
	 * check. Only the video, message and linkage tabs ever store a value here.
	 */
	private int		mSelectTag=-1;
	
	private int		mOrientation=Configuration.ORIENTATION_PORTRAIT;
	public CameraInfo mCameraInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_home_layout);
		
		// May be null when the launching intent carries no such extra; the video, message and
		// settings items then do nothing.
		mCameraInfo=getIntent().getParcelableExtra("INTENT_DEVICE");
		
		findView();
		setListener();
		// Opens the video tab at start. With no camera info nothing is loaded and no menu item is
		// highlighted.
		toMenuActivity(VIDEO);
	}
	
	private void findView(){
		mBody=(ViewFlipper)findViewById(R.id.ipc_body);
		mTVVideo=(TextView)findViewById(R.id.tv_video);
		mTVMessage=(TextView)findViewById(R.id.tv_message);
		mTVLinkage=(TextView)findViewById(R.id.tv_linkage);
		mTVSetting=(TextView)findViewById(R.id.tv_setting);
		mMenuLayout=(LinearLayout)findViewById(R.id.menu_layout);
		mLineView=findViewById(R.id.view_bottom);
	}

	private void setListener(){
		mTVVideo.setOnClickListener(new OnSingleClickListener(){
			@Override
			public void doOnClick(View v) {
				toMenuActivity(VIDEO);
			}
		});
		
		mTVMessage.setOnClickListener(new OnSingleClickListener(){
			@Override
			public void doOnClick(View v) {
				toMenuActivity(MESSAGE);
			}
		});
		
		mTVLinkage.setOnClickListener(new OnSingleClickListener(){

			@Override
			public void doOnClick(View v) {
				toMenuActivity(LINKAGE);
			}
		});
		
		mTVSetting.setOnClickListener(new OnSingleClickListener(){

			@Override
			public void doOnClick(View v) {
				toMenuActivity(SETTING);
			}
		});
	}
	
	/**
	 * Builds the intent for the chosen tab, attaching the camera info under the key the child
	 * screens read back, and passes it on.
	 */
	private void toMenuActivity(int selectMenu){
		Intent intent=new Intent();
		
		switch(selectMenu){
			case VIDEO:
				if(mCameraInfo != null){
					intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", mCameraInfo);
					intent.setClass(this, IPCRealPlayActivity.class);
					switchActivity(intent, selectMenu);
				}
				break;
			case MESSAGE:
				if(mCameraInfo != null){
					intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", mCameraInfo);
					intent.setClass(this, IPCMessageActivity.class);
					switchActivity(intent, selectMenu);
				}
				
				break;
			// Linkage gets no camera info, so it opens even when mCameraInfo is null.
			case LINKAGE:
				intent.setClass(this, IPCLinkageActivity.class);
				switchActivity(intent, selectMenu);
				break;
			// Settings skips switchActivity, so the highlighted tab and the shown child stay as
			// they were.
			case SETTING:
				if(mCameraInfo != null){
					EzvizAPI.getInstance().gotoSetDevicePage(mCameraInfo.getDeviceId(),
							mCameraInfo.getCameraId());
				}
				break;
		}
	}
	
	private void switchActivity(Intent intent,int selectMenu){
		// Tapping the tab already shown does nothing, so its child is not started again.
		if(mSelectTag!=selectMenu){
			mSelectTag=selectMenu;
			
			if(mSelectTag==VIDEO){
				mTVVideo.setTextColor(getResources().getColor(R.color.eair_title_blue_normal));
				mTVVideo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_blue, 0, 0);
			}else{
				mTVVideo.setTextColor(getResources().getColor(R.color.eair_text_black));
				mTVVideo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_grey, 0, 0);
			}
			
			if(mSelectTag==MESSAGE){
				mTVMessage.setTextColor(getResources().getColor(R.color.eair_title_blue_normal));
				mTVMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_blue, 0, 0);
			}else{
				mTVMessage.setTextColor(getResources().getColor(R.color.eair_text_black));
				mTVMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_grey, 0, 0);
			}
			
			if(mSelectTag==LINKAGE){
				mTVLinkage.setTextColor(getResources().getColor(R.color.eair_title_blue_normal));
				mTVLinkage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.line_blue, 0, 0);
			}else{
				mTVLinkage.setTextColor(getResources().getColor(R.color.eair_text_black));
				mTVLinkage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.line_grey, 0, 0);
			}
			
			if(mSelectTag==SETTING){
				mTVSetting.setTextColor(getResources().getColor(R.color.eair_title_blue_normal));
				mTVSetting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.setting_blue, 0, 0);
			}else{
				mTVSetting.setTextColor(getResources().getColor(R.color.eair_text_black));
				mTVSetting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.setting_grey, 0, 0);
			}
			

			// The child is keyed by its tab number, so the local activity manager handles one
			// child per tab; its decor view is the content placed on screen.
			View view=getLocalActivityManager().startActivity(String.valueOf(mSelectTag),intent).getDecorView();
			// The flipper holds only the current child's view. With that view as its only child,
			// showNext wraps back to it.
			mBody.removeAllViews();
			mBody.addView(view);
			mBody.showNext();
		}
	}
	
	private void setTitleText(int titleId){
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		mOrientation=newConfig.orientation;
		
		// Any orientation other than portrait hides the menu and divider, leaving only the child
		// content visible.
		if(mOrientation==Configuration.ORIENTATION_PORTRAIT){
			mLineView.setVisibility(View.VISIBLE);
			mMenuLayout.setVisibility(View.VISIBLE);
			
		}else{
			mLineView.setVisibility(View.GONE);
			mMenuLayout.setVisibility(View.GONE);
		}
	}
}
