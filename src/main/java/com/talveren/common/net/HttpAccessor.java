package com.talveren.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.protocol.util.DataParseUtil;
import com.talveren.common.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.lang.reflect.Field;
import java.net.SocketException;
import java.net.URLEncoder;

/**
 * Base of the HTTP accessors: one request at a time with Apache httpclient, stoppable. The server
 * setting (ApiUrlsEntity.serverOverride) points every request at another host. Plain http only: android-all carries older org.apache.http.conn.ssl classes that
 * httpclient 4.5's SSL factory can't load beside.
 */
public class HttpAccessor {
	public static final int METHOD_POST = 1;
	public static final int METHOD_GET = 2;
	public static final int METHOD_POST_MULTIPART = 3;
	private static final int TIMEOUT = 15000;

	protected Context mContext;
	protected Handler mHandler;
	protected int mMethod;
	protected HttpRequestBase mHttpRequest;
	protected volatile boolean mStoped;

	public HttpAccessor(Context context, int method) {
		mContext = context;
		mMethod = method;
		mHandler = new Handler(Looper.getMainLooper());
	}

	protected HttpClient getHttpClient() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		return HttpClientBuilder.create().useSystemProperties().setDefaultRequestConfig(config)
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}

	public void stop() {
		mStoped = true;
		if (mHttpRequest != null) {
			mHttpRequest.abort();
		}
	}

	protected void onException(Exception e) {
		LogUtil.e(getClass().getSimpleName(), String.valueOf(e.getMessage()), e);
	}

	/** Runs mHttpRequest and gives the body text, or null once stopped; a status other than 200 throws. */
	protected String executeRequest() throws Exception {
		try {
			mHttpRequest.setURI(java.net.URI.create(ApiUrlsEntity.local(mHttpRequest.getURI().toString())));
			HttpResponse response = getHttpClient().execute(mHttpRequest);
			if (mStoped) {
				return null;
			}
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new SocketException("Status Code : " + response.getStatusLine().getStatusCode());
			}
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			return mStoped ? null : body;
		} finally {
			mHttpRequest.abort();
		}
	}

	/** Each non-null field of headerParam becomes a header of its name. */
	protected void setHeaders(Object headerParam) throws Exception {
		if (headerParam != null) {
			for (Field field : DataParseUtil.getFields(headerParam.getClass(), Object.class)) {
				field.setAccessible(true);
				if (field.get(headerParam) != null) {
					mHttpRequest.setHeader(field.getName(), String.valueOf(field.get(headerParam)));
				}
			}
		}
	}

	/** url with the non-null fields of param added as query parameters. */
	protected static String withQuery(String url, Object param) throws Exception {
		if (param == null) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		char sep = url.contains("?") ? '&' : '?';
		for (Field field : DataParseUtil.getFields(param.getClass(), Object.class)) {
			field.setAccessible(true);
			Object value = field.get(param);
			if (value != null) {
				sb.append(sep).append(field.getName()).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
				sep = '&';
			}
		}
		return sb.toString();
	}
}
