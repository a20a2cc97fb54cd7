/*
 * Backs an air-conditioner screen. The constructor binds to the sub-device held in
 * GreeApplaction.mControlDevice and to its cached AC info. setinitView decodes that info's Base64
 * electricity record into hourly, daily and monthly usage arrays, then derives the chart's lower
 * bound and Y step. setOnBase sends the wheel-chosen set temperature and the energy-saving flag to
 * the device. setinitScroll adds a labelled icon to the view for each sub-device sharing this
 * one's main device, and the view reads results back through the Get methods, which are only
 * filled after setinitView.
 */
package com.talveren.smarthome.presenter.ac;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.CmdControlDeviceUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.interfaces.ac.IDomesticAcView;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.tencent.mm.algorithm.Base64;

import java.util.ArrayList;
import java.util.List;

public class GreeAcPresent {

    public final int MAX_TEM = 30;
    public final int MIN_TEM = 16;
    /**
     * Energy-saving flag sent by setOnBase; seeded from the cached info and written back to it
     * only after a successful control call.
     */
    public int mEnable;
    /**
     * Chooses the array CalcMaxMinData scans: 0 hourly, 1 daily, 2 monthly; any other value scans
     * a fresh all-zero array, giving 0 for both bounds.
     */
    public int mControlLayout = 0;
    public SubDeviceEntity mSubDevice;
    private int mElcP;
    int currenttab = -1;
    private String ElcDat;
    private String ElcP;
    private Context mContext;
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;
    int screenWidth;
    private GreeNewProtocolPackControlUtil mGreeControlUnit;
    private IDomesticAcView mIDomesticAcView;
    /**
     * Holds every label made by addText, in creation order, so setYearClick can attach listeners
     * to them.
     */
    private List<TextView> mListTextView;
    private IUnitModel unitModel;

    public GreeAcPresent(Context context, IDomesticAcView mIDomesticAcView) {
        this.mIDomesticAcView = mIDomesticAcView;
        this.mContext = context;
        screenWidth = this.mContext.getResources().getDisplayMetrics().widthPixels;
        // The cast expects the globally selected device to be a SubDeviceEntity with non-null AC
        // info, since the next lines dereference both.
        this.mSubDevice = (SubDeviceEntity) GreeApplaction.mControlDevice;
        this.mSubDevice.lockInfo = false;
        this.mGreeAcInfo = mSubDevice.getGreeAcInfo();
        this.mGreeControlUnit = new GreeNewProtocolPackControlUtil(mContext);
        mListTextView = new ArrayList<TextView>();
        mEnable = mGreeAcInfo.getEnergySaving();
        unitModel = new UnitModelImpl(context);
    }

    public void setinitView() {
        // The order matters: bounds need the parsed arrays, and calcY needs MaxData and MinData
        // from CalcMaxMinData.
        parseElecData(mGreeAcInfo);
        CalcMaxMinData(mControlLayout);
        calcY();
    }

    public void setinitScroll() {

        int k = 0;
        // k counts only the matching devices, so the label ids stay consecutive even when other
        // devices sit between them in the list.
        for (int i = 0; i < GreeApplaction.allSubDeviceList.size(); i++) {
            if (mSubDevice.getMainDevice().getMac() == GreeApplaction.allSubDeviceList.get(i).getMainDevice().getMac()) {

                addText(k++, GreeApplaction.allSubDeviceList.get(i), mListTextView);
            }
        }

    }

