/*
 * Removes or rejects timer entries whose id is above 10 or whose first command has an empty mac,
 * opt or p list. deleteErrTimer prunes a list in place, and validateTimer applies the same test to
 * a single entry.
 */
package com.talveren.smarthome.util;

import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeTimerCommadInfoEntity;

import java.util.ArrayList;

public class TimerListUtil {

	/**
	 * 删除错误定时
	 */
	public static void deleteErrTimer(ArrayList<GreeDomestiTimerInfoEntity> greeTimerList){
		// Walking from the end means remove(i) only shifts entries already checked, so no entry is
		// skipped.
		for(int i = greeTimerList.size()-1;i>=0;i--){
			// The size check on cmd must come before get(0), so that short-circuit evaluation
			// keeps an empty cmd list from throwing.
			if(greeTimerList.get(i).getId()>10||greeTimerList.get(i).getCmd().size()==0 
					||((GreeTimerCommadInfoEntity) greeTimerList.get(i).getCmd().get(0)).getMac().size()==0
					||((GreeTimerCommadInfoEntity) greeTimerList.get(i).getCmd().get(0)).getOpt().size()==0
					||((GreeTimerCommadInfoEntity) greeTimerList.get(i).getCmd().get(0)).getP().size()==0){
				greeTimerList.remove(i);
			}
		}
	}
	
	/**
	 * 验证单个定时是否有效
	 */
	public static boolean validateTimer(GreeDomestiTimerInfoEntity timerInfo){
		if(timerInfo.getId()>10||
				timerInfo.getCmd().size()==0
				||((GreeTimerCommadInfoEntity) timerInfo.getCmd().get(0)).getMac().size()==0
				||((GreeTimerCommadInfoEntity) timerInfo.getCmd().get(0)).getOpt().size()==0
				||((GreeTimerCommadInfoEntity) timerInfo.getCmd().get(0)).getP().size()==0){
			
			return false;
		}
		return true;
	}
	
}
