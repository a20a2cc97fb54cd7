/*
 * Shows, in a grid, the .jpg files saved for one day in a "VideoGo" folder on external storage,
 * and enlarges one when it is tapped. The day starts as today; the more button opens a date picker
 * whose choice is stored and reruns QueryPicTask. That task scans the day's folder in the
 * background, then swaps the results into fileList on the UI thread and toggles the empty-state
 * layout.
 */
package com.talveren.smarthome.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.IPCLocalPicListAdapter;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class IPCLocalPicActivity extends BaseActivity {

	private Button mBtnReturn;

    private TextView mTitleView;

    private ImageButton mBtnMore;
    
    private GridView mLocalPicGridView;
    
    /**
     * Shared by reference with the adapter; QueryPicTask refills it in place.
     */
    private List<File> fileList = new ArrayList<File>();
    
    private FrameLayout mNoPicLayout;
    
    private LinearLayout mLargePicLayout;
    
    private ImageView mLargePic;
    
    private IPCLocalPicListAdapter mAdapter;
    
    /**
     * Root folder; each day's pictures are expected in a subfolder named after the date.
     */
    private String mLocalPicPath;
    
    /**
     * The selected day, which QueryPicTask joins into the subfolder name.
     */
    private int selectYear;
    private int selectMonth;
	private int selectDay;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipc_local_pic_layout);
		mLocalPicPath = Environment.getExternalStorageDirectory().getPath()+File.separator+"VideoGo";
		selectYear = CommonUnit.getYearByMill(System.currentTimeMillis());
		selectMonth = CommonUnit.getMonthByMill(System.currentTimeMillis());
		selectDay = CommonUnit.getDayByMill(System.currentTimeMillis());
		findView();
		setListener();
		mTitleView.setText(R.string.ipc_local_pic);
		mAdapter = new IPCLocalPicListAdapter(this, fileList);
		mLocalPicGridView.setAdapter(mAdapter);
		new QueryPicTask().execute();
	}
	
	private void findView(){
        mBtnReturn = (Button) findViewById(R.id.btn_return);
        mTitleView = (TextView) findViewById(R.id.title);
        mBtnMore = (ImageButton) findViewById(R.id.btn_more);
        mLocalPicGridView = (GridView) findViewById(R.id.local_pic_grid_view);
        mNoPicLayout = (FrameLayout) findViewById(R.id.no_pic_layout);
        mLargePicLayout = (LinearLayout) findViewById(R.id.large_pic_layout);
        mLargePic = (ImageView) findViewById(R.id.large_pic);
    }
	
	private void setListener(){
        mBtnReturn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
            	finish();
            }
        });
        
        mBtnMore.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The picker is given the stored month minus one, while the month from the
				// callback is stored unchanged.
				BLTimerAlert.showDateAlert(IPCLocalPicActivity.this, selectYear, selectMonth - 1, selectDay, new BLTimerAlert.OnDateAlertClick() {
					
					@Override
					public void onClick(int year, int mon, int day) {
						selectYear = year;
						selectMonth = mon;
						selectDay = day;
						new QueryPicTask().execute();
					};
				});
			}
		});
        
        // Tapping the enlarged picture hides it again.
        mLargePic.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mLargePicLayout.setVisibility(View.GONE);
			}
		});
        
        mLocalPicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap toggles the overlay, so while a picture is enlarged, tapping any cell
				// hides it instead of switching pictures.
				if(mLargePicLayout.getVisibility() == View.GONE) {
					mLargePicLayout.setVisibility(View.VISIBLE);
					final FinalBitmap mBitmapUtils = BitMapHelpUnit.getBitmapUtils(IPCLocalPicActivity.this);
					mBitmapUtils.display(mLargePic, fileList.get(position).getAbsolutePath());
				}else {
					mLargePicLayout.setVisibility(View.GONE);
				}
				
			}
		});
    }
	
	class QueryPicTask extends AsyncTask<Void, Void, String> {

		/**
		 * Each run collects into its own list, so a slower earlier run cannot mix its files into a
		 * later run's results.
		 */
		private List<File> queried = new ArrayList<File>();

		@Override
		protected String doInBackground(Void... params) {
			File file = new File(mLocalPicPath);
			// When the root or day folder is missing, nothing is added and the empty-state layout
			// is shown.
			if(file.exists() && file.isDirectory()){
				//<date>格式为：yyyyMMdd
				String date = String.format("%04d%02d%02d", selectYear,selectMonth,selectDay);
				String datePath = mLocalPicPath+File.separator+date;
				File datePathFile = new File(datePath);
				if(datePathFile.exists() && datePathFile.isDirectory()){
					String fileNames[]=datePathFile.list();//获取目录下名字列表，放入String[]
					for(int i = 0; i < fileNames.length; i++){
						File readfile = new File(datePath+File.separator+fileNames[i]);
						// Subfolders are skipped, and only names ending in lower-case ".jpg" are
						// kept, since endsWith is case-sensitive.
						if(!readfile.isDirectory()){
							if(readfile.getName().endsWith(".jpg")){
								queried.add(readfile);
							}
						}
					}
				}
			}
			// The return value is not used; onPostExecute reads the queried list instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Replacing the contents on the UI thread keeps the adapter's list in step with
			// notifyDataSetChanged.
			fileList.clear();
			fileList.addAll(queried);
			mAdapter.notifyDataSetChanged();
			if(fileList.isEmpty()){
				mNoPicLayout.setVisibility(View.VISIBLE);
			}else{
				mNoPicLayout.setVisibility(View.GONE);
			}
		}
	}
}
