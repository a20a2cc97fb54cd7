/*
 * Persists one food item of the fresh-food fridge in the gree_food table. The name, added time,
 * storage time, count and storage place are all kept as non-null strings.
 */
package com.talveren.smarthome.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 生鲜冰箱食材信息
 * 
 */
@DatabaseTable(tableName = "gree_food")
public class RefFoodInfoEntity implements Serializable
{
	/**
	 * Column names are exposed as constants so queries on name or place can use the same strings
	 * the annotations use.
	 */
	public static final String FOOD_NAME_RAW = "foodName";
	
	public static final String FOOD_LOCALE_RAW = "foodLocale";
	
	/**
	 * 食材名
	 */
	@DatabaseField(canBeNull = false, columnName = FOOD_NAME_RAW)
	private String foodName;
	
	/**
	 * 食材添加时间
	 */
	@DatabaseField(canBeNull = false)
	private String foodCreateTime;
	
	/**
	 * 食材存放时间
	 */
	@DatabaseField(canBeNull = false)
	private String foodSaveTime;
	
	/**
	 * 食材数量
	 */
	@DatabaseField(canBeNull = false)
	private String foodCount;
	
	/**
	 * 存放位置
	 */
	@DatabaseField(canBeNull = false, columnName = FOOD_LOCALE_RAW)
	private String foodLocale;
	
	/**
	 * No-argument constructor that ORMLite needs to build objects when it reads rows.
	 */
	public RefFoodInfoEntity()
	{
		super();
	}
	
	/**
	 * Stores each value as given. Since all five columns are declared non-null, an entity built
	 * here with any null argument would be rejected by the database on insert.
	 */
	public RefFoodInfoEntity(String foodName, String foodCreateTime, String foodSaveTime,
		String foodCount, String foodLocale)
	{
		super();
		this.foodName = foodName;
		this.foodCreateTime = foodCreateTime;
		this.foodSaveTime = foodSaveTime;
		this.foodCount = foodCount;
		this.foodLocale = foodLocale;
	}

	public String getFoodName()
	{
		return foodName;
	}
	
	public void setFoodName(String foodName)
	{
		this.foodName = foodName;
	}
	
	public String getFoodCreateTime()
	{
		return foodCreateTime;
	}
	
	public void setFoodCreateTime(String foodCreateTime)
	{
		this.foodCreateTime = foodCreateTime;
	}
	
	public String getFoodSaveTime()
	{
		return foodSaveTime;
	}
	
	public void setFoodSaveTime(String foodSaveTime)
	{
		this.foodSaveTime = foodSaveTime;
	}
	
	public String getFoodCount()
	{
		return foodCount;
	}
	
	public void setFoodCount(String foodCount)
	{
		this.foodCount = foodCount;
	}
	
	public String getFoodLocale()
	{
		return foodLocale;
	}
	
	public void setFoodLocale(String foodLocale)
	{
		this.foodLocale = foodLocale;
	}
}
