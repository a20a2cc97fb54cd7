/*
 * Shows and toggles the hot-water schedule of the device held in GreeApplaction.mControlDevice:
 * one on/off schedule and three water timers, all read from its GreeDomesticDoAcInfo model.
 * initView draws the screen from that model, using MinToString to turn minute counts into
 * two-digit hour and minute strings, and it runs again on onResume and whenever a control request
 * fails. The switch buttons build DeviceControlParam requests and send them through
 * GreeNewProtocolPackControlUnit. They redraw the view at once, but the model changes only in the
 * success callback. Turning the schedule on conflicts with water timer 1, so the user is asked to
 * clear the timers first, and onResume clears them by itself if both are found on.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.BLAlert;

public class GreeHotWaterTimerListActivity extends TitleActivity {

    private TextView mControl;
    private TextView mUseWater1;
    private TextView mUseWater2;
    private TextView mUseWater3;

    private Button mControlButton;
    private Button mUseWater1Button;
    private Button mUseWater2Button;
    private Button mUseWater3Button;

    private LinearLayout mWaterLayout;  //当前热水
    private TextView mTimerWaterText;   //当前热水

    private GreeNewProtocolPackControlUnit mGreeControlUnit;

    /**
     * Two-digit hour and minute strings for the schedule and the three timers; MinToString writes
     * them and initView reads them right after, so they are only valid after an initView run.
     */
    private String mOpenH;
    private String mOpenM;
    private String mCloseH;
    private String mCloseM;
    private String mTimer1H;
    private String mTimer1M;
    private String mTimer2H;
    private String mTimer2M;
    private String mTimer3H;
    private String mTimer3M;
    /**
     * Shared device model that initView reads from; the success callbacks below write the values
     * that were sent back into it, so a later initView shows the confirmed state.
     */
    private GreeDomesticDoAcInfo mGreeAcInfo;
    private ManageDevice mSubDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_hotwater_timer_list_activity);
        setTitle(R.string.hotwater_timer_name);
        setBackVisible();

        mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mSubDevice.lockInfo = false;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();

        // findView must run before initView and setListener, because both use the view fields it
        // fills.
        findView();
        initView();
        setListener();
    }

    private void findView() {

        mControl = (TextView)findViewById(R.id.tv_control);
        mUseWater1 = (TextView)findViewById(R.id.tv_hotwater1);
        mUseWater2 = (TextView)findViewById(R.id.tv_hotwater2);
        mUseWater3 = (TextView)findViewById(R.id.tv_hotwater3);

        mControlButton = (Button)findViewById(R.id.btn_control);
        mUseWater1Button = (Button)findViewById(R.id.btn_hotwater1);
        mUseWater2Button = (Button)findViewById(R.id.btn_hotwater2);
        mUseWater3Button = (Button)findViewById(R.id.btn_hotwater3);

        mWaterLayout = (LinearLayout)findViewById(R.id.ll_hotwater_timer_water);
        mTimerWaterText = (TextView)findViewById(R.id.tv_hotwater_timer_water);
    }

    private void initView()
    {
        // With power 0 the current hot-water row is hidden; otherwise it is shown.
        if (mGreeAcInfo.getPower() == 0)
        {
            mWaterLayout.setVisibility(View.GONE);
            mTimerWaterText.setVisibility(View.GONE);
        }else
        {
            mWaterLayout.setVisibility(View.VISIBLE);
            mTimerWaterText.setVisibility(View.VISIBLE);
        }

        // A WschOn of 0 draws the schedule switch off, and any other value draws it on.
        if (mGreeAcInfo.getWschOn() == 0)
        {
            mControlButton.setBackgroundResource(R.drawable.switch_off);
        }else
        {
            mControlButton.setBackgroundResource(R.drawable.switch_on);
        }

        // Timer buttons are only switched to the on drawable here; when a timer is off, its button
        // is hidden further down instead.
        if (mGreeAcInfo.getWtmr1() == 1)
        {
            mUseWater1Button.setBackgroundResource(R.drawable.switch_on);
        }

        if (mGreeAcInfo.getWtmr2() == 1)
        {
            mUseWater2Button.setBackgroundResource(R.drawable.switch_on);
        }

        if (mGreeAcInfo.getWtmr3() == 1)
        {
            mUseWater3Button.setBackgroundResource(R.drawable.switch_on);
        }

        MinToString();  //将分钟数转化为时、分字符串

        // The format string takes four values, e.g. WschOnMin 450 and WschOffMin 1320 give "07",
        // "30", "22", "00".
        mControl.setText(getString(R.string.hotwater_timer_open_value,mOpenH,mOpenM,mCloseH,mCloseM));

        // A set timer shows its time and a visible switch; an unset one shows the placeholder text
        // and no switch.
        if (mGreeAcInfo.getWtmr1() == 1)
        {
            mUseWater1Button.setVisibility(View.VISIBLE);
            mUseWater1.setText(getString(R.string.hotwater_timer_water_value,mTimer1H,mTimer1M));
        }else
        {
            mUseWater1Button.setVisibility(View.GONE);
            mUseWater1.setText(R.string.hotwater_timer);
        }

        if (mGreeAcInfo.getWtmr2() == 1)
        {
            mUseWater2Button.setVisibility(View.VISIBLE);
            mUseWater2.setText(getString(R.string.hotwater_timer_water_value,mTimer2H,mTimer2M));
        }else
        {
            mUseWater2Button.setVisibility(View.GONE);
            mUseWater2.setText(R.string.hotwater_timer);
        }

        if (mGreeAcInfo.getWtmr3() == 1)
        {
            mUseWater3Button.setVisibility(View.VISIBLE);
            mUseWater3.setText(getString(R.string.hotwater_timer_water_value,mTimer3H,mTimer3M));
        }else
        {
            mUseWater3Button.setVisibility(View.GONE);
            mUseWater3.setText(R.string.hotwater_timer);
        }
    }

    private void setListener() {
        // The three timer texts all open the same water-timer screen, and toActivity passes no
        // extras, so that screen is not told which row was tapped.
        mControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(GreeHotWaterTimerSetOpenActivity.class);
            }
        });
        mUseWater1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(GreeHotWaterTimerSetWaterActivity.class);
            }
        });

        mUseWater2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(GreeHotWaterTimerSetWaterActivity.class);
            }
        });

        mUseWater3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(GreeHotWaterTimerSetWaterActivity.class);
            }
        });

        // Turning the schedule on while timer 1 is set only shows the conflict prompt and sends
        // nothing. Turning it off, or on while timer 1 is clear, goes straight to
        // controlTimerOpen.
        mControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGreeAcInfo.getWschOn() == 0)
                {
                    if(mGreeAcInfo.getWtmr1() == 1)
                    {
                        showMutexAlet();
                        return;
                    }
                }
                controlTimerOpen();
            }
        });

        // When timer 1 is set, the switch clears it; otherwise it opens the water-timer editor.
        mUseWater1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGreeAcInfo.getWtmr1() == 1)
                {
                    controlTimerWater(1);
                }else
                {
                    toActivity(GreeHotWaterTimerSetWaterActivity.class);
                }
            }
        });

        mUseWater2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGreeAcInfo.getWtmr2() == 1)
                {
                    controlTimerWater(2);
                }else
                {
                    toActivity(GreeHotWaterTimerSetWaterActivity.class);
                }
            }
        });

        mUseWater3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGreeAcInfo.getWtmr3() == 1)
                {
                    controlTimerWater(3);
                }else
                {
                    toActivity(GreeHotWaterTimerSetWaterActivity.class);
                }
            }
        });

    }

    //提示定时开关机与定时用水冲突，确认后关闭定时用水
    private void showMutexAlet()
    {
        // Button 0 is handled as the confirm choice. controlTimerWater(1) clears all three timers
        // but does not send the schedule, so the user taps the schedule switch again to turn it
        // on.
        BLAlert.showAlert(this, R.string.hotwater_timer_mutex, new BLAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                if (whichButton == 0)
                {
                    controlTimerWater(1);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing here makes the screen match the shared model when the user comes back from the
        // editor screens.
        initView();
        //若开启定时用水1，并且定时开关机也开启则关闭定时用水
        if (mGreeAcInfo.getWschOn() == 1 && mGreeAcInfo.getWtmr1() == 1)
        {
            controlTimerWater(1);
        }
    }

    /**
     * Starts the given activity with an empty Intent, so the target gets no data from this screen.
     */
    private <T> void toActivity(Class<T> paramClass) {
        Intent localIntent = new Intent();
        localIntent.setClass(this, paramClass);
        startActivity(localIntent);
    }

    //控制定时开关机 WschOn
    public void controlTimerOpen()
    {
        DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
        // The target state is captured before the request, so the success callback applies the
        // value that was sent rather than re-reading the model.
        final int wschOn = mGreeAcInfo.getWschOn() == 0 ? 1 : 0;
        // Turning on sends four fields, both flags set to 1 plus the stored on and off minute
        // values. Turning off sends only the two flags set to 0 and leaves the stored minutes
        // unchanged.
        if (mGreeAcInfo.getWschOn() == 0)
        {
            // The switch is redrawn before the device answers; if the request fails, fail() calls
            // initView, which redraws it from the unchanged model.
            mControlButton.setBackgroundResource(R.drawable.switch_on);
            param.getOpt().add(GreeAcFieldInfo.WschOn);
            param.getP().add(1);
            param.getOpt().add(GreeAcFieldInfo.WschOnMin);
            param.getP().add(mGreeAcInfo.getWschOnMin());
            param.getOpt().add(GreeAcFieldInfo.WschOff);
            param.getP().add(1);
            param.getOpt().add(GreeAcFieldInfo.WschOffMin);
            param.getP().add(mGreeAcInfo.getWschOffMin());
        }else
        {
            mControlButton.setBackgroundResource(R.drawable.switch_off);
            param.getOpt().add(GreeAcFieldInfo.WschOn);
            param.getP().add(0);
            param.getOpt().add(GreeAcFieldInfo.WschOff);
            param.getP().add(0);
        }
        // The listener updates the model only on success; on failure it restores the view from the
        // model.
        mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
            @Override
            public <T> void success(T paramT) {
                // The model takes the value sent in this request. On and off flags are always set
                // together.
                if (wschOn == 0)
                {
                    mGreeAcInfo.setWschOn(0);
                    mGreeAcInfo.setWschOff(0);
                }else
                {
                    mGreeAcInfo.setWschOn(1);
                    mGreeAcInfo.setWschOff(1);
                }
            }
            @Override
            public void fail() {
                initView();
            }
        });
    }

    //关闭定时用水  Wtmr1/Wtmr2/Wtmr3
    public void controlTimerWater(final int timerNum)
    {
        DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
        // Timer 1 clears all three timers in both the view and the request, while timers 2 and 3
        // clear only themselves. Any other number sends a request with no fields.
        if (timerNum == 1)
        {
            mUseWater1.setText(R.string.hotwater_timer);
            mUseWater2.setText(R.string.hotwater_timer);
            mUseWater3.setText(R.string.hotwater_timer);

            mUseWater1Button.setVisibility(View.GONE);
            mUseWater2Button.setVisibility(View.GONE);
            mUseWater3Button.setVisibility(View.GONE);

            param.getOpt().add(GreeAcFieldInfo.Wtmr1);
            param.getP().add(0);
            param.getOpt().add(GreeAcFieldInfo.Wtmr2);
            param.getP().add(0);
            param.getOpt().add(GreeAcFieldInfo.Wtmr3);
            param.getP().add(0);
        }
        if (timerNum == 2)
        {
            mUseWater2.setText(R.string.hotwater_timer);
            mUseWater2Button.setVisibility(View.GONE);
            param.getOpt().add(GreeAcFieldInfo.Wtmr2);
            param.getP().add(0);
        }
        if (timerNum == 3)
        {
            mUseWater3.setText(R.string.hotwater_timer);
            mUseWater3Button.setVisibility(View.GONE);
            param.getOpt().add(GreeAcFieldInfo.Wtmr3);
            param.getP().add(0);
        }
        mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
            @Override
            public <T> void success(T paramT) {
                // The model is changed only for the timers that were sent as cleared, matching the
                // branch taken above.
                if (timerNum == 1)
                {
                    mGreeAcInfo.setWtmr1(0);
                    mGreeAcInfo.setWtmr2(0);
                    mGreeAcInfo.setWtmr3(0);
                }else if(timerNum == 2){
                    mGreeAcInfo.setWtmr2(0);

                }else if(timerNum == 3){
                    mGreeAcInfo.setWtmr3(0);
                }
            }
            @Override
            public void fail() {
               initView();
            }
        });
    }

    //将分钟数转化为两位的时、分字符串
    private void MinToString()
    {
        // A zero count gives "00" and "00". Any other count splits into hours (min / 60) and
        // minutes (min % 60), each padded with a leading "0" below 10, e.g. 65 gives "01" and
        // "05", and 600 gives "10" and "00".
        if (mGreeAcInfo.getWschOnMin() == 0)
        {
            mOpenH = "00";
            mOpenM = "00";
        }else
        {
           if (mGreeAcInfo.getWschOnMin()/60 < 10)
           {
               mOpenH = "0"+mGreeAcInfo.getWschOnMin()/60;
           }else
           {
               mOpenH = String.valueOf(mGreeAcInfo.getWschOnMin() / 60);
           }

            if (mGreeAcInfo.getWschOnMin()%60 < 10)
            {
                mOpenM = "0"+mGreeAcInfo.getWschOnMin()%60;
            }else
            {
                mOpenM = String.valueOf(mGreeAcInfo.getWschOnMin() % 60);
            }

        }

        // Same split for the off time, e.g. 1320 gives "22" and "00".
        if (mGreeAcInfo.getWschOffMin() == 0)
        {
            mCloseH = "00";
            mCloseM = "00";
        }else
        {
            if (mGreeAcInfo.getWschOffMin()/60 < 10)
            {
                mCloseH = "0"+mGreeAcInfo.getWschOffMin()/60;
            }else
            {
                mCloseH = String.valueOf(mGreeAcInfo.getWschOffMin()/60);
            }

            if (mGreeAcInfo.getWschOffMin()%60 < 10)
            {
                mCloseM = "0"+mGreeAcInfo.getWschOffMin()%60;
            }else
            {
                mCloseM = String.valueOf(mGreeAcInfo.getWschOffMin()%60);
            }

        }

        // Same split for water timer 1's minute count, e.g. 390 gives "06" and "30".
        if (mGreeAcInfo.getWtmr1Min() == 0)
        {
            mTimer1H = "00";
            mTimer1M = "00";
        }else
        {
            if (mGreeAcInfo.getWtmr1Min()/60 < 10)
            {
                mTimer1H = "0"+mGreeAcInfo.getWtmr1Min()/60;
            }else
            {
                mTimer1H = String.valueOf(mGreeAcInfo.getWtmr1Min()/60);
            }

            if (mGreeAcInfo.getWtmr1Min()%60 < 10)
            {
                mTimer1M = "0"+mGreeAcInfo.getWtmr1Min()%60;
            }else
            {
                mTimer1M = String.valueOf(mGreeAcInfo.getWtmr1Min()%60);
            }

        }

        // Same split for water timer 2.
        if (mGreeAcInfo.getWtmr2Min() == 0)
        {
            mTimer2H = "00";
            mTimer2M = "00";
        }else
        {
            if (mGreeAcInfo.getWtmr2Min()/60 < 10)
            {
                mTimer2H = "0"+mGreeAcInfo.getWtmr2Min()/60;
            }else
            {
                mTimer2H = String.valueOf(mGreeAcInfo.getWtmr2Min()/60);
            }

            if (mGreeAcInfo.getWtmr2Min()%60 < 10)
            {
                mTimer2M = "0"+mGreeAcInfo.getWtmr2Min()%60;
            }else
            {
                mTimer2M = String.valueOf(mGreeAcInfo.getWtmr2Min()%60);
            }
        }

        // Same split for water timer 3.
        if (mGreeAcInfo.getWtmr3Min() == 0)
        {
            mTimer3H = "00";
            mTimer3M = "00";
        }else
        {
            if (mGreeAcInfo.getWtmr3Min()/60 < 10)
            {
                mTimer3H = "0"+mGreeAcInfo.getWtmr3Min()/60;
            }else
            {
                mTimer3H = String.valueOf(mGreeAcInfo.getWtmr3Min()/60);
            }

            if (mGreeAcInfo.getWtmr3Min()%60 < 10)
            {
                mTimer3M = "0"+mGreeAcInfo.getWtmr3Min()%60;
            }else
            {
                mTimer3M = String.valueOf(mGreeAcInfo.getWtmr3Min()%60);
            }
        }


    }
}
