// Stand-in for the Broadlink SDK data class S1IFTTT (fields packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class S1IFTTT implements Serializable {
	public int index;
	public byte[] id;

	public int getIndex() {
		return index;
	}

	public byte[] getId() {
		return id;
	}
}
