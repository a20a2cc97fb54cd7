/*
 * Lists the .mp4 recordings kept in a per-day folder under the external storage "VideoGo"
 * directory and plays a chosen one in an overlay VideoView. onCreate presets the selected date to
 * today, binds the views and listeners, attaches the adapter to the shared fileList and starts a
 * QueryVideoTask. Picking a date through the more button stores the new date and starts another
 * query. Each query scans the day folder off the UI thread, then replaces the list contents and
 * shows or hides the empty-state layout. A row's play button shows the overlay, and the stop
 * button or the end of playback hides it.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.BaseIntentFrameActivity;
import com.talveren.smarthome.view.BLTimerAlert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class IPCLocalVideoActivity extends BaseIntentFrameActivity {
	private Button mBtnReturn;
	private TextView mTitleView;
	private ImageButton mBtnMore;
	
	private ListView mLocalVideoListView;
	/**
	 * This one list instance backs the adapter, so it is only cleared and refilled, never
	 * reassigned; a new list would leave the adapter showing the old one.
	 */
	private List<File> fileList = new ArrayList<File>();
	private IPCLocalVideoListAdapter mAdapter;
	
	private FrameLayout mNoVideoLayout;
	
	private VideoView mVideoView; 
	private FrameLayout mPlayVideoLayout;
	
	private Button mBtnStopPlay;
	
	private String mLocalVideoPath;
	
	/**
	 * The selected date both presets the date dialog and names the day folder that QueryVideoTask
	 * scans.
	 */
	private int selectYear;
	private int selectMonth;
	private int selectDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ipc_local_video_layout);
		mLocalVideoPath = Environment.getExternalStorageDirectory().getPath()
				+File.separator+"VideoGo";
		selectYear = CommonUtil.getYearByMill(System.currentTimeMillis());
		selectMonth =  CommonUtil.getMonthByMill(System.currentTimeMillis());
		selectDay = CommonUtil.getDayByMill(System.currentTimeMillis());
		
		findView();
		setListener();
		mTitleView.setText(R.string.ipc_local_video);
		
		// The adapter must be built after findView, since it is attached to mLocalVideoListView.
		mAdapter = new IPCLocalVideoListAdapter(this, fileList);
		mLocalVideoListView.setAdapter(mAdapter);
		
		// The first query runs for today's date.
		new QueryVideoTask().execute();
	}

	private void findView() {
		mBtnReturn = (Button) findViewById(R.id.btn_return);
		mTitleView = (TextView) findViewById(R.id.title);
		mBtnMore = (ImageButton) findViewById(R.id.btn_more);
		mLocalVideoListView = (ListView) findViewById(R.id.local_video_list);
		mNoVideoLayout = (FrameLayout) findViewById(R.id.no_video_layout);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mPlayVideoLayout = (FrameLayout) findViewById(R.id.play_video_layout);
		mBtnStopPlay = (Button) findViewById(R.id.btn_stop_play);
	}
	
	private void setListener() {
		
		mBtnReturn.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		
		mBtnMore.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The dialog is given selectMonth-1 as its month, while the callback below stores
				// monthOfYear as it arrives.
				BLTimerAlert.showDateAlert(IPCLocalVideoActivity.this,
						selectYear, 
						selectMonth-1, selectDay, 
						new BLTimerAlert.OnDateAlertClick() {
							
							@Override
							public void onClick(int year, int monthOfYear, int dayOfMonth) {
								selectYear = year;
								selectMonth = monthOfYear;
								selectDay = dayOfMonth;
								// Each pick starts a new task with its own empty result list, so
								// earlier results are not mixed in.
								new QueryVideoTask().execute();
							}
						});
			}
		});
		
		mBtnStopPlay.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Playback is stopped before the overlay is hidden, so hiding the overlay does not
				// leave the video running.
				mVideoView.stopPlayback();
				mPlayVideoLayout.setVisibility(View.GONE);
				
			}
		});
		
		// When a video ends, the overlay is hidden and the list shows again without a tap on stop.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlayVideoLayout.setVisibility(View.GONE);
			}
		});
	}

	class IPCLocalVideoListAdapter extends ArrayAdapter<File> {
		private Context mContext;
		private FinalBitmap mBitmapUtils;
		
		public IPCLocalVideoListAdapter(Context context, List<File> fileList) {
			super(context, 0, fileList);
			mContext = context;
			
			// One bitmap loader per adapter loads the thumbnails for all rows.
			mBitmapUtils = BitMapHelpUtil.getBitmapUtils(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
	        if (convertView == null) {
	        	viewHolder = new ViewHolder();
	            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ipc_local_video_list_item, parent, false);
	            viewHolder.timeText = (TextView) convertView.findViewById(R.id.local_video_time);
	            viewHolder.image = (ImageView) convertView.findViewById(R.id.local_video_image);
	            viewHolder.btnPlay = (ImageView) convertView.findViewById(R.id.btn_play_video);
	            
	            // Turning off the drawing cache keeps recycled rows from holding an extra cached
	            // copy of each thumbnail.
	            viewHolder.image.setDrawingCacheEnabled(false);
	            viewHolder.image.setWillNotCacheDrawing(true);
	            
	            convertView.setTag(viewHolder);
	        } else {
	        	viewHolder = (ViewHolder) convertView.getTag();
	        }
	        
	        File file = getItem(position);
	        if (file != null) {
	        	viewHolder.timeText.setText(getModifiedTime(file));
	        	// The thumbnail lives in a "thumbnails" folder next to the video, with the same base name
	        	String jpegName =file.getParent()+ File.separator+"thumbnails"+File.separator
	        			+file.getName().split(".mp4")[0]+".jpeg";
	        	
	        	File fileIcon = new File(jpegName);
				// When no thumbnail jpeg exists, the row's image is cleared.
				if (fileIcon.exists()) {
					mBitmapUtils.display(viewHolder.image,
							jpegName);
				} else {
					viewHolder.image.setImageDrawable(null);
				}
	        	
	        }
	        
	        // The listener is set again on every bind, so a recycled row plays the file it now
	        // shows and not the one it showed before.
	        viewHolder.btnPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPlayVideoLayout.setVisibility(View.VISIBLE);
					// A clickable overlay takes the taps itself, so they do not reach the list
					// rows beneath it.
					mPlayVideoLayout.setClickable(true);
					
					Uri uri = Uri.parse(file.getAbsolutePath());
					mVideoView.setMediaController(new MediaController(IPCLocalVideoActivity.this));
			        mVideoView.setVideoURI(uri);
			        mVideoView.start();
			        mVideoView.requestFocus();
				}
			});
	        
	        return convertView;
		}
		
		private String getModifiedTime(File file) {
			Calendar cal = Calendar.getInstance();
			long time = file.lastModified();
			// The result is the hour and minute, two spaces, then the year, month and day. The
			// Calendar uses the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm  yyyy-MM-dd");
			cal.setTimeInMillis(time);
			
			return formatter.format(cal.getTime());
		}
		
		private class ViewHolder {
	        TextView timeText;
	        ImageView image;
	        ImageView btnPlay;
	    }
	}
	
	/**
	 * Each run scans one day folder, keeping its results in its own list until they are published.
	 */
	class QueryVideoTask extends AsyncTask<Void, Void, String> {
		private List<File> found = new ArrayList<File>();

		@Override
		protected String doInBackground(Void... params) {
			// fileList is the adapter's own backing list, so it is refilled in onPostExecute on
			// the UI thread.
			File file = new File(mLocalVideoPath);
			if (file.exists() && file.isDirectory()) {
				
				// The folder name zero-pads the year to four digits and the month and day to two,
				// so month 3 and day 9 become "03" and "09".
				String path = mLocalVideoPath+File.separator
						+String.format("%04d%02d%02d", selectYear, selectMonth, selectDay);
				
				File fileDay = new File(path);
				if (fileDay.exists() && fileDay.isDirectory()) {
					String[] filelist = fileDay.list();
					for (int i=0; i<filelist.length; i++) {
						File readfile = new File(path + File.separator + filelist[i]);
						// Only plain files ending in .mp4 are kept. This excludes the "thumbnails"
						// subfolder and the jpeg files inside it.
						if(!readfile.isDirectory() && readfile.getName().endsWith(".mp4")){
							found.add(readfile);
				        }
					}
				}
			}
			
			// The result carries nothing; onPostExecute reads only the found list.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			fileList.clear();
			fileList.addAll(found);
			mAdapter.notifyDataSetChanged();
			// The empty-state layout follows the refreshed list, so it also shows when the root or
			// day folder does not exist.
			if (fileList.isEmpty()) {
				mNoVideoLayout.setVisibility(View.VISIBLE);
			} else {
				mNoVideoLayout.setVisibility(View.GONE);
			}
		}
	}
	
	
}
