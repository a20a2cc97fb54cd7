/*
 * Shows a list of wind-speed options for the device held in GreeApplaction.mControlDevice,
 * highlights the row matching its cached speed, and on a tap sends the chosen speed through
 * ModeManager. Tapped rows are mapped to device speed codes 1, 3, 5 and 0, and the adapter repeats
 * that mapping to decide which row to highlight. Only a confirmed send updates the cached device
 * info and closes the screen.
 */
package com.talveren.smarthome.activity.appliance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.manager.ModeManager;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

public class GreeElectricalLifeCSJModeSetActivity extends Activity {
	private String[] mWindArray;

	private ListView csjWindList;
	private CSJModeAdapter mWindAdapter;
	private ManageDeviceEntity mDevice;
	private GreeElectricalLifeDoAcInfoEntity mGreeELInfo;
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	private  ModeManager mModeManager;
	/**
	 * Speed code the highlight follows; it starts from the cached value and is overwritten on each
	 * tap before the device answers.
	 */
	private int mCurrentWind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;
		mGreeControlUnit=new GreeNewProtocolPackControlUtil(this);
		mGreeELInfo = mDevice.getGreeElectricalLifeDoAcInfo();
		mCurrentWind = mGreeELInfo.getWdSpd();
		mWindArray = this.getResources().getStringArray(
				R.array.csj_wind_array);
		mModeManager = new ModeManager(mGreeControlUnit);
		setContentView(R.layout.gree_ac_mode_layout);
		// Must run before setListener and setAdapter, which both use csjWindList.
		findView();
		setListener();
		mWindAdapter = new CSJModeAdapter(this, mWindArray);
		csjWindList.setAdapter(mWindAdapter);
	}

	private void findView() {
		csjWindList = (ListView) findViewById(R.id.mode_listview);
	}

	private void setListener() {

		csjWindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// list position -> wind speed value
				switch (position) {
					// Positions 0 to 3 map to codes 1, 3, 5 and 0; e.g. tapping the third row
					// sends 5. A position outside 0..3 leaves mCurrentWind unchanged, so the
					// previous speed is sent again.
					case 0:
						mCurrentWind = 1;
						break;
					case 1:
						mCurrentWind = 3;
						break;
					case 2:
						mCurrentWind = 5;
						break;
					case 3:
						mCurrentWind = 0;
						break;

					default:
						break;
				}
				// Redraws at once, so the tapped row is highlighted even if the send later fails.
				mWindAdapter.notifyDataSetChanged();
				if (mGreeELInfo!=null) {
					mModeManager.controlDomesticAcMode(mDevice,
							GreeElectricalLifeFieldInfoEntity.WdSpd, mCurrentWind, new ModeManager.ModeResultListener() {
						@Override
						public void onOk() {
							// Cached info changes only here; onFail leaves the old speed in
							// mGreeELInfo while mCurrentWind and the highlight keep the tapped
							// one.
							mGreeELInfo.setWdSpd(mCurrentWind);
							LogUtil.e("AcMode", "AcMode:"+ JSON.toJSONString(mGreeELInfo));
							GreeElectricalLifeCSJModeSetActivity.this.finish();
						}

						@Override
						public void onFail() {}
					});
				}
			}
		});
	}

	private class CSJModeAdapter extends ArrayAdapter<String> {

		public CSJModeAdapter(Context context, String[] objects) {
			// Resource ids are 0 because getView inflates its own row layout and never uses a
			// default one.
			super(context, 0, 0, objects);
		}

		class ViewHolder {
			LinearLayout itemLayout;
			TextView itemMode;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled rows reuse the holder stored in the tag, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.csj_mode_item_layout, null);
				viewHolder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.csj_mode_bg);
				viewHolder.itemMode = (TextView) convertView
						.findViewById(R.id.csj_mode_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.itemMode.setText(getItem(position));
			// Must mirror the click handler's position-to-code table; rows outside 0..3 keep 9 and
			// are highlighted only if mCurrentWind is 9.
			int position2= 9;
			switch (position) {
				case 0:
					position2 = 1;
					break;
				case 1:
					position2 = 3;
					break;
				case 2:
					position2 = 5;
					break;
				case 3:
					position2 = 0;
					break;
				default:
					break;
			}
			if (position2 == mCurrentWind) {
				viewHolder.itemLayout.setBackgroundColor(getResources().getColor(
						R.color.gree_ac_mode_selected));
			} else {
				// Clears the background explicitly because a recycled row may still carry the
				// selected color.
				viewHolder.itemLayout.setBackgroundColor(0);
			}
			return convertView;
		}

	}
}
