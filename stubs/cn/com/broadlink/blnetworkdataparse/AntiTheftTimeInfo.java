// Stand-in for the Broadlink SDK data class AntiTheftTimeInfo (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class AntiTheftTimeInfo implements Serializable {
	public int enable;
	public int startHour;
	public int startMin;
	public int endHour;
	public int endtMin;
	public int runTime;
	public int[] weeks = new int[7];
}
