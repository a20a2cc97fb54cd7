/*
 * Presenter for an air-conditioner control screen. It turns taps into control commands sent
 * through IUnitModel, edits the shared greeAcInfo model ahead of the reply, and asks the view to
 * redraw from that model. Between onResume and onPause, GreeAcRefreshManager pulls device state.
 * After a successful command, or a return from a screen opened here, the skip flag is handed to
 * the refresh manager. Temperature taps are debounced for 600 ms on a Timer, and the send is moved
 * back to the UI thread. The electricity query runs in an AsyncTask that decrypts the reply,
 * merges it into the AC info and then opens the electricity-line screen.
 */
package com.talveren.smarthome.presenter.ac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.CmdControlDeviceUtil;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.ac.GreeAcElcLineActivity;
import com.talveren.smarthome.activity.ac.GreeAcEnergySetActivity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.util.device.GreeAcEmutualExclusionUtil;
import com.talveren.smarthome.util.device.GreeAcRefreshManager;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.TemTextView;

import java.util.Timer;
import java.util.TimerTask;

public class GreeAcHomePresenter {
	
	/**
	 * Used both as a Context for strings and toasts and as an Activity, for startActivityForResult
	 * and runOnUiThread.
	 */
	private final Activity context;
	private SubDeviceEntity subDevice;
	/**
	 * Read once from subDevice in the constructor. Every toggle and view method reads and writes
	 * this same object.
	 */
	private GreeDomesticDoAcInfoEntity greeAcInfo;
	
	private IUnitModel unitModel;
	private GreeAcRefreshManager mRefreshManager;
	
	/**
	 * Target temperature being adjusted. While mInControlTemp is true it carries pending taps
	 * forward instead of being reloaded from greeAcInfo.
	 */
	private int mTemp;
	/**
	 * Set to true after any successful command or any return from a screen opened here, then
	 * passed to mRefreshManager.
	 */
	private boolean mSkipRefresh = false;
	private Timer mTimerTemp;
	/**
	 * True from the first tap until the debounced send succeeds or fails. While it is set, setTem
	 * accumulates onto mTemp and setTemView ignores refreshed values, so an in-flight change is
	 * not overwritten on screen.
	 */
	private boolean mInControlTemp = false;
	/**
	 * Request code shared by every startActivityForResult here. onActivityResult keys the skip
	 * flag on it.
	 */
	private static final int REQUEST_SKIP_REFRESH = 1;
	private IGreeAcHomeView greeAcHomeView;
	
	/**
	 * Inclusive bounds 16 to 30. setTem clamps to them when energy saving does not narrow them,
	 * and setTemView only shows values inside them.
	 */
	private static final int MAX_TEM = 30;
	private static final int MIN_TEM = 16;
	
	public GreeAcHomePresenter(Activity context, IGreeAcHomeView greeAcHomeView, SubDeviceEntity subDevice) {
		this.context = context;
		this.subDevice = subDevice;
		this.greeAcHomeView = greeAcHomeView;
		unitModel = new UnitModelImpl(context);
		this.greeAcInfo = subDevice.getGreeAcInfo();
		this.mRefreshManager = new GreeAcRefreshManager(subDevice, context, greeAcHomeView);
	}

	/**
	 * Redraws from the current model first, then starts the periodic refresh. onPause must
	 * interrupt it so the refresh does not keep running while the screen is hidden.
	 */
	public void onResume() {
		updateView();
		mRefreshManager.startRefreshGreeAcInfo();
	}
	
	public void onPause() {
		mRefreshManager.interruptRefreshGreeAcInfo();
	}

