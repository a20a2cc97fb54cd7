/*
 * Presenter for a fan device's home screen, which keeps one cached state object (mGreeXfjInfo)
 * taken from the selected sub device and draws the view from it. startRefreshGreeXfjInfoTimer
 * starts two threads that poll every five seconds: one reads the fan's own fields, the other reads
 * each air box up to GasQ. Each poll builds a column query, encrypts it with the main device key,
 * sends it and decrypts the reply. The parsed fields are merged into the cache unless a control is
 * in flight or a recent control asked for the next result to be dropped. User actions (power,
 * filter cleaning reset, auto mode target) send control parameters and update the cache only on
 * success. The init* methods render cached fields into buttons and text. The constructor must run
 * with a SubDeviceEntity selected as the control device, and stopRefreshGreeXfjInfoTimer ends both
 * polls.
 */
package com.talveren.smarthome.presenter.ac;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocalWeatherForecast;
import com.amap.api.location.AMapLocalWeatherListener;
import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAirBoxFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDoAirBoxInfoEntity;
import com.talveren.smarthome.entity.GreeXFJDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeXFJFiledInfoEntity;
import com.talveren.smarthome.entity.QueryXFJInfoParamEntity;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.manager.PowerManager;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

/** 设备主页控制 */
public class GreeXFJHomePresenter implements AMapLocalWeatherListener {
    
    /**
     * Every UI change goes through this view, including the refresh signal sent with RUNONUI_CODE
     * after a fan poll.
     */
    IGreeCommonView mGreeXFJHomeView;

    public SubDeviceEntity mSubDeviceEntity;
    /**
     * Shared cache of device state. The poll threads replace it with the parser's return value and
     * copy it back into mSubDeviceEntity, while UI callbacks read it and set single fields on it
     * without any lock.
     */
    public GreeXFJDoAcInfoEntity mGreeXfjInfo; 

    public static final String PREFS_SETTINGS = "SettingsInfo";

    /**
     * AMap location proxy used only to request live weather; results come back through this
     * class's weather listener methods.
     */
    private LocationManagerProxy mLocationManagerProxy;

    /**
     * One flag for both poll threads. Setting it to false ends both loops and makes a query
     * waiting in its 300 ms pause return without sending.
     */
    private boolean mShouldRefresh;

    private RefreshGreeXFJInfoThread mRefreshGreeXFJInfoThread;

    private RefreshGreeXFJAirBoxInfoThread mRefreshXFJAirBoxInfoInfoThread;

    private GreeNewProtocolPackControlUtil mGreeControlUnit;

    private Gson gson = new Gson();

    /**
     * Number of air boxes to poll, from 0 to 5; it is fixed at construction and drives the per-box
     * queries in RefreshGreeXFJAirBoxInfoThread.
     */
    public int GasQ;

    public SharedPreferences setingsPreferences;

    Activity mContext;

    /**
     * Passed to setViewText in place of a view id, with empty text, to tell the view that the fan
     * state was refreshed.
     */
    public static final int RUNONUI_CODE = -1;

    /**
     * Set to true by a successful control so the next fan poll drops its result and keeps the
     * value set locally; the fan poll clears it, and air box polls drop their results while it is
     * true.
     */
    public boolean mSkipRefresh;

    PowerManager powerManager;
    
    public static final String POLLUTION_LEVEL = "pollutionLevel";
    
    
    
    public GreeXFJHomePresenter(Activity context, IGreeCommonView greeXFJHomeView) {
        mContext = context;
        mGreeXFJHomeView = greeXFJHomeView;
        // Cast of the globally selected device; any other type there throws ClassCastException, so
        // a SubDeviceEntity must be selected before this presenter is built.
        mSubDeviceEntity = (SubDeviceEntity) GreeApplaction.mControlDevice;
        mSubDeviceEntity.lockInfo = false;
        mGreeXfjInfo = mSubDeviceEntity.getGreeXfjInfo();
        mGreeControlUnit = new GreeNewProtocolPackControlUtil(mContext);
        powerManager = new PowerManager(mGreeControlUnit);
        // The box count is worked out once from the cached gasQ. The gasQ that the polls later
        // return does not change GasQ in this class. The screen has room for 5 boxes at most.
        GasQ = Math.min(bitToDecimal(mGreeXfjInfo.getGasQ()), 5);
        // Private preferences file that holds the chosen auto mode target under "AUTOMODE_TARGE",
        // written by showAutoModeWindow.
        setingsPreferences= mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        
    }

