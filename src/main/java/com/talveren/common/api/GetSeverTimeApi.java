package com.talveren.common.api;

import android.content.Context;

import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.net.JSONAccessor;

/**
 * Reads the server time that signs the account requests, and the list of servers.
 */
public class GetSeverTimeApi {
	private String server;
	private JSONAccessor jsonAccessor;

	public GetSeverTimeApi(Context context, String server) {
		this.server = server;
		jsonAccessor = new JSONAccessor(context, JSONAccessor.METHOD_GET);
	}

	public GreeServerTimeResultEntity get() {
		return getTestTime(server);
	}

	/** Time of the given api host, used to measure its delay. */
	public GreeServerTimeResultEntity getTestTime(String host) {
		return jsonAccessor.execute(ApiUrlsEntity.getTestTimeUrl(host, ApiUrlsEntity.GET_SERVER_TIME_URL), null,
				GreeServerTimeResultEntity.class);
	}

	/** The server list as a JSON array, or null when it can't be read. */
	public String getServers(String csId, String lang) {
		return jsonAccessor.execute(ApiUrlsEntity.local(String.format(ApiUrlsEntity.QueryServersList, csId, lang)), null,
				String.class);
	}
}