	/**
	 * Mode numbers follow setModeView: 1 cool, 2 dry, 4 heat. With energy saving on, heat caps the
	 * maximum at the heat setpoint, and cool or dry raise the minimum to their setpoint. Example:
	 * cool with coolSetTem 24 and mTemp 24 gives min 24. A decrease makes 23, which is clamped
	 * back to 24, the toast is shown, and the method returns without sending. Without energy
	 * saving msg stays null, so clamping at 16 or 30 is silent.
	 */
	public void setTem(final TemTextView view, boolean isAdd) {
		if (greeAcInfo != null && GreeAcEmutualExclusionUtil.checkSetTem(context, greeAcInfo)) {
			int max = MAX_TEM;
			int min = MIN_TEM;
			
			String msg = null;
			if (greeAcInfo.getEnergySaving() == 1) {
				if (greeAcInfo.getMode() == 4) {
					max = greeAcInfo.getHeatSetTem();
					msg = context.getString(R.string.energy_save_can_set_tem);
				} else if (greeAcInfo.getMode() == 1) {
					min = greeAcInfo.getCoolSetTem();
					msg = context.getString(R.string.energy_save_can_set_tem);
				} else if (greeAcInfo.getMode() == 2) {
					min = greeAcInfo.getArefactionSetTem();
					msg = context.getString(R.string.energy_save_can_set_tem);
				}
			}
			LogUtil.i("GreeAcHomeActivity", "Tem DeadLine: max" + max + "///" + "min" + min);

			// Only the first tap of a burst reads the device value. Later taps build on mTemp, so
			// three quick increases from 22 reach 25.
			if (!mInControlTemp) {
				mTemp = greeAcInfo.getTem();
			}
			
			if (isAdd) {
				mTemp++;
				if (mTemp > max) {
					mTemp = max;
					if (!TextUtils.isEmpty(msg)) {
						CommonUtil.toastShow(context, msg);
					}
					return;
				}
			} else {
				mTemp--;
				if (mTemp < min) {
					mTemp = min;
					if (!TextUtils.isEmpty(msg)) {
						CommonUtil.toastShow(context, msg);
					}
					return;
				}
			}

			// Reached only when the new value is inside the bounds. The display updates at once
			// and the command waits for the debounce.
			setTemValue(view);
		}
	}
	
	/**
	 * Flips the field to the opposite of its current value (0 becomes 1, anything else becomes 0)
	 * and redraws before sending, so the UI reacts at once. Example: aeration 0 becomes 1 and the
	 * command carries 1. If it fails, controlFail flips it back to 0 and redraws.
	 */
	public void setAeration() {
		if (greeAcInfo != null) {
			// update new value to UI
			greeAcInfo.setAeration(greeAcInfo.getAeration() == 0 ? 1 : 0);
			updateView();
			
			DeviceControlParamEntity<Integer> controlParam = new DeviceControlParamEntity<Integer>();
			controlParam.getOpt().add(GreeAcFieldInfoEntity.Air);
			controlParam.getP().add(greeAcInfo.getAeration());
			controlParam.setSub(subDevice.getSubMac());
			unitModel.controlDevice(subDevice, controlParam, null, new CmdControlDeviceUtil.ControlListener() {
				@Override
				public void controlSuccess(Object obj) {
					// The device now holds the new value, so the refresh manager is told to skip,
					// keeping a refresh from bringing back the old state.
					mSkipRefresh = true;
					mRefreshManager.setSkipRefresh(mSkipRefresh);
				}
				
				@Override
				public void controlFail(PackInfoResultEntity result) {
					// recover original value to UI
					greeAcInfo.setAeration(greeAcInfo.getAeration() == 1 ? 0 : 1);
					updateView();
				}
			});
		}
	}
	
	/**
	 * Same optimistic toggle-and-revert pattern as setAeration, sent under the Blo field. It is
	 * gated first by the dry mutual-exclusion check.
	 */
	public void setDry() {
		if (greeAcInfo != null && GreeAcEmutualExclusionUtil.checkSetDry(context, greeAcInfo)) {
			// update new value to UI
			greeAcInfo.setDry(greeAcInfo.getDry() == 0 ? 1 : 0);
			updateView();
			
			DeviceControlParamEntity<Integer> controlParam = new DeviceControlParamEntity<Integer>();
			controlParam.getOpt().add(GreeAcFieldInfoEntity.Blo);
			controlParam.getP().add(greeAcInfo.getDry());
			controlParam.setSub(subDevice.getSubMac());
			unitModel.controlDevice(subDevice, controlParam, null, new CmdControlDeviceUtil.ControlListener() {
				@Override
				public void controlSuccess(Object obj) {
					mSkipRefresh = true;
					mRefreshManager.setSkipRefresh(mSkipRefresh);
				}
				
				@Override
				public void controlFail(PackInfoResultEntity result) {
					greeAcInfo.setDry(greeAcInfo.getDry() == 1 ? 0 : 1);
					updateView();
				}
			});
		}
	}
	
