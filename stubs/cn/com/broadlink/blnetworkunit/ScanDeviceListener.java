// Stand-in for the Broadlink SDK's ScanDeviceListener: called for each device a scan finds.
package cn.com.broadlink.blnetworkunit;

public interface ScanDeviceListener {
	void deviceInfoCallBack(ScanDevice scanDevice);
}
