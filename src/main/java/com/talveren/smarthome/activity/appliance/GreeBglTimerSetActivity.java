/*
 * Edits one scheduled timer for the currently selected device: the user picks an hour and minute
 * on wheels, on or off, a target temperature, repeat days and a name, and saving sends the timer
 * to the device over the network. onCreate takes the device from the application and fills the
 * editing state from the intent, either as a new timer or as a copy of an existing one. It then
 * builds the views and starts a background query of the device clock, offering to sync it with the
 * phone when the two differ by more than three minutes. The fields mSwitchState, temp, mWeeks and
 * mGreeTimerInfo are shared by the click handlers, by initView, which redraws the screen from
 * them, and by SaveTimerTask, which packs them into the request. When the presenter's static
 * ifToast flag is set, saving first asks for confirmation and switches two device settings off
 * before sending the timer.
 */
package com.talveren.smarthome.activity.appliance;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.protocol.util.PackUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.EditNameActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeBGLFeildInfoEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeSetTimerInfoParamEntity;
import com.talveren.smarthome.entity.GreeTimerCommadInfoEntity;
import com.talveren.smarthome.entity.GreeTimerResultEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.presenter.ac.GreeBglTimerPresenter;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.WheelView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * 定时设置保存
 * 
 */
public class GreeBglTimerSetActivity extends TitleActivity {
	
	/**
	 * Temperature range handed to the temperature picker; onResume sets it to 30–60 when PrvHeat
	 * is enabled and to 30–80 otherwise.
	 */
	private int MIN_TEMP;
	private int MAX_TEMP;
	
	private TextView mTimerNameView;
	private WheelView mHourWheelView;
	private WheelView mMinWheelView;
	private Button mTypeOffButton;
	private Button mTypeOnButton;
	private Button mWeek1Button;
	private Button mWeek2Button;
	private Button mWeek3Button;
	private Button mWeek4Button;
	private Button mWeek5Button;
	private Button mWeek6Button;
	private Button mWeek7Button;
	
	private TextView mSetTemp;
	private LinearLayout heatingLayout;
	
	/**
	 * Target temperature for the timer's command. initView treats 0 as unset and shows 30 instead.
	 */
	private int temp;
	
	private View closeView;
	
	/**
	 * Hour and minute copied from mGreeTimerInfo by initTimer; they only position the wheels, and
	 * the saved values are read back from the wheels.
	 */
	public int mHour;
	public int mMin;
	public GreeSetTimerInfoParamEntity mGreeTimerInfo;
	/**
	 * One flag per repeat day, 1 for selected. Index 0 drives the seventh week button and indexes
	 * 1 to 6 drive the first to sixth buttons. initTimer replaces this array with the timer
	 * entity's own week array.
	 */
	public int[] mWeeks = new int[7];// 重复变量
	/**
	 * Timers already on the device, passed in with the intent; getTimerId picks an id that none of
	 * them uses.
	 */
	private ArrayList<GreeDomestiTimerInfoEntity> mAllTimerList = new ArrayList<GreeDomestiTimerInfoEntity>();
	/**
	 * 0 means the timer switches the device off, 1 means on. This value goes into the command as
	 * the Pow value.
	 */
	private int mSwitchState;// 开关状态
	
	/**
	 * Both the temperature picker and the name editor are started with request code 200.
	 * onActivityResult tells them apart by result code: 1 from the temperature picker, RESULT_OK
	 * from the name editor.
	 */
	private int RESULT_TEMP = 200;
	private int RESULT_CODE = 1;
	
	private GreeBGLFeildInfoEntity greeBGLFeildInfo;
	
	private IUnitModel unitModel;
	/**
	 * Set when the user confirms the save alert, which sends SaveTimerTask down its two-request
	 * path. Nothing in this class sets it back to false.
	 */
	private boolean twiceCommand;
	
