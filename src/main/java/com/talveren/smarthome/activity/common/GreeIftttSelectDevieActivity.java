/*
 * Shows the devices stored in the local database in three lists (sub-devices, managed devices and
 * IR table entries) so the user can pick one for a linkage rule. Intent extras set the mode: in
 * action mode a tap builds a command payload, hands it to the edit screen and finishes, while in
 * condition mode a tap forwards the existing rule and device to a condition screen. onCreate must
 * read the extras before loadDevice, because the mode flags decide which rows are fetched.
 * initDataBase must run before loadDevice, because loadDevice uses the DAOs. findView must run
 * before setListener and loadDevice, because both use the list views. checkSelected compares each
 * row against the rule passed in and shows a tick on the match.
 */
package com.talveren.smarthome.activity.common;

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

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.thirdpart.DooYaSelectActivity;
import com.talveren.smarthome.activity.thirdpart.HonyarSlSelectNewActivity;
import com.talveren.smarthome.activity.thirdpart.M1SelectActivity;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.dao.SubIRTableDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.entity.GreeIftttInfoEntity;
import com.talveren.smarthome.util.LoginUtil;
import com.talveren.smarthome.util.SelectRmTempUtil;
import com.talveren.smarthome.view.BLListAlert;
import com.tencent.mm.algorithm.Base64;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 
* @Description: IFTTT联动选择设备界面
 */
public class GreeIftttSelectDevieActivity extends TitleActivity {
	
