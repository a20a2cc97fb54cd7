package com.norvidor.ms3jni.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs3ResultInfo;
import com.norvidor.ms3jni.HonyarMs3SwitchState;
import com.norvidor.ms3jni.HonyarSlResultInfo;

import java.util.Arrays;

public class test extends AndroidTestCase {

    BLHonyarDataParse mBLhonyarDataParse = new BLHonyarDataParse();

    /**
     * Expected command for swId 0, swState 1: 12 bytes, byte 0 = 2, byte 8 = 1.
     */
    public void test_honyarMs3SwitchControl() {
        byte[] test1 = new byte[12];
        int swId = 0;
        int swState = 1;
        test1[0] = 2;
        test1[0 + 8 + 0] = 1;
        byte[] test2 = mBLhonyarDataParse.honyarMs3SwitchControl(swId, swState);
        Log.e("***** echoJ *****", Arrays.toString(test2));
        assertTrue(Arrays.equals(test1, test2));
    }

    public void test_honyarMs3_refresh_result_parse() {
        // Reference refresh layout, 352 bytes: bytes 0 and 4 set, name text from 92, ended by 10
        // at 107.
        byte[] test1 = new byte[352];
        test1[0] = 1;
        test1[0 + 4] = 1;

        test1[0 + 92 + 0] = (byte) 0xE4;// 三
        test1[0 + 92 + 1] = (byte) 0xB8;
        test1[0 + 92 + 2] = (byte) 0x89;

        test1[0 + 92 + 0 + 3] = (byte) 0xE4;// 位
        test1[0 + 92 + 0 + 4] = (byte) 0xBD;
        test1[0 + 92 + 0 + 5] = (byte) 0x8D;

        test1[0 + 92 + 0 + 6] = (byte) 0xE6;// 排
        test1[0 + 92 + 0 + 7] = (byte) 0x8E;
        test1[0 + 92 + 0 + 8] = (byte) 0x92;

        test1[0 + 92 + 0 + 9] = (byte) 0xE6;// 插
        test1[0 + 92 + 0 + 10] = (byte) 0x8F;
        test1[0 + 92 + 0 + 11] = (byte) 0x92;

        test1[0 + 92 + 0 + 12] = (byte) 0x28;// (U)
        test1[0 + 92 + 0 + 13] = (byte) 0x55;
        test1[0 + 92 + 0 + 14] = (byte) 0x29;

        test1[0 + 92 + 0 + 15] = (byte) 0x0A;

        // The parser is fed this 32-byte buffer with first byte 2, not test1.
        byte[] test2 = new byte[32];
        test2[0] = 2;

        HonyarMs3ResultInfo result = mBLhonyarDataParse.honyarMs3_refresh_result_parse(test2);
        // Dereferenced without a null check, so a null result fails the test with
        // NullPointerException.
        Log.e("***** echoJ *****", result.toString());

        assertNotSame(test1, result);
    }

    public void test_parseControlHonyarMs3SwitchResult() {
        // Same 352-byte reference layout as the refresh test.
        byte[] test1 = new byte[352];
        test1[0] = 1;
        test1[0 + 4] = 1;

        test1[0 + 92 + 0] = (byte) 0xE4;// 三
        test1[0 + 92 + 1] = (byte) 0xB8;
        test1[0 + 92 + 2] = (byte) 0x89;

        test1[0 + 92 + 0 + 3] = (byte) 0xE4;// 位
        test1[0 + 92 + 0 + 4] = (byte) 0xBD;
        test1[0 + 92 + 0 + 5] = (byte) 0x8D;

        test1[0 + 92 + 0 + 6] = (byte) 0xE6;// 排
        test1[0 + 92 + 0 + 7] = (byte) 0x8E;
        test1[0 + 92 + 0 + 8] = (byte) 0x92;

        test1[0 + 92 + 0 + 9] = (byte) 0xE6;// 插
        test1[0 + 92 + 0 + 10] = (byte) 0x8F;
        test1[0 + 92 + 0 + 11] = (byte) 0x92;

        test1[0 + 92 + 0 + 12] = (byte) 0x28;// (U)
        test1[0 + 92 + 0 + 13] = (byte) 0x55;
        test1[0 + 92 + 0 + 14] = (byte) 0x29;

        test1[0 + 92 + 0 + 15] = (byte) 0x0A;

        byte[] test2 = new byte[32];
        test2[0] = 2;
        HonyarMs3SwitchState result = mBLhonyarDataParse.parseControlHonyarMs3SwitchResult(test2);
        // A null result throws here before the assertion runs.
        Log.e("***** echoJ *****", result.toString());
        assertNotSame(test1, result);
    }

    public void test_parseHonyarSlResultInfo() {

        // 336 bytes: 115 at offset 8, 86 at 12, name from 96 ended by 10 at 109.
        byte[] data = new byte[336];

        data[8] = 0 + 115;

        data[12] = 0 + 86;

        // UTF-8 encoded name text
        data[96] = (byte) 0xE6;
        data[97] = (byte) 0x83;
        data[98] = (byte) 0x85;
        data[99] = (byte) 0xE6;
        data[100] = (byte) 0x99;
        data[101] = (byte) 0xAF;
        data[102] = (byte) 0xE7;
        data[103] = (byte) 0x81;
        data[104] = (byte) 0xAF;
        data[105] = (byte) 0x41;
        data[106] = (byte) 0xE5;
        data[107] = (byte) 0x9E;
        data[108] = (byte) 0x8B;
        data[109] = 10;

        HonyarSlResultInfo mHonyarSlResultInfo = mBLhonyarDataParse.parseHonyarSlResultInfo(data);

        if (mHonyarSlResultInfo != null) {
            Log.e("***** echoJ *****", mHonyarSlResultInfo.toString());
        }

        // Only non-null is checked; field values are logged, not asserted.
        assertNotNull(mHonyarSlResultInfo);
    }
}
