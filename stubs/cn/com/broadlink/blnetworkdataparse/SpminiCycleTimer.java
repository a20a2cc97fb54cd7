// Stand-in for the Broadlink SDK data class SpminiCycleTimer (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class SpminiCycleTimer implements Serializable {
	public int enable;
	public int startHour;
	public int startMinute;
	public int startSecond;
	public int endHour;
	public int endMinute;
	public int endSecond;
	public int on_level;
	public int off_level;
	public int[] weeks = new int[7];
}
