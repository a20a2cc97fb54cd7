/*
 * Shows an on/off settings page for either the breathing lamp or the PM2.5 check, chosen by the
 * whichUI value in the launching intent's "BUNDLE" extra. onCreate copies the bundle values into
 * the presenter's public fields, then binds the views and the click listeners. Tapping the open or
 * close row hands the action to the presenter, which reports back through IGreeCommonView; this
 * page turns those reports into button visibility. initView runs on every onResume and redraws the
 * buttons from the presenter's mAirBoxInfo, and onDestroy sets the presenter's mFinished flag.
 */
package com.talveren.smarthome.activity.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.presenter.ac.GreeXFJLEDAndPM2P5SetPresenter;

/**
 * 呼吸灯/PM2.5设置页面
 */
public class GreeXFJLEDAndPM2P5SetActivity extends TitleActivity implements IGreeCommonView {

    /**
     * Extras from the launching intent; the intent must carry a "BUNDLE" extra, because onCreate
     * calls getInt on it with no null check.
     */
    private Bundle mBundle;

    private RelativeLayout openLayout, closeLayout;
    /**
     * State buttons, changed only by initView and by presenter callbacks through setViewVisible;
     * every branch of initView hides the appointment-open button.
     */
    private Button btn_appointmentOpen, btn_close, btn_open;

    GreeXFJLEDAndPM2P5SetPresenter mGreeXFJLEDAndPM2P5SetPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_xfj_airbox_set_layout);
        // 设置页面头部返回键
        setBackVisible();
        // This activity fills both constructor arguments because it is both an Activity and an
        // IGreeCommonView.
        mGreeXFJLEDAndPM2P5SetPresenter = new GreeXFJLEDAndPM2P5SetPresenter(this, this);

        mBundle = getIntent().getBundleExtra("BUNDLE");
        // whichUI selects the page: 1 is the breathing-lamp page, and any other value is the PM2.5
        // page, including 0 when the key is absent (Bundle.getInt defaults to 0).
        mGreeXFJLEDAndPM2P5SetPresenter.whichUI = mBundle.getInt("whichUI");
        // GasN is read for both pages; only the keys below differ between them.
        mGreeXFJLEDAndPM2P5SetPresenter.GasN = mBundle.getInt("GasN");
        if (mGreeXFJLEDAndPM2P5SetPresenter.whichUI == 1) {
            // 呼吸灯设置页面
            setTitle(R.string.gree_xfj_breathing_lamp);
            // Lamp page only: GasMod and GasLED are read, and PM2P5Sta keeps the presenter's
            // default.
            mGreeXFJLEDAndPM2P5SetPresenter.GasMod = mBundle.getInt("GasMod");
            mGreeXFJLEDAndPM2P5SetPresenter.GasLED = mBundle.getInt("GasLED");
        } else {
            // PM2.5设置页面
            setTitle(R.string.gree_xfj_pm_check2);
            mGreeXFJLEDAndPM2P5SetPresenter.PM2P5Sta = mBundle.getInt("PM2P5Sta");
        }
        // Views must be looked up after setContentView and before setListener, because setListener
        // dereferences openLayout and closeLayout.
        findViewById();
        setListener();
    }

    /**
     * No-argument overload; the findViewById(int) calls inside still resolve to Activity's lookup,
     * not back to this method.
     */
    private void findViewById() {
        openLayout = (RelativeLayout) findViewById(R.id.gree_xfj_open_layout);
        closeLayout = (RelativeLayout) findViewById(R.id.gree_xfj_close_layout);
        btn_appointmentOpen = (Button) findViewById(R.id.gree_xfj_appointment_open_btn);
        btn_close = (Button) findViewById(R.id.gree_xfj_always_close_btn);
        btn_open = (Button) findViewById(R.id.gree_xfj_always_open_btn);
    }

    private void setListener() {
        // Both rows only forward to the presenter; any change in button visibility arrives
        // afterwards through setViewVisible.
        openLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mGreeXFJLEDAndPM2P5SetPresenter.setOpenLayout();
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mGreeXFJLEDAndPM2P5SetPresenter.setCloseLayout();
            }
        });

    }

    @Override
    public void initView() {
        // The two pages map their stored values in opposite ways: on the lamp page GasMod 0 shows
        // the open button and 1 shows the close button, while on the PM2.5 page Pm2P5Sta 0 shows
        // close and 1 shows open.
        if (mGreeXFJLEDAndPM2P5SetPresenter.whichUI == 1) {
            // 呼吸灯 初始显示状态
            if (mGreeXFJLEDAndPM2P5SetPresenter.mAirBoxInfo != null) {
                if (mGreeXFJLEDAndPM2P5SetPresenter.mAirBoxInfo.getGasMod() == 0) {
                    btn_open.setVisibility(View.VISIBLE);
                    btn_close.setVisibility(View.GONE);
                    btn_appointmentOpen.setVisibility(View.GONE);
                } else if (mGreeXFJLEDAndPM2P5SetPresenter.mAirBoxInfo.getGasMod() == 1) {
                    btn_open.setVisibility(View.GONE);
                    btn_close.setVisibility(View.VISIBLE);
                    btn_appointmentOpen.setVisibility(View.GONE);
                }
            }
        } else {
            // PM2.5 初始显示状态
            if (mGreeXFJLEDAndPM2P5SetPresenter.mAirBoxInfo != null) {
                if (mGreeXFJLEDAndPM2P5SetPresenter.mAirBoxInfo.getPm2P5Sta() == 0) {
                    btn_open.setVisibility(View.GONE);
                    btn_close.setVisibility(View.VISIBLE);
                    btn_appointmentOpen.setVisibility(View.GONE);
                } else if (mGreeXFJLEDAndPM2P5SetPresenter.mAirBoxInfo.getPm2P5Sta() == 1) {
                    btn_open.setVisibility(View.VISIBLE);
                    btn_close.setVisibility(View.GONE);
                    btn_appointmentOpen.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn each time the page returns to the foreground, so the buttons follow mAirBoxInfo
        // as it stands at that moment.
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets a flag on the presenter once the page is destroyed; the presenter reference itself
        // is not cleared.
        mGreeXFJLEDAndPM2P5SetPresenter.mFinished = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setViewText(int id, String content) {
    }

    @Override
    public void setViewVisible(int id, int visible) {
        // Only the three state-button ids are handled and any other id is ignored; for example,
        // setViewVisible(R.id.gree_xfj_always_open_btn, View.GONE) hides the open button.
        switch (id) {
            case R.id.gree_xfj_appointment_open_btn:
                btn_appointmentOpen.setVisibility(visible);
                break;
            case R.id.gree_xfj_always_close_btn:
                btn_close.setVisibility(visible);
                break;
            case R.id.gree_xfj_always_open_btn:
                btn_open.setVisibility(visible);
                break;
            default:
                break;
        }
    }

    @Override
    public void setViewBackground(int id, int resId) {
    }

}
