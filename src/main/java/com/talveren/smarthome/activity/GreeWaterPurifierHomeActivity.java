/*
 * Shows a water purifier's power, water-making, flushing, tank-full, filter-replacement and error
 * state, and sends power and water-making commands to it. onCreate takes the device from
 * GreeApplaction.mControlDevice along with its cached info, and initView maps that info onto the
 * layout. Each command callback and each poll result calls initView again. While the screen is
 * resumed, a background thread queries the device every five seconds, stores the reply in the
 * shared info object and posts a redraw to the UI thread; onPause stops it. Poll results are
 * dropped while the control unit reports a command in progress.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeElectricalLifeDoAcInfo;
import com.talveren.smarthome.data.GreeElectricalLifeFieldInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.OnSingleClickListener;

/**
 * 
 * @ClassName: GreeWaterPurifierHomeActivity 
 * @Description: 净水机界面
 *
 */
public class GreeWaterPurifierHomeActivity extends TitleActivity{
	
	/**
	 * Application context, used by showSrstInfo to read the filter-name strings.
	 */
	private Context mContext;
	
	/** 净水机信息*/
	private GreeElectricalLifeDoAcInfo mGreeWaterPurifierInfo;
	/** GREE控制接口*/
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	/** 轮询获取机器状态线程*/
	private volatile RefreshGreePurifierInfoThread mRefreshGreePurifierInfoThread;
	/** 是否刷新*/
	private boolean mShouldRefresh;
	private final int TIME_OUT = 60;
	
	private TextView mTv_reset;

	private TextView mTv_makewater;
	private View err_float_view;
	private View mView_null;


	private RelativeLayout mPurifier_info_layout;
	private RelativeLayout mWater_info_layout;
	private View mClose_device_view;
	private RelativeLayout mSrst_info_layout;
	private RelativeLayout mSwat_err_layout;
	private TextView mState;
	private TextView mErr_tv;
	private TextView mTips_tv;
	private TextView mRst_pp;

	private ManageDevice mSubDevice;

	private TextView mRst_pf;

	private TextView mRst_cf;

	private TextView mRst_rf;

	private TextView mRst_af;

