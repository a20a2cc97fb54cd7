// Stand-in for the Broadlink SDK's TerminalInfoList: the phones registered on a device.
package cn.com.broadlink.blnetworkunit;

import java.util.ArrayList;

public class TerminalInfoList {
	public ArrayList<TerminalInfo> terminalList = new ArrayList<TerminalInfo>();
}
