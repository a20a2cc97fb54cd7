/*
 * Shows the custom buttons of one remote sub-device as a grid and, on a tap, hands that button's
 * stored IR code to another screen chosen by how this activity was opened. onCreate reads the
 * device, the sub-device and the mode flags from the intent. queryAllButton then fills
 * mButtonDataList, which DragDropGridAdapter reads and the click handler indexes by grid position.
 * sendRmCode looks up the codes learned for the tapped button and takes one of four paths:
 * group-button editing, the eAir or special device types, timer creation, or scene editing. The
 * naming paths start the next activity from the BLAlert callback and finish this one; the other
 * paths start it directly.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.GreeIftttEditActivity;
import com.talveren.smarthome.activity.common.SceneEditActivity;
import com.talveren.smarthome.adapter.RmDragGridBaseAdapter;
import com.talveren.smarthome.db.dao.ButtonDataDao;
import com.talveren.smarthome.db.dao.CodeDataDao;
import com.talveren.smarthome.db.entity.ButtonDataEntity;
import com.talveren.smarthome.db.entity.CodeDataEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneContentCmdEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.DragGridView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RmSelectCustomActivity extends TitleActivity{
    
    /**
     * Sub-device whose custom buttons are shown, taken from INTENT_SUB_RM; onCreate needs its name
     * and queryAllButton needs its id, so it must be supplied.
     */
    private SubIRTableDataEntity mSubIRTableData;
    
    /**
     * Created on first use in queryAllButton and reused after that.
     */
    private ButtonDataDao mButtonDataDao;
    /**
     * Shared by the adapter and sendRmCode; the grid's click position is used directly as an index
     * into this list.
     */
    private ArrayList<ButtonDataEntity> mButtonDataList = new ArrayList<ButtonDataEntity>();
    private DragGridView mCustomGridView;
    /**
     * True when a button is being picked while editing a group button; the chosen code then goes
     * to RmGroupButtonStudyActivity.
     */
    private boolean mEditGroupButton;
    /**
     * True when a button is being picked for a timer task; the whole button entity goes to
     * RmAddTimerTaskActivity.
     */
    private boolean mAddRmTimer;
    private ManageDeviceEntity mControlDevice;
    private FinalBitmap mBitmapUtils;
    private int mDeviceType;
    private boolean mFromEair = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_custom_layout);
        setBackVisible();
        
        mControlDevice = (ManageDeviceEntity)getIntent().getSerializableExtra("INTENT_DEVICE");
        mSubIRTableData = (SubIRTableDataEntity)getIntent().getSerializableExtra("INTENT_SUB_RM");
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        // Falls back to 10004 when the extra is absent; sendRmCode compares this value against the
        // three listed types.
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
        mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
        findView();
        setOnListener();
        // Loads the list before the adapter is attached, so the first layout already has the
        // buttons.
        queryAllButton();
        mCustomGridView.setAdapter(new DragDropGridAdapter());
        // Column count is P_WIDTH divided by dip2px(70), rounded down by integer division; for
        // example 1080 / 210 gives 5 columns.
        mCustomGridView.setNumColumns(SettingsEntity.P_WIDTH / CommonUtil.dip2px(this, 70));
        setTitle(mSubIRTableData.getName());
    }

    private void findView() {
        mCustomGridView = (DragGridView)findViewById(R.id.custom_griadview);
    }
    
    private void setOnListener() {
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendRmCode(position);
            }});
    }
    
    /**
     * Runs on each grid tap with the clicked position and routes the button's codes to the next
     * screen; SQL errors are only printed, and the tap then has no effect.
     */
    private void sendRmCode(final int postion) {
        try {
            CodeDataDao codeDataDao = new CodeDataDao(getHelper());
            // A button can have several codes, as with a group button; they are looked up by the
            // id of the button at this position.
            final List<CodeDataEntity> codeList = codeDataDao.queryCodeByButtonId(mButtonDataList.get(postion).getId());
            // An unlearned button only shows a toast and goes nowhere.
            if (codeList == null || codeList.isEmpty()) {
                CommonUtil.toastShow(RmSelectCustomActivity.this, R.string.button_unstudy);
                return;
            }
            final Intent intent = new Intent();
            // 10017: IPC, 10018: S1, 10201: Gree IFTTT device
            if (mEditGroupButton || mFromEair || mDeviceType == 10017 || mDeviceType == 10018 || mDeviceType == 10201) {
                // These destinations take exactly one code, so multi-code buttons are refused with
                // a toast.
                if (codeList.size() > 1) {
                    CommonUtil.toastShow(RmSelectCustomActivity.this, R.string.not_select_group_button);
                    return;
                }
                intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                // Outside group-button editing, the user first names the command in an edit alert
                // prefilled with the button's name.
                if (!mEditGroupButton) {
                    
                    // The alert returns before the user confirms, so the rest of the intent is
                    // filled in inside the callback.
                    BLAlert.showEditAlert(RmSelectCustomActivity.this, R.string.input_order_name_hint,  mButtonDataList.get(postion).getName(), new BLAlert.OnAlertClick() {
                        
                        @Override
                        public void onClick(String value) {
                            intent.putExtra("INTENT_DEVICE", mControlDevice);
                            intent.putExtra("INTENT_NAME", value);
                            if (mDeviceType == 10017) {
                                intent.setClass(RmSelectCustomActivity.this, IPCSetIFTTTActivity.class);
                            } else if (mDeviceType == 10018) {
                                intent.setClass(RmSelectCustomActivity.this, S1SelectCommandActivity.class);
                            } else if (mDeviceType == 10201) {
                                // For type 10201, the raw IR code is wrapped in BLRM2Irda and
                                // converted by BLRM2IrdaSendBytes; putting it under
                                // INTENT_CODE_DATA replaces the code entity stored above.
                                BLRM2Irda blrm2Irda = new BLRM2Irda();
                                blrm2Irda.irda = codeList.get(0).getIrCode();
                                BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
                                intent.putExtra("INTENT_CODE_DATA", blNetworkDataParse.BLRM2IrdaSendBytes(blrm2Irda));
                                intent.setClass(RmSelectCustomActivity.this, GreeIftttEditActivity.class);
                            } else {
                                intent.setClass(RmSelectCustomActivity.this, A1AddIFTTTActivity.class);
                            }
                            startActivity(intent);
                            // Finishing keeps this picker out of the back stack once a destination
                            // is chosen.
                            finish();
                        }
                    });
                    // Returns so the startActivity at the end is skipped; the callback starts the
                    // activity instead.
                    return;
                }
                // Group-button editing gets the single code with no naming step.
                intent.setClass(this, RmGroupButtonStudyActivity.class);
            } else { 
                if (mAddRmTimer) {
                    intent.putExtra("INTENT_EDIT_BUTTON", mButtonDataList.get(postion));
                    intent.putExtra("INTENT_SUB_RM", mSubIRTableData); 
                    intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                    intent.setClass(this, RmAddTimerTaskActivity.class);
                } else {
                    // Scene path: after naming, every learned code of the button is turned into
                    // one scene command.
                    BLAlert.showEditAlert(RmSelectCustomActivity.this, R.string.input_order_name_hint,  mButtonDataList.get(postion).getName(), new BLAlert.OnAlertClick() {
                        
                        @Override
                        public void onClick(String value) {
                            intent.putExtra("INTENT_NAME", value);
                            ArrayList<SceneContentCmdEntity> cmdList = new ArrayList<SceneContentCmdEntity>();
                            // Each code keeps its own delay and order; a three-code group button
                            // yields three commands in the order the codes were returned.
                            for (CodeDataEntity codeDataEntity : codeList) {
                                SceneContentCmdEntity cmdData = new SceneContentCmdEntity();
                                cmdData.setCmd(CommonUtil.parseData(codeDataEntity.getIrCode()));
                                cmdData.setDelay(codeDataEntity.getDelay());
                                cmdData.setOrder(codeDataEntity.getOrder());
                                cmdList.add(cmdData);
                            }
                            intent.putExtra("INTENT_ACTION", cmdList);
                            intent.putExtra("INTENT_DEVICE", mControlDevice);
                            intent.setClass(RmSelectCustomActivity.this, SceneEditActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    return;
                }
            }
            // Reached only by the group-button and timer paths.
            startActivity(intent);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Clearing first stops repeated calls from duplicating buttons; if the query throws, the list
     * stays empty.
     */
    private void queryAllButton() {
        mButtonDataList.clear();
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            mButtonDataList.addAll(mButtonDataDao.queryCoustomButtonBySubId(mSubIRTableData.getId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Loads the icon from IR_DATA_PATH/<device mac>/button_<id>.png; a button with id 7 uses
     * button_7.png. This needs mControlDevice from the intent.
     */
    private void initCustomButtonBg(View button, ButtonDataEntity mButtonData) {
        mBitmapUtils.display(button, SettingsEntity.IR_DATA_PATH + File.separator + mControlDevice.getMac() 
                + File.separator + "button_" + mButtonData.getId() + ".png");
    }
    
    /**
     * Reads mButtonDataList directly, with list indexes used as item ids.
     */
    class DragDropGridAdapter extends BaseAdapter implements RmDragGridBaseAdapter {

        @Override
        public int getCount() {
            return mButtonDataList.size();
        }

        @Override
        public ButtonDataEntity getItem(int position) {
            return mButtonDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh item view is inflated on every call.
            View view = getLayoutInflater().inflate(R.layout.custom_button_item_layout, null);
            ImageView btnIcon = (ImageView) view.findViewById(R.id.btn_icon);
            TextView btnName = (TextView) view.findViewById(R.id.btn_name);
            ButtonDataEntity buttonData = getItem(position);
            // Only type 0 buttons get an icon and a name; other types show the bare item layout.
            if (buttonData.getType() == 0) {
                initCustomButtonBg(btnIcon, buttonData);
                btnName.setText(buttonData.getName());
            } 
            return view;
        }

        @Override
        public void reorderItems(int oldPosition, int newPosition) {
        }

        @Override
        public void setHideItem(int hidePosition) {
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
        }
    }
    
}
