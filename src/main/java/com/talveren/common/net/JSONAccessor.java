package com.talveren.common.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talveren.common.protocol.entity.HttpMultipartEntity;
import com.talveren.common.protocol.util.DataParseUtil;
import com.talveren.common.util.LogUtil;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.lang.reflect.Field;

/**
 * JSON over HTTP: POST sends param as a JSON body (a String as it is), GET puts its fields in the
 * query, POST_MULTIPART sends its fields as form parts (File fields as files). The reply is parsed
 * into returnType with Gson; String gets the text itself.
 */
public class JSONAccessor extends HttpAccessor {
	private boolean mEnableJsonLog = false;
	private HttpMultipartEntity.ProgressListener mUpLoadProgressListener;
	private Gson mGson = new Gson();

	public JSONAccessor(Context context, int method) {
		super(context, method);
	}

	public void enableJsonLog(boolean enable) {
		mEnableJsonLog = enable;
	}

	public void setUpLoadProgressListener(HttpMultipartEntity.ProgressListener listener) {
		mUpLoadProgressListener = listener;
	}

	/** Null on any failure, a stop, or an empty reply. */
	public <T> T execute(String url, Object param, Class<T> returnType) {
		try {
			return access(url, param, returnType);
		} catch (Exception e) {
			onException(e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	protected <T> T access(String url, Object param, Class<T> returnType) throws Exception {
		mStoped = false;
		if (mMethod == METHOD_GET) {
			mHttpRequest = new HttpGet(withQuery(url, param));
		} else if (mMethod == METHOD_POST_MULTIPART) {
			HttpMultipartEntity entity = new HttpMultipartEntity(mUpLoadProgressListener);
			if (param != null) {
				for (Field field : DataParseUtil.getFields(param.getClass(), Object.class)) {
					field.setAccessible(true);
					if (field.get(param) != null) {
						entity.addPart(field.getName(), field.get(param));
					}
				}
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			mHttpRequest = post;
		} else {
			HttpPost post = new HttpPost(url);
			if (param != null) {
				String body = param instanceof String ? (String) param : JSON.toJSONString(param);
				if (mEnableJsonLog) {
					LogUtil.d(getClass().getSimpleName(), body);
				}
				post.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
			}
			mHttpRequest = post;
		}
		String json = executeRequest();
		if (mEnableJsonLog) {
			LogUtil.d(getClass().getSimpleName(), json + "");
		}
		if (json == null || json.length() == 0 || returnType == null) {
			return null;
		}
		return returnType.isAssignableFrom(String.class) ? (T) json : mGson.fromJson(json, returnType);
	}
}
