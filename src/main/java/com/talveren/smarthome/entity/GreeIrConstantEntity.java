/*
 * Supplies int codes: ENABLE and UN_ENABLE as 1 and 0, fan speed in Wind from 0 to 3, and
 * operating mode in Mode from 0 to 5, with 0 meaning automatic in both groups, so an int field
 * still at its default reads as automatic.
 */
package com.talveren.smarthome.entity;

public class GreeIrConstantEntity {

	public static final int ENABLE = 1;
	public static final int UN_ENABLE = 0;

	/**
	 * 风速
	 */
	public static final class Wind {
		/** 自动 */
		public static final int AUTO = 0;
		/** 低 */
		public static final int LOW = 1;
		/** 中 */
		public static final int MID = 2;
		/** 高 */
		public static final int HIGH = 3;
	}

	public static final class Mode {
		/** 自动 */
		public static final int AUTO = 0;
		/** 制冷 */
		public static final int COOL = 1;
		/** 除湿 */
		public static final int HUM = 2;
		/** 送风 */
		public static final int AIR = 3;
		/** 制热 */
		public static final int HEAT = 4;
		/** 节能 */
		public static final int ENERY_SAVE = 5;
	}
}
