/*
 * Controls a two-leaf curtain device: opening, closing, stopping and positioning it. Command bytes
 * come from BLNetworkDataParse.dooyaControl and are sent through DataPassthroughNetUnit to the
 * device held in GreeApplaction.mControlDevice. The two seek bars are kept mirrored around 100,
 * and initView redraws both from the device's stored DooyaInfo progress. Open and close start a
 * RefreshThread that polls the device once a second and redraws from each reply. Polling ends at
 * progress 0 or 100, on Stop, or on pause. mInControl lets only one send run at a time.
 */
package com.talveren.smarthome.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.DooyaInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.DataPassthroughNetUnit;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLAlert.OnAlertSelectId;
import com.talveren.smarthome.view.CurtainLeafView;
import com.talveren.smarthome.view.CurtainLeafViewRight;
import com.talveren.smarthome.view.OnSingleClickListener;

public class DooyaCurtainActivity extends TitleActivity{
	
	private Button mMoreButton;
	private Button mCloseButton;
	private Button mStopButton;
	private Button mOpenButton;
	
	private SeekBar mCurtainSeekBarLeft;
	private SeekBar mCurtainSeekBarRight;
	
	private CurtainLeafView mCurtainLeafViewLeft;
	private CurtainLeafViewRight mCurtainLeafViewRight;
	
	private ManageDevice mControlDevice;
	private BLNetworkDataParse mBroadLinkNetworkData; 
	
	private DataPassthroughNetUnit mDataPassthroughNetUnit;
	/**
	 * Set in onPreExecute and cleared in onPostExecute. While it is true, controlCurtain drops new
	 * commands rather than queuing them.
	 */
	private boolean mInControl = false;
	
	/**
	 * The two halves always sum to 100. The left value is the right-hand value reversed.
	 */
	private int leftProgress;
	private int rightProgress;
	
	/**
	 * Volatile because both the UI thread and the poller read it. The poller's loop exits once
	 * this no longer refers to that poller.
	 */
	private volatile RefreshThread mRefreshThread;
	
