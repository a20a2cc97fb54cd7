/*
 * Persists one command of a scene content entry in sceneContentCmdTable: the command string, a
 * delay, an order value and a sceneContentId.
 */
package com.talveren.smarthome.db.entity;

import com.talveren.smarthome.db.dao.SceneContentCmdDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "sceneContentCmdTable", daoClass = SceneContentCmdDataDao.class)
public class SceneContentCmdEntity implements Serializable
{
	private static final long serialVersionUID = 8222447807770588356L;
	/**
	 * The database assigns the id on insert, so a new entity's id stays 0 until it has been
	 * created.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	
	@DatabaseField
	private String cmd;
	
	/**
	 * Stored as a plain long rather than an ORMLite foreign field, so ORMLite does no joining or
	 * cascading on it.
	 */
	@DatabaseField
	private long sceneContentId;
	
	@DatabaseField
	private int delay;
	
	@DatabaseField
	private int order;
	
	public long getId()
	{
		return id;
	}
	
	public void setId(long id)
	{
		this.id = id;
	}
	
	public String getCmd()
	{
		return cmd;
	}
	
	public void setCmd(String cmd)
	{
		this.cmd = cmd;
	}
	
	public long getSceneContentId()
	{
		return sceneContentId;
	}
	
	public void setSceneContentId(long sceneContentId)
	{
		this.sceneContentId = sceneContentId;
	}
	
	public int getDelay()
	{
		return delay;
	}
	
	public void setDelay(int delay)
	{
		this.delay = delay;
	}

	/**
	 * @return the order
	 */
	public int getOrder()
	{
		return order;
	}

	/**
	 * @param order the order to set
	 */
	public void setOrder(int order)
	{
		this.order = order;
	}
}
