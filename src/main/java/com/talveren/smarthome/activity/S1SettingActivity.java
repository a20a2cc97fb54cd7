/*
 * Settings screen for the one device held in GreeApplaction.mControlDevice. It toggles the device
 * lock by building a set-info packet, sending it through NewModuleNetUnit and saving the new state
 * to the database, and it opens sub-screens for editing, firmware and warning settings. On create
 * it asks a push server which MACs are registered under this phone's push token. Only after that
 * query succeeds does the push switch act: it toggles this device's MAC in both the local list and
 * GreeApplaction.mDeviceMacList, then posts the whole list back. A failed post undoes the toggle.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.alibaba.fastjson.JSON;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.BLS1PushAesHttpAccessor;
import com.talveren.smarthome.net.data.HeaderParam;
import com.talveren.smarthome.net.data.HttpBaseResult;
import com.talveren.smarthome.net.data.PushRegisterParam;
import com.talveren.smarthome.net.data.QueryPushRegisterParam;
import com.talveren.smarthome.net.data.S1PushRegisterDeviceListResult;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.udp.NewModuleNetUnit;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalBitmap;

public class S1SettingActivity extends TitleActivity {

	private FinalBitmap mBitmapUtils;
	/**
	 * Same object as GreeApplaction.mControlDevice, so changes made here are seen through the
	 * application field too.
	 */
	private ManageDevice mControlDevice;
	
	/**
	 * MACs registered for push under this phone's token, as last reported by the query and then
	 * edited by the switch; every edit is mirrored in GreeApplaction.mDeviceMacList.
	 */
	private List<String> mSetPushDeviceMacList = new ArrayList<String>();
	
	private RelativeLayout mDeviceInfoLayout;
	private RelativeLayout mFirmwareUpdateLayout;
	private RelativeLayout mSetOutHomeWarningLayout;
	private RelativeLayout mSetAtHomeWarningLayout;
	private RelativeLayout mSetWarningTimeLayout;
	private ImageView mDeviceLockEnable;
	private ImageView mDeviceIconView;
	private ImageView mPushView;
	private TextView mDeviceNameText;
	
	private String mToken;
	/**
	 * Stays false until the registration query returns code 200 or 201, so the push switch cannot
	 * send a list that was never loaded.
	 */
	private boolean isGetRegisteredDevicesSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_set_layout);
		setTitle(R.string.common_setting, R.color.white);
		setBackVisible();
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		mControlDevice = (ManageDevice)GreeApplaction.mControlDevice;
		// Read once here; it is empty if push registration has not finished, and initXGPush may
		// replace it later.
		mToken = XGPushConfig.getToken(this);
		findView();
		setListener();
		// Runs only when a token already exists; otherwise the flag stays false and the push
		// switch just shows the network error.
		queryRegisteredPushDevice();
	}

	private void findView() {
		mDeviceInfoLayout = (RelativeLayout) findViewById(R.id.device_info_layout);
		mFirmwareUpdateLayout = (RelativeLayout) findViewById(R.id.set_firmware_update_layout);
		mSetOutHomeWarningLayout = (RelativeLayout) findViewById(R.id.set_out_home_warning_layout);
		mSetAtHomeWarningLayout = (RelativeLayout) findViewById(R.id.set_at_home_warning_layout);
		mSetWarningTimeLayout = (RelativeLayout) findViewById(R.id.set_warning_time_layout);
		mDeviceLockEnable = (ImageView) findViewById(R.id.btn_device_lock_enable);
		mDeviceIconView = (ImageView) findViewById(R.id.device_icon);
		mPushView = (ImageView) findViewById(R.id.s1_push);
		mDeviceNameText = (TextView) findViewById(R.id.device_name);
	}

	private void setListener() {
		mDeviceLockEnable.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				deviceLock();
			}
		});
		
		mDeviceInfoLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(EditDeviceActivity.class);
			}
		});
		
		mPushView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Toggling before the server list is known would overwrite the server's
				// registrations with a partial list, so a network error is shown instead.
				if (isGetRegisteredDevicesSuccess) {
					if (!TextUtils.isEmpty(mToken)) {
						// The new membership is applied before the request so RegisterTask sends
						// the list as it should be afterwards; RegisterTask reverses it if the
						// server rejects it.
						if (mSetPushDeviceMacList.contains(mControlDevice.getMac())) {
							mSetPushDeviceMacList.remove(mControlDevice.getMac());
							GreeApplaction.mDeviceMacList.remove(mControlDevice.getMac());
						}else {
							mSetPushDeviceMacList.add(mControlDevice.getMac());
							GreeApplaction.mDeviceMacList.add(mControlDevice.getMac());
						}
						new RegisterTask().execute(mToken);
					} else {
						initXGPush();
					}
				} else {
					CommonUnit.toastShow(S1SettingActivity.this, R.string.err_network);
				}
			}
		});
		
		mFirmwareUpdateLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(FirmwareUpdateActivity.class);
			}
		});
		
		mSetOutHomeWarningLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(S1SetOutHomeWarningActivity.class);
			}
		});
		
		mSetAtHomeWarningLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(S1SetAtHomeWarningActivity.class);
			}
		});
		
		mSetWarningTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(S1SetWarningTimeActivity.class);
			}
		});
	}
	
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
	}
	
	/**
	 * Sends the opposite of the stored lock state: a stored value of 1 becomes 0, and any other
	 * value becomes 1. The database and the switch image change only after the device answers with
	 * result code 0.
	 */
	private void deviceLock() {
		BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
		NewModuleNetUnit netUnit = new NewModuleNetUnit();
		final BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
		if (mControlDevice.getDeviceLock() == 1) {
			blDeviceInfo.deviceLock = 0;
		}else {
			blDeviceInfo.deviceLock = 1;
		}
		try {
			// The set-info packet also carries the device name, so the current name goes along as
			// UTF-8 bytes to keep it unchanged; if encoding fails, the name field is left unset.
			blDeviceInfo.deviceName = mControlDevice.getDeviceName().getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		byte[] sendData = blNetworkDataParse.BLSetV2DeviceInfoBytes(blDeviceInfo);
		netUnit.sendData(mControlDevice, sendData,  new AsyncTaskCallBack() {

			MyProgressDialog myProgressDialog;
			
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(S1SettingActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				// Result code 0 is success. A non-null result with another code is turned into a
				// message by ErrCodeParseUnit, and a null result means no reply arrived.
				if (resultData != null && resultData.resultCode == 0) {
					//保存到数据库
					mControlDevice.setDeviceLock(blDeviceInfo.deviceLock);
					try {
						ManageDeviceDao dao = new ManageDeviceDao(getHelper());
						// createOrUpdate writes the whole device row, so any other unsaved changes
						// on mControlDevice are stored as well.
						dao.createOrUpdate(mControlDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					initView();
				} else if (resultData != null) {
					CommonUnit.toastShow(S1SettingActivity.this, ErrCodeParseUnit.parser(S1SettingActivity.this,resultData.resultCode));
				} else {
					CommonUnit.toastShow(S1SettingActivity.this, R.string.err_network);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshed on every resume, so changes made to the shared device object while another
		// screen was on top are shown when the user returns.
		initView();
	}
	
	private void initView(){
		if (mControlDevice.getDeviceLock() == 1) {
			mDeviceLockEnable.setImageResource(R.drawable.switch_on);
		}else {
			mDeviceLockEnable.setImageResource(R.drawable.switch_off);
		}
		mDeviceNameText.setText(mControlDevice.getDeviceName());
		//加载设备图标
		mBitmapUtils.display(mDeviceIconView, Settings.DEVICE_ICON_PATH + File.separator + mControlDevice.getMac() + ".png");
	}
	
	private void queryRegisteredPushDevice() {
		// Reads the token fresh instead of using mToken, although both come from the same call.
		String token = XGPushConfig.getToken(this);
		if (!TextUtils.isEmpty(token)) {
			new QueryRegisteredPushDeviceListTask().execute(token);
		}
	}
	
	private class QueryRegisteredPushDeviceListTask extends AsyncTask<String, Void, S1PushRegisterDeviceListResult>{

		MyProgressDialog myProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(S1SettingActivity.this);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}
		
		@Override
		protected S1PushRegisterDeviceListResult doInBackground(String... params) {
			QueryPushRegisterParam param = new QueryPushRegisterParam();
			param.setDeviceToken(params[0]);
			BLS1PushAesHttpAccessor httpPostStringParamAccessor = new BLS1PushAesHttpAccessor(S1SettingActivity.this);
			// The district placeholder %1$s in the URL is filled by CommonUnit.getDistrictUrl, and
			// the body is the parameter object serialized as JSON.
			return httpPostStringParamAccessor.execute(CommonUnit.getDistrictUrl("http://%1$s-push.ibroadlink.com/push/query"),new HeaderParam(),JSON.toJSONString(param),S1PushRegisterDeviceListResult.class);
		}
		
		@Override
		protected void onPostExecute(S1PushRegisterDeviceListResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// Codes 200 and 201 both count as a valid reply; the local list is replaced, not
			// merged, so it matches the server exactly.
			if (result != null && (result.getCode() == 200 || result.getCode() == 201)) {
				isGetRegisteredDevicesSuccess = true;
				mSetPushDeviceMacList.clear();
				mSetPushDeviceMacList.addAll(result.getMac());
				initPushButton();
			} else {
				CommonUnit.toastShow(S1SettingActivity.this, R.string.err_network);
			}
		}
	}
	
	private void initPushButton() {
		// Switch image reflects whether this device's MAC is in the list, not whether the last
		// request succeeded; on success that list is already the registered one.
		if (mSetPushDeviceMacList.contains(mControlDevice.getMac())) {
			mPushView.setImageResource(R.drawable.switch_on);
		}else {
			mPushView.setImageResource(R.drawable.switch_off);
		}
	}
	
	/**
	 * Posts the complete MAC list for the token, enabled, so the server keeps exactly these
	 * devices. Removing a device therefore means sending the list without it.
	 */
	private class RegisterTask extends AsyncTask<String, Void, HttpBaseResult>{

		@Override
		protected HttpBaseResult doInBackground(String... params) {
			PushRegisterParam param = new PushRegisterParam();
			param.setDeviceToken(params[0]);
			param.setEnabled(true);
			param.setMobileType("1");
			// Hong Kong and Taiwan are tested before the general Chinese test so they take zh_TW.
			// Other locales send their bare language code, for example "en".
			if (CommonUnit.isZh_HK(S1SettingActivity.this) || CommonUnit.isZh_TW(S1SettingActivity.this)) {
				param.setLanguage("zh_TW");
			} else if(CommonUnit.isZh(S1SettingActivity.this)){
				param.setLanguage("zh_CN");
			}else {
				param.setLanguage(Locale.getDefault().getLanguage());
			}
			// The list is read on the background thread while the UI thread may edit it on a later
			// click.
			param.getMac().addAll(mSetPushDeviceMacList);
			BLS1PushAesHttpAccessor httpPostStringParamAccessor = new BLS1PushAesHttpAccessor(S1SettingActivity.this);
			return httpPostStringParamAccessor.execute(CommonUnit.getDistrictUrl("http://%1$s-push.ibroadlink.com/push/register"),new HeaderParam(),JSON.toJSONString(param),HttpBaseResult.class);
		}
		
		@Override
		protected void onPostExecute(HttpBaseResult result) {
			super.onPostExecute(result);
			// Only code 200 counts as success here, unlike the query, which also accepts 201.
			if (result != null && result.getCode() == 200) {
				initPushButton();
			} else {
				// The request failed, so the toggle made before sending is reversed in both lists:
				// a MAC that was just added is removed, and one just removed is added back.
				if (mSetPushDeviceMacList.contains(mControlDevice.getMac())) {
					mSetPushDeviceMacList.remove(mControlDevice.getMac());
					GreeApplaction.mDeviceMacList.remove(mControlDevice.getMac());
				}else {
					mSetPushDeviceMacList.add(mControlDevice.getMac());
					GreeApplaction.mDeviceMacList.add(mControlDevice.getMac());
				}
				CommonUnit.toastShow(S1SettingActivity.this, R.string.err_network);
			}
		}
	}
	
	/**
	 * Used when the push switch is pressed without a token. It registers with the push service,
	 * and on success it reads the new token and makes the same toggle and RegisterTask call as the
	 * switch.
	 */
	private void initXGPush() {
		XGPushConfig.enableDebug(this, true);
		XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				// The return value is discarded; only the token read on the next line is used.
				CacheManager.getRegisterInfo(getApplicationContext());
				mToken = XGPushConfig.getToken(S1SettingActivity.this);
				// If registration succeeds but still yields no token, nothing is toggled or sent.
				if (!TextUtils.isEmpty(mToken)) {
					if (mSetPushDeviceMacList.contains(mControlDevice.getMac())) {
						mSetPushDeviceMacList.remove(mControlDevice.getMac());
						GreeApplaction.mDeviceMacList.remove(mControlDevice.getMac());
					}else {
						mSetPushDeviceMacList.add(mControlDevice.getMac());
						GreeApplaction.mDeviceMacList.add(mControlDevice.getMac());
					}
					new RegisterTask().execute(mToken);
				}
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				
			}

		});
	}
}