	private volatile boolean mInRefreshIng;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dooya_curtain_layout);
		
		setBackVisible();
		// The device must already be stored on the application before this screen opens, because
		// its name and DooyaInfo are read right away.
		mControlDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
		mDataPassthroughNetUnit = new DataPassthroughNetUnit(GreeApplaction.mBlNetworkUnit);
		
		findView();
		setListener();
		initView();
		
		setTitle(mControlDevice.getDeviceName());
	}

	private void findView(){
		mMoreButton = (Button)findViewById(R.id.more_btn);
		mCloseButton = (Button)findViewById(R.id.btn_close);
		mStopButton = (Button)findViewById(R.id.btn_stop);
		mOpenButton = (Button)findViewById(R.id.btn_open);
		mCurtainSeekBarLeft = (SeekBar)findViewById(R.id.seek_bar_left);
		mCurtainSeekBarRight = (SeekBar)findViewById(R.id.seek_bar_right);
		mCurtainLeafViewLeft = (CurtainLeafView)findViewById(R.id.curtain_leaf_view_left);
		mCurtainLeafViewRight = (CurtainLeafViewRight)findViewById(R.id.curtain_leaf_view_right);
		
		
	}
	
	private void initView(){
		// Example: a stored progress of 30 gives a left value of 70 and a right value of 30, so
		// the leaf views get 0.7 and 0.3.
		leftProgress = 100 - mControlDevice.getDooyaInfo().getProgress();
		rightProgress = mControlDevice.getDooyaInfo().getProgress();
		mCurtainSeekBarLeft.setProgress(leftProgress);
		mCurtainLeafViewLeft.setProgress((float)leftProgress/100);
		
		mCurtainSeekBarRight.setProgress(rightProgress);
		mCurtainLeafViewRight.setProgress((float)rightProgress/100);
	}
	
	private void setListener(){
		mMoreButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				showMoreWindow();
			}
		});
		
		
		mCurtainSeekBarLeft.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The left bar's own value becomes rightProgress, and the command carries 100
				// minus it. A left bar at 80 sends dooyaControl(0, 20), the same value the right
				// bar would show.
				rightProgress = seekBar.getProgress();
				leftProgress = 100 - rightProgress;
				byte[] data = mBroadLinkNetworkData.dooyaControl( 0,leftProgress);
				controlCurtain(data);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Setting the right bar echoes back through its listener and sets this bar to the
				// value it already holds. A SeekBar does not report an unchanged value, so the
				// mirroring stops there.
				mCurtainLeafViewLeft.setProgress((float)progress/100);
				mCurtainLeafViewRight.setProgress((float)(100 - progress)/100);
				mCurtainSeekBarRight.setProgress(100 - progress);

			}
		});
		
		

		mCurtainSeekBarRight.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The right bar's value is sent directly as the position command.
				leftProgress = seekBar.getProgress();
				rightProgress = 100 - leftProgress;
				byte[] data = mBroadLinkNetworkData.dooyaControl( 0,leftProgress);
				controlCurtain(data);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mCurtainLeafViewRight.setProgress((float)progress/100);
				mCurtainLeafViewLeft.setProgress((float)(100 - progress)/100);
				mCurtainSeekBarLeft.setProgress(100 - progress);
			}
		});
		
		
		
		mOpenButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Code 1 is what the open button sends and 2 what the close button sends.
				byte[] data = mBroadLinkNetworkData.dooyaControl( 1,0);
				controlCurtain(data);
				
				// The flag is set before the null check, so a poller already running keeps going
				// instead of being restarted.
				mInRefreshIng = true;
				if(mRefreshThread == null){
					mRefreshThread = new RefreshThread();
					mRefreshThread.start();
				}
			}
		});
		
		mStopButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				byte[] data = mBroadLinkNetworkData.dooyaControl( 3,0);
				controlCurtain(data);
				
				// Code 3 halts the motor, and polling stops with it.
				mInRefreshIng = false;
				stopRefreshThread();
			}
		});
		

		mCloseButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				byte[] data = mBroadLinkNetworkData.dooyaControl( 2,0);
				controlCurtain(data);
				
				mInRefreshIng = true;
				if(mRefreshThread == null){
					mRefreshThread = new RefreshThread();
					mRefreshThread.start();
				}
			}
		});
	}
	
	private void controlCurtain(byte[] data){
		// Logs the outgoing bytes through CommonUnit.parseData before the in-flight check, so
		// dropped commands are logged too.
		LogUnit.i("send data", CommonUnit.parseData(data));
		if(!mInControl){
			mDataPassthroughNetUnit.sendData(mControlDevice,data, new AsyncTaskCallBack() {
				
				@Override
				public void onPreExecute() {
					mInControl = true;
				}
				
				@Override
				public void onPostExecute(SendDataResultInfo resultData) {
					mInControl = false;
					// A null result means no reply and shows a network error. A non-zero code is
					// turned into a message by ErrCodeParseUnit. Code 0 is silent.
					if(resultData != null){
						if(resultData.resultCode != 0){
							CommonUnit.toastShow(DooyaCurtainActivity.this, ErrCodeParseUnit.parser(DooyaCurtainActivity.this, resultData.getResultCode()));
							
						}
					}else{
						CommonUnit.toastShow(DooyaCurtainActivity.this, R.string.err_network);
					}
				}
			});
		}
	}
	
	private void showMoreWindow(){
		View  layoutMore = LayoutInflater.from(this).inflate(R.layout.dooya_more_layout, null);
		
		// Focusable is true and the background is transparent, so taps outside dismiss the popup.
		// A new layout is inflated on every call.
		final PopupWindow moreWindow = new PopupWindow(layoutMore, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		moreWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		

		TextView mReverseView = (TextView)layoutMore.findViewById(R.id.reverse_btn);
		TextView mClearView = (TextView)layoutMore.findViewById(R.id.clear_btn);
		
		mReverseView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				moreWindow.dismiss();
				BLAlert.showAlert(DooyaCurtainActivity.this, R.string.dooya_reverse, R.string.dooya_reverse_hint,  new OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							// Only button 0 sends code 4. Any other button closes the alert
							// without sending.
							switch (whichButton) {
							case 0:
								byte[] data = mBroadLinkNetworkData.dooyaControl(4,0);
								controlCurtain(data);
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
				BLAlert.showAlert(DooyaCurtainActivity.this, R.string.dooya_clear, R.string.dooya_clear_hint,  new OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Only button 0 sends code 5. Any other choice sends nothing.
						switch (whichButton) {
						case 0:
							byte[] data = mBroadLinkNetworkData.dooyaControl(5,0);
							controlCurtain(data);
							break;
						}
						
					}
				});
				
			}
		});
		
		moreWindow.showAsDropDown(mMoreButton);
	}
	
	//启动一个刷新线程
	class RefreshThread extends Thread{
		@Override
		public void run() {
			super.run();
			
			// The query command (code 6) is built once and reused on every poll.
			final byte[] querInfoData = mBroadLinkNetworkData.dooyaControl(6,0);
			// The loop ends when polling is switched off or when stopRefreshThread has replaced or
			// cleared the reference.
			while(mInRefreshIng && mRefreshThread == this){
				try {
					// Sleeping first means the first poll comes one second after the command. An
					// interrupt from stopRefreshThread lands here and breaks the loop.
					Thread.sleep(1000);
					// execut blocks this worker thread until the device replies or the call fails.
					// Failed or non-zero replies are skipped and the next poll is tried.
					final SendDataResultInfo sendDataResultInfo = mDataPassthroughNetUnit.execut(mControlDevice, mControlDevice.getDeviceType(),querInfoData);
					if(sendDataResultInfo !=null && sendDataResultInfo.resultCode == 0){
						// Parsing and redrawing run on the UI thread because initView touches the
						// views.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DooyaInfo dooyaInfo = mBroadLinkNetworkData.dooyaParseResultInfo(sendDataResultInfo.data);
								mControlDevice.setDooyaInfo(dooyaInfo);
								initView();
								// Reaching either limit, fully closed or fully open, ends polling.
								if(mControlDevice.getDooyaInfo().getProgress() <=0 || mControlDevice.getDooyaInfo().getProgress() >=100){
									stopRefreshThread();
								}
							}
						});
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}
	
	private void stopRefreshThread(){
		// The flag is cleared before interrupting and dropping the reference, so the loop exits by
		// either condition.
		mInRefreshIng = false;
		if(mRefreshThread != null){
			mRefreshThread.interrupt();
			mRefreshThread = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopRefreshThread();
	}

}
