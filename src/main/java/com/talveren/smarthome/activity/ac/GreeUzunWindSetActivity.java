/*
 * Sets the fan speed of the controlled air conditioner with a circular dial and three shortcut
 * buttons for turbo, auto and quiet, then sends the result to the device. onCreate copies wind,
 * quiet and turbo from the shared device info into mWind, mMute and mTur. Every handler only edits
 * these three values and redraws, and nothing is sent until the base confirm click. That click
 * checks the combination and sends it. On success it writes the three values back to the device
 * info and closes the screen.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeAcEmutualExclusionUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.CirclePickerView;

public class GreeUzunWindSetActivity extends GreeAcBottomActivity{

	private Button mWindBestButton;
	private Button mWindAutoButton;
	private Button mWindMuteButton;
	private CirclePickerView mWindTouchView;
	/**
	 * Degrees per speed step: 360/5 = 72, so speeds 0 to 5 map to 0, 72, and so on up to 360
	 * degrees on the dial.
	 */
	private final float UNIT = (float)360/5;
	
	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	private ManageDeviceEntity mSubDevice;
	
	private TextView mCurrentStateView;
	
	/**
	 * mWind is the speed, where 0 shows as auto; a nonzero mMute means quiet, and mTur 1 means
	 * turbo. These three hold the pending state sent on confirm.
	 */
	private int mWind;
	private int mMute;
	private int mTur;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_set_layout);
		
		mSubDevice=(ManageDeviceEntity)GreeApplaction.mControlDevice;
		mGreeAcInfo=mSubDevice.getGreeAcInfo();
		mGreeControlUnit=new GreeNewProtocolPackControlUtil(this);
		// These fields must be loaded before initView, which reads them to place the dial and
		// style the buttons.
		mWind = mGreeAcInfo.getWind();
		mMute = mGreeAcInfo.getMute();
		mTur = mGreeAcInfo.getTurWind();
		
		findView();
		setListener();
		initView();
	}
	
	private void findView(){
		mWindTouchView = (CirclePickerView) findViewById(R.id.wind_touch_view);
		mWindBestButton = (Button) findViewById(R.id.btn_wind_best);
		mWindAutoButton = (Button) findViewById(R.id.btn_wind_auto);
		mWindMuteButton = (Button) findViewById(R.id.btn_wind_mute);
		mCurrentStateView = (TextView) findViewById(R.id.current_wind_state);
	}
	
	private void setListener(){
		mWindBestButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				// Turning turbo on forces quiet off and speed 5; turning it off keeps the current
				// speed.
				if(mTur==0){
					mTur = 1;
					mMute = 0;
					mWind = 5;
				}else{
					mTur = 0;
				}
				initView();
			}
		});
		mWindAutoButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				mTur = 0;
				mMute = 0;
				mWind = 0;
				initView();
			}
		});
		mWindMuteButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				// Turning quiet on sets mMute to 2, turbo off and speed 1; turning it off keeps
				// the speed.
				if(mMute==0){
					mTur = 0;
					mMute = 2;
					mWind = 1;
				}else{
					mMute = 0;
				}
				initView();
			}
		});
		mWindTouchView.setOnTouchCicleListener(new CirclePickerView.OnTouchCicleListener() {
			@Override
			public void onTouch(int lastAngle) {
				// Rounds the angle to the nearest step. 100 degrees gives 100/72 = 1 with
				// remainder 28, which is not over 36, so speed 1; 110 leaves 38 and rounds up to
				// 2.
				int wind=(int)(lastAngle/UNIT);
				if(lastAngle%UNIT>UNIT/2){
					wind++;
				}
				// While dragging, only the label updates, and only when the step changes, so turbo
				// and quiet stay as they are until the finger lifts.
				if(wind!=mWind){
					mWind = wind;
					initMidView();
				}
			}
			@Override
			public void onTouchUp(int lastAngle) {
				int wind=(int)(lastAngle/UNIT);
				if(lastAngle%UNIT>UNIT/2){
					wind++;
				}
				// Releasing the dial commits the speed and clears turbo and quiet, so a manually
				// set speed never keeps either mode.
				mWind = wind;
				mTur = 0;
				mMute = 0;
				initView();
			}
			
		});
		
		setOnBaseClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				// Nothing is sent unless the exclusion check passes for the chosen speed and turbo
				// state.
				if(GreeAcEmutualExclusionUtil.checkDomesticAcSetWind(GreeUzunWindSetActivity.this, mGreeAcInfo, mWind, mTur)){
					DeviceControlParamEntity<Integer> param=new DeviceControlParamEntity<Integer>();
					// If noise set is on, it is switched off in the same request, ahead of the
					// wind fields; the success handler then clears it locally and tells the user.
					if(mGreeAcInfo.getNoiseSet() == 1){
						param.getOpt().add(GreeAcFieldInfoEntity.NoiseSet);
						param.getP().add(0);
					}
					param.getOpt().add(GreeAcFieldInfoEntity.WdSpd);
					param.getP().add(mWind);
					param.getOpt().add(GreeAcFieldInfoEntity.Quiet);
					param.getP().add(mMute);
					param.getOpt().add(GreeAcFieldInfoEntity.Tur);
					param.getP().add(mTur);
					
					mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
						@Override
						public <T> void success(T t) {
							// Brings the shared device info in line with what was just sent before
							// leaving the screen.
							mGreeAcInfo.setTurWind(mTur);
							mGreeAcInfo.setMute(mMute);
							mGreeAcInfo.setWind(mWind);
							if(mGreeAcInfo.getNoiseSet() == 1){
								mGreeAcInfo.setNoiseSet(0);
								CommonUtil.toastShow(GreeUzunWindSetActivity.this, R.string.uzun_noise_set_closed);
							}
							back();
						}
						
						@Override
						public void fail() {
							
						}
					});
				}
			}
		});
	}
	
	/**
	 * Resets all three buttons to normal, then presses at most one. Quiet wins over turbo, and
	 * auto is pressed only when neither is on and the speed is 0. A speed of 7 leaves the dial
	 * angle untouched; otherwise speed 3, for example, puts it at 216 degrees.
	 */
	private void initView(){
		if(mWind != 7){
			mWindTouchView.setAngle((int) (UNIT*mWind));
		}
		mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
		mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
		mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
		
		if(mMute!=0){
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_press);
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
			mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
		}else if(mTur==1){
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_press);
			mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
		}else{
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
			if(mWind==0){
				mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_press);
			}else{
				mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
			}
		}
		initMidView();
	}
	
	/**
	 * Label and icon follow mWind. Speed 5 reads as super only with turbo on, and any value
	 * outside 0 to 6 leaves the previous label showing.
	 */
	private void initMidView(){
		switch (mWind) {
		case 0:
			mCurrentStateView.setText(R.string.auto);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_auto, 0, 0);
			break;
		case 1:
			mCurrentStateView.setText(R.string.low_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
			break;
		case 2:
			mCurrentStateView.setText(R.string.mid_low_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
			break;
		case 3:
			mCurrentStateView.setText(R.string.mid_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
			break;
		case 4:
			mCurrentStateView.setText(R.string.mid_high_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
			break;
		case 5:
			if(mTur==1){
				mCurrentStateView.setText(R.string.super_wind);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_super_best, 0, 0);
			}else{
				mCurrentStateView.setText(R.string.high_wind);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
			}
			break;
		case 6:
			mCurrentStateView.setText(R.string.super_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_super_best, 0, 0);
			break;
		default:
			break;
		}
	}
	
}
