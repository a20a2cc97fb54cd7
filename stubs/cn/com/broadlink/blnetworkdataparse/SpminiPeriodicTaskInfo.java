// Stand-in for the Broadlink SDK data class SpminiPeriodicTaskInfo: a plug's weekly task, to the second.
package cn.com.broadlink.blnetworkdataparse;

public class SpminiPeriodicTaskInfo extends BLSP2PeriodicTaskInfo {
	public int onSec;
	public int offSec;
}
