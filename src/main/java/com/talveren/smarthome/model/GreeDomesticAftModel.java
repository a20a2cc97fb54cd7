/*
 * Three AsyncTasks, each fetching one group of air conditioner fields for a managed device and
 * then opening the matching screen: power usage, swing settings, or air quality readings. Each
 * shows a querying dialog on the main thread. In the background it builds a query for its columns,
 * encrypts it with the device key, adds the signed-in user's ids, and sends it to the device MAC
 * through its server. On success the values are stored in the device's ac info before the activity
 * starts. A null result shows a network error toast instead. The device entity comes as the
 * execute argument and is kept in a field so onPostExecute can update it.
 */
package com.talveren.smarthome.model;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.BinaryResultEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.ac.GreeDomesticAftPMActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAftPowerActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAftSweepActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.view.MyProgressDialog;

public class GreeDomesticAftModel {
	/**
	 * 跳转到耗电量界面
	 */
	public static class ToPowerActivityTask extends AsyncTask<ManageDeviceEntity, Void, BinaryResultEntity> {
		/**
		 * Set in doInBackground from the execute argument and read in onPostExecute.
		 */
		ManageDeviceEntity manageDeviceEntity;
		/* 请求网络进度框 */
		private MyProgressDialog myProgressDialog;
		Context mContext;

		public ToPowerActivityTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}

		@Override
		protected BinaryResultEntity doInBackground(ManageDeviceEntity... params) {
			// Only the first argument is used.
			manageDeviceEntity = params[0];

			QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
			queryStateParam.setMac(manageDeviceEntity.getMac());
			// Requests the hourly, daily and monthly power data columns.
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcDatHor);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcDatDte);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcDatMth);
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), manageDeviceEntity.getPublicKey());
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			// i is set to 0, the target cid comes from the device, and uid and cid come from the
			// signed-in user.
			packInfoParam.setI(0);
			packInfoParam.setTcid(manageDeviceEntity.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			// Passes a null result type, and the reply is taken as a BinaryResultEntity whose
			// hourdata, daydata and monthdata fields are read directly.
			return GreeApplaction.mGreeNetWorkUtil.sendData(manageDeviceEntity.getMac(), manageDeviceEntity.getSvr(), packInfoParam, null);
		}

		@Override
		protected void onPostExecute(BinaryResultEntity result) {
			super.onPostExecute(result);
			// Dismissed on both success and failure.
			myProgressDialog.dismiss();
			if (result != null) {
				LogUtil.v("lzj", result.toString());
				// The ac info object is changed in place and then set back on the entity before
				// the power screen opens.
				manageDeviceEntity.getGreeAcInfo().setElcDatHor(result.hourdata);
				manageDeviceEntity.getGreeAcInfo().setElcDatDte(result.daydata);
				manageDeviceEntity.getGreeAcInfo().setElcDatMth(result.monthdata);
				manageDeviceEntity.setGreeAcInfo(manageDeviceEntity.getGreeAcInfo());
				CommonUtil.toActivity(mContext, GreeDomesticAftPowerActivity.class);
			} else {
				CommonUtil.toastShow(mContext, R.string.err_network);
			}
		}
	}

	/**
	 * 跳转到扫风界面
	 */
	public static class ToSweepActivityTask extends AsyncTask<ManageDeviceEntity, Void, QueryDeviceStateResultEntity> {
		ManageDeviceEntity manageDeviceEntity;
		/* 请求网络进度框 */
		private MyProgressDialog myProgressDialog;
		Context mContext;

		public ToSweepActivityTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}

		@Override
		protected QueryDeviceStateResultEntity doInBackground(ManageDeviceEntity... params) {
			manageDeviceEntity = params[0];

			QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
			queryStateParam.setMac(manageDeviceEntity.getMac());
			// Requests the up-down and left-right swing columns plus the fan port and the three
			// DnP swing columns.
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwUpDn);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwingLfRig);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.UDFanPort);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.DnPUDSwing);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.DnPRLRSwing);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.DnPLLRSwing);
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), manageDeviceEntity.getPublicKey());
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(manageDeviceEntity.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			PackInfoResultEntity result = GreeApplaction.mGreeNetWorkUtil.sendData(manageDeviceEntity.getMac(), manageDeviceEntity.getSvr(), packInfoParam, PackInfoResultEntity.class);
			// A reply whose i is 0 is decrypted with the device key; any other i uses a fixed key
			// string. A null reply or null decrypt makes the task return null, which shows the
			// network error toast.
			if (result != null) {
				String data;
				if (result.getI() == 0) {
					data = DecryptUtil.Decrypt(result.getPack(), manageDeviceEntity.getPublicKey());
				} else
					data = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_DEVICE_KEY");
				if (data != null) {
					return JSON.parseObject(data, QueryDeviceStateResultEntity.class);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryDeviceStateResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result != null) {
				// parseDataToAcInfo merges the returned column names and values into the existing
				// ac info.
				manageDeviceEntity.setGreeAcInfo(GreeAcFieldInfoEntity.parseDataToAcInfo(result.getCols(), result.getDat(), manageDeviceEntity.getGreeAcInfo()));
				CommonUtil.toActivity(mContext, GreeDomesticAftSweepActivity.class);
			} else {
				CommonUtil.toastShow(mContext, R.string.err_network);
			}
		}
	}

	/**
	 * 跳转到PM2.5界面
	 */
	public static class ToPMActivityTask extends AsyncTask<ManageDeviceEntity, Void, QueryDeviceStateResultEntity> {
		ManageDeviceEntity manageDeviceEntity;
		/* 请求网络进度框 */
		private MyProgressDialog myProgressDialog;
		Context mContext;

		public ToPMActivityTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}

		@Override
		protected QueryDeviceStateResultEntity doInBackground(ManageDeviceEntity... params) {
			manageDeviceEntity = params[0];

			QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
			queryStateParam.setMac(manageDeviceEntity.getMac());
			// Requests the health, PM2.5, air quality, humidity, temperature and wind columns.
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.Health);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.PM2P5);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.AirQ);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.HumSen);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.TemSen);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.Wind);
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), manageDeviceEntity.getPublicKey());
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(manageDeviceEntity.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			PackInfoResultEntity result = GreeApplaction.mGreeNetWorkUtil.sendData(manageDeviceEntity.getMac(), manageDeviceEntity.getSvr(), packInfoParam, PackInfoResultEntity.class);
			// Same key choice and null handling as the sweep task.
			if (result != null) {
				String data;
				if (result.getI() == 0) {
					data = DecryptUtil.Decrypt(result.getPack(), manageDeviceEntity.getPublicKey());
				} else
					data = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_DEVICE_KEY");
				if (data != null) {
					return JSON.parseObject(data, QueryDeviceStateResultEntity.class);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryDeviceStateResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result != null) {
				// Same merge into the existing ac info as the sweep task.
				manageDeviceEntity.setGreeAcInfo(GreeAcFieldInfoEntity.parseDataToAcInfo(result.getCols(), result.getDat(), manageDeviceEntity.getGreeAcInfo()));
				CommonUtil.toActivity(mContext, GreeDomesticAftPMActivity.class);
			} else {
				CommonUtil.toastShow(mContext, R.string.err_network);
			}
		}
	}

}
