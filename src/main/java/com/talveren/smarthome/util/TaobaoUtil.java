package com.talveren.smarthome.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Calls a method of the music open platform (a signed form POST answered in JSON) and parses the
 * answer; optionally keeps the raw answer in a file for the next start.
 */
public class TaobaoUtil {
	/** Gateway address; the server setting (ApiUrlsEntity.serverOverride) points it at another host. */
	public static String SERVER_URL = "http://gw.api.taobao.com/router/rest";
	public static String APP_KEY = "YOUR_APP_KEY";
	public static String APP_SECRET = "YOUR_APP_SECRET";

	private boolean mSaveFile;
	private String mSavePath;
	private String mSaveName;

	public void setSaveFile(boolean saveFile, String path, String name) {
		mSaveFile = saveFile;
		mSavePath = path;
		mSaveName = name;
	}

	public <T> T getResult(String method, Class<T> returnType) {
		return getResult(null, method, returnType);
	}

	public <T> T getResult(Object param, String method, Class<T> returnType) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			if (param != null) {
				JSONObject json = (JSONObject) JSON.toJSON(param);
				for (Map.Entry<String, Object> e : json.entrySet()) {
					if (e.getValue() != null) params.put(e.getKey(), String.valueOf(e.getValue()));
				}
			}
			params.put("method", method);
			params.put("app_key", APP_KEY);
			params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			params.put("format", "json");
			params.put("v", "2.0");
			params.put("sign_method", "md5");
			StringBuilder sign = new StringBuilder(APP_SECRET);
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				sign.append(e.getKey()).append(e.getValue());
				body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
			}
			sign.append(APP_SECRET);
			body.append("sign=").append(md5(sign.toString()));

			HttpURLConnection conn = (HttpURLConnection) new URL(ApiUrlsEntity.local(SERVER_URL)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try {
				for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
			} finally {
				in.close();
				conn.disconnect();
			}
			String result = bos.toString("UTF-8");
			if (mSaveFile) {
				FileUtil.saveStringToFile(result, mSavePath + File.separator + mSaveName);
			}
			return new Gson().fromJson(result, returnType);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) sb.append(String.format("%02X", b));
		return sb.toString();
	}
}
