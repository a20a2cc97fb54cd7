package com.norvidor.ms3jni;

import java.io.Serializable;

/**
 * Holds the same nine fields as HonyarSlResultInfo; a field added here also needs copying in
 * getHonyarSlconfig.
 */
public class HonyarSlconfig implements Serializable{
	private static final long serialVersionUID = -8331613206710349367L;
	public int tem;
	public int light;
	public int color;
	public int saturation;
	public int tinyLampState;
	public int colorLampState;
	public int powerState;
	public int deviceType;
	public int beepState;
	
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
