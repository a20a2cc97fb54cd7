/*
 * Guards air-conditioner commands against conflicting states and builds the fields that a command
 * must reset. Each check method reads the mode and feature flags from a
 * GreeDomesticDoAcInfoEntity. It returns false when the requested change is not allowed, and all
 * but one silent case also show a toast with the reason. getCmdByLgc turns one field change into a
 * DeviceControlParamEntity whose opt and P lists grow in step. The requested pair comes first,
 * then the fields the new value switches off or forces.
 */
package com.talveren.smarthome.util.device;

import android.content.Context;

import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;

public class GreeAcEmutualExclusionUtil {





    /**
     * 检查设置温度 要求: mode != 0 && mode != 3
     * @param context
     * @param acInfo
     * @return
     */
    public static boolean checkSetTem(Context context,GreeDomesticDoAcInfoEntity acInfo){
        // Refuses and toasts only for mode 0 or 3; any other mode value, including ones outside
        // 0–4, passes.
        boolean ret = true;
        if (acInfo.getMode() == 0
                || acInfo.getMode() == 3) {
            ret = false;
            CommonUtil.toastShow(context, R.string.mode_auto_bleast_can_not_set_tem);
        }
        return  ret;
    }

    /**
     * 检查设置睡眠 要求: mode != 0 && mode != 3
     * @param context
     * @param acInfo
     * @return
     */
    public static boolean checkSetSleep(Context context,GreeDomesticDoAcInfoEntity acInfo){
        // Same mode test as checkSetTem, differing only in the toast text.
        boolean ret=true;
        if(acInfo.getMode() == 0
                || acInfo.getMode() == 3){
            ret=false;
            CommonUtil.toastShow(context, R.string.mode_auto_bleast_can_not_set_sleep);
        }
        return  ret;
    }

    /** mode != 0 && mode != 3 && mode != 4
     * 检查设置dry Condition
     * @param acInfo
     * @return
     */
    public static boolean checkSetDry(Context context,GreeDomesticDoAcInfoEntity acInfo){
        // Extends the refused set of checkSetTem with mode 4.
        boolean ret=true;
        if(acInfo.getMode()==0
                ||acInfo.getMode()==3
                ||acInfo.getMode()==4){
          ret=false;
            CommonUtil.toastShow(context, R.string.mode_auto_bleast_heat_can_not_set_dry);
        }
        return ret;
    }

    /**  mode != 0 && mode != 2
     * 检查设置风量是否满足条件
     * @param acInfo
     * @return
     */
    public static boolean checkSetWind(Context context,GreeDomesticDoAcInfoEntity acInfo){
        // Refuses modes 0 and 2; mode 3, which blocks temperature, still allows wind.
        boolean ret=true;
        if (acInfo.getMode()== 0
                ||acInfo.getMode()==2){
            ret=false;
            CommonUtil.toastShow(context,R.string.mode_auto_dry_can_not_set_wind);
        }
        return  ret;
    }



    /* -----------------------------家用机检测-----------------------------------*/

    /**
     * 检查设置温度是否满足条件
     *  mode=0 ,不可设置温度
     "energy=1",不可设置温度
     "setEight==1",不可设置温度
     "emod==0",可以设置温度

     */
    public static boolean checkDomesticAcSetTem(Context context,GreeDomesticDoAcInfoEntity acInfo){
          // The tests run in order and the first hit decides, so mode 0 wins over energy saving
          // and SetEightTempHeat. Only emod == 0 allows the change; a nonzero emod returns false
          // with no toast, e.g. mode 1, energy saving 0, SetEightTempHeat 0, emod 2 gives a silent
          // false.
          boolean ret;
        if (acInfo.getMode()==0){
            ret = false;
           CommonUtil.toastShow(context,R.string.mode_auto_can_not_set_tem);
        }else if (acInfo.getEnergySaving()==1){
            ret = false;
            CommonUtil.toastShow(context,R.string.energy_saving_can_not_set_tem);
        }else if(acInfo.getSetEightTempHeat()==1){
            ret = false;
            CommonUtil.toastShow(context,R.string.eight_temp_heat_can_not_set_tem);
        }else if (acInfo.getEmod()==0){
            ret = true;
        }else {
            ret = false;
        }
        return  ret;
    }

