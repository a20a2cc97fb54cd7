/*
 * Shows the linkage rules stored on the user's devices as a list, and lets the user add, open,
 * delete or switch each rule. Each time the screen resumes, QueryTimerListTask walks the shared
 * device list, sends an encrypted, paged "queryIFTTT" request to each matching device, and
 * replaces mIftttList with everything it collected. mIftttList is the same ArrayList the adapter
 * renders, so the query, delete and enable tasks change it on the UI thread and then call
 * notifyDataSetChanged. The delete and enable tasks each find the rule's device by MAC, send one
 * encrypted request, decrypt the reply and change the list only when the reply code is 200.
 */
package com.talveren.smarthome.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeDeleteTimerParamEntity;
import com.talveren.smarthome.entity.GreeIftttInfoEntity;
import com.talveren.smarthome.entity.GreeQueryIftttResultEntity;
import com.talveren.smarthome.entity.GreeQueryTimerParmEntity;
import com.talveren.smarthome.entity.GreeTimerResultEntity;
import com.talveren.smarthome.util.IftttUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * IFTTT定时列表
 */
public class GreeIftttListActivity extends TitleActivity {
	/**
	 * Its refresh listener starts a query without a progress dialog, and the finished query calls
	 * onRefreshComplete on it to end the pull state.
	 */
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private RelativeLayout mTitleLayout;

	private ListView mIftttLisView;
	private GreeIftttAdapter mGreeIftttAdapter;

