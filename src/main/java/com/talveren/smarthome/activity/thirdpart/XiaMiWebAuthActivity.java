package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.entity.XiaMiAuthResultEntity;
import com.talveren.smarthome.util.TaobaoUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Music account sign-in: shows the platform's authorization page, takes the code it redirects
 * with, trades it for a token and returns the token (XiaMiAuthResultEntity) under "INTENT_ACTION".
 */
public class XiaMiWebAuthActivity extends TitleActivity {
	/** Authorization server; the server setting (ApiUrlsEntity.serverOverride) points it at another host (authHost). */
	public static String AUTH_HOST = "https://oauth.taobao.com";
	public static final String REDIRECT_URI = "http://localhost/xiami_auth";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackVisible();
		WebView webView = new WebView(this);
		addView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(REDIRECT_URI)) {
					String code = Uri.parse(url).getQueryParameter("code");
					if (code != null) new GetTokenTask().execute(code);
					else finish();
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(authHost() + "/authorize?response_type=code&view=wap&client_id=" + TaobaoUtil.APP_KEY
				+ "&redirect_uri=" + Uri.encode(REDIRECT_URI));
	}

	private static String authHost() {
		String host = ApiUrlsEntity.serverOverride;
		return host == null || host.isEmpty() ? AUTH_HOST : "http://" + host;
	}

	class GetTokenTask extends AsyncTask<String, Void, XiaMiAuthResultEntity> {
		@Override
		protected XiaMiAuthResultEntity doInBackground(String... params) {
			try {
				String body = "grant_type=authorization_code&code=" + URLEncoder.encode(params[0], "UTF-8")
						+ "&client_id=" + TaobaoUtil.APP_KEY + "&client_secret=" + TaobaoUtil.APP_SECRET
						+ "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8") + "&view=wap";
				HttpURLConnection conn = (HttpURLConnection) new URL(authHost() + "/token").openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try {
					OutputStream out = conn.getOutputStream();
					try {
						out.write(body.getBytes("UTF-8"));
					} finally {
						out.close();
					}
					if (conn.getResponseCode() != 200) return null;
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try {
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
					} finally {
						in.close();
					}
					return new Gson().fromJson(bos.toString("UTF-8"), XiaMiAuthResultEntity.class);
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(XiaMiAuthResultEntity result) {
			if (isFinishing()) return;
			if (result == null || result.getAccess_token() == null) {
				CommonUtil.toastShow(XiaMiWebAuthActivity.this, R.string.err_network);
				finish();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("INTENT_ACTION", result);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
