// Stand-in for the Broadlink SDK data class BLRM2TimerTaskData (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLRM2TimerTaskData implements Serializable {
	public int enable;
	public int hour;
	public int minute;
	public byte[] name;
	public int[] weeks = new int[7];
	public ArrayList<BLRM2IrdaTask> taskList = new ArrayList<BLRM2IrdaTask>();
}
