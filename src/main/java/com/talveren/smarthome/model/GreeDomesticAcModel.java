/*
 * Drives an air-conditioner control screen: it draws the wind and temperature-unit state, saves
 * the device's name, lock and icon, starts the camera, gallery and crop screens, and manages the
 * device's timer list. Each AsyncTask builds its request the same way: a parameter entity is
 * turned into JSON, encrypted with the device's public key, and wrapped in a PackInfoParamEntity
 * with i 0, the device cid as tcid, and the signed-in user's id and cid, then passed to the
 * application's sendData. Each reply is decrypted with the device key when its i is 0 and with the
 * literal common key string otherwise, then parsed as JSON. The timer tasks share mAllTimerList
 * with TimerAdapter: QueryTimerListTask fills it, DeleteTimerTask removes from it and
 * EditTimerEnableTask flips an entry, and each one then refreshes the adapter. The static tasks
 * query a set of state columns, merge them into the device's AC info, and only then open the
 * matching screen.
 */
package com.talveren.smarthome.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.ac.GreeUzunAreaFanActivity;
import com.talveren.smarthome.activity.ac.GreeUzunSleepLineActivity;
import com.talveren.smarthome.activity.ac.GreeUzunWindUpDownActivity;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.CropActivity;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDeleteTimerParamEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeQueryTimerParmEntity;
import com.talveren.smarthome.entity.GreeQueryTimerResultEntity;
import com.talveren.smarthome.entity.GreeSetTimerInfoParamEntity;
import com.talveren.smarthome.entity.GreeTimerCommadInfoEntity;
import com.talveren.smarthome.entity.GreeTimerResultEntity;
import com.talveren.smarthome.util.TimerListUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.GreeIconSelectedAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.tsz.afinal.FinalBitmap;

public class GreeDomesticAcModel {
	/* 头像文件 */
	public static final int PHOTOHRAPH = 1;// 拍照
	/**
	 * Request code for the gallery pick in starrtToImage. PHOTOHRAPH above (camera, initCamera)
	 * and PHOTO_CODE (crop, startPhotoZoom) are the other two; the hosting activity's
	 * onActivityResult gets these values back, so they must stay distinct.
	 */
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTO_CODE = 3; //裁剪完毕
	/**
	 * File name under SettingsEntity.CACHE_PATH where initCamera asks the camera app to write its
	 * picture; it is static and not final, so changing it moves where every later capture is
	 * stored.
	 */
	public static String mTempImage = "temp_image.png";
	public static final int NONE = 0;
	public static final int EDIT_NAME = 5;
	// 判断是否已经请求到设备定时列表
	private boolean mInQuerTimerList = false;
	// 所有定时器列表
    private volatile ArrayList<GreeDomestiTimerInfoEntity> mAllTimerList = new ArrayList<GreeDomestiTimerInfoEntity>();
	// 是否需要中断定时器任务
	private boolean mFinished;
	/**
	 * mSetTem, mTemRec and mAdd0_5 are never read from the device here: the owner pushes them in
	 * through the setters, and showTempUnitWindow resends them with each unit change, so they must
	 * hold current values before the popup is used.
	 */
	private int mSetTem;
	private int mTemRec;
	private int mAdd0_5;
	
	/**
	 * Host activity used to inflate views, show dialogs and toasts, start activities and reach the
	 * database helper; the inner tasks and the adapter read it from the outer instance.
	 */
	TitleActivity mcontext; // 上下文
    /**
     * Device that the instance methods and inner tasks address: its mac and svr route sendData,
     * its cid becomes tcid, and its public key encrypts each pack.
     */
    ManageDeviceEntity mDevice; // 设备信息
	/**
	 * Unit code kept by this model: 0 shows celsius in initTempUnitView and any other value shows
	 * fahrenheit; showTempUnitWindow changes it before sending and restores it if the request
	 * fails.
	 */
	private int mTemUn;
	
	/**
	 * Set only by the three-argument constructor; saveDeviceInfo and showTempUnitWindow send
	 * through it, so a model built with the two-argument constructor must not reach those two
	 * methods.
	 */
	GreeNewProtocolPackControlUtil mGreeControlUnit;// 网络请求控制类

	/**
	 * Leaves mGreeControlUnit null; the timer tasks, photo helpers and initTempUnitView do not
	 * need it.
	 */
	public GreeDomesticAcModel(TitleActivity context, ManageDeviceEntity device) {
		mcontext = context;
		mDevice = device;
	}
    public GreeDomesticAcModel(TitleActivity context, ManageDeviceEntity device, GreeNewProtocolPackControlUtil greeControlUnit) {
        mcontext = context;
        mDevice = device;
        mGreeControlUnit = greeControlUnit;
    }
	
