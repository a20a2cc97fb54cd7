/*
 * Lets the user build the action list of an S1CloudIftttInfo rule, received as the "INTENT_ACTION"
 * extra, by picking devices from three lists and choosing a command for each. Each pick becomes an
 * S1CommandDevicelInfo appended to the rule's device command list with the next free order number,
 * and that device leaves the selectable list. Picks made on other screens come back through
 * onNewIntent. initCommandView rebuilds the summary of device and scene commands, sorted by order,
 * after every change, and a long press deletes one. The save button passes the rule on to
 * S1AddIFTTTActivity once the command count is at most eight.
 */
package com.talveren.smarthome.activity;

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
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.DataPassthroughtUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.data.GreeEairFieldInfo;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.dao.SubIRTableDataDao;
import com.talveren.smarthome.db.data.CodeData;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.db.data.SubIRTableData;
import com.talveren.smarthome.net.data.S1CloudIftttInfo;
import com.talveren.smarthome.net.data.S1CommandDevicelInfo;
import com.talveren.smarthome.net.data.S1CommandSceneInfo;
import com.talveren.smarthome.udp.LoginUnit;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 作用：选择命令页面
 */
public class S1SelectCommandActivity extends TitleActivity implements
		View.OnLongClickListener {

	/**
	 * Setup order matters: views are found before listeners are attached to them, the DAOs exist
	 * before LoadDeviceTask queries them, and mIftttInfo is read before initCommandView walks its
	 * command lists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_select_command_layout);
		setTitle(R.string.select_order, R.color.white);
		setBackVisible();
		setTitleBackgroundColor(getResources().getColor(
				R.color.sp_mini_title_bg));

		// Every command added on this screen is appended to this object, which is later passed on
		// whole.
		mIftttInfo = (S1CloudIftttInfo) getIntent().getSerializableExtra(
				"INTENT_ACTION");
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();

		findView();
		setListener();
		initDataBase();
		mGreeDeviceAdapter = new GreeDeviceAdapter(this, mGreeList);
		mSpAdapter = new SpAdapter();
		mRm2Adapter = new Rm2Adapter();
		mGreeeListView.setAdapter(mGreeDeviceAdapter);
		mDeviceListView.setAdapter(mSpAdapter);
		mRmListView.setAdapter(mRm2Adapter);

		// The scene entry starts hidden, so its click listener below only fires once the layout is
		// shown.
		mSceneLayout.setVisibility(View.GONE);
		// Fills the ManageDevice and IR lists off the main thread; until onPostExecute runs, the
		// lists shown are empty.
		new LoadDeviceTask().execute();
		// Draws the commands that the incoming rule already holds.
		initCommandView();
	}

	/**
	 * Must run before setListener and initCommandView, which use these view fields.
	 */
	private void findView() {
		mHeardView = findViewById(R.id.head_line_view);

		mSceneLayout = (LinearLayout) findViewById(R.id.scene_layout);
		mSelectDeviceLayout = (LinearLayout) findViewById(R.id.device_layout);

		mGreeeListView = (ListView) findViewById(R.id.green_lsit);
		mDeviceListView = (ListView) findViewById(R.id.sp_lsit);
		mRmListView = (ListView) findViewById(R.id.rm_lsit);
	}

	/**
	 * Wires the three device lists, the scene entry and the save button; every picker ends either
	 * in addDeviceCommand or in starting another selection screen.
	 */
	private void setListener() {
		mGreeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For mGreeList rows, option 0 is open and option 1 is close.
				final SubDevice mDevice = mGreeList.get(position);
				final String[] dialogMsg = {
						getString(R.string.format_device_open,
								mDevice.getSubDeviceName()),
						getString(R.string.format_device_close,
								mDevice.getSubDeviceName()) };
				BLListAlert.showAlert(S1SelectCommandActivity.this,
						getString(R.string.select_order), dialogMsg, "",
						new BLListAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								// Indexes beyond the two options are ignored, so no command is
								// added.
								if (whichButton < dialogMsg.length) {
									// Open passes 0xAA and close passes 0x55 to getGreeAcPower,
									// keyed by the bytes parsed from the sub-device MAC; the
									// result is wrapped by packageV2Data before it is stored.
									byte[] code = GreeAcParse
											.getInstance()
											.getGreeAcPower(
													CommonUnit
															.parseStringToByte(mDevice
																	.getSubMac()),
													whichButton == 0 ? 0xAA
															: 0x55);
									DataPassthroughtUnit util = new DataPassthroughtUnit();
									addDeviceCommand(mDevice,
											util.packageV2Data(code),
											dialogMsg[whichButton]);
								}
							}

						}

				, null);
			}
		});

		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dispatch by device type: each type that LoadDeviceTask loads has a branch here,
				// either an open/close dialog that adds a command directly or a hand-off to a
				// type-specific screen.
				final ManageDevice device = mDeviceList.get(position);

				if (device.getDeviceType() == 10001
						|| device.getDeviceType() == 10016
						|| device.getDeviceType() == 10024) {
					final String[] mDialogMsg = {
							getString(
									R.string.format_device_open,
									mDeviceList.get(position)
											.getDeviceName()),
							getString(
									R.string.format_device_close,
									mDeviceList.get(position)
											.getDeviceName()) };
					BLListAlert.showAlert(S1SelectCommandActivity.this,
							getString(R.string.select_order), mDialogMsg, "",
							new BLListAlert.OnAlertSelectId() {

								@Override
								public void onClick(int whichButton) {
									if (whichButton >= mDialogMsg.length) return;
									final String commandName = device
											.getDeviceName()
											+ " "
											+ getString(whichButton == 0 ? R.string.open
													: R.string.close);
									// Button 0 maps to switch value 0x01 and button 1 maps to
									// 0x00.
									byte[] command = mBlNetworkDataParse
											.BLSP2SwitchControlBytes(whichButton == 0 ? 0x01
													: 0x00);
									addDeviceCommand(device, command,
											commandName);
								}

							}

					, null);
				} else if (device.getDeviceType() == 20002) {
					final String[] mDialogMsg = {
							getString(
									R.string.format_device_open,
									mDeviceList.get(position)
											.getDeviceName()),
							getString(
									R.string.format_device_close,
									mDeviceList.get(position)
											.getDeviceName()) };
					BLListAlert.showAlert(S1SelectCommandActivity.this,
							getString(R.string.select_order), mDialogMsg, "",
							new BLListAlert.OnAlertSelectId() {

								@Override
								public void onClick(int whichButton) {
									if (whichButton >= mDialogMsg.length) return;
									final String commandName = device
											.getDeviceName()
											+ " "
											+ getString(whichButton == 0 ? R.string.open
													: R.string.close);
									byte[] command = mBlNetworkDataParse
											.BLSP2SwitchControlBytes(whichButton == 0 ? 0x01
													: 0x00);
									// Type 20002 gets two entries with the same name: first the
									// switch bytes, then an encrypted JSON pack. The first call
									// removes the device from mDeviceList and rebuilds mOrderList,
									// so the second entry gets the next order, for example 3 and
									// then 4.
									addDeviceCommand(device, command,
											commandName);

									// The pack lists field GreeEairFieldInfo.mode in opt and puts
									// value 1 for open or 0 for close in p, addressed to the
									// device MAC in sub.
									DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
									param.setSub(device.getMac());
									param.getOpt().add(GreeEairFieldInfo.mode);
									param.getP().add(
											whichButton == 0 ? 1 : 0);

									// Only the inner JSON is encrypted, with the device's public
									// key. The outer PackInfoParam stays plain JSON and carries
									// the target cid plus the logged-in user's id and cid.
									String pack = DecryptUnit.Encrypt(
											JSON.toJSONString(param),
											device.getPublicKey());

									PackInfoParam packInfoParam = new PackInfoParam();
									packInfoParam.setPack(pack);
									packInfoParam.setI(0);
									packInfoParam.setTcid(device.getCid());
									packInfoParam.setUid(GreeApplaction.mUserInfoUnit
											.getUserId());
									packInfoParam
											.setCid(GreeApplaction.mUserInfoUnit
													.getUserCid());
									addDeviceCommand(device,
											JSON.toJSONString(packInfoParam)
													.getBytes(), commandName);
								}

							}

					, null);
				} else if (device.getDeviceType() == 10015) {
					// Type 10015 commands are chosen in SelectM1Activity.
					// GreeApplaction.mControlDevice must be a ManageDevice, or the cast for
					// INTENT_SENSOR throws.
					Intent intent = new Intent();
					LogUnit.e("selectCommand", device.toString());
					intent.putExtra("INTENT_DEVICE", device);
					intent.putExtra("INTENT_SENSOR",
							(int) ((ManageDevice) GreeApplaction.mControlDevice)
									.getDeviceType());
					intent.setClass(S1SelectCommandActivity.this,
							SelectM1Activity.class);
					startActivity(intent);
				} else if (device.getDeviceType() == 20045
						|| device.getDeviceType() == 45) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE", device);
					intent.putExtra("INTENT_SENSOR",
							(int) ((ManageDevice) GreeApplaction.mControlDevice)
									.getDeviceType());
					intent.setClass(S1SelectCommandActivity.this,
							SelectDooYaActivity.class);
					startActivity(intent);
				}

				else if (device.getDeviceType() == 10020 || device.getDeviceType() ==
						10021 || device.getDeviceType() == 10022 || device.getDeviceType() ==
								10023) {
					// These four types must log in first; the next screen opens only from the
					// login success callback.
					loginSl(device);
				}

			}
		});

		mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					// Rows are IR sub entries: the owning ManageDevice is looked up by the entry's
					// MAC and passed along with the entry itself, flagged INTENT_FROM_EAIR.
					ManageDevice manageDevice = mManageDeviceDao
							.queryForId(mRm2List.get(position).getMac());

					Intent intent = new Intent();
					intent.putExtra("INTENT_SENSOR",
							(int) ((ManageDevice) GreeApplaction.mControlDevice)
									.getDeviceType());
					intent.putExtra("INTENT_DEVICE", manageDevice);
					intent.putExtra("INTENT_FROM_EAIR", true);
					intent.putExtra("INTENT_SUB_RM",
							(Serializable) mRm2List.get(position));
					intent.setClass(S1SelectCommandActivity.this,
							SelectRmCustom1Activity.class);
					startActivity(intent);

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});

		// Request code 2 is the only one that onActivityResult accepts, taking back the rule with
		// scene commands added.
		mSceneLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIftttInfo);
				intent.setClass(S1SelectCommandActivity.this,
						S1SelectSceneActivity.class);
				startActivityForResult(intent, 2);
			}
		});

		// Save is refused while checkCommandLength reports more than eight commands; otherwise the
		// rule goes to S1AddIFTTTActivity.
		setRightButtonOnClick(R.string.save, R.color.white,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						if (checkCommandLength()) {
							Intent intent = new Intent();
							intent.putExtra("INTENT_ACTION", mIftttInfo);
							intent.setClass(S1SelectCommandActivity.this,
									S1AddIFTTTActivity.class);
							startActivity(intent);
							// Finishing here means Back from S1AddIFTTTActivity does not return to
							// this screen.
							finish();
						}
					}
				});
	}

	/**
	 * Runs honyarSlLogin on the given device; on success, the callback's device object, not this
	 * argument, is sent to SelectHonyarSlNewActivity.
	 */
	private void loginSl(final ManageDevice manageDevice) {
		new LoginUnit(this, getHelper()).honyarSlLogin(manageDevice, new LoginUnit.LoginCallBack() {
			@Override
			public void success(Object manageDevice) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_SENSOR",
						(int) ((ManageDevice) GreeApplaction.mControlDevice)
								.getDeviceType());
				intent.putExtra("INTENT_DEVICE", (ManageDevice) manageDevice);
				intent.putExtra("INTENT_FROM_EAIR", true);
				intent.setClass(S1SelectCommandActivity.this,
						SelectHonyarSlNewActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 检查是否超过8条命令，超过8条return false
	 */
	private boolean checkCommandLength() {
		// Each device command counts as one and each scene counts by the size of its content. For
		// example, 3 device commands plus scenes of 2 and 4 entries give 9, which fails; exactly 8
		// passes.
		int deviceLength = mIftttInfo.getCommandInfo().getDeviceCommandList()
				.size();
		for (S1CommandSceneInfo sceneInfo : mIftttInfo.getCommandInfo()
				.getSceneCommandList()) {
			deviceLength = deviceLength + sceneInfo.getContent().size();
		}
		if (deviceLength > 8) {
			CommonUnit.toastShow(this, R.string.max_s1_command_list);
			return false;
		}
		return true;

	}

	/**
	 * Only a successful result for request 2 replaces mIftttInfo; any other result leaves the
	 * current rule untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK
				&& requestCode == 2) {
			mIftttInfo = (S1CloudIftttInfo) data
					.getSerializableExtra("INTENT_ACTION");
			initCommandView();
		}
	}

	/**
	 * Picks made on other screens arrive here when an intent is delivered to this running
	 * instance.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentData(intent);
	}

	/**
	 * 获取页面传递的数据
	 */
	private void getIntentData(Intent intent) {
		// Nothing is added when the intent carries no INTENT_DEVICE.
		final ManageDevice mSelectDevice = (ManageDevice) intent
				.getSerializableExtra("INTENT_DEVICE");
		LogUnit.e("getIntentData", String.valueOf(mSelectDevice));
		if (mSelectDevice != null) {
			// For type 10002, the CodeData's IR code is wrapped in a BLRM2Irda and packed by
			// BLRM2IrdaSendBytes.
			if (mSelectDevice.getDeviceType() == 10002) {
				CodeData selectCode = (CodeData) intent
						.getSerializableExtra("INTENT_CODE_DATA");
				BLRM2Irda blrm2Irda = new BLRM2Irda();
				blrm2Irda.irda = selectCode.getIrCode();
				byte[] data = mBlNetworkDataParse
						.BLRM2IrdaSendBytes(blrm2Irda);
				addDeviceCommand(mSelectDevice, data,
						intent.getStringExtra("INTENT_NAME"));
			} else if (mSelectDevice.getDeviceType() < 10000) {
				// For types below 10000, the raw control bytes are wrapped by sendV1Device with
				// the device password, the constant 0x65, the type and the MAC.
				byte[] controlData = intent
						.getByteArrayExtra("INTENT_CODE_DATA");
				byte[] data = mBlNetworkDataParse.sendV1Device(
						mSelectDevice.getDevicePassword(), 0x65,
						mSelectDevice.getDeviceType(), mSelectDevice.getMac(),
						controlData);
				addDeviceCommand(mSelectDevice, data,
						intent.getStringExtra("INTENT_NAME"));
			} else {
				// For all other types, the bytes from INTENT_CODE_DATA are stored as given.
				byte[] controlData = intent
						.getByteArrayExtra("INTENT_CODE_DATA");
				addDeviceCommand(mSelectDevice, controlData,
						intent.getStringExtra("INTENT_NAME"));
			}
		}
	}

	/**
	 * 添加一条该设备任务
	 */
	private void addDeviceCommand(Object obDevice, byte[] command,
			String commandName) {
		// Stores the command in the form returned by CommonUnit.parseData, together with the
		// caller's display name.
		S1CommandDevicelInfo info = new S1CommandDevicelInfo();
		info.setCommand(CommonUnit.parseData(command));
		info.setCommandName(commandName);

		if (obDevice instanceof ManageDevice) {
			ManageDevice manageDevice = (ManageDevice) obDevice;
			info.setDeviceType(manageDevice.getDeviceType());
			info.setMac(manageDevice.getMac());
			info.setTerminalId(manageDevice.getTerminalId());
			info.setPublicKey(manageDevice.getPublicKey());
			// The new order is one past the largest existing order, because mOrderList is sorted
			// ascending: orders 0, 2, 5 give 6, and an empty list gives 0. This holds only because
			// initCommandView rebuilds mOrderList after every change.
			info.setOrder(mOrderList.isEmpty() ? 0 : mOrderList
					.get(mOrderList.size() - 1) + 1);
			// A device that now has a command is removed from the selectable list. The break exits
			// the loop right after removal, so the iterator is never advanced over the changed
			// list.
			for (ManageDevice device : mDeviceList) {
				if (device.getMac().equals(manageDevice.getMac())) {
					mDeviceList.remove(device);
					mSpAdapter.notifyDataSetChanged();
					break;
				}
			}
		} else {
			// A sub-device takes its type, terminal id and public key from the ManageDevice whose
			// id is the sub-device MAC, but the entry keeps the sub-device MAC.
			SubDevice subDevice = (SubDevice) obDevice;
			try {
				ManageDevice manageDevice = mManageDeviceDao
						.queryForId(subDevice.getMac());
				info.setDeviceType(manageDevice.getDeviceType());
				info.setMac(subDevice.getMac());
				info.setTerminalId(manageDevice.getTerminalId());
				info.setPublicKey(manageDevice.getPublicKey());
				info.setOrder(mOrderList.isEmpty() ? 0 : mOrderList
						.get(mOrderList.size() - 1) + 1);

				for (ManageDevice device : mDeviceList) {
					if (device.getMac().equals(subDevice.getMac())) {
						mDeviceList.remove(device);
						mSpAdapter.notifyDataSetChanged();
						break;
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Appending and redrawing together keeps mOrderList in step for the next call.
		mIftttInfo.getCommandInfo().getDeviceCommandList().add(info);
		initCommandView();
	}

	/**
	 * Inflates one row per order in mOrderList and fills it from the first device command, then
	 * the first scene command, that has that order. Rows are tagged with their command for
	 * onLongClick.
	 */
	private void initCommandView() {
		mSelectDeviceLayout.removeAllViews();
		initOrderList();
		for (int order : mOrderList) {
			View selectDeviceView = getLayoutInflater().inflate(
					R.layout.s1_select_device_item_layout, null);
			for (S1CommandDevicelInfo devicelInfo : mIftttInfo
					.getCommandInfo().getDeviceCommandList()) {
				if (devicelInfo.getOrder() == order) {
					addDeviceView(devicelInfo, selectDeviceView);
					break;
				}
			}
			for (S1CommandSceneInfo sceneInfo : mIftttInfo.getCommandInfo()
					.getSceneCommandList()) {
				if (sceneInfo.getOrder() == order) {
					addSceneView(sceneInfo, selectDeviceView);
					break;
				}
			}

		}
		// The header line is hidden when the rule has no commands.
		mHeardView.setVisibility(mOrderList.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * 添加设备的视图
	 */
	private void addDeviceView(S1CommandDevicelInfo devicelInfo,
			View selectDeviceView) {
		ImageView iconView = (ImageView) selectDeviceView
				.findViewById(R.id.icon);
		TextView deviceView = (TextView) selectDeviceView
				.findViewById(R.id.name);
		TextView commandNameView = (TextView) selectDeviceView
				.findViewById(R.id.command_name);
		try {
			ManageDevice manageDevice = mManageDeviceDao
					.queryForId(devicelInfo.getMac());
			// If the device is no longer in the database, the row stays blank but is still added,
			// so it can still be deleted by long press.
			if (manageDevice != null) {
				deviceView.setText(manageDevice.getDeviceName());
				mBitmapUtils.display(iconView, Settings.DEVICE_ICON_PATH
						+ File.separator + manageDevice.getMac() + ".png");
				commandNameView.setText(devicelInfo.getCommandName());
				commandNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// This tag is what onLongClick removes from the rule.
		selectDeviceView.setTag(devicelInfo);
		selectDeviceView.setOnLongClickListener(this);
		mSelectDeviceLayout.addView(selectDeviceView);
	}

	private void addSceneView(S1CommandSceneInfo sceneInfo,
			View selectDeviceView) {
		ImageView iconView = (ImageView) selectDeviceView
				.findViewById(R.id.icon);
		TextView deviceView = (TextView) selectDeviceView
				.findViewById(R.id.name);
		TextView commandNameView = (TextView) selectDeviceView
				.findViewById(R.id.command_name);
		// Scene rows show the scene name and an icon looked up by scene id; the command name field
		// is hidden.
		deviceView.setText(sceneInfo.getName());

		commandNameView.setVisibility(View.GONE);
		mBitmapUtils.display(iconView, Settings.SCENE_ICON_PATH
				+ File.separator + sceneInfo.getId() + ".png");
		selectDeviceView.setTag(sceneInfo);
		selectDeviceView.setOnLongClickListener(this);
		mSelectDeviceLayout.addView(selectDeviceView);
	}

	/**
	 * Backs mGreeeListView. getView builds rows from a1_select_device_item_layout itself, so the
	 * resource id 0 given to ArrayAdapter is not used for them.
	 */
	private class GreeDeviceAdapter extends ArrayAdapter<SubDevice> {

		public GreeDeviceAdapter(Context context, List<SubDevice> objects) {
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.a1_select_device_item_layout, null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			mBitmapUtils.display(viewHolder.icon, Settings.DEVICE_ICON_PATH
					+ File.separator + getItem(position).getIcon());
			viewHolder.name.setText(getItem(position).getSubDeviceName());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}

	/**
	 * Reads mDeviceList directly, so every change to that list must be followed by
	 * notifyDataSetChanged on the main thread.
	 */
	class SpAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDeviceList.size();
		}

		@Override
		public ManageDevice getItem(int position) {
			return mDeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.s1_select_device_item_layout, null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Device icons are stored as the MAC plus .png under DEVICE_ICON_PATH, the same path
			// that addDeviceView uses.
			mBitmapUtils.display(viewHolder.icon, Settings.DEVICE_ICON_PATH
					+ File.separator + getItem(position).getMac() + ".png");
			viewHolder.name.setText(getItem(position).getDeviceName());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}

	/**
	 * Lists the IR sub entries in mRm2List; item ids are simply positions.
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
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.s1_select_device_item_layout, null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				// The icon sits in a folder named after the owning device's MAC under
				// IR_DATA_PATH. On a database error, a recycled row keeps its previous icon.
				ManageDevice manageDevice = mManageDeviceDao
						.queryForId(getItem(position).getMac());
				mBitmapUtils.display(viewHolder.icon, Settings.IR_DATA_PATH
						+ File.separator + manageDevice.getMac()
						+ File.separator + getItem(position).getIcon());
			} catch (SQLException e) {
				e.printStackTrace();
			}

			viewHolder.name.setText(getItem(position).getName());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}

	/**
	 * A long press on a command row asks whether to delete it; returning true consumes the press.
	 */
	@Override
	public boolean onLongClick(final View v) {
		BLAlert.showAlert(this, R.string.delete_task_hint,
				new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Only button 0 deletes, but the view is redrawn for any button.
						if (whichButton == 0) {
							// The tag is either a device command or a scene command. Each try
							// block handles one type; when the tag is the other type, the cast
							// throws and is logged, and the next block still runs.
							try {
								S1CommandDevicelInfo devicelInfo = (S1CommandDevicelInfo) v
										.getTag();
								if (devicelInfo != null) {
									mIftttInfo
											.getCommandInfo()
											.getDeviceCommandList()
											.remove(devicelInfo);

									// The device returns to the selectable list only if it is in
									// mQueryDeviceList and not already listed, which keeps it from
									// appearing twice.
									ManageDevice device = isExistDeviceCommandList(devicelInfo);
									if (device != null && !mDeviceList.contains(device)) {
											mDeviceList.add(device);
											mSpAdapter.notifyDataSetChanged();
									}
								}
							} catch (Exception e) {
								LogUnit.i("---->", e.getMessage(), e);
							}
							try {
								S1CommandSceneInfo sceneInfo = (S1CommandSceneInfo) v
										.getTag();
								if (sceneInfo != null) {
									mIftttInfo.getCommandInfo()
											.getSceneCommandList()
											.remove(sceneInfo);
								}
							} catch (Exception e) {
								LogUnit.i("---->", e.getMessage(), e);
							}
						}
						initCommandView();
					}
				});
		return true;
	}

	/**
	 * 初始化所有命令的执行顺序
	 */
	private void initOrderList() {
		// Rebuilt from scratch so that deleted commands leave no stale orders. Device and scene
		// orders share one sequence, sorted ascending.
		mOrderList.clear();
		for (S1CommandDevicelInfo devicelInfo : mIftttInfo.getCommandInfo()
				.getDeviceCommandList()) {
			mOrderList.add(devicelInfo.getOrder());
		}
		for (S1CommandSceneInfo sceneInfo : mIftttInfo.getCommandInfo()
				.getSceneCommandList()) {
			mOrderList.add(sceneInfo.getOrder());
		}
		Collections.sort(mOrderList);
	}

	/**
	 * Queries run in doInBackground into mQueryDeviceList and mQueryRm2List, and only
	 * onPostExecute, on the main thread, copies them into the adapter lists.
	 */
	class LoadDeviceTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {

				new SubDeviceDao(getHelper());
				// Devices appear in the order of these type queries, with 20002 first and 20045
				// last.
				mQueryDeviceList.addAll(mManageDeviceDao
						.queryDeviceListByType(20002));
				mQueryDeviceList.addAll(mManageDeviceDao
						.queryDeviceListByType(10016));
				mQueryDeviceList.addAll(mManageDeviceDao
						.queryDeviceListByType(10024));
				mQueryDeviceList.addAll(mManageDeviceDao
						.queryDeviceListByType(10001));
				mQueryDeviceList.addAll(mManageDeviceDao
						.queryDeviceListByType(10015));
				mQueryDeviceList.addAll(mManageDeviceDao
						.queryDeviceListByType(10022));
				mQueryDeviceList.addAll(mManageDeviceDao
						.queryDeviceListByType(10023));
				mQueryDeviceList.addAll(mManageDeviceDao
						.queryDeviceListByType(10020));
				mQueryDeviceList.addAll(mManageDeviceDao
						.queryDeviceListByType(10021));
				mQueryDeviceList.addAll(mManageDeviceDao
						.queryDeviceListByType(45));
				mQueryDeviceList.addAll(mManageDeviceDao
						.queryDeviceListByType(20045));
				// IR entries come from each device of type 10002, looked up by that device's MAC;
				// null results are skipped.
				List<ManageDevice> rm2List = mManageDeviceDao
						.queryDeviceListByType(10002);
				if (rm2List != null) {
					for (ManageDevice rm2Device : rm2List) {
						List<SubIRTableData> list = mSubIRTableDataDao
								.queryRmSubDeviceByDeviceMac(rm2Device.getMac());
						if (list != null) {
							mQueryRm2List.addAll(list);
						}
					}
				}
				// 已有命令的设备不再出现在可选列表中
				for (S1CommandDevicelInfo devicelInfo : mIftttInfo
						.getCommandInfo().getDeviceCommandList()) {
					// Only the first device with a matching MAC is removed for each command, and
					// the break stops the loop before it continues over the changed list.
					for (ManageDevice device : mQueryDeviceList) {
						if (device.getMac().equals(devicelInfo.getMac())) {
							mQueryDeviceList.remove(device);
							break;
						}
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Clearing first lets the copies replace any earlier contents.
			mDeviceList.clear();
			mRm2List.clear();
			mDeviceList.addAll(mQueryDeviceList);
			mRm2List.addAll(mQueryRm2List);
			mSpAdapter.notifyDataSetChanged();
			mRm2Adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Creates both DAOs from the activity's helper; they must exist before LoadDeviceTask and the
	 * click handlers use them.
	 */
	private void initDataBase() {
		try {
			mManageDeviceDao = new ManageDeviceDao(getHelper());
			mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
		} catch (Exception e) {
		}
	}

	/**
	 * Finds a command's device by MAC in the list loaded at start-up; returns null when none
	 * matches.
	 */
	private ManageDevice isExistDeviceCommandList(
			S1CommandDevicelInfo devicelInfo) {
		for (ManageDevice manageDevice : mQueryDeviceList) {
			if (manageDevice.getMac().equals(devicelInfo.getMac())) {
				return manageDevice;
			}
		}
		return null;
	}

	/**
	 * The rule being edited; it is replaced whole when the scene picker returns.
	 */
	private S1CloudIftttInfo mIftttInfo;
	private ListView mGreeeListView;
	private ListView mDeviceListView;
	private ListView mRmListView;
	private LinearLayout mSceneLayout;
	private LinearLayout mSelectDeviceLayout;
	private View mHeardView;

	/**
	 * 格力子设备列表
	 */
	private List<SubDevice> mGreeList = new ArrayList<SubDevice>();
	/**
	 * Devices currently offered in mDeviceListView; the list shrinks as commands are added.
	 */
	private List<ManageDevice> mDeviceList = new ArrayList<ManageDevice>();
	private List<SubIRTableData> mRm2List = new ArrayList<SubIRTableData>();

	/**
	 * Filled on the background thread by LoadDeviceTask and then copied; it is also the source for
	 * restoring devices after a delete.
	 */
	private List<ManageDevice> mQueryDeviceList = new ArrayList<ManageDevice>();
	private List<SubIRTableData> mQueryRm2List = new ArrayList<SubIRTableData>();

	private GreeDeviceAdapter mGreeDeviceAdapter;
	private SpAdapter mSpAdapter;
	private Rm2Adapter mRm2Adapter;
	/**
	 * Sorted orders of all device and scene commands, derived by initOrderList.
	 */
	private List<Integer> mOrderList = new ArrayList<Integer>();
	private FinalBitmap mBitmapUtils;
	private BLNetworkDataParse mBlNetworkDataParse;
	private ManageDeviceDao mManageDeviceDao;
	private SubIRTableDataDao mSubIRTableDataDao;

}
