/*
 * Lists the linkage rules stored on the currently controlled camera device and lets the user open,
 * add or delete them. Each load runs on a background task: it first asks the device for a count
 * entity, then requests every rule by the indexes that entity reports, and collects the parsed
 * rules into a list owned by the task. Only onPostExecute, on the UI thread, copies that list into
 * mIftttList, which the adapter shares by reference, and then notifies the adapter.
 * mIFTTTCountEntity is written by those background tasks and read by the click handlers, which
 * pass it to IPCSetIFTTTActivity.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.CameraIFTTTEntity;
import com.talveren.smarthome.entity.CameraTriggerTypeEntity;
import com.talveren.smarthome.entity.IFTTTCountEntity;
import com.talveren.smarthome.util.CameraIFTTTDataTranserUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class IPCLinkageActivity extends TitleActivity {

    /**
     * Upper bound checked by doing(): the add button opens the editor only while fewer than 15
     * rules are listed, so at 15 it shows a toast instead.
     */
    public static final int MAX_IFFF_COUNT = 15;

    /**
     * Device read from GreeApplaction.mControlDevice in onCreate; its MAC is the target of every
     * request the two tasks send.
     */
    private ManageDeviceEntity mDevice;

    private CameraIFTTTEntityAdapter mAdapter;
    private ListView mIfttListView;
    private FinalBitmap mBitmapUtils;
    private PullToRefreshScrollView mPullToRefreshScrollView;

    /**
     * The same list object is handed to CameraIFTTTEntityAdapter, so it is cleared and refilled in
     * place rather than replaced, and is changed only on the UI thread.
     */
    private List<CameraIFTTTEntity> mIftttList = new ArrayList<CameraIFTTTEntity>();
    /**
     * Last count entity parsed from the device, holding the rule count and the index array used to
     * fetch each rule; null until a count query succeeds, and compared against the size of
     * mIftttList before adding.
     */
    private IFTTTCountEntity mIFTTTCountEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipc_linkage_layout);

        setBackVisible();
        setTitle(R.string.linkage);

        mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
        // Views are looked up before setListener attaches handlers to them, and the adapter is
        // bound last to mIftttList, which stays empty until the first load started in onResume.
        findView();
        setListener();
        mAdapter = new CameraIFTTTEntityAdapter(mIftttList);
        mIfttListView.setAdapter(mAdapter);
    }

    private void findView() {
        mIfttListView = (ListView) findViewById(R.id.ifttt_list);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
    }

    private void setListener() {
        // Pulling down starts a fresh load; the task's onPostExecute calls onRefreshComplete to
        // end the refresh state.
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                new GetIFTTTListAsycTask().execute();
            }
        });

        mIfttListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                // The rule is captured before the alert opens, so the delete acts on the
                // long-pressed entry even if the list is refilled while the dialog is showing.
                final CameraIFTTTEntity selectedIfttt = mIftttList.get(position);
                BLAlert.showAlert(IPCLinkageActivity.this, R.string.delete_task_hint,
                        new BLAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                // Only button 0 starts the delete; any other button does nothing
                                // here.
                                switch (whichButton) {
                                case 0:
                                    new DelectIfffTask().execute(selectedIfttt);
                                    break;
                                }
                            }
                        });
                // Returning true consumes the long press, so the item click listener does not also
                // open the editor.
                return true;
            }
        });

        mIfttListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(IPCLinkageActivity.this, IPCSetIFTTTActivity.class);
                // The rule goes as a Serializable extra together with the current count entity, so
                // the editor receives both the rule to change and the device's rule count and
                // indexes.
                intent.putExtra("INTENT_IFTTT", (Serializable) mIftttList.get(position));
                intent.putExtra("INTENT_IFTTT_COUNT", mIFTTTCountEntity);
                startActivity(intent);
            }
        });

        setRightImageButtonOnClick(R.drawable.add_btn, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                doing();
            }
        });
        mImageRightWord.setText(R.string.add_linkage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes saved in IPCSetIFTTTActivity appear when the user
        // comes back here.
        new GetIFTTTListAsycTask().execute();
    }

    /**
     * Handles the add button. It opens IPCSetIFTTTActivity with only the count entity and no rule
     * extra, but only when the list matches the device and is below MAX_IFFF_COUNT. For example,
     * if the device reported 4 rules but one rule request failed, mIftttList holds 3 and the sizes
     * differ. In that case the pull-to-refresh view is put into its refreshing state and the
     * method returns without opening the editor.
     */
    public void doing() {
        // Local list is out of sync with the device count: refresh first
        if (mIFTTTCountEntity == null || mIFTTTCountEntity.getCount() != mIftttList.size()) {
            mPullToRefreshScrollView.setRefreshing();
            return;
        }
        // With 14 rules the editor still opens; with 15 the limit toast is shown.
        if (mIftttList.size() < MAX_IFFF_COUNT) {
            Intent intent = new Intent();
            intent.setClass(this, IPCSetIFTTTActivity.class);
            intent.putExtra("INTENT_IFTTT_COUNT", mIFTTTCountEntity);
            startActivity(intent);
        } else {
            CommonUtil.toastShow(this, R.string.error_camera_max_time_list);
        }
    }

    /**
     * Loads the full rule list. onPostExecute sees only the result of the count query, so a failed
     * count gives a network or error toast. A failed request for a single rule just leaves that
     * rule out of the list.
     */
    public class GetIFTTTListAsycTask extends AsyncTask<Void, Void, SendDataResultInfo> {
        List<CameraIFTTTEntity> iftttList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list for each run means the background thread never touches the list the
            // adapter is showing.
            iftttList = new ArrayList<CameraIFTTTEntity>();
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            // The count entity comes first because the rule requests below need the indexes it
            // returns; they are sent only when this reply has resultCode 0.
            SendDataResultInfo getcountResult = GreeApplaction.mBlNetworkUnit
                    .sendData(mDevice.getMac(), CameraIFTTTDataTranserUtil.getIftttCount(), 1, 3, 3);
            if (getcountResult != null && getcountResult.resultCode == 0) {
                mIFTTTCountEntity = CameraIFTTTDataTranserUtil.getIftttCountObj(getcountResult.data);

                // Rules are requested one at a time by the index values the device reported, not
                // by the loop counter.
                for (int i = 0; i < mIFTTTCountEntity.getIndex().length; i++) {
                    SendDataResultInfo iftttResult = GreeApplaction.mBlNetworkUnit
                            .sendData(mDevice.getMac(),
                                    CameraIFTTTDataTranserUtil.getIftttItem(mIFTTTCountEntity
                                            .getIndex()[i]), 1, 3, 3);
                    if (iftttResult != null && iftttResult.resultCode == 0) {

                        CameraIFTTTEntity ifttt = CameraIFTTTDataTranserUtil
                                .getIftttItem(iftttResult.data);
                        iftttList.add(ifttt);
                    }
                }
            }
            return getcountResult;
        }

        @Override
        protected void onPostExecute(SendDataResultInfo result) {

            super.onPostExecute(result);
            try {
                // The refresh indicator is stopped before the result is checked, so it ends on
                // every outcome, including errors.
                mPullToRefreshScrollView.onRefreshComplete();
                // null means no reply came for the count query; resultCode 0 replaces the shown
                // list; any other code is turned into a message by ErrCodeParseUtil.
                if (result == null) {
                    CommonUtil.toastShow(IPCLinkageActivity.this, R.string.err_network);
                    return;
                } else if (result != null && result.resultCode == 0) {
                    mIftttList.clear();
                    mIftttList.addAll(iftttList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    CommonUtil.toastShow(IPCLinkageActivity.this,
                            ErrCodeParseUtil.parser(IPCLinkageActivity.this, result.resultCode));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes one rule and then reloads the whole list in the same background run, so the screen
     * reflects the device state after the deletion.
     */
    public class DelectIfffTask extends AsyncTask<CameraIFTTTEntity, Void, SendDataResultInfo> {

        List<CameraIFTTTEntity> iftttList;
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            iftttList = new ArrayList<CameraIFTTTEntity>();
            // The progress dialog is shown on the UI thread before any request is sent, and
            // onPostExecute dismisses it whatever the result.
            myProgressDialog = MyProgressDialog.createDialog(IPCLinkageActivity.this);
            myProgressDialog.setMessage(R.string.deleting);
            myProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(CameraIFTTTEntity... params) {

            // The rule is removed by its own index taken from params[0]; each execute call deletes
            // only one rule.
            SendDataResultInfo deleteResult = GreeApplaction.mBlNetworkUnit
                    .sendData(mDevice.getMac(),
                            CameraIFTTTDataTranserUtil.deleteIftttItem(params[0].getIndex()), 1, 3,
                            3);
            if (deleteResult != null && deleteResult.resultCode == 0) {
                SendDataResultInfo getcountResult = GreeApplaction.mBlNetworkUnit
                        .sendData(mDevice.getMac(), CameraIFTTTDataTranserUtil.getIftttCount(), 1,
                                3, 3);
                // If the delete succeeds but the count query fails, that count result is returned
                // instead. onPostExecute then reports its error and leaves the shown list as it
                // was.
                if (getcountResult == null || getcountResult.resultCode != 0) {
                    return getcountResult;
                }
                mIFTTTCountEntity = CameraIFTTTDataTranserUtil
                        .getIftttCountObj(getcountResult.data);
                for (int i = 0; i < mIFTTTCountEntity.getIndex().length; i++) {
                    SendDataResultInfo iftttResult = GreeApplaction.mBlNetworkUnit
                            .sendData(mDevice.getMac(),
                                    CameraIFTTTDataTranserUtil.getIftttItem(mIFTTTCountEntity
                                            .getIndex()[i]), 1, 3, 3);
                    if (iftttResult != null && iftttResult.resultCode == 0) {

                        CameraIFTTTEntity ifttt = CameraIFTTTDataTranserUtil
                                .getIftttItem(iftttResult.data);
                        iftttList.add(ifttt);
                    }
                }
            }

            // Otherwise the delete result is returned; when the delete itself failed, no reload is
            // attempted and its code drives the error toast.
            return deleteResult;
        }

        @Override
        protected void onPostExecute(SendDataResultInfo result) {

            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (result == null) {
                CommonUtil.toastShow(IPCLinkageActivity.this, R.string.err_network);
            } else {
                if (result.resultCode != 0) {
                    CommonUtil.toastShow(IPCLinkageActivity.this,
                            ErrCodeParseUtil.parser(IPCLinkageActivity.this, result.resultCode));
                } else {
                    mIftttList.clear();
                    mIftttList.addAll(iftttList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Binds each rule to a row showing a trigger icon and label, the command, the active time
     * window and the target device's icon. The three label arrays are loaded once here, and the
     * DAO is used in getView to find the target device by MAC.
     */
    class CameraIFTTTEntityAdapter extends BaseAdapter {

        private String[] lights;
        private String[] moves;
        private String[] pirs;
        private List<CameraIFTTTEntity> mListIFTTT;
        private ManageDeviceDao manageDeviceDao;

        public CameraIFTTTEntityAdapter(List<CameraIFTTTEntity> listIFTTT) {
            super();
            this.mListIFTTT = listIFTTT;
            lights = getResources().getStringArray(R.array.camera_light_array);
            moves = getResources().getStringArray(R.array.camera_move_array);
            pirs = getResources().getStringArray(R.array.camera_pir_array);

            try {
                manageDeviceDao = new ManageDeviceDao(getHelper());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {

            return mListIFTTT.size();
        }

        @Override
        public Object getItem(int position) {

            return mListIFTTT.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The list position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.ifttt_list_item_layout, null);
                viewHolder.ivIf = (ImageView) convertView.findViewById(R.id.eair_sensor);
                viewHolder.ivThen = (ImageView) convertView.findViewById(R.id.device_icon);
                viewHolder.tvTag = (TextView) convertView.findViewById(R.id.iftt_all);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.exectue_time);
                viewHolder.weeksView = (TextView) convertView.findViewById(R.id.exectue_week);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The week text is hidden on every bind, recycled rows included, since this list shows
            // only the time window.
            viewHolder.weeksView.setVisibility(View.GONE);
            CameraIFTTTEntity ifttt = mListIFTTT.get(position);

            String trigger = null;
            // For PIR, the pir string is used as a prefix, and value 0 picks pirs[1] while 1 picks
            // pirs[0]. MOVE uses the same swapped order on moves. Every other class is treated as
            // light, with 0 mapped to lights[0] and 1 to lights[1]. Any value other than 0 or 1
            // leaves the PIR label bare and leaves trigger null for the other classes.
            if (ifttt.getMainClass() == CameraTriggerTypeEntity.PIR) {
                viewHolder.ivIf.setImageResource(R.drawable.move);
                trigger = getString(R.string.pir);
                switch (ifttt.getValue()) {
                case 0:
                    trigger += pirs[1];
                    break;
                case 1:
                    trigger += pirs[0];
                    break;
                }
            } else if (ifttt.getMainClass() == CameraTriggerTypeEntity.MOVE) {
                viewHolder.ivIf.setImageResource(R.drawable.move);
                switch (ifttt.getValue()) {
                case 0:
                    trigger = moves[1];
                    break;
                case 1:
                    trigger = moves[0];
                    break;
                }
            } else {
                viewHolder.ivIf.setImageResource(R.drawable.light);
                switch (ifttt.getValue()) {
                case 0:
                    trigger = lights[0];
                    break;
                case 1:
                    trigger = lights[1];
                    break;
                }
            }

            // Every field is padded to two digits, so a rule from 7:05 to 22:30 shows as
            // 07:05-22:30.
            String timeStr = String.format("%02d:%02d-%02d:%02d", ifttt.getStartHour(),
                    ifttt.getStartMin(), ifttt.getEndHour(), ifttt.getEndMin());

            viewHolder.tvTime.setText(timeStr);

            // format_tag joins the trigger label with the rule's command.
            viewHolder.tvTag.setText(getString(R.string.format_tag, trigger, ifttt.getCmd()));
            try {
                // The rule's MAC is the id looked up in the local device table; the icon file is
                // loaded from DEVICE_ICON_PATH by the bitmap helper.
                ManageDeviceEntity device = manageDeviceDao.queryForId(ifttt.getMac());
                // A rule whose device is not on the phone shows no icon, as a new row does.
                if (device != null) {
                    mBitmapUtils.display(viewHolder.ivThen, SettingsEntity.DEVICE_ICON_PATH
                            + File.separator + device.getIcon());
                } else {
                    viewHolder.ivThen.setImageDrawable(null);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Keeps the row's child views in the view tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            public ImageView ivIf;
            public ImageView ivThen;
            public TextView tvTag;
            public TextView tvTime;
            public TextView weeksView;
        }
    }
}