	/**
	 * Turning sleep on also forces wind 1 and mute 1 in the model, and sends SwhSlp, WdSpd and
	 * Quiet together. Turning it off sends SwhSlp with Quiet 0. The model is changed before the
	 * send so the redraw matches the command.
	 */
	public void setSleep() {
		if (greeAcInfo != null && GreeAcEmutualExclusionUtil.checkSetSleep(context, greeAcInfo)) {
			// update new value to UI
			if (greeAcInfo.getSleep() == 0) {
				greeAcInfo.setWind(1);
				greeAcInfo.setMute(1);
			}else{
				if (greeAcInfo.getSleep() == 1) {
					greeAcInfo.setMute(0);
				}
			}
			
			greeAcInfo.setSleep(greeAcInfo.getSleep() == 0 ? 1 : 0);
			updateView();
			
			DeviceControlParamEntity<Integer> controlParam = new DeviceControlParamEntity<Integer>();
			controlParam.setSub(subDevice.getSubMac());
			controlParam.getOpt().add(GreeAcFieldInfoEntity.SwhSlp);
			controlParam.getP().add(greeAcInfo.getSleep());
			if (greeAcInfo.getSleep() == 1) {
				controlParam.getOpt().add(GreeAcFieldInfoEntity.WdSpd);
				controlParam.getP().add(greeAcInfo.getWind());
				controlParam.getOpt().add(GreeAcFieldInfoEntity.Quiet);
				controlParam.getP().add(greeAcInfo.getMute());
			} else {
				controlParam.getOpt().add(GreeAcFieldInfoEntity.Quiet);
				controlParam.getP().add(0);
			}
			unitModel.controlDevice(subDevice, controlParam, null, new CmdControlDeviceUtil.ControlListener() {
				@Override
				public void controlSuccess(Object obj) {
					mSkipRefresh = true;
					mRefreshManager.setSkipRefresh(mSkipRefresh);
				}
				
				@Override
				public void controlFail(PackInfoResultEntity result) {
					greeAcInfo.setSleep(greeAcInfo.getSleep() == 1 ? 0 : 1);
					updateView();
				}
			});
		}
	}
	
	/**
	 * which picks the gate. 0 opens the screen unconditionally, 1 only if a temperature change is
	 * allowed, 2 only if a wind change is allowed, and any other value does nothing. All of them
	 * use REQUEST_SKIP_REFRESH so onActivityResult sets the skip flag.
	 */
	public void turnToActivity(Class claz, int which) {
		if (greeAcInfo == null) {
			return;
		}
		switch (which) {
		case 0:
			Intent intent1 = new Intent(context, claz);
			context.startActivityForResult(intent1, REQUEST_SKIP_REFRESH);
			break;
		case 1:
			if (GreeAcEmutualExclusionUtil.checkSetTem(context, greeAcInfo)) {
				Intent intent2 = new Intent(context, claz);
				context.startActivityForResult(intent2, REQUEST_SKIP_REFRESH);
			}
			break;
		case 2:
			if (GreeAcEmutualExclusionUtil.checkSetWind(context, greeAcInfo)) {
				Intent intent3 = new Intent(context, claz);
				context.startActivityForResult(intent3, REQUEST_SKIP_REFRESH);
			}
			break;
		}
	}
	
	/**
	 * 設置節能模式
	 */
	public void setEnergy() {
		// Only cool, dry and heat have an energy-saving setpoint, the same three modes setTem and
		// setEnergyView handle. Any other mode gets a toast instead of the settings screen.
		if ((greeAcInfo.getMode() != 4) && (greeAcInfo.getMode() != 2) && (greeAcInfo.getMode() != 1)) {
			CommonUtil.toastShow(context, R.string.this_mode_not_support_this_funcation);
		} else {
			Intent intent = new Intent(context, GreeAcEnergySetActivity.class);
			context.startActivityForResult(intent, REQUEST_SKIP_REFRESH);
		}
	}
	
