// Stand-in for the Broadlink SDK data class BLDeviceInfo (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLDeviceInfo implements Serializable {
	public byte[] deviceName;
	public int deviceLock;
}
