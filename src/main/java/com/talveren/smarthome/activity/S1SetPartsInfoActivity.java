/*
 * Shows and edits an S1 sensor's name, place of use and use (the "thing" row), and sends the place
 * and use back to the device. onCreate reads the sensor record and cloud product info from the
 * intent extras, binds the views, attaches listeners and fills the rows from the stored values.
 * Each row opens a picker activity with its own request code, and onActivityResult writes the
 * choice back into the shared fields. Save runs SaveUserInfoTask, which sends the place/use
 * message and then the protect message to the controlled device's MAC, and reports the outcome.
 */
package com.talveren.smarthome.activity;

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

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.data.S1CloudSensorInfo;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;

public class S1SetPartsInfoActivity extends TitleActivity {
	private RelativeLayout mAccessoriesNameLayout;
	private RelativeLayout mUsedPlaceLayout;
	private RelativeLayout mUsedThingsLayout;
	private LinearLayout mUseAndApplyLayout;
	private TextView     mAccessoriesName;
	private TextView     mAccessoriesType;
	private TextView     mUsedPlace;
	private TextView     mUsedThings;
	private String       placeName;
	private String       thingName;
	/**
	 * Numbers picked for place and use, read as one-based positions in mPlacesName and
	 * mThingsName, as initView's value - 1 lookup shows; these are what the save task sends.
	 */
	private int          placeId;
	private int          thingId;
	/**
	 * Cloud product info from the "INTENT_INDEX" extra; supplies the name shown in both header
	 * rows and the product id that decides which rows are hidden.
	 */
	private S1CloudSensorInfo mAddS1CloudSensorInfo;
	/**
	 * Sensor record from the "INTENT_ACTION" extra; when it is null the rows keep their layout
	 * defaults and save does nothing.
	 */
	private S1SensorInfo mAddS1SensorInfo;
	private ManageDevice mConDevice;
	private BLNetworkDataParse mBlNetworkDataParse;
	/**
	 * Display labels for place and use; in each array the last entry is also the label for a
	 * stored value of 0.
	 */
	private String[] mPlacesName;
	private String[] mThingsName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_set_accessories_info_layout);
		setTitle(R.string.s1_set_accessories, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
	    mAddS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");
	    mAddS1CloudSensorInfo = (S1CloudSensorInfo) getIntent().getSerializableExtra("INTENT_INDEX");
	    // The globally selected control device; its MAC addresses both messages the save task
	    // sends.
	    mConDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mPlacesName = getResources().getStringArray(R.array.s1_place_array);
        mThingsName = getResources().getStringArray(R.array.s1_use_array);
        // The views must be bound before setListener and initView use them.
        findView();
        setListener();
        initView();
	}
	
	private void initView() {
		if (mAddS1CloudSensorInfo != null) {
			mAccessoriesName.setText(mAddS1CloudSensorInfo.getProduct_name());
			// Both the name and type rows show the product name.
			mAccessoriesType.setText(mAddS1CloudSensorInfo.getProduct_name());
		}
		if (mAddS1SensorInfo != null) {
			// product 145 hides both rows, every product except 49 hides the "things" row
			if (mAddS1CloudSensorInfo != null && Integer.parseInt(mAddS1CloudSensorInfo.getProduct_id())  == 145) {
				mUseAndApplyLayout.setVisibility(View.GONE);
			} else if (mAddS1CloudSensorInfo != null && Integer.parseInt(mAddS1CloudSensorInfo.getProduct_id()) != 49){
				mUsedThingsLayout.setVisibility(View.GONE);
			}
			// Seeding the ids with the stored values means a row the user never opens is saved
			// unchanged.
			placeId = mAddS1SensorInfo.getUse();
			thingId = mAddS1SensorInfo.getApply();
			// Example: a stored use of 3 shows mPlacesName[2], while 0 shows the array's last
			// label.
			if (mAddS1SensorInfo.getUse() != 0) {
				mUsedPlace.setText(mPlacesName[mAddS1SensorInfo.getUse() - 1]);
			} else {
				mUsedPlace.setText(mPlacesName[mPlacesName.length - 1]);
			}
			if (mAddS1SensorInfo.getApply() != 0) {
				mUsedThings.setText(mThingsName[mAddS1SensorInfo.getApply() - 1]);
			} else {
				mUsedThings.setText(mThingsName[mThingsName.length - 1]);
			}
		}
	}

	private void findView() {
		mAccessoriesNameLayout = (RelativeLayout) findViewById(R.id.accessories_name_layout);
		mUsedPlaceLayout     = (RelativeLayout) findViewById(R.id.used_place_layout);
		mUsedThingsLayout    = (RelativeLayout)findViewById(R.id.used_things_layout);
		mUseAndApplyLayout = (LinearLayout) findViewById(R.id.use_and_apply_layout);
		mAccessoriesName     = (TextView) findViewById(R.id.accessories_name_view);
		mAccessoriesType     = (TextView) findViewById(R.id.accessories_type_view);
		mUsedPlace           = (TextView) findViewById(R.id.used_place);
		mUsedThings           = (TextView) findViewById(R.id.used_things);
	}
	
	private void setListener() {
		setBackVisible();
		mAccessoriesNameLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(S1SetPartsInfoActivity.this, S1EditSensorNameActivity.class);
				// The sensor record goes to the name editor, and the edited record comes back
				// under request code 3.
				intent.putExtra("INTENT_ACTION", mAddS1SensorInfo);
				startActivityForResult(intent, 3);
			}
		});
		mUsedPlaceLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(S1SetPartsInfoActivity.this, S1PartsBeUsedActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		mUsedThingsLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(S1SetPartsInfoActivity.this, S1PartsBeApplyActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Without a sensor record there is no index to address, so save is ignored.
				if (mAddS1SensorInfo != null) {
					new SaveUserInfoTask().execute();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the field and its label as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				placeName = data.getStringExtra("INTENT_NAME");
				// If the extra is missing the id becomes 0, the value initView shows with the last
				// label.
				placeId = data.getIntExtra("INTENT_INDEX", 0);
				mUsedPlace.setText(placeName);
			}
			if (requestCode == 2) {
				thingName = data.getStringExtra("INTENT_NAME");
				thingId = data.getIntExtra("INTENT_INDEX", 0);
				mUsedThings.setText(thingName);
			}
			if (requestCode == 3) {
				// The returned record replaces the current one, so the save task later reads its
				// index and protect value from it.
				mAddS1SensorInfo = (S1SensorInfo) data.getSerializableExtra("INTENT_ACTION");
				try {
					// The name is held as bytes and decoded as UTF-8 for display.
					mAccessoriesName.setText(new String(mAddS1SensorInfo.getName(), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Runs the two device sends off the UI thread behind a progress dialog, then reports the
	 * outcome on the UI thread.
	 */
	private class SaveUserInfoTask extends AsyncTask<Void, Void, SendDataResultInfo> {
		
		MyProgressDialog myProgressDialog;
		
		@Override
		public void onPreExecute(){
			myProgressDialog = MyProgressDialog.createDialog(S1SetPartsInfoActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			//设置配件的位置
			S1SensorUseInfo s1SensorUseInfo = new S1SensorUseInfo();
			// The record's index, cast to int, addresses the same sensor in both messages.
			s1SensorUseInfo.setIndex((int)mAddS1SensorInfo.getIndex());
			// placeId and thingId start from the sensor's stored values, so a row the user did
			// not change keeps its stored value.
			s1SensorUseInfo.setUse(placeId);
			s1SensorUseInfo.setApply(thingId);
			byte[] sendData = mBlNetworkDataParse.s1SetSensorUseInfo(s1SensorUseInfo);
			SendDataResultInfo resultData = GreeApplaction.mBlNetworkUnit.sendData(mConDevice.getMac(), sendData, 2, 
					3, 2);
			// The protect message is sent only after the place/use message returns code 0, so a
			// failed first send skips it.
			if (resultData != null && resultData.resultCode == 0) {
				//最后设置配件报警
				byte[] sendProtectData = mBlNetworkDataParse.s1SetSensorProtect((int)mAddS1SensorInfo.getIndex(), mAddS1SensorInfo.getProtect());
				resultData = GreeApplaction.mBlNetworkUnit.sendData(mConDevice.getMac(), sendProtectData, 2, 
						3, 2);
			}
			// This is the reply to the last send attempted, so a failure of either step reaches
			// onPostExecute.
			return resultData;
		}
		
		@Override
        protected void onPostExecute(SendDataResultInfo resultData){
			super.onPostExecute(resultData);
			myProgressDialog.dismiss();
			// A null reply means no answer, code 0 means both steps succeeded, and any other code
			// is turned into a message by ErrCodeParseUnit.
			if (resultData == null) {
				CommonUnit.toastShow(S1SetPartsInfoActivity.this, R.string.err_network);
			} else if (resultData.resultCode == 0) {
				CommonUnit.toastShow(S1SetPartsInfoActivity.this, R.string.save_success);
				Intent intent = new Intent();
				// On success this opens S1HomeActivity and does not call finish() on this screen.
				intent.setClass(S1SetPartsInfoActivity.this, S1HomeActivity.class);
				startActivity(intent);
	        } else {
	        	CommonUnit.toastShow(S1SetPartsInfoActivity.this, ErrCodeParseUnit.parser(S1SetPartsInfoActivity.this, resultData.resultCode));
	        }
        }
	}
}
