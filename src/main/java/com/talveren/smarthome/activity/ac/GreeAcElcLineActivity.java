/*
 * Electricity statistics screen for the device held in GreeApplaction.mControlDevice. All data
 * comes from a GreeAcPresent built with this activity as both context and view. The presenter
 * fills a device strip through the setAddView callback and supplies the axis range, unit and
 * series that initLineViews pushes into one left axis view and one of three right chart views. The
 * three tab views set the presenter's mControlLayout to 0, 1 or 2 and redraw, and initViews reruns
 * on each onResume so values are reread from the presenter.
 */
package com.talveren.smarthome.activity.ac;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.interfaces.ac.IDomesticAcView;
import com.talveren.smarthome.presenter.ac.GreeAcPresent;
import com.talveren.smarthome.view.ElcLinePowerManageLeftView;
import com.talveren.smarthome.view.ElcLinePowerManageRightView;
import com.talveren.smarthome.view.ThinTextView;

import java.util.List;

public class GreeAcElcLineActivity extends TitleActivity implements
        IDomesticAcView {
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;
    private ElcLinePowerManageLeftView mLeftTem;
    private ElcLinePowerManageRightView mRightData1;
    private ElcLinePowerManageRightView mRightData2;
    private ElcLinePowerManageRightView mRightData3;
    private HorizontalScrollView mRightScrollView0;
    private HorizontalScrollView mRightScrollView1;
    private HorizontalScrollView mRightScrollView2;
    private HorizontalScrollView mRightScrollView3;
    private SubDeviceEntity mSubDevice;
    private LinearLayout mAll_device;
    private TextView mToday;
    private TextView mMonth;
    private TextView mYear;
    private TextView mV_Right;
    private List<TextView> mListTextView;
    private GreeAcPresent mGreeAcPresent;
    private ThinTextView mElec_num;
    private ThinTextView mPower_num;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_elec_line);
        setBackVisible();
        setTitle("\u7535\u91cf\u7edf\u8ba1");
        mGreeAcPresent = new GreeAcPresent(this, this);
        // The shared control device must already be a SubDeviceEntity: another type fails on this
        // cast with ClassCastException, and null fails with NullPointerException on the next line,
        // before any view is set up.
        this.mSubDevice = ((SubDeviceEntity) GreeApplaction.mControlDevice);
        this.mSubDevice.lockInfo = false;
        this.mGreeAcInfo = this.mSubDevice.getGreeAcInfo();
        // findView must run before initViews and setListener, which both dereference the views it
        // fills.
        findView();
        initViews();
        setListener();
    }

    private void findView() {
        this.mRightData1 = ((ElcLinePowerManageRightView) findViewById(R.id.mpmtv_right1));
        this.mRightData2 = ((ElcLinePowerManageRightView) findViewById(R.id.mpmtv_right2));
        this.mRightData3 = ((ElcLinePowerManageRightView) findViewById(R.id.mpmtv_right3));
        this.mRightScrollView1 = ((HorizontalScrollView) findViewById(R.id.hsv_1));
        this.mRightScrollView2 = ((HorizontalScrollView) findViewById(R.id.hsv_2));
        this.mRightScrollView3 = ((HorizontalScrollView) findViewById(R.id.hsv_3));

        this.mLeftTem = ((ElcLinePowerManageLeftView) findViewById(R.id.mpmtv_left));
        this.mRightScrollView0 = ((HorizontalScrollView) findViewById(R.id.hsv_0));
        this.mAll_device = ((LinearLayout) findViewById(R.id.all_device));
        this.mToday = ((TextView) findViewById(R.id.today));
        this.mMonth = ((TextView) findViewById(R.id.month));
        this.mYear = ((TextView) findViewById(R.id.year));
        this.mV_Right = ((TextView) findViewById(R.id.v_right));
        this.mElec_num = ((ThinTextView) findViewById(R.id.elec_num));
        this.mPower_num = ((ThinTextView) findViewById(R.id.power_num));
    }

    private void initViews() {
        initScrollView();
        this.mGreeAcPresent.setinitView();
        initLineViews();
    }

    private void initScrollView() {
        // initViews runs here from onCreate and again from every onResume, so the strip is emptied
        // first; views the presenter hands back through setAddView would otherwise be appended
        // next to the old ones.
        this.mAll_device.removeAllViews();
        this.mGreeAcPresent.setinitScroll();
    }

    @SuppressLint({"NewApi"})
    private void addTextView(int index, SubDeviceEntity subDevice,
            List<TextView> list) {
        this.mGreeAcPresent.addText(index, subDevice, list);
    }

    private void initLineViews() {
        // The left axis and whichever right chart is shown receive the same GetMinData and
        // GetSingleYUnit values, so both views are scaled from one shared minimum and unit.
        this.mLeftTem.setMaxY(mGreeAcPresent.GetMaxData());
        this.mLeftTem.setMinY(mGreeAcPresent.GetMinData());
        this.mLeftTem.setSingleYUnit(mGreeAcPresent.GetSingleYUnit());
        // Concatenating with an empty string turns the presenter's numbers into text; both values
        // are read again for the log line below.
        mElec_num.setText("" + this.mGreeAcPresent.GetElcTodaykwh());
        mPower_num.setText("" + this.mGreeAcPresent.GetElcP());
        Log.i("ElcLine",
                "Power:" + this.mGreeAcPresent.GetElcP() + " 今日耗电："
                        + this.mGreeAcPresent.GetElcTodaykwh());
        // mControlLayout picks the period: 0 shows the first scroll view filled from GetHourDatas,
        // 1 the second from GetDayDatas, and 2 the third from GetMonthDatas, hiding the other two
        // each time. The same number is passed to setmDegree on both the left axis and the chosen
        // chart. Any other value matches no case, so the charts keep their previous state and only
        // the two number texts change.
        switch (this.mGreeAcPresent.mControlLayout) {
        case 0:
            this.mLeftTem.setmDegree(0);
            this.mLeftTem.invalidate();
            this.mRightScrollView1.setVisibility(View.VISIBLE);
            this.mRightScrollView2.setVisibility(View.GONE);
            this.mRightScrollView3.setVisibility(View.GONE);
            this.mRightData1.setmDegree(0);
            this.mRightData1.setmEnergyData(mGreeAcPresent.GetHourDatas());
            this.mRightData1.setMinY(mGreeAcPresent.GetMinData());
            this.mRightData1.setSingleUnit(mGreeAcPresent.GetSingleYUnit());
            this.mRightData1.invalidate();
            break;
        case 1:
            this.mLeftTem.setmDegree(1);
            this.mLeftTem.invalidate();
            this.mRightScrollView1.setVisibility(View.GONE);
            this.mRightScrollView2.setVisibility(View.VISIBLE);
            this.mRightScrollView3.setVisibility(View.GONE);
            this.mRightData2.setmDegree(1);
            this.mRightData2.setmEnergyData(mGreeAcPresent.GetDayDatas());
            this.mRightData2.setMinY(mGreeAcPresent.GetMinData());
            this.mRightData2.setSingleUnit(mGreeAcPresent.GetSingleYUnit());
            this.mRightData2.invalidate();
            break;
        case 2:
            this.mLeftTem.setmDegree(2);
            this.mLeftTem.invalidate();
            this.mRightScrollView1.setVisibility(View.GONE);
            this.mRightScrollView2.setVisibility(View.GONE);
            this.mRightScrollView3.setVisibility(View.VISIBLE);
            this.mRightData3.setmDegree(2);
            this.mRightData3.setmEnergyData(mGreeAcPresent.GetMonthDatas());
            this.mRightData3.setMinY(mGreeAcPresent.GetMinData());
            this.mRightData3.setSingleUnit(mGreeAcPresent.GetSingleYUnit());
            this.mRightData3.invalidate();
            break;
        }
    }

    private void setListener() {
        // The three tab listeners follow one pattern: paint the tapped tab with R.color.selected
        // and the other two with R.color.select, store its index in mControlLayout, change the
        // right-hand axis label, and redraw through initLineViews. For example, tapping mMonth
        // sets mControlLayout to 1, so the second chart shows GetDayDatas.
        this.mToday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mToday.setBackgroundColor(getResources().getColor(
                        R.color.selected));
                mMonth.setBackgroundColor(getResources().getColor(
                        R.color.select));
                mYear.setBackgroundColor(getResources().getColor(
                        R.color.select));
                mGreeAcPresent.mControlLayout = 0;
                mV_Right.setText("点");
                initLineViews();
            }
        });
        this.mMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mToday.setBackgroundColor(getResources().getColor(
                        R.color.select));
                mMonth.setBackgroundColor(getResources().getColor(
                        R.color.selected));
                mYear.setBackgroundColor(getResources().getColor(
                        R.color.select));
                mGreeAcPresent.mControlLayout = 1;
                mV_Right.setText("号");
                initLineViews();
            }
        });
        this.mYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mToday.setBackgroundColor(getResources().getColor(
                        R.color.select));
                mMonth.setBackgroundColor(getResources().getColor(
                        R.color.select));
                mYear.setBackgroundColor(getResources().getColor(
                        R.color.selected));
                mGreeAcPresent.mControlLayout = 2;
                mV_Right.setText("月");
                initLineViews();
            }
        });
        this.mGreeAcPresent.setYearClick();
    }

    protected void onResume() {
        super.onResume();
        // Rebuilds the strip, the presenter setup and the charts on each return to the screen; the
        // chart period comes from whatever mControlLayout holds on the same presenter object.
        initViews();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Most IDomesticAcView callbacks do nothing on this screen; only backActivity and setAddView
     * have an effect, while setViewCheck returns null and getWheelValue returns 0.
     */
    @Override
    public void initView() {
    }

    @Override
    public void toActivity() {
    }

    @Override
    public void startAnimation(Animation animation, int anim_tag) {
    }

    @Override
    public void backActivity() {
        back();
    }

    @Override
    public void setViewVisibility(int id, int Visible) {
    }

    @Override
    public void setViewText(int id, int strId) {
    }

    @Override
    public void setCompoundDrawablesWith(int left, int top, int right,
            int bottom) {
    }

    @Override
    public Boolean setViewCheck() {
        return null;
    }

    @Override
    public void upateCheck(String result) {
    }

    @Override
    public void initTempUnitView() {
    }

    @Override
    public int getWheelValue(int id) {
        return 0;
    }

    @Override
    public void setAddView(View view) {
        // Appends presenter-built views to the device strip that initScrollView clears.
        mAll_device.addView(view);
    }

}
