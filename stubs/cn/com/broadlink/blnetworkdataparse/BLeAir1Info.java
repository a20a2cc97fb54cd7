// Stand-in for the Broadlink SDK data class BLeAir1Info (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLeAir1Info implements Serializable {
	public byte[] deviceName;
	public int deviceLock;
	public float temperature;
	public float humidity;
	public int light;
	public int voice;
	public int air_condition;
}
