package com.talveren.smarthome.db.dao;

import android.content.Context;

import com.talveren.smarthome.db.DatabaseHelperHong;
import com.talveren.smarthome.entity.RefFoodInfoBeanEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Food DAO built on DatabaseHelperHong, a separate helper from the other DAOs here. Every method
 * catches SQLException and prints it; addFoodInfo also returns false then.
 */
public class RefFoodInfoDao {
	private Dao<RefFoodInfoBeanEntity , Integer > foodBeanDao; 
	private Context mcontext;
	private DatabaseHelperHong dataBaseHelper;
	public RefFoodInfoDao(Context context) {
		mcontext = context;
		dataBaseHelper = DatabaseHelperHong.getHelper(mcontext);
		foodBeanDao = dataBaseHelper.getDao(RefFoodInfoBeanEntity.class);
	}
	
	/**
	 * 逐个添加食物
	 * @param fib
	 */
	public boolean addFoodInfo(RefFoodInfoBeanEntity fib) {
		try {
			// create always inserts. A duplicate key raises SQLException, which is printed and
			// reported as false.
			foodBeanDao.create(fib);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public void deleteFoodInfo(RefFoodInfoBeanEntity fib) {
		try {
			foodBeanDao.delete(fib);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null instead of a list when the query fails, so callers must check for null.
	 */
	public List<RefFoodInfoBeanEntity> queryFoodInfo() {
		List<RefFoodInfoBeanEntity> foodList = null;
		try {
			foodList = foodBeanDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return foodList;
	}
	/**
	 * 根据一条数据库字段查询
	 * @param localeRaw
	 * @param localeName
	 * @return
	 */
	public List<RefFoodInfoBeanEntity> queryByRow(String localeRaw ,String localeName) {
		List<RefFoodInfoBeanEntity> foodLocaleList = null;
		QueryBuilder<RefFoodInfoBeanEntity ,Integer> builder = foodBeanDao.queryBuilder();
		try {
			// localeRaw is used as the column name and localeName as the value, so localeRaw must
			// name an existing column.
			builder.where().eq(localeRaw, localeName);
			foodLocaleList = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return foodLocaleList;
	}
	/**
	 * 根据两条数据库字段查询
	 * @param nameRaw
	 * @param foodName
	 * @param localeRaw
	 * @param foodLocale
	 * @return
	 */
	public List<RefFoodInfoBeanEntity> queryByTwoRow(String nameRaw, String foodName,String localeRaw,String foodLocale) {
		List<RefFoodInfoBeanEntity> foodLocaleList = null;
		QueryBuilder<RefFoodInfoBeanEntity ,Integer> builder = foodBeanDao.queryBuilder();
		try {
			// Both equalities must hold (AND). nameRaw and localeRaw are column names, not values.
			builder.where().eq(nameRaw, foodName).and().eq(localeRaw, foodLocale);
			foodLocaleList = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return foodLocaleList;
	}

}
