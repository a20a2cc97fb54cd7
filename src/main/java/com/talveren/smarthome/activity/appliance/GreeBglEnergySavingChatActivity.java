/*
 * Shows a 24-point daily temperature curve for an energy-saving mode, lets the user pick a north
 * or south preset or drag a custom line, and saves it to the device. onCreate reads the switch
 * state, line type, heating flag and saved points from the Intent; initView picks the starting
 * curve and initData draws it. Button handlers and the drag listener change the shared
 * finalPointList and lineType fields, which SaveEnergyTask later sends. On start,
 * QueryDeviceTimerTask also checks the device clock against the phone and can offer setPhoneTime.
 */
package com.talveren.smarthome.activity.appliance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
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
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeBGLFeildInfoEntity;
import com.talveren.smarthome.entity.PointInfoEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BglDragLineGraphView;
import com.talveren.smarthome.view.BglTempFlagGraphView;
import com.talveren.smarthome.view.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GreeBglEnergySavingChatActivity extends Activity {
	private BglTempFlagGraphView YtempValue;// temp color level

	private BglDragLineGraphView mDragLineGraph;
	private Button northBtn, southBtn;
	private TextView energySave;

	private BglDragLineGraphView.onSavedPointsListener listener;

	private Context context;
	private IUnitModel unitModel;
	/**
	 * Set to true once the user confirms clearing the timers; it is never reset, so every later
	 * save from this screen also sends the clearing command first.
	 */
	private boolean twiceCommand;

	private Gson gson;  //解析json用的
	private Button ensv_switch;
	private Button returnBtn;   //返回按钮

	private ManageDeviceEntity manageDevice;
	private GreeBGLFeildInfoEntity greeBGLFeildInfo;
	private int isOpen;// 节能switch的开关状态
	/**
	 * initView compares this against the entity's ENABLE, UNABLE and CONSTANT constants, while the
	 * buttons and changeButtonBackg use the literals 0, 1 and 2.
	 */
	private int lineType;// 当前线的状态：0南窗，1北窗，2手绘
	private int prvHeat;//取暖模式或者制冷模式

	/**
	 * initData chooses this 11-step scale when prvHeat is 0 and the 7-step scale otherwise.
	 */
	private int[] mYValue = new int[]{30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80};  //制冷时Y轴温度标尺
	private int[] mYValue1 = new int[]{30, 35, 40, 45, 50, 55, 60};  //取暖时Y轴温度标尺
	/**
	 * Index i of a point array is drawn at timeList[i], so index 0 is 08:00 and index 16 is 00:00;
	 * every point array must therefore hold at least 24 values.
	 */
	private String[] timeList = {"08:00", "09:00", "10:00", "11:00", "12:00",
			"13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00",
			"20:00", "21:00", "22:00", "23:00", "00:00", "01:00", "02:00",
			"03:00", "04:00", "05:00", "06:00", "07:00",}; //每个控制点的标签显示值 每个小时取一个控制点

	/**
	 * The four preset curves are assigned by reference to finalPointList, not copied.
	 */
	int[] northRadiatorchat = new int[]{60, 60, 60, 60, 55, 55, 55, 55, 65, 65, 65, 65, 65, 60, 60, 60, 60, 60, 60, 60, 70, 70, 70, 70};//制冷北窗默认值
	int[] southRadiatorchat = new int[]{55, 55, 55, 55, 50, 50, 50, 50, 60, 60, 60, 60, 60, 55, 55, 55, 55, 55, 55, 55, 65, 65, 65, 65};//制冷南窗默认值
	int[] northWarmchat = new int[]{50, 50, 50, 50, 45, 45, 45, 45, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 55, 55, 55, 55};//取暖北窗默认值
	int[] southWarmchat = new int[]{45, 45, 45, 45, 40, 40, 40, 40, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 50, 50, 50, 50};//取暖南窗默认值

	/**
	 * Starts as 24 zeros and keeps them if initView matches no line type; it is the array that
	 * SaveEnergyTask sends.
	 */
	int[] finalPointList = new int[24];//的控制点的值
	int[] pointsList = new int[24];//传入的控制点的值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_bgl_energy_saving_chart_layout);
		// Both fields read the same application-wide device, so changes to greeBGLFeildInfo here
		// are seen by other screens holding that entity.
		manageDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		greeBGLFeildInfo = ((ManageDeviceEntity) GreeApplaction.mControlDevice).getGreeBGLFeildInfoEntity();
		gson=new Gson();

		// Views must be found before initView runs, because it sets the switch and button
		// backgrounds.
		setupView();
		setListeners();
		Intent intent = getIntent();
		lineType = intent.getIntExtra("SvLineType", 0);
		// May be null when the extra is missing; it is only used when the line type is the custom
		// one, and initData then reads 24 entries from it.
		pointsList = intent.getIntArrayExtra("SvLine");//Y轴值
		isOpen = intent.getIntExtra("SvSt", 0);
		prvHeat = intent.getIntExtra("prvHeat", 0);
		initView();

		// A drag on the graph replaces the whole point array and turns the line into the
		// hand-drawn type, which turns both window buttons off.
		listener = new BglDragLineGraphView.onSavedPointsListener() {
			@Override
			public void onSavePoints(int[] points) {
				finalPointList = points;//拖动之后的控制点
				lineType = 2;//为手绘线
				changeButtonBackg();
			}

		};

		mDragLineGraph.setSavedPointsListener(listener);
		// Draws whatever initView selected; it runs after the listener is attached so later drags
		// are reported.
		initData(finalPointList);
		new QueryDeviceTimerTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The click handlers read context, so they rely on onResume having run first.
		context = this;
		unitModel = new UnitModelImpl(context);
	}

	/**
	 * @Title: initView
	 * @Description: 只更新UI（isOpen是开关状态，lineType是标识南窗，北窗，手绘）
	 */
	private void initView() {
		if (isOpen == GreeBGLFeildInfoEntity.ENABLE) {// 打开
			ensv_switch.setBackgroundResource(R.drawable.switch_on);
		} else {// 关闭
			ensv_switch.setBackgroundResource(R.drawable.switch_off);
		}
		// In heating mode (prvHeat equal to ENABLE) the warm presets are used, otherwise the
		// cooling presets.
		if (prvHeat == GreeBGLFeildInfoEntity.ENABLE) {// 取暖模式
			if (lineType == GreeBGLFeildInfoEntity.ENABLE) {// 取暖模式北窗
				finalPointList = northWarmchat;
			} else if (lineType == GreeBGLFeildInfoEntity.UNABLE) {// 取暖模式南窗
				finalPointList = southWarmchat;
			} else if (lineType == GreeBGLFeildInfoEntity.CONSTANT) {// 定制模式
				finalPointList = pointsList;
			}
		} else {// 制冷模式
			if (lineType == GreeBGLFeildInfoEntity.ENABLE) {// 制冷模式北窗
				finalPointList = northRadiatorchat;
			} else if (lineType == GreeBGLFeildInfoEntity.UNABLE) {// 制冷模式南窗
				finalPointList = southRadiatorchat;
			} else if (lineType == GreeBGLFeildInfoEntity.CONSTANT) {// 定制模式
				finalPointList = pointsList;
			}
		}
		changeButtonBackg();
	}


	private void setupView() {
		YtempValue = (BglTempFlagGraphView) findViewById(R.id.YtempValue);

		mDragLineGraph = (BglDragLineGraphView) findViewById(R.id.sleep_line_graph);
		northBtn = (Button) findViewById(R.id.north_btn);
		southBtn = (Button) findViewById(R.id.south_btn);
		energySave = (TextView) findViewById(R.id.btn_save);

		ensv_switch = (Button) findViewById(R.id.ensv_switch);
		returnBtn = (Button) findViewById(R.id.btn_return);
	}


	private void setListeners() {
		ensv_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only flips the local state and its image; the device learns the new state when
				// the chart is saved.
				if (isOpen == 1) {
					isOpen = 0;
					ensv_switch.setBackgroundResource(R.drawable.switch_off);
				} else {
					isOpen = 1;
					ensv_switch.setBackgroundResource(R.drawable.switch_on);
				}
			}
		});


		energySave.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// If the switch is on while either timer flag is enabled, the user must confirm;
				// the save then clears both timers before sending the curve.
				if (isOpen == 1
						&& (greeBGLFeildInfo.getWout() == GreeBGLFeildInfoEntity.ENABLE || greeBGLFeildInfo
						.getWschOn() == GreeBGLFeildInfoEntity.ENABLE))  //定时或者定时菜单开启时，确认后先关闭再保存
				{
					BLAlert.showAlert(GreeBglEnergySavingChatActivity.this, R.string.alert, R.string.energy_alert_notice, R.string.yes, R.string.cancel,
							new BLAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									if (whichButton == 0) {
										twiceCommand = true;
										new SaveEnergyTask(GreeBglEnergySavingChatActivity.this).execute();
									}
								}
							});
				} else {
					new SaveEnergyTask(GreeBglEnergySavingChatActivity.this).execute();
				}
			}
		});
		
		northBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				String tip = context.getString(R.string.energy_alert_content,
						getString(R.string.north));
				// Choosing north while north is already selected does nothing; otherwise the user
				// confirms before the current line is replaced.
				if (lineType != 1) {
					BLAlert.showAlert(GreeBglEnergySavingChatActivity.this, getString(R.string.alert), tip,
							getString(R.string.yes), getString(R.string.cancel), new BLAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									if (whichButton == 0) {
										// For example, in heating mode north loads northWarmchat,
										// whose first value 50 is drawn at 08:00.
										if (prvHeat == GreeBGLFeildInfoEntity.ENABLE
												) {
											finalPointList = northWarmchat;
										} else {
											finalPointList = northRadiatorchat;
										}
										lineType = 1;
										initData(finalPointList);
										changeButtonBackg();
									}
								}
							});
				}
			}
		});
		
		southBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				String tip = context.getString(R.string.energy_alert_content, getString(R.string.south));
				// Mirrors the north handler for lineType 0 and the south presets.
				if (lineType != 0) {
					BLAlert.showAlert(GreeBglEnergySavingChatActivity.this, getString(R.string.alert), tip,
							getString(R.string.yes), getString(R.string.cancel), new BLAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									if (whichButton == 0) {
										if (prvHeat == GreeBGLFeildInfoEntity.ENABLE
												) {
											finalPointList = southWarmchat;
										} else {
											finalPointList = southRadiatorchat;
										}
										lineType = 0;
										initData(finalPointList);
										changeButtonBackg();
									}
								}
							});
				}
			}
		});

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Line type 0 highlights south, 1 highlights north, and any other value, including the
	 * hand-drawn 2, turns both off.
	 */
	private void changeButtonBackg() {
		if (lineType == 0) {
			northBtn.setBackgroundResource(R.drawable.north_off);
			southBtn.setBackgroundResource(R.drawable.south_on);
		} else if (lineType == 1) {
			northBtn.setBackgroundResource(R.drawable.north_on);
			southBtn.setBackgroundResource(R.drawable.south_off);
		} else {
			northBtn.setBackgroundResource(R.drawable.north_off);
			southBtn.setBackgroundResource(R.drawable.south_off);
		}
	}
	
	// 初始点
	private void initData(int[] pointList) {
		// Sets the Y-axis scale first, then rebuilds the 24 labelled points that the drag graph
		// draws.
		if (prvHeat==0) {
			YtempValue.setTempsArray(mYValue);  //制冷时Y轴温度标尺
		} else {
			YtempValue.setTempsArray(mYValue1);  //取暖时Y轴温度标尺
		}
		YtempValue.invalidate();
		List<PointInfoEntity> mPointList = new ArrayList<PointInfoEntity>();
		for (int i = 0; i < 24; i++) {
			PointInfoEntity point = new PointInfoEntity();
			point.setTem(pointList[i]);
			point.setTimer(timeList[i]);
			mPointList.add(point);
		}
		if (lineType != 2) {
			mDragLineGraph.setPoints(mPointList,prvHeat);
		} else {
			mDragLineGraph.setPoints(mPointList,prvHeat);
		}
	}

	/**
	 * 同步手机时间
	 */
	public void setPhoneTime() {
		// The pattern matches the one used to parse the device time in QueryDeviceTimerTask.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		String phoneTime = df.format(new Date(System.currentTimeMillis()));
		DeviceControlParamEntity<String> param = new DeviceControlParamEntity<String>();
		param.setSub(manageDevice.getMac());
		param.getOpt().add(GreeAcFieldInfoEntity.deviceTime);
		param.getP().add(phoneTime);
		GreeNewProtocolPackControlUtil controlUnit = new GreeNewProtocolPackControlUtil(this);
		// Sends the phone time as the device's time field; the helper shows the syncing message
		// and reports back on the main thread through success or fail.
		controlUnit.accesserDialog(manageDevice, getString(R.string.synchroing), param, null, new GreeNewProtocolPackControlUtil.ControlLister() {

			@Override
			public <T> void success(T t) {
				CommonUtil.toastShow(GreeBglEnergySavingChatActivity.this, R.string.synchro_success);
			}

			@Override
			public void fail() {
				CommonUtil.toastShow(GreeBglEnergySavingChatActivity.this, R.string.err_network);
			}
		});
	}
	
	//查询设备时间  与手机是否相差3分钟
	public class QueryDeviceTimerTask extends AsyncTask<Void, Void, PackInfoResultEntity> {

		/**
		 * Runs off the main thread: asks the device for its time field only, encrypting the query
		 * with the device's public key.
		 */
		@Override
		protected PackInfoResultEntity doInBackground(Void... params) {
			QueryDeviceStateParamEntity param = new QueryDeviceStateParamEntity();
			param.setMac(manageDevice.getMac());
			param.getCols().add(GreeAcFieldInfoEntity.deviceTime);
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(param), manageDevice.getPublicKey());
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			// A value of 0 marks the pack as encrypted with the device's public key, matching the
			// key chosen when decrypting.
			packInfoParam.setI(0);
			packInfoParam.setTcid(manageDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			return GreeApplaction.mGreeNetWorkUtil.sendData(manageDevice.getMac(),
					manageDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			try {
				// Skips the check if the screen is closing or the reply is empty; any parse or
				// decryption exception is swallowed, so no prompt appears.
				if (!isFinishing() && result != null && !TextUtils.isEmpty(result.getPack())) {
					String data;
					// An i of 0 means the reply uses the device's public key; any other value
					// means the fixed key string is used.
					if (result.getI() == 0) {
						data = DecryptUtil.Decrypt(result.getPack(), manageDevice.getPublicKey());
					} else {
						data = DecryptUtil.Decrypt(result.getPack(), "<device-default-key>");
					}
					if (data != null) {
						QueryDeviceStateResultEntity<String> stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
						if (stateResult != null) {
							// Only the first returned value is read, since only the time field was
							// requested.
							String time = stateResult.getDat().get(0);
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
							Date sd = df.parse(time);
							// The limit is 3 × 60 × 1000 = 180000 ms: a device at 10:00:00 and a
							// phone at 10:03:01 differ by 181000 ms and prompt a sync, while
							// exactly three minutes does not.
							if (Math.abs(sd.getTime() - System.currentTimeMillis()) > 3 * 60 * 1000) {
								BLAlert.showAlert(GreeBglEnergySavingChatActivity.this, getString(R.string.hint),
										getString(R.string.device_time_diff_hint, time), getString(R.string.synchro), getString(R.string.not_synchro),
										new BLAlert.OnAlertSelectId() {
											@Override
											public void onClick(int whichButton) {
												if (whichButton == 0) {
													setPhoneTime();
												}
											}
										});
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 保存绿色节能设置
	 */
	class SaveEnergyTask extends AsyncTask<Void, Void, PackInfoResultEntity> {
		/**
		 * Created in the constructor so onPreExecute can show it before the background work
		 * starts.
		 */
		MyProgressDialog myProgressDialog;

		public SaveEnergyTask(Context context) {
			// When this screen is hosted inside a parent activity, the dialog is built on the
			// parent.
			if (getParent() != null) {
				myProgressDialog = MyProgressDialog.createDialog(getParent());
			} else {
				myProgressDialog = MyProgressDialog.createDialog(context);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResultEntity doInBackground(Void... params) {
			PackInfoResultEntity packInfoResultEntity = null;
			try {
				// With twiceCommand, both timer flags are first set to UNABLE in one command, and
				// the curve is only sent if that reply decrypts to non-empty text; otherwise the
				// task returns null.
				if (twiceCommand) {
					//先下发指令清除定时
					DeviceControlParamEntity param = new DeviceControlParamEntity();
					param.setSub(manageDevice.getMac());
					param.getOpt().add("Wout");
					param.getP().add(GreeBGLFeildInfoEntity.UNABLE);
					param.getOpt().add("WschOn");
					param.getP().add(GreeBGLFeildInfoEntity.UNABLE);
					String rowPack = DecryptUtil.Encrypt(JSON.toJSONString(param), manageDevice.getPublicKey());
					PackInfoParamEntity rowPackInfo = PackUtil.pack(GreeApplaction.mUserInfoUnit, manageDevice, rowPack);
					PackInfoResultEntity resultPack = GreeApplaction.mGreeNetWorkUtil.sendData(manageDevice.getMac(),
							manageDevice.getSvr(), rowPackInfo, PackInfoResultEntity.class);

					if (resultPack.getPack() != null) {
						String rowResult;
						if (resultPack.getI() == 0) {
							rowResult = DecryptUtil.Decrypt(resultPack.getPack(), manageDevice.getPublicKey());
						} else {
							rowResult = DecryptUtil.Decrypt(resultPack.getPack(), "<device-default-key>");
						}
						// The local timer flags are cleared only after the device has answered the
						// clearing command.
						if (!TextUtils.isEmpty(rowResult)) {
							//清除定时控制
							greeBGLFeildInfo.setWout(GreeBGLFeildInfoEntity.UNABLE);
							greeBGLFeildInfo.setWschOn(GreeBGLFeildInfoEntity.UNABLE);
							JSONObject obj = new JSONObject();
							obj.put("mac", manageDevice.getMac());
							// The payload carries mac, switch state, line type, the type tag
							// "arraydat" and all points of finalPointList under SvLine.
							obj.put("SvSt", isOpen);
							obj.put("SvLineType", lineType);
							//节能整段数据上传，数组形式
							obj.put("t", "arraydat");
							// On API level 17 and below the array is filled element by element
							// with put(index, value); newer levels pass the int array to the
							// JSONArray constructor.
							if (Build.VERSION.SDK_INT <=17){
								JSONArray array= new JSONArray();
								for (int i = 0; i <finalPointList.length ; i++) {
									array.put(i,finalPointList[i]);
								}
								obj.put("SvLine", array);
							}else{
								JSONArray array= new JSONArray(finalPointList);
								obj.put("SvLine", array);
							}
							LogUtil.e("pm", "save svr line param ="+obj.toString());
							String pack = DecryptUtil.Encrypt(obj.toString(), manageDevice.getPublicKey());
							PackInfoParamEntity packInfo = PackUtil.pack(GreeApplaction.mUserInfoUnit, manageDevice, pack);
							packInfoResultEntity = GreeApplaction.mGreeNetWorkUtil.sendData(manageDevice.getMac(),
									manageDevice.getSvr(), packInfo, PackInfoResultEntity.class);
						}
					}

				} else {
					// Same payload as the twice-command branch, sent without clearing the timers
					// first.
					JSONObject obj = new JSONObject();
					obj.put("mac", manageDevice.getMac());
					obj.put("SvSt", isOpen);
					obj.put("SvLineType", lineType);
					//节能整段数据上传，数组形式
					obj.put("t", "arraydat");
					if (Build.VERSION.SDK_INT <=17){
						JSONArray array= new JSONArray();
						for (int i = 0; i <finalPointList.length ; i++) {
							array.put(i,finalPointList[i]);
						}
						obj.put("SvLine", array);
					}else{
						JSONArray array= new JSONArray(finalPointList);
						obj.put("SvLine", array);
					}
					LogUtil.e("pm", "save svr line param ="+obj.toString());
					String pack = DecryptUtil.Encrypt(obj.toString(), manageDevice.getPublicKey());
					PackInfoParamEntity packInfo = PackUtil.pack(GreeApplaction.mUserInfoUnit, manageDevice, pack);
					packInfoResultEntity = GreeApplaction.mGreeNetWorkUtil.sendData(manageDevice.getMac(),
							manageDevice.getSvr(), packInfo, PackInfoResultEntity.class);
				}
			} catch (Exception e) {
				// Any exception, including a null reply to the clearing command, leaves the result
				// null, which onPostExecute reports as a network error.
				e.printStackTrace();
			}
			return packInfoResultEntity;
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity packInfoResultEntity) {
			super.onPostExecute(packInfoResultEntity);
			// The dialog is dismissed before either outcome so it never stays on screen.
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}

			if (packInfoResultEntity == null || TextUtils.isEmpty(packInfoResultEntity.getPack())) {
				CommonUtil.toastShow(GreeBglEnergySavingChatActivity.this, R.string.err_network);
			} else {
				if (packInfoResultEntity.getPack() != null) {
					String resultJson;
					// Same key choice as the time query: the public key for i of 0, the fixed key
					// string otherwise.
					if (packInfoResultEntity.getI() == 0) {
						resultJson = DecryptUtil.Decrypt(packInfoResultEntity.getPack(), manageDevice.getPublicKey());
					} else {
						resultJson = DecryptUtil.Decrypt(packInfoResultEntity.getPack(), "<device-default-key>");
					}
					LogUtil.e("pm", "save svr line result ="+resultJson);
					if (!TextUtils.isEmpty(resultJson)) {
						// The saved switch state is written to the shared entity only on a
						// non-empty decrypted reply, and the screen then closes; the line type and
						// points are not written back locally here.
						greeBGLFeildInfo.setSvSt(isOpen);
						finish();
					} else {
						CommonUtil.toastShow(GreeBglEnergySavingChatActivity.this, R.string.err_network);
					}
				}
			}
		}
	}

}
