/*
 * Manages push-notification registration for devices along two paths. One path posts a device
 * token and a full list of device MACs to a remote push service. The other updates or reads
 * per-terminal push flags through the shared network unit. isQQPush fetches the MAC list the
 * service holds for a token and caches it in mMacList. setQQPush builds on that cache: it adds or
 * removes one MAC, re-posts the whole list, and updates the cache only when the server accepts.
 * registerXgPush and queryRegisteredPushDeviceList do the same network calls without touching the
 * cache.
 */
package com.talveren.smarthome.util;

import android.content.Context;
import android.os.Build;

import cn.com.broadlink.blnetworkunit.TerminalInfo;
import cn.com.broadlink.blnetworkunit.TerminalInfoList;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.HttpBaseResultEntity;
import com.talveren.common.net.BLS1PushAesHttpAccessor;
import com.talveren.common.net.JSONAccessor;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.HeaderParamEntity;
import com.talveren.smarthome.entity.PushRegisterParamEntity;
import com.talveren.smarthome.entity.QueryPushRegisterParamEntity;
import com.talveren.smarthome.entity.S1PushRegisterDeviceListResultEntity;

import java.util.List;
import java.util.Locale;

public class DevicePushUtil extends JSONAccessor {
	private Context mContext;
	/**
	 * Cached MAC list from the last isQQPush call that got code 200 or 201; it stays null before
	 * then, and setQQPush returns false while it is null.
	 */
	private List<String> mMacList;
	/**
	 * Shared by setQQPush and isQQPush; registerXgPush and queryRegisteredPushDeviceList build a
	 * fresh accessor per call instead.
	 */
	private BLS1PushAesHttpAccessor mBLS1PushAesHttpAccessor;

	public DevicePushUtil(Context context) {
		super(context, 2);
		this.mContext = context;
		mBLS1PushAesHttpAccessor = new BLS1PushAesHttpAccessor(context);
	}

	/**
	 * Posts the complete desired MAC list, not a single change. Example: cache [A, B], entity C,
	 * enable true sends [A, B, C]; entity A, enable false sends [B]. Returns true only on server
	 * code 200.
	 */
	public boolean setQQPush(ManageDeviceEntity entity, String registrationID,
			boolean enable) {

		if (entity == null || mMacList == null) {
			return false;
		}

		PushRegisterParamEntity param = new PushRegisterParamEntity();
		param.setDeviceToken(registrationID);
		// The flag is always true; switching a device off is expressed by leaving its MAC out of
		// the posted list.
		param.setEnabled(true);
		param.setMobileType("1");

		// HK and TW are tested before the general Chinese check, so a locale matching both gets
		// "zh_TW"; other locales send the bare language code, e.g. "en".
		if (CommonUtil.isZh_HK(mContext) || CommonUtil.isZh_TW(mContext)) {
			param.setLanguage("zh_TW");
		} else if (CommonUtil.isZh(mContext)) {
			param.setLanguage("zh_CN");
		} else {
			param.setLanguage(Locale.getDefault().getLanguage());
		}

		// The list is copied into the request first, so the cache itself is untouched if the
		// request fails.
		param.getMac().addAll(mMacList);

		// If the MAC is already in the wanted state, neither branch runs and the unchanged list is
		// re-posted.
		if (param.getMac().contains(entity.getMac()) && !enable) {
			param.getMac().remove(entity.getMac());
		} else if (!param.getMac().contains(entity.getMac()) && enable) {
			param.getMac().add(entity.getMac());
		}

		HttpBaseResultEntity result = mBLS1PushAesHttpAccessor.execute(
				CommonUtil.getDistrictUrl("http://%1$s-push.ibroadlink.com/push/register"),
				new HeaderParamEntity(), JSON.toJSONString(param),
				HttpBaseResultEntity.class);

		// The cache is changed only after a 200 reply, so the cache keeps matching what the server
		// last accepted.
		if (result != null && result.getCode() == 200) {

			if (enable) {
				if (!mMacList.contains(entity.getMac())) {
					mMacList.add(entity.getMac());
				}
			} else {
				mMacList.remove(entity.getMac());
			}

			return true;
		}

		return false;

	}

