// Stand-in for the Broadlink SDK's TerminalInfo: a phone registered on a device, with its push switch.
package cn.com.broadlink.blnetworkunit;

public class TerminalInfo {
	public int terminal_id;
	public int push_enable;
}
