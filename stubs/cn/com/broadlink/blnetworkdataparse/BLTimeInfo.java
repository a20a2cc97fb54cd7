// Stand-in for the Broadlink SDK data class BLTimeInfo (a date and time with the days of the week it repeats on).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLTimeInfo implements Serializable {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int[] weeks = new int[7];
}
