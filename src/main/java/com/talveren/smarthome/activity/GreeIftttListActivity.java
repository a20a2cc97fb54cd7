package com.talveren.smarthome.activity;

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
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeErrCode;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.net.data.GreeDeleteTimerParam;
import com.talveren.smarthome.net.data.GreeIftttInfo;
import com.talveren.smarthome.net.data.GreeQueryIftttResult;
import com.talveren.smarthome.net.data.GreeQueryTimerParm;
import com.talveren.smarthome.net.data.GreeTimerResult;
import com.talveren.smarthome.util.IftttTool;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * ifttt主界面
 * 
 */
public class GreeIftttListActivity extends TitleActivity {

	private RelativeLayout mTitleLayout;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private ListView mIftttLisView;
	/**
	 * Backing list of the adapter. The query task replaces its whole contents, the delete task
	 * removes single entries, and the enable task changes entries in place.
	 */
	private ArrayList<GreeIftttInfo> mIftttList = new ArrayList<GreeIftttInfo>();
	private GreeIftttAdapter mGreeIftttAdapter;
	/**
	 * Only the query started from onResume is kept here, so onDestroy can close its dialog.
	 * Pull-to-refresh queries are not stored.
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
		// The layout's own title bar is hidden; the title and buttons set above are used instead.
		mTitleLayout.setVisibility(View.GONE);
		// The adapter wraps mIftttList itself, so changing that list and calling
		// notifyDataSetChanged is enough to redraw the rows.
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
						// At most 16 tasks are allowed. When the loaded list already holds 16, the
						// editor is not opened and a toast explains the limit.
						if (mIftttList.size() < 16) {
							// The add button starts the editor with no extra. A row click starts
							// the same screen with the chosen task attached.
							Intent intent = new Intent();
							intent.setClass(GreeIftttListActivity.this,
									GreeIftttEditActivity.class);
							startActivity(intent);
						} else {
							CommonUnit
									.toastShow(GreeIftttListActivity.this,
											R.string.max_sixteen_ifttt_task);
						}

					}
				});
		mIftttLisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The tapped task goes under the "INTENT_ACTION" key. Position indexes mIftttList
				// directly, because that list is the adapter's data.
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
						R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								// Only button index 0 starts the delete. Any other choice leaves
								// the task in place.
								if (whichButton == 0) {
									// The task object itself is passed, so on success the same
									// instance can be removed from the list.
									new DeleteIftttTask()
											.execute(mIftttList.get(position));
								}
							}
						});
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// No progress dialog here, because the pull view shows its own indicator.
						// onRefreshComplete in onPostExecute ends that indicator.
						new QueryTimerListTask(false).execute();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so changes made in the editor show up when the
		// user comes back.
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

	/**
	 * 查询案件列表的异步任务
	 * 
	 * 
	 */
	class QueryTimerListTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Page size asked of each device. With 1, each request returns at most one task, and the
		 * page count equals the number of tasks left.
		 */
		private final int QUERY_UNIT = 1;
		private boolean showProgress;
		private MyProgressDialog myProgressDialog;
		// 临时案件list
		private ArrayList<GreeIftttInfo> iftttList = new ArrayList<GreeIftttInfo>();

		public QueryTimerListTask(boolean showProgress) {
			this.showProgress = showProgress;
		}

