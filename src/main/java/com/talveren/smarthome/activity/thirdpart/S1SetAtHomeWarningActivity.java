/*
 * Screen for editing an S1 alarm host's per-sensor protection flags and its alarm delay. onCreate
 * starts two asynchronous queries: one for the system config, which fills the delay switch and
 * text through initView, and one for the sensor list, which fills both ListViews. The at-home and
 * out-home adapters share one sensor list and one parallel protect list, and each redraws the
 * other after a tap. Saving runs only after the config has loaded; it sends the delay, the config
 * type and the protect list together, and closes the screen on success.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorProtect;
import cn.com.broadlink.blnetworkdataparse.S1SensorProtectMap;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/***
 * S1 报警设置
 */
public class S1SetAtHomeWarningActivity extends TitleActivity {

	/**
	 * Sensors shown in both lists, in device order minus the filtered product ids; the adapters
	 * index it by row position.
	 */
	private ArrayList<S1SensorInfo> mS1SensorInfoList = new ArrayList<>();
	/**
	 * Parallel to mS1SensorInfoList by position: entry n holds the index and protect value of
	 * sensor n and is sent as the map on save.
	 */
	private ArrayList<S1SensorProtect> mS1SensorProtectList = new ArrayList<>();
	private Button mBtnSetDelayTime;
	private RelativeLayout mSetDelayTimeLayout;
	private BLNetworkDataParse mBlNetworkDataParse;
	private ManageDeviceEntity mDevice;
	/**
	 * Starts as 32 zeros and is replaced by the parsed device config; slot 0 is sent as the type,
	 * slot 4 holds delay minutes and slot 5 delay seconds.
	 */
	private int[] mS1ConfigArray = new int[32];
	/**
	 * Set only when a parsed config has replaced the default array, so a save never sends the
	 * zero-filled placeholder's type.
	 */
	private boolean mConfigLoaded;
	private NewModuleNetUtil mNewModuleNetUnit;
	private TextView mDelayTimeView;
	private ListView mOutHomeSensorListView;
	private ListView mAtHomeSensorListView;
	/**
	 * True when slots 4 and 5 are not both zero; initView and the delay switch keep it in step
	 * with the array.
	 */
	private boolean isSetDelay;
	private String[] mMinArray = new String[] { "5", "10", "15", "30", "60",
			"120" };
	private AtHomeSensorListAdapter mAtHomeSensorListAdapter;
	private OutHomeSensorListAdapter mOutHomeSensorListAdapter;