    /**
     * Shows the environment panel only when isHaveNetWork finds a connected network, then asks for
     * live weather even when there is none; the result arrives later in onWeatherLiveSearched.
     */
    public void initWeather(){
        if (!isHaveNetWork()) {
            mGreeXFJHomeView.setViewVisible(R.id.xfj_environment_layout, View.INVISIBLE);
        }else{
            mGreeXFJHomeView.setViewVisible(R.id.xfj_environment_layout, View.VISIBLE);
        }
      //初始化定位获取
        mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
        // 请求实时天气（类型 1）
        mLocationManagerProxy.requestWeatherUpdates(1, this);
        
    }
    
//  电源
    public void setPower() {

        /*
         * 判断当前风机是否在线 如果风机当前不在线或者风机状态为掉线状态则不允许开关机
         */
        if (mGreeXfjInfo != null && mGreeXfjInfo.getGetEr() != 1) {
            // The screen changes before the command is sent, based on the cached power: cached 1
            // (on) draws the off state with the cover and hides the weather panel, and cached 0
            // draws the on state and shows the panel only with a network.
            if (mGreeXfjInfo.getPower() == 1) {
                mGreeXFJHomeView.setViewBackground(R.id.btn_image_right, R.drawable.btn_close_white);
                mGreeXFJHomeView.setViewVisible(R.id.xfj_environment_layout, View.INVISIBLE);
                // 关机时出现遮盖
                mGreeXFJHomeView.setViewVisible(R.id.close_float_view, View.VISIBLE);
            } else {
                mGreeXFJHomeView.setViewBackground(R.id.btn_image_right, R.drawable.btn_open);
                if (isHaveNetWork()) {
                    mGreeXFJHomeView.setViewVisible(R.id.xfj_environment_layout, View.VISIBLE);
                }
                mGreeXFJHomeView.setViewVisible(R.id.close_float_view, View.GONE);
            }
            // The value sent is the inverse of the cached power. The cache takes that value only in
            // onSuccess, after the next poll is marked to be skipped.
            final int power = mGreeXfjInfo.getPower() == 1 ? 0 : 1;
            powerManager.contrlShangYongAcPower(mSubDeviceEntity, power, true, new PowerManager.PowerResultListener() {
                
                @Override
                public void onSuccess() {
                    // The skip flag is set before the cache change, so a fan poll that finishes
                    // right after this does not overwrite the new power with the old value.
                    mSkipRefresh = true;
                    mGreeXfjInfo.setPower(power);
                }
                
                @Override
                public void onFail() {
                    // initView redraws from the cache, which still holds the old power, so the
                    // screen changes made before sending are reverted.
                    mGreeXFJHomeView.initView();
                }
            });

        }

    }
    
    
//  清洁复位设置
    public void setCleaning(Button btn_cleaningSet) {
        // Sends one reset flag chosen from the cached pctRe/pctCle pair. Both at 1 sends pctRe=1
        // and on success flips both to 0. Only pctRe at 1 sends pctRe and flips pctRe. Only pctCle
        // at 1 sends pctCle and flips pctCle. With both at 0 nothing is sent.
        DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        param.setSub(mSubDeviceEntity.getSubMac());

        /* 根据当前状态判断当前键值的显示 */

        if ((mGreeXfjInfo.getPctRe() == 1 && mGreeXfjInfo.getPctCle() == 1)) {
            param.getOpt().add(GreeXFJFiledInfoEntity.pctRe);
            param.getP().add(1);
            mGreeControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                @Override
                public <T> void success(T t) {
                    mSkipRefresh = true;
                    // Example: pctRe 1 and pctCle 1 become 0 and 0, so the initView that follows
                    // shows the dust level through initCleanReset and the button becomes
                    // unclickable.
                    mGreeXfjInfo.setPctRe(mGreeXfjInfo.getPctRe() == 1 ? 0 : 1);
                    mGreeXfjInfo.setPctCle(mGreeXfjInfo.getPctCle() == 1 ? 0 : 1);
                    mGreeXFJHomeView.initView();
                }

                @Override
                public void fail() {
                    mGreeXFJHomeView.initView();
                }
            });
            return;
        } else if ((mGreeXfjInfo.getPctRe() == 1 && mGreeXfjInfo.getPctCle() == 0)) {
            param.getOpt().add(GreeXFJFiledInfoEntity.pctRe);
            param.getP().add(1);
            mGreeControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                @Override
                public <T> void success(T t) {
                    mSkipRefresh = true;
                    mGreeXfjInfo.setPctRe(mGreeXfjInfo.getPctRe() == 1 ? 0 : 1);
                    mGreeXFJHomeView.initView();
                }

                @Override
                public void fail() {
                    mGreeXFJHomeView.initView();
                }
            });
            return;
        } else if ((mGreeXfjInfo.getPctRe() == 0 && mGreeXfjInfo.getPctCle() == 1)) {
            param.getOpt().add(GreeXFJFiledInfoEntity.pctCle);
            param.getP().add(1);
            mGreeControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                @Override
                public <T> void success(T t) {
                    mSkipRefresh = true;
                    mGreeXfjInfo.setPctCle(mGreeXfjInfo.getPctCle() == 1 ? 0 : 1);
                    mGreeXFJHomeView.initView();
                }

                @Override
                public void fail() {
                    mGreeXFJHomeView.initView();
                }
            });
            return;
        }
    }

      //开始一个刷新风机主机风机信息的定时器线程
    public void startRefreshGreeXfjInfoTimer() {
        // Each thread starts only while its field is null, so repeated calls do not start a second
        // poll of the same kind; the flag is set before start so the loop condition already holds
        // when run begins.
        if (mRefreshGreeXFJInfoThread == null) {
            mShouldRefresh = true;
            mRefreshGreeXFJInfoThread = new RefreshGreeXFJInfoThread();
            mRefreshGreeXFJInfoThread.start();
        }
        if (mRefreshXFJAirBoxInfoInfoThread == null) {
            mShouldRefresh = true;
            mRefreshXFJAirBoxInfoInfoThread = new RefreshGreeXFJAirBoxInfoThread();
            mRefreshXFJAirBoxInfoInfoThread.start();
        }
    }

    //停止刷新风机主机风机的线程
    public void stopRefreshGreeXfjInfoTimer() {
        // Clears the flag, wakes the sleep through interrupt and drops the reference. Because each
        // loop also checks that its field still points to itself, an old thread exits even if
        // start is called again before it wakes.
        if (mRefreshGreeXFJInfoThread != null) {
            mShouldRefresh = false;
            mRefreshGreeXFJInfoThread.interrupt();
            mRefreshGreeXFJInfoThread = null;
        }
        if (mRefreshXFJAirBoxInfoInfoThread != null) {
            mShouldRefresh = false;
            mRefreshXFJAirBoxInfoInfoThread.interrupt();
            mRefreshXFJAirBoxInfoInfoThread = null;
        }

    }

    /**
     * Fan state poll. Each pass takes the 300 ms pause inside the query, the network round trip
     * and a 5 s sleep, so passes are a little over 5 s apart.
     */
    class RefreshGreeXFJInfoThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (mShouldRefresh && mRefreshGreeXFJInfoThread == this) {
                // This overload sends the fan state query it builds itself and merges the reply
                // into mGreeXfjInfo.
                queryAirBoxInfo(new QueryXFJInfoParamEntity());

                // 每5s刷新一次数据
                try {
                    // An interrupt is only logged. The loop goes on and exits once
                    // mShouldRefresh is false or a newer thread has replaced this one.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    //刷新每台单独的空气盒子信息
    class RefreshGreeXFJAirBoxInfoThread extends Thread {
        /**
         * Air box poll that sends one request per box on this thread, one after another, in index
         * order 0 to GasQ-1.
         */
        @Override
        public void run() {
            super.run();
            while (mShouldRefresh && mRefreshXFJAirBoxInfoInfoThread == this) {
                // One query object is reused for every box in a pass; only gasN changes between
                // calls, which is enough because each call serialises the query to JSON before it
                // returns.
                QueryXFJInfoParamEntity query = new QueryXFJInfoParamEntity();
                query.setMac(mSubDeviceEntity.getSubMac());
                // The fan's gasQ column is requested with each box's fields, next to the air box
                // columns.
                query.getCols().add(GreeXFJFiledInfoEntity.gasQ);// gasQ 数量
                query.getCols().add(GreeAirBoxFieldInfoEntity.gasAvail);// gasN 工作状态
                query.getCols().add(GreeAirBoxFieldInfoEntity.temSor);// temsor 环境温度
                query.getCols().add(GreeAirBoxFieldInfoEntity.humSor);// humSor 环境湿度
                query.getCols().add(GreeAirBoxFieldInfoEntity.pm2P5);// pm2P5 PM2.5
                query.getCols().add(GreeAirBoxFieldInfoEntity.co2);// CO2 二氧化碳
                query.getCols().add(GreeAirBoxFieldInfoEntity.airQu);// airQu 空气质量
                query.getCols().add(GreeAirBoxFieldInfoEntity.gasLED);// gasLED LED
                query.getCols().add(GreeAirBoxFieldInfoEntity.gasMod);// gasMod仅适用于从机，从机是否以主机方式运行
                query.getCols().add(GreeAirBoxFieldInfoEntity.gasMas);// 是否为主机
                query.getCols().add(GreeAirBoxFieldInfoEntity.pm2P5Sta);// pm2.5空气质量
                query.getCols().add(GreeAirBoxFieldInfoEntity.sorErr);// 传感器
                query.getCols().add(GreeAirBoxFieldInfoEntity.commErr);// 通信故障

                // GasQ is a count, so boxes are always queried as gasN 0..GasQ-1 whichever bits of
                // gasQ were set. With gasQ 0b10100 there are 2 boxes, queried as 0 and 1. At most
                // 5 boxes are polled, as GasQ is capped at 5.
                if (GasQ >= 1) {
                    // The gasN sent and the queryNum passed are the same index, so each reply
                    // lands at its matching position in the cached air box list.
                    query.setGasN(0);
                    queryAirBoxInfo(query,0);
                }

                if (GasQ >= 2) {
                    query.setGasN(1);
                    queryAirBoxInfo(query,1);
                }

                if (GasQ >= 3) {
                    query.setGasN(2);
                    queryAirBoxInfo(query,2);
                }

                if (GasQ >= 4) {
                    query.setGasN(3);
                    queryAirBoxInfo(query,3);
                }

                if (GasQ == 5) {
                    query.setGasN(4);
                    queryAirBoxInfo(query,4);
                }
                // 每5s刷新一次数据
                try {
                    // An interrupt from stopRefreshGreeXfjInfoTimer ends this sleep early; the
                    // loop condition then sees the cleared flag or the replaced reference and
                    // exits.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    // 刷新风机信息
    private void queryAirBoxInfo(QueryXFJInfoParamEntity query) {
        // Fan level columns to read, sent for the sub device's MAC; the reply's column and data
        // lists go to parseDataToXfjInfo together.
        QueryDeviceStateParamEntity queryXFJInfo = new QueryDeviceStateParamEntity();
        queryXFJInfo.setMac(mSubDeviceEntity.getSubMac());
        queryXFJInfo.getCols().add(GreeXFJFiledInfoEntity.gasQ);// gasQ 数量
        queryXFJInfo.getCols().add(GreeXFJFiledInfoEntity.power);// power开关机状态
        queryXFJInfo.getCols().add(GreeXFJFiledInfoEntity.fanMod);// 风速运行模式
        queryXFJInfo.getCols().add(GreeXFJFiledInfoEntity.modS);// 过滤网模式
        queryXFJInfo.getCols().add(GreeXFJFiledInfoEntity.wdSpd);// 风机运行风速
        queryXFJInfo.getCols().add(GreeXFJFiledInfoEntity.Tur);// 电子升压功能设置
        queryXFJInfo.getCols().add(GreeXFJFiledInfoEntity.vitiGr);// 过滤网积灰值
        queryXFJInfo.getCols().add(GreeXFJFiledInfoEntity.pctCle);// 清洁过滤网
        queryXFJInfo.getCols().add(GreeXFJFiledInfoEntity.pctRe);// 过滤网复位
        queryXFJInfo.getCols().add(GreeXFJFiledInfoEntity.GetEr);// 故障状态
        queryXFJInfo.getCols().add(GreeXFJFiledInfoEntity.iduAirQu);// 自动控制时的空气质量等级
        queryXFJInfo.getCols().add(GreeAirBoxFieldInfoEntity.oduViti);// 同步室内机时在室外机上显示污染源

        // The query is serialised with Gson and encrypted with the main device's public key.
        String pack = DecryptUtil.Encrypt(gson.toJson(queryXFJInfo),
                mSubDeviceEntity.getMainDevice().getPublicKey());
        // 设置刷新参数
        PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
        packInfoParam.setPack(pack);
        packInfoParam.setI(0);// 加密索引，0表示使用主机秘钥加密

        // Target cid is the main device; uid and cid identify the logged-in user from the
        // application-wide user info.
        packInfoParam.setTcid(mSubDeviceEntity.getMainDevice().getCid());
        packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
        packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

        // Short pause before every request that spaces the calls apart; an interrupt here is
        // caught and ignored, and the flag check that follows stops the send once polling has been
        // turned off.
        try {
            Thread.sleep(300);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!mShouldRefresh) {
            return;
        }

        try {
            // Blocking send on this poll thread, addressed with the sub device's MAC and the main
            // device's server; the reply carries its own key index.
            PackInfoResultEntity result = GreeApplaction.mGreeNetWorkUtil.sendData(
                    mSubDeviceEntity.getMac(), mSubDeviceEntity.getMainDevice().getSvr(),
                    packInfoParam, PackInfoResultEntity.class);
            // A control that succeeded since the last pass drops this one reply and clears the
            // flag; the following pass merges normally.
            if (mSkipRefresh) {
                mSkipRefresh = false;
            } else {
                if (result != null) {

                    String data;
                    // The reply's index picks the key: 0 uses the main device's public key, and
                    // any other value uses the fixed key string.
                    if (result.getI() == 0) {// 使用主机秘钥加密的数据
                        data = DecryptUtil.Decrypt(result.getPack(), mSubDeviceEntity.getMainDevice()
                                .getPublicKey());
                    } else {// 使用GECCATKey001加密的数据
                        data = DecryptUtil.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
                    }
                    if (data != null) {

                        QueryDeviceStateResultEntity<?> stateResult = JSON.parseObject(data,
                                QueryDeviceStateResultEntity.class);
                        // Only a parsed reply with r 200 is merged; on any other code the cache
                        // stays the same but is still written back and the view is still
                        // signalled.
                        if (stateResult != null && stateResult.getR() == 200) {
                            // While the control util reports a command in progress, the cache is
                            // left alone and the view is not signalled, so the command's result is
                            // not overwritten by older device state.
                            if (!mGreeControlUnit.mInControl) {
                                mGreeXfjInfo = GreeXFJFiledInfoEntity.parseDataToXfjInfo(
                                        stateResult.getCols(), stateResult.getDat(), mGreeXfjInfo);
                            }
                        }
                        // The cache is copied back into the device entity on every decrypted
                        // reply, whether or not it was merged.
                        mSubDeviceEntity.setGreeXfjInfo(mGreeXfjInfo);
                        
                        if (!mGreeControlUnit.mInControl) {
                            // 更新界面
                            mGreeXFJHomeView.setViewText(RUNONUI_CODE, "");
                        }           
                        
                    }
                }
            }
        } catch (Exception e) {
            // Network, decryption and parse errors are printed, and the thread tries again on the
            // next pass.
            e.printStackTrace();
        }
    }

    // 刷新空气盒子信息
    // queryNum 表示空气盒子序号，从0开始

    private void queryAirBoxInfo(QueryXFJInfoParamEntity query, final int queryNum) {
        // The caller has already filled in the MAC, columns and box index; only the envelope and
        // transport are built here.
        String pack = DecryptUtil
                .Encrypt(gson.toJson(query), mSubDeviceEntity.getMainDevice().getPublicKey());
        // 设置刷新参数
        PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
        packInfoParam.setPack(pack);
        packInfoParam.setI(0);// 加密索引，0表示使用主机秘钥加密

        packInfoParam.setTcid(mSubDeviceEntity.getMainDevice().getCid());
        packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
        packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

        try {
            Thread.sleep(300);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!mShouldRefresh) {
            return;
        }

        try {
            PackInfoResultEntity result = GreeApplaction.mGreeNetWorkUtil.sendData(
                    mSubDeviceEntity.getMac(), mSubDeviceEntity.getMainDevice().getSvr(),
                    packInfoParam, PackInfoResultEntity.class);
            // Drops the reply while a control's skip is pending but leaves the flag for the fan
            // poll to clear.
            if (!mSkipRefresh && result != null) {

                String data;
                if (result.getI() == 0) {// 使用主机秘钥加密的数据
                    data = DecryptUtil.Decrypt(result.getPack(), mSubDeviceEntity.getMainDevice()
                            .getPublicKey());
                } else {// 使用GECCATKey001加密的数据
                    data = DecryptUtil.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
                }
                if (data != null) {

                    QueryDeviceStateResultEntity<?> stateResult = JSON.parseObject(data,
                            QueryDeviceStateResultEntity.class);
                    if (stateResult != null && stateResult.getR() == 200) {

                        if (!mGreeControlUnit.mInControl) {

                            // The list only grows by appending. When its size equals queryNum a
                            // new entry is parsed and appended, when it is larger the entry at
                            // that index is updated in place, and when it is smaller the reply is
                            // dropped. Example: if box 0 fails on the first pass, box 1 (queryNum
                            // 1, size 0) is dropped too, and both are added on a later pass.
                            if (mGreeXfjInfo.getmAirInfoList().size() == queryNum) {
                                GreeDoAirBoxInfoEntity mGreeDoAirBoxInfo = new GreeDoAirBoxInfoEntity();
                                mGreeDoAirBoxInfo =GreeAirBoxFieldInfoEntity.parseDataToAirInfo(stateResult.getCols(), stateResult.getDat(),mGreeDoAirBoxInfo );
                                mGreeXfjInfo.getmAirInfoList().add(mGreeDoAirBoxInfo);
                            }else if (mGreeXfjInfo.getmAirInfoList().size() > queryNum) {
                                mGreeXfjInfo.getmAirInfoList().set(queryNum,GreeAirBoxFieldInfoEntity.parseDataToAirInfo
                                        (stateResult.getCols(), stateResult.getDat(), mGreeXfjInfo.getmAirInfoList().get(queryNum)));
                            }
                            // Written back only when a box reply was merged.
                            mSubDeviceEntity.setGreeXfjInfo(mGreeXfjInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    

    // 获取 在线 空气盒子的台数

    private int bitToDecimal(int numBit) {
        // Counts the set bits of numBit. Example: 13 (0b1101) counts 1, then 6 adds nothing, 3
        // counts 2, 1 counts 3, and 0 ends the loop, giving 3. Zero runs the body once and returns
        // 0. A negative number gives a remainder of -1 or 0, so it returns 0 after one pass.
        int numDecimal = 0;
        do {
            if (numBit % 2 == 1) {
                numDecimal++;
            }
            numBit = numBit / 2;
        } while (numBit > 0);

        return numDecimal;
    }

    /**
     * True only when the active network exists and is available and at least one network reports
     * the CONNECTED state; otherwise false.
     */
    public boolean isHaveNetWork() {
        // 获取当前网络状态
        ConnectivityManager cManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            NetworkInfo[] allNetworkInfo = cManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Left empty; only live weather is requested in initWeather.
     */
    @Override
    public void onWeatherForecaseSearched(AMapLocalWeatherForecast aMapLocalWeatherForecast) {

    }

    @Override
    public void onWeatherLiveSearched(AMapLocalWeatherLive aMapLocalWeatherLive) {
        // Error code 0 is the success case; only then are the live temperature and humidity shown
        // in the environment panel.
        if (aMapLocalWeatherLive != null &&
                aMapLocalWeatherLive.getAMapException().getErrorCode() == 0) {
            mGreeXFJHomeView.setViewText(R.id.text_xfj_tem1,aMapLocalWeatherLive.getTemperature() + "℃");
            mGreeXFJHomeView.setViewText(R.id.text_xfj_hum1,aMapLocalWeatherLive.getHumidity() + "%");
        }
    }
    
//获取主设备是否存在
    public boolean isMainAirBoxExist() {
        // True as soon as any cached air box has gasMas 1; an empty list gives false.
        // checkAutoMode uses this to guard findMainAirBox.
        boolean isMainExist = false;
        for (int i = 0; i < mGreeXfjInfo.getmAirInfoList().size(); i++) {
            if (mGreeXfjInfo.getmAirInfoList().get(i).getGasMas() == 1) { // 判断是否是主空气盒子
                isMainExist = true;
                break;
            }
        }
        return isMainExist;
    }
    
    /**
     * Drop-down with two auto mode targets taken from the first two entries of a string array and
     * placed in the layout's two text views. A choice updates the label and the stored preference
     * at once, then sends iduAirQu 1 or 2. The cache is updated and the target view redrawn only
     * on success; a failure leaves the label and preference as chosen.
     */
    public void showAutoModeWindow(View mAutoModeTargeValue){
        
        View layoutMore = LayoutInflater.from(mContext).inflate(
                R.layout.pop_server_choose_layout, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(80, 80);

        layoutMore.setLayoutParams(p);

        final String[] stringsArray = mContext.getResources().getStringArray(
                R.array.gree_xfj_automode_level_array);

        // Focusable popup with a transparent background drawable so it takes touches and can be
        // dismissed from outside.
        final PopupWindow window = new PopupWindow(layoutMore,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

        TextView serverAsia = (TextView) layoutMore
                .findViewById(R.id.server_asia);
        serverAsia.setText(stringsArray[0]);
        TextView serverEurope = (TextView) layoutMore
                .findViewById(R.id.server_europe);
        serverEurope.setText(stringsArray[1]);
       
        // One parameter object is created per popup and shared by both option listeners, which
        // each add their opt and value to it when clicked.
        final DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        param.setSub(mSubDeviceEntity.getSubMac());

        serverAsia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                mGreeXFJHomeView.setViewText(R.id.text_automode_level, stringsArray[0]);
                SharedPreferences.Editor editor = setingsPreferences.edit();
                editor.putString("AUTOMODE_TARGE", stringsArray[0]);
                editor.commit();
                param.getOpt().add(GreeXFJFiledInfoEntity.iduAirQu);
                param.getP().add(1);
                // 1:优2:良
                mGreeControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null,
                        new GreeNewProtocolPackControlUtil.ControlLister() {
                            @Override
                            public <T> void success(T t) {
                                mGreeXfjInfo.setIduAirQu(1);
                                initAutoModeTargeView();
                            }

                            @Override
                            public void fail() {

                            }
                        });

            }
        });
        serverEurope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                mGreeXFJHomeView.setViewText(R.id.text_automode_level, stringsArray[1]);
                SharedPreferences.Editor editor = setingsPreferences.edit();
                editor.putString("AUTOMODE_TARGE", stringsArray[1]);
                editor.commit();
                param.getOpt().add(GreeXFJFiledInfoEntity.iduAirQu);
                param.getP().add(2);
                // 1:优2:良
                mGreeControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null,
                        new GreeNewProtocolPackControlUtil.ControlLister() {
                            @Override
                            public <T> void success(T t) {
                                mGreeXfjInfo.setIduAirQu(2);
                                initAutoModeTargeView();
                            }

                            @Override
                            public void fail() {

                            }
                        });
            }
        });

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mGreeXFJHomeView.setViewVisible(R.id.icon_triangle_automode, View.VISIBLE);
                
            }
        });

        // The triangle stays hidden while the popup is open; the dismiss listener shows it again
        // on every close, whether from a choice or an outside touch.
        mGreeXFJHomeView.setViewVisible(R.id.icon_triangle_automode, View.GONE);
        window.showAsDropDown(mAutoModeTargeValue);
    } 
    
    //当自动模式打开时，检测是否需要关闭风机（当空气质量高于设定值）
    public void checkAutoMode() {
        // 有主机时
        if (isMainAirBoxExist()) {// 根据空气盒子信息把空气质量转换成风机的空气质量值
            // The main box's airQu is mapped to the fan's level: 1 and 2 become 1, 3 and 4 become
            // 2, and any other value becomes 0, which never meets a target. findMainAirBox cannot
            // return -1 here because of the guard.
            int AirQu = mGreeXfjInfo.getmAirInfoList()
                    .get(findMainAirBox()).getAirQu();

            int IduAirQu;
            switch (AirQu) {
           
            // 1 2 都转换成1 空气质量优

            case 1:
            case 2:
                IduAirQu = 1;
                break;

            // 空气质量良
            case 3:
            case 4:
                IduAirQu = 2;
                break;
            default:
                IduAirQu = 0;
                break;
            }
            
            
            //实时检测空气质量,当检测到空气质量达到设置值时，关闭风机
            if (((mGreeXfjInfo.getIduAirQu() == 1) && (IduAirQu == 1) ||
                    ((mGreeXfjInfo.getIduAirQu() == 2)&& IduAirQu >= 1))) {
                /*
                 * 判断当前风机是否在线 如果风机当前不在线或者风机状态为掉线状态则不允许开关机
                 */
                if (mGreeXfjInfo.getPower() == 1 && mGreeXfjInfo != null) {
                    // Reached when the target is 1 and the level is 1, or the target is 2 and the
                    // level is 1 or 2. Example: target 2 with airQu 3 gives level 2 and turns the
                    // fan off, while airQu 5 gives 0 and leaves it running. A fan that is off or
                    // has GetEr 1 is left alone.
                    if (mGreeXfjInfo.getGetEr() != 1) {
                        mGreeXFJHomeView.setViewBackground(R.id.btn_image_right, R.drawable.btn_close_white);
                        mGreeXFJHomeView.setViewVisible(R.id.xfj_environment_layout, View.INVISIBLE);
                        // 关机时出现遮盖
                        mGreeXFJHomeView.setViewVisible(R.id.close_float_view, View.VISIBLE);
                     
                        mGreeXFJHomeView.setViewVisible(R.id.layout_more_function, View.VISIBLE);
                        final DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
                        param.setSub(mSubDeviceEntity.getSubMac());
                        param.getOpt().add(GreeXFJFiledInfoEntity.power);
                        param.getP().add(0);
                        // Sends power 0 after the screen already shows the off state; success
                        // shows a toast, marks the next fan poll to be skipped and caches power 0,
                        // and failure redraws from the cache.
                        mGreeControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param,
                                null, new GreeNewProtocolPackControlUtil.ControlLister() {
                                    @Override
                                    public <T> void success(T t) {
                                        CommonUtil.toastShow(mContext,
                                                R.string.gree_xfj_dialog_auto_mode);
                                        mSkipRefresh = true;
                                        mGreeXfjInfo.setPower(0);
                                    }

                                    @Override
                                    public void fail() {
                                        mGreeXFJHomeView.initView();
                                    }
                                });
                    }
                }
            }
        }
    }

    // 获取主空气盒子的序号，不存在时返回-1
    private int findMainAirBox() {
        // Keeps scanning without a break, so it returns the last index whose gasMas is 1, or -1
        // when none is.
        int airBoxNum = -1;
        for (int i = 0; i < mGreeXfjInfo.getmAirInfoList().size(); i++) {
            if (mGreeXfjInfo.getmAirInfoList().get(i).getGasMas() == 1) {
                airBoxNum = i;
            }
        }
        return airBoxNum;
    }

    //自动模式更新自动模式目标值
    public void initAutoModeTargeView() {

        // 1:手动 2:联动 3:自动
        switch (mGreeXfjInfo.getFanMod()) {
            case 1:
            	// Fan mode 1 or 2 shows the cover and a no-effect label; mode 3 hides the cover
            	// and shows the best level for iduAirQu 1 and the good level for any other value,
            	// 0 included. Any other mode leaves both views as they were.
            	mGreeXFJHomeView.setViewVisible(R.id.gree_xfj_home_more_close_float_view, View.VISIBLE);
            	mGreeXFJHomeView.setViewText(R.id.text_automode_level,
                        mContext.getString(R.string.noeffect));
                break;
            case 2:
            	mGreeXFJHomeView.setViewVisible(R.id.gree_xfj_home_more_close_float_view, View.VISIBLE);
            	mGreeXFJHomeView.setViewText(R.id.text_automode_level,
                        mContext.getString(R.string.noeffect));
                break;
            case 3:
            	mGreeXFJHomeView.setViewVisible(R.id.gree_xfj_home_more_close_float_view, View.GONE);
            	mGreeXFJHomeView.setViewText(R.id.text_automode_level,
                        mGreeXfjInfo.getIduAirQu() == 1 ? mContext
                                .getString(R.string.pm_level_best) : mContext
                                .getString(R.string.pm_level_good));
                break;
        }

    }
    
    
//    空气质量等级
    public void initpollutionLevel(TextView text_pollutionLevel) {
        // oduViti values 3 to 6 map to array entries 0 to 3, each with its own colour; any other
        // value shows entry 1 in orange, the same as 4.
        String[] pollutionLevelArray;
        //污染源
        int pollutionN;
        pollutionLevelArray = mContext.getResources().getStringArray(
               R.array.gree_xfj_pollution_level_array);// 空气质量文字描述
        pollutionN = mGreeXfjInfo.getODUViti(); // 获取污染源
        switch (pollutionN) {
            case 3:
                text_pollutionLevel.setText(pollutionLevelArray[0]);
                text_pollutionLevel.setTextColor(mContext.getResources().getColor(R.color.color_green));
                break;
            case 4:
                text_pollutionLevel.setText(pollutionLevelArray[1]);
                text_pollutionLevel.setTextColor(mContext.getResources().getColor(R.color.text_orange));
                break;
            case 5:
                text_pollutionLevel.setText(pollutionLevelArray[2]);
                text_pollutionLevel.setTextColor(mContext.getResources().getColor(R.color.text_darkorange));
                break;
            case 6:
                text_pollutionLevel.setText(pollutionLevelArray[3]);
                text_pollutionLevel.setTextColor(mContext.getResources().getColor(R.color.text_OrangeRed));
                break;
            default:
                text_pollutionLevel.setText(pollutionLevelArray[1]);
                text_pollutionLevel.setTextColor(mContext.getResources().getColor(R.color.text_orange));
                break;
        }
        
    }

//风速
    public void initWind(Button btn_wind) {
        // Speeds 0 to 5 and 8 each set an icon and label; any other value, such as 6 or 7, leaves
        // the button as it was.
        switch (mGreeXfjInfo.getWdSpd()) {
            case 0:
                btn_wind.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_null, 0, 0);
                btn_wind.setText(R.string.noeffect);

                break;
            case 1:
                btn_wind.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_low, 0, 0);
                btn_wind.setText(R.string.low_wind);
                break;
            case 2:
                btn_wind.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_midlow, 0, 0);
                btn_wind.setText(R.string.mid_low_wind);
                break;
            case 3:
                btn_wind.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mid, 0, 0);
                btn_wind.setText(R.string.mid_wind);
                break;
            case 4:
                btn_wind.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_midhigh, 0, 0);
                btn_wind.setText(R.string.mid_high_wind);
                break;
            case 5:
                btn_wind.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_high, 0, 0);
                btn_wind.setText(R.string.high_wind);
                break;
            case 8:
                btn_wind.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_super, 0, 0);
                btn_wind.setText(R.string.super_wind);

                break;
        }
    }

