/*
 * Binds a device to the signed-in user by sending an encrypted pack containing its MAC through the
 * app's network unit, then decrypting the reply into a BindDeviceResult. bindDevice and
 * reBindDevice skip any MAC already in flight, run bindDeviceSync in the background, and handle
 * the result on the main thread in onPostExecute. A first bind stores the returned key, saves and
 * uploads the device, starts a sub-device query and appends the device to the global list. A
 * rebind saves and uploads only when the returned key differs from the stored one.
 */
package com.talveren.smarthome.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.GreeDeviceSyncUnit;
import com.talveren.smarthome.net.data.BindDeviceResult;
import com.talveren.smarthome.net.data.BindDeviceUnUserParam;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GreeDeviceBindDeviceUnit {
	
	/**
	 * Holds the MACs whose bind or rebind is pending. An entry is added before its task starts and
	 * removed when the task finishes, whatever the result. Both methods share this map, so a
	 * pending bind also blocks a rebind of the same MAC.
	 */
	private HashMap<String, ManageDevice> mCheckList = new HashMap<String, ManageDevice>();
	
	private Context mContext;
	private SubDeviceQueryUnit mSubDeviceQueryUnit;
	
	private ManageDeviceDao mDeviceDao;
	
	/**
	 * Used with executeOnExecutor so that several bind tasks can run at once instead of queuing on
	 * AsyncTask's default serial executor.
	 */
	private ExecutorService FULL_TASK_EXECUTOR;
	
	public GreeDeviceBindDeviceUnit(Context context, SubDeviceQueryUnit subDeviceQueryUnit, DatabaseHelper databaseHelper){
		this.mContext = context;
		this.mSubDeviceQueryUnit = subDeviceQueryUnit;
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
		// If the DAO cannot be created, the exception is printed and construction still completes.
		try {
			mDeviceDao = new ManageDeviceDao(databaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void bindDevice(ManageDevice manageDevice) {
		if (!mCheckList.containsKey(manageDevice.getMac())) {
			this.mCheckList.put(manageDevice.getMac(), manageDevice);
			BindDeviceTask bindDeviceTask = new BindDeviceTask();
			// executeOnExecutor exists only from API 11, so older platforms use plain execute.
			if (Build.VERSION.SDK_INT >= 11) {
				bindDeviceTask.executeOnExecutor(FULL_TASK_EXECUTOR, manageDevice);
			} else {
				bindDeviceTask.execute(manageDevice);
			}
		}
	}
	
	public void reBindDevice(ManageDevice manageDevice) {
		if (!mCheckList.containsKey(manageDevice.getMac())) {
			this.mCheckList.put(manageDevice.getMac(), manageDevice);
			ReBindDeviceTask reBindDeviceTask = new ReBindDeviceTask();
			if (Build.VERSION.SDK_INT >= 11) {
				reBindDeviceTask.executeOnExecutor(FULL_TASK_EXECUTOR, manageDevice);
			} else {
				reBindDeviceTask.execute(manageDevice);
			}
		}	
	}
	
	class BindDeviceTask extends AsyncTask<ManageDevice, Void, BindDeviceResult> {
		
		ManageDevice manageDevice;
		
		@Override
		protected BindDeviceResult doInBackground(ManageDevice... params) {
			// Kept so that onPostExecute, which receives only the result, knows which MAC to
			// release and update.
			this.manageDevice = params[0];
			return bindDeviceSync(manageDevice);
		}

		@Override
		protected void onPostExecute(BindDeviceResult result) {
			super.onPostExecute(result);
			
			// The MAC is released before the null check, so a failed bind can be retried by
			// calling again.
			mCheckList.remove(manageDevice.getMac());
			
			if (result == null) {
				return;
			}
			// A reply without a key is treated like a failure, except that the MAC has already
			// been released.
			if (result.getKey() != null) {	
				mSubDeviceQueryUnit.checkSubDevice(manageDevice);
				LogUnit.i("bind device success", manageDevice.getMac()+"");
				manageDevice.setPublicKey(result.getKey());
				try {
					mDeviceDao.createOrUpdate(manageDevice);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				GreeDeviceSyncUnit.uploadDevice(mContext, manageDevice);
				
				GreeApplaction.allDeviceList.add(manageDevice);						
			}
		}
		
	}

	
	class ReBindDeviceTask extends AsyncTask<ManageDevice, Void, BindDeviceResult> {

		ManageDevice manageDevice;
		
		@Override
		protected BindDeviceResult doInBackground(ManageDevice... params) {
			this.manageDevice = params[0];
			return bindDeviceSync(manageDevice);
		}

		@Override
		protected void onPostExecute(BindDeviceResult result) {
			super.onPostExecute(result);
			
			mCheckList.remove(manageDevice.getMac());
			
			if (result == null) {
				return;
			}
			if (result.getKey() != null) {
				// Only a changed key triggers the save and upload; an unchanged key leaves storage
				// and server untouched.
				if (!manageDevice.getPublicKey().equals(result.getKey())) {
					manageDevice.setPublicKey(result.getKey());
					try {
						mDeviceDao.createOrUpdate(manageDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					
					GreeDeviceSyncUnit.uploadDevice(mContext, manageDevice);
				}
			}
		}
		
	}
	
	/**
	 * Does network and decryption work on the calling thread. It returns null when there is no
	 * reply, when the reply has no pack, or when decryption or parsing throws.
	 */
	public static BindDeviceResult bindDeviceSync(ManageDevice manageDevice) {
		BindDeviceResult bindDeviceResult = null;
		
		BindDeviceUnUserParam bindDeviceUnUserParam = new BindDeviceUnUserParam();
		bindDeviceUnUserParam.setMac(manageDevice.getMac());
		
		
		PackInfoParam packInfoParam = new PackInfoParam();
		packInfoParam.setI(1);
		// The user id and cid come from the global user info, and the target cid comes from the
		// device.
		packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
		packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
		packInfoParam.setTcid(manageDevice.getCid());
		
		LogUnit.e("bind info", JSON.toJSONString(bindDeviceUnUserParam)+"");
		// The payload holds only the MAC and is encrypted with the same constant key that decrypts
		// the reply below.
		packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(bindDeviceUnUserParam), "FIXED_KEY_PLACEHOLDER"));
		
		PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(manageDevice.getMac(), manageDevice.getSvr(), packInfoParam, PackInfoResult.class);
		if (packInfoResult != null && packInfoResult.getPack() != null) {
			try {
				String bindInfo = DecryptUnit.Decrypt(packInfoResult.getPack(), "FIXED_KEY_PLACEHOLDER");
				bindDeviceResult = JSON.parseObject(bindInfo, BindDeviceResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		return bindDeviceResult;
	}

}
