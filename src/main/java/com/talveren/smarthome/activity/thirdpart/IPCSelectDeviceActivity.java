/*
 * Builds a picker of devices and commands from the local database and passes the user's choice on
 * to the next setup screen. loadDevice fills three field lists: sub-devices, managed devices of a
 * fixed set of type codes, and IR rows that belong to devices of type 10002. The three adapters
 * and the three click listeners read the same lists by row position. Most click paths put the
 * device into an Intent under "INTENT_DEVICE". Several paths also add the device type of
 * GreeApplaction.mControlDevice under "INTENT_SENSOR".
 */
package com.talveren.smarthome.activity.thirdpart;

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
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.dao.SubIRTableDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.talveren.smarthome.util.DataPassthroughtUtil;
import com.talveren.smarthome.util.LoginUtil;
import com.talveren.smarthome.util.SelectRmTempUtil;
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
	 * Filled once in loadDevice and wrapped directly by GreeDeviceAdapter, so the row position in
	 * the click handler indexes the same list.
	 */
	private List<SubDeviceEntity> mGreeList = new ArrayList<SubDeviceEntity>();

	/**
	 * Managed devices in the order loadDevice queries them; SpAdapter and the click listener both
	 * index it by row position.
	 */
	private List<ManageDeviceEntity> mSp2List = new ArrayList<ManageDeviceEntity>();

	/**
	 * IR rows gathered from every device of type 10002; shared by Rm2Adapter and the remote-list
	 * click listener.
	 */
	private List<SubIRTableDataEntity> mRm2List = new ArrayList<SubIRTableDataEntity>();

	private FinalBitmap mBitmapUtils;

	/**
	 * Set only by the open/close dialog callback of the middle list; it holds the chosen device
	 * with its switch state before being sent on.
	 */
	private ManageDeviceEntity mDevice;

	/**
	 * Created in initDataBase and used by loadDevice and by the remote-list click to look up a
	 * parent device by MAC.
	 */
	private ManageDeviceDao mManageDeviceDao;

	private SubIRTableDataDao mSubIRTableDataDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_select_device_layout);
		setBackVisible();
		setTitle(R.string.select_order);
		// The DAOs must exist before loadDevice uses them, and findView must run before
		// setListener and loadDevice because both touch the list views.
		initDataBase();
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
		findView();
		setListener();
		loadDevice();
	}

	private void findView() {
		mGreeeListView = (ListView) findViewById(R.id.green_lsit);
		mSpListView = (ListView) findViewById(R.id.sp_lsit);
		mRmListView = (ListView) findViewById(R.id.rm_lsit);
	}

	private void setListener() {
		mSpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				ManageDeviceEntity device = mSp2List.get(position);
				// Types 10001, 10016 and 10024 get an open/close dialog; 10015, 10020 to 10023,
				// and 45 or 20045 each go to their own screen; any other type does nothing on
				// click.
				if (device.getDeviceType() == 10001 || device.getDeviceType() == 10016 || device.getDeviceType() == 10024) {
					String[] mDialogMsg = new String[] {
							getString(R.string.format_device_open, mSp2List.get(position).getDeviceName()),
							getString(R.string.format_device_close, mSp2List.get(position).getDeviceName()) };
					BLListAlert.showAlert(IPCSelectDeviceActivity.this, getString(R.string.select_order), mDialogMsg, "", new BLListAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							// Option 0 sets switch state 1 and option 1 sets 0 on the list entry
							// itself, so that entry keeps the state after the dialog closes.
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
							Intent intent = new Intent();
							intent.setClass(IPCSelectDeviceActivity.this, IPCSetIFTTTActivity.class);
							intent.putExtra("INTENT_DEVICE", mDevice);
							startActivity(intent);
						}

					}, null);
				} else if (device.getDeviceType() == 10015) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE", device);
					// GreeApplaction.mControlDevice must hold a ManageDeviceEntity here, otherwise
					// the cast throws; its type is sent as an int.
					intent.putExtra("INTENT_SENSOR", (int) ((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceType());// 用作标识
					intent.setClass(IPCSelectDeviceActivity.this, M1SelectActivity.class);
					startActivity(intent);
				} else if (device.getDeviceType() == 10020 || device.getDeviceType() == 10021 || device.getDeviceType() == 10022 || device.getDeviceType() == 10023) {
					// The next screen opens only from loginSl's success callback, so a failed
					// login leaves the user on this list.
					loginSl(device);
				} else if (device.getDeviceType() == 45 || device.getDeviceType() == 20045) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE", device);
					intent.putExtra("INTENT_SENSOR", (int) ((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceType());// 用作标识
					intent.setClass(IPCSelectDeviceActivity.this, DooYaSelectActivity.class);
					startActivity(intent);
				}
			}
		});

		mGreeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The dialog callback sends this sub-device and leaves the field mDevice untouched.
				final SubDeviceEntity subDevice = mGreeList.get(position);
				final String[] dialogMsg = new String[] {
						getString(R.string.format_device_open, subDevice.getSubDeviceName()),
						getString(R.string.format_device_close, subDevice.getSubDeviceName()) };
				BLListAlert.showAlert(IPCSelectDeviceActivity.this, getString(R.string.select_order), dialogMsg, "", new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Only indices within the two options are handled, so any other index
						// sends nothing and keeps this screen open.
						if (whichButton < dialogMsg.length) {
							// The power frame is built from the sub-device MAC bytes, with 0xAA
							// for option 0 and 0x55 for option 1. packageV2Data then wraps it
							// before it is sent as INTENT_CODE_DATA.
							byte[] code = GreeAcParse.getInstance().getGreeAcPower(CommonUtil.parseStringToByte(subDevice.getSubMac()), whichButton == 0 ? 0xAA : 0x55);
							DataPassthroughtUtil mPassUtil = new DataPassthroughtUtil();
							Intent intent = new Intent();
							intent.putExtra("INTENT_NAME", dialogMsg[whichButton]);
							intent.putExtra("INTENT_DEVICE", subDevice);
							intent.putExtra("INTENT_CODE_DATA", mPassUtil.packageV2Data(code));
							intent.setClass(IPCSelectDeviceActivity.this, IPCSetIFTTTActivity.class);
							startActivity(intent);
							// Only this branch finishes the activity after starting the next
							// screen.
							finish();
						}
					}
				}, null);
			}
		});

		mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				try {
					// The IR row carries only its parent MAC, so the parent device is looked up by
					// that MAC as the key. If a SQLException is thrown, it is printed and no
					// screen opens.
					ManageDeviceEntity device = mManageDeviceDao.queryForId(mRm2List.get(position).getMac());
					Intent intent = new Intent();
					intent.putExtra("INTENT_SENSOR", (int) ((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceType());
					intent.putExtra("INTENT_DEVICE", device);
					intent.putExtra("INTENT_FROM_EAIR", true);
					intent.putExtra("INTENT_SUB_RM", (Serializable) mRm2List.get(position));
					// The prepared intent and the selected row are handed to
					// SelectRmTempUtil.toRmSubTypeActivity instead of being started here.
					SelectRmTempUtil.toRmSubTypeActivity(IPCSelectDeviceActivity.this, intent, mRm2List.get(position));
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void initDataBase() {
		try {
			mManageDeviceDao = new ManageDeviceDao(getHelper());
			mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
		} catch (Exception e) {
		}
	}

	private void loadDevice() {
		try {
			SubDeviceDao subDeviceDao = new SubDeviceDao(getHelper());
			mGreeList.addAll(subDeviceDao.queryForAll());
			// The query order sets the row order of the middle list: 10016, 10024, 10001, 10015,
			// 10022, 10023, 10020, 10021, then 45 and 20045.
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

			// Rows are collected per type-10002 device by its MAC; a null result at either level
			// is skipped, so a device with no rows adds nothing.
			List<ManageDeviceEntity> rm2List = mManageDeviceDao.queryDeviceListByType(10002);
			if (rm2List != null) {
				for (ManageDeviceEntity rmDevice : rm2List) {
					List<SubIRTableDataEntity> list = mSubIRTableDataDao.queryRmSubDeviceByDeviceMac(rmDevice.getMac());
					if (list != null) {
						mRm2List.addAll(list);
					}
				}
			}
		} catch (SQLException e) {
			// A SQLException stops loading partway; the lists keep what was added before it, and
			// the adapters below are still attached.
			e.printStackTrace();
		}

		// Adapters are attached only after the lists are filled, so no change notification is
		// needed.
		mGreeeListView.setAdapter(new GreeDeviceAdapter(this, mGreeList));
		mSpListView.setAdapter(new SpAdapter());
		mRmListView.setAdapter(new Rm2Adapter());
	}

	private void loginSl(ManageDeviceEntity device) {
		// Login goes through LoginUtil with this activity's database helper; the callback below is
		// the only place the next screen is started.
		LoginUtil loginUtil = new LoginUtil(this, getHelper());
		loginUtil.honyarSlLogin(device, new LoginUtil.LoginCallBack() {

			@Override
			public void success(Object entity) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_SENSOR", (int) ((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceType());
				// The result entity is cast to ManageDeviceEntity and sent with INTENT_FROM_EAIR
				// false, while the remote-list path sends true.
				intent.putExtra("INTENT_DEVICE", (ManageDeviceEntity) entity);
				intent.putExtra("INTENT_FROM_EAIR", false);
				intent.setClass(IPCSelectDeviceActivity.this, HonyarSlSelectNewActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads mSp2List directly, so the count and the rows follow that list; the item id is just the
	 * position.
	 */
	class SpAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSp2List.size();
		}

		@Override
		public ManageDeviceEntity getItem(int position) {
			return mSp2List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row view is inflated only when none is recycled; reused rows get their holder
			// back from the view tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.a1_select_device_item_layout, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The icon path is DEVICE_ICON_PATH, a separator, then the entity's icon file name.
			mBitmapUtils.display(viewHolder.icon, SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(position).getIcon());
			viewHolder.name.setText(getItem(position).getDeviceName());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}

	/**
	 * Same row layout as SpAdapter, backed by mRm2List.
	 */
	class Rm2Adapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.a1_select_device_item_layout, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// IR icons sit in a per-device folder, so for MAC "m" and icon "i.png" the path is
			// IR_DATA_PATH/m/i.png.
			mBitmapUtils.display(viewHolder.icon, SettingsEntity.IR_DATA_PATH + File.separator + getItem(position).getMac() + File.separator + getItem(position).getIcon());
			viewHolder.name.setText(getItem(position).getName());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}

	/**
	 * Wraps the shared mGreeList, so getItem and getCount come from ArrayAdapter.
	 */
	private class GreeDeviceAdapter extends ArrayAdapter<SubDeviceEntity> {

		public GreeDeviceAdapter(Context context, List<SubDeviceEntity> objects) {
			// Both resource ids are 0 because getView inflates its own layout and never uses them.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.a1_select_device_item_layout, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			mBitmapUtils.display(viewHolder.icon, SettingsEntity.DEVICE_ICON_PATH + File.separator + getItem(position).getIcon());
			viewHolder.name.setText(getItem(position).getSubDeviceName());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	};
}
