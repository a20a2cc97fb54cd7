// Stand-in for the Broadlink SDK data class S1SensorProtect (fields packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class S1SensorProtect implements Serializable {
	public long index;
	public int attr;

	public int getAttr() {
		return attr;
	}

	public void setAttr(int attr) {
		this.attr = attr;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
