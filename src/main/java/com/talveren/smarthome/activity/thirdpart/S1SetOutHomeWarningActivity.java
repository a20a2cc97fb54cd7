/*
 * Lets the user edit an S1 hub's away-mode arming: an optional entry delay and which sensors are
 * armed. onCreate starts two device queries. The config reply fills mS1ConfigArray, sets
 * mConfigLoaded and refreshes the delay views through initView. The sensor-list reply fills
 * mS1SensorInfoList and a matching mS1SensorProtectList for the adapter. Delay and sensor edits
 * change only local state until Save, which is refused until a config has arrived; SaveDataTask
 * then sends the delay, type and protect list in one message and closes the screen on success.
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

/**
 * 设置外出布防
 */
public class S1SetOutHomeWarningActivity extends TitleActivity {
	/**
	 * Its background always mirrors isSetDelay: switch_on when a delay is set, switch_off when
	 * not.
	 */
	private Button mBtnSetDelayTime; //设置定时开关
	private ManageDeviceEntity mDevice;//当前设备
	private NewModuleNetUtil mNewModuleNetUnit;
	private BLNetworkDataParse mBlNetworkDataParse;
	/**
	 * Filled only by querySensorListInfo, which skips some product ids; the adapter reads rows
	 * from here by position.
	 */
	private ArrayList<S1SensorInfo> mS1SensorInfoList = new ArrayList<S1SensorInfo>(); //传感器列表
	/**
	 * Entries are added in the same order as mS1SensorInfoList, so a row's position also indexes
	 * its protect entry; this list is the sensor map sent on save.
	 */
	private ArrayList<S1SensorProtect> mS1SensorProtectList = new ArrayList<S1SensorProtect>();
	private SensorListAdapter mSensorListAdapter; //传感器适配器
	private ListView mSensorListView; //传感器
	private TextView mDelayTimeView; //设置延时时间
	private RelativeLayout mSetDelayTimeLayout; //设置延时时间布局
	/**
	 * Device config: index 0 is sent as the type on save, and indexes 4 and 5 hold the delay
	 * minutes and seconds. Until a config arrives it is 32 zeros, which initView shows as no
	 * delay.
	 */
	private int[] mS1ConfigArray = new int[32];
	/**
	 * Set only when a parsed config replaces mS1ConfigArray; Save checks it before sending
	 * anything.
	 */
	private boolean mConfigLoaded; // whether the device config has been received
	/**
	 * initView recomputes this from indexes 4 and 5, so it follows the array rather than its own
	 * history.
	 */
	private boolean isSetDelay; //是否设置延时时间
	private String[] mMinArray = {"5", "10", "15", "30", "60", "120"};


	// ---------------------------------init start---------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_set_warning_layout);
		setBackVisible();
		setTitle(R.string.set_out_home_warning, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mNewModuleNetUnit 		= new NewModuleNetUtil();
		mBlNetworkDataParse 	= BLNetworkDataParse.getInstance();
		// The device comes from application-wide state, and every request on this screen is
		// addressed to it.
		mDevice 			= (ManageDeviceEntity) GreeApplaction.mControlDevice;

		findView();
		setListener();
		// The config reply only touches views found above, so it does not need the adapter created
		// below.
		queryCautionConfigTask();
		mSensorListAdapter = new SensorListAdapter();
		mSensorListView.setAdapter(mSensorListAdapter);
		// The adapter must exist before this call, because the reply calls notifyDataSetChanged on
		// it.
		querySensorListInfo();
	}


	private void findView() {
		mBtnSetDelayTime 		= (Button) findViewById(R.id.btn_s1_warning_delay);
		mSetDelayTimeLayout 	= (RelativeLayout) findViewById(R.id.set_delay_time_layout);
		mDelayTimeView 			= (TextView) findViewById(R.id.delay_time_view);
		mSensorListView			= (ListView) findViewById(R.id.out_home_sensor_list);
	}

