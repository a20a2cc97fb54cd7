/*
 * Shows a recipe web page inside a WebView under a header with a back arrow. onCreate looks up the
 * views, then initListener sets up the header, enables JavaScript, installs a client and loads the
 * fixed start page. The client keeps link clicks inside this WebView and shows the progress bar
 * while a page loads. onKeyDown sends the Back key through the WebView history before leaving the
 * screen.
 */
package com.talveren.smarthome.activity.appliance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talveren.smarthome.R;

/*
 * 冰箱   食谱
 */
public class RefMenuActivity extends Activity {
	private String menuUrl = "http://m.xiachufang.com/category";
	private WebView menuWebView;
	private ImageView leftBack, add;
	private TextView titleShow;
	private ProgressBar loadProgressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ref_menu);
		initView();
		initListener();

	}

	/**
	 * 初始化
	 */
	public void initView() {
		menuWebView = (WebView) findViewById(R.id.menu_webview);
		leftBack = (ImageView) findViewById(R.id.left_back);
		titleShow = (TextView) findViewById(R.id.title_show);
		add = (ImageView) findViewById(R.id.ref_popup);
		loadProgressbar = (ProgressBar) findViewById(R.id.load_progressbar);
	}
	/**
	 * Relies on the fields that initView sets, so it must run after initView.
	 */
	@SuppressLint("SetJavaScriptEnabled") public void initListener() {
		leftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleShow.setText(getResources().getString(R.string.menu_searching));
		add.setVisibility(View.INVISIBLE);
		menuWebView.getSettings().setJavaScriptEnabled(true);
		menuWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing the link to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
             super.onPageStarted(view, url, favicon);
         	// The bar stays visible from page start until onPageFinished hides it.
         	loadProgressbar.setVisibility(View.VISIBLE);
         }
			@Override
         public void onPageFinished(WebView view, String url) {
             super.onPageFinished(view, url);
         	loadProgressbar.setVisibility(View.INVISIBLE);
         }
		} );
		menuWebView.loadUrl(menuUrl);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history, and only when none is left does default
		// handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && menuWebView.canGoBack()) {
			menuWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
