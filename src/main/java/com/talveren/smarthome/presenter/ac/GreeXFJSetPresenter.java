/*
 * Lets a screen change one sub-device's fan mode, pollution level and wind speed. The public
 * fields mModeType, mCurrentLevel and mWind hold the values shown in the UI, and the device's
 * GreeXFJDoAcInfoEntity holds the state the device has confirmed. The constructor seeds those
 * fields from the device stored in GreeApplaction.mControlDevice. Each setter sends one field
 * through GreeNewProtocolPackControlUtil or ModeManager, writes the value into the info entity
 * only when the device reports success, and then asks the IGreeCommonView to redraw. setWindTouch
 * only moves mWind; setWindSpd sends it afterwards.
 */
package com.talveren.smarthome.presenter.ac;

import android.content.Context;
import android.content.SharedPreferences;

import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAirBoxFieldInfoEntity;
import com.talveren.smarthome.entity.GreeXFJDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeXFJFiledInfoEntity;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.manager.ModeManager;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

import java.util.ArrayList;
import java.util.List;

public class GreeXFJSetPresenter {
    private GreeNewProtocolPackControlUtil mControlUnit;
    private Context mContext;
    private IGreeCommonView mGreeXFJCommonView;
    private GreeXFJDoAcInfoEntity mGreeXFJInfo;
    private SubDeviceEntity mSubDeviceEntity;
    public boolean isMainBoxExist;
    /**
     * The caller fills this list. setMode reads it by list position, so it must hold the displayed
     * modes before any selection is made.
     */
    public List<ModeInfo> mModeList = new ArrayList<>();
    public int mModeType;
    private ModeManager mModeManager;
    public List<PollutionInfo> mPollutionLevelList = new ArrayList<>();
    public int mCurrentLevel;
    public int mWind;
    /**
     * Width of one wind step in the angle passed to setWindTouch. Half of it, 36, is the threshold
     * for rounding up to the next step.
     */
    public final float UNIT=72f;
    public static final String PREFS_SETTINGS = "SettingsInfo";
    public static final String POLLUTION_LEVEL = "pollutionLevel";
    private SharedPreferences setingsPreferences;

    public GreeXFJSetPresenter(Context context, IGreeCommonView greeXFJCommonView) {
        mContext = context;
        mGreeXFJCommonView = greeXFJCommonView;
        // The device under control must be a SubDeviceEntity, because the cast throws
        // ClassCastException for any other type.
        mSubDeviceEntity = (SubDeviceEntity) GreeApplaction.mControlDevice;
        mGreeXFJInfo = mSubDeviceEntity.getGreeXfjInfo();
        // When the device has no info, the control helpers are not created and the state fields
        // keep their default of 0.
        if (mGreeXFJInfo != null) {
            mControlUnit = new GreeNewProtocolPackControlUtil(mContext);
            int mode=0;
            if(mGreeXFJInfo!=null){
                mode=mGreeXFJInfo.getFanMod();
            }
            mModeType=mode;
            mModeManager = new ModeManager(
                    mControlUnit);
            mCurrentLevel=mGreeXFJInfo.getODUViti();
            // A stored speed of zero or less is shown as speed 1.
            mWind=(mGreeXFJInfo.getWdSpd()<=0?1:mGreeXFJInfo.getWdSpd());
        }
    }

    /**
     * position indexes mModeList. Mode 3 needs at least one air-info entry whose gasAvail is not
     * 0, and isMainBoxExist must be true. If either check fails, a toast is shown and mModeType
     * goes back to the stored fan mode. An empty list also fails the first check, because a count
     * of 0 equals its size of 0.
     */
    public void setMode(int position) {
        mModeType = mModeList.get(position).modeType;
        if(mModeType==3){
            int NoSensorCount=0;
            for (int i=0;i<mGreeXFJInfo.getmAirInfoList().size();i++){
                if(mGreeXFJInfo.getmAirInfoList().get(i).getGasAvail()==0){
                    NoSensorCount++;
                }
            }
            if(NoSensorCount==mGreeXFJInfo.getmAirInfoList().size()){
                CommonUtil.toastShow(mContext, R.string.gree_xfj_auto_hint);
                mModeType = mGreeXFJInfo.getFanMod();
                return;
            }
            if(!isMainBoxExist){
                CommonUtil.toastShow(mContext, R.string.gree_xfj_open_main_box_hint);
                mModeType = mGreeXFJInfo.getFanMod();
                return;
            }
        }
        // Refreshes the list before the reply comes back so the new selection shows at once.
        // onFail restores mModeType and refreshes the list again.
        mGreeXFJCommonView.setViewText(R.id.gree_xfj_mode_listview, "");
        ModeManager.ModeResultListener listener = new ModeManager.ModeResultListener() {
            @Override
            public void onOk() {
                mGreeXFJInfo.setFanMod(mModeType);
                mGreeXFJCommonView.setViewVisible(-1, -1);
            }

            @Override
            public void onFail() {
                mModeType = mGreeXFJInfo.getFanMod();
                mGreeXFJCommonView.setViewText(R.id.gree_xfj_mode_listview, "");
            }
        };
        mModeManager.controlAcMode(mSubDeviceEntity,
                GreeXFJFiledInfoEntity.fanMod, mModeType, listener);
    }


