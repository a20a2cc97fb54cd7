/*
 * Region codes 0 to 2 that ServerUtil switches on and SettingUnit stores as the server type, with
 * each region's discovery host and REST base URL ending in '/'.
 */
package com.talveren.smarthome.common;

public class ServerConstants {

	public final static int ASIA = 0;
	public final static int EUROPE = 1;
	public final static int HK = 2;

	public final static String GREE_DIS_SERVER_ASIA = "dis.hvac.example";
	public final static String GREE_DIS_SERVER_EUROPE = "eu.dis.hvac.example";
	public final static String GREE_DIS_SERVER_HK = "hk.dis.hvac.example";
	public final static String GREE_REST_ASIA = "http://rest.hvac.example/";
	public final static String GREE_REST_EUROPE = "http://eu.rest.hvac.example/";
	public final static String GREE_REST_HK = "http://hk.rest.hvac.example/";

}
