package com.talveren.smarthome.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.smarthome.R;

/**
 * A row of tabs, one per page title of a ViewPager: a tap on a tab turns the pager to it, and a line
 * under the tabs follows the pager as it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabs;
	private ViewPager mPager;
	private int mPosition;
	private float mOffset;
	private final int mIndicatorHeight;
	private final int mUnderlineHeight;
	private final boolean mShouldExpand;
	private final Paint mIndicatorPaint = new Paint();
	private final Paint mUnderlinePaint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		mIndicatorPaint.setColor(a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0xff27a2c3));
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, (int) (3 * density));
		mUnderlinePaint.setColor(a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, 0x1a000000));
		mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, (int) density);
		mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, true);
		a.recycle();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mPosition = position;
				mOffset = positionOffset;
				View tab = mTabs.getChildAt(position);
				if (tab != null) smoothScrollTo(tab.getLeft() - getWidth() / 3 + (int) (tab.getWidth() * positionOffset), 0);
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		notifyDataSetChanged();
	}

	/** Builds the tabs again from the pager adapter's titles. */
	public void notifyDataSetChanged() {
		mTabs.removeAllViews();
		if (mPager == null || mPager.getAdapter() == null) return;
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(mPager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabs.addView(tab, mShouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		mPosition = mPager.getCurrentItem();
		mOffset = 0;
		select(mPosition);
	}

	private void select(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) mTabs.getChildAt(i).setSelected(i == position);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getHeight();
		canvas.drawRect(0, h - mUnderlineHeight, mTabs.getWidth(), h, mUnderlinePaint);
		View tab = mTabs.getChildAt(mPosition);
		if (tab == null) return;
		float left = tab.getLeft(), right = tab.getRight();
		View next = mTabs.getChildAt(mPosition + 1);
		if (next != null && mOffset > 0) {
			left += (next.getLeft() - left) * mOffset;
			right += (next.getRight() - right) * mOffset;
		}
		canvas.drawRect(left, h - mIndicatorHeight, right, h, mIndicatorPaint);
	}
}
