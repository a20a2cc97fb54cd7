/*
 * Decides whether a requested air-conditioner setting is allowed in the current state held in a
 * GreeDomesticDoAcInfo, and builds the control command for a change together with the resets that
 * change implies. Each check method only reads the info object, shows one toast on the first rule
 * that fails and returns false, or returns true when no rule blocks. getCmdByLgc fills two
 * parallel lists, opt for field names and p for values, so entry i of one pairs with entry i of
 * the other. Appending to both lists in the same order keeps that pairing.
 */
package com.talveren.smarthome.common;

import android.content.Context;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.R;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;

public class GreeAcEmutualExclusionUnit {

	/**
	 * Only modes 0 and 3 block a temperature change; every other mode value passes.
	 */
	public static boolean checkSetTem(Context context, GreeDomesticDoAcInfo greeAcInfo){
		if (greeAcInfo.getMode() == 0 || greeAcInfo.getMode() ==3) {
			CommonUnit.toastShow(context, R.string.mode_auto_bleast_can_not_set_tem);
			return false;
		}
		return true;
	}
	
	/**
	 * Uses the same mode gate as checkSetTem, with a sleep-specific message.
	 */
	public static boolean checkSetSleep(Context context, GreeDomesticDoAcInfo greeAcInfo){
		if (greeAcInfo.getMode() == 0 || greeAcInfo.getMode() ==3) {
			CommonUnit.toastShow(context, R.string.mode_auto_bleast_can_not_set_sleep);
			return false;
		}
		return true;
	}
	
	/**
	 * Adds mode 4, labelled heating by the comments in getCmdByLgc, to the modes that block this
	 * setting.
	 */
	public static boolean checkSetDry(Context context, GreeDomesticDoAcInfo greeAcInfo){
		if (greeAcInfo.getMode() == 0 || greeAcInfo.getMode() ==3 || greeAcInfo.getMode() == 4) {
			CommonUnit.toastShow(context, R.string.mode_auto_bleast_heat_can_not_set_dry);
			return false;
		}
		return true;
	}
	
	/**
	 * Mode 2, labelled dehumidify in getCmdByLgc, blocks fan speed here along with mode 0.
	 */
	public static boolean checkSetWind(Context context, GreeDomesticDoAcInfo greeAcInfo){
		if (greeAcInfo.getMode() == 0 || greeAcInfo.getMode() ==2) {
			CommonUnit.toastShow(context, R.string.mode_auto_dry_can_not_set_wind);
			return false;
		}
		return true;
	}
	
	/**
	 * The checks run in order, so only the first failing condition's toast appears. For example,
	 * mode 0 with energy saving on shows only the mode message. Any nonzero Emod blocks, not just
	 * 1.
	 */
	public static boolean checkDomesticAcSetTem(Context context, GreeDomesticDoAcInfo greeAcInfo){
		if (greeAcInfo.getMode() == 0) {
			CommonUnit.toastShow(context, R.string.mode_auto_can_not_set_tem);
			return false;
		}
		if (greeAcInfo.getEnergySaving() == 1) {
			CommonUnit.toastShow(context, R.string.energy_saving_can_not_set_tem);
			return false;
		}
		
		if (greeAcInfo.getSetEightTempHeat() == 1) {
			CommonUnit.toastShow(context, R.string.eight_temp_heat_can_not_set_tem);
			return false;
		}
		
		if (greeAcInfo.getEmod() != 0) {
			CommonUnit.toastShow(context, R.string.aft_emod_no_temp);
			return false;
		}
		
		return true;
	}
	
	public static boolean checkDomesticAcSetSleep(Context context, GreeDomesticDoAcInfo greeAcInfo){
		// Any positive Emod blocks sleep whatever the mode. The eight-degree-heat flag is checked
		// only after the mode and Emod test passes.
		if (greeAcInfo.getMode() == 0 || greeAcInfo.getMode() ==3 || greeAcInfo.getMode() == 2 ||  greeAcInfo.getEmod() > 0) {
			CommonUnit.toastShow(context, R.string.mode_auto_bleast_can_not_set_sleep);
			return false;
		}
		
		if (greeAcInfo.getSetEightTempHeat() == 1) {
			CommonUnit.toastShow(context, R.string.eight_temp_heat_can_not_set_sleep);
			return false;
		}
		
		return true;
	}
	
