/*
 * Activity for editing one device's name, icon, lock state and temperature unit, and for showing
 * which server the device uses. onCreate takes the device from a static application field and then
 * runs findView, init, initView and setListener in that order, because init and initView use the
 * views that findView looks up. The lock checkbox and the temperature unit popup each send a
 * command as soon as they change, and they put the old state back on the screen if the command
 * fails. Save checks the name and sends it to the device. Only when that command succeeds are the
 * icon file, the database row and the bitmap caches updated.
 */
package com.talveren.smarthome.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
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

public class GreeDomesticAcNameEditActivity extends TitleActivity {
	/**
	 * Request codes: PHOTOHRAPH is the camera, PHOTOZOOM is the gallery pick and PHOTO_CODE is the
	 * crop screen. NONE is compared with resultCode and equals Activity.RESULT_CANCELED. EDIT_NAME
	 * is matched in onActivityResult.
	 */
	private static final int PHOTOHRAPH = 1;
	private static final int PHOTOZOOM = 2;
	private static final int PHOTO_CODE = 3;
	private static final int NONE = 0;
	private static final int EDIT_NAME = 5;
	private ManageDeviceEntity mDevice;
	private Button mDeviceIconView;
	private EditText mDeviceNameView;
	private CheckBox mDeviceLockView;
	private LinearLayout mEditIconLayout;
	private TextView mTempUnitValue;
	private ImageView mIconTriangleTempUnit;
	private FinalBitmap mBitmapUtils;
	/**
	 * Lock state from the "LOCK" extra, default 0. A value of 1 starts the checkbox checked.
	 */
	private int deviceLock;
	/**
	 * File name inside CACHE_PATH where the camera writes its photo, read back before cropping.
	 */
	private String mTempImage = "temp_image.png";
	private Button mUpdateButton; // 固件更新按钮
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	private LinearLayout llayout_server;
	private IUnitModel unitModel;
	private TextView tvServer;
	private String serverName;
	private RelativeLayout mLayoutTempUnit;
	/**
	 * The four temperature values are read from extras only for device types that reach the last
	 * branch of init. For all other types they stay 0. mTemUn is 0 for Celsius and any other value
	 * for Fahrenheit, as initTempUnitView shows.
	 */
	private int mSetTem;
	private int mAdd0_5;
	private int mTemUn;
	private int mTemRec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device_info_layout);
		setTitle(R.string.edit_device);
		setBackVisible();
		// The cast assumes the application's control device was set to a ManageDeviceEntity before
		// this activity started. init reads it right away.
		mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		unitModel = new UnitModelImpl(this);
		findView();
		init();
		initView();
		setListener();
	}

	/**
	 * 查找控件
	 */
	private void findView() {
		mLayoutTempUnit=(RelativeLayout) findViewById(R.id.layout_temp_unit);
		mDeviceIconView = (Button) findViewById(R.id.device_icon);
		mUpdateButton = (Button) findViewById(R.id.btn_firmware_update);
		mDeviceNameView = (EditText) findViewById(R.id.device_name);
		mDeviceLockView = (CheckBox) findViewById(R.id.btn_device_lock);
		mEditIconLayout = (LinearLayout) findViewById(R.id.edit_icon_layout);
		tvServer = (TextView) findViewById(R.id.tv_device_server);
		mTempUnitValue=(TextView) findViewById(R.id.temp_unit_value);
		mIconTriangleTempUnit=(ImageView)findViewById(R.id.icon_triangle_temp_unit);
		llayout_server = (LinearLayout) findViewById(R.id.ll_server);
	}

	private void init() {
		// Bitmap loader used to show the stored icon and to clear its caches after a save.
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);

		// 按设备类型读取传入的锁定、服务器及温度参数
		if (mDevice.getDeviceType() == 10205 ||
		//
		mDevice.getDeviceType() == 10301 ||
		//
		mDevice.getDeviceType() == 10203) {
			// Every branch reads "LOCK". Only the four server-type devices also read "SERVER", and
			// only the remaining types read the temperature extras.
			deviceLock = getIntent().getIntExtra("LOCK", 0);
		} else if (mDevice.getDeviceType() == 10303
				|| mDevice.getDeviceType() == 10304
				|| mDevice.getDeviceType() == 10302
				|| mDevice.getDeviceType() == 10401) {
			deviceLock = getIntent().getIntExtra("LOCK", 0);
			serverName = getIntent().getStringExtra("SERVER");
			// The European label is shown only when SERVER equals the European host. Any other
			// value, including the first host, shows the Asia label.
			if (serverName.equals("server.vendor.example")) {
				tvServer.setText(R.string.asia_server);
			} else if (serverName.equals("eu.server.vendor.example")) {
				tvServer.setText(R.string.europ_server);
			} else {
				tvServer.setText(R.string.asia_server);
			}
		}else {
			deviceLock = getIntent().getIntExtra("LOCK", 0);
			mSetTem=getIntent().getIntExtra("SET_TEM", 26);
			mAdd0_5=getIntent().getIntExtra("ADD0.5", 0);
			mTemUn=getIntent().getIntExtra("TEM_UN", 0);
			mTemRec=getIntent().getIntExtra("TEM_REC", 0);
		}
		// 这些设备不显示温度切换项
		if(mDevice.getDeviceType() == 10301||mDevice.getDeviceType() == 10203||mDevice.getDeviceType() == 10205){
			// The three types hidden here together with the four hidden below are exactly the
			// types excluded from the last branch above. The unit row therefore stays visible only
			// for devices whose temperature extras were read.
			mLayoutTempUnit.setVisibility(View.GONE);
		}
		
		if (mDevice.getDeviceType() == 10303
				|| mDevice.getDeviceType() == 10304
				|| mDevice.getDeviceType() == 10302
				|| mDevice.getDeviceType() == 10401) {
			// The server row is shown for the same four types that read "SERVER".
			llayout_server.setVisibility(View.VISIBLE);
		} else {
			llayout_server.setVisibility(View.GONE);
		}
		
		// 这些设备不显示温度切换项
		if(mDevice.getDeviceType()==10304 || mDevice.getDeviceType()==10302	
				|| mDevice.getDeviceType()==10303 || mDevice.getDeviceType()==10401){
			mLayoutTempUnit.setVisibility(View.GONE);
		}

		// Control helper used for the name save and the temperature unit commands.
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
	}

	/**
	 * 设置监听事件
	 */
	public void setListener() {
		mDeviceLockView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, final boolean isCheck) {
				// Kept so controlFail can attach this same listener again after undoing the
				// change.
				final CompoundButton.OnCheckedChangeListener self = this;
				DeviceControlParamEntity param = new DeviceControlParamEntity();
				param.setSub(mDevice.getMac());
				param.getOpt().add("lock");
				if (isCheck) {
					mDeviceLockView.setChecked(true);
					param.getP().add(1);
				} else {
					mDeviceLockView.setChecked(false);
					param.getP().add(0);
				}
				// Sends "lock" with 1 or 0. On success only the in-memory entity is updated;
				// nothing is written to the database here.
				unitModel.controlDevice(mDevice, param, getString(R.string.controling), new CmdControlDeviceUtil.ControlListener() {
					@Override
					public void controlSuccess(Object o) {
						mDevice.setDeviceLock(isCheck ? 1 : 0);
					}

					@Override
					public void controlFail(PackInfoResultEntity infoResultEntity) {
						Toast.makeText(GreeDomesticAcNameEditActivity.this, R.string.err_network, Toast.LENGTH_SHORT)
								.show();
						// The listener is removed while the checkbox is reverted, so the revert
						// does not fire another lock command. It is then attached again.
						mDeviceLockView.setOnCheckedChangeListener(null);
						if (isCheck) {
							mDeviceLockView.setChecked(false);
						} else {
							mDeviceLockView.setChecked(true);
						}
						mDeviceLockView.setOnCheckedChangeListener(self);
					}
				});
			}
		});
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				try {
					String deviceName = mDeviceNameView.getText().toString();
					if (TextUtils.isEmpty(deviceName)) {
						CommonUtil.toastShow(GreeDomesticAcNameEditActivity.this, R.string.input_name);
					} else if (deviceName.getBytes("utf-8").length > 27) {
						CommonUtil.toastShow(GreeDomesticAcNameEditActivity.this, R.string.eidt_name_lenght_too_much);
					} else {
						saveDeviceInfo(deviceName);
					}
				} catch (UnsupportedEncodingException e) {
					// Only reached if the charset is unsupported, and every Java platform supports
					// UTF-8.
					e.printStackTrace();
				}
			}
		});
		mEditIconLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				BLListAlert.showAlert(GreeDomesticAcNameEditActivity.this, null,
						getResources().getStringArray(R.array.edit_device_icon_array), new BLListAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// The cases follow the order of edit_device_icon_array: 0 is the
								// built-in icon chooser, 1 is the camera and 2 is the gallery.
								// Reordering the array changes which action runs.
								switch (whichButton) {
								case 0: {
									showGalleyAlert();
									break;
								}
								case 1: {
									initCamera();
									break;
								}
								case 2: {
									starrtToImage();
									break;
								}

								}
							}
						});
			}
		});
		mUpdateButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// 固件更新界面跳转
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

	/**
	 * 弹出图标选择对话框
	 */
	private void showGalleyAlert() {
		GreeIconSelectedAlert.showAlert(GreeDomesticAcNameEditActivity.this, new GreeIconSelectedAlert.OnAlertSelectId() {
			@Override
			public void onClick(int resoue) {
				mDeviceIconView.setBackgroundResource(resoue);
			}
		});
	}

	/**
	 * 初始化系统自带相机
	 */
	private void initCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The camera writes the full image to the cache file instead of returning it in the result
		// intent. That is why the PHOTOHRAPH result reads the file path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(SettingsEntity.CACHE_PATH, mTempImage)));
		startActivityForResult(intent, PHOTOHRAPH);
	}

	/**
	 * 开始进入系统相册选择
	 */
	private void starrtToImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTOZOOM);
	}

	/**
	 * 处理相机、相册及裁剪的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled camera, gallery or crop results return here, so the icon is left unchanged.
		if (resultCode == NONE) {
			return;
		}
		// 是否是从修改名称返回的
		else if (requestCode == EDIT_NAME && resultCode == RESULT_OK) {
			mDeviceNameView.setText(data.getStringExtra("INTENT_NAME"));
		} else {
			// 拍照返回
			if (requestCode == PHOTOHRAPH) {
				// Camera results go to the crop screen by file path, and gallery results go by
				// content URI. startPhotoZoom expects exactly one of the two and null for the
				// other.
				startPhotoZoom(null, SettingsEntity.CACHE_PATH + File.separator + mTempImage);
			}
			// 读取相册缩放图片
			if (data != null) {
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData(), null);
				}
				// 处理结果
				if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
					// The crop screen returns a file path in the "data" extra. That image is
					// scaled to 160x160 and rounded before it becomes the icon, but it is not
					// saved yet.
					Bitmap photo = BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data")));
					photo = BitmapUtil.changBitmapSize(photo, 160, 160);
					mDeviceIconView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageFillet(photo)));
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 跳转到裁剪界面
	 * 
	 * @param uri
	 * @param path
	 */
	public void startPhotoZoom(Uri uri, String path) {
		Intent intent = new Intent();
		// Both crop extras are 100. The cropped result comes back under PHOTO_CODE.
		intent.putExtra("INTENT_CROP_X", 100);
		intent.putExtra("INTENT_CROP_Y", 100);
		intent.putExtra("INTENT_IMAGE_URI", uri);
		intent.putExtra("INTENT_IMAGE_PATH", path);
		intent.setClass(GreeDomesticAcNameEditActivity.this, CropActivity.class);
		startActivityForResult(intent, PHOTO_CODE);
	}

	/**
	 * 初始化操作
	 */
	private void initView() {
		// Loads the icon from DEVICE_ICON_PATH plus the device's icon file name, which is the same
		// path saveDeviceInfo overwrites.
		mBitmapUtils.display(mDeviceIconView,
								SettingsEntity.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
		mDeviceNameView.setText(mDevice.getDeviceName());
		// Puts the cursor at the end of the loaded name.
		mDeviceNameView.setSelection(mDeviceNameView.getText().toString().length());
		// Runs before setListener attaches the lock listener, so setting the initial state sends
		// no command.
		if (deviceLock == 1) {
			mDeviceLockView.setChecked(true);
		} else {
			mDeviceLockView.setChecked(false);
		}
		initTempUnitView();
	}

	/**
	 * 保存设备信息
	 */
	private void saveDeviceInfo(final String name) {
		// A single-field command that sets the name field to the new name.
		DeviceControlParamEntity<Object> param = new DeviceControlParamEntity<Object>();
		param.setSub(mDevice.getMac());
		param.getOpt().add(GreeAcFieldInfoEntity.name);
		param.getP().add(name);
		mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
			@Override
			public <T> void success(T t) {
				// On success the current icon bitmap overwrites the icon file, and then the name
				// is stored on the entity and in the database. On failure nothing changes and the
				// screen stays open.
				FileUtil.saveBitmapToFile(((BitmapDrawable) mDeviceIconView.getBackground()).getBitmap(),
						SettingsEntity.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
				mDevice.setDeviceName(name);
				try {
					// A database error is only printed. The caches are still cleared and the
					// screen still closes.
					ManageDeviceDao dao = new ManageDeviceDao(getHelper());
					dao.createOrUpdate(mDevice);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Clearing both the disk and memory cache entries for the icon path makes the next
				// display reload the file that was just written.
				mBitmapUtils
						.clearCache(SettingsEntity.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
				mBitmapUtils.clearMemoryCache(
						SettingsEntity.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
				back();
			}
			@Override
			public void fail() {
			}
		});
	}
	
	/**
	 * 切换摄氏度/华氏度
	 * */
	private void showTempUnitWindow(){
		View layoutMore =LayoutInflater.from(this).inflate(R.layout.pop_temp_unit_choose_layout, null);
		// The popup is focusable and gets a transparent background, so it can be dismissed by
		// touching outside it or pressing back.
		final PopupWindow window = new PopupWindow(layoutMore,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		window.setBackgroundDrawable(new ColorDrawable(0));
		TextView celsius=(TextView) layoutMore.findViewById(R.id.tv_celsius);
		TextView fahrenheit=(TextView) layoutMore.findViewById(R.id.tv_fahrenheit);
		celsius.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				// Acts only when the unit really changes. The label switches at once and is put
				// back if the command fails. Celsius sends the unit together with the current
				// SetTem and Add0_5 values.
				if(mTemUn==1){
					mTemUn=0;
					initTempUnitView();
					
					DeviceControlParamEntity<Object> param = new DeviceControlParamEntity<Object>();
					param.setSub(mDevice.getMac());
					param.getOpt().add(GreeAcFieldInfoEntity.TemUn);
					param.getP().add(mTemUn);
					param.getOpt().add(GreeAcFieldInfoEntity.SetTem);
					param.getP().add(mSetTem);
					param.getOpt().add(GreeAcFieldInfoEntity.Add0_5);
					param.getP().add(mAdd0_5);
					mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
						@Override
						public <T> void success(T t) {
						}
						@Override
						public void fail() {
							mTemUn=1;
							initTempUnitView();
						}
					});
				}
			}
		});
		fahrenheit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				window.dismiss();
				// Fahrenheit sends the unit, SetTem and TemRec, and always sends 0 for Add0_5
				// whatever mAdd0_5 holds.
				if(mTemUn==0){
					mTemUn=1;
					initTempUnitView();
					
					DeviceControlParamEntity<Object> param = new DeviceControlParamEntity<Object>();
					param.setSub(mDevice.getMac());
					param.getOpt().add(GreeAcFieldInfoEntity.TemUn);
					param.getP().add(mTemUn);
					param.getOpt().add(GreeAcFieldInfoEntity.SetTem);
					param.getP().add(mSetTem);
					param.getOpt().add(GreeAcFieldInfoEntity.TemRec);
					param.getP().add(mTemRec);
					param.getOpt().add(GreeAcFieldInfoEntity.Add0_5);
					param.getP().add(0);
					mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
						@Override
						public <T> void success(T t) {
						}
						@Override
						public void fail() {
							mTemUn=0;
							initTempUnitView();
						}
					});
				}
			}
		});
		// The triangle icon is hidden while the popup is open and shown again on every dismiss,
		// whether by selection or by touching outside.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mIconTriangleTempUnit.setVisibility(View.VISIBLE);
			}
		});
		mIconTriangleTempUnit.setVisibility(View.GONE);
		window.showAsDropDown(mTempUnitValue);	
	}
	
	private void initTempUnitView(){
	    // 0 shows Celsius, and any other value shows Fahrenheit.
	    if(mTemUn==0){
	    	mTempUnitValue.setText(R.string.celsius);
	    }else{
	    	mTempUnitValue.setText(R.string.fahrenheit);
	    }
	}
}
