// Stand-in for the Broadlink SDK data class S1SensorProtectMap (fields packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class S1SensorProtectMap implements Serializable {
	public int type;
	public int delayMin;
	public int delaySec;
	public ArrayList<S1SensorProtect> map = new ArrayList<S1SensorProtect>();

	public void setType(int type) {
		this.type = type;
	}

	public void setDelayMin(int delayMin) {
		this.delayMin = delayMin;
	}

	public void setDelaySec(int delaySec) {
		this.delaySec = delaySec;
	}

	public void setMap(ArrayList<S1SensorProtect> map) {
		this.map = map;
	}
}
