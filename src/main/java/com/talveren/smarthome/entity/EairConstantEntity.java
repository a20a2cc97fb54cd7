/*
 * Integer codes for environment sensors and their triggers, grouped in nested classes by what they
 * describe. Values restart at 0 in each group and overlap across groups, so a value only has
 * meaning together with its group. EAIRS lists the five sensor type IDs in ascending order.
 */
package com.talveren.smarthome.entity;

public class EairConstantEntity {

	/**
	 * Not final, so any code can reassign the array or its elements. As declared, each element
	 * equals its index: EAIRS[2] is EAIR_LIGHT, which is 2.
	 */
	public static int[] EAIRS = { SensorType.EAIR_TEMP,
			SensorType.EAIR_HUMIDITY, SensorType.EAIR_LIGHT, SensorType.EAIR_AIR,
			SensorType.EAIR_VOICE };

	public static class SensorType {
		/**
		 * 温度
		 */
		public static final int EAIR_TEMP = 0;
		/**
		 * 湿度
		 */
		public static final int EAIR_HUMIDITY = 1;
		/**
		 * 光照强度
		 */
		public static final int EAIR_LIGHT = 2;
		/**
		 * 空气质量
		 */
		public static final int EAIR_AIR = 3;
		/**
		 * 声音强度
		 */
		public static final int EAIR_VOICE = 4;
	}

	/**
	 * Direction of a threshold crossing; GreeTriggerType uses the same 0 and 1 values and adds an
	 * equality test at 4.
	 */
	public static class Trigger {
		/**
		 * 上升
		 */
		public static final int CONDITION_UP = 0;
		/**
		 * 下降
		 */
		public static final int CONDITION_DOWN = 1;
	}

	/**
	 * Graded scale where a higher value means worse air, from 0 best to 3 bad.
	 */
	public static class Air {
		/**
		 * 最好
		 */
		public static final int AIR_BEST = 0;
		/**
		 * 良好
		 */
		public static final int AIR_GOOD = 1;
		/**
		 * 一般
		 */
		public static final int AIR_NORMAL = 2;
		/**
		 * 较差
		 */
		public static final int AIR_BAD = 3;

	}

	/**
	 * Graded scale where a higher value means louder, from 0 silent to 2 high.
	 */
	public static class Voice {
		/**
		 * 无声
		 */
		public static final int VOICE_SILENT = 0;
		/**
		 * 正常
		 */
		public static final int VOICE_NORMAL = 1;
		/**
		 * 较高
		 */
		public static final int VOICE_HIGH = 2;
	}

	/**
	 * Graded scale where a higher value means brighter, from 0 dark to 3 high.
	 */
	public static class Light {
		/**
		 * 黑暗
		 */
		public static final int LIGHT_BLACK = 0;
		/**
		 * 较低
		 */
		public static final int LIGHT_LOW = 1;
		/**
		 * 正常
		 */
		public static final int LIGHT_NORMAL = 2;
		/**
		 * 较高
		 */
		public static final int LIGHT_HIGH = 3;
	}

	/**
	 * GreeEairSensorType also defines MODE as 1, so a type code alone does not show which of the
	 * two sets it comes from.
	 */
	public static class GreeSensorType {
		/**
		 * 电源
		 */
		public static final int POWER = 0;
		/**
		 * 模式
		 */
		public static final int MODE = 1;
		/**
		 * 温度
		 */
		public static final int TEMP = 2;
	}

	public static class GreeDeviceType {
		/**
		 * ac
		 */
		public static final int AC = 0;
		/**
		 * eair
		 */
		public static final int EAIR = 1;
	}

	public static class GreeEairSensorType {
		/**
		 * 模式
		 */
		public static final int MODE = 1;
		/**
		 * 风量
		 */
		public static final int FAN = 3;
		/**
		 * 光照
		 */
		public static final int LIGHT = 4;
	}

	/**
	 * Values 2 and 3 are skipped; equality is 4, so this set cannot be treated as a 0-based range.
	 */
	public static class GreeTriggerType {
		/**
		 * 大于
		 */
		public static final int CONDITION_UP = 0;
		/**
		 * 小于
		 */
		public static final int CONDITION_DOWN = 1;
		/**
		 * 等于
		 */
		public static final int CONDITION_EQUAL = 4;
	}

	/**
	 * CLOSE and MODE_CLOSE are both 0, and OPEN and MODE_AUTO are both 1, so a value is read
	 * according to whether it belongs to an on/off field or a mode field.
	 */
	public static class GreeEairValue {
		/**
		 * 关闭
		 */
		public static final int CLOSE = 0;
		/**
		 * 打开
		 */
		public static final int OPEN = 1;
		/**
		 * 运行模式：关闭
		 */
		public static final int MODE_CLOSE = 0;
		/**
		 * 运行模式： 自动
		 */
		public static final int MODE_AUTO = 1;
		/**
		 * 运行模式：睡眠
		 */
		public static final int MODE_SLEEP = 2;
		/**
		 * 运行模式：手动
		 */
		public static final int MODE_MANUAL = 3;
		/**
		 * 运行模式：探测开
		 */
		public static final int MODE_DETECTION = 4;
	}

	/**
	 * Mode numbering starts at MODE_AUTO = 0 here, whereas in GreeEairValue auto is 1 and 0 means
	 * closed, so mode values from the two sets cannot be swapped.
	 */
	public static class GreeValue {
		/**
		 * 关闭
		 */
		public static final int CLOSE = 0;
		/**
		 * 打开
		 */
		public static final int OPEN = 1;
		/**
		 * 0：自动模式
		 */
		public static final int MODE_AUTO = 0;
		/**
		 * 1：制冷模式
		 */
		public static final int MODE_COOL = 1;
		/**
		 * 2：除湿模式
		 */
		public static final int MODE_AREFACTION = 2;
		/**
		 * 3：送风模式
		 */
		public static final int MODE_AIR = 3;
		/**
		 * 4：制热模式
		 */
		public static final int MODE_HEAT = 4;
	}
}
