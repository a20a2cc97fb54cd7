/*
 * Builds the list of commands that a cloud rule runs, starting from the rule entity passed in
 * under INTENT_ACTION. On creation a background task loads candidate devices and IR sub-entries
 * from the database into two lists. Clicking a device row either adds a command at once or opens a
 * follow-up screen. Commands chosen on those screens come back through onNewIntent. Every change
 * to the command list goes through addDeviceCommand or the long-click delete, and then
 * initCommandView redraws the ordered command rows; Save checks the total count and hands the rule
 * on.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;

import com.alibaba.fastjson.JSON;
import com.talveren.ac.parse.GreeAcParse;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.dao.SubIRTableDataDao;
import com.talveren.smarthome.db.entity.CodeDataEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.entity.S1CloudIftttInfoEntity;
import com.talveren.smarthome.entity.S1CommandDevicelInfoEntity;
import com.talveren.smarthome.entity.S1CommandSceneInfoEntity;
import com.talveren.smarthome.util.DataPassthroughtUtil;
import com.talveren.smarthome.util.LoginUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class S1SelectCommandActivity extends TitleActivity implements View.OnLongClickListener{

	/**
	 * The green and device lists and their adapters are wired in setListener; mSceneLayout is
	 * hidden in onCreate.
	 */
	private ListView mGreeeListView, mDeviceListView,mRmListView;
	private LinearLayout  mSceneLayout,mSelectDeviceLayout;
	/**
	 * Sub-devices behind the first list; clicks index into it by row position.
	 */
	private List<SubDeviceEntity> mGreeList = new ArrayList<SubDeviceEntity>();
	/**
	 * Devices shown in the device list: the queried devices minus those that already have a
	 * command, maintained by initDeviceList and addDeviceCommand.
	 */
	private List<ManageDeviceEntity> mDeviceList = new ArrayList<ManageDeviceEntity>();
	private List<SubIRTableDataEntity> mRm2List = new ArrayList<SubIRTableDataEntity>();
	private SpAdapter mSpAdapter;
	private Rm2Adapter mRm2Adapter;
	/**
	 * Rule being edited; its command lists are changed in place and the whole object is passed on
	 * when saving or choosing a scene.
	 */
	private S1CloudIftttInfoEntity mIftttInfo;
	/**
	 * Last sub-device passed to addDeviceCommand.
	 */
	private SubDeviceEntity currentSubDevice;
	private BLNetworkDataParse mBlNetworkDataParse;
	private ManageDeviceDao mManageDeviceDao;
	private SubDeviceDao mSubDeviceDao;
	private SubIRTableDataDao mSubIRTableDataDao;
	private FinalBitmap mBitmapUtils;
	/**
	 * Full query result filled by LoadDeviceTask off the main thread; mDeviceList is rebuilt from
	 * it.
	 */
	private List<ManageDeviceEntity> mQueryDeviceList = new ArrayList<ManageDeviceEntity>();
	private List<SubIRTableDataEntity> mQueryRm2List = new ArrayList<SubIRTableDataEntity>();
	/**
	 * Sorted order values of all device and scene commands, rebuilt by initOrderList; its last
	 * element is the highest order in use.
	 */
	private List<Integer> mOrderList = new ArrayList<Integer>();
	private View mHeardView;
	/**
	 * Set once the background load has finished, so that a delete does not rebuild mDeviceList
	 * from a half-filled query list.
	 */
	private boolean mDeviceLoaded;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_select_command_layout);
		setTitle(R.string.select_order, R.color.white);
		setBackVisible();
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		// The caller must supply the rule under INTENT_ACTION; most methods below dereference it
		// without a null check.
		mIftttInfo = (S1CloudIftttInfoEntity) getIntent().getSerializableExtra("INTENT_ACTION");
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		findView();
		setListener();
		// The DAOs must exist before LoadDeviceTask starts, since its background work uses them.
		initDataBase();
		// Adapters are attached before the task runs, so onPostExecute's notify calls reach a
		// bound list.
		mSpAdapter = new SpAdapter();
		mRm2Adapter = new Rm2Adapter();
		mDeviceListView.setAdapter(mSpAdapter);	
		mRmListView.setAdapter(mRm2Adapter);	
		mSceneLayout.setVisibility(View.GONE);
		new LoadDeviceTask().execute();
		// Draws any commands the incoming rule already holds; this runs before the background load
		// has finished.
		initCommandView();
	}
	
	private void findView() {
		mHeardView = findViewById(R.id.head_line_view);
		mSceneLayout = (LinearLayout) findViewById(R.id.scene_layout);
		mSelectDeviceLayout = (LinearLayout) findViewById(R.id.device_layout);
		mGreeeListView = (ListView) findViewById(R.id.green_lsit);
		mDeviceListView = (ListView) findViewById(R.id.sp_lsit);
		mRmListView = (ListView) findViewById(R.id.rm_lsit);
	}
	
	private void setListener() {
		// whichButton 0 picks the open entry and 1 picks close; any other index, such as a
		// dismiss, is ignored by the length check.
		mGreeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final SubDeviceEntity subDevice = mGreeList.get(position);	
				final String[] dialogMsg = new String[] {
						getString(R.string.format_device_open,subDevice.getSubDeviceName()),
						getString(R.string.format_device_close,subDevice.getSubDeviceName())
				};
				BLListAlert.showAlert(S1SelectCommandActivity.this, getString((R.string.select_order)),dialogMsg, "", new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						if (whichButton < dialogMsg.length) {							
							// The sub-device MAC string is parsed into bytes, and getGreeAcPower
							// gets 0xAA for open and 0x55 for close; the result is then wrapped by
							// packageV2Data before it is stored.
							byte[] code = GreeAcParse.getInstance().getGreeAcPower(CommonUtil.parseStringToByte(subDevice.getSubMac()), whichButton == 0 ? 0xAA : 0x55);	
							DataPassthroughtUtil dataPassthroughtUtil = new DataPassthroughtUtil();
							code = dataPassthroughtUtil.packageV2Data(code);
							addDeviceCommand(subDevice,code,dialogMsg[whichButton]);							
						}					
					}
				}, null);
				
			}
		});
		
		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ManageDeviceEntity device = mDeviceList.get(position);
				// Types 11002, 10016 and 10024 get a switch command: index 0 sends 1 (open), and
				// any other index sends 0.
				if(device.getDeviceType() == 11002 || device.getDeviceType() == 10016 || device.getDeviceType() == 10024){
					final String[] mDialogMsg = new String[] {
							getString(R.string.format_device_open,mDeviceList.get(position).getDeviceName()),
							getString(R.string.format_device_close,mDeviceList.get(position).getDeviceName())
					};
					BLListAlert.showAlert(S1SelectCommandActivity.this, getString((R.string.select_order)),mDialogMsg, "", new BLListAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							String commandName = device.getDeviceName()+" "+(whichButton == 0 ? getString(R.string.open) : getString(R.string.close));
							byte[] command;
							command = mBlNetworkDataParse.BLSP2SwitchControlBytes(whichButton == 0 ? 1 : 0);	
							addDeviceCommand(device,command,commandName);
						}
					}, null);
				}else if(device.getDeviceType() == 10301){
					final String[] mDialogMsg = new String[] {
							getString(R.string.format_device_open,mDeviceList.get(position).getDeviceName()),
							getString(R.string.format_device_close,mDeviceList.get(position).getDeviceName())
					};
					BLListAlert.showAlert(S1SelectCommandActivity.this, getString((R.string.select_order)),mDialogMsg, "", new BLListAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							String commandName = device.getDeviceName()+" "+(whichButton == 0 ? getString(R.string.open) : getString(R.string.close));
							byte[] command;
							command = mBlNetworkDataParse.BLSP2SwitchControlBytes(whichButton == 0 ? 1 : 0);	
							addDeviceCommand(device,command,commandName);
							DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
							param.setSub(device.getMac());
							param.getOpt().add(GreeElectricalLifeFieldInfoEntity.mode);
							param.getP().add(whichButton == 0 ? 1 : 0);
							String pack = DecryptUtil.Encrypt(JSON.toJSONString(param), device.getPublicKey());
							PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
							packInfoParam.setPack(pack);
							packInfoParam.setI(0);
							packInfoParam.setTcid(device.getCid());
							packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
					        packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
					        addDeviceCommand(device,JSON.toJSONString(packInfoParam).getBytes(),commandName);
						}
					}, null);
				}else if(device.getDeviceType() == 10015){
					Intent intent = new Intent();	
					intent.putExtra("INTENT_DEVICE", device);
					// GreeApplaction.mControlDevice is cast to ManageDeviceEntity, so it must hold
					// one when this screen is used.
					intent.putExtra("INTENT_SENSOR", (int) ((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceType());
					intent.setClass(S1SelectCommandActivity.this, M1SelectActivity.class);
					startActivity(intent);
				}else if(device.getDeviceType() == 45 || device.getDeviceType() == 20045){
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE", device);
					intent.putExtra("INTENT_SENSOR", (int) ((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceType());
					intent.setClass(S1SelectCommandActivity.this, DooYaSelectActivity.class);
					startActivity(intent);
				}else if(device.getDeviceType() == 10020 || device.getDeviceType() == 10021
						|| device.getDeviceType() == 10022 || device.getDeviceType() == 10023){
					loginSl(device);
				}
			}
		});
		
		mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Looks up the parent device of the IR entry by MAC. If the query throws, the
					// error is only logged and no screen opens.
					ManageDeviceEntity manageDevice = mManageDeviceDao.queryForId(mRm2List.get(position).getMac());
					Intent intent = new Intent();
					intent.putExtra("INTENT_SENSOR", (int) ((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceType());
					intent.putExtra("INTENT_DEVICE", manageDevice);
					intent.putExtra("INTENT_FROM_EAIR", true);
					intent.putExtra("INTENT_SUB_RM", (Serializable) mRm2List.get(position));
					intent.setClass(S1SelectCommandActivity.this, RmSelectCustomActivity.class);
					startActivity(intent);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		// Scene selection uses request code 2, which onActivityResult matches.
		mSceneLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIftttInfo);
				intent.setClass(S1SelectCommandActivity.this, S1SelectSceneActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		
		setRightButtonOnClick(R.string.save, R.color.black,new OnSingleClickListener() {			
			@Override
			public void doOnClick(View v) {
				// On an over-long list, a toast is shown and the screen stays open; otherwise the
				// rule goes to the add screen and this screen closes.
				if(checkCommandLength()){
					Intent intent = new Intent();
					intent.putExtra("INTENT_ACTION", mIftttInfo);
					intent.setClass(S1SelectCommandActivity.this, S1AddIFTTTActivity.class);
					startActivity(intent);
					finish();
				}							
			}
		});
		
	}
	
	private void loginSl(ManageDeviceEntity manageDevice){
		LoginUtil util = new LoginUtil(this, getHelper());
		// The follow-up screen opens only from the success callback, with the device object that
		// the login returns rather than the one clicked.
		util.honyarSlLogin(manageDevice, new LoginUtil.LoginCallBack() {
			@Override
			public void success(Object object) {
				Intent intent = new Intent();	
				intent.putExtra("INTENT_SENSOR", (int) ((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceType());
				intent.putExtra("INTENT_DEVICE", (ManageDeviceEntity)object);
				intent.putExtra("INTENT_FROM_EAIR", true);
				intent.setClass(S1SelectCommandActivity.this, HonyarSlSelectNewActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Counts device commands plus the content entries of every scene command and allows at most 8.
	 * For example, 5 device commands and two scenes with 2 entries each give 9, which is rejected;
	 * exactly 8 passes.
	 */
	private boolean checkCommandLength() {			
		int deviceLength = 0;
		deviceLength  += mIftttInfo.getCommandInfo().getDeviceCommandList().size();
		for (S1CommandSceneInfoEntity sceneInfo : mIftttInfo.getCommandInfo().getSceneCommandList()) {
			deviceLength += sceneInfo.getContent().size();
		}		
		if(deviceLength > 8){
			CommonUtil.toastShow(S1SelectCommandActivity.this, R.string.max_s1_command_list);
			return false;
		}
		return true;		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// Replaces the rule with the copy that the scene screen returns, then redraws; a cancelled
		// result leaves the rule unchanged.
		if(resultCode == RESULT_OK && requestCode == 2){
			mIftttInfo = (S1CloudIftttInfoEntity) data.getSerializableExtra("INTENT_ACTION");
			initCommandView();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentData(intent);
	}

	/**
	 * Converts a command chosen on a follow-up screen into stored bytes according to the device
	 * type; an intent without INTENT_DEVICE is ignored.
	 */
	private void getIntentData(Intent intent) {
		ManageDeviceEntity mSelectDevice =(ManageDeviceEntity) intent.getSerializableExtra("INTENT_DEVICE"); 
		if(mSelectDevice != null){
			byte[] data;
			// Type 10002 carries a CodeDataEntity whose IR code is wrapped into send bytes by
			// BLRM2IrdaSendBytes.
			if(mSelectDevice.getDeviceType() == 10002){
				CodeDataEntity selectCode = (CodeDataEntity) intent.getSerializableExtra("INTENT_CODE_DATA");
				BLRM2Irda blrm2Irda = new BLRM2Irda();
				blrm2Irda.irda = selectCode.getIrCode();
				data = mBlNetworkDataParse.BLRM2IrdaSendBytes(blrm2Irda);
				addDeviceCommand(mSelectDevice, data,intent.getStringExtra("INTENT_NAME"));
			}else if(mSelectDevice.getDeviceType() < 10000){
				// older devices need their control data wrapped into a V1 packet
				byte[] controlData = intent.getByteArrayExtra("INTENT_CODE_DATA");
				data = mBlNetworkDataParse.sendV1Device(mSelectDevice.getDevicePassword(), 101, mSelectDevice.getDeviceType(), mSelectDevice.getMac(), controlData);
				addDeviceCommand(mSelectDevice, data,intent.getStringExtra("INTENT_NAME"));
			}else{
				// Other types of 10000 and above already carry their final bytes, which are stored
				// unchanged.
				byte[] controlData = intent.getByteArrayExtra("INTENT_CODE_DATA");				
				addDeviceCommand(mSelectDevice,controlData,intent.getStringExtra("INTENT_NAME"));
			}
		}
	}
	
	/**
	 * Accepts a ManageDeviceEntity or a SubDeviceEntity. Any other type fails the cast in the else
	 * branch. The bytes are stored in the form that CommonUtil.parseData gives.
	 */
	private void addDeviceCommand(Object device,byte[] data,String commandName){		
		S1CommandDevicelInfoEntity mS1CommandDevicelInfo = new S1CommandDevicelInfoEntity();
		mS1CommandDevicelInfo.setCommand(CommonUtil.parseData(data));
		mS1CommandDevicelInfo.setCommandName(commandName);
		if(device instanceof ManageDeviceEntity){
			ManageDeviceEntity currentDevice = (ManageDeviceEntity) device;
			mS1CommandDevicelInfo.setDeviceType(currentDevice.getDeviceType());
			mS1CommandDevicelInfo.setMac(currentDevice.getMac());
			mS1CommandDevicelInfo.setTerminalId(currentDevice.getTerminalId());
			mS1CommandDevicelInfo.setPublicKey(currentDevice.getPublicKey());
			// The new order is one past the highest existing order, or 0 for an empty list. For
			// example, orders [0, 1, 4] give 5. This depends on mOrderList having been rebuilt by
			// the last initCommandView.
			mS1CommandDevicelInfo.setOrder(mOrderList.isEmpty() ? 0 : mOrderList.get(mOrderList.size()-1) + 1);
			// Drops the device from the offered list so it is not shown again. The break ends the
			// loop right after the removal, so iteration does not continue over the changed list.
			for(ManageDeviceEntity manageDevice : mDeviceList){
				if(manageDevice.getMac().equals(currentDevice.getMac())){	
					mDeviceList.remove(manageDevice); 
					mSpAdapter.notifyDataSetChanged();
					break;
				}
			}
		}else{
			currentSubDevice = (SubDeviceEntity) device;
			try {
				// A sub-device takes its type, terminal id and key from its parent device, found
				// by the same MAC.
				ManageDeviceEntity mDeviceEntity = mManageDeviceDao.queryForId(currentSubDevice.getMac());
				mS1CommandDevicelInfo.setDeviceType(mDeviceEntity.getDeviceType());
				mS1CommandDevicelInfo.setMac(currentSubDevice.getMac());
				mS1CommandDevicelInfo.setTerminalId(mDeviceEntity.getTerminalId());
				mS1CommandDevicelInfo.setPublicKey(mDeviceEntity.getPublicKey());
				mS1CommandDevicelInfo.setOrder(mOrderList.isEmpty() ? 0 : mOrderList.get(mOrderList.size()-1) + 1);
				LogUtil.e("ifftt", "mDeviceList size "+mDeviceList.size());
				for(ManageDeviceEntity manageDevice : mDeviceList){
					if(manageDevice.getMac().equals(currentSubDevice.getMac())){
						mDeviceList.remove(manageDevice); 
						mSpAdapter.notifyDataSetChanged();
						break;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		mIftttInfo.getCommandInfo().getDeviceCommandList().add(mS1CommandDevicelInfo);
		// Redraws so that the new command appears and mOrderList includes its order before the
		// next add.
		initCommandView();	
	}
	

	/**
	 * Rebuilds every command row in ascending order. Each order value gets a fresh row, filled by
	 * the first device command with that order and then by the first scene command with that
	 * order.
	 */
	private void initCommandView() {
		mSelectDeviceLayout.removeAllViews();
		initOrderList();
		for(int order : mOrderList){
			View viewGroup = getLayoutInflater().inflate(R.layout.s1_select_device_item_layout, null);
			for (S1CommandDevicelInfoEntity devicelInfo : mIftttInfo.getCommandInfo().getDeviceCommandList()) {
				if(devicelInfo.getOrder() == order){
					addDeviceView(devicelInfo, viewGroup);
					break;
				}
			}
			for (S1CommandSceneInfoEntity sceneInfo : mIftttInfo.getCommandInfo().getSceneCommandList()) {
				if(sceneInfo.getOrder() == order){
					addSceneView(sceneInfo, viewGroup);
					break;
				}
			}
		}	
		// The header line is shown only while at least one command exists.
		mHeardView.setVisibility(mOrderList.isEmpty()?View.GONE : View.VISIBLE);
	}

	private void addDeviceView(S1CommandDevicelInfoEntity devicelInfo, View viewGroup) {			
		ImageView iconView = (ImageView) viewGroup.findViewById(R.id.icon);	
		TextView deviceView = (TextView) viewGroup.findViewById(R.id.name);
		TextView commandNameView = (TextView) viewGroup.findViewById(R.id.command_name);
		try {
			ManageDeviceEntity manageDevice = mManageDeviceDao.queryForId(devicelInfo.getMac());
			// When the device is no longer in the database, the row stays blank but is still added
			// and remains deletable.
			if(manageDevice!=null){
				deviceView.setText(manageDevice.getDeviceName());
				// Device icons are read from DEVICE_ICON_PATH under the device MAC with a .png
				// suffix.
				mBitmapUtils.display(iconView, SettingsEntity.DEVICE_ICON_PATH + File.separator + manageDevice.getMac() + ".png");
				commandNameView.setText(devicelInfo.getCommandName());
				commandNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}					
		// The tag carries the command entity, so onLongClick can find the entry to delete.
		viewGroup.setTag(devicelInfo);
		viewGroup.setOnLongClickListener(S1SelectCommandActivity.this);
		mSelectDeviceLayout.addView(viewGroup);
	}

	private void addSceneView(S1CommandSceneInfoEntity sceneInfo, View viewGroup) {
		ImageView iconView = (ImageView) viewGroup.findViewById(R.id.icon);	
		TextView deviceView = (TextView) viewGroup.findViewById(R.id.name);
		TextView commandNameView = (TextView) viewGroup.findViewById(R.id.command_name);
		deviceView.setText(sceneInfo.getName());
		commandNameView.setVisibility(View.GONE);
		// Scene icons are keyed by scene id, and the command-name line is hidden for scenes.
		mBitmapUtils.display(iconView, SettingsEntity.SCENE_ICON_PATH + File.separator + sceneInfo.getId() + ".png");
		viewGroup.setTag(sceneInfo);
		viewGroup.setOnLongClickListener(S1SelectCommandActivity.this);
		mSelectDeviceLayout.addView(viewGroup);
	}

	@Override
	public boolean onLongClick(final View v) {
		// Only button 0 deletes. The list is redrawn whatever button is chosen.
		BLAlert.showAlert(this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {	
			@Override
			public void onClick(int whichButton) {
				if(whichButton == 0){
					// the tag is either a device command or a scene command; the wrong cast is caught
					try{
						S1CommandDevicelInfoEntity  devicelInfo =  (S1CommandDevicelInfoEntity) v.getTag();
						if(devicelInfo!=null){
							mIftttInfo.getCommandInfo().getDeviceCommandList().remove(devicelInfo);
							// its device can be chosen again once no command uses it
							if(mDeviceLoaded){
								initDeviceList();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
					try{
						S1CommandSceneInfoEntity sceneInfo = (S1CommandSceneInfoEntity) v.getTag();
						if(sceneInfo!=null){
							mIftttInfo.getCommandInfo().getSceneCommandList().remove(sceneInfo);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				initCommandView();						
			}
		});
		return true;
	}
	
	/**
	 * Collects the order of every device and scene command and sorts them ascending. Duplicate
	 * orders are kept, so one order can appear more than once.
	 */
	private void initOrderList() {
		mOrderList.clear();
		for (S1CommandDevicelInfoEntity devicelInfo : mIftttInfo.getCommandInfo().getDeviceCommandList()) {
			mOrderList.add(devicelInfo.getOrder());
		}
		for (S1CommandSceneInfoEntity sceneInfo : mIftttInfo.getCommandInfo().getSceneCommandList()) {
			mOrderList.add(sceneInfo.getOrder());
		}
		Collections.sort(mOrderList);		
	}
	
	/**
	 * Errors while creating the DAOs are swallowed, which leaves the fields null.
	 */
	private void initDataBase() {
		try {
			mManageDeviceDao = new ManageDeviceDao(getHelper());	
			mSubDeviceDao = new SubDeviceDao(getHelper());
			mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
		} catch (Exception e) {
		}
	}

	/**
	 * Finds the queried device with the same MAC as a command, or returns null when none matches.
	 */
	private ManageDeviceEntity isExistDeviceCommandList(S1CommandDevicelInfoEntity devicelInfo) {
		for(ManageDeviceEntity entity : mQueryDeviceList){
			if(entity.getMac().equals(devicelInfo.getMac())){
				return entity;
			}
		}
		return null;
	}

	/**
	 * Lists the queried devices less those that already have a command.
	 */
	private void initDeviceList() {
		mDeviceList.clear();
		mDeviceList.addAll(mQueryDeviceList);
		// When no queried device matches a command, null is passed, which matches no device entry.
		for(S1CommandDevicelInfoEntity infoEntity : mIftttInfo.getCommandInfo().getDeviceCommandList()){
			mDeviceList.remove(isExistDeviceCommandList(infoEntity));
		}
		mSpAdapter.notifyDataSetChanged();
	}

	/**
	 * Queries run in doInBackground and the lists are handed over in onPostExecute on the main
	 * thread. The device list keeps the order of the type queries, starting with 10301.
	 */
	class LoadDeviceTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void ... params) {
			try{
				// An SQLException in any query stops the rest, so the lists keep only what was
				// added before it.
				mQueryDeviceList.addAll(mManageDeviceDao.queryDeviceListByType(10301));
				mQueryDeviceList.addAll(mManageDeviceDao.queryDeviceListByType(10016));
				mQueryDeviceList.addAll(mManageDeviceDao.queryDeviceListByType(10024));
				mQueryDeviceList.addAll(mManageDeviceDao.queryDeviceListByType(11002));
				mQueryDeviceList.addAll(mManageDeviceDao.queryDeviceListByType(10015));
				mQueryDeviceList.addAll(mManageDeviceDao.queryDeviceListByType(10022));
				mQueryDeviceList.addAll(mManageDeviceDao.queryDeviceListByType(10023));
				mQueryDeviceList.addAll(mManageDeviceDao.queryDeviceListByType(10020));
				mQueryDeviceList.addAll(mManageDeviceDao.queryDeviceListByType(10021));
				mQueryDeviceList.addAll(mManageDeviceDao.queryDeviceListByType(45));
				mQueryDeviceList.addAll(mManageDeviceDao.queryDeviceListByType(20045));
				// IR sub-entries are gathered from every device of type 10002 by its MAC; a null
				// result from either query is skipped.
				final List<ManageDeviceEntity> rm2list = mManageDeviceDao.queryDeviceListByType(10002);
				if(rm2list != null){					
					for(ManageDeviceEntity manageDevice: rm2list){
						final	List<SubIRTableDataEntity> rmList = mSubIRTableDataDao.queryRmSubDeviceByDeviceMac(manageDevice.getMac());
						if(rmList != null){
							mQueryRm2List.addAll(rmList);
						}
					}
				}
			}catch(SQLException e){
				e.printStackTrace();
			}		
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The IR list is replaced with the queried entries, and the device list is rebuilt
			// with already-used devices removed.
			mRm2List.clear();
			mRm2List.addAll(mQueryRm2List);
			mDeviceLoaded = true;
			initDeviceList();
			mRm2Adapter.notifyDataSetChanged();
		}
	} 
	
	/**
	 * Adapter for the device list. It reads mDeviceList directly and reuses row views through a
	 * holder stored in the view tag.
	 */
	class SpAdapter extends BaseAdapter{

		@Override
		public int getCount() {		
			return mDeviceList.size();
		}

		@Override
		public ManageDeviceEntity getItem(int position) {
			return mDeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.s1_select_device_item_layout, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the device icon from DEVICE_ICON_PATH keyed by MAC and the device
			// name.
			mBitmapUtils.display(viewHolder.icon, SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(position).getMac() + ".png");		
			viewHolder.name.setText(getItem(position).getDeviceName());
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon;
			TextView name;
		}
		
	}
		
	/**
	 * Adapter for the IR sub-entry list, with the same holder reuse as SpAdapter.
	 */
	class Rm2Adapter extends BaseAdapter{

		@Override
		public int getCount() {		
			return mRm2List.size();			
		}

		@Override
		public SubIRTableDataEntity getItem(int position) {
			return mRm2List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.s1_select_device_item_layout, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				// The icon path needs the parent device MAC, so every row bind runs a database
				// lookup; when that lookup throws, only the name is set.
				ManageDeviceEntity manageDevice = mManageDeviceDao.queryForId(getItem(position).getMac());
				mBitmapUtils.display(viewHolder.icon, SettingsEntity.IR_DATA_PATH + File.separator + manageDevice.getMac() + File.separator + getItem(position).getIcon());
			} catch (SQLException e) {
				e.printStackTrace();
			}				
			viewHolder.name.setText(getItem(position).getName());
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon;
			TextView name;
		}
		
	}
	
	/**
	 * ArrayAdapter over sub-devices. The resource ids are 0 because getView inflates its own
	 * layout and does not use the default text binding.
	 */
	private class GreeDeviceAdapter extends ArrayAdapter<SubDeviceEntity> {

		public GreeDeviceAdapter(Context context, List<SubDeviceEntity> objects) {
			super(context, 0, 0, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.a1_select_device_item_layout, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The icon is the sub-device's own icon file under DEVICE_ICON_PATH, and the label is
			// the sub-device name.
			mBitmapUtils.display(viewHolder.icon, SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(position).getIcon());		
			viewHolder.name.setText(getItem(position).getSubDeviceName());
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon;
			TextView name;
		}
	}


}
