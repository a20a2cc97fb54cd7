/*
 * Shows three lists of devices whose actions can be attached to a rule, and routes each pick to
 * the screen that sets up that action. The lists hold sub-devices, managed devices of fixed types,
 * and IR table entries found under type-10002 devices. onCreate opens the DAOs before loadDevice
 * queries them, and finds the list views before listeners and adapters are attached. mGreeList,
 * mSp2List and mRm2List are filled once; each adapter and click handler reads them by the same
 * position. Depending on the device type, a click either asks for on or off and hands the result
 * to A1AddIFTTTActivity, or opens a type-specific selection screen, in some cases after a login
 * through LoginUtil.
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

public class A1SelectDeviceAvtivity extends TitleActivity {

    /**
     * Shows mGreeList; the other two list views show mSp2List and mRm2List.
     */
    private ListView mGreeeListView;
    private FinalBitmap mBitmapUtils;
    private ListView mSpListView;
    private ListView mRmListView;
    /**
     * Filled once by loadDevice; adapters and click handlers both index it by row position, so
     * list order is the on-screen order.
     */
    private List<SubDeviceEntity> mGreeList = new ArrayList<SubDeviceEntity>();
    /**
     * Holds managed devices grouped in loadDevice's query order: 10016, 10024, 10001, 10015,
     * 10022, 10023, 10020, 10021, 45, 20045.
     */
    private List<ManageDeviceEntity> mSp2List = new ArrayList<ManageDeviceEntity>();
    /**
     * IR table entries gathered from each device of type 10002, in the order those devices are
     * returned.
     */
    private List<SubIRTableDataEntity> mRm2List = new ArrayList<SubIRTableDataEntity>();
    private SubDeviceDao mSubDeviceDao;
    private ManageDeviceDao mManageDeviceDao;
    private SubIRTableDataDao mSubIRTableDataDao;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1_select_device_layout);
        setBackVisible();
        setTitle(R.string.select_order);
        // The DAOs must exist before loadDevice runs its queries further down.
        initDataBase();
        // Shared image loader used by the getView of all three adapters.
        mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
        // findView must come before setListener and loadDevice, which attach listeners and
        // adapters to the views it looks up.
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
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Declared final so the dialog callback below can set the switch state on this
                // same entity before it goes into the intent.
                final ManageDeviceEntity device = mSp2List.get(position);
                // Switch-type devices: choose on/off directly
                if (device.getDeviceType() == 10016
                        || device.getDeviceType() == 10024
                        || device.getDeviceType() == 10001) {
                    // Entry 0 is the open text and entry 1 the close text; the callback maps those
                    // indexes to switch states.
                    String[] mDialogMsg = new String[] {
                            getString(R.string.format_device_open,
                                    mSp2List.get(position).getDeviceName()),
                            getString(R.string.format_device_close,
                                    mSp2List.get(position).getDeviceName()), };
                    BLListAlert.showAlert(A1SelectDeviceAvtivity.this,
                            getString(R.string.select_order), mDialogMsg, "",
                            new BLListAlert.OnAlertSelectId() {

                                @Override
                                public void onClick(int whichButton) {
                                    // Index 0 (open) sets switch state 1 and index 1 (close) sets
                                    // 0; any other index leaves the loaded state and still builds
                                    // the intent.
                                    switch (whichButton) {
                                        case 0:
                                            device.setSwitchState(1);
                                            break;
                                        case 1:
                                            device.setSwitchState(0);
                                            break;
                                        default:
                                            break;
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("INTENT_DEVICE", device);
                                    // A1AddIFTTTActivity is chosen when the controlling device
                                    // held in GreeApplaction.mControlDevice has type 10004.
                                    if (((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceType() == 10004) {
                                        intent.setClass(
                                                A1SelectDeviceAvtivity.this,
                                                A1AddIFTTTActivity.class);
                                    }
                                    startActivity(intent);
                                    // Closing this picker means back navigation from the next
                                    // screen does not return here.
                                    finish();
                                }
                            }, null);
                } else if(device.getDeviceType() == 10015){
                	// Type 10015 hands the device and the controlling device's type to
                	// M1SelectActivity; this screen stays open.
                	Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE", device);
					// The type is cast to int, so the receiver must read INTENT_SENSOR with
					// getIntExtra.
					intent.putExtra("INTENT_SENSOR",
							(int) ((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceType());
					intent.setClass(A1SelectDeviceAvtivity.this,
									M1SelectActivity.class);
					startActivity(intent);
                }else if (device.getDeviceType() == 10020
                        || device.getDeviceType() == 10021
                        || device.getDeviceType() == 10022
                        || device.getDeviceType() == 10023) {
                    // Types 10020 to 10023 need a login first; the next screen opens only from
                    // loginSl's success callback.
                    loginSl(device);
                }else if(device.getDeviceType() == 45
                		|| device.getDeviceType() == 20045){
					// Types 45 and 20045 go to DooYaSelectActivity with the same extras as the
					// 10015 branch.
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE", device);
					intent.putExtra("INTENT_SENSOR",
							(int) ((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceType());
					intent.setClass(A1SelectDeviceAvtivity.this,
							DooYaSelectActivity.class);
					startActivity(intent);
                }
            }
        });

        mGreeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Every row in this list gets the same open/close dialog with no type check.
                final SubDeviceEntity subDevice = mGreeList.get(position);
                final String[] dialogMsg = new String[] {
                        getString(R.string.format_device_open,
                                subDevice.getSubDeviceName()),
                        getString(R.string.format_device_close,
                                subDevice.getSubDeviceName()), };
                BLListAlert.showAlert(A1SelectDeviceAvtivity.this,
                        getString(R.string.select_order), dialogMsg, "",
                        new BLListAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                // dialogMsg has two entries, so only indexes 0 and 1 build a code
                                // and start the next screen.
                                if (whichButton < dialogMsg.length) {
                                    byte[] code = null;
                                    // 170 powers the AC on, 85 powers it off
                                    if (whichButton == 0) {
                                        // The sub-device MAC string is converted to bytes and
                                        // passed with the power value to getGreeAcPower.
                                        code = GreeAcParse.getInstance().getGreeAcPower(
                                                CommonUtil.parseStringToByte(subDevice
                                                        .getSubMac()), 170);
                                    } else {
                                        code = GreeAcParse.getInstance().getGreeAcPower(
                                                CommonUtil.parseStringToByte(subDevice
                                                        .getSubMac()), 85);
                                    }
                                    new DataPassthroughtUtil();
                                    Intent intent = new Intent();
                                    // The chosen dialog text becomes the action label, e.g. the
                                    // formatted open string for index 0.
                                    intent.putExtra("INTENT_NAME",
                                            dialogMsg[whichButton]);
                                    intent.putExtra("INTENT_DEVICE", subDevice);
                                    // The power code is wrapped by packageV2Data and passed as
                                    // INTENT_CODE_DATA.
                                    intent.putExtra("INTENT_CODE_DATA",
                                            DataPassthroughtUtil.packageV2Data(code));
                                    intent.setClass(A1SelectDeviceAvtivity.this,
                                            A1AddIFTTTActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }, null);
            }
        });
        
       mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view,
                   int position, long id) {
               ManageDeviceEntity mdevice;
               try {
                   // The IR entry's MAC is used as the primary key of a managed device, recovering
                   // the type-10002 device whose MAC loadDevice used to find this entry.
                   mdevice = mManageDeviceDao.queryForId(mRm2List
                           .get(position).getMac());
                   Intent intent = new Intent();
				   intent.putExtra("INTENT_SENSOR",
						   (int) ((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceType());
				   intent.putExtra("INTENT_DEVICE", mdevice);
				   intent.putExtra("INTENT_FROM_EAIR", true);
                   intent.putExtra("INTENT_SUB_RM", (Serializable) mRm2List.get(position));
                   // SelectRmTempUtil chooses the destination from the IR entry and starts it with
                   // this intent; a SQLException from the lookup only prints the trace and nothing
                   // opens.
                   SelectRmTempUtil.toRmSubTypeActivity(A1SelectDeviceAvtivity.this, intent, mRm2List.get(position));
               } catch (SQLException e) {
                   e.printStackTrace();
               }
           }
       });
    }

    private void initDataBase() {
        try {
            // All three DAOs share the helper from getHelper; an exception is caught without
            // logging, and any DAO not yet created stays null.
            mManageDeviceDao = new ManageDeviceDao(getHelper());
            mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
            mSubDeviceDao = new SubDeviceDao(getHelper());
        } catch (Exception e) {
        }
    }

    private void loadDevice() {
        try {
            // Lists are appended to, which matches a single call from onCreate on empty lists.
            mGreeList.addAll(mSubDeviceDao.queryForAll());
            mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(
                    10016));
            mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(
                    10024));
            mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(
                    10001));
            mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(
            		10015));
            mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(
            		10022));
            mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(
            		10023));
            mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(
            		10020));
            mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(
            		10021));
            mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(
                    45));
            mSp2List.addAll(mManageDeviceDao.queryDeviceListByType(
                    20045));
            // Type 10002 devices are not listed themselves; each contributes the IR entries stored
            // under its MAC.
            List<ManageDeviceEntity> rm2List = mManageDeviceDao
                    .queryDeviceListByType(10002);
            // Null query results are skipped, so a device with no entries adds no rows.
            if (rm2List != null) {
                for (ManageDeviceEntity manageDevice : rm2List) {
                    List<SubIRTableDataEntity> list = mSubIRTableDataDao
                            .queryRmSubDeviceByDeviceMac(manageDevice
                                    .getMac());
                    if (list != null) {
                        mRm2List.addAll(list);
                    }
                }
            }
        } catch (SQLException e) {
            // On a query error the lists keep what was added before it, and the adapters below are
            // still attached.
            e.printStackTrace();
        }
        // Adapters are set after loading, so each list shows the data collected above.
        mGreeeListView.setAdapter(new GreeDeviceAdapter(this, mGreeList));
        mSpListView.setAdapter(new SpAdapter());
        mRmListView.setAdapter(new Rm2Adapter());
    }

    /**
     * Backed directly by mGreeList, so getItem(position) is the same entity the click handler
     * reads.
     */
    private class GreeDeviceAdapter extends ArrayAdapter<SubDeviceEntity> {

        public GreeDeviceAdapter(Context context, List<SubDeviceEntity> objects) {
            // Resource and field IDs are 0 because getView inflates its own layout and never uses
            // the default ArrayAdapter row.
            super(context, 0, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder stored in its tag, avoiding repeated
            // findViewById calls.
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
            // The icon is loaded from DEVICE_ICON_PATH joined with the entity's icon name, e.g.
            // DEVICE_ICON_PATH + "/" + "a.png".
            mBitmapUtils.display(
                    viewHolder.icon,
                    SettingsEntity.DEVICE_ICON_PATH + File.separator
                            + getItem(position).getIcon());
            viewHolder.name.setText(getItem(position).getSubDeviceName());
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
        }
    }

    /**
     * Shows mSp2List with the same row layout and holder pattern as GreeDeviceAdapter; the item ID
     * is the position.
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
            mBitmapUtils.display(
                    viewHolder.icon,
                    SettingsEntity.DEVICE_ICON_PATH + File.separator
                            + getItem(position).getIcon());
            viewHolder.name.setText(getItem(position).getDeviceName());
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
        }
    }

    /**
     * Shows mRm2List; unlike the other adapters its icons sit in a folder per MAC.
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
            // The path is IR_DATA_PATH/mac/icon, so equal icon names under different parent
            // devices load different files.
            mBitmapUtils.display(viewHolder.icon, SettingsEntity.IR_DATA_PATH + File.separator + getItem(position).getMac() 
            		+ File.separator + getItem(position).getIcon());
            viewHolder.name.setText(getItem(position).getName());
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
        }
    }

    /**
     * Only the success callback is handled; it receives the logged-in device as an Object and
     * casts it back to ManageDeviceEntity.
     */
    private void loginSl(ManageDeviceEntity manageDevice) {
        LoginUtil login = new LoginUtil(A1SelectDeviceAvtivity.this,getHelper());
        login.honyarSlLogin(manageDevice, new LoginUtil.LoginCallBack() {
            @Override
            public void success(Object manageDevice) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_SENSOR",
                        (int) ((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceType());
                intent.putExtra("INTENT_DEVICE", (ManageDeviceEntity)manageDevice);
                intent.putExtra("INTENT_FROM_EAIR", true);
                intent.setClass(A1SelectDeviceAvtivity.this,
                        HonyarSlSelectNewActivity.class);
                // Unlike the switch branch, this activity is not finished after the launch.
                startActivity(intent);
            }

        });
    }
}
