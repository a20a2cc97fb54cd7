/*
 * Holds the parsed state of one unit as plain int fields with getter and setter pairs, plus a list
 * of GreeDoAirBoxInfoEntity objects, with no logic linking them. Values are only stored and
 * returned; no setter checks ranges, so any int is kept as given. Every int starts at 0 until set,
 * so a 0 cannot be told apart from a value that was never reported.
 */
package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新风机解析数据实体类
 *
 */
public class GreeXFJDoAcInfoEntity implements Serializable {
    /**
     * Fixed at 1L so serialized instances stay readable after recompiling; changing it makes
     * earlier serialized forms fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Leaves every int field at 0 and the air-box list as a new empty ArrayList, so
     * getmAirInfoList returns non-null until setmAirInfoList is given null.
     */
    public GreeXFJDoAcInfoEntity() {
        super();
    }

    /**
     * 室内机名称列表
     */
    private List<GreeDoAirBoxInfoEntity> mAirInfoList = new ArrayList<GreeDoAirBoxInfoEntity>();

    /**
     * 室外机压缩机档位
     */
    private int ODUViti;

    /**
     * ERR
     */
    public int getEr;

    /**
     * 开关
     */
    private int power;

    /**
     * 运行模式
     */
    private int modS;

    /**
     * 出风模式
     */
    private int fanMod;

    /**
     * 风速
     */
    private int wdSpd;

    /**
     * 空气质量
     */
    private int pm2P5Qu;

    /**
     * 显示状态
     */
    private int dsplySt;

    /**
     * 定时开
     */
    private int tmrOn;

    /**
     * 定时关
     */
    private int tmrOff;

    /**
     * 定时循环次数
     */
    private int tmrLpTms;

    /**
     * 是否有定时
     */
    private int hasTmr;

    /**
     * Tur激活
     */
    private int tur;

    /**
     * 除湿机
     */
    private int gasQ;

    /**
     * PCT清洗等级
     */
    private int pctCle;

    /**
     * PCT再生状态
     */
    private int pctRe;

    /**
     * 室内机空气质量
     */
    private int iduAirQu;

    private int vitiGr;

    private int gasN;

    public int getODUViti() {
        return ODUViti;
    }

    public void setODUViti(int ODUViti) {
        this.ODUViti = ODUViti;
    }

    /**
     * The backing field getEr is public, so it can be changed directly without this setter;
     * because the accessors follow the field name, the bean property is named getEr.
     */
    public int getGetEr() {
        return getEr;
    }

    public void setGetEr(int getEr) {
        this.getEr = getEr;
    }



    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getFanMod() {
        return fanMod;
    }

    public void setFanMod(int fanMod) {
        this.fanMod = fanMod;
    }

    public int getModS() {
        return modS;
    }

    public void setModS(int modS) {
        this.modS = modS;
    }

    public int getVitiGr() {
        return vitiGr;
    }

    public void setVitiGr(int vitiGr) {
        this.vitiGr = vitiGr;
    }

    public int getGasN() {
        return gasN;
    }

    public void setGasN(int gasN) {
        this.gasN = gasN;
    }

    public int getWdSpd() {
        return wdSpd;
    }

    public void setWdSpd(int wdSpd) {
        this.wdSpd = wdSpd;
    }

    public int getPm2P5Qu() {
        return pm2P5Qu;
    }

    /**
     * The parameter is spelled pm2p5Qu, differing in case from the field, so the bare assignment
     * targets the field without needing this.
     */
    public void setPm2P5Qu(int pm2p5Qu) {
        pm2P5Qu = pm2p5Qu;
    }

    public int getDsplySt() {
        return dsplySt;
    }

    public void setDsplySt(int dsplySt) {
        this.dsplySt = dsplySt;
    }

    public int getTmrOn() {
        return tmrOn;
    }

    public void setTmrOn(int tmrOn) {
        this.tmrOn = tmrOn;
    }

    public int getTmrOff() {
        return tmrOff;
    }

    public void setTmrOff(int tmrOff) {
        this.tmrOff = tmrOff;
    }

    public int getTmrLpTms() {
        return tmrLpTms;
    }

    public void setTmrLpTms(int tmrLpTms) {
        this.tmrLpTms = tmrLpTms;
    }

    public int getHasTmr() {
        return hasTmr;
    }

    public void setHasTmr(int hasTmr) {
        this.hasTmr = hasTmr;
    }

    public int getTur() {
        return tur;
    }

    public void setTur(int tur) {
        this.tur = tur;
    }

    public int getGasQ() {
        return gasQ;
    }

    public void setGasQ(int gasQ) {
        this.gasQ = gasQ;
    }

    public int getPctCle() {
        return pctCle;
    }

    public void setPctCle(int pctCle) {
        this.pctCle = pctCle;
    }

    public int getPctRe() {
        return pctRe;
    }

    public void setPctRe(int pctRe) {
        this.pctRe = pctRe;
    }

    public int getIduAirQu() {
        return iduAirQu;
    }

    public void setIduAirQu(int iduAirQu) {
        this.iduAirQu = iduAirQu;
    }


    /**
     * Returns the live list, not a copy, so adding to or removing from it changes this entity's
     * contents.
     */
    public List<GreeDoAirBoxInfoEntity> getmAirInfoList() {
        return mAirInfoList;
    }

    /**
     * Stores the given reference as is, so later changes to the caller's list show up here, and
     * passing null makes the getter return null; serializing the entity also serializes each
     * element, so the elements need to be serializable as well.
     */
    public void setmAirInfoList(List<GreeDoAirBoxInfoEntity> mAirInfoList) {
        this.mAirInfoList = mAirInfoList;
    }
}
