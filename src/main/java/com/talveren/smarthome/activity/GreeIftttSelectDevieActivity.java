/*
 * Lets the user pick the device for a linkage rule from the local database and sends that choice
 * on to the next screen. onCreate reads a mode flag and the rule from the intent, opens the DAOs,
 * finds the views and wires the click listeners, then loadDevice fills three backing lists and
 * attaches their adapters. In action mode (mSelectOrder true) more device types and IR sub-devices
 * are listed. Picking a switchable device there opens an open/close dialog, and the chosen command
 * is packed into bytes and passed with a name and the device to GreeIftttEditActivity. In
 * condition mode a click passes the rule and device to a condition screen. The listeners and
 * adapters share the same lists, so a position means the same item in both, and checkSelected
 * ticks rows that match the rule being edited.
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

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.SelectRmTempUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeEairFieldInfo;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.dao.SubIRTableDataDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.db.data.SubIRTableData;
import com.talveren.smarthome.net.data.GreeIftttInfo;
import com.talveren.smarthome.udp.LoginUnit;
import com.talveren.smarthome.view.BLListAlert;
import com.tencent.mm.algorithm.Base64;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GreeIftttSelectDevieActivity extends TitleActivity {
	
	/**
	 * Read from the "INTENT_ACTION" extra and false when absent; it decides which device types
	 * loadDevice queries and what every list click does.
	 */
	private boolean mSelectOrder;
	
	/**
	 * Rule from the "INTENT_IFTTT" extra; checkSelected reads its MACs and stored command to tick
	 * rows, and condition-mode clicks pass it on unchanged.
	 */
	private GreeIftttInfo mGreeIftttInfo;
	
	/**
	 * Backing list for mGreeeListView; listeners index it by click position, so it must stay in
	 * the same order the adapter shows.
	 */
	private List<SubDevice> mGreeList = new ArrayList<SubDevice>();
	/**
	 * Backing list for mSpListView, filled one device type at a time, so its rows come grouped in
	 * loadDevice's query order.
	 */
	private List<ManageDevice> mSp2List = new ArrayList<ManageDevice>();
	/**
	 * IR sub-devices of every type-10002 device; filled only in action mode, so the RM list is
	 * empty in condition mode.
	 */
	private List<SubIRTableData> mRm2List = new ArrayList<SubIRTableData>();
	
	private FinalBitmap mBitmapUtils;
	
	private ListView mGreeeListView;
	private ListView mSpListView;
	private ListView mRmListView;
	
	private TextView mHintView;
	
	/**
	 * Built in initDataBase; if construction throws, the exception is swallowed and these stay
	 * null.
	 */
	private ManageDeviceDao mManageDeviceDao;
	private SubIRTableDataDao mSubIRTableDataDao;
	private SubDeviceDao mSubDeviceDao;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.a1_select_device_layout );
		
		setBackVisible();
		setTitle( R.string.select_device );
		
		// Both extras are read before loadDevice runs, because the mode flag picks which device
		// types it queries.
		mSelectOrder = getIntent().getBooleanExtra( "INTENT_ACTION", false );
		mGreeIftttInfo = (GreeIftttInfo) getIntent().getSerializableExtra( "INTENT_IFTTT" );
		
		// The DAOs must exist before loadDevice queries them, and findView must run before
		// setListener and loadDevice, which use the list views.
		initDataBase();
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils( this );
		findView();
		setListener();
		
		loadDevice();
		
		mHintView.setText( R.string.select_device_add_to_linkage );
	}
	
	private void findView() {
		mHintView = (TextView) findViewById( R.id.page_hint );
		mGreeeListView = (ListView) findViewById( R.id.green_lsit );
		mSpListView = (ListView) findViewById( R.id.sp_lsit );
		mRmListView = (ListView) findViewById( R.id.rm_lsit );
	}
	
	private void setListener() {
		
		// In action mode the device type picks the flow: a local switch command, a sub-screen, a
		// login, or an encrypted power/mode command. In condition mode only type 20002 reacts, and
		// that is the only type loadDevice lists in this mode.
		mSpListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent,
					View view, int position, long id ) {
				
				final ManageDevice device = mSp2List.get( position );

				if( mSelectOrder ) {
					if( device.getDeviceType() == 10001 
							|| device.getDeviceType() == 10016
							|| device.getDeviceType() == 10024 ) {
						// Row 0 is the "open" text and row 1 the "close" text. The handler reuses
						// this array for the name it passes on, so a row index maps to both the
						// label and the command.
						final String[] mDialogMsg = new String[] {
								getString( R.string.format_device_open, mSp2List.get( position ).getDeviceName() ),
								getString( R.string.format_device_close, mSp2List.get( position ).getDeviceName() ) 
									};

						BLListAlert.showAlert( GreeIftttSelectDevieActivity.this, 
								getString( R.string.select_order ), mDialogMsg, "", 
								new BLListAlert.OnAlertSelectId() {

									@Override
									public void onClick( int whichButton ) {
										Intent intent = new Intent();
										
										BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
										// For these types the command bytes come straight from
										// BLNetworkDataParse, with no encryption. Row 0 ("open")
										// maps to switch state 1 and row 1 ("close") maps to 0.
										byte[] cmd = blNetworkDataParse.BLSP2SwitchControlBytes( whichButton==0?1:0 );
										
										intent.putExtra( "INTENT_NAME", mDialogMsg[whichButton] );
										intent.putExtra( "INTENT_DEVICE", device );
										intent.putExtra( "INTENT_CODE_DATA", cmd );
										intent.setClass( GreeIftttSelectDevieActivity.this, GreeIftttEditActivity.class );
										startActivity( intent );
										
										// Finishing drops this picker from the back stack once an
										// action has been chosen.
										finish();
									}
						}, null );
					}else if( device.getDeviceType() == 10015 ){
						Intent intent = new Intent();
						intent.putExtra( "INTENT_DEVICE", device );
						// No command is built for this type here; the device goes to
						// SelectM1Activity and this screen stays open.
						intent.setClass( GreeIftttSelectDevieActivity.this, SelectM1Activity.class );
						startActivity( intent );
					}else if( device.getDeviceType() == 45 
							|| device.getDeviceType() == 20045 ) {
						Intent intent = new Intent();
						intent.putExtra( "INTENT_DEVICE", device );
						intent.setClass( GreeIftttSelectDevieActivity.this, SelectDooYaActivity.class );
						startActivity( intent );
					}else if( device.getDeviceType() == 10020 
							|| device.getDeviceType() == 10021 
							|| device.getDeviceType() == 10022
							|| device.getDeviceType() == 10023 ) {
						// The next screen opens only from the login success callback, so nothing
						// happens on this click if the login fails.
						loginSl( device );
					}else if( device.getDeviceType() == 20002 ) {
						final String[] mDialogMsg = new String[] {
								getString( R.string.format_device_open, mSp2List.get( position ).getDeviceName() ),
								getString( R.string.format_device_close, mSp2List.get( position ).getDeviceName() ) 
									};

						
						BLListAlert.showAlert( GreeIftttSelectDevieActivity.this, 
								getString( R.string.select_order ), mDialogMsg, "", 
								new BLListAlert.OnAlertSelectId() {

									@Override
									public void onClick( int whichButton ) {
										// The check guards the array access below against an index
										// outside the two rows.
										if( whichButton < mDialogMsg.length ) {
											DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
											param.setSub( device.getMac() );
											// opt and p are parallel lists: the field name at
											// index 0 pairs with the value at index 0. Tapping
											// "close" gives opt [mode] and p [0].
											param.getOpt().add( GreeEairFieldInfo.mode );
											switch( whichButton ) {
												case 0:
													param.getP().add( 1 );
													break;
												case 1:
													param.getP().add( 0 );
													break;
													
												default:
													break;
											}
											
											// The control JSON is encrypted with the device's
											// public key and wrapped in a PackInfoParam addressed
											// to the device's cid, with the logged-in user's id
											// and cid. The bytes of that wrapper's JSON become
											// INTENT_CODE_DATA.
											String pack = DecryptUnit.Encrypt( JSON.toJSONString( param ), device.getPublicKey() );
											PackInfoParam packInfoParam = new PackInfoParam();
											packInfoParam.setPack( pack );
											packInfoParam.setI( 0 );
											packInfoParam.setTcid( device.getCid() );
											packInfoParam.setUid( GreeApplaction.mUserInfoUnit.getUserId() );
											packInfoParam.setCid( GreeApplaction.mUserInfoUnit.getUserCid() );
											
											Intent intent = new Intent();
											intent.putExtra( "INTENT_NAME", mDialogMsg[whichButton] );
											intent.putExtra( "INTENT_DEVICE", device );
											intent.putExtra( "INTENT_CODE_DATA", JSON.toJSONString( packInfoParam ).getBytes() );
											intent.setClass( GreeIftttSelectDevieActivity.this, GreeIftttEditActivity.class );
											startActivity( intent );
											
											finish();
										}
										
									}
						}, null );
					}else if( device.getDeviceType() == 20001 ) {
						
						final String[] mDialogMsg = new String[] {
								getString( R.string.format_device_open, mSp2List.get( position ).getDeviceName() ),
								getString( R.string.format_device_close, mSp2List.get( position ).getDeviceName() ) 
									};

						
						BLListAlert.showAlert( GreeIftttSelectDevieActivity.this, 
								getString( R.string.select_order ), mDialogMsg, "", 
								new BLListAlert.OnAlertSelectId() {

									@Override
									public void onClick( int whichButton ) {
										if( whichButton < mDialogMsg.length ) {
											DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
											param.setSub( device.getMac() );
											// Same packing as type 20002, but it sets
											// GreeAcFieldInfo.Pow instead of the mode field.
											param.getOpt().add( GreeAcFieldInfo.Pow );
											switch( whichButton ) {
												case 0:
													param.getP().add( 1 );
													break;
												case 1:
													param.getP().add( 0 );
													break;
													
												default:
													break;
											}
											
											String pack = DecryptUnit.Encrypt( JSON.toJSONString( param ), device.getPublicKey() );
											PackInfoParam packInfoParam = new PackInfoParam();
											packInfoParam.setPack( pack );
											packInfoParam.setI( 0 );
											packInfoParam.setTcid( device.getCid() );
											packInfoParam.setUid( GreeApplaction.mUserInfoUnit.getUserId() );
											packInfoParam.setCid( GreeApplaction.mUserInfoUnit.getUserCid() );
											
											Intent intent = new Intent();
											intent.putExtra( "INTENT_NAME", mDialogMsg[whichButton] );
											intent.putExtra( "INTENT_DEVICE", device );
											intent.putExtra( "INTENT_CODE_DATA", JSON.toJSONString( packInfoParam ).getBytes() );
											intent.setClass( GreeIftttSelectDevieActivity.this, GreeIftttEditActivity.class );
											startActivity( intent );
											
											finish();
										}
										
									}
						}, null );
					}
					
				} else {
					if( device.getDeviceType() == 20002 ) {
						Intent intent = new Intent();
						// The device and the rule go to the condition screen for this type; this
						// screen stays open.
						intent.setClass( GreeIftttSelectDevieActivity.this, GreeIftttSelectEairConditionActivity.class );
						intent.putExtra( "INTENT_IFTTT", mGreeIftttInfo );
						intent.putExtra( "INTENT_DEVICE", device );
						startActivity( intent );
					}
					
				}

			}
		});
		
		mGreeeListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent, View view,
					int position, long id ) {
				
				// Sub-devices carry no key of their own, so the click handler looks up the parent
				// device for encryption.
				final SubDevice mDevice = mGreeList.get( position );
				
				if( mSelectOrder ) {
					final String[] dialogMsg = new String[] {
							getString( R.string.format_device_open, mDevice.getSubDeviceName() ),
							getString( R.string.format_device_close, mDevice.getSubDeviceName() ) 
								};

					BLListAlert.showAlert( GreeIftttSelectDevieActivity.this, 
							getString( R.string.select_order ), dialogMsg, "", 
							new BLListAlert.OnAlertSelectId() {

								@Override
								public void onClick( int whichButton ) {
									if( whichButton < dialogMsg.length ) {
										ManageDevice manageDevice = null;
										try {
											// The parent is found by the sub-device's MAC. If the
											// query throws or finds nothing, manageDevice stays
											// null and the chosen row has no effect.
											manageDevice = mManageDeviceDao.queryForId( mDevice.getMac() );
										} catch( SQLException e ) {
											e.printStackTrace();
										}
										
										if( manageDevice != null ) {
											DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
											// The sub field holds the sub-device's own MAC, while
											// the pack is encrypted with the parent's key and
											// addressed to the parent's cid.
											param.setSub( mDevice.getSubMac() );
											param.getOpt().add( GreeAcFieldInfo.Pow );
											switch( whichButton ) {
												case 0:
													param.getP().add( 1 );
													break;
												case 1:
													param.getP().add( 0 );
													break;
													
												default:
													break;
											}
											
											String pack = DecryptUnit.Encrypt( JSON.toJSONString( param ), manageDevice.getPublicKey() );
											PackInfoParam packInfoParam = new PackInfoParam();
											packInfoParam.setPack( pack );
											packInfoParam.setI( 0 );
											packInfoParam.setTcid( manageDevice.getCid() );
											packInfoParam.setUid( GreeApplaction.mUserInfoUnit.getUserId() );
											packInfoParam.setCid( GreeApplaction.mUserInfoUnit.getUserCid() );
											
											Intent intent = new Intent();
											intent.putExtra( "INTENT_NAME", dialogMsg[whichButton] );
											// The sub-device, not its parent, is passed as
											// INTENT_DEVICE.
											intent.putExtra( "INTENT_DEVICE", mDevice );
											intent.putExtra( "INTENT_CODE_DATA", JSON.toJSONString( packInfoParam ).getBytes() );
											intent.setClass( GreeIftttSelectDevieActivity.this, GreeIftttEditActivity.class );
											startActivity( intent );
											
											finish();
										}
									}
									
								}
						}, null );
				} else {
					Intent intent = new Intent();
					// In condition mode every sub-device goes to GreeIftttSelectConditionActivity
					// with the rule, whatever its type.
					intent.setClass( GreeIftttSelectDevieActivity.this, GreeIftttSelectConditionActivity.class );
					intent.putExtra( "INTENT_IFTTT", mGreeIftttInfo );
					intent.putExtra( "INTENT_DEVICE", mDevice ); 
					startActivity( intent );
				}
				
			}
			
		});
		
		mRmListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent, View view,
					int position, long id ) {
				
				try {
					// The parent device is looked up by the IR entry's MAC, and the query result
					// is passed on as it is.
					ManageDevice device = mManageDeviceDao.queryForId( mRm2List.get( position ).getMac() );
					
					Intent intent = new Intent();
					intent.putExtra( "INTENT_DEVICE", device );
					intent.putExtra( "INTENT_FROM_EAIR", false );
					intent.putExtra( "INTENT_SUB_RM", (Serializable)mRm2List.get( position ) );
					intent.putExtra( "INTENT_SENSOR", 20049 );
					// The intent carries the parent, the IR sub-device and a fixed INTENT_SENSOR
					// value, and is handed to SelectRmTempUnit.toRmSubTypeActivity together with
					// the sub-device.
					SelectRmTempUnit.toRmSubTypeActivity( GreeIftttSelectDevieActivity.this, intent, mRm2List.get( position ) );
					
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}
	
	private void initDataBase() {
		// All three DAOs share the helper from getHelper(); any failure is ignored, and later
		// queries then run on whatever stayed null.
		try {
			mManageDeviceDao = new ManageDeviceDao( getHelper() );
			mSubIRTableDataDao = new SubIRTableDataDao( getHelper() );
			mSubDeviceDao = new SubDeviceDao( getHelper() );
		} catch( Exception e ) {
		}
	}
	
	private void loadDevice() {
		try {
			mGreeList.addAll( mSubDeviceDao.queryForAll() );
			// Type 20002 is listed in both modes; every other type below is appended only in
			// action mode, in this order.
			mSp2List.addAll( mManageDeviceDao.queryDeviceListByType( 20002 ) );
			
			if( mSelectOrder ) {
				mSp2List.addAll( mManageDeviceDao.queryDeviceListByType( 10016 ) );
				mSp2List.addAll( mManageDeviceDao.queryDeviceListByType( 10024 ) );
				mSp2List.addAll( mManageDeviceDao.queryDeviceListByType( 10001 ) );
				mSp2List.addAll( mManageDeviceDao.queryDeviceListByType( 10015 ) );
				mSp2List.addAll( mManageDeviceDao.queryDeviceListByType( 10020 ) );
				mSp2List.addAll( mManageDeviceDao. queryDeviceListByType( 10021 ) );
				mSp2List.addAll( mManageDeviceDao. queryDeviceListByType( 10022 ) );
				mSp2List.addAll( mManageDeviceDao. queryDeviceListByType( 10023 ) );
				mSp2List.addAll( mManageDeviceDao.queryDeviceListByType( 45 ) );
				mSp2List.addAll( mManageDeviceDao.queryDeviceListByType( 20045 ) );
				
				// collect the sub devices of every RM device
				List<ManageDevice> rmList = mManageDeviceDao.queryDeviceListByType( 10002 );
				// Null results are skipped, both for the RM device list and for each device's
				// sub-list.
				if( rmList != null ) {
					for( ManageDevice item : rmList ) {
						List<SubIRTableData> rm2SubList = mSubIRTableDataDao.queryRmSubDeviceByDeviceMac( item.getMac() );
						if( rm2SubList != null )
							mRm2List.addAll( rm2SubList );
					}
				}
			}
			
		} catch ( SQLException e ) {
			// A failing query leaves the lists holding whatever earlier queries added, and the
			// adapters below are still attached, so a partial list is shown.
			e.printStackTrace();
		}
		
		// Adapters are attached only after the lists are filled. SpAdapter and Rm2Adapter read the
		// fields directly, so the lists and the adapters never go out of step.
		mGreeeListView.setAdapter( new GreeDeviceAdapter( this, mGreeList ) );
		mSpListView.setAdapter( new SpAdapter() );
		mRmListView.setAdapter( new Rm2Adapter() );
	}
	
	/**
	 * Returns whether a row is the device already stored in the rule. In action mode a
	 * ManageDevice matches on tMac. A SubDevice must also match the sub MAC inside the stored
	 * command, which is decoded in turn: Base64, then UTF-8 JSON of a PackInfoParam, then the pack
	 * decrypted with the parent's key, then DeviceControlParam. In condition mode the match is on
	 * getMac(), plus sMac for sub-devices.
	 */
	private boolean checkSelected( Object device ) {
		
		if( mSelectOrder ) {
			if( device instanceof ManageDevice ) {
				if( mGreeIftttInfo.tMac != null 
						&& ((ManageDevice)device).getMac().equals( mGreeIftttInfo.tMac ) )
					return true;
			} else {
				// Anything that is not a ManageDevice is cast to SubDevice; only the Gree and SP
				// adapters call this method.
				try {
					ManageDevice mainDevice = mManageDeviceDao.queryForId( ((SubDevice)device).getMac() );
					
					// This decode and decrypt runs every time a sub-device row is drawn, and any
					// failure along the way reports the row as not selected.
					String cmd = new String( Base64.decode( mGreeIftttInfo.getCmd() ), "utf-8" );
					PackInfoParam packInfoParam = JSON.parseObject( cmd, PackInfoParam.class );
					String json = DecryptUnit.Decrypt( packInfoParam.getPack(), mainDevice.getPublicKey() );
					DeviceControlParam<Integer> param = JSON.parseObject( json, DeviceControlParam.class );
					
					if( mGreeIftttInfo.tMac != null 
							&& ((SubDevice)device).getMac().equals( mGreeIftttInfo.tMac ) 
							&& ((SubDevice)device).getSubMac().equals( param.getSub() ) )
						return true;
					
				} catch( Exception e ) {
					return false;
				}
			}
		} else {
			if( device instanceof ManageDevice ) {
				if( mGreeIftttInfo.getMac() != null 
						&& ((ManageDevice)device).getMac().equals( mGreeIftttInfo.getMac() ) )
					return true;
			} else {
				// A sub-device matches only when both the parent MAC and the sub MAC are set in
				// the rule and both are equal.
				if( mGreeIftttInfo.getMac() != null 
						&& mGreeIftttInfo.sMac != null 
						&& ((SubDevice)device).getMac().equals( mGreeIftttInfo.getMac() ) 
						&& ((SubDevice)device).getSubMac().equals( mGreeIftttInfo.sMac ) )
					return true;
			}
		}
		
		return false;
	}
	
	private void loginSl( final ManageDevice manageDevice ) {
		// A new LoginUnit is made for each click. The success callback ignores the device it
		// receives and forwards the device that was clicked.
		LoginUnit loginUnit = new LoginUnit( GreeIftttSelectDevieActivity.this, getHelper() );
		loginUnit.honyarSlLogin( manageDevice, new LoginUnit.LoginCallBack() {
			
			@Override
			public void success( Object device ) {
				Intent intent = new Intent();
				intent.putExtra( "INTENT_DEVICE", manageDevice );
				intent.setClass( GreeIftttSelectDevieActivity.this, SelectHonyarSlNewActivity.class );
				startActivity( intent );
			}
		} );
	}
	
	class GreeDeviceAdapter extends ArrayAdapter<SubDevice> {

		public GreeDeviceAdapter( Context context, List<SubDevice> objects ) {
			// A resource id of 0 works because getView inflates its own layout and never uses the
			// default one.
			super( context, 0, 0, objects );
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			ViewHolder viewHolder;
			// Views are inflated once and then reused through the holder kept in the tag; the
			// icon, name and tick are still reset on every call.
			if( convertView == null ) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate( R.layout.a1_select_device_item_layout, null );
				viewHolder.icon = (ImageView) convertView.findViewById( R.id.icon );
				viewHolder.name = (TextView) convertView.findViewById( R.id.name );
				viewHolder.selectView = (ImageView) convertView.findViewById( R.id.select_view );
				convertView.setTag( viewHolder );
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The icon path is DEVICE_ICON_PATH, a separator, and the item's icon name, loaded
			// through the shared FinalBitmap.
			mBitmapUtils.display( viewHolder.icon, Settings.DEVICE_ICON_PATH+File.separator+getItem( position ).getIcon() );
			viewHolder.name.setText( getItem( position ).getSubDeviceName() );
			
			// The tick is set to INVISIBLE rather than GONE, so ticked and unticked rows keep the
			// same layout.
			if( checkSelected( getItem( position ) ) ) {
				viewHolder.selectView.setVisibility( View.VISIBLE );
			} else {
				viewHolder.selectView.setVisibility( View.INVISIBLE );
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
	 * Reads mSp2List directly, so any change to that list shows after the next redraw.
	 */
	class SpAdapter extends BaseAdapter {
		

		@Override
		public int getCount() {
			return mSp2List.size();
		}

		@Override
		public ManageDevice getItem( int position ) {
			return mSp2List.get( position );
		}

		@Override
		public long getItemId( int position ) {
			// The position doubles as the id; nothing here gives rows an identity beyond their
			// index.
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			ViewHolder viewHolder;
			if( convertView == null ) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate( R.layout.a1_select_device_item_layout, null );
				viewHolder.icon = (ImageView) convertView.findViewById( R.id.icon );
				viewHolder.name = (TextView) convertView.findViewById( R.id.name );
				viewHolder.selectView = (ImageView) convertView.findViewById( R.id.select_view );
				convertView.setTag( viewHolder );
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			mBitmapUtils.display( viewHolder.icon, Settings.DEVICE_ICON_PATH+File.separator+getItem( position ).getIcon() );
			viewHolder.name.setText( getItem( position ).getDeviceName() );
			
			if( checkSelected( getItem( position ) ) ) {
				viewHolder.selectView.setVisibility( View.VISIBLE );
			} else {
				viewHolder.selectView.setVisibility( View.INVISIBLE );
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
	 * The holder has no selectView and checkSelected is never called here, so IR rows never show a
	 * tick.
	 */
	class Rm2Adapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mRm2List.size();
		}

		@Override
		public SubIRTableData getItem( int position ) {
			return mRm2List.get( position );
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			ViewHolder viewHolder;
			if( convertView == null ) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate( R.layout.a1_select_device_item_layout, null );
				viewHolder.icon = (ImageView) convertView.findViewById( R.id.icon );
				viewHolder.name = (TextView) convertView.findViewById( R.id.name );
				convertView.setTag( viewHolder );
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// The IR icon is looked up under IR_DATA_PATH, in a folder named after the parent's
			// MAC, then the icon file name.
			mBitmapUtils.display( viewHolder.icon, Settings.IR_DATA_PATH + File.separator + getItem( position ).
					getMac() + File.separator + getItem( position ).getIcon() );
			viewHolder.name.setText( getItem( position ).getName() );
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}
}
