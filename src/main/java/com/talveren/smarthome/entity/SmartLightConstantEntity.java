/*
 * Six ascending brightness steps from 10 to 100, and power flags 1 and 0.
 */
package com.talveren.smarthome.entity;

public class SmartLightConstantEntity {

	public static final int[] BRIGHTS = {10, 20, 40, 60, 80, 100};
	public static final int	POWER_ON			= 1;
	public static final int	POWER_OFF			= 0;
	
}
