/*
 * Lets the user pick a target temperature on a cyclic wheel in Celsius or Fahrenheit, depending on
 * the unit stored in the presenter's device info. onCreate creates the presenter, binds the views,
 * registers the confirm click and only then calls initView, which needs the bound wheel. On
 * confirm the presenter's setAcTempSet runs, and getWheelValue reports the wheel's selected row
 * when asked for the wheel's id.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.interfaces.ac.IDomesticAcView;
import com.talveren.smarthome.presenter.ac.GreeDomesticAcPresenter;
import com.talveren.smarthome.util.device.GreeAcUtil;
import com.talveren.smarthome.view.WheelView;

public class GreeDomesticAcTempSetActivity  extends GreeAcBottomActivity implements IDomesticAcView{
    private GreeDomesticAcPresenter mGreeDomesticAcPresenter;
    
    private WheelView mTempWheelView;
    private ImageView mIvTemUn;
    
    /**
     * The Celsius range 16 to 30 gives the wheel 15 rows; the Fahrenheit range 61 to 86 gives 26.
     */
    private final int C_MIN_TEM = 16;
    private final int C_MAX_TEM = 30;
    private final int F_MIN_TEM = 61;
    private final int F_MAX_TEM = 86;
    private boolean isAdd05 = false;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_select_temp_layout);
        mGreeDomesticAcPresenter = new GreeDomesticAcPresenter(this, this);
        findView();
        setListener();
        initView();
    }
    
    private void findView(){
        mTempWheelView = (WheelView) findViewById(R.id.wheel_temp);
        mIvTemUn = (ImageView) findViewById(R.id.iv_temun);
    }
    private void setListener(){
        setOnBaseClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                mGreeDomesticAcPresenter.setAcTempSet();
            }
        });
    }
    public void initView() {
        mTempWheelView.setCyclic(true);
        mTempWheelView.setVisibleItems(5);
        // A unit of 0 selects Celsius; any other value selects Fahrenheit.
        if (mGreeDomesticAcPresenter.mGreeAcInfo.getTemUn() == 0) {
            mIvTemUn.setImageResource(R.drawable.icon_celsius);
            mTempWheelView.setAdapter(new NumericWheelAdapter(C_MIN_TEM, C_MAX_TEM, "%02d"));
            // Wheel rows count from zero at the minimum, so a stored 24 selects row 24 - 16 = 8.
            mTempWheelView.setCurrentItem(mGreeDomesticAcPresenter.mGreeAcInfo.getTem() - C_MIN_TEM);
        } else {
            mIvTemUn.setImageResource(R.drawable.icon_fahrenheit);
            mTempWheelView.setAdapter(new NumericWheelAdapter(F_MIN_TEM, F_MAX_TEM, "%02d"));
            // The stored value is first converted together with its temRec value, then offset from
            // 61, so a converted 75 selects row 14.
            mTempWheelView.setCurrentItem(GreeAcUtil.tempC2F(mGreeDomesticAcPresenter.mGreeAcInfo.getTem(), mGreeDomesticAcPresenter.mGreeAcInfo.getTemRec()) - F_MIN_TEM);
        }
    }
	@Override
	public void startAnimation(Animation aim, int id) {
		
	}
	@Override
	public void backActivity() {
		back();
	}
	@Override
	public void setAddView(View view) {
		
	}
	@Override
	public void setViewVisibility(int id, int visiblity) {
		
	}
	@Override
	public void setViewText(int id, int strID) {
		
	}
	@Override
	public void setCompoundDrawablesWith(int id, int left, int top, int right) {
		
	}
	@Override
	public int getWheelValue(int futureid) {
		
		switch(futureid)
		{
			case R.id.wheel_temp:
				// Returns the row index, not the degree value, so 24 on the Celsius wheel comes
				// back as 8.
				futureid = mTempWheelView.getCurrentItem();
				break;
		}
		// Any other id is returned unchanged.
		return futureid;
	}
	@Override
	public Boolean setViewCheck() {
		
		return null;
	}
	@Override
	public void upateCheck(String check) {
		
	}
	@Override
	public void initTempUnitView() {
		
	}
	@Override
	public void toActivity() {
		
	}
}
