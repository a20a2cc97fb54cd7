/*
 * Lets the user rename a sub-device, change its icon and toggle its lock, working on the device
 * held in GreeApplaction.mControlDevice. onCreate reads the lock state from the LOCK extra, binds
 * the views, sets the checkbox before and again after attaching listeners, then fills in the name
 * and icon from the device. A new icon comes from one of three sources: the built-in picker, the
 * camera or the gallery. Camera and gallery images go through CropActivity, then become a 160x160
 * rounded bitmap used as the icon button's background. A lock change is sent to the device at once
 * and rolled back on screen if it fails, while the name and icon are sent, written to disk and
 * stored in the database only when Save succeeds.
 */
package com.talveren.smarthome.activity.common;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.CmdControlDeviceUtil;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.BitmapUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.systemmanage.FirmwareUpdateActivity;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.GreeIconSelectedAlert;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import net.tsz.afinal.FinalBitmap;

/**
 * 编辑设备信息
 *
 */
public class EditGreeSubDeviceInfoActivity extends TitleActivity {

    /**
     * Its background drawable is the working copy of the icon; saveDeviceInfo writes that bitmap
     * back to the device icon file.
     */
    private Button mDeviceIconView;

    private EditText mDeviceNameView;

    private Button mUpdateButton;

    private LinearLayout mEditIconLayout;

    private CheckBox mDeviceLockView;

    private RelativeLayout mLayoutTempUnit;

    private LinearLayout llouyout_Server;

    /**
     * Taken from GreeApplaction.mControlDevice in onCreate and must be a SubDeviceEntity, or the
     * cast there fails.
     */
    private SubDeviceEntity mDevice;

    /**
     * NONE is 0, the same value as RESULT_CANCELED, so onActivityResult ignores cancelled results
     * for every request.
     */
    private static final int NONE = 0;

    /**
     * Request codes for startActivityForResult that onActivityResult dispatches on: camera
     * capture, gallery pick, crop result and name editing.
     */
    private static final int PHOTOHRAPH = 1;// 拍照

    private static final int PHOTOZOOM = 2; // 缩放

    private static final int PHOTO_CODE = 3;// 结果

    private static final int EDIT_NAME = 5;

    private FinalBitmap mBitmapUtils;

    /**
     * File name under SettingsEntity.CACHE_PATH that the camera writes to and that is then handed
     * to the cropper; each capture overwrites it.
     */
    private String mTempImage = "temp_image.png";

    /**
     * 1 means locked and anything else unlocked; read once from the LOCK extra, which defaults to
     * 0.
     */
    private int deviceLock;

    private IUnitModel unitModel;

