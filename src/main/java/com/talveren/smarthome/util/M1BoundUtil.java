/*
 * Walks the user through binding an audio source to an M1 device. A list dialog offers binding or
 * a preview, and the folder variant adds one more option that goes to the caller's listener. A
 * preview sends the source URL as a play command and then offers to bind or to switch playback to
 * the source id. Binding sends a "source-setting" command and, on success, merges the entry into
 * the device's cached bound-source map and shows its 1-based slot. Confirming that dialog plays
 * the source and opens _toClass. Every request goes through one shared socket accessor, and only a
 * result code of 200 moves the flow on.
 */
package com.talveren.smarthome.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talveren.common.entity.HttpBaseResultEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONScoketAccessor;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1BindSourceResultEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.M1InfoEntity;
import com.talveren.smarthome.entity.M1PlaySourceParamEntity;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;

import java.util.ArrayList;
import java.util.List;

public class M1BoundUtil {
	private Context mContext;
	private JSONScoketAccessor mJsonScoketAccessor;
	/**
	 * Activity class started once the bound source plays successfully.
	 */
	private Class<?> _toClass;

	public M1BoundUtil(Context context, Class<?> _toClass) {
		mContext = context;
		// The accessor is built on the application-wide network unit, and every later request in
		// this class reuses it.
		mJsonScoketAccessor = new JSONScoketAccessor(context,
				GreeCommonApplication.mBlNetworkUnit);
		this._toClass = _toClass;
	}

