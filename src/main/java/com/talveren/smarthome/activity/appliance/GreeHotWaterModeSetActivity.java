/*
 * Lists the three hot-water modes, highlights the one matching the device's cached Wmod, and sends
 * a new mode when a row is tapped. Choosing fast mode while timer 1 is on first asks for
 * confirmation, and confirming clears all three timers in the same command as the mode. A
 * successful send writes the new values into the cached info and closes the screen.
 */
package com.talveren.smarthome.activity.appliance;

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

import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.DeviceControlResultEntity;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.ac.GreeAcBottomActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.manager.ModeManager;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLAlert;

import java.util.ArrayList;
import java.util.List;

public class GreeHotWaterModeSetActivity extends GreeAcBottomActivity {
	/**
	 * One row: its icon, its label and the Wmod value it sends.
	 */
	class ModeInfo {
		public int iconRes;
		public String modeName;
		public int modeType;
	}

	class ModeAdapter extends ArrayAdapter<ModeInfo> {
		class ViewHolder {
			ImageView modeIcon;
			LinearLayout modeLayout;
			TextView modeName;
		}

		public ModeAdapter(Context context, List<ModeInfo> objects) {
			// A resource id of 0 is enough because getView inflates its own layout instead of
			// using ArrayAdapter's default view.
			super(context, 0, 0, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only a fresh view is inflated and given a ViewHolder as its tag; a recycled view
			// gets its holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gree_mode_item_layout, null);
				holder.modeLayout = (LinearLayout) convertView
						.findViewById(R.id.mode_bg);
				holder.modeIcon = (ImageView) convertView
						.findViewById(R.id.mode_icon);
				holder.modeName = (TextView) convertView
						.findViewById(R.id.mode_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置模式
			holder.modeName.setText(getItem(position).modeName);
			// 模式图标
			holder.modeIcon.setBackgroundResource(getItem(position).iconRes);
			// 设置背景
			if (getItem(position).modeType == mModeType) {
				// The row whose modeType equals mModeType gets the selected colour. The other rows
				// are reset to transparent so that recycled rows don't keep an old highlight.
				holder.modeLayout
						.setBackgroundColor(getResources().getColor(
								R.color.gree_ac_mode_selected));
			} else {
				holder.modeLayout.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
	}

	/**
	 * Selected mode, shared by the adapter's highlight and the click handler. It starts at the
	 * cached Wmod, or at 0 if no info is cached.
	 */
	private int mModeType;
	private ModeManager mModeManager;
	private ListView mModeListView;
	private ModeAdapter mModeAdapter;
	private ManageDeviceEntity mSubDevice;
	private GreeNewProtocolPackControlUtil mGreeAcControlUnit;
	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	private List<ModeInfo> mModeList = new ArrayList<ModeInfo>();
	/**
	 * Indexed by modeType, in the same order as the mode name array.
	 */
	private int[] mModeIconArrays = { R.drawable.icon_hotwater_normal,
			R.drawable.icon_hotwater_save, R.drawable.icon_hotwater_fast };

	private void findView() {
		mModeListView = (ListView) findViewById(R.id.mode_listview);
	}

	private void initMode() {
		// The string array must hold at least three names, or the indexing below throws
		// ArrayIndexOutOfBoundsException.
		String[] modeNames = getResources().getStringArray(
				R.array.gree_hotwater_mode_array);
		ModeInfo modeInfo1 = new ModeInfo();
		modeInfo1.iconRes = this.mModeIconArrays[0];
		modeInfo1.modeName = modeNames[0];
		modeInfo1.modeType = 0;
		this.mModeList.add(modeInfo1);

		ModeInfo modeInfo2 = new ModeInfo();
		modeInfo2.iconRes = this.mModeIconArrays[1];
		modeInfo2.modeName = modeNames[1];
		modeInfo2.modeType = 1;
		this.mModeList.add(modeInfo2);

		ModeInfo modeInfo3 = new ModeInfo();
		modeInfo3.iconRes = this.mModeIconArrays[2];
		modeInfo3.modeName = modeNames[2];
		modeInfo3.modeType = 2;
		this.mModeList.add(modeInfo3);
	}

	/** 给mode选项设置触摸监听事件 */
	private void setListener() {
		mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The highlight moves before the command is sent. On failure it returns to the
				// previous mode; on cancel it stays on the new choice. The cached mode is unchanged.
				final int previousModeType = mModeType;
				GreeHotWaterModeSetActivity.this.mModeType = GreeHotWaterModeSetActivity.this.mModeList
						.get(position).modeType;
				GreeHotWaterModeSetActivity.this.mModeAdapter
						.notifyDataSetChanged();

				// Fields and values are added in pairs, so the i-th entry of getOpt matches the
				// i-th entry of getP.
				final DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
				// Only fast mode (2) with timer 1 on (Wtmr1 is 1) needs confirmation; timers 2 and
				// 3 are not checked here.
				if (mModeType == 2 && mGreeAcInfo.getWtmr1() == 1) {
					BLAlert.showAlert(GreeHotWaterModeSetActivity.this,
							R.string.hotwater_timer_fast_mutex,
							new BLAlert.OnAlertSelectId() {
								public void onClick(int whichButton) {
									// Only button 0 sends anything; in that case timers 1 to 3 are
									// zeroed together with the new mode in one command.
									if (whichButton == 0) {
										param.getOpt().add(
												GreeAcFieldInfoEntity.Wtmr1);
										param.getP().add(0);
										param.getOpt().add(
												GreeAcFieldInfoEntity.Wtmr2);
										param.getP().add(0);
										param.getOpt().add(
												GreeAcFieldInfoEntity.Wtmr3);
										param.getP().add(0);
										param.getOpt().add(
												GreeAcFieldInfoEntity.Wmod);
										param.getP().add(mModeType);

										mGreeAcControlUnit
												.accesserDialog(
														mSubDevice,
														param,
														DeviceControlResultEntity.class,
														new GreeNewProtocolPackControlUtil.ControlLister() {
															public void fail() {
																mModeType = previousModeType;
																mModeAdapter.notifyDataSetChanged();
															}

															public <T> void success(
																	T result) {
																// The cache is updated to match what was sent before
																// back closes the screen, so later reads of this
																// cached info see the new values.
																mGreeAcInfo
																		.setWtmr1(0);
																mGreeAcInfo
																		.setWtmr2(0);
																mGreeAcInfo
																		.setWtmr3(0);
																mGreeAcInfo
																		.setWmod(mModeType);
																back();
															}
														});
									}
								}
							});
				} else {
					// Any other choice, including tapping the current mode again, sends only Wmod.
					param.getOpt().add(GreeAcFieldInfoEntity.Wmod);
					param.getP().add(mModeType);
					mGreeAcControlUnit
							.accesserDialog(
									mSubDevice,
									param,
									DeviceControlResultEntity.class,
									new GreeNewProtocolPackControlUtil.ControlLister() {
										public void fail() {
											mModeType = previousModeType;
											mModeAdapter.notifyDataSetChanged();
										}

										public <T> void success(T result) {
											mGreeAcInfo.setWmod(mModeType);
											back();
										}
									});
				}
			}
		});
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_mode_layout);
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		this.mGreeAcControlUnit = new GreeNewProtocolPackControlUtil(this);
		// Without cached info, mModeType keeps its default of 0, which is the first row's mode.
		mModeType = mGreeAcInfo != null ? mGreeAcInfo.getWmod() : mModeType;
		mModeManager = new ModeManager(mGreeAcControlUnit);
		// initMode fills mModeList before the adapter wraps it, and findView runs before
		// setListener so the ListView exists when the listener is attached.
		initMode();
		findView();
		setListener();
		mModeAdapter = new ModeAdapter(this, mModeList);
		mModeListView.setAdapter(mModeAdapter);
	}
}
