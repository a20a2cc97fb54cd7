/*
 * Shows and controls the humidifier held in the application's static mControlDevice. onCreate
 * builds the control and power helpers, binds views and installs listeners. onResume redraws from
 * the cached state and starts a background thread that polls power, mist level, light and estate
 * every 5 seconds, merges each reply into the cache and redraws on the UI thread; onPause stops
 * it. Each user action sends a control packet through the control utility; success updates the
 * cache and failure calls initView, which redraws from the unchanged cache. The control utility's
 * mInControl flag, set while a swipe is under way, stops the poll from overwriting the cache.
 */
package com.talveren.smarthome.activity.appliance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.manager.PowerManager;
import com.talveren.smarthome.manager.PowerManager.PowerResultListener;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil.ControlLister;
import com.talveren.smarthome.view.ProgressColorView;
import com.talveren.smarthome.view.ProgressTouchView;
import com.talveren.smarthome.view.ProgressTouchView.onGestureListeners;
import com.talveren.smarthome.view.TemTextView;

public class GreeHumidifierHomeActivity extends TitleActivity {

	private ProgressTouchView mTouch_view;

	private View close_view;
	private TemTextView mSfog;

	private ProgressColorView mProgressHumiView;
	private Button mAddButton;
	private Button mSubButton;
	private Button mLightButton;
	private ImageView iv_light_small;

	private TextView btn_release_alarm_light;// 解除报警灯
	private RelativeLayout sfog_info_layout;// 湿度面板
	private RelativeLayout close_sfog_info_layout;// 关闭的湿度面板
	private RelativeLayout dry_protect_layout;// 干燥保护面板
	private RelativeLayout noWater_protect_layout;// 缺水保护面板

	private FrameLayout layout_bg;// 背景图片
	/**
	 * Bounds for the plus and minus buttons only; the swipe clamp and setMaxProgress use the
	 * literals 1 and 8, so changing these alone leaves those limits as they are.
	 */
	private static int MAX_GEARS = 8;
	private static int MIN_GEARS = 1;

	/**
	 * Cached device state read by every handler; the poll thread replaces it after each accepted
	 * reply, and callbacks update single fields after a successful command.
	 */
	private GreeElectricalLifeDoAcInfoEntity mGreeHumidifierInfo;

	/**
	 * Volatile because start and stop write it on the UI thread while the poll loop reads it on
	 * its own thread.
	 */
	private volatile boolean mShouldRefresh;
	/**
	 * The poll loop compares this field with itself, so a thread whose reference was cleared or
	 * replaced leaves at its next check.
	 */
	private volatile RefreshGreeHumidifierInfoThread mRefreshGreeHumidifierInfoThread;

	private GreeNewProtocolPackControlUtil mGreeControlUnit;

	private ManageDeviceEntity mSubDevice;
	// 家电电源管理
	PowerManager powerManager;
	
	/**
	 * Gear last computed by a swipe or by plus and minus; onShow writes it and onControl sends it.
	 */
	private int mGears;
	