		protected void onPreExecute() {
			super.onPreExecute();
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
				GreeQueryTimerParm queryTimerParm = new GreeQueryTimerParm();
				queryTimerParm.setT("queryIFTTT");
				// The same param and pack objects are reused for every device and page. Only
				// index, pack and target cid change between requests.
				queryTimerParm.setCount(QUERY_UNIT);
				queryTimerParm.setIndex(0);
				PackInfoParam packInfoParam = new PackInfoParam();
				// I = 0 marks the pack as encrypted with the device key, which is the key used on
				// the line that builds it.
				packInfoParam.setI(0);
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
				for (ManageDevice manageDevice : GreeApplaction.allDeviceList) {
					// Only devices with these two type codes are asked for tasks. All other stored
					// devices are skipped.
					if (manageDevice.getDeviceType() == 20049
							|| manageDevice.getDeviceType() == 20002) {
						// Reset for each device, because the paging loop below leaves the index at
						// its last value.
						queryTimerParm.setIndex(0);
						String pack = DecryptUnit.Encrypt(
								JSON.toJSONString(queryTimerParm),
								manageDevice.getPublicKey());
						packInfoParam.setPack(pack);
						packInfoParam.setTcid(manageDevice.getCid());
						GreeQueryIftttResult timeResult = queryTimer(
								packInfoParam, manageDevice);
						// A null result means no reply, an empty pack or an unparsable body. That
						// device then adds nothing and the loop moves on.
						if (timeResult != null) {
							List<GreeIftttInfo> listInfo = timeResult.getList();
							iftttList.addAll(listInfo);
							publishProgress();
							// Worked case: total 5 with one item in the first page gives count =
							// (5 - 1 - 1) / 1 + 1 = 4. The loop then asks for indices 1 through 4.
							if (listInfo.size() < timeResult.getTotal()) {
								int count = (timeResult.getTotal()
										- listInfo.size() - 1)
										/ QUERY_UNIT + 1;
								for (int i = listInfo.size(); i <= count; i++) {
									queryTimerParm.setIndex(i);
									pack = DecryptUnit.Encrypt(
											JSON.toJSONString(queryTimerParm),
											manageDevice.getPublicKey());
									packInfoParam.setPack(pack);
									GreeQueryIftttResult otherTimerResult = queryTimer(
											packInfoParam, manageDevice);
									if (otherTimerResult != null) {
										iftttList.addAll(otherTimerResult
												.getList());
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

		private GreeQueryIftttResult queryTimer(PackInfoParam packInfoParam,
				ManageDevice device) {
			// Sends the request to the device's own mac and server. A null reply leads to a null
			// return below.
			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(
					device.getMac(), device.getSvr(), packInfoParam,
					PackInfoResult.class);
			GreeQueryIftttResult queryIftttResult = null;
			if (result != null && !TextUtils.isEmpty(result.getPack())) {
				String timerJson = "";
				if (result.getI() == 0) {
					// 使用用户密钥解密
					timerJson = DecryptUnit.Decrypt(result.getPack(),
							device.getPublicKey());
				} else {
					// 使用公共密钥解密
					timerJson = DecryptUnit.Decrypt(result.getPack(),
							"COMMON_KEY_PLACEHOLDER");
				}
				if (GreeApplaction.DEBUG) {
					LogUnit.i("ifttt json", timerJson + "");
				}
				// A decrypted body that does not parse can still yield null, which the caller
				// treats like no reply.
				queryIftttResult = JSON.parseObject(timerJson,
						GreeQueryIftttResult.class);
			}
			return queryIftttResult;
		};

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Skipped when the activity is finishing, so no dialog, toast or list update reaches a
			// closing screen.
			if (!isFinishing()) {
				if (myProgressDialog != null) {
					myProgressDialog.dismiss();
				}
				mPullToRefreshScrollView.onRefreshComplete();
				// Cleared and refilled, not appended, so repeated refreshes never duplicate tasks.
				mIftttList.clear();
				mIftttList.addAll(iftttList);
				// An empty result, including one where every device failed, shows the "no linkage"
				// toast.
				if (mIftttList.size() == 0) {
					CommonUnit.toastShow(GreeIftttListActivity.this,
							R.string.gree_no_linkage);
				}
				mGreeIftttAdapter.notifyDataSetChanged();
			}
		};

	}

	/**
	 * 本地案件列表适配器
	 * 
	 * 
	 */
	private class GreeIftttAdapter extends ArrayAdapter<GreeIftttInfo> {
		/**
		 * One DAO for all rows, built once here. If building it fails it stays null, the name
		 * lookup then throws, and that row shows no name.
		 */
		private ManageDeviceDao manageDeviceDao;

		public GreeIftttAdapter(Context context, List<GreeIftttInfo> objects) {
			// Resource ids are 0 because getView inflates its own row layout and never uses the
			// default text view.
			super(context, 0, 0, objects);
			try {
				manageDeviceDao = new ManageDeviceDao(getHelper());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			// Row views are recycled. A new row is inflated and its child views cached once, and
			// reused rows read them back from the tag.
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
			// An enable value of 0 is drawn as active, with a white background and the on switch.
			// Any other value gets gray and the off switch.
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
			// The time and week lines are shown only when both start and end are present. Example:
			// start {8,5} and end {22,0} print "08:05-22:00".
			if (getItem(position).getStart() != null
					&& getItem(position).getEnd() != null) {
				viewHolder.iftttTimer.setVisibility(View.VISIBLE);
				viewHolder.iftttWeek.setVisibility(View.VISIBLE);
				viewHolder.iftttTimer.setText(String.format("%02d:%02d-%02d:%02d",
						getItem(position).getStart()[0],
						getItem(position).getStart()[1],
						getItem(position).getEnd()[0],
						getItem(position).getEnd()[1]));
				viewHolder.iftttWeek.setText(getweeks(getItem(position)
						.getWeek()));
			} else {
				viewHolder.iftttTimer.setVisibility(View.GONE);
				viewHolder.iftttWeek.setVisibility(View.GONE);
			}
			// The name may be null when the device is not in the local database or building the
			// name fails.
			viewHolder.iftttName.setText(packIftttName(manageDeviceDao,
					getItem(position)));
			// The icon follows the value of the first condition of kind 1. Values 0 to 4 pick an
			// icon; -1 (no such condition) or any other value clears it.
			switch (checkOutSensor(getItem(position))) {
			case 0:
				viewHolder.iconModeView
						.setImageResource(R.drawable.mode_auto_gray);
				break;
			case 1:
				viewHolder.iconModeView
						.setImageResource(R.drawable.mode_cool_gray);
				break;
			case 2:
				viewHolder.iconModeView
						.setImageResource(R.drawable.mode_humidity_gray);
				break;
			case 3:
				viewHolder.iconModeView
						.setImageResource(R.drawable.ac_mode_blast_gray);
				break;
			case 4:
				viewHolder.iconModeView
						.setImageResource(R.drawable.mode_illumination_gray);
				break;
			default:
				viewHolder.iconModeView.setImageResource(0);
				break;
			}
			// A new listener is set on every bind, so a recycled button always acts on the row it
			// now shows.
			viewHolder.enableButton.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					// The toggle itself happens in the task. The row changes only after the device
					// confirms.
					new EditIftttEnableTask().execute(getItem(position));

				}
			});
			return convertView;
		}

		/**
		 * 封装ifttt名称
		 */
		private String packIftttName(ManageDeviceDao manageDeviceDao,
				GreeIftttInfo greeIftttInfo) {
			String iftttName = null;
			try {
				// The device is looked up by the task's mac. A task whose device is not stored
				// gets a null name, not a partial one.
				ManageDevice mDevice = manageDeviceDao.queryForId(greeIftttInfo.getMac());
				if (mDevice == null) {
					return null;
				}
				String deviceName = mDevice.getDeviceName();
				// When a sub-device mac is present, the key is the two macs joined together. A
				// matching sub-device replaces the device name for type 0.
				if (!TextUtils.isEmpty(greeIftttInfo.getMac())
						&& !TextUtils.isEmpty(greeIftttInfo.sMac)) {
					SubDeviceDao subDeviceDao = new SubDeviceDao(getHelper());
					SubDevice subDevice = subDeviceDao.queryForId(greeIftttInfo
							.getMac() + greeIftttInfo.sMac);
					if (subDevice != null) {
						deviceName = subDevice.getSubDeviceName();
					}
				}
				StringBuffer iftttNameBuffer = new StringBuffer();
				// Type 0 reads three condition kinds by their first element: 0 is power, 1 is
				// mode, 2 is temperature. Element 1 picks up or down limit, and element 2 holds
				// the value.
				if (greeIftttInfo.getType() == 0) {
					StringBuffer powerBuffer = new StringBuffer();
					StringBuffer modeBuffer = new StringBuffer();
					StringBuffer temBuffer = new StringBuffer();
					iftttNameBuffer.append(deviceName);
					for (int i = 0; i < greeIftttInfo.getCondit().size(); i++) {
						// For each kind, conditions are gathered into their own buffer, so the
						// text always reads power, then mode, then temperature, whatever order the
						// list has.
						if (greeIftttInfo.getCondit().get(i)[0] == 0) {
							switch (greeIftttInfo.getCondit().get(i)[2]) {
							case 0:
								powerBuffer
										.append(getString(R.string.close));
								break;
							case 1:
								powerBuffer
										.append(getString(R.string.open));
								break;
							default:
								break;
							}
						} else if (greeIftttInfo.getCondit().get(i)[0] == 1) {
							modeBuffer.append(getString(R.string.mode));
							modeBuffer.append(getString(R.string.equal));
							switch (greeIftttInfo.getCondit().get(i)[2]) {
							case 1:
								modeBuffer
										.append(getString(R.string.mode_cool));
								break;
							case 2:
								modeBuffer
										.append(getString(R.string.mode_dry));
								break;
							case 3:
								modeBuffer
										.append(getString(R.string.mode_blast));
								break;
							case 4:
								modeBuffer
										.append(getString(R.string.mode_heat));
								break;
							// Any mode value outside 1 to 4 is shown as auto.
							default:
								modeBuffer
										.append(getString(R.string.mode_auto));
								break;
							}
						} else if (greeIftttInfo.getCondit().get(i)[0] == 2) {
							temBuffer.append(getString(R.string.tmp));
							switch (greeIftttInfo.getCondit().get(i)[1]) {
							case 0:
								temBuffer.append(getString(R.string.up_limit));
								break;
							case 1:
								temBuffer.append(getString(R.string.down_limit));
								break;
							default:
								break;
							}
							// Example: condition {2,0,26} adds the temperature label, the up-limit
							// label, and 26 formatted by the unit string.
							temBuffer.append(getString(R.string.format_tem_unit,
									greeIftttInfo.getCondit().get(i)[2]));

						}
					}
					// Each group that is not empty is followed by a comma. A task with only an
					// open-power condition becomes device name, open, ",".
					if (powerBuffer.length() > 0) {
						iftttNameBuffer.append(powerBuffer).append(",");
					}
					if (modeBuffer.length() > 0) {
						iftttNameBuffer.append(modeBuffer).append(",");
					}
					if (temBuffer.length() > 0) {
						iftttNameBuffer.append(temBuffer).append(",");
					}
				} else if (greeIftttInfo.getType() == 1) {
					StringBuffer lightBuffer = new StringBuffer();
					StringBuffer modeBuffer = new StringBuffer();
					StringBuffer temBuffer = new StringBuffer();
					// Type 1 always uses the stored device name, even when a sub-device name was
					// found above.
					iftttNameBuffer.append(mDevice.getDeviceName());
					for (int i = 0; i < greeIftttInfo.getCondit().size(); i++) {
						// Type 1 kinds: 4 is light (on/off from element 2), 1 is one of five modes
						// from 0 to 4, and 3 is wind with a limit direction and a raw number.
						if (greeIftttInfo.getCondit().get(i)[0] == 4) {
							lightBuffer.append(getString(R.string.lamplight));
							switch (greeIftttInfo.getCondit().get(i)[2]) {
							case 0:
								lightBuffer
										.append(getString(R.string.close));
								break;
							case 1:
								lightBuffer
										.append(getString(R.string.open));
								break;
							default:
								break;
							}
						} else if (greeIftttInfo.getCondit().get(i)[0] == 1) {
							modeBuffer.append(getString(R.string.mode));
							modeBuffer.append(getString(R.string.equal));
							switch (greeIftttInfo.getCondit().get(i)[2]) {
							case 0:
								modeBuffer
										.append(getString(R.string.eair_mode_close));
								break;
							case 1:
								modeBuffer
										.append(getString(R.string.eair_mode_auto));
								break;
							case 2:
								modeBuffer
										.append(getString(R.string.eair_mode_sleep));
								break;
							case 3:
								modeBuffer
										.append(getString(R.string.eair_mode_manual));
								break;
							case 4:
								modeBuffer
										.append(getString(R.string.eair_mode_detection));
								break;
							// A mode value outside 0 to 4 adds only the mode and equals labels,
							// with no mode name.
							default:
								break;
							}
						} else if (greeIftttInfo.getCondit().get(i)[0] == 3) {
							temBuffer.append(getString(R.string.wind));
							switch (greeIftttInfo.getCondit().get(i)[1]) {
							case 0:
								temBuffer.append(getString(R.string.up_limit));
								break;
							case 1:
								temBuffer.append(getString(R.string.down_limit));
								break;
							default:
								break;
							}
							temBuffer.append(greeIftttInfo.getCondit().get(i)[2]);
						}
					}
					if (lightBuffer.length() > 0) {
						iftttNameBuffer.append(lightBuffer).append(",");
					}
					if (modeBuffer.length() > 0) {
						iftttNameBuffer.append(modeBuffer).append(",");
					}
					if (temBuffer.length() > 0) {
						iftttNameBuffer.append(temBuffer).append(",");
					}
				}
				// The condition text is wrapped by the "when" format string, and the action text
				// from IftttTool is appended.
				iftttName = getString(R.string.format_when,
						iftttNameBuffer.toString())+ IftttTool.getOrderName(GreeIftttListActivity.this, greeIftttInfo);
			} catch (Exception e) {
			}
			return iftttName;
		}

		/**
		 * Returns element 2 of the first condition whose kind is 1, or -1 when there is none.
		 * Example: conditions {0,0,1},{1,0,2} give 2.
		 */
		private int checkOutSensor(GreeIftttInfo greeIftttInfo) {
			for (int i = 0; i < greeIftttInfo.getCondit().size(); i++) {
				if (greeIftttInfo.getCondit().get(i)[0] == 1) {
					return greeIftttInfo.getCondit().get(i)[2];
				}
			}
			return -1;
		}

		/**
		 * Each entry equal to 1 adds the day name at the same index plus a dot. Example:
		 * {1,0,1,0,0,0,0} gives the prefix, day 0, a dot, then day 2, with the last dot removed.
		 */
		private String getweeks(int[] weeks) {
			String[] weekArray = getResources().getStringArray(
					R.array.week_array);
			StringBuffer weekDay = new StringBuffer();
			boolean isEveryday = true;
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i] == 1) {
					weekDay.append(weekArray[i]).append(".");
				} else {
					isEveryday = false;
				}
			}
			String weekStr;
			// Checked first, so an array with no 1 entries, including an empty array, shows "today
			// only" and not "every day".
			if (TextUtils.isEmpty(weekDay)) {
				weekStr = getString(R.string.today_valid);
			} else if (isEveryday) {
				weekStr = getString(R.string.every_day);
			} else {
				weekDay.insert(0, getString(R.string.week_add_front));
				weekDay.deleteCharAt(weekDay.length() - 1);
				weekStr = weekDay.toString();
			}
			return weekStr;
		}

		class ViewHolder {
			LinearLayout base;
			// 模式图标
			ImageView iconModeView;
			// ifttt名称
			TextView iftttName;
			// ifttt执行时间
			TextView iftttTimer;
			// ifttt执行周期
			TextView iftttWeek;
			Button enableButton;
		}

	}

