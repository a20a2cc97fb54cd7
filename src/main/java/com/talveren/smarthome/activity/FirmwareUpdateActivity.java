/*
 * Shows a device's current firmware version and the latest version the server offers, and lets the
 * user start an update. On creation it asks the device for its version field through
 * GreeNewProtocolPackControlUnit and shows it. It then passes the part before "+" to
 * GetVersionListTask, which fills mVersionList for VersionAdapter to draw. Tapping a row asks for
 * confirmation. UpdateAsyncTask then sends an encrypted update command carrying that row's URL and
 * polls the device until it reports a version again. mControlDevice supplies the mac, keys, cid
 * and server for every request.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeErrCode;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.data.ApiUrls;
import com.talveren.smarthome.net.data.GreeDeviceUpdateParam;
import com.talveren.smarthome.net.data.GreeFirmwareVersionResult;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class FirmwareUpdateActivity extends TitleActivity {

	/**
	 * Read once from the intent. Every device query and the update command take the mac, public
	 * key, cid and server from it, so it must be set before queeyDomesticAcVersion runs.
	 */
	private ManageDevice mControlDevice;
	private TextView mLcalVersion;
	private ListView mRemoteListView;

	/**
	 * Backs VersionAdapter. GetVersionListTask clears it before adding its single result, so it
	 * holds zero or one entry.
	 */
	private List<GreeFirmwareVersionResult> mVersionList = new ArrayList<GreeFirmwareVersionResult>();
	private VersionAdapter mVersionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_update_layout);
		setTitle(R.string.firmware_update);
		setBackVisible();

		// The advance button forwards this same object under the same key.
		mControlDevice = (ManageDevice) getIntent().getSerializableExtra(
				"INTENT_DEVICE");

		findView();
		setListener();

		mVersionAdapter = new VersionAdapter();
		mRemoteListView.setAdapter(mVersionAdapter);

		// Runs after the adapter is attached, so a later GetVersionListTask result can notify it.
		queeyDomesticAcVersion();
	}

	private void findView() {
		mLcalVersion = (TextView) findViewById(R.id.firmware_version);
		mRemoteListView = (ListView) findViewById(R.id.version_listview);
	}

	private void setListener() {
		setRightButtonOnClick(R.string.advance, new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				Intent intent = new Intent();
				intent.setClass(FirmwareUpdateActivity.this,
						FirmwareHighUpdateActivity.class);
				intent.putExtra("INTENT_DEVICE", mControlDevice);
				startActivity(intent);
			}
		});

		mRemoteListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter maps each row to the list entry at the same index, so
						// position selects the firmware URL directly.
						updateHint(mVersionList.get(position).getUrl());
					}
				});
	}

	private void updateHint(final String url) {
		// Only button index 0 starts the update; any other choice just closes the alert.
		BLAlert.showAlert(this, R.string.confim_udpate,
				new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						if (whichButton == 0) {
							new UpdateAsyncTask().execute(url);
						}
					}
				});
	}

	/**
	 * Asks for the version column only. The reply carries parallel cols and dat lists, so the
	 * value is found at the index where that column name appears.
	 */
	private void queeyDomesticAcVersion() {
		GreeNewProtocolPackControlUnit greeControlUnit = new GreeNewProtocolPackControlUnit(
				this);
		QueryDeviceStateParam stateParam = new QueryDeviceStateParam();
		stateParam.setMac(mControlDevice.getMac());
		stateParam.getCols().add(GreeAcFieldInfo.deviceVersion);
		greeControlUnit.accesserDialog(mControlDevice, stateParam,
				QueryDeviceStateResult.class,
				new GreeNewProtocolPackControlUnit.ControlLister() {
					@Override
					public <T> void success(T result) {
						try {
							QueryDeviceStateResult<?> tDeviceStateResult = (QueryDeviceStateResult<?>) result;
							if (tDeviceStateResult != null) {

								for (int i = 0; i < tDeviceStateResult.getCols()
										.size(); i++) {
									if (tDeviceStateResult.getCols().get(i)
											.equals(GreeAcFieldInfo.deviceVersion)) {
										// Example: for "X+V1.2.3", firmwareCode is "X". The shown
										// text runs from after "V" to the last ".", giving "1.2",
										// and "X" goes to the server lookup.
										String hid = String
												.valueOf(tDeviceStateResult
														.getDat().get(i));
										if (hid.indexOf("+") != -1) {
											String firmwareCode = hid.substring(
													0, hid.indexOf("+"));
											// substring throws when "V" or "." is missing or out
											// of order. The shown version then stays unchanged,
											// but the lookup below still runs.
											try {
											initView(hid.substring(
													hid.indexOf("V") + 1,
													hid.lastIndexOf(".")));
											} catch (Exception e) {
											}
											new GetVersionListTask().execute(firmwareCode);
										} else {
											// A value without "+" is shown as it is, and no
											// latest-version lookup is made.
											initView(hid);
										}
									}
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void fail() {
					}
				});
	}

	private void initView(String version) {
		mLcalVersion.setText(getString(R.string.format_version, version));
	}

	/**
	 * Fetches the newest firmware for one code. The code is put into the URL path, so "X" becomes
	 * .../wifiModule/Lastversion/X.
	 */
	class GetVersionListTask extends
			AsyncTask<String, Void, GreeFirmwareVersionResult> {
		@Override
		protected GreeFirmwareVersionResult doInBackground(String... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(
					FirmwareUpdateActivity.this, 2);
			return jsonAccessor.execute(
					String.format(ApiUrls.getUrl("/wifiModule/Lastversion/%1$s"),
							params[0]), null, GreeFirmwareVersionResult.class);
		}

		@Override
		protected void onPostExecute(GreeFirmwareVersionResult result) {
			super.onPostExecute(result);
			// UI work is skipped if the activity is already closing.
			if (!isFinishing()) {
				// Only r == 200 counts as success. Otherwise the server's message is toasted if
				// there is one, and a network error is toasted when there is no result at all.
				if (result != null && result.getR() == 200) {
					mVersionList.clear();
					mVersionList.add(result);
					mVersionAdapter.notifyDataSetChanged();
				} else if (result != null && result.getMsg() != null) {
					CommonUnit.toastShow(FirmwareUpdateActivity.this,
							result.getMsg());
				} else {
					CommonUnit
							.toastShow(FirmwareUpdateActivity.this, R.string.err_network);
				}
			}
		}
	}

	class VersionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mVersionList.size();
		}

		@Override
		public GreeFirmwareVersionResult getItem(int position) {
			return mVersionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.firmware_version_list_item_layout, null);
				viewHolder.updateTime = (TextView) convertView
						.findViewById(R.id.update_time);
				viewHolder.version = (TextView) convertView
						.findViewById(R.id.version);
				viewHolder.bottomLine = (View) convertView
						.findViewById(R.id.bottom_line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Only the version text is filled; updateTime is looked up but never set.
			viewHolder.version.setText(getItem(position).getVer());
			// The divider is hidden under the last row only.
			if (position == mVersionList.size() - 1) {
				viewHolder.bottomLine.setVisibility(View.GONE);
			} else {
				viewHolder.bottomLine.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView updateTime;
			TextView version;
			View bottomLine;
		}
	}

	/**
	 * mResult carries the outcome to onPostExecute. 200 means the device reported its version
	 * after the update, and that version is kept in hid. -1 is a generic failure. Any other value
	 * is a reply code passed to GreeErrCode.
	 */
	private class UpdateAsyncTask extends AsyncTask<String, Void, Void> {

		private int mResult;
		private MyProgressDialog myProgressDialog;
		private String hid;

		/**
		 * The dialog is built in the constructor, so the task has to be created on the main
		 * thread.
		 */
		public UpdateAsyncTask() {
			myProgressDialog = MyProgressDialog
					.createDialog(FirmwareUpdateActivity.this);
			myProgressDialog.setMessage(R.string.updating);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			GreeDeviceUpdateParam updateParam = new GreeDeviceUpdateParam(
					params[0]);
			String jsonString = JSON.toJSONString(updateParam);
			// The update request is serialized to JSON and encrypted with the device's public key.
			// The same packInfoParam is reused for polling later, with only its pack replaced.
			String pack = DecryptUnit.Encrypt(jsonString,
					mControlDevice.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mControlDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint
					.sendData(mControlDevice.getMac(), mControlDevice.getSvr(),
							packInfoParam,
							PackInfoResult.class);

			try {
				// A reply with an empty pack is treated like no reply at all.
				if (packInfoResult != null
						&& !TextUtils.isEmpty(packInfoResult.getPack())) {
					if (packInfoResult.getR() == 0
							|| packInfoResult.getR() == 200) {
						String defJsonString;
						// When the reply's i is 0, the pack is decrypted with the device's public
						// key; otherwise a fixed key string is used. The polling loop follows the
						// same rule.
						if (packInfoResult.getI() == 0) {
							defJsonString = DecryptUnit.Decrypt(
									packInfoResult.getPack(),
									mControlDevice.getPublicKey());
						} else {
							defJsonString = DecryptUnit.Decrypt(
									packInfoResult.getPack(),
									"DEVICE_KEY_PLACEHOLDER");
						}
						GreeRetInfo result = JSON.parseObject(defJsonString,
								GreeRetInfo.class);
						// The outer r accepts 0 or 200, but the decrypted body must itself report
						// 200 before polling starts.
						if (result == null || result.getR() != 200) {
							mResult = -1;
							return null;
						} else {
							// Poll the device until it reports its firmware version
							QueryDeviceStateParam stateParam = new QueryDeviceStateParam();
							stateParam.setMac(mControlDevice.getMac());
							stateParam.getCols().add(
									GreeAcFieldInfo.deviceVersion);
							jsonString = JSON.toJSONString(stateParam);
							pack = DecryptUnit.Encrypt(jsonString,
									mControlDevice.getPublicKey());
							packInfoParam.setPack(pack);
							// There is a 5 s wait before the first poll, then up to ten polls with
							// 3 s after each. That adds up to about 35 s plus request time before
							// the task gives up.
							Thread.sleep(5 * 1000);
							for (int i = 0; i < 10; i++) {
								packInfoResult = GreeApplaction.mGreeNetWorkUint
										.sendData(mControlDevice.getMac(),
												mControlDevice.getSvr(),
												packInfoParam,
												PackInfoResult.class);
								if (packInfoResult != null
										&& !TextUtils.isEmpty(packInfoResult
												.getPack())) {
									if (packInfoResult.getR() == 0
											|| packInfoResult.getR() == 200) {
										if (packInfoResult.getI() == 0) {
											defJsonString = DecryptUnit
													.Decrypt(packInfoResult
															.getPack(),
															mControlDevice
																	.getPublicKey());
										} else {
											defJsonString = DecryptUnit
													.Decrypt(packInfoResult
															.getPack(),
															"DEVICE_KEY_PLACEHOLDER");
										}
										QueryDeviceStateResult queryDeviceStateResult = JSON
												.parseObject(defJsonString,
														QueryDeviceStateResult.class);
										if (queryDeviceStateResult != null
												&& queryDeviceStateResult.getR() == 200) {
											for (int k = 0; k < queryDeviceStateResult
													.getCols().size(); k++) {
												if (queryDeviceStateResult
														.getCols()
														.get(k)
														.equals(GreeAcFieldInfo.deviceVersion)) {
													// The first poll whose reply contains the version
													// column ends the task with 200.
													hid = String.valueOf(queryDeviceStateResult.getDat().get(k));
													mResult = 200;
													return null;
												}
											}
											// A 200 reply without the version column stops the
											// task at once with -1, without polling again.
											mResult = -1;
											return null;
										} else {
											mResult = -1;
										}
									} else {
										mResult = packInfoResult.getR();
									}
								} else {
									mResult = -1;
								}
								Thread.sleep(3 * 1000);
							}
							// Reached only after all ten polls miss. The result is -1, whatever
							// code the last poll recorded.
							mResult = -1;
						}
					} else {
						// A failing code in the reply to the update command itself is kept and
						// shown through GreeErrCode.
						mResult = packInfoResult.getR();
					}
				} else {
					mResult = -1;
				}
			} catch (Exception e) {
				mResult = -1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (mResult == 200) {
				CommonUnit
						.toastShow(FirmwareUpdateActivity.this, R.string.update_ing);
				// Uses the same "+"/"V"/"." parsing as the first query, so the screen shows the
				// version the device reports after the update.
				if (hid.indexOf("+") != -1) {
					String firmwareCode = hid.substring(
							0, hid.indexOf("+"));
					try {
					initView(hid.substring(
							hid.indexOf("V") + 1,
							hid.lastIndexOf(".")));
					} catch (Exception e) {
					}
				} else {
					initView(hid);
				}
			} else if (mResult == -1) {
				CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.update_fail);
			} else {
				GreeErrCode.showErrMessage(FirmwareUpdateActivity.this,
						mResult);
			}
		}
	}
}
