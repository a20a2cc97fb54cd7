/*
 * Shows three welcome images in a swipeable pager, using the Chinese set when the locale is
 * Chinese and the default set otherwise. A row of indicator images in the layout marks the current
 * page by its pressed state. The button that opens the home page and closes this screen is visible
 * only on the last page.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.common.HomePageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动GREE欢迎页面（3张）
 */
public class LoadingGreeActivity extends Activity {

	/**
	 * Indicator images taken from the children of the layout, one per page.
	 */
	private ImageView[] iamgeviews;
	private ViewPager viewpager;
	/**
	 * Index of the indicator currently shown as pressed.
	 */
	private int currentIndex;
	private List<View> list;
	private TextView mTxtButton;
	private LinearLayout mLayout;
	boolean isZh;
	private int[] images = { R.drawable.loading_1, R.drawable.loading_2,
			R.drawable.loading_3 };
	private int[] images_zh = { R.drawable.loading_zh_1,
			R.drawable.loading_zh_2, R.drawable.loading_zh_3 };
	private LinearLayout.LayoutParams param;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadinggreelayout);
		isZh = CommonUtil.isZh(this);
		initView();
		setOnClick();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mLayout = (LinearLayout) findViewById(R.id.layout_imgchoose);
		mTxtButton = (TextView) findViewById(R.id.txt_button);
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		list = new ArrayList<View>();
		ImageView image;
		// Both image sets have three entries, so the page count is the same either way.
		if (isZh) {
			for (int i = 0; i < images_zh.length; i++) {
				image = new ImageView(this);
				image.setLayoutParams(param);
				image.setImageResource(images_zh[i]);
				list.add(image);
			}
		} else {
			for (int i = 0; i < images.length; i++) {
				image = new ImageView(this);
				image.setLayoutParams(param);
				image.setImageResource(images[i]);
				list.add(image);
			}
		}
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		MyAdapter mAdapter = new MyAdapter(list);
		viewpager.setAdapter(mAdapter);
		initImg();
	}

	private void setOnClick() {
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurrentIndex(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mTxtButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoadingGreeActivity.this,HomePageActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 初始化指示图片标志位
	 */
	private void initImg() {
		// The indicator layout must have at least as many children as there are images, and each
		// must be an ImageView. The first one starts pressed.
		iamgeviews = new ImageView[images.length];
		for (int i = 0; i < images.length; i++) {
			iamgeviews[i] = (ImageView) mLayout.getChildAt(i);
			iamgeviews[i].setPressed(false);
		}
		currentIndex = 0;
		iamgeviews[currentIndex].setPressed(true);
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurrentIndex(int position) {
		if (position < 0) {
			return;
		}
		// Presses the new indicator and releases the previous one.
		iamgeviews[position].setPressed(true);
		iamgeviews[currentIndex].setPressed(false);
		// With three pages, only position 2 shows the button; positions 0 and 1 hide it.
		if (position == images.length - 1) {
			mTxtButton.setVisibility(android.view.View.VISIBLE);
		} else {
			mTxtButton.setVisibility(android.view.View.GONE);
		}
		currentIndex = position;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class MyAdapter extends PagerAdapter {
		private List<View> views;

		public MyAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * Returns null when the adapter was built with a null list.
		 */
		public View getItem(int position) {
			return views != null ? views.get(position) : null;
		}

		@Override
		public int getCount() {
			return views != null ? views.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by identity, because instantiateItem returns the page view
			// itself as the key.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Takes the page view off the pager when the pager drops it.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reads from the activity's list, which is the same list given to the constructor.
			container.addView(list.get(position));
			return list.get(position);
		}
	}
}