    public void addText(int id, SubDeviceEntity bindAcInfo, List<TextView> bindtextView) {
        TextView textView = new TextView(mContext);
        textView.setText(bindAcInfo.getSubDeviceName());
        textView.setTextColor(mContext.getResources().getColor(R.color.white));
        // Ids start at 1 for the first label (k = 0).
        textView.setId(id + 1);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        Drawable drawable;
        // A powered-on unit (power == 1) gets icon_default, while an off unit or one without AC
        // info gets icon_7.
        if (null != bindAcInfo.getGreeAcInfo() && bindAcInfo.getGreeAcInfo().getPower() == 1) {
            drawable = mContext.getResources().getDrawable(R.drawable.icon_default);
        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.icon_7);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null); //设置上图标
        // A width of a quarter of the screen shows four labels per screen width.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        mIDomesticAcView.setAddView(textView);
        bindtextView.add(textView);
    }

    public void setYearClick() {

        for (int i = 0; i < mListTextView.size(); i++) {
            mListTextView.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListTextView.get(0).setText("aaa");
                }
            });
        }
    }

    /**
     * Index 0 of each array comes from the record header and the remaining entries from the body
     * further on; sizes cover 24 hours, 31 days and 12 months.
     */
    private int[] hourDatas = new int[24];
    private int[] dayDatas = new int[31];
    private int[] monthDatas = new int[12];

    public void setOnBase() {
        DeviceControlParamEntity<Integer> mDeviceControlParamEntity = new DeviceControlParamEntity<Integer>();
        mDeviceControlParamEntity.setSub(mSubDevice.getSubMac());
        // The opt and P lists are parallel. The first pair is a mode-specific temperature field
        // with its value, the second is SvSt with mEnable.
        switch (mGreeAcInfo.getMode()) {
            case 1:
                //制冷模式 当设置上下限
                mDeviceControlParamEntity.getOpt().add(GreeAcFieldInfoEntity.CoolSvStTemMin);

                break;
            case 4:
                //制热模式 当设置上下限
                mDeviceControlParamEntity.getOpt().add(GreeAcFieldInfoEntity.HeatSvStTemMax);
                break;
            case 2:
                //除湿模式 当设置上下限
                mDeviceControlParamEntity.getOpt().add(GreeAcFieldInfoEntity.HumiSvStTemMin);
                break;
            default:
                mDeviceControlParamEntity.getOpt().add(GreeAcFieldInfoEntity.CoolSvStTemMin);
                break;
        }
        // The wheel index is offset by MIN_TEM, so index 0 means 16 and index 14 means 30.
        final int values = mIDomesticAcView.getWheelValue(R.id.wheel_temp) + 16;
        mDeviceControlParamEntity.getP().add(values);
        mDeviceControlParamEntity.getOpt().add(GreeAcFieldInfoEntity.SvSt);
        mDeviceControlParamEntity.getP().add(mEnable);
        // The cache is only updated inside controlSuccess, so a failed send leaves the local state
        // unchanged; controlFail does nothing.
        unitModel.controlDevice(mSubDevice, mDeviceControlParamEntity, null, new CmdControlDeviceUtil.ControlListener() {
            @Override
            public void controlSuccess(Object obj) {
                // 服务器控制成功之后再记录下来
                mGreeAcInfo.setEnergySaving(mEnable);

                // The same mode switch as above decides which cached set temperature receives the
                // value; other modes store only the energy-saving flag.
                switch (mGreeAcInfo.getMode()) {
                    case 1:
                        //制冷模式 当设置上下限
                        mGreeAcInfo.setCoolSetTem(values);

                        break;
                    case 4:
                        //制热模式 当设置上下限
                        mGreeAcInfo.setHeatSetTem(values);
                        break;
                    case 2:
                        mGreeAcInfo.setArefactionSetTem(values);
                        break;
                    default:
                        break;
                }
                mIDomesticAcView.backActivity();

            }

            @Override
            public void controlFail(PackInfoResultEntity packInfo) {

            }
        });
    }


    final int HOURS_INT = 24;//hours
    final int DAY_MAX_INT = 31;//day max 31
    final int MONTH_INT = 12;//month
    private String ElcTodaykwh;
    private int position;
    private int mElcTodaykwh;

    //--------------getter ---------------------------


    public int GetElcP() {
        return mElcP;
    }

    public int[] GetHourDatas() {
        return hourDatas;
    }

    public int[] GetDayDatas() {
        return dayDatas;
    }

    public int[] GetMonthDatas() {
        return monthDatas;
    }

    public int GetMaxData() {
        return MaxData;
    }

    public int GetMinData() {
        return MinData;
    }

    public int GetSingleYUnit() {
        return singleYUnit;
    }

    public int GetElcTodaykwh() {
        return mElcTodaykwh;
    }

    private void parseElecData(GreeDomesticDoAcInfoEntity mbaseinfo) {
        // Each byte becomes two hex characters, so every substring(n, n+2) below reads one byte
        // and parses it to an int.
        ElcDat = CommonUtil.bytesToHexString(Base64.decode(mbaseinfo.getElcDat()));
        ElcP = ElcDat.substring(4, 6);
        mElcP = CommonUtil.parseString2Int(ElcP);

        hourDatas[0] = CommonUtil.parseString2Int(ElcDat.substring(6, 8));
        ElcTodaykwh = ElcDat.substring(8, 10);
        mElcTodaykwh = CommonUtil.parseString2Int((ElcTodaykwh));
        dayDatas[0] = mElcTodaykwh;
        monthDatas[0] = CommonUtil.parseString2Int(ElcDat.substring(10, 12));

        // Hourly entries 1 to 23 occupy characters 24 to 70, and the daily entries are read
        // straight after them.
        position = 24;
        for (int i = 1; i < HOURS_INT; i++) {
            hourDatas[i] = CommonUtil.parseString2Int(ElcDat.substring(position, position + 2));
            position += 2;
            Log.i("ElcLine", "hourDatas:" + hourDatas[i]);
        }
        Log.i("ElcLine", "position:" + position);

        // number of days in the previous month; 0 is December
        int month = CommonUtil.getMonth() - 1;
        int days;
        if (month == 0 || month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            days = 31;
        } else if (month == 2) {
            int year = CommonUtil.getYear();
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                days = 29;
            } else {
                days = 28;
            }
        } else {
            days = 30;
        }
        // A 30-day month fills dayDatas[1..29] from characters 70 to 128; entries at or beyond
        // days keep their earlier values, and those still count in the min/max scan.
        for (int i = 1; i < days; i++) {
            dayDatas[i] = CommonUtil.parseString2Int(ElcDat.substring(position, position + 2));
            position += 2;
            Log.i("ElcLine", "dayDatas:" + dayDatas[i]);
        }
        Log.i("ElcLine", "position:" + position);

        // Monthly entries start at a fixed offset, whatever the number of daily bytes, and the 11
        // values end at character 152.
        position = 130;
        for (int i = 1; i < MONTH_INT; i++) {
            monthDatas[i] = CommonUtil.parseString2Int(ElcDat.substring(position, position + 2));
            position += 2;
            Log.i("ElcLine", "monthDatas:" + monthDatas[i]);
        }
        Log.i("ElcLine", "position:" + position);
    }

    private int MaxData;
    private int MinData;
    private int singleYUnit;

    private void CalcMaxMinData(int mControlLayout) {
        MaxData = 0;
        // Starting MinData high and MaxData at 0 lets the first element set both bounds.
        MinData = 32768;
        int[] Temdata = new int[DAY_MAX_INT];
        switch (mControlLayout) {
            case 0:
                Temdata = hourDatas;
                break;

            case 1:
                Temdata = dayDatas;
                break;

            case 2:
                Temdata = monthDatas;
                break;
        }
        int i = 0;
        for (i = 0; i < Temdata.length; i++) {
            if (Temdata[i] < MinData)
                MinData = Temdata[i];
            if (Temdata[i] > MaxData)
                MaxData = Temdata[i];
        }

    }

    /**
     * The range is split into 4 steps rounded up, and the bottom is lowered one step; if that
     * would go below zero, the axis starts at 0 with 5 steps instead. Example: max 37, min 10
     * gives 27, then 28, then a step of 7 and a min of 3. Max 20, min 2 gives a step of 5, and
     * since 2 < 5 the min becomes 0 with a step of 4.
     */
    private void calcY() {
        singleYUnit = MaxData - MinData;
        if (singleYUnit % 4 != 0)
            singleYUnit = singleYUnit - singleYUnit % 4 + 4;
        singleYUnit = singleYUnit / 4;
        if (MinData < singleYUnit) {
            MinData = 0;
            singleYUnit = MaxData - MinData;
            if (singleYUnit % 5 != 0)
                singleYUnit = singleYUnit - singleYUnit % 5 + 5;
            singleYUnit = singleYUnit / 5;
        } else {
            MinData = MinData - singleYUnit;
        }
        Log.i("lhy", "MinData=" + MinData + ";singleYUnit:" + singleYUnit);
    }
}
