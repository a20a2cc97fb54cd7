// Stand-in for the Broadlink SDK data class SpminiInfo (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class SpminiInfo implements Serializable {
	public int switchState;
	public byte[] deviceName;
	public int deviceLock;
	public int eleProtect;
	public int eleProtectTime;
	public ArrayList<BLSP2TimerTaskInfo> timerTaskList = new ArrayList<BLSP2TimerTaskInfo>();
	public ArrayList<SpminiPeriodicTaskInfo> periodicTaskList = new ArrayList<SpminiPeriodicTaskInfo>();
	public BLTimeInfo moduleTime = new BLTimeInfo();
	public SpminiCycleTimer cycleTimerInfo = new SpminiCycleTimer();
	public AntiTheftTimeInfo antiTheftTimeInfo = new AntiTheftTimeInfo();
}
