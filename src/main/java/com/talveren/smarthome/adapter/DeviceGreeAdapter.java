/*
 * Binds a list that mixes ManageDevice and SubDevice items into air-conditioner rows. Each row
 * shows a name, online or remote state, a power overlay, a temperature or mode label, and an icon
 * read from disk. getView caches view lookups in a ViewHolder, branches on the item's type, and
 * wires the row's button to controlDomesticAcPower or contrlPower. Both of those send the opposite
 * of the current power through one shared GreeNewProtocolPackControlUnit. On success they write
 * that value into the item's info and call notifyDataSetChanged, so getView redraws the row from
 * the updated object.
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
import com.talveren.net.lib.data.DeviceControlResult;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.util.GreeAcTool;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Items must be ManageDevice or SubDevice. Anything else reaches the SubDevice cast inside
 * getView's try block, and the exception is swallowed there.
 */
public class DeviceGreeAdapter extends ArrayAdapter<Object> {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * One control unit per adapter, built from the same context and shared by both power methods.
     */
    private GreeNewProtocolPackControlUnit mGreeControlUnit;
    /**
     * Loads device icons by file path when the icon file already exists under
     * Settings.DEVICE_ICON_PATH.
     */
    private FinalBitmap mBitmapUtils;

    public DeviceGreeAdapter(Context context, List<Object> objects) {
        // Both resource ids are 0 because getView is overridden and inflates its own layout, so
        // ArrayAdapter's default row inflation is never used.
        super(context, 0, 0, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(mContext);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row inflates the layout and looks up its views. Recycled rows fetch the same
        // holder from the tag, so every field below must be reset on each bind.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.device_gree_ac_list_item_layout, null);
            viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
            viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            viewHolder.acState = (TextView) convertView.findViewById(R.id.ac_state);
            viewHolder.remoteIcon = (ImageView) convertView.findViewById(R.id.remote_icon);
            viewHolder.closeButton = (TextView) convertView.findViewById(R.id.btn_close);
            viewHolder.mainIcon = (ImageView) convertView.findViewById(R.id.main_icon);
            viewHolder.errIcon = (ImageView) convertView.findViewById(R.id.err_icon);
            viewHolder.claseFloatView = convertView.findViewById(R.id.close_float_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The main and error icons are hidden first because only the SubDevice branch turns them
        // back on. Without this, a recycled row would keep them from an earlier item.
        viewHolder.mainIcon.setVisibility(View.GONE);
        viewHolder.errIcon.setVisibility(View.GONE);
        // The whole bind runs in a try block whose catch is empty. If an exception is thrown, for
        // example a null main device on a SubDevice, the row is returned with whatever fields were
        // already set, which may include values from its previous item.
        try {
            String icon = "";
            if (getItem(position) instanceof ManageDevice) {
                ManageDevice manageDevice = (ManageDevice) getItem(position);
                icon = manageDevice.getIcon();
                viewHolder.deviceName.setText(manageDevice.getDeviceName());
                // The listener is replaced on every bind, so a recycled row acts on its current
                // item. It passes the current power, and controlDomesticAcPower sends the opposite
                // value.
                viewHolder.closeButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        if (manageDevice.getGreeAcInfo() != null)
                            controlDomesticAcPower(manageDevice, manageDevice.getGreeAcInfo().getPower());
                    }
                });
                // Only states 1 and 2 count as online. Any other value shows the offline text,
                // removes the button background and hides the remote icon.
                if (manageDevice.getDeviceState() != 1 && manageDevice.getDeviceState() != 2) {
                    viewHolder.closeButton.setText(R.string.list_item_offline);
                    viewHolder.closeButton.setBackgroundDrawable(null);
                    viewHolder.claseFloatView.setVisibility(View.VISIBLE);
                    viewHolder.acState.setText(null);
                    viewHolder.remoteIcon.setVisibility(View.GONE);
                    viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    // Online defaults are set before the AC-info check: open background, overlay
                    // shown, state text and drawable cleared.
                    viewHolder.closeButton.setText(null);
                    viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
                    if (manageDevice.getDeviceState() == 2)
                        viewHolder.remoteIcon.setVisibility(View.VISIBLE);
                    else viewHolder.remoteIcon.setVisibility(View.GONE);
                    viewHolder.claseFloatView.setVisibility(View.VISIBLE);
                    viewHolder.acState.setText(null);
                    viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // The status block runs only with AC info present and a set temperature of 16
                    // to 30. Otherwise the overlay stays shown and the state text and mode icon
                    // stay cleared.
                    if (null != manageDevice.getGreeAcInfo() && manageDevice.getGreeAcInfo().getTem() >= 16 && manageDevice.getGreeAcInfo().getTem() <= 30) {
                        // Power 1 hides the overlay and keeps the open background. Any other power
                        // value shows the overlay with the close background.
                        if (1 == manageDevice.getGreeAcInfo().getPower()) {
                            viewHolder.claseFloatView.setVisibility(View.GONE);
                            viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
                        } else {
                            viewHolder.claseFloatView.setVisibility(View.VISIBLE);
                            viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
                        }
                        // The label is chosen in priority order: eight-degree heat first, then
                        // energy saving as "SE", then a blank label for mode 0, then the emod
                        // label, and only then the set temperature.
                        if (1 == manageDevice.getGreeAcInfo().getSetEightTempHeat()) {
                            if (0 == manageDevice.getGreeAcInfo().getTemUn())//温度单位是摄氏度
                                viewHolder.acState.setText("8℃");
                            else//温度单位是华氏度
                                viewHolder.acState.setText("46℉");
                        } else {
                            if (1 == manageDevice.getGreeAcInfo().getEnergySaving()) {
                                viewHolder.acState.setText("SE");
                            } else if (0 == manageDevice.getGreeAcInfo().getMode()) {
                                viewHolder.acState.setText("");
                            } else if (manageDevice.getGreeAcInfo().getEmod() > 0) {
                                // Only emod values 1 to 5 map to a string. Any other positive
                                // value leaves the label as the null set earlier, so the row shows
                                // no text.
                                switch (manageDevice.getGreeAcInfo().getEmod()) {
                                    case 1:
                                        viewHolder.acState.setText(R.string.aft_emod_1);
                                        break;
                                    case 2:
                                        viewHolder.acState.setText(R.string.aft_emod_2);
                                        break;
                                    case 3:
                                        viewHolder.acState.setText(R.string.aft_emod_3);
                                        break;
                                    case 4:
                                        viewHolder.acState.setText(R.string.aft_emod_4);
                                        break;
                                    case 5:
                                        viewHolder.acState.setText(R.string.aft_emod_5);
                                        break;
                                }
                            } else {
                                // The temperature is treated as Celsius. For example, tem 25 with
                                // TemUn 0 and Add0_5 1 shows "25.5℃". With TemUn 1 it is converted
                                // by GreeAcTool.tempC2F, which also takes TemRec.
                                int temp = manageDevice.getGreeAcInfo().getTem();
                                if (temp < 16) temp = 16;
                                else if (temp > 30) temp = 30;
                                if (1 == manageDevice.getGreeAcInfo().getTemUn()) {//温度单位是华氏度
                                    temp = GreeAcTool.tempC2F(temp, manageDevice.getGreeAcInfo().getTemRec());
                                    viewHolder.acState.setText(temp + "℉");
                                } else {
                                    if (1 == manageDevice.getGreeAcInfo().getAdd0_5()) {
                                        viewHolder.acState.setText(temp + ".5℃");
                                    } else {
                                        viewHolder.acState.setText(temp + "℃");
                                    }
                                }
                                // The mode picks the icon drawn to the left of the state text.
                                // Unknown modes clear the drawable.
                                switch (manageDevice.getGreeAcInfo().getMode()) {
                                    case 0:
                                        viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_auto_gray, 0, 0, 0);
                                        break;
                                    case 1:
                                        viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_cool_gray, 0, 0, 0);
                                        break;
                                    case 2:
                                        viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_dry_gray, 0, 0, 0);
                                        break;
                                    case 3:
                                        viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_blast_gray, 0, 0, 0);
                                        break;
                                    case 4:
                                        viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_heat_gray, 0, 0, 0);
                                        break;
                                    default:
                                        viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        break;
                                }
                            }
                        }
                    }
                }
            } else {//子设备
                // Any item that is not a ManageDevice is cast to SubDevice.
                SubDevice subDevice = (SubDevice) getItem(position);
                icon = subDevice.getIcon();
                viewHolder.deviceName.setText(subDevice.getSubDeviceName());
                // A press is ignored unless AC info is present and GetEr is 0, so a unit flagged
                // with an error cannot be toggled from the list.
                viewHolder.closeButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        if (null != subDevice.getGreeAcInfo() && 0 == subDevice.getGreeAcInfo().getGetEr()) {
                            contrlPower(subDevice, subDevice.getGreeAcInfo().getPower());
                        }
                    }
                });
                // A sub-device's online and remote state come from its main device, using the same
                // rule as above: states 1 and 2 are online, and 2 shows the remote icon.
                if (subDevice.getMainDevice().getDeviceState() != 1 && subDevice.getMainDevice().getDeviceState() != 2) {
                    viewHolder.closeButton.setText(R.string.list_item_offline);
                    viewHolder.closeButton.setBackgroundDrawable(null);
                    viewHolder.remoteIcon.setVisibility(View.GONE);
                    viewHolder.claseFloatView.setVisibility(View.VISIBLE);
                    viewHolder.acState.setText(null);
                    viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    viewHolder.closeButton.setText(null);
                    viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
                    if (subDevice.getMainDevice().getDeviceState() == 2)
                        viewHolder.remoteIcon.setVisibility(View.VISIBLE);
                    else viewHolder.remoteIcon.setVisibility(View.GONE);
                    viewHolder.claseFloatView.setVisibility(View.VISIBLE);
                    viewHolder.acState.setText(null);
                    viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // With null info, the overlay stays shown and the state text and mode icon
                    // stay cleared.
                    if (null != subDevice.getGreeAcInfo()) {
                        // MasSub 1 marks this unit with the main icon, and GetEr 1 shows the error
                        // icon. Both were hidden at the top of getView.
                        if (1 == subDevice.getGreeAcInfo().getMasSub()) {
                            viewHolder.mainIcon.setVisibility(View.VISIBLE);
                        }
                        if (1 == subDevice.getGreeAcInfo().getGetEr()) {
                            viewHolder.errIcon.setVisibility(View.VISIBLE);
                        }
                        viewHolder.closeButton.setText(null);
                        viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
                        if (1 == subDevice.getGreeAcInfo().getPower()) {
                            viewHolder.claseFloatView.setVisibility(View.GONE);
                            viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
                        } else {
                            viewHolder.claseFloatView.setVisibility(View.VISIBLE);
                            viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
                        }
                        // Unlike the ManageDevice branch, an out-of-range temperature is clamped
                        // rather than skipped. For example, 10 shows as 12 and 35 shows as 30,
                        // formatted through R.string.format_tem_unit.
                        int temp = subDevice.getGreeAcInfo().getTem();
                        if (temp < 12) temp = 12;
                        else if (temp > 30) temp = 30;
                        viewHolder.acState.setText(mContext.getString(R.string.format_tem_unit, temp));
                        // Same mode-to-icon mapping as the ManageDevice branch.
                        switch (subDevice.getGreeAcInfo().getMode()) {
                            case 0:
                                viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_auto_gray, 0, 0, 0);
                                break;
                            case 1:
                                viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_cool_gray, 0, 0, 0);
                                break;
                            case 2:
                                viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_dry_gray, 0, 0, 0);
                                break;
                            case 3:
                                viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_blast_gray, 0, 0, 0);
                                break;
                            case 4:
                                viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_heat_gray, 0, 0, 0);
                                break;
                            default:
                                viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                break;
                        }
                    }
                }
            }
            // If the icon file exists it is loaded from disk. Otherwise the default icon is
            // written to that same path and also shown directly by this bind.
            File f = new File(Settings.DEVICE_ICON_PATH + File.separator + icon);
            // The path is the icon path plus the item's icon name. Java string concatenation turns
            // a null name into "null".
            if (f.exists()) {
                mBitmapUtils.display(viewHolder.deviceIcon, Settings.DEVICE_ICON_PATH + File.separator + icon);
            } else {
                // The default icon is decoded from resources on each bind where the file is
                // missing. It is displayed before being written, so the file is in place for the
                // next bind to load it through mBitmapUtils.
                Bitmap icon_default = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_default);
                viewHolder.deviceIcon.setImageBitmap(icon_default);
                FileUtils.saveBitmapToFile(icon_default, Settings.DEVICE_ICON_PATH + File.separator + icon);
            }
        } catch (Exception e) {

        }
        // The row is returned even after a swallowed exception, so the list still gets a view for
        // this position.
        return convertView;
    }

    /**
     * Holds the row's views looked up once per inflated row. claseFloatView is the overlay shown
     * when the unit is off or offline.
     */
    private class ViewHolder {
        ImageView deviceIcon;
        TextView deviceName;
        TextView acState;
        ImageView remoteIcon;
        TextView closeButton;
        ImageView mainIcon;
        ImageView errIcon;
        View claseFloatView;
    }

    /**
     * 控制设备Power操作
     *
     * @param power
     */
    private void controlDomesticAcPower(final ManageDevice manageDevice, final int power) {
        // Builds a one-field command: the Pow option with value 0 when power is 1, and 1 for any
        // other value.
        DeviceControlParam<Integer> param = new DeviceControlParam<>();
        param.getOpt().add(GreeAcFieldInfo.Pow);
        param.getP().add(power == 1 ? 0 : 1);
        // The success callback stores the same flipped power and calls notifyDataSetChanged so
        // getView redraws. It dereferences the info without a null check; the click handler
        // checked it before calling. On fail nothing changes, so the row keeps showing the old
        // power.
        mGreeControlUnit.accesserDialog(manageDevice, param, DeviceControlResult.class, new GreeNewProtocolPackControlUnit.ControlLister() {
            @Override
            public <T> void success(T r) {
                //同步当前控制值到设备对象
                manageDevice.getGreeAcInfo().setPower(power == 1 ? 0 : 1);
                notifyDataSetChanged();
            }

            @Override
            public void fail() {
            }
        });
    }

    /**
     * 控制子设备Power操作
     *
     * @param power
     */
    private void contrlPower(final SubDevice subDevice, final int power) {
        // Same as controlDomesticAcPower, but the command names the sub-device by its MAC and is
        // sent to the main device.
        DeviceControlParam<Integer> param = new DeviceControlParam<>();
        param.setSub(subDevice.getSubMac());
        param.getOpt().add(GreeAcFieldInfo.Pow);
        param.getP().add(power == 1 ? 0 : 1);
        mGreeControlUnit.accesserDialog(subDevice.getMainDevice(), param, DeviceControlResult.class, new GreeNewProtocolPackControlUnit.ControlLister() {
            @Override
            public <T> void success(T r) {
                // The info is checked here because it may have been replaced with null between the
                // click and the reply. Without it, setPower would throw on null.
                if (subDevice.getGreeAcInfo() != null) {
                    subDevice.getGreeAcInfo().setPower(power == 1 ? 0 : 1);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void fail() {
            }
        });
    }
}