	/**
	 * True means the device is not making water, so the next tap on mTv_makewater sends Swat 1;
	 * false means the next tap sends 0.
	 */
	private boolean mIsMakewater = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_waterpurifier_home_layout);
		setTitle(R.string.water_purifier);
		setBackVisible();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		// The cast throws ClassCastException if the selected device is not a ManageDevice.
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mSubDevice.lockInfo = false;
		mGreeWaterPurifierInfo = mSubDevice.getGreeElectricalLifeDoAcInfo();
		// With no cached info the flag starts true. With Swat 1 it starts false, so the first tap
		// sends 0.
		mIsMakewater = mGreeWaterPurifierInfo == null || mGreeWaterPurifierInfo.getSwat() != 1;
		mContext = getApplicationContext();
		// findView must run before initView, because initView writes to the view fields it fills.
		findView();
		initView();
		setListener();
	}

	private void findView() {
		mTv_reset = (TextView) findViewById(R.id.tv_reset);
		mTv_makewater = (TextView) findViewById(R.id.tv_makewater);
		mState = (TextView) findViewById(R.id.jsj_state_hint);
		mPurifier_info_layout = (RelativeLayout) findViewById(R.id.purifier_info_layout);
		mWater_info_layout = (RelativeLayout) findViewById(R.id.water_info_layout);
		err_float_view = findViewById(R.id.err_float_view);
		mView_null = findViewById(R.id.view_null);
		err_float_view = findViewById(R.id.err_float_view_wp);
		mClose_device_view = findViewById(R.id.close_device_view);
		// These two layouts and mRst_pp are looked up inside mPurifier_info_layout, so their ids
		// must be children of that layout.
		mSrst_info_layout = (RelativeLayout) mPurifier_info_layout.findViewById(R.id.srst_info_layout);
		mSwat_err_layout = (RelativeLayout) mPurifier_info_layout.findViewById(R.id.swat_err_layout);
		mErr_tv = (TextView)findViewById(R.id.err_tv);
		mTips_tv = (TextView)findViewById(R.id.tips_tv);
		
		mRst_pp = (TextView) mPurifier_info_layout.findViewById(R.id.rst_pp);
	}
	
	/**
	 * Redraws the screen from mGreeWaterPurifierInfo. With null info nothing changes. Pow 1 picks
	 * a layout by Estate, and any other Pow value shows the switched-off overlay.
	 */
	private void initView() {
		if(mGreeWaterPurifierInfo!=null){
			if(mGreeWaterPurifierInfo.getPow()==1){//开机
				mImageRightButton.setImageResource(R.drawable.btn_open);
				mClose_device_view.setVisibility(View.GONE);
				mState.setVisibility(View.GONE);
				// Estate values 0, 1, 4 and 2 each have a layout. Any other value leaves the remaining views
				// as the last call set them.
				if(mGreeWaterPurifierInfo.getEstate()==0){
					mImageRightButton.setImageResource(R.drawable.btn_open);
					mClose_device_view.setVisibility(View.GONE);
					mSwat_err_layout.setVisibility(View.GONE);
					mState.setVisibility(View.VISIBLE);
					// Only one status is shown, in this priority: making water, then flushing,
					// then tank full. For example, Swat 1 and DwatFul 1 together show the
					// making-water picture.
					if(mGreeWaterPurifierInfo.getSwat() == 1){
						mWater_info_layout.setBackground(getResources().getDrawable(R.drawable.jsj_makewater));
						mState.setText(R.string.makewater);
					}else if(mGreeWaterPurifierInfo.getSwash() == 1){
						mWater_info_layout.setBackground(getResources().getDrawable(R.drawable.jsj_wash));
						mState.setText(R.string.swash);
					}else if(mGreeWaterPurifierInfo.getDwatFul() == 1){
						mWater_info_layout.setBackground(getResources().getDrawable(R.drawable.jsj_waterfull));
						mState.setText(R.string.water_full);
					}else{
						mState.setVisibility(View.GONE);
					}
					//压滤芯提示
					if(mGreeWaterPurifierInfo.getSrstPP() == 1||
							mGreeWaterPurifierInfo.getSrstPF() == 1||
							mGreeWaterPurifierInfo.getSrstRF() == 1||
							mGreeWaterPurifierInfo.getSrstCF() == 1||
							mGreeWaterPurifierInfo.getSrstAF() == 1){
						showSrstInfo();
					}else{
						mSrst_info_layout.setVisibility(View.GONE);
						mTv_makewater.setVisibility(View.GONE);
						mView_null.setVisibility(View.GONE);
						mTv_reset.setVisibility(View.VISIBLE);
					}
					
					
				}else if(mGreeWaterPurifierInfo.getEstate()==1){
					mSrst_info_layout.setVisibility(View.GONE);
					mSwat_err_layout.setVisibility(View.VISIBLE);
					mErr_tv.setText(R.string.conn_err);
					mTips_tv.setText(R.string.conn_service);
					mTv_makewater.setVisibility(View.GONE);
					mView_null.setVisibility(View.GONE);
					mTv_reset.setVisibility(View.VISIBLE);
				}else if(mGreeWaterPurifierInfo.getEstate()==4){
					mSrst_info_layout.setVisibility(View.GONE);
					mSwat_err_layout.setVisibility(View.VISIBLE);
					mErr_tv.setText(R.string.offwater_err);
					mTips_tv.setText(R.string.click_makewater_hint);
					mTv_makewater.setVisibility(View.VISIBLE);
					mView_null.setVisibility(View.GONE);
					mTv_reset.setVisibility(View.GONE);
				}
				else if(mGreeWaterPurifierInfo.getEstate()==2){
					mSrst_info_layout.setVisibility(View.GONE);
					mSwat_err_layout.setVisibility(View.VISIBLE);
					mErr_tv.setText(R.string.jump_err);
					mTips_tv.setText(R.string.conn_service);
					mTv_makewater.setVisibility(View.GONE);
					mView_null.setVisibility(View.GONE);
					mTv_reset.setVisibility(View.VISIBLE);
				}
			}else{//关机
				// Switched off, only the panels and the overlay change; the two buttons keep
				// whatever visibility the last powered-on draw gave them.
				mImageRightButton.setImageResource(R.drawable.btn_close_white);
				mSrst_info_layout.setVisibility(View.GONE);
				mSwat_err_layout.setVisibility(View.GONE);
				mClose_device_view.setVisibility(View.VISIBLE);
				
			}
		}
	}

	
	/**
	 * Wires the title power button and the two action buttons; each sends a one-field command
	 * through mGreeControlUnit.
	 */
	private void setListener() {
		setControlButtonOnClick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Without device info the current power state is unknown, so no command is sent.
				if(mGreeWaterPurifierInfo==null){
					return;
				}
				DeviceControlParam<Integer> df = new DeviceControlParam<Integer>();
				df.getOpt().add(GreeElectricalLifeFieldInfo.Pow);
				// Toggles power: sends 0 when Pow is 1 and 1 for any other value.
				df.getP().add(mGreeWaterPurifierInfo.getPow()==1?0:1);
				mGreeControlUnit.accesser(mSubDevice, df, null, new GreeNewProtocolPackControlUnit.ControlLister() {
					@Override
					public <T> void success(T t) {
						// The local power value flips only after the device confirms. On failure
						// the screen is redrawn from the unchanged state.
						mGreeWaterPurifierInfo.setPow(mGreeWaterPurifierInfo.getPow()==1?0:1);
						initView();
					}
					@Override
					public void fail() {
						initView();
					}
				});
			}
		});
		// Reset is acted on only when the device is on with Estate 0. While flushing it shows a
		// hint instead of opening the filter selection screen.
		mTv_reset.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mGreeWaterPurifierInfo!=null){
					if(mGreeWaterPurifierInfo.getPow()==1&&mGreeWaterPurifierInfo.getEstate()==0){
						if(mGreeWaterPurifierInfo.getSwash() == 1){
							CommonUnit.toastShow(GreeWaterPurifierHomeActivity.this, getApplicationContext().getString(R.string.reset_hint));
						}else{
							toActivity(GreeWaterPurifierSrstSelectActivity.class);
						}
					}
				}
			}
		});
		mTv_makewater.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mGreeWaterPurifierInfo!=null){
					// Taps are ignored while the device is off or flushing.
					if(mGreeWaterPurifierInfo.getPow()==1&&mGreeWaterPurifierInfo.getSwash()!=1){
						DeviceControlParam<Integer> df = new DeviceControlParam<Integer>();
						df.getOpt().add(GreeElectricalLifeFieldInfo.Swat);
						// mIsMakewater follows the device's Swat when the screen opens and on each
						// poll, so a tap while making water sends 0. The icon changes before the command result
						// is known.
						if(mIsMakewater ){
							mTv_makewater.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.jsj_water_close, 0, 0);
							mIsMakewater = false;
							df.getP().add(1);
						}else{
							mTv_makewater.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.jsj_water, 0, 0);
							mIsMakewater = true;
							df.getP().add(0);
						}
						mGreeControlUnit.accesser(mSubDevice, df, null, new GreeNewProtocolPackControlUnit.ControlLister() {
							@Override
							public <T> void success(T t) {
								// The flag and icon were already switched before sending, so
								// success only redraws.
								initView();
							}
							@Override
							public void fail() {
								// Failure restores the flag and icon to what they were before the
								// tap.
								mIsMakewater = !mIsMakewater;
								mTv_makewater.setCompoundDrawablesWithIntrinsicBounds(0, mIsMakewater ? R.drawable.jsj_water : R.drawable.jsj_water_close, 0, 0);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Shows the filter panel with one line built from the replace prefix plus each flagged filter
	 * name, in the order PP, PF, CF, RF, AF. For example, only PF and AF set gives prefix+PF
	 * name+"、"+AF name. A separator is added only when something already follows the bare prefix.
	 * Callers reach it only when at least one flag is 1.
	 */
	private void showSrstInfo() {
		mSwat_err_layout.setVisibility(View.GONE);
		mSrst_info_layout.setVisibility(View.VISIBLE);
		String rstInfo = mContext.getString(R.string.replace);
		if(mGreeWaterPurifierInfo.getSrstPP() == 1){
			mRst_pp.setVisibility(View.VISIBLE);
			rstInfo = rstInfo + mContext.getString(R.string.pp_cotton);
		}
		if(mGreeWaterPurifierInfo.getSrstPF() == 1){
			if(!rstInfo.equals(mContext.getString(R.string.replace))){
				rstInfo = rstInfo +"、" +mContext.getString(R.string.pf_filter);
			}else{
				rstInfo = rstInfo + mContext.getString(R.string.pf_filter);
			}
		}
		if(mGreeWaterPurifierInfo.getSrstCF() == 1){
			if(!rstInfo.equals(mContext.getString(R.string.replace))){
				rstInfo = rstInfo +"、" +mContext.getString(R.string.cf_filter);
			}else{
				rstInfo = rstInfo + mContext.getString(R.string.cf_filter);
			}
		}
		if(mGreeWaterPurifierInfo.getSrstRF() == 1){
			if(!rstInfo.equals(mContext.getString(R.string.replace))){
				rstInfo = rstInfo +"、" +mContext.getString(R.string.rf_filter);
			}else{
				rstInfo = rstInfo + mContext.getString(R.string.rf_filter);
			}
		}
		if(mGreeWaterPurifierInfo.getSrstAF() == 1){
			if(!rstInfo.equals(mContext.getString(R.string.replace))){
				rstInfo = rstInfo +"、" +mContext.getString(R.string.af_filter);
			}else{
				rstInfo = rstInfo + mContext.getString(R.string.af_filter);
			}
		}
		mRst_pp.setText(rstInfo);
		
		// In this panel the make-water button, the spacer and reset are all shown together.
		mTv_makewater.setVisibility(View.VISIBLE);
		mView_null.setVisibility(View.VISIBLE);
		mTv_reset.setVisibility(View.VISIBLE);
		
	}
	/**
	 * 启动定时刷新线程
	 */
	private void startRefreshGreePurifierInfoTimer() {
		// A thread is created only when none is running, so repeated onResume calls never start a
		// second poller.
		if(mRefreshGreePurifierInfoThread==null){
			mShouldRefresh = true;
			mRefreshGreePurifierInfoThread = new RefreshGreePurifierInfoThread();
			mRefreshGreePurifierInfoThread.start();
		}
		
	}
	/**
	 * 停止定时刷新线程
	 */
	private void stopRefreshGreePurifierInfoTimer() {
		// Clearing the flag and interrupting wakes the thread from its sleep. Nulling the field
		// also makes the old thread leave its loop, because the loop checks that it is still the
		// current thread.
		if(mRefreshGreePurifierInfoThread!=null){
			mShouldRefresh = false;
			mRefreshGreePurifierInfoThread.interrupt();
			mRefreshGreePurifierInfoThread = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRefreshGreePurifierInfoTimer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the latest stored info before polling resumes.
		initView();
		startRefreshGreePurifierInfoTimer();
	}
	
	/**
	 * 定时从服务器获取机组信息
	 *
	 */
	private class RefreshGreePurifierInfoThread extends Thread{
		@Override
		public void run() {
			super.run();
			// 参数
			QueryDeviceStateParam q = new QueryDeviceStateParam();
			q.setMac(mSubDevice.getMac());
			// 查询信息组成
			q.getCols().add(GreeElectricalLifeFieldInfo.Pow);
			//filter
			q.getCols().add(GreeElectricalLifeFieldInfo.Srst);
			q.getCols().add(GreeElectricalLifeFieldInfo.SrstPP);
			q.getCols().add(GreeElectricalLifeFieldInfo.SrstPF);
			q.getCols().add(GreeElectricalLifeFieldInfo.SrstCF);
			q.getCols().add(GreeElectricalLifeFieldInfo.SrstRF);
			q.getCols().add(GreeElectricalLifeFieldInfo.SrstAF);
			//water
			q.getCols().add(GreeElectricalLifeFieldInfo.DwatFul);
			q.getCols().add(GreeElectricalLifeFieldInfo.Swash);
			q.getCols().add(GreeElectricalLifeFieldInfo.Swat);
			
			q.getCols().add(GreeElectricalLifeFieldInfo.estate);
			// 进行GREE报文加密body
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(q), mSubDevice.getPublicKey());
			PackInfoParam packParam = new PackInfoParam();
			packParam.setPack(pack);
			packParam.setI(0);
			packParam.setTcid(mSubDevice.getCid());
			packParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			// 先让当前UI加载完成
			try {
				// The short delay lets the current UI finish loading first. An interrupt here is
				// only printed, and the loop condition then decides whether to poll.
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// The loop runs until stop clears mShouldRefresh or replaces this thread as the
			// current one.
			while (mShouldRefresh && mRefreshGreePurifierInfoThread == this) {
				try {
					PackInfoResult r = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(),
							mSubDevice.getSvr(), packParam, PackInfoResult.class);
					if (r != null) {
						//解密
						String data;
						if (r.getI() == 0) {
							data = DecryptUnit.Decrypt(r.getPack(), mSubDevice.getPublicKey());
						} else {
							data = DecryptUnit.Decrypt(r.getPack(), "PLACEHOLDER_KEY_");
						}
						Log.i("INFO", "IN"+data);
						if (data != null) {
							// 对获取的数据更新UI
							QueryDeviceStateResult<?> result = JSON.parseObject(data, QueryDeviceStateResult.class);
							if (result != null) {
								// A poll that lands while a command is in flight is discarded, so
								// it does not overwrite the state the user just changed. The check
								// is repeated before posting the redraw.
								if (!mGreeControlUnit.mInControl) {
									// The returned column names and values are parsed into info,
									// with the current info object passed in. The result is stored
									// on the device as well.
									mGreeWaterPurifierInfo = GreeElectricalLifeFieldInfo.parseDataToElectricalLifeInfo(
											result.getCols(), result.getDat(),mGreeWaterPurifierInfo);
									mSubDevice.setGreeElectricalLifeDoAcInfo(mGreeWaterPurifierInfo);
									if (!mGreeControlUnit.mInControl) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Resyncs the make-water flag with the device's real
												// Swat before redrawing.
												mIsMakewater = mGreeWaterPurifierInfo.getSwat() != 1;
												initView();
											}
										});
									}
								}
							}
						}
					}
					// The thread waits five seconds between polls, whether the reply was used,
					// dropped or null. An interrupt from stop ends the wait early.
					Thread.sleep(5000);
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Opens the given activity with an explicit intent that carries no extras.
	 */
	private <T> void toActivity(Class<T> c){
		Intent i = new Intent();
		i.setClass(this, c);
		startActivity(i);
	}

}
