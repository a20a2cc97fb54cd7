/*
 * Controls a curtain device through a screen with two mirrored seek bars, two leaf views and open,
 * stop, close and "more" buttons. The device comes from the application-wide field and is sent
 * command bytes built by dooyaControl from a code and a value. Every command goes through
 * controlCurtain, which sends only one at a time. Open and close also start a background
 * RefreshThread that queries the device every second and redraws the views on the UI thread.
 * Polling ends on stop, at either end of travel, or in onPause.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.DooyaInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.util.DataPassthroughNetUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.CurtainLeafView;
import com.talveren.smarthome.view.CurtainLeafViewRightView;

/**
 * Dooya 窗帘控制页面
 *
 */
public class DooyaCurtainActivity extends TitleActivity {
    /**
     * The device being controlled. The polling thread replaces its curtain info, and initView
     * reads positions from it.
     */
    private ManageDeviceEntity mControlDevice;

    private BLNetworkDataParse mBroadLinkNetworkData;

    private DataPassthroughNetUtil mDataPassthroughNetUnit;

    /**
     * Cached positions. After each assignment in this class, left equals 100 minus right.
     */
    private int leftProgress;

    private int rightProgress;
    /**
     * in control running
     */
    private boolean mInControl = false;

    /**
     * in refresh running
     */
    private volatile boolean mInRefreshIng;

    private CurtainLeafView mCurtainLeafViewLeft;

    private CurtainLeafViewRightView mCurtainLeafViewRight;

    private SeekBar mCurtainSeekBarLeft;

    private SeekBar mCurtainSeekBarRight;

    private Button mMoreButton;

    private Button mCloseButton;

    private Button mStopButton;

    private Button mOpenButton;

    /**
     * The current polling thread, or null when none runs. It is volatile because the thread
     * compares itself to it on every pass, so clearing or replacing it from the UI thread ends an
     * older thread's loop.
     */
    private volatile RefreshThread mRefreshThread;

    /**
     * Views must be found before listeners and positions are set. setListener runs before
     * initView, so initView's setProgress calls pass through the mirroring listeners. They send
     * nothing, because only onStopTrackingTouch sends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dooya_curtain_layout);
        setBackVisible();

        // The cast and the later getDooyaInfo calls assume the application already holds a
        // ManageDeviceEntity with curtain info set.
        mControlDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
        mDataPassthroughNetUnit = new DataPassthroughNetUtil(GreeApplaction.mBlNetworkUnit);
        findView();
        setListener();
        initView();
        setTitle(mControlDevice.getDeviceName());
    }

    private void findView() {
        mMoreButton = (Button) findViewById(R.id.more_btn);
        mCloseButton = (Button) findViewById(R.id.btn_close);
        mStopButton = (Button) findViewById(R.id.btn_stop);
        mOpenButton = (Button) findViewById(R.id.btn_open);
        mCurtainSeekBarLeft = (SeekBar) findViewById(R.id.seek_bar_left);
        mCurtainSeekBarRight = (SeekBar) findViewById(R.id.seek_bar_right);
        mCurtainLeafViewLeft = (CurtainLeafView) findViewById(R.id.curtain_leaf_view_left);
        mCurtainLeafViewRight = (CurtainLeafViewRightView) findViewById(R.id.curtain_leaf_view_right);
    }

    /**
     * Copies the stored position onto both controls. For example, a stored progress of 30 gives
     * the left bar 70 and left leaf 0.7, and the right bar 30 and right leaf 0.3. It is also
     * called by the polling thread's UI callback after each successful query.
     */
    private void initView() {
        leftProgress = 100 - mControlDevice.getDooyaInfo().getProgress();
        rightProgress = mControlDevice.getDooyaInfo().getProgress();
        mCurtainSeekBarLeft.setProgress(leftProgress);
        mCurtainLeafViewLeft.setProgress((float) leftProgress / 100);
        mCurtainSeekBarRight.setProgress(rightProgress);
        mCurtainLeafViewRight.setProgress((float) rightProgress / 100);
    }

