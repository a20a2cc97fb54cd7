package com.talveren.smarthome.net.data;

import com.talveren.smarthome.db.data.M1ChannelAreaInfo;
import com.talveren.smarthome.db.data.M1NetRadioInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Both lists start empty, so the getters return a list rather than null unless a setter is passed
 * null.
 */
public class M1NetRadioInfoResult extends HttpBaseResult{
	private List<M1NetRadioInfo> channelinfo = new ArrayList<M1NetRadioInfo>();
	private List<M1ChannelAreaInfo> areainfo = new ArrayList<M1ChannelAreaInfo>();
	/**
	 * @return the channelinfo
	 */
	public List<M1NetRadioInfo> getChannelinfo() {
		// Returns the live list, so changes the caller makes also change this result.
		return channelinfo;
	}
	/**
	 * @param channelinfo the channelinfo to set
	 */
	public void setChannelinfo(List<M1NetRadioInfo> channelinfo) {
		this.channelinfo = channelinfo;
	}
	public List<M1ChannelAreaInfo> getAreainfo() {
		return areainfo;
	}
	public void setAreainfo(List<M1ChannelAreaInfo> areainfo) {
		this.areainfo = areainfo;
	}
	
}
