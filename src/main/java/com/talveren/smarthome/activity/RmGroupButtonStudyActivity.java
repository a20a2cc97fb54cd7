/*
 * Lets the user build a group button, an ordered list of infrared codes each with a name and a
 * delay, for one button slot of a sub-IR table, and stores it in the database. onCreate reads the
 * sub-IR table and slot index from the intent and loads any saved codes for that slot into
 * mCodeList. It then binds that list to an adapter that draws rows alternately with right and left
 * layouts. Codes enter the list either by a learning call through RmUnit or from a code delivered
 * back through onNewIntent, and mEditPosition and mInsertItem decide whether an incoming code is
 * appended, inserted or replaces one. Saving runs SaveGroupButtonTask off the UI thread, which
 * creates the button record if none exists and rewrites all its codes in list order.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.dao.ButtonDataDao;
import com.talveren.smarthome.db.dao.CodeDataDao;
import com.talveren.smarthome.db.data.ButtonData;
import com.talveren.smarthome.db.data.CodeData;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubIRTableData;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.RmUnit;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * RmGroupButtonStudyActivity
 * 
 * @功能 录制组合按键
 */
public class RmGroupButtonStudyActivity extends TitleActivity {
    private ListView mButtonListView;
    private Button mAddButton;
    private RmUnit mRmUnit;
    private CodeDataDao mCodeDataDao;
    private ButtonDataDao mButtonDataDao;
    /**
     * Sub-IR table the group button belongs to; its id together with mButtonIndex identifies the
     * stored button record.
     */
    private SubIRTableData mSubIRTableData;
    /**
     * Stored button record for this slot, set by queryData, or null until SaveGroupButtonTask
     * creates one.
     */
    private ButtonData mButtonData;
    /**
     * Slot index taken from INTENT_INDEX, 0 when the extra is absent.
     */
    private int mButtonIndex;
    /**
     * Working list shown by the adapter and written on save; each entry's list index becomes its
     * stored order.
     */
    private List<CodeData> mCodeList = new ArrayList<CodeData>();
    private CodeListAdapter mCodeListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.group_button_stufy_layout);

        setBackVisible();

        // The device held in GreeApplaction.mControlDevice must be a ManageDevice, or this cast
        // throws.
        mRmUnit = new RmUnit((ManageDevice) GreeApplaction.mControlDevice, RmGroupButtonStudyActivity.this);

        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");

        mButtonIndex = getIntent().getIntExtra("INTENT_INDEX", 0);

        findView();

        setListener();

        // queryData fills mCodeList before the adapter exists, so saved codes appear in the first
        // layout pass.
        queryData();

        // The adapter wraps mCodeList itself, so edits made directly to the list show once
        // notifyDataSetChanged is called.
        mCodeListAdapter = new CodeListAdapter(this, 0, mCodeList);
        mButtonListView.setAdapter(mCodeListAdapter);
    }

    private void findView() {
        mAddButton = (Button) this.findViewById(R.id.btn_add_button);
        mButtonListView = (ListView) this.findViewById(R.id.button_listview);
    }

    private void setListener() {

        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // 保存指令
                new SaveGroupButtonTask().execute();
            }
        });

        mAddButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Passing the current size as the position makes either choice append a new code
                // at the end, whatever mInsertItem holds.
                selectCodeFromDialog(mCodeList.size());
            }
        });
    }

    /**
     * Item 0 learns a new code and item 1 picks one from another IR board; other indices do
     * nothing. postion is where the result lands, and mInsertItem chooses insert or replace when
     * it falls inside the list.
     */
    private void selectCodeFromDialog(final int postion) {
        final String[] items = getResources().getStringArray(R.array.stduy_code_array);
        BLListAlert.showAlert(RmGroupButtonStudyActivity.this, null, items, "", new BLListAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        studyCode(postion);
                        break;
                    case 1:
                        // 关联红外
                        singLinkRm(postion);
                         break;

                    default:
                        break;
                }
            }
        }, null).show();
    }

    /**
     * Target position for a code arriving through onNewIntent; set only by singLinkRm.
     */
    private int mEditPosition;

    /**
     * Records the position, then opens SelectSubRmListActivity in edit mode; onNewIntent later
     * places any code it receives at that recorded position.
     */
    private void singLinkRm(int positon) {
        mEditPosition = positon;//记录位置
        Intent intent = new Intent();
        intent.putExtra("INTENT_DEVICE", (ManageDevice) GreeApplaction.mControlDevice);
        intent.putExtra("INTENT_EDIT_BUTTON", true);
        intent.setClass(RmGroupButtonStudyActivity.this, SelectSubRmListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CodeData selectCode = (CodeData) intent.getSerializableExtra("INTENT_CODE_DATA");// 接收返回码值
        if (selectCode != null) {
            // Only name and IR code are copied into a fresh CodeData, so the entry gets its order
            // and button id when saved.
            CodeData codeData = new CodeData();
            codeData.setName(selectCode.getName());//与红外板同名
            codeData.setIrCode(selectCode.getIrCode());//红外码值
            //判断是添加还是修改
            if(mEditPosition >= mCodeList.size()){
                mCodeList.add(codeData);
            }else if (mInsertItem){
                mCodeList.add(mEditPosition, codeData);
            }else{
                mCodeList.set(mEditPosition, codeData);
            }
        }
        // Runs even when the intent carries no code, which simply redraws the unchanged list.
        mCodeListAdapter.notifyDataSetChanged();
    }

    private void studyCode(final int postion) {
        // The learned code arrives as resultData.data in onPostExecute; nothing is done before the
        // request starts.
        mRmUnit.intoRmStudy(new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                // Appended or inserted entries get a default name from their 1-based position,
                // e.g. position 2 is formatted with 3; a replaced entry keeps its name and delay
                // and only its IR code changes.
                if (postion >= mCodeList.size()) {
                    CodeData codeData = new CodeData();
                    codeData.setIrCode(resultData.data);
                    codeData.setName(getString(R.string.format_button, postion + 1));
                    mCodeList.add(codeData);
                } else {
                    if(mInsertItem){
                        CodeData codeData = new CodeData();
                        codeData.setIrCode(resultData.data);
                        codeData.setName(getString(R.string.format_button, postion + 1));
                        mCodeList.add(postion, codeData);
                    }else{
                        mCodeList.get(postion).setIrCode(resultData.data);
                    }
                }
                mCodeListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Renames the given entry in memory only; the database is not touched until the list is saved.
     */
    private void editItemName(final CodeData code) {
        BLAlert.showEditAlert(RmGroupButtonStudyActivity.this, R.string.input_order_name_hint, code.getName(),
                new BLAlert.OnAlertClick() {
                    @Override
                    public void onClick(String value) {
                        code.setName(value);
                        mCodeListAdapter.notifyDataSetChanged();
                    }
                }).show();
    }

    /**
     * Set by the row edit menu, true for insert and false for replace; read when a code arrives at
     * a position inside the list.
     */
    private boolean mInsertItem = false;//是否是插入元素
    /**
     * Rows alternate layouts by position parity, so Android recycles a row view only into rows of
     * the same parity.
     */
    class CodeListAdapter extends ArrayAdapter<CodeData> {
        private final int LEFT = 1;
        private final int RIGHT = 0;

        public CodeListAdapter(Context context, int resource, List<CodeData> objects) {
            // The resource argument is ignored because getView inflates its own two layouts.
            super(context, 0, objects);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions map to RIGHT (0) and odd to LEFT (1); these values serve as view type
            // ids and must stay below getViewTypeCount.
            if (position % 2 == 0) {
                return RIGHT;
            } else {
                return LEFT;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);

            switch (type) {
                case RIGHT:
                    ViewRightHolder viewRightHolder = null;
                    if (convertView == null) {
                        viewRightHolder = new ViewRightHolder();
                        convertView = getLayoutInflater().inflate(R.layout.scene_right_item_layout, parent, false);

                        viewRightHolder.sceneItemName = (TextView) convertView.findViewById(R.id.scene_item_name);
                        viewRightHolder.sceneItemTime = (TextView) convertView.findViewById(R.id.scene_item_time);
                        viewRightHolder.topPoint = (ImageView) convertView.findViewById(R.id.point_top);

                        convertView.setTag(viewRightHolder);
                    } else {
                        viewRightHolder = (ViewRightHolder) convertView.getTag();
                    }

                    // The first code has no delay before it: on every bind its delay is forced to
                    // 0, its time label hidden and the top marker shown instead.
                    if (position == 0) {
                        viewRightHolder.topPoint.setVisibility(View.VISIBLE);
                        getItem(position).setDelay(0);
                        viewRightHolder.sceneItemTime.setVisibility(View.GONE);
                    } else {
                        viewRightHolder.topPoint.setVisibility(View.GONE);
                        viewRightHolder.sceneItemTime.setVisibility(View.VISIBLE);
                    }
                    // Delay is stored in milliseconds and shown in seconds, e.g. 1500 shows as
                    // 1.5.
                    viewRightHolder.sceneItemTime.setText(getString(R.string.format_scene_time,
                            getItem(position).getDelay() / 1000f));
                    viewRightHolder.sceneItemName.setText(getItem(position).getName());

                    // Listeners are set again on each bind so a recycled view reports the position
                    // it now shows, not the one it was created for.
                    viewRightHolder.sceneItemName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showEidtItem(position);
                        }
                    });

                    viewRightHolder.sceneItemTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showEidtTimeAlert(position);
                        }
                    });
                    break;
                case LEFT:
                    ViewLeftHolder viewLeftHolder = null;
                    if (convertView == null) {
                        viewLeftHolder = new ViewLeftHolder();
                        convertView = getLayoutInflater().inflate(R.layout.scene_left_item_layout, parent, false);

                        viewLeftHolder.sceneItemName = (TextView) convertView.findViewById(R.id.scene_item_name);
                        viewLeftHolder.sceneItemTime = (TextView) convertView.findViewById(R.id.scene_item_time);

                        convertView.setTag(viewLeftHolder);
                    } else {
                        viewLeftHolder = (ViewLeftHolder) convertView.getTag();
                    }
                    // Odd positions are never the first row, so left rows always show their delay
                    // and have no top marker.
                    viewLeftHolder.sceneItemTime.setText(getString(R.string.format_scene_time,
                            getItem(position).getDelay() / 1000f));
                    viewLeftHolder.sceneItemName.setText(getItem(position).getName());

                    viewLeftHolder.sceneItemName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showEidtItem(position);
                        }
                    });

                    viewLeftHolder.sceneItemTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showEidtTimeAlert(position);
                        }
                    });
                    break;
                default:
                    break;
            }
            return convertView;
        }

        private void showEidtTimeAlert(final int position) {

            // Opens the timer dialog at the current delay in seconds; the value it returns is read
            // as seconds and converted back to milliseconds.
            BLTimerAlert.showAlert(RmGroupButtonStudyActivity.this, getItem(position).getDelay() / 1000f, 0, 60.5f,
                    0.5f, new BLTimerAlert.OnAlertClick() {
                        @Override
                        public void onClick(String value) {

                            // The float-to-int cast truncates, e.g. "2.5" becomes 2500 ms.
                            getItem(position).setDelay((int) (Float.parseFloat(value) * 1000));

                            notifyDataSetChanged();
                        }
                    });
        }

        private void showEidtItem(final int position) {

            final String[] items = getResources().getStringArray(R.array.group_button_edit_array);
            BLListAlert.showAlert(RmGroupButtonStudyActivity.this, getString(R.string.scene_edit_hint), items, null,
                    new BLListAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {
                            // Menu items are 0 rename, 1 insert a code before this row, 2 replace
                            // this row's code, 3 delete the row.
                            switch (whichButton) {
                                case 0:
                                    // 修改名称
                                    editItemName(mCodeList.get(position));
                                    break;
                                case 1:
                                    // The flag is set before the shared code dialog so that
                                    // learning or linking later knows to insert rather than
                                    // replace.
                                    mInsertItem = true;
                                    selectCodeFromDialog(position);
                                    break;
                                case 2:
                                    mInsertItem = false;
                                    selectCodeFromDialog(position);
                                    break;
                                case 3:
                                    // Removing shifts later items down by one; their new positions
                                    // are picked up at the next bind.
                                    mCodeList.remove(position);
                                    mCodeListAdapter.notifyDataSetChanged();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }, null);
        }

        class ViewLeftHolder {
            TextView sceneItemName;
            TextView sceneItemTime;
        }

        class ViewRightHolder {
            TextView sceneItemName;
            TextView sceneItemTime;
            ImageView topPoint;
        }
    }

    /**
     * Writes the button and its codes on a background thread while a non-cancelable progress
     * dialog blocks the screen.
     */
    class SaveGroupButtonTask extends AsyncTask<Void, Void, Void> {

        MyProgressDialog myProgressDialog;
        /**
         * Set in doInBackground and read in onPostExecute to decide whether to close the screen.
         */
        private boolean mSaveFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(RmGroupButtonStudyActivity.this);
            myProgressDialog.setCancelable(false);
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                CodeDataDao codeDataDao = new CodeDataDao(getHelper());

                // A new record's id is one more than the id of the last record returned by
                // queryForAll, or 1 when there are none; e.g. last id 4 gives id 5 and icon
                // button_5.png.
                if (mButtonData == null) {
                    ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
                    mButtonData = new ButtonData();
                    List<ButtonData> list = buttonDataDao.queryForAll();
                    if (list == null || list.isEmpty()) {
                        mButtonData.setId(1L);
                    } else {
                        mButtonData.setId(list.get(list.size() - 1).getId() + 1L);
                    }
                    mButtonData.setName(getString(R.string.custom));
                    mButtonData.setIndex(mButtonIndex);
                    mButtonData.setSubRmId(mSubIRTableData.getId());
                    mButtonData.setIcon("button_" + mButtonData.getId() + ".png");
                    buttonDataDao.createOrUpdate(mButtonData);
                }

                // Old codes of this button are deleted first, then each list entry is written with
                // its list index as order, so the stored sequence matches the screen.
                codeDataDao.deleteCodeByButtonId(mButtonData.getId());
                for (int i = 0; i < mCodeList.size(); i++) {
                    CodeData codeData = mCodeList.get(i);
                    codeData.setOrder(i);
                    codeData.setButtonId(mButtonData.getId());
                    codeDataDao.createOrUpdate(codeData);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mSaveFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // On failure only the dialog closes; the screen stays open with the list as edited and
            // no message is shown.
            if (mSaveFailed) {
                return;
            }
            // The screen closes after the background write returns successfully.
            back();
            CommonUnit.toastShow(RmGroupButtonStudyActivity.this, R.string.save_success);
        }

    }

    /**
     * 查询库数据
     */
    private void queryData() {
        // Looks up the button record for this sub-IR table and slot and, if one exists, appends
        // its codes to mCodeList in the order the DAO returns them. On SQLException the list keeps
        // whatever was already added, and mButtonData stays null if the lookup itself threw, so a
        // later save creates a new record.
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }

            mButtonData = mButtonDataDao.queryButtonBySubId(mSubIRTableData.getId(), mButtonIndex);

            if (mButtonData != null) {
                if (mCodeDataDao == null) {
                    mCodeDataDao = new CodeDataDao(getHelper());
                }

                mCodeList.addAll(mCodeDataDao.queryCodeByButtonId(mButtonData.getId()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
