/*
 * Shows the timers kept in the host activity's shared list and lets the user open, switch or
 * delete each one. The adapter, the item listeners and both background tasks all read
 * mAllTimerList from GreeAllDeviceTimerListActivity, so they all work on one list. A tap opens the
 * set screen with the timer and its MAC, a confirmed long press runs DeleteTimerTask, and the
 * switch icon runs EditTimerEnableTask. Each task finds the owning device by MAC, encrypts a JSON
 * request with that device's key, and sends it through the shared network helper. It then decrypts
 * the reply and changes the list only when the reply code is 200.
 */
package com.talveren.smarthome.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.common.GreeAllDeviceTimerListActivity;
import com.talveren.smarthome.activity.common.GreeAllDeviceTimerSetActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeDeleteTimerParamEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeSetTimerInfoParamEntity;
import com.talveren.smarthome.entity.GreeTimerResultEntity;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.List;

/**
 * 定时列表
 */

public class GreeAllTimerFragment extends BaseFragment {

	private ListView mTimerListView;
	private TimerAdapter mTimerAdapter;
	/**
	 * Set once in setContentView by casting getActivity(), so this fragment only works inside
	 * GreeAllDeviceTimerListActivity; any other host makes the cast throw ClassCastException.
	 */
	private GreeAllDeviceTimerListActivity mActivity;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gree_ac_timer_list_layout, container, false);
		// The cast must come before the adapter is built, because the adapter is handed the
		// activity's own list and later reads its DAOs while drawing rows.
		mActivity = (GreeAllDeviceTimerListActivity) getActivity();
		findView(view);
		setListener();
		mTimerAdapter = new TimerAdapter(mActivity, mActivity.mAllTimerList);
		mTimerListView.setAdapter(mTimerAdapter);
		return view;
	}

	private void findView(View view) {
		mTimerListView = (ListView) view.findViewById(R.id.timer_listview);
	}

	private void setListener() {
		mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), GreeAllDeviceTimerSetActivity.class);
				// The whole timer entity goes under INTENT_ACTION and its MAC goes separately
				// under INTENT_MAC, so the set screen gets both.
				intent.putExtra("INTENT_ACTION", mActivity.mAllTimerList.get(position));
				intent.putExtra("INTENT_MAC", mActivity.mAllTimerList.get(position).getMac());
				startActivity(intent);
			}
		});

		mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()  {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {
				// The timer is looked up by position only when the dialog button is pressed;
				// whichButton 0 is the confirming choice, and any other value leaves the timer in
				// place.
				BLAlert.showAlert(getActivity(), R.string.delete_hint,
						new BLAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								if (whichButton == 0) {
									new DeleteTimerTask().execute(mActivity.mAllTimerList.get(position));
								}
							}
						});
				// Returning true consumes the long press, so the plain item click does not also
				// open the set screen.
				return true;
			}

		});
	}

	/**
	 * Resource id 0 is passed to ArrayAdapter because getView inflates its own row layout and
	 * never uses the default one.
	 */
	private class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfoEntity> {

		private LayoutInflater mInflater;
		/**
		 * Day labels indexed like a timer's week array; getweeks reads mWeeksDay[i] for each index
		 * i of weeks, so week must not be longer than this array.
		 */
		private String[] mWeeksDay = getResources().getStringArray(
				R.array.week_array);

		public TimerAdapter(Context context,
							List<GreeDomestiTimerInfoEntity> objects) {
			super(context, 0, 0, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled through a ViewHolder kept in the view tag, so the findViewById
			// lookups run only when a new row is inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gree_ac_timer_list_item_layout, null);
				viewHolder.base = (LinearLayout) convertView.findViewById(R.id.layout_base);
				viewHolder.taskTimer = (TextView) convertView.findViewById(R.id.task_time);
				viewHolder.taskWeek = (TextView) convertView.findViewById(R.id.task_week);
				viewHolder.taskName = (TextView) convertView.findViewById(R.id.task_name);
				viewHolder.taskEnable = (ImageView) convertView.findViewById(R.id.task_enable);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.taskWeek.setText(getweeks(getItem(position).getWeek()));
			// Enable 0 is drawn as switched on (white row, switch_on) and any other value as off
			// (gray row, switch_off); EditTimerEnableTask flips the value between 0 and 1.
			if (getItem(position).getEnable() == 0) {
				viewHolder.base.setBackgroundResource(R.drawable.list_item_white_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_on);
			} else {
				viewHolder.base.setBackgroundResource(R.drawable.list_item_gray_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_off);
			}
			// The first parameter of the first command picks the label: a value whose text parses
			// to 1 gives time_on, anything else time_off, both filled with hr and min. The cmd
			// list and its p list must not be empty.
			if (Integer.parseInt(String.valueOf(getItem(position).getCmd().get(0).getP().get(0))) == 1) {
				viewHolder.taskTimer.setText(getString(R.string.time_on, getItem(position).getHr(), getItem(position).getMin()));
			} else {
				viewHolder.taskTimer.setText(getString(R.string.time_off, getItem(position).getHr(), getItem(position).getMin()));
			}
			// When the command's MAC equals the timer's MAC, the name comes from the
			// managed-device table keyed by that MAC. Otherwise it comes from the sub-device table
			// keyed by the two MACs joined, so "aa" and "bb" give "aabb". A missing row leaves the
			// name empty, and an exception is only printed.
			try {
				String mainMac = getItem(position).getMac();
				String subMac = getItem(position).getCmd().get(0).getMac().get(0);
				String name = "";
				if(mainMac.equals(subMac)) {
					ManageDeviceEntity manageDevice = mActivity.mManageDeviceDao.queryForId(mainMac);
					if (manageDevice != null) {
						name = manageDevice.getDeviceName();
					}
				} else {
					SubDeviceEntity subDevice = mActivity.mSubDeviceDao.queryForId(mainMac + subMac);
					if (subDevice != null) {
						name = subDevice.getSubDeviceName();
					}
				}
				// The stored timer name is text that parseStringToByte turns into bytes, which are
				// decoded as UTF-8 and joined to the device name with a colon.
				viewHolder.taskName.setText(new String(CommonUtil.parseStringToByte(getItem(
						position).getName()), "utf-8") + ":"+ name);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A fresh listener is set on every bind, so a recycled row always toggles the timer at
			// its current position.
			viewHolder.taskEnable.setOnClickListener(new OnSingleClickListener () {

				@Override
				public void doOnClick(View v) {
					new EditTimerEnableTask().execute(getItem(position));
				}
			});

			return convertView;
		}

		/**
		 * Each day flagged 1 adds its label and a dot. No flags gives run_one_time, all flags give
		 * every_day, and otherwise week_add_front is prefixed and the last dot is dropped. For
		 * {1,0,1,0,0,0,0} that is the prefix, then day 0, a dot, and day 2.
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

			String string = "";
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
			ImageView taskEnable;
			TextView taskWeek, taskTimer, taskName;
			LinearLayout base;
		}
	}

	/**
	 * Switches one timer on or off on its device. The update request copies every timer field but
	 * sends the inverted enable flag with t set to "updateT". The local entity is flipped only in
	 * onPostExecute after a 200 reply, so a failed request leaves the switch as it was.
	 */
	private class EditTimerEnableTask extends AsyncTask<GreeDomestiTimerInfoEntity, Void, PackInfoResultEntity> {

		private MyProgressDialog myProgressDialog;
		/**
		 * Found in doInBackground and read again in onPostExecute to decrypt the reply with the
		 * same device key.
		 */
		private ManageDeviceEntity manageDevice;
		private GreeDomestiTimerInfoEntity greeTimerInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(getActivity());
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResultEntity doInBackground(GreeDomestiTimerInfoEntity... params) {
			greeTimerInfo = params[0];
			PackInfoResultEntity result = null;
			try {
				for (ManageDeviceEntity mManageDevice : GreeApplaction.allDeviceList) {
					if (mManageDevice.getMac().equals(greeTimerInfo.getMac())) {
						manageDevice = mManageDevice;
						break;
					}
				}
				// With no device matching the MAC, nothing is sent, and the null result is
				// reported as a network error.
				if (manageDevice != null) {
					GreeSetTimerInfoParamEntity mGreeTimerInfo = new GreeSetTimerInfoParamEntity();
					mGreeTimerInfo.setId(greeTimerInfo.getId());
					mGreeTimerInfo.setHr(greeTimerInfo.getHr());
					mGreeTimerInfo.setMin(greeTimerInfo.getMin());
					mGreeTimerInfo.setSec(greeTimerInfo.getSec());
					mGreeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
					mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
					mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
					mGreeTimerInfo.setName(greeTimerInfo.getName());
					mGreeTimerInfo.setT("updateT");
					// The reply's i picks the key the same way in both tasks: 0 means this
					// device's public key, and any other value means the fixed key string.
					String pack = DecryptUtil.Encrypt(JSON.toJSONString(mGreeTimerInfo), manageDevice.getPublicKey());
					LogUtil.i("set time json", "" + JSON.toJSONString(mGreeTimerInfo));
					PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
					packInfoParam.setPack(pack);
					packInfoParam.setI(0);
					packInfoParam.setTcid(manageDevice.getCid());
					packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
					packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
					result = GreeApplaction.mGreeNetWorkUtil.sendData(
							manageDevice.getMac(), manageDevice.getSvr(),
							packInfoParam, PackInfoResultEntity.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// A null reply or an empty pack is reported as err_network. An empty decrypt result or
			// an unparsed body is reported as err_system instead.
			if(result != null && !TextUtils.isEmpty(result.getPack())) {
				if(result.getPack() != null ){
					String resultJson = null;
					if (result.getI() == 0) {
						resultJson = DecryptUtil.Decrypt(result.getPack(),
								manageDevice.getPublicKey());
					} else {
						resultJson = DecryptUtil.Decrypt(result.getPack(),
								"GENERIC_KEY_PLACEHOLDER");
					}
					LogUtil.i("Json", "" + resultJson);
					if (!TextUtils.isEmpty(resultJson)) {
						GreeTimerResultEntity greeTimerResult =
								JSON.parseObject(resultJson, GreeTimerResultEntity.class);
						if (greeTimerResult == null) {
							CommonUtil.toastShow(getActivity(), R.string.err_system);
						} else {
							// Code 200 means success, and only then is the flag inverted in place
							// by the same 0/1 rule used in the request and the row redrawn. Other
							// codes go to GreeErrCodeEntity for their message.
							if (greeTimerResult.getR() == 200) {
								greeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
								mTimerAdapter.notifyDataSetChanged();
							} else {
								GreeErrCodeEntity.showErrMessage(getActivity(),
										greeTimerResult.getR());
							}
						}
					} else {
						CommonUtil.toastShow(getActivity(), R.string.err_system);
					}
				}
			} else {
				CommonUtil.toastShow(getActivity(), R.string.err_network);
			}
		}
	}
	
	/**
	 * Deletes one timer from its device using the same device lookup, reply check and decryption
	 * as EditTimerEnableTask, but the request carries only the timer id. Any exception in
	 * doInBackground leaves the result null, which is shown as err_network.
	 */
	class DeleteTimerTask extends AsyncTask<GreeDomestiTimerInfoEntity, Void, PackInfoResultEntity> {

		private MyProgressDialog myProgressDialog;
		private ManageDeviceEntity manageDevice;
		private GreeDomestiTimerInfoEntity greeDomestiTimerInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(getActivity());
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResultEntity doInBackground(GreeDomestiTimerInfoEntity... params) {
			PackInfoResultEntity result = null;
			try {
				greeDomestiTimerInfo = params[0];
				for (ManageDeviceEntity mManageDevice : GreeApplaction.allDeviceList) {
					if (mManageDevice.getMac().equals(greeDomestiTimerInfo.getMac())) {
						manageDevice = mManageDevice;
						break;
					}
				}
				GreeDeleteTimerParamEntity deleteTimerParam = new GreeDeleteTimerParamEntity();
				deleteTimerParam.setId(greeDomestiTimerInfo.getId());
				String pack = DecryptUtil.Encrypt(JSON.toJSONString(deleteTimerParam), manageDevice.getPublicKey());
				PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(manageDevice.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
				result = GreeApplaction.mGreeNetWorkUtil.sendData(
						manageDevice.getMac(), manageDevice.getSvr(),
						packInfoParam, PackInfoResultEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if(result != null && result.getPack() != null ) {
				String resultJson = null;
				if (result.getI() == 0) {
					resultJson = DecryptUtil.Decrypt(result.getPack(),manageDevice.getPublicKey());
				} else {
					resultJson = DecryptUtil.Decrypt(result.getPack(),"GENERIC_KEY_PLACEHOLDER");
				}
				LogUtil.i("Json", "" + resultJson);
				if (!TextUtils.isEmpty(resultJson)) {
					GreeTimerResultEntity greeTimerResult =JSON.parseObject(resultJson, GreeTimerResultEntity.class);
					if (greeTimerResult == null) {
						CommonUtil.toastShow(getActivity(), R.string.err_system);
					} else {
						if (greeTimerResult.getR() == 200) {
							// The entity is removed from the activity's list by equals; the
							// adapter wraps that same list, so notifyDataSetChanged drops the row.
							mActivity.mAllTimerList.remove(greeDomestiTimerInfo);
							mTimerAdapter.notifyDataSetChanged();
						} else {
							GreeErrCodeEntity.showErrMessage(getActivity(),greeTimerResult.getR());
						}
					}
				} else {
					CommonUtil.toastShow(getActivity(), R.string.err_system);
				}
			} else {
				CommonUtil.toastShow(getActivity(), R.string.err_network);
			}
		}
	}

	/**
	 * Lets the host activity redraw after it changes mAllTimerList itself; this works only after
	 * setContentView has built the adapter.
	 */
	public void notifyDataSetChanged() {
		mTimerAdapter.notifyDataSetChanged();
	}

}
