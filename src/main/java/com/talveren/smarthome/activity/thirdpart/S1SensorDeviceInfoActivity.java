/*
 * Shows one sensor passed in by the launching screen, lets the user pick its place and use through
 * two picker screens, and writes that choice to the controlling device. onCreate reads the sensor
 * and the device held in GreeApplaction.mControlDevice, binds the views, attaches listeners and
 * then fills the labels and requests cloud details through S1SensorUtil. Picker results replace
 * placeId and thingId. The save button then runs SaveUserInfoTask, which encodes those two values
 * with BLNetworkDataParse and sends them off the UI thread. On success the updated sensor goes
 * back to the caller as the activity result and the screen closes.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorUseInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.ConvertUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.S1CloudSensorInfoEntity;
import com.talveren.smarthome.util.S1SensorUtil;
import com.talveren.smarthome.view.MyProgressDialog;

/**
 * 传感器设备设置界面
 */
public class S1SensorDeviceInfoActivity extends TitleActivity {

	private TextView mS1VenderName;
	private TextView mS1AccessoriesType;
	private TextView mS1AccessoriesID;
	private TextView mUsedView;
	private TextView mApplyView;

	/**
	 * The use and apply values that save sends. initView seeds them from the sensor, and
	 * onActivityResult replaces them with picker results.
	 */
	private int placeId;
	private int thingId;
	private String placeName;
	private S1SensorUtil mS1DowLoadSensorUnit;
	private String thingName;
	private String[] mPlacesName;
	private String[] mThingsName;
	private TextView mWarningSepView;
	private TextView mWarningSep2View;
	/**
	 * Null when the intent lacks the extra. Then the labels stay unset and the save button does
	 * nothing.
	 */
	private S1SensorInfo mS1SensorInfo;
	private RelativeLayout mWarningLayoutAtHome;
	private LinearLayout mPlaceLayout;
	private RelativeLayout mThingsLayout;
	private LinearLayout mUsedLayout;
	private BLNetworkDataParse mBlNetworkDataParse;
	/**
	 * Owner of the sensor; its MAC address is where the save packet goes.
	 */
	private ManageDeviceEntity mConDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_accessories_layout);
		setTitle(R.string.device_info, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		setBackVisible();

		mPlacesName = getResources().getStringArray(R.array.s1_place_array);
		mThingsName = getResources().getStringArray(R.array.s1_use_array);
		mS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		mS1DowLoadSensorUnit = new S1SensorUtil(this);
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mConDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		// findView must run first, because setListener and initView both use the views it binds.
		findView();
		setListener();
		initView();
	}

	private void initView() {
		mWarningLayoutAtHome.setVisibility(View.GONE);
		mWarningSepView.setVisibility(View.GONE);
		if (mS1SensorInfo != null) {
			placeId = mS1SensorInfo.getUse();
			thingId = mS1SensorInfo.getApply();
			// With product id 49, the used layout is shown and the things layout keeps its
			// inflated state. Any other id except 145 shows the used layout but hides the things
			// layout. With 145, both layouts stay as inflated.
			if (mS1SensorInfo.getProduct_id() == 49) {
				mUsedLayout.setVisibility(View.VISIBLE);
			} else if (mS1SensorInfo.getProduct_id() != 145) {
				mUsedLayout.setVisibility(View.VISIBLE);
				mThingsLayout.setVisibility(View.GONE);
			}

			// Stored values are one-based indexes into the string arrays, and zero selects the
			// last entry. For example, use 3 shows mPlacesName[2], and use 0 shows
			// mPlacesName[length - 1].
			if (mS1SensorInfo.getUse() != 0) {
				mUsedView.setText(mPlacesName[mS1SensorInfo.getUse() - 1]);
			} else {
				mUsedView.setText(mPlacesName[mPlacesName.length - 1]);
			}

			if (mS1SensorInfo.getApply() != 0) {
				mApplyView.setText(mThingsName[mS1SensorInfo.getApply() - 1]);
			} else {
				mApplyView.setText(mThingsName[mThingsName.length - 1]);
			}
			// The listener receives the cloud answer. A null result leaves the vendor, type and ID
			// labels unchanged.
			mS1DowLoadSensorUnit.getS1CloudSensorInfo(mS1SensorInfo, new S1SensorUtil.OnLoadSensorInfoListener() {
				@Override
				public void onLoad(S1CloudSensorInfoEntity cloudSensorInfo) {
					if (cloudSensorInfo != null) {
						mS1VenderName.setText(cloudSensorInfo.getVendor_name());
						mS1AccessoriesType.setText(cloudSensorInfo.getProduct_name());
						// The device id is parsed as a decimal long before ConvertUtil.tenTo16_2
						// formats it. A non-numeric id makes Long.parseLong throw
						// NumberFormatException.
						mS1AccessoriesID.setText(ConvertUtil.tenTo16_2(Long.parseLong(cloudSensorInfo.getDevice_id())));
					}
				}
			});
		}
	}

	private void findView() {
		mS1VenderName = (TextView) findViewById(R.id.s1_vender_name_view);
		mS1AccessoriesType = (TextView) findViewById(R.id.s1_accessories_type_view);
		mS1AccessoriesID = (TextView) findViewById(R.id.s1_accessories_id);
		mWarningLayoutAtHome = (RelativeLayout) findViewById(R.id.at_home_warning_layout);
		mWarningSepView = (TextView) findViewById(R.id.warning_sep);
		mWarningSep2View = (TextView) findViewById(R.id.warning_sep2);
		mUsedLayout = (LinearLayout) findViewById(R.id.used_layout);
		mUsedView = (TextView) findViewById(R.id.be_used);
		mApplyView = (TextView) findViewById(R.id.be_apply);
		mPlaceLayout = (LinearLayout) findViewById(R.id.place_layout);
		mThingsLayout = (RelativeLayout) findViewById(R.id.things_layout);
	}

	/**
	 * Request codes 1 and 2 tell onActivityResult which picker answered.
	 */
	private void setListener() {
		mPlaceLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(S1SensorDeviceInfoActivity.this, S1PartsBeUsedActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		mThingsLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(S1SensorDeviceInfoActivity.this, S1PartsBeApplyActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		setRightButtonOnClick(R.string.save, R.color.black, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mS1SensorInfo != null)
					new SaveUserInfoTask().execute();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				placeName = data.getStringExtra("INTENT_NAME");
				placeId = data.getIntExtra("INTENT_INDEX", 0);
				mUsedView.setText(placeName);
			}
			if (requestCode == 2) {
				thingName = data.getStringExtra("INTENT_NAME");
				thingId = data.getIntExtra("INTENT_INDEX", 0);
				mApplyView.setText(thingName);
			}
		}
	}

	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground builds and sends the
	 * packet on a worker thread, and onPostExecute handles the outcome back on the UI thread.
	 */
	private class SaveUserInfoTask extends AsyncTask<Void, Void, SendDataResultInfo> {
		MyProgressDialog myProgressDialog;

		@Override
		public void onPreExecute() {
			myProgressDialog = MyProgressDialog.createDialog(S1SensorDeviceInfoActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			S1SensorUseInfo s1SensorUseInfo = new S1SensorUseInfo();
			s1SensorUseInfo.setIndex((int) mS1SensorInfo.getIndex());
			// placeId and thingId start at the sensor's stored use and apply and change only when
			// a picker returns RESULT_OK, so saving without picking one keeps that field.
			s1SensorUseInfo.setUse(placeId);
			s1SensorUseInfo.setApply(thingId);

			byte[] data = mBlNetworkDataParse.s1SetSensorUseInfo(s1SensorUseInfo);
			// The send runs synchronously on the worker thread, and its result, which may be null,
			// goes straight to onPostExecute.
			return GreeApplaction.mBlNetworkUnit.sendData(mConDevice.getMac(), data, 2, 3, 2);
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			super.onPostExecute(resultData);
			// The dialog is dismissed before the branches, so it closes on every outcome.
			myProgressDialog.dismiss();
			// A null result counts as a network error. Code 0 means success. Any other code
			// becomes a message from ErrCodeParseUtil, and the screen stays open so the user can
			// save again.
			if (resultData == null) {
				CommonUtil.toastShow(S1SensorDeviceInfoActivity.this, R.string.err_network);
			} else if (resultData.resultCode == 0) {
				CommonUtil.toastShow(S1SensorDeviceInfoActivity.this, R.string.save_success);
				// The sensor object is updated only after the device accepts the values, so the
				// caller receives what the device now holds.
				mS1SensorInfo.setApply(thingId);
				mS1SensorInfo.setUse(placeId);
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mS1SensorInfo);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				CommonUtil.toastShow(S1SensorDeviceInfoActivity.this, ErrCodeParseUtil.parser(S1SensorDeviceInfoActivity.this, resultData.resultCode));
			}
		}
	}
}
