/*
 * Reads, clears and seeds a table of device-type rows through ORMLite. Each row links a numeric
 * device type to a brand code, a login routine key, a control screen class name, a list group and
 * an info entity class name. initData builds a fixed set of 24 rows with ids 1 to 24, keeps each
 * one in a public field and in a shared list, then writes them all in one transaction and sets an
 * application flag. insertNewDataToDB builds one more row with id 25 but only returns it.
 * queryAllDeviceTypeTable feeds clearDeviceTypeTable, and queryDeviceTypeByType fetches one row by
 * its type.
 */
package com.talveren.smarthome.db.dao;

import com.talveren.common.util.DeviceClassfiyUtil;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.entity.DeviceTypeTableEntity;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 *  有关设备类型的扩展表
 */
public class DeviceTypeTableDao extends BaseDaoImpl<DeviceTypeTableEntity, String> {
    /**
     *  协议版本老的列表
     */
    public List<DeviceTypeTableEntity> listDeviceTypeTableEntity = new ArrayList<>();

    /**
     * Each public entity field below is null until initData or insertNewDataToDB assigns it, and
     * then holds the instance most recently built and written by that method.
     */
    public DeviceTypeTableEntity freezerEntity;

    public DeviceTypeTableEntity dooyaCurtainEntity;
    public DeviceTypeTableEntity dooyaCurtainV2Entity;
    public DeviceTypeTableEntity S1TinyManagerEntity;
    public DeviceTypeTableEntity waterCleanerEntity;
    public DeviceTypeTableEntity humidifierEntity;
    public DeviceTypeTableEntity dehumidifierEntity;
    public DeviceTypeTableEntity airCleanerEntity;
    public DeviceTypeTableEntity ACEntity;
    public DeviceTypeTableEntity AftEntity;
    public DeviceTypeTableEntity UzunEntity;
    public DeviceTypeTableEntity XFJEntity;
    public DeviceTypeTableEntity domesticACEntity;
    public DeviceTypeTableEntity spEntity;
    public DeviceTypeTableEntity spMiniEntity;
    public DeviceTypeTableEntity spMiniV2Entity;
    public DeviceTypeTableEntity airQualityEntity;
    public DeviceTypeTableEntity MusicAudioEntity;
    public DeviceTypeTableEntity Rm2Entity;
    public DeviceTypeTableEntity hotwaterEntity;

    public DeviceTypeTableEntity honyarLightAEntity;
    public DeviceTypeTableEntity honyarLightBEntity;
    public DeviceTypeTableEntity honyarLightD800Entity;
    public DeviceTypeTableEntity honyarLightD480Entity;



    /**构造函数*/
    public DeviceTypeTableDao(ConnectionSource connectionSource,Class<DeviceTypeTableEntity> dataClass) throws SQLException {
        // Lets the caller pick the connection source and entity class, as ORMLite's DAO manager
        // does when it creates DAOs reflectively.
        super(connectionSource,dataClass);
    }
    /**
     * Takes the connection source from the helper and fixes the entity class, so callers need only
     * the helper.
     */
    public DeviceTypeTableDao(DatabaseHelper context) throws SQLException {
        super(context.getConnectionSource(),DeviceTypeTableEntity.class);
    }

