// Stand-in for the Broadlink SDK data class BLRM2TimerConfig (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLRM2TimerConfig implements Serializable {
	public ArrayList<BLRM2TimerTaskInfo> timerList = new ArrayList<BLRM2TimerTaskInfo>();
}
