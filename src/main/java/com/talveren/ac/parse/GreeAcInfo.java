/*
 * Holds one parsed air-conditioner status record as plain int fields, each read and written
 * through its own getter and setter pair. Setters store values as given, with no range or
 * consistency checks, and any field never set reads as 0. The class keeps no shared state and
 * needs no call order, and it implements Serializable so a whole record can be stored or passed as
 * one object.
 */
package com.talveren.ac.parse;

import java.io.Serializable;

public class GreeAcInfo implements Serializable {

	/**
	 * Kept fixed so that serialized forms stay readable after fields are added or reordered;
	 * changing it breaks deserialization of records written earlier.
	 */
	private static final long serialVersionUID = 2311776065045659422L;

	/**
	 * Every field is a raw int code taken as given; nothing here restricts its range, so callers
	 * must agree on the meaning of each value.
	 */
	private int acType;
	private int power;
	private int mode;
	private int tem;
	private int wind;
	private int updownWind;
	private int leftRightWind;
	/**
	 * The cooling, heating and arefaction set temperatures are kept apart from tem, so writing one
	 * leaves the others unchanged.
	 */
	private int coolSetTem;
	private int heatSetTem;
	private int arefactionSetTem;
	private int energySaving;
	private int dry;
	private int sleep;
	private int mute;
	private int aeration;
	private int lowTempDehumidifier;
	private int setEightTempHeat;
	private int cancelFilterCleanRemind;
	private int projectNum;
	private int insideMachineEHeat;
	private int health;
	private int gateWayCommunicatesErr;   // 网关通信故障报警
	/**
	 * Stored independently of gateWayCommunicatesErr; setting either one does not update the
	 * other.
	 */
	private int totalErr;

	public int getAcType() {
		return acType;
	}

	/**
	 * Plain assignment; the same pattern repeats for every setter below.
	 */
	public void setAcType(int acType) {
		this.acType = acType;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getTem() {
		return tem;
	}

	public void setTem(int tem) {
		this.tem = tem;
	}

	public int getWind() {
		return wind;
	}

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

	public void setSetEightTempHeat(int setEightTempHeat) {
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

	public void setProjectNum(int projectNum) {
		this.projectNum = projectNum;
	}

	public int getInsideMachineEHeat() {
		return insideMachineEHeat;
	}

	public void setInsideMachineEHeat(int insideMachineEHeat) {
		this.insideMachineEHeat = insideMachineEHeat;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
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
