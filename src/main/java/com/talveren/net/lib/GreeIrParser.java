/*
 * Wraps a native library that turns a GreeAcIrControlInfo into an int array, with the "bug
 * version" flag computed from the device brand and Android release.
 */
package com.talveren.net.lib;

import com.talveren.net.lib.data.GreeAcIrControlInfo;

/**
 * 封装Native层的JNI调用
 */
public class GreeIrParser {

	static {
		// Runs once when the class is first initialised; if the library cannot be loaded, that
		// first use fails with an error.
		System.loadLibrary("GreeAndroidNetLib");
	}

	public native int[] setNoTimerCommand(GreeAcIrControlInfo acIrControlInfo,
                                                 boolean isBugVersion);

	private static GreeIrParser mGreeIrParser;

	private GreeIrParser() {
	}

	/**
	 * Creates the single instance lazily on the first call and returns the same one after that.
	 */
	public static GreeIrParser getInstance() {

		if(mGreeIrParser == null){
			mGreeIrParser = new GreeIrParser();
		}
		return mGreeIrParser;
	}

	public int[] setNoTimerCommand(GreeAcIrControlInfo greeAcIrControlInfo){
		return setNoTimerCommand(greeAcIrControlInfo, isBugVersion());
	}

	/**
	 * Example: brand "samsung" on KitKat with release "4.4.2" gives last segment 2, so true;
	 * "4.4.4" gives false. Any "gree" brand gives true, and any parse exception gives false.
	 */
	public static boolean isBugVersion(){
		try {
			String[] releses = android.os.Build.VERSION.RELEASE.split("\\.");
			if ("samsung".equals(android.os.Build.BRAND.toLowerCase())
					&&android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT
					&& Integer.parseInt(releses[releses.length - 1]) <= 2) {
				return true;
			} else if ("gree".equals(android.os.Build.BRAND.toLowerCase())) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
}
