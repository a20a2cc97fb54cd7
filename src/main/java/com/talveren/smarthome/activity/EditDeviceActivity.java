/*
 * Edits the name, lock flag and icon of the device held in GreeApplaction.mControlDevice, treated
 * here as a ManageDevice. A new icon comes from a built-in icon list, the camera or the image
 * picker. Camera and picker results go through CropActivity, and the cropped image is then shown
 * on the icon button. Save checks the name, packs the name bytes and lock flag with
 * BLNetworkDataParse.BLSetV2DeviceInfoBytes, and sends them through NewModuleNetUnit. Only on
 * result code 0 does it write the icon PNG, update the database row, clear the icon caches and
 * leave. The soft keyboard is hidden on pause and on touches the screen does not otherwise handle.
 */
package com.talveren.smarthome.activity;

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

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.BitmapUtil;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.udp.NewModuleNetUnit;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.GreeIconSelectedAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import net.tsz.afinal.FinalBitmap;

public class EditDeviceActivity extends TitleActivity {
	
	/**
	 * Request code whose OK result carries the edited name under "INTENT_NAME", the extra
	 * EditNameActivity returns.
	 */
	private static final int EDIT_NAME = 5;
	       
	//拍照的request标记
	private static final int PHOTOHRAPH = 1;
	//从相册选图的request标记
	private static final int PHOTOZOOM = 2;
	//结果的request标记
	private static final int PHOTO_CODE = 3;
	//空的Intent结果标记
	private static final int NONE = 0;
	/**
	 * File name under Settings.CACHE_PATH that the camera writes to and the crop step then reads
	 * from.
	 */
	private String mTempImage = "temp_image.png";
	private Button mDeviceIconView;
	private LinearLayout mEditIconLayout;
	private EditText mDeviceNameView;
	private CheckBox mDeviceLockView;
	/**
	 * Same object as GreeApplaction.mControlDevice, so the setters called after a successful save
	 * change that shared instance.
	 */
	private ManageDevice mDevice;
	private FinalBitmap mBitmapUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_bl_device_info_layout);
		setTitle(R.string.edit_device);
		setBackVisible();
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		// Assigned before initView, which reads the device's name, lock and icon.
		mDevice = (ManageDevice)GreeApplaction.mControlDevice;
		// Views must be looked up before initView and setListener use them.
		findView();
		initView();
		setListener();
	}
	
	private void findView() {
		mDeviceIconView = (Button)findViewById(R.id.device_icon);
		mDeviceNameView = (EditText)findViewById(R.id.device_name);
		mDeviceLockView = (CheckBox)findViewById(R.id.btn_device_lock);
		mEditIconLayout = (LinearLayout)findViewById(R.id.edit_icon_layout);
	}

	private void setListener() {
		// An empty name only shows a toast. A name whose UTF-8 byte length is above
		// CommonUnit.getDeviceNameLen() also only shows a toast. Bytes are counted, not
		// characters, so a name of 10 Chinese characters counts as 30. Only a name passing both
		// checks is sent.
		setRightButtonOnClick(R.string.save , new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				try {
					String name = mDeviceNameView.getText().toString();
					if(TextUtils.isEmpty(name)) {
						CommonUnit.toastShow(EditDeviceActivity.this, R.string.input_name);
					} else if(name.getBytes("utf-8").length > CommonUnit.getDeviceNameLen()) {
						CommonUnit.toastShow(EditDeviceActivity.this, R.string.name_lenght_too_much);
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
			public void doOnClick(View view) {
				BLListAlert.showAlert(EditDeviceActivity.this, null, getResources()
						.getStringArray(R.array.edit_device_icon_array), new BLListAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						// Index into R.array.edit_device_icon_array: 0 opens the built-in icon
						// list, 1 the camera and 2 the image picker. Any other index does nothing.
						switch(whichButton) {
						case 0:
							showGalleyAlert();
							break;
						case 1:
							initCamera();
							break;
						case 2:
							starrtToImage();
							break;
						}
					}
				});
			}
		});
	}
	
	private void showGalleyAlert() {
		GreeIconSelectedAlert.showAlert(EditDeviceActivity.this, new GreeIconSelectedAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				// The value the alert reports is used directly as a drawable resource id.
				mDeviceIconView.setBackgroundResource(whichButton);
			}
		});
	}
	
	private void initCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The full image goes to the temp file rather than back in the result Intent, which is why
		// the camera branch of onActivityResult reads the file path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));
		startActivityForResult(intent, PHOTOHRAPH);
	}
	
	private void starrtToImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The picker returns the chosen image's content Uri in data.getData().
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTOZOOM);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// NONE equals Activity.RESULT_CANCELED (0), so cancelled results are dropped. Any other
		// result code is handled below.
		if(resultCode != NONE) {
			if(resultCode == RESULT_OK && requestCode == EDIT_NAME) {
				mDeviceNameView.setText(data.getStringExtra("INTENT_NAME"));
				return;
			}
			// The crop reads the camera image from the temp file, so this branch runs even when
			// data is null.
			if(requestCode == PHOTOHRAPH) {
				startPhotoZoom(null,Settings.CACHE_PATH + File.separator+mTempImage);
			}
			if (data != null) {
				
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData(), null);
				}
				// The crop result's "data" extra holds the cropped file's path. The bitmap is
				// scaled to 160x160 and given rounded corners. It is only shown here and is
				// written to disk when a save succeeds.
				if (requestCode == PHOTO_CODE) {
					if(resultCode == RESULT_OK) {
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
	 * Callers pass exactly one of uri (picker) or path (camera), leaving the other null. Both crop
	 * extras are set to 100, and the crop result comes back under PHOTO_CODE.
	 */
	public void startPhotoZoom(Uri uri ,String path) {
		Intent mIntent = new Intent();
		mIntent.putExtra("INTENT_CROP_X", 100);
		mIntent.putExtra("INTENT_CROP_Y", 100);
		mIntent.putExtra("INTENT_IMAGE_URI", uri);
		mIntent.putExtra("INTENT_IMAGE_PATH", path);
		mIntent.setClass(this, CropActivity.class);
		startActivityForResult(mIntent, PHOTO_CODE);
	}
	
	private void initView() {
		mDeviceNameView.setText(mDevice.getDeviceName());
		mDeviceNameView.setSelection(mDeviceNameView.getText().toString().length());
		// A lock value of 1 checks the box; any other value leaves it unchecked.
		if(mDevice.getDeviceLock() == 1) {
			mDeviceLockView.setChecked(true);
		} else {
			mDeviceLockView.setChecked(false);
		}
		// FinalBitmap loads the icon from DEVICE_ICON_PATH/getIcon() and caches it.
		mBitmapUtils.display(mDeviceIconView, Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
	}
	
	private void oldModlueEdit() {
		BLNetworkDataParse broadLinkNetworkData = BLNetworkDataParse.getInstance();
		byte[] name = null;
		try {
			// If encoding fails, name stays null. UTF-8 is a charset every Java platform must
			// support.
			name = mDeviceNameView.getText().toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
		// The lock sent is the checkbox state.
		if(mDeviceLockView.isChecked()) {
			blDeviceInfo.deviceLock = 1;
		} else {
			blDeviceInfo.deviceLock = 0;
		}
		blDeviceInfo.deviceName = name;
		final byte[] data = broadLinkNetworkData.BLSetV2DeviceInfoBytes(blDeviceInfo);
		NewModuleNetUnit mNetUnit = new NewModuleNetUnit();
		// The request runs asynchronously. onPreExecute shows a progress dialog and onPostExecute
		// handles the reply on completion.
		mNetUnit.sendData(mDevice, data, new AsyncTaskCallBack() {
			
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(EditDeviceActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}
			
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// Result code 0 means success. A non-null result with another code shows the
				// message ErrCodeParseUnit maps it to. A null result shows the network error. The
				// dialog is dismissed after each branch.
				if(resultData != null && resultData.resultCode == 0) {
					// The icon button's background must be a BitmapDrawable here. Its bitmap is
					// saved as <mac>.png under DEVICE_ICON_PATH.
					FileUtils.saveBitmapToFile(((BitmapDrawable)mDeviceIconView.getBackground()).getBitmap(),
							Settings.DEVICE_ICON_PATH +  File.separator  + mDevice.getMac() + ".png");
					mDevice.setDeviceName(mDeviceNameView.getText().toString());
					mDevice.setDeviceLock(blDeviceInfo.deviceLock);
					try {
						ManageDeviceDao dao = new ManageDeviceDao(getHelper());
						dao.createOrUpdate(mDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Dropping the disk and memory cache entries for the icon path makes the next
					// display of that path reload from disk.
					mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH + File.separator+mDevice.getIcon());
					mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH + File.separator+mDevice.getIcon());
					back();
				}else if(resultData!=null){
					CommonUnit.toastShow(EditDeviceActivity.this, 
							ErrCodeParseUnit.parser(EditDeviceActivity.this, resultData.resultCode));
				} else {
					CommonUnit.toastShow(EditDeviceActivity.this, R.string.err_network);
				}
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
		// Only ACTION_DOWN events that reach the activity, meaning no child view consumed them,
		// close the keyboard. The event is still passed on to super.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}
	
	private void closeInputMethod() {
		InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow needs a window token, so nothing is done when no view has focus
		// or the focused view has no token.
		if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}	
	}
}
