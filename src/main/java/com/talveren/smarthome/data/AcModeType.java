/*
 * Integer codes for air-conditioner modes 0 to 4 and air-quality grades 1 (best) to 4 (bad), plus
 * a base value for custom modes.
 */
package com.talveren.smarthome.data;

public class AcModeType {
    public static final int MODE_HOT = 0;
    public static final int MODE_COOL = 1;
    public static final int MODE_ARE = 2;
    public static final int MODE_AERATION = 3;
    public static final int MODE_AUTO = 4;
    /**
     * 空气质量,最好
     */
    public static final int AIR_BEST = 1;
     /**
     * 空气质量,较好
     */
    public static final int AIR_GOOD = 2;
     /**
     * 空气质量,一般
     */
    public static final int AIR_NORMAL = 3;
     /**
     * 空气质量,差
     */
    public static final int AIR_BAD = 4;
    /**
     * Custom modes start at 100, well above the built-in codes 0 to 4, so the two ranges never
     * collide.
     */
    public static final int AC_CUSTOM_BASE_INDEX = 100;//自定义的空调模式基值
}
