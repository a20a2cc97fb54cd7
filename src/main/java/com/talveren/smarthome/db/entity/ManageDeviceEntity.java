/*
 * Stores one managed device as an ORMLite row keyed by its MAC, extending the common device entity
 * that has the same simple name. The annotated fields are stored as columns. The remaining fields
 * hold per-session device data such as timer lists, sensor readings and parsed Gree state, and
 * callers fill them through setters. dispatchInfo is the one method with real logic: it reads
 * deviceType and turns a state query result into the matching Gree entity, or clears that entity.
 * setDisServer also counts how many times a server has been assigned, a count that
 * setDisServerCount can overwrite.
 */
package com.talveren.smarthome.db.entity;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLeAir1Info;
import cn.com.broadlink.blnetworkdataparse.DooyaInfo;
import cn.com.broadlink.blnetworkdataparse.IFTTT;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;

import com.norvidor.ms3jni.HonyarSlconfig;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeBGLFeildInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.entity.M1InfoEntity;
import com.talveren.smarthome.util.device.JsonReflectParserUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Maps to mainDeviceTable with ManageDeviceDao as its DAO. The parent class is written with its
 * full package name because this class uses the same simple name.
 */
@DatabaseTable(tableName = "mainDeviceTable", daoClass = ManageDeviceDao.class)
public class ManageDeviceEntity extends com.talveren.common.entity.ManageDeviceEntity implements Serializable
{
	private static final long serialVersionUID = 7577009373733439188L;
	
	/**
	 * The MAC string is the primary key, so the table holds at most one row per MAC.
	 */
	@DatabaseField(id = true)
	private String mac;
	
	@DatabaseField
	private int devicePassword;
	/**
	 * dispatchInfo reads this field to choose a parser. As a short it spans -32768 to 32767, which
	 * covers every type code listed there.
	 */
	@DatabaseField
	private short deviceType;
	@DatabaseField
	private String deviceName;
	@DatabaseField
	private int deviceLock;
	@DatabaseField
	private String publicKey;
	@DatabaseField
	private int terminalId;
	@DatabaseField
	private int subDeviceCount;
	
	@DatabaseField
	private double longitude;
	@DatabaseField
	private double latitude;
	@DatabaseField
	private String city;
	@DatabaseField
	private String cityID;
	@DatabaseField
	private boolean sync;  //是否同步到服务器
	
	@DatabaseField
	private int productType;
	@DatabaseField
	private String vendor;
	@DatabaseField
	private String productName;
	@DatabaseField
	private String bc;
	@DatabaseField
	private String cid;
	@DatabaseField
	private String brand;	
	@DatabaseField
	private String model;
	@DatabaseField
	private String vender;
	@DatabaseField
	private String catalog;
	@DatabaseField
	private String mid;
	@DatabaseField
	private String icon;
	
	private HonyarSlconfig mHonyarSlconfig;
	
	
	// BLSP2
	private ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList; 
	
	private ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList;
	
	// RM2
	private ArrayList<BLRM2TimerTaskInfo> rm2TimerTaskInfoList;
	
	private float temp;
	
	private BLeAir1Info bLeAir1Info;
	
	private ArrayList<IFTTT> iftttList;
	
	private ArrayList<S1SensorInfo> s1SensorInfoList;
	
	private int switchState;
	
	private String svr;
	
	private String disServer;
	
	public int queryErrCount;
	
	/**
	 * Counts setDisServer calls rather than distinct servers, and starts at zero.
	 */
	private int disServerCount = 0;
	
	private int deviceState;
	
	/**
	 * These Gree fields are public as well as reachable through getters and setters, so direct
	 * writes bypass the accessors. dispatchInfo replaces or clears them.
	 */
	public GreeDomesticDoAcInfoEntity greeAcInfo;
	public GreeBGLFeildInfoEntity greeBGLFeildInfoEntity;
	
	public GreeElectricalLifeDoAcInfoEntity greeElectricalLifeInfo;
	
	/**
	 * 绿色家园锁定信息
	 */
	public boolean lockInfo;
	
	private SpminiInfo spminiInfo;
	
	/**
	 * This list and the anti-theft list below start empty, so their getters return null only after
	 * a setter stores null. The other list fields start as null.
	 */
	private ArrayList<SpminiCycleTimer> spMiniCycleTaskList = new ArrayList<SpminiCycleTimer>();
	
