/*
 * Integer and string codes for domestic air conditioner commands and status fields, grouped in
 * nested classes by field. Many groups reuse 0 and 1 with different meanings, so a value is read
 * only through its group. The swing groups are not in position order. In SwingUpDn, single
 * positions 1 to 5 are 0x02 to 0x06, while ranges use 0x01 and 0x07 to 0x0B. In SwingLeftRight,
 * Always and Position15 share 0x01.
 */
package com.talveren.smarthome.entity;

public class GreeDomesticConstantEntity {
	/**
	 * Literal command names sent as strings; timers and IFTTT rules each have their own add and
	 * update pair.
	 */
	public static final String TIMER_ADD = "setT";
	public static final String TIMER_UPDATE = "updateT";
	public static final String IFTTT_ADD = "setIFTTT";
	public static final String IFTTT_UPDATE = "updateIFTTT";

	/**
	 * Unit type: 0 is the heat-pump unit, 1 is the cooling-only unit.
	 */
	public static class HeatCoolType {
		/***
		 * 0：代表热泵型
		 */
		public static final int HEATCOOL = 0;
		/**
		 * 1：代表单冷型；
		 */
		public static final int COOL = 1;
	}

	/**
	 * Temperature unit selector: 0 for Celsius, 1 for Fahrenheit.
	 */
	public static class TemUn {
		/**
		 * 摄氏度
		 */
		public static final int CELSIUS = 0;
		/**
		 * 华氏度
		 */
		public static final int FAHRENHEIT = 1;
	}

	/**
	 * 0 means off, and grades 1 to 5 get worse as the value rises, so any nonzero value is a
	 * rating.
	 */
	public static class PM2P5 {
		/**
		 * 最好
		 */
		public static final int BEST = 1;
		/**
		 * 比较好
		 */
		public static final int BETTER = 2;
		/**
		 * 良好
		 */
		public static final int GOOD = 3;
		/**
		 * 一般
		 */
		public static final int NORMAL = 4;
		/**
		 * 差
		 */
		public static final int BAD = 5;
		/**
		 * 关闭
		 */
		public static final int CLOSE = 0;
	}

	/**
	 * Each constant equals its suffix minus one, so share3 is 2; the existing comments pair each
	 * value with a message count three higher than its suffix (share3 with six).
	 */
	public static class Share {
		/**
		 * 0：四次报文；
		 */
		public static final int share1 = 0;
		/**
		 * 1：五次报文；
		 */
		public static final int share2 = 1;
		/**
		 * 2：六次报文；
		 */
		public static final int share3 = 2;
		/**
		 * 3：七次报文；
		 */
		public static final int share4 = 3;
		/**
		 * 4：八次报文；
		 */
		public static final int share5 = 4;
		/**
		 * 5：九次报文；
		 */
		public static final int share6 = 5;
	}

	/**
	 * Hot-water mode codes 0 to 2.
	 */
	public static class HotWaterMode {
		/**
		 * 常用
		 */
		public static final int normal = 0;
		/**
		 * 省电
		 */
		public static final int save = 1;
		/**
		 * 速热
		 */
		public static final int fast = 2;
	}

	/**
	 * Not a bitmask: both vents open is 2, not UP | DOWN (1 | 3 = 3, which is DOWN).
	 */
	public static class UDFanPort {
		/**
		 * 0：关闭；
		 */
		public static final int CLOSE = 0;
		/**
		 * 1：上风口打开；
		 */
		public static final int UP = 1;
		/**
		 * 2：上下风口打开；
		 */
		public static final int ALL = 2;
		/**
		 * 3：下风口打开
		 */
		public static final int DOWN = 3;
	}

	/**
	 * Ventilation mode codes 0 to 2.
	 */
	public static class Aeration {
		/**
		 * 0：正常风；
		 */
		public static final int CLOSE = 0;
		/**
		 * 1：采集室外相对湿度；
		 */
		public static final int INHALE = 1;
		/**
		 * 2：排风
		 */
		public static final int EXHAUST = 2;
	}

	/**
	 * From 3 to 6 the humidity target rises in 10% steps, so percent = (value - 3) * 10 + 40; H60
	 * is 5, and (5 - 3) * 10 + 40 = 60.
	 */
	public static class Wet {
		/**
		 * 关闭
		 */
		public static final int CLOSE = 0;
		/**
		 * 1:连续加湿；
		 */
		public static final int CONTINUOUS = 1;
		/**
		 * 2：智能加湿；
		 */
		public static final int INTELLIGENT = 2;
		/**
		 * 3：40%的加湿；
		 */
		public static final int H40 = 3;
		/**
		 * 4：50%的加湿，；
		 */
		public static final int H50 = 4;
		/**
		 * 5: 60%的加湿；
		 */
		public static final int H60 = 5;
		/**
		 * 6:70%的加湿；
		 */
		public static final int H70 = 6;
	}

	/**
	 * Quiet mode codes: 0 is off, 1 is automatic quiet, 2 is quiet.
	 */
	public static class Quiet {
		/**
		 * 关闭
		 */
		public static final int CLOSE = 0;
		/**
		 * 自动静音
		 */
		public static final int AUTO_QUIET = 1;
		/**
		 * 静音
		 */
		public static final int QUIET = 2;
	}

	/**
	 * 0 is off; 1 to 4 select the sleep programmes in the order listed.
	 */
	public static class SleepMode {
		/**
		 * 关闭
		 */
		public static final int CLOSE = 0;
		/**
		 * Sleep programme codes 1 to 4 follow the order of the constants.
		 */
		public static final int TRADITION = 1;
		public static final int EXPERT = 2;
		public static final int DIY = 3;
		public static final int NAP = 4;
	}

