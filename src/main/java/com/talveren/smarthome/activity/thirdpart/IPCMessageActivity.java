/*
 * Shows a camera's alarm messages for one day, ten per page, in a list inside a pull-to-refresh
 * scroll view. The day defaults to today and can be changed from a date picker in the title bar;
 * the chosen date sets the start and end times that every request uses. Loads run in
 * GetAlarmMessageTask, which queries the Ezviz API off the main thread and then merges the result
 * into the list shared with the adapter. Pulling down, resuming or refreshing fetches the first
 * page again, and pulling up fetches the next page. Errors appear as a tip, as a toast, or as a
 * jump to the login page.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.IPCMessageListAdapter;
import com.talveren.smarthome.view.BLTimerAlert;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.req.GetAlarmInfoList;
import com.videogo.openapi.bean.resp.AlarmInfo;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IPCMessageActivity extends TitleActivity {
	private CameraInfo mCameraInfo = null;

	private ListView mMessageListView;
	private List<AlarmInfo> mMessageList;
	private IPCMessageListAdapter mAdapter;
	private ViewGroup mNoMessageLayout;
	private ViewGroup mRefreshLayout;
	private ViewGroup mRefreshButton;

	private PullToRefreshScrollView mPullToRefreshScrollView;

	private TextView mRefreshTipView;

	/**
	 * Bounds of the day being queried, from 00:00:00 to 23:59:59. initData and setStartAndEndTime
	 * always replace both together.
	 */
	private Calendar mStartTime = null;
	private Calendar mEndTime = null;
	/**
	 * selectMonth is kept one-based, and one is subtracted wherever it goes to the date alert or
	 * to Calendar, which counts months from zero. For example, September is 9 here and 8 in
	 * Calendar.
	 */
	private int selectYear;
	private int selectMonth;
	private int selectDay;
	private EzvizAPI mEzvizAPI = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ipc_message_layout);
		setBackVisible();
		setTitle(R.string.message);

		selectYear = CommonUtil.getYearByMill(System.currentTimeMillis());
		selectMonth = CommonUtil.getMonthByMill(System.currentTimeMillis());
		selectDay = CommonUtil.getDayByMill(System.currentTimeMillis());

		findViews();
		initData();
		initViews();
		setListner();
	}

	private void findViews() {
		mMessageListView = (ListView) findViewById(R.id.message_list);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mNoMessageLayout = (ViewGroup) findViewById(R.id.no_message_layout);
		mRefreshLayout = (ViewGroup) findViewById(R.id.refresh_layout);
		mRefreshButton = (ViewGroup) findViewById(R.id.refresh_button);
		mRefreshTipView = (TextView) findViewById(R.id.refresh_tip);
	}

	private void initData() {
		mStartTime = Calendar.getInstance();
		mStartTime.set(Calendar.AM_PM, Calendar.AM);
		mStartTime.set(mStartTime.get(Calendar.YEAR),
				mStartTime.get(Calendar.MONTH), mStartTime.get(Calendar.DATE),
				0, 0, 0);
		mEndTime = Calendar.getInstance();
		mEndTime.set(Calendar.AM_PM, Calendar.AM);
		mEndTime.set(mEndTime.get(Calendar.YEAR),
				mEndTime.get(Calendar.MONTH), mEndTime.get(Calendar.DATE), 23,
				59, 59);

		mEzvizAPI = EzvizAPI.getInstance();

		mMessageList = new ArrayList<AlarmInfo>();
		mAdapter = new IPCMessageListAdapter(this, mMessageList);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Camera info is read again on every resume before the first page is reloaded. Returning
		// to this screen therefore replaces the list with fresh entries.
		mCameraInfo = getIntent().getParcelableExtra(
				"com.videogo.EXTRA_CAMERA_INFO");
		getAlarmMessageList(true, true);
	}

	private void initViews() {
		// BOTH allows pulling from the top and from the bottom, which map to reloading and to
		// loading the next page.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mMessageListView.setAdapter(mAdapter);
	}

	private void setListner() {
		setRightImageButtonOnClick(R.drawable.more_blue,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						BLTimerAlert.showDateAlert(IPCMessageActivity.this,
								selectYear, selectMonth - 1, selectDay,
								new BLTimerAlert.OnDateAlertClick() {

									@Override
									public void onClick(int year, int month,
											int day) {
										selectYear = year;
										selectMonth = month;
										selectDay = day;
										// The new day takes effect through the shared time fields.
										// The reload then goes through the refreshing state rather
										// than a direct task.
										setStartAndEndTime(selectYear,
												selectMonth - 1, selectDay);
										getAlarmMessageList(false, true);
									}

								});

					}
				});
		mImageRightWord.setText(R.string.label_pick_day);
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.no_message_layout:
					refreshButtonClicked();
					break;
				case R.id.refresh_button:
					refreshButtonClicked();
					break;
				default:
					break;
				}
			}
		};
		mRefreshButton.setOnClickListener(clickListener);
		mNoMessageLayout.setOnClickListener(clickListener);

		// Video opens playback at the alarm's start time and play opens the live view; item and
		// image taps do nothing.
		mAdapter.setOnClickListener(new IPCMessageListAdapter.OnClickListener() {

			@Override
			public void onVideoButtonClick(BaseAdapter adapter, View view,
					int position) {
				AlarmInfo alarmInfo = (AlarmInfo) adapter.getItem(position);
				Intent intent = new Intent(IPCMessageActivity.this,
						IPCRemotePlayBackActivity.class);
				intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", mCameraInfo);
				intent.putExtra("com.videogo.EXTRA_ALARM_TIME",
						alarmInfo.getAlarmStart());

				IPCMessageActivity.this.startActivity(intent);
			}

			@Override
			public void onPlayButtonClick(BaseAdapter adapter, View view,
					int position) {
				Intent intent = new Intent(IPCMessageActivity.this,
						IPCRealPlayActivity.class);
				intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", mCameraInfo);
				IPCMessageActivity.this.startActivity(intent);
			}

			@Override
			public void onItemClick(BaseAdapter adapter, View view, int position) {
			}

			@Override
			public void onImageClick(BaseAdapter adapter, View view, int position) {
			}
		});

		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getAlarmMessageList(true, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getAlarmMessageList(true, false);
					}
				});
	}

	private void refreshButtonClicked() {
		mNoMessageLayout.setVisibility(View.GONE);
		mRefreshLayout.setVisibility(View.GONE);
		// Hides the empty and error layouts first, so stale feedback is not left on screen during
		// the load.
		getAlarmMessageList(false, true);
	}

	private void getAlarmMessageList(boolean pullOrClick,
			boolean headerOrFooter) {
		// true starts a task at once. false instead puts the scroll view into its refreshing state
		// and ignores headerOrFooter.
		if (pullOrClick) {
			new GetAlarmMessageTask(headerOrFooter).execute();
		} else {
			mPullToRefreshScrollView.setRefreshing();
		}
	}

	/**
	 * month is zero-based, as Calendar expects; callers pass selectMonth - 1.
	 */
	private void setStartAndEndTime(int year, int month, int day) {
		mStartTime = Calendar.getInstance();
		mStartTime.set(Calendar.AM_PM, Calendar.AM);
		mStartTime.set(year, month, day, 0, 0, 0);
		mEndTime = Calendar.getInstance();
		mEndTime.set(Calendar.AM_PM, Calendar.AM);
		mEndTime.set(year, month, day, 23, 59, 59);
	}

	private class GetAlarmMessageTask extends
			AsyncTask<Void, Void, List<AlarmInfo>> {
		/**
		 * Written on the background thread and read in onPostExecute; 0 means no error.
		 */
		private int mErrorCode = 0;
		private boolean mHeaderOrFooter;
		/**
		 * Page number to request on a footer load, counting pages of 10.
		 */
		private int mPageStart;

		/**
		 * 
		 * @param headerOrFooter
		 *            true pull from header or click refresh button; false pull
		 *            from footer
		 */
		public GetAlarmMessageTask(boolean headerOrFooter) {
			mHeaderOrFooter = headerOrFooter;
			// Taken when the task is created, from the list as it stands then. Example: 25 loaded
			// entries give 25 / 10 = 2, so the request starts at page 2, whose first five entries
			// are already shown.
			mPageStart = mMessageList.size() / 10;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<AlarmInfo> doInBackground(Void... params) {
			List<AlarmInfo> messageList = null;
			// With no camera nothing is fetched and mErrorCode stays 0, so onPostExecute only
			// updates the empty layout.
			if (mCameraInfo == null) {
				return messageList;
			}
			if (!ConnectionDetector.isNetworkAvailable(IPCMessageActivity.this)) {
				// network unavailable
				mErrorCode = 20006;
				return messageList;
			}
			try {
				GetAlarmInfoList getAlarmInfoList = new GetAlarmInfoList();
				getAlarmInfoList.setCameraId(mCameraInfo.getCameraId());
				getAlarmInfoList.setStartTime(Utils
						.calendar2String(mStartTime));
				getAlarmInfoList.setEndTime(Utils.calendar2String(mEndTime));
				// These query values are passed as they are. The page size must stay in step with
				// the 10 used in the constructor and in onPostExecute.
				getAlarmInfoList.setStatus(2);
				getAlarmInfoList.setAlarmType(-1);
				getAlarmInfoList.setPageSize(10);

				if (mHeaderOrFooter) {
					getAlarmInfoList.setPageStart(0);
				} else {
					getAlarmInfoList.setPageStart(mPageStart);
				}

				messageList = mEzvizAPI.getAlarmInfoList(getAlarmInfoList);
				return messageList;
			} catch (BaseException e) {
				// On an API failure the code is kept and null is returned, which leaves the list
				// untouched.
				mErrorCode = e.getErrorCode();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<AlarmInfo> result) {
			super.onPostExecute(result);

			// Ends the pull animation whether the load succeeded or not.
			mPullToRefreshScrollView.onRefreshComplete();
			// A header load replaces the list; a footer load replaces the partly shown page it
			// fetched again and adds the rest. null keeps the current entries.
			if (result != null) {
				// With 25 entries and mPageStart 2, a footer load removes indices 20 to 24 and
				// appends the fetched page. The min keeps the start in range if the list has fewer
				// entries than when the task was created.
				mMessageList.subList(mHeaderOrFooter ? 0 : Math.min(mPageStart * 10, mMessageList.size()), mMessageList.size()).clear();
				mMessageList.addAll(result);
				mAdapter.notifyDataSetChanged();
			}
			if (mErrorCode != 0) {
				onError(mErrorCode);
			} else {
				// This runs only when there is no error, and it hides the refresh tip. An empty list
				// shows the empty layout.
				if (mMessageList.size() == 0) {
					mNoMessageLayout.setVisibility(View.VISIBLE);
					mRefreshLayout.setVisibility(View.GONE);
				} else {
					mNoMessageLayout.setVisibility(View.GONE);
					mRefreshLayout.setVisibility(View.GONE);
				}
			}

		}

		/**
		 * 20006 is the code doInBackground sets itself when no network is found; the other codes
		 * come from the API exception. Unlisted codes show the generic message with the number
		 * appended in brackets.
		 */
		protected void onError(int errorCode) {
			switch (errorCode) {
			// session problems: log in again
			case 10001:
			case 10002:
			case 10003:
			case 20004:
				mEzvizAPI.gotoLoginPage();
				break;
			case 20006:
				showError(getText(R.string.message_refresh_fail_network_exception));
				break;
			case 50000:
				showError(getText(R.string.message_refresh_fail_server_exception));
				break;
			default:
				showError(getText(R.string.get_message_fail_service_exception)
						+ " (" + errorCode + ")");
				break;
			}

		}

		/**
		 * Header loads put the text in the refresh tip layout, which stays until an error-free
		 * load or a refresh-button tap hides it. Footer loads show a toast, so the current list
		 * stays in view.
		 */
		private void showError(CharSequence text) {
			if (mHeaderOrFooter) {
				mRefreshTipView.setText(text);
				mRefreshLayout.setVisibility(View.VISIBLE);
			} else {
				CommonUtil.toastShow(IPCMessageActivity.this, text.toString());
			}
		}
	}
}
