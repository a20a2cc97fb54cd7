/*
 * Turns push notifications on or off per device over two routes: an HTTP register/query service
 * reached through BLS1PushAesHttpAccessor, and the terminal entries of the shared
 * GreeApplaction.mBlNetworkUnit. The HTTP registration is one MAC list per token, so isQQPush must
 * run first to load that list into mMacList. setQQPush then resends the whole list with this
 * device's MAC added or removed, and it mirrors the change locally only after a 200 reply.
 * setJPush and isJPush write and read the device terminal's enable flag, while registerXgPush and
 * queryRegisteredPushDeviceList send or return lists without touching mMacList.
 */
package com.talveren.smarthome.common;

import android.content.Context;
import android.os.Build;

import cn.com.broadlink.blnetworkunit.TerminalInfo;
import cn.com.broadlink.blnetworkunit.TerminalInfoList;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.BLS1PushAesHttpAccessor;
import com.talveren.smarthome.net.data.HeaderParam;
import com.talveren.smarthome.net.data.HttpBaseResult;
import com.talveren.smarthome.net.data.PushRegisterParam;
import com.talveren.smarthome.net.data.QueryPushRegisterParam;
import com.talveren.smarthome.net.data.S1PushRegisterDeviceListResult;

import java.util.List;
import java.util.Locale;

public class DevicePushUnit extends JSONAccessor {
	

	/**
	 * Null until isQQPush gets a 200 or 201 reply; while it is null, setQQPush sends nothing and
	 * returns false.
	 */
	private List<String> mMacList;
 	private Context mContext;
	private BLS1PushAesHttpAccessor mBLS1PushAesHttpAccessor;
	
	public DevicePushUnit(Context context)
	{
		super(context,2);
		this.mContext = context;
		mBLS1PushAesHttpAccessor = new BLS1PushAesHttpAccessor(mContext);
	}
	
	
	/**
	 * qq推送设置，更新
	 */
	public boolean setQQPush(ManageDevice manageDevice, String token, boolean isSetPushSucceed) {
 
		 boolean isSucceed = true;
		 if(manageDevice!=null && mMacList!=null)
		 {
			 PushRegisterParam param = new PushRegisterParam(); 
			 param.setDeviceToken(token);
			 param.setEnabled(true);
			 param.setMobileType("1");
			 // Language tag: zh_TW for Hong Kong or Taiwan Chinese, zh_CN for other Chinese, and
			 // otherwise the bare default-locale language code such as en.
			 if((CommonUnit.isZh_HK(mContext) || CommonUnit.isZh_TW(mContext)))
			 {
				 param.setLanguage("zh_TW");
			 }
			 else if(CommonUnit.isZh(mContext))
			 {
				 param.setLanguage("zh_CN");
			 }
			 else
			 {
				 param.setLanguage(Locale.getDefault().getLanguage());
			 }
			 param.getMac().addAll(mMacList);
			 
			 // Only the outgoing list is adjusted at this point. Example: with mMacList [A, B],
			 // device B and isSetPushSucceed false, [A] is sent; with device C and true, [A, B, C]
			 // is sent; a request that already matches the current state is still sent unchanged.
			 if(param.getMac().contains(manageDevice.getMac()) && !isSetPushSucceed)
			 {
				 param.getMac().remove(manageDevice.getMac());
			 }
			 else if(!param.getMac().contains(manageDevice.getMac()) && isSetPushSucceed)
			 {
				 param.getMac().add(manageDevice.getMac());
			 }
			 HeaderParam headerParam = new HeaderParam();
		 	 HttpBaseResult baseResult = mBLS1PushAesHttpAccessor.execute(CommonUnit.getDistrictUrl("http://%1$s-push.ibroadlink.com/push/register"),headerParam,JSON.toJSONString(param), HttpBaseResult.class); 
			 
			 isSucceed = baseResult!=null && baseResult.getCode()==200 ? true : false;
			 // mMacList changes only after a 200 reply, so a failed request leaves the local list
			 // equal to what the server last returned.
			 if(isSucceed)
			 {
				 if(isSetPushSucceed)
				 {
					 if(!mMacList.contains(manageDevice.getMac()))
					 {
						 mMacList.add(manageDevice.getMac());
					 }
				 }
				 else
				 {
					 mMacList.remove(manageDevice.getMac());
				 }
			 }
		 }
		 else
		 {
			 isSucceed = false;
		 }
		 
		 return isSucceed;
	}
	
