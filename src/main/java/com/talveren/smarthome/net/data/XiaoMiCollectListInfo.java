/*
 * Holds a list of XiaMiCollectInfo entries that starts empty rather than null; the setter replaces
 * the list object outright and accepts any value, null included.
 */
package com.talveren.smarthome.net.data;

import java.util.ArrayList;
import java.util.List;

public class XiaoMiCollectListInfo
{
    public XiaoMiCollectListInfo()
    {
    }
	
	private List<XiaMiCollectInfo> collects = new ArrayList<XiaMiCollectInfo>();
	public List<XiaMiCollectInfo> getCollects()
	{
		return collects;
	}
	public void setCollects(List<XiaMiCollectInfo> collects)
	{
		this.collects = collects;
	}
}
