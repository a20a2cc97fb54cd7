/*
 * Shows the controlled device's timers in a list and keeps that list in step with the device
 * through encrypted request and reply packs. On create and on each resume, a background query
 * pages through the timers and replaces the contents of the shared list, which the adapter renders
 * directly. The add button and item clicks hand the list, or one timer, to the set screen. A long
 * press starts a delete task, and the switch icon in each row starts a task that flips that
 * timer's enable flag. Each request encrypts its JSON with the device public key. Delete and
 * enable replies change the shared list only after the device answers with code 200.
 */
package com.talveren.smarthome.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeErrCode;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.data.GreeDeleteTimerParam;
import com.talveren.smarthome.net.data.GreeDomestiTimerInfo;
import com.talveren.smarthome.net.data.GreeQueryTimerParm;
import com.talveren.smarthome.net.data.GreeQueryTimerResult;
import com.talveren.smarthome.net.data.GreeSetTimerInfoParam;
import com.talveren.smarthome.net.data.GreeTimerResult;
import com.talveren.smarthome.util.TimerListTool;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Lets the HONEYCOMB-only executeOnExecutor calls pass lint; each call is still guarded by an
 * SDK_INT check that falls back to execute.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GreeAirTimerListActivity extends TitleActivity {

	/**
	 * Built over mAllTimerList itself, so in-place changes to that list appear after
	 * notifyDataSetChanged.
	 */
	private TimerAdapter mTimerAdapter;
	// 记录全部定时器
	private volatile ArrayList<GreeDomestiTimerInfo> mAllTimerList = new ArrayList<GreeDomestiTimerInfo>();
	private ListView mTimerListView;
	/**
	 * Taken from the application's current control device in onCreate; it supplies the public key,
	 * cid, MAC and server for every request.
	 */
	private ManageDevice mSubDevice;
	/**
	 * Set true in onDestroy and read on background threads by queryTimer, which then sends nothing
	 * and returns null, so a paging query ends with null.
	 */
	private boolean mFinished;
	/**
	 * Written only on the main thread, in the query task's pre and post callbacks; onResume starts
	 * no query while it is true.
	 */
	private boolean mInQuerTimerList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_timer_list_layout);
		setTitle(R.string.room_reservation);
		setBackVisible();

		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		findView();
		setTitle(mSubDevice.getDeviceName());
		mFinished = false;
		setListener();
		mTimerAdapter = new TimerAdapter(this, mAllTimerList);
		mTimerListView.setAdapter(mTimerAdapter);

		// onResume follows onCreate, but onPreExecute runs synchronously inside executeOnExecutor,
		// so mInQuerTimerList is already true by then; on first start only this query, with its
		// progress dialog, runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new QueryTimerListTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);
		} else {
			new QueryTimerListTask(true).execute(new Void[0]);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFinished = true;
	}

	private void findView() {
		mTimerListView = (ListView) findViewById(R.id.timer_listview);
	}

	private void setListener() {
		setRightImageButtonOnClick(R.drawable.btn_add_white,new OnSingleClickListener() {
					@Override
					public void doOnClick(View v) {
						// Ten timers is the cap; at 10 or more only a toast is shown. Below the
						// cap the whole current list goes to the set screen as a serializable
						// extra.
						if (mAllTimerList.size() < 10) {
							Intent intent = new Intent();
							intent.setClass(GreeAirTimerListActivity.this,
									GreeAirTimerSetActivity.class);
							intent.putExtra("INTENT_LIST", mAllTimerList);
							startActivity(intent);
						} else {
							CommonUnit.toastShow(
									GreeAirTimerListActivity.this,
									R.string.max_ten_timer);
						}
					}
				});

		mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(GreeAirTimerListActivity.this,
						GreeAirTimerSetActivity.class);
				// The clicked timer is passed as INTENT_ACTION besides the full list, while the
				// add button sends only the list.
				intent.putExtra("INTENT_ACTION",
						(Serializable) mAllTimerList.get(arg2));
				intent.putExtra("INTENT_LIST", mAllTimerList);
				startActivity(intent);

			}
		});
		
		mTimerListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, final int arg2, long arg3) {
						BLAlert.showAlert(GreeAirTimerListActivity.this,
								R.string.delete_hint,
								new BLAlert.OnAlertSelectId() {

									@Override
									public void onClick(int whichButton) {
										// Only button index 0 starts the delete. The timer is
										// fetched by position when the button is pressed and later
										// removed with remove(Object).
										if (whichButton == 0) {
											new DeleteTimerTask()
													.execute(mAllTimerList
															.get(arg2));

										}
									}
								});
						// Returning true consumes the long press, so the item click listener does
						// not also open the set screen.
						return true;
					}
				});
	}

	/**
	 * Deletes one timer on the device and, on success, from the local list; only the first
	 * argument is used.
	 */
	class DeleteTimerTask extends
			AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private GreeDomestiTimerInfo greeDomestiTimerInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(GreeAirTimerListActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(
				GreeDomestiTimerInfo... greeDomestiTimerInfos) {
			greeDomestiTimerInfo = greeDomestiTimerInfos[0];
			GreeDeleteTimerParam deleteTimerParam = new GreeDeleteTimerParam();
			// The delete request carries only the timer id.
			deleteTimerParam.setId(greeDomestiTimerInfo.getId());
			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(deleteTimerParam),
					mSubDevice.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult param = GreeApplaction.mGreeNetWorkUint.sendData(
					mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam,
					PackInfoResult.class);
			return param;
		}

		@Override
		protected void onPostExecute(PackInfoResult packInfoResult) {
			super.onPostExecute(packInfoResult);
			myProgressDialog.dismiss();
			// A null result or null pack is reported as a network error. An empty decrypted string
			// or unparsable JSON is reported as a system error, and a parsed code other than 200
			// goes to the error code table.
			if (packInfoResult != null && packInfoResult.getPack() != null) {
				String json = null;
				// A reply with I 0 is decrypted with the device public key; any other value uses
				// the fixed key string.
				if (packInfoResult.getI() == 0) {
					json = DecryptUnit.Decrypt(packInfoResult.getPack(),
							mSubDevice.getPublicKey());
				} else {
					json = DecryptUnit.Decrypt(packInfoResult.getPack(), "GENERIC_KEY_PLACEHOLDER");
				}
				LogUnit.i("Json", json + "");
				if (!TextUtils.isEmpty(json)) {
					GreeTimerResult resultparam = JSON.parseObject(json,
							GreeTimerResult.class);
					if (resultparam == null) {
						CommonUnit.toastShow(GreeAirTimerListActivity.this,
								R.string.err_system);
					} else {
						if (resultparam.getR() == 200) {

							// The local entry goes away only on code 200, so a failed delete
							// leaves the list unchanged.
							mAllTimerList.remove(greeDomestiTimerInfo);
							mTimerAdapter.notifyDataSetChanged();

						} else {
							GreeErrCode.showErrMessage(
									GreeAirTimerListActivity.this,
									resultparam.getR());
						}
					}
				} else {
					CommonUnit.toastShow(GreeAirTimerListActivity.this,
							R.string.err_system);
				}
			} else {
				CommonUnit.toastShow(GreeAirTimerListActivity.this,
						R.string.err_network);
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads without a dialog each time the screen comes back, for example from the set
		// screen, unless a query is still running.
		if (!mInQuerTimerList) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new QueryTimerListTask(false).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				new QueryTimerListTask(false).execute(new Void[0]);
			}
		}
	}

	class QueryTimerListTask extends
			AsyncTask<Void, Void, GreeQueryTimerResult> {
		private MyProgressDialog myProgressDialog;
		/**
		 * Collects every page on the background thread; it is copied into mAllTimerList only in
		 * onPostExecute, on the main thread.
		 */
		private ArrayList<GreeDomestiTimerInfo> greeTimerList = new ArrayList<GreeDomestiTimerInfo>();

		/**
		 * Page size: each request asks for one timer, so N timers take N requests.
		 */
		private final int QUERY_UNIT = 1;
		private boolean showProgress;

		public QueryTimerListTask(boolean showProgress) {
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mInQuerTimerList = true;
			if (showProgress) {
				myProgressDialog = MyProgressDialog
						.createDialog(GreeAirTimerListActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
		}

		@Override
		protected GreeQueryTimerResult doInBackground(Void... arg0) {

			GreeQueryTimerParm greeQueryTimerParm = new GreeQueryTimerParm();
			greeQueryTimerParm.setCount(QUERY_UNIT);
			greeQueryTimerParm.setIndex(0);
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam
					.setPack(DecryptUnit.Encrypt(
							JSON.toJSONString(greeQueryTimerParm),
							mSubDevice.getPublicKey()));
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			GreeQueryTimerResult timeResult = null;
			timeResult = queryTimer(packInfoParam);
			// Trace with total 3: the request at index 0 adds one timer, then the loop sends index
			// 1 and index 2. A null page aborts the whole task with null, and an empty page stops
			// early and keeps what was gathered.
			if (timeResult != null) {
				List<GreeDomestiTimerInfo> listinf = timeResult.getList();
				if (timeResult.getTotal() != 0) {
					greeTimerList.addAll(listinf);
					// 未查询完，继续查询
				}
				while (greeTimerList.size() < timeResult.getTotal()) {
					// The next index is the number of timers already collected, so each page
					// starts right after the last one.
					greeQueryTimerParm.setIndex(greeTimerList.size());
					packInfoParam.setPack(DecryptUnit.Encrypt(
							JSON.toJSONString(greeQueryTimerParm),
							mSubDevice.getPublicKey()));
					GreeQueryTimerResult timeResultsub = queryTimer(packInfoParam);
					if (timeResultsub == null) {
						return null;
					}
					if (timeResultsub.getList().isEmpty()) {
						break;
					}
					greeTimerList.addAll(timeResultsub.getList());
				}
				// 删除异常定时器
				TimerListTool.deleteErrTimer(greeTimerList);
			}
			// The first reply is returned only as a success marker, since onPostExecute shows
			// greeTimerList rather than its list. A null first reply leaves the list empty and
			// returns null.
			return timeResult;
		}

		private GreeQueryTimerResult queryTimer(PackInfoParam packInfoParam) {
			GreeQueryTimerResult timeResult = null;
			// Once the activity is destroyed, no request goes out and null comes back.
			if (!mFinished) {
				PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint
						.sendData(mSubDevice.getMac(), mSubDevice.getSvr(),
								packInfoParam, PackInfoResult.class);
				// A null reply or an empty pack yields null, which the caller treats as a network
				// failure.
				if (packInfoResult != null
						&& !TextUtils.isEmpty(packInfoResult.getPack())) {
					String json = null;
					if (packInfoResult.getI() == 0) {
						json = DecryptUnit.Decrypt(packInfoResult.getPack(),
								mSubDevice.getPublicKey());
					} else {
						json = DecryptUnit.Decrypt(packInfoResult.getPack(), "GENERIC_KEY_PLACEHOLDER");
					}

					timeResult = JSON.parseObject(json,
							GreeQueryTimerResult.class);
				}
			}
			return timeResult;
		}

		@Override
		protected void onPostExecute(GreeQueryTimerResult greeQueryTimerResult) {
			super.onPostExecute(greeQueryTimerResult);
			// The flag is cleared before the result is checked, so the next onResume can start a
			// new query even after a failure.
			mInQuerTimerList = false;
			if (null != myProgressDialog)
				myProgressDialog.dismiss();
			if (greeQueryTimerResult != null) {
				// Contents are replaced in place rather than swapping the list, because the
				// adapter holds this same list object.
				mAllTimerList.clear();
				mAllTimerList.addAll(greeTimerList);
				if (mAllTimerList.size() == 0) {
					CommonUnit.toastShow(GreeAirTimerListActivity.this,
							R.string.gree_no_timerlist);
				}
				mTimerAdapter.notifyDataSetChanged();
			} else {
				CommonUnit.toastShow(GreeAirTimerListActivity.this,
						R.string.err_network);
			}
		}

	}

	/**
	 * Flips one timer's enable flag on the device, then flips it in the local item once the device
	 * answers 200.
	 */
	private class EditTimerEnableTask extends
			AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private GreeDomestiTimerInfo greeTimerInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(GreeAirTimerListActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(
				GreeDomestiTimerInfo... timerInfos) {
			greeTimerInfo = timerInfos[0];
			// Every other field is copied unchanged, so the device receives the whole timer with
			// only the enable flag changed.
			GreeSetTimerInfoParam mGreeTimerInfo = new GreeSetTimerInfoParam();
			mGreeTimerInfo.setId(greeTimerInfo.getId());
			mGreeTimerInfo.setHr(greeTimerInfo.getHr());
			mGreeTimerInfo.setMin(greeTimerInfo.getMin());
			mGreeTimerInfo.setSec(greeTimerInfo.getSec());
			// The request carries the opposite flag: 0 becomes 1, and any other value becomes 0.
			mGreeTimerInfo
					.setEnable((greeTimerInfo.getEnable() == 0) ? 1 : 0);
			mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
			mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
			mGreeTimerInfo.setName(greeTimerInfo.getName());
			// Hour offset of the default zone at the current time, truncated to whole hours. For example,
			// UTC+8 gives 28800000 / 3600000 = 8, and UTC+5:30 gives 19800000 / 3600000 = 5. The
			// offset at the current time, including daylight saving, is used.
			mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000);
			mGreeTimerInfo.setT("updateT");

			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(mGreeTimerInfo),
					mSubDevice.getPublicKey());
			
			LogUnit.i("set time json",
					JSON.toJSONString(mGreeTimerInfo) + "");

			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult param = GreeApplaction.mGreeNetWorkUint.sendData(
					mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam,
					PackInfoResult.class);
			return param;
		}

		@Override
		protected void onPostExecute(PackInfoResult packInfoResult) {
			super.onPostExecute(packInfoResult);
			myProgressDialog.dismiss();
			// Same reply handling as the delete task: a missing pack is a network error, empty or
			// unparsable JSON is a system error, and non-200 codes go to the error table.
			if (packInfoResult != null
					&& !TextUtils.isEmpty(packInfoResult.getPack())) {
				if (packInfoResult.getPack() != null) {
					String json = null;
					if (packInfoResult.getI() == 0) {
						json = DecryptUnit.Decrypt(packInfoResult.getPack(),
								mSubDevice.getPublicKey());
					} else {
						json = DecryptUnit.Decrypt(packInfoResult.getPack(), "GENERIC_KEY_PLACEHOLDER");
					}

					LogUnit.i("Json", json + "");
					if (!TextUtils.isEmpty(json)) {
						GreeTimerResult resultparam = JSON.parseObject(json,
								GreeTimerResult.class);
						if (resultparam == null) {
							CommonUnit.toastShow(
									GreeAirTimerListActivity.this,
									R.string.err_system);
						} else {
							if (resultparam.getR() == 200) {
								// The local item is flipped by the same rule as the request, so it
								// ends up matching what was sent.
								greeTimerInfo
										.setEnable((greeTimerInfo.getEnable() == 0) ? 1
												: 0);
								mTimerAdapter.notifyDataSetChanged();
							} else {
								GreeErrCode.showErrMessage(
										GreeAirTimerListActivity.this,
										resultparam.getR());
							}
						}
					} else {
						CommonUnit.toastShow(GreeAirTimerListActivity.this,
								R.string.err_system);
					}
				}
			} else {
				CommonUnit.toastShow(GreeAirTimerListActivity.this,
						R.string.err_network);
			}
		}
	}

	/**
	 * Renders rows straight from mAllTimerList; the resource ids passed to the parent are 0
	 * because getView inflates its own item layout.
	 */
	private class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfo> {
		// 星期名称
		private String[] mWeeksDay;

		public TimerAdapter(Context context,
				List<GreeDomestiTimerInfo> hotCoinfuList) {
			super(context, 0, 0, hotCoinfuList);
			// Day names are indexed by position in each timer's week array, so this array needs at
			// least as many entries as any week array.
			mWeeksDay = getResources().getStringArray(R.array.week_array);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			final ViewHolder viewHolder;
			// View holder reuse: the first inflation caches the child views in the tag, and later
			// calls read them back.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gree_ac_timer_list_item_layout, null);
				viewHolder.base = (LinearLayout) convertView
						.findViewById(R.id.layout_base);
				viewHolder.taskTimer = (TextView) convertView
						.findViewById(R.id.task_time);
				viewHolder.taskWeek = (TextView) convertView
						.findViewById(R.id.task_week);
				viewHolder.taskName = (TextView) convertView
						.findViewById(R.id.task_name);
				viewHolder.taskEnable = (ImageView) convertView
						.findViewById(R.id.task_enable);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.taskWeek.setText(getweeks(getItem(position).getWeek()));
			// Enable 0 shows the white row with switch_on; every other value shows the gray row
			// with switch_off.
			if (getItem(position).getEnable() == 0) {
				viewHolder.base
						.setBackgroundResource(R.drawable.list_item_white_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_on);
			} else {
				viewHolder.base
						.setBackgroundResource(R.drawable.list_item_gray_selector);
				viewHolder.taskEnable
						.setBackgroundResource(R.drawable.switch_off);
			}

			// The first value of the first command picks the label: 1 uses time_on, anything else
			// uses time_off. Each timer must hold at least one command with at least one value.
			if (Integer.parseInt(String.valueOf(getItem(position).getCmd()
					.get(0).getP().get(0))) == 1) {
				viewHolder.taskTimer.setText(getString(R.string.time_on,
						getItem(position).getHr(), getItem(position).getMin()));
			} else {
				viewHolder.taskTimer.setText(getString(R.string.time_off,
						getItem(position).getHr(), getItem(position).getMin()));
			}
			try {
				// The stored name is turned into bytes by CommonUnit and decoded as UTF-8, then
				// joined to the device name with a colon.
				viewHolder.taskName
						.setText((new String(CommonUnit
								.parseStringToByte(getItem(position).getName()),
								"utf-8"))
								+ ":" + mSubDevice.getDeviceName());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// A new listener is set on every bind and captures this row's position, so the switch
			// acts on the item now shown in the row.
			viewHolder.taskEnable.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					new EditTimerEnableTask().execute(getItem(position));
				}
			});

			return convertView;
		}

		// 周模式
		private String getweeks(int[] source) {
			// Trace with week {1,0,1,0,0,0,0}: entries 0 and 2 append mWeeksDay[0] and
			// mWeeksDay[2], each followed by a dot. The zeros clear isEviday, so the result is
			// week_add_front followed by the two names, with the trailing dot removed.
			StringBuffer stringBuffer = new StringBuffer();
			boolean isEviday = true;
			int length = source.length;
			for (int i = 0; i < length; i++) {
				if (source[i] == 1) {
					stringBuffer.append(mWeeksDay[i]).append(".");
				} else {
					isEviday = false;
				}
			}
			// No entries equal to 1, including an empty array, gives run_one_time; every entry
			// equal to 1 gives every_day.
			if (TextUtils.isEmpty(stringBuffer)) {
				return getString(R.string.run_one_time);
			} else {
				if (isEviday) {
					return getString(R.string.every_day);
				} else {
					stringBuffer.insert(0,
							getString(R.string.week_add_front));
					stringBuffer.deleteCharAt(stringBuffer.length() - 1);
					return stringBuffer.toString();
				}
			}
		}

		class ViewHolder {
			LinearLayout base;
			// 任务的时间
			TextView taskTimer;
			// 任务的周模式
			TextView taskWeek;
			// 任务名称
			TextView taskName;
			// 任务是否生效
			ImageView taskEnable;
		}
	}
}
