/*
 * Shows the up-down swing screen: a swing pan plus point and area buttons, whose modes are kept in
 * the presenter's mCloseWind and mMoveDouble flags. Unlike the left-right screen, here the two
 * buttons change those flags themselves and redraw at once with initView, while a slide on the pan
 * only stores start and end positions in the presenter. onCreate runs findView, setListener,
 * initData and initView in that order, so the first draw comes after the presenter's setinitData
 * call.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.interfaces.ac.IDomesticAcView;
import com.talveren.smarthome.presenter.ac.GreeDomesticAcPresenter;
import com.talveren.smarthome.view.GreenWindPanView;

/**
 * 空调扫风页面 (上下扫风)
 */
public class GreeDomesticAcWindUpDownActivity extends GreeAcBottomActivity implements IDomesticAcView {
	
	private GreeDomesticAcPresenter mGreeDomesticAcPresenter;
	
	private GreenWindPanView mWindStateView;
	
	private Button      mPointWindButton;
	
	private Button      mAreaWindButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_up_down_layout);
		mGreeDomesticAcPresenter = new GreeDomesticAcPresenter(this,this);
		findView();
		setListener();
		initData();
		initView();
	}
	
	private void findView() {
		mWindStateView = (GreenWindPanView) findViewById(R.id.wind_state);
		mPointWindButton = (Button) findViewById(R.id.wind_point);
		mAreaWindButton = (Button) findViewById(R.id.wind_area);
	}
	
	private void setListener() {
		mPointWindButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Leaving area mode always lands in point mode with swing on; outside area mode
				// the button toggles swing. E.g. closed (true, false) becomes point on (false,
				// false), and a second press closes it again.
				if (mGreeDomesticAcPresenter.mMoveDouble) {
					mGreeDomesticAcPresenter.mCloseWind = false;
				}else {
					mGreeDomesticAcPresenter.mCloseWind = !mGreeDomesticAcPresenter.mCloseWind;
				}
				mGreeDomesticAcPresenter.mMoveDouble = false;
				initView();
			}
		});
		mAreaWindButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Area mode toggles. Turning it on clears mCloseWind, and turning it off leaves
				// mCloseWind as it was, so after area mode set by this button (false, true)
				// becomes (false, false) and the point button shows pressed.
				mGreeDomesticAcPresenter.mMoveDouble = !mGreeDomesticAcPresenter.mMoveDouble;
				if (mGreeDomesticAcPresenter.mMoveDouble) {
					mGreeDomesticAcPresenter.mCloseWind = false;
				}
				initView();
			}
		});
		
		mWindStateView.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {
			@Override
			public void upSlip(int startPosition, int endPosition) {
					mGreeDomesticAcPresenter.mStartPosition = startPosition;
					mGreeDomesticAcPresenter.mEndPosition= endPosition;
			}
		});
		
		setOnBaseClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mGreeDomesticAcPresenter.setOnBaseClick();
			}
		});
	}
	
	@Override
	public void initView() {
		// Every button press lands here, so the pan and both icons follow the current flags; the
		// area button uses its own area drawables.
		mWindStateView.setScope(225, 135);
		mWindStateView.setCloseMove(mGreeDomesticAcPresenter.mCloseWind);
		mWindStateView.setCanMoveDouble(mGreeDomesticAcPresenter.mMoveDouble);
		mWindStateView.putPointPosition(mGreeDomesticAcPresenter.mStartPosition, mGreeDomesticAcPresenter.mEndPosition);
		// A closed swing shows both icons normal; otherwise mMoveDouble decides which of the two
		// is pressed.
		if (mGreeDomesticAcPresenter.mCloseWind) {
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
		} else {
			if (mGreeDomesticAcPresenter.mMoveDouble) {
				mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
				mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_press);
			}else {
				mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_press);
				mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
			}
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
	
	private int getWindData(){
		return mGreeDomesticAcPresenter.getinitWindData();
	}
	
	private void initData(){
		mGreeDomesticAcPresenter.setinitData();
	}
	
	@Override
	public void backActivity() {
		back();
	}

	@Override
	public void toActivity() {
		
	}

	@Override
	public void setAddView(View view) {
		
	}
}
