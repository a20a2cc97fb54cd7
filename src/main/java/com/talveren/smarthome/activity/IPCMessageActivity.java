/*
 * Shows one camera's alarm messages for a chosen day, loaded from EzvizAPI ten per page into a
 * list inside a pull-to-refresh scroll view. onResume reads the camera from the intent and runs a
 * header load. Pulling down reloads from page 0 and pulling up fetches the next page, while the
 * date picker and the refresh button only call setRefreshing on the pull view. GetAlarmMessageTask
 * queries in the background and merges the result on the UI thread into mMessageList, the list
 * backing MessageListAdapter. Errors open the login page, fill the refresh tip for header loads,
 * or show a toast for footer loads.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.MessageListAdapter;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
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

	private ListView mMessageListView;
	private ViewGroup mNoMessageLayout;
	private ViewGroup mRefreshLayout;
	private ViewGroup mRefreshButton;
	private TextView mRefreshTipView;
	private PullToRefreshScrollView mPullToRefreshScrollView;

	private MessageListAdapter mAdapter;
	/**
	 * Shared with mAdapter; each merge edits it in place, and its size decides the next page
	 * index.
	 */
	private List<AlarmInfo> mMessageList;

	private CameraInfo mCameraInfo = null;
	/**
	 * Bounds of the queried day, sent as strings with each request and replaced when a new day is
	 * picked.
	 */
	private Calendar mStartTime = null;
	private Calendar mEndTime = null;

	private int selectYear;
	private int selectMonth;
	private int selectDay;

	private EzvizAPI mEzvizAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ipc_message_layout);

		setBackVisible();
		setTitle(R.string.message);
		// 默认显示年月日为当天
		selectYear = CommonUnit.getYearByMill(System.currentTimeMillis());
		selectMonth = CommonUnit.getMonthByMill(System.currentTimeMillis());
		selectDay = CommonUnit.getDayByMill(System.currentTimeMillis());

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
		mStartTime.set(Calendar.AM_PM, 0);
		// Keeps today's year, month and day and sets the time to 00:00:00; the end time below uses
		// 23:59:59 of the same day.
		mStartTime.set(mStartTime.get(Calendar.YEAR),
				mStartTime.get(Calendar.MONTH),
				mStartTime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		mEndTime = Calendar.getInstance();
		mEndTime.set(Calendar.AM_PM, 0);
		mEndTime.set(mEndTime.get(Calendar.YEAR),
				mEndTime.get(Calendar.MONTH),
				mEndTime.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		mEzvizAPI = EzvizAPI.getInstance();
		mMessageList = new ArrayList<AlarmInfo>();
		mAdapter = new MessageListAdapter(this, mMessageList);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The camera is read again on every resume, and every return to this screen reloads the
		// first page.
		Intent intent = getIntent();
		mCameraInfo = (CameraInfo) intent.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
		// 进入界面查询消息
		getAlarmMessageList(true, true);
	}

	private void initViews() {
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mMessageListView.setAdapter(mAdapter);
	}

	private void setListner() {
		// 右上角更多按钮（日历选择）
		setRightImageButtonOnClick(R.drawable.more_blue,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						// selectMonth is passed minus one here and to setStartAndEndTime, which
						// feeds Calendar's zero-based month, while the month the picker returns is
						// stored as is.
						BLTimerAlert.showDateAlert(IPCMessageActivity.this,
								selectYear, selectMonth - 1, selectDay,
								new BLTimerAlert.OnDateAlertClick() {

									@Override
									public void onClick(int year, int month,
											int day) {
										selectYear = year;
										selectMonth = month;
										selectDay = day;
										// 按选择日期设置开始时间和结束时间
										setStartAndEndTime(selectYear,
												selectMonth - 1, selectDay);
										// 点击确定后查询所选日期的消息
										getAlarmMessageList(false, true);
									}
								});
					}
				});

		// Both the empty-state layout and the refresh button hide the status views and ask for a
		// new first-page load.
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

		mAdapter.setOnClickListener(new MessageListAdapter.OnClickListener() {

			@Override
			public void onItemClick(BaseAdapter adapter, View view, int position) {
			}

			@Override
			public void onVideoButtonClick(BaseAdapter adapter, View view,
					int position) {
				// Opens playback with the camera and the alarm's start time; onPlayButtonClick
				// below passes only the camera to IPCRealPlayActivity.
				AlarmInfo alarmInfo = (AlarmInfo) adapter.getItem(position);
				Intent intent = new Intent(IPCMessageActivity.this,
						IPCRemotePlayBackActivity.class);
				intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", mCameraInfo);
				intent.putExtra("com.videogo.EXTRA_ALARM_TIME", alarmInfo.getAlarmStart());
				startActivity(intent);
			}

			@Override
			public void onImageClick(BaseAdapter adapter, View view,
					int position) {
			}

			@Override
			public void onPlayButtonClick(BaseAdapter adapter, View view,
					int position) {
				Intent intent = new Intent(IPCMessageActivity.this,
						IPCRealPlayActivity.class);
				intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", mCameraInfo);
				startActivity(intent);
			}
		});

		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down reloads from page 0; pull-up continues from the page derived
						// from the current list size.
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
		getAlarmMessageList(false, true);
	}

	private void getAlarmMessageList(boolean pullOrClick, boolean headerOrFooter) {
		// true runs the task now in the given direction; false only calls setRefreshing on the
		// pull view and ignores headerOrFooter, leaving the load to the refresh listener.
		if (pullOrClick) {
			new GetAlarmMessageTask(headerOrFooter).execute();
		} else {
			mPullToRefreshScrollView.setRefreshing();
		}
	}

	private class GetAlarmMessageTask extends
			AsyncTask<Void, Void, List<AlarmInfo>> {
		private int mErrorCode = 0;
		private boolean mHeaderOrFooter;
		private int mPageStart;

		public GetAlarmMessageTask(boolean headerOrFooter) {
			mHeaderOrFooter = headerOrFooter;
			// Taken when the task is built, so a list that changes before the result arrives is
			// handled by the clamp in onPostExecute.
			mPageStart = mMessageList.size() / 10;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<AlarmInfo> doInBackground(Void... params) {
			List<AlarmInfo> messageList = null;
			// With no camera the task returns null with error 0, so the list is kept and only the
			// empty or filled state is shown.
			if (mCameraInfo != null) {
				if (!ConnectionDetector.isNetworkAvailable(IPCMessageActivity.this)) {
					// With no network the API is not called, and this code maps in onError to the
					// network failure message.
					mErrorCode = 20006;
				} else {
					try {
						GetAlarmInfoList request = new GetAlarmInfoList();
						request.setCameraId(mCameraInfo.getCameraId());
						request.setStartTime(Utils.calendar2String(mStartTime));
						request.setEndTime(Utils.calendar2String(mEndTime));
						request.setStatus(2);
						request.setAlarmType(-1);
						// Page size 10 pairs with the division in the constructor. The page start is a page
						// index, so 25 loaded items give page 2.
						request.setPageSize(10);

						if (mHeaderOrFooter) {
							request.setPageStart(0);
						} else {
							request.setPageStart(mPageStart);
						}

						// An API failure leaves messageList null, so onPostExecute keeps the
						// current items and reports mErrorCode.
						messageList = mEzvizAPI.getAlarmInfoList(request);
					} catch (BaseException e) {
						mErrorCode = e.getErrorCode();
					}
				}
			}
			return messageList;
		}

		@Override
		protected void onPostExecute(List<AlarmInfo> result) {
			super.onPostExecute(result);
			// The refresh indicator is closed first, whether the load worked or not.
			mPullToRefreshScrollView.onRefreshComplete();
			if (result != null) {
				// A header load replaces the list; a footer load replaces the partly shown page it
				// fetched again and adds the rest.
				mMessageList.subList(mHeaderOrFooter ? 0 : Math.min(mPageStart * 10, mMessageList.size()), mMessageList.size()).clear();
				mMessageList.addAll(result);
				mAdapter.notifyDataSetChanged();
			}
			if (mErrorCode != 0) {
				onError(mErrorCode);
			} else if (mMessageList.size() == 0) {
				mNoMessageLayout.setVisibility(View.VISIBLE);
				mRefreshLayout.setVisibility(View.GONE);
			} else {
				mNoMessageLayout.setVisibility(View.GONE);
				mRefreshLayout.setVisibility(View.GONE);
			}
		}

		protected void onError(int errorCode) {
			// 10001, 10002, 10003 and 20004 all open the login page; every other code becomes a
			// message shown through showError.
			switch (errorCode) {
			case 10001:
			case 10002:
			case 10003:
			case 20004: {
				mEzvizAPI.gotoLoginPage();
				break;
			}
			// 刷新失败：网络异常，请重试
			case 20006:
				showError(getText(R.string.message_refresh_fail_network_exception));
				break;
			// 刷新失败：服务器异常，请稍后再刷新
			case 50000:
				showError(getText(R.string.message_refresh_fail_server_exception));
				break;
			// 获取消息失败：服务器异常，错误码
			default:
				showError(getText(R.string.get_message_fail_service_exception)
						+ " (" + errorCode + ")");
				break;
			}
		}

		private void showError(CharSequence text) {
			// Header loads put the message in the refresh tip layout, which stays visible until
			// the refresh button or a successful load hides it; footer loads only show a toast.
			if (mHeaderOrFooter) {
				mRefreshTipView.setText(text);
				mRefreshLayout.setVisibility(View.VISIBLE);
			} else {
				CommonUnit.toastShow(IPCMessageActivity.this, text.toString());
			}

		}
	}

	/**
	 * 按选择日期设置开始时间和结束时间
	 */
	private void setStartAndEndTime(int year, int month, int day) {
		// month is zero-based, as Calendar.MONTH expects; new Calendar objects replace both
		// fields, giving midnight and 23:59:59 of that day.
		mStartTime = Calendar.getInstance();
		mStartTime.set(Calendar.AM_PM, 0);
		mStartTime.set(year, month, day, 0, 0, 0);
		mEndTime = Calendar.getInstance();
		mEndTime.set(Calendar.AM_PM, 0);
		mEndTime.set(year, month, day, 23, 59, 59);
	}

}
