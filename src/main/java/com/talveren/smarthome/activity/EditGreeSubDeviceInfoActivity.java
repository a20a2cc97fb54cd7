/*
 * Edits the name, lock flag and icon of a sub-device, the SubDevice held in
 * GreeApplaction.mControlDevice. The initial lock state comes from the Intent extra "LOCK" rather
 * than from the stored record. The temperature unit and server rows are hidden. A firmware button
 * opens FirmwareUpdateActivity for the parent device. Icon choice works as in the other edit
 * screen: a built-in list, or camera or picker followed by CropActivity, then a 160x160 image with
 * rounded corners. Save sends the name and lock as paired field/value entries through
 * GreeNewProtocolPackControlUnit.accesserDialog to the parent device, addressed by the sub-device
 * MAC. On success it writes the icon file, updates the SubDevice row through SubDeviceDao, clears
 * the icon caches and leaves. On failure it does nothing and stays on the screen.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.BitmapUtil;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.GreeIconSelectedAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import net.tsz.afinal.FinalBitmap;

public class EditGreeSubDeviceInfoActivity extends TitleActivity {

    /**
     * Request code whose OK result carries the edited name under "INTENT_NAME".
     */
    private static final int EDIT_NAME = 5;
    // 拍照的request标记
    private static final int PHOTOHRAPH = 1;
    // 从相册选图的request标记
    private static final int PHOTOZOOM = 2;
    // 结果的request标记
    private static final int PHOTO_CODE = 3;
    // 空的Intent结果标记
    private static final int NONE = 0;
    /**
     * Temp file name under Settings.CACHE_PATH shared by the camera capture and the following
     * crop.
     */
    private String mTempImage = "temp_image.png";
    private Button mDeviceIconView;
    private LinearLayout mEditIconLayout;
    private EditText mDeviceNameView;
    private CheckBox mDeviceLockView;
    private SubDevice mDevice;
    private FinalBitmap mBitmapUtils;
    private RelativeLayout mLayoutTempUnit;
    private Button mUpdateButton;
    private LinearLayout llouyout_Server;
    /**
     * Lock state passed in with the "LOCK" extra, 0 when absent. Only the value 1 checks the box.
     */
    private int deviceLock;
    private String serverName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_device_info_layout);
        setTitle(R.string.edit_device);
        setBackVisible();
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        // The same shared object is updated in place when a save succeeds.
        mDevice = (SubDevice) GreeApplaction.mControlDevice;
        // Read before init, which uses it to set the checkbox.
        deviceLock = getIntent().getIntExtra("LOCK", 0);
        findView();
        init();
        setListener();
        // Runs after init and sets the checkbox again from the same deviceLock value, so both
        // calls agree.
        initView();
    }

    private void findView() {
        this.mLayoutTempUnit = (RelativeLayout) findViewById(R.id.layout_temp_unit);
        this.mDeviceIconView = (Button) findViewById(R.id.device_icon);
        this.mUpdateButton = (Button) findViewById(R.id.btn_firmware_update);
        this.mDeviceNameView = (EditText) findViewById(R.id.device_name);
        this.mDeviceLockView = (CheckBox) findViewById(R.id.btn_device_lock);
        this.mEditIconLayout = (LinearLayout) findViewById(R.id.edit_icon_layout);
        llouyout_Server = (LinearLayout) findViewById(R.id.ll_server);
    }

    private void init() {
        // The temperature unit and server rows in the shared layout are not used for sub-devices.
        mLayoutTempUnit.setVisibility(View.GONE);
        mDeviceLockView.setChecked(deviceLock == 1);
        llouyout_Server.setVisibility(View.GONE);
    }

    private void setListener() {
        // An empty name shows a toast. A name longer than CommonUnit.getDeviceNameLen() in UTF-8
        // bytes also shows a toast. For example, 10 Chinese characters count as 30 bytes. Only a
        // name passing both checks is passed on to saveDeviceInfo.
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                try {
                    String name = mDeviceNameView.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        CommonUnit.toastShow(EditGreeSubDeviceInfoActivity.this,R.string.input_name);
                    } else if (name.getBytes("utf-8").length > CommonUnit.getDeviceNameLen()) {
                        CommonUnit.toastShow(EditGreeSubDeviceInfoActivity.this,R.string.name_lenght_too_much);
                    } else {
                        saveDeviceInfo(name);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        mEditIconLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View view) {
                BLListAlert.showAlert(EditGreeSubDeviceInfoActivity.this,
						                        null,
						                        getResources().getStringArray(R.array.edit_device_icon_array),
						                        new BLListAlert.OnAlertSelectId() {

						                            @Override
						                            public void onClick(int whichButton) {
						                                // Index into R.array.edit_device_icon_array: 0 opens
						                                // the built-in icons, 1 the camera and 2 the image
						                                // picker. Other indices fall to default and do
						                                // nothing.
						                                switch (whichButton) {
						                                    case 0:
						                                        showGalleyAlert();
						                                        break;
						                                    case 1:
						                                        initCamera();
						                                        break;
						                                    case 2:
						                                        starrtToImage();
						                                        break;
                                                            default:
                                                                break;
						                                }
						                            }
						                        });
            }
        });
        mUpdateButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EditGreeSubDeviceInfoActivity.this, FirmwareUpdateActivity.class);
                // The activity is given the parent device from getMainDevice(), not the sub-device
                // itself.
                intent.putExtra("INTENT_DEVICE", mDevice.getMainDevice());
                startActivity(intent);
            }
        });
    }

    private void showGalleyAlert() {
        GreeIconSelectedAlert.showAlert(EditGreeSubDeviceInfoActivity.this,
                new GreeIconSelectedAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        // The alert's reported value is applied as a drawable resource id.
                        mDeviceIconView.setBackgroundResource(whichButton);
                    }
                });
    }

    private void initCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // The camera writes the photo to the temp file given as EXTRA_OUTPUT, and the crop step
        // reads it from there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));
        startActivityForResult(intent, PHOTOHRAPH);
    }

    private void starrtToImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picker returns the chosen image's content Uri in data.getData().
        startActivityForResult(intent, PHOTOZOOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NONE equals Activity.RESULT_CANCELED (0), so cancelled results are ignored.
        if (resultCode != NONE) {
            if (resultCode == RESULT_OK && requestCode == EDIT_NAME) {
                mDeviceNameView.setText(data.getStringExtra("INTENT_NAME"));
                return;
            }
            // Uses the temp file path, so it does not depend on data being present.
            if (requestCode == PHOTOHRAPH) {
                startPhotoZoom(null, Settings.CACHE_PATH + File.separator+ mTempImage);
            }
            if (data != null) {

                if (requestCode == PHOTOZOOM) {
                    startPhotoZoom(data.getData(), null);
                }
                if (requestCode == PHOTO_CODE) {
                    if (resultCode == RESULT_OK) {
                        // The crop result's "data" extra is the cropped file's path. The image is
                        // shown only and is written to disk after a successful save.
                        Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data")));
                        bitmap = BitmapUtil.changBitmapSize(bitmap, 160, 160);
                        mDeviceIconView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageFillet(bitmap)));
                    }
                }
                // Reached only when data is non-null.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Exactly one of uri or path is given by the callers, and the other is null. The crop result
     * returns under PHOTO_CODE.
     */
    public void startPhotoZoom(Uri uri, String path) {
        Intent mIntent = new Intent();
        mIntent.putExtra("INTENT_CROP_X", 100);
        mIntent.putExtra("INTENT_CROP_Y", 100);
        mIntent.putExtra("INTENT_IMAGE_URI", uri);
        mIntent.putExtra("INTENT_IMAGE_PATH", path);
        mIntent.setClass(this, CropActivity.class);
        startActivityForResult(mIntent, PHOTO_CODE);
    }

    private void initView() {
        // Loads the stored icon from DEVICE_ICON_PATH/getIcon() through FinalBitmap's cache.
        mBitmapUtils.display(mDeviceIconView,Settings.DEVICE_ICON_PATH + File.separator+ mDevice.getIcon());
        mDeviceNameView.setText(mDevice.getSubDeviceName());
        mDeviceNameView.setSelection(mDeviceNameView.getText().toString().length());
        if (deviceLock == 1) {
            mDeviceLockView.setChecked(true);
        } else {
            mDeviceLockView.setChecked(false);
        }
    }

    private void saveDeviceInfo(final String name) {
        GreeNewProtocolPackControlUnit mGreeControlUnit = new GreeNewProtocolPackControlUnit(EditGreeSubDeviceInfoActivity.this);
        // getOpt() and getP() are parallel lists: each field name is paired with the value at the
        // same index. With the box checked they become opt [name, deviceLock] and p [<name>, 1].
        DeviceControlParam<Object> param = new DeviceControlParam<Object>();
        param.setSub(mDevice.getSubMac());
        param.getOpt().add(GreeAcFieldInfo.name);
        param.getP().add(name);
        param.getOpt().add(GreeAcFieldInfo.deviceLock);
        param.getP().add(mDeviceLockView.isChecked() ? 1 : 0);
        // The request goes to the parent device. The sub-device is picked out by the MAC set with
        // setSub.
        mGreeControlUnit.accesserDialog(mDevice.getMainDevice(),param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
            @Override
            public <T> void success(T t) {
                // Requires the icon button's background to be a BitmapDrawable. The bitmap
                // overwrites the file at the device's current icon path.
                FileUtils.saveBitmapToFile(((BitmapDrawable) mDeviceIconView.getBackground()).getBitmap(),
                                Settings.DEVICE_ICON_PATH + File.separator+ mDevice.getIcon());
                mDevice.setSubDeviceName(name);
                // The stored lock is read from the checkbox at the time the success callback runs.
                mDevice.setSubDeviceLock(mDeviceLockView.isChecked() ? 1 : 0);
                try {
                    SubDeviceDao dao = new SubDeviceDao(getHelper());
                    dao.createOrUpdate(mDevice);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Clearing both caches for the icon path makes the next display load the file just
                // written.
                mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH+ File.separator + mDevice.getIcon());
                mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH+ File.separator  + mDevice.getIcon());
                back();
            }
            
            @Override
            public void fail() {
                
            }
        });
    }
}
