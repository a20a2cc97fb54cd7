/*
 * Stores per-device charge-protection settings in spMiniPhoneChargeTable, keyed by MAC, with a
 * flag for whether protection is set and an integer time.
 */
package com.talveren.smarthome.db.entity;

import com.talveren.smarthome.db.dao.SpminiPhoneChargeDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "spMiniPhoneChargeTable", daoClass = SpminiPhoneChargeDataDao.class)
public class SpminiPhoneChargeEntity implements Serializable
{
	private static final long serialVersionUID = -4444667840336866720L;
	
	/**
	 * Using the MAC as primary key gives one settings row per device.
	 */
	@DatabaseField(id = true)
	private String mac;
	
	@DatabaseField
	private boolean isSetEleProtect;
	
	@DatabaseField
	private int eleProtectTime;

	public String getMac()
	{
		return mac;
	}

	public void setMac(String mac)
	{
		this.mac = mac;
	}

	public boolean isSetEleProtect()
	{
		return isSetEleProtect;
	}

	/**
	 * The setter name follows bean rules for a boolean field whose own name starts with is, which
	 * gives setSetEleProtect.
	 */
	public void setSetEleProtect(boolean isSetEleProtect)
	{
		this.isSetEleProtect = isSetEleProtect;
	}

	public int getEleProtectTime()
	{
		return eleProtectTime;
	}

	public void setEleProtectTime(int eleProtectTime)
	{
		this.eleProtectTime = eleProtectTime;
	}

	
	
}
