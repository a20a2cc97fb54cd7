/*
 * Shows the fresh-air setting of the controlled AC sub-device as a two-entry mode list plus an
 * on/off switch, and sends the chosen value to the device. mModeType is the shared state: list
 * taps and the switch change it, initView and the adapter redraw from it, and the base click and
 * the switch-off path send it under the Air field through GreeNewProtocolPackControlUtil. Value 0
 * means off; 1 and 2 are the two list entries. A successful send stores the value in the cached AC
 * info and leaves the screen.
 */
package com.talveren.smarthome.activity.ac;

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

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.DeviceControlResultEntity;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *@ClassName:GreeUzunAerationActivity
 *@Description:乌孜静殊功能-新风模式
 */
public class GreeUzunAerationActivity extends GreeAcBottomActivity {
	private ListView mModeListView;
	private ModeAdapter mAdapter;
	private ImageView mIvSwitch;
	private List<ModeInfo> mModeList = new ArrayList<>();
	private GreeNewProtocolPackControlUtil mControlUnit;
	/**
	 * Taken from the application-wide control device; control commands are addressed to it.
	 */
	private ManageDeviceEntity mSubDevice;//子设备
	private int mModeType;
	private View mVClose;
	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	private int[] mModeIconArrays = new int[] {
			R.drawable.aeration_exhaust,// 排风
			R.drawable.aeration_inhale // 吸入
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_uzun_aeration_layout);
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		// With no AC info, the field keeps its default of 0, so the screen opens in the off state.
		mModeType = mGreeAcInfo != null ? mGreeAcInfo.getAeration() : mModeType;
		mControlUnit = new GreeNewProtocolPackControlUtil(this);
		// The order matters: the list must be filled before the adapter wraps it, and the adapter
		// must exist before initView, which calls notifyDataSetChanged on it.
		initMode();
		findView();
		setListener();
		mAdapter = new ModeAdapter(this, mModeList);
		mModeListView.setAdapter(mAdapter);
		initView();
	}
	/**
	 *@Description:初始化控件
	 */
	private void findView() {
		mModeListView = (ListView) findViewById(R.id.aeration_listview);
		mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
		mVClose = findViewById(R.id.v_close);
	}

	/**
	 * 监听
	 */
	private void setListener() {
		// Sends the current mode, including 0, as the value of the Air field; nothing changes
		// locally on failure.
		this.setOnBaseClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
				param.getOpt().add(GreeAcFieldInfoEntity.Air);
				param.getP().add(mModeType);
				mControlUnit.accesserDialog(mSubDevice, param,
						DeviceControlResultEntity.class,
						new GreeNewProtocolPackControlUtil.ControlLister() {
							@Override
							public <T> void success(T t) {
								mGreeAcInfo.setAeration(mModeType);
								back();
							}

							@Override
							public void fail() {
							}
						});
			}
		});
		mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View ArrayView, int position, long id) {
				// A tap only selects a mode and redraws the highlight; no command goes out until
				// the base click sends it.
				mModeType = mModeList.get(position).modeType;
				mAdapter.notifyDataSetChanged();
			}
		});

		mIvSwitch.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Turning off sends 0 at once, while turning on only selects mode 1 (the second
				// list entry) locally and waits for the base click.
				if(mModeType!=0){
					// Kept so the fail callback can restore the selection shown before the switch.
					final int previousMode = mModeType;
					mModeType = 0;
					initView();
					DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
					param.getOpt().add(GreeAcFieldInfoEntity.Air);
					param.getP().add(mModeType);
					mControlUnit.accesserDialog(mSubDevice, param,
							DeviceControlResultEntity.class,
							new GreeNewProtocolPackControlUtil.ControlLister() {
								@Override
								public <T> void success(T t) {
									mGreeAcInfo.setAeration(mModeType);
									back();
								}

								@Override
								public void fail() {
									// On a failed off command the UI goes back to the mode
									// held before the switch.
									mModeType = previousMode;
									initView();
								}
							});
				} else {
					mModeType = 1;
					initView();

				}
			}
		});
	}

	private  void initView(){
		// Mode 0 shows the off image and makes mVClose visible; any other value shows the on image
		// and hides it.
		if(mModeType==0){
			mIvSwitch.setImageResource(R.drawable.switch_off);
			mVClose.setVisibility(View.VISIBLE);
		} else{
			mIvSwitch.setImageResource(R.drawable.switch_on);
			mVClose.setVisibility(View.GONE);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The string array must hold at least two entries, since indexes 0 and 1 are read. List order
	 * and mode values differ: the first row is mode 2, the second is mode 1.
	 */
	private void initMode() {
		String[] modeArrays = getResources().getStringArray(
				R.array.gree_uzun_aeration_array);

		ModeInfo autoMode = new ModeInfo();
		autoMode.iconRes = mModeIconArrays[0];
		autoMode.modeName = modeArrays[0];
		autoMode.modeType = 2;
		mModeList.add(autoMode);

		ModeInfo coolMode = new ModeInfo();
		coolMode.iconRes = mModeIconArrays[1];
		coolMode.modeName = modeArrays[1];
		coolMode.modeType = 1;
		mModeList.add(coolMode);

	}

	class ModeAdapter extends ArrayAdapter<ModeInfo> {
		public ModeAdapter(Context context, List<ModeInfo> modeList) {
			super(context, 0, 0, modeList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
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

			viewHolder.modeName.setText(getItem(position).modeName);
			viewHolder.modeIcon.setBackgroundResource(getItem(position).iconRes);
			// The highlight is set or cleared on every call, so a recycled row never keeps the
			// colour of the row it last showed; a colour of 0 is fully transparent.
			if(getItem(position).modeType==mModeType){
				viewHolder.modeLayout.setBackgroundColor(getResources().getColor(R.color.gree_ac_mode_selected));
			} else {
				viewHolder.modeLayout.setBackgroundColor(0);
			}

			return convertView;
		}

		/**
		 * Cached in the row's tag so that reused rows skip the findViewById lookups.
		 */
		class ViewHolder {
			LinearLayout modeLayout;
			ImageView modeIcon;
			TextView modeName;

		}

	}

	class ModeInfo {
		/**
		 * Value sent to the device and compared with mModeType to mark the selected row.
		 */
		public int modeType;
		public int iconRes;
		public String modeName;
	}

}
