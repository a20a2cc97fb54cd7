package com.talveren.common.net;

import android.content.Context;

/**
 * Requests of the radio channel server; the request's timestamp also goes in the query.
 */
public class M1NetRadioAccessor extends BroadLinkAccessor {

	public M1NetRadioAccessor(Context context, int method) {
		super(context, method);
	}

	public <T> T execute(String url, Object headerParam, long timestamp, Object param, Class<T> returnType) {
		return execute(url + (url.contains("?") ? "&" : "?") + "timestamp=" + timestamp, headerParam, param, returnType);
	}
}
