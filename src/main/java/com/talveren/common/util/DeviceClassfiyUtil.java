package com.talveren.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Device type codes of the app. A Gree device's type comes from its module id (mid), as the home page's groups,
 * the device and edit screens and the IFTTT pickers switch on it: 10001-10003 domestic ACs, 10201 a gateway and
 * its AC units, 10202 its fresh-air units, 10203 hot water, 10205 boiler, 10301 air purifier, 10302 humidifier,
 * 10303 dehumidifier, 10304 water purifier, 10401 fridge. A Broadlink (DNA) device keeps its SDK type, except the
 * outlet 10001, which is 11002 so it stays apart from the domestic AC.
 */
public class DeviceClassfiyUtil {
	public static final int AirListID = 1, WaterListID = 2, FoodListID = 3, OpenListID = 4;
	private static final Map<String, Short> GREE_TYPES = new HashMap<>();
	static {
		String[] mids = { "10001", "10002", "10003", "60", "605d", "90", "8600", "81", "8285", "200", "8283", "123456" };
		int[] types = { 10001, 10002, 10003, 10201, 10202, 10203, 10205, 10301, 10302, 10303, 10304, 10401 };
		for (int i = 0; i < mids.length; i++) {
			GREE_TYPES.put(mids[i], (short) types[i]);
		}
	}

	/** The type of the longest code that a Gree mid starts with ("605d..." before "60..."); 0 when it starts with none. */
	public static short getGreeDeviceType(String mid) {
		String m = mid == null ? "" : mid.trim().toLowerCase();
		String code = "";
		for (String c : GREE_TYPES.keySet()) {
			if (m.startsWith(c) && c.length() > code.length()) {
				code = c;
			}
		}
		return code.isEmpty() ? 0 : GREE_TYPES.get(code);
	}

	public static short getDnaDeviceType(short sdkType) {
		return sdkType == 10001 ? 11002 : sdkType;
	}

	public static boolean isGreeType(int type) {
		return GREE_TYPES.containsValue((short) type);
	}

	public static boolean isDnaType(int type) {
		return type != 0 && !isGreeType(type);
	}
}
