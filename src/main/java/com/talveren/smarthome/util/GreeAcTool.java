/*
 * Converts air-conditioner set temperatures between a whole Celsius degree plus a 0/1 flag and a
 * whole Fahrenheit value from 61 to 86. tempC2F takes the degree and the flag and returns one
 * Fahrenheit value. tempF2C returns the pair as a two-element array, with index 0 the degree and
 * index 1 the flag. For each value from 61 to 86, feeding tempF2C's pair back into tempC2F returns
 * the same value: 63 gives {17, 1}, which gives 63 again. Both are static table lookups with no
 * shared state.
 */
package com.talveren.smarthome.util;

/**
 * 空调相关工具类
 */
public class GreeAcTool {
    /**
     * 空调　摄氏度转华氏度
     */
    public static int tempC2F(int tem, int temRec) {
        // Starts at 16, so any pair not in the table, such as tem 31 or tem 17 with flag 2,
        // returns 16 unchanged.
        int fTemp = 16;
        // Degrees 16, 20, 25 and 30 have one Fahrenheit value each and ignore temRec. The other
        // degrees from 17 to 29 use temRec to pick the lower (0) or upper (1) of two consecutive
        // values; for example, 22 gives 71 or 72.
        if (tem == 16) {
            fTemp = 61;
        } else if (tem == 17 && temRec == 0) {
            fTemp = 62;
        } else if (tem == 17 && temRec == 1) {
            fTemp = 63;
        } else if (tem == 18 && temRec == 0) {
            fTemp = 64;
        } else if (tem == 18 && temRec == 1) {
            fTemp = 65;
        } else if (tem == 19 && temRec == 0) {
            fTemp = 66;
        } else if (tem == 19 && temRec == 1) {
            fTemp = 67;
        } else if (tem == 20) {
            fTemp = 68;
        } else if (tem == 21 && temRec == 0) {
            fTemp = 69;
        } else if (tem == 21 && temRec == 1) {
            fTemp = 70;
        } else if (tem == 22 && temRec == 0) {
            fTemp = 71;
        } else if (tem == 22 && temRec == 1) {
            fTemp = 72;
        } else if (tem == 23 && temRec == 0) {
            fTemp = 73;
        } else if (tem == 23 && temRec == 1) {
            fTemp = 74;
        } else if (tem == 24 && temRec == 0) {
            fTemp = 75;
        } else if (tem == 24 && temRec == 1) {
            fTemp = 76;
        } else if (tem == 25) {
            fTemp = 77;
        } else if (tem == 26 && temRec == 0) {
            fTemp = 78;
        } else if (tem == 26 && temRec == 1) {
            fTemp = 79;
        } else if (tem == 27 && temRec == 0) {
            fTemp = 80;
        } else if (tem == 27 && temRec == 1) {
            fTemp = 81;
        } else if (tem == 28 && temRec == 0) {
            fTemp = 82;
        } else if (tem == 28 && temRec == 1) {
            fTemp = 83;
        } else if (tem == 29 && temRec == 0) {
            fTemp = 84;
        } else if (tem == 29 && temRec == 1) {
            fTemp = 85;
        } else if (tem == 30) {
            fTemp = 86;
        }
        return fTemp;
    }

    /**
     * 空调　华氏度转摄氏度
     */
    public static int[] tempF2C(int tem) {
        // Java zero-fills the new array, so index 1 reads 0 unless a branch sets it to 1.
        int[] fTemp = new int[2];
        // Each Fahrenheit value maps to one pair. The lower of a degree's two values gets flag 0
        // and the upper gets 1, and the single values 61, 68, 77 and 86 get flag 0.
        if (tem == 61) {
            fTemp[0] = 16;
            fTemp[1] = 0;
        } else if (tem == 62) {
            fTemp[0] = 17;
            fTemp[1] = 0;
        } else if (tem == 63) {
            fTemp[0] = 17;
            fTemp[1] = 1;
        } else if (tem == 64) {
            fTemp[0] = 18;
            fTemp[1] = 0;
        } else if (tem == 65) {
            fTemp[0] = 18;
            fTemp[1] = 1;
        } else if (tem == 66) {
            fTemp[0] = 19;
            fTemp[1] = 0;
        } else if (tem == 67) {
            fTemp[0] = 19;
            fTemp[1] = 1;
        } else if (tem == 68) {
            fTemp[0] = 20;
            fTemp[1] = 0;
        } else if (tem == 69) {
            fTemp[0] = 21;
            fTemp[1] = 0;
        } else if (tem == 70) {
            fTemp[0] = 21;
            fTemp[1] = 1;
        } else if (tem == 71) {
            fTemp[0] = 22;
            fTemp[1] = 0;
        } else if (tem == 72) {
            fTemp[0] = 22;
            fTemp[1] = 1;
        } else if (tem == 73) {
            fTemp[0] = 23;
            fTemp[1] = 0;
        } else if (tem == 74) {
            fTemp[0] = 23;
            fTemp[1] = 1;
        } else if (tem == 75) {
            fTemp[0] = 24;
            fTemp[1] = 0;
        } else if (tem == 76) {
            fTemp[0] = 24;
            fTemp[1] = 1;
        } else if (tem == 77) {
            fTemp[0] = 25;
            fTemp[1] = 0;
        } else if (tem == 78) {
            fTemp[0] = 26;
            fTemp[1] = 0;
        } else if (tem == 79) {
            fTemp[0] = 26;
            fTemp[1] = 1;
        } else if (tem == 80) {
            fTemp[0] = 27;
            fTemp[1] = 0;
        } else if (tem == 81) {
            fTemp[0] = 27;
            fTemp[1] = 1;
        } else if (tem == 82) {
            fTemp[0] = 28;
            fTemp[1] = 0;
        } else if (tem == 83) {
            fTemp[0] = 28;
            fTemp[1] = 1;
        } else if (tem == 84) {
            fTemp[0] = 29;
            fTemp[1] = 0;
        } else if (tem == 85) {
            fTemp[0] = 29;
            fTemp[1] = 1;
        } else if (tem == 86) {
            fTemp[0] = 30;
            fTemp[1] = 0;
        } else {
            // Anything outside 61 to 86 yields {16, 0}, the same pair as 61.
            fTemp[0] = 16;
            fTemp[1] = 0;
        }
        return fTemp;
    }
}
