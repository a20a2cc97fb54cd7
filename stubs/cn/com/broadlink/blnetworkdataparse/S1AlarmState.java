// Stand-in for the Broadlink SDK data class S1AlarmState (fields packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class S1AlarmState implements Serializable {
	public ArrayList<S1SensorAlarmState> statusList = new ArrayList<S1SensorAlarmState>();

	public ArrayList<S1SensorAlarmState> getStatusList() {
		return statusList;
	}
}
