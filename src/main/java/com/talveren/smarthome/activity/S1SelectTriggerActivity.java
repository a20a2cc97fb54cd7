/*
 * Lets the user choose trigger conditions from an S1 hub's sensors for the rule passed in the
 * intent, then returns the edited rule. onCreate reads the rule, init copies the control device's
 * sensors and fetches each one's cloud details asynchronously, and two adapters show available and
 * selected sensors from parallel lists. Picking an option moves a sensor, its cloud details and
 * the option name across those lists together and appends a trigger to mSensorList; a long press
 * on a selected row undoes that. A separate alarm entry is kept in its own list and joins the rule
 * only on save.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SubSensorInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.S1SensorUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.ImageLoader;
import com.talveren.smarthome.net.PicImageLoader;
import com.talveren.smarthome.net.data.S1CloudIftttInfo;
import com.talveren.smarthome.net.data.S1CloudSensorInfo;
import com.talveren.smarthome.net.data.S1CloudSubSensorInfo;
import com.talveren.smarthome.net.data.S1IftttSensorInfo;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class S1SelectTriggerActivity extends TitleActivity {
	private ListView				mSelectSenorListView;
	private ListView				mSensorListView;

	private SensorListAdapter		mSensorListAdapter;
	private SelectedSensorListAdapter mSelectedSensorListAdapter;

	private LinearLayout			mSelectWarningLayout;
	private LinearLayout			mWarningLayout;
	/**
	 * Available sensors; mS1CloudSensorInfoList holds their cloud details at the same indexes,
	 * with null until a detail arrives.
	 */
	private ArrayList<S1SensorInfo>	mS1SensorInfoList = new ArrayList<S1SensorInfo>();
	private ArrayList<S1CloudSensorInfo>	mS1CloudSensorInfoList = new ArrayList<S1CloudSensorInfo>();
	/**
	 * Selected sensors; mS1SelectedCloudSensorInfoList, mS1SelectedValueNameList and mSensorList
	 * are appended and removed at the same index, so position i in each describes one trigger.
	 */
	private ArrayList<S1SensorInfo> mS1SelectedSensorInfoList = new ArrayList<S1SensorInfo>();
	private ArrayList<S1CloudSensorInfo> mS1SelectedCloudSensorInfoList = new ArrayList<S1CloudSensorInfo>();
	private ArrayList<String>		mS1SelectedValueNameList = new ArrayList<String>();
	/**
	 * Option values for the last remote-control dialog, index-aligned with the names that
	 * getRemoteControlSensorName returned.
	 */
	private ArrayList<String>		mRemoteControlValueList  = new ArrayList<String>();
	private S1CloudIftttInfo	mIfttt;
	private List<S1IftttSensorInfo>	mSensorList = new ArrayList<S1IftttSensorInfo>();
	private S1SensorUnit		mS1DowLoadSensorUnit;
	private ManageDevice 		mDevice;
	/**
	 * Sub-sensor position chosen in the click handler and read again inside its dialog callback,
	 * so it is shared state rather than a local.
	 */
	private int 				pos = 0;
	/**
	 * The alarm button hides itself after adding an entry, so in normal use this holds at most one
	 * entry; save uses only the first.
	 */
	private ArrayList<S1IftttSensorInfo> mWarningS1IftttSensorInfoList = new ArrayList<S1IftttSensorInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_select_trigger_layout);
		setTitle(R.string.select_enviromental_param, R.color.white);
		setBackVisible();
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		// The rule is later dereferenced on save and on every add or remove, so the caller must
		// supply it under this key.
		mIfttt = (S1CloudIftttInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		mS1DowLoadSensorUnit = new S1SensorUnit(this);
		// findView must run before setListener and init, which both use the layouts it looks up.
		findView();
		setListener();
		init();
		// Adapters are created after init, so their first count already reflects the copied sensor
		// list.
		mSensorListAdapter = new SensorListAdapter();
		mSensorListView.setAdapter(mSensorListAdapter);
		mSelectedSensorListAdapter = new SelectedSensorListAdapter();
		mSelectSenorListView.setAdapter(mSelectedSensorListAdapter);
	}

	private void init() {
		// Relies on the application-wide control device being a ManageDevice that is already set.
		mDevice = (ManageDevice)GreeApplaction.mControlDevice;
		mS1SensorInfoList.addAll(mDevice.getS1SensorInfoList());
		// Pre-filling with null gives the callback a slot to set and lets the tap handler and
		// adapter treat null as not loaded yet.
		for (int i = 0; i < mS1SensorInfoList.size(); i++) {
			mS1CloudSensorInfoList.add(null);
		}
		for (int i = 0; i < mS1SensorInfoList.size(); i++) {
			final S1SensorInfo sensorInfo = mS1SensorInfoList.get(i);
			// Cloud details arrive through a callback. Each result, null included, is stored at the
			// sensor's current position in mS1CloudSensorInfoList.
			mS1DowLoadSensorUnit.getS1CloudSensorInfo(sensorInfo, new S1SensorUnit.OnLoadSensorInfoListener() {
                @Override
                public void onLoad(S1CloudSensorInfo s1CloudSensorInfo) {
                    // The index is looked up again because a sensor may have been selected and
                    // removed since the request; then indexOf gives -1 and the result is dropped.
                    // Selection requires loaded details, so nothing selected is missing them.
                    int index = mS1SensorInfoList.indexOf(sensorInfo);
                    if (index >= 0) {
                        mS1CloudSensorInfoList.set(index, s1CloudSensorInfo);
                    }
                }
            });
		}
		// The alarm option is offered only when the hub has at least one sensor.
		if (mS1SensorInfoList.size() > 0)
			mWarningLayout.setVisibility(View.VISIBLE);
	}

	private void findView() {
		mSelectSenorListView = (ListView)findViewById(R.id.select_environment_lsit);
		mSensorListView = (ListView)findViewById(R.id.environment_lsit);
		mSelectWarningLayout = (LinearLayout)findViewById(R.id.selected_warning_layout);
		mWarningLayout = (LinearLayout)findViewById(R.id.warning_layout);
	}

	private void setListener() {
		setRightButtonOnClick(R.string.save2, R.color.white, new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				// The alarm entry is appended only here, so it sits after all regular triggers in
				// the rule.
				if (!mWarningS1IftttSensorInfoList.isEmpty()) {
					mSensorList.add(mWarningS1IftttSensorInfoList.get(0));
					mIfttt.setSensorList(mSensorList);
				}
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				// Names are in the same order as the selected sensors and their triggers.
				intent.putExtra("INTENT_S1_IF_VALUE", mS1SelectedValueNameList);
				intent.setClass(S1SelectTriggerActivity.this, S1AddIFTTTActivity.class);
				setResult(RESULT_OK, intent);
				back();
			}
		});

		mWarningLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Regular triggers plus the alarm are capped at six, e.g. five selected sensors
				// and one alarm block any further add.
				if(mS1SelectedSensorInfoList.size() + mWarningS1IftttSensorInfoList.size() >= 6) {
					CommonUnit.toastShow(S1SelectTriggerActivity.this, R.string.error_s1_max_params);
					return;
				}
				// The alarm trigger uses fixed values and, unlike regular triggers, carries no
				// device, vendor or product ids.
				S1IftttSensorInfo sensor = new S1IftttSensorInfo();
				sensor.setSensor(64);
				sensor.setTrigger(0);
				sensor.setInteger(0);
				sensor.setDecimal(1);
				sensor.setValid(1);
				mWarningS1IftttSensorInfoList.add(sensor);
				mWarningLayout.setVisibility(View.GONE);
				mSelectWarningLayout.setVisibility(View.VISIBLE);
			}
		});

		mSelectWarningLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				BLAlert.showAlert(S1SelectTriggerActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
							case 0:
								// Clearing the entry restores the add button so the alarm can be
								// chosen again.
								mWarningS1IftttSensorInfoList.clear();
								mWarningLayout.setVisibility(View.VISIBLE);
								mSelectWarningLayout.setVisibility(View.GONE);
								break;

							default:
								break;
						}
					}
				});
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		mSensorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Taps on sensors whose cloud details have not arrived, or came back null, are
				// ignored.
				if(mS1CloudSensorInfoList.get(position) == null) {
					return;
				}
				final S1SensorInfo s1SensorInfo = mS1SensorInfoList.get(position);
				if(mS1SelectedSensorInfoList.size() + mWarningS1IftttSensorInfoList.size() >= 6) {
					CommonUnit.toastShow(S1SelectTriggerActivity.this, R.string.error_s1_max_params);
					return;
				}
				// Product 145 lists options from all its sub-sensors, and the chosen dialog index
				// becomes pos. A value splits into tens and units: 23 gives sub 2, num 3 and
				// trigger 1, while 1 gives sub 0, num 1 and trigger 0.
				if(s1SensorInfo.getProduct_id() == 145L) {
					final String []nameArray = getRemoteControlSensorName(mS1CloudSensorInfoList.get(position).getSensor());
					BLListAlert.showAlert(S1SelectTriggerActivity.this, getString(R.string.select_change_trend), nameArray, "", new BLListAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							pos = whichButton;
							int value = Integer.parseInt(mRemoteControlValueList.get(whichButton));
							int sub = value / 10;
							int num = value % 10;
							addSensorListener(getSensor(s1SensorInfo, pos), value == 1 ? 0 : 1, sub, num, position, nameArray[whichButton]);
						}
					}, null);
					return;
				}
				// 获取被监听的属性的位置
				for (int i = 0; i < s1SensorInfo.getSub().size(); i++) {
					if (((S1SubSensorInfo) s1SensorInfo.getSub().get(i)).getMaster() == 1) {
						pos = i;
						break;
					}
				}

				final S1CloudSubSensorInfo s1CloudSubSensorInfo = getMasterSensor(mS1CloudSensorInfoList.get(position).getSensor());
				final String []nameArray = getMasterSensorNameArray(s1CloudSubSensorInfo);
				// Only a non-continuous master property with exactly two options reaches the
				// dialog; every other sensor is silently ignored.
				if(s1CloudSubSensorInfo == null || nameArray == null
						|| s1CloudSubSensorInfo.getType().equals("cont") || nameArray.length != 2) {
					return;
				}
				BLListAlert.showAlert(S1SelectTriggerActivity.this, getString(R.string.select_change_trend), nameArray, "", new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// The chosen index picks a data option whose value is split as in the
						// remote-control path, e.g. 10 gives sub 1, num 0, trigger 1.
						int value = Integer.parseInt(s1CloudSubSensorInfo.getData().get(whichButton).getValue());
						int sub = value / 10;
						int num = value % 10;
						addSensorListener(getSensor(s1SensorInfo, pos), value == 1 ? 0 : 1, sub, num, position, nameArray[whichButton]);
					}
				}, null);
			}
		});

		mSelectSenorListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				BLAlert.showAlert(S1SelectTriggerActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
							case 0:
								removeSensorListener(position);
								break;

							default:
								break;
						}
					}
				});
				return false;
			}
		});
	}

	/**
	 * 获取监听的哪个
	 * @param selectSensorInfo
	 * @param pos
	 * @return
	 */
	private int getSensor(S1SensorInfo selectSensorInfo, int pos) {
		// Each sensor index owns a block of four slots, and pos picks one within it: index 3 with
		// pos 5 gives (3 - 1) * 4 + 1 = 9.
		return (int) ((selectSensorInfo.getIndex() - 1) * 4 + pos % 4);
	}

	/**
	 * sensor: 需要绑定的属性值
	 * trigger: 触发条件
	 * sub: 写入 integer 的值 (value / 10)
	 * num: 写入 decimal 的值 (value % 10)
	 * pos: 被监听的设备的位置
	 * valueName: 选中项的名称
	 */
	private void addSensorListener(int sensor, int trigger, int sub, int num, int pos, String valueName) {
		// pos here indexes the available list, not a sub-sensor; the ids are copied from that
		// sensor before it is moved.
		S1IftttSensorInfo sensor1 = new S1IftttSensorInfo();
		sensor1.setSensor(sensor);
		sensor1.setTrigger(trigger);
		sensor1.setInteger(sub);
		sensor1.setDecimal(num);
		sensor1.setValid(1);
		sensor1.setDevice_id(mS1SensorInfoList.get(pos).getDevice_id());
		sensor1.setVendor_id(mS1SensorInfoList.get(pos).getVendor_id());
		sensor1.setProduct_id(mS1SensorInfoList.get(pos).getProduct_id());
		mSensorList.add(sensor1);
		// The rule is updated on every add, so it always reflects the current selection even
		// before save.
		mIfttt.setSensorList(mSensorList);
		// Each get runs before the matching remove at the same pos, keeping the available lists
		// aligned while the selected lists grow together.
		mS1SelectedSensorInfoList.add(mS1SensorInfoList.get(pos));
		mS1SensorInfoList.remove(pos);
		mS1SelectedCloudSensorInfoList.add(mS1CloudSensorInfoList.get(pos));
		mS1CloudSensorInfoList.remove(pos);
		mS1SelectedValueNameList.add(valueName);
		// Both lists change, so both adapters are refreshed.
		mSensorListAdapter.notifyDataSetChanged();
		mSelectedSensorListAdapter.notifyDataSetChanged();
	}

	private void removeSensorListener(int pos) {
		// pos indexes the selected list and mSensorList alike, because addSensorListener appends
		// to both together.
		mSensorList.remove(pos);
		mIfttt.setSensorList(mSensorList);
		// The sensor returns to the end of the available list, not to its earlier place, and its
		// cloud details follow it there.
		mS1SensorInfoList.add(mS1SelectedSensorInfoList.get(pos));
		mS1SelectedSensorInfoList.remove(pos);
		mS1CloudSensorInfoList.add(mS1SelectedCloudSensorInfoList.get(pos));
		mS1SelectedCloudSensorInfoList.remove(pos);
		mS1SelectedValueNameList.remove(pos);
		mSensorListAdapter.notifyDataSetChanged();
		mSelectedSensorListAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取主属性的状态
	 * @param s1CloudSubSensorInfoList 返回的属性列表
	 * @param value 属性的值
	 * @return
	 */
	private String getMasterSensorState(List<S1CloudSubSensorInfo> s1CloudSubSensorInfoList, int value) {
		// Scans every sub-sensor marked master: a continuous one returns the value with its unit
		// appended, e.g. 25 and "%" give "25%"; otherwise the data option whose value equals the
		// given one supplies the name. No match, or any parse failure, returns null.
		try {
			for(S1CloudSubSensorInfo s1CloudSubSensorInfo: s1CloudSubSensorInfoList) {
				int m = Integer.parseInt(s1CloudSubSensorInfo.getMaster());
				if(m == 1) {
					if (s1CloudSubSensorInfo.getType().equals("cont")) {
						return value + s1CloudSubSensorInfo.getUnit();
					} else if (s1CloudSubSensorInfo.getData() != null) {
						for (S1CloudSubSensorInfo.DataInfo dataInfo: s1CloudSubSensorInfo.getData()) {
							int idx = Integer.parseInt(dataInfo.getValue());
							if (idx == value) {
								return dataInfo.getName();
							}
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取主属性
	 * @param s1CloudSubSensorInfoList
	 * @return
	 */
	private S1CloudSubSensorInfo getMasterSensor(List<S1CloudSubSensorInfo> s1CloudSubSensorInfoList) {
		S1CloudSubSensorInfo master = null;
		for(S1CloudSubSensorInfo s1CloudSubSensorInfo: s1CloudSubSensorInfoList) {
			// Unlike its neighbours this does not catch a non-numeric master flag, so the
			// NumberFormatException reaches the caller. Returns the first master, or null for
			// none.
			int m = Integer.parseInt(s1CloudSubSensorInfo.getMaster());
			if(m == 1) {
				master = s1CloudSubSensorInfo;
				break;
			}
		}
		return master;
	}

	/**
	 * 获取主属性的可选择项
	 * @param s1CloudSubSensorInfo
	 * @return
	 */
	private String [] getMasterSensorNameArray(S1CloudSubSensorInfo s1CloudSubSensorInfo) {
		String [] nameArray = null;
		// A null argument throws inside the try, is caught, and yields null, which the caller
		// treats as no options.
		try {
			// 处理连续值属性的可选择项
			if (s1CloudSubSensorInfo.getType().equals("cont")) {
				// A continuous property gets one entry per step from min to max inclusive, e.g.
				// min 16 and max 30 give 15 entries.
				nameArray = new String[Integer.parseInt(s1CloudSubSensorInfo.getMax())
						- Integer.parseInt(s1CloudSubSensorInfo.getMin()) + 1];
				for (int i = 0; i < nameArray.length; i++) {
					nameArray[i] = s1CloudSubSensorInfo.getMin() + i + "";
				}
			} else if (s1CloudSubSensorInfo.getData() != null) {
				nameArray = new String[s1CloudSubSensorInfo.getData().size()];
				for (int i = 0; i < nameArray.length; i++) {
					nameArray[i] = s1CloudSubSensorInfo.getData().get(i).getName();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return nameArray;
	}

	/**
	 * 获取遥控器属性的可选择项
	 * @param subSensorInfoList 遥控器属性列表
	 * @return 属性可选择项的字符串
	 */
	private String[] getRemoteControlSensorName(List<S1CloudSubSensorInfo> subSensorInfoList) {
		// Cleared on every call. Each name added gets its value at the same index; data options
		// whose value is 0 are skipped.
		mRemoteControlValueList.clear();
		List<String> nameList = new ArrayList<String>();
		try {
			for(S1CloudSubSensorInfo s1CloudSubSensorInfo: subSensorInfoList) {
				// 连续值属性
				if (s1CloudSubSensorInfo.getType().equals("cont")) {
					// Continuous properties add one entry per integer from min to max, with name
					// and value the same, e.g. min 1 and max 3 give 1, 2 and 3.
					for (int i = 0; i < Integer.parseInt(s1CloudSubSensorInfo.getMax())
							- Integer.parseInt(s1CloudSubSensorInfo.getMin()) + 1; i++) {
						nameList.add(Integer.parseInt(s1CloudSubSensorInfo.getMin()) + i + "");
						mRemoteControlValueList.add(Integer.parseInt(s1CloudSubSensorInfo.getMin()) + i + "");
					}
				} else if (s1CloudSubSensorInfo.getData() != null) {
					for (int i = 0; i < s1CloudSubSensorInfo.getData().size(); i++) {
						// Each value is parsed before anything is added, so a failure cannot leave
						// names and values out of step.
						int idx = Integer.parseInt(s1CloudSubSensorInfo.getData().get(i).getValue());
						if(idx != 0) {
							nameList.add(s1CloudSubSensorInfo.getData().get(i).getName());
							mRemoteControlValueList.add(s1CloudSubSensorInfo.getData().get(i).getValue());
						}
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		String [] nameArray = new String[nameList.size()];
		for(int i = 0; i < nameList.size(); i++) {
			nameArray[i] = nameList.get(i);
		}
		return nameArray;
	}

	/**
	 * Rows come from the available sensors and their cloud details at the same position.
	 */
	private class SensorListAdapter extends BaseAdapter {
		private PicImageLoader mPicImageLoader;
		
		public SensorListAdapter() {
			// Each adapter keeps its own image loader for row icons.
			mPicImageLoader = new PicImageLoader(S1SelectTriggerActivity.this);
		}
		@Override
		public int getCount() {
			return mS1SensorInfoList.size();
		}

		@Override
		public S1SensorInfo getItem(int position) {
			return mS1SensorInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.s1_sensor_list_item_layout, null);
				holder.sensorTypeView = (TextView) convertView.findViewById(R.id.sensor_type);
				holder.sensorStateView = (TextView) convertView.findViewById(R.id.sensor_state);
				holder.sensorIcon = (ImageView) convertView.findViewById(R.id.sensor_icon);
				convertView.setTag(holder);
			}
			else 
				holder = (ViewHolder) convertView.getTag();
			// The icon is requested only after the sensor's cloud details have arrived.
			if (null != mS1CloudSensorInfoList.get(position)) {
				mPicImageLoader.loadImage(mS1CloudSensorInfoList.get(position).getPhoto(), holder.sensorIcon, new ImageLoader.OnLoadListener() {

					@Override
					public void onLoad(Bitmap bitmap, View targetView) {
						((ImageView) targetView).setVisibility(View.VISIBLE);
						((ImageView) targetView).setImageBitmap(bitmap);
					}

					@Override
					public void loadFail(View targetView) {
						((ImageView) targetView).setVisibility(View.INVISIBLE);
					}

				});
			}
			try {
				// The sensor name is held as bytes and decoded as UTF-8 for display.
				holder.sensorTypeView.setText(new String(getItem(position).getName(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Cached in the row view's tag so recycled rows skip findViewById.
		 */
		class ViewHolder{
			ImageView sensorIcon;
			TextView sensorTypeView;
			TextView sensorStateView;
		}
	}
	
	/**
	 * Rows come from the selected lists and also show the option name chosen for each.
	 */
	private class SelectedSensorListAdapter extends BaseAdapter {
		private PicImageLoader mPicImageLoader;
		
		public SelectedSensorListAdapter() {
			mPicImageLoader = new PicImageLoader(S1SelectTriggerActivity.this);
		}
		@Override
		public int getCount() {
			return mS1SelectedSensorInfoList.size();
		}

		@Override
		public S1SensorInfo getItem(int position) {
			return mS1SelectedSensorInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.s1_sensor_list_item_layout, null);
				holder.sensorTypeView = (TextView) convertView.findViewById(R.id.sensor_type);
				holder.sensorStateView = (TextView) convertView.findViewById(R.id.sensor_state);
				holder.sensorIcon = (ImageView) convertView.findViewById(R.id.sensor_icon);
				convertView.setTag(holder);
			}
			else 
				holder = (ViewHolder) convertView.getTag();
			
			// No null check here: only sensors with loaded cloud details can be selected.
			mPicImageLoader.loadImage(mS1SelectedCloudSensorInfoList.get(position).getPhoto(), holder.sensorIcon, new ImageLoader.OnLoadListener() {

				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					((ImageView) targetView).setVisibility(View.VISIBLE);
					((ImageView) targetView).setImageBitmap(bitmap);
				}

				@Override
				public void loadFail(View targetView) {
					((ImageView) targetView).setVisibility(View.INVISIBLE);
				}

			});
			
			try {
				holder.sensorTypeView.setText(new String(getItem(position).getName(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Shows the chosen option name and clears any compound drawables that the shared row
			// layout might carry.
			holder.sensorStateView.setText(mS1SelectedValueNameList.get(position));
			holder.sensorStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			return convertView;
		}

		class ViewHolder{
			ImageView sensorIcon;
			TextView sensorTypeView;
			TextView sensorStateView;
		}
	}
}
