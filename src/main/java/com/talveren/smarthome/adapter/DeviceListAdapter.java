/*
 * Binds devices to rows that show a name and an icon. Each icon is read from the device icon
 * folder. When a device's file is missing, a bundled image is chosen by device type, shown, and
 * saved under the device's icon name. Later binds then load that saved file, so the type check
 * runs only until the first save succeeds.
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

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.db.data.ManageDevice;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DeviceListAdapter extends ArrayAdapter<ManageDevice> {
	// 定义Context上下文
	private Context mContext;
	// 初始化布局渲染器
	private LayoutInflater mInflater;

	private FinalBitmap mBitmapUtils;

	public DeviceListAdapter(Context context, List<ManageDevice> list) {
		super(context, 0, 0, list);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(mContext);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when the list changes.
		return position;
	}

	// 渲染器
	private class ViewHolder {
		ImageView deviceIcon;// 设备图标
		TextView deviceName;// 设备名称
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The layout is inflated with a null root and reused for every row through the holder
			// tag.
			convertView = mInflater.inflate(R.layout.unbind_device_layout, null);
			viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
			viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every field is rewritten on each bind, so a recycled view shows nothing left over from
		// its previous device.
		viewHolder.deviceName.setText(getItem(position).getDeviceName());

		// The path is the icon folder plus the device's icon name. The same path is used for
		// reading and for saving the default.
		File file = new File(Settings.DEVICE_ICON_PATH + File.separator + getItem(position).getIcon());
		// 设备图标存在时直接显示，否则按设备类型保存默认图标
		if (file.exists()) {
			// FinalBitmap loads the file into the view.
			mBitmapUtils.display(viewHolder.deviceIcon, Settings.DEVICE_ICON_PATH + File.separator + getItem(position).getIcon());
		} else if (getItem(position).getDeviceType() == 10002) {
			Bitmap def = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_rm);
			viewHolder.deviceIcon.setImageBitmap(def);
			FileUtils.saveBitmapToFile(def, Settings.DEVICE_ICON_PATH + File.separator + getItem(position).getIcon());
		} else if (getItem(position).getDeviceType() == 10001) {
			Bitmap def = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_sp2);
			viewHolder.deviceIcon.setImageBitmap(def);
			FileUtils.saveBitmapToFile(def, Settings.DEVICE_ICON_PATH + File.separator + getItem(position).getIcon());
		} else if (getItem(position).getDeviceType() == 10004) {
			Bitmap def = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_a1);
			viewHolder.deviceIcon.setImageBitmap(def);
			FileUtils.saveBitmapToFile(def, Settings.DEVICE_ICON_PATH + File.separator + getItem(position).getIcon());
		} else if (getItem(position).getDeviceType() == 10024) {
			Bitmap def = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_spmini);
			viewHolder.deviceIcon.setImageBitmap(def);
			FileUtils.saveBitmapToFile(def, Settings.DEVICE_ICON_PATH + File.separator + getItem(position).getIcon());
		} else if (getItem(position).getDeviceType() == 10017) {
			Bitmap def = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_camera);
			viewHolder.deviceIcon.setImageBitmap(def);
			FileUtils.saveBitmapToFile(def, Settings.DEVICE_ICON_PATH + File.separator + getItem(position).getIcon());
		} else if (getItem(position).getDeviceType() == 10015) {
			Bitmap def = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_m1);
			viewHolder.deviceIcon.setImageBitmap(def);
			FileUtils.saveBitmapToFile(def, Settings.DEVICE_ICON_PATH + File.separator + getItem(position).getIcon());
		} else if (getItem(position).getDeviceType() == 10018) {
			Bitmap def = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_s1);
			viewHolder.deviceIcon.setImageBitmap(def);
			FileUtils.saveBitmapToFile(def, Settings.DEVICE_ICON_PATH + File.separator + getItem(position).getIcon());
		} else if (getItem(position).getDeviceType() == 45 || getItem(position).getDeviceType() == 20045) {
			Bitmap def = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_curtain);
			viewHolder.deviceIcon.setImageBitmap(def);
			FileUtils.saveBitmapToFile(def, Settings.DEVICE_ICON_PATH + File.separator + getItem(position).getIcon());
		} else {
			Bitmap def = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_dna);
			viewHolder.deviceIcon.setImageBitmap(def);
			FileUtils.saveBitmapToFile(def, Settings.DEVICE_ICON_PATH + File.separator + getItem(position).getIcon());
		}
		return convertView;
	}
}