	/**
	 * Set by onShow and cleared by onControl, so a touch that never moved the gear sends no
	 * command.
	 */
	private boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_humidifier_home_layout);
		setTitle(R.string.humidifier_title);
		setBackVisible();
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
		powerManager = new PowerManager(mGreeControlUnit);
		// The cast fails with ClassCastException unless the shared device is a ManageDeviceEntity;
		// the cached info is taken from it once here.
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mSubDevice.lockInfo = false;
		mGreeHumidifierInfo = mSubDevice.getGreeElectricalLifeDoAcInfo();

		findView();
		initView();
		setListener();
		// Matches the upper clamp of 8 applied in the swipe handler.
		mProgressHumiView.setMaxProgress(8);
	}

	private void findView() {
		mSfog = (TemTextView) findViewById(R.id.Sfoggears_view);
		mProgressHumiView = (ProgressColorView) findViewById(R.id.progress_humi);
		mAddButton = (Button) findViewById(R.id.btn_pro_add);
		mSubButton = (Button) findViewById(R.id.btn_pro_subtract);
		mLightButton = (Button) findViewById(R.id.btn_light_hf);
		iv_light_small = (ImageView) findViewById(R.id.iv_light_small);
		btn_release_alarm_light = (TextView) findViewById(R.id.release_alarm_light);
		layout_bg = (FrameLayout) findViewById(R.id.f_layout);
		sfog_info_layout = (RelativeLayout) findViewById(R.id.sfog_info_layout);
		close_sfog_info_layout = (RelativeLayout) findViewById(R.id.close_sfog_info_layout);
		dry_protect_layout = (RelativeLayout) findViewById(R.id.dry_protect_layout);
		noWater_protect_layout = (RelativeLayout) findViewById(R.id.noWater_protect_layout);

		close_view = findViewById(R.id.close_hfdevice_view);
		mTouch_view = (ProgressTouchView) findViewById(R.id.touch_view);

	}

	@SuppressLint("NewApi")
	private void initView() {

		if (mGreeHumidifierInfo != null) {
			setTitle(mSubDevice.getDeviceName());
			// Estate 225 or 226 shows only the no-water panel plus the close overlay; the switch
			// label still follows pow.
			if (mGreeHumidifierInfo.getEstate() == 226
					|| mGreeHumidifierInfo.getEstate() == 225) {

				sfog_info_layout.setVisibility(View.GONE);
				close_sfog_info_layout.setVisibility(View.GONE);
				dry_protect_layout.setVisibility(View.GONE);
				noWater_protect_layout.setVisibility(View.VISIBLE);
				close_view.setVisibility(View.VISIBLE);
				mImageRightButton.setImageResource(R.drawable.btn_open);
				mImageRightWord.setText(mGreeHumidifierInfo.getPow() == 1 ? R.string.switch_off : R.string.switch_on);

			} else if (mGreeHumidifierInfo.getEstate() == 227) {

				sfog_info_layout.setVisibility(View.GONE);
				close_sfog_info_layout.setVisibility(View.GONE);
				dry_protect_layout.setVisibility(View.VISIBLE);
				noWater_protect_layout.setVisibility(View.GONE);
				close_view.setVisibility(View.VISIBLE);
				mImageRightButton.setImageResource(R.drawable.btn_open);
				mImageRightWord.setText(mGreeHumidifierInfo.getPow() == 1 ? R.string.switch_off : R.string.switch_on);

			} else {

				dry_protect_layout.setVisibility(View.GONE);
				noWater_protect_layout.setVisibility(View.GONE);

				// Background is picked by mist level: 1 to 3, 4 to 6, and anything else, including
				// 0, 7 and 8, uses the third image.
				if (mGreeHumidifierInfo.getSfog() == 1
						|| mGreeHumidifierInfo.getSfog() == 2
						|| mGreeHumidifierInfo.getSfog() == 3) {

					layout_bg.setBackground(getResources().getDrawable(
							R.drawable.jsq_bg_13));
					

				} else if (mGreeHumidifierInfo.getSfog() == 4
						|| mGreeHumidifierInfo.getSfog() == 5
						|| mGreeHumidifierInfo.getSfog() == 6) {

					layout_bg.setBackground(getResources().getDrawable(
							R.drawable.jsq_bg_46));


				} else {

					layout_bg.setBackground(getResources().getDrawable(
							R.drawable.jsq_bg_78));

				}

				if (mGreeHumidifierInfo.getPow() == 1) {
					mImageRightButton.setImageResource(R.drawable.btn_open);
					mImageRightWord.setText(R.string.switch_off);

					close_sfog_info_layout.setVisibility(View.GONE);
					sfog_info_layout.setVisibility(View.VISIBLE);
					close_view.setVisibility(View.GONE);

					if (mGreeHumidifierInfo.getLig() == 1) {
						mLightButton.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.jsq_lig_on, 0, 0);
						iv_light_small.setVisibility(View.VISIBLE);

					} else {
						mLightButton.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.jsq_lig_close, 0, 0);
						iv_light_small.setVisibility(View.INVISIBLE);

					}

					// A mist level of 0 is shown as 1; for example, sfog 0 puts 1 on both the gear
					// label and the progress bar.
					mSfog.setGearsValue(mGreeHumidifierInfo.getSfog() == 0 ? 1
							: mGreeHumidifierInfo.getSfog());
					mProgressHumiView
							.setProgress(mGreeHumidifierInfo.getSfog() == 0 ? 1
									: mGreeHumidifierInfo.getSfog());

				} else {
					// Power off hides the level panel and shows the closed panel, with the overlay
					// covering the controls.
					sfog_info_layout.setVisibility(View.GONE);
					close_sfog_info_layout.setVisibility(View.VISIBLE);
					close_view.setVisibility(View.VISIBLE);
					mImageRightButton
							.setImageResource(R.drawable.btn_close_white);
					mImageRightWord.setText(R.string.switch_on);

				}

			}
		}

	}

	private void setListener() {
		// Power button: the UI switches at once based on the current pow, then the opposite value
		// is sent. The cache flips only on success, so on failure initView redraws the old state.
		setControlButtonOnClick(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				if (mGreeHumidifierInfo != null) {
					if (mGreeHumidifierInfo.getPow() == 1) {

						noWater_protect_layout.setVisibility(View.GONE);
						dry_protect_layout.setVisibility(View.GONE);
						sfog_info_layout.setVisibility(View.GONE);
						close_sfog_info_layout.setVisibility(View.VISIBLE);
						close_view.setVisibility(View.VISIBLE);
						mImageRightButton
								.setImageResource(R.drawable.btn_close_white);
						mImageRightWord.setText(R.string.switch_on);

					} else {

						close_sfog_info_layout.setVisibility(View.GONE);
						sfog_info_layout.setVisibility(View.VISIBLE);
						close_view.setVisibility(View.GONE);
						mSfog.setGearsValue(mGreeHumidifierInfo.getSfog() == 0 ? 1
								: mGreeHumidifierInfo.getSfog());
						mProgressHumiView.setProgress(mGreeHumidifierInfo
								.getSfog() == 0 ? 1 : mGreeHumidifierInfo
								.getSfog());
						mImageRightButton.setImageResource(R.drawable.btn_open);
						mImageRightWord.setText(R.string.switch_off);

						if (mGreeHumidifierInfo.getLig() == 1) {

							mLightButton.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.jsq_lig_on, 0, 0);
							iv_light_small.setVisibility(View.VISIBLE);

						} else {

							mLightButton.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.jsq_lig_close, 0, 0);
							iv_light_small.setVisibility(View.INVISIBLE);

						}

					}

				}
				
				if (mGreeHumidifierInfo == null) {
					return;
				}
				// Target power is 0 when cached pow is 1 and 1 for any other value.
				powerManager.controlDomesticAcPower(mSubDevice, mGreeHumidifierInfo.getPow()==1?0:1, true, new PowerResultListener() {
					
					@Override
					public void onSuccess() {
						mGreeHumidifierInfo.setPow(mGreeHumidifierInfo
								.getPow() == 1 ? 0 : 1);
					}
					@Override
					public void onFail() {
						initView();
					}
				});
			}
		});
		mSubButton.setOnClickListener(new OnSingleClickListener() {

			public void doOnClick(View view) {
				// Minus works only when powered on with estate 224 and the level above MIN_GEARS;
				// at level 1 the tap does nothing.
				if (mGreeHumidifierInfo.getPow() == 1
						&& mGreeHumidifierInfo.getEstate() == 224
						&& mGreeHumidifierInfo.getSfog() > MIN_GEARS) {
					controlSfog(false);
				}
			}
		});
		mAddButton.setOnClickListener(new OnSingleClickListener() {

			public void doOnClick(View view) {
				// Plus is blocked only at exactly MAX_GEARS; any other level, while on with estate
				// 224, sends level plus one.
				if (mGreeHumidifierInfo.getPow() == 1
						&& mGreeHumidifierInfo.getEstate() == 224
						&& mGreeHumidifierInfo.getSfog() != MAX_GEARS) {
					controlSfog(true);
				}
			}
		});
		mSfog.setOnClickListener(new OnSingleClickListener() {

			public void doOnClick(View view) {
				// Request code 0 is the one onActivityResult handles.
				Intent intent = new Intent(GreeHumidifierHomeActivity.this,GreeHumidifierGearsSetActivity.class);

				startActivityForResult(intent, 0);
			}
		});
		mLightButton.setOnClickListener(new OnSingleClickListener() {

			public void doOnClick(View view) {
				// Same guard as plus and minus: the light toggles only when on with estate 224.
				if (mGreeHumidifierInfo.getPow() == 1
						&& mGreeHumidifierInfo.getEstate() == 224) {
					controlLight();
				}
			}
		});
		// 点击事件
		btn_release_alarm_light.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				controlRemWarnLig();
			}
		});

		mTouch_view.setOnGestureListeners(new onGestureListeners() {
			@Override
			public void onShow(int gear) {
				// Swipe updates the view only; the command goes out once in onControl. For
				// example, progress 7 with gear +3 gives 10, which is clamped to 8.
				if (mGreeHumidifierInfo.getPow() == 1&& mGreeHumidifierInfo.getEstate() == 224) {
					
					mGears = mProgressHumiView.getProgress() + gear;
					
					mGears = (mGears <= 1 ? 1 : mGears);
					mGears = (mGears >= 8 ? 8 : mGears);
					mProgressHumiView.setProgress(mGears);
					mSfog.setGearsValue(mGears);
					
					isChange = true;
				}
			}

			@Override
			public void onControl(boolean isControl) {
				// 锁定控制
				mGreeControlUnit.mInControl=isControl;
				if(isChange){
					controlSfog(mGears);
					isChange = false;
				}

			}
		});
	}

	/**
	 * 解除报警灯
	 */
	private void controlRemWarnLig() {
		// Sends RemWarnLig=1 through accesserDialog. Success shows a centred long toast from a
		// custom layout and then redraws; failure only redraws.
		if (mGreeHumidifierInfo != null) {
			DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
			param.setSub(mSubDevice.getMac());
			param.getOpt().add(GreeElectricalLifeFieldInfoEntity.RemWarnLig);
			param.getP().add(1);
			mGreeControlUnit.accesserDialog(mSubDevice, param, null,
					new ControlLister() {
						@Override
						public <T> void success(T t) {
							LayoutInflater inflater = getLayoutInflater();
							View toastLayout = inflater.inflate(
									R.layout.gree_humidifier_toast_layout,
									null);
							TextView text = (TextView) toastLayout
									.findViewById(R.id.text);
							text.setText(R.string.removed_alarm_light);
							Toast toast = new Toast(getApplicationContext());
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.setDuration(Toast.LENGTH_LONG);
							toast.setView(toastLayout);
							toast.show();
							initView();
						}

						@Override
						public void fail() {
							initView();

						}
					});
		}
	}

	/**
	 * The light icon flips before the request and the inverse of the cached lig is sent. The cache
	 * changes only in success, so fail redraws the icon from the unchanged value.
	 */
	private void controlLight() {
		if (mGreeHumidifierInfo != null) {
			if (mGreeHumidifierInfo.getLig() == 1) {
				mLightButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.jsq_lig_close, 0, 0);
				iv_light_small.setVisibility(View.INVISIBLE);
			} else {
				mLightButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.jsq_lig_on, 0, 0);
				iv_light_small.setVisibility(View.VISIBLE);
			}
			DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
			param.setSub(mSubDevice.getMac());
			param.getOpt().add(GreeElectricalLifeFieldInfoEntity.Lig);
			param.getP().add(mGreeHumidifierInfo.getLig() == 1 ? 0 : 1);
			mGreeControlUnit.accesserDialog(mSubDevice, param, null,
					new ControlLister() {

						@Override
						public <T> void success(T t) {
							mGreeHumidifierInfo.setLig(mGreeHumidifierInfo
									.getLig() == 1 ? 0 : 1);

						}

						@Override
						public void fail() {
							if (mGreeHumidifierInfo.getLig() == 1) {
								mLightButton.setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.jsq_lig_on, 0, 0);
								iv_light_small.setVisibility(View.VISIBLE);
							} else {
								mLightButton.setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.jsq_lig_close, 0, 0);
								iv_light_small.setVisibility(View.INVISIBLE);
							}
						}
					});
		}

	}

	/**
	 * 设置加湿雾量
	 * 
	 * @param add
	 *            增加或减小
	 */
	private void controlSfog(boolean add) {
		if (mGreeHumidifierInfo != null) {
			// Starts from the cached level, not the progress bar; for example, cached sfog 4 with
			// add sends 5.
			mGears = mGreeHumidifierInfo.getSfog();
			if (add) {
				mGears++;
			} else {
				mGears--;
			}
			// A final copy is taken for the callback because a swipe may change mGears before the
			// reply arrives.
			final int gears = mGears;
			DeviceControlParamEntity<Integer> sgParam = new DeviceControlParamEntity<Integer>();
			sgParam.setSub(mSubDevice.getMac());
			sgParam.getOpt().add(GreeElectricalLifeFieldInfoEntity.Sfog);
			sgParam.getP().add(gears);
			mGreeControlUnit.accesser(mSubDevice, sgParam, null,
					new ControlLister() {

						@Override
						public <T> void success(T t) {
							// Cache, label and bar move to the new level only after the device
							// accepts it.
							mGreeHumidifierInfo.setSfog(gears);
							mSfog.setGearsValue(gears);
							mProgressHumiView.setProgress(gears);

						}

						@Override
						public void fail() {
							initView();

						}
					});
		}

	}

	/**
	 * 设置加湿雾量
	 * 
	 * @param sfog
	 *            设置值
	 */
	private void controlSfog(final int sfog) {
		// Sends an absolute level, used by the swipe gesture; the result is handled the same way
		// as the relative version.
		if (mGreeHumidifierInfo != null) {
			DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
			param.setSub(mSubDevice.getMac());
			param.getOpt().add(GreeElectricalLifeFieldInfoEntity.Sfog);
			param.getP().add(sfog);
			mGreeControlUnit.accesser(mSubDevice, param, null,
					new ControlLister() {

						@Override
						public <T> void success(T t) {
							mGreeHumidifierInfo.setSfog(sfog);
							mSfog.setGearsValue(sfog);
							mProgressHumiView.setProgress(sfog);
						}

						@Override
						public void fail() {
							initView();
						}
					});
		}
	}

	private void startRefreshGreeAcInfoTimer() {

		// The null check keeps at most one poll thread; a repeated onResume without onPause starts
		// nothing new.
		if (mRefreshGreeHumidifierInfoThread == null) {
			mShouldRefresh = true;
			mRefreshGreeHumidifierInfoThread = new RefreshGreeHumidifierInfoThread();
			mRefreshGreeHumidifierInfoThread.start();
		}

	}

	private void stopRefreshGreeAcInfoTimer() {
		// Clearing the flag and the field makes the loop condition false, and interrupt cuts short
		// its current sleep.
		if (mRefreshGreeHumidifierInfoThread != null) {
			mShouldRefresh = false;
			mRefreshGreeHumidifierInfoThread.interrupt();
			mRefreshGreeHumidifierInfoThread = null;
		}

	}

	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
		startRefreshGreeAcInfoTimer();
	}

	private class RefreshGreeHumidifierInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The query and its encrypted pack are built once, and the same pack is resent each
			// cycle.
			QueryDeviceStateParamEntity queryDevParam = new QueryDeviceStateParamEntity();
			queryDevParam.setMac(mSubDevice.getMac());
			queryDevParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Pow);
			queryDevParam.getCols().add(
					GreeElectricalLifeFieldInfoEntity.Sfog);
			queryDevParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Lig);
			queryDevParam.getCols().add(
					GreeElectricalLifeFieldInfoEntity.estate);

			// The JSON query is encrypted with the device's public key before it is wrapped in the
			// pack envelope.
			String packString = DecryptUtil.Encrypt(
					JSON.toJSONString(queryDevParam),
					mSubDevice.getPublicKey());

			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(packString);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam
					.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			try {
				// Waits 300 ms before the first poll.
				Thread.sleep(300);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}

			// Stops as soon as refresh is disabled or this thread is no longer the registered one.
			while (mShouldRefresh && mRefreshGreeHumidifierInfoThread == this) {
				try {

					PackInfoResultEntity packInfoResult = GreeApplaction.mGreeNetWorkUtil
							.sendData(mSubDevice.getMac(),
									mSubDevice.getSvr(), packInfoParam,
									PackInfoResultEntity.class);

					if (packInfoResult != null) {

						String infoString = null;
						// A reply with i equal to 0 is decrypted with the device key; any other i
						// uses the fixed key string.
						if (packInfoResult.getI() == 0)
							infoString = DecryptUtil.Decrypt(
									packInfoResult.getPack(),
									mSubDevice.getPublicKey());
						else
							infoString = DecryptUtil.Decrypt(
									packInfoResult.getPack(),
									"GENERIC_PACK_KEY");
						Log.i("INFO", "IN" + infoString);

						if (infoString != null) {
							QueryDeviceStateResultEntity stateResult = JSON
									.parseObject(infoString,
											QueryDeviceStateResultEntity.class);

							if (stateResult != null) {
								// Replies are dropped while a swipe holds control. The flag is
								// checked again before posting the redraw, since it may change
								// during the merge.
								if (!mGreeControlUnit.mInControl) {
									// Merges the returned column names and values into the
									// existing info object and stores the result back on the
									// device entity.
									mGreeHumidifierInfo = GreeElectricalLifeFieldInfoEntity
											.parseDataToElectricalLifeInfo(
													stateResult.getCols(),
													stateResult.getDat(),
													mGreeHumidifierInfo);
									mSubDevice
											.setGreeElectricalLifeDoAcInfo(mGreeHumidifierInfo);
									if (mGreeControlUnit.mInControl == false) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												initView();
											}
										});
									}
								}

							}
						}

					}
					// Waits 5 seconds between polls.
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requsetCode, int resultCode, Intent data) {
		super.onActivityResult(requsetCode, resultCode, data);

		switch (requsetCode) {
		case 0:
			// Only the label and bar take the picked "Gears" value; the cache and the device are
			// not changed here, so the next poll or initView redraws the cached level.
			if (resultCode == this.RESULT_OK) {

				Bundle extras = data.getExtras();
				int gears = extras.getInt("Gears");
				mSfog.setGearsValue(gears);
				mProgressHumiView.setProgress(gears);
			}
			break;
		}
	}

}
