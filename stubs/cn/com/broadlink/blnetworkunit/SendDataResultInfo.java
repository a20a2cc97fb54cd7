// Stand-in for the Broadlink SDK's SendDataResultInfo: result code (0 success) and reply bytes of a send.
package cn.com.broadlink.blnetworkunit;

public class SendDataResultInfo {
	public int resultCode;
	public byte[] data;

	public SendDataResultInfo() {
	}

	public SendDataResultInfo(int resultCode, byte[] data) {
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getResultCode() {
		return resultCode;
	}
}
