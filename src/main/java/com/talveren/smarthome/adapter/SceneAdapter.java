package com.talveren.smarthome.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.SceneEntity;

import net.tsz.afinal.FinalBitmap;

import java.io.File;
import java.util.List;

/**
 * Home page scenes, one a page: the scene's icon (scene icon folder, id.png) and name.
 */
public class SceneAdapter extends PagerAdapter {
	private LayoutInflater mInflater;
	private List<SceneEntity> mSceneList;
	private FinalBitmap mBitmapUtils;

	public SceneAdapter(Context context, List<SceneEntity> sceneList) {
		mInflater = LayoutInflater.from(context);
		mSceneList = sceneList;
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		return mSceneList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mInflater.inflate(R.layout.home_scene_item_layout, container, false);
		SceneEntity scene = mSceneList.get(position);
		((TextView) view.findViewById(R.id.scene_name)).setText(scene.getName());
		mBitmapUtils.display((ImageView) view.findViewById(R.id.scene_icon),
				SettingsEntity.SCENE_ICON_PATH + File.separator + scene.getId() + ".png");
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** Pages are rebuilt on every change of the list. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