    private void setListener() {
        mMoreButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                showMoreWindow();
            }
        });
        // While the left bar is dragged, both leaves and the right bar follow. The right bar's
        // listener echoes back 100 - (100 - p) = p, the same value, so the two bars agree.
        mCurtainSeekBarLeft.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The left bar's value is stored as rightProgress, and its complement is sent. For
                // example, a left bar at 70 gives rightProgress 70 and leftProgress 30, and 30 is
                // sent, which is the mirrored right bar's position.
                rightProgress = seekBar.getProgress();
                leftProgress = 100 - rightProgress;
                byte[] data = mBroadLinkNetworkData.dooyaControl(0, leftProgress);
                controlCurtain(data);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCurtainLeafViewLeft.setProgress((float) progress / 100);
                mCurtainLeafViewRight.setProgress((float) (100 - progress) / 100);
                mCurtainSeekBarRight.setProgress(100 - progress);
            }
        });

        mCurtainSeekBarRight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A right bar at 30 gives leftProgress 30 and sends 30. Either bar therefore sends
                // the right bar's position.
                leftProgress = seekBar.getProgress();
                rightProgress = 100 - leftProgress;
                byte[] data = mBroadLinkNetworkData.dooyaControl(0, leftProgress);
                controlCurtain(data);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCurtainLeafViewRight.setProgress((float) progress / 100);
                mCurtainLeafViewLeft.setProgress((float) (100 - progress) / 100);
                mCurtainSeekBarLeft.setProgress(100 - progress);
            }
        });
        // The flag is set before the thread starts so the new thread's loop condition holds on its
        // first check. A new thread is created only when none exists.
        mOpenButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                byte[] data = mBroadLinkNetworkData.dooyaControl(1, 0);
                controlCurtain(data);
                mInRefreshIng = true;
                if (mRefreshThread == null) {
                    mRefreshThread = new RefreshThread();
                    mRefreshThread.start();
                }
            }
        });
        mStopButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Stop ends polling at once, without a final position query, so the views keep the
                // last polled position.
                byte[] data = mBroadLinkNetworkData.dooyaControl(3, 0);
                controlCurtain(data);
                mInRefreshIng = false;
                stopRefreshThread();
            }
        });
        mCloseButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Close follows the same path as open, with command code 2 instead of 1.
                byte[] data = mBroadLinkNetworkData.dooyaControl(2, 0);
                controlCurtain(data);
                mInRefreshIng = true;
                if (mRefreshThread == null) {
                    mRefreshThread = new RefreshThread();
                    mRefreshThread.start();
                }
            }
        });
    }

    /**
     * Sends one command at a time. onPreExecute sets mInControl and onPostExecute clears it, and
     * data passed while it is set is logged but not sent. A non-zero result code is turned into a
     * message by ErrCodeParseUtil, and a null result shows the network error.
     */
    private void controlCurtain(byte[] data) {
        LogUtil.i("send data",CommonUtil.parseData(data));
        if (!mInControl) {
            mDataPassthroughNetUnit.sendData(mControlDevice, data, new AsyncTaskCallBack() {

                @Override
                public void onPreExecute() {
                    mInControl = true;
                }

                @Override
                public void onPostExecute(SendDataResultInfo resultData) {
                    mInControl = false;
                    if (resultData != null) {
                        if (resultData.resultCode != 0) {
                            CommonUtil.toastShow(DooyaCurtainActivity.this, ErrCodeParseUtil.parser(DooyaCurtainActivity.this,resultData.getResultCode()));
                        }
                    } else {
                        CommonUtil.toastShow(DooyaCurtainActivity.this, R.string.err_network);
                    }
                }
            });
        }
    }

    /**
     * Builds a new popup each time it is opened. The true argument makes it focusable, and each
     * item closes the popup before asking for confirmation.
     */
    private void showMoreWindow() {
        final View layoutMore = LayoutInflater.from(this).inflate(R.layout.dooya_more_layout, null);
        final PopupWindow moreWindow = new PopupWindow(layoutMore, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        moreWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        TextView mReverseView = (TextView) layoutMore.findViewById(R.id.reverse_btn);
        TextView mClearView = (TextView) layoutMore.findViewById(R.id.clear_btn);
        mReverseView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                moreWindow.dismiss();
                BLAlert.showAlert(DooyaCurtainActivity.this, R.string.dooya_reverse, R.string.dooya_reverse_hint,
                        new BLAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                // Only button index 0 sends command code 4. Any other index just
                                // closes the alert.
                                switch (whichButton) {
                                    case 0:
                                        byte[] data = mBroadLinkNetworkData.dooyaControl(4, 0);
                                        controlCurtain(data);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }
        });
        mClearView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                moreWindow.dismiss();
                BLAlert.showAlert(DooyaCurtainActivity.this, R.string.dooya_clear, R.string.dooya_clear_hint,
                        new BLAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                // As with reverse, only button index 0 sends a command, here code
                                // 5.
                                switch (whichButton) {
                                    case 0:
                                        byte[] data = mBroadLinkNetworkData.dooyaControl(5, 0);
                                        controlCurtain(data);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }
        });
        moreWindow.showAsDropDown(mMoreButton);
    }

    /**
     * Builds the query command, code 6, once. It then repeats a sleep, a synchronous query and a
     * UI update while polling is on and this is still the current thread.
     */
    class RefreshThread extends Thread {
        @Override
        public void run() {
            super.run();
            byte[] querInfoData = mBroadLinkNetworkData.dooyaControl(6, 0);
            while (mInRefreshIng && mRefreshThread == this) {
                try {
                    // Each query waits one second first. An interrupt during the wait ends the loop.
                    Thread.sleep(1000);
                    final SendDataResultInfo sendDataResultInfo = mDataPassthroughNetUnit.execut(mControlDevice, mControlDevice.getDeviceType(), querInfoData);
                    // Null or failed results are skipped without a message, and the next pass
                    // tries again.
                    if (sendDataResultInfo != null && sendDataResultInfo.resultCode == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Parsing, storing and redrawing run on the UI thread, the same
                                // thread as the listeners that read and set these values.
                                DooyaInfo dooyaInfo = mBroadLinkNetworkData.dooyaParseResultInfo(sendDataResultInfo.data);
                                mControlDevice.setDooyaInfo(dooyaInfo);
                                initView();
                                // Polling stops once the reported progress reaches either end of
                                // its range, 0 or 100, or goes past it.
                                if (mControlDevice.getDooyaInfo().getProgress() <= 0
                                        || mControlDevice.getDooyaInfo().getProgress() >= 100) {
                                    stopRefreshThread();
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // The interrupt comes from stopRefreshThread. Breaking out ends the thread
                    // even if the flag has been set again by a later open or close.
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Clearing the flag and the reference each make the loop condition fail. The interrupt wakes a
     * thread that is sleeping in its one-second wait. With no thread running, only the flag
     * changes.
     */
    private void stopRefreshThread() {
        mInRefreshIng = false;
        if (mRefreshThread != null) {
            mRefreshThread.interrupt();
            mRefreshThread = null;
        }
    }

    /**
     * Polling stops when the screen leaves the foreground and restarts only on the next open or
     * close press.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopRefreshThread();
    }

}
