/*
 * Shows a fixed shopping web page in a WebView, with a back button, a title and a loading spinner.
 * onCreate binds the views; initListener then sets the title, hides the unused popup icon, enables
 * JavaScript, keeps link navigation inside the WebView and starts loading the page. The back key
 * steps back through the WebView's history before it closes the activity.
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

public class RefShoppingActivity extends Activity {

	private ImageView leftBack;
	private TextView titleShow;
	private ImageView add;
	private WebView foodShopping;
	private ProgressBar loadProgressbar;

	private String shoppingUrl = "http://sale.jd.com/m/act/ysrEnGBzJC7.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ref_shopping);
		initView();
		initListener();
	}

	public void initView() {
		leftBack = (ImageView) findViewById(R.id.left_back);
		titleShow = (TextView) findViewById(R.id.title_show);
		add = (ImageView) findViewById(R.id.ref_popup);
		foodShopping = (WebView) findViewById(R.id.food_shopping_webview);
		loadProgressbar = (ProgressBar) findViewById(R.id.load_progressbar);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initListener() {
		leftBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		titleShow.setText(getResources().getString(R.string.food_shopping));

		// INVISIBLE rather than GONE keeps the icon's space, so the title bar layout does not
		// shift.
		add.setVisibility(View.INVISIBLE);

		foodShopping.getSettings().setJavaScriptEnabled(true);

		// 使网页能够转到下一个页面
		foodShopping.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps followed links inside
				// this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The spinner appears when any page starts loading, including pages reached by
				// links, and hides when it finishes.
				loadProgressbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadProgressbar.setVisibility(View.INVISIBLE);
			}

		});

		foodShopping.loadUrl(shoppingUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here, and only while the WebView has history; otherwise
		// default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && foodShopping.canGoBack()) {
			foodShopping.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