    /**
     * 检查设置睡眠是否满足条件   mode != 0 && mode != 3 && mode != 2 && emod <= 0 && setEight != 1
     * @param acInfo
     * @return
     */
    public static boolean checkDomesticAcSetSleep(Context context,GreeDomesticDoAcInfoEntity acInfo){
         boolean ret;
        // An emod above 0 is refused with the same toast as modes 0, 2 and 3; SetEightTempHeat is
        // checked only after these pass.
        if (acInfo.getMode()==0
                ||acInfo.getMode()==3
                ||acInfo.getMode()==2
                ||acInfo.getEmod()>0){
            ret = false;
            CommonUtil.toastShow(context,R.string.mode_auto_bleast_can_not_set_sleep);
        }else if (acInfo.getSetEightTempHeat()==1)
        {
            ret = false;
            CommonUtil.toastShow(context,R.string.eight_temp_heat_can_not_set_sleep);
        }else{
            ret = true;
        }
        return  ret;
    }

    /**
     * 检查设置dry Condition  mode != 0 && mode != 3 && mode != 4
     * emod <= 0

     * @param acInfo
     * @return
     */
    public static boolean checkDomesticAcSetDry(Context context,GreeDomesticDoAcInfoEntity acInfo){
          boolean ret;
        // Same mode set as checkSetDry, with emod above 0 also refused under the same toast.
        if(acInfo.getMode()==0
                ||acInfo.getMode()==3
                ||acInfo.getMode()==4
                ||acInfo.getEmod()>0){
            ret = false;
            CommonUtil.toastShow(context,R.string.mode_auto_bleast_heat_can_not_set_dry);
        }else{

            ret = true;
        }
        return ret;
    }

    /**
     * 检查设置风量是否满足条件

     emod > 0 && (tur == 1 || quiet > 0)
     slpmod > 0 && tur>0
     emod > 0
     mode == 2
     quiet > 0
     tur == 1 || wind != 1
     */
    public static boolean checkDomesticAcSetWind(Context context,GreeDomesticDoAcInfoEntity acInfo,int windSpeed,int turbo,int quiet){
          boolean ret;
        // turbo, quiet and windSpeed are the values passed in, not fields of acInfo, while emod
        // and SlpMod come from acInfo. Once the two conflict checks pass, any emod above 0 allows
        // the change before mode is looked at.
        if (acInfo.getEmod()>0&&(turbo==1||quiet>0)){
            ret = false;
                CommonUtil.toastShow(context,R.string.mode_share_can_not_set_super);

        }else  if(acInfo.getSlpMod()>0&&turbo>0){
            ret = false;
            CommonUtil.toastShow(context,R.string.mode_sleep_can_not_set_super);
        }else if (acInfo.getEmod()>0){
            ret = true;
        }else if (acInfo.getMode()==2){
            if(quiet>0){
                ret= true;
            }else {
                if (turbo==1||windSpeed!=1){
                    ret = false;
                    CommonUtil.toastShow(context,R.string.mode_dry_can_set_super);
                }else {
                    ret= checkDomesticAcSetWind(context,acInfo,windSpeed,turbo);
                } }
        }else {
            // Every other mode falls to the four-argument check, which looks only at turbo.
            ret = checkDomesticAcSetWind(context,acInfo,windSpeed,turbo);
        }
        return  ret;
    }

    /**
     * 检查设置风量是否满足条件  mode 为 0 或 3 时 tur != 1
     * @param acInfo
     * @return
     */
    public static boolean checkDomesticAcSetWind(Context context,GreeDomesticDoAcInfoEntity acInfo,int windSpeed,int turbo){
        boolean ret;
        // Only turbo == 1 is refused, and only in mode 0 or 3; windSpeed is not read here.
        if (acInfo.getMode()==0&&turbo==1){
            ret = false;
            CommonUtil.toastShow(context,R.string.mode_auto_can_not_set_super);
        }else if (acInfo.getMode()==3&&turbo==1){
            ret = false;
            CommonUtil.toastShow(context,R.string.mode_bleast_can_not_set_super);
        }else {
            ret = true;
        }
        return ret;
    }

    /**
     *檢查設置自動擺風時，是否滿足條件  mode!= 2 && mode != 3
     * @param context
     * @param acInfo
     * @return
     */
    public static boolean checkDomesticAftSetAutoSweep(Context context,GreeDomesticDoAcInfoEntity acInfo){
         boolean ret;
        // Modes 2 and 3 are refused with one shared toast.
        if (acInfo.getMode()==3||acInfo.getMode()==2){
            ret = false;
            CommonUtil.toastShow(context,R.string.mode_dry_blast_can_not_set_auto);
        }else {
            ret = true;
        }
        return  ret;
    }

