// Stand-in for the Broadlink SDK data class IFTTT (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class IFTTT implements Serializable {
	public int index = -1;
	public int id;
	public String mac;
	public byte[] publicKey;
	public int deviceVersion;
	public byte[] data;
	public byte[] itemName;
	public int eairSensorType = -1;
	public int eairTrigger;
	public int eairSensorValueInteger;
	public int timeEnable;
	public BLTimeInfo mStartEairTimeInfo = new BLTimeInfo();
	public BLTimeInfo mEndEairTimeInfo = new BLTimeInfo();
}
