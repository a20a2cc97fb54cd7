package com.talveren.smarthome.db.dao;

import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.entity.M1NetRadioClassifyEntity;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class M1NetRadioClassifyDao extends BaseDaoImpl<M1NetRadioClassifyEntity, String> {

	public M1NetRadioClassifyDao(DatabaseHelper databaseHelper) throws SQLException {
		super(databaseHelper.getConnectionSource(), M1NetRadioClassifyEntity.class);
	}

	public M1NetRadioClassifyDao(ConnectionSource connectionSource,
			Class<M1NetRadioClassifyEntity> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
