/*
 * Fills a GreeDoAirBoxInfoEntity from a device status report given as two parallel lists, column
 * names and values. Each column name is compared against fourteen key strings, and on a match the
 * value at the same index is converted to an int and passed to the matching setter. Columns with
 * no matching key are skipped. The target object is filled in place and returned.
 */
package com.talveren.smarthome.entity;

import java.util.List;

public class GreeAirBoxFieldInfoEntity {
	/**
	 * Key strings are matched with equals, so case and spelling must be exact. They are public
	 * static but not final, so any code can reassign them.
	 */
	public static String temSor = "TemSor";
	public static String humSor = "HumSor";
	public static String pm2P5 = "PM2P5";
	public static String voc = "VOC";
	public static String co2 = "CO2";
	public static String airQu = "AirQu";
	public static String oduViti = "ODUViti";
	public static String gasAvail = "GasAvail";
	public static String gasLED = "GasLED";
	public static String gasMod = "GasMod";
	public static String gasMas = "GasMas";
	public static String pm2P5Sta = "PM2P5Sta";
	public static String sorErr = "SorErr";
	public static String commErr = "CommErr";

	/**
	 * T lets the values be numbers or strings, because each one goes through String.valueOf and
	 * then Double.parseDouble. The cast truncates toward zero: "23.7" gives 23 and -1.5 gives -1.
	 * A null value becomes "null" and Double.parseDouble throws NumberFormatException, which
	 * propagates to the caller.
	 */
	public static <T>GreeDoAirBoxInfoEntity  parseDataToAirInfo(List<String> cols, List<T> dat, GreeDoAirBoxInfoEntity greeDoAirBoxInfoEntity)
	{
		// If any argument is null or the lists differ in length, nothing is parsed and the third
		// argument, which may be null, is returned as given.
		if(cols!=null&&dat !=null&&greeDoAirBoxInfoEntity !=null&&(dat.size()==cols.size()))
		{
			for (int i = 0; i < cols.size(); i++) {
				// A null column name throws NullPointerException on equals. If a name appears
				// twice, the later value wins.
				String key = cols.get(i);
				if (key.equals(temSor)) {
					greeDoAirBoxInfoEntity
							.setTemSor((int) Double.parseDouble(String.valueOf(dat
									.get(i))));
				} else if (key.equals(humSor)) {
					greeDoAirBoxInfoEntity
							.setHumSor((int) Double.parseDouble(String.valueOf(dat
									.get(i))));
				} else if (key.equals(pm2P5)) {
					greeDoAirBoxInfoEntity
							.setPm2P5((int) Double.parseDouble(String.valueOf(dat
									.get(i))));
				} else if (key.equals(voc)) {
					greeDoAirBoxInfoEntity

					.setVoc((int) Double.parseDouble(String.valueOf(dat
							.get(i))));
				} else if (key.equals(co2)) {
					greeDoAirBoxInfoEntity

					.setCo2((int) Double.parseDouble(String.valueOf(dat
							.get(i))));
				} else if (key.equals(airQu)) {
					greeDoAirBoxInfoEntity
							.setAirQu((int) Double.parseDouble(String.valueOf(dat
									.get(i))));
				} else if (key.equals(oduViti)) {
					greeDoAirBoxInfoEntity
							.setOduViti((int) Double.parseDouble(String.valueOf(dat
									.get(i))));
				} else if (key.equals(gasAvail)) {
					greeDoAirBoxInfoEntity

					.setGasAvail((int) Double.parseDouble(String.valueOf(dat
							.get(i))));
				} else if (key.equals(gasLED)) {
					greeDoAirBoxInfoEntity
							.setGasLED((int) Double.parseDouble(String.valueOf(dat
									.get(i))));
				} else if (key.equals(gasMod)) {
					greeDoAirBoxInfoEntity
							.setGasMod((int) Double.parseDouble(String.valueOf(dat
									.get(i))));
				} else if (key.equals(gasMas)) {
					greeDoAirBoxInfoEntity
							.setGasMas((int) Double.parseDouble(String.valueOf(dat
									.get(i))));
				} else if (key.equals(pm2P5Sta)) {
					greeDoAirBoxInfoEntity
							.setPm2P5Sta((int) Double.parseDouble(String.valueOf(dat
									.get(i))));
				} else if (key.equals(sorErr)) {
					greeDoAirBoxInfoEntity
							.setSorErr((int) Double.parseDouble(String.valueOf(dat
									.get(i))));
				} else if (key.equals(commErr)) {
					greeDoAirBoxInfoEntity
							.setCommErr((int) Double.parseDouble(String.valueOf(dat
									.get(i))));
				}
			}
		}
		// Fields whose names were absent from cols keep whatever values they held before the call.
		return greeDoAirBoxInfoEntity;
	}
}