	/**
	 * Flag values where the enabled, locked or open state is 1 and the other state is 0.
	 */
	public static final int ENABLE = 0x01;
	public static final int UN_ENABLE = 0x00;
	public static final int LOCK = 0x01;
	public static final int UNLOCK = 0x00;
	public static final int OPEN = 0x01;
	public static final int CLOSE = 0x00;
	/**
	 * Unlike the 1/0 pairs above, 0xAA (170) and 0x55 (85) are each other's bitwise complement.
	 */
	public static final int BS_OPEN = 0xAA;
	public static final int BS_CLOSE = 0x55;

	/**
	 * Values do not follow left-to-right order: RIGHT is 3 and MID_RIGHT is 4, matching the state
	 * 5 and state 4 labels in the existing comments.
	 */
	public static class AcPosition {
		/**
		 * 室内机风机空气状态（表示机器位置）。 0：状态1；
		 */
		public static final int CENTER = 0;
		/**
		 * 1：状态2；
		 */
		public static final int LEFT = 1;
		/**
		 * 2：状态3；
		 */
		public static final int MID_LEFT = 2;
		/**
		 * 状态4；
		 */
		public static final int MID_RIGHT = 4;
		/**
		 * 状态5
		 */
		public static final int RIGHT = 3;

	}

	/**
	 * Indoor unit mode codes 0 to 2: cooling, heating, or neither.
	 */
	public static class MasIDUMod {
		/**
		 * 室内机制冷模式
		 */
		public static final int COOL = 0x00;
		/**
		 * 室内机制热模式
		 */
		public static final int HEAT = 0x01;
		/**
		 * 室内机未制冷/未制热时的室内机运行模式
		 */
		public static final int OTHER = 0x02;
	}

	/**
	 * Role codes: 1 for the main unit, 0 for the sub unit.
	 */
	public static class MasSub {
		/**
		 * 从机
		 */
		public static final int SUB = 0x00;
		/**
		 * 主机
		 */
		public static final int MAIN = 0x01;
	}

	/**
	 * 控制模式
	 * 
	 * 
	 */
	public static class Mode {
		/**
		 * 自动
		 */
		public static final int AUTO = 0x00;

		/**
		 * 制冷
		 */
		public static final int COOL = 0x01;

		/**
		 * 除湿
		 */
		public static final int DRY = 0x02;

		/**
		 * 送风
		 */
		public static final int BLAST = 0x03;

		/**
		 * 制热
		 */
		public static final int HEAT = 0x04;

		/**
		 * 节能
		 */
		public static final int ENERGY = 0x05;
	}

	/**
	 * 风速模式
	 * 
	 * 
	 */
	public static class WIND {
		/**
		 * 自动风
		 */
		public static final int AUTO = 0x00;

		/**
		 * 低风
		 */
		public static final int LOW = 0x01;

		/**
		 * 中低风
		 */
		public static final int MID_LOW = 0x02;

		/**
		 * 中风
		 */
		public static final int MID = 0x03;

		/**
		 * 中高风
		 */
		public static final int MID_HIGH = 0x04;

		/**
		 * 高风
		 */
		public static final int HIGH = 0x05;
		/**
		 * 超强风
		 */
		public static final int SUPER = 0x06;
		/**
		 * 静音风
		 */
		public static final int MUTE = 0x07;

	}

	/**
	 * 上下摆风控制
	 * 
	 * 
	 */
	public static class SwingUpDn {
		/**
		 * 关
		 */
		public static final int CLOSE = 0x00;

		/**
		 * 位置1
		 */
		public static final int Position1 = 0x02;

		/**
		 * 位置2
		 */
		public static final int Position2 = 0x03;

		/**
		 * 位置3
		 */
		public static final int Position3 = 0x04;
		/**
		 * 位置4
		 */
		public static final int Position4 = 0x05;

		/**
		 * 位置5
		 */
		public static final int Position5 = 0x06;

		/**
		 * 位置1~5
		 */
		public static final int Position15 = 0x01;

		/**
		 * 位置3~5
		 */
		public static final int Position35 = 0x07;

		/**
		 * 位置2~4
		 */
		public static final int Position24 = 0x09;

		/**
		 * 位置2~5
		 */
		public static final int Position25 = 0x08;

		/**
		 * 位置1~4
		 */
		public static final int Position14 = 0x0A;

		/**
		 * 位置1~3
		 */
		public static final int Position13 = 0x0B;

	}

	/**
	 * 左右摆风控制
	 * 
	 * 
	 */

	public static class SwingLeftRight {
		/**
		 * 关
		 */
		public static final int CLOSE = 0x00;

		/**
		 * 位置1
		 */
		public static final int Position1 = 0x02;

		/**
		 * 位置2
		 */
		public static final int Position2 = 0x03;

		/**
		 * 位置3
		 */
		public static final int Position3 = 0x04;
		/**
		 * 位置4
		 */
		public static final int Position4 = 0x05;

		/**
		 * 位置5
		 */
		public static final int Position5 = 0x06;

		/**
		 * 位置1~5
		 */
		public static final int Position15 = 0x01;

		/**
		 * 位置1~15
		 */
		public static final int AftPosition15 = 0x0C;

		/***
		 * 
		 * Always
		 */
		public static final int Always = 0x01;

		/***
		 * 0x08：摆页扇叶校准，反转摆
		 * 
		 */
		public static final int Reverse = 0x08;

	}

	/**
	 * Timer operation codes 0 to 2.
	 */
	public static class TimerCommand {
		public static final int ADD = 0;
		public static final int UPDATE = 1;
		public static final int DELETE = 2;
	}

	/**
	 * Here ON is 0 and OFF is 1, the reverse of OPEN and ENABLE above, where on is 1.
	 */
	public static class TimerEnable {
		public static final int ON = 0;
		public static final int OFF = 1;
	}
}
