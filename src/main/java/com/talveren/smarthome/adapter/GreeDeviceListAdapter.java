/*
 * Binds a mixed list of managed devices and their sub devices into one row layout and lets the
 * row's power button switch each device. getView reuses a ViewHolder, resets the shared views, and
 * then picks a per-type show method that sets the error icon, remote icon, dim overlay, button
 * background and a short state text. A click sends the inverse of the cached power value through a
 * control utility. On success the callback writes that value into the same cached entity and calls
 * notifyDataSetChanged, so the next getView draws from it. Because rows are recycled, every branch
 * must set or clear each view it can touch.
 */
package com.talveren.smarthome.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.DeviceControlResultEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.CmdControlDeviceUtil;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeBGLFeildInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.entity.GreeXFJFiledInfoEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.util.device.GreeAcUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Every item that is not a ManageDeviceEntity is cast to SubDeviceEntity, so the list may hold
 * only these two types.
 */
public class GreeDeviceListAdapter extends ArrayAdapter<Object> {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Shared by the click handlers of all rows; the BGL branch uses a UnitModelImpl instead.
	 */
	private GreeNewProtocolPackControlUtil mGreeControlUnit;

	/**
	 * Loads device icon files from disk into the row's ImageView in getView.
	 */
	private FinalBitmap mBitmapUtils;

