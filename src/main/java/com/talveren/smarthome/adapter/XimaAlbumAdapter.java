/*
 * Fills rows of xima_album_item_layout from XiMaAlbumInfo items. Each row loads the item's small
 * cover URL through the shared FinalBitmap loader and sets the title and tags text. Rows are
 * recycled through a holder stored in each view's tag.
 */
package com.talveren.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.XiMaAlbumsResultEntity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 喜马拉雅专辑列表适配器，显示专辑封面、标题和标签。
 */

public class XimaAlbumAdapter extends ArrayAdapter<XiMaAlbumsResultEntity.XiMaAlbumInfo> {

	private FinalBitmap mBitmapUtils;
	private LayoutInflater mInflater;

	public XimaAlbumAdapter(Context context,
			List<XiMaAlbumsResultEntity.XiMaAlbumInfo> objects) {
		// Ids of 0 are passed because getView inflates its own layout instead of using
		// ArrayAdapter's default row.
		super(context, 0,0, objects);
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(context);
		mInflater = LayoutInflater.from(context);
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This refers to the inner ViewHolder below, which shadows the package-level ViewHolder
		// class of the same name.
		ViewHolder viewHolder;
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.xima_album_item_layout, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.album_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.album_name);
			viewHolder.tags = (TextView) convertView.findViewById(R.id.album_tags);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The cover is requested on every bind, recycled or not, so a reused row's image is
		// replaced by a request for the current item's cover.
		mBitmapUtils.display(viewHolder.icon, this.getItem(position).getCover_url_small());	
		viewHolder.name.setText(this.getItem(position).getTitle());
		viewHolder.tags.setText(this.getItem(position).getTags());
		return convertView;
	}
	
	class ViewHolder{
		ImageView icon;
		TextView name;
		TextView tags;
	}

}
