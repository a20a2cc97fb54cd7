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
import com.talveren.smarthome.net.data.GreeTimerCommadInfo;
import com.talveren.smarthome.net.data.GreeTimerResult;
import com.talveren.smarthome.util.TimerListTool;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@TargetApi(11)
public class GreeDomesticAcTimerListActivity extends TitleActivity {

	/**
	 * Device whose timers are shown; its MAC, server, cid and public key address and encrypt every
	 * request made here.
	 */
	private ManageDevice mSubDevice;

	private ListView mTimerListView;
	/**
	 * The one list shared by the adapter, the tasks and the Intents to the set screen. It is only
	 * changed on the UI thread: cleared in onPreExecute, filled in onProgressUpdate and shrunk in
	 * DeleteTimerTask.onPostExecute.
	 */
	private volatile ArrayList<GreeDomestiTimerInfo> mAllTimerList = new ArrayList<GreeDomestiTimerInfo>();

	private TimerAdapter mTimerAdapter;

	/**
	 * Set in onDestroy and read from the background thread by queryTimer, which then stops sending
	 * requests.
	 */
	private boolean mFinished;
	/**
	 * True from a query's onPreExecute until its onPostExecute, so onResume does not start a
	 * second, overlapping query.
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

		// executeOnExecutor runs onPreExecute at once on this thread, so mInQuerTimerList is
		// already true when onResume follows onCreate, and only this first query, with its
		// progress dialog, runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new QueryTimerListTask(true).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			new QueryTimerListTask(true).execute((Void[]) null);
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
		setRightImageButtonOnClick(R.drawable.btn_add_white,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						//不能超过10个定时
						if(mAllTimerList.size()<10){
							Intent intent = new Intent();
							intent.setClass(GreeDomesticAcTimerListActivity.this,
									GreeDomesticAcTimerSetActivity.class);
							intent.putExtra("INTENT_LIST", mAllTimerList);
							startActivity(intent);
						}else{
							CommonUnit.toastShow(GreeDomesticAcTimerListActivity.this,
									R.string.max_ten_timer);
						}
					}
				});
		mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(GreeDomesticAcTimerListActivity.this,
						GreeDomesticAcTimerSetActivity.class);
				// INTENT_ACTION carries the tapped timer, so the set screen opens it for editing
				// rather than creating a new one.
				intent.putExtra("INTENT_ACTION", mAllTimerList.get(position));
				intent.putExtra("INTENT_LIST", mAllTimerList);
				startActivity(intent);
			}
		});

		mTimerListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						BLAlert.showAlert(GreeDomesticAcTimerListActivity.this,
								R.string.delete_hint,
								new BLAlert.OnAlertSelectId() {

									@Override
									public void onClick(int whichButton) {
										switch (whichButton) {
										
										// Only button 0 of the alert deletes; any other button
										// just closes it.
										case 0:
											new DeleteTimerTask()
													.execute(mAllTimerList.get(position));
											break;

										default:
											break;
										}
									}
								});

						// Returning true consumes the long press, so the item click listener does
						// not also open the edit screen.
						return true;
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list each time the screen returns to the front, for example after a timer is
		// saved on the set screen, unless a query is already running.
		if (!mInQuerTimerList) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new QueryTimerListTask(false).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			} else {
				new QueryTimerListTask(false).execute((Void[]) null);
			}
		}
	}

	/**
	 * Deletes one timer on the device by id, then removes that same object from mAllTimerList once
	 * the reply code is 200.
	 */
	class DeleteTimerTask extends
			AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private GreeDomestiTimerInfo greeDomestiTimerInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(GreeDomesticAcTimerListActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(GreeDomestiTimerInfo... params) {
			// The timer is kept in a field so onPostExecute can remove exactly this object from
			// the list.
			this.greeDomestiTimerInfo = params[0];
			GreeDeleteTimerParam greeDeleteTimerParam = new GreeDeleteTimerParam();
			greeDeleteTimerParam.setId(greeDomestiTimerInfo.getId());

			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(greeDeleteTimerParam),
					mSubDevice.getPublicKey());
			PackInfoParam param = new PackInfoParam();
			param.setPack(pack);
			param.setI(0);
			param.setTcid(mSubDevice.getCid());
			param.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			param.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint
					.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), param,
							PackInfoResult.class);
			return packInfoResult;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// A null reply or null pack counts as a network error; a reply that decrypts to empty
			// text or parses to null counts as a system error.
			if (result != null && result.getPack() != null) {
				String resultJson;
				if (result.getI() == 0) {
					resultJson = DecryptUnit.Decrypt(result.getPack(),
							mSubDevice.getPublicKey());
				} else {
					resultJson = DecryptUnit.Decrypt(result.getPack(),
							"YOUR_GLOBAL_KEY");
				}
				LogUnit.i("Json", resultJson + "");

				if (!TextUtils.isEmpty(resultJson)) {
					GreeTimerResult greeTimerResult = JSON.parseObject(
							resultJson, GreeTimerResult.class);
					if (greeTimerResult == null) {
						CommonUnit.toastShow(
								GreeDomesticAcTimerListActivity.this,
								R.string.err_system);
					} else if (greeTimerResult.getR() == 200) {
						mAllTimerList.remove(greeDomestiTimerInfo);
						mTimerAdapter.notifyDataSetChanged();
					} else {
						// Any reply code other than 200 is passed to GreeErrCode, which shows the
						// matching message.
						GreeErrCode.showErrMessage(GreeDomesticAcTimerListActivity.this, greeTimerResult.getR());
					}
				} else {
					CommonUnit.toastShow(
							GreeDomesticAcTimerListActivity.this,
							R.string.err_system);
				}
			} else {
				CommonUnit.toastShow(
						GreeDomesticAcTimerListActivity.this,
						R.string.err_network);
			}
		}

	}

	/**
	 * Sends an updateT request with every field of the timer copied and only the enable flag
	 * inverted. The local object is flipped to match only after the device replies with code 200.
	 */
	private class EditTimerEnableTask extends
			AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {

		private MyProgressDialog myProgressDialog;
		private GreeDomestiTimerInfo greeTimerInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(GreeDomesticAcTimerListActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(GreeDomestiTimerInfo... params) {
			this.greeTimerInfo = params[0];
			
			GreeSetTimerInfoParam mGreeTimerInfo;
			mGreeTimerInfo = new GreeSetTimerInfoParam();
			mGreeTimerInfo.setId(greeTimerInfo.getId());
			mGreeTimerInfo.setHr(greeTimerInfo.getHr());
			mGreeTimerInfo.setMin(greeTimerInfo.getMin());
			mGreeTimerInfo.setSec(greeTimerInfo.getSec());
			mGreeTimerInfo
					.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
			mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
			mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
			mGreeTimerInfo.setName(greeTimerInfo.getName());
			// This is the zone offset now, in whole hours, with integer division toward
			// zero. UTC+8 gives 28800000 / 3600000 = 8; UTC+5:30 gives 19800000 / 3600000 = 5.
			mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000);
			mGreeTimerInfo.setT("updateT");

			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(mGreeTimerInfo), mSubDevice.getPublicKey());
			LogUnit.i("set time json",
					JSON.toJSONString(mGreeTimerInfo) + "");
			PackInfoParam param = new PackInfoParam();
			param.setPack(pack);
			param.setI(0);
			param.setTcid(mSubDevice.getCid());
			param.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			param.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint
					.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), param,
							PackInfoResult.class);
			return packInfoResult;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// An empty pack is handled the same way as a missing reply, as a network error.
			if (result == null || TextUtils.isEmpty(result.getPack())) {
				CommonUnit.toastShow(
						GreeDomesticAcTimerListActivity.this,
						R.string.err_network);
			} else if (result.getPack() != null) {
				String resultJson;
				if (result.getI() == 0) {
					resultJson = DecryptUnit.Decrypt(result.getPack(),
							mSubDevice.getPublicKey());
				} else {
					resultJson = DecryptUnit.Decrypt(result.getPack(),
							"YOUR_GLOBAL_KEY");
				}
				LogUnit.i("Json", resultJson + "");

				if (!TextUtils.isEmpty(resultJson)) {
					GreeTimerResult greeTimerResult = JSON.parseObject(
							resultJson, GreeTimerResult.class);
					if (greeTimerResult == null) {
						CommonUnit.toastShow(
								GreeDomesticAcTimerListActivity.this,
								R.string.err_system);
					} else if (greeTimerResult.getR() == 200) {
						// Flipped with the same rule used in the request, so the row then shows
						// what the device now stores.
						greeTimerInfo
								.setEnable(greeTimerInfo.getEnable() == 0 ? 1
										: 0);
						mTimerAdapter.notifyDataSetChanged();
					} else {
						GreeErrCode.showErrMessage(GreeDomesticAcTimerListActivity.this, greeTimerResult.getR());
					}
				} else {
					CommonUnit.toastShow(
							GreeDomesticAcTimerListActivity.this,
							R.string.err_system);
				}
			}
		}
	}

	class QueryTimerListTask extends
			AsyncTask<Void, GreeDomestiTimerInfo, GreeQueryTimerResult> {
		private MyProgressDialog myProgressDialog;
		private boolean showProgress;
		/**
		 * Each request asks for one timer, starting at index 0 and then moving through later
		 * indexes.
		 */
		private final int QUERY_UNIT = 1;

		public QueryTimerListTask(boolean showProgress) {
			super();
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			mInQuerTimerList = true;
			if (showProgress) {
				myProgressDialog = MyProgressDialog
						.createDialog(GreeDomesticAcTimerListActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
			// The list is emptied on the UI thread before doInBackground refills it. Each
			// publishProgress hands fetched timers to the UI thread, which adds them and redraws.
			mAllTimerList.clear();
			mTimerAdapter.notifyDataSetChanged();
		}

		@Override
		protected GreeQueryTimerResult doInBackground(Void... params) {

			GreeQueryTimerParm parm = new GreeQueryTimerParm();
			// The first request, at index 0, returns both the first timer and the total count that
			// limits the loop below.
			parm.setCount(QUERY_UNIT);
			parm.setIndex(0);
			PackInfoParam param = new PackInfoParam();
			param.setPack(DecryptUnit.Encrypt(JSON.toJSONString(parm),
					mSubDevice.getPublicKey()));
			param.setI(0);
			param.setTcid(mSubDevice.getCid());
			param.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			param.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			GreeQueryTimerResult greeQTimerResult = queryTimer(param);
			if (greeQTimerResult != null) {
				List<GreeDomestiTimerInfo> listInfo = greeQTimerResult.getList();
				// Timers are added to mAllTimerList on the UI thread; fetched counts them here.
				int fetched = 0;
				// With a total of 0 no timers are published, and the loop below does not run
				// because fetched (0) is not less than 0.
				if (greeQTimerResult.getTotal() != 0) {
					fetched = listInfo.size();
					publishProgress(listInfo.toArray(new GreeDomestiTimerInfo[0]));
				}

				// fetch the remaining timers one by one, at most 10 in total
				for (int i = fetched; fetched < greeQTimerResult
						.getTotal()
						&& i < 10; i++) {
					parm.setIndex(i);
					param.setPack(DecryptUnit.Encrypt(JSON.toJSONString(parm),
							mSubDevice.getPublicKey()));
					GreeQueryTimerResult queryTimerResult = queryTimer(param);
					if (queryTimerResult != null
							&& queryTimerResult.getList().size() != 0) {
						for (GreeDomestiTimerInfo greeDomesticTimerInfo : queryTimerResult
								.getList()) {
							if(TimerListTool.validateTimer(greeDomesticTimerInfo)){
								fetched++;
								publishProgress(greeDomesticTimerInfo);
							}
						}
					}
				}
			}
			// Only the first reply is returned. onPostExecute treats null as a network failure,
			// and later pages that fail are just skipped.
			return greeQTimerResult;
		}

		private GreeQueryTimerResult queryTimer(PackInfoParam param) {
			// After onDestroy no request is sent and null is returned, so the remaining pages add
			// nothing.
			if (!mFinished) {
				PackInfoResult packInfoResult = null;
				// send at most twice until a response arrives
				for (int i = 0; i < 2; i++) {
					packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(
							mSubDevice.getMac(), mSubDevice.getSvr(), param,
							PackInfoResult.class);
					if (packInfoResult != null) {
						break;
					}
				}
				if (packInfoResult != null
						&& !TextUtils.isEmpty(packInfoResult.getPack())) {
					String timerJson;
					if (packInfoResult.getI() == 0) {
						timerJson = DecryptUnit.Decrypt(
								packInfoResult.getPack(),
								mSubDevice.getPublicKey());
					} else {
						timerJson = DecryptUnit.Decrypt(
								packInfoResult.getPack(),
								"YOUR_GLOBAL_KEY");
					}
					return JSON.parseObject(timerJson,
							GreeQueryTimerResult.class);
				}
				return null;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(GreeQueryTimerResult result) {
			mInQuerTimerList = false;
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			if (result != null) {
				// A successful query that yields no timers shows the empty-list message rather
				// than leaving a blank screen in silence.
				if (mAllTimerList.size() == 0) {
					CommonUnit.toastShow(
							GreeDomesticAcTimerListActivity.this,
							R.string.gree_no_timerlist);
				}
				mTimerAdapter.notifyDataSetChanged();
			} else {
				CommonUnit.toastShow(
						GreeDomesticAcTimerListActivity.this,
						R.string.err_network);
			}
		}

		@Override
		protected void onProgressUpdate(GreeDomestiTimerInfo... values) {
			// Runs on the UI thread, so the list is never changed while the adapter is drawing it.
			Collections.addAll(mAllTimerList, values);
			mTimerAdapter.notifyDataSetChanged();
		}
	}

	private class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfo> {
		/**
		 * Day labels, where entry i labels timerWeek[i] in getweeks.
		 */
		private String[] mWeeksDay = getResources().getStringArray(
				R.array.week_array);

		public TimerAdapter(Context context,
				List<GreeDomestiTimerInfo> objects) {
			// Layout ids are 0 because getView inflates its own row layout. The adapter holds
			// mAllTimerList itself, so changes to that list show after notifyDataSetChanged.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when the
			// row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gree_ac_timer_list_item_layout, null);
				holder.base = (LinearLayout) convertView
						.findViewById(R.id.layout_base);
				holder.taskTimer = (TextView) convertView
						.findViewById(R.id.task_time);
				holder.taskWeek = (TextView) convertView
						.findViewById(R.id.task_week);
				holder.taskName = (TextView) convertView
						.findViewById(R.id.task_name);
				holder.taskEnable = (ImageView) convertView
						.findViewById(R.id.task_enable);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.taskWeek
					.setText(getweeks(getItem(position).getWeek()));

			// Enable 0 draws the row as on, with a white background and switch_on; any other value
			// draws it as off, in gray with switch_off.
			if (getItem(position).getEnable() == 0) {
				holder.base
						.setBackgroundResource(R.drawable.list_item_white_selector);
				holder.taskEnable.setBackgroundResource(R.drawable.switch_on);
			} else {
				holder.base
						.setBackgroundResource(R.drawable.list_item_gray_selector);
				holder.taskEnable.setBackgroundResource(R.drawable.switch_off);
			}

			// The on or off label comes from the first value in the P list of the first command. A
			// value of 1 shows time_on with the hour and minute; any other value shows time_off.
			int power = Integer.parseInt(String.valueOf(((GreeTimerCommadInfo) getItem(position)
					.getCmd().get(0)).getP().get(0)));
			if (power == 1) {
				holder.taskTimer.setText(getString(R.string.time_on, getItem(
						position).getHr(), getItem(position).getMin()));
			} else {
				holder.taskTimer.setText(getString(R.string.time_off, getItem(
						position).getHr(), getItem(position).getMin()));
			}

			try {
				holder.taskName
						.setText(new String(CommonUnit.parseStringToByte(getItem(
								position).getName()), "utf-8")
								+ ":"
								+ mSubDevice.getDeviceName());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The listener is set again on every call, because a recycled row may now stand for a
			// different position.
			holder.taskEnable.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					new EditTimerEnableTask()
							.execute(getItem(position));
				}
			});

			return convertView;
		}

		/**
		 * Turns the seven-flag week array into a label. All zeros, or an empty array, gives
		 * run_one_time, and all ones gives every_day. Flags {1,1,0,0,0,0,0} build "A.B.", where A
		 * and B are entries 0 and 1 of week_array; week_add_front is then put in front and the
		 * last dot removed.
		 */
		private String getweeks(int[] timerWeek) {
			StringBuffer week = new StringBuffer();
			boolean isEveryday = true;
			String re = null;
			for (int i = 0; i < timerWeek.length; i++) {
				if (timerWeek[i] == 1) {
					week.append(mWeeksDay[i]).append(".");
				} else {
					isEveryday = false;
				}
			}
			// This is checked before isEveryday, so an empty array, for which isEveryday stays
			// true, still gives run_one_time.
			if (TextUtils.isEmpty(week)) {
				re = getString(R.string.run_one_time);
			} else if (isEveryday) {
				re = getString(R.string.every_day);
			} else {
				week.insert(0, getString(R.string.week_add_front));
				week.deleteCharAt(week.length() - 1);
				re = week.toString();
			}
			return re;
		}

		/**
		 * Holds the row's views so a recycled row can be filled without looking them up again.
		 */
		class ViewHolder {
			LinearLayout base;
			TextView taskTimer;
			TextView taskWeek;
			TextView taskName;
			ImageView taskEnable;
		}
	}

}