    /**
     * Returns every row sorted ascending by the deviceType column; when the table is empty,
     * ORMLite returns an empty list rather than null.
     */
    public List<DeviceTypeTableEntity> queryAllDeviceTypeTable() throws SQLException{
        QueryBuilder<DeviceTypeTableEntity, String> queryBuilder=queryBuilder();
           queryBuilder.orderBy("deviceType", true);
            // This empty list is replaced by the query result two lines down, so the method always
            // returns the list ORMLite built.
            List<DeviceTypeTableEntity> deviceTypeTableEntityList=new ArrayList<DeviceTypeTableEntity>();
            PreparedQuery<DeviceTypeTableEntity> preparedQuery=queryBuilder.prepare();
            deviceTypeTableEntityList=query(preparedQuery);
            return deviceTypeTableEntityList;
    }
    //清空数据
    public void clearDeviceTypeTable() {
        try {
            List<DeviceTypeTableEntity>  deviceTypeTableEntityList = queryAllDeviceTypeTable();
            // The null and size checks guard the loop; for an empty table nothing is deleted.
            if (deviceTypeTableEntityList!= null && deviceTypeTableEntityList.size() != 0) {
                for (DeviceTypeTableEntity filedInfo : deviceTypeTableEntityList) {
                    delete(filedInfo);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Matches the deviceType column exactly and returns null when no row has that type. If several
     * rows share a type, it returns the first row the database yields, since no ordering is
     * applied.
     */
    public DeviceTypeTableEntity queryDeviceTypeByType( short devicetype) throws SQLException {
        QueryBuilder<DeviceTypeTableEntity, String> queryBuilder=queryBuilder();
        queryBuilder.where().eq("deviceType",devicetype);
        return queryBuilder.queryForFirst();

    }

    /**将旧的控制页面存储到数据库*/
    public void initData(){

        // Rows 1 to 11 take their type from the string-code converter and are stored with brand 1.
        // The converted short, not the string, is what gets saved and later matched by
        // queryDeviceTypeByType.
        short deviceType = DeviceClassfiyUtil.getGreeDeviceType("60");
        ACEntity = new DeviceTypeTableEntity();
        ACEntity.setId(1);
        ACEntity.setDeviceType(deviceType);
        ACEntity.setBrand(1);
        ACEntity.setLoginDeviceUtilId("loginGreeAc");
        ACEntity.setActivityId("com.talveren.smarthome.activity.ac.GreeAcHomeActivity");
        // The list id puts the device in a group; this and most brand-1 rows use AirListID, hot
        // water and the water purifier use WaterListID, and the fridge row uses FoodListID.
        ACEntity.setListId(DeviceClassfiyUtil.AirListID);
        // Class and activity names are plain strings, so renaming the referenced classes is not
        // caught by the compiler and the stored text must be kept in step by hand.
        ACEntity.setEntityId("com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity");
        // Every call to initData appends to this shared list without clearing it, so after two
        // calls it holds 48 entries. The table still ends up with 24 rows, because createOrUpdate
        // is keyed on the repeated ids.
        listDeviceTypeTableEntity.add(ACEntity);


        short devicetypeXFJ = DeviceClassfiyUtil.getGreeDeviceType("605d");
        XFJEntity = new DeviceTypeTableEntity();
        XFJEntity.setId(2);
        XFJEntity.setDeviceType(devicetypeXFJ);
        XFJEntity.setBrand(1);
        XFJEntity.setLoginDeviceUtilId("loginGreeXFJ");
        XFJEntity.setActivityId("com.talveren.smarthome.activity.ac.GreeXFJHomeActivity");
        XFJEntity.setListId(DeviceClassfiyUtil.AirListID);
        XFJEntity.setEntityId("com.talveren.smarthome.entity.GreeXFJDoAcInfoEntity");
        listDeviceTypeTableEntity.add(XFJEntity);


        short domesticACDevicetype = DeviceClassfiyUtil.getGreeDeviceType("10001");
        domesticACEntity = new DeviceTypeTableEntity();
        domesticACEntity.setId(3);
        domesticACEntity.setDeviceType(domesticACDevicetype);
        domesticACEntity.setBrand(1);
        domesticACEntity.setLoginDeviceUtilId("loginDomesticGreeAc");
        domesticACEntity.setActivityId("com.talveren.smarthome.activity.ac.GreeDomesticAcHomeActivity");
        domesticACEntity.setListId(DeviceClassfiyUtil.AirListID);
        // Several rows share this info entity class and differ only in id, device type, login key
        // and activity.
        domesticACEntity.setEntityId("com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity");
        listDeviceTypeTableEntity.add(domesticACEntity);


        short Aftdevicetype = DeviceClassfiyUtil.getGreeDeviceType("10003");
        AftEntity = new DeviceTypeTableEntity();
        AftEntity.setId(4);
        AftEntity.setDeviceType(Aftdevicetype);
        AftEntity.setBrand(1);
        AftEntity.setLoginDeviceUtilId("loginDomesticGreeAft");
        AftEntity.setActivityId("com.talveren.smarthome.activity.ac.GreeDomesticAftHomeActivity");
        AftEntity.setListId(DeviceClassfiyUtil.AirListID);
        AftEntity.setEntityId("com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity");
        listDeviceTypeTableEntity.add(AftEntity);

        short Uzundevicetype = DeviceClassfiyUtil.getGreeDeviceType("10002");
        UzunEntity = new DeviceTypeTableEntity();
        UzunEntity.setId(5);
        UzunEntity.setDeviceType(Uzundevicetype);
        UzunEntity.setBrand(1);
        UzunEntity.setLoginDeviceUtilId("loginUzunGreeAc");
        UzunEntity.setActivityId("com.talveren.smarthome.activity.ac.GreeUzunAcHomeActivity");
        UzunEntity.setListId(DeviceClassfiyUtil.AirListID);
        UzunEntity.setEntityId("com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity");
        listDeviceTypeTableEntity.add(UzunEntity);

        short hotwaterDevicetype = DeviceClassfiyUtil.getGreeDeviceType("90");
        hotwaterEntity = new DeviceTypeTableEntity();
        hotwaterEntity.setId(6);
        hotwaterEntity.setDeviceType(hotwaterDevicetype);
        hotwaterEntity.setBrand(1);
        hotwaterEntity.setLoginDeviceUtilId("loginGreeHotWater");
        hotwaterEntity.setActivityId("com.talveren.smarthome.activity.appliance.GreeHotWaterHomeActivity");
        hotwaterEntity.setListId(DeviceClassfiyUtil.WaterListID);
        hotwaterEntity.setEntityId("com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity");
        listDeviceTypeTableEntity.add(hotwaterEntity);

        short airCleanerDeviceType = DeviceClassfiyUtil.getGreeDeviceType("81");
        airCleanerEntity = new DeviceTypeTableEntity();
        airCleanerEntity.setId(7);
        airCleanerEntity.setDeviceType(airCleanerDeviceType);
        airCleanerEntity.setBrand(1);
        airCleanerEntity.setLoginDeviceUtilId("loginGreeEair");
        airCleanerEntity.setActivityId("com.talveren.smarthome.activity.appliance.GreeAirHomeActivity");
        airCleanerEntity.setListId(DeviceClassfiyUtil.AirListID);
        airCleanerEntity.setEntityId("com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity");
        listDeviceTypeTableEntity.add(airCleanerEntity);

        short dehumidifierDeviceType = DeviceClassfiyUtil.getGreeDeviceType("200");
        dehumidifierEntity= new DeviceTypeTableEntity();
        dehumidifierEntity.setId(8);
        dehumidifierEntity.setDeviceType(dehumidifierDeviceType);
        dehumidifierEntity.setBrand(1);
        dehumidifierEntity.setLoginDeviceUtilId("loginElectricalLife");
        dehumidifierEntity.setActivityId("com.talveren.smarthome.activity.appliance.GreeElectricalLifeCSJHomeActivity");
        dehumidifierEntity.setListId(DeviceClassfiyUtil.AirListID);
        dehumidifierEntity.setEntityId("com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity");
        listDeviceTypeTableEntity.add(dehumidifierEntity);


        short humidifierDeviceType = DeviceClassfiyUtil.getGreeDeviceType("8285");
        humidifierEntity= new DeviceTypeTableEntity();
        humidifierEntity.setId(9);
        humidifierEntity.setDeviceType(humidifierDeviceType);
        humidifierEntity.setBrand(1);
        humidifierEntity.setLoginDeviceUtilId("loginGreeHumidifier");
        humidifierEntity.setActivityId("com.talveren.smarthome.activity.appliance.GreeHumidifierHomeActivity");
        humidifierEntity.setListId(DeviceClassfiyUtil.AirListID);
        humidifierEntity.setEntityId("com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity");
        listDeviceTypeTableEntity.add(humidifierEntity);

        short waterCleanerDeviceType = DeviceClassfiyUtil.getGreeDeviceType("8283");
        waterCleanerEntity= new DeviceTypeTableEntity();
        waterCleanerEntity.setId(10);
        waterCleanerEntity.setDeviceType(waterCleanerDeviceType);
        waterCleanerEntity.setBrand(1);
        waterCleanerEntity.setLoginDeviceUtilId("loginGreeWaterPurifier");
        waterCleanerEntity.setActivityId("com.talveren.smarthome.activity.appliance.GreeWaterPurifierHomeActivity");
        waterCleanerEntity.setListId(DeviceClassfiyUtil.WaterListID);
        waterCleanerEntity.setEntityId("com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity");
        listDeviceTypeTableEntity.add(waterCleanerEntity);

        //冰箱
        short freezerDevicetype = DeviceClassfiyUtil.getGreeDeviceType("123456");
        freezerEntity = new DeviceTypeTableEntity();
        freezerEntity.setId(11);
        freezerEntity.setDeviceType(freezerDevicetype);
        freezerEntity.setBrand(1);
        freezerEntity.setLoginDeviceUtilId("loginGreeFridge");
        freezerEntity.setActivityId("com.talveren.smarthome.activity.appliance.RefCommonMainActivity");
        freezerEntity.setListId(DeviceClassfiyUtil.FoodListID);
        freezerEntity.setEntityId("com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity");
        listDeviceTypeTableEntity.add(freezerEntity);

        //Sp2插座
        short spOutletDeviceType = DeviceClassfiyUtil.getDnaDeviceType((short) 10001);
        spEntity = new DeviceTypeTableEntity();
        spEntity.setId(12);
        spEntity.setBrand(2);
        spEntity.setDeviceType(spOutletDeviceType);
        // The spEntity and both spMini rows point to the same info entity class.
        spEntity.setEntityId("cn.com.broadlink.blnetworkdataparse.SpminiInfo");
        spEntity.setListId(DeviceClassfiyUtil.OpenListID);
        spEntity.setLoginDeviceUtilId("Sp2Login");
        spEntity.setActivityId("com.talveren.smarthome.activity.thirdpart.Sp2ControlActivity");
        listDeviceTypeTableEntity.add(spEntity);

        //Sp mini
        short spMiniOutletDeviceType = DeviceClassfiyUtil.getDnaDeviceType((short) 10016);
        spMiniEntity = new DeviceTypeTableEntity();
        spMiniEntity.setId(13);
        spMiniEntity.setBrand(2);
        spMiniEntity.setDeviceType((short) 10016);
        spMiniEntity.setEntityId("cn.com.broadlink.blnetworkdataparse.SpminiInfo");
        spMiniEntity.setListId(DeviceClassfiyUtil.OpenListID);
        // This row reuses the same login key as spEntity, while the next row uses a different key
        // even though it opens the same activity.
        spMiniEntity.setLoginDeviceUtilId("Sp2Login");
        spMiniEntity.setActivityId("com.talveren.smarthome.activity.thirdpart.SpMiniActivity");
        listDeviceTypeTableEntity.add(spMiniEntity);

        //SpMiniLogin
        short spMiniV2OutletDeviceType = DeviceClassfiyUtil.getDnaDeviceType((short) 10024);
        spMiniV2Entity = new DeviceTypeTableEntity();
        spMiniV2Entity.setId(14);
        spMiniV2Entity.setBrand(2);
        spMiniV2Entity.setDeviceType((short) 10024);
        spMiniV2Entity.setEntityId("cn.com.broadlink.blnetworkdataparse.SpminiInfo");
        spMiniV2Entity.setListId(DeviceClassfiyUtil.OpenListID);
        spMiniV2Entity.setLoginDeviceUtilId("SpMiniLogin");
        spMiniV2Entity.setActivityId("com.talveren.smarthome.activity.thirdpart.SpMiniActivity");
        listDeviceTypeTableEntity.add(spMiniV2Entity);

        //a1
        short a1DeviceType = DeviceClassfiyUtil.getDnaDeviceType((short) 10004);
        airQualityEntity = new DeviceTypeTableEntity();
        airQualityEntity.setId(15);
        airQualityEntity.setBrand(2);
        airQualityEntity.setDeviceType((short) 10004);
        airQualityEntity.setEntityId("cn.com.broadlink.blnetworkdataparse.BLeAir1Info");
        airQualityEntity.setListId(DeviceClassfiyUtil.OpenListID);
        airQualityEntity.setLoginDeviceUtilId("a1Login");
        airQualityEntity.setActivityId("com.talveren.smarthome.activity.thirdpart.A1Activity");
        listDeviceTypeTableEntity.add(airQualityEntity);

        //m1
        short m1DeviceType = DeviceClassfiyUtil.getDnaDeviceType((short) 10015);
        MusicAudioEntity = new DeviceTypeTableEntity();
        MusicAudioEntity.setId(16);
        MusicAudioEntity.setBrand(2);
        MusicAudioEntity.setDeviceType((short) 10015);
        MusicAudioEntity.setEntityId("com.talveren.common.net.entity.M1InfoEntity");
        MusicAudioEntity.setListId(DeviceClassfiyUtil.OpenListID);
        MusicAudioEntity.setLoginDeviceUtilId("m1Login");
        MusicAudioEntity.setActivityId("com.talveren.smarthome.activity.thirdpart.M1HomeActivity");
        listDeviceTypeTableEntity.add(MusicAudioEntity);

        //s1Login
        short s1DeviceType = DeviceClassfiyUtil.getDnaDeviceType((short) 10018);
        S1TinyManagerEntity = new DeviceTypeTableEntity();
        S1TinyManagerEntity.setId(17);
        S1TinyManagerEntity.setBrand(2);
        S1TinyManagerEntity.setDeviceType((short) 10018);
        S1TinyManagerEntity.setActivityId("com.talveren.smarthome.activity.thirdpart.S1HomeActivity");
        S1TinyManagerEntity.setEntityId("cn.com.broadlink.blnetworkdataparse.S1SensorInfo");
        S1TinyManagerEntity.setListId(DeviceClassfiyUtil.OpenListID);
        S1TinyManagerEntity.setLoginDeviceUtilId("s1Login");
        listDeviceTypeTableEntity.add(S1TinyManagerEntity);

        //dooyaLogin
        short dooyaCurtainDeviceType = DeviceClassfiyUtil.getDnaDeviceType((short) 45);
        dooyaCurtainEntity = new DeviceTypeTableEntity();
        dooyaCurtainEntity.setId(18);
        dooyaCurtainEntity.setBrand(2);
        // The dooya rows, ids 18 and 19, share the activity, entity class and login key, and
        // differ only in id and stored device type.
        dooyaCurtainEntity.setDeviceType((short) 45);
        dooyaCurtainEntity.setActivityId("com.talveren.smarthome.activity.thirdpart.DooyaCurtainActivity");
        dooyaCurtainEntity.setEntityId("cn.com.broadlink.blnetworkdataparse.DooyaInfo");
        dooyaCurtainEntity.setListId(DeviceClassfiyUtil.OpenListID);
        dooyaCurtainEntity.setLoginDeviceUtilId("dooyaLogin");
        listDeviceTypeTableEntity.add(dooyaCurtainEntity);

        //dooyaLogin v2
        short dooyaCurtainV2DeviceType = DeviceClassfiyUtil.getDnaDeviceType((short) 20045);
        dooyaCurtainV2Entity = new DeviceTypeTableEntity();
        dooyaCurtainV2Entity.setId(19);
        dooyaCurtainV2Entity.setBrand(2);
        dooyaCurtainV2Entity.setDeviceType((short) 20045);
        dooyaCurtainV2Entity.setActivityId("com.talveren.smarthome.activity.thirdpart.DooyaCurtainActivity");
        dooyaCurtainV2Entity.setEntityId("cn.com.broadlink.blnetworkdataparse.DooyaInfo");
        dooyaCurtainV2Entity.setListId(DeviceClassfiyUtil.OpenListID);
        dooyaCurtainV2Entity.setLoginDeviceUtilId("dooyaLogin");
        listDeviceTypeTableEntity.add(dooyaCurtainV2Entity);

        //honyarSlLoginA
        short honyarSlALoginDeviceType = DeviceClassfiyUtil.getDnaDeviceType((short) 10020);
        // The four rows with ids 20 to 23 are identical except for id and device type. All four
        // open the same activity with the same config class and login key.
        honyarLightAEntity = new DeviceTypeTableEntity();
        honyarLightAEntity.setId(20);
        honyarLightAEntity.setActivityId("com.talveren.smarthome.activity.thirdpart.HonyarSlActivity");
        honyarLightAEntity.setBrand(2);
        honyarLightAEntity.setDeviceType((short) 10020);
        honyarLightAEntity.setEntityId("com.norvidor.ms3jni.HonyarSlconfig");
        honyarLightAEntity.setListId(DeviceClassfiyUtil.OpenListID);
        honyarLightAEntity.setLoginDeviceUtilId("honyarSlLogin");
        listDeviceTypeTableEntity.add(honyarLightAEntity);

        //honyarSlLoginB
        short honyarSlBLoginDeviceType = DeviceClassfiyUtil.getDnaDeviceType((short) 10021);
        honyarLightBEntity = new DeviceTypeTableEntity();
        honyarLightBEntity.setId(21);
        honyarLightBEntity.setActivityId("com.talveren.smarthome.activity.thirdpart.HonyarSlActivity");
        honyarLightBEntity.setBrand(2);
        honyarLightBEntity.setDeviceType((short) 10021);
        honyarLightBEntity.setEntityId("com.norvidor.ms3jni.HonyarSlconfig");
        honyarLightBEntity.setListId(DeviceClassfiyUtil.OpenListID);
        honyarLightBEntity.setLoginDeviceUtilId("honyarSlLogin");
        listDeviceTypeTableEntity.add(honyarLightBEntity);

        //honyarSlLoginD800
        short honyarSlD800LoginDeviceType = DeviceClassfiyUtil.getDnaDeviceType((short) 10022);
        honyarLightD800Entity = new DeviceTypeTableEntity();
        honyarLightD800Entity.setId(22);
        honyarLightD800Entity.setActivityId("com.talveren.smarthome.activity.thirdpart.HonyarSlActivity");
        honyarLightD800Entity.setBrand(2);
        honyarLightD800Entity.setDeviceType((short) 10022);
        honyarLightD800Entity.setEntityId("com.norvidor.ms3jni.HonyarSlconfig");
        honyarLightD800Entity.setListId(DeviceClassfiyUtil.OpenListID);
        honyarLightD800Entity.setLoginDeviceUtilId("honyarSlLogin");
        listDeviceTypeTableEntity.add(honyarLightD800Entity);
       //honyarSlLoginD480
        short honyarSlD480LoginDeviceType = DeviceClassfiyUtil.getDnaDeviceType((short) 10023);
        honyarLightD480Entity = new DeviceTypeTableEntity();
        honyarLightD480Entity.setId(23);
        honyarLightD480Entity.setActivityId("com.talveren.smarthome.activity.thirdpart.HonyarSlActivity");
        honyarLightD480Entity.setBrand(2);
        honyarLightD480Entity.setDeviceType((short) 10023);
        honyarLightD480Entity.setEntityId("com.norvidor.ms3jni.HonyarSlconfig");
        honyarLightD480Entity.setListId(DeviceClassfiyUtil.OpenListID);
        honyarLightD480Entity.setLoginDeviceUtilId("honyarSlLogin");
        listDeviceTypeTableEntity.add(honyarLightD480Entity);



        //rm2
        short rm2DeviceType = DeviceClassfiyUtil.getDnaDeviceType((short) 20000);
        Rm2Entity = new DeviceTypeTableEntity();
        Rm2Entity.setId(24);
        // Row 24 is the last and highest id written by initData; insertNewDataToDB continues with
        // id 25.
        Rm2Entity.setActivityId("com.talveren.smarthome.activity.thirdpart.RmTempListActivity");
        Rm2Entity.setBrand(2);
        Rm2Entity.setDeviceType((short) 20000);
        Rm2Entity.setEntityId("cn.com.broadlink.blnetworkdataparse.BLRM2Info");
        Rm2Entity.setListId(DeviceClassfiyUtil.OpenListID);
        Rm2Entity.setLoginDeviceUtilId("rm2LoginMoth");
        listDeviceTypeTableEntity.add(Rm2Entity);


        try {
            // ORMLite runs the callable inside one transaction on this DAO's connection source, so
            // all 24 writes commit together or roll back together.
            TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (DeviceTypeTableEntity deviceTypeTableEntity:listDeviceTypeTableEntity) {
                        // createOrUpdate inserts a row whose id is not yet in the table and
                        // updates the existing row otherwise. Running initData again therefore
                        // overwrites rows 1 to 24 with these values instead of duplicating them.
                        createOrUpdate(deviceTypeTableEntity);
                    }
                    // The flag is set only after every row has been written without an exception.
                    // If any write throws, the transaction rolls back and this line is never
                    // reached.
                    GreeCommonApplication.mSettingUnit.setCreateDeviceTableFlag(true);
                    return null;
                }
            });
        } catch (SQLException e) {
            // A failed transaction is only printed. initData returns normally, the table keeps its
            // prior contents, and the flag is left as it was.
            e.printStackTrace();
        }
    }

    /**
     *
     * 扩展表增加格力拨浪鼓
     * */
    public List<DeviceTypeTableEntity> insertNewDataToDB(){
        //格力拨浪鼓
        List<DeviceTypeTableEntity> deviceTypeTableList = new ArrayList<>();
        // Builds the single row with id 25 from the string-code converter with brand 1 and
        // WaterListID. Nothing is written to the database here; the caller must store the returned
        // list, for example with createOrUpdate, to add the row.
        short bglDeviceType = DeviceClassfiyUtil.getGreeDeviceType("8600");
        // Each call creates a new instance and replaces the one held in greeBglEntity.
        greeBglEntity = new DeviceTypeTableEntity();
        greeBglEntity.setId(25);
        greeBglEntity.setDeviceType(bglDeviceType);
        greeBglEntity.setBrand(1);
        greeBglEntity.setLoginDeviceUtilId("loginGreeBgl");
        greeBglEntity.setActivityId("com.talveren.smarthome.activity.appliance.GreeBglHomeActivity");
        greeBglEntity.setListId(DeviceClassfiyUtil.WaterListID);
        greeBglEntity.setEntityId("com.talveren.smarthome.entity.GreeBGLFeildInfoEntity");
        deviceTypeTableList.add(greeBglEntity);
        // The returned list is new on every call and always holds exactly this one entity.
        return  deviceTypeTableList;

    }

    /**
     * Declared after the methods but behaves like the other entity fields: it is null until
     * insertNewDataToDB assigns it.
     */
    public DeviceTypeTableEntity greeBglEntity;
}