	private void setListener() {
		mBtnSetDelayTime.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Turning the delay off zeroes both indexes, so initView sees 0:00 and shows no
				// delay text.
				if (isSetDelay) {
					isSetDelay = false;
					if (mS1ConfigArray != null) {
						mS1ConfigArray[4] = 0;
						mS1ConfigArray[5] = 0;
					}
					mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_off);
					///设置不带延时
				} else {
					isSetDelay = true;
					if (mS1ConfigArray != null) {
						// Turning it on sets a default of 5 minutes 0 seconds, which initView then
						// shows as the delay text.
						mS1ConfigArray[4] = 5;
						mS1ConfigArray[5] = 0;
					}
					mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_on);
					//设置带延时
				}
				initView();
			}
		});

		mSetDelayTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The picker opens on the current minutes and seconds; initView then sets the
				// switch and the text from the choice.
				BLTimerAlert.showMinAlert(S1SetOutHomeWarningActivity.this, mS1ConfigArray[4], mS1ConfigArray[5], new BLTimerAlert.OnMinAlertClick() {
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

		// Save sends the whole configuration in one message.
		setRightButtonOnClick(R.string.save, R.color.black, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Without a loaded config the array still holds zeros, and saving would send type
				// 0 and no delay. Instead the error is shown and the query is retried.
				if (!mConfigLoaded) {
					CommonUtil.toastShow(S1SetOutHomeWarningActivity.this, R.string.err_network);
					queryCautionConfigTask();
					return;
				}
				new SaveDataTask().execute();
			}
		});
	}



	/**
	 * Shows a progress dialog, sends the away-mode map from a background thread, and finishes the
	 * screen only on a zero result code.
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
			// The delay and type come from the config array, and the per-sensor attrs come from
			// the protect list edited in the adapter.
			S1SensorProtectMap s1SensorProtectMap = new S1SensorProtectMap();
			s1SensorProtectMap.setDelayMin(mS1ConfigArray[4]);
			s1SensorProtectMap.setDelaySec(mS1ConfigArray[5]);
			s1SensorProtectMap.setMap(mS1SensorProtectList);
			s1SensorProtectMap.setType(mS1ConfigArray[0]);
			return GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), mBlNetworkDataParse.s1SetQuerySensorPritectMap(s1SensorProtectMap), 2, 3, 2);
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			super.onPostExecute(resultData);
			myProgressDialog.dismiss();
			// The dialog is dismissed first in every case. A nonzero code becomes a parsed error
			// message, and a null result means no reply.
			if (resultData != null && resultData.resultCode == 0) {
				finish();
			} else if (resultData != null && resultData.resultCode != 0){
				CommonUtil.toastShow(S1SetOutHomeWarningActivity.this, ErrCodeParseUtil.parser(S1SetOutHomeWarningActivity.this, resultData.resultCode));
			} else {
				CommonUtil.toastShow(S1SetOutHomeWarningActivity.this, R.string.err_network);
			}
		}
	}

	/**
	 * Sends one sensor's protect value at once. On success it parses the returned protect and
	 * writes its attr into both the local list and the device's own sensor list at position, so
	 * that position must index both lists the same way.
	 */
	private void setProtect(final int position, long index, final int protect) {
		mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mDevice,mBlNetworkDataParse.s1SetSensorProtect((int)index, protect), new AsyncTaskCallBack() {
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
					CommonUtil.toastShow(S1SetOutHomeWarningActivity.this, ErrCodeParseUtil.parser(S1SetOutHomeWarningActivity.this, resultData.resultCode));
				} else {
					CommonUtil.toastShow(S1SetOutHomeWarningActivity.this, R.string.err_network);
				}
			}
		});
	}

	/**
	 * 查询传感器列表
	 */
	private void querySensorListInfo() {
		mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mDevice,mBlNetworkDataParse.s1GetSensorList(), new AsyncTaskCallBack() {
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
				if (resultData == null) { //网络异常
					CommonUtil.toastShow(S1SetOutHomeWarningActivity.this, R.string.err_network);
					return;
				} else if (resultData.resultCode == 0) {
					// On a null parse the list and adapter are left as they were.
					ArrayList<S1SensorInfo> list = mBlNetworkDataParse.s1ParseSensorList(resultData.data);
					if (list != null) {
						mS1SensorInfoList.clear();
						for (S1SensorInfo item : list) {
							// Sensors with product id 0x91 or 0x51 are left out, so they never
							// appear as rows and never go into the save payload.
							if (item.getProduct_id() != 0x91 && item.getProduct_id() != 0x51) {
								mS1SensorInfoList.add(item);
							}
						}
						// One protect entry is made per kept sensor, copying its index and current
						// protect value, which keeps both lists aligned by position.
						for (S1SensorInfo s1SensorInfo : mS1SensorInfoList) {
							S1SensorProtect s1SensorProtect = new S1SensorProtect();
							s1SensorProtect.setIndex((int) s1SensorInfo.getIndex());
							s1SensorProtect.setAttr(s1SensorInfo.getProtect());
							mS1SensorProtectList.add(s1SensorProtect);
						}
						mSensorListAdapter.notifyDataSetChanged();
					}
				} else {
					CommonUtil.toastShow(S1SetOutHomeWarningActivity.this, ErrCodeParseUtil.parser(S1SetOutHomeWarningActivity.this, resultData.resultCode));
					return;
				}
			}
		});
	}

	/**
	 * 查询系统配置
	 */
	private void queryCautionConfigTask() {
		mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mDevice,mBlNetworkDataParse.s1GetSystemConfig(), new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// On a null or failed result the array keeps its zeros and Save is held until a
				// config arrives.
				if (resultData != null && resultData.resultCode == 0) {
					// If parsing returns null, the previous array and mConfigLoaded stay
					// unchanged, but initView still runs on them.
					int[] s1ConfigArray = mBlNetworkDataParse.s1parseSystemConfig(resultData.data);
					if (s1ConfigArray != null) {
						mS1ConfigArray = s1ConfigArray;
						mConfigLoaded = true;
					}
					initView();
				} else if (resultData != null) {
					CommonUtil.toastShow(S1SetOutHomeWarningActivity.this, ErrCodeParseUtil.parser(S1SetOutHomeWarningActivity.this, resultData.resultCode));
				} else {
					CommonUtil.toastShow(S1SetOutHomeWarningActivity.this, R.string.err_network);
				}
			}
		});
	}


	/**
	 * The delay counts as on when either minutes or seconds is nonzero. For example, 0 minutes 30
	 * seconds turns the switch on and sets the text to CommonUtil.toTime(0, 30). If both are zero,
	 * the text is cleared.
	 */
	private void initView() {
		if (mS1ConfigArray != null) {
			if (mS1ConfigArray[4] == 0 && mS1ConfigArray[5] == 0 ) {
				isSetDelay = false;
				mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_off);
				//设置不带延时
				mDelayTimeView.setText("");
			} else {
				isSetDelay = true;
				mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_on);
				//设置带延时
				mDelayTimeView.setText(CommonUtil.toTime(mS1ConfigArray[4], mS1ConfigArray[5]));
			}
		}
	}






	/**
	 * Shows one row per sensor in mS1SensorInfoList, each with a name and an arming switch; the
	 * item id is simply the position.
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
			ViewHolder viewHolder;
			// Rows are recycled through a ViewHolder kept in the view's tag, so every field is set
			// again on each call.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.select_switch_on_off_item_layout, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.btnSwitch = (ImageButton) convertView.findViewById(R.id.btn_switch);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.btnSwitch.setVisibility(View.VISIBLE);
			final S1SensorInfo mS1SensorInfo = getItem(position);
			try {
				// The sensor name is stored as bytes and decoded as UTF-8 for display.
				viewHolder.textView.setText(new String(mS1SensorInfo.getName(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Protect values 2 and 3 show as armed; 0, 1 and any other value show as off.
			if (mS1SensorInfo.getProtect() == 2 || mS1SensorInfo.getProtect() == 3) {
				viewHolder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
			} else {
				viewHolder.btnSwitch.setBackgroundResource(R.drawable.switch_off);

			}

			// The final copy lets the click listener below change this row's switch.
			final ViewHolder holder =viewHolder;
			// A new listener is set each time the row is bound, so a recycled view always acts on
			// the sensor it currently shows.
			viewHolder.btnSwitch.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					// Each tap changes only local state, sent on save: 3 goes to 1, 2 goes to 0, 1
					// goes to 3, and anything else goes to 2. Both lists are updated together.
					if( mS1SensorInfo.getProtect() == 3) {  //伴随（居家）
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
						mS1SensorProtectList.get(position).setAttr(1);
						mS1SensorInfo.setProtect(1);
					} else if( mS1SensorInfo.getProtect() == 2) {  //打开布防（外出）
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
						mS1SensorProtectList.get(position).setAttr(0);
						mS1SensorInfo.setProtect(0);
					} else if( mS1SensorInfo.getProtect() == 1) {  //打开伴随（居家）布防
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
						mS1SensorProtectList.get(position).setAttr(3);
						mS1SensorInfo.setProtect(3);
					} else { //关闭布防
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
						mS1SensorProtectList.get(position).setAttr(2);
						mS1SensorInfo.setProtect(2);
					}

				}
			});
			return convertView;
		}

		/**
		 * Holds the row's switch and name views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageButton btnSwitch;
			TextView textView;
		}
	}
}
