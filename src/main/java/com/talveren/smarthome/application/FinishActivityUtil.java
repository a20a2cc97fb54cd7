/*
 * Provides a single shared registry of open activities and an app-wide shutdown. finish stops
 * subdevice queries, clears the started flag, and finishes every registered activity. It then
 * tears down the network and scanning helpers held on GreeCommonApplication, sets them to null,
 * and deletes the cache directory.
 */
package com.talveren.smarthome.application;

import android.app.Activity;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于关闭Activity的工具类。
 */
public class FinishActivityUtil {

	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to obtain it.
	 */
	private static final FinishActivityUtil single=new FinishActivityUtil();
	
	public static FinishActivityUtil getInstance(){
		return single;
	}

	//存储所有的Activity
	public List<Activity> mActivityList=new ArrayList<Activity>();

	private FinishActivityUtil(){
	}


	/*
	 * 停止子设备查询
	 * 关闭所有打开的Activity
	 * 释放网络资源，删除缓存目录
	 * 申请回收资源
	 */
	public  void finish(){
		GreeCommonApplication.mSubDeviceQueryUnit.onDestory();
		GreeCommonApplication.mApplactionStart=false;
		clearActivityList();


		// The null checks cover helpers that may never have been created; both end up null
		// afterwards either way.
		if(GreeCommonApplication.mBlNetworkUnit!=null)
			GreeCommonApplication.mBlNetworkUnit.networkDestory();

		if(GreeCommonApplication.scanLocalDeviceUtil!=null){
			GreeCommonApplication.scanLocalDeviceUtil.onDestory();
			GreeCommonApplication.scanLocalDeviceUtil=null;
		}
		GreeCommonApplication.mBlNetworkUnit=null;
		GreeCommonApplication.mGreeNetWorkUtil=null;

		FileUtil.deleteFile(new File(SettingsEntity.CACHE_PATH));
		System.gc();
	}

	public void clearActivityList(){
		// Each registered activity is finished before the list is emptied, so no finished activity
		// stays in the list afterwards.
		for(int i=0;i<mActivityList.size();i++){
			Activity activity=mActivityList.get(i);
			activity.finish();			
		}
		mActivityList.clear(); 
	}
}
