// Stand-in for the Broadlink SDK data class DooyaInfo (fields packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class DooyaInfo implements Serializable {
	public int progress;

	public int getProgress() {
		return progress;
	}
}