	public void setSwitch() {
		// switching is blocked while GetEr is 1
		if (greeAcInfo != null && greeAcInfo.getGetEr() != 1) {
			// Only the view changes before the reply. greeAcInfo.power is written on success
			// alone, so on failure updateView redraws from the unchanged model and the switch goes
			// back by itself.
			int state = greeAcInfo.getPower();
			// Example: power 1 means the unit is on, so switchState is 0 and the view is shown
			// off.
			int switchState = state == 1? 0 : 1;
			
			if (state == 1) {
				greeAcHomeView.setSwitchView(false);
			} else {
				greeAcHomeView.setSwitchView(true);
			}
			DeviceControlParamEntity<Integer> controlParam = new DeviceControlParamEntity<Integer>();
			controlParam.getOpt().add(GreeAcFieldInfoEntity.Pow);
			controlParam.getP().add(switchState);
			controlParam.setSub(subDevice.getSubMac());
			unitModel.controlDevice(subDevice, controlParam, null, new CmdControlDeviceUtil.ControlListener() {
				/**
				 * 控制成功的處理
				 */
				@Override
				public void controlSuccess(Object result) {
					// skip fast refresh
					mSkipRefresh = true;
					mRefreshManager.setSkipRefresh(mSkipRefresh);

					greeAcInfo.setPower(switchState);
				}
				
				/**
				 * 控制失敗的處理
				 */
				@Override
				public void controlFail(PackInfoResultEntity result) {
					updateView();
				}
			});
		}
	}
	
	/**
	 * Runs on every call. Each call starts a new task with its own progress dialog.
	 */
	public void queryElcLine() {
		new ToElcActivityTask(context).execute(subDevice);
	}

	// =============
	// View Updating
	// =============
	/**
	 * Update the display when there are data changes
	 */
	private void updateView() {
		// Delegates the full redraw to the view. The view is expected to call back into the
		// set…View methods below, which read greeAcInfo.
		greeAcHomeView.initView();
	}
	
