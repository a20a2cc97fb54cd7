// Stand-in for the Broadlink SDK data class BLSP2CurrentPower (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2CurrentPower implements Serializable {
	public int power;
}
