/*
 * Hosts the camera screens as tabs inside an ActivityGroup: onCreate reads the CameraInfo extra,
 * wires the four tab labels and opens the video tab. toMenuActivity builds the intent for the
 * chosen tab, and switchActivity highlights that tab and embeds the child activity's window view
 * in the ViewFlipper. The settings tab opens the EzvizAPI device settings page instead of
 * embedding a screen. On rotation the tab bar is shown only in portrait.
 */
package com.talveren.smarthome.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talveren.smarthome.R;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.resp.CameraInfo;

/**
 * 摄像头控制主页
 *
 */
public class IPCHomeActivity extends ActivityGroup {

	/** 切换子界面 */
	private ViewFlipper mBody;
	/** tab 对应图标 */
	private TextView mTVVideo, mTVMessage, mTVLinkage, mTVSetting;
	/** tab选择显示 */
	private View mLineView;
	/** 菜单切换 */
	private LinearLayout mMenuLayout;
	/** 视频 */
	private final int VIDEO = 0;
	/** 消息 */
	private final int MESSAGE = 1;
	/** 联动 */
	private final int LINKAGE = 2;
	/** 设置 */
	private final int SETTING = 3;
	/** 标签选择 */
	private int mSelectTag = -1;
	/** 屏幕方向 */
	private int mOrientation = 1;
	/** 摄像头信息 */
	public CameraInfo mCameraInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_home_layout);

		// Stays null when the extra is missing, which disables the video, message and settings
		// tabs.
		mCameraInfo = (CameraInfo) getIntent().getParcelableExtra(
				"INTENT_DEVICE");

		findView();
		setListener();
		// The video tab opens first; because mSelectTag starts at -1, this first switch is never
		// skipped.
		toMenuActivity(VIDEO);
	}

	private void findView() {
		mBody = (ViewFlipper) findViewById(R.id.ipc_body);
		mTVVideo = (TextView) findViewById(R.id.tv_video);
		mTVMessage = (TextView) findViewById(R.id.tv_message);
		mTVLinkage = (TextView) findViewById(R.id.tv_linkage);
		mTVSetting = (TextView) findViewById(R.id.tv_setting);
		mMenuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		mLineView = findViewById(R.id.view_bottom);
	}

	private void setListener() {
		mTVVideo.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toMenuActivity(VIDEO);
			}
		});

		mTVMessage.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toMenuActivity(MESSAGE);
			}
		});

		mTVLinkage.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toMenuActivity(LINKAGE);
			}
		});

		mTVSetting.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toMenuActivity(SETTING);
			}
		});
	}

	/**
	 * 跳转到相应页面
	 *
	 * @param selectMenu 菜单序号
	 */
	private void toMenuActivity(int selectMenu) {
		Intent intent = new Intent();
		switch (selectMenu) {
		case VIDEO:
			// Video and message need camera info and do nothing without it; linkage opens whether
			// or not it is present.
			if (mCameraInfo != null) {
				intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", mCameraInfo);
				intent.setClass(this, IPCRealPlayActivity.class);
				switchActivity(intent, selectMenu);
			}
			break;
		case MESSAGE:
			if (mCameraInfo != null) {
				intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", mCameraInfo);
				intent.setClass(this, IPCMessageActivity.class);
				switchActivity(intent, selectMenu);
			}
			break;
		case LINKAGE:
			intent.setClass(this, IPCLinkageActivity.class);
			switchActivity(intent, selectMenu);
			break;
		case SETTING:
			// Opens a separate settings page and never calls switchActivity, so the highlighted
			// tab and embedded view stay as they were.
			if (mCameraInfo != null) {
				EzvizAPI.getInstance().gotoSetDevicePage(
						mCameraInfo.getDeviceId(),
						mCameraInfo.getCameraId());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转子界面
	 *
	 * @param intent
	 * @param selectMenu
	 */
	private void switchActivity(Intent intent, int selectMenu) {
		// Tapping the tab that is already shown returns here, so the child activity is not started
		// again.
		if (mSelectTag == selectMenu) {
			return;
		}
		mSelectTag = selectMenu;

		// 视频
		if (mSelectTag == VIDEO) {
			mTVVideo.setTextColor(getResources().getColor(
					R.color.eair_title_blue_normal));
			mTVVideo.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.video_blue, 0, 0);
		} else {
			mTVVideo.setTextColor(getResources().getColor(
					R.color.eair_text_black));
			mTVVideo.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.video_grey, 0, 0);
		}

		// 消息
		if (mSelectTag == MESSAGE) {
			mTVMessage.setTextColor(getResources().getColor(
					R.color.eair_title_blue_normal));
			mTVMessage.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.message_blue, 0, 0);
		} else {
			mTVMessage.setTextColor(getResources().getColor(
					R.color.eair_text_black));
			mTVMessage.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.message_grey, 0, 0);
		}

		// 联动
		if (mSelectTag == LINKAGE) {
			mTVLinkage.setTextColor(getResources().getColor(
					R.color.eair_title_blue_normal));
			mTVLinkage.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.line_blue, 0, 0);
		} else {
			mTVLinkage.setTextColor(getResources().getColor(
					R.color.eair_text_black));
			mTVLinkage.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.line_grey, 0, 0);
		}

		// 设置
		if (mSelectTag == SETTING) {
			mTVSetting.setTextColor(getResources().getColor(
					R.color.eair_title_blue_normal));
			mTVSetting.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.setting_blue, 0, 0);
		} else {
			mTVSetting.setTextColor(getResources().getColor(
					R.color.eair_text_black));
			mTVSetting.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.setting_grey, 0, 0);
		}

		// Child activities are keyed by the tab number as a string, e.g. "0" for video and "2" for
		// linkage.
		View view = getLocalActivityManager()
				.startActivity(String.valueOf(mSelectTag), intent).getDecorView();
		// Clearing the flipper first leaves exactly one child, the new tab's view.
		mBody.removeAllViews();
		mBody.addView(view);
		mBody.showNext();
	}

	private void setTitleText(int titleId) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mOrientation = newConfig.orientation;
		// In landscape the tab bar and its bottom line are hidden; returning to portrait shows
		// them again.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mLineView.setVisibility(View.VISIBLE);
			mMenuLayout.setVisibility(View.VISIBLE);
		} else {
			mLineView.setVisibility(View.GONE);
			mMenuLayout.setVisibility(View.GONE);
		}
	}

}
