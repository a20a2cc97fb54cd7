package com.norvidor.ms3jni;

public class HonyarSlResultInfo extends BLSP2TimerConfig{
	public int tem;
	public int light;
	public int color;
	public int saturation;
	public int tinyLampState;
	public int colorLampState;
	public int powerState;
	public int deviceType;
	public int beepState;
	
	/**
	 * Copies the nine light fields into a fresh config, for example to pass to honyarSlControl;
	 * inherited name, lock and timer data are not copied.
	 */
	public HonyarSlconfig getHonyarSlconfig() {
		
		HonyarSlconfig mSlconfig = new HonyarSlconfig();
		mSlconfig.beepState = beepState;
		mSlconfig.color = color;
		mSlconfig.colorLampState = colorLampState;
		mSlconfig.deviceType = deviceType;
		mSlconfig.light = light;
		mSlconfig.powerState = powerState;
		mSlconfig.saturation = saturation;
		mSlconfig.tem = tem;
		mSlconfig.tinyLampState = tinyLampState;
		
		return mSlconfig;
	}
	
	@Override
	public String toString() {
		return String.format("色温[%d] : 亮度[%d] : 色值[%d] : 饱和度[%d] : 小夜灯[%d] ： 色彩灯[%d] : 电源[%d]", 
				tem ,
				light ,
				color ,
				saturation ,
				tinyLampState , 
				colorLampState ,
				powerState
				);
	};
}
