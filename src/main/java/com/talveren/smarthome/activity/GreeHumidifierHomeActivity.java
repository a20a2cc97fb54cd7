/*
 * Shows and controls one humidifier, taken from the application's current control device, with a
 * power toggle, a light toggle, a gear setting from 1 to 8 and an alarm-light release. Every
 * command goes through GreeNewProtocolPackControlUnit: success updates the cached
 * GreeElectricalLifeDoAcInfo, and failure re-renders the screen from that cache through initView.
 * While the activity is resumed, a background thread polls the device every five seconds and
 * replaces the cache, then redraws on the UI thread. The control unit's mInControl flag, set
 * during a drag on the touch view, keeps a poll from overwriting the screen mid-drag.
 */
package com.talveren.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeElectricalLifeDoAcInfo;
import com.talveren.smarthome.data.GreeElectricalLifeFieldInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.ProgressColorView;
import com.talveren.smarthome.view.ProgressTouchView;
import com.talveren.smarthome.view.TemTextView;

public class GreeHumidifierHomeActivity extends TitleActivity
{
	private Button mAddButton;// 增加按钮
	private Button mSubButton;// 减小按钮
	private Button mLightButton;
	private TextView btn_release_alarm_light;
	private TemTextView mSfog;
	private ProgressColorView mProgressHumiView;// 湿度
	private ProgressTouchView mTouch_view;
	private GreeElectricalLifeDoAcInfo mGreeHumidifierInfo;// 空气加湿器实体类

	private ManageDevice mSubDevice;

	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	/**
	 * Written on the UI thread by the start and stop methods and read by the polling thread, so it
	 * is volatile; the thread compares it with itself to notice it has been replaced or stopped.
	 */
	private volatile RefreshGreeHumidifierInfoThread mRefreshGreeHumidifierInfoThread;
	private volatile boolean mShouldRefresh;
	private ImageView iv_light_small;
	/**
	 * Gear being edited, shared by the drag handler and the step handler; it is not the confirmed
	 * device value, which stays in mGreeHumidifierInfo until a command succeeds.
	 */
	private int mGears;// 加湿档位
	private FrameLayout layout_bg;
	private RelativeLayout close_sfog_info_layout, noWater_protect_layout, dry_protect_layout, sfog_info_layout;
	private View close_view;

	/**
	 * Set by a drag step that changed the gear, so onControl sends a command only when a drag
	 * actually moved it.
	 */
	private boolean isChange = false;

