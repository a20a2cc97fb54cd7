/*
 * Shows one plug device's four kinds of timer (delay, timed or on/off period, cycle and random)
 * plus a phone-charge row, and lets the user add, toggle and delete them. While the fragment is
 * resumed, a background Timer rebuilds the four displayed lists from the controlled device entity
 * every 3000 ms and reloads the phone-charge row from the database. Each toggle or delete builds a
 * changed copy of one list and sends it through EditSp2TimerUtil together with the device's
 * current other three lists. Only when the send succeeds is the new list written back into the
 * device entity, so the next refresh shows it. Adds and item taps open separate editor activities
 * instead of sending anything.
 */
package com.talveren.smarthome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.SpMiniV2CircleTimeEditActivity;
import com.talveren.smarthome.activity.thirdpart.SpMiniV2DelayTimeEditActivity;
import com.talveren.smarthome.activity.thirdpart.SpMiniV2PeroidTimeEditActivity;
import com.talveren.smarthome.activity.thirdpart.SpMiniV2PhoneChargeEditActivity;
import com.talveren.smarthome.activity.thirdpart.SpMiniV2RandomTimeEditActivity;
import com.talveren.smarthome.activity.thirdpart.SpMiniV2TimeTaskEditActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.dao.SpminiPhoneChargeDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SpminiPhoneChargeEntity;
import com.talveren.smarthome.recever.PhoneChargeService;
import com.talveren.smarthome.util.CheckSameTimeUtil;
import com.talveren.smarthome.util.EditSp2TimerUtil;
import com.talveren.smarthome.util.thirdpart.ConvertWeekUtil;
import com.talveren.smarthome.view.BLAddTimerListAlert;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The displayed lists, the adapters and the device entity are read and written only inside
 * Runnables posted to the UI thread or inside send callbacks. The refresh timer itself never
 * touches them.
 */
public class SpMiniV2TimerTaskFragment extends BaseFragment {
	private ListView mDelayListView;
	private ManageDeviceEntity mControldDevice;
	private DelayAdapter mDelayAdapter;
	/**
	 * The four displayed lists below are refilled in place by initTimeTask, and each adapter keeps
	 * a reference to one of them. Reassigning a field would detach its adapter from later
	 * refreshes.
	 */
	private ArrayList<SpminiPeriodicTaskInfo> mSPMiniPeriodicList = new ArrayList<SpminiPeriodicTaskInfo>();
	private ArrayList<BLSP2TimerTaskInfo> mSP2DelayList = new ArrayList<BLSP2TimerTaskInfo>();
	private ArrayList<SpminiCycleTimer> mSPMiniCycleList = new ArrayList<SpminiCycleTimer>();
	private ArrayList<AntiTheftTimeInfo> mSPMiniRandomList = new ArrayList<AntiTheftTimeInfo>();
	private ListView mPeriodListView;
	private ListView mCycleListView;
	private ListView mRandomListView;
	private PeriodicTaskAdapter mPeriodicTaskAdapter;
	private CycleTaskAdapter mCycleTaskAdapter;
	/**
	 * Sent as INTENT_EDIT_TYPE for every add and for taps on periodic rows. Taps on cycle and
	 * random rows send 0 instead.
	 */
	public final static int TASK_PERIOD = 1;
	private Button mAddPeriodButton;
	
	/**
	 * Shared sender used by editTimer, editCycleTimer and editPeriodicTask. editRandomTimerTask
	 * and saveTimerTask build their own instance for each call.
	 */
	private EditSp2TimerUtil mEditSp2TimerUnit;
	/**
	 * Labels for the add dialog. The index the user picks selects a case in setListener, so the
	 * order of time_task_type_2_array must match cases 0 to 5.
	 */
	private String[] mTimeTaskTypeArray;
	private LinearLayout mChargeLayout;
	private ImageView mChargeEnableView;
	/**
	 * The phone-charge row for this device's MAC, or null when none exists. initView reloads it on
	 * every refresh tick. Null hides the charge layout and allows add option 5.
	 */
	private SpminiPhoneChargeEntity mSpminiPhoneChargeData;
	
