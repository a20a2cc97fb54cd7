// Stand-in for the Broadlink SDK data class BLRM2Info (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLRM2Info implements Serializable {
	public float temp;
	public byte[] deviceName;
	public int deviceLock;
}
