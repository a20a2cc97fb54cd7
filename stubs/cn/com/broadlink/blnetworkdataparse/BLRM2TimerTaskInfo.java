// Stand-in for the Broadlink SDK data class BLRM2TimerTaskInfo (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLRM2TimerTaskInfo implements Serializable {
	public int index;
	public int enable;
	public int hour;
	public int minute;
	public byte[] name;
	public int[] weeks = new int[7];
}
