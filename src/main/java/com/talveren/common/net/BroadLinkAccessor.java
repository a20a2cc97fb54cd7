package com.talveren.common.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * HTTP with headers taken from the fields of headerParam; param goes in the query (GET) or as the
 * JSON body (POST). The reply is parsed with Gson.
 */
public class BroadLinkAccessor extends HttpAccessor {
	private Gson mGson = new Gson();

	public BroadLinkAccessor(Context context, int method) {
		super(context, method);
	}

	@SuppressWarnings("unchecked")
	public <T> T execute(String url, Object headerParam, Object param, Class<T> returnType) {
		try {
			mStoped = false;
			if (mMethod == METHOD_GET) {
				mHttpRequest = new HttpGet(withQuery(url, param));
			} else {
				HttpPost post = new HttpPost(url);
				if (param != null) {
					post.setEntity(new StringEntity(param instanceof String ? (String) param : JSON.toJSONString(param), ContentType.APPLICATION_JSON));
				}
				mHttpRequest = post;
			}
			setHeaders(headerParam);
			String json = executeRequest();
			if (json == null || json.length() == 0 || returnType == null) {
				return null;
			}
			return returnType.isAssignableFrom(String.class) ? (T) json : mGson.fromJson(json, returnType);
		} catch (Exception e) {
			onException(e);
			return null;
		}
	}
}
