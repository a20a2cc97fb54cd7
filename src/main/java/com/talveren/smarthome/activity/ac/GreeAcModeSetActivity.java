/*
 * Lists five AC modes and sends the tapped one to the device. onCreate reads the current mode from
 * the shared device's AC info, builds the rows in initMode and backs a ModeAdapter with that same
 * list. A tap calls GreeAcOtherPresenter.setMode. When that returns true, mModeType takes the new
 * code and the adapter redraws, so the row whose modeType matches gets the selected color.
 */
package com.talveren.smarthome.activity.ac;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.presenter.ac.GreeAcOtherPresenter;

import java.util.ArrayList;
import java.util.List;

public class GreeAcModeSetActivity extends GreeAcBottomActivity implements ICommonView {
    private ModeAdapter mModeAdapter;
    private ListView mModeListView;
    private List<ModeInfo> mModeList = new ArrayList<ModeInfo>();
    /**
     * Indexed by row position in initMode, not by mode code.
     */
    private int[] mModeIconArrays = {R.drawable.mode_auto, R.drawable.mode_cool, R.drawable.mode_heat,
            R.drawable.mode_blast, R.drawable.mode_arefaction, R.drawable.mode_floor_heating, R.drawable.mode_3d_heat};
    /**
     * Mode code of the highlighted row. It stays 0, the int default, when the device has no AC
     * info.
     */
    private int mModeType;
    private GreeAcOtherPresenter acModePresenter;
    private SubDeviceEntity mSubDevice;
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_mode_layout);
        mSubDevice = (SubDeviceEntity) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        mModeType = (mGreeAcInfo != null ? mGreeAcInfo.getMode() : mModeType);
        // Created before setListener, because the click handler calls it.
        acModePresenter = new GreeAcOtherPresenter(this, this, mSubDevice);
        initMode();
        findView();
        setListener();
        mModeAdapter = new ModeAdapter(this, mModeList);
        mModeListView.setAdapter(mModeAdapter);
    }

    // 初始化模式
    private void initMode() {
        // The string array must hold at least five names, or the indexing below throws an
        // ArrayIndexOutOfBoundsException.
        String[] modeArrays = getResources().getStringArray(R.array.gree_mode_array);
        ModeInfo info = new ModeInfo();
        info.iconRes = mModeIconArrays[0];
        info.modeName = modeArrays[0];
        info.modeType = 0;
        mModeList.add(info);

        info = new ModeInfo();
        info.iconRes = mModeIconArrays[1];
        info.modeName = modeArrays[1];
        info.modeType = 1;
        mModeList.add(info);

        info = new ModeInfo();
        info.iconRes = mModeIconArrays[2];
        info.modeName = modeArrays[2];
        // From this row on, row order and mode code differ: row 2 sends code 4, row 3 sends code 3
        // and row 4 sends code 2. For example, tapping the third row calls setMode(4) and then
        // highlights the row whose modeType is 4.
        info.modeType = 4;
        mModeList.add(info);

        info = new ModeInfo();
        info.iconRes = mModeIconArrays[3];
        info.modeName = modeArrays[3];
        info.modeType = 3;
        mModeList.add(info);

        info = new ModeInfo();
        info.iconRes = mModeIconArrays[4];
        info.modeName = modeArrays[4];
        info.modeType = 2;
        mModeList.add(info);
    }

    private void findView() {
        mModeListView = (ListView) findViewById(R.id.mode_listview);
    }

    private void setListener() {
        mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight moves once the command is sent; a mode the presenter refuses
                // leaves it where it was. It does not wait for the device to reply.
                int modeType = mModeList.get(position).modeType;
                // position indexes mModeList directly, because the adapter was built over that
                // same list.
                if (acModePresenter.setMode(modeType)) {
                    mModeType = modeType;
                    mModeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public void toActivity() {

    }

    @Override
    public void backActivity() {
        back();
    }

    class ModeAdapter extends ArrayAdapter<ModeInfo> {

        public ModeAdapter(Context context, List<ModeInfo> list) {
            // The resource ids are 0 because getView inflates its own layout. ArrayAdapter keeps
            // this list, so getItem returns the same ModeInfo objects the click handler reads.
            super(context, 0, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the inflater does not apply the layout params of
                // the item's root view.
                convertView = getLayoutInflater().inflate(R.layout.gree_mode_item_layout, null);
                holder.modeLayout = (LinearLayout) convertView.findViewById(R.id.mode_bg);
                holder.modeIcon = (ImageView) convertView.findViewById(R.id.mode_icon);
                holder.modeName = (TextView) convertView.findViewById(R.id.mode_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.modeName.setText(getItem(position).modeName);
            holder.modeIcon.setBackgroundResource(getItem(position).iconRes);
            // The background is set on every call, recycled views included, so a row that was
            // highlighted earlier loses the color once the mode changes.
            if (getItem(position).modeType == mModeType) {
                holder.modeLayout.setBackgroundColor(getResources().getColor(R.color.gree_ac_mode_selected));
            } else {
                holder.modeLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        class ViewHolder {
            LinearLayout modeLayout;
            ImageView modeIcon;
            TextView modeName;
        }
    }

    /**
     * One row: modeType is the code sent to setMode, iconRes is the icon drawable and modeName is
     * the label.
     */
    class ModeInfo {
        public int modeType;
        public int iconRes;
        public String modeName;
    }

}
