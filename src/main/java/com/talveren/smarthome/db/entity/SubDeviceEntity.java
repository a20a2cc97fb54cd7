/*
 * Stores one sub-device as an ORMLite row and also carries its live status while the app runs.
 * Fields marked @DatabaseField are persisted; the rest exist only in memory and start empty each
 * time a row is loaded. dispatchInfo turns a status query result into a parsed info object. The
 * result arrives as parallel column and value lists, and the parsed object is either a
 * GreeDomesticDoAcInfoEntity or a GreeXFJDoAcInfoEntity, chosen by deviceType. setDeviceType must
 * therefore run before dispatchInfo, or the default branch is taken. Most getters and setters
 * override those of the common base SubDeviceEntity and touch only the fields declared here.
 */
package com.talveren.smarthome.db.entity;

import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeXFJDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeXFJFiledInfoEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite maps this class to the table "subDeviceTable" and creates its DAO from SubDeviceDao.
 */
@DatabaseTable(tableName = "subDeviceTable", daoClass = SubDeviceDao.class)
public class SubDeviceEntity extends
		com.talveren.common.entity.SubDeviceEntity implements Serializable {
	/**
	 * Kept fixed so serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = -9044241063072373599L;
	/**
	 * Primary key column; ORMLite uses it for update, delete and queryForId, so two rows cannot
	 * share an id.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String subMac;
	@DatabaseField
	private String subDeviceName;
	@DatabaseField
	private int subDeviceLock;
	@DatabaseField
	private String mac;
	@DatabaseField
	private String mid;
	@DatabaseField
	private String model;
	@DatabaseField
	private String icon; // icon地址
	@DatabaseField
	private boolean sync;
	public int queryErrCount;
	private GreeDomesticDoAcInfoEntity greeAcInfo;
	private ManageDeviceEntity mainDevice;
	private int MaeS;
	/**
	 * Selects the parser in dispatchInfo; its default of 0 falls into the default branch, which
	 * parses as a domestic AC.
	 */
	private short deviceType;
	private GreeXFJDoAcInfoEntity greeXfjInfo;
	public boolean lockInfo;

	/**
	 * When offline, only the field for this device type is set to null and the result entity is
	 * never read, so it may be null. When online, a fresh info object goes to the parser and
	 * whatever the parser returns is stored. Example: deviceType 10202 with isOfline false fills
	 * greeXfjInfo from getCols() and getDat() and leaves greeAcInfo unchanged.
	 */
	public void dispatchInfo(
			QueryDeviceStateResultEntity<?> queryDeviceStateResultEntity,
			boolean isOfline) {

		switch (deviceType) {
		case 10201:
			if (isOfline) {
				this.greeAcInfo = null;
			}
			else {
				GreeDomesticDoAcInfoEntity greeAcInfo = new GreeDomesticDoAcInfoEntity();
				GreeDomesticDoAcInfoEntity doAcInfoEntity = GreeAcFieldInfoEntity
						.parseDataToAcInfo(queryDeviceStateResultEntity.getCols(),
								queryDeviceStateResultEntity.getDat(), greeAcInfo);
				this.greeAcInfo = doAcInfoEntity;
			}
			break;
		case 10202:
			if(isOfline)
			{
				this.greeXfjInfo=null;
			}
			else {
				GreeXFJDoAcInfoEntity xfjAcInfoEntity=new GreeXFJDoAcInfoEntity();
				GreeXFJDoAcInfoEntity xfjdoAcInfoEntity=GreeXFJFiledInfoEntity.
						parseDataToXfjInfo(queryDeviceStateResultEntity.getCols(),
								queryDeviceStateResultEntity.getDat(), xfjAcInfoEntity);
				this.greeXfjInfo=xfjdoAcInfoEntity;
			}
			break;
		// Any type other than 10201 or 10202 follows the same path as 10201, filling or clearing
		// greeAcInfo.
		default:

			if (isOfline) {
				this.greeAcInfo = null;
			}
			else {
				GreeDomesticDoAcInfoEntity greeAcInfo = new GreeDomesticDoAcInfoEntity();
				GreeDomesticDoAcInfoEntity doAcInfoEntity = GreeAcFieldInfoEntity
						.parseDataToAcInfo(queryDeviceStateResultEntity.getCols(),
								queryDeviceStateResultEntity.getDat(), greeAcInfo);
				this.greeAcInfo = doAcInfoEntity;
			}
			break;
		}
	}

	/**
	 * ORMLite needs a no-argument constructor to create objects when it reads rows.
	 */
	public SubDeviceEntity() {
	}

	@Override
	public String getMid() {
		return mid;
	}

	@Override
	public void setMid(String mid) {
		this.mid = mid;
	}

	@Override
	public String getModel() {
		return model;
	}

	@Override
	public void setModel(String model) {
		this.model = model;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getSubMac() {
		return subMac;
	}

	@Override
	public void setSubMac(String subMac) {
		this.subMac = subMac;
	}

	@Override
	public String getSubDeviceName() {
		return subDeviceName;
	}

	@Override
	public void setSubDeviceName(String subDeviceName) {
		this.subDeviceName = subDeviceName;
	}

	@Override
	public int getSubDeviceLock() {
		return subDeviceLock;
	}

	@Override
	public void setSubDeviceLock(int subDeviceLock) {
		this.subDeviceLock = subDeviceLock;
	}

	@Override
	public String getMac() {
		return mac;
	}

	@Override
	public void setMac(String mac) {
		this.mac = mac;
	}

	@Override
	public String getIcon() {
		return icon;
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public GreeDomesticDoAcInfoEntity getGreeAcInfo() {
		return greeAcInfo;
	}

	public void setGreeAcInfo(GreeDomesticDoAcInfoEntity greeAcInfo) {
		this.greeAcInfo = greeAcInfo;
	}

	@Override
	public ManageDeviceEntity getMainDevice() {
		return mainDevice;
	}

	public void setMainDevice(ManageDeviceEntity mainDevice) {
		this.mainDevice = mainDevice;
	}

	@Override
	public int getMaeS() {
		return MaeS;
	}

	@Override
	public void setMaeS(int maeS) {
		MaeS = maeS;
	}

	@Override
	public short getDeviceType() {
		return deviceType;
	}

	@Override
	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	public GreeXFJDoAcInfoEntity getGreeXfjInfo() {
		return greeXfjInfo;
	}

	public void setGreeXfjInfo(GreeXFJDoAcInfoEntity greeXfjInfo) {
		this.greeXfjInfo = greeXfjInfo;
	}

}