	/**
	 * 按互斥逻辑生成控制命令
	 * @param p 新值
	 * @param opt 属性字段
	 * @param acInfo
	 * @return
	 */
	public static <T>DeviceControlParamEntity<Integer> getCmdByLgc(GreeDomesticDoAcInfoEntity acInfo,String opt,Integer p){
		// opt and P are parallel lists, so each field name added below is followed at once by its
		// value to keep the indices aligned; the requested pair always sits at index 0.
		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
		param.getOpt().add(opt);
		param.getP().add(p);
		// Everything in this block applies only to power, mode and emod changes; a sleep-mode
		// change is handled after the block.
		if (opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Pow)
		        || opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Mod)
		        || opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Emod)) {
			// By operator precedence this reads (mode changed and opt is Mod) or opt is Emod or
			// opt is Pow. So power and emod changes always clear SlpMod and SwhSlp, while a mode
			// command clears them only when p differs from the current mode.
			if (p != acInfo.getMode()
			        && opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Mod)
			        || opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Emod)
			        || opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Pow)) {
				param.getOpt().add(GreeAcFieldInfoEntity.SlpMod);
				param.getP().add(0);
				param.getOpt().add(GreeAcFieldInfoEntity.SwhSlp);
				param.getP().add(0);
			}
			// Blo is reset for any new mode except 1 and 2, even when p equals the current mode.
			if (opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Mod)
			        && p != 1
			        && p != 2) {
				param.getOpt().add(GreeAcFieldInfoEntity.Blo);
				param.getP().add(0);
			}
			// Any mode command switches emod off, whether or not the mode changes.
			if (opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Mod)) {
				param.getOpt().add(GreeAcFieldInfoEntity.Emod);
				param.getP().add(0);
			}
			// An emod change in either direction clears Blo, Tur and Quiet.
			if (opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Emod)) {
				param.getOpt().add(GreeAcFieldInfoEntity.Blo);
				param.getP().add(0);

				param.getOpt().add(GreeAcFieldInfoEntity.Tur);
				param.getP().add(0);

				param.getOpt().add(GreeAcFieldInfoEntity.Quiet);
				param.getP().add(0);
			}
			// Tur survives a mode command only for modes 1 and 4.
			if (opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Mod)
			        && p != 1 && p != 4) {
				param.getOpt().add(GreeAcFieldInfoEntity.Tur);
				param.getP().add(0);
			}
			// Switching to mode 2 forces WdSpd to 1, and the pair is added only when the current
			// wind is not already 1.
			if (opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Mod)
			        && p == 2) {
				if (acInfo.getWind() != 1) {
					param.getOpt().add(GreeAcFieldInfoEntity.WdSpd);
					param.getP().add(1);
				}
			}
			if (opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Mod)
			        && p == 2) {
				param.getOpt().add(GreeAcFieldInfoEntity.SvSt);
				param.getP().add(0);
			}
			// Only a change of emod from 0 to a positive value clears UDFanPort, Air and Health;
			// moving from one positive emod to another adds nothing here.
			if (opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Emod)
			        && acInfo.getEmod() == 0 && p > 0) {

				param.getOpt().add(GreeAcFieldInfoEntity.UDFanPort);
				param.getP().add(0);
				param.getOpt().add(GreeAcFieldInfoEntity.Air);
				param.getP().add(0);
				param.getOpt().add(GreeAcFieldInfoEntity.Health);
				param.getP().add(0);
			}
			// This reads (Pow with p == 1) or (Mod with a new mode). Power-on switches on the
			// current mode, a mode change on the new one: dry or fan (2, 3) set UDFanPort 1, the
			// others 0. Values outside 0–4 add nothing.
			if (opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Pow) && p == 1
			        || p != acInfo.getMode() && opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Mod)) {
				switch (opt.equalsIgnoreCase(GreeAcFieldInfoEntity.Mod) ? p : acInfo.getMode()) {
					case 0:
					case 1:
					case 4:
						param.getOpt().add(GreeAcFieldInfoEntity.UDFanPort);
						param.getP().add(0);
						break;
					case 2:
					case 3:
						param.getOpt().add(GreeAcFieldInfoEntity.UDFanPort);
						param.getP().add(1);
						break;
				}
			}
		}
		// Any positive sleep mode clears Tur; SlpMod 0 sends only the requested pair.
		if (opt.equalsIgnoreCase(GreeAcFieldInfoEntity.SlpMod)
		        && p > 0) {
			param.getOpt().add(GreeAcFieldInfoEntity.Tur);
			param.getP().add(0);
		}

		// Example: with acInfo mode 1 and wind 3, opt Mod and p 2 yield Mod 2, SlpMod 0, SwhSlp 0,
		// Emod 0, Tur 0, WdSpd 1, SvSt 0, UDFanPort 1; Blo is absent because p is 2.
		return param;
	}


}