	public static boolean checkDomesticAcSetDry(Context context, GreeDomesticDoAcInfo greeAcInfo){
		if (greeAcInfo.getMode() == 0 || greeAcInfo.getMode() ==3 || greeAcInfo.getMode() == 4 ||  greeAcInfo.getEmod() > 0) {
			CommonUnit.toastShow(context, R.string.mode_auto_bleast_heat_can_not_set_dry);
			return false;
		}
		return true;
	}
	
	/**
	 * wind is not read here. Only tur matters, and only in modes 0 and 3; every other mode returns
	 * true.
	 */
	public static boolean checkDomesticAcSetWind(Context context, GreeDomesticDoAcInfo greeAcInfo, int  wind, int tur){
		if (greeAcInfo.getMode() == 0) {
			if (tur == 1) {
				CommonUnit.toastShow(context, R.string.mode_auto_can_not_set_super);
				return false;
			}
			return true;
		}
		
		if (greeAcInfo.getMode() == 3) {
			if (tur == 1) {
				CommonUnit.toastShow(context, R.string.mode_bleast_can_not_set_super);
				return false;
			}
			return true;
		}
		
		
		
		return true;
	}
	
	/**
	 * The rules are tried in order and the first match decides. Trace: Emod 0, SlpMod 0, mode 2,
	 * wind 3, tur 0, quiet 0 fails because wind is not 1. Mode 2 with wind 1 and tur 0 falls
	 * through to the four-argument overload, which returns true because the mode is neither 0 nor
	 * 3.
	 */
	public static boolean checkDomesticAcSetWind(Context context, GreeDomesticDoAcInfo greeAcInfo, int  wind, int tur, int quiet){
		
		// When Emod is active, turbo or quiet is rejected, while a plain speed change is accepted
		// by the next branch without any mode check.
		if (greeAcInfo.getEmod() > 0 && (tur == 1 || quiet > 0)) {
			CommonUnit.toastShow(context, R.string.mode_share_can_not_set_super);
			return false;
		}else if(greeAcInfo.getSlpMod() > 0  && tur >0){
			CommonUnit.toastShow(context, R.string.mode_sleep_can_not_set_super);
			return false;
		}else if(greeAcInfo.getEmod() > 0) {
			return true;
		}else if(greeAcInfo.getMode() == 2) {
			if(quiet > 0 ){
				return true;
			}
			if (wind != 1 || tur == 1 ) {
				CommonUnit.toastShow(context, R.string.mode_dry_can_set_super);
				return false;
			}
		}
		
		return checkDomesticAcSetWind(context, greeAcInfo, wind, tur);
	}
	
	/**
	 * Modes 2 and 3 block automatic sweep; every other mode passes.
	 */
	public static boolean checkDomesticAftSetAutoSweep(Context context, GreeDomesticDoAcInfo greeAcInfo){
		
		if (greeAcInfo.getMode() == 3 || greeAcInfo.getMode() == 2) {
			CommonUnit.toastShow(context, R.string.mode_dry_blast_can_not_set_auto);
			return false;
		}
		
		return true;
	}
	
