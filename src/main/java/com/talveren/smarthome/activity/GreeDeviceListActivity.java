/*
 * Shows stored managed devices and sub-devices in one list so the user can pick the device for a
 * timer, then hands the choice back to the calling screen as an activity result. The item click
 * handler keeps mMainMac, mSelectDeviceList and mDeviceType consistent, and the adapter reads the
 * same state through checkDeviceSelect to draw the selection marks. On save, device type 20002
 * returns at once. Any other type first runs QueryDeviceTimerTask to read the device clock, and if
 * it is far from the phone's clock the user may sync it through setDevicePhoneTime before the
 * result is returned.
 */
package com.talveren.smarthome.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GreeDeviceListActivity extends TitleActivity {
	private TextView mHintView;

	private ListView mDeviceListView;

	/**
	 * MAC of the device that owns the current selection, null when nothing is selected; it arrives
	 * from the caller and goes back to it under the "INTENT_ACTION" key.
	 */
	private String mMainMac;

	/**
	 * Holds ManageDevice and SubDevice objects together, managed devices first; the click handler,
	 * checkDeviceSelect and the adapter all branch on instanceof to tell them apart.
	 */
	private List<Object> mDeviceList = new ArrayList<Object>();

	private DeviceListAdapter mDeviceListAdapter;

	/**
	 * Holds managed-device MACs or sub-device sub-MACs; onCreate replaces this list with the
	 * caller's "INTENT_LIST" extra.
	 */
	private ArrayList<String> mSelectDeviceList = new ArrayList<String>();

	/**
	 * Stays 0 until a tap selects something: 20049 for a sub-device, otherwise the managed
	 * device's own type. A selection passed in by the caller therefore leaves it at 0, so saving
	 * it unchanged goes through the clock query.
	 */
	private int mDeviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_device_layout);
		setTitle(R.string.select_device);
		setBackVisible();

		mMainMac = getIntent().getStringExtra("INTENT_ACTION");

		mSelectDeviceList = getIntent().getStringArrayListExtra("INTENT_LIST");

		findView();
		setListener();
		queryDeviceList();

		// The adapter wraps the same list object that queryDeviceList filled, so it shows those
		// rows without copying them.
		mDeviceListAdapter = new DeviceListAdapter(this, mDeviceList);
		mDeviceListView.setAdapter(mDeviceListAdapter);

	}

	private void findView() {
		mHintView = (TextView) findViewById(R.id.hint_view);
		mDeviceListView = (ListView) findViewById(R.id.device_listview);

		mHintView.setText(R.string.select_device_add_to_timer);
	}

	private void setListener() {

		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// A non-negative index means the tapped row is already selected, and the tap
				// removes it.
				int position = checkDeviceSelect(mDeviceList.get(arg2));
				if (position == -1) {
					if (mDeviceList.get(arg2) instanceof SubDevice) {
						SubDevice subDevice = (SubDevice) mDeviceList.get(arg2);
						// A sub-device may be chosen only when nothing else is selected; it then
						// sets mMainMac to its parent MAC and stores its own sub-MAC.
						if (mSelectDeviceList.size() == 0) {
							mMainMac = subDevice.getMac();
							mSelectDeviceList.add(subDevice.getSubMac());
							mDeviceType = 20049;
						} else
							CommonUnit.toastShow(GreeDeviceListActivity.this, R.string.only_select_device);
					} else {
						ManageDevice manageDevice = (ManageDevice) mDeviceList.get(arg2);
						// A managed device is refused while another main MAC is chosen or a
						// sub-device selection is active. For example, with mMainMac "A", tapping
						// device "B" shows the toast and leaves the selection as it was.
						if (mMainMac != null && (!manageDevice.getMac().equals(mMainMac) || mDeviceType == 20049))
							CommonUnit.toastShow(GreeDeviceListActivity.this, R.string.only_select_device);
						else {
							mMainMac = manageDevice.getMac();
							mSelectDeviceList.add(manageDevice.getMac());
							mDeviceType = manageDevice.getDeviceType();
						}
					}
				} else {
					mSelectDeviceList.remove(position);
				}

				// Clearing mMainMac after the last deselect lets the next tap pick any device, and
				// it makes save do nothing.
				if (mSelectDeviceList.isEmpty())
					mMainMac = null;

				mDeviceListAdapter.notifyDataSetChanged();
			}
		});

		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mMainMac == null || mSelectDeviceList.isEmpty())
					return;
				if (mDeviceType == 20002)
					selectDeviceSuccess();
				else {
					new QueryDeviceTimerTask().execute();

				}
			}
		});
	}

	/**
	 * Reads the main device's clock over the network and, from the reply, either returns the
	 * selection or offers to sync the clock first.
	 */
	class QueryDeviceTimerTask extends AsyncTask<Void, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private ManageDevice mainDevice;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeDeviceListActivity.this);
			myProgressDialog.setMessage(R.string.query_time);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(Void... params) {
			try {

				// The loop keeps the last entry whose MAC matches. If none matches, mainDevice
				// stays null, the task returns null, and onPostExecute shows the error toast.
				for (ManageDevice manageDevice : GreeApplaction.allDeviceList) {
					if (manageDevice.getMac().equals(mMainMac)) {
						mainDevice = manageDevice;
					}
				}

				if (mainDevice != null) {

					QueryDeviceStateParam param = new QueryDeviceStateParam();
					param.setMac(mainDevice.getMac());
					param.getCols().add(GreeAcFieldInfo.deviceTime);
					// The request is the JSON form of the query, encrypted with the device's
					// public key. It is sent with i set to 0, and the reply's own i later picks
					// the key used to decrypt it.
					String pack = DecryptUnit.Encrypt(JSON.toJSONString(param), mainDevice.getPublicKey());
					PackInfoParam packInfoParam = new PackInfoParam();
					packInfoParam.setPack(pack);
					packInfoParam.setI(0);
					packInfoParam.setTcid(mainDevice.getCid());
					packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
					packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
					return GreeApplaction.mGreeNetWorkUint.sendData(mainDevice.getMac(), mainDevice.getSvr(), packInfoParam,
							PackInfoResult.class);
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				// A missing reply, a reply with an empty pack, and any exception in doInBackground
				// that led to null all end in the same error toast.
				if (result == null || TextUtils.isEmpty(result.getPack())) {
					CommonUnit.toastShow(GreeDeviceListActivity.this, R.string.err_query_time_preset);
					return;
				}
				String data = null;
				// A reply with i equal to 0 is decrypted with the device's key; any other value
				// uses the fixed common key.
				if (result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), mainDevice.getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "COMMON_KEY_PLACEHOLDER");
				}

				if (data == null)
					return;
				@SuppressWarnings("unchecked")
				QueryDeviceStateResult<String> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);

				if (stateResult == null)
					return;
				// The first dat element is the value of the deviceTime column that was requested.
				// It must match "yyyy-MM-dd HH:mm:ss", and a parse failure falls to the catch
				// below and its error toast.
				String time = stateResult.getDat().get(0);
				LogUnit.i("device time", time + "");

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date sd = df.parse(time);
				// offer to sync when the device clock is more than three minutes off
				if (Math.abs(sd.getTime() - System.currentTimeMillis()) > 180000L) {
					// Example: device 10:00:00 against phone 10:05:00 gives 300000 ms, which is
					// above 180000, so the alert appears. Button 0 syncs the clock, and the other
					// button returns the selection unchanged.
					BLAlert.showAlert(GreeDeviceListActivity.this, getString(R.string.hint),
							getString(R.string.device_time_diff_hint, time), getString(R.string.synchro),
							getString(R.string.not_synchro), new BLAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									if (whichButton == 0) {
										setDevicePhoneTime();
									} else {
										selectDeviceSuccess();
									}
								}
							});
				} else
					selectDeviceSuccess();
			} catch (Exception e) {
				e.printStackTrace();
				CommonUnit.toastShow(GreeDeviceListActivity.this, R.string.err_query_time_preset);
			}
		}
	}

	/**
	 * Writes the phone's current local time, in the same format the query parses, into the
	 * device's deviceTime field. The selection is returned only on success; the empty fail
	 * callback leaves the screen open so save can be tried again.
	 */
	private void setDevicePhoneTime() {
		try {
			ManageDevice mainDevice = new ManageDevice();
			for (ManageDevice manageDevice : GreeApplaction.allDeviceList) {
				if (manageDevice.getMac().equals(mMainMac)) {
					mainDevice = manageDevice;
					break;
				}
			}

			if (mainDevice == null)
				return;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String phoneTime = df.format(new Date(System.currentTimeMillis()));

			DeviceControlParam<String> param = new DeviceControlParam<String>();
			param.setSub(mainDevice.getMac());
			param.getOpt().add(GreeAcFieldInfo.deviceTime);
			param.getP().add(phoneTime);

			GreeNewProtocolPackControlUnit controlUnit = new GreeNewProtocolPackControlUnit(this);
			controlUnit.accesserDialog(mainDevice, getString(R.string.synchroing), param, null,
					new GreeNewProtocolPackControlUnit.ControlLister() {

				@Override
				public <T> void success(T t) {
					CommonUnit.toastShow(GreeDeviceListActivity.this, R.string.synchro_success);
					selectDeviceSuccess();
				}

				@Override
				public void fail() {

				}
			});
		} catch (Exception e) {
		}

	}

	/**
	 * Sends back the MAC and the list under the same keys onCreate read, then closes the screen
	 * through back().
	 */
	private void selectDeviceSuccess() {
		Intent intent = new Intent();
		intent.putExtra("INTENT_ACTION", mMainMac);
		intent.putStringArrayListExtra("INTENT_LIST", mSelectDeviceList);
		setResult(RESULT_OK, intent);
		back();
	}

	/**
	 * Managed devices from queryGreeTimerDeviceList are added before all sub-devices. On
	 * SQLException the error is printed and the list keeps whatever was added before the failure.
	 */
	private void queryDeviceList() {
		mDeviceList.clear();
		try {

			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			mDeviceList.addAll(manageDeviceDao.queryGreeTimerDeviceList());

			SubDeviceDao subDeviceDao = new SubDeviceDao(getHelper());
			mDeviceList.addAll(subDeviceDao.queryAllSubDevice());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the index in mSelectDeviceList, or -1 if absent. A sub-device matches only when its
	 * sub-MAC is listed and its parent MAC equals mMainMac; a managed device matches on its MAC
	 * alone.
	 */
	private int checkDeviceSelect(Object device) {
		for (int i = 0; i < mSelectDeviceList.size(); i++) {
			if (device instanceof SubDevice) {
				if (mSelectDeviceList.get(i).equals(((SubDevice) device).getSubMac())
						&& ((SubDevice) device).getMac().equals(mMainMac)) {
					return i;
				}
			} else if (device instanceof ManageDevice) {
				if (mSelectDeviceList.get(i).equals(((ManageDevice) device).getMac()))
					return i;
			}
		}
		return -1;
	}

	private class DeviceListAdapter extends ArrayAdapter<Object> {
		private LayoutInflater mInflater;

		private FinalBitmap mBitmapUtils;

		public DeviceListAdapter(Context context, List<Object> objects) {
			// The layout id is 0 because getView inflates and binds its own row layout.
			super(context, 0, 0, objects);
			mInflater = LayoutInflater.from(context);
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.unbind_device_layout, null);
				viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
				viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
				viewHolder.selectView = (ImageView) convertView.findViewById(R.id.btn_select);
				viewHolder.itemLyaout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String icon;
			if (getItem(position) instanceof ManageDevice) {
				ManageDevice manageDevice = (ManageDevice) getItem(position);
				icon = manageDevice.getIcon();
				viewHolder.deviceName.setText(manageDevice.getDeviceName());
			} else {
				SubDevice subDevice = (SubDevice) getItem(position);
				icon = subDevice.getIcon();
				viewHolder.deviceName.setText(subDevice.getSubDeviceName());
			}

			// FinalBitmap loads the icon file named by the device under DEVICE_ICON_PATH.
			mBitmapUtils.display(viewHolder.deviceIcon, Settings.DEVICE_ICON_PATH + File.separator + icon);

			// Both branches set the mark and the background, so a recycled row never keeps another
			// row's selected look.
			if (checkDeviceSelect(getItem(position)) != -1) {
				viewHolder.selectView.setVisibility(View.VISIBLE);
				viewHolder.itemLyaout.setBackgroundResource(R.drawable.list_item_white_selector);
			} else {
				viewHolder.selectView.setVisibility(View.GONE);
				viewHolder.itemLyaout.setBackgroundResource(R.drawable.list_item_gray_selector);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView deviceIcon;
			TextView deviceName;
			ImageView selectView;
			RelativeLayout itemLyaout;
		}
	}
}
