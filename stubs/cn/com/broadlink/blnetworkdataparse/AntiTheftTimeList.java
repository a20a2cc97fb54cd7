// Stand-in for the Broadlink SDK data class AntiTheftTimeList (public fields, packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class AntiTheftTimeList implements Serializable {
	public ArrayList<AntiTheftTimeInfo> antiList = new ArrayList<AntiTheftTimeInfo>();
}