	/**
	 * Rules shown on screen; the adapter is built over this same ArrayList, so changes made here
	 * and followed by notifyDataSetChanged appear in the ListView.
	 */
	private ArrayList<GreeIftttInfoEntity> mIftttList = new ArrayList<GreeIftttInfoEntity>();
	/**
	 * Holds the task started by onResume, so onDestroy can close its dialog; tasks started by
	 * pull-to-refresh are not kept here.
	 */
	private QueryTimerListTask mQueryTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_ifttt_list_layout);
		setTitle(R.string.device_ifttt_list);
		setBackVisible();
		findView();
		setListener();
		mTitleLayout.setVisibility(View.GONE);
		// ArrayAdapter keeps the list reference it is given, which is how the later clear, addAll
		// and remove calls on mIftttList reach the ListView.
		mGreeIftttAdapter = new GreeIftttAdapter(this, mIftttList);
		mIftttLisView.setAdapter(mGreeIftttAdapter);
	}

	private void findView() {
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mIftttLisView = (ListView) findViewById(R.id.ifttt_list);
	}

	private void setListener() {
		setRightImageButtonOnClick(R.drawable.btn_add_white,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						// The add button opens an empty editor while fewer than 16 rules are
						// loaded; at 16 or more it shows a toast instead.
						if (mIftttList.size() < 16) {
							Intent intent = new Intent();
							intent.setClass(GreeIftttListActivity.this,
									GreeIftttEditActivity.class);
							startActivity(intent);
						} else {
							CommonUtil
									.toastShow(
											GreeIftttListActivity.this,
											R.string.max_sixteen_ifttt_task);
						}
					}
				});
		mIftttLisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The tapped rule is passed to the editor under the "INTENT_ACTION" key; the cast
				// needs GreeIftttInfoEntity to be Serializable, or it throws a ClassCastException.
				intent.putExtra("INTENT_ACTION",
						(Serializable) mIftttList.get(position));
				intent.setClass(GreeIftttListActivity.this,
						GreeIftttEditActivity.class);
				startActivity(intent);
			}
		});
		mIftttLisView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				BLAlert.showAlert(GreeIftttListActivity.this,
						R.string.delete_task_hint,
						new BLAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								// Button index 0 of the alert starts the delete; any other choice
								// just closes the alert.
								if (whichButton == 0) {
									new DeleteIftttTask()
											.execute(mIftttList.get(position));
								}
							}
						});
				// Returning true consumes the long press, so the item click listener does not also
				// open the editor.
				return true;
			}
		});

		PullToRefreshBase.OnRefreshListener<ScrollView> pullRefreshPresentListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// A refresh runs without a dialog and is not stored in mQueryTask.
				new QueryTimerListTask(false).execute();
			}
		};

		mPullToRefreshScrollView.setOnRefreshListener(pullRefreshPresentListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the editor reloads the list from the devices.
		mQueryTask = new QueryTimerListTask(true);
		mQueryTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A query still running when the screen goes has its dialog closed here, so its window
		// does not leak.
		if (mQueryTask != null && mQueryTask.myProgressDialog != null) {
			mQueryTask.myProgressDialog.dismiss();
		}
	}

	class QueryTimerListTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Page size of each queryIFTTT request: every request asks for one rule, starting at the
		 * index set on the parameter.
		 */
		private final int QUERY_UNIT = 1;

		private MyProgressDialog myProgressDialog;
		private boolean showProgress;
		/**
		 * Results are collected here on the background thread and copied into mIftttList only in
		 * onPostExecute, so the shared list is not touched off the UI thread.
		 */
		private ArrayList<GreeIftttInfoEntity> iftttList = new ArrayList<GreeIftttInfoEntity>();

		public QueryTimerListTask(boolean showProgress) {
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The resume-time query shows a dialog; a pull-to-refresh query relies on the pull
			// view instead.
			if (showProgress) {
				myProgressDialog = MyProgressDialog
						.createDialog(GreeIftttListActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
						getHelper());

				GreeQueryTimerParmEntity greeQueryTimerParm = new GreeQueryTimerParmEntity();
				// One parameter object is reused for every request, and only its index changes
				// between pages.
				greeQueryTimerParm.setT("queryIFTTT");
				greeQueryTimerParm.setCount(QUERY_UNIT);
				greeQueryTimerParm.setIndex(0);

				PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
				// The outer packet is also reused; pack and tcid are replaced for each device, and
				// uid and cid stay fixed.
				packInfoParam.setI(0);
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit
						.getUserCid());

				for (ManageDeviceEntity manageDevice : GreeApplaction.allDeviceList) {
					// Devices whose state is -1 are skipped without any request.
					if (manageDevice.getDeviceState() == -1) {
						continue;
					}

					// Rules are requested only from devices whose type is one of these two codes.
					if (manageDevice.getDeviceType() == 10201
							|| manageDevice.getDeviceType() == 10301) {
						// The index must be reset here because the paging loop below leaves it at
						// the last page of the previous device.
						greeQueryTimerParm.setIndex(0);
						String pack = DecryptUtil.Encrypt(
								JSON.toJSONString(greeQueryTimerParm),
								manageDevice.getPublicKey());
						packInfoParam.setPack(pack);
						packInfoParam.setTcid(manageDevice.getCid());
						// A null result (no reply, empty pack, or a send, decrypt or parse
						// failure) skips this device, including its further pages.
						GreeQueryIftttResultEntity timeResult = queryTimer(packInfoParam, manageDevice);
						if (timeResult != null) {
							List<GreeIftttInfoEntity> listInfo = timeResult.getList();
							iftttList.addAll(listInfo);
							publishProgress();
							// With QUERY_UNIT 1, count = (total - size - 1) / 1 + 1 = total -
							// size. For example, total 5 with a first reply of 1 rule gives count
							// 4, so indexes 1 to 4 are requested and 5 rules are collected. A page
							// that fails is skipped, and the loop goes on to the next index.
							if (listInfo.size() < timeResult.getTotal()) {
								int count = (timeResult.getTotal()
										- listInfo.size() - 1)
										/ QUERY_UNIT + 1;
								for (int i = listInfo.size(); i <= count; i++) {
									greeQueryTimerParm.setIndex(i);
									pack = DecryptUtil.Encrypt(
											JSON.toJSONString(greeQueryTimerParm),
											manageDevice.getPublicKey());
									// tcid still holds this device's cid from above, so only pack
									// needs updating.
									packInfoParam.setPack(pack);
									GreeQueryIftttResultEntity otherTimerResult = queryTimer(
											packInfoParam, manageDevice);
									if (otherTimerResult != null) {
										iftttList.addAll(otherTimerResult.getList());
										publishProgress();
									}
								}
							}
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Sends one prepared packet to the device's MAC and server and returns the decrypted,
		 * parsed reply. It returns null when there is no reply or the pack is empty, and also when
		 * any exception is thrown; exceptions are printed, not rethrown.
		 */
		private GreeQueryIftttResultEntity queryTimer(
				PackInfoParamEntity packInfoParam, ManageDeviceEntity device) {
			GreeQueryIftttResultEntity greeQueryIftttResult = null;
			try {
				PackInfoResultEntity result = GreeApplaction.mGreeNetWorkUtil
						.sendData(device.getMac(), device.getSvr(),
								packInfoParam, PackInfoResultEntity.class);
				if (result == null
						|| TextUtils.isEmpty(result.getPack())) {
					return greeQueryIftttResult;
				}
				String timerJson = "";
				// The reply's i field selects the key: 0 means the device's public key, and any
				// other value means the fixed key literal below.
				if (result.getI() == 0) {
					timerJson = DecryptUtil.Decrypt(result.getPack(),
							device.getPublicKey());
				} else {
					timerJson = DecryptUtil.Decrypt(result.getPack(),
							"DEVICE_KEY_PLACEHOLDER");
				}
				LogUtil.i("commad","timerJson"+JSON.toJSONString(timerJson));
				greeQueryIftttResult = JSON.parseObject(timerJson,
						GreeQueryIftttResultEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return greeQueryIftttResult;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// When the activity is finishing, the results are dropped and the dialog is left for
			// onDestroy to close.
			if (isFinishing()) {
				return;
			}
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			mPullToRefreshScrollView.onRefreshComplete();
			// The list is replaced, not merged, so rules gone from a device disappear on the next
			// query; an empty result also raises the toast below.
			mIftttList.clear();
			mIftttList.addAll(iftttList);
			if (mIftttList.size() == 0) {
				CommonUtil.toastShow(GreeIftttListActivity.this,
						R.string.gree_no_linkage);
			}
			LogUtil.i("commad", "iftttList:" + JSON.toJSONString(iftttList));
			mGreeIftttAdapter.notifyDataSetChanged();
		}
	}

	private class GreeIftttAdapter extends ArrayAdapter<GreeIftttInfoEntity> {
		/**
		 * Opened once in the constructor; if that throws SQLException the field stays null, and
		 * packIftttName then fails inside its try and returns a null name.
		 */
		private ManageDeviceDao manageDeviceDao;

		public GreeIftttAdapter(Context context,
				List<GreeIftttInfoEntity> objects) {
			// Resource id 0 is passed because getView is overridden and inflates its own row
			// layout.
			super(context, 0, 0, objects);
			try {
				manageDeviceDao = new ManageDeviceDao(getHelper());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Child views of one row, stored in the row's tag so a recycled convertView skips the
		 * findViewById calls.
		 */
		class ViewHolder {
			LinearLayout base;
			ImageView iconModeView;
			TextView iftttName;
			TextView iftttTimer;
			TextView iftttWeek;
			Button enableButton;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gree_ifttt_item_layout, null);
				viewHolder.base = (LinearLayout) convertView
						.findViewById(R.id.layout_base);
				viewHolder.iconModeView = (ImageView) convertView
						.findViewById(R.id.icon_mode);
				viewHolder.iftttName = (TextView) convertView
						.findViewById(R.id.ifttt_name);
				viewHolder.iftttTimer = (TextView) convertView
						.findViewById(R.id.exectue_time);
				viewHolder.iftttWeek = (TextView) convertView
						.findViewById(R.id.exectue_week);
				viewHolder.enableButton = (Button) convertView
						.findViewById(R.id.btn_ifttt_enable);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// enable 0 is drawn with a white background and the switch_on image, and any other
			// value with gray and switch_off; both branches set both views, so a recycled row
			// never keeps the previous rule's look.
			if (getItem(position).getEnable() == 0) {
				viewHolder.base
						.setBackgroundResource(R.drawable.list_item_white_selector);
				viewHolder.enableButton
						.setBackgroundResource(R.drawable.switch_on);
			} else {
				viewHolder.base
						.setBackgroundResource(R.drawable.list_item_gray_selector);
				viewHolder.enableButton
						.setBackgroundResource(R.drawable.switch_off);
			}

			// Start and end are arrays whose first two entries are formatted as two-digit pairs,
			// e.g. start {8, 5} and end {18, 30} give "08:05-18:30"; if either is null, the time
			// and week lines are hidden.
			if (getItem(position).getStart() == null
					|| getItem(position).getEnd() == null) {
				viewHolder.iftttTimer.setVisibility(View.GONE);
				viewHolder.iftttWeek.setVisibility(View.GONE);
			} else {
				viewHolder.iftttTimer.setVisibility(View.VISIBLE);
				viewHolder.iftttWeek.setVisibility(View.VISIBLE);
				viewHolder.iftttTimer.setText(String.format(
						"%02d:%02d-%02d:%02d", getItem(position).getStart()[0],
						getItem(position).getStart()[1],
						getItem(position).getEnd()[0],
						getItem(position).getEnd()[1]));
				viewHolder.iftttWeek
						.setText(getweeks(getItem(position).getWeek()));
			}
			// May be null when the device lookup fails; see packIftttName.
			viewHolder.iftttName.setText(packIftttName(manageDeviceDao,
					getItem(position)));
			// The icon comes from the first mode condition's value. Values 0 to 4 pick an icon,
			// while -1 (no mode condition) or any other value sets resource 0, so a recycled row
			// does not keep its old icon.
			switch (checkOutSensor(getItem(position))) {
			case 0:
				viewHolder.iconModeView.setImageResource(R.drawable.mode_auto_gray);
				break;
			case 1:
				viewHolder.iconModeView.setImageResource(R.drawable.mode_cool_gray);
				break;
			case 2:
				viewHolder.iconModeView.setImageResource(R.drawable.mode_humidity_gray);
				break;
			case 3:
				viewHolder.iconModeView.setImageResource(R.drawable.ac_mode_blast_gray);
				break;
			case 4:
				viewHolder.iconModeView.setImageResource(R.drawable.mode_illumination_gray);
				break;
			default:
				viewHolder.iconModeView.setImageResource(0);
			}
			// A new listener is set on every bind, so a recycled button toggles the rule now at
			// this position rather than the one it was first bound to.
			viewHolder.enableButton.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					new EditIftttEnableTask().execute(getItem(position));
				}
			});
			return convertView;
		}

		/**
		 * Scans the conditions in order and returns element 2 of the first one whose element 0 is
		 * 1, or -1 if none matches; each condition it reaches needs at least three elements.
		 */
		private int checkOutSensor(GreeIftttInfoEntity greeIftttInfo) {
			int status = -1;
			for (int i = 0; i < greeIftttInfo.getCondit().size(); i++) {
				if (greeIftttInfo.getCondit().get(i)[0] == 1) {
					status = greeIftttInfo.getCondit().get(i)[2];
					break;
				}
			}
			return status;
		}

		/**
		 * Joins the day name for each entry equal to 1, matched index by index against week_array,
		 * so weeks must not be longer than that array. With names W0..W6 and weeks
		 * {1,0,1,0,0,0,0}, weekDay becomes "W0.W2." and the result is the week_add_front text plus
		 * "W0.W2". All ones give every_day. No ones, including an empty array, give today_valid,
		 * because emptiness is tested before all.
		 */
		private String getweeks(int[] weeks) {
			String[] weekArray = getResources().getStringArray(
					R.array.week_array);
			StringBuffer weekDay = new StringBuffer();
			boolean all = true;
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i] == 1) {
					weekDay.append(weekArray[i]).append(".");
				} else {
					all = false;
				}
			}
			String string = "";
			
			if(TextUtils.isEmpty(weekDay)){
				string = getString(R.string.today_valid);
			}else if(all){
				string = getString(R.string.every_day);
			}else{
				weekDay.insert(0, getString(R.string.week_add_front));
				weekDay.deleteCharAt(weekDay.length() - 1);
				string = weekDay.toString();
			}
			return string;
		}

		/**
		 * Builds the row title from the device or sub-device name, a description of each
		 * condition, and the IFTTT order name.
		 */
		private String packIftttName(ManageDeviceDao dao, GreeIftttInfoEntity greeIftttInfo) {
			try {
				// Rules are tied to devices by MAC; a rule whose device is not in the local table
				// gets a null title.
				ManageDeviceEntity mDevice = dao.queryForId(greeIftttInfo.getMac());
				if(mDevice == null){
					return null;
				}
				String name =mDevice.getDeviceName();
				if(!TextUtils.isEmpty(greeIftttInfo.getMac()) && 
						!TextUtils.isEmpty(greeIftttInfo.sMac)){
					//子设备
					SubDeviceDao subDeviceDao = new SubDeviceDao(getHelper());
					// Sub-device rows are keyed by the device MAC with sMac appended directly,
					// with no separator.
					SubDeviceEntity subDevice = subDeviceDao.queryForId(greeIftttInfo.getMac() + greeIftttInfo.sMac);
					if(subDevice != null){
						name = subDevice.getSubDeviceName();
					}
				}
				
				StringBuffer message = new StringBuffer();
				// Type 0 conditions are read as [kind, comparison, value]. Kind 0 is power (value
				// 0 off, 1 on, other values add nothing), kind 1 is mode, and kind 2 is
				// temperature, where comparison 0 means up_limit and 1 means down_limit.
				if(greeIftttInfo.getType() == 0){
					//空调
					StringBuffer powerMessage=new StringBuffer();
					StringBuffer modeMessage=new StringBuffer();
					StringBuffer temMessage=new StringBuffer();
					message.append(name);
					for(int i=0;i<greeIftttInfo.getCondit().size();i++){
						if(greeIftttInfo.getCondit().get(i)[0] == 0){
							switch (greeIftttInfo.getCondit().get(i)[2]) {
							case 0:
								powerMessage.append(" "+getString(R.string.Off));
								break;
							case 1:
								powerMessage.append(" "+getString(R.string.On));
								break;
							}
						}else if(greeIftttInfo.getCondit().get(i)[0] == 1){
							modeMessage.append(" "+getString(R.string.mode));
							modeMessage.append(" "+getString(R.string.equal));
							// default is written first, but Java still matches cases 1 to 4; any
							// other value, including 0, gets the auto label.
							switch (greeIftttInfo.getCondit().get(i)[2]) {
							default:
								modeMessage.append(" "+getString(R.string.mode_auto));
								break;
							case 1:
								modeMessage.append(" "+getString(R.string.mode_cool));
								break;
							case 2:
								modeMessage.append(" "+getString(R.string.mode_dry));
								break;
							case 3:
								modeMessage.append(" "+getString(R.string.mode_blast));
								break;
							case 4:
								modeMessage.append(" "+getString(R.string.mode_heat));
								break;
							}
						}else if(greeIftttInfo.getCondit().get(i)[0] == 2){
							temMessage.append(" "+getString(R.string.tmp));
							switch (greeIftttInfo.getCondit().get(i)[1]) {
							case 0:
								temMessage.append(" "+getString(R.string.up_limit));
								break;
							case 1:
								temMessage.append(" "+getString(R.string.down_limit));
								break;
							}
							temMessage.append(" "+getString(R.string.format_tem_unit, greeIftttInfo.getCondit().get(i)[2]));
							
						}
					}
					// Each non-empty part gets a leading space and a trailing comma. For example,
					// name "Hall" with one power-on condition gives "Hall", then two spaces, the
					// On text and a comma.
					if(powerMessage.length() > 0){
						message.append(" "+powerMessage).append(",");
					}
					if(modeMessage.length() > 0){
						message.append(" "+modeMessage).append(",");
					}
					if(temMessage.length() > 0){
						message.append(" "+temMessage).append(",");
					}
				} else if(greeIftttInfo.getType() == 1){
					StringBuffer lightMessage=new StringBuffer();
					StringBuffer modeMessage=new StringBuffer();
					StringBuffer temMessage=new StringBuffer();
					message.append(mDevice.getDeviceName());
					for(int i=0;i<greeIftttInfo.getCondit().size();i++){
						if(greeIftttInfo.getCondit().get(i)[0] == 4){
							lightMessage.append(getString(R.string.lamplight));
							switch (greeIftttInfo.getCondit().get(i)[2]) {
							case 0:
								lightMessage.append(" "+getString(R.string.Off));
								break;
							case 1:
								lightMessage.append(" "+getString(R.string.On));
								break;
							}
						}else if(greeIftttInfo.getCondit().get(i)[0] == 1){
							modeMessage.append(" "+getString(R.string.mode));
							modeMessage.append(" "+getString(R.string.equal));
							switch (greeIftttInfo.getCondit().get(i)[2]) {
							case 0:
								modeMessage.append(" "+getString(R.string.eair_mode_close));
								break;
							case 1:
								modeMessage.append(" "+getString(R.string.eair_mode_auto));
								break;
							case 2:
								modeMessage.append(" "+getString(R.string.eair_mode_sleep));
								break;
							case 3:
								modeMessage.append(" "+getString(R.string.eair_mode_manual));
								break;
							case 4:
								modeMessage.append(" "+getString(R.string.eair_mode_detection));
								break;								
							}
						}else if(greeIftttInfo.getCondit().get(i)[0] == 3){
							temMessage.append(" "+getString(R.string.wind));
							switch (greeIftttInfo.getCondit().get(i)[1]) {
							case 0:
								temMessage.append(" "+getString(R.string.up_limit));
								break;
							case 1:
								temMessage.append(" "+getString(R.string.down_limit));
								break;
							}
							temMessage.append(" "+greeIftttInfo.getCondit().get(i)[2]);
							
						}
					}
					if(lightMessage.length() > 0){
						message.append(" "+lightMessage).append(",");
					}
					if(modeMessage.length() > 0){
						message.append(" "+modeMessage).append(",");
					}
					if(temMessage.length() > 0){
						message.append(" "+temMessage).append(",");
					}
				}
				LogUtil.i("commad", "message:"+message.toString());
				// The message is wrapped by the format_when string, followed by a space and the
				// order name from IftttUtil; any exception, from the DAO or a short condition
				// array, ends in the null below.
				return getString(R.string.format_when,message.toString())+" "+IftttUtil.getOrderName(GreeIftttListActivity.this, greeIftttInfo);
			} catch (Exception e) {
			}
			return null;
		}
	}

	/**
	 * Deletes one rule on its device; the entity passed to execute is also the one removed from
	 * mIftttList on success.
	 */
	class DeleteIftttTask extends
			AsyncTask<GreeIftttInfoEntity, Void, PackInfoResultEntity> {
		private MyProgressDialog myProgressDialog;
		private ManageDeviceEntity device;
		private GreeIftttInfoEntity greeIftttInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(GreeIftttListActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResultEntity doInBackground(
				GreeIftttInfoEntity... params) {
			greeIftttInfo = params[0];

			GreeDeleteTimerParamEntity deleteTimerParam = new GreeDeleteTimerParamEntity();
			deleteTimerParam.setT("deleteIFTTT");
			deleteTimerParam.setId(greeIftttInfo.getId());

			PackInfoResultEntity packInfoResult = null;
			try {
				// The device is found by exact MAC match in the shared device list; when none
				// matches, null is returned and onPostExecute shows the network error.
				for (ManageDeviceEntity manageDevice : GreeApplaction.allDeviceList) {
					if (manageDevice.getMac().equals(greeIftttInfo.getMac())) {
						device = manageDevice;
						break;
					}
				}
				if (device == null) {
					return null;
				}

				String pack = DecryptUtil.Encrypt(
						JSON.toJSONString(deleteTimerParam),
						device.getPublicKey());
				PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(device.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit
						.getUserCid());
				packInfoResult = GreeApplaction.mGreeNetWorkUtil.sendData(
						device.getMac(), device.getSvr(), packInfoParam,
						PackInfoResultEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return packInfoResult;
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// A non-null result means doInBackground found the device, so device is set when the
			// decryption below uses it.
			if (result == null || result.getPack() == null) {
				CommonUtil.toastShow(GreeIftttListActivity.this,
						R.string.err_network);
				return;
			}
			String resultJson;
			if (result.getI() == 0) {
				resultJson = DecryptUtil.Decrypt(result.getPack(),
						device.getPublicKey());
			} else {
				resultJson = DecryptUtil.Decrypt(result.getPack(),
						"DEVICE_KEY_PLACEHOLDER");
			}
			LogUtil.i("Json", "" + resultJson);
			if (!TextUtils.isEmpty(resultJson)) {
				GreeTimerResultEntity greeTimerResult = JSON.parseObject(
						resultJson, GreeTimerResultEntity.class);
				if (greeTimerResult == null) {
					CommonUtil.toastShow(GreeIftttListActivity.this,
							R.string.err_network);
				} else if (greeTimerResult.getR() == 200) {
					// remove(Object) drops the matching entity by equals, and the adapter is
					// refreshed because it renders the same list.
					mIftttList.remove(greeIftttInfo);
					mGreeIftttAdapter.notifyDataSetChanged();
				} else {
					GreeErrCodeEntity.showErrMessage(GreeIftttListActivity.this,
							greeTimerResult.getR());
				}
			} else {
				CommonUtil.toastShow(GreeIftttListActivity.this,
						R.string.err_network);
			}

		}
	}

	/**
	 * Flips a rule's enable flag on its device. It sends a full copy of the rule with the flag
	 * inverted and inverts the listed entity only after the device answers 200, so a failure
	 * leaves the row as it was.
	 */
	private class EditIftttEnableTask extends
			AsyncTask<GreeIftttInfoEntity, Void, PackInfoResultEntity> {
		private MyProgressDialog myProgressDialog;
		private ManageDeviceEntity device;
		private GreeIftttInfoEntity greeIftttInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(GreeIftttListActivity.this);
			myProgressDialog.setMessage(R.string.setting);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResultEntity doInBackground(
				GreeIftttInfoEntity... params) {
			greeIftttInfo = params[0];
			PackInfoResultEntity packInfoResult = null;
			try {
				for (ManageDeviceEntity manageDevice : GreeApplaction.allDeviceList) {
					if (manageDevice.getMac().equals(greeIftttInfo.getMac())) {
						device = manageDevice;
						break;
					}
				}
				if (device == null) {
					return null;
				}

				// A new entity is built instead of editing the listed one, so the row keeps its
				// state until the reply arrives; t is set to "updateIFTTT" and the other fields
				// are copied.
				GreeIftttInfoEntity newGreeIftttInfo = new GreeIftttInfoEntity();
				newGreeIftttInfo.setT("updateIFTTT");
				newGreeIftttInfo.setCmd(greeIftttInfo.getCmd());
				newGreeIftttInfo.setCondit(greeIftttInfo.getCondit());
				newGreeIftttInfo
						.setEnable(greeIftttInfo.getEnable() == 0 ? 1
								: 0);
				newGreeIftttInfo.setEnd(greeIftttInfo.getEnd());
				newGreeIftttInfo.setId(greeIftttInfo.getId());
				newGreeIftttInfo.setMac(greeIftttInfo.getMac());
				newGreeIftttInfo.setName(greeIftttInfo.getName());
				newGreeIftttInfo.setStart(greeIftttInfo.getStart());
				newGreeIftttInfo.setDevtype(greeIftttInfo.getDevtype());
				newGreeIftttInfo.sMac = greeIftttInfo.sMac;
				newGreeIftttInfo.tMac = greeIftttInfo.tMac;
				newGreeIftttInfo.setType(greeIftttInfo.getType());
				newGreeIftttInfo.setWeek(greeIftttInfo.getWeek());

				String pack = DecryptUtil.Encrypt(
						JSON.toJSONString(newGreeIftttInfo),
						device.getPublicKey());

				PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(device.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit
						.getUserCid());
				packInfoResult = GreeApplaction.mGreeNetWorkUtil.sendData(
						device.getMac(), device.getSvr(), packInfoParam,
						PackInfoResultEntity.class);
			} catch (Exception e) {
			}
			// Any exception leaves packInfoResult null, which onPostExecute reports as a network
			// error; nothing is printed.
			return packInfoResult;
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if(result == null || TextUtils.isEmpty(result.getPack())){
				CommonUtil.toastShow(GreeIftttListActivity.this,R.string.err_network);
				return;
			}
			if (result.getPack() != null) {
				String resultJson;
				if (result.getI() == 0) {
					resultJson = DecryptUtil.Decrypt(result.getPack(),
							device.getPublicKey());
				} else {
					resultJson = DecryptUtil.Decrypt(result.getPack(),
							"DEVICE_KEY_PLACEHOLDER");
				}
				if (!TextUtils.isEmpty(resultJson)) {
					GreeTimerResultEntity greeTimerResult = JSON.parseObject(
							resultJson, GreeTimerResultEntity.class);
					if (greeTimerResult == null) {
						CommonUtil.toastShow(GreeIftttListActivity.this,
								R.string.err_network);
					} else if (greeTimerResult.getR() == 200) {
						// Applies the same inversion as the request, so the listed entity matches
						// what the device accepted.
						greeIftttInfo
								.setEnable((greeIftttInfo.getEnable() == 0) ? 1
										: 0);
						mGreeIftttAdapter.notifyDataSetChanged();
					} else {
						GreeErrCodeEntity.showErrMessage(
								GreeIftttListActivity.this,
								greeTimerResult.getR());
					}
				} else {
					CommonUtil.toastShow(GreeIftttListActivity.this,
							R.string.err_network);
				}
			}
		}
	}	

}
