// Stand-in for the Broadlink SDK data class BLSP2TimerTaskInfo (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2TimerTaskInfo implements Serializable {
	public int onEnable;
	public int offEnable;
	public BLTimeInfo onTime = new BLTimeInfo();
	public BLTimeInfo offTime = new BLTimeInfo();
}
