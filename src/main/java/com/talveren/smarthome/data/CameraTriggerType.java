/*
 * Camera trigger type codes 10002 to 10004, each paired with its own 0/1 state values.
 */
package com.talveren.smarthome.data;

public class CameraTriggerType {
    public static final int MOVE = 10002;
    /**
     * States 0 and 1 repeat under every type, so a state means something only together with its
     * type code.
     */
    public static final int MOVE_NOBODY = 0;//无移动
    public static final int MOVE_MOVING = 1;//有移动

    public static final int PIR = 10003;
    public static final int PIR_NOBODY = 0;//无人
    public static final int PIR_MOVING = 1;//有人

    public static final int LIGHT = 10004;
    public static final int LIGHT_BRIGHT = 0;//明亮
    public static final int LIGHT_DARK = 1;//黑暗
}
