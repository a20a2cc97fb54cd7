/*
 * Shows the device's three modes as an icon list, highlights the current one, and on a tap sends
 * that mode to the device. The click listener and the adapter share mCurrentMode, which holds a
 * device mode value rather than a list position. On success the new mode is stored in the device
 * info and the screen closes. On failure the earlier mode is restored and the list is redrawn.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeEairFieldInfo;
import com.talveren.smarthome.data.GreeEairInfo;
import com.talveren.smarthome.db.data.ManageDevice;

public class GreeAirModeSetActivity extends GreeAcBottomActivity {

	private ListView mModeListView;
	private String[] mModeArrays;

	/**
	 * The order must match the string array, because getView indexes this array by list position,
	 * so a fourth string would run past its end.
	 */
	private int[] mModeIconArrays = {R.drawable.mode_auto, R.drawable.mode_manual, R.drawable.mode_sleep};

	private GreeEairInfo mGreeEairInfo;
	private int mCurrentMode;
	private ModeAdapter mModeAdapter;
	private ManageDevice mDevice;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gree_ac_mode_layout);
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		mModeArrays = getResources().getStringArray(R.array.gree_air_array);

		// The cast requires the global control device to be a ManageDevice, and getMode is called
		// directly, so the device info must already exist here.
		mDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeEairInfo = mDevice.getGreeEairInfo();
		mCurrentMode = mGreeEairInfo.getMode();
		
		findView();
		setListener();

		mModeAdapter = new ModeAdapter(this, mModeArrays);
		mModeListView.setAdapter(mModeAdapter);
	}

	private void findView() {
		mModeListView = (ListView) findViewById(R.id.mode_listview);
	}

	private void setListener() {
		mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept so the fail callback can put the highlight back.
				final int previousMode = mCurrentMode;
				// List positions map to device mode values
				switch (position) {
				// For example, tapping row 1 sends mode 3 and tapping row 2 sends mode 2. Any
				// other position leaves the mode unchanged, but it is still sent.
				case 0:
					mCurrentMode = 1;
					break;
				case 1:
					mCurrentMode = 3;
					break;
				case 2:
					mCurrentMode = 2;
					break;

				default:
					break;
				}

				// Redraws at once, so the new row is highlighted before the device confirms.
				mModeAdapter.notifyDataSetChanged();
				if (mGreeEairInfo != null) {
					DeviceControlParam<Integer> controlParam = new DeviceControlParam<Integer>();	
					controlParam.setSub(mDevice.getMac());
					controlParam.getOpt().add(GreeEairFieldInfo.mode);
					// The opt and p lists are paired by index, so the field name at index 0 goes
					// with the value at index 0.
					controlParam.getP().add(mCurrentMode);
					
					mGreeControlUnit.accesserDialog(mDevice, controlParam, null, new GreeNewProtocolPackControlUnit.ControlLister() {
						
						@Override
						public <T> void success(T params) {
							// The local info is changed only after the device accepts the command.
							mGreeEairInfo.setMode(mCurrentMode);
							finish();
						}
						
						@Override
						public void fail() {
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
			// Both resource ids are 0 because getView inflates its own row layout.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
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
			viewHolder.modeIcon
					.setBackgroundResource(mModeIconArrays[position]);
			// Uses the same position-to-mode mapping as the click listener, and the two must stay
			// in step. For example, position 1 is highlighted when mCurrentMode is 3.
			int mode = 1;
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
			if (mode == mCurrentMode)
				viewHolder.modeLayout
						.setBackgroundColor(getResources().getColor(R.color.gree_ac_mode_selected));
			else
				viewHolder.modeLayout.setBackgroundColor(0);
			return convertView;
		}

		class ViewHolder {
			LinearLayout modeLayout;
			ImageView modeIcon;
			TextView modeName;
		}
	}

}
