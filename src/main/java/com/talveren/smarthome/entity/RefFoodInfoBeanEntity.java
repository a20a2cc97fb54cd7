/*
 * Maps one stored food record to an ORMLite table row: a generated id plus five String columns
 * declared non-null for name, create time, save time, count and locale. ORMLite creates instances
 * with the no-argument constructor and fills the annotated fields from each row.
 */
package com.talveren.smarthome.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

// tableName属性用于指定数据库表的名称，不指定的话则使用类名作为表名。
@DatabaseTable(tableName = "gree_food")
public class RefFoodInfoBeanEntity implements Serializable {
	/**
	 * Column names are kept as constants so queries can reference the name and locale columns by
	 * the same strings the annotations use.
	 */
	public static final String	FOOD_NAME_RAW	= "foodName";
	public static final String	FOOD_LOCALE_RAW	= "foodLocale";
	// The row's own key, by which delete finds the row
	@DatabaseField(generatedId = true)
	private int					id;
	// 用canBeNull表示列的值不能为空，如果没有指定columnName则使用字段名作为列名，DatabaseField注解还有许多其它属性。
	@DatabaseField(canBeNull = false, columnName = FOOD_NAME_RAW)
	private String				foodName;
	/**
	 * With no columnName, these columns take the field names; times and count are stored as text,
	 * not as dates or numbers.
	 */
	@DatabaseField(canBeNull = false)
	private String				foodCreateTime;
	@DatabaseField(canBeNull = false)
	private String				foodSaveTime;
	@DatabaseField(canBeNull = false)
	private String				foodCount;
	@DatabaseField(canBeNull = false, columnName = FOOD_LOCALE_RAW)
	private String				foodLocale;

	/**
	 * ORMLite needs this to create objects when reading rows.
	 */
	public RefFoodInfoBeanEntity() {
	}

	/**
	 * Sets every non-null column at once; id stays 0, which ORMLite treats as unset and replaces
	 * with a generated key on create.
	 */
	public RefFoodInfoBeanEntity(String foodName, String foodCreateTime, String foodSaveTime, String foodCount,
			String foodLocale) {

		this.foodName = foodName;
		this.foodCreateTime = foodCreateTime;
		this.foodSaveTime = foodSaveTime;
		this.foodCount = foodCount;
		this.foodLocale = foodLocale;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public String getFoodCreateTime() {
		return foodCreateTime;
	}

	public void setFoodCreateTime(String foodCreateTime) {
		this.foodCreateTime = foodCreateTime;
	}

	public String getFoodSaveTime() {
		return foodSaveTime;
	}

	public void setFoodSaveTime(String foodSaveTime) {
		this.foodSaveTime = foodSaveTime;
	}

	public String getFoodCount() {
		return foodCount;
	}

	public void setFoodCount(String foodCount) {
		this.foodCount = foodCount;
	}

	public String getFoodLocale() {
		return foodLocale;
	}

	public void setFoodLocale(String foodLocale) {
		this.foodLocale = foodLocale;
	}

}
