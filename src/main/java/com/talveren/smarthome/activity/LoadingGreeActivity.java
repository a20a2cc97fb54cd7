/*
 * Intro pager of three full-screen images with a row of indicator dots. initView builds one
 * ImageView per drawable and hands the list to the adapter, and initImg takes the first children
 * of the indicator layout as dots and presses the first. Each page change moves the pressed dot
 * and shows the enter button only on the last page; that button opens the home page and closes
 * this screen.
 */
package com.talveren.smarthome.activity;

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

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.LogUnit;

import java.util.ArrayList;
import java.util.List;

public class LoadingGreeActivity extends Activity {
	/**
	 * Indicator dots, one per image, taken from existing children of the indicator layout rather
	 * than created here.
	 */
	private ImageView[] iamgeviews;
	private ViewPager viewpager;
	private LinearLayout mLayout;
	private TextView mTxtButton;
	/**
	 * Index of the page whose dot is currently pressed.
	 */
	private int currentIndex;
	
	private int[] images = {R.drawable.loading_1,R.drawable.loading_2,R.drawable.loading_3 };
	private LinearLayout.LayoutParams param;
	private List<View> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadinggreelayout);
		initView();
		setOnClick();
	}

	private void initView() {

		mLayout = (LinearLayout) findViewById(R.id.layout_imgchoose);
		mTxtButton = (TextView) findViewById(R.id.txt_button);
		param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		list = new ArrayList<View>();
		// Each image fills its page; the views are built once and reused by the adapter.
		for(int i=0;i<images.length;i++){
			ImageView image = new ImageView(this);
			image.setLayoutParams(param);
			image.setImageResource(images[i]);
			list.add(image);
		
		}
		viewpager = (ViewPager)findViewById(R.id.viewpager);
		MyAdapter myAdapter = new MyAdapter(list);
		viewpager.setAdapter(myAdapter);
		initImg();
		
	}

	private void setOnClick() {
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				setCurrentIndex(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		mTxtButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(LoadingGreeActivity.this, HomePageActivity.class);
				startActivity(mIntent);
				finish();
			}
		});
	}

	private void initImg() {
		iamgeviews = new ImageView[images.length];
		LogUnit.v("lzj", mLayout.getChildCount()+"");
		for (int i = 0; i < images.length; i++) {
			// Requires the indicator layout to hold at least as many ImageView children as there
			// are images, or this cast or index fails.
			iamgeviews[i] = (ImageView) mLayout.getChildAt(i);
			
			iamgeviews[i].setPressed(false);
		}
		currentIndex = 0;
		iamgeviews[currentIndex].setPressed(true);
	}
	

	
	 private void setCurrentIndex(int arg0) {  

	        if(arg0 < 0)
	        	return;
	        // Presses the new dot, releases the old one, then records the new index.
	        iamgeviews[arg0].setPressed(true);  
	        iamgeviews[currentIndex].setPressed(false);  
	    
	        // With three images the button appears only on index 2 and hides again when paging
	        // back.
	        if(arg0 == images.length-1){
	        	mTxtButton.setVisibility(View.VISIBLE);
	        }else{
	        	mTxtButton.setVisibility(View.GONE);
	        }
	        currentIndex = arg0;  
	        
	    }  
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	public class MyAdapter extends PagerAdapter{

		private List<View> views;
        public MyAdapter(List<View> list) {
			views = list;
		}  
        public View getItem(int index){
        	return (views==null)? null :views.get(index);
        }
        
		@Override
		public int getCount() {
			return (views==null)?0:views.size();
          
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return arg0 == arg1 ;
		
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes a page the pager no longer keeps; instantiateItem adds it back when it is
			// needed again.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Pages are the prebuilt views, added to the container and returned as their own key.
			container.addView(list.get(position));
			return list.get(position);
		}
		
		
	}

}
