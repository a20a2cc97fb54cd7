/*
 * Shows the room length, width and height from the cached AC info, lets the user change them with
 * three seek bars, and sends all three with the save button. The values are stored in tenths of a
 * meter. A length or width progress p stands for (p + 1) × 10, and a height progress p stands for
 * p × 5 + 20, so height moves in 0.5 m steps from 2.0 m. The air-outlet view and the
 * person-position view only display data read in init and are locked against change. After a
 * successful save the three values are copied into the cache and the screen goes back.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.GreeAirPosView;
import com.talveren.smarthome.view.GreePersonPosView;

/**
 * 功能说明：uzun房间设置
 */
public class GreeUzunRoomSizeActivity extends TitleActivity {

    private TextView mTvLongValue;
    private TextView mTvWidthValue;
    private TextView mTvHeightValue;
    private TextView mTvLongMeterValue;
    private TextView mTvWidthMeterValue;
    private TextView mTvHeightMeterValue;

    private SeekBar mBarLong;
    private SeekBar mBarWidth;
    private SeekBar mBarHeight;

    private GreeAirPosView mAirPosView;
    private GreePersonPosView mPersonPosView;

    // 房间大小 10倍仪表大小
    private int mRoomLong;
    private int mRoomWidth;
    private int mRoomHeight;

    // 室内人位置
    private int mPersonPosition;

    private GreeNewProtocolPackControlUtil mGreeControlUnit;
    private ManageDeviceEntity mDevice;
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before init, which sets progress on the bars. setListener runs after
        // init, so the listeners are attached only after init has set the starting progress.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_uzun_room_size_layout);
        findView();
        init();
        setListener();
        initView();
    }

    private void findView() {
        mTvLongValue = (TextView) findViewById(R.id.tv_long_value);
        mTvWidthValue = (TextView) findViewById(R.id.tv_width_value);
        mTvHeightValue = (TextView) findViewById(R.id.tv_height_value);

        mTvLongMeterValue = (TextView) findViewById(R.id.tv_long_meter_value);
        mTvWidthMeterValue = (TextView) findViewById(R.id.tv_width_meter_value);
        mTvHeightMeterValue = (TextView) findViewById(R.id.tv_height_meter_value);

        mBarLong = (SeekBar) findViewById(R.id.bar_long);
        mBarWidth = (SeekBar) findViewById(R.id.bar_width);
        mBarHeight = (SeekBar) findViewById(R.id.bar_height);

        mAirPosView = (GreeAirPosView) findViewById(R.id.v_gree_air_pos);
        mPersonPosView = (GreePersonPosView) findViewById(R.id.v_gree_persion_pos);
    }

    private void init() {
        setBackVisible();
        setTitle(R.string.uzun_room_size);

        mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
        mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mGreeAcInfo = mDevice.getGreeAcInfo();

        mRoomLong = mGreeAcInfo.getRoomLen();
        mRoomWidth = mGreeAcInfo.getRoomWid();
        mRoomHeight = mGreeAcInfo.getRoomHigh();
        // Progress is value / 10 − 1 with integer division; for example, 40 gives 3. A stored 45
        // also gives progress 3, but mRoomLong keeps 45 until the bar is dragged.
        mBarLong.setProgress(mRoomLong / 10 - 1);
        mBarWidth.setProgress(mRoomWidth / 10 - 1);
        // 单位0.5M
        mBarHeight.setProgress((mRoomHeight - 20) / 5);

        // 出风口位置
        mAirPosView.setPosition(mGreeAcInfo.getAcStupPos());

        // 人的位置 根据各区域的传值判断位置
        mPersonPosition = 0;
        if (mGreeAcInfo.getEnvArea1St() == 1) {
            mPersonPosition = 0;
        }
        else if (mGreeAcInfo.getEnvArea2St() == 1) {
            mPersonPosition = 1;
        }
        else if (mGreeAcInfo.getEnvArea3St() == 1) {
            mPersonPosition = 2;
        }
        else if (mGreeAcInfo.getEnvArea4St() == 1) {
            mPersonPosition = 3;
        }
        else if (mGreeAcInfo.getEnvArea5St() == 1) {
            mPersonPosition = 4;
        }
        else if (mGreeAcInfo.getEnvArea6St() == 1) {
            mPersonPosition = 5;
        }
        else if (mGreeAcInfo.getEnvArea7St() == 1) {
            mPersonPosition = 6;
        }
        else if (mGreeAcInfo.getEnvArea8St() == 1) {
            mPersonPosition = 7;
        }
        else if (mGreeAcInfo.getEnvArea9St() == 1) {
            mPersonPosition = 8;
        }

        mPersonPosView.setPosition(mPersonPosition);

        // 进入页面时不允许改变
        mAirPosView.setChangeable(false);
        mPersonPosView.setChangeable(false);
    }

    private void setListener() {

        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Three parallel opt/p pairs go in one request, in the order length, width,
                // height.
                DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
                param.getOpt().add(GreeAcFieldInfoEntity.RoomLen);
                param.getP().add(mRoomLong);
                param.getOpt().add(GreeAcFieldInfoEntity.RoomWid);
                param.getP().add(mRoomWidth);
                param.getOpt().add(GreeAcFieldInfoEntity.RoomHigh);
                param.getP().add(mRoomHeight);

                mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                    @Override
                    public <T> void success(T t) {
                        // The cache is updated only after the device accepts the values. The empty
                        // fail callback leaves the screen open with the edited values.
                        mGreeAcInfo.setRoomLen(mRoomLong);
                        mGreeAcInfo.setRoomWid(mRoomWidth);
                        mGreeAcInfo.setRoomHigh(mRoomHeight);
                        back();
                    }

                    @Override
                    public void fail() {

                    }
                });
            }
        });

        mBarLong.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the stored value; progress set from code does not rewrite it.
                if (fromUser) {
                    // For example, progress 4 gives 50, shown as 5 m.
                    mRoomLong = (progress + 1) * 10;
                    initView();
                }

            }
        });

        mBarWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mRoomWidth = (progress + 1) * 10;
                    initView();
                }

            }
        });

        mBarHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // 单位0.5M
                    mRoomHeight = progress * 5 + 20;
                    initView();
                }
            }
        });
    }

    /**
     * Length and width use integer division, so 45 shows as 4. Height divides by 10.0, so the
     * format strings get a whole number for length and width but a decimal value such as 3.5 for
     * height.
     */
    private void initView() {
        mTvLongValue.setText(getString(R.string.uzun_room_size_meter, mRoomLong / 10));
        mTvLongMeterValue.setText(getString(R.string.uzun_room_size_long_meter, mRoomLong / 10));

        mTvWidthValue.setText(getString(R.string.uzun_room_size_meter, mRoomWidth / 10));
        mTvWidthMeterValue.setText(getString(R.string.uzun_room_size_width_meter, mRoomWidth / 10));

        mTvHeightValue.setText(getString(R.string.uzun_room_size_meter, mRoomHeight / 10.0));
        mTvHeightMeterValue.setText(getString(R.string.uzun_room_size_height_meter, mRoomHeight / 10.0));

    }

}
