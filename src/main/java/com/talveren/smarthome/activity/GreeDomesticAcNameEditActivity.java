/*
 * Edits a device's name, lock flag, icon and temperature unit, starting from the app-wide control
 * device and values passed in the launching intent. Saving sends the name and lock flag to the
 * device. Only when that succeeds does it write the icon image, store the device record, clear the
 * image caches and go back. Icon changes go through the built-in icon list, the camera or the
 * gallery; photos then pass through a crop screen, and the result is shown rounded on the icon
 * button. Unit changes update the field and label at once, then send the change, and restore both
 * if the request fails.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.GreeIconSelectedAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import net.tsz.afinal.FinalBitmap;

public class GreeDomesticAcNameEditActivity extends TitleActivity {

	private EditText mDeviceNameView;

	private CheckBox mDeviceLockView;

	private Button mDeviceIconView;

	private Button mUpdateButton;

	private static final int NONE = 0;
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTO_CODE = 3; // 结果
	private static final int EDIT_NAME = 5;

	/**
	 * File name inside Settings.CACHE_PATH. The camera writes its photo here, and onActivityResult
	 * hands the same path to the crop screen.
	 */
	private String mTempImage = "temp_image.png";

	private FinalBitmap mBitmapUtils;

	private ManageDevice mDevice;

	/**
	 * 1 means locked; any other value leaves the lock box unchecked.
	 */
	private int deviceLock;

	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	private RelativeLayout mLayoutTempUnit;

	private LinearLayout mEditIconLayout;

	private TextView mTempUnitValue;

	private ImageView mIconTriangleTempUnit;

	private LinearLayout llayout_server;
	private TextView tvServer;

	private String serverName;

	private int mTemRec;

	private int mAdd0_5;

	/**
	 * 0 shows Celsius and any other value shows Fahrenheit, as decided in initTempUnitView.
	 */
	private int mTemUn;

	/**
	 * Comes from the SET_TEM extra, or 26 when the extra is absent; it is resent unchanged with
	 * each unit switch.
	 */
	private int mSetTem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device_info_layout);
		setTitle(R.string.edit_device);
		setBackVisible();
		// findView must run before init, because init writes to tvServer and hides layouts. init
		// must run before initView, which reads mDevice and deviceLock.
		findView();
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
		tvServer = (TextView) findViewById(R.id.tv_device_server);
		mTempUnitValue = (TextView) findViewById(R.id.temp_unit_value);
		mIconTriangleTempUnit = (ImageView) findViewById(R.id.icon_triangle_temp_unit);
		llayout_server=(LinearLayout) findViewById(R.id.ll_server);
	}

	private void init() {
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		mDevice = (ManageDevice) GreeApplaction.mControlDevice;
		deviceLock = getIntent().getIntExtra("LOCK", 0);
		mSetTem = getIntent().getIntExtra("SET_TEM", 26);
		mAdd0_5 = getIntent().getIntExtra("ADD0.5", 0);
		mTemUn = getIntent().getIntExtra("TEM_UN", 0);
		mTemRec = getIntent().getIntExtra("TEM_REC", 0);
		
		if (mDevice.getDeviceType()!=0x4E22) {
			// For every type except 0x4E22 the caller must supply the SERVER extra, since it is
			// dereferenced directly. A name matching none of the three branches leaves the
			// layout's default text.
			serverName = getIntent().getStringExtra("SERVER");
			
			if (serverName.equals("asia.cloud.example")) {
				tvServer.setText(getResources().getString(R.string.asia_server));
			}else if (serverName.equals("europe.cloud.example")) {
				tvServer.setText(R.string.europ_server);
			}else if (serverName.equals("hongkong.cloud.example")) {
				tvServer.setText(R.string.hk_server);
			}
		}
		// 20002 is the decimal form of 0x4E22, so for this type no server text is set and both the
		// server row and the unit row are hidden.
		if (mDevice.getDeviceType() == 20002) {
			mLayoutTempUnit.setVisibility(View.GONE);
			llayout_server.setVisibility(View.GONE);
		}
		if (mDevice.getDeviceType() == 20088
				|| mDevice.getDeviceType() == 20045
				|| mDevice.getDeviceType() == 20050) {
			mLayoutTempUnit.setVisibility(View.GONE);
		}
		
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		mDeviceLockView.setChecked(deviceLock == 1);
	}

	private void setListener() {
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				try {
					// The check counts UTF-8 bytes, not characters. For example, 10 characters
					// that each take 3 bytes count as 30.
					String deviceName = mDeviceNameView.getText().toString();

					if (TextUtils.isEmpty(deviceName)) {
						CommonUnit.toastShow(GreeDomesticAcNameEditActivity.this, R.string.input_name);
					} else if (deviceName.getBytes("utf-8").length > CommonUnit.getDeviceNameLen()) {// 名称的字节长度不能超过上限
						CommonUnit.toastShow(GreeDomesticAcNameEditActivity.this, R.string.name_lenght_too_much);
					} else {
						saveDeviceInfo(deviceName);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		mEditIconLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(android.view.View v) {
				BLListAlert.showAlert(GreeDomesticAcNameEditActivity.this, null, GreeDomesticAcNameEditActivity.this
						.getResources().getStringArray(R.array.edit_device_icon_array), new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// These indexes must follow the order of edit_device_icon_array: 0 opens
						// the built-in icons, 1 the camera, 2 the gallery.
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
			public void doOnClick(android.view.View v) {
				Intent intent = new Intent();
				intent.setClass(GreeDomesticAcNameEditActivity.this, FirmwareUpdateActivity.class);
				intent.putExtra("INTENT_DEVICE", mDevice);
				startActivity(intent);
			}
		});
		mTempUnitValue.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				showTempUnitWindow();
			}
		});
	}

	private void showGalleyAlert() {
		GreeIconSelectedAlert.showAlert(this, new GreeIconSelectedAlert.OnAlertSelectId() {
			@Override
			public void onClick(int resId) {
				mDeviceIconView.setBackgroundResource(resId);
			}
		});
	}

	private void initCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The photo goes to the cache file rather than coming back in the result intent, so the
		// camera branch of onActivityResult reads it by path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));
		startActivityForResult(intent, PHOTOHRAPH);
	}

	private void starrtToImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTOZOOM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// NONE has the same value as RESULT_CANCELED (0), so cancelled camera, gallery, crop and
		// name results are all dropped here.
		if (resultCode == NONE) {
			return;

		}
		if (resultCode == RESULT_OK && requestCode == EDIT_NAME) {
			mDeviceNameView.setText(data.getStringExtra("INTENT_NAME"));
		} else {
			if (requestCode == PHOTOHRAPH) {
				// Runs without checking data, because the photo is read from the EXTRA_OUTPUT file
				// rather than from the result intent.
				startPhotoZoom(null, Settings.CACHE_PATH + File.separator + mTempImage);
			}
			if (data != null) {
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData(), null);
				}
				if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
					// The crop screen returns a file path in the "data" extra. The image is scaled
					// to 160x160 and its corners rounded before it is shown.
					Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data")));
					bitmap = BitmapUtil.changBitmapSize(bitmap, 160, 160);
					mDeviceIconView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageFillet(bitmap)));
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 裁剪图片方法实现跳转到裁剪的activity
	 */
	public void startPhotoZoom(Uri uri, String filePath) {
		Intent intent = new Intent();

		int cropSize = 100;
		intent.putExtra("INTENT_CROP_X", cropSize);
		intent.putExtra("INTENT_CROP_Y", cropSize);

		intent.putExtra("INTENT_IMAGE_URI", uri);
		intent.putExtra("INTENT_IMAGE_PATH", filePath);

		intent.setClass(this, CropActivity.class);

		startActivityForResult(intent, PHOTO_CODE);
	}

	private void initView() {
		mBitmapUtils.display(mDeviceIconView, Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
		mDeviceNameView.setText(mDevice.getDeviceName());
		// Places the cursor after the last character of the name.
		mDeviceNameView.setSelection(mDeviceNameView.getText().toString().length());
		if (deviceLock == 1) {
			mDeviceLockView.setChecked(true);
		} else {
			mDeviceLockView.setChecked(false);
		}
		initTempUnitView();
	}

	private void saveDeviceInfo(final String name) {
		DeviceControlParam<Object> param = new DeviceControlParam<Object>();
		// getOpt and getP are parallel lists: each field name added to getOpt is matched with the
		// value at the same index in getP.
		param.setSub(mDevice.getMac());
		param.getOpt().add(GreeAcFieldInfo.name);
		param.getP().add(name);
		param.getOpt().add(GreeAcFieldInfo.deviceLock);
		param.getP().add(mDeviceLockView.isChecked() ? 1 : 0);
		mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

			@Override
			public <T> void success(T t) {
				// Overwrites the device's icon file with the button's current background, so that
				// background must be a BitmapDrawable, as the crop path sets it.
				FileUtils.saveBitmapToFile(((BitmapDrawable) (mDeviceIconView).getBackground()).getBitmap(),
						Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
				mDevice.setDeviceName(name);
				mDevice.setDeviceLock(mDeviceLockView.isChecked() ? 1 : 0);

				try {
					new ManageDeviceDao(getHelper()).createOrUpdate(mDevice);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Both caches are cleared for the icon path, because the file was rewritten under
				// the same name.
				mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
				mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
				back();
			}

			@Override
			public void fail() {

			}
		});
	}

	private void showTempUnitWindow() {
		View layoutMore = LayoutInflater.from(this).inflate(R.layout.pop_temp_unit_choose_layout, null);
		// The last argument makes the popup focusable, so a touch outside dismisses it. The
		// transparent background keeps the layout's own look.
		final PopupWindow window = new PopupWindow(layoutMore, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView celsius = (TextView) layoutMore.findViewById(R.id.tv_celsius);
		TextView fahrenheit = (TextView) layoutMore.findViewById(R.id.tv_fahrenheit);
		celsius.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				// Acts only when switching away from Fahrenheit. The field and label change first,
				// and the fail callback switches them back.
				if (mTemUn == 1) {
					mTemUn = 0;
					initTempUnitView();
					DeviceControlParam<Object> param = new DeviceControlParam<Object>();
					param.setSub(mDevice.getMac());
					param.getOpt().add(GreeAcFieldInfo.TemUn);
					param.getP().add(mTemUn);
					param.getOpt().add(GreeAcFieldInfo.SetTem);
					param.getP().add(mSetTem);
					param.getOpt().add(GreeAcFieldInfo.Add0_5);
					param.getP().add(mAdd0_5);
					mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

						@Override
						public void fail() {
							mTemUn = 1;
							initTempUnitView();
						}

						@Override
						public <T> void success(T t) {
						}
					});
				}

			}
		});
		fahrenheit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				// Unlike the Celsius branch, this one also sends TemRec and sends Add0_5 as 0
				// instead of the stored mAdd0_5.
				if (mTemUn == 0) {
					mTemUn = 1;
					initTempUnitView();
					DeviceControlParam<Object> param = new DeviceControlParam<Object>();
					param.setSub(mDevice.getMac());
					param.getOpt().add(GreeAcFieldInfo.TemUn);
					param.getP().add(mTemUn);
					param.getOpt().add(GreeAcFieldInfo.SetTem);
					param.getP().add(mSetTem);
					param.getOpt().add(GreeAcFieldInfo.TemRec);
					param.getP().add(mTemRec);
					param.getOpt().add(GreeAcFieldInfo.Add0_5);
					param.getP().add(0);
					mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

						@Override
						public void fail() {
							mTemUn = 0;
							initTempUnitView();
						}

						@Override
						public <T> void success(T t) {
						}
					});
				}
			}
		});
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mIconTriangleTempUnit.setVisibility(View.VISIBLE);
			}
		});
		// The triangle stays hidden while the popup is open; the dismiss listener shows it again.
		mIconTriangleTempUnit.setVisibility(View.GONE);
		window.showAsDropDown(mTempUnitValue);

	}

	private void initTempUnitView() {
		if (mTemUn == 0) {
			mTempUnitValue.setText(R.string.celsius);
		} else {
			mTempUnitValue.setText(R.string.fahrenheit);
		}
	}
}