    private String serverName;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_device_info_layout);
        setTitle(R.string.edit_device);
        setBackVisible();
        mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
        mDevice = (SubDeviceEntity) GreeApplaction.mControlDevice;
        deviceLock = getIntent().getIntExtra("LOCK", 0);
        unitModel = new UnitModelImpl(this);
        findView();
        // init sets the checkbox before setListener attaches the lock listener, so no control
        // command is sent at start. initView then sets the same value, and CompoundButton only
        // notifies on a real change, so that call sends nothing either.
        init();
        setListener();
        initView();
    }

    private void findView() {
        mLayoutTempUnit = (RelativeLayout) findViewById(R.id.layout_temp_unit);
        mDeviceIconView = (Button) findViewById(R.id.device_icon);
        mUpdateButton = (Button) findViewById(R.id.btn_firmware_update);
        mDeviceNameView = (EditText) findViewById(R.id.device_name);
        mDeviceLockView = (CheckBox) findViewById(R.id.btn_device_lock);
        mEditIconLayout = (LinearLayout) findViewById(R.id.edit_icon_layout);
        llouyout_Server = (LinearLayout) findViewById(R.id.ll_server);
    }

    private void init() {
        mLayoutTempUnit.setVisibility(View.GONE);
        mDeviceLockView.setChecked(deviceLock == 1);
        llouyout_Server.setVisibility(View.GONE);
    }

    private void setListener() {
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                try {
                    // The name must be non-empty and at most 27 bytes in UTF-8. Nine Chinese
                    // characters take 27 bytes and pass, ten take 30 and are rejected, and 27
                    // ASCII letters pass.
                    String data = mDeviceNameView.getText().toString();
                    if (TextUtils.isEmpty(data)) {
                        CommonUtil.toastShow(EditGreeSubDeviceInfoActivity.this, R.string.input_name);
                    } else if (data.getBytes("utf-8").length > 27) {
                        CommonUtil.toastShow(EditGreeSubDeviceInfoActivity.this, R.string.eidt_name_lenght_too_much);
                    } else {
                        saveDeviceInfo(data);
                    }
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // expected to run.
                    e.printStackTrace();
                }
            }
        });
        mEditIconLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The index of the chosen entry in R.array.edit_device_icon_array picks the
                // source: 0 opens the built-in icon picker, 1 the camera and 2 the system gallery;
                // any other value does nothing.
                BLListAlert.showAlert(EditGreeSubDeviceInfoActivity.this, null, getResources().getStringArray(R.array.edit_device_icon_array), new BLListAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                showGalleyAlert();
                                break;
                            case 1:
                                // 拍照
                                initCamera();
                                break;
                            case 2: // 相册中选择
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
                Intent in = new Intent();
                in.setClass(EditGreeSubDeviceInfoActivity.this, FirmwareUpdateActivity.class);
                // The firmware screen is given the main device that the sub-device belongs to, not
                // the sub-device itself.
                in.putExtra("INTENT_DEVICE", mDevice.getMainDevice());
                startActivity(in);

            }
        });
        mDeviceLockView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isCheck) {
                // Keeps a reference to this listener so controlFail can detach it and attach it
                // again.
                final CompoundButton.OnCheckedChangeListener lockListener = this;
                DeviceControlParamEntity param = new DeviceControlParamEntity();
                param.setSub(mDevice.getMac());
                param.getOpt().add("lock");
                // Setting the box to the state it already has does not fire this listener again.
                if(isCheck){
                    mDeviceLockView.setChecked(true);
                    param.getP().add(1);
                }else{
                    mDeviceLockView.setChecked(false);
                    param.getP().add(0);
                }
                // Sends the lock option with value 1 or 0, addressed by the device MAC; the
                // checkbox already shows the new state while the command is in flight.
                unitModel.controlDevice(mDevice,param,getString(R.string.controling),new CmdControlDeviceUtil.ControlListener() {
                    @Override
                    public void controlSuccess(Object obj) {
                        // Only a confirmed command updates the cached lock flag on the entity; it
                        // is not written to the database here.
                        mDevice.setSubDeviceLock(isCheck?1:0);
                    }

                    @Override
                    public void controlFail(PackInfoResultEntity entity) {
                        Toast.makeText(EditGreeSubDeviceInfoActivity.this, R.string.err_network,Toast.LENGTH_SHORT).show();
                        // The listener is detached while the box is flipped back; otherwise the
                        // rollback would fire onCheckedChanged and send the opposite command.
                        mDeviceLockView.setOnCheckedChangeListener(null);
                        if(isCheck){
                            mDeviceLockView.setChecked(false);
                        }else{
                            mDeviceLockView.setChecked(true);
                        }
                        mDeviceLockView.setOnCheckedChangeListener(lockListener);
                    }
                });
            }
        });
    }

    /**
     * 软件自带设备图标选择框
     */
    private void showGalleyAlert() {
        GreeIconSelectedAlert.showAlert(this, new GreeIconSelectedAlert.OnAlertSelectId() {
            @Override
            public void onClick(int resid) {
                // Only the button background changes here; nothing is stored until Save succeeds.
                mDeviceIconView.setBackgroundResource(resid);
            }
        });
    }

    private void initCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // The camera writes the full-size photo to the cache file rather than returning it in the
        // result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SettingsEntity.CACHE_PATH, mTempImage)));
        startActivityForResult(intent, PHOTOHRAPH);
    }

    private void starrtToImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTOZOOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != NONE) {
            // A name result replaces the text field only on RESULT_OK; every other non-cancelled
            // result falls through to the image branches below.
            if (resultCode == RESULT_OK && requestCode == EDIT_NAME) {
                mDeviceNameView.setText(data.getStringExtra("INTENT_NAME"));
            } else {

                // The camera result is read from the cache file that initCamera named, so this
                // branch comes before the null check on data and does not need it.
                if (requestCode == PHOTOHRAPH) {
                    startPhotoZoom(null, SettingsEntity.CACHE_PATH + File.separator + mTempImage);
                }

                if (data != null) {
                    // A gallery pick passes its content Uri, and no path, to the cropper.
                    if (requestCode == PHOTOZOOM) {
                        startPhotoZoom(data.getData(), null);
                    }
                    if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
                        // CropActivity returns the path of the cropped file in the data extra. The
                        // bitmap is scaled to 160x160 and rounded before it becomes the icon
                        // background.
                        Bitmap img = BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data")));
                        img = BitmapUtil.changBitmapSize(img, 160, 160);
                        mDeviceIconView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageFillet(img)));
                    }
                    // Passed on to the base class only when a result intent is present.
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

    }

    /**
     * Opens CropActivity with a 100 by 100 crop size. Callers here pass either a gallery Uri or a
     * camera file path, with the other left null, and the cropped file comes back under
     * PHOTO_CODE.
     */
    public void startPhotoZoom(Uri uri, String file) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_CROP_X", 100);
        intent.putExtra("INTENT_CROP_Y", 100);
        intent.putExtra("INTENT_IMAGE_URI", uri);
        intent.putExtra("INTENT_IMAGE_PATH", file);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, PHOTO_CODE);
    }

    private void initView() {
        // FinalBitmap loads the icon from DEVICE_ICON_PATH plus the device's icon file name, the
        // same path that saveDeviceInfo overwrites and clears from the cache.
        mBitmapUtils.display(mDeviceIconView, SettingsEntity.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
        mDeviceNameView.setText(mDevice.getSubDeviceName());
        // Puts the cursor after the last character of the loaded name.
        mDeviceNameView.setSelection(mDeviceNameView.getText().toString().length());
        if(deviceLock == 1){
            mDeviceLockView.setChecked(true);
        }else{
            mDeviceLockView.setChecked(false);
        }
    }

    /**
     * 设备信息设置保存
     */

    private void saveDeviceInfo(final String name) {
        GreeNewProtocolPackControlUtil mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
        DeviceControlParamEntity<Object> param = new DeviceControlParamEntity();
        param.setSub(mDevice.getSubMac());
        param.getOpt().add(GreeAcFieldInfoEntity.name);
        param.getP().add(name);
        // Sends the new name as the GreeAcFieldInfoEntity.name option, addressed by the sub-device
        // MAC and routed through the main device.
        mGreeControlUnit.accesserDialog(mDevice.getMainDevice(),param,null,new GreeNewProtocolPackControlUtil.ControlLister() {
            @Override
            public <T> void success(T t) {
                // On success, the current icon bitmap overwrites the icon file, then the name is
                // set and the entity is created or updated in the database. A SQLException is only
                // printed, and the screen still closes.
                FileUtil.saveBitmapToFile(((BitmapDrawable) mDeviceIconView
                        .getBackground()).getBitmap(), SettingsEntity.DEVICE_ICON_PATH + File.separator
                        + mDevice.getIcon());
                mDevice.setSubDeviceName(name);
                try {
                    SubDeviceDao dao = new SubDeviceDao(getHelper());
                    dao.createOrUpdate(mDevice);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Both FinalBitmap caches for the icon path are cleared so the next display reads
                // the new file instead of the old cached image.
                mBitmapUtils.clearCache(SettingsEntity.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
                mBitmapUtils.clearMemoryCache(SettingsEntity.DEVICE_ICON_PATH + File.separator
                        + mDevice.getIcon());
                back();
            }

            // On failure nothing changes: the screen stays open and neither the file nor the
            // database is touched.
            @Override
            public void fail() {

            }
        });
    }
}
