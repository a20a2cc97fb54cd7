// Stand-in for the Broadlink SDK's ScanDevice: a device found by a scan or handed to BLNetworkUnit.addDevice.
package cn.com.broadlink.blnetworkunit;

public class ScanDevice {
	public String mac;
	public String deviceName;
	public short deviceType;
	public int id;
	public int lock;
	public int password;
	public byte[] publicKey;
	public short subDevice;
}
