/*
 * Binds a list of ManageDeviceEntity items to rows inflated from unbind_device_layout, showing
 * each device name and an icon that FinalBitmap loads from a file under DEVICE_ICON_PATH named by
 * the entity's icon value. getView reuses rows through a holder kept in each view's tag. When the
 * icon file is missing, it first writes a bundled drawable to that path so the same display call
 * can load it. Later binds of the same device then find the file and skip the write.
 */
package com.talveren.smarthome.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 设备列表适配器，显示设备图标和名称；本地没有图标文件时按设备类型保存默认图标。
 */

public class ThirdpartDeviceListAdapter extends ArrayAdapter<ManageDeviceEntity>{

	/**
	 * Kept for inflating rows and for decoding bundled drawables from its resources when an icon
	 * file is missing.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Shared image loader from BitMapHelpUtil; display is given a file path and fills the
	 * ImageView from it.
	 */
	private FinalBitmap mBitmapUtils;

	public ThirdpartDeviceListAdapter(Context context, List<ManageDeviceEntity> objects) {
		// Resource and text view ids of 0 are passed because getView is overridden and inflates
		// its own layout, so ArrayAdapter's default row creation is not used.
		super(context, 0,0,objects);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mBitmapUtils = BitMapHelpUtil.getBitmapUtils(mContext);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int positon, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered; its two child views are looked
		// up once and stored in the tag so recycled rows skip findViewById.
		if(convertView == null){
			viewHolder = new ViewHolder();	
			convertView = mInflater.inflate(R.layout.unbind_device_layout, null);
			viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
			viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		viewHolder.deviceName.setText(getItem(positon).getDeviceName());
		// The path is DEVICE_ICON_PATH, a separator, and the entity's icon name; DBUtil sets that
		// name to the device MAC plus ".png", so each device has its own file.
		File fileIcon = new File(SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(positon).getIcon());
		if(fileIcon.exists()){
			mBitmapUtils.display(viewHolder.deviceIcon,  SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(positon).getIcon());
		}else{
    		// No icon file yet, so a bundled default chosen by device type is written to that
    		// path and then shown in the image view. Types 45 and 20045 share the curtain icon,
    		// and any unlisted type gets icon_dna.
    		if (getItem(positon).getDeviceType() == 10002) {
    			FileUtil.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_rm), SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(positon).getIcon());
    		} else if (getItem(positon).getDeviceType() == 11002) {
    			FileUtil.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_sp2), SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(positon).getIcon());
    		} else if (getItem(positon).getDeviceType() == 10004) {
    			FileUtil.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_a1), SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(positon).getIcon());
    		} else if (getItem(positon).getDeviceType() == 10024) {
    			FileUtil.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_spmini), SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(positon).getIcon());
    		}else if (getItem(positon).getDeviceType() == 10017) {
    			FileUtil.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_camera), SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(positon).getIcon());
    		}else if (getItem(positon).getDeviceType() == 10015) {
    			FileUtil.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_m1), SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(positon).getIcon());
    		}else if (getItem(positon).getDeviceType() == 10018) {
    			FileUtil.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_s1), SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(positon).getIcon());
    		}else if (getItem(positon).getDeviceType() == 45 || getItem(positon).getDeviceType() == 20045) {
    			FileUtil.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_curtain), SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(positon).getIcon());
    		}else {
    			FileUtil.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_dna), SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(positon).getIcon());
    		}
    		// Display runs after the save, so the loader is handed the same path the default icon
    		// was just written to.
    		mBitmapUtils.display(viewHolder.deviceIcon,  SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(positon).getIcon());
		}
		return convertView;
	}
	
	/**
	 * Per-row cache of the icon and name views, attached to the row view through setTag.
	 */
	private class ViewHolder{
		ImageView deviceIcon;
		TextView deviceName;
		
	}
}
