/*
 * Shows the settings and readings of one air box of a fresh air unit and passes each switch press
 * to GreeXFJAirBoxSetPresenter. The presenter receives the box numbers and detection flag from the
 * launching Intent, holds the box info and name preferences, and reports back through the
 * IGreeCommonView methods, which map view ids to widgets. initView redraws every control from the
 * presenter's mAirBoxInfo; it runs on each resume and whenever the presenter passes id -1 to
 * setViewText. The presenter's refresh timer is started in onResume and stopped in onPause.
 */
package com.talveren.smarthome.activity.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.presenter.ac.GreeXFJAirBoxSetPresenter;
import com.talveren.smarthome.view.GreeXFJLineView;

public class GreeXFJAirBoxSetActivity extends TitleActivity implements
		IGreeCommonView
{

	/* 新风机 */
	// 空气盒名字
	private TextView text_airBoxName;
	// 呼吸灯状态
	private TextView text_brethLamp;
	// PM2.5检测文字
	private TextView text_pmCheck;
	// 空气盒检测co2
	private GreeXFJLineView lineView_co2;
	// 空气盒pm2.5
	private GreeXFJLineView lineView_pm2p5;
	// 空气盒开关
	private Button btn_airBoxOpen;
	// 夜灯开关
	private Button btn_openNightLight;
	// 主副空气盒设置开关
	private Button btn_setMainBox;
	// 呼吸灯开关
	private Button btn_breathing;
	// PM2.5检测开关
	private Button btn_PM25Status;
	// 空气盒名字栏
	private RelativeLayout layout_airboxName;
	// 关闭遮挡
	private View mVCloseLinearLayout;
	/**
	 * initView swaps this settings panel with mErrFloatView depending on the box's SorErr value.
	 */
	private LinearLayout mGreeAirBoxSet;
	/**
	 * Compared in onActivityResult; no activity is started with this code from within this class.
	 */
	private int REQUEST_CODE = 1;
	/**
	 * Overlay shown in place of the settings panel when the box reports a sensor error.
	 */
	private View mErrFloatView;
	// presenter
	private GreeXFJAirBoxSetPresenter mGreeXFJAirBoxSetPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mGreeXFJAirBoxSetPresenter = new GreeXFJAirBoxSetPresenter(this, this);
		// 接收传递过来的GASN、GASQ和检测状态
		Bundle mBundle = getIntent().getBundleExtra("mBundle");
		// The launching Intent must carry a Bundle under "mBundle". GasN, GasQ and isDetecting are
		// copied straight into presenter fields before initData runs, and all of this happens
		// before the layout is set.
		mGreeXFJAirBoxSetPresenter.GasN = mBundle.getInt("GasN");
		mGreeXFJAirBoxSetPresenter.GasQ = mBundle.getInt("GasQ");
		mGreeXFJAirBoxSetPresenter.isDetecting = mBundle.getBoolean("isDetecting");
		mGreeXFJAirBoxSetPresenter.initData();

		setContentView(R.layout.gree_xfj_air_box_layout);
		findViewById();
		setListener();

	}

	/**
	 * 找到各个View
	 */
	private void findViewById()
	{
		mErrFloatView = findViewById(R.id.err_float_view);
		mVCloseLinearLayout = findViewById(R.id.v_close_layout);
		text_airBoxName = (TextView) findViewById(R.id.gree_xfj_name_text);
		text_brethLamp = (TextView) findViewById(R.id.gree_xfj_brethlamp_status);
		text_pmCheck = (TextView) findViewById(R.id.gree_xfj_pm_check_text);
		lineView_co2 = (GreeXFJLineView) findViewById(R.id.gree_xfj_co2_line);
		lineView_co2.setLowDensity("500");
		lineView_co2.setHighdensity("1100");
		lineView_pm2p5 = (GreeXFJLineView) findViewById(R.id.gree_xfj_pm2p5_line);
		lineView_pm2p5.setLowDensity("150");
		lineView_pm2p5.setHighdensity("350");
		btn_airBoxOpen = (Button) findViewById(R.id.gree_xfj_airbox_open_btn);
		btn_openNightLight = (Button) findViewById(R.id.gree_xfj_nightLight_open_btn);
		btn_setMainBox = (Button) findViewById(R.id.gree_xfj_airbox_set_btn);
		btn_breathing = (Button) findViewById(R.id.gree_xfj_breathing_lamp2_btn);
		btn_PM25Status = (Button) findViewById(R.id.gree_xfj_pmCheck_btn);
		layout_airboxName = (RelativeLayout) findViewById(R.id.layout_airboxName);
		mGreeAirBoxSet = (LinearLayout) findViewById(R.id.gree_airbox_set);
	}

	/**
	 * 初始化各个View中的数据
	 */
	@Override
	public void initView()
	{
		// The title and the name label read the same preference, keyed by the presenter's
		// GasN2String(), and fall back to the sitting room air box string when no name is stored.
		setBackVisible();
		setTitle(mGreeXFJAirBoxSetPresenter.setingsPreferences.getString(
				mGreeXFJAirBoxSetPresenter.GasN2String(),
				getResources().getString(R.string.gree_xfj_sittingroom_airbox)));
		text_airBoxName.setText(mGreeXFJAirBoxSetPresenter.setingsPreferences
				.getString(mGreeXFJAirBoxSetPresenter.GasN2String(), getResources().getString(
						R.string.gree_xfj_sittingroom_airbox)));
		// With no box info yet, only the title and name are set, and every switch keeps its
		// previous look.
		if (mGreeXFJAirBoxSetPresenter.mAirBoxInfo != null)
		{
			// SorErr 0 shows the settings panel; any other value hides it behind the error
			// overlay.
			if (mGreeXFJAirBoxSetPresenter.mAirBoxInfo.getSorErr() == 0)
			{
				mErrFloatView.setVisibility(View.GONE);
				mGreeAirBoxSet.setVisibility(View.VISIBLE);

				/* 获取空气盒的开关状态 */
				// 空气盒的开关
				if (mGreeXFJAirBoxSetPresenter.mAirBoxInfo.getGasAvail() == 1)
				{
					// GasAvail 1 shows the switch on and hides the close overlay; any other value
					// shows the overlay over the controls.
					btn_airBoxOpen.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.switch_on));
					mVCloseLinearLayout.setVisibility(View.GONE);
				} else
				{
					btn_airBoxOpen.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.switch_off));
					mVCloseLinearLayout.setVisibility(View.VISIBLE);
				}

				// 夜灯和呼吸灯
				if (mGreeXFJAirBoxSetPresenter.mAirBoxInfo.getGasLED() == 0)
				{
					// GasLED 0 turns both light switches off, whatever GasMod holds.
					btn_breathing.setText("");
					btn_openNightLight.setText("");
					btn_openNightLight.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.switch_off));
					btn_breathing
							.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_off));
				} else
				{
					// With GasLED on, the switch matching GasMod is on (1 for night light, 0 for
					// breathing) and the other off.
					btn_breathing.setText("");
					btn_openNightLight.setText("");
					// 夜灯模式
					btn_openNightLight.setBackgroundDrawable(getResources().getDrawable(
							mGreeXFJAirBoxSetPresenter.mAirBoxInfo.getGasMod() == 1 ? R.drawable.switch_on : R.drawable.switch_off));
					// 呼吸灯模式
					btn_breathing.setBackgroundDrawable(getResources().getDrawable(
							mGreeXFJAirBoxSetPresenter.mAirBoxInfo.getGasMod() == 0 ? R.drawable.switch_on : R.drawable.switch_off));
				}

				// PM2.5开关状态
				if (mGreeXFJAirBoxSetPresenter.mAirBoxInfo.getPm2P5Sta() == 0)
				{
					// Pm2P5Sta 0 shows the switch off and 1 shows it on; any other value leaves
					// the switch background as it was.
					text_pmCheck.setText("");
					btn_PM25Status
							.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_off));
				} else
					if (mGreeXFJAirBoxSetPresenter.mAirBoxInfo.getPm2P5Sta() == 1)
					{
						text_pmCheck.setText("");
						btn_PM25Status.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.switch_on));
					}

				// 主副空气盒状态
				if (mGreeXFJAirBoxSetPresenter.mAirBoxInfo.getGasMas() == 1)
					btn_setMainBox
							.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_on));
				else
					btn_setMainBox
							.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_off));

				// co2数值和pm2.5数值
				lineView_co2.setWhichOne(true);
				// The CO2 view is marked true and the PM2.5 view false with setWhichOne. Each then
				// gets the raw reading and the same number as decimal text, so a CO2 value of 800
				// becomes 800 and "800".
				lineView_co2.setDensity(mGreeXFJAirBoxSetPresenter.mAirBoxInfo.getCo2());
				lineView_co2.setDensityText(Integer.toString(mGreeXFJAirBoxSetPresenter.mAirBoxInfo
						.getCo2()));
				lineView_pm2p5.setWhichOne(false);
				lineView_pm2p5.setDensity(mGreeXFJAirBoxSetPresenter.mAirBoxInfo.getPm2P5());
				lineView_pm2p5.setDensityText(Integer.toString(mGreeXFJAirBoxSetPresenter.mAirBoxInfo
						.getPm2P5()));
			} else
			{
				// While in the error state, none of the switches or readings above are redrawn
				// until SorErr returns to 0.
				mErrFloatView.setVisibility(View.VISIBLE);
				mGreeAirBoxSet.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置监听器
	 */
	private void setListener()
	{
		// 开关空气盒
		btn_airBoxOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Each listener only calls the presenter; this activity changes no widget itself
				// when clicked.
				mGreeXFJAirBoxSetPresenter.setAirBoxOpen();
			}
		});
		// 修改空气盒名字
		layout_airboxName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				LayoutInflater inflater = (LayoutInflater) GreeXFJAirBoxSetActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				mGreeXFJAirBoxSetPresenter.editAirboxNameClick(inflater);
			}
		});
		// 设置主副空气盒
		btn_setMainBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				mGreeXFJAirBoxSetPresenter.setMainAirbox();
			}
		});
		// 开启夜灯
		btn_openNightLight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				mGreeXFJAirBoxSetPresenter.setOpenNightLight();
			}
		});
		// 设置呼吸灯
		btn_breathing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				mGreeXFJAirBoxSetPresenter.setBreathing();
			}
		});
		// PM2.5检测开关
		btn_PM25Status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				mGreeXFJAirBoxSetPresenter.setPM25Status();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// initView runs before the timer starts, so the screen shows the current box info as soon
		// as it resumes.
		initView();
		mGreeXFJAirBoxSetPresenter.startRefreshGreeXfjInfoTimer();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mGreeXFJAirBoxSetPresenter.stopRefreshGreeXfjInfoTimer();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE)
		{
			// Only a result for REQUEST_CODE sets mSkipRefresh; the result code and data are never
			// read.
			mGreeXFJAirBoxSetPresenter.mSkipRefresh = true;
		}

	}

	// ////////////////////////////////////iview的接口/////////////////////////////
	@Override
	public void setViewText(final int viewId, final String text)
	{
		switch (viewId)
		{
		case R.id.gree_xfj_name_text:
			text_airBoxName.setText(text);
			break;
		case R.id.gree_xfj_brethlamp_status:
			text_brethLamp.setText(text);
			break;
		case R.id.gree_xfj_pm_check_text:
			text_pmCheck.setText(text);
			break;
		// -1 is a signal, not a view id: initView is posted through runOnUiThread, so this case
		// can be sent from any thread, unlike the direct setText cases.
		case -1:
			runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					initView();
				}
			});
			break;
		// Any id not matched above becomes the title text.
		default:
			setTitle(text);
			break;
		}
	}

	@Override
	public void setViewVisible(int viewId, int visible)
	{
		// Only the close overlay can be shown or hidden this way; other ids are ignored.
		switch (viewId)
		{
		case R.id.v_close_layout:
			mVCloseLinearLayout.setVisibility(visible);
			break;
		}
	}

	@Override
	public void setViewBackground(int viewId, int resId)
	{
		// Handles the five switch buttons, with resId as a drawable resource; other view ids are
		// ignored.
		switch (viewId)
		{
		case R.id.gree_xfj_airbox_open_btn:
			btn_airBoxOpen.setBackgroundDrawable(getResources().getDrawable(resId));
			break;
		case R.id.gree_xfj_airbox_set_btn:
			btn_setMainBox.setBackgroundDrawable(getResources().getDrawable(resId));
			break;
		case R.id.gree_xfj_breathing_lamp2_btn:
			btn_breathing.setBackgroundDrawable(getResources().getDrawable(resId));
			break;
		case R.id.gree_xfj_nightLight_open_btn:
			btn_openNightLight.setBackgroundDrawable(getResources().getDrawable(resId));
			break;
		case R.id.gree_xfj_pmCheck_btn:
			btn_PM25Status.setBackgroundDrawable(getResources().getDrawable(resId));
			break;
		}
	}
}
