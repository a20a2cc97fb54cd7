package com.talveren.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.smarthome.R;

import net.tsz.afinal.FinalBitmap;

import java.io.File;
import java.util.List;

/**
 * Grid of the camera pictures saved on the phone, one thumbnail each.
 */
public class IPCLocalPicListAdapter extends BaseAdapter {
	private Context mContext;
	private List<File> mFileList;
	private FinalBitmap mBitmapUtils;

	public IPCLocalPicListAdapter(Context context, List<File> fileList) {
		mContext = context;
		mFileList = fileList;
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		return mFileList.size();
	}

	@Override
	public File getItem(int position) {
		return mFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ipc_local_pic_gridview_item_layout, parent, false);
		}
		mBitmapUtils.display((ImageView) convertView.findViewById(R.id.image), getItem(position).getAbsolutePath());
		return convertView;
	}
}