	private ArrayList<AntiTheftTimeInfo> spMiniAntiTheftTimeList = new ArrayList<AntiTheftTimeInfo>();
	
	private DooyaInfo dooyaInfo;
	
	private M1InfoEntity m1Info;
	
	/**
	 * @return the disServer
	 */
	public String getDisServer()
	{
		return disServer;
	}
	/**
	 * @param disServer the disServer to set
	 */
	public void setDisServer(String disServer)
	{
		// Each call bumps the counter, even when the same server is passed again. For example, two
		// calls with one address on a fresh entity leave disServerCount at 2.
		this.disServer = disServer;
		this.disServerCount++;
	}
	
	/**
	 * @return the disServerCount
	 */
	public int getDisServerCount()
	{
		return disServerCount;
	}
	/**
	 * @param disServerCount the disServerCount to set
	 */
	public void setDisServerCount(int disServerCount)
	{
		this.disServerCount = disServerCount;
	}
	
	/**
	 * Picks the Gree entity to refresh from deviceType. Codes 10001, 10002, 10003 and 10203 fill
	 * greeAcInfo, 10301 to 10304 fill greeElectricalLifeInfo, and 10205 fills
	 * greeBGLFeildInfoEntity. With clear true, the matching field is set to null and mParam is not
	 * read. Any other type code leaves every field as it was. For example, deviceType 10302 with
	 * clear false parses mParam's column names and values into a new
	 * GreeElectricalLifeDoAcInfoEntity and stores it, leaving greeAcInfo untouched.
	 */
	public void dispatchInfo(QueryDeviceStateResultEntity<?> mParam,boolean clear)
	{
		switch(this.deviceType)
		{
			case 10001:
			case 10002:
			case 10003:
			case 10203:
			{
				if(clear)
				{
					this.greeAcInfo = null;
				}
				else
				{
					GreeDomesticDoAcInfoEntity greeAcInfo = new GreeDomesticDoAcInfoEntity();
					// The parser receives the new object, and its return value is what gets
					// stored, so the field is replaced only once parsing has returned.
					greeAcInfo = GreeAcFieldInfoEntity.parseDataToAcInfo(mParam.getCols(), mParam.getDat(), greeAcInfo);
					this.greeAcInfo = greeAcInfo;
				}
			}
			break;
			case 10301:
			case 10302:
			case 10303:
			case 10304:
			{
				if(clear)
				{
					this.greeElectricalLifeInfo = null;
				}
				else
				{
					GreeElectricalLifeDoAcInfoEntity greeAcInfo = new GreeElectricalLifeDoAcInfoEntity();
					// As in the first branch, the field takes the parser's returned object, not
					// the one created on the line before.
					greeAcInfo = GreeElectricalLifeFieldInfoEntity.parseDataToElectricalLifeInfo(mParam.getCols(), mParam.getDat(), greeAcInfo);
					this.greeElectricalLifeInfo = greeAcInfo;
				}
			}
			break;
			//绿色家居解析
			case 10205:
			{
				if(clear)
				{
					this.greeBGLFeildInfoEntity = null;
				}
				else
				{
					try
					{
						// Copies the columns and values into a fresh result typed on Object, so
						// the reflective parser gets a concrete type parameter while mParam's own
						// lists stay unchanged.
						QueryDeviceStateResultEntity<Object> json = new QueryDeviceStateResultEntity<Object>();
						json.getCols().addAll(mParam.getCols());
						json.getDat().addAll(mParam.getDat());
						GreeBGLFeildInfoEntity greeInfo = new GreeBGLFeildInfoEntity();
						this.greeBGLFeildInfoEntity = (GreeBGLFeildInfoEntity) JsonReflectParserUtil.jsonParser(json, greeInfo);
					}
					catch (Exception e)
					{
						// A failure in copying, parsing or the cast is printed and swallowed. The
						// assignment above never runs in that case, so greeBGLFeildInfoEntity
						// keeps its previous value.
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}
	
	
	
	/**
	 * This accessor is named after the entity type rather than the field. Both this pair and
	 * dispatchInfo read and write greeElectricalLifeInfo.
	 */
	public GreeElectricalLifeDoAcInfoEntity getGreeElectricalLifeDoAcInfo()
	{
		return greeElectricalLifeInfo;
	}
	public void setGreeElectricalLifeDoAcInfo(GreeElectricalLifeDoAcInfoEntity greeElectricalLifeInfo)
	{
		this.greeElectricalLifeInfo = greeElectricalLifeInfo;
	}
	public GreeBGLFeildInfoEntity getGreeBGLFeildInfoEntity()
	{
		return greeBGLFeildInfoEntity;
	}
	public void setGreeBGLFeildInfoEntity(GreeBGLFeildInfoEntity greeBGLFeildInfoEntity)
	{
		this.greeBGLFeildInfoEntity = greeBGLFeildInfoEntity;
	}
	public String getMac()
	{
		return mac;
	}
	public void setMac(String mac)
	{
		this.mac = mac;
	}
	public int getDevicePassword()
	{
		return devicePassword;
	}
	public void setDevicePassword(int devicePassword)
	{
		this.devicePassword = devicePassword;
	}
	public short getDeviceType()
	{
		return deviceType;
	}
	public void setDeviceType(short deviceType)
	{
		this.deviceType = deviceType;
	}
	public String getDeviceName()
	{
		return deviceName;
	}
	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}
	public int getDeviceLock()
	{
		return deviceLock;
	}
	public void setDeviceLock(int deviceLock)
	{
		this.deviceLock = deviceLock;
	}
	public String getPublicKey()
	{
		return publicKey;
	}
	public void setPublicKey(String publicKey)
	{
		this.publicKey = publicKey;
	}
	public int getTerminalId()
	{
		return terminalId;
	}
	public void setTerminalId(int terminalId)
	{
		this.terminalId = terminalId;
	}
	public int getSubDeviceCount()
	{
		return subDeviceCount;
	}
	public void setSubDeviceCount(int subDeviceCount)
	{
		this.subDeviceCount = subDeviceCount;
	}

	public double getLongitude()
	{
		return longitude;
	}
	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}
	public double getLatitude()
	{
		return latitude;
	}
	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}
	public String getCity()
	{
		return city;
	}
	public void setCity(String city)
	{
		this.city = city;
	}
	public String getCityID()
	{
		return cityID;
	}
	public void setCityID(String cityID)
	{
		this.cityID = cityID;
	}
	public int getProductType()
	{
		return productType;
	}
	public void setProductType(int productType)
	{
		this.productType = productType;
	}
	public String getVendor()
	{
		return vendor;
	}
	public void setVendor(String vendor)
	{
		this.vendor = vendor;
	}
	public String getProductName()
	{
		return productName;
	}
	public void setProductName(String productName)
	{
		this.productName = productName;
	}
	public String getBc()
	{
		return bc;
	}
	public void setBc(String bc)
	{
		this.bc = bc;
	}
	public String getCid()
	{
		return mac;
	}
	public String getBrand()
	{
		return brand;
	}
	public void setBrand(String brand)
	{
		this.brand = brand;
	}
	public String getModel()
	{
		return model;
	}
	public void setModel(String model)
	{
		this.model = model;
	}
	public String getVender()
	{
		return vender;
	}
	public void setVender(String vender)
	{
		this.vender = vender;
	}
	public String getCatalog()
	{
		return catalog;
	}
	public void setCatalog(String catalog)
	{
		this.catalog = catalog;
	}
	public String getMid()
	{
		return mid;
	}

	public void setMid(String mid)
	{
		this.mid = mid;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public ArrayList<BLSP2PeriodicTaskInfo> getSp2PeriodicTaskList()
	{
		return sp2PeriodicTaskList;
	}

	public void setSp2PeriodicTaskList(ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList)
	{
		this.sp2PeriodicTaskList = sp2PeriodicTaskList;
	}

	public ArrayList<BLSP2TimerTaskInfo> getSp2TimerTaskInfoList()
	{
		return sp2TimerTaskInfoList;
	}

	public void setSp2TimerTaskInfoList(ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList)
	{
		this.sp2TimerTaskInfoList = sp2TimerTaskInfoList;
	}

	public ArrayList<BLRM2TimerTaskInfo> getRm2TimerTaskInfoList()
	{
		return rm2TimerTaskInfoList;
	}

	public void setRm2TimerTaskInfoList(ArrayList<BLRM2TimerTaskInfo> rm2TimerTaskInfoList)
	{
		this.rm2TimerTaskInfoList = rm2TimerTaskInfoList;
	}

	public float getTemp()
	{
		return temp;
	}

	public void setTemp(float temp)
	{
		this.temp = temp;
	}

	public BLeAir1Info getbLeAir1Info()
	{
		return bLeAir1Info;
	}

	public void setbLeAir1Info(BLeAir1Info bLeAir1Info)
	{
		this.bLeAir1Info = bLeAir1Info;
	}

	public ArrayList<IFTTT> getIftttList()
	{
		return iftttList;
	}

	public void setIftttList(ArrayList<IFTTT> iftttList)
	{
		this.iftttList = iftttList;
	}

	public GreeDomesticDoAcInfoEntity getGreeAcInfo()
	{
		return greeAcInfo;
	}

	public void setGreeAcInfo(GreeDomesticDoAcInfoEntity greeAcInfo)
	{
		this.greeAcInfo = greeAcInfo;
	}

	/**
	 * @return the deviceState
	 */
	public int getDeviceState()
	{
		return deviceState;
	}

	/**
	 * @param deviceState the deviceState to set
	 */
	public void setDeviceState(int deviceState)
	{
		this.deviceState = deviceState;
	}

	/**
	 * @return the switchState
	 */
	public int getSwitchState()
	{
		return switchState;
	}

	/**
	 * @param switchState the switchState to set
	 */
	public void setSwitchState(int switchState)
	{
		this.switchState = switchState;
	}

	/**
	 * @return the spMiniCycleTaskList
	 */
	public ArrayList<SpminiCycleTimer> getSpMiniCycleTaskList()
	{
		return spMiniCycleTaskList;
	}

	/**
	 * @param spMiniCycleTaskList the spMiniCycleTaskList to set
	 */
	public void setSpMiniCycleTaskList(ArrayList<SpminiCycleTimer> spMiniCycleTaskList)
	{
		this.spMiniCycleTaskList = spMiniCycleTaskList;
	}

	/**
	 * @return the spMiniAntiTheftTimeList
	 */
	public ArrayList<AntiTheftTimeInfo> getSpMiniAntiTheftTimeList()
	{
		return spMiniAntiTheftTimeList;
	}

	/**
	 * @param spMiniAntiTheftTimeList the spMiniAntiTheftTimeList to set
	 */
	public void setSpMiniAntiTheftTimeList(ArrayList<AntiTheftTimeInfo> spMiniAntiTheftTimeList)
	{
		this.spMiniAntiTheftTimeList = spMiniAntiTheftTimeList;
	}
	
	public SpminiInfo getSpminiInfo()
	{
		return spminiInfo;
	}
	
	public void setSpminiInfo(SpminiInfo spminiInfo)
	{
		this.spminiInfo = spminiInfo;
	}

	/**
	 * @return the m1Info
	 */
	public M1InfoEntity getM1Info()
	{
		return m1Info;
	}
	/**
	 * @param m1Info the m1Info to set
	 */
	public void setM1Info(M1InfoEntity m1Info)
	{
		this.m1Info = m1Info;
	}

	public DooyaInfo getDooyaInfo()
	{
		return dooyaInfo;
	}
	public void setDooyaInfo(DooyaInfo dooyaInfo)
	{
		this.dooyaInfo = dooyaInfo;
	}
	
	public HonyarSlconfig getHonyarSlconfig()
	{
		return mHonyarSlconfig;
	}
	public void setHonyarSlconfig(HonyarSlconfig mHonyarSlconfig)
	{
		this.mHonyarSlconfig = mHonyarSlconfig;
	}
	public ArrayList<S1SensorInfo> getS1SensorInfoList() {
		return s1SensorInfoList;
	}
	public void setS1SensorInfoList(ArrayList<S1SensorInfo> s1SensorInfoList) {
		this.s1SensorInfoList = s1SensorInfoList;
	}
	/**
	 * @return the svr
	 */
	public String getSvr() {
		return svr;
	}
	/**
	 * @param svr the svr to set
	 */
	public void setSvr(String svr) {
		this.svr = svr;
	}
}
