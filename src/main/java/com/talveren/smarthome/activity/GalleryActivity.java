package com.talveren.smarthome.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalBitmap;

public class GalleryActivity extends TitleActivity {
	private final String ZOOSEMY_FILE = "zoosemy";
	private final String FLAT_FILE = "gallery";
	private GridView mWhiteIconGridView;
	/**
	 * Empty until AddDataTask fills it, so an adapter built before listing finishes shows zero
	 * items instead of failing on null.
	 */
	private String[] mWhiteIcons = {};
	private LinearLayout mMoreLayout;
	private Button mFlatButton;
	private Button mZoosemyButton;
	private String[] mZoosemyIcons = {};
	/**
	 * True means the ZOOSEMY_FILE set is shown. onPostExecute reads it, so a switch made before
	 * listing finishes still decides which set appears.
	 */
	private boolean mZoosemy = false;
	private FinalBitmap mBitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.gallery);
		setBackVisible();
		setContentView(R.layout.custom_button_gridview_layout);
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		findView();
		// The column count is the screen width divided by 70dp in pixels, using integer division.
		// For example, a width of 1080 with a 210 px column gives 5 columns, and the remainder is
		// dropped.
		int columnWidth = CommonUnit.dip2px(this, 70f);
		int gridviewWidth = Settings.P_WIDTH;
		int mNumColumns = gridviewWidth / columnWidth;
		mWhiteIconGridView.setNumColumns(mNumColumns);
		setListener();
		// Started last, because onPostExecute needs the grid found by findView.
		new AddDataTask().execute();
	}

	private void findView() {
		mWhiteIconGridView = (GridView) findViewById(R.id.icon_list_view);
		mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
		mFlatButton= (Button) findViewById(R.id.btn_gallery0);
		mZoosemyButton = (Button) findViewById(R.id.btn_gallery1);
	}

	private void setListener() {
		mWhiteIconGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				IconAdapter adapter = (IconAdapter) parent.getAdapter();
				// The item is the full asset URI built by IconAdapter.getItem, not a bare file
				// name.
				String item = adapter.getItem(position);
				intent.putExtra("INTENT_IMAGE_PATH", item);
				GalleryActivity.this.setResult(RESULT_OK, intent);
				GalleryActivity.this.finish();

			}
		});
		setRightImageButtonOnClick(R.drawable.more_blue, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// This only opens the popup. It closes through the two buttons or a touch outside
				// it.
				if (mMoreLayout.getVisibility() == View.GONE) {
					mMoreLayout.setVisibility(View.VISIBLE);
				}
				
			}
		});
		mFlatButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				
				// The adapter is rebuilt only when the shown set actually changes. The popup is
				// hidden either way.
				if (mZoosemy) {
					mWhiteIconGridView.setAdapter(new IconAdapter(FLAT_FILE,mWhiteIcons));
					mZoosemy = false;
				}
				mMoreLayout.setVisibility(View.GONE);
				
			}
		});
		mZoosemyButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if (!mZoosemy) {
					mWhiteIconGridView.setAdapter(new IconAdapter(ZOOSEMY_FILE,mZoosemyIcons));
					mZoosemy = true;
				}
				mMoreLayout.setVisibility(View.GONE);
				
			}
		});

	}

	class AddDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				AssetManager mAssetManager = getAssets();
				// The arrays are written on the background thread and read by onPostExecute on the
				// main thread. If a listing throws, the arrays not yet assigned keep their
				// previous contents.
				mWhiteIcons= mAssetManager.list(FLAT_FILE);
				mZoosemyIcons = mAssetManager.list(ZOOSEMY_FILE);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mZoosemy) {
				mWhiteIconGridView.setAdapter(new IconAdapter(ZOOSEMY_FILE,mZoosemyIcons));
			}else {
				mWhiteIconGridView.setAdapter(new IconAdapter(FLAT_FILE, mWhiteIcons));
			}
		}

	}
	
	class IconAdapter extends BaseAdapter {
		String[] iconList;
		String folder;

		public IconAdapter(String file,String[] icons) {
			folder = file;
			iconList = icons;
		}

		@Override
		public int getCount() {
			return iconList.length;
		}

		@Override
		public String getItem(int position) {
			return "assets://" + folder + File.separator + iconList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled rows reuse their ViewHolder, so findViewById runs once per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.icon_gridview_item_layout, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The same URI that a click returns is handed to FinalBitmap to draw into the row's
			// ImageView.
			mBitmapUtils.display(viewHolder.icon, getItem(position));
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
		}
	}
	/**
	 * 基于touch事件，判断View是否位于触点范围内
	 * 
	 * @param view
	 *            控件
	 * @param ev
	 *            触摸事件
	 * @return true:在范围内；false:在范围外；
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
	    int[] location = new int[2];//获取控件在屏幕上的位置
	    view.getLocationOnScreen(location);
	    // Both the view position and getRawX/getRawY are screen coordinates, so they compare
	    // directly. Points exactly on the edges count as inside.
	    int x = location[0];
	    int y = location[1];
	    //判断触点是否位于控件的区域内
	    if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y
	            || ev.getRawY() > (y + view.getHeight())) {
	        return false;
	    }
	    return true;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    //更多界面消失，拦截TouchEvent
	    if (mMoreLayout.getVisibility() == View.VISIBLE && !inRangeOfView(mMoreLayout, ev)) {
	        mMoreLayout.setVisibility(View.GONE);
	        return true; 
	    }
	    //其余事件正常处理
	    return super.dispatchTouchEvent(ev);               
	}
}
