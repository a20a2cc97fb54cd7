// Stand-in for the Broadlink SDK data class BLRM2Irda (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLRM2Irda implements Serializable {
	public int type;
	public byte[] irda;
}