	/**
	 * Gear bounds for the add, subtract and drag clamps; the progress view's maximum in onCreate
	 * is also 8.
	 */
	private static int MAX_GEARS = 8;// 卡片最大档位
	private static int MIN_GEARS = 1;// 卡片最小档位

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gree_humidifier_home_layout);
		setTitle(R.string.humidifier_title);
		setBackVisible();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		// The device and its cached state come from an application-wide field set elsewhere; the
		// cast and the later getMac calls assume it is non-null and a ManageDevice.
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mSubDevice.lockInfo = false;
		mGreeHumidifierInfo = mSubDevice.getGreeElectricalLifeDoAcInfo();

		findView();
		initView();
		setListener();

		mProgressHumiView.setMaxProgress(8);

	}

	private void findView()
	{
		mSfog = (TemTextView) this.findViewById(R.id.Sfoggears_view);
		mProgressHumiView = (ProgressColorView) this.findViewById(R.id.progress_humi);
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

	private void initView()
	{
		if (mGreeHumidifierInfo != null)
		{
			setTitle(mSubDevice.getDeviceName());
			// estate values 225 and 226 show only the noWater layout, and 227 shows only the dry
			// layout; both keep close_view covering the controls. Any other value falls through to
			// the normal power-based layout.
			if (mGreeHumidifierInfo.getEstate() == 226 || mGreeHumidifierInfo.getEstate() == 225)
			{
				sfog_info_layout.setVisibility(View.GONE);
				close_sfog_info_layout.setVisibility(View.GONE);
				dry_protect_layout.setVisibility(View.GONE);
				noWater_protect_layout.setVisibility(View.VISIBLE);
				close_view.setVisibility(View.VISIBLE);
				mImageRightButton.setImageResource(R.drawable.btn_open);
			}
			else if (mGreeHumidifierInfo.getEstate() == 227)
			{
				sfog_info_layout.setVisibility(View.GONE);
				close_sfog_info_layout.setVisibility(View.GONE);
				dry_protect_layout.setVisibility(View.VISIBLE);
				noWater_protect_layout.setVisibility(View.GONE);
				close_view.setVisibility(View.VISIBLE);
				mImageRightButton.setImageResource(R.drawable.btn_open);
			}
			else
			{
				dry_protect_layout.setVisibility(View.GONE);
				noWater_protect_layout.setVisibility(View.GONE);
				// Background is picked by gear band: 1 to 3, then 4 to 6, and every other value,
				// including 0, 7 and 8, gets the third image.
				if (mGreeHumidifierInfo.getSfog() == 1 || mGreeHumidifierInfo.getSfog() == 2 || mGreeHumidifierInfo.getSfog() == 3)
				{
					layout_bg.setBackground(this.getResources().getDrawable(R.drawable.jsq_bg_13));
				}
				else if (mGreeHumidifierInfo.getSfog() == 4 || mGreeHumidifierInfo.getSfog() == 5 || mGreeHumidifierInfo.getSfog() == 6)
				{
					layout_bg.setBackground(this.getResources().getDrawable(R.drawable.jsq_bg_46));
				}
				else
				{
					layout_bg.setBackground(this.getResources().getDrawable(R.drawable.jsq_bg_78));
				}

				if (mGreeHumidifierInfo.getPow() == 1)
				{
					mImageRightButton.setImageResource(R.drawable.btn_open);

					close_sfog_info_layout.setVisibility(View.GONE);
					sfog_info_layout.setVisibility(View.VISIBLE);
					close_view.setVisibility(View.GONE);

					if (mGreeHumidifierInfo.getLig() == 1)
					{
						mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.jsq_lig_on, 0, 0);
						iv_light_small.setVisibility(View.VISIBLE);
					}
					else
					{
						mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.jsq_lig_close, 0, 0);
						iv_light_small.setVisibility(View.INVISIBLE);
					}

					// A reported gear of 0 is shown as 1, so the display never drops below
					// MIN_GEARS.
					mSfog.setGearsValue(mGreeHumidifierInfo.getSfog() == 0 ? 1 : mGreeHumidifierInfo.getSfog());
					mProgressHumiView.setProgress(mGreeHumidifierInfo.getSfog() != 0 ? mGreeHumidifierInfo.getSfog() : 1);
				}
				else
				{
					sfog_info_layout.setVisibility(View.GONE);
					close_sfog_info_layout.setVisibility(View.VISIBLE);
					close_view.setVisibility(View.VISIBLE);
					mImageRightButton.setImageResource(R.drawable.btn_close_white);
				}
			}

		}
	}

	private void setListener()
	{
		setControlButtonOnClick(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				// The screen flips to the opposite power state before the command is sent; if it
				// fails, initView redraws from the unchanged cached pow and undoes the flip.
				if (mGreeHumidifierInfo != null)
				{
					if (mGreeHumidifierInfo.getPow() == 1)
					{
						noWater_protect_layout.setVisibility(View.GONE);
						dry_protect_layout.setVisibility(View.GONE);
						sfog_info_layout.setVisibility(View.GONE);
						close_sfog_info_layout.setVisibility(View.VISIBLE);
						close_view.setVisibility(View.VISIBLE);
						mImageRightButton.setImageResource(R.drawable.btn_close_white);
					}
					else
					{
						close_sfog_info_layout.setVisibility(View.GONE);
						sfog_info_layout.setVisibility(View.VISIBLE);
						close_view.setVisibility(View.GONE);

						mSfog.setGearsValue(mGreeHumidifierInfo.getSfog() == 0 ? 1 : mGreeHumidifierInfo.getSfog());
						mProgressHumiView.setProgress(mGreeHumidifierInfo.getSfog() == 0 ? 1 : mGreeHumidifierInfo.getSfog());
						mImageRightButton.setImageResource(R.drawable.btn_open);
						if (mGreeHumidifierInfo.getLig() == 1)
						{
							mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.jsq_lig_on, 0, 0);
							iv_light_small.setVisibility(View.VISIBLE);
						}
						else
						{
							mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.jsq_lig_close, 0, 0);
							iv_light_small.setVisibility(View.INVISIBLE);
						}
					}
				}
				if (mGreeHumidifierInfo == null)
				{
					return;
				}
				DeviceControlParam<Integer> param = new DeviceControlParam<>();
				param.getOpt().add(GreeElectricalLifeFieldInfo.Pow);
				// Sends the inverse of the cached pow, for example 1 becomes 0.
				param.getP().add((mGreeHumidifierInfo.getPow() == 1) ? 0 : 1);

				mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister()
				{

					@Override
					public <T> void success(T result)
					{
						// Flips the cached value only on success, reading it again at callback
						// time, so the cache and the sent value match as long as no poll changed
						// pow in between.
						mGreeHumidifierInfo.setPow((mGreeHumidifierInfo.getPow() == 1) ? 0 : 1);
					}

					@Override
					public void fail()
					{
						initView();
					}
				});
			}
		});
		mSubButton.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				// Only acts while powered on and with estate 224; requiring a gear above 1 keeps
				// the smallest sent value at 1.
				if (mGreeHumidifierInfo.getPow() == 1 && mGreeHumidifierInfo.getEstate() == 224 && mGreeHumidifierInfo.getSfog() > MIN_GEARS)
				{
					controlSfog(false);
				}
			}
		});

		mAddButton.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				// Same power and estate guard as subtract; the step stops once the cached gear
				// equals 8.
				if (mGreeHumidifierInfo.getPow() == 1 && mGreeHumidifierInfo.getEstate() == 224 && mGreeHumidifierInfo.getSfog() != MAX_GEARS)
				{
					controlSfog(true);
				}
			}
		});

		mSfog.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				// Request code 0 is matched in onActivityResult to read the chosen gear back.
				Intent intent = new Intent(GreeHumidifierHomeActivity.this, GreeHumidifierGearsSetActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		mLightButton.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				// The light can only be toggled while powered on and with estate 224, like the
				// gear controls.
				if (mGreeHumidifierInfo.getPow() == 1 && mGreeHumidifierInfo.getEstate() == 224)
				{
					controlLight();
				}
			}
		});

		btn_release_alarm_light.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				controlRemWarnLig();
			}
		});

		mTouch_view.setOnGestureListeners(new ProgressTouchView.onGestureListeners()
		{

			@Override
			public void onShow(int progress)
			{
				if (mGreeHumidifierInfo.getPow() == 1 && mGreeHumidifierInfo.getEstate() == 224)
				{
					// progress is an offset added to the bar's current position, then clamped to
					// 1..8; for example 6 plus 4 gives 10 and is shown as 8, and 3 minus 7 gives
					// -4 and is shown as 1.
					mGears = (mProgressHumiView.getProgress() + progress);
					mGears = (mGears <= 1) ? 1 : mGears;
					mGears = (mGears >= MAX_GEARS) ? MAX_GEARS : mGears;
					mProgressHumiView.setProgress(mGears);
					mSfog.setGearsValue(mGears);
					isChange = true;
				}
			}

			@Override
			public void onControl(boolean control)
			{
				// Mirrors the gesture's control state into the control unit, where the polling
				// thread checks it before applying device state.
				mGreeControlUnit.mInControl = control;
				if (isChange)
				{
					// Sends the gear reached by the drag once, then clears the flag so the next
					// gesture needs a fresh movement to send again.
					controlSfog(mGears);
					isChange = false;
				}
			}

		});
	}

	/**
	 * Sends RemWarnLig with value 1 through the dialog variant of the control unit; both outcomes
	 * redraw from the cache, and success also shows a centered custom toast.
	 */
	private void controlRemWarnLig()
	{
		if (mGreeHumidifierInfo != null)
		{
			DeviceControlParam<Integer> param = new DeviceControlParam<>();
			param.setSub(mSubDevice.getMac());
			param.getOpt().add(GreeElectricalLifeFieldInfo.RemWarnLig);
			param.getP().add(1);

			mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister()
			{
				@Override
				public <T> void success(T result)
				{
					View toastRoot = getLayoutInflater().inflate(R.layout.gree_humidifier_toast_layout, null);
					((TextView) toastRoot.findViewById(R.id.text)).setText(R.string.removed_alarm_light);
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(toastRoot);
					toast.show();

					initView();
				}

				@Override
				public void fail()
				{
					initView();
				}
			});
		}
	}

	private void controlLight()
	{
		if (mGreeHumidifierInfo != null)
		{
			// Switches the light icon at once to the opposite of the cached lig, before the
			// command is confirmed.
			if (mGreeHumidifierInfo.getLig() == 1)
			{
				mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.jsq_lig_close, 0, 0);
				iv_light_small.setVisibility(View.INVISIBLE);
			}
			else
			{
				mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.jsq_lig_on, 0, 0);
				iv_light_small.setVisibility(View.VISIBLE);
			}

			DeviceControlParam<Integer> param = new DeviceControlParam<>();
			param.setSub(mSubDevice.getMac());
			param.getOpt().add(GreeElectricalLifeFieldInfo.Lig);
			// Same inversion as the icon above, so the icon shows the value being sent.
			param.getP().add((mGreeHumidifierInfo.getLig() == 1) ? 0 : 1);
			mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister()
			{
				@Override
				public <T> void success(T result)
				{
					mGreeHumidifierInfo.setLig((mGreeHumidifierInfo.getLig() == 1) ? 0 : 1);
				}

				@Override
				public void fail()
				{
					// On failure the cached lig is unchanged, so redrawing from it restores the
					// icon shown before the click.
					if (mGreeHumidifierInfo.getLig() == 1)
					{
						mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.jsq_lig_on, 0, 0);
						iv_light_small.setVisibility(View.VISIBLE);
					}
					else
					{
						mLightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.jsq_lig_close, 0, 0);
						iv_light_small.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Steps one gear from the cached value, not from what is on screen; for example a cached gear
	 * of 3 with add true sends 4.
	 */
	private void controlSfog(boolean add)
	{
		if (mGreeHumidifierInfo != null)
		{
			mGears = mGreeHumidifierInfo.getSfog();

			if (add)
			{
				mGears = mGears + 1;
			}
			else
			{
				mGears = mGears - 1;
			}
			DeviceControlParam<Integer> param = new DeviceControlParam<>();
			param.setSub(mSubDevice.getMac());
			param.getOpt().add(GreeElectricalLifeFieldInfo.Sfog);
			param.getP().add(mGears);
			// Copied into a final local because mGears can be changed by a drag before the reply
			// arrives; the success callback must store the value that was actually sent.
			final int sentGears = mGears;
			mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister()
			{
				@Override
				public <T> void success(T result)
				{
					mGreeHumidifierInfo.setSfog(sentGears);
					mSfog.setGearsValue(sentGears);
					mProgressHumiView.setProgress(sentGears);
				}

				@Override
				public void fail()
				{
					initView();
				}
			});
		}
	}

	/**
	 * Sends an absolute gear, used after a drag; the callback stores the value only on success,
	 * and a failure redraws the last confirmed gear.
	 */
	private void controlSfog(final int sfog)
	{
		if (mGreeHumidifierInfo != null)
		{
			DeviceControlParam<Integer> param = new DeviceControlParam<>();
			param.setSub(mSubDevice.getMac());
			param.getOpt().add(GreeElectricalLifeFieldInfo.Sfog);
			param.getP().add(sfog);
			mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister()
			{
				@Override
				public <T> void success(T result)
				{
					mGreeHumidifierInfo.setSfog(sfog);
					mSfog.setGearsValue(sfog);
					mProgressHumiView.setProgress(sfog);
				}

				@Override
				public void fail()
				{
					initView();
				}
			});
		}
	}

	/**
	 * 开始定时刷新空气主页面数据
	 */
	private void startRefreshGreeAcInfoTimer()
	{
		// Starts a thread only when none is running, so repeated resumes do not stack pollers.
		if (mRefreshGreeHumidifierInfoThread == null)
		{
			mShouldRefresh = true;
			mRefreshGreeHumidifierInfoThread = new RefreshGreeHumidifierInfoThread();
			mRefreshGreeHumidifierInfoThread.start();
		}
	}

	/**
	 * 结束定时刷新空气主页面
	 */
	private void stopRefreshGreeAcInfoTimer()
	{
		if (mRefreshGreeHumidifierInfoThread != null)
		{
			// Clearing the flag, interrupting, and dropping the reference together end the loop:
			// an interrupted sleep is caught, and the while check then fails on both conditions.
			mShouldRefresh = false;
			mRefreshGreeHumidifierInfoThread.interrupt();
			mRefreshGreeHumidifierInfoThread = null;
		}
	}

	/**
	 * 刷新空气加湿器信息的线程
	 */
	private class RefreshGreeHumidifierInfoThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			// The query lists Pow, Sfog, Lig and estate, the fields initView reads, and is built
			// and encrypted with the device's public key once, then reused for every poll.
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(mSubDevice.getMac());
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Pow);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Sfog);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Lig);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.estate);
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mSubDevice.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			try
			{
				// Waits briefly before the first poll; an interrupt here is only logged, and the
				// loop condition then decides whether to go on.
				Thread.sleep(300);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			// Checking the reference as well as the flag stops an old thread that outlives its
			// replacement after a quick pause and resume.
			while (mShouldRefresh && mRefreshGreeHumidifierInfoThread == this)
			{
				try
				{
					PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResult.class);
					if (result != null)
					{
						String data;
						// The reply's i field picks the decryption key: 0 means the device's
						// public key, any other value means the fixed key.
						if (result.getI() == 0)
						{
							data = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
						}
						else
						{
							data = DecryptUnit.Decrypt(result.getPack(), "<BASE_PACK_KEY>");
						}
						Log.i("INFO", "IN" + data);
						if (data != null)
						{
							QueryDeviceStateResult<?> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
							// Polled state is dropped while a drag is in control, so the gear the
							// user is dragging is not replaced by older device data.
							if (stateResult != null && !mGreeControlUnit.mInControl)
							{
								mGreeHumidifierInfo = GreeElectricalLifeFieldInfo.parseDataToElectricalLifeInfo(stateResult.getCols(), stateResult.getDat(), mGreeHumidifierInfo);
								mSubDevice.setGreeElectricalLifeDoAcInfo(mGreeHumidifierInfo);
								// Checked again because a drag may have started while parsing; the
								// cache is already updated, but the redraw is skipped.
								if (!mGreeControlUnit.mInControl)
								{
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											initView();
										}
									});
								}
							}
						}
					}
					// Polling period; the sleep also runs when there is no reply or no data, so
					// failures are retried at the same rate.
					Thread.sleep(5000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 页面跳转
	 * 
	 * @param activityClass
	 *            目标页面的Activity
	 */
	@SuppressWarnings("unused")
	private <T> void toActivity(Class<T> activityClass)
	{
		Intent intent = new Intent();
		intent.setClass(GreeHumidifierHomeActivity.this, activityClass);
		startActivity(intent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Polling stops whenever the activity leaves the foreground, and onResume starts a new
		// thread.
		stopRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Redraws from the cache first so the screen is current before the first poll result,
		// which comes after at least 300 ms.
		initView();
		startRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onActivityResult(int requsetCode, int resultCode, Intent data)
	{
		super.onActivityResult(requsetCode, resultCode, data);
		if (requsetCode == 0 && resultCode == Activity.RESULT_OK)
		{
			// The chosen gear only updates the display; the cached gear is unchanged, so the next
			// poll or initView shows the device's reported gear again.
			int mGears = data.getExtras().getInt("Gears");
			mSfog.setGearsValue(mGears);
			mProgressHumiView.setProgress(mGears);
		}
	}

}
