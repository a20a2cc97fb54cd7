/*
 * Lists the air-conditioner modes for the device held in GreeApplaction.mControlDevice and sends
 * the tapped mode to it. onCreate takes the device's cached GreeDomesticDoAcInfo and its current
 * mode and builds five ModeInfo rows; ModeAdapter highlights the row whose modeType equals
 * mModeType. A tap changes mModeType at once and sends the command through
 * GreeNewProtocolPackControlUnit. On success the cached state is adjusted for the new mode, a
 * spoken confirmation may play and the screen closes; on failure the previous mode is restored.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.graphics.Color;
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
import com.talveren.net.lib.data.DeviceControlResult;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeAcEmutualExclusionUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.SpeechSynthesizerHelper;

import java.util.ArrayList;
import java.util.List;

public class GreeDomesticAcModeSetActivity extends GreeAcBottomActivity {

	private ListView mModeListView;

	private GreeDomesticDoAcInfo mGreeAcInfo;

	private ManageDevice mSubDevice;

	private List<ModeInfo> mModeList = new ArrayList<ModeInfo>();

	private ModeAdapter mModeAdapter;

	/**
	 * Holds a protocol mode code, not a list position; the adapter compares each row's modeType
	 * against it.
	 */
	private int mModeType;

	private int[] mModeIconArrays = { R.drawable.mode_auto, R.drawable.mode_cool, R.drawable.mode_heat,
			R.drawable.mode_blast, R.drawable.mode_arefaction, R.drawable.mode_floor_heating, R.drawable.mode_3d_heat };

	/**
	 * Read once when the activity is built, so a later change to the speech setting takes effect
	 * only the next time the screen opens.
	 */
	private boolean CanSpeak = GreeApplaction.mSettingUnit.getSpeak();

	private GreeNewProtocolPackControlUnit mControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_mode_layout);

		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;

		mGreeAcInfo = mSubDevice.getGreeAcInfo();

		// With no cached info the mode stays 0 and every tap returns early in the click handler.
		mModeType = (mGreeAcInfo != null) ? mGreeAcInfo.getMode() : mModeType;

		mControlUnit = new GreeNewProtocolPackControlUnit(this);
		initMode();
		findView();
		setListener();

		mModeAdapter = new ModeAdapter(this, mModeList);
		mModeListView.setAdapter(mModeAdapter);
	}

	private void findView() {
		mModeListView = (ListView) findViewById(R.id.mode_listview);
	}

	private void setListener() {
		mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (mGreeAcInfo == null) {
					return;
				}
				// Saved so that both the heat refusal and the fail callback can undo the change
				// made to mModeType.
				final int oldModeType = mModeType;
				mModeType = mModeList.get(arg2).modeType;

				// The highlight moves before the command is sent, so the tap shows at once while
				// the request is pending.
				mModeAdapter.notifyDataSetChanged();

				// a cooling-only unit cannot be switched to heat mode
				if (mGreeAcInfo.getHeatCoolType() == 1 && mModeType == 4) {
					CommonUnit.toastShow(GreeDomesticAcModeSetActivity.this, R.string.cool_machine_can_not_set_heat);
					mModeType = oldModeType;
					mModeAdapter.notifyDataSetChanged();
				} else {
					// getCmdByLgc builds the control parameters from the cached state together
					// with the Mod field and the new value.
					DeviceControlParam<Integer> param = GreeAcEmutualExclusionUnit.getCmdByLgc(mGreeAcInfo,
							GreeAcFieldInfo.Mod, mModeType);

					mControlUnit.accesserDialog(mSubDevice, param, DeviceControlResult.class,
							new GreeNewProtocolPackControlUnit.ControlLister() {

						@Override
						public <T> void success(T t) {
							// The cached info is changed locally rather than read back from the
							// device; every successful mode change also resets Emod and Sleep to
							// 0.
							mGreeAcInfo.setMode(mModeType);

							mGreeAcInfo.setEmod(0);

							mGreeAcInfo.setSleep(0);

							// Mode codes 2 and 4 turn energy saving off, code 2 forces wind to 1,
							// and code 3 clears TurWind, so the cache matches the new mode.
							if (mGreeAcInfo.getEnergySaving() == 1
									&& (mGreeAcInfo.getMode() == 2 || mGreeAcInfo.getMode() == 4))
								mGreeAcInfo.setEnergySaving(0);

							if (mGreeAcInfo.getMode() == 2 && mGreeAcInfo.getWind() != 1)
								mGreeAcInfo.setWind(1);

							if (mGreeAcInfo.getMode() == 3&&mGreeAcInfo.getTurWind()==1)
								mGreeAcInfo.setTurWind(0);
							
							// The switch is keyed by protocol code, not row position. For example,
							// the third row carries code 4 and plays the case 4 phrase.
							if (CanSpeak) {
								switch (mModeType) {
								case 0:
									SpeechSynthesizerHelper.speak("已为您设定自动模式");
									break;
								case 1:
									SpeechSynthesizerHelper.speak("已为您设定制冷模式");
									break;
								case 2:
									SpeechSynthesizerHelper.speak("已为您设定除湿模式");
									break;
								case 3:
									SpeechSynthesizerHelper.speak("已为您设定送风模式");
									break;
								case 4:
									SpeechSynthesizerHelper.speak("已为您设定制热模式");
									break;
								default:
									break;
								}
							}
							back();
						}

						@Override
						public void fail() {
							// Restores the previous code and redraws, so the highlight returns to
							// the mode the device still has.
							mModeType = oldModeType;
							mModeAdapter.notifyDataSetChanged();

						}
					});
				}
			}
		});
	}

	/**
	 * Row order follows positions 0 to 4 of the string and icon arrays, but the codes assigned are
	 * 0, 1, 4, 3, 2. For example, row 4 shows modeArrays[4] and sends code 2.
	 */
	private void initMode() {
		String[] modeArrays = getResources().getStringArray(R.array.gree_mode_array);
		ModeInfo autoMode = new ModeInfo();
		autoMode.iconRes = mModeIconArrays[0];
		autoMode.modeName = modeArrays[0];
		autoMode.modeType = 0;
		mModeList.add(autoMode);

		ModeInfo coolMode = new ModeInfo();
		coolMode.iconRes = mModeIconArrays[1];
		coolMode.modeName = modeArrays[1];
		coolMode.modeType = 1;
		mModeList.add(coolMode);

		ModeInfo heatMode = new ModeInfo();
		heatMode.iconRes = mModeIconArrays[2];
		heatMode.modeName = modeArrays[2];
		heatMode.modeType = 4;
		mModeList.add(heatMode);

		ModeInfo blastMode = new ModeInfo();
		blastMode.iconRes = mModeIconArrays[3];
		blastMode.modeName = modeArrays[3];
		blastMode.modeType = 3;
		mModeList.add(blastMode);

		ModeInfo dryMode = new ModeInfo();
		dryMode.iconRes = mModeIconArrays[4];
		dryMode.modeName = modeArrays[4];
		dryMode.modeType = 2;
		mModeList.add(dryMode);
	}

	class ModeAdapter extends ArrayAdapter<ModeInfo> {

		public ModeAdapter(Context context, List<ModeInfo> objects) {
			// The layout id is 0 because getView inflates the row layout itself.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gree_mode_item_layout, null);
				viewHolder.modeLayout = (LinearLayout) convertView.findViewById(R.id.mode_bg);
				viewHolder.modeIcon = (ImageView) convertView.findViewById(R.id.mode_icon);
				viewHolder.modeName = (TextView) convertView.findViewById(R.id.mode_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.modeName.setText(getItem(position).modeName);
			viewHolder.modeIcon.setBackgroundResource(getItem(position).iconRes);

			// Both branches set the background, so a recycled row drops an old highlight.
			if (getItem(position).modeType == mModeType) {
				viewHolder.modeLayout.setBackgroundColor(getResources().getColor(R.color.gree_ac_mode_selected));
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

	/**
	 * One row of the mode list: its icon resource, its display name and the protocol code it
	 * sends.
	 */
	class ModeInfo {
		public int iconRes;

		public String modeName;

		public int modeType;
	}

}