    /**
     * computeOduvitiLevel maps positions 0 to 3 onto oduViti levels 3 to 6. mCurrentLevel and the
     * info entity change only after the device confirms. On failure both stay as they were and a
     * network error toast is shown.
     */
    public void setPollutionLevel(int position) {
        final DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
        param.setSub(mSubDeviceEntity.getSubMac());
        final int level=computeOduvitiLevel(position);
        param.getOpt().add(GreeAirBoxFieldInfoEntity.oduViti);
        param.getP().add(level);
        mControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
            @Override
            public <T> void success(T t) {
                mCurrentLevel=level;
                mGreeXFJInfo.setODUViti(mCurrentLevel);
                mGreeXFJCommonView.setViewVisible(-1, -1);
            }

            @Override
            public void fail() {
                CommonUtil.toastShow(mContext, R.string.err_network);
            }
        });
    }

    /**
     * Adds 3 to a position in the range 0 to 3; for example, position 2 gives 5. Any other
     * position falls through to the default of 3.
     */
    private int computeOduvitiLevel(int position) {
        int level = 3;
        switch (position) {
            case 0:
                level = 3;
                break;
            case 1:
                level = 4;
                break;
            case 2:
                level = 5;
                break;
            case 3:
                level = 6;
                break;

            default:
                break;
        }
        return level;
    }

    public static class PollutionInfo {
        public int pollutionLevelType;
        public String pollutionLevelName;
    }

    public static class ModeInfo {
        public int modeType;
        public String modeName;
        public int iconRes;
    }

    /**
     * Turns a dial angle into a wind step: integer division by UNIT plus 1, then one more step
     * when the remainder is over 36. Rounding up from step 5 jumps to 8 instead of 6. Examples:
     * 100 gives 2 (remainder 28); 110 gives 2, and its remainder of 38 makes it 3; 330 gives 5,
     * and its remainder of 42 makes it 8. With isUp the whole view is reinitialised; while
     * dragging, only a changed step refreshes the text.
     */
    public void setWindTouch(int lastAngle,Boolean isUp){
        if(isUp){
            int curAngle = (int) (lastAngle / UNIT) + 1;
            float uintFloat = lastAngle % UNIT;
            if (uintFloat > 36f) {
                if (curAngle == 5) {
                    curAngle = curAngle + 3;
                } else {
                    curAngle = curAngle + 1;
                }
            }
            mWind=curAngle;
            mGreeXFJCommonView.initView();
        }else{
            int curAngle = (int) (lastAngle / UNIT) + 1;
            float uintFloat = lastAngle % UNIT;
            if (uintFloat > 36f) {
                if (curAngle == 5) {
                    curAngle = curAngle + 3;
                } else {
                    curAngle = curAngle + 1;
                }
            }

            if(curAngle!=mWind){
                mWind=curAngle;
                mGreeXFJCommonView.setViewText(-1, "");
            }
        }

    }

    /**
     * Speed 8 is sent as the Tur field set to 1, and every other speed is sent as wdSpd. On
     * success the stored speed becomes mWind. On failure mWind is reset from the stored speed,
     * with values of zero or less raised to 1, and the view is reinitialised.
     */
    public void setWindSpd() {
        final DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
        param.setSub(mSubDeviceEntity.getSubMac());
        if(mWind==8){
            param.getOpt().add(GreeXFJFiledInfoEntity.Tur);
            param.getP().add(1);
        }else{
            param.getOpt().add(GreeXFJFiledInfoEntity.wdSpd);
            param.getP().add(mWind);
        }
        mControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
            @Override
            public <T> void success(T t) {
                if(mWind==8){
                    mGreeXFJInfo.setWdSpd(8);
                }else{
                    mGreeXFJInfo.setWdSpd(mWind);
                }
                mGreeXFJCommonView.setViewVisible(-1, -1);
            }

            @Override
            public void fail() {
                mWind = (mGreeXFJInfo.getWdSpd() <= 0 ? 1 : mGreeXFJInfo.getWdSpd());
                mGreeXFJCommonView.initView();
            }
        });
    }

}
