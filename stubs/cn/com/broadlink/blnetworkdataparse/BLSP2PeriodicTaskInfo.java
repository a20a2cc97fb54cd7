// Stand-in for the Broadlink SDK data class BLSP2PeriodicTaskInfo (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2PeriodicTaskInfo implements Serializable {
	public int enable;
	public int onHour;
	public int onMin;
	public int offHour;
	public int offMin;
	public int onTimeDone;
	public int offTimeDone;
	public int[] weeks = new int[7];
}
