// Stand-in for the Broadlink SDK data class S1SensorAlarmState (fields packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class S1SensorAlarmState implements Serializable {
	public long index;
	public int status;

	public long getIndex() {
		return index;
	}

	public int getStatus() {
		return status;
	}
}
