/*
 * Shows and manages the scheduled timers of the sub-device stored in
 * GreeApplaction.mControlDevice. QueryTimerListTask fetches the main device's timers one at a time
 * and keeps two lists: every timer, and only the timers with a command naming this sub-device's
 * MAC. TimerAdapter draws the filtered list. Tapping a row or the add button opens
 * GreeAcTimerSetActivity with the full list. A long press runs DeleteTimerTask, and each row's
 * switch runs EditTimerEnableTask. All three tasks encrypt a JSON request with the main device's
 * public key and send it through GreeApplaction.mGreeNetWorkUint.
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
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.net.data.GreeDeleteTimerParam;
import com.talveren.smarthome.net.data.GreeDomestiTimerInfo;
import com.talveren.smarthome.net.data.GreeQueryTimerParm;
import com.talveren.smarthome.net.data.GreeQueryTimerResult;
import com.talveren.smarthome.net.data.GreeSetTimerInfoParam;
import com.talveren.smarthome.net.data.GreeTimerCommadInfo;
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
 * Every request built here uses the same PackInfoParam: i set to 0, tcid from the main device's
 * cid, and uid and cid from the logged-in user. Replies are decrypted with the public key when
 * their i is 0, and with the fixed key literal otherwise.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GreeAcTimerListActivity extends TitleActivity {

	private ListView mTimerListView;
	private SubDevice mSubDevice;

	/**
	 * Holds every timer the main device reports, whichever sub-device it targets. The add-button
	 * limit counts this list, and it is handed to GreeAcTimerSetActivity.
	 */
	private volatile ArrayList<GreeDomestiTimerInfo> mAllTimerList = new ArrayList<GreeDomestiTimerInfo>();
	/**
	 * This is the adapter's backing list: only valid timers with at least one command addressed to
	 * mSubDevice's MAC. The same objects also sit in mAllTimerList.
	 */
	private volatile ArrayList<GreeDomestiTimerInfo> mTimerList = new ArrayList<GreeDomestiTimerInfo>();
	private TimerAdapter mTimerAdapter;
	/**
	 * Set on the UI thread in onPreExecute and cleared in onPostExecute, so onResume skips
	 * starting a second query while one is running.
	 */
	private boolean mInQuerTimerList = false;
	/**
	 * Once onDestroy sets this, queryTimer stops sending requests, so a running paged query ends
	 * without further network calls.
	 */
	private boolean mFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_timer_list_layout);
		setTitle(R.string.room_reservation);
		setBackVisible();
		// Everything below reads the main device's key, cid and server through this sub-device, so
		// it must have a main device.
		mSubDevice = (SubDevice) GreeApplaction.mControlDevice;

		findView();
		setTitle(mSubDevice.getSubDeviceName());
		mFinished = false;
		setListener();
		// The adapter wraps mTimerList itself, so changing that list and calling
		// notifyDataSetChanged is enough to redraw.
		mTimerAdapter = new TimerAdapter(this, mTimerList);
		mTimerListView.setAdapter(mTimerAdapter);

		// From Honeycomb on, a plain execute() runs tasks one by one on a shared serial executor.
		// Using the thread pool keeps this query from waiting behind other queued tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new QueryTimerListTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new QueryTimerListTask(true).execute();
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
		setRightImageButtonOnClick(R.drawable.btn_add_white, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The cap of 10 counts all timers on the main device, not just those shown for
				// this sub-device.
				if (mAllTimerList.size() < 10) {
					Intent intent = new Intent();
					intent.setClass(GreeAcTimerListActivity.this, GreeAcTimerSetActivity.class);
					intent.putExtra("INTENT_LIST", mAllTimerList);
					startActivity(intent);
				} else {
					CommonUnit.toastShow(GreeAcTimerListActivity.this, R.string.max_ten_timer);
				}
			}

		});

		mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(GreeAcTimerListActivity.this, GreeAcTimerSetActivity.class);
				// The timer being edited goes along with the full list.
				intent.putExtra("INTENT_ACTION", (Serializable) mTimerList.get(position));
				intent.putExtra("INTENT_LIST", mAllTimerList);
				startActivity(intent);
			}
		});

		mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				BLAlert.showAlert(GreeAcTimerListActivity.this, R.string.delete_hint, new BLAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// Only button index 0 starts the delete. Any other choice just closes the
						// alert. The position captured at long-press time picks the timer.
						if (whichButton == 0) {
							new DeleteTimerTask().execute(mTimerList.get(position));
						}
					}
				});
				// Returning true consumes the long press, so the item click listener does not also
				// open the edit screen.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate. By then onCreate's task has already set
		// mInQuerTimerList in onPreExecute, which runs synchronously, so only one query starts.
		// Later resumes, such as returning from the edit screen, reload without a progress dialog.
		if (!mInQuerTimerList) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new QueryTimerListTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new QueryTimerListTask(false).execute();
			}
		}
	}

	class QueryTimerListTask extends AsyncTask<Void, Void, GreeQueryTimerResult> {

		private boolean showProgress;
		private MyProgressDialog myProgressDialog;
		private final int QUERY_UNIT = 1;
		/**
		 * These two lists are filled on the worker thread and merged into the activity's lists
		 * only in onPostExecute, on the UI thread.
		 */
		private final ArrayList<GreeDomestiTimerInfo> mLoadedAllList = new ArrayList<GreeDomestiTimerInfo>();
		private final ArrayList<GreeDomestiTimerInfo> mLoadedTimerList = new ArrayList<GreeDomestiTimerInfo>();

		public QueryTimerListTask(boolean showProgress) {
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mInQuerTimerList = true;
			if (showProgress) {
				myProgressDialog = MyProgressDialog.createDialog(GreeAcTimerListActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
			// Both lists are emptied before reloading because onPostExecute only appends. Without
			// this, a resume would duplicate every timer.
			mAllTimerList.clear();
			mTimerList.clear();
			mTimerAdapter.notifyDataSetChanged();
		}

		@Override
		protected GreeQueryTimerResult doInBackground(Void... params) {
			GreeQueryTimerParm greeQueryTimerParm = new GreeQueryTimerParm();
			// Each request asks for one timer, starting at index 0. The loop below fetches the
			// rest one index at a time.
			greeQueryTimerParm.setCount(QUERY_UNIT);
			greeQueryTimerParm.setIndex(0);
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(greeQueryTimerParm), mSubDevice
					.getMainDevice().getPublicKey()));
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			GreeQueryTimerResult timeResult = queryTimer(packInfoParam);

			if (timeResult != null) {
				List<GreeDomestiTimerInfo> listInfo = timeResult.getList();
				LogUnit.i("timer", timeResult.getTotal());
				// A total of 0 adds nothing, and the paging loop then runs from 0 to 0, so it does
				// no work.
				if (timeResult.getTotal() != 0) {
					mLoadedAllList.addAll(listInfo);
					for (GreeDomestiTimerInfo greeTimerInfo : listInfo) {
						// Timers rejected by TimerListTool.validateTimer are kept in the all-list
						// but never shown.
						if (TimerListTool.validateTimer(greeTimerInfo)) {
							for (GreeTimerCommadInfo<?> subDeviceInfo : greeTimerInfo.getCmd()) {
								if (check(subDeviceInfo)) {
									// A timer is added once when any of its commands names
									// this sub-device's MAC.
									mLoadedTimerList.add(greeTimerInfo);
									publishProgress();
									break;
								}
							}
						}
					}
				}

				// Paging starts after what the first reply held. For example, total 3 with one
				// entry in the first reply requests indexes 1 and 2. A page that fails or comes
				// back empty is skipped, and the index still moves on.
				for (int index = mLoadedAllList.size(); index < timeResult.getTotal(); index++) {
					greeQueryTimerParm.setIndex(index);
					packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(greeQueryTimerParm), mSubDevice
							.getMainDevice().getPublicKey()));
					GreeQueryTimerResult otherTimerResult = queryTimer(packInfoParam);
					if (otherTimerResult != null && otherTimerResult.getList().size() != 0) {
						mLoadedAllList.addAll(otherTimerResult.getList());
						for (GreeDomestiTimerInfo greeTimerInfo : otherTimerResult.getList()) {
							if (TimerListTool.validateTimer(greeTimerInfo)) {
								for (GreeTimerCommadInfo<?> subDeviceInfo : greeTimerInfo.getCmd()) {
									if (check(subDeviceInfo)) {
										mLoadedTimerList.add(greeTimerInfo);
										publishProgress();
										break;
									}
								}
							}
						}
					}
				}
			}

			// Only the first page's result decides success. Later page failures still give a
			// non-null result, so no network error is shown for them.
			return timeResult;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// The adapter's list is filled only in onPostExecute, so this refresh redraws whatever
			// mTimerList already holds.
			mTimerAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(GreeQueryTimerResult result) {
			super.onPostExecute(result);
			mInQuerTimerList = false;
			// onPreExecute emptied both activity lists, so appending here replaces their contents.
			mAllTimerList.addAll(mLoadedAllList);
			mTimerList.addAll(mLoadedTimerList);
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			// A null first-page result means the first request failed or returned nothing usable,
			// so a network error toast is shown instead of the empty-list hint.
			if (result != null) {
				if (mTimerList.size() == 0) {
					CommonUnit.toastShow(GreeAcTimerListActivity.this, R.string.gree_no_timerlist);
				}
				mTimerAdapter.notifyDataSetChanged();
			} else {
				CommonUnit.toastShow(GreeAcTimerListActivity.this, R.string.err_network);
			}
		};

		/**
		 * Matches when any MAC in the command equals the sub-device's MAC, using equals. A command
		 * with an empty MAC list never matches.
		 */
		private boolean check(GreeTimerCommadInfo<?> subDeviceInfo) {
			boolean found = false;
			for (int i = 0; i < subDeviceInfo.getMac().size(); i++) {
				if (subDeviceInfo.getMac().get(i).equals(mSubDevice.getSubMac())) {
					found = true;
					break;
				}
			}
			return found;
		}

		private GreeQueryTimerResult queryTimer(PackInfoParam packInfoParam) {
			GreeQueryTimerResult result = null;
			// Returns null at once if the activity has been destroyed.
			if (!mFinished) {
				PackInfoResult packResult = null;
				// Up to two send attempts. It stops at the first non-null reply.
				for (int i = 0; i < 2; i++) {
					packResult = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice
							.getMainDevice().getSvr(), packInfoParam, PackInfoResult.class);
					if (packResult != null) {
						break;
					}
				}
				// An empty or missing pack gives null, the same as no reply at all.
				if (packResult != null && !TextUtils.isEmpty(packResult.getPack())) {
					String timerJson;
					if (packResult.getI() == 0) {
						timerJson = DecryptUnit.Decrypt(packResult.getPack(), mSubDevice.getMainDevice()
								.getPublicKey());
					} else {
						timerJson = DecryptUnit.Decrypt(packResult.getPack(), "YOUR_FIXED_AES_KEY");
					}
					result = JSON.parseObject(timerJson, GreeQueryTimerResult.class);
				}
			}
			return result;
		}
	}

	private class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfo> {

		private String[] mWeeksDay;

		public TimerAdapter(Context context, List<GreeDomestiTimerInfo> objects) {
			// The resource ids are 0 because getView below inflates its own layout and never uses
			// the default view creation.
			super(context, 0, 0, objects);
			mWeeksDay = getResources().getStringArray(R.array.week_array);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gree_ac_timer_list_item_layout, null);
				viewHolder.base = (LinearLayout) convertView.findViewById(R.id.layout_base);
				viewHolder.taskTimer = (TextView) convertView.findViewById(R.id.task_time);
				viewHolder.taskWeek = (TextView) convertView.findViewById(R.id.task_week);
				viewHolder.taskName = (TextView) convertView.findViewById(R.id.task_name);
				viewHolder.taskEnable = (ImageView) convertView.findViewById(R.id.task_enable);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final GreeDomestiTimerInfo timerInfo = getItem(position);
			// ViewHolder caches the row's child views so a recycled row needs no new findViewById
			// calls.
			viewHolder.taskWeek.setText(getweeks(timerInfo.getWeek()));

			// An enable value of 0 is drawn with the white background and the switch_on image, and
			// any other value with gray and switch_off.
			if (timerInfo.getEnable() == 0) {
				viewHolder.base.setBackgroundResource(R.drawable.list_item_white_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_on);
			} else {
				viewHolder.base.setBackgroundResource(R.drawable.list_item_gray_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_off);
			}

			// The first parameter of the first command is read as an integer. A value of 1 gives
			// the "on at" text and anything else the "off at" text. The timer must have at least
			// one command with at least one parameter.
			if (Integer.parseInt(String.valueOf(timerInfo.getCmd().get(0).getP().get(0))) == 1) {
				viewHolder.taskTimer.setText(getString(
						R.string.time_on,
						timerInfo.getHr(), timerInfo.getMin()));
			} else {
				viewHolder.taskTimer.setText(getString(R.string.time_off,
						timerInfo.getHr(), timerInfo.getMin()));
			}

			try {
				// The stored name is turned into bytes by CommonUnit.parseStringToByte and decoded
				// as UTF-8, then joined with the sub-device name after a colon.
				viewHolder.taskName.setText(new String(CommonUnit.parseStringToByte(timerInfo.getName()), "utf-8")
						+ ":" + mSubDevice.getSubDeviceName());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The listener captures this row's timer object, so EditTimerEnableTask changes that
			// same instance in place.
			viewHolder.taskEnable.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					new EditTimerEnableTask().execute(timerInfo);
				}
			});

			return convertView;
		}

		/**
		 * Each 1 in weeks adds the matching week_array entry and a dot. For example,
		 * {1,0,1,0,0,0,0} gives the front text, then entry 0, a dot and entry 2, with the final
		 * dot removed. All zeros, or an empty array, give "run one time". All ones give "every
		 * day".
		 */
		private String getweeks(int[] weeks) {
			StringBuffer weekDay = new StringBuffer();
			boolean all = true;
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i] == 1) {
					weekDay.append(mWeeksDay[i]).append(".");
				} else {
					all = false;
				}
			}
			String string;
			// This emptiness check runs before the all-days check, so an empty array is not read
			// as every day.
			if (TextUtils.isEmpty(weekDay)) {
				string = getString(R.string.run_one_time);
			} else {
				if (all) {
					string = getString(R.string.every_day);
				} else {
					weekDay.insert(0, getString(R.string.week_add_front));
					weekDay.deleteCharAt(weekDay.length() - 1);
					string = weekDay.toString();
				}
			}
			return string;
		}

		class ViewHolder {
			LinearLayout base;
			TextView taskTimer, taskWeek, taskName;
			ImageView taskEnable;
		}

	}

	/**
	 * Sends a delete by timer id. Only after a reply with code 200 does it drop the timer from
	 * both lists.
	 */
	class DeleteTimerTask extends AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {

		MyProgressDialog myProgressDialog;
		private GreeDomestiTimerInfo greeDomestiTimerInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeAcTimerListActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(GreeDomestiTimerInfo... params) {
			// The timer is stored in a field so onPostExecute can remove the same object after the
			// reply.
			greeDomestiTimerInfo = params[0];

			GreeDeleteTimerParam deleteTimerParam = new GreeDeleteTimerParam();
			deleteTimerParam.setId(greeDomestiTimerInfo.getId());
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(deleteTimerParam), mSubDevice.getMainDevice()
					.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			return GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getMainDevice().getSvr(),
					packInfoParam, PackInfoResult.class);
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// Network failure means a null reply or a null pack. An empty decrypted string or
			// unparseable JSON is shown as a system error instead.
			if (result != null && result.getPack() != null) {
				String resultJson;
				if (result.getI() == 0) {
					resultJson = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getMainDevice().getPublicKey());
				} else {
					resultJson = DecryptUnit.Decrypt(result.getPack(), "YOUR_FIXED_AES_KEY");
				}
				LogUnit.i("Json", resultJson + "");
				if (!TextUtils.isEmpty(resultJson)) {
					GreeTimerResult greeTimerResult = JSON.parseObject(resultJson, GreeTimerResult.class);
					if (greeTimerResult == null) {
						CommonUnit.toastShow(GreeAcTimerListActivity.this, R.string.err_system);
					} else {
						// A code of 200 means success. Any other code is passed to GreeErrCode for
						// its message.
						if (greeTimerResult.getR() == 200) {
							// Both lists hold the same instance, so removing it from each keeps
							// the add limit and the shown rows in step.
							mTimerList.remove(greeDomestiTimerInfo);
							mAllTimerList.remove(greeDomestiTimerInfo);
							mTimerAdapter.notifyDataSetChanged();
						} else {
							GreeErrCode.showErrMessage(GreeAcTimerListActivity.this, greeTimerResult.getR());
						}
					}
				} else {
					CommonUnit.toastShow(GreeAcTimerListActivity.this, R.string.err_system);
				}
			} else {
				CommonUnit.toastShow(GreeAcTimerListActivity.this, R.string.err_network);
			}

		}

	}

	/**
	 * Sends an "updateT" request that repeats every field of the timer with the enable flag
	 * flipped. The local object is flipped only once the device confirms.
	 */
	private class EditTimerEnableTask extends AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {

		private MyProgressDialog myProgressDialog;
		private GreeDomestiTimerInfo greeTimerInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeAcTimerListActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(GreeDomestiTimerInfo... params) {
			greeTimerInfo = params[0];
			GreeSetTimerInfoParam mGreeTimerInfo = new GreeSetTimerInfoParam();
			mGreeTimerInfo.setId(greeTimerInfo.getId());
			mGreeTimerInfo.setHr(greeTimerInfo.getHr());
			mGreeTimerInfo.setMin(greeTimerInfo.getMin());
			mGreeTimerInfo.setSec(greeTimerInfo.getSec());
			// This flips 0 and 1. Any nonzero value becomes 0.
			mGreeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
			mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
			mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
			mGreeTimerInfo.setName(greeTimerInfo.getName());
			// This is the zone offset now, including any daylight-saving shift, in whole hours.
			// Integer division drops fractions, so +5:30 becomes 5.
			mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (3600 * 1000));
			mGreeTimerInfo.setT("updateT");

			String pack = DecryptUnit.Encrypt(JSON.toJSONString(mGreeTimerInfo), mSubDevice.getMainDevice()
					.getPublicKey());
			LogUnit.i("set time json", JSON.toJSONString(mGreeTimerInfo) + "");

			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			return GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getMainDevice().getSvr(),
					packInfoParam, PackInfoResult.class);
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// An empty pack counts as a network error here. It is not handled like the empty
			// decrypted text checked below.
			if (result != null && !TextUtils.isEmpty(result.getPack())) {
				if (result.getPack() != null) {
					String resultJson;
					if (result.getI() == 0) {
						resultJson = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getMainDevice().getPublicKey());
					} else {
						resultJson = DecryptUnit.Decrypt(result.getPack(), "YOUR_FIXED_AES_KEY");
					}
					LogUnit.i("Json", resultJson + "");
					if (!TextUtils.isEmpty(resultJson)) {
						GreeTimerResult greeTimerResult = JSON.parseObject(resultJson, GreeTimerResult.class);
						if (greeTimerResult == null) {
							CommonUnit.toastShow(GreeAcTimerListActivity.this, R.string.err_system);
						} else {
							if (greeTimerResult.getR() == 200) {
								// This applies the same flip that was sent, so the row now matches
								// the device. The timer object is shared with mAllTimerList, so
								// that list changes too.
								greeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
								mTimerAdapter.notifyDataSetChanged();
							} else {
								GreeErrCode.showErrMessage(GreeAcTimerListActivity.this, greeTimerResult.getR());
							}
						}
					} else {
						CommonUnit.toastShow(GreeAcTimerListActivity.this, R.string.err_system);
					}
				}
			} else {
				CommonUnit.toastShow(GreeAcTimerListActivity.this, R.string.err_network);
			}
		}
	}
}
