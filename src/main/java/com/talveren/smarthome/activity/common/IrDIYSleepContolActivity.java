/*
 * Edits a series of sleep temperature points and sends them by infrared. The control entity
 * arrives as a Serializable INTENT_ACTION extra, and its diy-sleep temperature array is copied
 * into PointInfoEntity points drawn by the line graph. The cycle view raises or lowers the
 * selected point within 16 to 30, or moves the selection with wrap-around. Confirm writes the
 * enable flag and temperatures back into the entity, builds a pulse pattern with the parser,
 * transmits it, stores the entity in preferences and finishes. findView must run before
 * initSleepLine because the graph view must exist before points are set.
 */
package com.talveren.smarthome.activity.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.ac.parse.GreeIrParser;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.GreeAcIrControlInfoEntity;
import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.PointInfoEntity;
import com.talveren.smarthome.util.device.GreeIrSharedPreferencesUtil;
import com.talveren.smarthome.view.IrDIYLineGraphView;
import com.talveren.smarthome.view.MiCyclView;
import com.talveren.smarthome.view.TrapezoidImageButton;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class IrDIYSleepContolActivity extends IrTitleActivity {

    private TrapezoidImageButton mSleepEnableButton;
    private Button mCongimButton;
    private IrDIYLineGraphView mSleepLineView;
    private MiCyclView mMiCyclView;

    private ConsumerIrManager mCIrManager;
    private GreeIrParser mGreeIrParser;
    private GreeAcIrControlInfoEntity mGreeAcIrControlInfo;
    /**
     * 1 means on, and initSleepEnableButton treats any other value as off; the toggle turns any
     * non-1 value into 1.
     */
    private int mSleepEnable;

    private GreeIrSharedPreferencesUtil mGreeIrSharedPreferencesUtil;

    private List<PointInfoEntity> mSleepPointList = new ArrayList<PointInfoEntity>();
    /**
     * Index into mSleepPointList, kept within 0 to size-1 by wrap-around.
     */
    private int mSelectPostion = 0;

    /**
     * Backgrounds passed to the cycle view through setBgList.
     */
    private int[] mResId = {R.drawable.btn_ir_cycle_default,
            R.drawable.btn_ir_up, R.drawable.btn_ir_right,
            R.drawable.btn_ir_down, R.drawable.btn_ir_left};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ir_diy_layout);

        mGreeAcIrControlInfo = (GreeAcIrControlInfoEntity) getIntent()
                .getSerializableExtra("INTENT_ACTION");

        mGreeIrSharedPreferencesUtil = new GreeIrSharedPreferencesUtil(this);

        // A local copy that the toggle edits; it is written back to the entity only on confirm, so
        // leaving without confirming discards the change.
        mSleepEnable = mGreeAcIrControlInfo.getDiySleepEnable();
        init();
        findView();
        setListener();
        initSleepLine();
        mSleepLineView.setSelection(mSelectPostion);
        mMiCyclView.setBgList(mResId);
        initSleepEnableButton();
    }

    private void findView() {
        mSleepEnableButton = (TrapezoidImageButton) findViewById(R.id.btn_sleep_enable);
        mCongimButton = (Button) findViewById(R.id.btn_confim);
        mSleepLineView = (IrDIYLineGraphView) findViewById(R.id.sleep_line_graph);
        mMiCyclView = (MiCyclView) findViewById(R.id.cycle_view);
    }

    private void setListener() {
        mSleepEnableButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSleepEnable = mSleepEnable == 1 ? 0 : 1;
                initSleepEnableButton();
            }
        });

        mMiCyclView.setOnItemListener(new MiCyclView.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        // Upper bound 30: a point at 29 becomes 30, one at 30 stays 30, and the
                        // graph is redrawn either way.
                        if (mSleepPointList.get(mSelectPostion).getTem() < 30) {
                            mSleepPointList.get(mSelectPostion).setTem(
                                    mSleepPointList.get(mSelectPostion).getTem() + 1);

                        }
                        mSleepLineView.setPoints(mSleepPointList);
                        break;
                    case 1:
                        // Example: if the list held 5 points, moving forward from index 4 wraps to
                        // 0.
                        mSelectPostion = mSelectPostion + 1;
                        if (mSelectPostion >= mSleepPointList.size()) {
                            mSelectPostion = 0;
                        }
                        mSleepLineView.setSelection(mSelectPostion);
                        break;
                    case 2:
                        // Lower bound 16, so a point at 16 stays put.
                        if (mSleepPointList.get(mSelectPostion).getTem() > 16) {
                            mSleepPointList.get(mSelectPostion).setTem(
                                    mSleepPointList.get(mSelectPostion).getTem() - 1);
                        }
                        mSleepLineView.setPoints(mSleepPointList);
                        break;
                    case 3:
                        // Moving back from index 0 wraps to the last index.
                        mSelectPostion = mSelectPostion - 1;
                        if (mSelectPostion < 0) {
                            mSelectPostion = mSleepPointList.size() - 1;
                        }
                        mSleepLineView.setSelection(mSelectPostion);
                        break;

                    default:
                        break;
                }
            }
        });

        mCongimButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                controlIrDevice();
            }
        });
    }

    private void init() {
        mCIrManager = (ConsumerIrManager) getSystemService(Context.CONSUMER_IR_SERVICE);
        mGreeIrParser = GreeIrParser.getInstance();
        setBackVisible();
        setTitle(R.string.diy_sleep);
    }

    private void controlIrDevice() {
        saveData();
        // saveData runs first so the command is built from the edited values.
        int[] sendData = mGreeIrParser.setNoTimerCommand(mGreeAcIrControlInfo);
        // 37800 is the carrier frequency in hertz for ConsumerIrManager.transmit, and sendData is
        // the alternating on/off pattern.
        mCIrManager.transmit(37800, sendData);
        mGreeIrSharedPreferencesUtil.putGreeIrInfo(mGreeAcIrControlInfo);
        finish();
    }

    /**
     * Copies the enable flag into both the diy-sleep and sleep fields, and writes the temperatures
     * into the entity's array in place. The list length equals the array length because
     * initSleepLine built the list from that array.
     */
    private void saveData() {
        mGreeAcIrControlInfo.setDiySleepEnable(mSleepEnable);
        mGreeAcIrControlInfo.setSleep(mSleepEnable);

        for (int i = 0; i < mSleepPointList.size(); i++) {
            mGreeAcIrControlInfo.getDiySleepTem()[i] = mSleepPointList.get(i).getTem();
        }
    }

    private void initSleepLine() {
        for (int i = 0; i < mGreeAcIrControlInfo.getDiySleepTem().length; i++) {
            PointInfoEntity pointInfo = new PointInfoEntity();
            pointInfo.setTem(mGreeAcIrControlInfo.getDiySleepTem()[i]);
            // Labels are 1-based, so the first point is "1".
            pointInfo.setTimer("" + (i + 1));
            mSleepPointList.add(pointInfo);
        }

        mSleepLineView.setPoints(mSleepPointList);
    }

    private void initSleepEnableButton() {
        // On shows the on background with the turn-off label; any other value shows the off
        // background with the turn-on label.
        TextView word = (TextView) findViewById(R.id.sleep_enable_word);
        if (mSleepEnable == 1) {
            mSleepEnableButton.setBackgroundResource(R.drawable.btn_on_selector);
            word.setText(R.string.label_sleep_turn_off);
        } else {
            mSleepEnableButton.setBackgroundResource(R.drawable.btn_off_selector);
            word.setText(R.string.label_sleep_turn_on);
        }
    }
}
