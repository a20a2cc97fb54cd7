/*
 * Sends bind requests to devices over the network and stores the key each device returns.
 * bindDevice and reBindDevice start AsyncTasks on a cached thread pool, and mCheckList, keyed by
 * mac, keeps a second request for the same device from starting while one is pending; each task
 * removes its mac in onPostExecute. bindDeviceSync builds the request, encrypts it with a fixed
 * key string, sends it and decrypts the reply. On success a task saves the device through the DAO
 * and uploads it with GreeDeviceSyncApi; a first bind also checks for sub devices and adds the
 * device to the shared device list.
 */
package com.talveren.smarthome.util.device;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.BindDeviceResultEntity;
import com.talveren.common.protocol.entity.BindDeviceUnUserParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * 设备绑定帮助类
 * </p>
 */
public class GreeDeviceBindDeviceUtil {

	/**
	 * A cached pool lets binds for different devices run in parallel instead of queueing behind
	 * one another.
	 */
	private ExecutorService FULL_TASK_EXECUTOR;
	/**
	 * Maps the mac of each device whose task is pending to that device; an entry lives from task
	 * start until that task's onPostExecute.
	 */
	private HashMap<String, ManageDeviceEntity> mCheckList = new HashMap<String, ManageDeviceEntity>();
	private Context mContext;
	private QuerySubDeviceUtil mSubDeviceQueryUnit;
	private ManageDeviceDao mDeviceDao;

	public GreeDeviceBindDeviceUtil(Context context, QuerySubDeviceUtil subDeviceQueryUnit, DatabaseHelper helper) {
		mContext = context;
		mSubDeviceQueryUnit = subDeviceQueryUnit;
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
		try {
			mDeviceDao = new ManageDeviceDao(helper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void bindDevice(ManageDeviceEntity manageDevice) {
		// Bind and rebind share these mac keys, so a request is ignored while either kind of task
		// for the same mac is still pending.
		if(!mCheckList.containsKey(manageDevice.getMac())){
			mCheckList.put(manageDevice.getMac(), manageDevice);
			BindDeviceTask task = new BindDeviceTask();
			// From API level 11 the task runs on this class's own pool; older platforms use plain
			// execute.
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(FULL_TASK_EXECUTOR, manageDevice);
			} else {
				task.execute(manageDevice);
			}
		}
	}

	public void reBindDevice(ManageDeviceEntity manageDevice) {
		if(!mCheckList.containsKey(manageDevice.getMac())){
			mCheckList.put(manageDevice.getMac(), manageDevice);
			ReBindDeviceTask task = new ReBindDeviceTask();
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(FULL_TASK_EXECUTOR, manageDevice);
			} else {
				task.execute(manageDevice);
			}
		}
	}

	/**
	 * Blocks the calling thread for the network round trip and returns null when there is no
	 * reply, the reply has no pack, or decrypting or parsing it fails. It reads the user id and
	 * cid from GreeCommonApplication.mUserInfoUnit, so a user must be set.
	 */
	public static BindDeviceResultEntity bindDeviceSync(ManageDeviceEntity device) {
		BindDeviceResultEntity bindDeviceResult = null;
		BindDeviceUnUserParamEntity bindDeviceUnUserParam = new BindDeviceUnUserParamEntity();
		bindDeviceUnUserParam.setMac(device.getMac());

		PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
		// The outer packet carries i set to 1, the user's uid and cid, and the device's cid as
		// tcid; only the mac goes inside the encrypted pack.
		packInfoParam.setI(1);
		packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
		packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
		packInfoParam.setTcid(device.getCid());

		// 绑定请求使用通用密钥加密
		packInfoParam.setPack(DecryptUtil.Encrypt(
				JSON.toJSONString(bindDeviceUnUserParam),
				"YOUR_GENERIC_KEY"));

		PackInfoResultEntity packInfoResult = GreeCommonApplication.mGreeNetWorkUtil.sendData(
				device.getMac(), device.getSvr(), packInfoParam,
				PackInfoResultEntity.class);
		if (packInfoResult != null && packInfoResult.getPack() != null) {
			try {
				// The reply is decrypted with the same fixed key string used to encrypt the
				// request.
				String bindInfo = DecryptUtil.Decrypt(packInfoResult.getPack(),
						"YOUR_GENERIC_KEY");
				bindDeviceResult = JSON.parseObject(bindInfo,
						BindDeviceResultEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bindDeviceResult;
	}

	/**
	 * Rebinds a known device and saves and uploads it only when the device returns a key different
	 * from the one stored; it does not check sub devices or touch the shared device list.
	 */
	class ReBindDeviceTask extends
			AsyncTask<ManageDeviceEntity, Void, BindDeviceResultEntity> {
		ManageDeviceEntity manageDevice = new ManageDeviceEntity();

		@Override
		protected BindDeviceResultEntity doInBackground(
				ManageDeviceEntity... params) {
			// The device is stored in the field here so onPostExecute, which runs later on the UI
			// thread, can clear its mac and update it.
			manageDevice = params[0];
			BindDeviceResultEntity bindDeviceResult = new BindDeviceResultEntity();

			return bindDeviceSync(manageDevice);
		}

		@Override
		protected void onPostExecute(BindDeviceResultEntity result) {
			super.onPostExecute(result);
			// The mac is cleared before the result is checked, so a failed attempt also lets a
			// later request for the same device through.
			mCheckList.remove(manageDevice.getMac());
			// The reply must name the same mac and carry a different key; an unchanged key leaves
			// nothing to save or upload.
			if (result != null && result.getKey() != null && result.getMac().equals(manageDevice.getMac()) && !result.getKey().equals(manageDevice.getPublicKey())) {
				manageDevice.setPublicKey(result.getKey());
				try {
					mDeviceDao.createOrUpdate(manageDevice);
				} catch (SQLException e) {
					e.printStackTrace();
				}	
				// 同步到服务器
				GreeDeviceSyncApi.uploadDevice(mContext, manageDevice);
			}

		}
	}

	class BindDeviceTask extends
			AsyncTask<ManageDeviceEntity, Void, BindDeviceResultEntity> {
		ManageDeviceEntity manageDevice = new ManageDeviceEntity();

		@Override
		protected BindDeviceResultEntity doInBackground(
				ManageDeviceEntity... params) {
			manageDevice = params[0];

			return bindDeviceSync(manageDevice);
		}

		@Override
		protected void onPostExecute(BindDeviceResultEntity result) {
			super.onPostExecute(result);
			mCheckList.remove(manageDevice.getMac());
			// Unlike a rebind, any non-null key for this mac is accepted, even one equal to the
			// stored key.
			if (result != null && result.getKey() != null && result.getMac().equals(manageDevice.getMac())) {
				manageDevice.setPublicKey(result.getKey());
				// The sub device query runs with the new key already set on the device.
				mSubDeviceQueryUnit.checkSubDevice(manageDevice);
				try {
					mDeviceDao.createOrUpdate(manageDevice);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// 同步到服务器
				GreeDeviceSyncApi.uploadDevice(mContext, manageDevice);
				// The device is added to the shared list each time a bind succeeds, without
				// looking for an existing entry with the same mac.
				GreeCommonApplication.allDeviceList.add(manageDevice);
			}

		}
	}
}
