/*
 * Integer codes for an environment sensor unit and linked climate devices, grouped into nested
 * classes by kind of value. The first five nested classes cover sensor kinds and their graded
 * readings. The Gree-prefixed ones cover device type, sensor ids, command values and trigger
 * comparisons. Codes overlap across groups, so read each value only within its group.
 */
package com.talveren.smarthome.data;

public class EairConstant {
    /**
     * Lists every SensorType code, 0 through 4, in order.
     */
    public static int[] EAIRS = {0,1,2,3,4};

    public static class SensorType{
        public static final int EAIR_TEMP = 0;
        public static final int EAIR_HUMIDITY = 1;
        public static final int EAIR_LIGHT = 2;
        public static final int EAIR_AIR = 3;
        public static final int EAIR_VOICE = 4;
    }
    public static class Air{
        /**
         * Grades are zero-based here but start at 1 in AcModeType, so AIR_BEST is 0 here and 1
         * there.
         */
        public static final int AIR_BEST = 0;
        public static final int AIR_GOOD = 1;
        public static final int AIR_NORMAL = 2;
        public static final int AIR_BAD = 3;
    }
    public static class Light{
        public static final int LIGHT_BLACK = 0;
        public static final int LIGHT_LOW = 1;
        public static final int LIGHT_NORMAL = 2;
        public static final int LIGHT_HIGH = 3;
    }
    public static class Trigger{
        public static final int CONDITION_UP=0;
        public static final int CONDITION_DOWN=1;
    }
    public static class Voice{
        public static final int VOICE_SILENT = 0;
        public static final int VOICE_NORMAL = 1;
        public static final int VOICE_HIGH = 2;
    }



    public static class GreeDeviceType{
        public static final int AC = 0;
        public static final int EAIR = 1;
    }

    public static class GreeEairSensorType{
        /**
         * Ids run 1, 3, 4, with no 2.
         */
        public static final int MODE = 1;
        public static final int FAN = 3;
        public static final int LIGHT = 4;
    }

    public static class GreeEairValue{
        public static final int CLOSE = 0;
        public static final int OPEN = 1;
        public static final int MODE_CLOSE = 0;
        public static final int MODE_AUTO = 1;
        public static final int MODE_SLEEP = 2;
        public static final int MODE_MANUAL = 3;
        public static final int MODE_DETECTION = 4;
    }

    public static class GreeValue{
        public static final int CLOSE = 0;
        /**
         * CLOSE and MODE_AUTO are both 0, so a 0 must be read with the field it belongs to.
         */
        public static final int MODE_AUTO = 0;
        public static final int MODE_COOL = 1;
        public static final int MODE_AREFACTION = 2;
        public static final int MODE_AIR = 3;
        public static final int MODE_HEAT = 4;
        public static final int OPEN = 1;
    }

    public static class GreeTriggerType{
        public static final int CONDITION_UP=0;
        public static final int CONDITION_DOWN=1;
        /**
         * Jumps to 4, leaving 2 and 3 unassigned.
         */
        public static final int CONDITION_EQUAL=4;
    }

    public static class GreeSensorType{
        public static final int POWER = 0;
        public static final int MODE = 1;
        public static final int TEMP = 2;
    }
}
