package com.talveren.common.entity;

public class SettingsEntity {

	public static String BASE_PATH = "";
	public static String TEMP_PATH = "";
	public static String CACHE_PATH = "";
	public static String SHARED_PATH = "";
	public static String DEVICE_ICON_PATH = "";
	public static String IR_DATA_PATH = "";
	public static String CON_CODE="";
	public static String SCENE_ICON_PATH = "";
	/**
	 * S1SensorUnit builds cache file paths from this value, so it must be set before sensor info
	 * is saved or read.
	 */
	public static String S1_PATH ="";
	public static String QQ_ICON ="";

	public static int P_WIDTH;
	public static int P_HEIGHT;
	public static int STATUS_HEIGHT;

}