//模式

    public void initFandMOde(Button btn_mod) {
        // 1:手动 2:联动 3:自动
        switch (mGreeXfjInfo.getFanMod()) {
            // Modes 1 to 3 set text and icon; any other value leaves the button unchanged.
            case 1:
                btn_mod.setText(R.string.gree_xfj_fanmode_manual);
                btn_mod.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_air_mode_manual, 0, 0);

                break;
            case 2:
                btn_mod.setText(R.string.gree_xfj_fanmode_Linkage);
                btn_mod.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_air_mode_linkage, 0, 0);
                break;
            case 3:
                btn_mod.setText(R.string.gree_xfj_fanmode_auto);
                btn_mod.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_air_mode_auto, 0, 0);
                break;
        }
    }

//  清洁复位
    public void initCleanReset(Button btn_cleaningSet) {
        // The dust value is offset by 100 before banding. Example: raw 150 gives 50, which falls
        // in 40 to 79 and shows vitigr3. A raw value below 100 or above 255 matches no band and
        // leaves the button unchanged. With both reset flags at 0 the button only shows dust and
        // is not clickable. When a flag is set it becomes clickable, with the reset text if pctRe
        // is 1 and the clean text when only pctCle is 1.
        int vitiGr = mGreeXfjInfo.getVitiGr() - 100;
        /**
         * 代替清洁复位的显示，当积灰值小于40%时 40%到79%之间 80%到119%之间 120%到155%之间
         */
        if ((mGreeXfjInfo.getPctCle() == 0 && mGreeXfjInfo.getPctRe() == 0)) {
            if (vitiGr >= 0 && vitiGr <= 39) {
                btn_cleaningSet.setText(R.string.gree_xfj_vitigr_normal);
                btn_cleaningSet.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vitigr2, 0,
                        0);
                btn_cleaningSet.setClickable(false);
            } else if (vitiGr >= 40 && vitiGr <= 79) {
                btn_cleaningSet.setText(R.string.gree_xfj_vitigr_normal);
                btn_cleaningSet.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vitigr3, 0,
                        0);
                btn_cleaningSet.setClickable(false);
            } else if (vitiGr >= 80 && vitiGr <= 119) {
                btn_cleaningSet.setText(R.string.gree_xfj_vitigr_normal);
                btn_cleaningSet.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vitigr4, 0,
                        0);
                btn_cleaningSet.setClickable(false);
            } else if (vitiGr >= 120 && vitiGr <= 155) {
                btn_cleaningSet.setText(R.string.gree_xfj_vitigr_normal);
                btn_cleaningSet.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vitigr5, 0,
                        0);
                btn_cleaningSet.setClickable(false);
            }
            return;
        } else if ((mGreeXfjInfo.getPctRe() == 1 && mGreeXfjInfo.getPctCle() == 1)) {
            btn_cleaningSet.setClickable(true);
            btn_cleaningSet.setText(R.string.gree_xfj_vitigr_reset);
            btn_cleaningSet.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_cleaning, 0,
                    0);
            return;
        } else if ((mGreeXfjInfo.getPctRe() == 1 && mGreeXfjInfo.getPctCle() == 0)) {
            btn_cleaningSet.setClickable(true);
            btn_cleaningSet.setText(R.string.gree_xfj_vitigr_reset);
            btn_cleaningSet.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_cleaning, 0,
                    0);
            return;
        } else if ((mGreeXfjInfo.getPctRe() == 0 && mGreeXfjInfo.getPctCle() == 1)) {
            btn_cleaningSet.setClickable(true);
            btn_cleaningSet.setText(R.string.gree_xfj_clean_reset);
            btn_cleaningSet.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_cleaning, 0,
                    0);
        }
    }

}