	/**
	 * Initialize  mode displaying
	 */
	public void setModeView(TextView view) {
		// Codes 0 to 4 map to auto, cool, dry, blast and heat. Any other code leaves the view's
		// text and icon unchanged.
		switch (greeAcInfo.getMode()) {
		case 0:
			view.setText(R.string.mode_auto);
			view.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ac_mode_auto_gray, 0, 0, 0);
			break;
		case 1:
			view.setText(R.string.mode_cool);
			view.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ac_mode_cool_gray, 0, 0, 0);
			break;
		case 2:
			view.setText(R.string.mode_dry);
			view.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ac_mode_dry_gray, 0, 0, 0);
			break;
		case 3:
			view.setText(R.string.mode_blast);
			view.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ac_mode_blast_gray, 0, 0, 0);
			break;
		case 4:
			view.setText(R.string.mode_heat);
			view.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ac_mode_heat_gray, 0, 0, 0);
			break;
		}
	}
	
	/**
	 * Update the temperature displaying
	 */
	public void setTemView(TemTextView view) {
		// Skipped while a debounced change is pending, so a refresh does not overwrite the number
		// the user is adjusting. Values outside 16 to 30 are also not shown.
		if (!mInControlTemp) {
			if (greeAcInfo.getTem() >= MIN_TEM && greeAcInfo.getTem() <= MAX_TEM) {
				view.setValue(greeAcInfo.getTem());
			}
		}
	}

	/**
	 * Update control interface display when the switch state changes
	 */
	public void setSwitchView() {
		if (greeAcInfo.getPower() == 1) {
			greeAcHomeView.setSwitchView(true);
		} else {
			greeAcHomeView.setSwitchView(false);
		}
	}

	/**
	 * Initialize  switch state displaying
	 */
	public void initSwitchView(ImageButton mImageRightButton) {
		// The icon shows the current state, while the label beside it names the action. Power 1
		// shows the open icon with the switch_off text.
		if (greeAcInfo.getPower() == 1) {
			mImageRightButton.setImageResource(R.drawable.btn_open);
		} else {
			mImageRightButton.setImageResource(R.drawable.btn_close_white);
		}
		// the button's word, beside it in the title bar
		((TextView) ((View) mImageRightButton.getParent()).findViewById(R.id.btn_image_right_word)).setText(greeAcInfo.getPower() == 1 ? R.string.switch_off : R.string.switch_on);
	}
	
	/**
	 * For the current mode to show the displaying of the energy-saving parameter setting
	 */
	public void setEnergyView(TextView tv, RelativeLayout lLayout, ImageView mIconEnergySavingSmall) {
		// Cool and dry show a lower limit from their own setpoints, and heat shows an upper limit
		// from the heat setpoint. Those three make the row white with the small icon. Any other
		// mode, or energy saving off, clears the text, greys the row and hides the icon.
		if (greeAcInfo.getEnergySaving() == 1) {
			if (greeAcInfo.getMode() == 1) {
				tv.setText(context.getString(R.string.format_energy_saving_down, greeAcInfo.getCoolSetTem()));
				lLayout.setBackgroundResource(R.drawable.list_item_white_selector);
				mIconEnergySavingSmall.setVisibility(View.VISIBLE);
			} else if (greeAcInfo.getMode() == 2) {
				tv.setText(context.getString(R.string.format_energy_saving_down, greeAcInfo.getArefactionSetTem()));
				lLayout.setBackgroundResource(R.drawable.list_item_white_selector);
				mIconEnergySavingSmall.setVisibility(View.VISIBLE);
			} else if (greeAcInfo.getMode() == 4) {
				tv.setText(context.getString(R.string.format_energy_saving_up, greeAcInfo.getHeatSetTem()));
				lLayout.setBackgroundResource(R.drawable.list_item_white_selector);
				mIconEnergySavingSmall.setVisibility(View.VISIBLE);
			} else {
				tv.setText("");
				lLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
				mIconEnergySavingSmall.setVisibility(View.GONE);
			}
		} else {
			mIconEnergySavingSmall.setVisibility(View.GONE);
			tv.setText("");
			lLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
		}
	}
	
	/**
	 * Update the display of automatic ventilation functions
	 */
	public void setAreationView() {
		if (greeAcInfo.getAeration() == 1) {
			greeAcHomeView.setAreationView(true);
		} else {
			greeAcHomeView.setAreationView(false);
		}
	}

	/**
	 * Update wind speed display 
	 */
	public void setWindView(Button btn) {
		// Always passes the presenter's own model.
		initWind(greeAcInfo, btn);
	}
	
	/**
	 * Initialize  wind speed parameters
	 */
	private void initWind(GreeDomesticDoAcInfoEntity mGreeAcInfo, Button mWindButton) {
		// when mute is 1, mute mode is running
		if (mGreeAcInfo.getMute() == 1) {
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mute, 0, 0);
			mWindButton.setText(R.string.mute);
		} else {
			// Values 0 to 6 run from auto to super. A value outside that range leaves the button's
			// previous icon and text in place.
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
			}
		}
	}

	/**
	 * Update sleep display
	 */
	public void setSleepView() {
		if (greeAcInfo.getSleep() == 1) {
			greeAcHomeView.setSleepView(true);
		} else {
			greeAcHomeView.setSleepView(false);
		}
	}

	/**
	 * Update dehumidification displaying
	 */
	public void setDryView() {
		// when Mode is cool or dry ,turn on the dehumidification function.
		if (greeAcInfo.getMode() == 1 || greeAcInfo.getMode() == 2) {
			// The first flag says whether dehumidification applies in this mode. The second is its
			// on state, which is forced false outside cool and dry.
			if (greeAcInfo.getDry() == 1) {
				greeAcHomeView.setDryView(true, true);
			} else {
				greeAcHomeView.setDryView(true, false);
			}
		} else {
			greeAcHomeView.setDryView(false, false);
		}
	}

	/**
	 * Update health functions of the display
	 */
	public void setHealthView() {
		if (greeAcInfo.getHealth() == 1) {
			greeAcHomeView.setHealthView(true);
		} else {
			greeAcHomeView.setHealthView(false);
		}
	}

	/**
	 * When switching modes for heat background
	 */
	public void setBackgroundView() {
		if (greeAcInfo.getMode() == 4) {
			greeAcHomeView.setModeBackgroundView(true);
		} else {
			greeAcHomeView.setModeBackgroundView(false);
		}
	}

	/**
	 * Any return from a screen opened with REQUEST_SKIP_REFRESH sets the skip flag, whatever its
	 * result code. Other request codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SKIP_REFRESH) {
			mSkipRefresh = true;
			mRefreshManager.setSkipRefresh(mSkipRefresh);
		}
	}
	
	// ==============
	// Temperature
	// ==============
	private void setTemValue(final TemTextView view) {
		view.setValue(mTemp);
		mInControlTemp = true;
		if (mTimerTemp != null) {
			mTimerTemp.cancel();
		}
		// Captured as a final local so the task can compare itself with mTemp field later and tell
		// whether it is still the newest timer.
		final Timer timer = new Timer();
		mTimerTemp = timer;
		mTimerTemp.schedule(new TimerTask() {
			@Override
			public void run() {
				// A fired Timer's thread lives on until it is cancelled.
				timer.cancel();
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A newer tap has replaced this timer, and that timer sends instead.
						if (mTimerTemp != timer) {
							return;
						}
						// Clearing the field marks that no send is pending.
						mTimerTemp = null;
						final DeviceControlParamEntity<Integer> controlParam = new DeviceControlParamEntity<Integer>();
						controlParam.getOpt().add(GreeAcFieldInfoEntity.SetTem);
						// Reads mTemp at send time, not at schedule time, so the command carries
						// the latest value of the burst.
						controlParam.getP().add(mTemp);
						controlParam.setSub(subDevice.getSubMac());
						unitModel.controlDevice(subDevice, controlParam, null, new CmdControlDeviceUtil.ControlListener() {
							@Override
							public void controlSuccess(Object obj) {
								mSkipRefresh = true;
								mRefreshManager.setSkipRefresh(mSkipRefresh);
								
								// The model is updated only on success. On failure the view is
								// reset to the model's older value. Either way mInControlTemp is
								// cleared, so the next tap reloads from greeAcInfo.
								greeAcInfo.setTem(mTemp);
								mInControlTemp = false;
							}
							
							@Override
							public void controlFail(PackInfoResultEntity result) {
								view.setValue(greeAcInfo.getTem());
								mInControlTemp = false;
							}
						});
					}
				});
			}
		}, 600); 
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker, so
	 * the dialog is shown before and dismissed after the network call.
	 */
	private class ToElcActivityTask extends AsyncTask<SubDeviceEntity, Void, QueryDeviceStateResultEntity> {
		private Context mContext;
		private SubDeviceEntity mSubDeviceEntity;
		private MyProgressDialog myProgressDialog;
		
		public ToElcActivityTask(Context context) {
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
		protected QueryDeviceStateResultEntity doInBackground(SubDeviceEntity... params) {
			QueryDeviceStateResultEntity result = null;
			// Stored here and read again in onPostExecute. AsyncTask runs doInBackground before
			// onPostExecute, so the field is set by then even when the result is null.
			mSubDeviceEntity = params[0];
			QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();// Build query parameters
			queryStateParam.setMac(mSubDeviceEntity.getMac());
			// Asks only for the two columns the electricity-line screen needs.
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.OutMID);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcDat);
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), mSubDeviceEntity.getMainDevice().getPublicKey());
			// Build control parameters
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDeviceEntity.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			
			// A null response, or a pack that decrypts to null, leaves result null. onPostExecute
			// reports that as a network error.
			PackInfoResultEntity jsonHttpResultUnit = GreeApplaction.mGreeNetWorkUtil.sendData(mSubDeviceEntity.getMac(), mSubDeviceEntity.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
			if (jsonHttpResultUnit != null) {
				String data = null;
				if (jsonHttpResultUnit.getI() == 0) {
					// I is 0: the pack is decrypted with the device's key
					data = DecryptUtil.Decrypt(jsonHttpResultUnit.getPack(), mSubDeviceEntity.getMainDevice().getPublicKey());
				} else {
					// otherwise the pack is decrypted with the generic key
					data = DecryptUtil.Decrypt(jsonHttpResultUnit.getPack(), "GENERIC_DEVICE_KEY_PLACEHOLDER");
				}
				if(data != null) {
					result = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
				}
			} 
			return result;
		}
		
		@Override
		protected void onPostExecute(QueryDeviceStateResultEntity result) {
			super.onPostExecute(result);
			// Dismissed before branching, so the dialog closes on success and on failure alike.
			myProgressDialog.dismiss();
			if (result != null) {
				// The returned columns and data are merged into the existing AC info before the
				// screen opens, so that screen finds them on the sub-device.
				mSubDeviceEntity.setGreeAcInfo(GreeAcFieldInfoEntity.parseDataToAcInfo(result.getCols(), result.getDat(), mSubDeviceEntity.getGreeAcInfo()));
				CommonUtil.toActivity(mContext, GreeAcElcLineActivity.class);
			} else {
				CommonUtil.toastShow(mContext, R.string.err_network);
			}
		}
	}

	/**
	 * Implemented by the screen. initView is the full redraw that updateView triggers, and each
	 * setter takes a flag the presenter has already worked out from greeAcInfo.
	 */
	public interface IGreeAcHomeView {
		void initView();
		void setAreationView(boolean b);
		void setDryView(boolean b, boolean dry);
		void setHealthView(boolean b);
		void setModeBackgroundView(boolean b);
		void setSleepView(boolean b);
		void setSwitchView(boolean b);
	}
	
}
