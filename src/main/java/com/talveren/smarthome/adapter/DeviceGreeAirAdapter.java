/*
 * Binds ManageDevice rows from their Eair info, where the info's mode doubles as on and off: mode
 * 0 is shown as off, and any other mode as on. getView reuses the AC row layout and wires the
 * button to controlEairPower. controlEairPower sends the toggled mode through the shared control
 * unit and, on success, flips the local mode and calls notifyDataSetChanged so the row redraws.
 */
package com.talveren.smarthome.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.data.GreeEairFieldInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DeviceGreeAirAdapter extends ArrayAdapter<ManageDevice> {

    private LayoutInflater mInflater;
    private Context mContext;
    private GreeNewProtocolPackControlUnit mGreeControlUnit;
    private FinalBitmap mBitmapUtils;

    public DeviceGreeAirAdapter(Context context, List<ManageDevice> objects) {
        super(context, 0, 0, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(mContext);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            // The AC layout is reused but only these views are looked up. The main and error icons
            // are never touched and keep their layout defaults.
            convertView = mInflater.inflate(R.layout.device_gree_ac_list_item_layout, null);
            viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
            viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            viewHolder.acState = (TextView) convertView.findViewById(R.id.ac_state);
            viewHolder.remoteIcon = (ImageView) convertView.findViewById(R.id.remote_icon);
            viewHolder.closeButton = (TextView) convertView.findViewById(R.id.btn_close);
            viewHolder.claseFloatView = convertView.findViewById(R.id.close_float_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ManageDevice manageDevice = getItem(position);
        viewHolder.deviceName.setText(manageDevice.getDeviceName());
        // The listener is reset on each bind so recycled rows act on their current device.
        // controlEairPower works out the new mode from the info itself.
        viewHolder.closeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (manageDevice.getGreeEairInfo() != null)
                    controlEairPower(manageDevice, manageDevice.getGreeEairInfo().getMode());
            }
        });
        // A row is offline when the Eair info is null or the state is -1. Every other state counts
        // as online, unlike DeviceGreeAdapter, which requires 1 or 2.
        if (manageDevice.getGreeEairInfo() == null || manageDevice.getDeviceState() == -1) {
            viewHolder.closeButton.setText(R.string.list_item_offline);
            viewHolder.closeButton.setBackground(null);
            viewHolder.claseFloatView.setVisibility(View.VISIBLE);
            viewHolder.acState.setText(null);
            viewHolder.remoteIcon.setVisibility(View.GONE);
            viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            if (manageDevice.getDeviceState() == 2)
                viewHolder.remoteIcon.setVisibility(View.VISIBLE);
            else viewHolder.remoteIcon.setVisibility(View.GONE);
            viewHolder.closeButton.setText(null);
            viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
            // Mode 0 shows the overlay with the close background. Any other mode hides the overlay
            // and shows the open background.
            if (0 == manageDevice.getGreeEairInfo().getMode()) {
                viewHolder.claseFloatView.setVisibility(View.VISIBLE);
                viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
            } else {
                viewHolder.claseFloatView.setVisibility(View.GONE);
                viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
            }
        }

        // If the icon file is missing, the default icon is saved to that path and shown in this
        // bind.
        String icon = getItem(position).getIcon();
        File f = new File(Settings.DEVICE_ICON_PATH + File.separator + icon);
        if (f.exists()) {
            mBitmapUtils.display(viewHolder.deviceIcon, Settings.DEVICE_ICON_PATH + File.separator + icon);
        } else {
            Bitmap icon_default = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_default);
            // Here the default icon is saved before it is displayed. There is no try block, so an
            // exception from these calls reaches the caller of getView.
            FileUtils.saveBitmapToFile(icon_default, Settings.DEVICE_ICON_PATH + File.separator + icon);
            viewHolder.deviceIcon.setImageBitmap(icon_default);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView deviceIcon;
        TextView deviceName;
        TextView acState;
        ImageView remoteIcon;
        TextView closeButton;
        View claseFloatView;
    }

    /**
     * Toggles the mode: 0 becomes 1, and any other value becomes 0. For example, mode 3 sends 0.
     * The sub field is set to the device's own MAC.
     */
    private void controlEairPower(final ManageDevice manageDevice, int state) {
        DeviceControlParam<Integer> param = new DeviceControlParam<>();
        param.setSub(manageDevice.getMac());
        param.getOpt().add(GreeEairFieldInfo.mode);
        param.getP().add(manageDevice.getGreeEairInfo().getMode() == 0 ? 1 : 0);
        // On success the mode is flipped again from its current local value. If that value changed
        // before the reply arrived, the flip applies to the newer value. On fail the local state
        // is left unchanged.
        mGreeControlUnit.accesser(manageDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
            @Override
            public <T> void success(T r) {
                //同步当前控制值到设备对象
                manageDevice.getGreeEairInfo().setMode(manageDevice.getGreeEairInfo().getMode() == 0 ? 1 : 0);
                notifyDataSetChanged();
            }

            @Override
            public void fail() {
            }
        });
    }

}
