/*
 * Persists one entry of a scene in sceneContentTable: the scene id, the target MAC, a sub-device
 * table id, a delay and an order. The execution and cmdList fields live only at runtime and are
 * never stored. execution tracks run progress through the EXECUT_ constants, and cmdList carries
 * the SceneContentCmdEntity objects the caller sets.
 */
package com.talveren.smarthome.db.entity;

import com.talveren.smarthome.db.dao.SceneContentDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "sceneContentTable", daoClass = SceneContentDataDao.class)
public class SceneContentEntity implements Serializable
{
	private static final long serialVersionUID = -771203624832327188L;
	
	/**
	 * These are the states held by the unstored execution field, which starts at EXECUT_NONE.
	 */
	public static final int EXECUT_NONE = 0;
	public static final int EXECUT_ING = 1;
	public static final int EXECUT_FIAL = 2;
	public static final int EXECUT_SUCCESS = 3;
	
	/**
	 * The id is not generated, so callers must set a unique id before insert. Entities left at 0
	 * would all share the same key.
	 */
	@DatabaseField(id = true)
	private long id;
	
	@DatabaseField
	private long sceneId;
	
	/**
	 * For objects built in code, name starts empty and delay starts at 500 until set. Values read
	 * from a row overwrite both defaults.
	 */
	@DatabaseField
	private String name = "";
	
	@DatabaseField
	private int delay = 500;
	
	@DatabaseField
	private int order;
	
	@DatabaseField
	private String mac;
	
	@DatabaseField
	private String subDeviceTableID;
	
	private int execution = EXECUT_NONE;
	
	/**
	 * Not a column, so it is null after a load until setCmdList fills it.
	 */
	private ArrayList<SceneContentCmdEntity> cmdList;
	
	public long getId()
	{
		return id;
	}
	
	public void setId(long id)
	{
		this.id = id;
	}
	
	public long getSceneId()
	{
		return sceneId;
	}
	
	public void setSceneId(long sceneId)
	{
		this.sceneId = sceneId;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public int getDelay()
	{
		return delay;
	}
	
	public void setDelay(int delay)
	{
		this.delay = delay;
	}
	
	public int getOrder()
	{
		return order;
	}
	
	public void setOrder(int order)
	{
		this.order = order;
	}
	
	public String getMac()
	{
		return mac;
	}
	
	public void setMac(String mac)
	{
		this.mac = mac;
	}
	
	public String getSubDeviceTableID()
	{
		return subDeviceTableID;
	}
	
	public void setSubDeviceTableID(String subDeviceTableID)
	{
		this.subDeviceTableID = subDeviceTableID;
	}
	
	public int getExecution()
	{
		return execution;
	}
	
	public void setExecution(int execution)
	{
		this.execution = execution;
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}

	public ArrayList<SceneContentCmdEntity> getCmdList()
	{
		return cmdList;
	}

	public void setCmdList(ArrayList<SceneContentCmdEntity> cmdList)
	{
		this.cmdList = cmdList;
	}
}
