package com.talveren.ac.parse;

import java.io.Serializable;

/**
 * 空调状态信息
 *
 */
public class GreeAcInfoEntity implements Serializable{
	
	/**
	 * Keeps serialized instances readable while the field set stays compatible; change it only on
	 * an incompatible field change.
	 */
	private static final long serialVersionUID = 2311776065045659422L;
	
	/**设备或网关类型*/
	private int acType;
	
	/**电源-1:开机 0:关机*/
	private int power;
	
	/**运行模式- 0:自动 1:制冷 2:抽湿 3:送风 4:制热 - 0-4*/
	private int mode;
	
	/**温度- 度数-从16开始，十六进制*/
	private int tem;
	
	/**风速- 0:自动 2:低风  3:中风 5:高风*/
	private int wind;
	
	/**上下摆风- 0:无动作  1:摆风*/
	private int updownWind;
	
	/**左右摆风- 0:无动作  1:摆风*/
	private int leftRightWind;
	
	/**8度加热-1:开 0:关 */
	private int setEightTempHeat;
	
	/**健康- 1:开  0:关*/
	private int health;
	
	/**睡眠- 1:开 0:关*/
	private int sleep;
	
	/**节能- 1:开 0:关*/
	private int energySaving;
	
	/** 取消过滤器清洁提醒*/
	private int cancelFilterCleanRemind;
	
	/**静音- 1:开 0:关*/
	private int mute;
	
	/**干燥 - 1:开 0:关*/
	private int dry;
	
	/**辅热 - 1:开 0:关*/
	private int aeration;
	
	/**低温除湿 - 1:开 0:关*/
	private int lowTempDehumidifier;
	
	/**工程模式 - 1:制冷 2:制热*/
	private int projectNum;

	/*制冷温度*/
	private int coolSetTem;

	/**制热温度*/
	private int heatSetTem;

	/**抽湿温度*/
	private int arefactionSetTem;

	/**室内机E加热*/
	private int insideMachineEHeat;

	/**室内机故障码*/
	private int totalErr;

	/** 室内机通信故障*/
	private int gateWayCommunicatesErr;
	
	/**
	 * No setter checks ranges, so codes outside the listed values are stored and returned
	 * unchanged.
	 */
	public int getAcType() {
		return acType;
	}

	public void setAcType(int acType) {
		this.acType = acType;
	}

	public int getPower() {
		return power;
	}

	/**
	 * Power is 1 for on and 0 for off; any other int is kept as given.
	 */
	public void setPower(int power) {
		this.power = power;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Mode codes run 0 to 4; nothing here rejects others.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getTem() {
		return tem;
	}

	/**
	 * Stored in the raw form the field note describes, not converted to degrees here.
	 */
	public void setTem(int tem) {
		this.tem = tem;
	}

	public int getWind() {
		return wind;
	}

	/**
	 * Wind codes are 0, 2, 3 and 5; 1 and 4 have no listed meaning.
	 */
	public void setWind(int wind) {
		this.wind = wind;
	}

	public int getUpdownWind() {
		return updownWind;
	}

	public void setUpdownWind(int updownWind) {
		this.updownWind = updownWind;
	}

	public int getLeftRightWind() {
		return leftRightWind;
	}

	public void setLeftRightWind(int leftRightWind) {
		this.leftRightWind = leftRightWind;
	}

	public int getCoolSetTem() {
		return coolSetTem;
	}

	public void setCoolSetTem(int coolSetTem) {
		this.coolSetTem = coolSetTem;
	}

	public int getHeatSetTem() {
		return heatSetTem;
	}

	public void setHeatSetTem(int heatSetTem) {
		this.heatSetTem = heatSetTem;
	}

	public int getArefactionSetTem() {
		return arefactionSetTem;
	}

	public void setArefactionSetTem(int arefactionSetTem) {
		this.arefactionSetTem = arefactionSetTem;
	}

	public int getEnergySaving() {
		return energySaving;
	}

	public void setEnergySaving(int energySaving) {
		this.energySaving = energySaving;
	}

	public int getDry() {
		return dry;
	}

	public void setDry(int dry) {
		this.dry = dry;
	}

	public int getSleep() {
		return sleep;
	}

	public void setSleep(int sleep) {
		this.sleep = sleep;
	}

	public int getMute() {
		return mute;
	}

	public void setMute(int mute) {
		this.mute = mute;
	}

	public int getAeration() {
		return aeration;
	}

	public void setAeration(int aeration) {
		this.aeration = aeration;
	}

	public int getLowTempDehumidifier() {
		return lowTempDehumidifier;
	}

	public void setLowTempDehumidifier(int lowTempDehumidifier) {
		this.lowTempDehumidifier = lowTempDehumidifier;
	}

	public int getSetEightTempHeat() {
		return setEightTempHeat;
	}

	/**
	 * Accessor names follow the field name setEightTempHeat, hence the doubled "Set".
	 */
	public void setSetEightTempHeat(final int setEightTempHeat) {
		this.setEightTempHeat = setEightTempHeat;
	}

	public int getCancelFilterCleanRemind() {
		return cancelFilterCleanRemind;
	}

	public void setCancelFilterCleanRemind(int cancelFilterCleanRemind) {
		this.cancelFilterCleanRemind = cancelFilterCleanRemind;
	}

	public int getProjectNum() {
		return projectNum;
	}

	/**
	 * 1 is cooling and 2 heating; 0 is the int default when nothing set it.
	 */
	public void setProjectNum(int projectNum) {
		this.projectNum = projectNum;
	}

	public int getInsideMachineEHeat(){
		return this.insideMachineEHeat;
	}

	public void setInsideMachineEHeat(final int type){
		this.insideMachineEHeat = type;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(final int health) {
		this.health = health;
	}

	public int getGateWayCommunicatesErr() {
		return gateWayCommunicatesErr;
	}

	public void setGateWayCommunicatesErr(int gateWayCommunicatesErr) {
		this.gateWayCommunicatesErr = gateWayCommunicatesErr;
	}

	public int getTotalErr() {
		return totalErr;
	}

	public void setTotalErr(int totalErr) {
		this.totalErr = totalErr;
	}
}
