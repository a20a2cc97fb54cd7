package com.talveren.smarthome.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talveren.smarthome.entity.RefFoodInfoBeanEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

// Database of the fridge's food list, one shared instance.
public class DatabaseHelperHong extends OrmLiteSqliteOpenHelper {

	private static final String tableName = "gree_food.db";

	private static DatabaseHelperHong instance;

	private DatabaseHelperHong(Context context) {
		super(context, tableName, null, 1);
	}

	public static synchronized DatabaseHelperHong getHelper(Context context) {
		if (instance == null) {
			instance = new DatabaseHelperHong(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, RefFoodInfoBeanEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	@Override
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
		try {
			return super.getDao(clazz);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
