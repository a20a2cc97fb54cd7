/*
 * Shows the state of the device held in GreeApplaction.mControlDevice and sends it power, mode,
 * fan-speed and light commands through GreeNewProtocolPackControlUnit. While the screen is
 * resumed, a timer sends an encrypted state query every five seconds and RefreshGreeAcInfoTask
 * merges each decrypted reply into the shared GreeEairInfo. initView then redraws every panel from
 * that object. Each command handler changes the views first, updates GreeEairInfo only when the
 * send succeeds, and on failure redraws from the unchanged object. Refreshes are skipped while the
 * control unit reports mInControl, so a poll cannot overwrite a command that is still being sent.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeEairFieldInfo;
import com.talveren.smarthome.data.GreeEairInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.ProgressColorView;

import java.util.Timer;
import java.util.TimerTask;

public class GreeAirHomeActivity extends TitleActivity{

	/**
	 * Sends every command; its mInControl flag is also read by the refresh timer and the refresh
	 * task.
	 */
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	private ManageDevice mDevice;
	/**
	 * Non-null only between startRefreshGreeAcInfoTimer and stopRefreshGreeAcInfoTimer; the null
	 * check prevents a second polling timer.
	 */
	private Timer mRefreshGreeAcTimer;// 设备信息刷新
	/**
	 * Non-null only while the power button is blinking; startPowerBlink and stopPowerBlink use it
	 * the same way as the refresh timer.
	 */
	private Timer mPowerBlinkTimer;// 开关按钮闪烁 
	/**
	 * Records which of the two power images was shown last, so each blink tick shows the other
	 * one.
	 */
	private boolean mPowerBlinkWhite = true;// 开关按钮闪烁 标识
	
	private View mContainerView;// 容器
	private TextView mAirModeView;// 模式显示
	private RelativeLayout mAirInfoLayout;// 数据显示区域
	private TextView mIntoPmView;// 室内pm值
	private TextView mOutPmView;// 室外pm值
	private View mCloseFloatView;
	private TextView mTvAirDetect;
	private RelativeLayout mAirDetectionLayout;
	private TextView mOtherInPmView;
	private RelativeLayout mLayoutAirFan;
	private ProgressColorView mProgressAirView;
	private Button mTemAddButton;
	private Button mTemSubtractButton;
	private Button mTimer2Button;
	private Button mLightButton;
	private ImageView mIvLightSmall;
	private TextView mIntoText;
	private Button mModeButton;
	
	private Animation mBackScaleAnim;
	private Animation mFrontAnimation;
	
	/**
	 * Same object the device returns from getGreeEairInfo; every handler reads it, and the refresh
	 * task replaces it with the merged result.
	 */
	private GreeEairInfo mGreeEairInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gree_air_home_activity);
		setTitle(R.string.aerial_purification);
		setBackVisible();
		// The cast assumes the shared control device is a ManageDevice; mDevice is used by every
		// method, so this must run before any of them.
		mDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mDevice.lockInfo = false;
		mGreeEairInfo = mDevice.getGreeEairInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		// Replaces the title set two lines above with the device name.
		setTitle(mDevice.getDeviceName());
		findView();
		initView();
		setListener();
		// Sets the fan-speed range to 10, the same upper limit the plus and minus buttons clamp
		// to.
		mProgressAirView.setMaxProgress(10);
	}
	
	private void findView(){
		mContainerView = findViewById(R.id.container_bg);
		mAirInfoLayout = (RelativeLayout) findViewById(R.id.air_info_layour);
		mAirDetectionLayout = (RelativeLayout) findViewById(R.id.air_detection_layour);
		mLayoutAirFan = (RelativeLayout) findViewById(R.id.layout_air_fan);
		mAirModeView = (TextView) findViewById(R.id.air_mode_view);
		mIntoPmView = (TextView) findViewById(R.id.into_pm);
		mOutPmView = (TextView) findViewById(R.id.out_pm);
		mOtherInPmView = (TextView) findViewById(R.id.air_out_pm);
		mTvAirDetect = (TextView) findViewById(R.id.tv_air_detect);
		mIvLightSmall = (ImageView) findViewById(R.id.iv_light_small);
		mIntoText = (TextView) findViewById(R.id.into_pm_text);
		mProgressAirView = (ProgressColorView) findViewById(R.id.progress_air);
		mTemAddButton = (Button) findViewById(R.id.btn_tem_add);
		mTemSubtractButton = (Button) findViewById(R.id.btn_tem_subtract);
		mTimer2Button = (Button) findViewById(R.id.btn_timer2);
		mLightButton = (Button) findViewById(R.id.btn_lamplight);
		mModeButton = (Button) findViewById(R.id.btn_air_mode);
		mCloseFloatView = findViewById(R.id.close_float_view);
	}
	
	private void setListener(){
		mAirModeView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(GreeAirModeSetActivity.class);
			}
		});
		
		mModeButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(GreeAirModeSetActivity.class);
			}
		});
		
		mTemAddButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Steps the speed up and stops at 10, e.g. 4 becomes 5 and 10 stays 10;
				// controlWind then sends this new value.
				mProgressAirView.setProgress(mProgressAirView.getProgress() != 10 ? mProgressAirView.getProgress()+1 : 10);
				controlWind(true);
			}
		});
		
		mTemSubtractButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Steps the speed down and never goes below 1, e.g. 5 becomes 4, 1 stays 1 and 0
				// becomes 1.
				mProgressAirView.setProgress(mProgressAirView.getProgress() > 1 ? mProgressAirView.getProgress()-1 : 1);
				controlWind(false);
				
			}
		});
		mTvAirDetect.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				controlAir();
			}
		});
		
		mTimer2Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(GreeAirTimerListActivity.class);
			}
		});
		mLightButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				controlLight();
			}
		});
		
		// Power toggle: modes 0 and 4 count as off, so the press sends 1; any other mode sends 0.
		setControlButtonOnClick(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mGreeEairInfo != null){
					if(mGreeEairInfo.getMode() == 0 || mGreeEairInfo.getMode() == 4){// 当前为关闭状态，进行开机操作
						mCloseFloatView.setVisibility(View.GONE);
						mAirInfoLayout.setVisibility(View.VISIBLE);
						mTvAirDetect.setVisibility(View.GONE);
						mAirDetectionLayout.setVisibility(View.GONE);
						mLayoutAirFan.setVisibility(View.VISIBLE);
						// The views change before the command is sent; if the send fails, initView
						// redraws from the unchanged mode and undoes this.
						mImageRightButton.setImageResource(R.drawable.btn_open);
					}else{// 其他关机
						mCloseFloatView.setVisibility(View.VISIBLE);

						mAirInfoLayout.setVisibility(View.GONE);
						mTvAirDetect.setVisibility(View.VISIBLE);
						mLayoutAirFan.setVisibility(View.GONE);
						mImageRightButton.setImageResource(R.drawable.btn_close_white);
						mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lighting_pre, 0, 0);
					}
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.setSub(mDevice.getMac());
					param.getOpt().add(GreeEairFieldInfo.mode);
					// Opt and P are parallel lists: the value at each index belongs to the field
					// at the same index.
					param.getP().add((mGreeEairInfo.getMode() == 0 || mGreeEairInfo.getMode() == 4) ? 1 : 0);
					
					mGreeControlUnit.accesser(mDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
						
						@Override
						public <T> void success(T t) {
							// mode has not been changed yet, so this works out the same value that
							// was sent, e.g. stored mode 4 gives 1.
							mGreeEairInfo.setMode((mGreeEairInfo.getMode() == 0 || mGreeEairInfo.getMode() == 4) ? 1 : 0);
						}
						
						@Override
						public void fail() {
							initView();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Sends mode 4 and shows the detection layout only after success, so a failure leaves the
	 * screen unchanged.
	 */
	private void controlAir(){
		if(mGreeEairInfo != null){
			DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
			param.setSub(mDevice.getMac());
			param.getOpt().add(GreeEairFieldInfo.mode);
			param.getP().add(4);
			mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
				
				@Override
				public <T> void success(T t) {
					mGreeEairInfo.setMode(4);
					mCloseFloatView.setVisibility(View.VISIBLE);

					mAirInfoLayout.setVisibility(View.GONE);
					mTvAirDetect.setVisibility(View.GONE);
					mAirDetectionLayout.setVisibility(View.VISIBLE);
					mLayoutAirFan.setVisibility(View.GONE);
					mImageRightButton.setImageResource(R.drawable.btn_open);
				}
				
				@Override
				public void fail() {
				}
			});
		}
	}
	
	/**
	 * Sends the current progress as wspd. If the device is not already in mode 3, mode 3 is sent
	 * first in the same command, e.g. mode 1 with progress 5 gives opt [mode, wspd] and p [3, 5].
	 */
	private void controlWind(boolean isAdd){
		if(mGreeEairInfo != null){
			DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
			param.setSub(mDevice.getMac());
			if(mGreeEairInfo.getMode() != 3){
				param.getOpt().add(GreeEairFieldInfo.mode);
				param.getP().add(3);
			}
			param.getOpt().add(GreeEairFieldInfo.wspd);
			param.getP().add(mProgressAirView.getProgress());
			// Shows the manual-mode label right away, before the reply; the failure path calls
			// initView to restore the stored mode.
			mAirModeView.setText(R.string.manual_operation);
			mAirModeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_manual_gray, 0, 0, 0);
			mModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_air_mode_manual, 0, 0);
			mGreeControlUnit.accesser(mDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
				
				@Override
				public <T> void success(T t) {
					// Reads the progress again when the reply arrives, so a later button press
					// before the reply is what gets stored.
					mGreeEairInfo.setWspd(mProgressAirView.getProgress());
					mGreeEairInfo.setMode(3);
				}
				
				@Override
				public void fail() {
					initView();
				}
			});
		}
	}
	
	/**
	 * Flips the light views straight away, then sends the opposite of the stored light value.
	 */
	private void controlLight(){
		if(mGreeEairInfo != null){
			if(mGreeEairInfo.getLight() == 1){
				mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lighting_pre, 0, 0);
				mIvLightSmall.setVisibility(View.GONE);
			}else{
				mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lighting, 0, 0);
				mIvLightSmall.setVisibility(View.VISIBLE);
			}
			DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
			param.setSub(mDevice.getMac());
			param.getOpt().add(GreeEairFieldInfo.light);
			param.getP().add(mGreeEairInfo.getLight() != 1 ? 1 : 0);
			mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
				
				@Override
				public <T> void success(T t) {
					// Stores the flip only after success, so getLight still holds the old value
					// until here.
					mGreeEairInfo.setLight(mGreeEairInfo.getLight() == 1 ? 0 : 1);
				}
				
				@Override
				public void fail() {
					// Redraws the light views from the stored value, which failure leaves as it
					// was, to undo the early flip.
					if(mGreeEairInfo.getLight() == 1){
						mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lighting, 0, 0);
						mIvLightSmall.setVisibility(View.VISIBLE);
					}else{
						mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lighting_pre, 0, 0);
						mIvLightSmall.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the stored info before polling starts, so changes made on other screens
		// show at once.
		initView();
		startRefreshGreeAcInfoTimer();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Both timers are stopped here; otherwise they keep running and touch the views while the
		// screen is hidden.
		stopRefreshGreeAcInfoTimer();
		stopPowerBlink();
	}
	
	@SuppressWarnings("unchecked")
	private void startRefreshGreeAcInfoTimer() {
		if (mRefreshGreeAcTimer == null) {
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(mDevice.getMac());
			// The columns listed here are the fields GreeEairFieldInfo.parseDataToInfo can merge
			// from each reply.
			queryStateParam.getCols().add(GreeEairFieldInfo.mode);
			queryStateParam.getCols().add(GreeEairFieldInfo.wspd);
			
			queryStateParam.getCols().add(GreeEairFieldInfo.light);
			queryStateParam.getCols().add(GreeEairFieldInfo.fltrst);
			queryStateParam.getCols().add(GreeEairFieldInfo.wipm25);
			queryStateParam.getCols().add(GreeEairFieldInfo.wopm25);
			queryStateParam.getCols().add(GreeEairFieldInfo.estate);
			// Encrypted with the device's public key; the refresh task uses the same key to
			// decrypt replies whose i is 0.
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mDevice.getPublicKey());
			final PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			mRefreshGreeAcTimer = new Timer();
			// First query after 300 ms, then one every 5000 ms. Each tick starts a new AsyncTask,
			// so replies from the network thread are handled on the UI thread.
			mRefreshGreeAcTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// 控制中不刷新，避免覆盖正在下发的状态
					if (!mGreeControlUnit.mInControl) {
						new RefreshGreeAcInfoTask().execute(packInfoParam);
					}
				}
			}, 300, 5000);
		}
	}

	/**
	 * Safe to call repeatedly: after cancel the field is null again, so the next onResume creates
	 * a new timer.
	 */
	private void stopRefreshGreeAcInfoTimer() {
		if (mRefreshGreeAcTimer != null) {
			mRefreshGreeAcTimer.cancel();
			mRefreshGreeAcTimer = null;
		}
	}
	
	
	/**
	 * Maps the stored state onto the views: mode 0 shows the detection button, mode 4 shows the
	 * detection layout, and any other mode shows the fan panel with a label chosen by the switch
	 * below.
	 */
	private void initView(){
		if(mGreeEairInfo != null){
			LogUnit.d("_broadlink","refresh_mode:"+mGreeEairInfo.getMode() );
			if(mGreeEairInfo.getMode() == 0){
				
				mCloseFloatView.setVisibility(View.VISIBLE);

				mAirInfoLayout.setVisibility(View.GONE);
				mTvAirDetect.setVisibility(View.VISIBLE);
				mAirDetectionLayout.setVisibility(View.GONE);
				mLayoutAirFan.setVisibility(View.GONE);
				mImageRightButton.setImageResource(R.drawable.btn_close_white);
			}else if(mGreeEairInfo.getMode() == 4){
				
				mCloseFloatView.setVisibility(View.VISIBLE);

				mAirInfoLayout.setVisibility(View.GONE);
				mTvAirDetect.setVisibility(View.GONE);
				mAirDetectionLayout.setVisibility(View.VISIBLE);
				mLayoutAirFan.setVisibility(View.GONE);
				mImageRightButton.setImageResource(R.drawable.btn_open);
			}else{
				mCloseFloatView.setVisibility(View.GONE);

				mAirInfoLayout.setVisibility(View.VISIBLE);
				mTvAirDetect.setVisibility(View.GONE);
				mAirDetectionLayout.setVisibility(View.GONE);
				mLayoutAirFan.setVisibility(View.VISIBLE);
				mImageRightButton.setImageResource(R.drawable.btn_open);
				// Mode 2 is labelled as sleep and mode 3 as manual; every other mode, such as 1,
				// falls to the auto label.
				switch (mGreeEairInfo.getMode()) {
				case 2:
					mAirModeView.setText(R.string.sleep);
					mAirModeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sleep_small, 0, 0, 0);
					mModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_air_mode_sleep, 0, 0);
					break;
				case 3:
					mAirModeView.setText(R.string.manual_operation);
					mAirModeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_manual_gray, 0, 0, 0);
					mModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_air_mode_manual, 0, 0);
					break;
				default:
					mAirModeView.setText(R.string.auto);
					mAirModeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_auto_gray, 0, 0, 0);
					mModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_air_mode_auto, 0, 0);
					break;
				}
			}
			// Caps both PM readings at 999, so the text never goes past three digits, e.g. 1500 is
			// shown as 999.
			mIntoPmView.setText(String.valueOf(mGreeEairInfo.getWipm25()>999 ? 999 : mGreeEairInfo.getWipm25()));
			mOutPmView.setText(String.valueOf(mGreeEairInfo.getWopm25()>999 ? 999 : mGreeEairInfo.getWopm25()));
			// Colour bands use the uncapped indoor value: up to 30 blue, 31–96 yellow, above 96
			// red, e.g. 50 gives the yellow background.
			if(mGreeEairInfo.getWipm25() <= 30){
				mContainerView.setBackgroundResource(R.drawable.ac_info_bg);
				mIntoPmView.setTextColor(Color.rgb(9, 125, 171));
				mIntoText.setTextColor(Color.rgb(9, 125, 171));
			}else if(mGreeEairInfo.getWipm25() <= 96){
				mContainerView.setBackgroundResource(R.drawable.ac_info_bg_yellow);
				mIntoPmView.setTextColor(Color.rgb(215, 162, 44));
				mIntoText.setTextColor(Color.rgb(215, 162, 44));
			}else{
				mContainerView.setBackgroundResource(R.drawable.ac_info_bg_red);
				mIntoPmView.setTextColor(Color.rgb(200, 70, 44));
				mIntoText.setTextColor(Color.rgb(200, 70, 44));
			}
			
			
			// Blinks the power button only in mode 4 with indoor PM above 100. Values 97–100 turn
			// the background red but do not start blinking.
			if(mGreeEairInfo.getMode() == 4 && mGreeEairInfo.getWipm25() >100){
				startPowerBlink();
			}else{
				stopPowerBlink();
			}
			
			mOtherInPmView.setText(String.valueOf(mGreeEairInfo.getWipm25()>999 ? 999 : mGreeEairInfo.getWipm25()));
			mProgressAirView.setProgress(mGreeEairInfo.getWspd());
			if(mGreeEairInfo.getLight() == 1){
				mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lighting, 0, 0);
				mIvLightSmall.setVisibility(View.VISIBLE);
			}else{
				mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lighting_pre, 0, 0);
				mIvLightSmall.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Ticks every 500 ms from the start. The timer thread posts each image swap to the UI thread,
	 * because views may only be changed there.
	 */
	private void startPowerBlink(){
		if(mPowerBlinkTimer == null){
			mPowerBlinkTimer = new Timer();
			mPowerBlinkTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(mPowerBlinkWhite){
								setRightImageButtonOnClick(R.drawable.btn_close_gray);
								mPowerBlinkWhite = false;
							}else{
								setRightImageButtonOnClick(R.drawable.btn_close_white);
								mPowerBlinkWhite = true;
							}
						}
					});
				}
			}, 0, 500);
		}
	}
	
	private void stopPowerBlink(){
		if(mPowerBlinkTimer != null){
			mPowerBlinkTimer.cancel();
			mPowerBlinkTimer = null;
		}
	}
	
	/**
	 * Runs one state query: the network call happens in doInBackground and the reply is handled on
	 * the UI thread.
	 */
	class RefreshGreeAcInfoTask extends AsyncTask<PackInfoParam, Void, PackInfoResult> {

		@Override
		protected PackInfoResult doInBackground(PackInfoParam... params) {
			// Uses params[0] only; each execute call passes exactly one pack.
			return GreeApplaction.mGreeNetWorkUint.sendData(mDevice.getMac(), mDevice.getSvr(), params[0],
	                PackInfoResult.class);
		}
		
		@Override
		protected void onPostExecute(PackInfoResult result) {
			if (result != null) {
				String data = "";
				// A reply with i equal to 0 is decrypted with the device's public key; any other
				// value uses the fixed key string given here.
				if (result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), mDevice.getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "YOUR_16_BYTE_KEY");
				}
				LogUnit.i("查询设备状态结果", data + "");
				// Does nothing for a null decrypt result or a status other than 200, so the stored
				// info and views keep their last state.
				if (data != null) {
					@SuppressWarnings({"unchecked", "rawtypes"})
					QueryDeviceStateResult<?> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
					if (stateResult != null && stateResult.getR() == 200) {
						// Checked again here because a command may have started after the timer
						// tick that queued this task.
						if (!mGreeControlUnit.mInControl) {
							// Merges the returned columns into the existing info and saves it on
							// the device, so the other screens read the same state.
							mGreeEairInfo = GreeEairFieldInfo.parseDataToInfo(stateResult.getCols(),
									stateResult.getDat(), mGreeEairInfo);
							mDevice.setGreeEairInfo(mGreeEairInfo);
							initView();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Opens the given screen with an empty explicit intent; the target must find the device
	 * through shared state, because no extras are passed.
	 */
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
	}
	
}
