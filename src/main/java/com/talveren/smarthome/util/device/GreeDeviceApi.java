/*
 * Uploads to the REST server any locally known main and sub devices that the server's list for the
 * current user lacks. The single method runs its calls in a fixed order: check for a logged-in
 * user, fetch the server time, post "/App/GetUserDev" for the server's device list, compare it
 * with snapshots of GreeCommonApplication's shared device lists, then post the missing devices to
 * "/App/BindDev". Both request bodies carry the same server time, uid and token. A failed step, or
 * any exception thrown along the way, ends the method with no result reported to the caller.
 */
package com.talveren.smarthome.util.device;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talveren.common.api.GetSeverTimeApi;
import com.talveren.common.api.entity.APIInfoEntity;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.api.entity.GetUserSyncDeviceParamEntity;
import com.talveren.common.api.entity.GetUserSyncDeviceResultEntity;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.entity.SyncDeviceEntity;
import com.talveren.common.entity.SyncDeviceParamEntity;
import com.talveren.common.entity.SyncDeviceResultEntity;
import com.talveren.common.net.HttpPostStringParamAccessor;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;

import java.util.ArrayList;
import java.util.List;

public class GreeDeviceApi {

	public void getUserBindDeviceList(Context context) {
		try {
			// Returns before any network call when no user is set or the user id is zero or
			// negative.
			if (GreeCommonApplication.mUserInfoUnit == null
					|| GreeCommonApplication.mUserInfoUnit.getUserId() <= 0) {
				return;
			}
			long uid = GreeCommonApplication.mUserInfoUnit.getUserId();
			String token = GreeCommonApplication.mUserInfoUnit.getUserToken();

			// 获取时间
			GetSeverTimeApi getSeverTime = new GetSeverTimeApi(context,
					GreeCommonApplication.mSettingUnit.getRestApiHost());
			// Server time is fetched first because both later request bodies need it through
			// APIInfoEntity; a null result or any code other than 200 stops the sync.
			GreeServerTimeResultEntity greeServerTimeResult = getSeverTime
					.get();
			if (greeServerTimeResult == null
					|| greeServerTimeResult.getR() != 200) {
				return;
			}
			GetUserSyncDeviceParamEntity getUserSyncDeviceParam = new GetUserSyncDeviceParamEntity();
			getUserSyncDeviceParam.api = new APIInfoEntity(
					greeServerTimeResult.getTime());
			getUserSyncDeviceParam.uid = uid;
			getUserSyncDeviceParam.token = token;
			getUserSyncDeviceParam.check();
			HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(
					context);
			
			GetUserSyncDeviceResultEntity getUserSyncDeviceResult = httpPostStringParamAccessor
					.execute(
							ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit
									.getRestApiHost(), "/App/GetUserDev"),
							JSON.toJSONString(getUserSyncDeviceParam),
							GetUserSyncDeviceResultEntity.class);
			// The returned devs list is the reference both loops below compare against; a null
			// result or an r other than 200 ends the sync with nothing uploaded.
			if (getUserSyncDeviceResult == null
					|| getUserSyncDeviceResult.r != 200) {
				return;
			}
			List<SyncDeviceEntity> listSyncDevice = new ArrayList<SyncDeviceEntity>();
			// The shared lists are copied into new lists so the loops walk the contents as they
			// stood at this point.
			List<ManageDeviceEntity> listMainDevice = new ArrayList<ManageDeviceEntity>();
			listMainDevice.addAll(GreeCommonApplication.allDeviceList);
			List<SubDeviceEntity> listSubDevice = new ArrayList<SubDeviceEntity>();
			listSubDevice.addAll(GreeCommonApplication.allSubDeviceList);
			for (ManageDeviceEntity device : listMainDevice) {
				// 只同步这三种类型的主设备
				if (device.getDeviceType() != 10201
						&& device.getDeviceType() != 10001
						&& device.getDeviceType() != 10301
				) {
					continue;
				}
				boolean isFind = false;
				// 判断服务器上是否已存在
				for (SyncDeviceEntity syncDevice : getUserSyncDeviceResult.devs) {
					// A main device counts as already on the server only when an entry has the
					// same mac and a null or empty pmac; an entry with that mac but a parent mac
					// describes a sub device and does not match.
					if (device.getMac().equals(syncDevice.mac)
							&& ((syncDevice.pmac == null) || "".equals(syncDevice.pmac))) {
						isFind = true;
						break;
					}
				}
				if (isFind) {
					continue;
				}
				// 没找到这个设备，需要添加到待同步列表
				SyncDeviceEntity addDevice = new SyncDeviceEntity();
				addDevice.mac = device.getMac();
				// An empty pmac marks a top-level entry, the same form the main-device check above
				// looks for.
				addDevice.pmac = "";
				addDevice.mid = device.getMid();
				addDevice.name = device.getDeviceName();
				addDevice.brand = device.getBrand();
				addDevice.catalog = device.getCatalog();
				addDevice.key = device.getPublicKey();
				addDevice.vender = "1";
				listSyncDevice.add(addDevice);
			}
			for (SubDeviceEntity device : listSubDevice) {
				boolean isFind = false;
				// 判断服务器上是否已存在
				for (SyncDeviceEntity syncDevice : getUserSyncDeviceResult.devs) {
					// A sub device matches only when both its own mac and its parent mac agree, so
					// the same sub mac listed under another parent is treated as missing.
					if (device.getSubMac().equals(syncDevice.mac)
							&& syncDevice.pmac != null
							&& device.getMac().equals(syncDevice.pmac)) {
						// 子设备要查父设备MAC一起
						isFind = true;
						break;
					}
				}
				if (isFind) {
					continue;
				}
				// 没找到这个设备，需要添加到待同步列表
				SyncDeviceEntity addDevice = new SyncDeviceEntity();
				addDevice.mac = device.getSubMac();
				addDevice.pmac = device.getMac();
				addDevice.mid = device.getMid();
				addDevice.name = device.getSubDeviceName();
				// Brand, catalog and key are taken from the parent main device, so a sub device
				// whose getMainDevice() returns null throws here and the outer catch ends the
				// whole sync.
				addDevice.brand = device.getMainDevice().getBrand();
				addDevice.catalog = device.getMainDevice().getCatalog();
				addDevice.key = device.getMainDevice().getPublicKey();
				addDevice.vender = "1";
				listSyncDevice.add(addDevice);
			}
			// "/App/BindDev" is posted only when at least one device is missing, reusing the same
			// server time and accessor; its response is not examined.
			if(listSyncDevice.size()>0){
				SyncDeviceParamEntity syncDeviceParam = new SyncDeviceParamEntity();
				syncDeviceParam.api = new APIInfoEntity(
						greeServerTimeResult.getTime());
				syncDeviceParam.uid = uid;
				syncDeviceParam.token = token;
				syncDeviceParam.devs = listSyncDevice;
				syncDeviceParam.check();
				httpPostStringParamAccessor
						.execute(
								ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit
										.getRestApiHost(), "/App/BindDev"),
								JSON.toJSONString(syncDeviceParam),
								SyncDeviceResultEntity.class);
			}
		} catch (Exception e) {

		}
	}

}
