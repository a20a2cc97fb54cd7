/*
 * Edits one air-conditioner timer and hands it to GreeAcOtherPresenter.saveTimer. The timer has an
 * hour and minute from two wheels, an off/on action, seven day toggles and a name. onCreate either
 * builds a new timer entity or copies the one passed in the intent. A new timer gets the current
 * phone time, the first free id, the on action and the "setT" tag; a copied one gets the "updateT"
 * tag. mHour, mMin, mWeeks and mSwitchState are seeded from that entity, and each toggle handler
 * changes one of them and calls initView, which repaints every button and the name. The name is
 * edited in EditNameActivity and returns through onActivityResult with request code 5.
 */
package com.talveren.smarthome.activity.ac;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.EditNameActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeSetTimerInfoParamEntity;
import com.talveren.smarthome.entity.GreeTimerCommadInfoEntity;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.presenter.ac.GreeAcOtherPresenter;
import com.talveren.smarthome.view.WheelView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.TimeZone;

public class GreeAcTimerSetActivity extends TitleActivity implements ICommonView {
    private GreeAcOtherPresenter acPresenter;
    private TextView mDeviceName;
    private WheelView mHourWheelView;
    private WheelView mMinWheelView;
    private TextView mTimerNameView;
    // on off
    private Button mTypeOffButton;
    private Button mTypeOnButton;
    // week button
    private Button mWeek1Button;
    private Button mWeek2Button;
    private Button mWeek3Button;
    private Button mWeek4Button;
    private Button mWeek5Button;
    private Button mWeek6Button;
    private Button mWeek7Button;
    private GreeSetTimerInfoParamEntity mGreeTimerInfo;
    private SubDeviceEntity mSubDevice; // 设备对象

