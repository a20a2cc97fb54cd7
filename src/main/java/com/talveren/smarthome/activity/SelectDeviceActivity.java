/*
 * Lists saved sub devices, scene devices and IR remote tables so the user can pick one and build a
 * scene command from it. onCreate fills both backing lists through queryDeviceList before wrapping
 * them in adapters. A device tap branches on the device type. Type 10015 goes to a source picker
 * (singLinkM1). Types 10020 to 10023 start a login and then a further screen (loginSl). Every
 * other row gets an on/off picker that feeds createCmd. createCmd and singLinkM1 hand back a
 * SceneContentCmdData list, a display name and the device through setResult, then close the
 * screen. A remote tap opens the remote's sub-type screen instead.
 */
package com.talveren.smarthome.activity;

import android.app.Activity;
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
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.RmTempAdapter;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.common.SelectRmTempUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeEairFieldInfo;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.dao.SubIRTableDataDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SceneContentCmdData;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.db.data.SubIRTableData;
import com.talveren.smarthome.net.JSONScoketAccessor;
import com.talveren.smarthome.net.data.M1KeyParam;
import com.talveren.smarthome.net.data.M1PlaySourceParam;
import com.talveren.smarthome.udp.LoginUnit;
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
	 * Holds both SubDevice and ManageDevice rows; the adapter and createCmd treat any element that
	 * is not a ManageDevice as a SubDevice, so no other type may be added.
	 */
	private List<Object> mDeviceList = new ArrayList<Object>();
	private List<SubIRTableData> mRmTempList=new ArrayList<SubIRTableData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_device_layout);
		setTitle(R.string.select_device);
		setBackVisible();
		
		findView();
		setListener();
		
		// Must run before the adapters are built: both adapters wrap these same list instances, so
		// they show whatever the query loaded.
		queryDeviceList();
		mDeviceListView.setAdapter(new DeviceListAdapter(this, mDeviceList));
		mRmListView.setAdapter(new RmTempAdapter(this, mRmTempList, getHelper()));
	}

	private void findView() {
		mDeviceListView = (ListView) findViewById(R.id.device_listview);
		mRmListView=(ListView) findViewById(R.id.rm_listview);
	}
	
	private void setListener(){
		
		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// Only ManageDevice rows are checked for the special types; SubDevice rows always
				// fall through to the on/off picker.
				Object device=mDeviceList.get(position);
				if(device instanceof ManageDevice&&((ManageDevice)device).getDeviceType()==10015){
					singLinkM1((ManageDevice)device);
				}else if(device instanceof ManageDevice&&(((ManageDevice)device).getDeviceType()==10020
						||((ManageDevice)device).getDeviceType()==10021
						||((ManageDevice)device).getDeviceType()==10022
						||((ManageDevice)device).getDeviceType()==10023)){
					loginSl((ManageDevice)device);
				}else{
					// createCmd treats index 0 of this array as the off choice and every other
					// index as on.
					final String[] items = getResources().getStringArray(R.array.power_array_short);
					
					BLListAlert.showAlert(SelectDeviceActivity.this, getString(R.string.please_select), items, new BLListAlert.OnAlertSelectId() {
						
						@Override
						public void onClick(int whichButton) {
							// The row is read again from mDeviceList when the choice is made, not
							// captured from the outer click.
							createCmd(mDeviceList.get(position), whichButton, items[whichButton]);
						}
					});
				}
			}
		});
		
		mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toRmSubTypeActivity(mRmTempList.get(position));
			}
		});
	}
	
	/**
	 * Picks the first entry of GreeApplaction.allDeviceList whose MAC equals the table's MAC and
	 * passes both objects to SelectRmTempUnit; any exception is printed and no screen opens.
	 */
	private void toRmSubTypeActivity(SubIRTableData subIRTableData){
		ManageDevice device = new ManageDevice();
		try {
			for (ManageDevice manageDevice : GreeApplaction.allDeviceList) {
				// getMac() is called on each list entry, so an entry with a null MAC throws and
				// lands in the catch below.
				if (manageDevice.getMac().equals(subIRTableData.getMac())) {
						device = manageDevice;
					break;
				}
			}
			if (device!=null) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_SUB_RM", subIRTableData);
				intent.putExtra("INTENT_DEVICE", device);
				SelectRmTempUnit.toRmSubTypeActivity(SelectDeviceActivity.this, intent,
						subIRTableData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the result for a power choice, where power is the picked index: index 0 becomes 0 and
	 * any other index becomes 1. A SubDevice and types 20001 and 20002 get a JSON-serialized
	 * DeviceControlParam addressed by MAC. Types 10001, 10016 and 10024 get
	 * BLSP2SwitchControlBytes output, and types 45 and 20045 get dooyaControl bytes. Any other
	 * ManageDevice type still returns a name and device but no INTENT_ACTION extra.
	 */
	private void createCmd(Object device, int power, String name){
		
		Intent intent=new Intent();
		if(device instanceof SubDevice){
			// 子设备
			SubDevice subDevice=(SubDevice) device;
			intent.putExtra("INTENT_NAME", subDevice.getSubDeviceName()+" "+name);
			DeviceControlParam<Integer> param=new DeviceControlParam<Integer>();
			param.setSub(subDevice.getSubMac());
			param.getOpt().add(GreeAcFieldInfo.Pow);
			// Example: picking index 2 sends opt [Pow] with P [1]; picking index 0 sends P [0].
			param.getP().add(power==0?0:1);
			ArrayList<SceneContentCmdData> cmdList=new ArrayList<SceneContentCmdData>();
			SceneContentCmdData cmdData=new SceneContentCmdData();
			cmdData.setCmd(JSON.toJSONString(param));
			cmdList.add(cmdData);
			
			intent.putExtra("INTENT_ACTION", cmdList);
			intent.putExtra("INTENT_DEVICE", subDevice);
		}else{
			ManageDevice manageDevice=(ManageDevice) device;
			intent.putExtra("INTENT_NAME", manageDevice.getDeviceName()+" "+name);
			
			intent.putExtra("INTENT_DEVICE", manageDevice);
			if(manageDevice.getDeviceType()==20001){
				DeviceControlParam<Integer> param=new DeviceControlParam<Integer>();
				param.setSub(manageDevice.getMac());
				param.getOpt().add(GreeAcFieldInfo.Pow);
				param.getP().add(power==0?0:1);
				ArrayList<SceneContentCmdData> cmdList=new ArrayList<SceneContentCmdData>();
				SceneContentCmdData cmdData=new SceneContentCmdData();
				cmdData.setCmd(JSON.toJSONString(param));
				cmdList.add(cmdData);
				
				intent.putExtra("INTENT_ACTION", cmdList);
			}else if(manageDevice.getDeviceType()==20002){
				DeviceControlParam<Integer> param=new DeviceControlParam<Integer>();
				param.setSub(manageDevice.getMac());
				// Type 20002 writes the 0/1 value to the mode field instead of Pow.
				param.getOpt().add(GreeEairFieldInfo.mode);
				param.getP().add(power==0?0:1);
				ArrayList<SceneContentCmdData> cmdList=new ArrayList<SceneContentCmdData>();
				SceneContentCmdData cmdData=new SceneContentCmdData();
				cmdData.setCmd(JSON.toJSONString(param));
				cmdList.add(cmdData);
				
				intent.putExtra("INTENT_ACTION", cmdList);
			}else if(manageDevice.getDeviceType()==10001
					||manageDevice.getDeviceType()==10016
					||manageDevice.getDeviceType()==10024){
				BLNetworkDataParse blNetworkDataParse=BLNetworkDataParse.getInstance();
				ArrayList<SceneContentCmdData> cmdList=new ArrayList<SceneContentCmdData>();
				SceneContentCmdData cmdData=new SceneContentCmdData();
				byte[] data=blNetworkDataParse.BLSP2SwitchControlBytes(power == 0 ? 0 : 1);
				// CommonUnit.parseData turns the raw bytes into the String that
				// SceneContentCmdData stores.
				cmdData.setCmd(CommonUnit.parseData(data));
				cmdList.add(cmdData);
				intent.putExtra("INTENT_ACTION", cmdList);				
			}else if(manageDevice.getDeviceType()==45
					||manageDevice.getDeviceType()==20045){
				BLNetworkDataParse blNetworkDataParse=BLNetworkDataParse.getInstance();
				ArrayList<SceneContentCmdData> cmdList=new ArrayList<SceneContentCmdData>();
				SceneContentCmdData cmdData=new SceneContentCmdData();
				// Index 0 maps to code 2 and any other index to code 1, the same codes
				// SelectDooYaActivity sends for its closed and fully open states.
				byte[] data=blNetworkDataParse.dooyaControl( power == 0 ? 2 :1,0);
				cmdData.setCmd(CommonUnit.parseData(data));
				cmdList.add(cmdData);
				intent.putExtra("INTENT_ACTION", cmdList);
			}
		}
		// Returns the result to the activity that started this one for a result, then closes this
		// screen.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Offers the items of scene_m1_source_array. Index 0 builds a PAUSE key command. Index n of 1
	 * or more builds a play-source command with value n-1, so index 3 selects source 2. The
	 * serialized bytes are returned through setResult the same way createCmd returns its commands.
	 */
	private void singLinkM1(ManageDevice manageDevice){
		final String[] itemStrings=getResources().getStringArray(R.array.scene_m1_source_array);
		BLListAlert.showAlert(this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				// Only indices inside the item array build a result; any other value leaves the
				// screen open.
				if(whichButton<itemStrings.length){
					byte[] data=null;
					if(whichButton>=1){
						M1PlaySourceParam m1PlaySourceParam=new M1PlaySourceParam();
						m1PlaySourceParam.setValue(whichButton-1);
						data=JSONScoketAccessor.getSendByte(m1PlaySourceParam);
					}else{
						M1KeyParam m1KeyParam=new M1KeyParam();
						m1KeyParam.setValue(M1Constat.KEY.PAUSE);
						data=JSONScoketAccessor.getSendByte(m1KeyParam);
					}
					
					Intent intent=new Intent();
					ArrayList<SceneContentCmdData> cmdList=new ArrayList<SceneContentCmdData>();
					SceneContentCmdData cmdData=new SceneContentCmdData();
					M1PlaySourceParam m1PlaySourceParam=new M1PlaySourceParam();
					m1PlaySourceParam.setValue(whichButton-1);
					cmdData.setCmd(CommonUnit.parseData(data));
					cmdList.add(cmdData);
					intent.putExtra("INTENT_ACTION", cmdList);
					intent.putExtra("INTENT_NAME", manageDevice.getDeviceName()+" "+itemStrings[whichButton]);
					intent.putExtra("INTENT_DEVICE", manageDevice);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}, null).show();
	}

	/**
	 * Only the success callback is handled here. It opens SelectHonyarSlNewActivity with
	 * INTENT_SENSOR -1 and INTENT_FROM_EAIR false, and this screen neither sets a result nor
	 * finishes.
	 */
	private void loginSl(final ManageDevice manageDevice){
		LoginUnit loginUnit=new LoginUnit(this, getHelper());
		loginUnit.honyarSlLogin(manageDevice, new LoginUnit.LoginCallBack() {
			
			@Override
			public void success(Object o) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_SENSOR", -1);
				intent.putExtra("INTENT_DEVICE", manageDevice);
				intent.putExtra("INTENT_FROM_EAIR", false);
				intent.setClass(SelectDeviceActivity.this, SelectHonyarSlNewActivity.class);
				SelectDeviceActivity.this.startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Clears and reloads both lists: all SubDevice rows first, then the ManageDevice rows from
	 * querySceneDeviceList, then every SubIRTableData row. A SQLException from either of the first
	 * two queries skips everything after it, while a failure on the IR table query only leaves the
	 * remote list empty.
	 */
	private void queryDeviceList(){
		mDeviceList.clear();
		mRmTempList.clear();
		SubDeviceDao subDeviceDao;
		try {
			subDeviceDao = new SubDeviceDao(getHelper());
			mDeviceList.addAll(subDeviceDao.queryForAll());
			
			ManageDeviceDao manageDeviceDao=new ManageDeviceDao(getHelper());
			mDeviceList.addAll(manageDeviceDao.querySceneDeviceList());
			
			SubIRTableDataDao subIRTableDataDao;
			try {
				subIRTableDataDao = new SubIRTableDataDao(this.getHelper());
				mRmTempList.addAll(subIRTableDataDao.queryForAll());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private class DeviceListAdapter extends ArrayAdapter<Object> {

		private LayoutInflater mInflater;

		private FinalBitmap mBitmapUtils ;
		public DeviceListAdapter(Context context, List<Object> objects) {
			// Both resource ids are 0 because getView inflates its own row layout.
			super(context, 0, 0, objects);

			mInflater = LayoutInflater.from(context);

			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in the tag, so the layout is inflated and
			// searched only once per row view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.unbind_device_layout,
						null);
				viewHolder.deviceIcon = (ImageView) convertView
						.findViewById(R.id.device_icon);
				viewHolder.deviceName = (TextView) convertView
						.findViewById(R.id.device_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String icon=null;
			if(getItem(position) instanceof ManageDevice){
				ManageDevice manageDevice=(ManageDevice)getItem(position);
				icon=manageDevice.getIcon();
				// A managed device with no icon name falls back to "<mac>.png", looked up under
				// Settings.DEVICE_ICON_PATH.
				if(TextUtils.isEmpty(icon)){
					icon=manageDevice.getMac()+".png";
				}
				viewHolder.deviceName.setText(manageDevice.getDeviceName());
			}else{
				// Every row that is not a ManageDevice is cast to SubDevice.
				SubDevice subDevice=(SubDevice) getItem(position);
				icon = subDevice.getIcon();
				viewHolder.deviceName.setText(subDevice.getSubDeviceName());
			}
			// FinalBitmap loads the image from the local icon directory into the row's ImageView.
			mBitmapUtils.display(viewHolder.deviceIcon,
					Settings.DEVICE_ICON_PATH + File.separator + icon);
			
			
			return convertView;
		}

		private class ViewHolder {
			ImageView deviceIcon;
			TextView deviceName;
		}
	}

}
