/*
 * Holds the reported fields of one water-heating unit as public Integer fields that also have
 * getters and setters. Because the fields are Integer rather than int, they start as null, not 0,
 * so a field never set can be told apart from a reported zero. Two values are arrays or private:
 * SvLine and SvLineType.
 */
package com.talveren.smarthome.entity;

import java.io.Serializable;

public class GreeBGLFeildInfoEntity implements Serializable{
	//出水温度
    public Integer Wout;
    //电源状态
    public Integer Pow;
    //是否上锁
    public Integer lock;
    //进水温度
    public Integer SenTmp;
    //进水温度Counts
    public Integer SenTmpC;
    //工作模式
    public Integer Wmod;
    //设置温度
    public Integer WsetTmp;
    //设置温度Counts
    public Integer WsetTmpC;
    //电辅热启动
    public Integer PrvHeat;
    //系统状态
    public Integer SvSt;
    //定时Start flag
    public Integer WschOn;
    //故障
    public Integer Werr;
    //水压
    public Integer HydPrs;
    /**
     * These are Integer objects, so compare them with equals; == is true only when both sides are
     * the same boxed instance.
     */
    public static final Integer ENABLE = 1;
    public static final Integer UNABLE = 0;
    public static final Integer CONSTANT = 2;
    //分区模式
    public int[] SvLine;
    /**
     * Returns the stored array itself, so changes a caller makes to its elements change this
     * object.
     */
    public int[] getSvLine() {
		return SvLine;
	}

	public void setSvLine(int[] svLine) {
		SvLine = svLine;
	}

	public Integer getSvLineType() {
		return SvLineType;
	}

	public void setSvLineType(Integer svLineType) {
		SvLineType = svLineType;
	}

	/**
	 * The only private field; it is reached only through getSvLineType and setSvLineType.
	 */
	private Integer SvLineType;

	//waterStop waterLeak
    public Integer WstpSv;

	/**
	 * lock is also public, so the field and this accessor reach the same value.
	 */
	public Integer getLock() {
		return lock;
	}

	public void setLock(Integer lock) {
		this.lock = lock;
	}

	public Integer getPrvHeat() {
		return PrvHeat;
	}

	public void setPrvHeat(Integer prvHeat) {
		PrvHeat = prvHeat;
	}

	public Integer getWerr() {
		return Werr;
	}

	public void setWerr(Integer werr) {
		Werr = werr;
	}

	public Integer getHydPrs() {
		return HydPrs;
	}

	public void setHydPrs(Integer hydPrs) {
		HydPrs = hydPrs;
	}

	public Integer getSenTmpC() {
		return SenTmpC;
	}

	public void setSenTmpC(Integer senTmpC) {
		SenTmpC = senTmpC;
	}

	public Integer getSenTmp() {
		return SenTmp;
	}

	public void setSenTmp(Integer senTmp) {
		SenTmp = senTmp;
	}

	public Integer getPow() {
		return Pow;
	}

	public void setPow(Integer pow) {
		Pow = pow;
	}

	public Integer getWmod() {
		return Wmod;
	}

	public void setWmod(Integer wmod) {
		Wmod = wmod;
	}

	public Integer getWsetTmp() {
		return WsetTmp;
	}

	public void setWsetTmp(Integer wsetTmp) {
		WsetTmp = wsetTmp;
	}

	public Integer getWsetTmpC() {
		return WsetTmpC;
	}

	public void setWsetTmpC(Integer wsetTmpC) {
		WsetTmpC = wsetTmpC;
	}

	public Integer getSvSt() {
		return SvSt;
	}

	public void setSvSt(Integer svSt) {
		SvSt = svSt;
	}

	public Integer getWschOn() {
		return WschOn;
	}

	public void setWschOn(Integer wschOn) {
		WschOn = wschOn;
	}

	public Integer getWout() {
		return Wout;
	}

	public void setWout(Integer wout) {
		Wout = wout;
	}

}