	private BLNetworkDataParse mBroadLinkNetworkData;
	/**
	 * Created lazily by the first initView run. setEleProtect, saveTimerTask and the charge
	 * long-press use it afterwards, so they expect at least one refresh to have happened.
	 */
	private SpminiPhoneChargeDataDao mSpminiPhoneChargeDataDao;
	private TextView mChargeImg;
	private RandomTaskAdapter mRandomTaskAdapter;
	private TextView mChargeView;
	/**
	 * Non-null only between onResume and onPause. The null check in onResume relies on this.
	 */
	private Timer mRefreshTimer;
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The lists start out empty. They are filled on the first refresh tick, which onResume
		// schedules with no delay.
		View view = inflater.inflate(R.layout.spmini_time_task_new_layout,
				container, false);
		// findView must run before setListener and before the adapters are attached, because both
		// use the view fields it assigns.
		mEditSp2TimerUnit = new EditSp2TimerUtil();
		mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
		// The global controlled device is cast to ManageDeviceEntity. Every list and MAC read in
		// this fragment comes from that one object.
		mControldDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mTimeTaskTypeArray = getResources().getStringArray(R.array.time_task_type_2_array);
		findView(view);
		setListener();
		mDelayAdapter = new DelayAdapter(mSP2DelayList);
		mDelayListView.setAdapter(mDelayAdapter);
		mPeriodicTaskAdapter = new PeriodicTaskAdapter(mSPMiniPeriodicList);
		mPeriodListView.setAdapter(mPeriodicTaskAdapter);
		mCycleTaskAdapter = new CycleTaskAdapter(mSPMiniCycleList);
		mCycleListView.setAdapter(mCycleTaskAdapter);
		mRandomTaskAdapter = new RandomTaskAdapter(mSPMiniRandomList);
		mRandomListView.setAdapter(mRandomTaskAdapter);
		return view;
	}

	/**
	 * mChargeImg is a TextView, but only its background drawable is ever changed.
	 */
	private void findView(View view) {
		mDelayListView = (ListView) view.findViewById(R.id.delay_task_listview);
		mPeriodListView = (ListView) view
				.findViewById(R.id.period_task_listview);
		mCycleListView = (ListView) view.findViewById(R.id.cycle_task_listview);
		mRandomListView = (ListView) view.findViewById(R.id.random_task_listview);
		mChargeLayout = (LinearLayout) view.findViewById(R.id.charge_layout);
		mChargeImg = (TextView) view.findViewById(R.id.charge_flag);
		mChargeView = (TextView) view.findViewById(R.id.charge_view);
		mChargeEnableView = (ImageView) view.findViewById(R.id.charge_enable_button);
		mAddPeriodButton = (Button) view.findViewById(R.id.btn_add_timer);
	}
	
	/**
	 * Called from the refresh timer thread and after charge edits. The database query and the view
	 * updates are posted together to the UI thread. Nothing happens when no activity is attached.
	 */
	private void initView(){
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						// The DAO is built once from the helper and reused on later ticks.
						if (mSpminiPhoneChargeDataDao == null) 
							mSpminiPhoneChargeDataDao = new SpminiPhoneChargeDataDao(getHelper());
						mSpminiPhoneChargeData = mSpminiPhoneChargeDataDao.querySpminiPhoneChargeByMac(mControldDevice.getMac());
						// The charge row is visible exactly when a database row exists for this
						// MAC.
						if (mSpminiPhoneChargeData != null) 
							mChargeLayout.setVisibility(View.VISIBLE);
						else 
							mChargeLayout.setVisibility(View.GONE);
						
						// The blue icon, blue text and switch-on image are used only when the row
						// exists and its ele-protect flag is set. A missing row or a cleared flag
						// gives the gray set.
						if (mSpminiPhoneChargeData != null && mSpminiPhoneChargeData.isSetEleProtect()) {
							mChargeImg.setBackgroundResource(R.drawable.timer_phone);
							mChargeView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
							mChargeEnableView.setImageResource(R.drawable.switch_on);
						}else {
							mChargeImg.setBackgroundResource(R.drawable.timer_phone_gray);
							mChargeView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
							mChargeEnableView.setImageResource(R.drawable.switch_off);
						}
					} catch (SQLException e) {
						// On a query failure the previous mSpminiPhoneChargeData and the previous
						// view state are kept.
						e.printStackTrace();
					}
				}
				
			});
		}
	}

	private void setListener() {
		// OnSingleClickListener wraps the click so that it goes through doOnClick. The add dialog
		// passes the index of the chosen label.
		mAddPeriodButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				BLAddTimerListAlert.showAlert(getActivity(),mTimeTaskTypeArray,
						new BLAddTimerListAlert.OnAlertSelectId() {
							public void onClick(int whichButton) {
								switch (whichButton) {
								// Case 0 opens the delay editor for a new entry. whichButton is 0
								// here, so the position extra is 0.
								case 0:
									toEditDelayTimerActivity(whichButton,true);
									break;
								case 1:
									// Cases 1 and 2 open the single-action editor and the on/off
									// period editor. Both of them edit the periodic list.
									toEditTimerActivity(0,TASK_PERIOD, true,SpMiniV2TimeTaskEditActivity.class);
									break;
								case 2:
									toEditTimerActivity(0,TASK_PERIOD, true,SpMiniV2PeroidTimeEditActivity.class);
									break;
								case 3:
									// At most one cycle entry and one random entry are allowed.
									// The count comes from the displayed list, which mirrors the
									// device entity as of the last refresh tick.
									if (mSPMiniCycleList.size() < 1) 
										toEditTimerActivity(0,TASK_PERIOD, true,SpMiniV2CircleTimeEditActivity.class);
									else 
										CommonUtil.toastShow(getActivity(),R.string.error_max_1_cycle_list);
									break;
								case 4:
									if (mSPMiniRandomList.size() < 1) 
										toEditTimerActivity(0,TASK_PERIOD, true,SpMiniV2RandomTimeEditActivity.class);
									else 
										CommonUtil.toastShow(getActivity(),R.string.error_max_1_random_list);
									break;
								case 5:
									// Only one phone-charge row per device is allowed, and its
									// presence is known from the last initView load.
									if (mSpminiPhoneChargeData != null) 
										Toast.makeText(getActivity(),R.string.already_add_timer_phone_charge, Toast.LENGTH_LONG).show();
									else 
										toEditTimerActivity(0,TASK_PERIOD, true,SpMiniV2PhoneChargeEditActivity.class);
									break;
								default:
									break;
								}
							}
						});
			}
		});
		
		// Sends the opposite of the stored ele-protect flag. isDelete is false, so on success the
		// row is kept and its flag is updated.
		mChargeEnableView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mSpminiPhoneChargeData.isSetEleProtect()) 
					setEleProtect(false,false);
				else 
					setEleProtect(false,true);
			}
		});
		
		// A row whose on and off hour and minute are all in range opens the on/off period editor.
		// Otherwise it opens the single-action editor. For example, onHour 8, onMin 0, offHour 24
		// fails the check and opens the single-action editor. Seconds are not part of this check.
		mPeriodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				SpminiPeriodicTaskInfo spTimerInfo = mSPMiniPeriodicList.get(position);
				if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
						   && spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60
						   && spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
						   && spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
					toEditTimerActivity(position,TASK_PERIOD, false,SpMiniV2PeroidTimeEditActivity.class);
				} else {
					toEditTimerActivity(position,TASK_PERIOD, false,SpMiniV2TimeTaskEditActivity.class);
				}
			}
		});
		
		mCycleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				toEditTimerActivity(position,0, false,SpMiniV2CircleTimeEditActivity.class);
			}
		});
		
		mRandomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				toEditTimerActivity(position,0, false,SpMiniV2RandomTimeEditActivity.class);
			}
		});
		
		// Confirming with button 0 removes the entry from a copy and sends it. The displayed list
		// and the device list are left as they are until editPeriodicTask reports success.
		mPeriodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				BLAlert.showAlert(getActivity(),
						R.string.delete_task_hint,
						new BLAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									// A new list is built so that a failed send leaves
									// mSPMiniPeriodicList intact. addAll copies only the
									// references, but removing from the copy does not touch the
									// original list.
									ArrayList<SpminiPeriodicTaskInfo> spTimerInfos = new ArrayList<SpminiPeriodicTaskInfo>();
									spTimerInfos.addAll(mSPMiniPeriodicList);
									spTimerInfos.remove(position);
									editPeriodicTask(spTimerInfos);
									break;
								}
							}
						});
				return true;
			}
		});
		
		// Same delete flow for the cycle list, sent through editCycleTimer.
		mCycleListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				BLAlert.showAlert(getActivity(),
						R.string.delete_task_hint,
						new BLAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									ArrayList<SpminiCycleTimer> cycleTimerInfos = new ArrayList<SpminiCycleTimer>();
									cycleTimerInfos.addAll(mSPMiniCycleList);
									cycleTimerInfos.remove(position);
									editCycleTimer(cycleTimerInfos);
									break;
								}
							}
						});
				return true;
			}
		});
		
		// Same delete flow for the random list, sent through editRandomTimerTask.
		mRandomListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				BLAlert.showAlert(getActivity(),
						R.string.delete_task_hint,
						new BLAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									ArrayList<AntiTheftTimeInfo> randomTimerInfos = new ArrayList<AntiTheftTimeInfo>();
									randomTimerInfos.addAll(mSPMiniRandomList);
									randomTimerInfos.remove(position);
									editRandomTimerTask(randomTimerInfos);
									break;
								}
							}
						});
				return true;
			}
		});
		
		// A tap on a delay row opens the delay editor for that position as an existing entry.
		mDelayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				toEditDelayTimerActivity(position,false);
			}
		});
		
		// Same delete flow for the delay list, sent through editTimer.
		mDelayListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				BLAlert.showAlert(getActivity(),
						R.string.delete_task_hint,
						new BLAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									ArrayList<BLSP2TimerTaskInfo> spTimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
									spTimerInfos.addAll(mSP2DelayList);
									spTimerInfos.remove(position);
									editTimer(spTimerInfos);
									break;
								}
							}
						});
				return true;
			}
		});
		
		// Deleting the charge row depends on the ele-protect flag. When the flag is set,
		// setEleProtect sends a disable command and deletes the row only after the device accepts
		// it. When the flag is clear, the row is deleted locally with nothing sent, and initView
		// hides the layout.
		mChargeLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				BLAlert.showAlert(getActivity(),R.string.delete_task_hint,
						new BLAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									if (mSpminiPhoneChargeData.isSetEleProtect()) {
										setEleProtect(true,false);
									}else {
										try {
											mSpminiPhoneChargeDataDao.deleteById(mControldDevice.getMac());
											initView();
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
									break;
								}
							}
						});
				return true;
			}
		});
		
		
	}

	/**
	 * The generic parameter only lets any activity class be passed. Adds pass position 0 and
	 * addNew true. Item taps pass the tapped position and false.
	 */
	private <T> void toEditTimerActivity(int position, int editType,
			boolean addNew,Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), clazz);
		intent.putExtra("INTENT_POSITION", position);
		intent.putExtra("INTENT_EDIT_TYPE", editType);
		intent.putExtra("INTENT_ADD_TIME_NEW", addNew);
		startActivity(intent);
	}
	
	/**
	 * The delay editor gets the position and the add flag, but no INTENT_EDIT_TYPE extra.
	 */
	private void toEditDelayTimerActivity(int position,boolean addNew) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SpMiniV2DelayTimeEditActivity.class);
		intent.putExtra("INTENT_POSITION", position);
		intent.putExtra("INTENT_ADD_TIME_NEW", addNew);
		startActivity(intent);
	}
	
	/**
	 * Sends the new delay list with the device's current periodic, cycle and random lists. A
	 * resultCode of 0 replaces both the fragment's mSP2DelayList and the device's timerTaskList. A
	 * non-null result with another code shows the parsed error text, and a null result shows
	 * err_network. In every case the progress dialog is dismissed first.
	 */
	private void editTimer(final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
		// An alias of the parameter, kept final so the callback can copy it on success.
		final ArrayList<BLSP2TimerTaskInfo> delayTaskForEdit = spTimerInfos;
		mEditSp2TimerUnit.editSpMiniTimerTask(mControldDevice,mControldDevice.getSpminiInfo().periodicTaskList,spTimerInfos,mControldDevice.getSpMiniCycleTaskList(),mControldDevice.getSpMiniAntiTheftTimeList(), new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				// onPreExecute creates the dialog that onPostExecute dismisses. The callback
				// relies on onPreExecute running first.
				myProgressDialog = MyProgressDialog.createDialog(getActivity());
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null && resultData.resultCode == 0) {
					mSP2DelayList.clear();
					mSP2DelayList.addAll(delayTaskForEdit);
					// Updating the device entity as well keeps the next refresh tick from putting
					// the old list back on screen.
					mControldDevice.getSpminiInfo().timerTaskList.clear();
					mControldDevice.getSpminiInfo().timerTaskList.addAll(delayTaskForEdit);
					mDelayAdapter.notifyDataSetChanged();
				} else if (resultData != null) {
					CommonUtil.toastShow(
							getActivity(),
							ErrCodeParseUtil.parser(
									SpMiniV2TimerTaskFragment.this.getActivity(),
									resultData.resultCode));
				} else {
					CommonUtil.toastShow(getActivity(),
							R.string.err_network);
				}
			}
		});
	}
	
	/**
	 * The cycle counterpart of editTimer: only the cycle list is replaced, and the delay, periodic
	 * and random lists are sent as the device holds them.
	 */
	private void editCycleTimer(final ArrayList<SpminiCycleTimer> spCycleTimerInfos) {
		mEditSp2TimerUnit.editSpMiniTimerTask(mControldDevice,mControldDevice.getSpminiInfo().periodicTaskList,mControldDevice.getSpminiInfo().timerTaskList,spCycleTimerInfos, mControldDevice.getSpMiniAntiTheftTimeList(),new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(getActivity());
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null && resultData.resultCode == 0) { 
					// Both the displayed list and the device list are refilled from the sent list,
					// so the screen and the next refresh agree.
					mSPMiniCycleList.clear();
					mSPMiniCycleList.addAll(spCycleTimerInfos);
					mControldDevice.getSpMiniCycleTaskList().clear();
					mControldDevice.getSpMiniCycleTaskList().addAll(spCycleTimerInfos);
					mCycleTaskAdapter.notifyDataSetChanged();
				} else if (resultData != null) {
					CommonUtil.toastShow(
							getActivity(),
							ErrCodeParseUtil.parser(
									SpMiniV2TimerTaskFragment.this.getActivity(),
									resultData.resultCode));
				} else {
					CommonUtil.toastShow(getActivity(),
							R.string.err_network);
				}
			}
		});
	}
	
	/**
	 * The random counterpart, which uses its own EditSp2TimerUtil instance instead of
	 * mEditSp2TimerUnit.
	 */
	private void editRandomTimerTask(final ArrayList<AntiTheftTimeInfo> randomTasks) {
		EditSp2TimerUtil editSp2TimerUnit = new EditSp2TimerUtil();
		editSp2TimerUnit.editSpMiniTimerTask(mControldDevice,mControldDevice.getSpminiInfo().periodicTaskList, mControldDevice.getSpminiInfo().timerTaskList, mControldDevice.getSpMiniCycleTaskList(), randomTasks ,new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(getActivity());
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null && resultData.resultCode == 0) { 
					// On success the random list on screen and on the device entity become the
					// sent list.
					mSPMiniRandomList.clear();
					mSPMiniRandomList.addAll(randomTasks);
					mControldDevice.getSpMiniAntiTheftTimeList().clear();
					mControldDevice.getSpMiniAntiTheftTimeList().addAll(randomTasks);
					mRandomTaskAdapter.notifyDataSetChanged();
				} else if (resultData != null) {
					CommonUtil.toastShow(
							getActivity(),
							ErrCodeParseUtil.parser(
									SpMiniV2TimerTaskFragment.this.getActivity(),
									resultData.resultCode));
				} else {
					CommonUtil.toastShow(getActivity(),
							R.string.err_network);
				}
			}
		});
	}
	
	/**
	 * Lists delay entries. A row is drawn as active while an enabled on or off action is still in
	 * the future.
	 */
	class DelayAdapter extends BaseAdapter {
		ArrayList<BLSP2TimerTaskInfo> sP2DelayList = new ArrayList<BLSP2TimerTaskInfo>();

		public DelayAdapter(ArrayList<BLSP2TimerTaskInfo> sP2TimerList) {
			// Binds to the fragment's mSP2DelayList, the same instance that initTimeTask and
			// editTimer refill.
			sP2DelayList = mSP2DelayList;
		}

		@Override
		public int getCount() {
			return sP2DelayList.size();
		}

		/**
		 * Returns the task itself, whereas the other three adapters return the position from
		 * getItem.
		 */
		public BLSP2TimerTaskInfo getItem(int position) {
			return sP2DelayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is given. Recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.sp_mini_delay_item2_layout, null);
				viewHolder.timeFlag = (TextView) convertView.findViewById(R.id.timer_flag);
				viewHolder.timeStateView = (TextView) convertView.findViewById(R.id.time_state_view);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
				viewHolder.itemEnable = (ImageView) convertView.findViewById(R.id.time_enable_button);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();
			BLSP2TimerTaskInfo blsp2TimerTaskInfo = sP2DelayList.get(position);
			// Both times are turned into epoch milliseconds and then shifted by the app-wide
			// GreeApplaction.mTimeDiff before comparing with System.currentTimeMillis(). For
			// example, with mTimeDiff at 60000, an on time that converts to 12:01:00 is compared
			// and shown as 12:00:00.
			long onTime = CommonUtil.changeDataToMill(blsp2TimerTaskInfo.onTime.year, blsp2TimerTaskInfo.onTime.month, blsp2TimerTaskInfo.onTime.day, blsp2TimerTaskInfo.onTime.hour, blsp2TimerTaskInfo.onTime.minute, blsp2TimerTaskInfo.onTime.second) - GreeApplaction.mTimeDiff;
			long offTime = CommonUtil.changeDataToMill(blsp2TimerTaskInfo.offTime.year, blsp2TimerTaskInfo.offTime.month, blsp2TimerTaskInfo.offTime.day, blsp2TimerTaskInfo.offTime.hour, blsp2TimerTaskInfo.offTime.minute, blsp2TimerTaskInfo.offTime.second) - GreeApplaction.mTimeDiff;
			// A pending enabled on action takes priority, then a pending enabled off action. For
			// example, with on enabled but already past and off enabled at a future time, the off
			// time and the switch_off label are shown. When neither is pending, err_time is shown
			// and the label follows onEnable.
			if (onTime > System.currentTimeMillis() && blsp2TimerTaskInfo.onEnable == 1) {
				viewHolder.timeView.setText(CommonUtil.toTime(CommonUtil.getHourByMill(onTime), CommonUtil.getMinByMill(onTime), CommonUtil.getSecondByMill(onTime)));
				viewHolder.timeStateView.setText(getString(R.string.delay)+ " " + getString(R.string.switch_on));
			} else if (offTime > System.currentTimeMillis() && blsp2TimerTaskInfo.offEnable == 1) {
				viewHolder.timeView.setText(CommonUtil.toTime(CommonUtil.getHourByMill(offTime), CommonUtil.getMinByMill(offTime), CommonUtil.getSecondByMill(offTime)));
				viewHolder.timeStateView.setText(getString(R.string.delay)+ " " + getString(R.string.switch_off));
			} else {
				viewHolder.timeView.setText(R.string.err_time);
				if(blsp2TimerTaskInfo.onEnable == 1)
					viewHolder.timeStateView.setText(getString(R.string.delay)+ " " + getString(R.string.switch_on));
				else
					viewHolder.timeStateView.setText(getString(R.string.delay)+ " " + getString(R.string.switch_off));
			}
			// Switch image, text color and icon use the same pending test as the text above, so an
			// entry whose enabled actions have all passed shows as off.
			if ((blsp2TimerTaskInfo.onEnable == 1 && (onTime > System.currentTimeMillis())) || 
					(blsp2TimerTaskInfo.offEnable == 1 && (offTime > System.currentTimeMillis()))) {
				viewHolder.itemEnable.setImageResource(R.drawable.switch_on);
				viewHolder.timeStateView.setTextColor(SpMiniV2TimerTaskFragment.this.getResources().getColor(R.color.sp_mini_time_blue));
				viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_delay);
			}else {
				viewHolder.itemEnable.setImageResource(R.drawable.switch_off);
				viewHolder.timeStateView.setTextColor(SpMiniV2TimerTaskFragment.this.getResources().getColor(R.color.sp_mini_time_gray));
				viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_delay_gray);
			}
			
			viewHolder.itemEnable.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					// Turning off clears both flags and sends the list, while turning on opens the
					// delay editor instead of setting a flag. The list is a deep copy, so flags set
					// here leave sP2DelayList untouched until the edit succeeds.
					ArrayList<BLSP2TimerTaskInfo> spTimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
					try {
						spTimerInfos = CommonUtil.deepCopy(sP2DelayList);
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
					if(spTimerInfos.get(position).onEnable == 1 || spTimerInfos.get(position).offEnable == 1){
						spTimerInfos.get(position).onEnable = 0;
						spTimerInfos.get(position).offEnable = 0;
						editTimer(spTimerInfos);
					}else{
						toEditDelayTimerActivity(position,false);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView timeFlag;
			TextView timeStateView;
			TextView timeView;
			ImageView itemEnable;
		}
	}
	
	
	/**
	 * Lists periodic entries. A row is either an on/off period, when all six time fields are in
	 * range, or a single timed action.
	 */
	class PeriodicTaskAdapter extends BaseAdapter {
		private ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicList;
		private String[] mWeeksDay ;
		
		public PeriodicTaskAdapter(ArrayList<SpminiPeriodicTaskInfo> dateList) {
			sp2PeriodicList = dateList;
			// Weekday names come from week_array and are indexed in phone order by getweeks.
			mWeeksDay = getResources().getStringArray(R.array.week_array);
		}
		
		@Override
		public int getCount() {
			return sp2PeriodicList.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the task. Callers get the task from the list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.spmini_period_item2_layout, null);
				viewHolder.openState = (ImageView) convertView.findViewById(R.id.time_enable_button);
				
				viewHolder.timeFlag = (TextView) convertView.findViewById(R.id.timer_flag);
				viewHolder.onTimeStateView = (TextView) convertView.findViewById(R.id.on_time_state_view);
				viewHolder.onTime = (TextView) convertView.findViewById(R.id.on_time);
				viewHolder.sep = (TextView) convertView.findViewById(R.id.sep);
				viewHolder.offTime = (TextView) convertView.findViewById(R.id.off_time);
				viewHolder.weeksText = (TextView) convertView.findViewById(R.id.weeks);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final SpminiPeriodicTaskInfo spTimerInfo = sp2PeriodicList.get(position);
			// Passing all six range checks marks an on/off period. The separator and off time are
			// then shown.
			if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
					&& spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60
					&& spTimerInfo.onSec >= 0 && spTimerInfo.onSec < 60
					&& spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
					&& spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60
					&& spTimerInfo.offSec >= 0 && spTimerInfo.offSec < 60) {
				viewHolder.sep.setVisibility(View.VISIBLE);
				viewHolder.offTime.setVisibility(View.VISIBLE);
				// A once-only task (no weekday set) shows as active only while enabled and while
				// at least one of its two actions is not yet done. A repeating task follows enable
				// alone.
				if (isExecuteOnce(spTimerInfo.weeks)) {
					if (spTimerInfo.enable == 1 && (spTimerInfo.onTimeDone == 0 || spTimerInfo.offTimeDone == 0)) {
						viewHolder.timeFlag.setBackgroundResource(R.drawable.time_period);
						viewHolder.openState.setImageResource(R.drawable.switch_on);
						viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
					}else {
						viewHolder.timeFlag.setBackgroundResource(R.drawable.time_period_gray);
						viewHolder.openState.setImageResource(R.drawable.switch_off);
						viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
					}
				}else {
					if(spTimerInfo.enable == 1){
						viewHolder.timeFlag.setBackgroundResource(R.drawable.time_period);
						viewHolder.openState.setImageResource(R.drawable.switch_on);
						viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
					}else {
						viewHolder.timeFlag.setBackgroundResource(R.drawable.time_period_gray);
						viewHolder.openState.setImageResource(R.drawable.switch_off);
						viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
					}
				}
				
				viewHolder.onTimeStateView.setText(getString(R.string.period_task));
				// Each time is converted to milliseconds from hour, minute and second, shifted by
				// mTimeDiff, and formatted back to hours, minutes and seconds for display.
				long onTime = CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin, spTimerInfo.onSec) - GreeApplaction.mTimeDiff;
				viewHolder.onTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(onTime), CommonUtil.getMinByMill(onTime), CommonUtil.getSecondByMill(onTime)));
				long offTime = CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin, spTimerInfo.offSec) - GreeApplaction.mTimeDiff;
				viewHolder.offTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(offTime), CommonUtil.getMinByMill(offTime), CommonUtil.getSecondByMill(offTime)));
			} else {
				// Single-action row: the off column is hidden, and the one valid time is shown in
				// the on column.
				viewHolder.sep.setVisibility(View.GONE);
				viewHolder.offTime.setVisibility(View.GONE);
				// At most one of this block and the next can run, because both passing would have
				// satisfied the full range check above.
				if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
						&& spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60
						&& spTimerInfo.onSec >= 0 && spTimerInfo.onSec < 60) {
					viewHolder.onTimeStateView.setText(getString(R.string.time_task) + " " + getString(R.string.switch_on));
					long onTime = CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin, spTimerInfo.onSec) - GreeApplaction.mTimeDiff;
					viewHolder.onTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(onTime), CommonUtil.getMinByMill(onTime), CommonUtil.getSecondByMill(onTime)));
					if (isExecuteOnce(spTimerInfo.weeks)) {
						// For a once-only on action, a done flag of 1 grays the row even while the
						// task is enabled.
						if(spTimerInfo.enable == 1 && spTimerInfo.onTimeDone == 0){
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm);
							viewHolder.openState.setImageResource(R.drawable.switch_on);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
						}else {
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm_gray);
							viewHolder.openState.setImageResource(R.drawable.switch_off);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
						}
					}else {
						if(spTimerInfo.enable == 1){
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm);
							viewHolder.openState.setImageResource(R.drawable.switch_on);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
						}else {
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm_gray);
							viewHolder.openState.setImageResource(R.drawable.switch_off);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
						}
					}
				} 
				
				// The off action reuses the on column and label view, with the switch_off text.
				if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
						&& spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60
						&& spTimerInfo.offSec >= 0 && spTimerInfo.offSec < 60) {
					viewHolder.onTimeStateView.setText(getString(R.string.time_task) + " " + getString(R.string.switch_off));
					long offTime = CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin, spTimerInfo.offSec) - GreeApplaction.mTimeDiff;
					viewHolder.onTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(offTime), CommonUtil.getMinByMill(offTime), CommonUtil.getSecondByMill(offTime)));
					if (isExecuteOnce(spTimerInfo.weeks)) {
						if(spTimerInfo.enable == 1 && spTimerInfo.offTimeDone == 0){
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm);
							viewHolder.openState.setImageResource(R.drawable.switch_on);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
						}else {
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm_gray);
							viewHolder.openState.setImageResource(R.drawable.switch_off);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
						}
					}else {
						if(spTimerInfo.enable == 1){
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm);
							viewHolder.openState.setImageResource(R.drawable.switch_on);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
						}else {
							viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_alerm_gray);
							viewHolder.openState.setImageResource(R.drawable.switch_off);
							viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
						}
					}
				} 
			}
			// The weekday text is set for both row kinds and is built from the task's device-order
			// weeks.
			viewHolder.weeksText.setText(getweeks(spTimerInfo.weeks,mWeeksDay));
			// Flags are read from the displayed task and written to a deep copy, so the screen
			// stays unchanged until the send succeeds. A repeating task just flips enable. An
			// enabled once-only task is re-armed (enable kept at 1) when it has finished: both
			// actions done for a period, or either one done for a single action. Otherwise it is
			// disabled.
			viewHolder.openState.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					ArrayList<SpminiPeriodicTaskInfo> spTimerInfos = new ArrayList<SpminiPeriodicTaskInfo>();
					try {
						spTimerInfos = CommonUtil.deepCopy(sp2PeriodicList);
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
					if (isExecuteOnce(spTimerInfo.weeks)) {
						if (spTimerInfos.get(position).enable == 0) {
							spTimerInfos.get(position).enable = 1;
						} else {
							if (spTimerInfo.onHour >= 0
									&& spTimerInfo.onHour < 24
									&& spTimerInfo.onMin >= 0
									&& spTimerInfo.onMin < 60
									&& spTimerInfo.onSec >= 0
									&& spTimerInfo.onSec < 60
									&& spTimerInfo.offHour >= 0
									&& spTimerInfo.offHour < 24
									&& spTimerInfo.offMin >= 0
									&& spTimerInfo.offMin < 60
									&& spTimerInfo.offSec >= 0
									&& spTimerInfo.offSec < 60) {
								// Example: a once-only period with enable 1, onTimeDone 1 and
								// offTimeDone 1 is drawn gray. A tap keeps enable at 1, the done
								// flags are cleared below, and the row shows as active again.
								if (spTimerInfo.onTimeDone == 1
										&& spTimerInfo.offTimeDone == 1){
									spTimerInfos.get(position).enable = 1;
								}else {
									spTimerInfos.get(position).enable = 0;
								}
							}else if (spTimerInfo.onTimeDone == 1
									|| spTimerInfo.offTimeDone == 1) {
								spTimerInfos.get(position).enable = 1;
							}else {
								spTimerInfos.get(position).enable = 0;
							}
						}
					} else {
						if (spTimerInfos.get(position).enable == 0) {
							spTimerInfos.get(position).enable = 1;
						} else {
							spTimerInfos.get(position).enable = 0;
						}
					}
					// Clearing both done flags lets a re-armed once-only task fire again. It also
					// applies to repeating tasks.
					spTimerInfos.get(position).onTimeDone = 0;
					spTimerInfos.get(position).offTimeDone = 0;
					// The changed task is checked against the current list and today's weekday. On
					// a clash a repeat-timer toast is shown and nothing is sent.
					if (CheckSameTimeUtil.checkExistSameTime(
							spTimerInfos.get(position),
							sp2PeriodicList, mControldDevice, CommonUtil.getWeekByDate()))
						CommonUtil.toastShow(getActivity(), R.string.error_repeat_timer);
					else
						editPeriodicTask(spTimerInfos);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView openState;
			TextView timeFlag;
			TextView onTimeStateView;
			TextView onTime;
			TextView sep;
			TextView offTime;
			TextView weeksText;
		}
	}
	
	/**
	 * Lists cycle entries in the same row layout as periodic entries. Start and end times are
	 * always shown with the separator.
	 */
	class CycleTaskAdapter extends BaseAdapter {
		private ArrayList<SpminiCycleTimer> spMiniCycleList;
		private String[] mWeeksDay ;
		
		public CycleTaskAdapter(ArrayList<SpminiCycleTimer> dateList) {
			spMiniCycleList = dateList;
			mWeeksDay = getResources().getStringArray(R.array.week_array);
		}
		
		@Override
		public int getCount() {
			return spMiniCycleList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.spmini_period_item2_layout, null);
				viewHolder.openState = (ImageView) convertView.findViewById(R.id.time_enable_button);
				viewHolder.timeFlag = (TextView) convertView.findViewById(R.id.timer_flag);
				viewHolder.onTimeStateView = (TextView) convertView.findViewById(R.id.on_time_state_view);
				viewHolder.onTime = (TextView) convertView.findViewById(R.id.on_time);
				viewHolder.sep = (TextView) convertView.findViewById(R.id.sep);
				viewHolder.offTime = (TextView) convertView.findViewById(R.id.off_time);
				viewHolder.weeksText = (TextView) convertView.findViewById(R.id.weeks);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final SpminiCycleTimer spCycleInfo = spMiniCycleList.get(position);
			viewHolder.sep.setVisibility(View.VISIBLE);
			viewHolder.offTime.setVisibility(View.VISIBLE);
			viewHolder.onTimeStateView.setText(R.string.timer_cycle);
			// Start and end go through the same millisecond conversion and mTimeDiff shift as the
			// periodic rows.
			long startTime  = CommonUtil.changeDataToMill(spCycleInfo.startHour, spCycleInfo.startMinute, spCycleInfo.startSecond) - GreeApplaction.mTimeDiff;
			viewHolder.onTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(startTime), CommonUtil.getMinByMill(startTime), CommonUtil.getSecondByMill(startTime)));
			long endTime  = CommonUtil.changeDataToMill(spCycleInfo.endHour, spCycleInfo.endMinute, spCycleInfo.endSecond) - GreeApplaction.mTimeDiff;
			viewHolder.offTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(endTime), CommonUtil.getMinByMill(endTime), CommonUtil.getSecondByMill(endTime)));
			viewHolder.weeksText.setText(getweeks(spCycleInfo.weeks,mWeeksDay));
			// The icon and switch follow enable alone. Cycle entries have no done flags.
			if(spCycleInfo.enable == 1){
				viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_circel);
				viewHolder.openState.setImageResource(R.drawable.switch_on);
				viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
			}else {
				viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_circel_gray);
				viewHolder.openState.setImageResource(R.drawable.switch_off);
				viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
			}
			// Flips enable on a deep copy, checks it with the cycle overload of checkExistSameTime
			// (no list argument), and sends it only when there is no clash.
			viewHolder.openState.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					ArrayList<SpminiCycleTimer> spCycleInfos = new ArrayList<SpminiCycleTimer>();
					try {
						spCycleInfos = CommonUtil.deepCopy(spMiniCycleList);
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
					if(spCycleInfos.get(position).enable == 1){
						spCycleInfos.get(position).enable = 0;
					}else{
						spCycleInfos.get(position).enable = 1;
					}
					if (CheckSameTimeUtil.checkExistSameTime( spCycleInfos.get(position), mControldDevice, CommonUtil.getWeekByDate())) 
						CommonUtil.toastShow(getActivity(), R.string.error_repeat_timer);
					else 
						editCycleTimer(spCycleInfos);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView openState;
			TextView timeFlag;
			TextView onTimeStateView;
			TextView onTime;
			TextView sep;
			TextView offTime;
			TextView weeksText;
		}
	}
	
	
	/**
	 * Lists random entries. Their times have only hour and minute, so the seconds field is always
	 * shown as 0.
	 */
	class RandomTaskAdapter extends BaseAdapter {
		private ArrayList<AntiTheftTimeInfo> spMiniRandomList;
		private String[] mWeeksDay ;
		
		public RandomTaskAdapter(ArrayList<AntiTheftTimeInfo> dateList) {
			spMiniRandomList = dateList;
			mWeeksDay = getResources().getStringArray(R.array.week_array);
		}
		
		@Override
		public int getCount() {
			return spMiniRandomList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.spmini_period_item2_layout, null);
				viewHolder.openState = (ImageView) convertView.findViewById(R.id.time_enable_button);
				viewHolder.timeFlag = (TextView) convertView.findViewById(R.id.timer_flag);
				viewHolder.onTimeStateView = (TextView) convertView.findViewById(R.id.on_time_state_view);
				viewHolder.onTime = (TextView) convertView.findViewById(R.id.on_time);
				viewHolder.sep = (TextView) convertView.findViewById(R.id.sep);
				viewHolder.offTime = (TextView) convertView.findViewById(R.id.off_time);
				viewHolder.weeksText = (TextView) convertView.findViewById(R.id.weeks);
				convertView.setTag(viewHolder);
			} else 
				viewHolder = (ViewHolder) convertView.getTag();
					
			final AntiTheftTimeInfo spRandomInfo = spMiniRandomList.get(position);
			viewHolder.sep.setVisibility(View.VISIBLE);
			viewHolder.offTime.setVisibility(View.VISIBLE);
			viewHolder.onTimeStateView.setText(R.string.timer_random);
			
			// Uses the two-argument changeDataToMill overload with hour and minute. The end minute
			// field is named endtMin.
			long startTime  = CommonUtil.changeDataToMill(spRandomInfo.startHour, spRandomInfo.startMin) - GreeApplaction.mTimeDiff;
			viewHolder.onTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(startTime), CommonUtil.getMinByMill(startTime), 0));
			long endTime  = CommonUtil.changeDataToMill(spRandomInfo.endHour, spRandomInfo.endtMin) - GreeApplaction.mTimeDiff;
			viewHolder.offTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(endTime), CommonUtil.getMinByMill(endTime), 0));
			viewHolder.weeksText.setText(getweeks(spRandomInfo.weeks,mWeeksDay));
			if(spRandomInfo.enable == 1){
				viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_random);
				viewHolder.openState.setImageResource(R.drawable.switch_on);
				viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_blue));
			}else {
				viewHolder.timeFlag.setBackgroundResource(R.drawable.timer_random_gray);
				viewHolder.openState.setImageResource(R.drawable.switch_off);
				viewHolder.onTimeStateView.setTextColor(getResources().getColor(R.color.sp_mini_time_gray));
			}
			// Flips enable on a deep copy and sends it directly. Unlike the cycle and periodic
			// toggles, there is no clash check here.
			viewHolder.openState.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					ArrayList<AntiTheftTimeInfo> spRandomInfos = new ArrayList<AntiTheftTimeInfo>();
					try {
						spRandomInfos = CommonUtil.deepCopy(spMiniRandomList);
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
					if(spRandomInfos.get(position).enable == 1){
						spRandomInfos.get(position).enable = 0;
					}else{
						spRandomInfos.get(position).enable = 1;
					}
					editRandomTimerTask(spRandomInfos);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView openState;
			TextView timeFlag;
			TextView onTimeStateView;
			TextView onTime;
			TextView sep;
			TextView offTime;
			TextView weeksText;
		}
	}
	
	/**
	 * Formats the time left until an absolute millisecond timestamp as hours and minutes. For
	 * example, 5,400,000 ms ahead gives hour 1 and minute 30. Hours are not capped: 90,000,000 ms
	 * gives 25 and 0. A past timestamp gives the err_time string.
	 */
	private String getDelayTime(long time) {
		String timerStr = null;
		long delayTimer = time - System.currentTimeMillis();
		if (delayTimer >= 0) {
			long hour = delayTimer / (1000 * 60 * 60);
			long minute = (delayTimer / (1000 * 60)) % 60;
			timerStr = getString(R.string.format_delay_time, hour, minute);
		} else {
			timerStr = getString(R.string.err_time);
		}
		return timerStr;
	}

	/**
	 * Unlike the other edit methods, only the device list is updated on success. initTimeTask then
	 * rebuilds all four displayed lists from the device entity.
	 */
	private void editPeriodicTask(final ArrayList<SpminiPeriodicTaskInfo> spMiniPeriodicTasks) {
		mEditSp2TimerUnit.editSpMiniTimerTask(mControldDevice,spMiniPeriodicTasks,mControldDevice.getSpminiInfo().timerTaskList,mControldDevice.getSpMiniCycleTaskList(),mControldDevice.getSpMiniAntiTheftTimeList(), new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(getActivity());
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null && resultData.resultCode == 0) {
					mControldDevice.getSpminiInfo().periodicTaskList.clear();
					mControldDevice.getSpminiInfo().periodicTaskList.addAll(spMiniPeriodicTasks);
					initTimeTask();
				} else if (resultData != null) {
					CommonUtil.toastShow(
							getActivity(),
							ErrCodeParseUtil.parser(
									SpMiniV2TimerTaskFragment.this.getActivity(),
									resultData.resultCode));
				} else {
					CommonUtil.toastShow(getActivity(),
							R.string.err_network);
				}
			}
		});
	}
	
	/**
	 * Converts device-order weekday flags to phone order, then joins the names of the set days.
	 * With no day set it returns run_one_time. With every entry set it returns every_day.
	 * Otherwise it returns the names with the trailing ", " cut off at the last comma. For
	 * example, phone-order flags 1,0,1,0,0,0,0 give "names[0], names[2]". mWeeksDay needs at least
	 * as many entries as the converted array.
	 */
	private String getweeks(int[] weeks,String[] mWeeksDay) {
		int[] newWeeksFromDeviceToPhone = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(weeks);
		StringBuffer weekDay = new StringBuffer();
		boolean all = true;
		for (int i = 0; i < newWeeksFromDeviceToPhone.length; i++) {
			if (newWeeksFromDeviceToPhone[i] == 1) 
				weekDay.append(mWeeksDay[i]).append(", ");
			else 
				all = false;
		}
		// An empty converted array leaves weekDay empty, so run_one_time wins before the every_day
		// test is reached.
		return TextUtils.isEmpty(weekDay) ? 
				getString(R.string.run_one_time) : 
					all ? getString(R.string.every_day):
						weekDay.toString().substring(0,weekDay.toString().lastIndexOf(","));
	}

	/**
	 * Returns true when no entry equals 1, including for an empty array. Order is irrelevant here,
	 * so the raw device-order array is checked.
	 */
	private boolean isExecuteOnce(int[] weeks) {
		boolean first = true;
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				first = false;
				break;
			}
		}
		return first;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check keeps a second timer from starting. The task runs at once and then every
		// 3000 ms on the Timer's own thread. Both callees post their work to the UI thread.
		if(mRefreshTimer == null){
			mRefreshTimer = new Timer();
			mRefreshTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					initTimeTask();
					initView();
				}
			}, 0, 3000);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
		// onResume builds a new one.
		if(mRefreshTimer != null){
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
	}
	
	/**
	 * Rebuilds the four displayed lists from the device entity, which holds the current set;
	 * successful edits land there first and appear here on the next call. The refresh Timer thread
	 * calls this, so the list rebuild and the adapter notifications are posted to the UI thread,
	 * and only while an activity is attached.
	 */
	private void initTimeTask() {
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Clearing and refilling keeps the same list objects the adapters hold. New
					// lists would not be seen by them.
					mSPMiniPeriodicList.clear();
					mSP2DelayList.clear();
					mSPMiniCycleList.clear();
					mSPMiniRandomList.clear();
					mSPMiniPeriodicList.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
					mSP2DelayList.addAll(mControldDevice.getSpminiInfo().timerTaskList);
					mSPMiniCycleList.addAll(mControldDevice.getSpMiniCycleTaskList());
					mSPMiniRandomList.addAll(mControldDevice.getSpMiniAntiTheftTimeList());
					mPeriodicTaskAdapter.notifyDataSetChanged();
					mDelayAdapter.notifyDataSetChanged();
					mCycleTaskAdapter.notifyDataSetChanged();
					mRandomTaskAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Sends an ele-protect command with flag 1 or 0 and the value 10800 through the global network
	 * unit. On success the row is deleted when isDelete is true. Otherwise the new flag is stored
	 * with createOrUpdate. initView then redraws the charge row. On failure the database is left
	 * unchanged and an error toast is shown.
	 */
	private void setEleProtect(final boolean isDelete,final boolean isSetEnable){
		byte[] sendData = null;
		// isSetEnable chooses only the flag. The 10800 argument is the same for both values and
		// matches the time saveTimerTask stores.
		if(isSetEnable)
			sendData = mBroadLinkNetworkData.spminiSetEleProtect(1, 10800);
		else
			sendData = mBroadLinkNetworkData.spminiSetEleProtect(0, 10800);
		
		NewModuleNetUtil newModuleNetUnit = new  NewModuleNetUtil();
		newModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mControldDevice, sendData, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(getActivity());
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null && resultData.resultCode == 0) {
					try {
						if(isDelete)
							mSpminiPhoneChargeDataDao.deleteById(mControldDevice.getMac());
						else {
							mSpminiPhoneChargeData.setSetEleProtect(isSetEnable);
							mSpminiPhoneChargeDataDao.createOrUpdate(mSpminiPhoneChargeData);
						}
						initView();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else if (resultData != null) {
					CommonUtil.toastShow(
							getActivity(),
							ErrCodeParseUtil.parser(
									SpMiniV2TimerTaskFragment.this.getActivity(),
									resultData.resultCode));
				} else {
					CommonUtil.toastShow(getActivity(),
							R.string.err_network);
				}
			}
		});
	}
	
	/**
	 * Builds all four lists from the device entity and rewrites their enable flags. Enabling phone
	 * charge turns every timer off. Disabling it sets periodic, cycle and random entries to
	 * enabled, and sets delay entries to off action enabled, on action disabled. The result goes
	 * to saveTimerTask.
	 */
	private void setPhoneCharge(final boolean isSetEnable){
		final ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<SpminiPeriodicTaskInfo>();
		final ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
		final ArrayList<SpminiCycleTimer> sp2CycleInfos = new ArrayList<SpminiCycleTimer>();
		final ArrayList<AntiTheftTimeInfo> sp2RandomInfos = new ArrayList<AntiTheftTimeInfo>();
		// addAll copies references, so the flag changes below act on the same task objects that
		// the device entity holds.
		sp2PeriodicTasks.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
		sp2TimerInfos.addAll(mControldDevice.getSpminiInfo().timerTaskList);
		sp2CycleInfos.addAll(mControldDevice.getSpMiniCycleTaskList());
		sp2RandomInfos.addAll(mControldDevice.getSpMiniAntiTheftTimeList());
		if(isSetEnable){
			for(SpminiPeriodicTaskInfo spminiPeriodicTaskInfo : sp2PeriodicTasks){
				spminiPeriodicTaskInfo.enable = 0;
			}
			for(BLSP2TimerTaskInfo blsp2TimerTaskInfo : sp2TimerInfos){
				blsp2TimerTaskInfo.onEnable = 0;
				blsp2TimerTaskInfo.offEnable = 0;
			}
			for(SpminiCycleTimer spminiCycleTimer : sp2CycleInfos){
				spminiCycleTimer.enable = 0;
			}
			for (AntiTheftTimeInfo randomInfo : sp2RandomInfos) {
				randomInfo.enable = 0;
			}
		}else {
			for(SpminiPeriodicTaskInfo spminiPeriodicTaskInfo : sp2PeriodicTasks){
				spminiPeriodicTaskInfo.enable = 1;
			}
			for(BLSP2TimerTaskInfo blsp2TimerTaskInfo : sp2TimerInfos){
				blsp2TimerTaskInfo.onEnable = 0;
				blsp2TimerTaskInfo.offEnable = 1;
			}
			for(SpminiCycleTimer spminiCycleTimer : sp2CycleInfos){
				spminiCycleTimer.enable = 1;
			}
			for (AntiTheftTimeInfo randomInfo : sp2RandomInfos) {
				randomInfo.enable = 1;
			}
		}
		saveTimerTask(sp2PeriodicTasks,sp2TimerInfos,sp2CycleInfos,sp2RandomInfos,isSetEnable);
	}
	
	/**
	 * Sends all four lists at once. On success it creates the charge row if none is loaded, stores
	 * the MAC, ele-protect true and 10800, and then redraws. setSetEleProtect(true) is written for
	 * both values of isSetEnable.
	 */
	private void saveTimerTask(final ArrayList<SpminiPeriodicTaskInfo> spMiniPeriodicTasks,final ArrayList<BLSP2TimerTaskInfo> spTimerInfos,final ArrayList<SpminiCycleTimer> sp2CycleInfos,final ArrayList<AntiTheftTimeInfo> sp2RandomInfos,final boolean isSetEnable) {
		EditSp2TimerUtil editSp2TimerUnit = new EditSp2TimerUtil();
		editSp2TimerUnit.editSpMiniTimerTask(mControldDevice,spMiniPeriodicTasks,spTimerInfos, sp2CycleInfos, sp2RandomInfos, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(getActivity());
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null && resultData.resultCode == 0) {
					try {
						// A new entity is created only when initView has not loaded one for this
						// MAC, and createOrUpdate then inserts it.
						if(mSpminiPhoneChargeData == null)
							mSpminiPhoneChargeData = new SpminiPhoneChargeEntity();
						mSpminiPhoneChargeData.setMac(mControldDevice.getMac());
						mSpminiPhoneChargeData.setSetEleProtect(true);
						mSpminiPhoneChargeData.setEleProtectTime(10800);
						mSpminiPhoneChargeDataDao.createOrUpdate(mSpminiPhoneChargeData);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					initView();
					
					// The arguments are separate ArrayList objects built in setPhoneCharge, so
					// clearing the device lists first does not empty them before the addAll calls.
					mControldDevice.getSpminiInfo().timerTaskList.clear();
					mControldDevice.getSpminiInfo().periodicTaskList.clear();
					mControldDevice.getSpMiniCycleTaskList().clear();
					mControldDevice.getSpMiniAntiTheftTimeList().clear();
					
					mControldDevice.getSpminiInfo().periodicTaskList.addAll(spMiniPeriodicTasks);
					mControldDevice.getSpminiInfo().timerTaskList.addAll(spTimerInfos);
					mControldDevice.getSpMiniCycleTaskList().addAll(sp2CycleInfos);
					mControldDevice.getSpMiniAntiTheftTimeList().addAll(sp2RandomInfos);
					initTimeTask();
					// PhoneChargeService is started only when enabling. Nothing here stops it when
					// disabling.
					if(isSetEnable){
						Intent intent = new Intent(getActivity(), PhoneChargeService.class);
						getActivity().startService(intent);
					}
					// Sends the random list a second time, now together with the updated device
					// lists. On success it also refills mSPMiniRandomList from the same list.
					editRandomTimerTask(sp2RandomInfos);
				} else if (resultData != null) {
					CommonUtil.toastShow(
							getActivity(),
							ErrCodeParseUtil.parser(
									SpMiniV2TimerTaskFragment.this.getActivity(),
									resultData.resultCode));
				} else {
					CommonUtil.toastShow(getActivity(),
							R.string.err_network);
				}
			}
		});
	}
}
