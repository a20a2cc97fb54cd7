/*
 * Shows the fan-speed screen: a circular picker sets the speed by angle, and three buttons pick
 * mute, smart and auto. onCreate builds a GreeDomesticAcPresenter with this activity as both
 * arguments, hooks each control to a presenter method, then calls initView, which draws everything
 * from the presenter's mWind, mMute and mTur fields. Unlike the swing screens there is no initData
 * step, so initView sees the values the presenter holds right after construction. Speed levels map
 * to picker angles in steps of UNIT degrees, and initMidView maps them to a label and icon.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.interfaces.ac.IDomesticAcView;
import com.talveren.smarthome.presenter.ac.GreeDomesticAcPresenter;
import com.talveren.smarthome.view.CirclePickerView;

/**
 * 空调扫风主页面
 */
public class GreeDomesticAcWindSetActivity extends GreeAcBottomActivity implements IDomesticAcView {
	
	private GreeDomesticAcPresenter mGreeDomesticAcPresenter;
	
	/**
	 * 静音模式
	 */
	private Button mWindMuteButton;
	
	/**
	 * 智能模式
	 */
	private Button mWindBestButton;
	
	/**
	 * 自动风
	 */
	private Button mWindAutoButton;
	
	/**
	 * 风速图标
	 */
	private TextView mCurrentStateView;
	
	/**
	 * 风速指针触摸view
	 */
	private CirclePickerView mWindTouchView;
	
	/**
	 * 转动的度数单位  
	 */
	private final float UNIT = 72;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_set_layout);
		mGreeDomesticAcPresenter = new GreeDomesticAcPresenter(this,this);
		findView();
		setListener();
		initView();
	}
	
	private void findView() {
		mWindTouchView        = (CirclePickerView) findViewById(R.id.wind_touch_view);
		mWindBestButton       = (Button) findViewById(R.id.btn_wind_best);
		mWindAutoButton       = (Button) findViewById(R.id.btn_wind_auto);
		mWindMuteButton       = (Button) findViewById(R.id.btn_wind_mute);
		mCurrentStateView     = (TextView) findViewById(R.id.current_wind_state);
	}

	private void setListener() {
		mWindBestButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
					mGreeDomesticAcPresenter.setmWindBest();
			}
		});
		mWindAutoButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mGreeDomesticAcPresenter.mWindAuto();
			}
		});
		mWindMuteButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mGreeDomesticAcPresenter.setmWindMute();
			}
		});
		// onTouch passes each angle while the finger moves, and onTouchUp passes the angle where
		// it is lifted; turning an angle into a speed is left to the presenter.
		mWindTouchView.setOnTouchCicleListener(new CirclePickerView.OnTouchCicleListener() {
			@Override
			public void onTouch(int angle) {
				mGreeDomesticAcPresenter.onTouch(angle);
			}
			@Override
			public void onTouchUp(int angle) {
				mGreeDomesticAcPresenter.setmWindTouchUp(angle);
			}
		});
		
		setOnBaseClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mGreeDomesticAcPresenter.setOnBase();
			}
		});
	}
	
	@Override
	public void initView() {
		// At speed 7 the picker stays where it is. Any other level is placed at UNIT times the
		// level, e.g. mWind 3 gives 72 * 3 = 216 degrees, with the float product truncated to int.
		if(mGreeDomesticAcPresenter.mWind!=7){
			mWindTouchView.setAngle((int) (UNIT*mGreeDomesticAcPresenter.mWind));
		}
		// All three buttons are reset first. The final else branch below never touches the smart
		// button, so it relies on this reset to show that button unpressed.
		mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
		mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
		mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
		// Priority is mute (any non-zero mMute), then smart (mTur exactly 1), then auto, which is
		// lit only when mWind is 0.
		if (mGreeDomesticAcPresenter.mMute != 0) {//静音
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_press);
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
			mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
		}else if (mGreeDomesticAcPresenter.mTur == 1) {//智能
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_press);
			mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
		}else {
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
			if (mGreeDomesticAcPresenter.mWind == 0) {//自动
				mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_press);
			} else {
				mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
			}
		}
		initMidView();
	}
	
	public void initMidView(){
		// Levels 0 to 6 each set a label and a top icon, and levels 1 to 4 share one icon. Any
		// other value, such as 7, leaves the previous text and icon unchanged.
		switch (mGreeDomesticAcPresenter.mWind) {
			case 0://auto
				mCurrentStateView.setText(R.string.auto);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_auto, 0, 0);
				break;
			case 1:
				mCurrentStateView.setText(R.string.low_wind);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
				break;
			case 2:
				mCurrentStateView.setText(R.string.mid_low_wind);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
				break;
			case 3:
				mCurrentStateView.setText(R.string.mid_wind);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
				break;
			case 4:
				mCurrentStateView.setText(R.string.mid_high_wind);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
				break;
			case 5:
				// Level 5 reads as the super setting when smart mode is on (mTur 1) and as high
				// speed otherwise.
				if(mGreeDomesticAcPresenter.mTur == 1){
					mCurrentStateView.setText(R.string.super_wind);
					mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_super_best, 0, 0);
				}else {
					mCurrentStateView.setText(R.string.high_wind);
					mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
				}
				break;
			case 6:
				mCurrentStateView.setText(R.string.super_wind);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_super_best, 0, 0);
				break;
			default:
				
				break;
		}
	}
	
	@Override
	public Boolean setViewCheck() {
		return null;
	}

	@Override
	public int getWheelValue(int firstValue) {
		return 0;
	}

	@Override
	public void setViewText(int viewID, int num) {
		
	}

	@Override
	public void setViewVisibility(int viewId, int visibility) {
		
	}

	@Override
	public void setCompoundDrawablesWith(int start, int top, int end, int bottom) {
		// The relative variant treats start and end as left and right in left-to-right layouts and
		// swaps them in right-to-left layouts.
		mCurrentStateView.setCompoundDrawablesRelativeWithIntrinsicBounds(start,top,end,bottom);
	}

	@Override
	public void upateCheck(String name) {
		
	}

	@Override
	public void initTempUnitView() {
		
	}

	@Override
	public void startAnimation(Animation anim, int viewId) {
		
	}

	@Override
	public void backActivity() {
		// Delegates to back() inherited from GreeAcBottomActivity.
		back();
	}

	@Override
	public void toActivity() {
		
		
	}

	@Override
	public void setAddView(View view) {
		
	}
}
