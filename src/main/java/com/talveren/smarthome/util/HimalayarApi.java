/*
 * Fetches net-radio data over HTTP: one update-time query to a radio channel server, plus
 * category, tag, album and track lookups from Ximalaya's third-party API. The update-time call
 * builds a header from one timestamp and a token derived from it. The Ximalaya calls build
 * parameter entities around a device identifier. Most of them read that identifier from
 * TelephonyManager, but the two search methods take it from the caller. All Ximalaya calls share
 * one JSONAccessor set up for GET, so its logging switch carries over between calls.
 */
package com.talveren.smarthome.util;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.talveren.common.net.JSONAccessor;
import com.talveren.common.net.M1NetRadioAccessor;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.smarthome.entity.BaseHeadParamEntity;
import com.talveren.smarthome.entity.M1NetRadioUpdateTimeResultEntity;
import com.talveren.smarthome.entity.XiMaAlbumsParamEntity;
import com.talveren.smarthome.entity.XiMaAlbumsResultEntity;
import com.talveren.smarthome.entity.XimaBaseParamEntity;
import com.talveren.smarthome.entity.XimaCategoriesResultEntity;
import com.talveren.smarthome.entity.XimaCategoryTagResultEntity;
import com.talveren.smarthome.entity.XimaSearchParamEntity;
import com.talveren.smarthome.entity.XimaVoiceResultEntity;

public class HimalayarApi {

	private Context context;
	private JSONAccessor jsonAccessor;

	public HimalayarApi(Context context) {
		this.context = context;
		jsonAccessor = new JSONAccessor(context, JSONAccessor.METHOD_GET);
	}

	public M1NetRadioUpdateTimeResultEntity getNetRadioUpdateTime() {
		// The same timestamp goes into the header, the SHA1-based token and the execute call, so
		// the token always matches the timestamp sent with it.
		long timestamp = System.currentTimeMillis();
		BaseHeadParamEntity baseHeadParam = new BaseHeadParamEntity();
		baseHeadParam.setTimestamp(timestamp);
		baseHeadParam.setToken(DecryptUtil.broadlinkSPKSHA1(timestamp));
		// A new accessor is made per call, unlike the shared jsonAccessor used by the other
		// methods.
		M1NetRadioAccessor blHttpGetAccessor = new M1NetRadioAccessor(context,
				2);

		return blHttpGetAccessor.execute(
				"http://ms1.norvidor.com.cn:8090/spkchannel?method=getupdatetime", baseHeadParam,
				timestamp, null, M1NetRadioUpdateTimeResultEntity.class);

	}

	public XimaCategoryTagResultEntity getTagFromXima(
			XimaCategoriesResultEntity.Category mCategory) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The device ID read here becomes the identifier in the request parameters; the same
		// lookup is repeated in getAlbums and getRadioCategories.
		String IMEI = tm.getDeviceId();
		return jsonAccessor
				.execute(String.format("http://3rd.ximalaya.com/categories/%1$s/tags",
						mCategory.getId()), new XimaBaseParamEntity(IMEI),
						XimaCategoryTagResultEntity.class);
	}

	public XiMaAlbumsResultEntity getAlbums(
			Integer page,
			com.talveren.smarthome.entity.XimaCategoryTagResultEntity.CategoryTagInfo mCategoryTagInfo,
			XimaCategoriesResultEntity.Category mCategory) {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String IMEI = tm.getDeviceId();
		XiMaAlbumsParamEntity albumsParam = new XiMaAlbumsParamEntity(IMEI);
		albumsParam.setPage(page);
		// The tag name is URI-encoded before it goes into the parameters, so names with spaces or
		// non-ASCII text stay intact in the query.
		albumsParam.setTag(Uri.encode(mCategoryTagInfo.getName()));
		// This switch is set on the shared accessor and never reset, so logging stays on for every
		// later call, including searchVoice.
		jsonAccessor.enableJsonLog(true);
		return jsonAccessor.execute(String.format(
				"http://3rd.ximalaya.com/categories/%1$s/hot_albums", mCategory.getId()),
				albumsParam, XiMaAlbumsResultEntity.class);
	}

	/**
	 * The caller supplies the device identifier here instead of it being read from
	 * TelephonyManager.
	 */
	public XiMaAlbumsResultEntity searchAlbum(String mIemiString,
			String mSearchKey, Integer page) {
		XimaSearchParamEntity xiMaAlbumsParam = new XimaSearchParamEntity(
				mIemiString);
		xiMaAlbumsParam.setPage(page);
		xiMaAlbumsParam.setQ(mSearchKey);

		jsonAccessor.enableJsonLog(true);

		return jsonAccessor.execute("http://3rd.ximalaya.com/search/albums",
				xiMaAlbumsParam, XiMaAlbumsResultEntity.class);
	}

	public XimaVoiceResultEntity searchVoice(String mIemiString,
			String mSearchKey, Integer page) {
		XimaSearchParamEntity xiMaAlbumsParam = new XimaSearchParamEntity(
				mIemiString);
		xiMaAlbumsParam.setPage(page);
		xiMaAlbumsParam.setQ(mSearchKey);

		return jsonAccessor.execute("http://3rd.ximalaya.com/search/tracks",
				xiMaAlbumsParam, XimaVoiceResultEntity.class);
	}

	public XimaCategoriesResultEntity getRadioCategories() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String IMEI = tm.getDeviceId();

		return jsonAccessor.execute("http://3rd.ximalaya.com/categories",
				new XimaBaseParamEntity(IMEI),
				XimaCategoriesResultEntity.class);
	}

}
