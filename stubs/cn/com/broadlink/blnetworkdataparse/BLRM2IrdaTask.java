// Stand-in for the Broadlink SDK data class BLRM2IrdaTask (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLRM2IrdaTask implements Serializable {
	public int delay;
	public BLRM2Irda irda;
}