	public GreeDeviceListAdapter(Context context, List<Object> dataList) {
		// Resource id 0 is passed because getView inflates its own row layout and never relies on
		// the ArrayAdapter default view.
		super(context, 0, dataList);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(mContext);

		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout and caches its child views in a holder stored as the tag;
		// a recycled row reads the holder back, so findViewById runs once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.device_gree_ac_list_item_layout, null);
			holder.deviceIcon = (ImageView) convertView
					.findViewById(R.id.device_icon);
			holder.deviceName = (TextView) convertView
					.findViewById(R.id.device_name);
			holder.acState = (TextView) convertView.findViewById(R.id.ac_state);
			holder.acStateTextSize = holder.acState.getTextSize();
			holder.remoteIcon = (ImageView) convertView
					.findViewById(R.id.remote_icon);
			holder.closeButton = (TextView) convertView
					.findViewById(R.id.btn_close);
			holder.mainIcon = (ImageView) convertView
					.findViewById(R.id.main_icon);
			holder.errIcon = (ImageView) convertView.findViewById(R.id.err_icon);
			holder.claseFloatView = convertView.findViewById(R.id.close_float_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			// Restores the original size on every bind; without it, a row last used for a BGL
			// device would keep size 20 for any other device type.
			holder.acState.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.acStateTextSize);
			String icon;
			if (getItem(position) instanceof ManageDeviceEntity) {
				ManageDeviceEntity manageDevice = (ManageDeviceEntity) getItem(position);
				icon = manageDevice.getIcon();
				holder.deviceName.setText(manageDevice.getDeviceName());
				holder.acState.setVisibility(View.VISIBLE);

				// The listener is replaced on every bind so it captures this position's entity; a
				// recycled row would otherwise switch the device it showed before.
				holder.closeButton.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						// Each case passes the current cached power value, and the control method
						// sends its inverse. Type 10401 is displayed below but has no case here,
						// so its button does nothing.
						switch (manageDevice.getDeviceType()) {
						case 10001:
						case 10002:
						case 10003:
						case 10203:
							if (manageDevice.getGreeAcInfo() != null) {
								// Switching is skipped while Werr is 1; for example, an AC with
								// Werr 1 and power 1 sends nothing.
								if (manageDevice.getGreeAcInfo().getWerr() != 1) {
									controlDomesticAcPower(manageDevice, manageDevice.getGreeAcInfo().getPower());
								}									
							}
							break;
						case 10205:
							if (manageDevice.getGreeBGLFeildInfoEntity() != null) {
								GreeBGLFeildInfoEntity greeBGLFeildInfoEntity = manageDevice.getGreeBGLFeildInfoEntity();
								// controlBglPower also checks that Werr equals UNABLE before it
								// sends anything.
								controlBglPower(manageDevice, greeBGLFeildInfoEntity.getPow());
							}
							break;
						case 10301:
							if (manageDevice.getGreeElectricalLifeDoAcInfo() != null) {
								// controlEairPower reads the current Pow from the entity itself
								// when it builds the command.
								controlEairPower(manageDevice, manageDevice.getGreeElectricalLifeDoAcInfo().getPow());
							}
							break;
						case 10302:
						case 10303:
						case 10304:
							if (manageDevice.getGreeElectricalLifeDoAcInfo() != null) {
								controlElcLifePower(manageDevice, manageDevice.getGreeElectricalLifeDoAcInfo().getPow());
							}
							break;
						default:
							break;
						}
					}
				});

				// state 1: online on LAN, state 2: online remotely
				if (manageDevice.getDeviceState() == 1
						|| manageDevice.getDeviceState() == 2) {
					// The online path starts from the open button look; the show methods below
					// change the background when the device is off.
					holder.closeButton.setText(R.string.label_device_power);
					holder.closeButton
							.setBackgroundResource(R.drawable.btn_list_item_open_selector);
					holder.mainIcon.setVisibility(View.GONE);
					holder.errIcon.setVisibility(View.GONE);
					
					// The remote icon appears only in state 2; state 1 hides it.
					if (manageDevice.getDeviceState() == 2) {
						holder.remoteIcon.setVisibility(View.VISIBLE);
					} else {
						holder.remoteIcon.setVisibility(View.GONE);
					}
					// Cleared here so a device whose status has not been read shows no other row's state.
					holder.claseFloatView.setVisibility(View.GONE);
					holder.acState.setText(null);
					holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

					// Types with no case, or with null info, keep the cleared defaults set just
					// above. For example, type 10001 with no AC info shows an open button and no
					// state text.
					switch (manageDevice.getDeviceType()) {
					case 10001:
					case 10002:
					case 10003:
						if (manageDevice.getGreeAcInfo() != null) {
							showDeviceInfo(manageDevice, holder);
						}
						break;
					case 10203:
						// No null check is needed here because showHotWaterInfo tests
						// getGreeAcInfo itself.
						showHotWaterInfo(manageDevice,holder);
						break;
					case 10205:
						if (manageDevice.getGreeBGLFeildInfoEntity() != null) {
							showBGLInfo(manageDevice,holder);
						}
						break;
					case 10301:
						if (manageDevice.getGreeElectricalLifeDoAcInfo() != null) {
							// Pow 0 means off: the overlay and the close background are shown. Any
							// other value shows the open look, and the state text stays empty
							// either way.
							if (manageDevice.getGreeElectricalLifeDoAcInfo()
									.getPow() == 0) {
								holder.claseFloatView.setVisibility(View.VISIBLE);
								holder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
							} else {
								holder.claseFloatView.setVisibility(View.GONE);
								holder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open_selector);
							}
							holder.acState.setText(null);
							holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
						break;
					case 10302:
					case 10303:
					case 10304:
					case 10401:
						if (manageDevice.getGreeElectricalLifeDoAcInfo() != null) {
							showElcLifeInfo(manageDevice,holder);
						}
						break;
					default:
						break;
					}

				} else {
					// Any state other than 1 or 2 gives the offline look.
					offline(holder);
				}

			} else {
				final SubDeviceEntity subDevice = (SubDeviceEntity) getItem(position);

				icon = subDevice.getIcon();
				// When the name equals the fixed default literal, a localized string is shown and
				// also written back into the entity, so later binds and other readers see the
				// localized name. Type 10202 gets its own string; all other types get the AC
				// default string.
				if (subDevice.getDeviceType() == 10202) {
					if (subDevice.getSubDeviceName().equals("格力空调")) {
						holder.deviceName.setText(R.string.gree_xfj_new_name);
						subDevice.setSubDeviceName(mContext.getResources().getString(R.string.gree_xfj_new_name));
					} else {
						holder.deviceName.setText(subDevice.getSubDeviceName());
					} 
				}else {
					if (subDevice.getSubDeviceName().equals("格力空调")) {
						holder.deviceName.setText(R.string.gree_ac_default_name);
						subDevice.setSubDeviceName(mContext.getResources().getString(R.string.gree_ac_default_name));
					} else {
						holder.deviceName.setText(subDevice.getSubDeviceName());
					} 
				}

				// Main and error icons are cleared here; showSubDeviceInfo or showXFInfo turn them
				// back on as needed.
				holder.mainIcon.setVisibility(View.GONE);
				holder.errIcon.setVisibility(View.GONE);

				holder.closeButton
						.setOnClickListener(new OnSingleClickListener() {

							@Override
							public void doOnClick(View v) {
								// Both checks run, AC first, so a sub device with both infos
								// present and both GetEr values at 0 sends two power commands.
								if ((subDevice.getGreeAcInfo() != null) && (subDevice.getGreeAcInfo().getGetEr() == 0) ) {
									contrlPower(subDevice, subDevice.getGreeAcInfo().getPower());
								}

								if ((subDevice.getGreeXfjInfo() != null) && (subDevice.getGreeXfjInfo().getGetEr() == 0)) {
									contrlXFJPower(subDevice, subDevice.getGreeXfjInfo().getPower());
								}
							}
						});

				// A sub device has no online state of its own; it uses its main device's state.
				if (subDevice.getMainDevice().getDeviceState() == 1
						|| subDevice.getMainDevice().getDeviceState() == 2) {
					holder.closeButton.setText(R.string.label_device_power);
					holder.closeButton
							.setBackgroundResource(R.drawable.btn_list_item_open_selector);

					// The remote icon for a sub device also requires a logged-in user id greater
					// than 0.
					if ((GreeCommonApplication.mUserInfoUnit.getUserId() > 0)
							&& (subDevice.getMainDevice().getDeviceState() == 2)) {
						holder.remoteIcon.setVisibility(View.VISIBLE);
					} else {
						holder.remoteIcon.setVisibility(View.GONE);
					}

					holder.claseFloatView.setVisibility(View.GONE);
					holder.acState.setText(null);
					holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					// For this mid, showXFInfo runs first and showSubDeviceInfo may then run. The
					// later call sets the error icon, overlay and button again, so AC info wins
					// when both are present, and acState stays hidden for this mid in both.
					if (subDevice.getMid().equals("605d")) {
						if (subDevice.getGreeXfjInfo() != null) {
							showXFInfo(subDevice,holder);
						}
					}
					if (subDevice.getGreeAcInfo() != null) {
						showSubDeviceInfo(subDevice,holder);
					} 
					
				} else {
					offline(holder);
				}

			}
			 // When the icon file is missing, the default drawable is shown and also saved under
			 // the same path. The next bind then finds the file and loads it through FinalBitmap.
			 File fileIcon = new File(SettingsEntity.DEVICE_ICON_PATH +
			  File.separator + icon); if (fileIcon.exists()) {
					 mBitmapUtils.display(holder.deviceIcon, SettingsEntity.DEVICE_ICON_PATH +
							  File.separator + icon); 
			  } else {
				  holder.deviceIcon.setImageResource(R.drawable.icon_default);
				  FileUtil.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_default), SettingsEntity.DEVICE_ICON_PATH + File.separator + icon); 
			  }

		} catch (Exception ex) {

		}

		// Any exception during binding is caught just above and ignored, so the row is returned
		// with whatever it had set before the throw.
		return convertView;
	}

	/**
	 * Holds the row's child views so that each bind only sets values.
	 */
	private class ViewHolder {
		ImageView deviceIcon;
		TextView deviceName;
		TextView acState;
		ImageView remoteIcon;
		TextView closeButton;
		ImageView mainIcon;
		ImageView errIcon;
		View claseFloatView;// 剪影
		float acStateTextSize;
	}
	
	/**
	 * Picks the state text by fixed precedence: eight-degree heat, then energy saving "SE", then
	 * auto mode (icon only), then Emod text, then the set temperature with a mode icon. The caller
	 * has already checked that AC info is not null.
	 */
	private void showDeviceInfo(ManageDeviceEntity manageDevice, ViewHolder holder)
	{
		if (manageDevice.getGreeAcInfo().getWerr() == 0) {
			holder.errIcon.setVisibility(View.GONE);
		} else {
			holder.errIcon.setVisibility(View.VISIBLE);
		}

		if (manageDevice.getGreeAcInfo().getPower() == 1) {
			holder.claseFloatView.setVisibility(View.GONE);
			holder.closeButton
					.setBackgroundResource(R.drawable.btn_list_item_open_selector);
		} else {
			holder.claseFloatView.setVisibility(View.VISIBLE);
			holder.closeButton
					.setBackgroundResource(R.drawable.btn_list_item_close);
		}

		holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// The eight-degree case shows a fixed text chosen only by the unit flag, whatever the set
		// temperature is.
		if (manageDevice.getGreeAcInfo().getSetEightTempHeat() == 1) {
			if (manageDevice.getGreeAcInfo().getTemUn() == 0) {
				holder.acState.setText("8℃");
			} else {
				holder.acState.setText("46℉");
			}
		} else if (manageDevice.getGreeAcInfo().getEnergySaving() == 1) {
			holder.acState.setText("SE");
		} else if (manageDevice.getGreeAcInfo().getMode() == 0) {
			holder.acState.setText("");
			holder.acState.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ac_list_mode_auto_gray, 0, 0, 0);
		} else if (manageDevice.getGreeAcInfo().getEmod() > 0) {
			// Emod values above 5 match no case, so the text stays empty from the clearing in
			// getView.
			switch (manageDevice.getGreeAcInfo().getEmod()) {
			case 1:
				holder.acState.setText(R.string.aft_emod_1);
				break;
			case 2:
				holder.acState.setText(R.string.aft_emod_2);
				break;
			case 3:
				holder.acState.setText(R.string.aft_emod_3);
				break;
			case 4:
				holder.acState.setText(R.string.aft_emod_4);
				break;
			case 5:
				holder.acState.setText(R.string.aft_emod_5);
				break;
			default:
				break;
			}
		} else {
			// The temperature is clamped to 16..30 before display. For example, 12 shows as 16,
			// and 35 shows as 30, or as the tempC2F result when TemUn is 1.
			int tem = manageDevice.getGreeAcInfo().getTem();
			if (tem < 16) {
				tem = 16;
			} else if (tem > 30) {
				tem = 30;
			}
			if (manageDevice.getGreeAcInfo().getTemUn() == 1) {
				tem = GreeAcUtil.tempC2F(tem, manageDevice.getGreeAcInfo().getTemRec());
				holder.acState.setText(tem + "℉");
			} else {
				// The half-degree flag applies only in Celsius. For example, tem 24 with Add0_5
				// set to 1 shows "24.5℃".
				if (manageDevice.getGreeAcInfo().getAdd0_5() == 1) {
					holder.acState.setText(tem + ".5℃");
				} else {
					holder.acState.setText(tem + "℃");
				}
			}
			switch (manageDevice.getGreeAcInfo().getMode()) {
			case 0:
				holder.acState.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ac_list_mode_auto_gray, 0, 0, 0);
				break;
			case 1:
				holder.acState.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ac_list_mode_cool_gray, 0, 0, 0);
				break;
			case 2:
				holder.acState.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ac_list_mode_dry_gray, 0, 0, 0);
				break;
			case 3:
				holder.acState.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ac_list_mode_blast_gray, 0, 0, 0);
				break;
			case 4:
				holder.acState.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ac_list_mode_heat_gray, 0, 0, 0);
				break;
			default:
				holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}
	
	/**
	 * Shows a sub device's AC state; the caller has already checked that AC info is not null.
	 * MasSub 1 shows the main icon, and GetEr 1 shows the error icon.
	 */
	private void showSubDeviceInfo(SubDeviceEntity subDevice,ViewHolder holder) {
		if (subDevice.getGreeAcInfo().getMasSub() == 1) {
			holder.mainIcon.setVisibility(View.VISIBLE);
		} else {
			holder.mainIcon.setVisibility(View.GONE);
		}

		if (subDevice.getMid().equals("605d") ) {
			holder.acState.setVisibility(View.GONE);
		} else {
			holder.acState.setVisibility(View.VISIBLE);
		}

		if (subDevice.getGreeAcInfo().getGetEr() == 1) {
			holder.errIcon.setVisibility(View.VISIBLE);
		} else {
			holder.errIcon.setVisibility(View.GONE);
		}

		// The open background is set first; the power check below replaces it with the close
		// background when power is not 1.
		holder.closeButton.setText(R.string.label_device_power);
		holder.closeButton
				.setBackgroundResource(R.drawable.btn_list_item_open_selector);

		if (subDevice.getGreeAcInfo().getPower() == 1) {
			holder.claseFloatView.setVisibility(View.GONE);
			holder.closeButton
					.setBackgroundResource(R.drawable.btn_list_item_open_selector);
		} else {
			holder.claseFloatView.setVisibility(View.VISIBLE);
			holder.closeButton
					.setBackgroundResource(R.drawable.btn_list_item_close);
		}

		// An out-of-range temperature is replaced by 16 and shown even in mode 0. For example, tem
		// 31 gives the format_tem_unit text for 16. An in-range temperature in mode 0 shows no
		// text, only the auto icon.
		int tem = subDevice.getGreeAcInfo().getTem();
		if ((tem < 16) || (tem > 30)) {
			tem = 16;
			holder.acState.setText(mContext.getString(R.string.format_tem_unit,
					tem));
		} else {
			if (subDevice.getGreeAcInfo().getMode() == 0) {
				holder.acState.setText("");
			} else {
				holder.acState.setText(mContext.getString(
						R.string.format_tem_unit, tem));
			}
		}

		switch (subDevice.getGreeAcInfo().getMode()) {
		case 0:
			holder.acState.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ac_list_mode_auto_gray, 0, 0, 0);
			break;
		case 1:
			holder.acState.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ac_list_mode_cool_gray, 0, 0, 0);
			break;
		case 2:
			holder.acState.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ac_list_mode_dry_gray, 0, 0, 0);
			break;
		case 3:
			holder.acState.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ac_list_mode_blast_gray, 0, 0, 0);
			break;
		case 4:
			holder.acState.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ac_list_mode_heat_gray, 0, 0, 0);
			break;
		default:
			holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		}
	}
	/**
	 * Shows a BGL device's state; the caller has already checked that the entity is not null. Pow
	 * equal to ENABLE means on, and any Werr other than UNABLE shows the error icon.
	 */
	private void showBGLInfo(ManageDeviceEntity manageDevice,ViewHolder holder) 
	{
		GreeBGLFeildInfoEntity greeBGLFeildInfoEntity = new GreeBGLFeildInfoEntity();
		greeBGLFeildInfoEntity = manageDevice.getGreeBGLFeildInfoEntity();
		if(greeBGLFeildInfoEntity.getPow() == GreeBGLFeildInfoEntity.ENABLE) {
			holder.claseFloatView.setVisibility(View.GONE);
			holder.closeButton
			.setBackgroundResource(R.drawable.btn_list_item_open_selector);
		}else {
			holder.claseFloatView.setVisibility(View.VISIBLE);
			holder.closeButton
			.setBackgroundResource(R.drawable.btn_list_item_close);
		}
		if(greeBGLFeildInfoEntity.getWerr() != GreeBGLFeildInfoEntity.UNABLE) {
			holder.errIcon.setVisibility(View.VISIBLE);
		}else {
			holder.errIcon.setVisibility(View.GONE);
		}
		// The single-argument setTextSize uses scaled pixels; getView restores the original size
		// on the next bind of this row.
		holder.acState.setTextSize(20);
		// When Wmod is ENABLE, WsetTmpC is raised to at least 30, or forced to 30 when Wout is
		// ENABLE, and then capped at 60 when PrvHeat is ENABLE. For example, 25 shows as 30, and
		// 70 with PrvHeat shows as 60.
		if(greeBGLFeildInfoEntity.getWmod() == GreeBGLFeildInfoEntity.ENABLE) {
			holder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bgl_win_icon, 0, 0, 0);
			int temValue = greeBGLFeildInfoEntity.getWsetTmpC();
			if(temValue < 30 || greeBGLFeildInfoEntity.getWout() == GreeBGLFeildInfoEntity.ENABLE) {
				temValue = 30;
			}
			if(greeBGLFeildInfoEntity.getPrvHeat() == GreeBGLFeildInfoEntity.ENABLE && temValue > 60) {
				temValue = 60;
			}
			holder.acState.setText(temValue+"℃");
		}else {
			holder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bgl_summer_icon, 0, 0, 0);
			// Otherwise WsetTmp is shown with a floor of 35; for example, 20 shows as 35.
			int temValue = greeBGLFeildInfoEntity.getWsetTmp();
			if(temValue < 35) {
				temValue = 35;
			}
			holder.acState.setText(temValue+"℃");
		}
	}
	
	/**
	 * Shows a sub device's XFJ state with no state text: only the error icon, overlay and button
	 * background change.
	 */
	private void showXFInfo(SubDeviceEntity subDevice,ViewHolder holder) {
		holder.acState.setVisibility(View.GONE);

		if (subDevice.getGreeXfjInfo().getGetEr() == 1) {
			holder.errIcon.setVisibility(View.VISIBLE);
		} else {
			holder.errIcon.setVisibility(View.GONE);
		}

		holder.closeButton.setText(R.string.label_device_power);
		holder.closeButton
				.setBackgroundResource(R.drawable.btn_list_item_open_selector);

		if (subDevice.getGreeXfjInfo().getPower() == 1) {
			holder.claseFloatView.setVisibility(View.GONE);
			holder.closeButton
					.setBackgroundResource(R.drawable.btn_list_item_open_selector);
		} else {
			holder.claseFloatView.setVisibility(View.VISIBLE);
			holder.closeButton
					.setBackgroundResource(R.drawable.btn_list_item_close);
		}
	}
	/**
	 * Uses the AC info fields for this type. WsetTmp is divided by 10 with integer division, so
	 * 455 shows "45℃". When the info is null, the cleared defaults from getView stay.
	 */
	private void showHotWaterInfo(ManageDeviceEntity manageDevice,ViewHolder holder) {
		if(manageDevice.getGreeAcInfo() != null) {
			if(manageDevice.getGreeAcInfo().getPower() == 0) {
				holder.claseFloatView.setVisibility(View.VISIBLE);
				holder.closeButton
				.setBackgroundResource(R.drawable.btn_list_item_close);
			}else {
				holder.claseFloatView.setVisibility(View.GONE);
				holder.closeButton
				.setBackgroundResource(R.drawable.btn_list_item_open_selector);
			}
			if(manageDevice.getGreeAcInfo().getWerr() == 1) {
				holder.errIcon.setVisibility(View.VISIBLE);
			}else {
				holder.errIcon.setVisibility(View.GONE);
			}
			holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.acState.setText(manageDevice.getGreeAcInfo().getWsetTmp()/10+"℃");
		}
	}

	/**
	 * AllErr 1 shows the error icon. For a mid starting with "123456", the button background is
	 * left as getView set it, so it stays open even when Pow is 0.
	 */
	private void showElcLifeInfo(ManageDeviceEntity manageDevice, ViewHolder holder) {
		if (manageDevice.getGreeElectricalLifeDoAcInfo().getAllErr() == 1) {
			holder.errIcon.setVisibility(View.VISIBLE);
		} else {
			holder.errIcon.setVisibility(View.GONE);
		}

		if (manageDevice.getGreeElectricalLifeDoAcInfo().getPow() == 0) {
			holder.claseFloatView.setVisibility(View.VISIBLE);
			if (!manageDevice.getMid().startsWith("123456"))
				holder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
			holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.acState.setText(null);
		} else {
			holder.claseFloatView.setVisibility(View.GONE);
			if (!manageDevice.getMid().startsWith("123456"))
				holder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open_selector);
			
			// When the device is on, the mid prefix picks the state text. For "828500", Sfog 0 is
			// shown as 1, so Sfog 0 gives "1" plus the gear string.
			if (manageDevice.getMid().startsWith("828500")) {
				holder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.jsq_icon_state, 0, 0, 0);
				holder.acState.setText((manageDevice.getGreeElectricalLifeDoAcInfo().getSfog() == 0 ? 1 : manageDevice.getGreeElectricalLifeDoAcInfo().getSfog()) + mContext.getString(R.string.gear));
			} else if (manageDevice.getMid().startsWith("828300")) {
				holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				// For the "828300" prefix the texts are checked in order DwatFul, Swash, Swat; the
				// first one equal to 1 is shown, and none leaves the text empty.
				if (manageDevice.getGreeElectricalLifeDoAcInfo().getDwatFul() == 1) {
					holder.acState.setText(R.string.water_full);
				} else if (manageDevice.getGreeElectricalLifeDoAcInfo().getSwash() == 1) {
					holder.acState.setText(R.string.swash);
				} else if (manageDevice.getGreeElectricalLifeDoAcInfo().getSwat() == 1) {
					holder.acState.setText(R.string.makewater);
				} else {
					holder.acState.setText(null);
				}
			} else if (manageDevice.getMid().startsWith("200")) {
				holder.acState.setText(null);
				holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				holder.acState.setText(null);
				holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}

	/**
	 * Gives the offline look: offline label, no button background, overlay shown, and the icons
	 * and state cleared. This keeps a recycled row from showing an online device's leftovers.
	 */
	private void offline(ViewHolder holder) {
		holder.closeButton.setText(R.string.list_item_offline);
		holder.closeButton.setBackgroundDrawable(null);
		holder.remoteIcon.setVisibility(View.GONE);
		holder.mainIcon.setVisibility(View.GONE);
		holder.errIcon.setVisibility(View.GONE);
		holder.claseFloatView.setVisibility(View.VISIBLE);
		holder.acState.setText(null);
		holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	/**
	 * Sends Pow set to 0 when power is 1 and to 1 for any other value. On success the same value
	 * is stored in the cached AC info and the list is redrawn. fail leaves the entity alone, so
	 * the row keeps its old state.
	 */
	private void controlDomesticAcPower(
			final ManageDeviceEntity manageDevice, final int power) {
		DeviceControlParamEntity<Integer> controlParam = new DeviceControlParamEntity<Integer>();
		controlParam.getOpt().add(GreeAcFieldInfoEntity.Pow);
		controlParam.getP().add(power == 1 ? 0 : 1);
		
		mGreeControlUnit.accesserDialog(manageDevice, controlParam, DeviceControlResultEntity.class, new GreeNewProtocolPackControlUtil.ControlLister() {
			
			@Override
			public <T> void success(T result) {
				manageDevice.getGreeAcInfo().setPower(power == 1 ? 0 : 1);
				notifyDataSetChanged();
			}
			
			@Override
			public void fail() {
				
			}
		});
	}
	
	/**
	 * Works like controlDomesticAcPower but uses the electrical-life Pow field and stores the
	 * result in that info.
	 */
	private void controlElcLifePower(
			final ManageDeviceEntity manageDevice, final int power) {
		DeviceControlParamEntity<Integer> controlParam = new DeviceControlParamEntity<Integer>();
		controlParam.getOpt().add(GreeElectricalLifeFieldInfoEntity.Pow);
		controlParam.getP().add(power == 1 ? 0 : 1);
		
		mGreeControlUnit.accesserDialog(manageDevice, controlParam, DeviceControlResultEntity.class, new GreeNewProtocolPackControlUtil.ControlLister() {
			
			@Override
			public <T> void success(T result) {
				manageDevice.getGreeElectricalLifeDoAcInfo().setPow(power == 1 ? 0 : 1);
				notifyDataSetChanged();
			}
			
			@Override
			public void fail() {
				
			}
		});
	}
	
	/**
	 * Takes the current state from the entity's Pow rather than the argument, and sets sub to the
	 * device MAC. Switching off also sends PM2P5 0. Switching on resets the cached PM2P5 to 0
	 * before sending, and that reset stays even if the command fails.
	 */
	private void controlEairPower(
			final ManageDeviceEntity manageDevice, final int power) {
		DeviceControlParamEntity<Integer> controlParam = new DeviceControlParamEntity<Integer>();
		controlParam.setSub(manageDevice.getMac());
		final boolean isPow = manageDevice.getGreeElectricalLifeDoAcInfo().getPow() == 1;
		controlParam.getOpt().add(GreeElectricalLifeFieldInfoEntity.pow);
		controlParam.getP().add(isPow ? 0 : 1);
		if(isPow){
			controlParam.getOpt().add(GreeElectricalLifeFieldInfoEntity.PM2P5);
			controlParam.getP().add(0);
		}else{
			manageDevice.getGreeElectricalLifeDoAcInfo().setPM2P5(0);
		}
		
		// Uses accesser with a null result class, unlike the other methods, which pass
		// DeviceControlResultEntity to accesserDialog.
		mGreeControlUnit.accesser(manageDevice, controlParam, null, new GreeNewProtocolPackControlUtil.ControlLister() {
			
			@Override
			public <T> void success(T result) {
				manageDevice.getGreeElectricalLifeDoAcInfo().setPow(isPow ? 0 : 1);
				notifyDataSetChanged();
			}
			
			@Override
			public void fail() {
				
			}
		});
	}
	
	/**
	 * The command goes to the main device, with sub set to the sub device's MAC. The success
	 * callback checks AC info for null again because the entity may have changed while the command
	 * ran.
	 */
	private void contrlPower(final SubDeviceEntity subDevice, final int power) {
		DeviceControlParamEntity<Integer> controlParam = new DeviceControlParamEntity<Integer>();
		controlParam.setSub(subDevice.getSubMac());
		controlParam.getOpt().add(GreeAcFieldInfoEntity.Pow);
		controlParam.getP().add(power == 1 ? 0 : 1);
		mGreeControlUnit.accesserDialog(subDevice.getMainDevice(), controlParam, DeviceControlResultEntity.class, new GreeNewProtocolPackControlUtil.ControlLister() {

			@Override
			public <T> void success(T result) {
				if (subDevice.getGreeAcInfo() != null) {
					subDevice.getGreeAcInfo().setPower(power == 1 ? 0 : 1);

					notifyDataSetChanged();
				}
			}
			
			@Override
			public void fail() {
				
			}
		});
	}
	
	/**
	 * Same flow as contrlPower, but it uses the XFJ power field and XFJ info.
	 */
	private void contrlXFJPower(final SubDeviceEntity subDevice,
			final int power) {
		DeviceControlParamEntity<Integer> controlParam = new DeviceControlParamEntity<Integer>();
		controlParam.setSub(subDevice.getSubMac());
		controlParam.getOpt().add(GreeXFJFiledInfoEntity.power);
		controlParam.getP().add(power == 1 ? 0 : 1);
		
		mGreeControlUnit.accesserDialog(subDevice.getMainDevice(), controlParam, DeviceControlResultEntity.class, new GreeNewProtocolPackControlUtil.ControlLister() {

			@Override
			public <T> void success(T result) {
				if (subDevice.getGreeXfjInfo() != null) {
					
					subDevice.getGreeXfjInfo().setPower(power == 1 ? 0 : 1);

					notifyDataSetChanged();
				}
			}
			
			@Override
			public void fail() {
				
			}
		});
	}
	
	/**
	 * Sends only when the BGL info exists and Werr equals UNABLE. The command sets the literal
	 * field "Pow" to the inverse, so ENABLE sends UNABLE and any other value sends ENABLE. A new
	 * UnitModelImpl is built for each click, and a failure shows a network error toast without
	 * changing the entity.
	 */
	private void controlBglPower(final ManageDeviceEntity manageDevice, int pow) {
		if(manageDevice.getGreeBGLFeildInfoEntity() != null && manageDevice.getGreeBGLFeildInfoEntity().getWerr() == GreeBGLFeildInfoEntity.UNABLE) {
			DeviceControlParamEntity<Integer> controlParam = new DeviceControlParamEntity<Integer>();
			controlParam.setSub(manageDevice.getMac());
			controlParam.getOpt().add("Pow");
			controlParam.getP().add(pow == GreeBGLFeildInfoEntity.ENABLE ? GreeBGLFeildInfoEntity.UNABLE:GreeBGLFeildInfoEntity.ENABLE);
			IUnitModel mIUnitModel = new UnitModelImpl(mContext);
			mIUnitModel.controlDevice(manageDevice, controlParam, mContext.getString(R.string.controling), new CmdControlDeviceUtil.ControlListener() {
				
				@Override
				public void controlSuccess(Object result) {
					
					manageDevice.getGreeBGLFeildInfoEntity().setPow(pow == GreeBGLFeildInfoEntity.ENABLE ? GreeBGLFeildInfoEntity.UNABLE:GreeBGLFeildInfoEntity.ENABLE);
					notifyDataSetChanged();
				}
				@Override
				public void controlFail(PackInfoResultEntity result) {
					Toast.makeText(mContext, R.string.err_network, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
