// Stand-in for the Broadlink SDK data class S1SensorUseInfo (fields packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class S1SensorUseInfo implements Serializable {
	public long index;
	public int use;
	public int apply;

	public void setIndex(int index) {
		this.index = index;
	}

	public void setUse(int use) {
		this.use = use;
	}

	public void setApply(int apply) {
		this.apply = apply;
	}
}
