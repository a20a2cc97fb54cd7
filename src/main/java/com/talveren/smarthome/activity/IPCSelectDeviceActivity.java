/*
 * Shows three lists of devices the user can pick as the target of a rule, and passes the pick on
 * to the next screen as intent extras. onCreate opens the DAOs, finds the list views and sets
 * their click listeners, then loadDevice fills mGreeList, mSp2List and mRm2List from the database
 * and sets one adapter per list. Each adapter reads one of those lists, and each click handler
 * uses the clicked position as an index into the same list. A sub-device tap builds an on/off code
 * and opens IPCSetIFTTTActivity. A managed-device tap branches on device type to an on/off dialog,
 * a selector screen or a login, and an IR-entry tap hands off to SelectRmTempUnit.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.ac.parse.GreeAcParse;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.DataPassthroughtUnit;
import com.talveren.smarthome.common.SelectRmTempUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.dao.SubIRTableDataDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.db.data.SubIRTableData;
import com.talveren.smarthome.udp.LoginUnit;
import com.talveren.smarthome.view.BLListAlert;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class IPCSelectDeviceActivity extends TitleActivity {
	private ListView mGreeeListView;
	private ListView mSpListView;
	private ListView mRmListView;
	/**
	 * Filled once by loadDevice; GreeDeviceAdapter holds this same list object, so the display
	 * order is the query order.
	 */
	private List<SubDevice> mGreeList = new ArrayList<SubDevice>();
	/**
	 * Appended type by type in loadDevice, so rows appear grouped in the order of those queries,
	 * not sorted.
	 */
	private List<ManageDevice> mSp2List = new ArrayList<ManageDevice>();
	/**
	 * IR sub-entries of every type-10002 device, added one parent device after another.
	 */
	private List<SubIRTableData> mRm2List = new ArrayList<SubIRTableData>();
	private SubIRTableDataDao mSubIRTableDataDao;
	private ManageDeviceDao mManageDeviceDao;
	/**
	 * Image loader shared by all three adapters for row icons.
	 */
	private FinalBitmap mBitmapUtils;
	/**
	 * Written only in the on/off dialog callback, then sent as the INTENT_DEVICE extra.
	 */
	private ManageDevice mDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_select_device_layout);
		setBackVisible();
		setTitle(R.string.select_order);
		// Must run before loadDevice, which uses both DAO fields, and mBitmapUtils must be set
		// before any adapter draws a row.
		initDataBase();
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		findView();
		setListener();
		// Runs last because it sets adapters on the views that findView looked up.
		loadDevice();
	}
	
	private void findView(){
		mGreeeListView = (ListView)findViewById(R.id.green_lsit);
		mSpListView = (ListView)findViewById(R.id.sp_lsit);
		mRmListView = (ListView)findViewById(R.id.rm_lsit);
	}
	
	private void setListener(){
		mSpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Every type that loadDevice puts into mSp2List matches one of the branches below;
				// a type added there without a branch here would make its rows do nothing when
				// tapped.
				final ManageDevice device = mSp2List.get(position);
				// switchable sockets: choose on or off
				if(device.getDeviceType() == 10001 
						|| device.getDeviceType() == 10016 
						|| device.getDeviceType() == 10024){
					// Exactly two entries, so whichButton 0 is the open entry and 1 is the close
					// entry.
					String[] mDialogMsg = new String[]{
							getString(R.string.format_device_open, mSp2List.get(position).getDeviceName()),
							getString(R.string.format_device_close, mSp2List.get(position).getDeviceName())
					};
					BLListAlert.showAlert(IPCSelectDeviceActivity.this,getString(R.string.select_order), mDialogMsg, "", new BLListAlert.OnAlertSelectId() {
						
						@Override
						public void onClick(int whichButton) {
							// The ManageDevice inside mSp2List is changed in place: open sets
							// switch state 1, close sets 0.
							switch (whichButton) {
							case 0:
								mDevice = mSp2List.get(position);
								mDevice.setSwitchState(1);
								break;
							case 1:
								mDevice = mSp2List.get(position);
								mDevice.setSwitchState(0);
								break;
							default:
								break;
							}
							Intent mIntent = new Intent();
							mIntent.setClass(IPCSelectDeviceActivity.this, IPCSetIFTTTActivity.class);
							mIntent.putExtra("INTENT_DEVICE", mDevice);
							// Unlike the sub-device path, this screen is not finished, so it stays
							// on the back stack.
							startActivity(mIntent);
						}
					}, null);
				}else if(device.getDeviceType() == 10015){
					Intent mIntent = new Intent();
					mIntent.putExtra("INTENT_DEVICE", device);
					// mControlDevice must hold a ManageDevice here, or the cast throws
					// ClassCastException; its type is narrowed to int for the extra.
					mIntent.putExtra("INTENT_SENSOR", (int) ((ManageDevice)GreeApplaction.mControlDevice).getDeviceType());
					mIntent.setClass(IPCSelectDeviceActivity.this, SelectM1Activity.class);
					startActivity(mIntent);
				} else if (device.getDeviceType() == 10020
							|| device.getDeviceType() == 10021
							|| device.getDeviceType() == 10022
							|| device.getDeviceType() == 10023) {
					// For these four types the next screen opens only from the login success
					// callback in loginSl.
					loginSl(device);
				} else if (device.getDeviceType() == 45
							|| device.getDeviceType() == 20045) {
						// Same extras as the 10015 branch, but it opens SelectDooYaActivity.
						Intent mIntent = new Intent();
						mIntent.putExtra("INTENT_DEVICE", device);
						mIntent.putExtra("INTENT_SENSOR", (int) ((ManageDevice)GreeApplaction.mControlDevice).getDeviceType());
						mIntent.setClass(IPCSelectDeviceActivity.this, SelectDooYaActivity.class);
						startActivity(mIntent);
				}
			}
		});
		mGreeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This local shadows the mDevice field, so this path leaves the field untouched.
				final SubDevice mDevice = mGreeList.get(position);
				final String[] dialogMsg = new String[]{
						getString(R.string.format_device_open, mDevice.getSubDeviceName()),
						getString(R.string.format_device_close, mDevice.getSubDeviceName())
				};
				BLListAlert.showAlert(IPCSelectDeviceActivity.this,getString(R.string.select_order), dialogMsg, "", new BLListAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						// Indices past the two dialog entries are ignored, and no screen opens for
						// them.
						if(whichButton < dialogMsg.length){
							// power code: 0xAA turns on, 0x55 turns off
							byte[] code = GreeAcParse.getInstance().getGreeAcPower(CommonUnit.parseStringToByte(mDevice.getSubMac()),
									whichButton == 0?0xAA:0x55);
							new DataPassthroughtUnit();
							Intent mIntent = new Intent();
							mIntent.putExtra("INTENT_NAME", dialogMsg[whichButton]);
							mIntent.putExtra("INTENT_DEVICE", mDevice);
							// The power code is built from the sub-device MAC parsed into bytes
							// and wrapped by packageV2Data before it is sent as INTENT_CODE_DATA.
							mIntent.putExtra("INTENT_CODE_DATA", DataPassthroughtUnit.packageV2Data(code));
							mIntent.setClass(IPCSelectDeviceActivity.this, IPCSetIFTTTActivity.class);
							startActivity(mIntent);
							// Finishing here means backing out of IPCSetIFTTTActivity skips this
							// screen.
							finish();
						}
					}
				}, null);
			}
		});
		mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The parent device is looked up by using the IR entry's MAC as the id.
					ManageDevice mDevice = (ManageDevice)mManageDeviceDao.queryForId(mRm2List.get(position).getMac());
					Intent mIntent = new Intent();
					mIntent.putExtra("INTENT_SENSOR", (int) ((ManageDevice)GreeApplaction.mControlDevice).getDeviceType());
					mIntent.putExtra("INTENT_DEVICE", mDevice);
					// True on this path and false in loginSl, so the next screen can tell which
					// way it was reached.
					mIntent.putExtra("INTENT_FROM_EAIR", true);
					mIntent.putExtra("INTENT_SUB_RM", (Serializable)mRm2List.get(position));
					// SelectRmTempUnit picks and starts the target screen from the IR entry, using
					// the extras set above.
					SelectRmTempUnit.toRmSubTypeActivity(IPCSelectDeviceActivity.this, mIntent, mRm2List.get(position));
				} catch (SQLException e) {
					// On a query failure the stack trace is printed and no screen opens.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Creates the two DAOs kept as fields; SubDeviceDao is created only inside loadDevice, which
	 * is the only place that uses it.
	 */
	private void initDataBase(){
		try {
			mManageDeviceDao = new ManageDeviceDao(getHelper());
			mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
		} catch (Exception e) {
		}
	}
	
	/**
	 * If any query throws SQLException, the queries after it are skipped, but the adapters are
	 * still set, so the lists show whatever was added before the failure.
	 */
	private void loadDevice(){
		try {
			SubDeviceDao mGreeDao = new SubDeviceDao(getHelper());
			mGreeList.addAll(mGreeDao.queryForAll());
			mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10016));
			mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10024));
			mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10001));
			mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10015));
			mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10022));
			mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10023));
			mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10020));
			mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10021));
			mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(45));
			mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(20045));
			// Type-10002 devices are not listed themselves; only their IR sub-entries go into
			// mRm2List.
			List<ManageDevice> mRM2 = mManageDeviceDao.queryDeviceListByType(10002);
			// A null result from either query is skipped rather than added.
			if(mRM2 != null){
				for(ManageDevice mDevice : mRM2){
					List<SubIRTableData> mRM2_sub = mSubIRTableDataDao.queryRmSubDeviceByDeviceMac(mDevice.getMac());
					if(mRM2_sub != null){
						mRm2List.addAll(mRM2_sub);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Adapters are set after loading. GreeDeviceAdapter gets the list by reference, while
		// SpAdapter and Rm2Adapter read the fields on every call.
		mGreeeListView.setAdapter(new GreeDeviceAdapter(this,mGreeList));
		mSpListView.setAdapter(new SpAdapter());
		mRmListView.setAdapter(new Rm2Adapter());
	}
	
	/**
	 * Inflates its own row layout in getView, so the layout and text view ids passed to the super
	 * constructor are 0.
	 */
	private class GreeDeviceAdapter extends ArrayAdapter<SubDevice>{

		public GreeDeviceAdapter(Context context, List<SubDevice> objects) {
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// The holder is stored in the tag when a row is first inflated and reused when that
			// row view is recycled, which avoids repeated findViewById calls.
			if(convertView == null){
				mViewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.a1_select_device_item_layout, null);
				mViewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
				mViewHolder.name = (TextView)convertView.findViewById(R.id.name);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder)convertView.getTag();
			}
			// The icon path is DEVICE_ICON_PATH, a separator and the icon file name; for example,
			// icon "a.png" gives DEVICE_ICON_PATH/a.png.
			mBitmapUtils.display(mViewHolder.icon, Settings.DEVICE_ICON_PATH+File.separator+getItem(position).getIcon());
			mViewHolder.name.setText(getItem(position).getSubDeviceName());
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon;
			TextView name;
		}
	}
	
	/**
	 * Reads mSp2List at each call, so it reflects the list as loadDevice left it.
	 */
	class SpAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSp2List.size();
		}

		@Override
		public ManageDevice getItem(int position) {
			return mSp2List.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position; the click handler ignores it and indexes mSp2List by
			// position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if(convertView == null){
				mViewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.a1_select_device_item_layout, null);
				mViewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
				mViewHolder.name = (TextView)convertView.findViewById(R.id.name);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder)convertView.getTag();
			}
			mBitmapUtils.display(mViewHolder.icon, Settings.DEVICE_ICON_PATH+File.separator+getItem(position).getIcon());
			mViewHolder.name.setText(getItem(position).getDeviceName());
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon;
			TextView name;
		}
	}
	
	/**
	 * Same row layout as the other adapters, but the data comes from mRm2List.
	 */
	class Rm2Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRm2List.size();
		}

		@Override
		public SubIRTableData getItem(int position) {
			return mRm2List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if(convertView == null){
				mViewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.a1_select_device_item_layout, null);
				mViewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
				mViewHolder.name = (TextView)convertView.findViewById(R.id.name);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder)convertView.getTag();
			}
			// IR icons are nested one level deeper by the parent's MAC, for example
			// IR_DATA_PATH/<mac>/<icon>.
			mBitmapUtils.display(mViewHolder.icon, Settings.IR_DATA_PATH+File.separator+getItem(position).getMac()+File.separator+getItem(position).getIcon());
			mViewHolder.name.setText(getItem(position).getName());
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon;
			TextView name;
		}
	}
	
	/**
	 * Only success is handled. It opens SelectHonyarSlNewActivity with the object the callback
	 * returns, cast to ManageDevice, rather than the device passed in.
	 */
	private void loginSl(ManageDevice mDevice){
		LoginUnit mUnit = new LoginUnit(this, getHelper());
		mUnit.honyarSlLogin(mDevice, new LoginUnit.LoginCallBack() {
			
			@Override
			public void success(Object object) {
				Intent mIntent = new Intent();
				mIntent.putExtra("INTENT_SENSOR", (int) ((ManageDevice)GreeApplaction.mControlDevice).getDeviceType());
				mIntent.putExtra("INTENT_DEVICE", (ManageDevice)object);
				mIntent.putExtra("INTENT_FROM_EAIR", false);
				mIntent.setClass(IPCSelectDeviceActivity.this, SelectHonyarSlNewActivity.class);
				startActivity(mIntent);
			}
		});
	}
}
