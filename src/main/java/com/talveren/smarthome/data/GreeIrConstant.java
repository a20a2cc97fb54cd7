/*
 * Holds integer codes for enable flags, operating modes and wind levels, grouped in nested
 * classes; Mode runs from 0 to 5 and Wind from 0 to 3 with no gaps.
 */
package com.talveren.smarthome.data;

public class GreeIrConstant {
    public static final int UN_ENABLE = 0;
    public static final int ENABLE = 1;

    public static final class Mode{
        public static final int AUTO = 0;
        public static final int COOL = 1;
        public static final int HUM = 2;
        public static final int AIR = 3;
        public static final int HEAT = 4;
        public static final int ENERY_SAVE = 5;

    }

    public static final class Wind {
        public static final int AUTO = 0;
        public static final int LOW = 1;
        public static final int MID = 2;
        public static final int HIGH = 3;

    }

}
