/*
 * Edits one fresh-air unit timer: hour and minute wheels, an on/off action, seven weekday toggles
 * and a name, with the editing state held in a GreeXFJTimerPresenter. onCreate hands the presenter
 * the full timer list and the entry being edited, and onCreatInit must run before the wheels and
 * initView read mHour, mMin, mSwitchState, mWeeks and mGreeTimerInfoParam. The on/off buttons
 * write mSwitchState and repaint through initView, while the weekday buttons only call setWeek.
 * Save passes the shown name and the wheel positions to onSaveTime. The presenter reports back
 * through setViewText for the device name and through setViewVisible, which leaves the screen.
 */
package com.talveren.smarthome.activity.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.EditNameActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.presenter.ac.GreeXFJTimerPresenter;
import com.talveren.smarthome.view.WheelView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class GreeXFJTimerSetActivity extends TitleActivity implements IGreeCommonView{

	/** 设备名称 */
	private TextView mDeviceName;
	/** 时 */
	private WheelView mHourWheelView;
	/** 分 */
	private WheelView mMinWheelView;
	/** 任务定时名称 */
	private TextView mTimerNameView;
	private Button mTypeOffButton;
	private Button mTypeOnButton;
	private Button mWeek1Button;
	private Button mWeek2Button;
	private Button mWeek3Button;
	private Button mWeek4Button;
	private Button mWeek5Button;
	private Button mWeek6Button;
	private Button mWeek7Button;

	/**
	 * A new presenter is built for this screen, so its only link to the list screen's state is the
	 * intent extras read in onCreate.
	 */
	GreeXFJTimerPresenter mGreeXFJTimerPresenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_xfj_timer_set);
		setTitle(R.string.reservation_edit);
		setBackVisible();
		mGreeXFJTimerPresenter = new GreeXFJTimerPresenter(this, this);
		// The list screen puts mAllTimerList under this key; the cast is unchecked, so a different
		// type would fail only when elements are used.
		@SuppressWarnings("unchecked")
		ArrayList<GreeDomestiTimerInfoEntity> greeDomestiTimerInfoEntities = (ArrayList<GreeDomestiTimerInfoEntity>) getIntent()
				.getSerializableExtra("INTENT_LIST");
		mGreeXFJTimerPresenter.mAllTimerList = greeDomestiTimerInfoEntities; 
		// Null when the screen was opened from the add button, which sends only "INTENT_LIST".
		mGreeXFJTimerPresenter.greeTimerInfo = (GreeDomestiTimerInfoEntity) getIntent()
				.getSerializableExtra("INTENT_ACTION");
		findView();
		// Must run after the extras are assigned and before initWeelView and initView, which read
		// the values it sets up.
		mGreeXFJTimerPresenter.onCreatInit();
		initWeelView();
		initView();
		setListener();
	}

	private void findView() {
		mDeviceName = (TextView) findViewById(R.id.device_name);
		mHourWheelView = (WheelView) findViewById(R.id.wheel_hour);
		mMinWheelView = (WheelView) findViewById(R.id.wheel_min);
		mTimerNameView = (TextView) findViewById(R.id.timer_name);
		mTypeOffButton = (Button) findViewById(R.id.type_off);
		mTypeOnButton = (Button) findViewById(R.id.type_on);

		mWeek1Button = (Button) findViewById(R.id.week_one);
		mWeek2Button = (Button) findViewById(R.id.week_two);
		mWeek3Button = (Button) findViewById(R.id.week_three);
		mWeek4Button = (Button) findViewById(R.id.week_four);
		mWeek5Button = (Button) findViewById(R.id.week_five);
		mWeek6Button = (Button) findViewById(R.id.week_six);
		mWeek7Button = (Button) findViewById(R.id.week_seven);
	}

	private void initWeelView() {
		// Cyclic wheels wrap around, so scrolling past 23 returns to 0 and past 59 returns to 0.
		mHourWheelView.setCyclic(true);
		mMinWheelView.setCyclic(true);
		// Both ranges start at 0, so an item index equals its value (index 7 shows "07").
		// setCurrentItem(mHour) and getCurrentItem on save rely on this.
		mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mMinWheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mHourWheelView.setVisibleItems(3);
		mMinWheelView.setVisibleItems(3);
		mHourWheelView.setCurrentItem(mGreeXFJTimerPresenter.mHour);
		mMinWheelView.setCurrentItem(mGreeXFJTimerPresenter.mMin);
	}

	@Override
	public void initView() {
		// 定时的执行状态
		if (mGreeXFJTimerPresenter.mSwitchState == 0) {
			mTypeOffButton.setBackgroundResource(R.drawable.btn_press);
			mTypeOnButton.setBackgroundResource(R.drawable.btn_normal);
			mTypeOffButton.setTextColor(getResources().getColor(R.color.white));
			mTypeOnButton.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		} else {
			mTypeOffButton.setBackgroundResource(R.drawable.btn_normal);
			mTypeOnButton.setBackgroundResource(R.drawable.btn_press);
			mTypeOffButton.setTextColor(getResources().getColor(
					R.color.eair_text_black));
			mTypeOnButton.setTextColor(getResources().getColor(R.color.white));
		}
		// 星期
		if (mGreeXFJTimerPresenter.mWeeks[0] == 1) {
			mWeek7Button.setBackgroundResource(R.drawable.btn_press);
			mWeek7Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek7Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek7Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}
		if (mGreeXFJTimerPresenter.mWeeks[1] == 1) {
			mWeek1Button.setBackgroundResource(R.drawable.btn_press);
			mWeek1Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek1Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek1Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}
		if (mGreeXFJTimerPresenter.mWeeks[2] == 1) {
			mWeek2Button.setBackgroundResource(R.drawable.btn_press);
			mWeek2Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek2Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek2Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}
		if (mGreeXFJTimerPresenter.mWeeks[3] == 1) {
			mWeek3Button.setBackgroundResource(R.drawable.btn_press);
			mWeek3Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek3Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek3Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}
		if (mGreeXFJTimerPresenter.mWeeks[4] == 1) {
			mWeek4Button.setBackgroundResource(R.drawable.btn_press);
			mWeek4Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek4Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek4Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}
		if (mGreeXFJTimerPresenter.mWeeks[5] == 1) {
			mWeek5Button.setBackgroundResource(R.drawable.btn_press);
			mWeek5Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek5Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek5Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}
		if (mGreeXFJTimerPresenter.mWeeks[6] == 1) {
			mWeek6Button.setBackgroundResource(R.drawable.btn_press);
			mWeek6Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek6Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek6Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}
		try {
			// The name is decoded the same way as in the list rows; a null name leaves the view's
			// layout text in place.
			if (mGreeXFJTimerPresenter.mGreeTimerInfoParam.getName() != null){
				mTimerNameView.setText(new String(CommonUtil
						.parseStringToByte(mGreeXFJTimerPresenter.mGreeTimerInfoParam.getName()), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		mTimerNameView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GreeXFJTimerSetActivity.this, EditNameActivity.class);
				intent.putExtra("INTENT_NAME", mTimerNameView.getText().toString());
				// Request code 5 is the one onActivityResult accepts.
				startActivityForResult(intent, 5);
			}
		});

		mTypeOffButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Stores the choice, then repaints both buttons from the presenter state.
				mGreeXFJTimerPresenter.mSwitchState = 0;
				initView();
			}
		});
		
		mTypeOnButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mGreeXFJTimerPresenter.mSwitchState = 1;
				initView();
			}
		});

		mWeek7Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Index 0 belongs to mWeek7Button, the same mapping initView uses.
				mGreeXFJTimerPresenter.setWeek(0);
			}
		});

		mWeek1Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mGreeXFJTimerPresenter.setWeek(1);
			}
		});

		mWeek2Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mGreeXFJTimerPresenter.setWeek(2);
			}
		});

		mWeek3Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mGreeXFJTimerPresenter.setWeek(3);
			}
		});

		mWeek4Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mGreeXFJTimerPresenter.setWeek(4);
			}
		});

		mWeek5Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mGreeXFJTimerPresenter.setWeek(5);
			}
		});

		mWeek6Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mGreeXFJTimerPresenter.setWeek(6);
			}
		});

		// 保存
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				
				// The name is passed as it is displayed, either the decoded stored name or text
				// returned from EditNameActivity. The wheel indexes are the hour and minute
				// values.
				mGreeXFJTimerPresenter.onSaveTime(mTimerNameView.getText().toString(), mHourWheelView.getCurrentItem(),
						mMinWheelView.getCurrentItem());					
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 5 replaces the name; a cancelled edit keeps the
		// current text.
		if (resultCode == RESULT_OK && requestCode == 5) {
			mTimerNameView.setText(data.getStringExtra("INTENT_NAME"));
		}
	}

	@Override
	public void setViewText(int viewId, String text) {
		// Only the device name view is handled; other ids are ignored.
		switch (viewId) {
		case R.id.device_name:
			mDeviceName.setText(text);
			break;
		default:
			break;
		}
	}

	/**
	 * Ignores both arguments and always leaves the screen through back().
	 */
	@Override
	public void setViewVisible(int viewId, int visible) {
		// 退出当前页面
		back();
	}

	@Override
	public void setViewBackground(int viewId, int resId) {
	}
}
