package com.talveren.smarthome.entity;

import java.util.List;

// Column keys of the fresh-air unit (XFJ) status, and the parser that copies them into a GreeXFJDoAcInfoEntity.
public class GreeXFJFiledInfoEntity {
	public static String power = "Pow";
	public static String gasQ = "GasQ";
	public static String fanMod = "FanMod";
	public static String modS = "ModS";
	public static String wdSpd = "WdSpd";
	public static String Tur = "Tur";
	public static String vitiGr = "VitiGr";
	public static String pctCle = "PctCle";
	public static String pctRe = "PctRe";
	public static String GetEr = "GetEr";
	public static String oDUViti = "ODUViti";
	public static String iduAirQu = "IDUAirQu";

	// Keys and values pair by index; unknown keys are skipped, and mismatched lists leave info unchanged.
	public static <T> GreeXFJDoAcInfoEntity parseDataToXfjInfo(List<String> cols, List<T> dat, GreeXFJDoAcInfoEntity info) {
		if (cols == null || dat == null || info == null || cols.size() != dat.size()) {
			return info;
		}
		for (int i = 0; i < cols.size(); i++) {
			String key = cols.get(i);
			int v = (int) Double.parseDouble(String.valueOf(dat.get(i)));
			if (key.equals(power)) {
				info.setPower(v);
			} else if (key.equals(gasQ)) {
				info.setGasQ(v);
			} else if (key.equals(fanMod)) {
				info.setFanMod(v);
			} else if (key.equals(modS)) {
				info.setModS(v);
			} else if (key.equals(wdSpd)) {
				info.setWdSpd(v);
			} else if (key.equals(Tur)) {
				info.setTur(v);
			} else if (key.equals(vitiGr)) {
				info.setVitiGr(v);
			} else if (key.equals(pctCle)) {
				info.setPctCle(v);
			} else if (key.equals(pctRe)) {
				info.setPctRe(v);
			} else if (key.equals(GetEr)) {
				info.setGetEr(v);
			} else if (key.equals(oDUViti)) {
				info.setODUViti(v);
			} else if (key.equals(iduAirQu)) {
				info.setIduAirQu(v);
			}
		}
		return info;
	}
}