	/**
	 * 设置JPush推送
	 */
	public boolean setJPush(ManageDevice manageDevice, boolean isSetPushSucceed) {
		// Writes the enable flag (1 or 0) and a brand-plus-model label into this device's terminal
		// entry; a return of 0 from updateTerminalInfo counts as success.
		return GreeApplaction.mBlNetworkUnit.updateTerminalInfo(manageDevice.getMac(), manageDevice.getTerminalId(),Build.BRAND+""+Build.MODEL,isSetPushSucceed? 1 : 0)==0;
	}
	
	/**
	 * 查询QQ推送设置
	 */
	public boolean isQQPush(ManageDevice manageDevice, String token) {
  
		 QueryPushRegisterParam param = new QueryPushRegisterParam(); 
		 param.setDeviceToken(token); 
		 HeaderParam headerParam = new HeaderParam();
	 	 S1PushRegisterDeviceListResult listResult = mBLS1PushAesHttpAccessor.execute(CommonUnit.getDistrictUrl("http://%1$s-push.ibroadlink.com/push/query"),headerParam,JSON.toJSONString(param), S1PushRegisterDeviceListResult.class); 
	 	 
	 	 // Both 200 and 201 are accepted. The returned list replaces mMacList even when this
	 	 // device is not in it, and later setQQPush calls build on that list.
	 	 if(listResult!=null && (listResult.getCode()==200 || listResult.getCode()==201) )
	 	 {
	 		 mMacList = listResult.getMac();
	 		 for(String mac : mMacList)
	 		 {
	 			 if(mac.equals(manageDevice.getMac()))
	 				{
	 					return true;
	 				}
	 		 }
	 	 }  
	 	 return false;
	}
	
	/**
	 * 查询极光推送设置
	 */
	public boolean isJPush(ManageDevice manageDevice) {
		if(manageDevice!=null)
		{
			// A null list is reported as enabled and a list without entries as disabled. Otherwise
			// the entry whose terminal_id equals this device's decides, by push_enable == 1, and
			// no matching entry gives false.
			TerminalInfoList terminalInfoList = GreeApplaction.mBlNetworkUnit.getTerminalList(manageDevice.getMac());
			if(terminalInfoList==null)
			{
				return true;
			}
			
			if(terminalInfoList.terminalList==null)
			{
				return false;
			}
			for(TerminalInfo terminalInfo : terminalInfoList.terminalList)
			{
				if(terminalInfo.terminal_id==manageDevice.getTerminalId())
				{
					return terminalInfo.push_enable==1;
				} 
			} 
		}
		return false;
	}
	
	
	  /**
     * XG 设备注册
     */
    public HttpBaseResult registerXgPush(String pushToken,List<String> mSetPushDeviceMacList)
    {
		 PushRegisterParam param = new PushRegisterParam(); 
		 param.setDeviceToken(pushToken);
		 param.setEnabled(true);
		 param.setMobileType("1");
		 if((CommonUnit.isZh_HK(mContext) || CommonUnit.isZh_TW(mContext)))
		 {
			 param.setLanguage("zh_TW");
		 }
		 else if(CommonUnit.isZh(mContext))
		 {
			 param.setLanguage("zh_CN");
		 }
		 else
		 {
			 param.setLanguage(Locale.getDefault().getLanguage());
		 }
		 
		 param.getMac().addAll(mSetPushDeviceMacList);

		 BLS1PushAesHttpAccessor httpPostStringParamAccessor = new BLS1PushAesHttpAccessor(mContext);
		 return httpPostStringParamAccessor.execute(CommonUnit.getDistrictUrl("http://%1$s-push.ibroadlink.com/push/register"),new HeaderParam(),JSON.toJSONString(param), HttpBaseResult.class); 
    }
	
    /**
     *  获取设备推送状态
     */
    public S1PushRegisterDeviceListResult queryRegisteredPushDeviceList(String pushToken)
    {
		 QueryPushRegisterParam param = new QueryPushRegisterParam(); 
		 param.setDeviceToken(pushToken);
		 BLS1PushAesHttpAccessor httpPostStringParamAccessor = new BLS1PushAesHttpAccessor(mContext); 
		 return httpPostStringParamAccessor.execute(CommonUnit.getDistrictUrl("http://%1$s-push.ibroadlink.com/push/query"),new HeaderParam(),JSON.toJSONString(param), S1PushRegisterDeviceListResult.class);
		
    }
    
}
