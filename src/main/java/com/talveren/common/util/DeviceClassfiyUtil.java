package com.talveren.common.util;

import java.util.Arrays;
import java.util.List;

/**
 * Device type codes of the app. A Gree device's type comes from its module id (mid): a domestic mid (10001 ..
 * 10999) is its own number, the other known mids get 30001 .. in the order of GREE_MIDS. A Broadlink (DNA)
 * device keeps its SDK type, except the outlet 10001, which is 11002 so it stays apart from the domestic AC.
 */
public class DeviceClassfiyUtil {
	public static final int AirListID = 1, WaterListID = 2, FoodListID = 3, OpenListID = 4;
	private static final List<String> GREE_MIDS = Arrays.asList("60", "605d", "90", "81", "200", "8285", "8283", "123456");
	private static final int OTHER_GREE_BASE = 30000;

	/** The type of a Gree mid; 0 when the mid is not known. */
	public static short getGreeDeviceType(String mid) {
		if (mid == null) {
			return 0;
		}
		int i = GREE_MIDS.indexOf(mid.trim().toLowerCase());
		if (i >= 0) {
			return (short) (OTHER_GREE_BASE + i + 1);
		}
		if (mid.trim().matches("1\\d{4}")) {
			int n = Integer.parseInt(mid.trim());
			return n < 11000 ? (short) n : 0;
		}
		return 0;
	}

	public static short getDnaDeviceType(short sdkType) {
		return sdkType == 10001 ? 11002 : sdkType;
	}

	public static boolean isGreeType(int type) {
		return (type >= 10001 && type <= 10003) || (type >= 10100 && type < 11000)
				|| (type > OTHER_GREE_BASE && type <= OTHER_GREE_BASE + GREE_MIDS.size());
	}

	public static boolean isDnaType(int type) {
		return type != 0 && !isGreeType(type);
	}
}
