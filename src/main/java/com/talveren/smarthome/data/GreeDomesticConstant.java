/*
 * Integer and string codes for home-appliance commands and status. Flat constants cover switches,
 * locks and door or body sensors. Nested classes cover air-conditioner fan speed, mode, PM2.5
 * grade, sleep, swing, timers, ventilation, humidifying, temperature units and similar settings.
 * Values overlap between groups and some repeat within a group, so read each code only within its
 * own group. The string constants name the timer and rule add and update commands.
 */
package com.talveren.smarthome.data;

public class GreeDomesticConstant {

    //if、else if 常量
    public static final int UN_ENABLE = 0;//if else 未使能
    public static final int ENABLE = 1;//if else 使能

    //常用命令
    public static final int OPEN = 1;
    public static final int CLOSE = 0;

    //门锁
    public static final int LOCK = 1;
    public static final int UNLOCK = 0;

    //门磁、人体
    public static final int BS_CLOSE = 0x55;
    /**
     * Door and body sensors use 0x55 and 0xAA rather than 0 and 1, so any other byte matches
     * neither constant.
     */
    public static final int BS_OPEN = 0xAA;

    //风速
    public static class WIND{
        public static final int AUTO = 0;
        public static final int LOW = 1;
        public static final int MID_LOW = 2;
        public static final int MID = 3;
        public static final int MID_HIGH = 4;
        public static final int HIGH = 5;
        public static final int SUPER = 6;
       /**
        * Speeds run 0 to 7, with AUTO at 0 and MUTE last at 7, after SUPER.
        */
       public static final int MUTE = 7;
    }

    //模式
    public static class Mode{
        public static final int AUTO = 0;
        public static final int COOL = 1;
        public static final int DRY = 2;
        public static final int BLAST = 3;
        public static final int HEAT = 4;
        /**
         * ENERGY at 5 goes past EairConstant.GreeValue, whose modes share codes 0 to 4 with this
         * class.
         */
        public static final  int ENERGY= 5;
    }

    //PM2.5
    public static class PM2P5{
        /**
         * CLOSE is 0 and the grades run from 1 (BEST) to 5 (BAD), so a larger nonzero value is a
         * worse grade.
         */
        public static final int CLOSE = 0;
        public static final int BEST = 1;
        public static final int BETTER = 2;
        public static final int GOOD = 3;
        public static final int NORMAL = 4;
        public static final int  BAD= 5;
    }

    //睡眠模式
    public static class SleepMode{
        public static final  int CLOSE= 0;
        public static final int TRADITION = 1;
        public static final int EXPERT = 2;
        public static final int DIY = 3;
        public static final int NAP = 4;
    }

    //左右风上下风摇头
    public static class SwingLeftRight{
        public static final int CLOSE = 0;
        public static final int Position15 = 1;
        /**
         * Always and Position15 are both 1, so they can't be told apart by value, and one switch
         * can't list both as cases.
         */
        public static final int Always = 1;
        public static final int Position1 = 2;
        public static final int Position2 = 3;
        public static final int Position3 = 4;
        public static final int Position4 = 5;
        public static final int Position5 = 6;
        /**
         * Codes 7, 9, 10 and 11 are unassigned; AftPosition15 is 12 and Reverse is 8.
         */
        public static final int AftPosition15 = 12;
        public static final int Reverse = 8;
    }

    public static class SwingUpDn{
        public static final int CLOSE = 0;
        public static final int Position15 = 1;
        public static final int Position1 = 2;
        public static final int Position2 = 3;
        public static final int Position3 = 4;
        public static final int Position4 = 5;
        public static final int Position5 = 6;
        /**
         * Codes 7 to 11 follow Position5 in the order 35, 25, 24, 14, 13.
         */
        public static final int Position35 = 7;
        public static final int Position25 = 8;
        public static final int Position24 = 9;
        public static final int Position14 = 10;
        public static final int Position13 = 11;
    }

    //定时器模式
    public static class TimerEnable{
        /**
         * Inverted against OPEN/CLOSE: here 0 is ON and 1 is OFF.
         */
        public static final int ON = 0;
        public static final int OFF = 1;
    }

    //定时器命令
    public static class TimerCommand{
        /**
         * Numeric forms of the command strings below; only ADD and UPDATE have strings, DELETE has
         * none.
         */
        public static final int ADD = 0;
        public static final int UPDATE = 1;
        public static final int DELETE = 2;
    }

    public static final String TIMER_ADD = "setT";
    public static final String TIMER_UPDATE = "updateT";
    public static final String IFTTT_ADD = "setIFTTT";
    public static final String IFTTT_UPDATE = "updateIFTTT";

    //上下风口
    public static class UDFanPort{
        public static final int CLOSE = 0;
        public static final int UP= 1;
        public static final int ALL= 2;
        public static final int DOWN= 3;;
    }

    //换气
    public static class Aeration{
        public static final int CLOSE= 0;
        public static final int INHALE = 1;
        public static final int EXHAUST = 2;;
    }

    //加湿
    public static class Wet{
        public static final int CLOSE= 0;
        public static final int CONTINUOUS = 1;//连续加湿
        public static final int INTELLIGENT = 2;//智能加湿
        /**
         * H40 to H70 are option codes 3 to 6, not the numbers in their names, so H50 is 4.
         */
        public static final int H40 = 3;
        public static final int H50 = 4;
        public static final int H60 = 5;
        public static final int H70 = 6;
    }

    //摄氏度 华氏度
    public static class TemUn{
        public static final int CELSIUS = 0;
        public static final int FAHRENHEIT = 1;
    }

    //风口
    public static class AcPosition{
        public static final int CENTER = 0;
        public static final int LEFT = 1;
        public static final int MID_LEFT = 2;
        public static final int RIGHT = 3;
        public static final int MID_RIGHT = 4;
    }

    //静音模式
    public static class Quiet{
        public static final int CLOSE = 0;
        public static final int AUTO_QUIET = 1;
        public static final int QUIET = 2;
    }

    //冷暖类型
    public static class HeatCoolType{
        public static final int HEATCOOL = 0;
        public static final int COOL = 1;

    }

    //自由分享模式码
    public static class Share{
        /**
         * Names count from 1 and values from 0, so share1 is 0 and share6 is 5.
         */
        public static final int share1 = 0;
        public static final int share2 = 1;
        public static final int share3 = 2;
        public static final int share4 = 3;
        public static final int share5 = 4;
        public static final int share6 = 5;
    }

    public static class MasIDUMod{
        /**
         * Unlike Mode, COOL is 0 and HEAT is 1 here.
         */
        public static final int COOL = 0;
        public static final int HEAT = 1;
        public static final int OTHER = 2;
    }

    public static class MasSub{
        public static final int SUB = 0;
        public static final int MAIN = 1;
    }


    public static class HotWaterMode{
        /**
         * Three hot-water modes, 0 to 2.
         */
        public static final int normal = 0;
        public static final int save = 1;
        public static final int fast = 2;
    }

}
