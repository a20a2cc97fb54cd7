/*
 * Shows five readings (air index, humidity, temperature, light and sound) from the device stored
 * in GreeApplaction.mControlDevice. setContentView inflates the layout, binds the views, fills
 * them from the last stored reading and prepares the scan animation. onResume relies on that
 * setup: it starts the animation and a Timer that sends a refresh packet every 3000 ms. Each good
 * reply is parsed, stored on the device object, and then initView is posted to the UI thread to
 * redraw. onPause stops the animation and cancels the timer.
 */
package com.talveren.smarthome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLeAir1Info;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.view.CircleProgressView;

import java.util.Timer;
import java.util.TimerTask;

public class A1HomeFragment extends BaseFragment {

	private ManageDeviceEntity mControlDevice;
	private CircleProgressView mAirProgress;  //Eair指数
	private CircleProgressView mHumProgress;  //湿度
	private CircleProgressView mTemProgress;   //温度
	private CircleProgressView mLightProgress; //光照
	private CircleProgressView mVoiceProgress;	//声音
	private TextView mAirText;   //eair指数值
	private TextView mHumText;
	private TextView mTemText;
	private TextView mLightText;
	private TextView mVoiceText;
	private BLNetworkDataParse mBroadLinkNetworkData;   //用于解析数据
	private Timer mGetA1InfoTimer;  //定时器刷新界面
	private Animation mScanAnim;        //Eair指数图片表面的动画显示	
	private View mEairScanView;           //beari图标的动画
	private String[] mLightValues;
	private String[] mVoicesValues;
	private String[] mAirValues;


	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//初始化布局
		View view = inflater.inflate(R.layout.a1_layout, container, false);

		// The device object is shared with the rest of the app, so readings stored on it here are
		// visible to every other holder of the same object.
		mControlDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;

		//初始化数据解析
		mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
		//初始化文字
		mLightValues = getResources().getStringArray(R.array.light_array);
		// These arrays are indexed directly by raw reading values. For example, a light value of 2
		// displays mLightValues[2].
		mVoicesValues = getResources().getStringArray(R.array.voice_array);
		mAirValues = getResources().getStringArray(R.array.air_array);

		//初始化界面
		findView(view);
		//设置数据
		initView();

		//加载动画
		loadAnmin();

		return view;
	}

	/**
	 * 初始化界面控件
	 * @param view
	 */
	private void findView(View view) {
		mAirProgress = (CircleProgressView) view
				.findViewById(R.id.eair_progress);
		mHumProgress = (CircleProgressView) view
				.findViewById(R.id.hum_progress);
		mTemProgress = (CircleProgressView) view
				.findViewById(R.id.tem_progress);
		mLightProgress = (CircleProgressView) view
				.findViewById(R.id.light_progress);
		mVoiceProgress = (CircleProgressView) view
				.findViewById(R.id.voice_progress);
		
		mAirText = (TextView) view.findViewById(R.id.air_text);
		mHumText = (TextView) view.findViewById(R.id.hum_text);
		mTemText = (TextView) view.findViewById(R.id.tem_text);
		mLightText = (TextView) view.findViewById(R.id.light_text);
		mVoiceText = (TextView) view.findViewById(R.id.voice_text);
		
		mEairScanView = view.findViewById(R.id.eair_scan_view);
	}
	
	/**
	 * 初始化控件数据
	 */
	private void initView() {
		
		// The if guards the whole try. When no reading has arrived yet, the views keep their
		// layout defaults.
		if(mControlDevice.getbLeAir1Info() != null)
		try {
			// An index past the end of an array throws, and the catch below swallows it. Every
			// line after the failing one is then skipped for that refresh.
			mAirText.setText(mAirValues[mControlDevice.getbLeAir1Info().air_condition]);
			mTemText.setText(mControlDevice.getbLeAir1Info().temperature+"");
			mHumText.setText(getString(R.string.format_tem_percent, mControlDevice.getbLeAir1Info().humidity));
			mLightText.setText(mLightValues[mControlDevice.getbLeAir1Info().light]);
			mVoiceText.setText(mVoicesValues[mControlDevice.getbLeAir1Info().voice]);
			
			// The (int) casts drop any fraction, so a humidity of 45.9 sets the progress to 45.
			mHumProgress.setMainProgress((int)mControlDevice.getbLeAir1Info().humidity);
			mTemProgress.setMainProgress((int)mControlDevice.getbLeAir1Info().temperature);
			mVoiceProgress.setMainProgress(mControlDevice.getbLeAir1Info().voice);
			mLightProgress.setMainProgress(mControlDevice.getbLeAir1Info().light);
			// The air index progress is inverted. An air_condition of 1 shows 4, and 0 shows the
			// full 5.
			mAirProgress.setMainProgress((5-mControlDevice.getbLeAir1Info().air_condition));
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 加载动画
	 */
	private void loadAnmin() {
		mScanAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.eair_anim);
		// The scan overlay is visible only while the animation runs and is hidden when it ends.
		mScanAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mEairScanView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				mEairScanView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mEairScanView.setVisibility(View.INVISIBLE);
			}
		});
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		//启动beari图表的动画
		mEairScanView.startAnimation(mScanAnim);
		
		//启动定时器，定时获取数据
		if(mGetA1InfoTimer == null) {
			// The packet is built once per timer and reused on every tick.
			final byte[] refreshData = mBroadLinkNetworkData.BLeAirRefreshBytes();   //生成数据包
			mGetA1InfoTimer = new Timer();
			// First tick runs immediately, then every 3000 ms. Ticks run on the Timer's own
			// thread, not the UI thread.
			mGetA1InfoTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					getA1Info(refreshData);
				}
			}, 0, 3000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		//清除动画
		mEairScanView.clearAnimation();
		//清除定时器
		if(mGetA1InfoTimer != null) {
			// Cancelling stops future ticks. A tick already running can still finish and post an
			// initView.
			mGetA1InfoTimer.cancel();
			mGetA1InfoTimer = null;
		}
	}

	/**
	 * 获取a1数据
	 * @param refreshData
	 */
	private void getA1Info(byte[] refreshData) {
		try {
			// Runs on the timer thread. A null result or any resultCode other than 0 is ignored
			// until the next tick.
			SendDataResultInfo resultData = GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(),refreshData,1, 2, 1 );
			if (resultData != null && resultData.resultCode == 0) {
				final BLeAir1Info bLeAir1Info = mBroadLinkNetworkData.BLeAirRefreshResultParse(resultData.data );
				// A failed parse leaves the previous reading on screen.
				if( bLeAir1Info == null ){
					return ;
				}
				// Stored on the device before the redraw because initView reads from
				// mControlDevice, not from the local variable.
				mControlDevice.setbLeAir1Info(bLeAir1Info);
				
				// Views are updated only through runOnUiThread. If the fragment is detached,
				// getActivity() returns null, and the resulting exception is caught and logged
				// below.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						initView();
					}
				});
			}
		} catch (Exception e) {
			// The exception is logged instead of thrown out of run, so one failed tick does not
			// stop the later ones.
			LogUtil.i("A1 home fragment", e.getMessage(),e);
		}
	}
}
