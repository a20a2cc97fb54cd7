/*
 * Copies a parallel list of key names and values onto a GreeEairInfo: each key is compared against
 * the seven field-name strings declared here, and the matching value is turned into an int and
 * passed to the matching setter. Keys that match none of them are skipped, and a key seen twice
 * leaves its later value.
 */
package com.talveren.smarthome.data;

import java.util.List;

public class GreeEairFieldInfo {

	public static String mode         	= "mode";
	public static String wspd           = "wspd";		
	public static String light			= "light";
	public static String fltrst         = "fltrst";
    public static String wipm25			= "wipm25";
	public static String wopm25         = "wopm25";
	public static String estate         = "estate";
   
	public static <T> GreeEairInfo parseDataToInfo(List<String> keysList,List<T> valuesList,GreeEairInfo greeAcInfo){
		// Null arguments or lists of different lengths return the target untouched, before any
		// setter runs.
		if (keysList == null || valuesList == null || greeAcInfo == null
				|| valuesList.size() != keysList.size()) {
			return greeAcInfo;
		}

		for (int i = 0; i < keysList.size(); i++) {
			String fieldKey = keysList.get(i);
			if (fieldKey.equals(mode)) {
				// Every value goes through String.valueOf, then Double.parseDouble and a cast, so
				// 3 and "3.0" both give 3 and 2.9 is truncated to 2; text that is not a number
				// throws NumberFormatException.
				greeAcInfo.setMode((int)Double.parseDouble(String.valueOf(valuesList.get(i))));
			} else if (fieldKey.equals(wspd)) {
				greeAcInfo.setWspd((int)Double.parseDouble(String.valueOf(valuesList.get(i))));
			} else if (fieldKey.equals(light)) {
				greeAcInfo.setLight((int)Double.parseDouble(String.valueOf(valuesList.get(i))));
			} else if (fieldKey.equals(fltrst)) {
				greeAcInfo.setFltrst((int)Double.parseDouble(String.valueOf(valuesList.get(i))));
            }  else if (fieldKey.equals(wipm25)) {
                greeAcInfo.setWipm25((int)Double.parseDouble(String.valueOf(valuesList.get(i))));
            } else if (fieldKey.equals(wopm25)) {
                greeAcInfo.setWopm25((int)Double.parseDouble(String.valueOf(valuesList.get(i))));
            } else if (fieldKey.equals(estate)) {
			    greeAcInfo.setEstate((int)Double.parseDouble(String.valueOf(valuesList.get(i))));
            }

		}
		return greeAcInfo;
	} 
	   
	
}
