/*
 * Runs the main control screen for one air conditioner. It shows the unit state held in
 * mGreeAcInfo and sends single-field changes through mGreeControlUnit. onCreate takes the sub
 * device from the application's control-device slot and wires the views and listeners. onResume
 * repaints with initView and starts a polling thread, and onPause stops it. Toggles flip the local
 * field, repaint, send the new value and flip back on failure, while temperature taps are gathered
 * by a 600 ms timer before one send. Successful sends, and returns from settings screens, set
 * mSkipRefresh so the next poll result is dropped instead of overwriting the fresh local state.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeAcEmutualExclusionUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.view.GreeAcLayout;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.TemTextView;

import java.util.Timer;
import java.util.TimerTask;

public class GreeAcHomeActivity extends TitleActivity {
	/**
	 * Sends control packets to the main device, and its mInControl flag is read by the poller
	 * before it applies a result.
	 */
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	private SubDevice mSubDevice;
	/**
	 * Cached AC state shared by the UI thread and the poller. The poller reassigns this reference
	 * on each accepted result, and every listener reads it at click time.
	 */
	private GreeDomesticDoAcInfo mGreeAcInfo;

	private FrameLayout mLayoutInfo;
	private RelativeLayout mLayoutControl;
	private GreeAcLayout mLayoutGreeac;
	private ImageView mIVSlide;

	private TemTextView mTemTextView;
	/**
	 * Pending target temperature during a run of +/- taps. It is seeded from mGreeAcInfo.getTem()
	 * only while mInControlTemp is false, so taps in a row add up.
	 */
	private int mTemp;
	/**
	 * Slide panel position: 0 means scrolled to the top and 1 means the more-function panel is
	 * shown. It is reset to 0 whenever the unit is shown as off.
	 */
	private int currentY;
	private View mVAcOpen, mVAcClose,mCloseFloatView,mErrFloatView;
	private Button mTemAddButton, mTemSubtractButton, mWindButton, mUpDownWindButton, mLeftRightButton, mSleepCheckBox, mTimer2Button;

	private RelativeLayout mDryLayout, mHeathLayout, mLightLayout;
	private RelativeLayout mAerationLayout,mSleepLineLayout, mSleepEnableLayout, mEnergyLayout;

	private Button  mAerationCheckBox,mDryCheckBox, 
	mHeathCheckBox, mLightCheckBox;
	
	private ImageView mIconAerationSmall, mIconDrySmall,  mIconHeathSmall, mIconLightSmall, mIconEnergySavingSmall, mIconSleepSmall;

	private TextView mModeText, mEnergySavingValue;

	/**
	 * True from the first temperature tap until that send ends. While it is set, taps build on
	 * mTemp and initView does not overwrite the displayed temperature.
	 */
	private boolean mInControlTemp = false;

	/**
	 * The pending debounce timer, or null once it has fired. Each tap cancels the previous timer.
	 */
	private Timer mTimerTemp;

	/**
	 * Panel below the main controls. It is sized once after layout and revealed by scrolling
	 * mLayoutGreeac.
	 */
	private FrameLayout mLayoutMoreFunction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_home_layout);
		setBackVisible();
		// Assumes the application set the control device before this screen started; the cast
		// throws if it is not a SubDevice.
		mSubDevice = (SubDevice) GreeApplaction.mControlDevice;
		mSubDevice.lockInfo = false;
		// Read once here. findView calls getPower on it, so this must run before findView.
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		findView();
		setListener();
	}
 
	private void findView() {
		mLayoutInfo = (FrameLayout) findViewById(R.id.ac_info_layout);
		mLayoutControl = (RelativeLayout) findViewById(R.id.layout_control);
		mLayoutGreeac = (GreeAcLayout) findViewById(R.id.layout_greeac);
		mLayoutMoreFunction = (FrameLayout) findViewById(R.id.layout_more_function);
		mIVSlide = (ImageView) findViewById(R.id.iv_slide);
		mVAcOpen = findViewById(R.id.v_ac_open);
		mVAcClose = findViewById(R.id.v_ac_close);
		mTemTextView = (TemTextView) findViewById(R.id.ac_tem);
		mModeText = (TextView) findViewById(R.id.ac_mode);
		
		mEnergySavingValue = (TextView) findViewById(R.id.energy_saving_value);

		mTemAddButton = (Button) findViewById(R.id.btn_tem_add);
		mTemSubtractButton = (Button) findViewById(R.id.btn_tem_subtract);
		mWindButton = (Button) findViewById(R.id.btn_wind);
		mUpDownWindButton = (Button) findViewById(R.id.btn_up_down_wind);
		mLeftRightButton = (Button) findViewById(R.id.btn_left_right_wind);
		mSleepCheckBox = (Button) findViewById(R.id.btn_sleep);
		mTimer2Button = (Button) findViewById(R.id.btn_timer2);
 
		mAerationLayout = (RelativeLayout) findViewById(R.id.aeration_layout);
		mDryLayout = (RelativeLayout) findViewById(R.id.dry_layout);
		mHeathLayout = (RelativeLayout) findViewById(R.id.heath_layout);
		mLightLayout = (RelativeLayout) findViewById(R.id.light_layout);
		mSleepLineLayout = (RelativeLayout) findViewById(R.id.sleep_line_layout);
		mSleepEnableLayout = (RelativeLayout) findViewById(R.id.sleep_layout);
		mEnergyLayout = (RelativeLayout) findViewById(R.id.energy_saing_layout);
		
	 
		mAerationCheckBox = (Button) findViewById(R.id.btn_aeration);
		mDryCheckBox = (Button) findViewById(R.id.btn_dry);
		mHeathCheckBox = (Button) findViewById(R.id.btn_heath);
		mLightCheckBox = (Button) findViewById(R.id.btn_light);

		mIconAerationSmall = (ImageView) findViewById(R.id.icon_aeration_small);
		mIconDrySmall = (ImageView) findViewById(R.id.icon_dry_small);
		mIconHeathSmall = (ImageView) findViewById(R.id.icon_heath_small);
		mIconLightSmall = (ImageView) findViewById(R.id.icon_light_small);
		mIconEnergySavingSmall = (ImageView) findViewById(R.id.icon_energy_saving_small);
		mIconSleepSmall = (ImageView) findViewById(R.id.icon_sleep_small);
	
		mCloseFloatView=findViewById(R.id.close_float_view);
		mErrFloatView=findViewById(R.id.err_float_view);
		
		// Sets the title-bar power icon from the cached state before any poll arrives; initView
		// sets it again on every repaint.
		if (mGreeAcInfo.getPower() == 1) {
			mImageRightButton.setImageResource(R.drawable.btn_open);
		} else {
			mImageRightButton.setImageResource(R.drawable.btn_close_white);
		}
	}

	private void setListener() {
		mLayoutControl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Sizes the more-function panel to the control area's height minus 37 dp, e.g. a
				// 600 px area at density 2 gives 600 - 74 = 526 px. The listener removes itself
				// because heights are only known after layout and the size is needed once.
				int main = mLayoutControl.getHeight() - CommonUnit.dip2px(GreeAcHomeActivity.this, 37);
				LogUnit.i("_broadlink", "main:" + main);
				mLayoutMoreFunction.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, main));
				mLayoutControl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		mIVSlide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening scrolls by the panel height minus the current offset, so from scrollY 0
				// with a 526 px panel it moves 526 px. Closing scrolls back by the current offset
				// to reach 0.
				if (currentY == 0) {
					mLayoutGreeac.smoothScrollBy(mLayoutMoreFunction.getHeight() - mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_down);
					currentY = 1;
				} else {
					mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_up);
					currentY = 0;
				}

			}
		});

		mWindButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if(mGreeAcInfo == null){
					return ;
				}
				// The wind screen opens only if checkSetWind returns true. The
				// REQUEST_SKIP_REFRESH code makes onActivityResult drop the next poll result when
				// that screen returns.
				if (GreeAcEmutualExclusionUnit.checkSetWind(GreeAcHomeActivity.this,mGreeAcInfo)){
					Intent intent = new Intent(GreeAcHomeActivity.this, GreeAcWindSetActivity.class);
					startActivityForResult(intent, REQUEST_SKIP_REFRESH);
				}
			}
		});

		mModeText.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo==null) {
					return ;
				}
				Intent intent = new Intent(GreeAcHomeActivity.this, GreeAcModeSetActivity.class);
				startActivityForResult(intent, REQUEST_SKIP_REFRESH);
			}
		});

		mTemTextView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if(mGreeAcInfo==null){
					return ;
				}
				if (GreeAcEmutualExclusionUnit.checkSetTem(GreeAcHomeActivity.this,mGreeAcInfo)) {
					Intent intent = new Intent(GreeAcHomeActivity.this, GreeAcTempSetActivity.class);
					startActivityForResult(intent, REQUEST_SKIP_REFRESH);
				}
			}
		});

		mTemAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With energy saving on in mode 4 (heat, per initView's labels), the cap becomes
				// the unit's heat limit and hitting it shows a hint. Otherwise the cap is MAX_TEM
				// and no hint is shown.
				int maxTem = MAX_TEM;
				String toast = null;
				if (GreeAcEmutualExclusionUnit.checkSetTem(GreeAcHomeActivity.this,mGreeAcInfo)) {
					if(mGreeAcInfo.getEnergySaving() == 1&&mGreeAcInfo.getMode() == 4){
						maxTem = mGreeAcInfo.getHeatSetTem();
						toast = getString(R.string.energy_save_can_set_tem);
					}
					// Only the first tap of a run reads the stored temperature; later taps keep
					// building on mTemp until the send completes.
					if (!mInControlTemp) {
						mTemp = mGreeAcInfo.getTem();
					}
					mTemp++;
					// Example: stored 29, cap 30. The first tap makes 30 and schedules a send; the
					// next makes 31, which is pinned back to 30, so no new send is scheduled and
					// only the hint, if any, appears.
					if (mTemp > maxTem) {
						mTemp = maxTem;
						if(!TextUtils.isEmpty(toast)){
							CommonUnit.toastShow(GreeAcHomeActivity.this, toast);
						}
					} else {
						setTem();
					}	
				}
			}
		});

		mTemSubtractButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int minTem = MIN_TEM;
				String toast = null;
				if (GreeAcEmutualExclusionUnit.checkSetTem(GreeAcHomeActivity.this,mGreeAcInfo)) {
					// Energy saving raises the floor: in mode 1 (cool) to getCoolSetTem and in
					// mode 2 (dry) to getArefactionSetTem, each with a hint. Other modes keep
					// MIN_TEM.
					if(mGreeAcInfo.getEnergySaving() == 1){
						if(mGreeAcInfo.getMode() == 1){
							minTem = mGreeAcInfo.getCoolSetTem();
							toast = getString(R.string.energy_save_can_set_tem);
						}else if(mGreeAcInfo.getMode() == 2){
							minTem = mGreeAcInfo.getArefactionSetTem();
							toast = getString(R.string.energy_save_can_set_tem);
						}
					}
				
					if (!mInControlTemp) {
						mTemp = mGreeAcInfo.getTem();
					}
					mTemp--;
					// Same clamp as the add button: stepping below the floor pins mTemp to it and
					// sends nothing.
					if (mTemp < minTem) {
						mTemp = minTem;
						if(!TextUtils.isEmpty(toast)){
							CommonUnit.toastShow(GreeAcHomeActivity.this, toast);
						}
					} else {
						setTem();
					}
				}
			}
		});

		mTimer2Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Opened without a request code, so returning from the timer list does not skip a
				// poll.
				toActivity(GreeAcTimerListActivity.class);
			}
		});

		mAerationCheckBox.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Optimistic toggle: the field is flipped and drawn before sending the Air value.
				// Success only sets mSkipRefresh so a stale poll cannot undo it. Failure flips the
				// field back and repaints.
				if (mGreeAcInfo!=null) {
					mGreeAcInfo.setAeration(mGreeAcInfo.getAeration() == 0 ? 1 : 0);
					initView();
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.Air);
					param.setSub(mSubDevice.getSubMac());
					param.getP().add(mGreeAcInfo.getAeration());
					mGreeControlUnit.accesser(mSubDevice.getMainDevice(), param, null,
							new GreeNewProtocolPackControlUnit.ControlLister() {
								@Override
								public <T> void success(T t) {
									mSkipRefresh = true;
								}

								@Override
								public void fail() {
									mGreeAcInfo.setAeration(mGreeAcInfo.getAeration() == 1 ? 0 : 1);
									initView();
								}
							});
				}
			}
		});

		mDryCheckBox.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Same optimistic pattern as aeration, sent as the Blo field, and allowed only
				// when checkSetDry passes.
				if (mGreeAcInfo!=null&&GreeAcEmutualExclusionUnit.checkSetDry(GreeAcHomeActivity.this, mGreeAcInfo)) {
					mGreeAcInfo.setDry(mGreeAcInfo.getDry() == 0 ? 1 : 0);
					initView();
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.setSub(mSubDevice.getSubMac());
					param.getOpt().add(GreeAcFieldInfo.Blo);
					param.getP().add(mGreeAcInfo.getDry());
					mGreeControlUnit.accesser(mSubDevice.getMainDevice(), param, null,
							new GreeNewProtocolPackControlUnit.ControlLister() {
								@Override
								public <T> void success(T t) {
									mSkipRefresh = true;
								}

								@Override
								public void fail() {
									mGreeAcInfo.setDry(mGreeAcInfo.getDry() == 1 ? 0 : 1);
									initView();
								}
							});
				}
			}
		});

		mSleepCheckBox.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Same optimistic pattern, sent as the SwhSlp field, and allowed only when
				// checkSetSleep passes.
				if (mGreeAcInfo!=null&&GreeAcEmutualExclusionUnit.checkSetSleep(GreeAcHomeActivity.this, mGreeAcInfo)) {
					mGreeAcInfo.setSleep(mGreeAcInfo.getSleep() == 0 ? 1 : 0);
					initView();
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.setSub(mSubDevice.getSubMac());
					param.getOpt().add(GreeAcFieldInfo.SwhSlp);
					param.getP().add(mGreeAcInfo.getSleep());
					mGreeControlUnit.accesser(mSubDevice.getMainDevice(), param, null,
							new GreeNewProtocolPackControlUnit.ControlLister() {
								@Override
								public <T> void success(T t) {
									mSkipRefresh = true;
								}

								@Override
								public void fail() {
									mGreeAcInfo.setSleep(mGreeAcInfo.getSleep() == 1 ? 0 : 1);
									initView();
								}
							});
				}
			}
		});

		mLightCheckBox.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The light switch only shows a not-supported message and changes no state.
				CommonUnit.toastShow(GreeAcHomeActivity.this, R.string.not_support_this_function);
			}
		});

		mSleepLineLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(GreeAcSleepLineEditActivity.class);
			}
		});

	
		mEnergyLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Energy settings open only in modes 4, 2 and 1 (heat, dry, cool); auto and blast
				// get a hint instead.
				if(mGreeAcInfo.getMode() == 4 ||mGreeAcInfo.getMode() == 2||mGreeAcInfo.getMode() == 1){
					Intent intent = new Intent(GreeAcHomeActivity.this, GreeAcEnergySetActivity.class);
					startActivityForResult(intent, REQUEST_SKIP_REFRESH);
				}else{
					CommonUnit.toastShow(GreeAcHomeActivity.this, R.string.this_mode_not_support_this_funcation);
				}
			}
		});

		setControlButtonOnClick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if(mGreeAcInfo!=null){
					// Ignored while the unit reports an error (GetEr 1), the same state in which
					// initView shows the error overlay.
					if(mGreeAcInfo.getGetEr()==1){
						return ;
					}
					// The views flip to the opposite state before sending, but mGreeAcInfo keeps
					// the old power until success. The value sent is computed from it, and fail
					// can redraw the stored state with initView.
					if (mGreeAcInfo.getPower() == 1) {
						mVAcOpen.setVisibility(View.GONE);
						mVAcClose.setVisibility(View.VISIBLE);
						mCloseFloatView.setVisibility(View.VISIBLE);
						mImageRightButton.setImageResource(R.drawable.btn_close_white);
						// Turning off also scrolls the panel home and resets currentY, so the
						// slide toggle stays in step.
						if (mLayoutGreeac.getScrollY() != 0) {
							mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
							mIVSlide.setImageResource(R.drawable.slide_up);
							currentY = 0;
						}
					} else {
						mVAcOpen.setVisibility(View.VISIBLE);
						mVAcClose.setVisibility(View.GONE);
						mCloseFloatView.setVisibility(View.GONE);
						mImageRightButton.setImageResource(R.drawable.btn_open);
					}
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.setSub(mSubDevice.getSubMac());
					param.getOpt().add(GreeAcFieldInfo.Pow);
					param.getP().add(mGreeAcInfo.getPower() == 1 ? 0 : 1);
					mGreeControlUnit.accesserDialog(mSubDevice.getMainDevice(), param, null,
							new GreeNewProtocolPackControlUnit.ControlLister() {
								@Override
								public <T> void success(T t) {
									mSkipRefresh = true;
									mGreeAcInfo.setPower(mGreeAcInfo.getPower() == 1 ? 0 : 1);
								}

								@Override
								public void fail() {
									initView();
								}
							});
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from a screen opened with this code, whatever its result code, drops the next
		// poll result.
		if (requestCode == REQUEST_SKIP_REFRESH) {
			mSkipRefresh = true;
		}
	}

	/**
	 * Bounds for the +/- buttons when no energy-saving limit applies.
	 */
	private static final int MIN_TEM = 16, MAX_TEM = 30;
	/**
	 * Shows mTemp at once and restarts a 600 ms one-shot timer, so only the last tap of a run
	 * sends. Example: taps at 0, 300 and 500 ms cancel two timers and send one SetTem at about
	 * 1100 ms.
	 */
	private void setTem() {
		mTemTextView.setValue(mTemp);
		mInControlTemp = true;
		if (mTimerTemp != null) {
			mTimerTemp.cancel();
		}
		final Timer timer = new Timer();
		mTimerTemp = timer;
		mTimerTemp.schedule(new TimerTask() {

			@Override
			public void run() {
				// Built on the timer thread, so it takes mTemp as it stands when the delay
				// expires.
				final DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.setSub(mSubDevice.getSubMac());
				param.getOpt().add(GreeAcFieldInfo.SetTem);
				param.getP().add(mTemp);
				// The send and the state updates run on the UI thread, where the tap listeners
				// also change mTemp and mInControlTemp.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A newer timer from a later tap is kept.
						if (mTimerTemp == timer) {
							mTimerTemp = null;
						}
						mGreeControlUnit.accesserDialog(mSubDevice.getMainDevice(), param, null,
								new GreeNewProtocolPackControlUnit.ControlLister() {
									@Override
									public <T> void success(T t) {
										// The stored temperature changes only on success, and
										// ending the run lets the next tap reseed from it.
										mSkipRefresh = true;
										mGreeAcInfo.setTem(mTemp);
										mInControlTemp = false;
									}

									@Override
									public void fail() {
										// Reverts the display to the stored value. Since
										// mInControlTemp goes false, the next tap reseeds mTemp
										// too.
										mTemTextView.setValue(mGreeAcInfo.getTem());
										mInControlTemp = false;
									}
								});
					}
				});
			}
		}, 600);
	}

	/**
	 * Starts a screen without a request code, so returning from it does not drop a poll result.
	 */
	private <T> void toActivity(Class<T> class1) {
		Intent intent = new Intent();
		intent.setClass(GreeAcHomeActivity.this, class1);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The health row is hidden on every resume. initView still sets its switch and background
		// but never makes it visible.
		mHeathLayout.setVisibility(View.GONE);;
		initView();
		// Polling runs only while resumed, and startRefreshGreeAcInfoTimer does nothing if a
		// poller already exists.
		startRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRefreshGreeAcInfoTimer();
	}

	/**
	 * Repaints the controls from mGreeAcInfo. When the unit reports an error, only the error
	 * overlay is shown and the other views keep their last drawing. It is called from onResume,
	 * from the toggle listeners and from the poller through runOnUiThread.
	 */
	private void initView() {
		setTitle(mSubDevice.getSubDeviceName());
		if(mGreeAcInfo!=null){
			if(mGreeAcInfo.getGetEr()==1){
				mErrFloatView.setVisibility(View.VISIBLE);
			}else{
				mErrFloatView.setVisibility(View.GONE);
				mAerationCheckBox.setBackgroundResource(mGreeAcInfo.getAeration() == 1 ? R.drawable.switch_on
						: R.drawable.switch_off);
				mAerationLayout.setBackgroundResource(mGreeAcInfo.getAeration()==1? R.drawable.list_item_white_selector:R.drawable.list_item_gray_selector);
				mIconAerationSmall.setVisibility(mGreeAcInfo.getAeration()==1 ? View.VISIBLE : View.GONE);
				// The dry row appears only in modes 1 and 2 (cool and dry); in other modes both
				// the row and its small icon are hidden.
				if (mGreeAcInfo.getMode() == 1 || mGreeAcInfo.getMode() == 2) {
					mDryLayout.setVisibility(View.VISIBLE);
					if (mGreeAcInfo.getDry() == 1) {
						mIconDrySmall.setVisibility(View.VISIBLE);
						mDryCheckBox.setBackgroundResource(R.drawable.switch_on);
						mDryLayout.setBackgroundResource(R.drawable.list_item_white_selector);
					} else {
						mIconDrySmall.setVisibility(View.GONE);
						mDryCheckBox.setBackgroundResource(R.drawable.switch_off);
						mDryLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
					}
				} else {
					mIconDrySmall.setVisibility(View.GONE);
					mDryLayout.setVisibility(View.GONE);
				}

				mHeathCheckBox
						.setBackgroundResource(mGreeAcInfo.getHealth() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
				mHeathLayout.setBackgroundResource(mGreeAcInfo.getHealth()==1? R.drawable.list_item_white_selector:R.drawable.list_item_gray_selector);
				mIconHeathSmall.setVisibility(mGreeAcInfo.getHealth() == 1 ? View.VISIBLE : View.GONE);

				mSleepCheckBox.setBackgroundResource(mGreeAcInfo.getSleep() == 1 ? R.drawable.switch_on
						: R.drawable.switch_off);
				mSleepEnableLayout.setBackgroundResource(mGreeAcInfo.getSleep() == 1? R.drawable.list_item_white_selector:R.drawable.list_item_gray_selector);
				mIconSleepSmall.setVisibility(mGreeAcInfo.getSleep() == 1 ? View.VISIBLE : View.GONE);
				// The energy icon is hidden in auto and blast whatever the energy-saving flag
				// says.
				if (mGreeAcInfo.getMode() == 0 || mGreeAcInfo.getMode() == 3) {
					mIconEnergySavingSmall.setVisibility(View.GONE);
				} else {
					mIconEnergySavingSmall.setVisibility(mGreeAcInfo.getEnergySaving() == 1 ? View.VISIBLE : View.GONE);
				}

				if (!mInControlTemp) {
					// Skipped during a tap run so a repaint cannot overwrite the pending value. A
					// stored value outside 12..30 leaves the display unchanged.
					if (mGreeAcInfo.getTem() >= 12 && mGreeAcInfo.getTem() <= 30) {
						mTemTextView.setValue(mGreeAcInfo.getTem());
					}
				}

				if(mGreeAcInfo.getMode() == 4){
					mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg_yellow);
				}else{
					mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg);
				}
				
				switch (mGreeAcInfo.getMode()) {
				case 0:
					mModeText.setText(R.string.mode_auto);
					mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_auto_gray, 0, 0, 0);
					break;
				case 1:
					mModeText.setText(R.string.mode_cool);
					mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_cool_gray, 0, 0, 0);
					break;
				case 2:
					mModeText.setText(R.string.mode_dry);
					mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_dry_gray, 0, 0, 0);
					break;
				case 3:
					mModeText.setText(R.string.mode_blast);
					mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_blast_gray, 0, 0, 0);
					break;
				case 4:
					mModeText.setText(R.string.mode_heat);
					mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_heat_gray, 0, 0, 0);
					break;
				default:
					break;
				}
				// Power 0 shows the closed view and overlay and scrolls the panel home, matching
				// the off branch of the power button.
				if (mGreeAcInfo.getPower() == 0) {
					mVAcOpen.setVisibility(View.GONE);
					mVAcClose.setVisibility(View.VISIBLE);
					mCloseFloatView.setVisibility(View.VISIBLE);
					mImageRightButton.setImageResource(R.drawable.btn_close_white);
					if (mLayoutGreeac.getScrollY() != 0) {
						mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
						mIVSlide.setImageResource(R.drawable.slide_up);
						currentY = 0;
					}
				} else {
					mVAcOpen.setVisibility(View.VISIBLE);
					mVAcClose.setVisibility(View.GONE);
					mCloseFloatView.setVisibility(View.GONE);
					mImageRightButton.setImageResource(R.drawable.btn_open);
				}

				// The text shows the limit for the current mode: cool and dry show a lower limit,
				// heat an upper one. In other modes the row looks off even with the flag set.
				if (mGreeAcInfo.getEnergySaving() == 1) {
					mEnergyLayout.setBackgroundResource(R.drawable.list_item_white_selector);
					if(mGreeAcInfo.getMode() == 1){
						mEnergySavingValue.setText(getString(R.string.format_energy_saving_down,mGreeAcInfo.getCoolSetTem()));
					}else if(mGreeAcInfo.getMode() == 2){
						mEnergySavingValue.setText(getString(R.string.format_energy_saving_down,mGreeAcInfo.getArefactionSetTem()));
					}else if(mGreeAcInfo.getMode() == 4){
						mEnergySavingValue.setText(getString(R.string.format_energy_saving_up,mGreeAcInfo.getHeatSetTem()));
					}else{
						mEnergySavingValue.setText("");
						mEnergyLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
					}
				} else {
					mEnergySavingValue.setText("");
					mEnergyLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
				}
				initWind();
			}
		}
	}

	/**
	 * Mute takes precedence over wind speed. Otherwise speeds 0..6 each pick a label and icon, and
	 * any other value leaves the button as it was.
	 */
	private void initWind() {
		if (mGreeAcInfo.getMute() == 1) {
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mute, 0, 0);
			mWindButton.setText(R.string.mute);
		} else {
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
			default:
				break;
			}
		}
	}

	/**
	 * Set on the UI thread after a successful send or a return from a settings screen. The poller
	 * checks and clears it, dropping one result per setting.
	 */
	private boolean mSkipRefresh = false;
	private RefreshGreeAcInfoThread mRefreshGreeAcInfoThread;
	/**
	 * Loop flag for the poller. stopRefreshGreeAcInfoTimer clears it before dropping the thread
	 * reference.
	 */
	private boolean mShouldRefresh;
	private final static int REQUEST_SKIP_REFRESH = 1;

	/**
	 * The null check keeps repeated resumes from starting a second poller.
	 */
	private void startRefreshGreeAcInfoTimer() {
		if (mRefreshGreeAcInfoThread == null) {
			mShouldRefresh = true;
			mRefreshGreeAcInfoThread = new RefreshGreeAcInfoThread();
			mRefreshGreeAcInfoThread.start();
		}
	}

	/**
	 * Clears the flag, cuts the thread's sleep short and drops the reference. The loop tests both,
	 * so the old thread ends after its current pass even if a new poller starts right away.
	 */
	private void stopRefreshGreeAcInfoTimer() {
		if (mRefreshGreeAcInfoThread != null) {
			mShouldRefresh = false;
			mRefreshGreeAcInfoThread.interrupt();
			mRefreshGreeAcInfoThread = null;
		}
	}

	/**
	 * Background poller that reads the AC state every 5 s while the screen is resumed. The query
	 * packet is built and encrypted once and resent unchanged on each pass. The loop ends when
	 * mShouldRefresh turns false or stop has dropped this thread; interrupt() just cuts the
	 * current sleep short.
	 */
	private class RefreshGreeAcInfoThread extends Thread {
		public void run() {
			super.run();
			// One query asks for sixteen columns, covering everything initView draws plus the
			// error flag.
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(mSubDevice.getSubMac());
			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Quiet);
			queryStateParam.getCols().add(GreeAcFieldInfo.HeatSvStTemMax);
			queryStateParam.getCols().add(GreeAcFieldInfo.HumiSvStTemMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.CoolSvStTemMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.GetEr);
			queryStateParam.getCols().add(GreeAcFieldInfo.MasSub);
			queryStateParam.getCols().add(GreeAcFieldInfo.MasIDUMod);
			
			
			// The query is serialized to JSON and encrypted with the main device's key. The
			// wrapper has i set to 0 and is addressed to the main device's cid with the current
			// user's ids.
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mSubDevice.getMainDevice().getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			try {
				// Short delay before the first query. An interrupt here is only logged, and the
				// loop test then decides whether any pass runs.
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while (mShouldRefresh && mRefreshGreeAcInfoThread == this) {
				try {
					PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getMainDevice().getSvr(), packInfoParam, PackInfoResult.class);
					// A pending skip drops this result even if it is valid and clears the flag, so
					// one result is lost for each skip request.
					if (mSkipRefresh) {
						LogUnit.d("_broadlink", "SKIP_REFRESH");
						mSkipRefresh = false;
					} else {
						if (result != null) {
							String data = null;
							// The reply's i picks the key: 0 means the main device's key, any
							// other value the constant key.
							if (result.getI() == 0) {
								data = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getMainDevice().getPublicKey());
							} else {
								data = DecryptUnit.Decrypt(result.getPack(), "XXXXXXXXXXXXXXXX");
							}

							LogUnit.i("查询设备状态结果", data + "");
							if (data != null) {
								QueryDeviceStateResult<?> stateResult =   JSON.parseObject(data,QueryDeviceStateResult.class);
								// A result is applied only when it parses, has status 200 and
								// mGreeControlUnit.mInControl is false.
								if (stateResult != null && stateResult.getR() == 200 && !mGreeControlUnit.mInControl) {
									// The parsed state replaces the shared reference and is stored
									// back on the sub device before the repaint is posted.
									mGreeAcInfo = GreeAcFieldInfo.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(), mGreeAcInfo);
									mSubDevice.setGreeAcInfo(mGreeAcInfo);
									if(!mGreeControlUnit.mInControl){ //控制过程中,不更新界面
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
					// Five seconds between passes. An interrupt from stopRefreshGreeAcInfoTimer
					// lands here, and the loop test then ends the thread.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void back() {
		super.back();
	}
}
