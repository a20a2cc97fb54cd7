package com.norvidor.ms3jni;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.talveren.libs.R;

public class MainActivity extends Activity {

	BLHonyarDataParse mBlms3DataParse;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mBlms3DataParse = new BLHonyarDataParse();

		
		HonyarSlconfig mhHonyarSlconfig = new HonyarSlconfig();
		mhHonyarSlconfig.tem = 1;		
		mhHonyarSlconfig.light = 1;		
		mhHonyarSlconfig.color = 1;
		mhHonyarSlconfig.saturation = 1;		
		mhHonyarSlconfig.tinyLampState = 1;		
		mhHonyarSlconfig.colorLampState = 1;		
		mhHonyarSlconfig.powerState = 1;
		mhHonyarSlconfig.deviceType = 1;
		mhHonyarSlconfig.beepState = 1;
		
		// Sample light status buffer: 10 at offset 8, 50 at offset 12, name bytes from 96 ended by
		// 10 at 109.
		byte[] data = new byte[368];
		
		// Constant expressions that fit a byte need no cast; a value above 127 would need one.
		data[8] = 0 + 10;
		
		data[12] = 0 + 50;
		
		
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
		
		
		HonyarSlResultInfo mHonyarSlResultInfo = mBlms3DataParse.parseHonyarSlResultInfo(data);
		// Logged only when the parser returns an object.
		if (mHonyarSlResultInfo != null) {
			Log.e("***** echoJ *****", mHonyarSlResultInfo.toString());
		}
	}
}
