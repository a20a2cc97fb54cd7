/*
 * Tracks a target temperature the user steps up or down and sends it to the device once the
 * presses stop. changeTemp either loads value, unit and half-degree flag from the device info or,
 * while a change is in progress, keeps stepping the held values within the Celsius or Fahrenheit
 * range. greeControlUnit restarts a 600 ms Timer on each call, so only the last call in that
 * window builds a command on the UI thread for accesserDialog. The command sends whatever mTemp
 * and mAddHalf hold when the timer fires, so changeTemp must run before greeControlUnit for a step
 * to be included.
 */
package com.talveren.smarthome.manager;

import android.app.Activity;
import android.util.Log;

import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeAcUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 负责温度控制相关业务的实现
 */
public class TempControlManager {
    // 空调温度的最大值 最小值
    private final int MIN_TEM = 16;
    /**
     * Celsius bounds for both step kinds. Fahrenheit uses 61 to 86 further down.
     */
    private final int MAX_TEM = 30;
    // 上层结果的监听接口
    private TempResultListener myTempResultListener;
    /**
     * Performs the send; accesserDialog receives the built command and reports back through
     * MyTempControlLister.
     */
    private GreeNewProtocolPackControlUtil myGreeControlUnit;
    // 上下文
    private Activity myContext;

    /**
     * 输出温度的值
     */
    private int mTemp;
    /**
     * 是否是摄氏度
     */
    private boolean mIsCelsius;
    // 是否加半度 true 为半度 false 为整数
    private boolean mAddHalf;
    /**
     * While true, changeTemp keeps stepping the local mTemp and mAddHalf instead of reloading them
     * from the device info. greeControlUnit sets it, and the command's success or failure clears
     * it.
     */
    private boolean mInControlTemp = false;
    /**
     * Timer of the pending send; null when none is pending or once its task has reached the UI
     * thread.
     */
    private Timer mTimerTemp;

    public boolean GetInControlTemp() {
        return mInControlTemp;
    }

    /**
     * Setting false makes the next changeTemp reload temperature, unit and half flag from the
     * device info.
     */
    public void SetInControlTemp(boolean InControlTemp) {
        mInControlTemp = InControlTemp;
    }

    public boolean getIsCelsius() {
        return mIsCelsius;
    }

    public int getTemp() {
        return mTemp;
    }

    /**
     * Overrides the held value, which changeTemp keeps only while mInControlTemp is true.
     */
    public void setmTemp(int mTemp){
        this.mTemp=mTemp;
    }

    public boolean getAddHalf() {
        return mAddHalf;
    }

    /**
     * The activity is used only for runOnUiThread when the timer fires.
     */
    public TempControlManager(Activity activity,
                              GreeNewProtocolPackControlUtil greeControlUnit) {
        this.myContext = activity;
        this.myGreeControlUnit = greeControlUnit;
    }

    // 温度加减方法
    public void changeTemp(boolean add, ManageDeviceEntity mSubDevice) {
        // mGreeAcInfo 存储着温度模式等数据信息
        GreeDomesticDoAcInfoEntity mGreeAcInfo = mSubDevice.getGreeAcInfo();
        // 在用户未连续调整温度的情况下，需要重SubDevice的方法中获取是摄氏度还是华氏度，温度值，是否是半温
        if (!mInControlTemp) {
            // 摄氏度直接获取
            if (mGreeAcInfo.getTemUn() == 0) {
                // In Celsius, mTemp holds whole degrees and mAddHalf adds 0.5. Mids 10002 and 10003
                // reload the half flag; other mids keep the previous mAddHalf.
                mIsCelsius = true;
                mTemp = mGreeAcInfo.getTem();
                Log.i("changeTemp1", "拿到" + mTemp);
                if (mSubDevice.getMid().equals("10002") || mSubDevice.getMid().equals("10003")) {
                    mAddHalf = mGreeAcInfo.getAdd0_5() == 1 ? true : false;
                }
            } else {
                // 需要转化为华氏度
                mIsCelsius = false;
                // Derived from the stored Tem and TemRec through GreeAcUtil.tempC2F; mAddHalf is
                // left as it was.
                mTemp = GreeAcUtil.tempC2F(mGreeAcInfo.getTem(),
                        mGreeAcInfo.getTemRec());
            }
        }
        Log.i("bf", mTemp + "加之前");
        // 根据模式 进行摄氏度或华氏度的加减
        if (mIsCelsius) {
            if (add) {
                // Whole-degree steps, clamped to MAX_TEM like the half steps.
                if(mSubDevice.getMid().equals("10001")){// 10001 按整度递增
                    mTemp = mTemp + 1;
                    if (mTemp > MAX_TEM) {
                        mTemp = MAX_TEM;
                    }
                    Log.i("mtemp",""+mTemp);
                }else {
                    // Half steps go x.0, x.5, x+1.0: from 25 with mAddHalf false one press gives
                    // 25.5, the next 26.0.
                    if (mAddHalf) {
                        mAddHalf = false;
                        mTemp = mTemp + 1;
                        Log.i("mtemp", "加一：" + mTemp);
                    } else {
                        mAddHalf = true;
                    }

                    // 30.0 is the ceiling: from 30.0 the flag is set and then cleared here, so the
                    // value stays 30.0, and 29.5 steps to 30.0.
                    if (mTemp >= MAX_TEM) {
                        mTemp = MAX_TEM;
                        mAddHalf = false;
                    }
                }
            } else {
                // Whole-degree step down for mid 10001; mAddHalf is not changed on this path.
                if(mSubDevice.getMid().equals("10001")){// 10001 按整度递减

                    mTemp = mTemp - 1;
                    if (mTemp < MIN_TEM) {
                        mTemp = MIN_TEM;
                    }
                    Log.i("mtemp", "减一：" + mTemp);
                    Log.i("mtemp",""+mTemp);

                }else {
                    // Stepping down from a whole degree borrows one and sets the half flag: 25.0
                    // becomes 24.5, and 24.5 becomes 24.0.
                    if (!mAddHalf) {
                        mAddHalf = true;
                        mTemp = mTemp - 1;
                    } else {
                        mAddHalf = false;
                    }

                    // From 16.0 the step gives 15.5, clamped back to 16.0; 16.5 steps to 16.0
                    // without clamping.
                    if (mTemp < MIN_TEM) {
                        mTemp = MIN_TEM;
                        mAddHalf = false;
                    }
                }
            }

        } else {
            // 按照华氏度进行加减，并且圈定了范围
            if (add) {
                mTemp = mTemp + 1;
            } else {
                mTemp = mTemp - 1;
            }
            // Fahrenheit steps are whole degrees with no half flag; 86 plus one clamps back to 86,
            // 61 minus one to 61.
            if (mTemp < 61) {
                mTemp = 61;
            } else if (mTemp > 86) {
                mTemp = 86;
            }
        }
    }

