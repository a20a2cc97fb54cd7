/*
 * Lets the user pick a device and an action, then returns that choice as a scene action to the
 * calling screen through setResult, using the extras INTENT_NAME, INTENT_DEVICE and INTENT_ACTION.
 * queryDeviceList fills two lists from the local database: the device list and the IR template
 * list, each shown by its own ListView. A device click is routed by device type. Type 10015 gets a
 * source picker (singLinkM1), and types 10020–10023 go through a login and then open another
 * screen without returning a result. Every other device gets an on/off picker, and createCmd
 * builds its command. A template click hands off to SelectRmTempUtil.
 */
package com.talveren.smarthome.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.net.JSONScoketAccessor;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.thirdpart.HonyarSlSelectNewActivity;
import com.talveren.smarthome.adapter.RmTempAdapter;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.dao.SubIRTableDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneContentCmdEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.M1KeyParamEntity;
import com.talveren.smarthome.entity.M1PlaySourceParamEntity;
import com.talveren.smarthome.util.LoginUtil;
import com.talveren.smarthome.util.SelectRmTempUtil;
import com.talveren.smarthome.view.BLListAlert;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SelectDeviceActivity extends TitleActivity {

	private ListView mDeviceListView;
	private ListView mRmListView;
	/**
	 * Holds a mix of SubDeviceEntity and ManageDeviceEntity items. createCmd and DeviceListAdapter
	 * each treat anything that is not one type as the other, so no third type may be added here.
	 */
	private List<Object> mDeviceList = new ArrayList<Object>();
	private List<SubIRTableDataEntity> mRmTempList = new ArrayList<SubIRTableDataEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_device_layout);
		setTitle(R.string.select_device);
		setBackVisible();
		findView();
		setListener();
		// The adapters below wrap these same list objects, so what queryDeviceList puts in them is
		// what the two lists display.
		queryDeviceList();
		mDeviceListView.setAdapter(new DeviceListAdapter(this, mDeviceList));
		mRmListView.setAdapter(new RmTempAdapter(this, mRmTempList, getHelper()));
	}
	
	private void findView(){
		mDeviceListView = (ListView) findViewById(R.id.device_listview);
		mRmListView = (ListView) findViewById(R.id.rm_listview);
	}
	
	private void setListener(){
		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// ManageDeviceEntity types are checked in order: 10015 first, then 10020–10023,
				// then everything else, which includes all SubDeviceEntity items.
				Object device = mDeviceList.get(position);
				if(device instanceof ManageDeviceEntity
						&& ((ManageDeviceEntity)device).getDeviceType() == 10015){
					singLinkM1((ManageDeviceEntity)device);
				}else if(device instanceof ManageDeviceEntity
						&& (((ManageDeviceEntity)device).getDeviceType() == 10020||
						((ManageDeviceEntity)device).getDeviceType() == 10021||
						((ManageDeviceEntity)device).getDeviceType() == 10022|| 
						((ManageDeviceEntity)device).getDeviceType() == 10023)){
					loginSl((ManageDeviceEntity)device);
				}else{
					// createCmd receives the chosen index and its label. Index 0 becomes power
					// value 0, and any other index becomes 1.
					final String[] items = getResources().
							getStringArray(R.array.power_array_short);
					BLListAlert.showAlert(SelectDeviceActivity.this, getString(R.string.please_select),
							items, new BLListAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									// The device is read from mDeviceList again by position when
									// the choice is made, not captured at click time.
									createCmd(mDeviceList.get(position), whichButton, items[whichButton]);
								}
							});
				}
			}
		});
		mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toRmSubTypeActivity(mRmTempList.get(position));
			}
		});
	}
	
	/**
	 * Finds the owning device by matching MAC in GreeApplaction.allDeviceList. If no MAC matches,
	 * a new empty ManageDeviceEntity is passed along instead. Any exception, including one from a
	 * null MAC, is printed, and no screen opens.
	 */
	private void toRmSubTypeActivity(SubIRTableDataEntity subRM) {
		try {
			ManageDeviceEntity dev = new ManageDeviceEntity();
			for (ManageDeviceEntity tmpDev : GreeApplaction.allDeviceList) {
				if (tmpDev.getMac().equals(subRM.getMac())) {
					dev = tmpDev;
					break;
				}
			}
			if(dev != null){
				Intent intent = new Intent();
				intent.putExtra("INTENT_SUB_RM", subRM);
				intent.putExtra("INTENT_DEVICE", dev);
				SelectRmTempUtil.toRmSubTypeActivity(this, intent, subRM);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the name extra as the device name, a space and the chosen label. The command format
	 * is chosen by device class and type. A ManageDeviceEntity whose type matches none of the
	 * branches gets name and device extras but no INTENT_ACTION. Every path ends by returning
	 * RESULT_OK and closing this screen.
	 */
	private void createCmd(Object device, int whichButton, String name){
		Intent intent = new Intent();
		
		if(device instanceof SubDeviceEntity){
			SubDeviceEntity subDevice = (SubDeviceEntity) device;
			intent.putExtra("INTENT_NAME", 
					subDevice.getSubDeviceName() + " " + 
					name);
			DeviceControlParamEntity<Integer> mParam = new DeviceControlParamEntity<Integer>();
			mParam.setSub(subDevice.getSubMac());
			mParam.getOpt().add(GreeAcFieldInfoEntity.Pow);
			// Sets power to 0 for index 0 and 1 for any other index. For example, choosing item 1
			// gives a P list of [1], paired with the Pow option and the sub-device MAC.
			mParam.getP().add(whichButton == 0 ? 0 : 1);
			ArrayList<SceneContentCmdEntity> actionList = new ArrayList<SceneContentCmdEntity>();
			SceneContentCmdEntity cmdEntity = new SceneContentCmdEntity();
			cmdEntity.setCmd(JSON.toJSONString(mParam));
			actionList.add(cmdEntity);
			intent.putExtra("INTENT_ACTION", actionList);
			intent.putExtra("INTENT_DEVICE", subDevice);
		}else{
			ManageDeviceEntity manageDevice= (ManageDeviceEntity)device;
			intent.putExtra("INTENT_NAME", 
					manageDevice.getDeviceName() + " " + 
					name);
			intent.putExtra("INTENT_DEVICE", manageDevice);
			// These six types share the Pow field and a JSON command keyed by the device MAC. Type
			// 10301 differs only in using the pow field from GreeElectricalLifeFieldInfoEntity.
			if(manageDevice.getDeviceType() == 10001 ||
					manageDevice.getDeviceType() == 10303 ||
					manageDevice.getDeviceType() == 10304 ||
					manageDevice.getDeviceType() == 10302 ||
					manageDevice.getDeviceType() == 10203 ||
					manageDevice.getDeviceType() == 10202){
				DeviceControlParamEntity<Integer> mParam = new DeviceControlParamEntity<Integer>();
				mParam.setSub(manageDevice.getMac());
				mParam.getOpt().add(GreeAcFieldInfoEntity.Pow);
				mParam.getP().add(whichButton == 0 ? 0 : 1);
				ArrayList<SceneContentCmdEntity> actionList = new ArrayList<SceneContentCmdEntity>();
				SceneContentCmdEntity cmdEntity = new SceneContentCmdEntity();
				cmdEntity.setCmd(JSON.toJSONString(mParam));
				actionList.add(cmdEntity);
				intent.putExtra("INTENT_ACTION", actionList);
			}else if(manageDevice.getDeviceType() == 10301){
				DeviceControlParamEntity<Integer> mParam = new DeviceControlParamEntity<Integer>();
				mParam.setSub(manageDevice.getMac());
				mParam.getOpt().add(GreeElectricalLifeFieldInfoEntity.pow);
				mParam.getP().add(whichButton == 0 ? 0 : 1);
				ArrayList<SceneContentCmdEntity> actionList = new ArrayList<SceneContentCmdEntity>();
				SceneContentCmdEntity cmdEntity = new SceneContentCmdEntity();
				cmdEntity.setCmd(JSON.toJSONString(mParam));
				actionList.add(cmdEntity);
				intent.putExtra("INTENT_ACTION", actionList);
			}else if(manageDevice.getDeviceType() == 11002
					|| manageDevice.getDeviceType() == 10016
					|| manageDevice.getDeviceType() == 10024){
				// These types get a binary command from BLSP2SwitchControlBytes, which
				// CommonUtil.parseData turns into the string stored as the command.
				BLNetworkDataParse parse = BLNetworkDataParse.getInstance();
				ArrayList<SceneContentCmdEntity> actionList = new ArrayList<SceneContentCmdEntity>();
				SceneContentCmdEntity cmdEntity = new SceneContentCmdEntity();
				byte[] sendByte = parse.BLSP2SwitchControlBytes(whichButton == 0 ? 0 : 1);
				cmdEntity.setCmd(CommonUtil.parseData(sendByte));
				actionList.add(cmdEntity);
				intent.putExtra("INTENT_ACTION", actionList);
			}else if(manageDevice.getDeviceType() == 45
					|| manageDevice.getDeviceType() == 20045){
				/****************博联窗帘****************/
				BLNetworkDataParse parse = BLNetworkDataParse.getInstance();
				ArrayList<SceneContentCmdEntity> actionList = new ArrayList<SceneContentCmdEntity>();
				SceneContentCmdEntity cmdEntity = new SceneContentCmdEntity();
				// The first argument is 2 when item 0 is chosen and 1 otherwise, and the second
				// argument is always 0.
				byte[] sendByte = parse.dooyaControl(whichButton == 0 ? 2 : 1, 0);
				cmdEntity.setCmd(CommonUtil.parseData(sendByte));
				actionList.add(cmdEntity);
				intent.putExtra("INTENT_ACTION", actionList);
			}
			
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Offers the entries of scene_m1_source_array. Item 0 encodes a PAUSE key command, and item n
	 * of 1 or more encodes play source n − 1. For example, item 3 sends source value 2. The
	 * encoded bytes become the command string, and the result is returned as in createCmd.
	 */
	private void singLinkM1(final ManageDeviceEntity manageDevice){
		
		final String[] itemStrings = getResources().getStringArray(R.array.scene_m1_source_array);
		BLListAlert.OnAlertSelectId listener = new BLListAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				
				// Ignores an index outside the array, so itemStrings[whichButton] below cannot go
				// out of bounds.
				if(whichButton >= itemStrings.length){
					return;
				}
				byte[] data;
				if(whichButton >= 1){
					M1PlaySourceParamEntity paramEntity = new M1PlaySourceParamEntity();
					paramEntity.setValue(whichButton - 1);
					data = JSONScoketAccessor.getSendByte(paramEntity);
				}else{
					M1KeyParamEntity paramEntity = new M1KeyParamEntity();
					paramEntity.setValue(M1ConstatEntity.KEY.PAUSE);
					data = JSONScoketAccessor.getSendByte(paramEntity);
				}
				Intent intent = new Intent();
				ArrayList<SceneContentCmdEntity> actionList = new ArrayList<SceneContentCmdEntity>();
				SceneContentCmdEntity cmdEntity = new SceneContentCmdEntity();
				M1PlaySourceParamEntity paramEntity = new M1PlaySourceParamEntity();
				paramEntity.setValue(whichButton - 1);
				cmdEntity.setCmd(CommonUtil.parseData(data));
				actionList.add(cmdEntity);
				intent.putExtra("INTENT_ACTION", actionList);
				intent.putExtra("INTENT_NAME", manageDevice.getDeviceName() + " " + itemStrings[whichButton]);
				intent.putExtra("INTENT_DEVICE", manageDevice);
				setResult(RESULT_OK, intent);
				finish();
			}
		};
		BLListAlert.showAlert(SelectDeviceActivity.this, getString(R.string.please_choose), itemStrings, "", listener,
				null).show();
	}
	
	/**
	 * After a successful login, opens HonyarSlSelectNewActivity with sensor −1 and the from-eair
	 * flag false. This screen neither sets a result nor finishes here.
	 */
	private void loginSl(final ManageDeviceEntity manageDevice){
		LoginUtil util = new LoginUtil(this, getHelper());
		util.honyarSlLogin(manageDevice, new LoginUtil.LoginCallBack() {
			@Override
			public void success(Object obj) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_SENSOR", -1);
				intent.putExtra("INTENT_DEVICE", manageDevice);
				intent.putExtra("INTENT_FROM_EAIR", false);
				intent.setClass(SelectDeviceActivity.this, HonyarSlSelectNewActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void queryDeviceList() {
		// Both lists are cleared first so a repeat call does not duplicate entries. Sub-devices
		// are added before scene devices, which sets their list positions.
		mDeviceList.clear();
		mRmTempList.clear();
		try {
			SubDeviceDao subDeviceDao = new SubDeviceDao(getHelper());
			mDeviceList.addAll(subDeviceDao.queryForAll());
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			mDeviceList.addAll(manageDeviceDao.querySceneDeviceList());
			SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(getHelper());
			mRmTempList.addAll(subIRTableDataDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private class DeviceListAdapter extends ArrayAdapter<Object>{

		private LayoutInflater mInflater;
		private FinalBitmap mBitmapUtils;
		
		public DeviceListAdapter(Context context, List<Object> taskList){
			// Resource ids are 0 because getView inflates its own layout instead of letting
			// ArrayAdapter do it.
			super(context, 0, 0, taskList);
			mInflater = LayoutInflater.from(context);
			mBitmapUtils = BitMapHelpUtil.getBitmapUtils(context);
		}
		
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused, with their child views cached in a
			// ViewHolder stored in the view tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.unbind_device_layout, null);
				holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			String deviceIcon;
			if(getItem(position) instanceof ManageDeviceEntity){
				ManageDeviceEntity device = (ManageDeviceEntity) getItem(position);
				deviceIcon = device.getIcon();
				// A managed device without an icon falls back to its MAC plus ".png". For example,
				// MAC "aa" gives "aa.png". Sub-device icons are used as given.
				if(TextUtils.isEmpty(deviceIcon)){
					deviceIcon = device.getMac() + ".png";
				}
				holder.deviceName.setText(device.getDeviceName());
			}else{
				SubDeviceEntity device = (SubDeviceEntity) getItem(position);
				deviceIcon = device.getIcon();
				holder.deviceName.setText(device.getSubDeviceName());
			}
			// The icon file is loaded from DEVICE_ICON_PATH joined with the file name by the
			// platform separator.
			mBitmapUtils.display(holder.deviceIcon, SettingsEntity.DEVICE_ICON_PATH 
					+ File.separator + deviceIcon);
			return convertView;
		}

		private class ViewHolder{
			public ImageView deviceIcon;
			public TextView deviceName;	
		}
	}
}
