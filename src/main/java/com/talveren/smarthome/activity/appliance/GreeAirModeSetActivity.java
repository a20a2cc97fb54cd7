/*
 * Lets the user pick an air appliance's operating mode from a three-row list and sends it to the
 * device the application currently controls. onCreate reads the starting mode from that device's
 * info entity. The click listener sends the chosen mode through ModeManager, and ModeAdapter
 * highlights the row whose mode equals mCurrentMode. List rows map to device modes 1, 3 and 2 in
 * both the listener and the adapter, so the two switches must change together. A confirmed change
 * is written back to the info entity before the screen closes.
 */
package com.talveren.smarthome.activity.appliance;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.ac.GreeAcBottomActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.manager.ModeManager;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

public class GreeAirModeSetActivity extends GreeAcBottomActivity {
	private ManageDeviceEntity mDevice;
	private GreeElectricalLifeDoAcInfoEntity mGreeEairInfo;
	private int mCurrentMode;
	private ListView mModeListView;
	private ModeAdapter mModeAdapter;
	private String[] mModeArrays;
	/**
	 * Indexed by list position, so its order must follow the rows of the gree_air_array string
	 * array.
	 */
	private int[] mModeIconArrays = { R.drawable.mode_auto,
			R.drawable.mode_manual, R.drawable.mode_sleep };
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	private ModeManager mModeManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_mode_layout);

		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
		mModeArrays = getResources().getStringArray(R.array.gree_air_array);
		// The device comes from the shared GreeApplaction field and must already be set, since its
		// info entity is read on the next line.
		mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mGreeEairInfo = mDevice.getGreeElectricalLifeDoAcInfo();
		mCurrentMode = mGreeEairInfo.getMode();
		mModeManager = new ModeManager(this.mGreeControlUnit);

		// Unknown mode values fall back to mode 1
		if (mCurrentMode == 1
				|| mCurrentMode == 2
				|| mCurrentMode == 4
				|| mCurrentMode == 0
				|| mCurrentMode == 3) {

		} else {
			mCurrentMode = 1;
		}

		findView();
		setListener();
		// The adapter is built only after mCurrentMode is settled, because getView compares each
		// row against it; device modes 0 and 4 pass the check above but match no row, so no row is
		// highlighted for them.
		mModeAdapter = new ModeAdapter(this, mModeArrays);
		mModeListView.setAdapter(mModeAdapter);
	}

	private void findView() {
		mModeListView = (ListView) findViewById(R.id.mode_listview);
	}

	private void setListener() {
		mModeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(
							AdapterView<?> parent, View view,
							int position, long id) {
						// The new mode is shown before the device confirms it, so the old value is
						// kept here for a failed send to restore.
						final int previousMode = mCurrentMode;
						// List positions map to device mode values 1, 3, 2
						switch (position) {
						case 0:
							mCurrentMode = 1;
							break;
						case 1:
							mCurrentMode = 3;
							break;
						case 2:
							mCurrentMode = 2;
							break;
						// Any other position leaves mCurrentMode unchanged, and the current mode
						// is sent again.
						default:
							break;
						}
						mModeAdapter.notifyDataSetChanged();
						if (mGreeEairInfo != null) {
							Log.i("TAG", "send" + mCurrentMode);
							mModeManager
									.controlDomesticAcMode(
											mDevice,
											GreeElectricalLifeFieldInfoEntity.mode,
											mCurrentMode,
											new ModeManager.ModeResultListener() {
												@Override
												public void onOk() {
													// The mode is written into the shared info entity
													// only on success, and isSkip is set on the home
													// screen before this screen finishes.
													mGreeEairInfo
															.setMode(mCurrentMode);
													GreeAirHomeActivity.isSkip = true;
													GreeAirModeSetActivity.this
															.finish();
												}

												@Override
												public void onFail() {
													// Restores the mode captured before the click and
													// redraws the list, so the highlight returns to the
													// old row.
													mCurrentMode = previousMode;
													mModeAdapter.notifyDataSetChanged();
												}
											});
						}

					}
				});
	}

	class ModeAdapter extends ArrayAdapter<String> {

		public ModeAdapter(Context context, String[] objects) {
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are reused: the child views are looked up once and cached in a ViewHolder tag,
			// so later calls only rebind the text, icon and highlight.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gree_mode_item_layout, null);
				viewHolder.modeLayout = (LinearLayout) convertView
						.findViewById(R.id.mode_bg);
				viewHolder.modeIcon = (ImageView) convertView
						.findViewById(R.id.mode_icon);
				viewHolder.modeName = (TextView) convertView
						.findViewById(R.id.mode_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.modeName.setText(getItem(position));
			viewHolder.modeIcon.setBackgroundResource(mModeIconArrays[position]);
			int mode;
			// This must match the click listener's mapping; for example, position 1 is mode 3, so
			// with the device in mode 3 the second row gets the selected color.
			switch (position) {
			case 0:
				mode = 1;
				break;
			case 1:
				mode = 3;
				break;
			case 2:
				mode = 2;
				break;
			default:
				mode = 1;
				break;
			}

			if (mode == mCurrentMode) {
				viewHolder.modeLayout.setBackgroundColor(getResources()
						.getColor(R.color.gree_ac_mode_selected));
			} else {
				viewHolder.modeLayout.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		class ViewHolder {
			LinearLayout modeLayout;
			ImageView modeIcon;
			TextView modeName;

		}
	}

}
