/*
 * Groups the integer codes for the unit's status and command fields into nested static classes,
 * one per field, each holding only int constants that callers compare against raw device values.
 * The polarity is not uniform: in GasMod 0 means working and 1 not working, GasLED and PM2P5Sta
 * use the reverse, and TimerEnable gives ON the value 0. The codes also have gaps: PollutionLevel
 * jumps from 1 to 3 and Wpspd from 5 to 8, so a raw value inside a gap matches no constant. Fltrst
 * defines only the value 1, so any other raw filter value has no named constant.
 */
package com.talveren.smarthome.entity;

/**
 * 新风机常量类
 *
 */
public class GreeXFJConstantEntity {

    /**
     * The top-level ENABLE is 1, but SorErr.ENABLE and CommErr.ENABLE are 0 with UN_ENABLE as 1,
     * where 0 stands for no fault; the bare names alone do not fix the meaning, so the enclosing
     * class must be used to pick the right one.
     */
    public static final int ENABLE = 1;
    /**
     * UN_ENABLE and CLOSE share the value 0, and ENABLE and OPEN share 1, so a stored field cannot
     * show which pair was used to set it; GasAvail and Tur repeat the same 0 closed, 1 open
     * coding.
     */
    public static final int UN_ENABLE = 0;
    /**
     * 是否开启, 1 : 开启
     */
    public static final int OPEN = 1;
    /**
     * 关闭, 0 : 关闭
     */
    public static final int CLOSE = 0;

    /**
     * 防疫模式
     */
    public static class GasMod {
        /**
         * 0x01 : 不工作
         */
        public static final int UNWORK = 1;
        /**
         * 0x00 : 工作
         */
        public static final int WORK = 0;
    }

    /**
     * 防疫灯
     */
    public static class GasLED {
        /**
         * 0：不工作
         */
        public static final int UNWORK = 0;
        /**
         * 1：工作
         */
        public static final int WORK = 1;
    }


    /**
     * 新风机状态熟记
     */
    public static class PM2P5Sta {
        /**
         * 0：不工作
         */
        public static final int UNWORK = 0;
        /**
         * 1：工作；
         */
        public static final int WORK = 1;
    }

    /**
     * 无水报警标志
     */
    public static class SorErr {
        /**
         *0：无异常
         */
        public static final int ENABLE = 0;
        /**
         * 1：异常；
         */
        public static final int UN_ENABLE = 1;
    }

    /**
     * 通讯异常和无通讯
     */

    public static class CommErr {
        /**
         * 0 ：无异常
         */
        public static final int ENABLE = 0;
        /**
         * 1：异常；
         */
        public static final int UN_ENABLE = 1;

    }

    /**
     * 室内空气质量
     */

    public static class IDUAirQu {
        /**
         *1：优；
         */
        public static final int PERFECT = 1;
        /**
         * 2：良；
         */
        public static final int FINE = 2;
    }

    /**
     * 除湿机控制
     */
    public static class GasMas {
        /**
         *0：无；
         */
        public static final int NO = 0;
        /**
         * 1：有；
         */
        public static final int HAS = 1;
    }

    /**
     * 除湿机可用
     */
    public static class GasAvail {
        /**
         *0：关闭
         */
        public static final int CLOSE = 0;
        /**
         * 1：开启
         */
        public static final int OPEN = 1;
    }


    /**
     * 过滤网状态
     */
    public static class Fltrst {
        /**
         *1：需要清洗
         */
        public static final int fltrst = 1;

    }

    /**
     * 室内机PM2.5污染等级
     */
    public static class PollutionLevel {
        /**
         *PEFECT:无污染
         */
        public static final int PEFECT = 1;
        /**
         *MILD:轻微污染
         */
        public static final int MILD = 3;
        /**
         *MODERATE：中度污染
         */
        public static final int MODERATE = 4;
        /**
         *SEVERE ：重度污染
         */
        public static final int SEVERE = 5;
        /**
         *SERIOUS：严重污染
         */
        public static final int SERIOUS = 6;

    }


    /**
     * PCT清洗等级
     */

    public static class PctCle {
        /**
         * 0 = 正常状态
         */
        public static final int NURMAL = 0;
        /**
         * 1 = PCT清洗
         */
        public static final int CLEANING = 1;

    }


    /**
     * PCT再生状态
     */
    public static class PctRe {
        /**
         * 0 = 正常状态
         */
        public static final int NURMAL = 0;
        /**
         * 1 = Pct再生状态
         */
        public static final int CLEANING = 1;
    }


    /**
     * 定时设置
     */
    public static class TimerCommand {
        /**
         * 添加定时
         */
        public static final int ADD = 0;
        /**
         * 更新定时
         */
        public static final int UPDATE = 1;
        /**
         * 删除定时
         */
        public static final int DELETE = 2;
    }

    /**
     * 定时/预约开关
     */
    public static class TimerEnable {
        /**
         * 开
         */
        public static final int ON = 0;
        /**
         * 关
         */
        public static final int OFF = 1;
    }

    /**
     * ducts 风道机：到达关闭时间
     */
    public static class TmrOn {
        /**
         * 无需要到达的关闭时间
         */
        public static final int NOTMR_ON = 0;
        /**
         * 有需要到达的关闭时间
         */
        public static final int HASTMR_ON = 1;
    }

    /**
     * ducts 风道机：到达开启时间
     */
    public static class TmrOff {
        /**
         * 无需要到达的开机时间
         */
        public static final int NOTMR_OFF = 0;
        /**
         * 有需要到达的开机时间
         */
        public static final int HASTMR_OFF = 1;
    }

    /**
     * 定时循环次数
     */
    public static class TmrLpTms {
        /**
         * 一次
         */
        public static final int ONE_TIME = 0;
        /**
         * 循环开启
         */
        public static final int CYCLE_TIME = 1;
    }

    /**
     * 是否需要倒计时
     */
    public static class HasTmr {
        /**
         * 无需要倒计时
         */
        public static final int NOTMR = 0;
        /**
         * 有需要倒计时
         */
        public static final int HASTMR = 1;
    }

    /**
     * 调整出风模式
     */
    public static class FanMode {

        /**
         * 手动
         */
        public static final int MANUAL = 1;
        /**
         * CO2联动
         */
        public static final int LINKAGE = 2;
        /**
         * 自动
         */
        public static final int AUTO = 3;

        /**
         * INVALID is 0, outside the 1 to 3 range of the real modes, so an entity field still at
         * its int default of 0 reads as INVALID; Wpspd likewise reserves 0 as NULL below its
         * speeds 1 to 5 and 8.
         */
        public static final int INVALID = 0;
    }

    /**
     * 超音波激活功能
     */
    public static class Tur {
        /**
         * 0：关闭
         */
        public static final int CLOSE = 0;
        /**
         * 1：开启
         */
        public static final int OPEN = 1;
    }

    /**
     * 风速
     */
    public static class Wpspd {
        /**
         * 1: 低风速
         */
        public static final int LOW = 1;
        /**
         * 2: 中低风速
         */
        public static final int MID_LOW = 2;
        /**
         * 3: 中风速 / 新风/新风菜单
         */
        public static final int MID = 3;
        /**
         * 4: 中高风速
         */
        public static final int MID_HIGH = 4;
        /**
         * 5: 高风速
         */
        public static final int HIGH = 5;

        /**
         * 8：超风速
         */
        public static final int SUPER = 8;

        /**
         * 为空
         */
        public static final int NULL = 0;
    }


}
