// Stand-in for the Broadlink SDK data class S1AlarmNoticeTime (fields packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class S1AlarmNoticeTime implements Serializable {
	public int disable;
	public int period;

	public int getDisable() {
		return disable;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}
}