	/**
	 * Sets this terminal's push flag (1 or 0) on the device, naming the terminal as brand and
	 * model joined with no separator; succeeds only when the call returns 0.
	 */
	public boolean setJPush(ManageDeviceEntity entity, boolean enable) {
		return GreeCommonApplication.mBlNetworkUnit.updateTerminalInfo(
				entity.getMac(), entity.getTerminalId(), Build.BRAND
						+ Build.MODEL, enable ? 1 : 0) == 0;
	}

	/**
	 * 判断通过QQ推送是否支持该设备
	 */
	public boolean isQQPush(ManageDeviceEntity entity, String registrationID) {
		QueryPushRegisterParamEntity param = new QueryPushRegisterParamEntity();
		param.setDeviceToken(registrationID);

		// Queries the server for every MAC registered under this token.
		S1PushRegisterDeviceListResultEntity result = mBLS1PushAesHttpAccessor
				.execute(CommonUtil.getDistrictUrl("http://%1$s-push.ibroadlink.com/push/query"),
						new HeaderParamEntity(), JSON.toJSONString(param),
						S1PushRegisterDeviceListResultEntity.class);
		if (result == null) {
			return false;
		}

		// Code 201 is accepted alongside 200, so both refresh the cache.
		if (result.getCode() == 200 || result.getCode() == 201) {

			// Replaces the cache even when the entity's MAC is absent, so a later setQQPush works
			// from this fresh list.
			mMacList = result.getMac();

			for (String mac : mMacList) {
				if (mac.equals(entity.getMac())) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * 判断该设备是否对本终端开启推送
	 */
	public boolean isJPush(ManageDeviceEntity entity) {

		if (entity != null) {
			TerminalInfoList tList = GreeCommonApplication.mBlNetworkUnit
					.getTerminalList(entity.getMac());

			// A null terminal list is treated as push enabled, while a list with no matching
			// terminal id falls through to false.
			if (tList == null) {
				return true;
			}

			if (tList.terminalList != null) {
				for (TerminalInfo tmpTerminalInfo : tList.terminalList) {
					if (tmpTerminalInfo.terminal_id == entity.getTerminalId()) {
						return tmpTerminalInfo.push_enable == 1 ? true : false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Registers the given MAC list as it stands, with the same language rules as setQQPush, and
	 * returns the raw result; no cache is read or written.
	 */
	public HttpBaseResultEntity registerXgPush(String mRegistrationID,
			List<String> mSetPushDeviceMacList) {
		PushRegisterParamEntity param = new PushRegisterParamEntity();
		param.setDeviceToken(mRegistrationID);
		param.setEnabled(true);
		param.setMobileType("1");

		if (CommonUtil.isZh_HK(mContext) || CommonUtil.isZh_TW(mContext)) {
			param.setLanguage("zh_TW");
		} else if (CommonUtil.isZh(mContext)) {
			param.setLanguage("zh_CN");
		} else {
			param.setLanguage(Locale.getDefault().getLanguage());
		}

		param.getMac().addAll(mSetPushDeviceMacList);
		BLS1PushAesHttpAccessor pushAccessor = new BLS1PushAesHttpAccessor(
				mContext);
		return pushAccessor.execute(
				CommonUtil.getDistrictUrl("http://%1$s-push.ibroadlink.com/push/register"),
				new HeaderParamEntity(), JSON.toJSONString(param),
				HttpBaseResultEntity.class);
	}

	/**
	 * Returns the raw query result without updating mMacList.
	 */
	public S1PushRegisterDeviceListResultEntity queryRegisteredPushDeviceList(
			String mRegistrationID) {
		QueryPushRegisterParamEntity param = new QueryPushRegisterParamEntity();
		param.setDeviceToken(mRegistrationID);

		BLS1PushAesHttpAccessor pushAccessor = new BLS1PushAesHttpAccessor(
				mContext);
		return pushAccessor.execute(
				CommonUtil.getDistrictUrl("http://%1$s-push.ibroadlink.com/push/query"),
				new HeaderParamEntity(), JSON.toJSONString(param),
				S1PushRegisterDeviceListResultEntity.class);
	}

}