    // 发送温度调整的指令
    public void greeControlUnit(final ManageDeviceEntity mSubDevice,
                                final TempResultListener tempResultListener) {
        // Replaced on every call, so the result goes to the listener passed most recently.
        this.myTempResultListener = tempResultListener;
        // Set before the delay, so presses during the wait and until the result arrives keep
        // stepping the held values.
        mInControlTemp = true;
        // Cancelling drops the previous send if its timer has not fired; if it already fired, the
        // identity check in its Runnable drops it.
        if (mTimerTemp != null) {
            mTimerTemp.cancel();
        }
        // 这里的定时器，保证最后一次操作后在600毫秒调用方法调整温度
        final Timer timer = new Timer();
        mTimerTemp = timer;
        // With presses 400 ms apart, each call cancels the prior timer, so only the timer of the
        // last press fires.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The fired timer is released here. The command is built and sent on the UI
                // thread, where the presses change mTemp and mAddHalf.
                timer.cancel();
                myContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // A later press has started its own timer, which sends the latest value.
                if (mTimerTemp != timer) {
                    return;
                }
                // Cleared so the next greeControlUnit does not cancel a timer whose task has
                // already run.
                mTimerTemp = null;
                // opt and p are parallel lists, each value in p going with the field at the same
                // index in opt, so pairs must be added together.
                final DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
                if (mIsCelsius) {//按照摄氏度下发温度
                    param.getOpt().add(GreeAcFieldInfoEntity.TemUn);
                    // Example: 25.5 on mid 10002 gives opt [TemUn, SetTem, Add0_5] and p [0, 25,
                    // 1]; mid 10001 leaves out the Add0_5 pair.
                    param.getP().add(0);
                    param.getOpt().add(GreeAcFieldInfoEntity.SetTem);
                    param.getP().add(mTemp);
                    if (mSubDevice.getMid().equals("10002") || mSubDevice.getMid().equals("10003")) {// 10002/10003 的产品按半温方式下发
                        param.getOpt().add(GreeAcFieldInfoEntity.Add0_5);
                        param.getP().add(mAddHalf ? 1 : 0);
                    }
                } else {//按照华氏度下发
                    param.getOpt().add(GreeAcFieldInfoEntity.TemUn);
                    param.getP().add(1);
                    // Index 0 of the returned pair is sent as SetTem and index 1 as TemRec, the
                    // same pair tempC2F reads when reloading.
                    int[] fTemp = GreeAcUtil.tempF2C(mTemp);
                    param.getOpt().add(GreeAcFieldInfoEntity.SetTem);
                    param.getP().add(fTemp[0]);
                    param.getOpt().add(GreeAcFieldInfoEntity.TemRec);
                    param.getP().add(fTemp[1]);

                    // In Fahrenheit these mids always get a half flag of 0.
                    if (mSubDevice.getMid().equals("10002") || mSubDevice.getMid().equals("10003")) {// 10002/10003 华氏度下半温置 0
                        param.getOpt().add(GreeAcFieldInfoEntity.Add0_5);
                        param.getP().add(0);
                    }
                }
                // 调用上一层提供的温度控制方法
                        myGreeControlUnit.accesserDialog(mSubDevice, param,
                                null, new MyTempControlLister());
                    }
                });

            }
        }, 600);

    }

    /**
     * Both outcomes end the in-progress change, so the next changeTemp reloads from the device
     * info.
     */
    class MyTempControlLister implements GreeNewProtocolPackControlUtil.ControlLister {

        @Override
        public <T> void success(T t) {
            mInControlTemp = false;
            // 这里调用一下上层接口提供对于controle的结果回掉接口
            myTempResultListener.onSuccess();
        }

        @Override
        public void fail() {
            mInControlTemp = false;
            myTempResultListener.onFail();
        }

    }

    // 用于温度控制的结果回调接口
    public interface TempResultListener {
        /**
         * <p>
         * Description: 温度控制成功回掉
         * </p>
         */
        void onSuccess();

        /**
         * <p>
         * Description: 温度控制失败回掉
         * </p>
         */
        void onFail();
    }
}
