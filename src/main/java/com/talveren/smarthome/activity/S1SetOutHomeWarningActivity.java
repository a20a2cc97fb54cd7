/*
 * Edits an S1 device's away-from-home alarm: it reads the device's system config and sensor list
 * over the LAN, lets the user change the alarm delay and each sensor's protect value, and sends
 * everything back in one Save. The config array holds the delay in slots 4 and 5 and a type in
 * slot 0. The sensor list and a protect list built beside it share row positions, so the adapter
 * can edit both. Save sends nothing until a config has been received, and a successful save closes
 * the screen.
 */
package com.talveren.smarthome.activity;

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

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.udp.NewModuleNetUnit;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class S1SetOutHomeWarningActivity extends TitleActivity {

	/**
	 * Kept in step with slots 4 and 5 of mS1ConfigArray: initView sets it true when either slot is
	 * nonzero.
	 */
	private boolean isSetDelay;// 是否设置了延时
	private Button mBtnSetDelayTime;// 设置报警延时功能开关
	private RelativeLayout mSetDelayTimeLayout;// 设置延时界面布局
	private TextView mDelayTimeView;// 显示当前延时时间
	private ListView mSensorListView;// 传感器列表
	private SensorListAdapter mSensorListAdapter;// 传感器列表适配器
	private ArrayList<S1SensorInfo> mS1SensorInfoList = new ArrayList<S1SensorInfo>();// 传感器列表保存数据
	/**
	 * Built in the same order as mS1SensorInfoList, so a row's position indexes both lists. The
	 * adapter edits its entries, and SaveDataTask sends the whole list as the map.
	 */
	private ArrayList<S1SensorProtect> mS1SensorProtectList = new ArrayList<S1SensorProtect>();// 保护列表保存数据
	/**
	 * Starts as 32 zeros and is replaced whole by the parsed device config. Slot 0 is sent as the
	 * map type, and slots 4 and 5 hold the delay minutes and seconds.
	 */
	private int[] mS1ConfigArray = new int[32];//保存系统数组的数据
	private boolean mConfigLoaded;// whether the device config has been received
	private NewModuleNetUnit mNewModuleNetUnit;// 局域网控制模块
	private BLNetworkDataParse mBlNetworkDataParse;// 局域网指令封装解析模块
	private ManageDevice mDevice;
	private String[] mMinArray = { "5", "10", "15", "30", "60", "120" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_set_warning_layout);
		setBackVisible();
		setTitle(R.string.set_out_home_warning, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mNewModuleNetUnit = new NewModuleNetUnit();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mDevice = (ManageDevice) GreeApplaction.mControlDevice;
		findView();
		setListener();
		// Both queries are sent before the adapter exists. Their results come back through
		// callbacks and fill separate state: the config drives the delay views and the sensor list
		// drives the adapter.
		queryCautionConfigTask();
		mSensorListAdapter = new SensorListAdapter();
		mSensorListView.setAdapter(mSensorListAdapter);
		querySensorListInfo();
	}

	/**
	 * 初始化界面
	 */
	private void findView() {
		mBtnSetDelayTime = (Button) findViewById(R.id.btn_s1_warning_delay);
		mSetDelayTimeLayout = (RelativeLayout) findViewById(R.id.set_delay_time_layout);
		mDelayTimeView = (TextView) findViewById(R.id.delay_time_view);
		mSensorListView = (ListView) findViewById(R.id.out_home_sensor_list);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {

		mBtnSetDelayTime.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Turning the delay on seeds 5 minutes and 0 seconds, and turning it off zeroes
				// both slots. initView then re-derives the switch and text; for example, slots 5
				// and 0 give isSetDelay true and the text from CommonUnit.toTime(5, 0).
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
				initView();
				
			}
		});
		mSetDelayTimeLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The dialog opens at the current slots 4 and 5 and writes the chosen minutes and
				// seconds back. Choosing 0 and 0 turns the switch off at the next initView.
				BLTimerAlert.showMinAlert(S1SetOutHomeWarningActivity.this, mS1ConfigArray[4], mS1ConfigArray[5], new BLTimerAlert.OnMinAlertClick() {
					@Override
					public void onClick(int min, int second) {
						if (mS1ConfigArray != null) {
							mS1ConfigArray[4] = min;
							mS1ConfigArray[5] = second;
						}
						// Re-derives the switch and the delay text from slots 4 and 5.
						initView();
					}
				});
			}
		});
		setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Saving without a loaded config would send the zero defaults, so the user sees a
				// network error and the config query is sent again instead.
				if (!mConfigLoaded) {
					CommonUnit.toastShow(S1SetOutHomeWarningActivity.this, R.string.err_network);
					queryCautionConfigTask();
					return;
				}
				new SaveDataTask().execute();
			}
		});
	}

	/**
	 * 设置防区保护
	 */
	private void setProtect(final int position, long index, final int protect) {
		// Sends a command for a single sensor. On success, the protect value parsed from the reply
		// is written into both this screen's list and the device's cached list at the same
		// position, so both hold the device's answer rather than the requested value.
		mNewModuleNetUnit.sendData(mDevice, mBlNetworkDataParse.s1SetSensorProtect((int) index, protect), new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(S1SetOutHomeWarningActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null && resultData.resultCode == 0) {
					S1SensorProtect s1SensorProtect = mBlNetworkDataParse.s1ParseSensorProtect(resultData.data);
					if (s1SensorProtect != null) {
						mS1SensorInfoList.get(position).setProtect(s1SensorProtect.getAttr());
						mDevice.getS1SensorInfoList().get(position).setProtect(s1SensorProtect.getAttr());
					}

				} else if (resultData != null && resultData.resultCode != 0) {
					CommonUnit.toastShow(S1SetOutHomeWarningActivity.this, ErrCodeParseUnit.parser(S1SetOutHomeWarningActivity.this, resultData.resultCode));
				} else {
					CommonUnit.toastShow(S1SetOutHomeWarningActivity.this, R.string.err_network);
				}
			}
		});
	}

	/**
	 * 查询传感器列表
	 */
	private void querySensorListInfo() {
		mNewModuleNetUnit.sendData(mDevice, mBlNetworkDataParse.s1GetSensorList(), new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(S1SetOutHomeWarningActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData == null) {
					CommonUnit.toastShow(S1SetOutHomeWarningActivity.this, R.string.err_network);
				} else if (resultData.resultCode == 0) {
					// A null parse leaves the current list and adapter untouched.
					ArrayList<S1SensorInfo> list = mBlNetworkDataParse.s1ParseSensorList(resultData.data);
					if (list != null) {
						mS1SensorInfoList.clear();
						// 过滤掉产品ID为0x91和0x51的传感器
						for (S1SensorInfo s1SensorInfo : list) {
							if (s1SensorInfo.getProduct_id() != 0x91 && s1SensorInfo.getProduct_id() != 0x51) {
								mS1SensorInfoList.add(s1SensorInfo);
							}
						}

						// Each kept sensor gets a protect entry with its index and current protect
						// value, which gives mS1SensorProtectList the same order as the displayed
						// rows.
						for (S1SensorInfo s1SensorInfo : mS1SensorInfoList) {
							S1SensorProtect s1SensorProtect = new S1SensorProtect();
							s1SensorProtect.setIndex((int)s1SensorInfo.getIndex());
							s1SensorProtect.setAttr(s1SensorInfo.getProtect());
							mS1SensorProtectList.add(s1SensorProtect);
						}
						
						mSensorListAdapter.notifyDataSetChanged();
					}
				} else {
					CommonUnit.toastShow(S1SetOutHomeWarningActivity.this, ErrCodeParseUnit.parser(S1SetOutHomeWarningActivity.this, resultData.resultCode));
				}
			}
		});
	}

	/**
	 * 查询设备的系统配置
	 */
	private void queryCautionConfigTask() {
		mNewModuleNetUnit.sendData(mDevice, mBlNetworkDataParse.s1GetSystemConfig(), new AsyncTaskCallBack() {
			
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// A failed config query keeps the all-zero defaults, and Save is held until a config arrives.
				if (resultData != null && resultData.resultCode == 0) {
					// A null parse keeps the previous array and leaves mConfigLoaded false.
					// initView still refreshes the delay views from whatever array is held.
					int[] s1ConfigArray = mBlNetworkDataParse.s1parseSystemConfig(resultData.data);
					if(s1ConfigArray != null){
						mS1ConfigArray = s1ConfigArray;
						mConfigLoaded = true;
					}
					initView();
				} else if (resultData != null) {
					CommonUnit.toastShow(S1SetOutHomeWarningActivity.this, ErrCodeParseUnit.parser(S1SetOutHomeWarningActivity.this, resultData.resultCode));
				} else {
					CommonUnit.toastShow(S1SetOutHomeWarningActivity.this, R.string.err_network);
				}
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		if (mS1ConfigArray != null) {
			// Zero minutes and zero seconds is the only state read as delay off; for example, 0
			// minutes and 30 seconds still shows the switch on.
			if (mS1ConfigArray[4] == 0 && mS1ConfigArray[5] == 0) {
				isSetDelay = false;
				mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_off);
				mDelayTimeView.setText("");
			} else {
				isSetDelay = true;
				mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_on);
				mDelayTimeView.setText(CommonUnit.toTime(mS1ConfigArray[4], mS1ConfigArray[5]));
			}
		}
	}

	/**
	 * 防区保护列表适配器
	 */
	private class SensorListAdapter extends BaseAdapter {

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
			// Rows are recycled: a new row is inflated once and its views are cached in a
			// ViewHolder tag. Later calls reuse those views, so every bound value (visibility,
			// text, background, listener) is set again on each call.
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
				// Sensor names arrive as bytes and are decoded as UTF-8; if decoding throws, the
				// text is not set.
				holder.textView.setText(new String(mS1SensorInfo.getName(),"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Protect values 2 and 3 show as on and every other value shows as off.
			if (mS1SensorInfo.getProtect() == 2 || mS1SensorInfo.getProtect() == 3) {
				holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
			} else {
				holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
			}
			// The listener captures this row's sensor and position, so it is replaced on every
			// bind and never edits the sensor a recycled row showed before.
			holder.btnSwitch.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					// The toggle changes only local state: 3 goes to 1, 2 goes to 0, 1 goes to 3,
					// and any other value goes to 2. Nothing is sent until Save.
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
	 * 保存修改后的数据
	 */
	private class SaveDataTask extends AsyncTask<Void, Void, SendDataResultInfo> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(S1SetOutHomeWarningActivity.this);
			myProgressDialog.setMessage(R.string.setting);
			myProgressDialog.show();

		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {

			// Runs off the UI thread and reads the current state: the delay from slots 4 and 5,
			// the type from slot 0 and the whole protect list as the map.
			S1SensorProtectMap s1SensorProtectMap = new S1SensorProtectMap();
			s1SensorProtectMap.setDelayMin(mS1ConfigArray[4]);
			s1SensorProtectMap.setDelaySec(mS1ConfigArray[5]);
			s1SensorProtectMap.setMap(mS1SensorProtectList);
			s1SensorProtectMap.setType(mS1ConfigArray[0]);
			// The result goes to onPostExecute, where a null result is reported as a network
			// error.
			SendDataResultInfo mSendDataResultInfo = GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), mBlNetworkDataParse.s1SetQuerySensorPritectMap(s1SensorProtectMap), 2, 3, 2);
			return mSendDataResultInfo;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			super.onPostExecute(resultData);
			myProgressDialog.dismiss();
			// Only a zero result code closes the screen. Any failure keeps the edits on screen so
			// Save can be pressed again.
			if (resultData != null && resultData.resultCode == 0) {
				finish();
			} else if (resultData != null && resultData.resultCode != 0) {
				CommonUnit.toastShow(S1SetOutHomeWarningActivity.this, ErrCodeParseUnit.parser(S1SetOutHomeWarningActivity.this, resultData.resultCode));
			} else {
				CommonUnit.toastShow(S1SetOutHomeWarningActivity.this, R.string.err_network);
			}

		}
	}
}
