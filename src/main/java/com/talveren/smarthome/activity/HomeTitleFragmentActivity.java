/*
 * Base activity that puts a shared title bar on a sliding-menu activity. onCreate installs a frame
 * holding the title bar, back button, menu buttons and two pop-up "more" panels. Subclass layouts
 * are inflated into its body frame through the overridden setContentView. Helpers such as
 * setTitle, setBackVisible and setMoreList must be called after super.onCreate, since the views
 * they use are looked up there. A touch outside a visible more panel closes that panel and is
 * consumed.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.slidingmenu.lib.SlidingFragmentActivity;

public class HomeTitleFragmentActivity extends SlidingFragmentActivity {
	
	private FrameLayout mBody;
	protected GreeApplaction mApplaction;
	protected RelativeLayout mS1HomeUpLayout;
	public RelativeLayout mTitleLayout;
	protected Button mBackButton;
	protected ImageButton mSildeLeftMenuButton;
	protected ImageButton mSildeRightMenuButton;
	protected TextView mTitle;
	public LinearLayout mMoreLayout;
	protected LinearLayout mS1MoreLayout;
	public ListView mMoreListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls super.setContentView directly, because this class's own override would inflate
		// into mBody, which is still null at this point.
		super.setContentView(R.layout.slide_menu_layout);
		mApplaction = (GreeApplaction) getApplication();
		findView();
		setListener();
	}
	
	public void titleSytleWhite() {
		mTitleLayout.setBackgroundColor(getResources().getColor(R.color.m1_title_bg));
		mTitle.setTextColor(getResources().getColor(R.color.eair_text_black));
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Adds the layout as a child of mBody instead of replacing the window, so the title bar
		// stays. This needs findView from onCreate to have run first.
		getLayoutInflater().inflate(layoutResID, mBody, true);
	}
	
	private void findView() {
		mBody = (FrameLayout)findViewById(R.id.body);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mMoreLayout = (LinearLayout)findViewById(R.id.more_layout);
		mSildeLeftMenuButton = (ImageButton)findViewById(R.id.slide_left_menu);
		mSildeRightMenuButton = (ImageButton)findViewById(R.id.slide_right_menu);
		mMoreListView = (ListView)findViewById(R.id.more_listview);
		mTitle = (TextView) findViewById(R.id.title);
		mBackButton = (Button)findViewById(R.id.btn_back);
		mS1HomeUpLayout = (RelativeLayout)findViewById(R.id.s1_home_up_layout);
		mS1MoreLayout = (LinearLayout)findViewById(R.id.s1_more_layout);
	}
	
	private void setListener() {
		mBackButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
	}
	
	protected void setBackVisible() {
		mBackButton.setVisibility(View.VISIBLE);
	}

	protected void setBodyByColor(int color) {
		mBody.setBackgroundColor(color);
	}

	@Override
	public void setTitle(int titleResId) {
		// Writes into the custom title TextView instead of the window title.
		mTitle.setText(titleResId);
	}
	
	public void setTitle(int titleResId, int color) {
		mTitle.setText(titleResId);
		mTitle.setTextColor(color);
	}
	
	public void setMoreList(BaseAdapter adapter, AdapterView.OnItemClickListener onItemClickListener) {
		mMoreListView.setAdapter(adapter);
		mMoreListView.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The main more panel is checked first, and at most one panel closes per event. An event
		// that closes a panel returns true without reaching any view, so the dismissing tap does
		// not also press what lies underneath.
		if (mMoreLayout.getVisibility() == View.VISIBLE && !inRangeOfView(mMoreLayout, ev)) {
			mMoreLayout.setVisibility(View.GONE);
		} else if (mS1MoreLayout.getVisibility() == View.VISIBLE && !inRangeOfView(mS1MoreLayout, ev)) {
			mS1MoreLayout.setVisibility(View.GONE);
		} else {
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}

	private boolean inRangeOfView(View view, MotionEvent ev){
		int[] location = new int[2];
		// Edges count as inside. Example: a view at (100, 200) with width 300 and height 50
		// contains points with x from 100 to 400 and y from 200 to 250.
		view.getLocationInWindow(location);
		int x = location[0];
		int y = location[1];
		if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y || ev.getY() > (y + view.getHeight())) {
			return false;
		}
		return true;
	}
	
	public void setS1HomeUpLayutVisible() {
		mS1HomeUpLayout.setVisibility(View.VISIBLE);
	}
}
