// Stand-in for the Broadlink SDK data class S1SubSensorInfo (fields packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class S1SubSensorInfo implements Serializable {
	public int master;
	public int value;
	public int alarm;
	public int alarm_tread;
	public int alarm_value;
	public int delay;
	public int len;
	public int offset;

	public int getMaster() {
		return master;
	}

	public void setMaster(int master) {
		this.master = master;
	}

	public int getValue() {
		return value;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	public void setAlarm_tread(int alarm_tread) {
		this.alarm_tread = alarm_tread;
	}

	public void setAlarm_value(int alarm_value) {
		this.alarm_value = alarm_value;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
