/*
 * Opens the app's SQLite database through OrmLite at schema version 6, then builds or migrates its
 * tables. On a fresh database, onCreate wipes the folder at SettingsEntity.BASE_PATH and then
 * creates every entity table. On an older database, onUpgrade changes only the device-type table,
 * depending on the stored version.
 */
package com.talveren.smarthome.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.FileUtil;
import com.talveren.smarthome.db.entity.ButtonDataEntity;
import com.talveren.smarthome.db.entity.CloudCodeDataEntity;
import com.talveren.smarthome.db.entity.CodeDataEntity;
import com.talveren.smarthome.db.entity.DeviceTypeTableEntity;
import com.talveren.smarthome.db.entity.M1ChannelAreaInfoEntity;
import com.talveren.smarthome.db.entity.M1NetRadioClassifyEntity;
import com.talveren.smarthome.db.entity.M1NetRadioInfoEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneContentCmdEntity;
import com.talveren.smarthome.db.entity.SceneContentEntity;
import com.talveren.smarthome.db.entity.SceneEntity;
import com.talveren.smarthome.db.entity.SpminiPhoneChargeEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Despite its name, this is the database file name handed to the SQLite helper, not a table.
     */
    private static final String tableName = "gree.db";

    /**
     * 6 is the schema version. Raising it makes Android call onUpgrade with the stored version as
     * oldVersion, which the switch there must then handle.
     */
    public DatabaseHelper(Context context) {
        super(context, tableName, null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // onCreate runs only when no database exists yet. The folder at BASE_PATH, an earlier
            // install's files, is then deleted before GreeApplicationInitUtil.start makes its folders.
            final File tempFile = new File(SettingsEntity.BASE_PATH);
            if (tempFile.exists()) {
                FileUtil.deleteFile(tempFile);
            }

            // createTableIfNotExists leaves a table that already exists untouched, so these calls
            // are harmless if some tables are already present.
            TableUtils.createTableIfNotExists(connectionSource, ManageDeviceEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ButtonDataEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, CloudCodeDataEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, CodeDataEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, SceneContentCmdEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, SceneContentEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, SceneEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, SubIRTableDataEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, SubDeviceEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, SpminiPhoneChargeEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, M1NetRadioInfoEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, M1NetRadioClassifyEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, M1ChannelAreaInfoEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, DeviceTypeTableEntity.class);
        } catch (SQLException e) {
            // Any failed table creation is rethrown unchecked, so opening the database fails
            // rather than going on with a partial schema.
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Cases fall through on success. From version 4 the device-type table is created and then,
        // in case 5, dropped and rebuilt, so databases at versions 4 and 5 both end with a freshly
        // emptied table. Any other oldVersion matches no case and changes nothing.
        switch (oldVersion) {
            case 4:
                try {
                    TableUtils.createTableIfNotExists(connectionSource, DeviceTypeTableEntity.class);
                } catch (SQLException e) {
                    // A failure here is only printed, and the break skips the rebuild in case 5.
                    e.printStackTrace();
                    break;
                }
            case 5:
                try {
                    // The true flag ignores errors from dropping, so a missing table still reaches
                    // the create call; any rows in the table are lost.
                    TableUtils.dropTable(connectionSource, DeviceTypeTableEntity.class, true);
                    TableUtils.createTableIfNotExists(connectionSource, DeviceTypeTableEntity.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                    break;
                }
                break;
        }
    }

}
