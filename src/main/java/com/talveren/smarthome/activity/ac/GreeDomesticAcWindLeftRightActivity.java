/*
 * Shows the left-right swing screen. On creation it builds a GreeDomesticAcPresenter with this
 * activity as both arguments, wires the point, area and slip controls to it, asks it to load data,
 * then draws the swing pan and button states from the presenter's public fields. The point, area
 * and base buttons only call presenter methods, while a slide on the pan writes the start and end
 * positions straight into the presenter's fields. initView reads mCloseWind, mMoveDouble,
 * mStartPosition and mEndPosition, so it runs after initData.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.interfaces.ac.IDomesticAcView;
import com.talveren.smarthome.presenter.ac.GreeDomesticAcPresenter;
import com.talveren.smarthome.view.GreenWindPanView;

/**
 * 空调扫风页面(左右扫风)
 */
public class GreeDomesticAcWindLeftRightActivity extends GreeAcBottomActivity implements IDomesticAcView {
	
	
	private GreeDomesticAcPresenter mGreeDomesticAcPresenter;
	
	private GreenWindPanView mWindStateView;
	
	/**
	 * 点扫风按钮
	 */
	private Button mPointWindButton;
	
	/**
	 * 区域扫风按钮
	 */
	private Button mAreaWindButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_left_right_layout);
		mGreeDomesticAcPresenter = new GreeDomesticAcPresenter(this,this);
		// Views are looked up before setListener attaches handlers to them; the other order would
		// call setOnClickListener on null fields.
		findView();
		setListener();
		initData();
		initView();
	}
	
	private void findView(){
		mWindStateView = (GreenWindPanView) findViewById(R.id.wind_state);
		mPointWindButton = (Button) findViewById(R.id.wind_point);
		mAreaWindButton = (Button) findViewById(R.id.wind_area);
	}
	
	private void setListener() {
		// The prompt to pick an area first appears every time the screen is created, because
		// setListener runs once per onCreate.
		CommonUtil.toastShow(this,R.string.swing_select_area_first);
		mPointWindButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mGreeDomesticAcPresenter.setmPointWindAcWindLeftRight();
			}
		});
		mAreaWindButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				
				mGreeDomesticAcPresenter.setmAreaWindWindAcWindLeftRight();
			}
		});
		mWindStateView.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {
			
			@Override
			public void upSlip(int startPosition, int endPosition) {
				// A slide does nothing else: the positions are only stored in the presenter fields
				// that initView later passes back to putPointPosition.
				mGreeDomesticAcPresenter.mStartPosition = startPosition;
				mGreeDomesticAcPresenter.mEndPosition= endPosition;
			}
		});
		
		setOnBaseClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mGreeDomesticAcPresenter.setOnBaseWindLeftRight();
			}
		});
	}
	
	@Override
	public void initView() {
		// This is the same pan view as on the up-down screen, but it gets the pair 135, 45 where
		// that screen passes 225, 135.
		mWindStateView.setScope(135, 45);
		mWindStateView.setCloseMove(mGreeDomesticAcPresenter.mCloseWind);
		mWindStateView.setCanMoveDouble(mGreeDomesticAcPresenter.mMoveDouble);
		mWindStateView.putPointPosition(mGreeDomesticAcPresenter.mStartPosition, mGreeDomesticAcPresenter.mEndPosition);
		// A closed swing outranks the mode flags and shows both buttons normal. Otherwise
		// mMoveDouble true highlights the area button and false highlights the point button.
		if (mGreeDomesticAcPresenter.mCloseWind) {
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
		} else {
			if (mGreeDomesticAcPresenter.mMoveDouble) {
				mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
				mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_press);
			}else {
				mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_press);
				mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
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
	
	
	/**
	 * 获取摇风数据
	 */
	private void getWindData(){
		mGreeDomesticAcPresenter.getWindDataAcWindLeftRight();
	}
	
	private void initData(){
		mGreeDomesticAcPresenter.setDataWindLeftRight();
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
