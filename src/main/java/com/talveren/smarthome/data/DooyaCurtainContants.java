/*
 * Single-byte curtain command codes 0x01 to 0x05: ON, OFF, STOP, REVERSE and CLEAR.
 */
package com.talveren.smarthome.data;

public class DooyaCurtainContants {
    public static final int ON = 0x01;
    public static final int OFF = 0x02;
    public static final int STOP = 0x03;
    public static final int REVERSE = 0x04;
    public static final int CLEAR = 0x05;
}
