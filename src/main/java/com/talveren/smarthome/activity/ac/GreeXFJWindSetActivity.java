/*
 * Shows and changes a wind speed through a circular picker, with GreeXFJSetPresenter holding the
 * current speed in mWind. Dragging the circle passes each angle to the presenter, and tapping the
 * base view asks it to apply the speed. The presenter calls back through the IGreeCommonView
 * methods to refresh the label or close the screen. onCreate must build the presenter before
 * initView reads mWind, and must find the views before the listeners or the angle use them.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.presenter.ac.GreeXFJSetPresenter;
import com.talveren.smarthome.view.CirclePickerView;

public class GreeXFJWindSetActivity extends GreeXFJBottomActivity implements IGreeCommonView {
    private CirclePickerView mWindTouchView;
    GreeXFJSetPresenter mGreeXFJSetPresenter;
    private TextView mCurrentStateView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_xfj_wind_set_layout);
        // The activity is passed as both context and view callback, so presenter updates come back
        // through setViewText and setViewVisible below.
        mGreeXFJSetPresenter = new GreeXFJSetPresenter(this, this);
        // Order matters: findView must run before setListener and initView, because both of them
        // use the views it looks up.
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mWindTouchView = (CirclePickerView) findViewById(R.id.wind_touch_view);
        mCurrentStateView = (TextView) findViewById(R.id.current_wind_state);

    }

    private void setListener() {
        mWindTouchView.setOnTouchCicleListener(new CirclePickerView.OnTouchCicleListener() {
            @Override
            public void onTouch(int lastAngle) {
                // While dragging, every angle is sent with false; onTouchUp sends the final angle
                // with true, which lets the presenter tell a drag in progress from its release.
                mGreeXFJSetPresenter.setWindTouch(lastAngle,false);
            }

            @Override
            public void onTouchUp(int lastAngle) {
                mGreeXFJSetPresenter.setWindTouch(lastAngle,true);
            }
        });
        // A tap on the base view sends whatever speed the presenter currently holds.
        setOnBaseClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mGreeXFJSetPresenter.setWindSpd();
            }
        });
    }

    @Override
    public void initView() {
        // Each speed step spans 72 degrees, so speeds 1 to 5 map to 0, 72, 144, 216 and 288; speed
        // 8 is placed one step past speed 5, at (8-3)*72 = 360.
        if (mGreeXFJSetPresenter.mWind == 8) {
            mWindTouchView.setAngle((int) ((mGreeXFJSetPresenter.mWind-3)*72.0f));
        } else {
            mWindTouchView.setAngle((int) ((mGreeXFJSetPresenter.mWind - 1) * 72.0f));
        }
        initMidView();
    }

    private void initMidView() {
        // Values with no case, such as 6 or 7, leave the label and its icon as they were.
        switch (mGreeXFJSetPresenter.mWind) {
            case 0:
                mCurrentStateView.setText(R.string.noeffect);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_null, 0,
                        0);
                break;
            case 1:
                mCurrentStateView.setText(R.string.low_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0,
                        0);
                break;
            case 2:
                mCurrentStateView.setText(R.string.mid_low_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0,
                        0);
                break;
            case 3:
                mCurrentStateView.setText(R.string.mid_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0,
                        0);
                break;
            case 4:
                mCurrentStateView.setText(R.string.mid_high_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0,
                        0);
                break;
            case 5:
                mCurrentStateView.setText(R.string.high_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0,
                        0);
                break;
            case 8:
                mCurrentStateView.setText(R.string.super_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_super_best,
                        0, 0);
                break;
        }
    }
    @Override
    public void setViewText(int viewID, String value) {
        initMidView();
    }

    @Override
    public void setViewBackground(int viewID, int backgroundColor) {

    }

    @Override
    public void setViewVisible(int viewID, int viewState) {
        back();
    }
}