	public void showTFFolderBoundSourceAlert(
			final ManageDeviceEntity myDevice,
			final BindSoureInfoEntity bindSoureInfo,
			final OnSingleClickListener onSingleClickListener) {
		// Option 0 calls the caller's listener with a null view, option 1 binds and option 2
		// previews; any other index does nothing.
		BLListAlert.showAlert(
				mContext,
				null,
				mContext.getResources().getStringArray(
						R.array.m1_sd_folder_array),
				new BLListAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						if (whichButton == 0) {
							onSingleClickListener.doOnClick(null);
						} else {
							if (whichButton == 1) {
								bindSource(myDevice,
										myDevice.getM1Info(), bindSoureInfo);
							} else if (whichButton == 2) {
								setListenMusic(myDevice, bindSoureInfo);
							}
						}
					}
				});
	}

	/**
	 * 显示绑定音源的对话框
	 * 
	 * @param myDeviceEntity
	 * @param bindSoureInfo
	 */
	public void showBoundSourceAlert(
			final ManageDeviceEntity myDeviceEntity,
			final BindSoureInfoEntity bindSoureInfo) {
		BLListAlert.showAlert(
				mContext,
				null,
				mContext.getResources().getStringArray(
						R.array.m1_bound_source_array),
				new BLListAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// This list has no folder entry, so index 0 binds and index 1 previews.
						if (whichButton == 0) {
							bindSource(myDeviceEntity,
									myDeviceEntity.getM1Info(),
									bindSoureInfo);
						} else if (whichButton == 1) {
							setListenMusic(myDeviceEntity, bindSoureInfo);
						}
					}
				});
	}

	/**
	 * 试听音源
	 * 
	 * @param myDeviceEntity
	 * @param bindSoureInfo
	 */
	private void setListenMusic(
			final ManageDeviceEntity myDeviceEntity,
			final BindSoureInfoEntity bindSoureInfo) {
		M1PlaySourceParamEntity m1PlaySourceParam = new M1PlaySourceParamEntity();
		// The preview plays the source's URL. The bind path and the switch-back path use
		// getSource() instead.
		m1PlaySourceParam.setValue(bindSoureInfo.getUrl());

		mJsonScoketAccessor.execute(myDeviceEntity, m1PlaySourceParam,
				HttpBaseResultEntity.class, new JSONScoketAccessor.AccessListener() {

					@Override
					public <T> void complete(T t) {
						HttpBaseResultEntity httpBaseResult = (HttpBaseResultEntity) t;
						// A null result or any code other than 200 ends the flow silently, with no
						// dialog.
						if (httpBaseResult != null
								&& httpBaseResult.getCode() == 200) {
							TextView text = new TextView(mContext);
							text.setText(mContext.getString(
									R.string.format_ms1_listen_music,
									bindSoureInfo.getName()));
							text.setGravity(Gravity.CENTER);
							text.setTextColor(mContext.getResources()
									.getColor(R.color.eair_text_gray));
							text.setCompoundDrawablePadding(CommonUtil
									.dip2px(mContext, 5.0f));
							text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									0, R.drawable.ms1_listen_music);
							BLAlert.showAlert(mContext, R.string.listen, text,

							new BLAlert.OnAlertSelectId() {

								@Override
								public void onClick(int whichButton) {
									// Button 1 binds. Any other button sends a play request for
									// the source id with a null listener, so its result is not
									// handled.
									if (whichButton == 1) {
										bindSource(
												myDeviceEntity,
												myDeviceEntity.getM1Info(),
												bindSoureInfo);
									} else {
										M1PlaySourceParamEntity m1PlaySourceParam = new M1PlaySourceParamEntity();
										m1PlaySourceParam
												.setValue(bindSoureInfo
														.getSource());
										mJsonScoketAccessor.execute(
												myDeviceEntity,
												m1PlaySourceParam,
												HttpBaseResultEntity.class,
												null);
									}
								}
							}, true, true, mContext
									.getString(R.string.cancel_listen),
									mContext.getString(R.string.bound))
									.setCancelable(true);
						}
					}
				});
	}

	/**
	 * Sends a single-entry bind request. On success it updates m1Info's bound-source map in place
	 * and shows the slot number.
	 */
	private void bindSource(
			final ManageDeviceEntity myDeviceEntity,
			final M1InfoEntity m1Info,
			final BindSoureInfoEntity bindSoureInfo) {
		// The list first serves as the one-element request payload. In the success callback it is
		// cleared and reused to hold the merged map.
		final List<BindSoureInfoEntity> bindSoureList = new ArrayList<BindSoureInfoEntity>();
		bindSoureList.add(bindSoureInfo);
		M1BindSourceResultEntity m1BindSourceResult = new M1BindSourceResultEntity();
		m1BindSourceResult.setCommand("source-setting");
		m1BindSourceResult.setMap(bindSoureList);

		mJsonScoketAccessor.execute(myDeviceEntity, m1BindSourceResult,
				HttpBaseResultEntity.class, new JSONScoketAccessor.AccessListener() {

					@Override
					public <T> void complete(T t) {
						HttpBaseResultEntity httpBaseResult = (HttpBaseResultEntity) t;
						if (httpBaseResult != null
								&& httpBaseResult.getCode() == 200) {
							int position = -1;
							// Finds the first cached entry whose source equals the new one. The
							// map must be non-null, and so must the source of every entry checked.
							for (int i = 0; i < m1Info.getM1BindSourceResult()
									.getMap().size(); i++) {
								if (m1Info.getM1BindSourceResult().getMap()
										.get(i).getSource()
										.equals(bindSoureInfo.getSource())) {
									position = i;
									break;
								}
							}

							bindSoureList.clear();
							bindSoureList.addAll(m1Info.getM1BindSourceResult()
									.getMap());
							// Example: with cached sources [a, b] and a new entry for b, position
							// is 1 and b is replaced. A new c is appended, giving [a, b, c].
							if (position != -1) {
								bindSoureList.set(position, bindSoureInfo);
							} else {
								bindSoureList.add(bindSoureInfo);
							}
							m1Info.getM1BindSourceResult().setMap(bindSoureList);
							// mContext must be an Activity, because the layout inflater is reached
							// through this cast.
							View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.m1_bound_success_layout,null);
							TextView name = (TextView)view.findViewById(R.id.bound_name);
							// The displayed slot is the SOURCE_ARRAY index plus one. Index 2 shows
							// "3", and a source not in the array shows "1".
							name.setText(checkOutPostion(bindSoureInfo.getSource())+1+"");
							BLAlert.showAlert(mContext, R.string.bound_success,view,
									new BLAlert.OnAlertSelectId() {

										@Override
										public void onClick(int whichButton) {
											playSource(myDeviceEntity,
													bindSoureInfo);
										}
									}, true, false, mContext
											.getString(R.string.perfect_experience)
							, null).setCancelable(true);
						}
					}
				});
	}

	private void playSource(
			final ManageDeviceEntity myDeviceEntity,
			final BindSoureInfoEntity bindSoureInfo) {

		M1PlaySourceParamEntity m1PlaySourceParam = new M1PlaySourceParamEntity();
		m1PlaySourceParam.setValue(bindSoureInfo.getSource());

		mJsonScoketAccessor.execute(myDeviceEntity, m1PlaySourceParam,
				HttpBaseResultEntity.class, new JSONScoketAccessor.AccessListener() {

					@Override
					public <T> void complete(T t) {
						HttpBaseResultEntity httpBaseResult = (HttpBaseResultEntity) t;
						if (httpBaseResult != null
								&& httpBaseResult.getCode() == 200) {
							Intent intent = new Intent();
							intent.setClass(mContext, _toClass);
							mContext.startActivity(intent);
						}
					}
				});
	}
	
	/**
	 * Linear search of M1ConstatEntity.SOURCE_ARRAY that returns the first matching index, or 0
	 * when nothing matches. That makes "not found" look the same as index 0.
	 */
	private int checkOutPostion(String name){
		int position = 0;
		for (int i = 0; i < M1ConstatEntity.SOURCE_ARRAY.length; i++) {
			if(M1ConstatEntity.SOURCE_ARRAY[i].equals(name)){
				position = i;
				break;
			}
		}
		
		return position;
	}
}
