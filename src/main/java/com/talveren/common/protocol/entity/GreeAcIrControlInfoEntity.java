package com.talveren.common.protocol.entity;

/**
 * State of the IR remote screen of an air conditioner, kept as JSON between uses.
 */
public class GreeAcIrControlInfoEntity implements java.io.Serializable {
	private int power;
	private int mode;
	private int tem = 26;
	private int wind;
	private int sleep;
	private int light = 1;
	private int health;
	private int dry;
	private int aeration;
	private int mute;
	private int powerSaving;
	private int superstrong;
	private int upDownWindsweeper;
	private int leftRightWindsweeper;
	private float timerTime;
	private int diySleepEnable;
	private int[] diySleepTem = {26, 26, 26, 26, 26, 26, 26, 26};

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

	public int getSleep() {
		return sleep;
	}

	public void setSleep(int sleep) {
		this.sleep = sleep;
	}

	public int getLight() {
		return light;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public int getDry() {
		return dry;
	}

	public void setDry(int dry) {
		this.dry = dry;
	}

	public int getAeration() {
		return aeration;
	}

	public void setAeration(int aeration) {
		this.aeration = aeration;
	}

	public int getMute() {
		return mute;
	}

	public void setMute(int mute) {
		this.mute = mute;
	}

	public int getPowerSaving() {
		return powerSaving;
	}

	public void setPowerSaving(int powerSaving) {
		this.powerSaving = powerSaving;
	}

	public int getSuperstrong() {
		return superstrong;
	}

	public void setSuperstrong(int superstrong) {
		this.superstrong = superstrong;
	}

	public int getUpDownWindsweeper() {
		return upDownWindsweeper;
	}

	public void setUpDownWindsweeper(int upDownWindsweeper) {
		this.upDownWindsweeper = upDownWindsweeper;
	}

	public int getLeftRightWindsweeper() {
		return leftRightWindsweeper;
	}

	public void setLeftRightWindsweeper(int leftRightWindsweeper) {
		this.leftRightWindsweeper = leftRightWindsweeper;
	}

	public float getTimerTime() {
		return timerTime;
	}

	public void setTimerTime(float timerTime) {
		this.timerTime = timerTime;
	}

	public int getDiySleepEnable() {
		return diySleepEnable;
	}

	public void setDiySleepEnable(int diySleepEnable) {
		this.diySleepEnable = diySleepEnable;
	}

	public int[] getDiySleepTem() {
		return diySleepTem;
	}

	public void setDiySleepTem(int[] diySleepTem) {
		this.diySleepTem = diySleepTem;
	}
}
