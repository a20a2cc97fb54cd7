/*
 * Creates an ImageLoaderUtil that uses the temporary and cache paths from SettingsEntity.
 */
package com.talveren.common.net.util;

import android.content.Context;

import com.talveren.common.entity.SettingsEntity;

public class PicImageLoaderUtil extends ImageLoaderUtil {

	public PicImageLoaderUtil(Context context) {
		super(context, SettingsEntity.TEMP_PATH, SettingsEntity.CACHE_PATH);
	}
}