	/**
	 * Deletes one task on its device. On success the same object is removed from the shown list,
	 * so no reload is needed.
	 */
	class DeleteIftttTask extends
			AsyncTask<GreeIftttInfo, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private GreeIftttInfo greeIftttInfo;
		/**
		 * Set in the background and read again in onPostExecute to pick the key that decrypts the
		 * reply.
		 */
		private ManageDevice device;

		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(GreeIftttListActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(GreeIftttInfo... params) {
			PackInfoResult result = null;
			greeIftttInfo = params[0];
			GreeDeleteTimerParam greeDeleteTimerParam = new GreeDeleteTimerParam();
			greeDeleteTimerParam.setT("deleteIFTTT");
			greeDeleteTimerParam.setId(greeIftttInfo.getId());
			try {
				// Only the first stored device whose mac equals the task's mac is used.
				for (ManageDevice manageDevice : GreeApplaction.allDeviceList) {
					if (manageDevice.getMac().equals(greeIftttInfo.getMac())) {
						device = manageDevice;
						break;
					}
				}
				// No matching device returns null, which onPostExecute reports as a network error.
				if (device == null) {
					return null;
				}
				String pack = DecryptUnit.Encrypt(
						JSON.toJSONString(greeDeleteTimerParam),
						device.getPublicKey());
				PackInfoParam packInfoParam = new PackInfoParam();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(device.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
				result = GreeApplaction.mGreeNetWorkUint.sendData(
						device.getMac(), device.getSvr(), packInfoParam,
						PackInfoResult.class);
			} catch (Exception e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			// The dialog is closed first on every path, including the error toasts below.
			myProgressDialog.dismiss();
			if (result != null && result.getPack() != null) {
				String resultJson = "";
				if (result.getI() == 0) {
					// 使用用户密钥解密
					resultJson = DecryptUnit.Decrypt(result.getPack(),
							device.getPublicKey());
				} else {
					// 使用公共密钥解密
					resultJson = DecryptUnit.Decrypt(result.getPack(),
							"COMMON_KEY_PLACEHOLDER");
				}
				LogUnit.i("Json", resultJson + "");
				if (!TextUtils.isEmpty(resultJson)) {
					GreeTimerResult timerResult = JSON.parseObject(resultJson,
							GreeTimerResult.class);
					if (timerResult == null) {
						CommonUnit.toastShow(GreeIftttListActivity.this,
								R.string.err_system);
					} else {
						// Only code 200 removes the task. Other codes go to GreeErrCode for their
						// message.
						if (timerResult.getR() == 200) {
							// Removed by object, so the row goes away even if the list was
							// refreshed since the long press, as long as the same instance is
							// still held.
							mIftttList.remove(greeIftttInfo);
							mGreeIftttAdapter.notifyDataSetChanged();
						} else {
							GreeErrCode.showErrMessage(
									GreeIftttListActivity.this,
									timerResult.getR());
						}
					}
				} else {
					CommonUnit.toastShow(GreeIftttListActivity.this,
							R.string.err_system);
				}
			} else {
				CommonUnit.toastShow(GreeIftttListActivity.this,
						R.string.err_network);
			}
		}

	}

	/**
	 * Flips one task's enable flag on its device. The shown item changes only after the device
	 * confirms.
	 */
	private class EditIftttEnableTask extends
			AsyncTask<GreeIftttInfo, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private GreeIftttInfo greeIftttInfo;
		private ManageDevice device;

		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(GreeIftttListActivity.this);
			myProgressDialog.setMessage(R.string.setting);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(GreeIftttInfo... params) {
			PackInfoResult result = null;
			greeIftttInfo = params[0];

			try {
				for (ManageDevice manageDevice : GreeApplaction.allDeviceList) {
					if (manageDevice.getMac().equals(greeIftttInfo.getMac())) {
						device = manageDevice;
						break;
					}
				}
				if (device == null) {
					return null;
				}
				// A new object is sent, not the shown one, so the local item keeps its old flag
				// until success.
				GreeIftttInfo updateIftttInfo = new GreeIftttInfo();
				updateIftttInfo.setT("updateIFTTT");
				updateIftttInfo.setCmd(greeIftttInfo.getCmd());
				updateIftttInfo.setCondit(greeIftttInfo.getCondit());
				// 0 becomes 1 and any other value becomes 0. The same rule is applied again
				// locally on success.
				int enable = greeIftttInfo.getEnable() == 0 ? 1 : 0;
				updateIftttInfo.setEnable(enable);
				updateIftttInfo.setEnd(greeIftttInfo.getEnd());
				updateIftttInfo.setId(greeIftttInfo.getId());
				updateIftttInfo.setMac(greeIftttInfo.getMac());
				updateIftttInfo.setName(greeIftttInfo.getName());
				updateIftttInfo.setStart(greeIftttInfo.getStart());
				updateIftttInfo.setDevtype(greeIftttInfo.getDevtype());
				// sMac and tMac are public fields copied directly, so the update keeps the same
				// sub-device link as the original.
				updateIftttInfo.sMac = greeIftttInfo.sMac;
				updateIftttInfo.tMac = greeIftttInfo.tMac;
				updateIftttInfo.setType(greeIftttInfo.getType());
				updateIftttInfo.setWeek(greeIftttInfo.getWeek());
				String pack = DecryptUnit.Encrypt(
						JSON.toJSONString(updateIftttInfo), device.getPublicKey());
				LogUnit.i("set time json",
						JSON.toJSONString(updateIftttInfo) + "");
				PackInfoParam packInfoParam = new PackInfoParam();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(device.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
				result = GreeApplaction.mGreeNetWorkUint.sendData(
						device.getMac(), device.getSvr(), packInfoParam,
						PackInfoResult.class);
			} catch (Exception e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// A missing reply or an empty pack, including a device that was not found, shows a
			// network error.
			if (result == null || TextUtils.isEmpty(result.getPack())) {
				CommonUnit.toastShow(GreeIftttListActivity.this,
						R.string.err_network);
				return;
			}
			if (result.getPack() == null) {
				return;
			}
			String resultJson = "";
			// As in the other tasks, I = 0 selects the device key and any other value selects the
			// shared key.
			if (result.getI() == 0) {
				// 使用用户密钥解密
				resultJson = DecryptUnit.Decrypt(result.getPack(),
						device.getPublicKey());
			} else {
				// 使用公共密钥解密
				resultJson = DecryptUnit.Decrypt(result.getPack(),
						"COMMON_KEY_PLACEHOLDER");
			}

			LogUnit.i("Json", resultJson + "");
			if (TextUtils.isEmpty(resultJson)) {
				CommonUnit.toastShow(GreeIftttListActivity.this,
						R.string.err_system);
				return;
			}

			GreeTimerResult timerResult = JSON.parseObject(resultJson,
					GreeTimerResult.class);
			if (timerResult == null) {
				CommonUnit.toastShow(GreeIftttListActivity.this,
						R.string.err_system);
				return;
			}
			// On 200 the shown item is flipped with the same rule used to build the request, so it
			// matches what was sent. Example: 0 becomes 1, and the row turns gray with the off
			// switch.
			if (timerResult.getR() == 200) {
				// 修改ifttt成功
				int enable = greeIftttInfo.getEnable() == 0 ? 1 : 0;
				greeIftttInfo.setEnable(enable);
				mGreeIftttAdapter.notifyDataSetChanged();

			} else {
				GreeErrCode.showErrMessage(GreeIftttListActivity.this,
						timerResult.getR());
			}

		}

	}

}