	/**
	 * Takes the unit code the owner holds for the device, so the popup and label start from the
	 * device's state.
	 */
	public void SetMTemUn(int TemUn){
		mTemUn = TemUn;
	}
	public void SetMSetTem(int SetTem){
		mSetTem = SetTem;
	}
	public void SetMAdd0_5(int Add0_5){
		mAdd0_5 = Add0_5;
	}
	public void SetMTemRec(int TemRec){
		mTemRec = TemRec;
	}
	/**
	 * 
	 * 描述：初始化风速按钮状态
	 */
	public static void initWind(GreeDomesticDoAcInfoEntity mGreeAcInfo, Button mWindButton){
		// Maps wind codes 0 to 7 onto a top drawable and a label; a code outside 0 to 7 leaves the
		// button as it was. The checks after the switch take priority: TurWind equal to 1 forces
		// the super-wind look, and otherwise any nonzero Mute forces the mute look. For example,
		// wind 3 with Mute 1 and TurWind 0 first shows mid, then ends showing mute.
		switch (mGreeAcInfo.getWind()) {
		case 0:
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_auto, 0, 0);
			mWindButton.setText(R.string.auto);
			break;
		case 1:
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_low, 0, 0);
			mWindButton.setText(R.string.low_wind);
			break;
		case 2:
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_midlow, 0, 0);
			mWindButton.setText(R.string.mid_low_wind);
			break;
		case 3:
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mid, 0, 0);
			mWindButton.setText(R.string.mid_wind);
			break;
		case 4:
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_midhigh, 0, 0);
			mWindButton.setText(R.string.mid_high_wind);
			break;
		case 5:
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_high, 0, 0);
			mWindButton.setText(R.string.high_wind);
			break;
		case 6:
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_super, 0, 0);
			mWindButton.setText(R.string.super_wind);
			break;
		case 7:
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mute, 0, 0);
			mWindButton.setText(R.string.mute);
			break;
		default:
			break;
		}
		
		// TurWind is tested before Mute, so when both are set the button shows super wind.
		if (mGreeAcInfo.getTurWind() == 1) {//涡轮风
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_super, 0, 0);
			mWindButton.setText(R.string.super_wind);
		}else if (mGreeAcInfo.getMute() != 0) {//静音
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mute, 0, 0);
			mWindButton.setText(R.string.mute);
		}
	}
	
	/**
	 * 
	 * 描述：保存更多信息
	 */
	public void saveDeviceInfo(final String name, final FinalBitmap mBitmapUtils, final CheckBox mDeviceLockView, final Button mDeviceIconView){
		// Opt and p are parallel lists: the field at each index of opt is paired with the value at
		// the same index of p, so index 0 carries the name and index 1 the lock, sent as 1 when
		// checked and 0 otherwise. Nothing local changes until the success callback runs.
		DeviceControlParamEntity<Object> deviceparam = new DeviceControlParamEntity<Object>();
		deviceparam.setSub(mDevice.getMac());
		deviceparam.getOpt().add(GreeAcFieldInfoEntity.name);
		deviceparam.getP().add(name);
		
		deviceparam.getOpt().add(GreeAcFieldInfoEntity.deviceLock);
		deviceparam.getP().add(mDeviceLockView.isChecked()? 1 : 0);
		
		mGreeControlUnit.accesserDialog(mDevice, deviceparam, null, new GreeNewProtocolPackControlUtil.ControlLister() {
			
			// Runs after the control util reports success. The icon bitmap is taken from the
			// button background, which must be a BitmapDrawable for the cast, and written under
			// the device's icon file name.
			@Override
			public <T> void success(T t) {
				//保存头像到手机
				FileUtil.saveBitmapToFile(((BitmapDrawable)mDeviceIconView.getBackground()).getBitmap(), SettingsEntity.DEVICE_ICON_PATH
						+ File.separator + mDevice.getIcon());
				//保存设备信息到数据库
				 mDevice.setDeviceName(name);
			     // The name and lock are set on the shared device entity before createOrUpdate, so
			     // the stored row and the in-memory entity carry the same values.
			     mDevice.setDeviceLock(mDeviceLockView.isChecked() ? 1 : 0);
		        try {
		            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mcontext
		                    .getHelper());
		            manageDeviceDao.createOrUpdate(mDevice);
		        } catch (SQLException e) {
		            // A database failure is only printed; the caches are still cleared and the
		            // screen still closes, so the entity keeps the new values while the stored row
		            // may not.
		            e.printStackTrace();
		        }
				//清除缓存
				mBitmapUtils.clearCache(SettingsEntity.DEVICE_ICON_PATH
						+ File.separator + mDevice.getIcon());
				// Clearing both the disk and memory cache entries for the icon path makes the next
				// load read the file just written instead of an older cached bitmap.
				mBitmapUtils.clearMemoryCache(SettingsEntity.DEVICE_ICON_PATH
						+ File.separator + mDevice.getIcon());
				// The screen closes only on success; the fail callback is empty, so on failure the
				// user stays with the edited values.
				mcontext.back();
			
			}
			@Override
			public void fail() {
			}
		});
	}
	
	/**
	 * 
	 * 描述：初始化温度单位的视图
	 */
	public void showTempUnitWindow(final TextView mTempUnitValue,
			final ImageView mIconTriangleTempUnit) {
		// Shows a popup under the unit text with two choices. Each choice closes the popup first,
		// then acts only if it differs from mTemUn: it switches the label at once and sends the
		// change, and the fail callback puts both mTemUn and the label back. Choosing the unit
		// already shown only closes the popup.
		final View layout = LayoutInflater.from(mcontext).inflate(
				R.layout.pop_temp_unit_choose_layout, null);
		final PopupWindow window = new PopupWindow(layout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView tvCelsius = (TextView) layout.findViewById(R.id.tv_celsius);
		TextView tvFahrenheit = (TextView) layout
				.findViewById(R.id.tv_fahrenheit);

		tvCelsius.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				if (mTemUn == 1) {
					mTemUn = 0;
					initTempUnitView(mTempUnitValue);
					
					// The switch to celsius sends three fields: TemUn 0 and the stored SetTem and
					// Add0_5 values.
					DeviceControlParamEntity<Object> deviceControlParamEntityNoBow = new DeviceControlParamEntity<Object>();
					deviceControlParamEntityNoBow.setSub(mDevice.getMac());
					deviceControlParamEntityNoBow.getOpt().add(GreeAcFieldInfoEntity.TemUn);
					deviceControlParamEntityNoBow.getP().add(mTemUn);
					deviceControlParamEntityNoBow.getOpt().add(GreeAcFieldInfoEntity.SetTem);
					deviceControlParamEntityNoBow.getP().add(mSetTem);
					deviceControlParamEntityNoBow.getOpt().add(GreeAcFieldInfoEntity.Add0_5);
					deviceControlParamEntityNoBow.getP().add(mAdd0_5);

					mGreeControlUnit.accesserDialog(mDevice, deviceControlParamEntityNoBow, null, 
							new GreeNewProtocolPackControlUtil.ControlLister() {

						// Nothing to do on success, since mTemUn and the label were already
						// changed before sending.
						@Override
						public <T> void success(T t) {
						}
						@Override
						public void fail() {
							mTemUn = 1;
							initTempUnitView(mTempUnitValue);
						}
					});
				}
			}
		});
		tvFahrenheit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				if (mTemUn == 0) {
					mTemUn = 1;
					initTempUnitView(mTempUnitValue);
					
					// The switch to fahrenheit sends four fields: TemUn 1, SetTem, TemRec, and
					// Add0_5 forced to 0 whatever mAdd0_5 holds.
					DeviceControlParamEntity<Object> deviceControlParamEntityNoBow = new DeviceControlParamEntity<Object>();
					deviceControlParamEntityNoBow.setSub(mDevice.getMac());
					deviceControlParamEntityNoBow.getOpt().add(GreeAcFieldInfoEntity.TemUn);
					deviceControlParamEntityNoBow.getP().add(mTemUn);
					deviceControlParamEntityNoBow.getOpt().add(GreeAcFieldInfoEntity.SetTem);
					deviceControlParamEntityNoBow.getP().add(mSetTem);
					deviceControlParamEntityNoBow.getOpt().add(GreeAcFieldInfoEntity.TemRec);
					deviceControlParamEntityNoBow.getP().add(mTemRec);
					deviceControlParamEntityNoBow.getOpt().add(GreeAcFieldInfoEntity.Add0_5);
					deviceControlParamEntityNoBow.getP().add(0);

					mGreeControlUnit.accesserDialog(mDevice, deviceControlParamEntityNoBow, null, 
							new GreeNewProtocolPackControlUtil.ControlLister() {

						@Override
						public <T> void success(T t) {
						}
						@Override
						public void fail() {
							mTemUn = 0;
							initTempUnitView(mTempUnitValue);
						}
					});
				}
			}
		});

		// Any dismissal, including one made by a choice, shows the triangle icon again; it is
		// hidden just before the popup appears.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mIconTriangleTempUnit.setVisibility(View.VISIBLE);
			}
		});
		// 显示窗口
		mIconTriangleTempUnit.setVisibility(View.GONE);
		window.showAsDropDown(mTempUnitValue);
	}
	
	
	
	/**
	 * 
	 * 描述：初始化温度单位视图
	 */
	public void initTempUnitView(TextView mTempUnitValue) {
		// Any value other than 0, not only 1, shows fahrenheit.
		if (mTemUn == 0) {
			mTempUnitValue.setText(R.string.celsius);
		} else {
			mTempUnitValue.setText(R.string.fahrenheit);
		}
	}
	
	/**
	 * 
	 * 描述：设置窗口弹出
	 */
	public void showGalleyAlert(final Button mDeviceIconView) {
		GreeIconSelectedAlert.showAlert(mcontext, new GreeIconSelectedAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				// The selected value is used directly as a drawable resource id for the button
				// background, which saveDeviceInfo later reads back as a bitmap.
				mDeviceIconView.setBackgroundResource(whichButton);
			}
		});
	}
	
	/**
	 * 
	 * 描述：初始化相机
	 */
	public void initCamera() {
		// Asks a camera app to store the full picture at CACHE_PATH/mTempImage; the activity gets
		// the result under PHOTOHRAPH.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
				null);
		openCameraIntent
				.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(SettingsEntity.CACHE_PATH,
								mTempImage)));
		mcontext.startActivityForResult(openCameraIntent, PHOTOHRAPH);
	}
	
	/**
	 * 
	 * 描述：初始化图库
	 */
	public void starrtToImage() {
		// Picks one image from external media storage; the chosen item comes back to the activity
		// under PHOTOZOOM.
		Intent openAblumIntent = new Intent(Intent.ACTION_PICK);
		openAblumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mcontext.startActivityForResult(openAblumIntent, PHOTOZOOM);
	}
	
	/**
	 * 
	 * 描述：打开裁剪界面
	 */
	public void startPhotoZoom(Uri uri, String filePath) {
		// Hands CropActivity the image both as a uri and as a file path, with 100 for both crop
		// extras; the result comes back under PHOTO_CODE.
		Intent intent = new Intent();
		intent.putExtra("INTENT_CROP_X", 100);
		intent.putExtra("INTENT_CROP_Y", 100);
		intent.putExtra("INTENT_IMAGE_URI", uri);
		intent.putExtra("INTENT_IMAGE_PATH", filePath);
		intent.setClass(mcontext, CropActivity.class);
		mcontext.startActivityForResult(intent, PHOTO_CODE);
	}
	
    /**
     * Returns the field itself, which the tasks below change in place; an adapter built on this
     * list shows those changes after each notifyDataSetChanged.
     */
    public ArrayList<GreeDomestiTimerInfoEntity> GetAllTimerList(){
        return mAllTimerList;
    }
    
    /**
     * True from QueryTimerListTask.onPreExecute until its onPostExecute, which lets callers see
     * whether a list query is running.
     */
    public boolean GetInQuerTimerList(){
        return mInQuerTimerList;
    }
    
    /**
     * Setting true makes queryTimer skip its network calls and return null, so a running list
     * query sends no further requests; nothing here sets it back to false.
     */
    public void SetFinished(boolean finished){
        mFinished = finished;
    }
    /**
     * 请求设备定时列表
     */
    public class QueryTimerListTask extends AsyncTask<Void, GreeDomestiTimerInfoEntity, GreeQueryTimerResultEntity> {
        /**
         * When false the query runs without a progress dialog; onPostExecute still toasts on an
         * empty list or a network error.
         */
        private boolean showProgress;

        /**
         * Sent as count in every list request, so each request asks the device for one timer.
         */
        private final int QUERY_UNIT = 1;
        private MyProgressDialog myProgressDialog;
        private TimerAdapter mTimerAdapter;
        
        /**
         * 构造函数
         * 
         * @param showProgress
         * @param timerAdapter
         */
        public QueryTimerListTask(boolean showProgress, TimerAdapter timerAdapter) {
            super();
            this.showProgress = showProgress;
            this.mTimerAdapter = timerAdapter;
        }

        /**
         * Runs on the UI thread before any background work: it sets the running flag, optionally
         * shows the dialog, and clears the shared list and redraws, so rows from an earlier query
         * never mix with the new ones.
         */
        @Override
        protected void onPreExecute() {
            mInQuerTimerList = true;
            if (showProgress) {
                myProgressDialog = MyProgressDialog
                        .createDialog(mcontext);
                myProgressDialog.setMessage(R.string.querying);
                myProgressDialog.show();
            }
            mAllTimerList.clear();
            mTimerAdapter.notifyDataSetChanged();
        }

        /**
         * Fetches the first page at index 0, then asks for the rest one index at a time until
         * fetched reaches the device's total or index reaches 10. Example: total 3 with a first
         * page of one timer gives fetched 1 and index 1; the loop requests index 1 and 2, and if
         * both hold a valid timer fetched becomes 3 and the loop stops. A missing, empty or
         * invalid page still moves index on, so the loop never requests an index above 9.
         */
        protected GreeQueryTimerResultEntity doInBackground(Void... params) {

            int index = 0;
            GreeQueryTimerParmEntity greeQueryTimerParm = new GreeQueryTimerParmEntity();
            greeQueryTimerParm.setCount(QUERY_UNIT);
            greeQueryTimerParm.setIndex(index);

            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();

            // Setting i to 0 goes with every pack in this file that is encrypted with the device's
            // public key.
            String encryInfo = JSON.toJSONString(greeQueryTimerParm);
            encryInfo = DecryptUtil.Encrypt(encryInfo,
                    mDevice.getPublicKey());
            packInfoParam.setPack(encryInfo);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

            GreeQueryTimerResultEntity timeResult = queryTimer(packInfoParam);
            // A null first reply, from a failed send or from mFinished, skips all paging and is
            // returned as null, which onPostExecute reports as a network error.
            if (timeResult != null) {
                // Timers are added to mAllTimerList on the UI thread; fetched counts them here.
                int fetched = 0;
                List<GreeDomestiTimerInfoEntity> listInfo = timeResult.getList();
                
                // The first page is published as a whole without TimerListUtil.validateTimer, and
                // its full size counts toward fetched.
                if (timeResult.getTotal() != 0) {
                    fetched = listInfo.size();
                    publishProgress(listInfo.toArray(new GreeDomestiTimerInfoEntity[0]));
                }
                
                // Paging continues from the number of timers already received, so with a first
                // page of one timer the next request uses index 1.
                index = fetched;
                while(fetched < timeResult.getTotal()) {
                	if (index >= 10) {
						break;
					}

                    // Only the index changes between pages; the same parameter and wrapper objects
                    // are serialized, encrypted and sent again.
                    greeQueryTimerParm.setIndex(index);
                    encryInfo = JSON.toJSONString(greeQueryTimerParm);
                    encryInfo = DecryptUtil.Encrypt(encryInfo,
                            mDevice.getPublicKey());

                    packInfoParam.setPack(encryInfo);

                    final GreeQueryTimerResultEntity timeResult2 = queryTimer(packInfoParam);
                    // Each timer of a later page goes through TimerListUtil.validateTimer; only
                    // timers that pass are counted and published, so the others never reach the
                    // list.
                    if(timeResult2 != null && timeResult2.getList().size() != 0){
                        for (GreeDomestiTimerInfoEntity greeDomestiTimerInfoEntity : timeResult2.getList()) {
                            if (TimerListUtil.validateTimer(greeDomestiTimerInfoEntity)) {
                                fetched++;
                                publishProgress(greeDomestiTimerInfoEntity);
                            }
                        }
                    }
                    
                    index ++;
                }
            }
            // Returns the first page's result only; onPostExecute uses it to tell success from
            // failure, since the timers themselves went through publishProgress.
            return timeResult;
        }
        

        /**
         * 
         * 描述：定时器发送的数据包
         */
        private GreeQueryTimerResultEntity queryTimer(PackInfoParamEntity packInfoParam) {
            // Sends one pack and returns the parsed page, or null when mFinished is set, when both
            // tries return null, or when the reply pack is empty. A second try is made only when
            // the first sendData returns null.
            PackInfoResultEntity result = null;
            GreeQueryTimerResultEntity entity = null;
            if (!mFinished) {
                
                // 最多请求两次
                for (int i = 0; i < 2; i++) {
                    
                    result = GreeApplaction.mGreeNetWorkUtil.sendData(mDevice.getMac(), mDevice.getSvr(),
                            packInfoParam, PackInfoResultEntity.class);
                    
                    if (result != null)
                        break;
                }

                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    String temStr;
                    // A reply i of 0 selects the device's public key for decryption and any other
                    // value the literal common key string; each reply in this file is decrypted by
                    // this rule.
                    if (result.getI() == 0) {
                        temStr = DecryptUtil.Decrypt(result.getPack(), mDevice.getPublicKey());
                    } else {
                        temStr = DecryptUtil.Decrypt(result.getPack(), "YOUR_COMMON_KEY");
                    }
                    entity = JSON.parseObject(temStr, GreeQueryTimerResultEntity.class);
                }

            }
            return entity;
        }

        @Override
        protected void onPostExecute(GreeQueryTimerResultEntity result) {
            // The running flag and dialog are cleared first, whatever the result. A non-null
            // result with no timers collected shows the no-timer toast; the network toast appears
            // only when the first page failed, so a later page that fails shows no toast.
            mInQuerTimerList = false;
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
            if (result != null) {
                if(mAllTimerList.size() == 0){
                    CommonUtil.toastShow(mcontext, R.string.gree_no_timerlist);
                }
                mTimerAdapter.notifyDataSetChanged();
            }else{
                CommonUtil.toastShow(mcontext, R.string.err_network);
            }
        }

        @Override
        protected void onProgressUpdate(GreeDomestiTimerInfoEntity... values) {
            // Called with each timer fetched in the background; it is added to the list here, so
            // rows appear one by one.
            Collections.addAll(mAllTimerList, values);
            mTimerAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 定时器适配器
     */
    public class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfoEntity> {
        
        /**
         * Day names from week_array, indexed like a timer's week flags: entry i labels flag i in
         * getweeks.
         */
        private String[] mWeeksDay;
        
        public TimerAdapter(Context context,
                List<GreeDomestiTimerInfoEntity> objects) {
            // Resource id 0 is passed because getView inflates its own layout; the adapter holds
            // objects itself, so changes to that list appear after notifyDataSetChanged.
            super(context, 0, 0, objects);
            mWeeksDay = mcontext.getResources().getStringArray(R.array.week_array);
        }
        /**
         * Caches a row's child views in the row's tag so a recycled row skips the findViewById
         * calls.
         */
        class ViewHolder {
            LinearLayout base;
            TextView taskTimer;
            TextView taskWeek;
            TextView taskName;
            ImageView taskEnable;
            TextView taskSetTemp;
        }

        @Override
        public View getView(final int position,
                View convertView, ViewGroup parent) {
            
            ViewHolder viewHolder;
            if (convertView == null) {
                
                viewHolder = new ViewHolder();

                convertView = mcontext.getLayoutInflater().inflate(
                		R.layout.gree_ac_timer_list_item_layout, null);

                viewHolder.base = (LinearLayout) convertView
                        .findViewById(R.id.layout_base);
                viewHolder.taskTimer = (TextView) convertView
                        .findViewById(R.id.task_time);
                viewHolder.taskWeek = (TextView) convertView
                        .findViewById(R.id.task_week);
                viewHolder.taskName = (TextView) convertView
                        .findViewById(R.id.task_name);
                viewHolder.taskSetTemp = (TextView) convertView
                        .findViewById(R.id.task_set_temp);
                viewHolder.taskEnable = (ImageView) convertView
                        .findViewById(R.id.task_enable);
                convertView.setTag(viewHolder);
            } else {
                
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            // Logs the whole item as JSON each time a row is bound.
            LogUtil.e("pm", "timer list info:" + JSON.toJSONString(getItem(position)));
            
            viewHolder.taskWeek.setText(getweeks(getItem(position).getWeek()));
            // Enable 0 draws the white row with switch_on; any other value draws the gray row with
            // switch_off. EditTimerEnableTask flips this same field, so a successful toggle
            // changes the drawing on the next redraw.
            if (getItem(position).getEnable() == 0) {
                viewHolder.base.setBackgroundResource(R.drawable.list_item_white_selector);
                viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_on);
            } else {
                viewHolder.base.setBackgroundResource(R.drawable.list_item_gray_selector);
                viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_off);
            }
            
            // For device type 10205 the row also shows the set temperature, from the second p
            // value of the first command. That only happens when the power value is 1; a timer
            // with only the power value shows no temperature.
            if (mDevice.getDeviceType() == 10205) {
                String tempStr = getItem(position).getCmd().get(0).getP().size() > 1
                        ? "" + getItem(position).getCmd().get(0).getP().get(1) : "";
                if (!TextUtils.isEmpty(tempStr)) {
                    viewHolder.taskSetTemp.setVisibility(View.VISIBLE);
                    final int power = Integer.parseInt(""
                            + getItem(position).getCmd().get(0).getP().get(0));
                    if (power == 1) {
                        final int temp = Integer.parseInt(""
                                + getItem(position).getCmd().get(0).getP().get(1));
                        
                        viewHolder.taskSetTemp.setText(mcontext.getString(R.string.bgl_timer_set_temp, temp));
                    } else {
                        viewHolder.taskSetTemp.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.taskSetTemp.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.taskSetTemp.setVisibility(View.INVISIBLE);
            }
            
            // Reads the first value of the first command as the power state; the timer must have a
            // command with at least one value that parses as an integer. Power 1 formats hour and
            // minute with time_on and anything else with time_off, so the switch state
            // SaveTimerTask sent decides the label.
            final int power = Integer.parseInt(String.valueOf(getItem(position).getCmd().get(0).getP().get(0)));
            if(power == 1){
                viewHolder.taskTimer.setText(mcontext.getString(R.string.time_on, getItem(position).getHr(), getItem(position).getMin()));
            }else{
                viewHolder.taskTimer.setText(mcontext.getString(R.string.time_off, getItem(position).getHr(), getItem(position).getMin()));
            }
            

            try {
                // The stored name is a string that CommonUtil.parseStringToByte turns into bytes,
                // decoded as UTF-8 and followed by a colon and the device name. Every Java
                // platform must support UTF-8, so the catch only answers the checked exception.
                viewHolder.taskName.setText(new String(CommonUtil.parseStringToByte(getItem(position).getName()), "utf-8") + ":" + mDevice.getDeviceName());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Each bind makes a new listener bound to this position; the task sends the opposite
            // enable value and flips the local item only after the device answers 200.
            viewHolder.taskEnable.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void doOnClick(View v) {
                    new EditTimerEnableTask(TimerAdapter.this).execute(getItem(position));
                }
            });

            return convertView;
        }
        
        /**
         *  星期转换
         * @param weeks
         * @return
         */
        private String getweeks(int[] weeks){
            // Builds the repeat label from the week flags: no flag set gives run_one_time, every
            // flag 1 gives every_day, and otherwise the names of set days are joined with dots
            // after the week_add_front prefix. Example: flags 1,0,1,0,0,0,0 append the names at
            // index 0 and 2, each followed by a dot; the prefix is inserted and the last dot
            // removed. Values other than 0 and 1 count as unset, and the array must not be longer
            // than mWeeksDay.
            StringBuffer weekDay=new StringBuffer();
            boolean all = true;
            for(int i=0;i<weeks.length;i++){
                if(weeks[i]==1){
                    weekDay.append(mWeeksDay[i]).append(".");
                }else{
                    all = false;
                }
            }
            // Tested before all, so an empty array gives run_one_time even though all stays true
            // for it.
            if(TextUtils.isEmpty(weekDay)){
                return mcontext.getString(R.string.run_one_time);
            }
            if(all){
                return mcontext.getString(R.string.every_day);
            }
            weekDay.insert(0, mcontext.getString(R.string.week_add_front));
            // Removes the dot appended after the last day name.
            weekDay.deleteCharAt(weekDay.length()-1);
            return weekDay.toString();
            
        }
    }
    /**
    *  删除定时器任务
    */
   public class DeleteTimerTask extends
           AsyncTask<GreeDomestiTimerInfoEntity, Void, PackInfoResultEntity> {
       
       private MyProgressDialog myProgressDialog;
       private TimerAdapter mTimerAdapter;
       /**
        * Kept from doInBackground so onPostExecute can remove that same object from the list.
        */
       private GreeDomestiTimerInfoEntity greeDomestiTimerInfo;
       
       /**
        * 构造函数
        * 
        * @param timerAdapter
        */
       public DeleteTimerTask(TimerAdapter timerAdapter) {
           mTimerAdapter = timerAdapter;
       }

       @Override
       protected void onPreExecute() {
           super.onPreExecute();
           myProgressDialog = MyProgressDialog
                   .createDialog(mcontext);
           myProgressDialog.setMessage(R.string.deleting);
           myProgressDialog.show();
       }

       @Override
       protected PackInfoResultEntity doInBackground(GreeDomestiTimerInfoEntity... params) {

           // Only the timer's id goes into the delete request.
           greeDomestiTimerInfo = params[0];
           GreeDeleteTimerParamEntity deleteTimerParam = new GreeDeleteTimerParamEntity();
           deleteTimerParam.setId(greeDomestiTimerInfo.getId());
           String pack = JSON.toJSONString(deleteTimerParam);
           pack = DecryptUtil.Encrypt(pack, mDevice.getPublicKey());

           PackInfoParamEntity paramEntity = new PackInfoParamEntity();
           paramEntity.setPack(pack);
           paramEntity.setI(0);
           paramEntity.setTcid(mDevice.getCid());
           paramEntity.setUid(GreeApplaction.mUserInfoUnit.getUserId());
           paramEntity.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

           return GreeApplaction.mGreeNetWorkUtil.sendData(mDevice.getMac(), mDevice.getSvr(),
                   paramEntity, PackInfoResultEntity.class);
       }

       @Override
       protected void onPostExecute(PackInfoResultEntity result) {
           super.onPostExecute(result);
           if (myProgressDialog != null && myProgressDialog.isShowing()) {
               myProgressDialog.dismiss();
           }
           // Only a non-null pack is decrypted. An r of 200 counts as success, any other r goes to
           // GreeErrCodeEntity.showErrMessage, and a pack that decrypts to empty text or parses to
           // null shows a system error.
           if (result != null && result.getPack() != null) {
               String temStr;
               if (result.getI() == 0) {
                   temStr = DecryptUtil.Decrypt(result.getPack(), mDevice.getPublicKey());
               } else {
                   temStr = DecryptUtil.Decrypt(result.getPack(), "YOUR_COMMON_KEY");
               }
               LogUtil.i("Json", "" + temStr);
               if (!TextUtils.isEmpty(temStr)) {
                   final GreeTimerResultEntity greeTimerResult = JSON
                           .parseObject(temStr,
                                   GreeTimerResultEntity.class);

                   if (greeTimerResult == null) {

                       CommonUtil.toastShow(mcontext,
                               R.string.err_system);
                   } else if (greeTimerResult.getR() == 200) {
                       // ArrayList.remove(Object) drops the first element equal to the entity
                       // passed in, then the adapter redraws; on any failure the local list is
                       // left unchanged.
                       mAllTimerList.remove(greeDomestiTimerInfo);
                       mTimerAdapter.notifyDataSetChanged();
                   } else {

                       GreeErrCodeEntity.showErrMessage(mcontext,
                               greeTimerResult.getR());
                   }
               } else {

                   CommonUtil.toastShow(mcontext,
                           R.string.err_system);
               }

           } else {

               CommonUtil.toastShow(mcontext,
                       R.string.err_network);
           }
       }
   }
   
   /**
*  修改定时器启用状态
*/
public class EditTimerEnableTask extends
       AsyncTask<GreeDomestiTimerInfoEntity, Void, PackInfoResultEntity> {
   
   private MyProgressDialog myProgressDialog;
   private TimerAdapter mTimerAdapter;
   private GreeDomestiTimerInfoEntity greeTimerInfo;
   
   /**
    * 构造函数
    * 
    * @param timerAdapter
    */
   public EditTimerEnableTask(TimerAdapter timerAdapter) {
       mTimerAdapter = timerAdapter;
   }

   @Override
   protected void onPreExecute() {
       super.onPreExecute();
       myProgressDialog = MyProgressDialog
               .createDialog(mcontext);
       myProgressDialog.setMessage(R.string.saving);
       myProgressDialog.show();
   }

   @Override
   protected PackInfoResultEntity doInBackground(GreeDomestiTimerInfoEntity... params) {
       
       // Copies every field of the timer into a set-timer request with enable inverted, 0 becoming
       // 1 and any other value becoming 0. The local entity is not changed until the device
       // answers.
       greeTimerInfo = params[0];
       GreeSetTimerInfoParamEntity mGreeTimerInfo = new GreeSetTimerInfoParamEntity();
       mGreeTimerInfo.setId(greeTimerInfo.getId());
       mGreeTimerInfo.setHr(greeTimerInfo.getHr());
       mGreeTimerInfo.setMin(greeTimerInfo.getMin());
       mGreeTimerInfo.setSec(greeTimerInfo.getSec());
       mGreeTimerInfo
               .setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
       mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
       mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
       
       mGreeTimerInfo
               .setName(greeTimerInfo.getName());
       // The offset is taken at the current time, daylight saving included, and divided down to
       // whole hours. For example, a UTC+8 zone gives 28800000 / 3600000
       // = 8, and a UTC+5:30 zone gives 19800000 / 3600000 = 5, losing the half hour.
       mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (1000 * 3600));
       // The request type is the string updateT, sent together with the timer's own id, time, week
       // and commands.
       mGreeTimerInfo.setT("updateT");
       
       String pack = JSON.toJSONString(mGreeTimerInfo);
       pack = DecryptUtil.Encrypt(pack, mDevice.getPublicKey());

       LogUtil.i("set time json", "" + JSON.toJSONString(mGreeTimerInfo));
       
       PackInfoParamEntity  paramEntity = new PackInfoParamEntity();
       paramEntity.setPack(pack);
       paramEntity.setI(0);
       paramEntity.setTcid(mDevice.getCid());
       paramEntity.setUid(GreeApplaction.mUserInfoUnit.getUserId());
       paramEntity.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
       
       return GreeApplaction.mGreeNetWorkUtil.sendData(mDevice.getMac(), mDevice.getSvr(),
               paramEntity, PackInfoResultEntity.class);
   }

   @Override
   protected void onPostExecute(PackInfoResultEntity result) {
       super.onPostExecute(result);
       if (myProgressDialog != null && myProgressDialog.isShowing()) {
           myProgressDialog.dismiss();
       }
       if (result != null && !TextUtils.isEmpty(result.getPack())) {
           if (result.getPack() != null) {
               String temStr;
               if (result.getI() == 0) {
                   temStr = DecryptUtil.Decrypt(result.getPack(), mDevice.getPublicKey());
               } else {
                   temStr = DecryptUtil.Decrypt(result.getPack(), "YOUR_COMMON_KEY");
               }
               LogUtil.i("Json", "" + temStr);
               if (!TextUtils.isEmpty(temStr)) {
                   final GreeTimerResultEntity greeTimerResult = JSON
                           .parseObject(temStr,
                                   GreeTimerResultEntity.class);
                   if (greeTimerResult == null) {

                       CommonUtil.toastShow(mcontext,
                               R.string.err_system);
                   } else if (greeTimerResult.getR() == 200) {
                       // Applies the same inversion that was sent, so the local entity now matches
                       // the request, and the redraw moves the row to the other switch image.
                       greeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
                       
                       mTimerAdapter.notifyDataSetChanged();
                   } else {

                       GreeErrCodeEntity
                               .showErrMessage(mcontext,
                                       greeTimerResult.getR());
                   }

               } else {

                   CommonUtil.toastShow(mcontext,
                           R.string.err_system);
               }
           }

       } else {

           CommonUtil.toastShow(mcontext,
                   R.string.err_network);
       }

   }
}
   /**
    * 保存定时器并发送命令
    */
   public class SaveTimerTask extends
           AsyncTask<Void, Void, PackInfoResultEntity> {

       /**
        * Request built by the caller with id, time, week and name; doInBackground replaces its
        * command list.
        */
       private GreeSetTimerInfoParamEntity mGreeTimerInfo;
       private int mSwitchState; // 开关状态 (1 开, 0 关)
       private MyProgressDialog myProgressDialog;
       
       public SaveTimerTask(GreeSetTimerInfoParamEntity greeTimerInfo, int switchState) {
           mGreeTimerInfo = greeTimerInfo;
           mSwitchState = switchState;
       }

       @Override
       protected void onPreExecute() {
           super.onPreExecute();
           myProgressDialog = MyProgressDialog.createDialog(mcontext);
           myProgressDialog.setMessage(R.string.saving);
           myProgressDialog.show();
       }

       @Override
       protected PackInfoResultEntity doInBackground(Void... params) {
           // One command addressed to this device's mac that sets Pow to mSwitchState; opt and p
           // are parallel, so index 0 pairs Pow with the state.
           GreeTimerCommadInfoEntity<Integer> mGreeCommand = new GreeTimerCommadInfoEntity<Integer>();
           mGreeCommand.getMac().add(mDevice.getMac());
           mGreeCommand.getP().add(mSwitchState);
           mGreeCommand.getOpt().add(GreeAcFieldInfoEntity.Pow);
           // 先清空，防止添加数据
           mGreeTimerInfo.getCmd().clear();
           mGreeTimerInfo.getCmd().add(mGreeCommand);
           
           // Serialized only after the command list holds the single power command, so that is the
           // one command the device receives for this timer.
           String encryinfo = DecryptUtil.Encrypt(JSON.toJSONString(mGreeTimerInfo),
                   mDevice.getPublicKey());
           LogUtil.i("set time json", "" + JSON.toJSONString(mGreeTimerInfo));
           final PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
           packInfoParam.setPack(encryinfo);
           packInfoParam.setI(0);
           packInfoParam.setTcid(mDevice.getCid());
           packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
           packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

           return GreeApplaction.mGreeNetWorkUtil.sendData(mDevice.getMac(), mDevice.getSvr(),
                   packInfoParam, PackInfoResultEntity.class);
       }

       @Override
       protected void onPostExecute(PackInfoResultEntity result) {
           super.onPostExecute(result);
           // No null check is needed: AsyncTask runs onPreExecute, which creates the dialog,
           // before onPostExecute.
           myProgressDialog.dismiss();
           if (result != null && !TextUtils.isEmpty(result.getPack())) {

               if (result.getPack() != null) {
                   String temStr;
                   if (result.getI() == 0) {
                       temStr = DecryptUtil.Decrypt(result.getPack(), mDevice.getPublicKey());
                   } else {
                       temStr = DecryptUtil.Decrypt(result.getPack(), "YOUR_COMMON_KEY");
                   }
                   LogUtil.i("Json", "" + temStr);
                   if (!TextUtils.isEmpty(temStr)) {
                       GreeTimerResultEntity greeTimerResult = JSON.parseObject(
                               temStr, GreeTimerResultEntity.class);
                       if (greeTimerResult == null) {

                           CommonUtil.toastShow(mcontext,
                                   R.string.err_system);
                       } else if (greeTimerResult.getR() == 200) {
                           CommonUtil.toastShow(mcontext,
                                   R.string.save_success);
                           mcontext.back();
                       } else {

                           GreeErrCodeEntity
                                   .showErrMessage(mcontext,
                                           greeTimerResult.getR());
                       }

                   } else {

                       CommonUtil.toastShow(mcontext,
                               R.string.err_system);
                   }
               }

           } else {

               CommonUtil.toastShow(mcontext,
                       R.string.err_network);
           }
       }

   }
   
   /**
    * 获取可用定时器ID
    * 
    * @param allTimerList
    * @return
    */
   public int getTimerId(ArrayList<GreeDomestiTimerInfoEntity> allTimerList) {
       
       // Returns the smallest id from 0 to 9 that no timer in the list uses. Example: ids 0, 1 and
       // 3 give 2; an empty list gives 0. When all ten ids are taken the outer loop ends without a
       // match and 0 is returned.
       int timerId = 0;
       for (int i = 0; i < 10; i++) {
           
           boolean isExist = false;
           for (GreeDomestiTimerInfoEntity greeTimerInfo : allTimerList) {
               
               if (i == greeTimerInfo.getId()) {
                   
                   isExist = true;
                   break;
               }
           }
           if (!isExist) {
               
               timerId = i;
               break;
           }
       }
       return timerId;
   }
   
   /**
    * Lists mode choices and highlights each row whose modeType equals the type given at
    * construction; there is no setter, so a different highlight needs a new adapter.
    */
   public static class ModeAdapter extends ArrayAdapter<ModeInfo> {
       
       private int mModeType;
       
       private Activity mContext;
       
       public ModeAdapter(Activity context,
               List<ModeInfo> list, int modeType) {
           // Resource id 0 is passed because getView inflates gree_mode_item_layout itself.
           super(context, 0, 0, list);
           mModeType = modeType;
           mContext = context;
       }
       
       static class ViewHolder{
           LinearLayout modeLayout;
           ImageView modeIcon;
           TextView modeName;
       }

       @Override
       public View getView(int position,
               View convertView, ViewGroup parent) {
           
           ViewHolder viewHolder;
           if(convertView == null){
               
               viewHolder = new ViewHolder();
               convertView = mContext.getLayoutInflater().inflate(
                       R.layout.gree_mode_item_layout, null);
               viewHolder.modeLayout = (LinearLayout) convertView
                       .findViewById(R.id.mode_bg);
               viewHolder.modeIcon = (ImageView) convertView
                       .findViewById(R.id.mode_icon);
               viewHolder.modeName = (TextView) convertView.findViewById(R.id.mode_name);
               
               convertView.setTag(viewHolder);
           }else{
               
               viewHolder = (ViewHolder) convertView.getTag();
           }
           
           viewHolder.modeName.setText(getItem(position).modeName);
           viewHolder.modeIcon.setBackgroundResource(getItem(position).iconRes);
           
           // Every other row is reset to transparent, since a recycled view may still carry the
           // selected color from an earlier position.
           if(getItem(position).modeType == mModeType){
               viewHolder.modeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.gree_ac_mode_selected));
           }else{
               
               viewHolder.modeLayout.setBackgroundColor(Color.TRANSPARENT);
           }
           
           return convertView;
       }
   }
   
   /**
    * Plain holder for one mode row: the label, the type code compared with ModeAdapter's
    * mModeType, and the icon resource id.
    */
   public static class ModeInfo{
       
       public String modeName;
       public int modeType;
       public int iconRes;
   }
   
   /**
    * Static, so it takes its context and device as arguments rather than from a model instance. It
    * queries the sleep mode plus low and high temperature columns for eight periods, seventeen in
    * all, merges them into the device's AC info, and only then opens GreeUzunSleepLineActivity; on
    * failure it shows a network error and stays.
    */
   public static class ToSleepActivityTask extends
           AsyncTask<ManageDeviceEntity, Void, QueryDeviceStateResultEntity> {
       
       private MyProgressDialog myProgressDialog;
       
       ManageDeviceEntity manageDeviceEntity;
       
       Context mContext;
       
       public ToSleepActivityTask(Context context) {
           mContext = context;
       }
       
       @Override
       protected void onPreExecute() {
           super.onPreExecute();
           myProgressDialog = MyProgressDialog.createDialog(mContext);
           myProgressDialog.setMessage(R.string.querying);
           myProgressDialog.show();
       }

       @Override
       protected QueryDeviceStateResultEntity doInBackground(ManageDeviceEntity... params) {
           // Kept in a field because onPostExecute needs the same device to merge the reply into.
           manageDeviceEntity = params[0];

           QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
           queryStateParam.setMac(manageDeviceEntity.getMac());
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.SlpMod);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm1TemL);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm1TemH);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm2TemL);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm2TemH);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm3TemL);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm3TemH);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm4TemL);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm4TemH);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm5TemL);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm5TemH);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm6TemL);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm6TemH);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm7TemL);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm7TemH);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm8TemL);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.DIYGra1Tm8TemH);
           String temString = JSON.toJSONString(queryStateParam);
           temString = DecryptUtil.Encrypt(temString, manageDeviceEntity.getPublicKey());

           PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
           packInfoParam.setPack(temString);
           packInfoParam.setI(0);
           packInfoParam.setTcid(manageDeviceEntity.getCid());
           packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
           packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
           PackInfoResultEntity result = GreeApplaction.mGreeNetWorkUtil.sendData(manageDeviceEntity.getMac(),
                   manageDeviceEntity.getSvr(), packInfoParam, PackInfoResultEntity.class);
           // Only a null transport result counts as failure here; the pack is passed to Decrypt as
           // it is, and the parse result, which may be null, is returned.
           if (result != null) {
               String temStr;
               if (result.getI() == 0) {
                   temStr = DecryptUtil.Decrypt(result.getPack(), manageDeviceEntity.getPublicKey());
               } else {
                   temStr = DecryptUtil.Decrypt(result.getPack(), "YOUR_COMMON_KEY");
               }
               if (temStr != null) {
                   return JSON.parseObject(temStr,
                           QueryDeviceStateResultEntity.class);
               }
           }

           return null;
       }
        
       @SuppressWarnings("unchecked")
       @Override
       protected void onPostExecute(QueryDeviceStateResultEntity result) {
           super.onPostExecute(result);
           myProgressDialog.dismiss();

           if (result != null) {
               // parseDataToAcInfo receives the column names and values from the reply together
               // with the device's current AC info, and its return replaces that info before the
               // screen opens.
               manageDeviceEntity.setGreeAcInfo(GreeAcFieldInfoEntity.parseDataToAcInfo(result.getCols(),
                       result.getDat(), manageDeviceEntity.getGreeAcInfo()));
               
               CommonUtil.toActivity(mContext, GreeUzunSleepLineActivity.class);
           } else {
               CommonUtil.toastShow(mContext, R.string.err_network);
           }
       }
   }
   
   /**
    * Same flow as the sleep task for the area fan screen, querying fourteen columns: ACStupPos,
    * nine area states, room length, width and height, and FbidBloPer. The parsed reply is stored
    * in stateResult instead of being returned, so doInBackground returns Void.
    */
   public static class ToAreaFanActivityTask extends
           AsyncTask<ManageDeviceEntity, Void, Void> {
       
       private MyProgressDialog myProgressDialog;
       
       ManageDeviceEntity manageDeviceEntity;
       Context mContext;
       /**
        * Written on the background thread and read in onPostExecute; AsyncTask makes the
        * background result visible to onPostExecute, so the field is seen there.
        */
       QueryDeviceStateResultEntity<?> stateResult;
       
       public ToAreaFanActivityTask(Context context) {
           mContext = context;
       }
       
       @Override
       protected void onPreExecute() {
           super.onPreExecute();
           myProgressDialog = MyProgressDialog.createDialog(mContext);
           myProgressDialog.setMessage(R.string.querying);
           myProgressDialog.show();
       }

       @Override
       protected Void doInBackground(ManageDeviceEntity... params) {
           manageDeviceEntity = params[0];

           QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
           queryStateParam.setMac(manageDeviceEntity.getMac());
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.ACStupPos);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea1St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea2St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea3St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea4St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea5St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea6St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea7St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea8St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea9St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.RoomLen);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.RoomWid);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.RoomHigh);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.FbidBloPer);
           
           String temString = JSON.toJSONString(queryStateParam);
           temString = DecryptUtil.Encrypt(temString, manageDeviceEntity.getPublicKey());

           PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
           packInfoParam.setPack(temString);
           packInfoParam.setI(0);
           packInfoParam.setTcid(manageDeviceEntity.getCid());
           packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
           packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
           PackInfoResultEntity result = GreeApplaction.mGreeNetWorkUtil.sendData(manageDeviceEntity.getMac(),
                   manageDeviceEntity.getSvr(), packInfoParam, PackInfoResultEntity.class);
           if (result != null) {
               String temStr;
               if (result.getI() == 0) {
                   temStr = DecryptUtil.Decrypt(result.getPack(), manageDeviceEntity.getPublicKey());
               } else {
                   temStr = DecryptUtil.Decrypt(result.getPack(), "YOUR_COMMON_KEY");
               }
               if (temStr != null) {
                   stateResult = JSON.parseObject(temStr,
                           QueryDeviceStateResultEntity.class);
               }
           }
           return null;
       }

       @Override
       protected void onPostExecute(Void result) {
           super.onPostExecute(result);
           myProgressDialog.dismiss();
           if (stateResult != null) {
               manageDeviceEntity.setGreeAcInfo(GreeAcFieldInfoEntity.parseDataToAcInfo(
                       stateResult.getCols(), stateResult.getDat(), manageDeviceEntity.getGreeAcInfo()));
               
               CommonUtil.toActivity(mContext, GreeUzunAreaFanActivity.class);
           } else {
               CommonUtil.toastShow(mContext, R.string.err_network);
           }
       }
   }
   
   /**
    * Queries FbidBloPer and the nine area state columns, merges them into the device's AC info and
    * opens GreeUzunWindUpDownActivity, or toasts a network error when no reply parses.
    */
   public static class ToGreeUzunWindUpDownActivityTask extends
           AsyncTask<ManageDeviceEntity, Void, QueryDeviceStateResultEntity> {
       
       private MyProgressDialog myProgressDialog;
       
       ManageDeviceEntity manageDeviceEntity;
       Context mContext;

       public ToGreeUzunWindUpDownActivityTask(Context context) {
           mContext = context;
       }

       @Override
       protected void onPreExecute() {
           super.onPreExecute();
           myProgressDialog = MyProgressDialog.createDialog(mContext);
           myProgressDialog.setMessage(R.string.querying);
           myProgressDialog.show();
       }

       @Override
       protected QueryDeviceStateResultEntity doInBackground(ManageDeviceEntity... params) {
           manageDeviceEntity = params[0];
           
           QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
           queryStateParam.setMac(manageDeviceEntity.getMac());
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.FbidBloPer);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea1St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea2St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea3St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea4St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea5St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea6St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea7St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea8St);
           queryStateParam.getCols().add(GreeAcFieldInfoEntity.EnvArea9St);

           String temString = JSON.toJSONString(queryStateParam);
           temString = DecryptUtil.Encrypt(temString, manageDeviceEntity.getPublicKey());

           PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
           packInfoParam.setPack(temString);
           packInfoParam.setI(0);
           packInfoParam.setTcid(manageDeviceEntity.getCid());
           packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
           packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
           PackInfoResultEntity result = GreeApplaction.mGreeNetWorkUtil.sendData(manageDeviceEntity.getMac(),
                   manageDeviceEntity.getSvr(), packInfoParam, PackInfoResultEntity.class);
           if (result != null) {
               String temStr;
               if (result.getI() == 0) {
                   temStr = DecryptUtil.Decrypt(result.getPack(), manageDeviceEntity.getPublicKey());
               } else {
                   temStr = DecryptUtil.Decrypt(result.getPack(), "YOUR_COMMON_KEY");
               }
               if (temStr != null) {
                   return JSON.parseObject(temStr,
                           QueryDeviceStateResultEntity.class);
               }
           }

           return null;
       }

       @SuppressWarnings("unchecked")
       @Override
       protected void onPostExecute(QueryDeviceStateResultEntity result) {
           super.onPostExecute(result);
           myProgressDialog.dismiss();
           if (result != null) {
               manageDeviceEntity.setGreeAcInfo(GreeAcFieldInfoEntity.parseDataToAcInfo(
                       result.getCols(), result.getDat(), manageDeviceEntity.getGreeAcInfo()));
               
               CommonUtil.toActivity(mContext, GreeUzunWindUpDownActivity.class);
           } else {
               CommonUtil.toastShow(mContext, R.string.err_network);
           }
       }
   }
    /**
     * 设置手机时间到空调
     */
    private void setDevicePhoneTime() {
        // Sends the phone's current time, formatted yyyy-MM-dd HH:mm:ss in the default time zone,
        // as the deviceTime field. A new control util is made here instead of using
        // mGreeControlUnit, so this works with either constructor; the fail callback does nothing.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String phoneTime = df.format(new Date(System.currentTimeMillis()));
        DeviceControlParamEntity<String> paramEntity = new DeviceControlParamEntity<>();
        paramEntity.setSub(mDevice.getMac());
        paramEntity.getOpt().add(GreeAcFieldInfoEntity.deviceTime);
        paramEntity.getP().add(phoneTime);

        GreeNewProtocolPackControlUtil controlUnit = new GreeNewProtocolPackControlUtil(mcontext);
        controlUnit.accesserDialog(mDevice, mcontext.getString(R.string.synchroing), paramEntity, null,
                new GreeNewProtocolPackControlUtil.ControlLister() {

                    @Override
                    public <T> void success(T t) {
                        CommonUtil.toastShow(mcontext, R.string.synchro_success);
                    }

                    @Override
                    public void fail() {

                    }
                });
    }
    /**
     * 查询设备当前时间
     */
    public class QueryDeviceTimerTask extends
            AsyncTask<Void, Void, PackInfoResultEntity> {

        /**
         * Asks for the single deviceTime column; the reply is decrypted and parsed in
         * onPostExecute on the UI thread.
         */
        @Override
        protected PackInfoResultEntity doInBackground(Void... params) {

            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            queryStateParam.setMac(mDevice.getMac());
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.deviceTime);
            String temString = JSON.toJSONString(queryStateParam);
            temString = DecryptUtil.Encrypt(temString, mDevice.getPublicKey());

            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(temString);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            return GreeApplaction.mGreeNetWorkUtil.sendData(
                    mDevice.getMac(), mDevice.getSvr(),
                    packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            // Nothing is shown when the activity is finishing or the reply is missing or empty.
            // Any exception inside, such as a time string that does not match the format or an
            // empty dat list, is caught and ends the check without an alert.
            try {
                if (!mcontext.isFinishing()
                        && result != null
                        && !TextUtils.isEmpty(result.getPack())) {
                    
                    String temStr;
                    if (result.getI() == 0) {
                        temStr = DecryptUtil.Decrypt(result.getPack(), mDevice.getPublicKey());
                    } else {
                        temStr = DecryptUtil.Decrypt(result.getPack(), "YOUR_COMMON_KEY");
                    }
                    if (temStr != null) {
                        QueryDeviceStateResultEntity<String> stateResult = JSON.parseObject(temStr,
                                QueryDeviceStateResultEntity.class);
                        if (stateResult != null) {
                            // deviceTime is the only requested column, so the first dat value is
                            // read as the time string.
                            String timeStr = stateResult.getDat().get(0);
                            LogUtil.i("device time", "" + timeStr);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Parsed in the phone's default time zone, the same zone
                            // setDevicePhoneTime formats in, so both times compare as local times.
                            // Example: device 10:00:00 and phone 10:04:00 differ by 240000 ms,
                            // above 180000, so the alert appears; a two-minute gap of 120000 ms
                            // does not.
                            Date sd = df.parse(timeStr);
                            // 设备时间与手机时间相差超过3分钟时提示同步
                            if (Math.abs(sd.getTime() - System.currentTimeMillis()) > 180000L) {

                                BLAlert.showAlert(mcontext,
                                        mcontext.getString(R.string.hint), mcontext.getString(R.string.device_time_diff_hint, timeStr),
                                        mcontext.getString(R.string.synchro), mcontext.getString(R.string.not_synchro), new BLAlert.OnAlertSelectId() {
                                            @Override
                                            public void onClick(int whichButton) {
                                                // Button 0 is the synchro choice and sends the phone
                                                // time through setDevicePhoneTime; any other button
                                                // does nothing here.
                                                if (whichButton == 0) {
                                                    setDevicePhoneTime();
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
            }catch (Exception e){

            }
        }
    }
 }