    private int mHour; // 设置的小时
    private int mMin; // 设置的分钟
    /**
     * One 0/1 flag per day button. Index 0 belongs to the seventh button and indices 1 to 6 to
     * buttons one to six. onCreate replaces this array with the one from the timer entity.
     */
    private int[] mWeeks = new int[7]; // 需要设置的星期
    /**
     * 0 draws the off button pressed and any other value draws on pressed. saveTimer receives it
     * as a separate argument, not inside the entity.
     */
    private int mSwitchState; // 定时器的开关状态
    /**
     * Every timer already on the device, read from the INTENT_LIST extra. In this class only
     * getTimerId reads it, to avoid an id that is in use.
     */
    private ArrayList<GreeDomestiTimerInfoEntity> mAllTimerList = new ArrayList<GreeDomestiTimerInfoEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_timer_set_layout);
        setTitle(R.string.reservation_edit);
        setBackVisible();
        // The device comes from the application-wide field, so it must be set before this screen
        // opens; its name is shown at the end of onCreate.
        mSubDevice = (SubDeviceEntity) GreeApplaction.mControlDevice;
        // Read before the new-timer branch below, because getTimerId scans this list.
        mAllTimerList = (ArrayList<GreeDomestiTimerInfoEntity>) getIntent().getSerializableExtra("INTENT_LIST");
        acPresenter = new GreeAcOtherPresenter(this, this, mSubDevice);
        GreeDomestiTimerInfoEntity greeTimerInfo = (GreeDomestiTimerInfoEntity) getIntent().getSerializableExtra(
                "INTENT_ACTION");
        // No timer passed in means a new one: it starts at the phone's current hour and minute,
        // with enable 0, the lowest free id and the on action.
        if (greeTimerInfo == null) {
            this.mGreeTimerInfo = new GreeSetTimerInfoParamEntity();
            mGreeTimerInfo.setHr(CommonUtil.getPhoneHour());
            mGreeTimerInfo.setMin(CommonUtil.getPhoneMin());
            mGreeTimerInfo.setEnable(0);
            mGreeTimerInfo.setId(getTimerId());
            mSwitchState = 1;
            mGreeTimerInfo.setT("setT");
        } else {
            // Editing: the passed timer's fields are copied into a fresh parameter entity, and
            // that entity is what save sends.
            this.mGreeTimerInfo = new GreeSetTimerInfoParamEntity();
            mGreeTimerInfo.setId(greeTimerInfo.getId());
            mGreeTimerInfo.setHr(greeTimerInfo.getHr());
            mGreeTimerInfo.setMin(greeTimerInfo.getMin());
            mGreeTimerInfo.setSec(greeTimerInfo.getSec());
            mGreeTimerInfo.setEnable(greeTimerInfo.getEnable());
            mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
            mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
            mGreeTimerInfo.setName(greeTimerInfo.getName());
            mGreeTimerInfo.setT("updateT");
            // The action is the first parameter of the first command. If the command list or its
            // parameters are missing or not numeric, the exception is swallowed and mSwitchState
            // keeps its default of 0, so the off button shows.
            try {
                mSwitchState = Integer.parseInt(String.valueOf(
                        ((GreeTimerCommadInfoEntity) greeTimerInfo.getCmd().get(0)).getP().get(0)));
            } catch (Exception e) {
            }
        }
        // The working fields are seeded before the views are built, because initWeelView and
        // initView read them.
        mHour = mGreeTimerInfo.getHr();
        mMin = mGreeTimerInfo.getMin();
        mWeeks = mGreeTimerInfo.getWeek();
        // Views must be looked up before the listeners, wheel setup and initial state are applied
        // to them.
        findView();
        setListener();
        initWeelView();
        initView();
        mDeviceName.setText(mSubDevice.getSubDeviceName());
        acPresenter.queryDeviceTime();
    }

    // 获取定时器id
    private int getTimerId() {
        // Returns the smallest id from 0 to 9 that no listed timer uses; for example, ids {0, 1,
        // 3} give 2. When all ten are taken the loop ends and 0 is returned.
        for (int i = 0; i < 10; i++) {
            boolean flag = false;
            for (GreeDomestiTimerInfoEntity greeTimerInfo : mAllTimerList) {
                if (i == greeTimerInfo.getId()) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                return i;
            }
        }
        return 0;
    }

    // 获取UI控件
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

    // 注册事件
    private void setListener() {
        // 设置定时器名字
        mTimerNameView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The current name is passed so the editor starts from it; request code 5 is
                // matched in onActivityResult.
                Intent intent = new Intent();
                intent.setClass(GreeAcTimerSetActivity.this, EditNameActivity.class);
                intent.putExtra("INTENT_NAME", mTimerNameView.getText().toString());
                startActivityForResult(intent, 5);
            }
        });
        // 定时器开关状态按钮
        mTypeOffButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Off is 0 and on is 1; initView repaints both buttons from this value.
                mSwitchState = 0;
                initView();
            }
        });
        mTypeOnButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mSwitchState = 1;
                initView();
            }
        });
        // 定时器周一到周日按钮
        mWeek7Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Flips the flag between 0 and 1. Index 0 is tied to the seventh button, while
                // buttons one to six use the index equal to their number.
                mWeeks[0] = (mWeeks[0] == 1 ? 0 : 1);
                initView();
            }
        });
        mWeek1Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWeeks[1] = (mWeeks[1] == 1 ? 0 : 1);
                initView();
            }
        });
        mWeek2Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWeeks[2] = (mWeeks[2] == 1 ? 0 : 1);
                initView();
            }
        });
        mWeek3Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWeeks[3] = (mWeeks[3] == 1 ? 0 : 1);
                initView();
            }
        });
        mWeek4Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWeeks[4] = (mWeeks[4] == 1 ? 0 : 1);
                initView();
            }
        });
        mWeek5Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWeeks[5] = (mWeeks[5] == 1 ? 0 : 1);
                initView();
            }
        });
        mWeek6Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWeeks[6] = (mWeeks[6] == 1 ? 0 : 1);
                initView();
            }
        });
        // 右边保存按钮
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The name is read from the view, not the entity, so the text currently shown is
                // what gets saved.
                String name = mTimerNameView.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    CommonUtil.toastShow(GreeAcTimerSetActivity.this, R.string.input_name);

                } else {
                    byte[] namrBytes;
                    try {
                        namrBytes = name.getBytes("utf-8");
                        // The limit counts UTF-8 bytes, not characters: 20 ASCII letters pass,
                        // while 7 Chinese characters at 3 bytes each make 21 and are refused.
                        if (namrBytes.length > 20) {
                            CommonUtil.toastShow(GreeAcTimerSetActivity.this, R.string.name_lenght_too_much);
                        } else {
                            // Both adapters start at 0, so a wheel position equals its value; item
                            // 14 on the hour wheel is hour 14.
                            mGreeTimerInfo.setHr(mHourWheelView.getCurrentItem());
                            mGreeTimerInfo.setMin(mMinWheelView.getCurrentItem());
                            mGreeTimerInfo.setWeek(mWeeks);
                            // The name is stored in the form CommonUtil.parseData makes from the
                            // bytes, and initView reads it back through parseStringToByte.
                            mGreeTimerInfo.setName(CommonUtil.parseData(namrBytes));
                            // Whole hours of the default zone's offset at the current time. Integer
                            // division drops the fraction, so +8:00 gives 8 and +5:30 gives 5.
                            mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000));
                            // The entity carries time, days, name, zone and the setT/updateT tag;
                            // the on/off action travels separately as mSwitchState.
                            acPresenter.saveTimer(mGreeTimerInfo, mSwitchState);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 初始化时分控件
    private void initWeelView() {
        // Cyclic wheels wrap, so scrolling past 23 comes back to 00.
        mHourWheelView.setCyclic(true);
        mMinWheelView.setCyclic(true);
        mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mMinWheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mHourWheelView.setVisibleItems(3);// 设置显示行数
        mMinWheelView.setVisibleItems(3);
        // With ranges starting at 0, the item index is the hour or minute itself.
        this.mHourWheelView.setCurrentItem(mHour);
        this.mMinWheelView.setCurrentItem(mMin);
    }

    // 初始化需要显示的内容
    @Override
    public void initView() {
        // 初始化开关状态
        if (mSwitchState == 0) {
            // Exactly one of the two buttons is drawn pressed: off for 0, on for any other value.
            mTypeOffButton.setBackgroundResource(R.drawable.btn_press);
            mTypeOnButton.setBackgroundResource(R.drawable.btn_normal);
            mTypeOffButton.setTextColor(getResources().getColor(R.color.white));
            mTypeOnButton.setTextColor(getResources().getColor(R.color.eair_text_black));
        } else {
            mTypeOffButton.setBackgroundResource(R.drawable.btn_normal);
            mTypeOnButton.setBackgroundResource(R.drawable.btn_press);
            mTypeOffButton.setTextColor(getResources().getColor(R.color.eair_text_black));
            mTypeOnButton.setTextColor(getResources().getColor(R.color.white));
        }
        // 星期
        if (mWeeks[0] == 1) {
            // Index 0 drives the seventh button, matching its click handler.
            mWeek7Button.setBackgroundResource(R.drawable.btn_press);
            mWeek7Button.setTextColor(getResources().getColor(R.color.white));
        } else {
            mWeek7Button.setBackgroundResource(R.drawable.btn_normal);
            mWeek7Button.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
        if (mWeeks[1] == 1) {
            mWeek1Button.setBackgroundResource(R.drawable.btn_press);
            mWeek1Button.setTextColor(getResources().getColor(R.color.white));
        } else {
            mWeek1Button.setBackgroundResource(R.drawable.btn_normal);
            mWeek1Button.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
        if (mWeeks[2] == 1) {
            mWeek2Button.setBackgroundResource(R.drawable.btn_press);
            mWeek2Button.setTextColor(getResources().getColor(R.color.white));
        } else {
            mWeek2Button.setBackgroundResource(R.drawable.btn_normal);
            mWeek2Button.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
        if (mWeeks[3] == 1) {
            mWeek3Button.setBackgroundResource(R.drawable.btn_press);
            mWeek3Button.setTextColor(getResources().getColor(R.color.white));
        } else {
            mWeek3Button.setBackgroundResource(R.drawable.btn_normal);
            mWeek3Button.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
        if (mWeeks[4] == 1) {
            mWeek4Button.setBackgroundResource(R.drawable.btn_press);
            mWeek4Button.setTextColor(getResources().getColor(R.color.white));
        } else {
            mWeek4Button.setBackgroundResource(R.drawable.btn_normal);
            mWeek4Button.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
        if (mWeeks[5] == 1) {
            mWeek5Button.setBackgroundResource(R.drawable.btn_press);
            mWeek5Button.setTextColor(getResources().getColor(R.color.white));
        } else {
            mWeek5Button.setBackgroundResource(R.drawable.btn_normal);
            mWeek5Button.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
        if (mWeeks[6] == 1) {
            mWeek6Button.setBackgroundResource(R.drawable.btn_press);
            mWeek6Button.setTextColor(getResources().getColor(R.color.white));
        } else {
            mWeek6Button.setBackgroundResource(R.drawable.btn_normal);
            mWeek6Button.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
        // 名字
        try {
            // This runs after every toggle, so the name view is rewritten from the entity each
            // time. A null name leaves whatever text the view already has.
            if (mGreeTimerInfo.getName() != null) {
                mTimerNameView.setText(new String(CommonUtil.parseStringToByte(mGreeTimerInfo.getName()), "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit returns without RESULT_OK and leaves the name untouched.
        if (resultCode == RESULT_OK && requestCode == 5) {
            // The edited name is kept in mGreeTimerInfo too, so initView shows it again; save
            // still reads the view.
            mTimerNameView.setText(data.getStringExtra("INTENT_NAME"));
            try {
                mGreeTimerInfo.setName(CommonUtil.parseData(mTimerNameView.getText().toString().getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Required by ICommonView; this screen does nothing here.
     */
    @Override
    public void toActivity() {

    }

    @Override
    public void backActivity() {
        // ICommonView callback; it closes the screen through the inherited back().
        back();
    }

}
