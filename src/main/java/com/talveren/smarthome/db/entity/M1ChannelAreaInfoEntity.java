/*
 * Maps a row of the M1ChannelAreaInfo table for ORMLite, holding one area's name in localized,
 * English and native forms. The table names M1ChannelAreaInfoDao as the DAO ORMLite builds for it.
 */
package com.talveren.smarthome.db.entity;

import com.talveren.smarthome.db.dao.M1ChannelAreaInfoDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "M1ChannelAreaInfo", daoClass = M1ChannelAreaInfoDao.class)
public class M1ChannelAreaInfoEntity implements Serializable {

	private static final long serialVersionUID = -3414669448668365170L;
	/**
	 * ID
	 */
	@DatabaseField(generatedId = true)
	private long id;
	/**
	 * 区域本地化语言
	 */
	@DatabaseField
	private String ChannelAreas;
	/**
	 * 区域英文名称
	 */
	@DatabaseField
	private String ChannelEnAreas;
	/**
	 * 区域native名称
	 */
	@DatabaseField
	private String ChannelNative;

	public String getChannelAreas() {
		return ChannelAreas;
	}

	public void setChannelAreas(String channelAreas) {
		ChannelAreas = channelAreas;
	}

	public String getChannelEnAreas() {
		return ChannelEnAreas;
	}

	public void setChannelEnAreas(String channelEnAreas) {
		ChannelEnAreas = channelEnAreas;
	}

	public String getChannelNative() {
		return ChannelNative;
	}

	public void setChannelNative(String channelNative) {
		ChannelNative = channelNative;
	}

}