	/**
	 * The requested option and value always come first; the blocks below append follow-up resets.
	 */
	public static <T> DeviceControlParam<Integer> getCmdByLgc(GreeDomesticDoAcInfo greeAcInfo, String option, Integer value) {
		DeviceControlParam<Integer> deviceControlParam = new DeviceControlParam<Integer>();
		deviceControlParam.getOpt().add(option);
		deviceControlParam.getP().add(value);
		
		// Only Pow, Mod and Emod commands enter this block.
		if (option.equalsIgnoreCase(GreeAcFieldInfo.Pow) || option.equalsIgnoreCase(GreeAcFieldInfo.Mod)  || option.equalsIgnoreCase(GreeAcFieldInfo.Emod) ) {//开机或切换模式清除模式
			// Sleep is cleared on every Pow or Emod command. A Mod command clears it only when the
			// mode actually changes, so re-sending the current mode keeps sleep.
			if ((value !=greeAcInfo.getMode() && option.equalsIgnoreCase(GreeAcFieldInfo.Mod)  ) || option.equalsIgnoreCase(GreeAcFieldInfo.Emod)|| option.equalsIgnoreCase(GreeAcFieldInfo.Pow)) {
				deviceControlParam.getOpt().add(GreeAcFieldInfo.SlpMod);
				deviceControlParam.getP().add(0);
				deviceControlParam.getOpt().add(GreeAcFieldInfo.SwhSlp);
				deviceControlParam.getP().add(0);
			}
			
			if (option.equalsIgnoreCase(GreeAcFieldInfo.Mod)  && value != 1  && value !=2) {//除制冷和除湿模式外，清除Blo
				deviceControlParam.getOpt().add(GreeAcFieldInfo.Blo);
				deviceControlParam.getP().add(0);
			}
			
			// Every Mod command also turns Emod off, even when the mode is unchanged.
			if (option.equalsIgnoreCase(GreeAcFieldInfo.Mod) ) {
				deviceControlParam.getOpt().add(GreeAcFieldInfo.Emod);
				deviceControlParam.getP().add(0);
			}
			
			// Any Emod command clears Blo, Tur and Quiet, whether it switches Emod on or off.
			if (option.equalsIgnoreCase(GreeAcFieldInfo.Emod) ) {
				deviceControlParam.getOpt().add(GreeAcFieldInfo.Blo);
				deviceControlParam.getP().add(0);
				
				deviceControlParam.getOpt().add(GreeAcFieldInfo.Tur);
				deviceControlParam.getP().add(0);
				
				deviceControlParam.getOpt().add(GreeAcFieldInfo.Quiet);
				deviceControlParam.getP().add(0);
			}
			
			if (option.equalsIgnoreCase(GreeAcFieldInfo.Mod)  && value != 1  && value !=4) {// 除制冷和制热，清除强劲风 
				deviceControlParam.getOpt().add(GreeAcFieldInfo.Tur);
				deviceControlParam.getP().add(0);
			}
			
			// This matches checkDomesticAcSetWind, which accepts only wind 1 in mode 2. If the
			// stored speed is already 1, no WdSpd entry is added.
			if (option.equalsIgnoreCase(GreeAcFieldInfo.Mod) && value ==2 && greeAcInfo.getWind() != 1) { // 除湿模式，风速设为1
				deviceControlParam.getOpt().add(GreeAcFieldInfo.WdSpd);
				deviceControlParam.getP().add(1);
			}
			
			if (option.equalsIgnoreCase(GreeAcFieldInfo.Mod) && value ==2) { // 除湿模式，清除SvSt
				deviceControlParam.getOpt().add(GreeAcFieldInfo.SvSt);
				deviceControlParam.getP().add(0);			
			}
			
			// This runs only when Emod goes from 0 to a positive value, not when one Emod value
			// changes to another.
			if (option.equalsIgnoreCase(GreeAcFieldInfo.Emod) && greeAcInfo.getEmod() == 0 && value > 0) {// 开启Emod时清除UDFanPort、Air、Health
				deviceControlParam.getOpt().add(GreeAcFieldInfo.UDFanPort);
				deviceControlParam.getP().add(0);
				deviceControlParam.getOpt().add(GreeAcFieldInfo.Air);
				deviceControlParam.getP().add(0);
				deviceControlParam.getOpt().add(GreeAcFieldInfo.Health);
				deviceControlParam.getP().add(0);
			}
			
			// On power-on, the stored mode chooses the UDFanPort value; on a real mode change, the
			// new mode chooses it. Modes 0, 1 and 4 give 0, modes 2 and 3 give 1, and other values
			// add nothing. Power-off adds no entry.
			if ((option.equalsIgnoreCase(GreeAcFieldInfo.Pow) && value==1) || (value !=greeAcInfo.getMode() && option.equalsIgnoreCase(GreeAcFieldInfo.Mod))) {
				switch (option.equalsIgnoreCase(GreeAcFieldInfo.Mod) ? value : greeAcInfo.getMode()) {
				case 1:
				case 0:
				case 4:
					deviceControlParam.getOpt().add(GreeAcFieldInfo.UDFanPort);
					deviceControlParam.getP().add(0);
					break;
				case 2:
				case 3:
					deviceControlParam.getOpt().add(GreeAcFieldInfo.UDFanPort);
					deviceControlParam.getP().add(1);
					break;
				}
			}
		}
		
		// This is outside the Pow/Mod/Emod block, so it applies to a direct SlpMod command. SlpMod
		// 0 adds nothing more.
		if (option.equalsIgnoreCase(GreeAcFieldInfo.SlpMod) && value > 0) {// 开启睡眠
			deviceControlParam.getOpt().add(GreeAcFieldInfo.Tur);
			deviceControlParam.getP().add(0);
		}
			
		// Trace: Mod=2 from mode 1 with stored wind 3 and Emod 0 gives opt Mod, SlpMod, SwhSlp,
		// Emod, Tur, WdSpd, SvSt, UDFanPort with p 2, 0, 0, 0, 0, 1, 0, 1.
		return deviceControlParam;
	}
}
