/*
 * Edits the lower outlet's left-left-right swing setting, the DnPLLRSwing field, of the current
 * device. initData turns the stored code into a start position, an end position and two mode
 * flags: fixed (mCloseWind) and area (mMoveDouble) versus point. initView pushes these to the
 * GreenWindPanView and the two mode buttons. Mode button clicks change the flags and drags on the
 * view record new positions. The click registered through setOnBaseClickListener turns flags and
 * positions back into a code with getWindData and sends it, storing the code and calling back()
 * only once the device confirms.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.GreenWindPanView;

/**
 * 下出风左左右
 */
public class GreeDomesticAftWindLeftLeftRightActivity extends GreeAcBottomActivity {

    private Button mPointWindButton;
    private Button mAreaWindButton;
    private GreenWindPanView mWindStateView;
    private GreeNewProtocolPackControlUtil mGreeControlUnit;
    private ManageDeviceEntity mSubDevice;
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;
    /**
     * True selects area swing and false point swing; while mCloseWind is true, neither affects the
     * code that is sent.
     */
    private boolean mMoveDouble = false;
    private boolean mCloseWind = false;//true 为不动
    /**
     * The last positions reported by the view or loaded by initData; initData always sets the
     * start to 1.
     */
    private int mStartPosition, mEndPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_wind_left_right_layout);
        mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);


        // Order matters: views are looked up before listeners are attached, and initData fills
        // flags and positions before initView shows them.
        findView();
        setListener();
        mWindStateView.setScope(135, 45);
        initData();
        initView();
    }

    /**
     * 控件查找
     */
    private void findView() {
        mWindStateView = (GreenWindPanView) findViewById(R.id.wind_state);
        mPointWindButton = (Button) findViewById(R.id.wind_point);
        mAreaWindButton = (Button) findViewById(R.id.wind_area);
    }

    private void setListener() {
        // Shown each time the screen is created, since setListener runs only from onCreate.
        CommonUtil.toastShow(this, R.string.swing_select_area_first);
        mPointWindButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Toggles point mode: from fixed or area it switches to point, and from point it
                // goes to fixed. Example: in point mode (mMoveDouble false), a click sets
                // mCloseWind true and mMoveDouble true.
                if (mCloseWind) {
                    mCloseWind = false;
                    mMoveDouble = false;
                } else {
                    mCloseWind = !mMoveDouble;
                    mMoveDouble = !mMoveDouble;
                }
                initView();
            }
        });
        mAreaWindButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Toggles area mode: fixed or point goes to area, and area goes to fixed with
                // mMoveDouble false, unlike initData's fixed state, which sets it true.
                if (mCloseWind) {
                    mCloseWind = false;
                    mMoveDouble = true;
                } else {
                    mCloseWind = mMoveDouble;
                    mMoveDouble = !mMoveDouble;
                }
                initView();
            }
        });

        //坐标
        mWindStateView.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {
            @Override
            public void upSlip(int startPosition, int endPosition) {
                //在手指拖动坐标时,只需要记录一次坐标值
                mStartPosition = startPosition;
                mEndPosition = endPosition;
            }
        });
        setOnBaseClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // getWindData gives 0 in closed mode, which initData loads back as closed.
                // Otherwise the value sent depends only on mMoveDouble and the last positions.
                final int swingLfRig = getWindData();
                DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
                param.getOpt().add(GreeAcFieldInfoEntity.DnPLLRSwing);
                param.getP().add(swingLfRig);
                mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                    @Override
                    public <T> void success(T data) {
                        // The cache is updated only after success, then back() is called; on
                        // failure nothing changes and the screen stays open with the user's
                        // choice.
                        mGreeAcInfo.setDnPLLRSwing(swingLfRig);
                        back();
                    }

                    @Override
                    public void fail() {
                    }
                });
            }
        });
    }

    /**
     * 根据设置的数据来显示风向
     */
    private void initView() {
        mWindStateView.setCloseMove(mCloseWind);
        mWindStateView.setCanMoveDouble(mMoveDouble);
        // Positions are pushed even in fixed mode, so leaving fixed mode shows the last positions
        // again.
        mWindStateView.putPointPosition(mStartPosition, mEndPosition);
        if (mCloseWind) {
            mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
            mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
        } else if (mMoveDouble) {
            mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
            mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_press);
        } else {
            mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_press);
            mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
        }
    }

    /**
     * 根据下拉设置的位置返回 需要的风向数值，需要注意的是这里返回的值是根据算法计算的位置，不能直接由界面返回
     *
     * @return 0 表示无匹配位置
     */
    private int getWindData() {
        //spPoint和spArea 与具体算法有关
        int spPoint = 1;
        int spArea = 5;
        int windData = 0;
        if (mCloseWind) {//不动
            return windData;
        }
        // Point mode maps start 1 with end 1 to 5 onto codes 2 to 6, code = end + 1; for example,
        // end 3 gives 4. Any other start or end gives 0, which is sent and read back as fixed.
        if (!mMoveDouble) {//左右单动
            if (mStartPosition == spPoint && mEndPosition == spPoint) {
                windData = 2;
            } else if (mStartPosition == spPoint && mEndPosition == spPoint + 1) {
                windData = 3;
            } else if (mStartPosition == spPoint && mEndPosition == spPoint + 2) {
                windData = 4;
            } else if (mStartPosition == spPoint && mEndPosition == spPoint + 3) {
                windData = 5;
            } else if (mStartPosition == spPoint && mEndPosition == spPoint + 4) {
                windData = 6;
            }
        } else {//左右联动
            // Area mode accepts only one range, start 1 to end 5, which gives code 1.
            if (mStartPosition == spPoint && mEndPosition == spArea) {
                windData = 1;
            }
        }
        return windData;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Cases 1 to 6 are the inverse of getWindData: a stored 2–6 reloads with end = code − 1
        // and is sent back unchanged if untouched. Code 12 loads like 2 and would be sent back as
        // 2. mCloseWind is set only in the default branch, which covers 0 and every unlisted code.
        switch (mGreeAcInfo.getDnPLLRSwing()) {
            case 1:         //左右摆风
                mStartPosition = 1;
                mEndPosition = 5;
                mMoveDouble = true;
                break;
            case 12:
                mStartPosition = 1;
                mEndPosition = 1;
                mMoveDouble = false;
                break;
            case 2:         //左左直吹
                mStartPosition = 1;
                mEndPosition = 1;
                mMoveDouble = false;
                break;
            case 3:
                mStartPosition = 1;
                mEndPosition = 2;
                mMoveDouble = false;
                break;
            case 4:
                mStartPosition = 1;
                mEndPosition = 3;
                mMoveDouble = false;
                break;
            case 5:
                mStartPosition = 1;
                mEndPosition = 4;
                mMoveDouble = false;
                break;
            case 6:
                mStartPosition = 1;
                mEndPosition = 5;
                mMoveDouble = false;
                break;
            default:        //不动
                mStartPosition = 1;
                mEndPosition = 1;
                mMoveDouble = true;
                mCloseWind = true;
                break;
        }
    }
}
