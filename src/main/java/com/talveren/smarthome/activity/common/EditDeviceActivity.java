/*
 * Edits the name, the lock flag and the icon of the device held in GreeApplaction.mControlDevice.
 * An icon comes from a built-in icon picker, the camera or the gallery. Camera and gallery images
 * pass through CropActivity at a 100:100 ratio, and the cropped file is resized to 160x160 and set
 * as the icon button's background. Saving checks the name, encodes the name and lock flag with
 * BLNetworkDataParse and sends them to the device. Only when the device answers with result code 0
 * does it write the icon file, update the database row and leave the screen.
 */
package com.talveren.smarthome.activity.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.BitmapUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.GreeIconSelectedAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import net.tsz.afinal.FinalBitmap;

public class EditDeviceActivity extends TitleActivity {

	/* 修改名字 */
	private static final int EDIT_NAME = 5;
	/* 取消时的结果码 */
	private static final int NONE = 0;
	/* 请求码 */
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 从相册选择
	private static final int PHOTO_CODE = 3; // 结果
	/* 缓存图片名称 */
	private String mTempImage = "temp_image.png";
	private Button mDeviceIconView;
	private EditText mDeviceNameView;
	private CheckBox mDeviceLockView;
	/**
	 * Holds the same object as GreeApplaction.mControlDevice, so the setters called after a
	 * successful save change that shared instance too.
	 */
	private ManageDeviceEntity mDevice;
	private FinalBitmap mBitmapUtils;
	private LinearLayout mEditIconLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_bl_device_info_layout);
		setTitle(R.string.edit_device);
		setBackVisible();
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
		// The cast requires the current control device to be a ManageDeviceEntity; any other type
		// throws ClassCastException here.
		mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		// The order matters: initView and setListener both use the view fields that findView
		// assigns.
		findView();
		initView();
		setListener();
	}

	private void findView() {
		mDeviceIconView = (Button) findViewById(R.id.device_icon);
		mDeviceNameView = (EditText) findViewById(R.id.device_name);
		mDeviceLockView = (CheckBox) findViewById(R.id.btn_device_lock);
		mEditIconLayout = (LinearLayout) findViewById(R.id.edit_icon_layout);
	}

	private void setListener() {
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View dv) {
				try {
					String deviceName = mDeviceNameView.getText().toString();
					if (TextUtils.isEmpty(deviceName)) {
						CommonUtil.toastShow(EditDeviceActivity.this, R.string.input_name);
					} else if (deviceName.getBytes("utf-8").length > CommonUtil.getDeviceNameLen(deviceName)) {
						CommonUtil.toastShow(EditDeviceActivity.this, R.string.eidt_name_lenght_too_much);
					} else {
						oldModlueEdit();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		mEditIconLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View dv) {
				BLListAlert.showAlert(EditDeviceActivity.this, null, getResources().getStringArray(R.array.edit_device_icon_array),
						new BLListAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// The indices follow the order of edit_device_icon_array: 0 opens
								// the built-in icon picker, 1 the camera and 2 the gallery.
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

	}

	// 显示内置图标选择框
	private void showGalleyAlert() {
		GreeIconSelectedAlert.showAlert(this, new GreeIconSelectedAlert.OnAlertSelectId() {

			@Override
			public void onClick(int resId) {
				// The background set here is what onPostExecute later reads as a BitmapDrawable
				// and saves as the icon file.
				mDeviceIconView.setBackgroundResource(resId);
			}
		});
	}

	private void initCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The camera writes the full image to CACHE_PATH/temp_image.png rather than returning it
		// in the result intent, which is why the PHOTOHRAPH result is cropped by path.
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
		// 用户没有进行有效的设置操作，返回
		if (resultCode == NONE)
			return;
		if (resultCode == RESULT_OK && requestCode == EDIT_NAME) {
			mDeviceNameView.setText(data.getStringExtra("INTENT_NAME"));
		} else {
			// This branch does not check data, because the capture result is read from the
			// temporary file and not from the intent.
			if (requestCode == PHOTOHRAPH) {
				startPhotoZoom(null, SettingsEntity.CACHE_PATH + File.separator + mTempImage);
			}

			if (data != null) {
				if (requestCode == PHOTOZOOM) {
					// A gallery pick returns a content Uri, so CropActivity receives the Uri and a
					// null path.
					startPhotoZoom(data.getData(), null);
				}
				if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
					// The "data" extra is the PNG path that CropActivity wrote; the image is
					// loaded without size limits and then scaled to 160 by 160.
					Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data")));
					bitmap = BitmapUtil.changBitmapSize(bitmap, 160, 160);
					mDeviceIconView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageFillet(bitmap)));
				}
				// The superclass is called only when data is non-null.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Callers pass exactly one of uri and filePath; CropActivity uses filePath when both are set.
	 */
	public void startPhotoZoom(Uri uri, String filePath) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_CROP_X", 100);
		intent.putExtra("INTENT_CROP_Y", 100);
		intent.putExtra("INTENT_IMAGE_URI", uri);
		intent.putExtra("INTENT_IMAGE_PATH", filePath);
		intent.setClass(this, CropActivity.class);
		startActivityForResult(intent, PHOTO_CODE);
	}

	/** 初始化页面控件 */
	private void initView() {
		mDeviceNameView.setText(mDevice.getDeviceName());
		mDeviceNameView.setSelection(mDeviceNameView.getText().toString().length());
		// Only the value 1 checks the lock box; any other stored value leaves it unchecked.
		if (mDevice.getDeviceLock() == 1) {
			mDeviceLockView.setChecked(true);
		} else {
			mDeviceLockView.setChecked(false);
		}
		// The current icon is loaded from DEVICE_ICON_PATH using the file name stored on the
		// device entity.
		mBitmapUtils.display(mDeviceIconView, SettingsEntity.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
	}

	private void oldModlueEdit() {
		BLNetworkDataParse broadLinkNetworkData = BLNetworkDataParse.getInstance();
		byte[] nameByte = null;
		try {
			// UTF-8 is always supported, so nameByte is in practice never left null here.
			nameByte = mDeviceNameView.getText().toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
		blDeviceInfo.deviceLock = mDeviceLockView.isChecked() ? 1 : 0;
		blDeviceInfo.deviceName = nameByte;
		byte[] sendData = broadLinkNetworkData.BLSetV2DeviceInfoBytes(blDeviceInfo);
		NewModuleNetUtil netUnit = new NewModuleNetUtil();
		// myProgressDialog is created in onPreExecute and dismissed at the end of onPostExecute,
		// so this callback relies on onPreExecute having run first.
		netUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mDevice, sendData, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(EditDeviceActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// resultCode 0 is success. Only then are the icon written to <mac>.png and the
				// name and lock stored in the database.
				if (null != resultData && resultData.resultCode == 0) {
					/* 保存图片到缓存文件 */
					FileUtil.saveBitmapToFile(((BitmapDrawable) mDeviceIconView.getBackground()).getBitmap(),
							SettingsEntity.DEVICE_ICON_PATH + File.separator + mDevice.getMac() + ".png");
					mDevice.setDeviceName(mDeviceNameView.getText().toString());
					// The lock value is taken from the struct that was sent, so the database row
					// matches what the device accepted.
					mDevice.setDeviceLock(blDeviceInfo.deviceLock);
					try {
						ManageDeviceDao dao = new ManageDeviceDao(getHelper());
						dao.createOrUpdate(mDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Both the disk cache and the memory cache for the icon path are dropped, so
					// the next display reloads the image from the file.
					mBitmapUtils.clearCache(SettingsEntity.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
					mBitmapUtils.clearMemoryCache(SettingsEntity.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
					back();
				} else {
					// A null result means no reply was received and is shown as a network error;
					// non-zero codes are turned into messages by ErrCodeParseUtil.
					if (null != resultData) {
						CommonUtil.toastShow(EditDeviceActivity.this, ErrCodeParseUtil.parser(EditDeviceActivity.this, resultData.resultCode));
					} else {
						CommonUtil.toastShow(EditDeviceActivity.this, R.string.err_network);
					}
				}
				// The dialog is dismissed on every path, including after back() on success.
				myProgressDialog.dismiss();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeInputMethod();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity only receives touches that no view consumed, so tapping empty space on
		// touch-down hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus returns null when no view has focus, so both the view and its window
		// token are checked before the call.
		if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
