package com.talveren.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;

import net.tsz.afinal.FinalBitmap;

import java.io.File;
import java.util.List;

/**
 * Remote templates of the RM devices: icon, name, and the name of the RM that holds each.
 */
public class RmTempAdapter extends ArrayAdapter<SubIRTableDataEntity> {
	private FinalBitmap mBitmapUtils;
	private ManageDeviceDao mManageDeviceDao;

	public RmTempAdapter(Context context, List<SubIRTableDataEntity> objects, DatabaseHelper helper) {
		super(context, 0, objects);
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(context);
		try {
			mManageDeviceDao = new ManageDeviceDao(helper);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.rm_temp_item_layout, parent, false);
		}
		SubIRTableDataEntity temp = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(temp.getName());
		mBitmapUtils.display((ImageView) convertView.findViewById(R.id.icon),
				SettingsEntity.IR_DATA_PATH + File.separator + temp.getMac() + File.separator + temp.getIcon());
		String rmName = null;
		try {
			ManageDeviceEntity rm = mManageDeviceDao != null ? mManageDeviceDao.queryForId(temp.getMac()) : null;
			if (rm != null) rmName = rm.getDeviceName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) convertView.findViewById(R.id.device_name)).setText(rmName);
		return convertView;
	}
}
