/*
 * Lists stored devices in three list views and lets the user pick one and say what it should do,
 * then passes the pick on to another screen. onCreate builds the DAOs, finds the views and
 * attaches the click listeners before loadDevice fills the lists. The three lists are fields
 * shared by loadDevice, the adapters and the click listeners, which all index them by row
 * position. Switch-like devices and sub devices carry a chosen on/off state or encoded command
 * onward. Other types hand off to type-specific selection screens, and four types need a login
 * first.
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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 选择设备界面 
 *
 */
public class A1SelectDeviceAvtivity extends TitleActivity
{
	/**
	 * The three views show, in order: sub devices, managed devices of the loaded types, and IR
	 * remote entries.
	 */
	private ListView mGreeeListView;
	private ListView mSpListView;
	private ListView mRmListView;
	
	/**
	 * Set in initDataBase and used by loadDevice and by the IR list click.
	 */
	private ManageDeviceDao mManageDeviceDao; 
	private SubIRTableDataDao mSubIRTableDataDao;
	private SubDeviceDao mSubDeviceDao;
	private FinalBitmap mBitmapUtils;
	
	/**
	 * Backing lists for the three views, filled once by loadDevice; index i in a list is row i in
	 * its view, which the click listeners rely on.
	 */
	private List<SubDevice> mGreeList=new ArrayList<SubDevice>();
	private List<ManageDevice> mSp2List=new ArrayList<ManageDevice>();
	private List<SubIRTableData> mRm2List=new ArrayList<SubIRTableData>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_select_device_layout);
		
		setBackVisible();
		setTitle(R.string.select_order);
		
		// DAOs must exist before loadDevice, and views must be found before setListener and
		// loadDevice touch them.
		initDataBase();
		mBitmapUtils=BitMapHelpUnit.getBitmapUtils(this);
		findView();
		setListener();
		loadDevice();
	}
	
	/**
	 * 查找控件
	 */
	private void findView() 
	{
		mGreeeListView=(ListView)findViewById(R.id.green_lsit);
		mSpListView=(ListView)findViewById(R.id.sp_lsit);
		mRmListView=(ListView)findViewById(R.id.rm_lsit);
	}
	
	/*
	 * 设置点击监听
	 */
	private void setListener() 
	{
		mSpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Each type loadDevice puts into mSp2List falls into exactly one branch below; any
				// other type would do nothing on click.
				final ManageDevice device=mSp2List.get(position);
				if(device.getDeviceType()==10001||
						device.getDeviceType()==10016||device.getDeviceType()==10024)
				{
					// Dialog row 0 turns the device on and row 1 turns it off, both formatted with
					// the device name.
					String[] mDialogMsg=new String[]{getString(R.string.format_device_open,mSp2List.get(position).getDeviceName()),
							getString(R.string.format_device_close, mSp2List.get(position).getDeviceName())};
					BLListAlert.showAlert(A1SelectDeviceAvtivity.this, getString(R.string.select_order), 
							mDialogMsg, "", new BLListAlert.OnAlertSelectId() 
					{
						
						@Override
						public void onClick(int whichButton) 
						{
							switch (whichButton) 
							{
							case 0:
								
								// The chosen state travels inside the device object put into the
								// intent; an index outside 0..1 leaves the state as it was.
								device.setSwitchState(0x01);
								
								break;
							case 1:
								
								device.setSwitchState(0x00);
								
								break;
							default:
								break;
							}
							
							Intent intent=new Intent();
							intent.putExtra("INTENT_DEVICE", device);
							// The control device is read from a static field on the application
							// class. A target class is set on the intent only when its type is
							// 10004; this screen finishes either way.
							@SuppressWarnings("static-access")
							ManageDevice controlDevice=(ManageDevice)GreeApplaction.mControlDevice;
							if(controlDevice.getDeviceType()==10004)
							{
								intent.setClass(A1SelectDeviceAvtivity.this, A1AddIFTTTActivity.class);
							}
							
							startActivity(intent);
							finish();
						}
					}, null);
				}else if(device.getDeviceType()==10015)
				{
					Intent intent=new Intent();
					intent.putExtra("INTENT_DEVICE", device);
					@SuppressWarnings("static-access")
					ManageDevice controlDevice=(ManageDevice)GreeApplaction.mControlDevice;
					// The control device's type is passed as an int. This screen is not finished,
					// so back returns here.
					intent.putExtra("INTENT_SENSOR", (int)controlDevice.getDeviceType());
					intent.setClass(A1SelectDeviceAvtivity.this, SelectM1Activity.class);
					
					startActivity(intent);
				}else if(device.getDeviceType()==10020
						||device.getDeviceType()==10021
						||device.getDeviceType()==10022
						||device.getDeviceType()==10023)
				{
					// Types 10020 to 10023 go through loginSl before their selection screen opens.
					loginSl(device);
				}else if(device.getDeviceType()==45||device.getDeviceType()==20045)
				{
					Intent intent=new Intent();
					intent.putExtra("INTENT_DEVICE", device);
					@SuppressWarnings("static-access")
					ManageDevice controlDevice=(ManageDevice)GreeApplaction.mControlDevice;
					intent.putExtra("INTENT_SENSOR", (int)controlDevice.getDeviceType());
					intent.setClass(A1SelectDeviceAvtivity.this, SelectDooYaActivity.class);
					
					startActivity(intent);
				}
				
			}
		});
		
		mGreeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Every sub device gets the on/off dialog, whatever its type.
				final SubDevice mDevice=mGreeList.get(position);
				
				final String[] dialogMsg={getString(R.string.format_device_open,mDevice.getSubDeviceName()),
						getString(R.string.format_device_close, mDevice.getSubDeviceName())};
				BLListAlert.showAlert(A1SelectDeviceAvtivity.this, getString(R.string.select_order), 
						dialogMsg, "", new BLListAlert.OnAlertSelectId() 
				{
					
					@Override
					public void onClick(int whichButton) 
					{
						byte[] mDeviceCodeArray = null;
						// Guards the dialogMsg lookup below, so an index of 2 or more does
						// nothing.
						if(whichButton<dialogMsg.length)
						{
							switch (whichButton) 
							{
							case 0:
								
								// The sub device MAC string is parsed to bytes and passed with 170
								// for option 0; the only other in-range option, 1, passes 85. The
								// result is wrapped by packageV2Data and sent as INTENT_CODE_DATA
								// with the chosen row text.
								mDeviceCodeArray=GreeAcParse.getInstance().getGreeAcPower(CommonUnit.parseStringToByte(mDevice.getSubMac()), 170);
								
								break;
							default:
								
								mDeviceCodeArray=GreeAcParse.getInstance().getGreeAcPower(CommonUnit.parseStringToByte(mDevice.getSubMac()), 85);
								
								break;
							}
							
							DataPassthroughtUnit unit=new DataPassthroughtUnit();
							Intent intent=new Intent();
							intent.putExtra("INTENT_NAME", dialogMsg[whichButton]);
							intent.putExtra("INTENT_DEVICE", mDevice);
							intent.putExtra("INTENT_CODE_DATA", unit.packageV2Data(mDeviceCodeArray));
							intent.setClass(A1SelectDeviceAvtivity.this, A1AddIFTTTActivity.class);
							startActivity(intent);
							
							finish();
						}
						
					}
				}, null);
			}
		});
		
		mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				try 
				{
					
					// The IR entry holds its parent's MAC, so the parent ManageDevice is looked up
					// by that MAC as its id; the entry itself is also sent as INTENT_SUB_RM.
					ManageDevice manageDevice=mManageDeviceDao.queryForId(mRm2List.get(position).getMac());
					Intent intent=new Intent();
					@SuppressWarnings("static-access")
					ManageDevice controlDevice=(ManageDevice)GreeApplaction.mControlDevice;
					intent.putExtra("INTENT_SENSOR", (int)controlDevice.getDeviceType());
					intent.putExtra("INTENT_DEVICE", manageDevice);
					intent.putExtra("INTENT_FROM_EAIR", true);
					
					intent.putExtra("INTENT_SUB_RM", mRm2List.get(position));
					
					// SelectRmTempUnit picks the destination from the entry and starts it with
					// this intent; on a SQLException nothing starts and the stack trace is
					// printed.
					SelectRmTempUnit.toRmSubTypeActivity(A1SelectDeviceAvtivity.this, intent, mRm2List.get(position));
					
					
				} catch (SQLException e) 
				{
					
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * 初始化数据库
	 */
	private void initDataBase() 
	{
		try 
		{
			// All three DAOs share the helper from getHelper(); any exception here is caught and
			// ignored.
			mManageDeviceDao=new ManageDeviceDao(getHelper());
			mSubIRTableDataDao=new SubIRTableDataDao(getHelper());
			mSubDeviceDao=new SubDeviceDao(getHelper());
		} catch (Exception e)
		{
		}
		
	}
	
	
	/**
	 * 加载设备
	 */
	private void loadDevice() 
	{
		
		try 
		{
			// All sub devices are loaded, with no filter.
			mGreeList.addAll(mSubDeviceDao.queryForAll());
			
			// The order of these queries sets the row order: 10016, 10024, 10001, 10015, 10022,
			// 10023, 10020, 10021, 45, then 20045.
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
			
			// IR entries are collected per device of type 10002, so the first such device's
			// entries come first; null results are skipped.
			List<ManageDevice> rm2List=mManageDeviceDao.queryDeviceListByType(10002);
			if(rm2List!=null)
			{
				for (ManageDevice device : rm2List) 
				{
					List<SubIRTableData> list=mSubIRTableDataDao.queryRmSubDeviceByDeviceMac(device.getMac());
					if(list!=null)
					{
						mRm2List.addAll(list);
					}
				}
				
			}
			
		} catch (SQLException e) 
		{
			
			e.printStackTrace();
		}
		// Adapters are attached after the try, so the views show whatever was loaded before any
		// SQLException, possibly nothing.
		mGreeeListView.setAdapter(new GreeDeviceAdapter(this, mGreeList));
		mSpListView.setAdapter(new SpAdapter());
		mRmListView.setAdapter(new Rm2Adapter());
		
	}
	
	/**
	 * Wraps mGreeList. The resource ids 0 are unused because getView inflates its own row layout.
	 */
	private class GreeDeviceAdapter extends ArrayAdapter<SubDevice>
	{

		public GreeDeviceAdapter(Context context,List<SubDevice> objects)
		{
			super(context, 0, 0, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder=null;
			// Rows are recycled: a row is inflated and its views cached in the tag only when
			// convertView is null.
			if(convertView==null)
			{
				viewHolder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.a1_select_device_item_layout,null);
				viewHolder.icon=(ImageView)convertView.findViewById(R.id.icon);
				viewHolder.name=(TextView)convertView.findViewById(R.id.name);
				
				convertView.setTag(viewHolder);
				
			}else
			{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			
			// The icon path is DEVICE_ICON_PATH, a separator, then the stored file name; for
			// example, icon "a.png" gives DEVICE_ICON_PATH/a.png.
			mBitmapUtils.display(viewHolder.icon, Settings.DEVICE_ICON_PATH+File.separator+getItem(position).getIcon());
			viewHolder.name.setText(getItem(position).getSubDeviceName());
			
			return convertView;
		}
		
		class ViewHolder
		{
			ImageView icon;
			TextView name;
		}
		
	}
	
	/**
	 * Reads mRm2List directly, and getItemId is just the position.
	 */
	class Rm2Adapter extends BaseAdapter
	{
		
		@Override
		public int getCount() 
		{
			return mRm2List.size();
		}

		@Override
		public SubIRTableData getItem(int position)
		{
			return mRm2List.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			
			ViewHolder viewHolder=null;
			if(convertView==null)
			{
				viewHolder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.a1_select_device_item_layout,null);
				viewHolder.icon=(ImageView)convertView.findViewById(R.id.icon);
				viewHolder.name=(TextView)convertView.findViewById(R.id.name);
				
				convertView.setTag(viewHolder);
				
			}else
			{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			
			// IR icons sit in a folder per parent MAC: IR_DATA_PATH/<mac>/<icon>.
			mBitmapUtils.display(viewHolder.icon, Settings.IR_DATA_PATH+File.separator+getItem(position).getMac()+File.separator+getItem(position).getIcon());
			viewHolder.name.setText(getItem(position).getName());
			
			return convertView;
		}
		class ViewHolder
		{
			ImageView icon;
			TextView name;
		}
		
	}
	
	/**
	 * Reads mSp2List directly and uses the same row layout and icon folder as the sub device list.
	 */
	class SpAdapter extends BaseAdapter
	{

		@Override
		public int getCount() 
		{
			return mSp2List.size();
		}

		@Override
		public ManageDevice getItem(int position) 
		{
			return mSp2List.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder=null;
			if(convertView==null)
			{
				viewHolder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.a1_select_device_item_layout,null);
				viewHolder.icon=(ImageView)convertView.findViewById(R.id.icon);
				viewHolder.name=(TextView)convertView.findViewById(R.id.name);
				
				convertView.setTag(viewHolder);
				
			}else
			{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			
			mBitmapUtils.display(viewHolder.icon, Settings.DEVICE_ICON_PATH+File.separator+getItem(position).getIcon());
			viewHolder.name.setText(getItem(position).getDeviceName());
			
			return convertView;
		}
		
		class ViewHolder
		{
			ImageView icon;
			TextView name;
		}
		
	}
	
	/**
	 * Runs honyarSlLogin with the picked device. Only on success does it open
	 * SelectHonyarSlNewActivity, casting the callback argument to ManageDevice and passing the
	 * control device's type and INTENT_FROM_EAIR. This screen stays open.
	 */
	private void loginSl(final ManageDevice device) 
	{
		
		new LoginUnit(this, getHelper()).honyarSlLogin(device, new LoginUnit.LoginCallBack()
		{
			
			@Override
			public void success(Object arg) 
			{
				Intent intent=new Intent();
				@SuppressWarnings("static-access")
				ManageDevice controlDevice=(ManageDevice)GreeApplaction.mControlDevice;
				intent.putExtra("INTENT_SENSOR", (int)controlDevice.getDeviceType());
				intent.putExtra("INTENT_DEVICE", (ManageDevice)arg);
				intent.putExtra("INTENT_FROM_EAIR", true);
				intent.setClass(A1SelectDeviceAvtivity.this, SelectHonyarSlNewActivity.class);
				startActivity(intent);
				
			}
		});
		
	}
	
}