	/**
	 * Both queries are fired without waiting on each other, and the adapters are attached before
	 * any data arrives, so the lists start empty and fill when the sensor query returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_set_warning_layout);
		setBackVisible();
		setTitle(R.string.set_at_home_warning, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mNewModuleNetUnit = new NewModuleNetUtil();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		findView();
		setListener();

		queryCautionConfigTask();

		mAtHomeSensorListAdapter = new AtHomeSensorListAdapter();
		mAtHomeSensorListView.setAdapter(mAtHomeSensorListAdapter);

		mOutHomeSensorListAdapter = new OutHomeSensorListAdapter();
		mOutHomeSensorListView.setAdapter(mOutHomeSensorListAdapter);

		querySensorListInfo();
	}

	private void findView() {
		mBtnSetDelayTime = (Button) findViewById(R.id.btn_s1_warning_delay);
		mSetDelayTimeLayout = (RelativeLayout) findViewById(R.id.set_delay_time_layout);
		mDelayTimeView = (TextView) findViewById(R.id.delay_time_view);

		mOutHomeSensorListView = (ListView) findViewById(R.id.out_home_sensor_list);
		mAtHomeSensorListView = (ListView) findViewById(R.id.at_home_sensor_list);
	}

	private void setListener() {

		mBtnSetDelayTime.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Turning the delay off zeroes minutes and seconds; turning it on defaults to 5
				// minutes and 0 seconds, which the picker can then change.
				if (isSetDelay) {
					isSetDelay = false;
					if (mS1ConfigArray != null) {
						mS1ConfigArray[4] = 0;
						mS1ConfigArray[5] = 0;
					}
					mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_off);
				} else {
					isSetDelay = true;
					if (mS1ConfigArray != null) {
						mS1ConfigArray[4] = 5;
						mS1ConfigArray[5] = 0;
					}
					mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_on);
				}
				// initView recomputes the switch image and the delay text from slots 4 and 5, so
				// the array stays the single source of that state.
				initView();
			}
		});

		mSetDelayTimeLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The picker opens on the current minutes and seconds and writes the choice back
				// into slots 4 and 5; initView then sets the switch and the text from them.
				BLTimerAlert.showMinAlert(S1SetAtHomeWarningActivity.this, getString(R.string.select_space_time), mS1ConfigArray[4], mS1ConfigArray[5], new BLTimerAlert.OnMinAlertClick() {
					@Override
					public void onClick(int min, int second) {
						if (mS1ConfigArray != null) {
							mS1ConfigArray[4] = min;
							mS1ConfigArray[5] = second;
						}
						initView();
					}
				});
			}
		});

		setRightButtonOnClick(R.string.save, R.color.black, new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						// Without a loaded config the tap only retries the query; the user must
						// tap save again once it succeeds.
						if (!mConfigLoaded) {
							queryCautionConfigTask();
							return;
						}
						new SaveDataTask().execute();
					}
				});
	}

	/**
	 * Fetches the sensors, keeps the listable ones, builds one protect entry per kept sensor from
	 * its current protect value, then refreshes both lists; a failure only shows a toast.
	 */
	private void querySensorListInfo() {
		mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mDevice, mBlNetworkDataParse.s1GetSensorList(),
				new AsyncTaskCallBack() {

					MyProgressDialog myProgressDialog;

					@Override
					public void onPreExecute() {
						myProgressDialog = MyProgressDialog.createDialog(S1SetAtHomeWarningActivity.this);
						myProgressDialog.setMessage(R.string.querying);
						myProgressDialog.show();
					}

					@Override
					public void onPostExecute(SendDataResultInfo resultData) {
						myProgressDialog.dismiss();
						if (resultData == null) {
							CommonUtil.toastShow(S1SetAtHomeWarningActivity.this, R.string.err_network);
						} else {
							if (resultData.resultCode == 0) {
								ArrayList<S1SensorInfo> list = mBlNetworkDataParse.s1ParseSensorList(resultData.data);
								if (list != null) {
									mS1SensorInfoList.clear();

									// sensors with product id 0x91 or 0x51 are not listed
									for(S1SensorInfo s1SensorInfo : list){
										if(s1SensorInfo.getProduct_id() != 0x91 && s1SensorInfo.getProduct_id() != 0x51){
											mS1SensorInfoList.add(s1SensorInfo);
										}
									}
									// This loop runs after filtering, so protect entries line up
									// with the displayed rows by position.
									for (S1SensorInfo s1SensorInfo : mS1SensorInfoList) {
										S1SensorProtect s1SensorProtect = new S1SensorProtect();
										s1SensorProtect.setIndex((int) s1SensorInfo.getIndex());
										s1SensorProtect.setAttr(s1SensorInfo.getProtect());
										mS1SensorProtectList.add(s1SensorProtect);
									}
									mAtHomeSensorListAdapter.notifyDataSetChanged();
									mOutHomeSensorListAdapter.notifyDataSetChanged();
								}
							} else {
								CommonUtil.toastShow(S1SetAtHomeWarningActivity.this, ErrCodeParseUtil.parser(S1SetAtHomeWarningActivity.this, resultData.resultCode));
							}
						}
					}
				});
	}

	/**
	 * Reads the system config; on any failure the current array and view state stay as they are,
	 * a message shows, and saving queries again.
	 */
	private void queryCautionConfigTask() {
		mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mDevice, mBlNetworkDataParse.s1GetSystemConfig(), new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				if (resultData != null && resultData.resultCode == 0) {
					int[] data = mBlNetworkDataParse.s1parseSystemConfig(resultData.data);
					if (data != null) {
						mS1ConfigArray = data;
						mConfigLoaded = true;
					}
					initView();
				} else if (resultData != null) {
					CommonUtil.toastShow(S1SetAtHomeWarningActivity.this, ErrCodeParseUtil.parser(S1SetAtHomeWarningActivity.this, resultData.resultCode));
				} else {
					CommonUtil.toastShow(S1SetAtHomeWarningActivity.this, R.string.err_network);
				}
			}
		});
	}

	/**
	 * Delay 0 min 0 s means off with empty text; any other pair, e.g. 5 and 0, turns the switch on
	 * and shows CommonUtil.toTime of those values.
	 */
	private void initView() {
		if (mS1ConfigArray != null) {
			if (mS1ConfigArray[4] == 0 && mS1ConfigArray[5] == 0) {
				isSetDelay = false;
				mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_off);
				mDelayTimeView.setText("");
			} else {
				isSetDelay = true;
				mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_on);
				mDelayTimeView.setText(CommonUtil.toTime(mS1ConfigArray[4], mS1ConfigArray[5]));
			}
		}
	}

	/**
	 * Rows show the at-home switch. From the display checks, protect 1 means at-home only, 2
	 * out-home only, 3 both and 0 neither, so a row is on for 1 or 3.
	 */
	private class AtHomeSensorListAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled row views keep their holder in the view tag, so the lookups run only when a
			// row is first inflated.
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.select_switch_on_off_item_layout, null);
				holder.textView = (TextView) convertView.findViewById(R.id.item_name);
				holder.btnSwitch = (ImageButton) convertView.findViewById(R.id.btn_switch);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.btnSwitch.setVisibility(View.VISIBLE);
			// Captured as final so the click listener below acts on this row's sensor; the
			// listener is set again on every bind because recycled views change rows.
			final S1SensorInfo mS1SensorInfo = getItem(position);

			try {
				holder.textView.setText(new String(mS1SensorInfo.getName(), "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// Shows on for protect entry 1 or sensor value 3, the two values that include at-home.
			if (mS1SensorProtectList.get(position).getAttr() == 1 || mS1SensorInfo.getProtect() == 3) {
				holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
			} else {
				holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
			}

			holder.btnSwitch.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					// Each branch flips only the at-home part: 3 goes to 2, 1 to 0, 2 to 3 and 0
					// to 1. For example, a sensor at 2, out-home only, becomes 3 and both switches
					// show on. The protect entry and the sensor value are written together so
					// display and save agree.
					if (mS1SensorInfo.getProtect() == 3) {
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
						mS1SensorProtectList.get(position).setAttr(2);
						mS1SensorInfo.setProtect(2);
					} else if (mS1SensorInfo.getProtect() == 1) {
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
						mS1SensorProtectList.get(position).setAttr(0);
						mS1SensorInfo.setProtect(0);
					} else if (mS1SensorInfo.getProtect() == 2) {
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
						mS1SensorProtectList.get(position).setAttr(3);
						mS1SensorInfo.setProtect(3);
					} else {
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
						mS1SensorProtectList.get(position).setAttr(1);
						mS1SensorInfo.setProtect(1);
					}

					// The out-home list shows the same sensor, so it redraws to reflect the new
					// combined value.
					mOutHomeSensorListAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView textView;
			ImageButton btnSwitch;
		}
	}

	/**
	 * Mirror of the at-home adapter for the out-home switch: a row is on for protect entry 2 or
	 * sensor value 3.
	 */
	private class OutHomeSensorListAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.select_switch_on_off_item_layout, null);
				holder.textView = (TextView) convertView.findViewById(R.id.item_name);
				holder.btnSwitch = (ImageButton) convertView.findViewById(R.id.btn_switch);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.btnSwitch.setVisibility(View.VISIBLE);
			final S1SensorInfo mS1SensorInfo = getItem(position);

			try {
				holder.textView.setText(new String(mS1SensorInfo.getName(), "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			if (mS1SensorProtectList.get(position).getAttr() == 2 || mS1SensorInfo.getProtect() == 3) {
				holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
			} else {
				holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
			}

			holder.btnSwitch.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					// Each branch flips only the out-home part: 3 goes to 1, 2 to 0, 1 to 3 and 0
					// to 2. For example, a sensor at 1, at-home only, becomes 3.
					if (mS1SensorInfo.getProtect() == 3) {
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
						mS1SensorProtectList.get(position).setAttr(1);
						mS1SensorInfo.setProtect(1);
					} else if (mS1SensorInfo.getProtect() == 2) {
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
						mS1SensorProtectList.get(position).setAttr(0);
						mS1SensorInfo.setProtect(0);
					} else if (mS1SensorInfo.getProtect() == 1) {
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
						mS1SensorProtectList.get(position).setAttr(3);
						mS1SensorInfo.setProtect(3);
					} else {
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
						mS1SensorProtectList.get(position).setAttr(2);
						mS1SensorInfo.setProtect(2);
					}

					// Redraws the at-home list so its row matches the shared value just changed
					// here.
					mAtHomeSensorListAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView textView;
			ImageButton btnSwitch;
		}
	}

	/**
	 * Sends the whole protection setup in one request off the UI thread, behind a progress dialog.
	 */
	private class SaveDataTask extends AsyncTask<Void, Void, SendDataResultInfo> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(S1SetAtHomeWarningActivity.this);
			myProgressDialog.setMessage(R.string.setting);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			// Delay minutes and seconds come from slots 4 and 5, the type from slot 0, and the map
			// is the protect list as the switches left it.
			S1SensorProtectMap s1SensorProtectMap = new S1SensorProtectMap();
			s1SensorProtectMap.setDelayMin(mS1ConfigArray[4]);
			s1SensorProtectMap.setDelaySec(mS1ConfigArray[5]);
			s1SensorProtectMap.setMap(mS1SensorProtectList);
			s1SensorProtectMap.setType(mS1ConfigArray[0]);

			// This sendData call returns its result directly, so it runs here on the background
			// thread and onPostExecute receives the result.
			return GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), mBlNetworkDataParse.s1SetQuerySensorPritectMap(s1SensorProtectMap), 2, 3, 2);
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			super.onPostExecute(resultData);
			myProgressDialog.dismiss();

			// Only success closes the screen; a device error code or a null result leaves it open
			// with a toast so the user can save again.
			if (resultData != null && resultData.resultCode == 0) {
				finish();
			} else if (resultData != null && resultData.resultCode != 0) {
				CommonUtil.toastShow(S1SetAtHomeWarningActivity.this, ErrCodeParseUtil.parser(S1SetAtHomeWarningActivity.this, resultData.resultCode));
			} else {
				CommonUtil.toastShow(S1SetAtHomeWarningActivity.this, R.string.err_network);
			}
		}
	}

}
