// Stand-in for the Broadlink SDK data class S1SensorDelayInfo (fields packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class S1SensorDelayInfo implements Serializable {
	public int[] delays = new int[4];

	public int[] getDelays() {
		return delays;
	}
}
