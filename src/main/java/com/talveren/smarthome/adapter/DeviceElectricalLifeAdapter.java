/*
 * Lists ManageDevice entries with a name, an icon, remote and online state, and a power button.
 * Tapping the button sends one field change through GreeNewProtocolPackControlUnit and, only on
 * success, flips the cached power value and redraws. getView treats device state -1 as offline and
 * shows the remote icon for state 2. When status info is present, a power value of 0 shows the
 * closed overlay. Otherwise the mid prefix picks what the state text shows. Icons are read from
 * Settings.DEVICE_ICON_PATH, and a default image is written there when a device's file is missing.
 */
package com.talveren.smarthome.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.DeviceControlResult;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.data.GreeElectricalLifeFieldInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DeviceElectricalLifeAdapter extends ArrayAdapter<ManageDevice> {

    private Context                       mContext;
    private LayoutInflater                mInflater;
    private FinalBitmap                   mBitmapUtils;
    private GreeNewProtocolPackControlUnit mGreeControlUnit;

    public DeviceElectricalLifeAdapter(Context context, List<ManageDevice> objects) {
        // Resource ids are 0 because getView inflates its own row layout and never uses the
        // ArrayAdapter default.
        super(context, 0, 0, objects);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // One control unit and one bitmap loader serve every row.
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(mContext);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
    }

    /**
     * 控制除湿电源按钮
     */
    private void controlDehumidifierPower(final ManageDevice manageDevice, final int Pow) {
        // getOpt and getP are parallel lists: one field name and its new value. Pow is the current
        // value and the inverse is sent, so 1 becomes 0 and any other value, such as 0, becomes 1.
        DeviceControlParam<Integer> Param = new DeviceControlParam<Integer>();
        Param.getOpt().add(GreeElectricalLifeFieldInfo.Pow);
        Param.getP().add(Pow == 1 ? 0 : 1);
        mGreeControlUnit.accesserDialog(manageDevice, Param, DeviceControlResult.class, new GreeNewProtocolPackControlUnit.ControlLister() {
            @Override
            public <T> void success(T result) {
                // The cached value changes only after a successful reply; fail does nothing, so
                // the row keeps its old state.
                manageDevice.getGreeElectricalLifeDoAcInfo().setPow(Pow == 1 ? 0 : 1);
                notifyDataSetChanged();
            }

            @Override
            public void fail() {
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.device_electrical_life_list_item_layout, null);
            viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
            viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            viewHolder.remoteIcon = (ImageView) convertView.findViewById(R.id.remote_icon);
            viewHolder.closeButton = (TextView) convertView.findViewById(R.id.btn_close);
            viewHolder.claseFloatView = convertView.findViewById(R.id.close_float_view);
            viewHolder.acState = (TextView) convertView.findViewById(R.id.ac_state);
            // Stores the row's original text size in pixels so a recycled row can undo the fixed
            // size set in the 828300 branch.
            viewHolder.acStateTextSize = viewHolder.acState.getTextSize();
            convertView.setTag(viewHolder);
            viewHolder.errIcon = (ImageView) convertView.findViewById(R.id.err_icon);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The error icon is hidden on every bind and is never shown by this adapter.
        viewHolder.errIcon.setVisibility(View.GONE);
        final ManageDevice manageDevice = getItem(position);

        viewHolder.deviceName.setText(manageDevice.getDeviceName());
        // A new listener is set on each bind so it captures the device now in this row; with no
        // status info it returns without sending anything.
        viewHolder.closeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (manageDevice.getGreeElectricalLifeDoAcInfo() == null) return;
                controlDehumidifierPower(manageDevice, manageDevice.getGreeElectricalLifeDoAcInfo().getPow());
            }
        });
        // Any state other than -1 counts as online; -1 goes to the offline branch below.
        if (manageDevice.getDeviceState() != -1) {
            viewHolder.closeButton.setText(null);
            viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
            if (manageDevice.getDeviceState() == 2) {
                viewHolder.remoteIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.remoteIcon.setVisibility(View.GONE);
            }
            if (manageDevice.getGreeElectricalLifeDoAcInfo() != null) {
                // Only 0 counts as off; every other power value takes the on branch.
                if (manageDevice.getGreeElectricalLifeDoAcInfo().getPow() == 0) {
                    // 关闭
                    viewHolder.claseFloatView.setVisibility(View.VISIBLE);
                    viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
                    viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    viewHolder.acState.setText(null);
                } else {
                    // 开启
                    viewHolder.claseFloatView.setVisibility(View.GONE);
                    viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
                    viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    viewHolder.acState.setText(null);
                    // Restores the saved pixel size before the prefix checks, undoing the
                    // setTextSize(14) a recycled row may carry.
                    viewHolder.acState.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.acStateTextSize);
                    // The mid prefix chooses the state text. A mid matching neither prefix leaves
                    // the text empty and shows no drawable.
                    if (manageDevice.getMid().startsWith("828500")) {
                        viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.jsq_icon_state, 0, 0, 0);
                        // Sfog 0 is shown as 1 followed by the gear string; other values are shown
                        // as they are, for example Sfog 3 gives "3" followed by the gear string.
                        viewHolder.acState.setText(manageDevice.getGreeElectricalLifeDoAcInfo().getSfog() == 0 ? 1 + mContext.getString(R.string.gear) : manageDevice.getGreeElectricalLifeDoAcInfo().getSfog() + mContext.getString(R.string.gear));
                    } else if (manageDevice.getMid().startsWith("828300")) {
                        viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        // This overload uses sp units, unlike the pixel size restored above.
                        viewHolder.acState.setTextSize(14);
                        // The flags are checked in priority order: DwatFul, then Swash, then Swat.
                        // The first one equal to 1 picks the text, and if none is 1 the text is
                        // empty.
                        if (manageDevice.getGreeElectricalLifeDoAcInfo().getDwatFul() == 1) {
                            viewHolder.acState.setText(R.string.water_full);
                        } else {
                            if (manageDevice.getGreeElectricalLifeDoAcInfo().getSwash() == 1) {
                                viewHolder.acState.setText(R.string.swash);
                            } else {
                                if (manageDevice.getGreeElectricalLifeDoAcInfo().getSwat() == 1) {
                                    viewHolder.acState.setText(R.string.makewater);
                                } else {
                                    viewHolder.acState.setText(null);
                                }
                            }
                        }
                    }
                }
            } else {
                // Online with no status info: the overlay is hidden, no state is shown, and the
                // button keeps the close drawable set above.
                viewHolder.claseFloatView.setVisibility(View.GONE);
                viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                viewHolder.acState.setText(null);
            }
        } else {
            // Offline rows show a text label in place of the button drawable and keep the overlay
            // visible.
            viewHolder.closeButton.setText(R.string.list_item_offline);
            viewHolder.closeButton.setBackground(null);
            viewHolder.remoteIcon.setVisibility(View.GONE);
            viewHolder.claseFloatView.setVisibility(View.VISIBLE);
            viewHolder.acState.setText(null);
            viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        String icon = manageDevice.getIcon();
        // The icon name from the device is resolved under Settings.DEVICE_ICON_PATH.
        File fileIcon = new File(Settings.DEVICE_ICON_PATH + File.separator + icon);
        if (fileIcon.exists()) {
            mBitmapUtils.display(viewHolder.deviceIcon, Settings.DEVICE_ICON_PATH + File.separator + icon);
        } else {
            // A missing file gets the default drawable written to that path, so later binds find
            // the file and load it through the bitmap loader; this bind sets the resource
            // directly.
            FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_default), Settings.DEVICE_ICON_PATH + File.separator + icon);
            viewHolder.deviceIcon.setImageResource(R.drawable.icon_default);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView deviceIcon;
        TextView deviceName;
        ImageView remoteIcon;
        TextView closeButton;
        View claseFloatView;
        TextView acState;
        float acStateTextSize;
        ImageView errIcon;
    }
}