	private ManageDeviceEntity manageDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_bgl_timer_set_layout);
		setBackVisible();
		// The device has to be loaded first, because initTimer reads its current temperature as
		// the default for a new timer.
		manageDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;
		greeBGLFeildInfo = manageDevice.getGreeBGLFeildInfoEntity();
		setTitle(R.string.reservation_edit);// 预约编辑
		// initTimer fills the state that initView and initItemWeelView draw, and the wheels get
		// their adapters in initWeelView before initItemWeelView selects an item.
		initTimer();
		setupView();
		setListener();
		initWeelView();
		initView();
		initNameView();
		initItemWeelView();
		GreeBglTimerPresenter.ifToast = getIntent().getBooleanExtra("ifToast", false);
		unitModel = new UnitModelImpl(this);
		// Runs in the background and, when the reply arrives, may show a prompt to sync the device
		// clock with the phone.
		new QueryDeviceTimerTask().execute();
	}

	private void initNameView() {
		try {
			// The stored name is the encoded form that setRightAcTimer builds with
			// CommonUtil.parseData; it is turned back into bytes and decoded as UTF-8 to show it.
			if(mGreeTimerInfo.getName() != null)
				mTimerNameView.setText(new String(CommonUtil.parseStringToByte(mGreeTimerInfo.getName()), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (greeBGLFeildInfo.getPrvHeat() == GreeBGLFeildInfoEntity.ENABLE) {
			MAX_TEMP = 60;
			MIN_TEMP = 30;
		} else {
			MAX_TEMP = 80;
			MIN_TEMP = 30;
		}
	}
	
	private void setupView() {
		// Layout
		mTimerNameView = (TextView) findViewById(R.id.timer_name);
		heatingLayout = (LinearLayout)findViewById(R.id.selected_device_layout);
		mSetTemp = (TextView)findViewById(R.id.set_temp);
		closeView = findViewById(R.id.close_float_view);
		// wheel view
		mHourWheelView = (WheelView) this.findViewById(R.id.wheel_hour);
		mMinWheelView = (WheelView) this.findViewById(R.id.wheel_min);
		// button
		mTypeOffButton = (Button) this.findViewById(R.id.type_off);
		mTypeOnButton = (Button) this.findViewById(R.id.type_on);
		mWeek1Button = (Button) this.findViewById(R.id.week_one);
		mWeek2Button = (Button) this.findViewById(R.id.week_two);
		mWeek3Button = (Button) this.findViewById(R.id.week_three);
		mWeek4Button = (Button) this.findViewById(R.id.week_four);
		mWeek5Button = (Button) this.findViewById(R.id.week_five);
		mWeek6Button = (Button) this.findViewById(R.id.week_six);
		mWeek7Button = (Button) this.findViewById(R.id.week_seven);
	}
	
	private void initWeelView() {
		// 设置时间滚轮
		mHourWheelView.setCyclic(true);
		mMinWheelView.setCyclic(true);

		mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mMinWheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

		mHourWheelView.setVisibleItems(3);
		mMinWheelView.setVisibleItems(3);
	}

	private void initItemWeelView() {
		mHourWheelView.setCurrentItem(mHour);
		mMinWheelView.setCurrentItem(mMin);
	}
	
	public void initView() {
		// Redraws every toggle from the shared state, so each click handler just changes a field
		// and calls this method. With the switch off, the temperature is not editable and
		// closeView is shown.
		if(mSwitchState == 0) {
			mTypeOffButton.setBackgroundResource(R.drawable.btn_press);
			mTypeOnButton.setBackgroundResource(R.drawable.btn_normal);
			mTypeOffButton.setTextColor(getResources().getColor(R.color.white));
			mTypeOnButton.setTextColor(getResources().getColor(R.color.eair_text_black));
			closeView.setVisibility(View.VISIBLE);
		} else {
			mTypeOffButton.setBackgroundResource(R.drawable.btn_normal);
			mTypeOnButton.setBackgroundResource(R.drawable.btn_press);
			mTypeOffButton.setTextColor(getResources().getColor(R.color.eair_text_black));
			mTypeOnButton.setTextColor(getResources().getColor(R.color.white));
			closeView.setVisibility(View.GONE);
		}
		if(temp == 0) {
			temp = 30;
		}
		mSetTemp.setText(temp + "℃");
		// mWeeks[0] maps to mWeek7Button and mWeeks[1..6] map to mWeek1Button..mWeek6Button, the
		// same mapping the click handlers use.
		if (mWeeks[0] == 1) {
			mWeek7Button.setBackgroundResource(R.drawable.btn_press);
			mWeek7Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek7Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek7Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if (mWeeks[1] == 1) {
			mWeek1Button.setBackgroundResource(R.drawable.btn_press);
			mWeek1Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek1Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek1Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if (mWeeks[2] == 1) {
			mWeek2Button.setBackgroundResource(R.drawable.btn_press);
			mWeek2Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek2Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek2Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if (mWeeks[3] == 1) {
			mWeek3Button.setBackgroundResource(R.drawable.btn_press);
			mWeek3Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek3Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek3Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if (mWeeks[4] == 1) {
			mWeek4Button.setBackgroundResource(R.drawable.btn_press);
			mWeek4Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek4Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek4Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}

		if (mWeeks[5] == 1) {
			mWeek5Button.setBackgroundResource(R.drawable.btn_press);
			mWeek5Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek5Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek5Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if (mWeeks[6] == 1) {
			mWeek6Button.setBackgroundResource(R.drawable.btn_press);
			mWeek6Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek6Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek6Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_TEMP) {
			if (resultCode == RESULT_CODE) {
				// Falls back to 30 if the picker returns no setTemp extra.
				temp = data.getIntExtra("setTemp", 30);
				mSetTemp.setText(temp + "℃");
			} else if(resultCode == RESULT_OK) {
				String name = data.getStringExtra("INTENT_NAME");
				mTimerNameView.setText(name);
			}
		}
	}

	public void setListener() {
		mReturnButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				back();
			}
		});
		
		//温度设置
		mSetTemp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The temperature picker opens only for a switch-on timer, since an off timer's
				// temperature has no visible effect here.
				if(mSwitchState != 0) {
					Intent intent = new Intent();
					intent.putExtra("minTemp", MIN_TEMP);
					intent.putExtra("maxTemp", MAX_TEMP);
					intent.putExtra("setTemp", temp);
					// The picker is opened in its CONSTANT mode, with the bounds from onResume and
					// the current temp as its start value.
					intent.putExtra("mode", GreeBGLFeildInfoEntity.CONSTANT);
					intent.setClass(GreeBglTimerSetActivity.this, GreeBglTempSetActivity.class);
					startActivityForResult(intent, RESULT_TEMP);
				}
			}
		});
		
		//编辑名字
		mTimerNameView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GreeBglTimerSetActivity.this, EditNameActivity.class);
				intent.putExtra("INTENT_NAME", mTimerNameView.getText().toString());
				// Uses the same request code as the temperature picker; see RESULT_TEMP for how
				// the replies are told apart.
				startActivityForResult(intent, RESULT_TEMP);
			}
		});

		mTypeOffButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mSwitchState = 0;	//关机
				initView();
			}
		});

		mTypeOnButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mSwitchState = 1;	//开机
				initView();
			}
		});

		// 根据一周设置重复天数
		mWeek7Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Toggles between 1 and 0; any value other than 1 becomes 1.
				mWeeks[0] = mWeeks[0] == 1 ? 0 : 1;
				initView();
			}
		});
		mWeek1Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mWeeks[1] = mWeeks[1] == 1 ? 0 : 1;
				initView();
			}
		});
		mWeek2Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mWeeks[2] = mWeeks[2] == 1 ? 0 : 1;
				initView();
			}
		});
		mWeek3Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mWeeks[3] = mWeeks[3] == 1 ? 0 : 1;
				initView();
			}
		});
		mWeek4Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mWeeks[4] = mWeeks[4] == 1 ? 0 : 1;
				initView();
			}
		});
		mWeek5Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mWeeks[5] = mWeeks[5] == 1 ? 0 : 1;
				initView();
			}
		});
		mWeek6Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mWeeks[6] = mWeeks[6] == 1 ? 0 : 1;
				initView();
			}
		});

		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				String name = mTimerNameView.getText().toString();
				setRightAcTimer(name);
			}
		});
	}

	/**
	 * 保存事件
	 * 
	 * @param name
	 */
	public void setRightAcTimer(String name) {
		// Checks the name in two steps: it must not be empty, and its UTF-8 byte count must not
		// exceed CommonUtil.getAcTimerNameLen(name). Multi-byte characters therefore count more
		// than once toward the limit.
		if (TextUtils.isEmpty(name)) {
			CommonUtil.toastShow(this, R.string.input_name);
		} else {
				byte[] namrBytes;
				try {
					namrBytes = name.getBytes("utf-8");
					if (namrBytes.length > CommonUtil.getAcTimerNameLen(name)) {
						CommonUtil.toastShow(this, R.string.name_lenght_too_much);
					} else {
						final String nameString = CommonUtil.parseData(namrBytes);
						// While the presenter flag is set, the user must confirm an alert first;
						// only button 0 goes on, with twiceCommand set. Any other choice sends
						// nothing.
						if(GreeBglTimerPresenter.ifToast) {
							BLAlert.showAlert(this,
									R.string.alert,
									R.string.timer_alert_notice,
									R.string.yes,
									R.string.cancel,new BLAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									if (whichButton == 0) {
										twiceCommand = true; 	//定时设置二次确认
										new SaveTimerTask(GreeBglTimerSetActivity.this).execute(nameString);
									}
								}
							});
						} else {
							new SaveTimerTask(this).execute(nameString);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Returns the lowest id from 0 to 9 that no existing timer uses. For example, ids {0, 1, 3}
	 * give 2. If all ten ids are taken, it returns 0.
	 */
	private int getTimerId() {
		for (int i = 0; i < 10; i++) {
			boolean idEd = false;
			for (GreeDomestiTimerInfoEntity greeTimerInfo : mAllTimerList) {
				if (i == greeTimerInfo.getId()) {
					idEd = true;
					break;
				}
			}
			if (!idEd) {
				return i;
			}
		}
		return 0;
	}

	public void initTimer() {
		mAllTimerList = (ArrayList<GreeDomestiTimerInfoEntity>)getIntent().getSerializableExtra("INTENT_LIST");
		GreeDomestiTimerInfoEntity greeTimerInfo = (GreeDomestiTimerInfoEntity)getIntent().getSerializableExtra("INTENT_ACTION");
		// No INTENT_ACTION extra means a new timer: it starts at the phone's current hour and
		// minute, switched on, at the device's current temperature, with T set to setT. An
		// existing timer is copied field by field and sent with T set to updateT.
		if (greeTimerInfo == null) {
			mGreeTimerInfo = new GreeSetTimerInfoParamEntity();
			mGreeTimerInfo.setHr(CommonUtil.getPhoneHour());// 小时
			mGreeTimerInfo.setMin(CommonUtil.getPhoneMin());// 分钟
			mGreeTimerInfo.setEnable(0);// 有效性
			mGreeTimerInfo.setId(getTimerId());// ID
			// 默认开机
			mSwitchState = 1;
			temp = greeBGLFeildInfo.getWsetTmpC();
			mGreeTimerInfo.setT("setT");//T命令
		} else {
			mGreeTimerInfo = new GreeSetTimerInfoParamEntity();
			mGreeTimerInfo.setId(greeTimerInfo.getId());
			mGreeTimerInfo.setHr(greeTimerInfo.getHr());
			mGreeTimerInfo.setMin(greeTimerInfo.getMin());
			mGreeTimerInfo.setSec(greeTimerInfo.getSec());
			mGreeTimerInfo.setEnable(greeTimerInfo.getEnable());
			mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
			mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
			mGreeTimerInfo.setName(greeTimerInfo.getName());
			mGreeTimerInfo.setT("updateT");//T命令
			try {
				// Reads the first command's P list as [switch, temperature], the same order
				// SaveTimerTask writes. If parsing fails, the defaults stay: switch 0, and temp 0,
				// which initView shows as 30.
				mSwitchState = Integer.parseInt(String.valueOf(((GreeTimerCommadInfoEntity) greeTimerInfo.getCmd().get(0)).getP().get(0)));//开关状态
				temp = Integer.parseInt(String.valueOf(((GreeTimerCommadInfoEntity) greeTimerInfo.getCmd().get(0)).getP().get(1)));	//温度
			} catch (Exception e) {}
		}
		mHour = mGreeTimerInfo.getHr();
		mMin = mGreeTimerInfo.getMin();
		mWeeks = mGreeTimerInfo.getWeek();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 设置Wheel参数
	 * 
	 * @param viewId
	 * @return
	 */
	public int getWheelValue(int viewId) {
		int currentItem = 0;
		switch (viewId) {
		case R.id.wheel_hour:
			currentItem = mHourWheelView.getCurrentItem();
			break;
		case R.id.wheel_min:
			currentItem = mMinWheelView.getCurrentItem();
			break;
		default:
			break;
		}
		return currentItem;
	}
	
	/**
	 * 将设备时间同步为手机时间
	 */
	public void setPhoneTime() {
		// The phone's local time is formatted in the default time zone and sent as the device's
		// deviceTime value, with a progress text while the request runs. On failure, nothing is
		// shown.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		String phoneTime = df.format(new Date(System.currentTimeMillis())); // 当前系统时间
		DeviceControlParamEntity<String> param = new DeviceControlParamEntity<String>();
		param.setSub(manageDevice.getMac());
		param.getOpt().add(GreeAcFieldInfoEntity.deviceTime);
		param.getP().add(phoneTime);
		GreeNewProtocolPackControlUtil controlUnit = new GreeNewProtocolPackControlUtil(this);
		controlUnit.accesserDialog(manageDevice, getString(R.string.synchroing), param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
			@Override
			public <T> void success(T t) {
				CommonUtil.toastShow(GreeBglTimerSetActivity.this, R.string.synchro_success);
			}
			
			@Override
			public void fail() {
				
			}
		});
	}
	
	public class QueryDeviceTimerTask extends AsyncTask<Void, Void, PackInfoResultEntity> {
		@Override
		protected PackInfoResultEntity doInBackground(Void... params) {
			LogUtil.e("pm", "很慢吗？？？");
			QueryDeviceStateParamEntity param = new QueryDeviceStateParamEntity();
			param.setMac(manageDevice.getMac());
			param.getCols().add(GreeAcFieldInfoEntity.deviceTime);
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(param), manageDevice.getPublicKey());
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(manageDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			return GreeApplaction.mGreeNetWorkUtil.sendData(
					manageDevice.getMac(), manageDevice.getSvr(), packInfoParam,
					PackInfoResultEntity.class);
		}
		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			LogUtil.e("pm", "回来了");
			try {
				// The reply can arrive after the user has left the screen, so no alert is shown on
				// a finishing activity.
				if (isFinishing()) return;
				if (result != null && !TextUtils.isEmpty(result.getPack())) {
					if (result.getPack() != null) {
						String data;
						if (result.getI() == 0) {
							data = DecryptUtil.Decrypt(result.getPack(), manageDevice.getPublicKey());
						} else {
							data = DecryptUtil.Decrypt(result.getPack(), "REMOTE_PACK_KEY_PLACEHOLDER");
						}
						if (data != null) {
							QueryDeviceStateResultEntity<String> stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
							if (stateResult != null) {
								String time = stateResult.getDat().get(0);
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //设置日期格式
								Date sd;
								sd = df.parse(time);
								// The alert appears only when the clocks differ by more than
								// 180000 ms in either direction. For example, device 10:00:00
								// against phone 10:04:00 gives 240000 and prompts a sync, while a
								// 2-minute gap does not.
								long diffTime = Math.abs(sd.getTime() - System.currentTimeMillis());
								if (diffTime > 1000 * 60 * 3) {
									BLAlert.showAlert(GreeBglTimerSetActivity.this, getString(R.string.hint), getString(R.string.device_time_diff_hint, time), getString(R.string.synchro), getString(R.string.not_synchro), new BLAlert.OnAlertSelectId() {
										@Override
										public void onClick(int whichButton) {
											if (whichButton == 0) {
												//同步时间
												setPhoneTime();
											}
										}
									});
								}
								
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Sends the edited timer in the background while a progress dialog shows. The result is
	 * decrypted in onPostExecute, which reports success and closes the screen or shows the
	 * device's error code.
	 */
	class SaveTimerTask extends AsyncTask<String, Void, PackInfoResultEntity> {
		private Context context;
		MyProgressDialog myProgressDialog;

		public SaveTimerTask(Context context) {
			this.context = context;
			myProgressDialog = MyProgressDialog.createDialog(context);
			myProgressDialog.setMessage(R.string.saving);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog.show(); 
			// The wheels are read here, on the UI thread, before doInBackground packs
			// mGreeTimerInfo. Wheel indexes equal hour and minute values because both ranges start
			// at 0.
			mGreeTimerInfo.setHr(mHourWheelView.getCurrentItem());
			mGreeTimerInfo.setMin(mMinWheelView.getCurrentItem());
		}
		
		@Override
		protected PackInfoResultEntity doInBackground(String... params) {
			PackInfoResultEntity entity = null;
			try {
				// In the confirmed path, Wout and SvSt are first set to UNABLE on the device. The
				// timer is sent only if that reply decrypts to non-empty text; otherwise this
				// method returns null and onPostExecute reports a network error.
				if(twiceCommand) {
					DeviceControlParamEntity param = new DeviceControlParamEntity();
					param.setSub(manageDevice.getMac());
					param.getOpt().add("Wout");
					param.getP().add(GreeBGLFeildInfoEntity.UNABLE);
					param.getOpt().add("SvSt");
					param.getP().add(GreeBGLFeildInfoEntity.UNABLE);
					
					String pack = DecryptUtil.Encrypt(JSON.toJSONString(param), manageDevice.getPublicKey());
					PackInfoParamEntity packInfoParam = PackUtil.pack(GreeApplaction.mUserInfoUnit, manageDevice, pack);
					PackInfoResultEntity resultPack = GreeApplaction.mGreeNetWorkUtil.sendData(manageDevice.getMac(), manageDevice.getSvr(), packInfoParam,
							PackInfoResultEntity.class);
					if(resultPack.getPack() != null) {
						String rowResult;
						if (resultPack.getI() == 0) {
							rowResult = DecryptUtil.Decrypt(resultPack.getPack(), manageDevice.getPublicKey());
						} else {
							rowResult = DecryptUtil.Decrypt(resultPack.getPack(), "REMOTE_PACK_KEY_PLACEHOLDER");
						}
						if (!TextUtils.isEmpty(rowResult)) {
							// Mirrors the new device state locally and clears the presenter flag,
							// so later saves skip the confirmation alert.
							greeBGLFeildInfo.setSvSt(GreeBGLFeildInfoEntity.UNABLE);
							greeBGLFeildInfo.setWout(GreeBGLFeildInfoEntity.UNABLE);
							GreeBglTimerPresenter.ifToast = false;
							//设置T参数范围内的值
							GreeTimerCommadInfoEntity<Integer> commadInfo = new GreeTimerCommadInfoEntity<Integer>();
							commadInfo.getMac().add(manageDevice.getMac());
							commadInfo.getOpt().add(GreeAcFieldInfoEntity.Pow);
							commadInfo.getP().add(mSwitchState);
							commadInfo.getOpt().add("WsetTmpC");
							commadInfo.getP().add(temp);
							
							// Clearing first means the timer always holds exactly one command,
							// [Pow, WsetTmpC], in the order initTimer reads it back.
							mGreeTimerInfo.getCmd().clear();
							mGreeTimerInfo.getCmd().add(commadInfo);
							
							mGreeTimerInfo.setWeek(mWeeks);
							mGreeTimerInfo.setName(params[0]);
							// The offset is taken at the current time and cut to whole hours by
							// integer division. For example, 28800000 ms gives 8, while 19800000
							// ms gives 5.
							mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis())
									/ (1000 * 60 * 60));
							// The enable field is sent as 0 on every save, for both new and
							// updated timers.
							mGreeTimerInfo.setEnable(0);
							
							String pack2 = DecryptUtil.Encrypt(
									JSON.toJSONString(mGreeTimerInfo), manageDevice.getPublicKey());
							LogUtil.e("pm", "set time json:" + JSON.toJSONString(mGreeTimerInfo));
							PackInfoParamEntity packInfoParam2 = new PackInfoParamEntity();
							packInfoParam2.setPack(pack2);
							packInfoParam2.setI(0);
							packInfoParam2.setTcid(manageDevice.getCid());
							packInfoParam2.setUid(GreeApplaction.mUserInfoUnit.getUserId());
							packInfoParam2.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
							return GreeApplaction.mGreeNetWorkUtil.sendData(
									manageDevice.getMac(), manageDevice.getSvr(), packInfoParam2,
									PackInfoResultEntity.class);
						}
					}
				} else {
					//设置T参数范围内的值
					GreeTimerCommadInfoEntity<Integer> commadInfo = new GreeTimerCommadInfoEntity<Integer>();
					// This direct path builds the same single command and request as the confirmed
					// path, without the preceding settings change.
					commadInfo.getMac().add(manageDevice.getMac());
					commadInfo.getOpt().add(GreeAcFieldInfoEntity.Pow);
					commadInfo.getP().add(mSwitchState);
					commadInfo.getOpt().add("WsetTmpC");
					commadInfo.getP().add(temp);
					
					mGreeTimerInfo.getCmd().clear();
					mGreeTimerInfo.getCmd().add(commadInfo);
					
					mGreeTimerInfo.setWeek(mWeeks);
					mGreeTimerInfo.setName(params[0]);
					// As in the other branch, the offset is cut to whole hours by integer
					// division; a negative offset such as -12600000 ms gives -3, since Java
					// division truncates toward zero.
					mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis())
							/ (1000 * 60 * 60));
					mGreeTimerInfo.setEnable(0);
					
					String pack = DecryptUtil.Encrypt(
							JSON.toJSONString(mGreeTimerInfo), manageDevice.getPublicKey());
					LogUtil.e("pm", "set time json:" + JSON.toJSONString(mGreeTimerInfo));
					PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
					packInfoParam.setPack(pack);
					packInfoParam.setI(0);
					packInfoParam.setTcid(manageDevice.getCid());
					packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
					packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
					// Only this path assigns entity. An exception anywhere in doInBackground
					// leaves null, which onPostExecute reports as a network error.
					entity = GreeApplaction.mGreeNetWorkUtil.sendData(
							manageDevice.getMac(), manageDevice.getSvr(), packInfoParam,
							PackInfoResultEntity.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return entity;
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// The dialog is dismissed first, so it closes whatever the outcome.
			if (result == null || TextUtils.isEmpty(result.getPack())) {
				CommonUtil.toastShow(GreeBglTimerSetActivity.this, R.string.err_network);
			} else {
				if (result.getPack() != null) {
					String resultJson;
					if (result.getI() == 0) {
						resultJson = DecryptUtil.Decrypt(result.getPack(), manageDevice.getPublicKey());
					} else {
						resultJson = DecryptUtil.Decrypt(result.getPack(), "REMOTE_PACK_KEY_PLACEHOLDER");
					}
					LogUtil.e("pm", "result json:" + resultJson);
					if (!TextUtils.isEmpty(resultJson)) {
						GreeTimerResultEntity timerResult;
						timerResult = JSON.parseObject(resultJson,
								GreeTimerResultEntity.class);
						if (timerResult == null) {
							CommonUtil.toastShow(GreeBglTimerSetActivity.this, R.string.err_network);
						} else {
							// R equal to 200 means the device accepted the timer; the screen then
							// closes through back(). Any other code is shown through the shared
							// error-message table.
							if (timerResult.getR() == 200) {
								
									CommonUtil.toastShow(context, R.string.save_success);
									back();
							} else {
								GreeErrCodeEntity.showErrMessage(context,
										timerResult.getR());
							}
						}
					} else {
						CommonUtil.toastShow(context, R.string.err_network);
					}
				}
			}
		}
	}
}
