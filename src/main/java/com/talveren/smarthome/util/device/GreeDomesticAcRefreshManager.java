/*
 * Polls one air conditioner's state every five seconds on a background thread, between a start and
 * a stop call. The query lists a base set of fields plus extras chosen by the device's mid. It is
 * JSON-encoded, encrypted with the device key and sent through the application's network utility.
 * Each reply is decrypted and parsed on the poll thread. Applying it to the device's AC info and
 * notifying the listener is posted to the main looper, and both are skipped while the control unit
 * reports mInControl.
 */
package com.talveren.smarthome.util.device;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;

public class GreeDomesticAcRefreshManager {
	/**
	 * Volatile so the loop sees stop setting it to null; the loop also compares it with itself, so
	 * a replaced thread exits.
	 */
	private volatile RefreshGreeAcInfoThread mRefreshGreeAcInfoThread;
	private ManageDeviceEntity mManageDevice;
	private boolean mShouldRefresh;
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	private ThreadListener myThreadListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	
	public GreeDomesticAcRefreshManager(ManageDeviceEntity manageDevice,GreeNewProtocolPackControlUtil greeControlUnit,ThreadListener threadListener){
		mManageDevice = manageDevice;
		mGreeControlUnit = greeControlUnit;
		this.myThreadListener = threadListener;
	}
	
	/**
	 * A second start while a thread is running does nothing, so at most one poller exists per
	 * manager.
	 */
	public void startRefreshGreeAcInfoTimer() {
		if(mRefreshGreeAcInfoThread==null){
			mShouldRefresh = true;
			mRefreshGreeAcInfoThread = new RefreshGreeAcInfoThread();
			mRefreshGreeAcInfoThread.start();
		}
	}

	/**
	 * Trace: stop during the five-second sleep interrupts it, the exception is logged, and the
	 * while check fails on both the flag and the null field, so run returns.
	 */
	public void stopRefreshGreeAcInfoTimer() {
		if(mRefreshGreeAcInfoThread!=null){
			mShouldRefresh = false;
			mRefreshGreeAcInfoThread.interrupt();
			mRefreshGreeAcInfoThread = null;
		}
	}
	
	/**
	 * Fifteen base fields are always asked for; mid "10002" adds the first and third groups (15 +
	 * 3 + 8 = 26), "10003" adds seven (22), and any other mid gets only the 15.
	 */
	private QueryDeviceStateParamEntity getQueryDeviceStateParam(){
		QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
		queryStateParam.setMac(mManageDevice.getMac());
		
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.Pow);
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.Mod);
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.SetTem);
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.WdSpd);
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.Air);
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.Blo);
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.Health);
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwhSlp);
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.Lig);
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwingLfRig);
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwUpDn);
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.Quiet);
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.Tur);
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.StHt);
		queryStateParam.getCols().add(GreeAcFieldInfoEntity.TemUn);
		if(mManageDevice.getMid().equals("10001")||mManageDevice.getMid().equals("10002")){
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.HeatCoolType);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.TemRec);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.SvSt);
		}
		if(mManageDevice.getMid().equals("10003")){
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.SlpMod);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.PM2P5);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.Emod);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.Add0_5);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.AirQ);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.HumSen);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.TemSen);
		}
		if(mManageDevice.getMid().equals("10002")){
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.NoiseSet);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.CoolNoise);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.HeatNoise);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.Purify);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.Add0_5);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.Wet);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.SaveGuid);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.SlpMod);
		}
		return queryStateParam;
	}
	
	private class RefreshGreeAcInfoThread extends Thread{

		@Override
		public void run() {
			super.run();
			// The encrypted query is built once and resent unchanged on every poll; mUserInfoUnit
			// must be set before start, because it is read here outside any try.
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(getQueryDeviceStateParam()),
					mManageDevice.getPublicKey());
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mManageDevice.getCid());
			packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
			
			try {
				// A 300 ms wait precedes the first query; an interrupt here is only logged, and
				// the loop check then decides whether to poll.
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while(mShouldRefresh && mRefreshGreeAcInfoThread == this){
				try {
					PackInfoResultEntity result = GreeCommonApplication.mGreeNetWorkUtil.sendData(mManageDevice.getMac(),mManageDevice.getSvr(),packInfoParam,PackInfoResultEntity.class);
					if(result!=null){
						String data = "";
						// An i of 0 in the reply selects the device's public key; any other value
						// selects the fixed key string instead.
						if(result.getI() == 0){
							data = DecryptUtil.Decrypt(result.getPack(),mManageDevice.getPublicKey());
						}else{
							data = DecryptUtil.Decrypt(result.getPack(),"DEFAULT_DEVICE_KEY");
						}
						LogUtil.i("查询设备状态结果",data+"");
						if(data!=null){
							// Parsing happens on the poll thread; only applying the result is
							// handed to the main thread.
							final QueryDeviceStateResultEntity<?> queryDeviceStateResult = JSON.parseObject(data,QueryDeviceStateResultEntity.class);
							if(queryDeviceStateResult!=null){
			                    if(!mGreeControlUnit.mInControl){//界面没有控制的时候才刷新状态
			                    	// The screens read the AC info on the UI thread, so the reply is
			                    	// parsed into it there. This is checked again on the UI thread,
			                    	// so nothing is applied if control started in the meantime.
			                    	mHandler.post(new Runnable() {
			                    		@Override
			                    		public void run() {
			                    	if(!mGreeControlUnit.mInControl){
			                    		mManageDevice.setGreeAcInfo(GreeAcFieldInfoEntity.parseDataToAcInfo(queryDeviceStateResult.getCols(),
			                    				queryDeviceStateResult.getDat(),mManageDevice.getGreeAcInfo()));
			                    		if(myThreadListener!=null){
			                    			myThreadListener.onResultListener();
			                    		}
			                    	}
			                    		}
			                    	});
			                    }
							}
						}
					}
					// The sleep also follows a null or undecodable reply, so failed polls retry
					// every five seconds.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	/**
	 * Called on the main thread after each reply that was applied to the device's AC info.
	 */
	public interface ThreadListener{
		public abstract void onResultListener();
	}
}
