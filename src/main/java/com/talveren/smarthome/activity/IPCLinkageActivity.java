/*
 * Shows the camera's linkage rules in a pull-to-refresh list and lets the user open, add or delete
 * them. Each time the screen resumes, or the list is pulled down, GetIFTTTListAsycTask asks the
 * device for a count record and then fetches each rule by the indexes that record holds. Only on
 * success does it replace the contents of mIftttList and notify CameraIFTTTAdapter. A long press
 * runs DelectIfffTask, which sends the delete and then reloads the list the same way. mIftttCount
 * is shared by both tasks, the add button and the detail screen, and is passed to
 * IPCSetIFTTTActivity along with the chosen rule.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.CameraIFTTTDataTranser;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.data.CameraIFTTT;
import com.talveren.smarthome.net.data.IFTTTCount;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class IPCLinkageActivity extends TitleActivity {
	
	/**
	 * Camera whose mac addresses every request sent by the tasks below.
	 */
	private ManageDevice mDevice;
	
	private FinalBitmap mBitmapUtils;
	
	private PullToRefreshScrollView mPullToRefreshScrollView;
	
	private ListView mIfttListView;
	
	/**
	 * Shared by reference with the adapter, so the tasks clear and refill it rather than assigning
	 * a new list; a new list would leave the adapter showing the old one.
	 */
	private List<CameraIFTTT> mIftttList = new ArrayList<CameraIFTTT>();
	
	private CameraIFTTTAdapter mAdapter;
	
	/**
	 * Checked by doing(): once the list holds this many rules, the add screen is not opened.
	 */
	public static final int MAX_IFFF_COUNT = 15;
	
	/**
	 * Last count record read from the device, written by both tasks. It stays null until a load
	 * succeeds. doing() compares its getCount() with the list size.
	 */
	private IFTTTCount mIftttCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipc_linkage_layout);
		setBackVisible();
		setTitle(R.string.linkage);
		// The cast means GreeApplaction.mControlDevice must hold a ManageDevice before this screen
		// is created.
		mDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		findView();
		setListener();
		// The adapter starts empty; the first load is started by onResume, which runs after
		// onCreate.
		mAdapter = new CameraIFTTTAdapter(mIftttList);
		mIfttListView.setAdapter(mAdapter);		
	}
	
	private void findView() {
		mIfttListView = (ListView) findViewById(R.id.ifttt_list);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
	}

	private void setListener() {
		
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new GetIFTTTListAsycTask().execute();
			}
		});
		
		mIfttListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The rule object is captured now, so the delete task still gets it even if a
				// refresh replaces the list while the alert is open.
				final CameraIFTTT selectedIfttt = mIftttList.get(position);
				BLAlert.showAlert(IPCLinkageActivity.this,
						R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								// Only button 0 starts a delete; any other choice closes the alert
								// without action.
								switch (whichButton) {
								case 0:
									new DelectIfffTask().execute(selectedIfttt);
									break;

								default:
									break;
								}
							}
						});
				// Returning true consumes the long press, so the item click listener below does
				// not also fire.
				return true;
			}
		});
		
		mIfttListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(IPCLinkageActivity.this, IPCSetIFTTTActivity.class);
				intent.putExtra("INTENT_IFTTT", (Serializable)mIftttList.get(position));
				// mIftttCount is still null here if no load has succeeded yet.
				intent.putExtra("INTENT_IFTTT_COUNT", mIftttCount);
				startActivity(intent);
			}
		});
		
		setRightImageButtonOnClick(R.drawable.add_btn, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				doing();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume shows rules changed in IPCSetIFTTTActivity after returning,
		// and also performs the first load after onCreate.
		new GetIFTTTListAsycTask().execute();
	}

	/**
	 * Opens the add screen only when the device's count matches the loaded list. For example, a
	 * count of 3 with 3 loaded rules opens it, and 15 of 15 shows the limit toast. A count of 4
	 * with 3 loaded rules, or no count yet, starts a refresh instead.
	 */
	public void doing() {
		if(mIftttCount != null && mIftttCount.getCount() == mIftttList.size()) {
			if(mIftttList.size() < MAX_IFFF_COUNT) {
				Intent intent = new Intent();
				intent.setClass(this, IPCSetIFTTTActivity.class);
				intent.putExtra("INTENT_IFTTT_COUNT", mIftttCount);
				startActivity(intent);
			}else {
				CommonUnit.toastShow(this, R.string.error_camera_max_time_list);
			}
		}else {
			// Puts the scroll view into its refreshing state, which in the pull-to-refresh library
			// also calls the refresh listener set above and so reloads the list.
			mPullToRefreshScrollView.setRefreshing();
		}
		
	}
	
	/**
	 * Builds each row from a rule: the trigger icon and text, the time window, and the target
	 * device's icon, looked up in the local database.
	 */
	class CameraIFTTTAdapter extends BaseAdapter {
		
		private List<CameraIFTTT> mListIFTTT;
		
		private ManageDeviceDao manageDeviceDao;
		
		private String [] lights;
		
		private String [] moves;
		
		private String [] pirs;
		
		public CameraIFTTTAdapter(List<CameraIFTTT> listIFTTT) {
			mListIFTTT = listIFTTT;
			// The three arrays are read once here and indexed by the rule's value in getView.
			lights = getResources().getStringArray(R.array.camera_light_array);
			moves = getResources().getStringArray(R.array.camera_move_array);
			pirs = getResources().getStringArray(R.array.camera_pir_array);
			
			try {
				manageDeviceDao = new ManageDeviceDao(IPCLinkageActivity.this.getHelper());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return mListIFTTT.size();
		}

		@Override
		public Object getItem(int position) {
			return mListIFTTT.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// Recycled rows reuse the child views cached in their tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.ifttt_list_item_layout, null);

				viewHolder.ivIf = (ImageView) convertView.findViewById(R.id.eair_sensor);
				viewHolder.ivThen = (ImageView) convertView.findViewById(R.id.device_icon);
				viewHolder.tvTag = (TextView) convertView.findViewById(R.id.iftt_all);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.exectue_time);
				viewHolder.weeksView = (TextView) convertView.findViewById(R.id.exectue_week);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The week text is hidden on every row, including recycled ones.
			viewHolder.weeksView.setVisibility(View.GONE);
			
			CameraIFTTT ifttt = mListIFTTT.get(position);
			String tagIf = null;
			//if 通道，从ifttt对象中取出mainclass，若为10003，则为pir，为10002，则为移动侦测，否则为感光
			if(ifttt.getMainClass() == 10003) {
				viewHolder.ivIf.setImageResource(R.drawable.move);
				tagIf = getString(R.string.pir);
				// The values map in reverse onto the array: value 0 appends pirs[1] and value 1
				// appends pirs[0]. Any other value leaves just the pir label.
				switch (ifttt.getValue()) {
				case 0:
					tagIf += pirs[1];
					break;
				case 1:
					tagIf += pirs[0];
					break;
				default:
					break;
				}
			}else if(ifttt.getMainClass() == 10002) {
				viewHolder.ivIf.setImageResource(R.drawable.move);
				// The same reversed mapping applies here, but any other value leaves tagIf null.
				switch (ifttt.getValue()) {
				case 0:
					tagIf = moves[1];
					break;
				case 1:
					tagIf = moves[0];
					break;

				default:
					break;
				}
			}else {
				viewHolder.ivIf.setImageResource(R.drawable.light);
				// Here the value is used directly as the index into lights.
				switch (ifttt.getValue()) {
				case 0:
					tagIf = lights[0];
					break;
				case 1:
					tagIf = lights[1];
					break;

				default:
					break;
				}
			}
			
			// Zero-pads each part, so a start of 8:5 and an end of 17:30 read "08:05-17:30".
			viewHolder.tvTime.setText(String.format("%02d:%02d-%02d:%02d", ifttt.getStartHour(),ifttt.getStartMin(),ifttt.getEndHour(),ifttt.getEndMin()));
			// Fills the format_tag string with the trigger text and the rule's command.
			viewHolder.tvTag.setText(getString(R.string.format_tag, tagIf,ifttt.getCmd()));
			
			//then 通道，从ifttt对象中取出mac，查询manageDevice
			try {
				// The target device is looked up by mac in the local database. When nothing
				// matches, the icon view is cleared.
				ManageDevice device = manageDeviceDao.queryForId(ifttt.getMac());
				if(device != null) {
					// The icon file name stored on the device record is resolved under
					// DEVICE_ICON_PATH.
					mBitmapUtils.display(viewHolder.ivThen, Settings.DEVICE_ICON_PATH+File.separator+device.getIcon());
				}else {
					viewHolder.ivThen.setImageDrawable(null);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}			
			return convertView;
		}	

		class ViewHolder {

			ImageView ivIf;

			ImageView ivThen;

			TextView tvTag;
			
			TextView weeksView;
			
			TextView tvTime;
		}
	}
	
	/**
	 * Loads all rules from the camera off the UI thread, then publishes them to the list on the UI
	 * thread.
	 */
	public class GetIFTTTListAsycTask extends AsyncTask<Void, Void, SendDataResultInfo> {
		
		List<CameraIFTTT> iftttList;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh list for each run. Rules are gathered here, away from mIftttList, so the
			// adapter's data changes only in onPostExecute.
			iftttList = new ArrayList<CameraIFTTT>();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			// A rule whose fetch fails is skipped without notice. The list can then end up shorter
			// than getCount(), and doing() will refresh rather than add.
			SendDataResultInfo getcountResult = GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), CameraIFTTTDataTranser.getIftttCount(), 1, 3 ,3);
			if(getcountResult != null && getcountResult.resultCode == 0) {
				mIftttCount = CameraIFTTTDataTranser.getIftttCountObj(getcountResult.data);
				for (int i = 0; i < mIftttCount.getIndex().length; i++) {
					SendDataResultInfo iftttResult = GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), CameraIFTTTDataTranser.getIftttItem(mIftttCount.getIndex()[i]), 1, 3 ,3);
					if(iftttResult != null && iftttResult.resultCode == 0) {
						CameraIFTTT ifttt = CameraIFTTTDataTranser.getIftttItem(iftttResult.data);
						iftttList.add(ifttt);
					}
				}
			}
			// The count request's result alone decides success, whatever happened to the per-item
			// fetches.
			return getcountResult;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			try {
				mPullToRefreshScrollView.onRefreshComplete();
				// With a null result a network error is shown, and with a non-zero code the parsed
				// error message is shown. In both cases the current list is kept.
				if(result == null) {
					CommonUnit.toastShow(IPCLinkageActivity.this, R.string.err_network);
				}else if(result != null && result.resultCode == 0){
					mIftttList.clear();
					mIftttList.addAll(iftttList);
					mAdapter.notifyDataSetChanged();
				}else {
					CommonUnit.toastShow(IPCLinkageActivity.this, ErrCodeParseUnit.parser(IPCLinkageActivity.this, result.resultCode));
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Deletes one rule on the camera, then reloads the remaining rules, with a progress dialog
	 * shown throughout.
	 */
	public class DelectIfffTask extends AsyncTask<CameraIFTTT, Void, SendDataResultInfo> {
		
		List<CameraIFTTT> iftttList;
		
		MyProgressDialog myProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			iftttList = new ArrayList<CameraIFTTT>();
			myProgressDialog = MyProgressDialog.createDialog(IPCLinkageActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(CameraIFTTT... params) {
			// The rule is removed by its index on the device; only params[0] is used.
			SendDataResultInfo result = GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), CameraIFTTTDataTranser.deleteIftttItem(params[0].getIndex()), 1, 3 ,3);
			if(result != null && result.resultCode == 0) {
				SendDataResultInfo getcountResult = GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), CameraIFTTTDataTranser.getIftttCount(), 1, 3 ,3);
				if(getcountResult != null && getcountResult.resultCode == 0) {
					mIftttCount = CameraIFTTTDataTranser.getIftttCountObj(getcountResult.data);
					for (int i = 0; i < mIftttCount.getIndex().length; i++) {
						SendDataResultInfo iftttResult = GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), CameraIFTTTDataTranser.getIftttItem(mIftttCount.getIndex()[i]), 1, 3 ,3);
						if(iftttResult != null && iftttResult.resultCode == 0) {
							CameraIFTTT ifttt = CameraIFTTTDataTranser.getIftttItem(iftttResult.data);
							iftttList.add(ifttt);
						}
					}
				}else {
					// When the delete succeeds but the reload count fails, that failure is
					// returned so the list is left as it was rather than cleared.
					result = getcountResult;
				}
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			// The dialog is dismissed first, so that every outcome closes it.
			myProgressDialog.dismiss();
			if(result == null) {
				CommonUnit.toastShow(IPCLinkageActivity.this, R.string.err_network);
			}else if(result.resultCode != 0) {
				CommonUnit.toastShow(IPCLinkageActivity.this, ErrCodeParseUnit.parser(IPCLinkageActivity.this, result.resultCode));
			}else {
				mIftttList.clear();
				mIftttList.addAll(iftttList);
				mAdapter.notifyDataSetChanged();
			}
		}

	}
}