	private TextView mHintView;
	/**
	 * Each list view is bound in loadDevice to an adapter that reads the matching list field
	 * below, so changing a list changes what that view shows.
	 */
	private ListView mGreeeListView,mSpListView,mRmListView;
	/**
	 * Sub-devices from the sub-device table, filled once by loadDevice; when mIsEnvAction is set,
	 * entries whose mid is "605d" are left out.
	 */
	private List<SubDeviceEntity> mGreeList = new ArrayList<SubDeviceEntity>();
	/**
	 * Managed devices; type 10301 is always loaded, and the other type codes are added only in
	 * action mode.
	 */
	private List<ManageDeviceEntity> mSp2List = new ArrayList<ManageDeviceEntity>();
	/**
	 * IR table entries of every managed device of type 10002; stays empty unless mSelectOrder is
	 * true.
	 */
	private List<SubIRTableDataEntity> mRm2List = new ArrayList<SubIRTableDataEntity>();
	/**
	 * The three DAOs are built in initDataBase and stay null if building them throws.
	 */
	private ManageDeviceDao    mManageDeviceDao;
	private SubIRTableDataDao  mSubIRTableDataDao;
	private SubDeviceDao       mSubDeviceDao;
	private FinalBitmap        mBitmapUtils;
	/**
	 * Rule passed in by the caller; checkSelected reads its tMac, cmd, getMac() and sMac to mark
	 * the row already chosen.
	 */
	private GreeIftttInfoEntity mGreeIftttInfo;
	/**
	 * True when picking the action command, false when picking the trigger condition; this sets
	 * both what loadDevice fetches and what a tap does.
	 */
	private boolean             mSelectOrder;
	private boolean             mIsEnvAction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_select_device_layout);
		setBackVisible();
		setTitle(R.string.select_device);
		// The extras are read before loadDevice runs, because its filtering and its queries depend
		// on them.
		mSelectOrder = getIntent().getBooleanExtra("INTENT_ACTION", false);
		mGreeIftttInfo = (GreeIftttInfoEntity) getIntent().getSerializableExtra("INTENT_IFTTT");
		mIsEnvAction = getIntent().getBooleanExtra("INTENT_IS_SetEnv_ACTION", false);
		// The DAOs must exist before loadDevice queries them, and the bitmap loader before the
		// adapters draw rows.
		initDataBase();
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
		findView();
		setListener();
		loadDevice();
		mHintView.setText(R.string.select_device_add_to_linkage);
	}
	
	private void findView(){
		mHintView = (TextView) findViewById(R.id.page_hint);
		mGreeeListView = (ListView) findViewById(R.id.green_lsit);
		mSpListView = (ListView) findViewById(R.id.sp_lsit);
		mRmListView = (ListView) findViewById(R.id.rm_lsit);
	}

	private void setListener() {
		// Taps on the managed-device list are routed by device type; types with no matching branch
		// do nothing.
		mSpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final ManageDeviceEntity device = GreeIftttSelectDevieActivity.this.mSp2List.get(position);
				if(mSelectOrder){
					// These three types get a two-entry open/close dialog that is turned into a
					// switch command by the network data parse library.
					if((device.getDeviceType() == 11002) || (device.getDeviceType() == 10016) || (device.getDeviceType() == 10024)){
						final String[] mDialogMsg = new String[] { getString(R.string.format_device_open,mSp2List.get(position).getDeviceName()), getString(R.string.format_device_close,mSp2List.get(position).getDeviceName()) };
						BLListAlert.showAlert(GreeIftttSelectDevieActivity.this, getString(R.string.select_order), mDialogMsg, "",new BLListAlert.OnAlertSelectId() {
									@Override
									public void onClick(int whichButton) {
										Intent intent = new Intent();
										BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
										// Entry 0 ("open") maps to switch value 1 and entry 1
										// ("close") to 0, so tapping close calls
										// BLSP2SwitchControlBytes(0).
										byte[] cmd = blNetworkDataParse.BLSP2SwitchControlBytes(whichButton == 0 ? 1 : 0);
										intent.putExtra("INTENT_NAME", mDialogMsg[whichButton]);
										intent.putExtra("INTENT_DEVICE", device);
										intent.putExtra("INTENT_CODE_DATA", cmd);
										intent.setClass(GreeIftttSelectDevieActivity.this, GreeIftttEditActivity.class);
										LogUtil.i("commad","SP cmd  INTENT_CODE_DATA:"+cmd.toString());
										LogUtil.i("commad","SP   INTENT_NAME:"+mDialogMsg[whichButton]);
										startActivity(intent);
										// Finishing removes this screen, so Back from the edit
										// screen does not return here.
										finish();
									}
								}, null);
					}else if(device.getDeviceType() == 10015){
						// Type 10015 opens its own selection screen with the device; this screen
						// stays open beneath it.
						Intent intent = new Intent();
						intent.putExtra("INTENT_DEVICE", device);
						intent.setClass(GreeIftttSelectDevieActivity.this, M1SelectActivity.class);
						startActivity(intent);
					}else if((device.getDeviceType() == 10020) || (device.getDeviceType() == 10021)|| (device.getDeviceType() == 10022) || (device.getDeviceType() == 10023)){
						// For types 10020 to 10023 the next screen opens only after the login in
						// loginSl succeeds.
						loginSl(device);
					}else if((device.getDeviceType() == 45) || (device.getDeviceType() == 20045)){
						Intent intent = new Intent();
						intent.putExtra("INTENT_DEVICE", device);
						intent.setClass(GreeIftttSelectDevieActivity.this, DooYaSelectActivity.class);
						startActivity(intent);
					}else if(device.getDeviceType() == 10301){
						final String[] dialogMsg = new String[] { getString(R.string.format_device_open,device.getDeviceName()), getString(R.string.format_device_close,device.getDeviceName()) };
						BLListAlert.showAlert(GreeIftttSelectDevieActivity.this, getString(R.string.select_order), dialogMsg, "",new BLListAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// Only the two dialog entries are handled; any other index leaves
								// the dialog without an effect.
								if(whichButton < dialogMsg.length){
									// The control body sets sub to the device MAC, opt to the mode
									// field and p to 1 for open or 0 for close, and the body is
									// then serialized to JSON and encrypted with the device's
									// public key.
									DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
									param.setSub(device.getMac());
									param.getOpt().add(GreeElectricalLifeFieldInfoEntity.mode);
									param.getP().add(whichButton == 0 ? 1 : 0);
									String pack = DecryptUtil.Encrypt(JSON.toJSONString(param),device.getPublicKey());
									// The encrypted body is wrapped with i set to 0, tcid set to
									// the target device's cid, and the logged-in user's id and cid
									// taken from the application.
									PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
									packInfoParam.setPack(pack);
									packInfoParam.setI(0);
									packInfoParam.setTcid(device.getCid());
									packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
									packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
									Intent intent = new Intent();
									intent.putExtra("INTENT_NAME", dialogMsg[whichButton]);
									intent.putExtra("INTENT_DEVICE", device);
									// The code data is the wrapper's JSON turned into bytes with
									// String.getBytes(), that is, in the platform default charset.
									intent.putExtra("INTENT_CODE_DATA", JSON.toJSONString(packInfoParam).getBytes());
									intent.setClass(GreeIftttSelectDevieActivity.this, GreeIftttEditActivity.class);
									startActivity(intent);
									finish();
								}
							}
						}, null);
					
					}
					else if(device.getDeviceType() == 10001){
						// Type 10001 follows the same path as 10301, except that the option field
						// is Pow instead of mode.
						final String[] dialogMsg = new String[] { getString(R.string.format_device_open,device.getDeviceName()), getString(R.string.format_device_close,device.getDeviceName()) };
						 BLListAlert.showAlert(GreeIftttSelectDevieActivity.this, getString(R.string.select_order), dialogMsg, "",new BLListAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								if(whichButton < dialogMsg.length){
									DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
									param.setSub(device.getMac());
									param.getOpt().add(GreeAcFieldInfoEntity.Pow);
									param.getP().add(whichButton == 0 ? 1 : 0);
									String pack = DecryptUtil.Encrypt(JSON.toJSONString(param),device.getPublicKey());
									PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
									packInfoParam.setPack(pack);
									packInfoParam.setI(0);
									packInfoParam.setTcid(device.getCid());
									packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
									packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
									Intent intent = new Intent();
									intent.putExtra("INTENT_NAME", dialogMsg[whichButton]);
									intent.putExtra("INTENT_DEVICE", device);
									intent.putExtra("INTENT_CODE_DATA", JSON.toJSONString(packInfoParam).getBytes());
									intent.setClass(GreeIftttSelectDevieActivity.this, GreeIftttEditActivity.class);
									startActivity(intent);
									finish();
								}
							}
						}, null);
					}
				}else{
					// In condition mode the list holds only type 10301 devices, which open the
					// condition screen together with the rule.
					if(device.getDeviceType() == 10301){
						Intent intent = new Intent();
						intent.setClass(GreeIftttSelectDevieActivity.this, GreeIftttSelectEairConditionActivity.class);
						intent.putExtra("INTENT_IFTTT", mGreeIftttInfo);
						intent.putExtra("INTENT_DEVICE", device);
						startActivity(intent);
					}
				}
			}
		});
		
		// Taps on the sub-device list either build a power command (action mode) or open the
		// condition screen (condition mode).
		mGreeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final SubDeviceEntity mDevice = GreeIftttSelectDevieActivity.this.mGreeList.get(position);
				
				if(mSelectOrder){
					final String[] dialogMsg = new String[] { getString(R.string.format_device_open,mDevice.getSubDeviceName()), getString(R.string.format_device_close,mDevice.getSubDeviceName()) };
					
					BLListAlert.showAlert(GreeIftttSelectDevieActivity.this, getString(R.string.select_order), dialogMsg, "",new BLListAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							// Only the two dialog entries are handled; any other index leaves the
							// dialog without an effect.
							if(whichButton < dialogMsg.length){
								ManageDeviceEntity manageDevice = null;
								try {
									// The parent device is found by the sub-device's MAC, because
									// the encryption key and target cid belong to the parent. If
									// the query fails or finds nothing, the tap does nothing and
									// the screen stays open.
									manageDevice = mManageDeviceDao.queryForId(mDevice.getMac());
								} catch (SQLException e) {
									e.printStackTrace();
								}
								if(manageDevice != null){
									DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
									// sub holds the sub-device's own MAC, not the parent's;
									// checkSelected later decrypts this field to find the chosen
									// row.
									param.setSub(mDevice.getSubMac());
									
									param.getOpt().add(GreeAcFieldInfoEntity.Pow);
									param.getP().add(whichButton == 0 ? 1 : 0);
									String pack = DecryptUtil.Encrypt(JSON.toJSONString(param),manageDevice.getPublicKey());
									PackInfoParamEntity packInfoParam = new PackInfoParamEntity(); 
									packInfoParam.setPack(pack);
									packInfoParam.setI(0);
									packInfoParam.setTcid(manageDevice.getCid());
									packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
									packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
									Intent intent = new Intent();
									intent.putExtra("INTENT_NAME", dialogMsg[whichButton]);
									// The extra carries the sub-device entity, while the payload
									// is addressed to its parent.
									intent.putExtra("INTENT_DEVICE", mDevice);
									intent.putExtra("INTENT_CODE_DATA", JSON.toJSONString(packInfoParam).getBytes());
									intent.setClass(GreeIftttSelectDevieActivity.this, GreeIftttEditActivity.class);
									startActivity(intent);
									finish();
								}
							}
						}
					}, null);
				}else{
					Intent intent = new Intent();
					intent.setClass(GreeIftttSelectDevieActivity.this, GreeIftttSelectConditionActivity.class);
					intent.putExtra("INTENT_IFTTT", mGreeIftttInfo);
					intent.putExtra("INTENT_DEVICE", mDevice);
					startActivity(intent);
				}
			}
		});
		
		// Taps on an IR entry look up its parent device and hand both to SelectRmTempUtil, which
		// picks the next screen from the entry.
		mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// A SQLException here skips navigation; the stack trace is printed and nothing
					// else happens.
					ManageDeviceEntity manageDevice = mManageDeviceDao.queryForId(mRm2List.get(position).getMac());
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE", manageDevice);
					intent.putExtra("INTENT_FROM_EAIR", false);
					intent.putExtra("INTENT_SUB_RM", mRm2List.get(position));
					// INTENT_SENSOR is always 10201 for this list, and INTENT_FROM_EAIR is always
					// false.
					intent.putExtra("INTENT_SENSOR", 10201);
					SelectRmTempUtil.toRmSubTypeActivity(GreeIftttSelectDevieActivity.this, intent, mRm2List.get(position));
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * All three DAOs share the helper returned by getHelper(); any exception is swallowed, leaving
	 * the DAOs null.
	 */
	private void initDataBase(){
		try{
			mManageDeviceDao = new ManageDeviceDao(getHelper());
			mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
			mSubDeviceDao = new SubDeviceDao(getHelper());
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Fills the three lists from the database and then binds the adapters. The lists are only
	 * appended to, so a second call would show every row twice.
	 */
	private void loadDevice(){
		try {
			List<SubDeviceEntity> mSubGreeList = mSubDeviceDao.queryForAll();
			if(mIsEnvAction){
				// After a removal, i is stepped back so that the shifted element is not skipped.
				// Example: [a:605d, b:605d, c] removes a, i goes to -1 and then to 0, then b is
				// checked and removed, and c remains.
				for(int i = 0 ; i < mSubGreeList.size(); i++) {
					if(mSubGreeList.get(i).getMid().equals("605d")){
						mSubGreeList.remove(i);
						i--;
					}
				}
			}
			mGreeList.addAll(mSubGreeList);
			// Rows appear in the order of these queries, so type 10301 devices always come first.
			mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10301));
			// The other managed types and the IR entries are loaded only in action mode, because
			// the condition branch handles only type 10301 and the sub-device list.
			if(mSelectOrder){
				mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10016));
				mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10024));
				mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(11002));
				mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10015));
				mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10020));
				mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10021));
				mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10022));
				mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(10023));
				mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(45));
				mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(20045));
				
				// Each device of type 10002 adds its own IR table entries; a null result from
				// either query is skipped.
				List<ManageDeviceEntity> rm2List = mManageDeviceDao.queryDeviceListByType(10002);
				if(rm2List != null){
					for(ManageDeviceEntity entity : rm2List){
						List<SubIRTableDataEntity> list = mSubIRTableDataDao.queryRmSubDeviceByDeviceMac(entity.getMac());
						if(list != null){
							mRm2List.addAll(list);
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The adapters are set after the try block, so the lists still show whatever was loaded
		// before a SQLException.
		mGreeeListView.setAdapter(new GreeDeviceAdapter(this, mGreeList));
		mSpListView.setAdapter(new SpAdapter());
		mRmListView.setAdapter(new Rm2Adapter());
	}
	
	/**
	 * Decides whether a row matches the rule passed in and returns false when it does not. Each
	 * getView call runs it, so in action mode every bind of a sub-device row repeats a database
	 * query and a decryption.
	 */
	private boolean checkSelected(Object device){
		if(mSelectOrder){
			if(device instanceof ManageDeviceEntity){
				// A managed device matches in action mode when its MAC equals the rule's tMac.
				if(mGreeIftttInfo.tMac != null && ((ManageDeviceEntity)device).getMac().equals(mGreeIftttInfo.tMac)){
					return true;
				}
			}else{
				try {
					// The stored command is decoded from Base64, read as UTF-8 JSON into the
					// wrapper, and its pack decrypted with the parent's key to recover the sub
					// field written by the sub-device tap handler.
					ManageDeviceEntity mMainDevice = mManageDeviceDao.queryForId(((SubDeviceEntity)device).getMac());
					byte[] mddress = Base64.decode(mGreeIftttInfo.getCmd());
					String cmd = new String(mddress, "utf-8");
					PackInfoParamEntity packInfoParam = JSON.parseObject(cmd, PackInfoParamEntity.class);
					String json = DecryptUtil.Decrypt(packInfoParam.getPack(),mMainDevice.getPublicKey());
					DeviceControlParamEntity<Integer> param = JSON.parseObject(json, DeviceControlParamEntity.class);
					// Both the parent MAC (against tMac) and the sub-device MAC (against the
					// decrypted sub) must match, since one parent can carry several sub-devices.
					if(mGreeIftttInfo.tMac != null && ((SubDeviceEntity)device).getMac().equals(mGreeIftttInfo.tMac) && ((SubDeviceEntity)device).getSubMac().equals(param.getSub())){
						return true;
					}
				} catch (Exception e) {
				}
			}
		}else{
			if(device instanceof ManageDeviceEntity){
				// In condition mode the rule's getMac() identifies a managed device, and getMac()
				// with sMac identifies a sub-device.
				if(mGreeIftttInfo.getMac() != null && ((ManageDeviceEntity)device).getMac().equals(mGreeIftttInfo.getMac())){
					return true;
				}
			}else{
				if(mGreeIftttInfo.getMac() != null && mGreeIftttInfo.sMac != null && ((SubDeviceEntity)device).getMac().equals(mGreeIftttInfo.getMac()) && ((SubDeviceEntity)device).getSubMac().equals(mGreeIftttInfo.sMac)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Logs in to the device through LoginUtil and opens its selection screen only from the success
	 * callback; this screen is not finished.
	 */
	private void loginSl(final ManageDeviceEntity manageDevice){
		LoginUtil mLoginUtil = new LoginUtil(this, getHelper());
		mLoginUtil.honyarSlLogin(manageDevice, new LoginUtil.LoginCallBack() {
			@Override
			public void success(Object device) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_DEVICE", manageDevice);
				intent.setClass(GreeIftttSelectDevieActivity.this, HonyarSlSelectNewActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Row adapter for the sub-device list; resource id 0 is passed because getView inflates its
	 * own layout.
	 */
	class GreeDeviceAdapter extends ArrayAdapter<SubDeviceEntity> {


		public GreeDeviceAdapter(Context context, List<SubDeviceEntity> objects) {
			super(context,0,0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The holder is created only for newly inflated rows, and recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.a1_select_device_item_layout,null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.selectView = (ImageView) convertView.findViewById(R.id.select_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The icon is loaded from the device-icon folder joined with the entity's icon file
			// name.
			mBitmapUtils.display(viewHolder.icon, SettingsEntity.DEVICE_ICON_PATH+ File.separator+getItem(position).getIcon());
			viewHolder.name.setText(getItem(position).getSubDeviceName());
			// Visibility is set in both branches, because a recycled row may still show the tick
			// of its earlier item.
			if(checkSelected(getItem(position))){
				viewHolder.selectView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.selectView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			ImageView selectView;
		}
	}
	
	/**
	 * Row adapter over mSp2List, which it reads directly; the item id is simply the position.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.a1_select_device_item_layout,null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.selectView = (ImageView) convertView.findViewById(R.id.select_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			mBitmapUtils.display(viewHolder.icon, SettingsEntity.DEVICE_ICON_PATH+ File.separator + getItem(position).getIcon());
			viewHolder.name.setText(getItem(position).getDeviceName());
			if(checkSelected(getItem(position))){
				viewHolder.selectView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.selectView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			ImageView selectView;
		}
	}
	
	/**
	 * Row adapter over mRm2List; it never shows a selection tick, so its holder has no selectView.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.a1_select_device_item_layout,null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// IR icons sit under a folder named after the parent device MAC, inside the IR data
			// path.
			mBitmapUtils.display(viewHolder.icon, SettingsEntity.IR_DATA_PATH
					+ File.separator + getItem(position).getMac()+ File.separator+ getItem(position).getIcon());
			viewHolder.name.setText(getItem(position).getName());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}
}
