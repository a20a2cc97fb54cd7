/*
 * Lets the user pick devices for a timer and hands the choice back to the caller that opened this
 * screen. It reads any earlier choice from the intent, loads managed devices and sub-devices into
 * one mixed list, and toggles rows on tap. A choice is either one sub-device or managed devices
 * with a single main MAC. On save, devices of type 10301 return at once; others first have their
 * clock read by QueryDeviceTimerTask. If that clock is off by more than three minutes, the user
 * may push the phone's time through setDevicePhoneTime before the result is returned.
 */
package com.talveren.smarthome.activity.common;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GreeDeviceListActivity extends TitleActivity{

	private ListView mDeviceListView;
	
	/**
	 * Holds ManageDeviceEntity and SubDeviceEntity objects together; the adapter and
	 * checkDeviceSelect tell them apart with instanceof.
	 */
	private List<Object> mDeviceList = new ArrayList<Object>();
	private DeviceListAdapter mDeviceListAdapter;
	
	/**
	 * Holds plain MACs for managed devices and sub MACs for sub-devices; mMainMac says which
	 * gateway the entries belong to.
	 */
	private ArrayList<String> mSelectDeviceList = new ArrayList<String>();
	
	private TextView mHintView,noDeviceHintView;
	
	private String mMainMac;
	
	/**
	 * 10201 marks a sub-device choice; otherwise it holds the managed device's own type. It is not
	 * read from the intent, so it starts at 0 when the screen reopens.
	 */
	private int mDeviceType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_device_layout);
		setTitle(R.string.select_device);
		

		setBackVisible();
		
		mMainMac = getIntent().getStringExtra("INTENT_ACTION");
		// Replaces the empty list with the caller's earlier choice, so returning rows show as
		// selected.
		mSelectDeviceList = getIntent().getStringArrayListExtra("INTENT_LIST");
		
		findView();
		setListener();
		queryDeviceList();
		
		// The adapter is only created when there are rows, and item clicks, which use it, can only
		// happen then.
		if(mDeviceList==null || mDeviceList.size() == 0){
			noDeviceHintView.setVisibility(View.VISIBLE);
			mHintView.setVisibility(View.GONE);
		}else{
			noDeviceHintView.setVisibility(View.GONE);
			mHintView.setVisibility(View.VISIBLE);
			mDeviceListAdapter = new DeviceListAdapter(this, mDeviceList);
			mDeviceListView.setAdapter(mDeviceListAdapter);
		}
	}
	
	private void findView(){
		mHintView = (TextView)findViewById(R.id.hint_view);
		mDeviceListView = (ListView)findViewById(R.id.device_listview);
		mHintView.setText(R.string.select_device_add_to_timer);
		noDeviceHintView = (TextView)findViewById(R.id.no_device_view);
	}
	
	private void setListener(){
		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Gives the row's index in the selection, or -1 when the row is not selected.
				int selectedPosition = checkDeviceSelect(mDeviceList.get(position));
				if(selectedPosition == -1){
					//无选中数据的时候且只有一个时，才可以添加
					if(mDeviceList.get(position) instanceof SubDeviceEntity){
						SubDeviceEntity subDeviceEntity = (SubDeviceEntity)mDeviceList.get(position);
						// A sub-device only goes in when nothing is selected; its gateway MAC
						// becomes the main MAC and type 10201 then locks out managed devices.
						if(mSelectDeviceList.size() == 0){
							mMainMac = subDeviceEntity.getMac();
							mSelectDeviceList.add(subDeviceEntity.getSubMac());
							mDeviceType = 10201;
						}else{
							CommonUtil.toastShow(GreeDeviceListActivity.this, R.string.only_select_device);
						}
					}else{
						ManageDeviceEntity manageDeviceEntity = (ManageDeviceEntity)mDeviceList.get(position);
						// A managed device is accepted only while no main MAC is set or it matches
						// this device. With [A] selected, tapping B is refused, and so is tapping
						// the gateway of a selected sub-device.
						if(mMainMac != null && (!manageDeviceEntity.getMac().equals(mMainMac) || mDeviceType == 10201)){
							//已有网关，只能选择这个网关的
							CommonUtil.toastShow(GreeDeviceListActivity.this, R.string.only_select_device);
						}else{
							mMainMac = manageDeviceEntity.getMac();
							mSelectDeviceList.add(manageDeviceEntity.getMac());
							mDeviceType = manageDeviceEntity.getDeviceType();
						}
					}
				}else{
					// Tapping a selected row deselects it.
					mSelectDeviceList.remove(selectedPosition);
				}
				// Clearing the main MAC once nothing is selected lets the next tap pick any
				// gateway or sub-device.
				if(mSelectDeviceList.isEmpty()){
					mMainMac = null;
				}
				mDeviceListAdapter.notifyDataSetChanged();
			}
		});
		
		
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Both checks are needed because the main MAC can come from the intent while the
				// list is empty.
				if(mMainMac == null || mSelectDeviceList.isEmpty()){
					CommonUtil.toastShow(GreeDeviceListActivity.this, R.string.no_choose_device_result);
					return;
				}
				//该类型设备无需查询设备时间
				if(mDeviceType == 10301){
					selectDeviceSuccess();
					return;
				}
				// Other types read the device clock first; QueryDeviceTimerTask decides whether to
				// sync or return.
				new QueryDeviceTimerTask().execute();
			}
		});
	}
	
	/**
	 * Looks up the main device by MAC in the app-wide device list and writes the phone's current
	 * time into its deviceTime field. Only success returns the selection; any exception is
	 * swallowed and the screen stays open.
	 */
	private void setDevicePhoneTime(){
		try{
			ManageDeviceEntity mainDevice = new ManageDeviceEntity();
			for(ManageDeviceEntity manageDeviceEntity : GreeApplaction.allDeviceList){
				if(manageDeviceEntity.getMac().equals(mMainMac)){
					mainDevice = manageDeviceEntity;
					break;
				}
			}
			if(mainDevice != null){
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        String phoneTime = df.format(new Date(System.currentTimeMillis())); 
				DeviceControlParamEntity<String> deviceControlParamEntity = new DeviceControlParamEntity<String>();
				deviceControlParamEntity.setSub(mainDevice.getMac());
				// The field name and its value sit at matching positions in the opt and p lists.
				deviceControlParamEntity.getOpt().add(GreeAcFieldInfoEntity.deviceTime);
				deviceControlParamEntity.getP().add(phoneTime);
				GreeNewProtocolPackControlUtil controlUnit = new GreeNewProtocolPackControlUtil(GreeDeviceListActivity.this);
				controlUnit.accesserDialog(mainDevice, getString(R.string.synchroing), deviceControlParamEntity, null, new GreeNewProtocolPackControlUtil.ControlLister() {
					
					@Override
					public <T> void success(T data) {
						CommonUtil.toastShow(GreeDeviceListActivity.this, R.string.synchro_success);
						selectDeviceSuccess();
					}
					
					// On failure nothing happens, so the user stays here and can save again.
					@Override
					public void fail() {
						
					}
				});
			}
		}catch(Exception E){
			
		}
	}
	
	/**
	 * Uses the same extra keys that onCreate reads, so the caller can pass this result straight
	 * back in next time.
	 */
	private void selectDeviceSuccess(){
		Intent intent = new Intent();
		intent.putExtra("INTENT_ACTION", mMainMac);
		intent.putStringArrayListExtra("INTENT_LIST", mSelectDeviceList);
		setResult(RESULT_OK, intent);
		back();
	}
	
	/**
	 * Managed devices come first, then sub-devices. A SQLException keeps whatever was added before
	 * it.
	 */
	private void queryDeviceList(){
		mDeviceList.clear();
		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			mDeviceList.addAll(manageDeviceDao.queryGreeTimerDeviceList());
			SubDeviceDao subDeviceDao = new SubDeviceDao(getHelper());
			mDeviceList.addAll(subDeviceDao.queryAllSubDevice());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A sub-device counts as selected only if its sub MAC is listed and its gateway is the current
	 * main MAC. Equal sub MACs under other gateways therefore stay unselected. Managed devices
	 * match by MAC alone.
	 */
	private int checkDeviceSelect(Object object){
		for(int i=0; i<mSelectDeviceList.size(); i++){
			if(object instanceof SubDeviceEntity){
				if(mSelectDeviceList.get(i).equals(((SubDeviceEntity) object).getSubMac()) && ((SubDeviceEntity) object).getMac().equals(mMainMac)){
					return i;
				}
			}else if(object instanceof ManageDeviceEntity){
				if(mSelectDeviceList.get(i).equals(((ManageDeviceEntity) object).getMac())){ 
					return i;
				}
			}
		}
		return -1;
	}
	
	private class DeviceListAdapter extends ArrayAdapter<Object>{

		private LayoutInflater mInflater;
		private FinalBitmap mBitmapUtils;
		
		public DeviceListAdapter(Context context, List<Object> list) {
			// No layout resource is passed because getView inflates its own rows.
			super(context, 0, 0, list);
			mInflater = LayoutInflater.from(context);
			mBitmapUtils = BitMapHelpUtil.getBitmapUtils(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder kept in their tag instead of looking up views
			// again.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.unbind_device_layout, null);
				viewHolder.deviceIcon = (ImageView)convertView.findViewById(R.id.device_icon);
				viewHolder.deviceName = (TextView)convertView.findViewById(R.id.device_name);
				viewHolder.selectView = (ImageView)convertView.findViewById(R.id.btn_select);
				viewHolder.itemLyaout = (RelativeLayout)convertView.findViewById(R.id.item_layout);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			String icon = null;
			// Any item that is not a ManageDeviceEntity is cast to SubDeviceEntity, since
			// queryDeviceList adds only these two types.
			if(getItem(position) instanceof ManageDeviceEntity){
				ManageDeviceEntity manageDeviceEntity = (ManageDeviceEntity)getItem(position);
				icon = manageDeviceEntity.getIcon();
				viewHolder.deviceName.setText(manageDeviceEntity.getDeviceName());
			}else{
				SubDeviceEntity subDeviceEntity = (SubDeviceEntity)getItem(position);
				icon = subDeviceEntity.getIcon();
				viewHolder.deviceName.setText(subDeviceEntity.getSubDeviceName());
			}
			
			mBitmapUtils.display(viewHolder.deviceIcon, SettingsEntity.DEVICE_ICON_PATH+File.separator+icon);
			int selectedPosition = checkDeviceSelect(getItem(position));
			// Selected rows show the check mark and a white background; others are gray.
			if(selectedPosition != -1){
				viewHolder.selectView.setVisibility(View.VISIBLE);
				viewHolder.itemLyaout.setBackgroundResource(R.drawable.list_item_white_selector);
			}else{
				viewHolder.selectView.setVisibility(View.GONE);
				viewHolder.itemLyaout.setBackgroundResource(R.drawable.list_item_gray_selector);
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			ImageView deviceIcon, selectView;
			TextView deviceName;
			RelativeLayout itemLyaout;
		}
	}
	
	//查询设备时间
	class QueryDeviceTimerTask extends AsyncTask<Void, Void, PackInfoResultEntity>{

		/**
		 * Set in doInBackground and read again in onPostExecute for the decryption key.
		 */
		private ManageDeviceEntity mainDevice;
		private MyProgressDialog myProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeDeviceListActivity.this);
			myProgressDialog.setMessage(R.string.query_time);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResultEntity doInBackground(Void... params) {
			try{
				
				// With no break, the last device whose MAC matches is used.
				for(ManageDeviceEntity manageDeviceEntity : GreeApplaction.allDeviceList){
					if(manageDeviceEntity.getMac().equals(mMainMac)){
						mainDevice = manageDeviceEntity;
					}
				}
				
				if(mainDevice != null){
					
					QueryDeviceStateParamEntity controlEntity = new QueryDeviceStateParamEntity();
					controlEntity.setMac(mainDevice.getMac());
					controlEntity.getCols().add(GreeAcFieldInfoEntity.deviceTime);
					
					
					
					// The query is serialized to JSON and encrypted with the device's public key;
					// i is set to 0 below to go with this.
					String dataPack = DecryptUtil.Encrypt(com.alibaba.fastjson.JSON.toJSONString(controlEntity), mainDevice.getPublicKey());
					
					PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
					packInfoParam.setPack(dataPack);
					packInfoParam.setI(0);
					packInfoParam.setTcid(mainDevice.getCid());
					packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
					packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
					
					// Blocking send on the background thread; any exception or missing device
					// yields null, which onPostExecute reports as a network error.
					return GreeApplaction.mGreeNetWorkUtil.sendData(mainDevice.getMac(), mainDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
				}
			}catch(Exception e){}
			return null;
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try{
				if(result != null && !TextUtils.isEmpty(result.getPack())){
					String planData = null;
					// A reply with i of 0 is decrypted with the device's public key; any other
					// value uses the fixed key string.
					if(result.getI() == 0){
						planData = DecryptUtil.Decrypt(result.getPack(), mainDevice.getPublicKey());
					}else{
						planData = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_DEVICE_KEY"); 
					}
					// If decryption or parsing gives null, nothing further happens and the screen
					// stays open.
					if(planData != null){
						QueryDeviceStateResultEntity<String> resultEntity = com.alibaba.fastjson.JSON.parseObject(planData, QueryDeviceStateResultEntity.class);
						if(resultEntity != null){
							// The first value in dat is the device time, expected in the same
							// pattern parsed below.
							String time = resultEntity.getDat().get(0);
							LogUtil.i("device time", ""+time);
							
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date sd;
							sd = df.parse(time);
							// The limit is 60*3*1000 = 180000 ms. A clock 240000 ms off shows the
							// sync prompt; one 120000 ms off returns at once.
							if(Math.abs(sd.getTime()-System.currentTimeMillis()) > 60*3*1000){
								BLAlert.showAlert(GreeDeviceListActivity.this, getString(R.string.hint), getString(R.string.device_time_diff_hint, time), getString(R.string.synchro),getString(R.string.not_synchro), new BLAlert.OnAlertSelectId() {
									@Override
									public void onClick(int whichButton) {
										// Button 0 is the sync choice; the other button returns
										// the selection without syncing.
										if (whichButton == 0) {
											setDevicePhoneTime();
										} else {
											selectDeviceSuccess();
										}
									}
								});
							}else{
								selectDeviceSuccess();
							}
						}
					}
				}else{
					CommonUtil.toastShow(GreeDeviceListActivity.this, R.string.err_network);
				}
			}catch(Exception E){
				// Parse or decrypt errors still return the selection rather than leaving the user
				// stuck.
				selectDeviceSuccess();
			}
		}
	}
}
