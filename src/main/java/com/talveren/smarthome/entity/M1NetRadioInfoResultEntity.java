package com.talveren.smarthome.entity;

import com.talveren.common.entity.HttpBaseResultEntity;
import com.talveren.smarthome.db.entity.M1ChannelAreaInfoEntity;
import com.talveren.smarthome.db.entity.M1NetRadioInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Both lists start empty, so the getters return a list rather than null unless a setter is passed
 * null.
 */
public class M1NetRadioInfoResultEntity extends HttpBaseResultEntity{
	private List<M1NetRadioInfoEntity> channelinfo = new ArrayList<M1NetRadioInfoEntity>();
	private List<M1ChannelAreaInfoEntity> areainfo = new ArrayList<M1ChannelAreaInfoEntity>();
	/**
	 * @return the channelinfo
	 */
	public List<M1NetRadioInfoEntity> getChannelinfo() {
		// Returns the live list, so changes the caller makes also change this result.
		return channelinfo;
	}
	/**
	 * @param channelinfo the channelinfo to set
	 */
	public void setChannelinfo(List<M1NetRadioInfoEntity> channelinfo) {
		this.channelinfo = channelinfo;
	}
	public List<M1ChannelAreaInfoEntity> getAreainfo() {
		return areainfo;
	}
	public void setAreainfo(List<M1ChannelAreaInfoEntity> areainfo) {
		this.areainfo = areainfo;
	}
	
}
