/*
 * Binds each device to a list row that shows its name, on/off state, water set temperature, fault
 * and remote markers, or an offline state. Tapping the row's button sends a power toggle through
 * the control unit. On success the cached power value is updated and the list is redrawn. A failed
 * request leaves the row as it was. Device icons load from the icon folder; when a device's file
 * is missing, a bundled default is shown and written there.
 */
package com.talveren.smarthome.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.DeviceControlResult;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DeviceGreeHotWaterAdapter extends ArrayAdapter<ManageDevice> {
	// 定义Context上下文
	private Context mContext;
	// 初始化布局渲染器
	private LayoutInflater mInflater;

	private FinalBitmap mBitmapUtils;

	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	public DeviceGreeHotWaterAdapter(Context context, List<ManageDevice> list) {
		// The resource ids are 0 because getView inflates its own layout and never uses
		// ArrayAdapter's default row.
		super(context, 0, 0, list);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// One control unit per adapter; every row's power request goes through it.
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(mContext);
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
	}

	/**
	 * The power argument is the device's current value, and the request asks for the opposite.
	 */
	private void controlHotWaterPower(final ManageDevice manageDevice, final int power) {

		DeviceControlParam<Integer> param = new DeviceControlParam<>();
		param.getOpt().add(GreeAcFieldInfo.Pow);
		// Current power 1 sends 0, and any other value sends 1, so a device seen as off is
		// switched on.
		param.getP().add(power == 1 ? 0 : 1);
		mGreeControlUnit.accesserDialog(manageDevice, param, DeviceControlResult.class, new GreeNewProtocolPackControlUnit.ControlLister() {
			@Override
			public <E> void success(E result) {
				// The cached state changes only after the device confirms, and to the same value
				// that was sent. The redraw then flips the overlay and button image.
				manageDevice.getGreeAcInfo().setPower(power == 1 ? 0 : 1);
				notifyDataSetChanged();
			}

			@Override
			public void fail() {
			}
		});
	}

	// 渲染器
	private class ViewHolder {
		ImageView deviceIcon;// 设备图标
		TextView deviceName;// 设备名称
		TextView acState;// 设备状态
		TextView closeButton;// 关闭按钮
		View claseFloatView;// 不可用
		ImageView errIcon;// 故障图标
		ImageView remoteIcon;// 远程图标

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.device_gree_ac_list_item_layout, null);
			viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
			viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			viewHolder.acState = (TextView) convertView.findViewById(R.id.ac_state);
			viewHolder.closeButton = (TextView) convertView.findViewById(R.id.btn_close);
			viewHolder.claseFloatView = (View) convertView.findViewById(R.id.close_float_view);
			// Setting the tag before the last two lookups still works, because the tag holds this
			// same holder object.
			convertView.setTag(viewHolder);
			viewHolder.errIcon = (ImageView) convertView.findViewById(R.id.err_icon);
			viewHolder.remoteIcon = (ImageView) convertView.findViewById(R.id.remote_icon);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// Recycled rows may still show the fault icon from an earlier device, so it is hidden
		// first. It is shown again only when Werr is 1.
		viewHolder.errIcon.setVisibility(View.GONE);
		final ManageDevice manageDevice = (ManageDevice) getItem(position);
		viewHolder.deviceName.setText(manageDevice.getDeviceName());

		// The listener is replaced on every bind so that it acts on this position's device, not on
		// the one the recycled view held before.
		viewHolder.closeButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Without cached device info there is no current power to invert, so the tap does
				// nothing.
				if (manageDevice.getGreeAcInfo() != null) {
					controlHotWaterPower(manageDevice, manageDevice.getGreeAcInfo().getPower());
				}
			}
		});

		// A state of -1 takes the offline branch; any other state is treated as online.
		if ((manageDevice.getDeviceState() != -1)) {
			// Clears the offline label a recycled row may carry.
			viewHolder.closeButton.setText(null);
			viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
			if (manageDevice.getDeviceState() == 2) {
				// State 2 is the only state that shows the remote icon.
				viewHolder.remoteIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.remoteIcon.setVisibility(View.GONE);
			}
			if (manageDevice.getGreeAcInfo() != null) {

				// Power 0 shows the dimming overlay and the closed button image.
				if (manageDevice.getGreeAcInfo().getPower() == 0) {
					viewHolder.claseFloatView.setVisibility(View.VISIBLE);
					viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
				} else {
					viewHolder.claseFloatView.setVisibility(View.GONE);
					viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
				}
				if (manageDevice.getGreeAcInfo().getWerr() == 1) {
					viewHolder.errIcon.setVisibility(View.VISIBLE);
				}

				// The stored set temperature is divided by 10 before the ℃ suffix is added.
				viewHolder.acState.setText(manageDevice.getGreeAcInfo().getWsetTmp() / 10 + "℃");
			} else {
				viewHolder.claseFloatView.setVisibility(View.GONE);
				viewHolder.acState.setText(null);
			}

		} else {
			viewHolder.closeButton.setText(R.string.list_item_offline);
			// The button image is removed so only the offline label shows.
			viewHolder.closeButton.setBackground(null);
			viewHolder.claseFloatView.setVisibility(View.VISIBLE);
			viewHolder.acState.setText(null);
			viewHolder.remoteIcon.setVisibility(View.GONE);
			viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		String icon = manageDevice.getIcon();
		File file = new File(Settings.DEVICE_ICON_PATH + File.separator + icon);
		// When the icon file is missing, the default image is shown now and written to that path;
		// a later bind finds the file and shows it.
		if (file.exists()) {
			mBitmapUtils.display(viewHolder.deviceIcon, Settings.DEVICE_ICON_PATH + File.separator + icon);
		} else {
			Bitmap def = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_default);
			viewHolder.deviceIcon.setImageBitmap(def);
			FileUtils.saveBitmapToFile(def, Settings.DEVICE_ICON_PATH + File.separator + icon);
		}
		return convertView;
	}

}
