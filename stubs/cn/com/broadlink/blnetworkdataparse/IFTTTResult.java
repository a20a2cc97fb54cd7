// Stand-in for the Broadlink SDK data class IFTTTResult (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class IFTTTResult implements Serializable {
	public ArrayList<IFTTT> iftttList = new ArrayList<IFTTT>();
}
