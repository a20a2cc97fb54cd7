/*
 * Lists the .mp4 files stored under the VideoGo folder of external storage for one chosen day, and
 * plays a tapped one in an overlay VideoView. onCreate starts with today's date and runs
 * QueryVideoTask. That task scans the day folder off the UI thread, then swaps its results into
 * fileList, the list backing IPCLocalVideoListAdapter. The more button opens a date picker, and
 * confirming it stores the new day and starts another scan. Each row's play button shows
 * mPlayVideoLayout and starts that row's file; the stop button or the end of playback hides the
 * layout again.
 */
package com.talveren.smarthome.activity;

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

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class IPCLocalVideoActivity extends BaseActivity {
	private Button mBtnReturn;
	private TextView mTitleView;
	private ImageButton mBtnMore;

	private FrameLayout mNoVideoLayout;
	private ListView mLocalVideoListView;

	private FrameLayout mPlayVideoLayout;
	private VideoView mVideoView;
	// 停止播放
	private Button mBtnStopPlay;

	/**
	 * Backing list shared with mAdapter; it is only edited in QueryVideoTask.onPostExecute, on the
	 * UI thread, followed by notifyDataSetChanged.
	 */
	private List<File> fileList = new ArrayList<File>();
	private String mLocalVideoPath;
	private IPCLocalVideoListAdapter mAdapter;

	/**
	 * Selected day; selectMonth is written as a two-digit month into the folder name, so month 3
	 * becomes "03", and it is handed to the date picker minus one.
	 */
	private int selectYear;
	private int selectMonth;
	private int selectDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ipc_local_video_layout);
		mLocalVideoPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "VideoGo";
		// 默认显示年月日为当天
		selectYear = CommonUnit.getYearByMill(System.currentTimeMillis());
		selectMonth = CommonUnit.getMonthByMill(System.currentTimeMillis());
		selectDay = CommonUnit.getDayByMill(System.currentTimeMillis());

		findView();
		setListener();

		// 标题中间Text
		mTitleView.setText(R.string.ipc_local_video);
		// The adapter wraps fileList itself, so later edits to that list appear after
		// notifyDataSetChanged without building a new adapter.
		mAdapter = new IPCLocalVideoListAdapter(this, fileList);
		mLocalVideoListView.setAdapter(mAdapter);
		// 初始化时查询今天的视频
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
				// The picker is opened with selectMonth - 1, while the month it returns is stored
				// unchanged and used as the folder month.
				BLTimerAlert.showDateAlert(IPCLocalVideoActivity.this,
						selectYear, selectMonth - 1, selectDay,
						new BLTimerAlert.OnDateAlertClick() {

							@Override
							public void onClick(int year, int month, int day) {
								selectYear = year;
								selectMonth = month;
								selectDay = day;
								// 点击确定后查询视频
								new QueryVideoTask().execute();
							}
						});
			}
		});

		mBtnStopPlay.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Stopping releases the current video before the overlay is hidden; the completion
				// listener below only hides it, since playback has already ended there.
				mVideoView.stopPlayback();
				mPlayVideoLayout.setVisibility(View.GONE);
			}
		});

		mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows keep their ViewHolder in the tag, so the three child lookups happen
			// only when a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.ipc_local_video_list_item, parent, false);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.local_video_time);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.local_video_image);
				viewHolder.btnPlay = (ImageView) convertView
						.findViewById(R.id.btn_play_video);

				// 关闭缩略图的绘制缓存
				viewHolder.image.setDrawingCacheEnabled(false);
				viewHolder.image.setWillNotCacheDrawing(true);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final File file = getItem(position);

			if (file != null) {
				viewHolder.timeText.setText(getModifiedTime(file));
				// The thumbnail sits in a thumbnails folder beside the video with the .mp4 part
				// cut off, so day/clip.mp4 maps to day/thumbnails/clip.jpeg; split takes a regular
				// expression, in which the dot matches any character.
				String jpegPath = file.getParent() + File.separator
						+ "thumbnails" + File.separator
						+ file.getName().split(".mp4")[0] + ".jpeg";
				File fileIcon = new File(jpegPath);
				if (fileIcon.exists()) {
					mBitmapUtils.display(viewHolder.image, jpegPath);
				} else {
					// Clearing the image stops a recycled row from keeping the previous file's
					// thumbnail.
					viewHolder.image.setImageDrawable(null);
				}
			}

			// The listener is set again on every bind, so a recycled row plays the file it shows
			// now, not the one it showed when it was inflated.
			viewHolder.btnPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPlayVideoLayout.setVisibility(View.VISIBLE);
					mPlayVideoLayout.setClickable(true);
					// The absolute path is parsed as a Uri with no scheme, and a fresh
					// MediaController is attached before each start.
					Uri uri = Uri.parse(file.getAbsolutePath());
					mVideoView.setMediaController(new MediaController(
							IPCLocalVideoActivity.this));
					mVideoView.setVideoURI(uri);
					mVideoView.start();
					mVideoView.requestFocus();
				}
			});

			return convertView;
		}

		/**
		 * Formats the file's last-modified time in the default time zone as hour and minute, two
		 * spaces, then year-month-day, so a file written at 14:05 shows "14:05" followed by its
		 * date.
		 */
		private String getModifiedTime(File file) {
			Calendar cal = Calendar.getInstance();
			long time = file.lastModified();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"HH:mm  yyyy-MM-dd");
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
	 * 查询视频操作
	 * 
	 */
	class QueryVideoTask extends AsyncTask<Void, Void, String> {
		/**
		 * Matches are gathered here on the worker thread and copied into fileList only in
		 * onPostExecute, so the adapter's list is not edited from the background.
		 */
		private List<File> found = new ArrayList<File>();

		@Override
		protected String doInBackground(Void... params) {
			File file = new File(mLocalVideoPath);
			// Returning early leaves found empty, so onPostExecute still clears the old list and
			// shows the no-video layout; a missing folder looks the same as an empty day.
			if (!file.exists() || !file.isDirectory())
				return null;
			// 文件夹格式VideoGo/20160219
			String dateString = mLocalVideoPath
					+ File.separator
					+ String.format("%04d%02d%02d", selectYear, selectMonth,
							selectDay);
			File dateFile = new File(dateString);
			if (!dateFile.exists() || !dateFile.isDirectory())
				return null;

			String[] filelist = dateFile.list();
			File readfile = null;
			// Only plain files whose names end in .mp4 are kept; subfolders such as thumbnails and
			// the jpeg files are skipped, and order follows File.list.
			for (int i = 0; i < filelist.length; i++) {
				readfile = new File(dateString + File.separator + filelist[i]);
				if (!readfile.isDirectory()
						&& readfile.getName().endsWith(".mp4")) {
					// 显示视频
					found.add(readfile);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			fileList.clear();
			fileList.addAll(found);
			mAdapter.notifyDataSetChanged();
			// The empty-state layout shows whenever the scan found nothing, including when the
			// folder is absent.
			if (fileList.isEmpty()) {
				mNoVideoLayout.setVisibility(View.VISIBLE);
			} else {
				mNoVideoLayout.setVisibility(View.GONE);
			}
		}
	}

}
