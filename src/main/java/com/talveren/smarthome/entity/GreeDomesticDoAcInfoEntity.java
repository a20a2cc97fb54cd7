package com.talveren.smarthome.entity;

import java.io.Serializable;

public class GreeDomesticDoAcInfoEntity implements Serializable {

	private int mute;
	private int wind;
	private int energySaving;
	private int mode;
	private int coolSetTem;
	private int heatSetTem;
	private int arefactionSetTem;
	private String elcDat;
	private int turWind;
	private int setEightTempHeat;
	private int emod;
	private int slpMod;
	private int tem;
	private int aeration;
	private int dry;
	private int sleep;
	private int getEr;
	private int power;
	private int health;
	private int werr;
	private int temUn;
	private int temRec;
	private int add0_5;
	private int masSub;
	private int wsetTmp;
	private int wtmr1;
	private int wtmr2;
	private int wtmr3;
	private int wmod;
	private int wstpSv;
	private int wstpH;
	private int watTmp;
	private int wschOn;
	private int wschOnMin;
	private int wsenNub;
	private int wsenTmpL;
	private int wsenTmpH;
	private int wschOffMin;
	private int wschOff;
	private int wtmr3Min;
	private int wtmr2Min;
	private int wtmr1Min;
	private int diyGra1Tm1TemH;
	private int diyGra1Tm1TemL;
	private int diyGra1Tm2TemH;
	private int diyGra1Tm2TemL;
	private int diyGra1Tm3TemH;
	private int diyGra1Tm3TemL;
	private int diyGra1Tm4TemH;
	private int diyGra1Tm4TemL;
	private int diyGra1Tm5TemH;
	private int diyGra1Tm5TemL;
	private int diyGra1Tm6TemH;
	private int diyGra1Tm6TemL;
	private int diyGra1Tm7TemH;
	private int diyGra1Tm7TemL;
	private int diyGra1Tm8TemH;
	private int diyGra1Tm8TemL;
	private int roomLen;
	private int roomWid;
	private int roomHigh;
	private int acStupPos;
	private int envArea1St;
	private int envArea2St;
	private int envArea3St;
	private int envArea4St;
	private int envArea5St;
	private int envArea6St;
	private int envArea7St;
	private int envArea8St;
	private int envArea9St;
	private int fbidBloPer;
	private int updownWind;
	private int light;
	private int saveGuid;
	private int purify;
	private int wet;
	private int noiseSet;
	private int dnPUDSwing;
	private int heatCoolType;
	private int leftRightWind;
	private int dnPRLRSwing;
	private int masIDUMod;
	private int elcGear;
	private int elc1Kwh;
	private int coolNoise;
	private int heatNoise;
	private int outMID;
	private int elcErg;
	private int pM2P5;
	private int uDFanPort;
	private int airQ;
	private int humSen;
	private int temSen;
	private int elcP;
	private int elcOnKwh;
	private int acType;
	private int elcAllKwhClr;
	private String elcDatHor;
	private String elcDatMth;
	private String elcDatDte;
	private int dnPLLRSwing;
	private int barCode;
	private int devID;
	private int mafIdf;
	private int wsenTmpM;
	private String host;
	private String name;

	public int getMute() {
		return mute;
	}

	public void setMute(int mute) {
		this.mute = mute;
	}

	public int getWind() {
		return wind;
	}

	public void setWind(int wind) {
		this.wind = wind;
	}

	public int getEnergySaving() {
		return energySaving;
	}

	public void setEnergySaving(int energySaving) {
		this.energySaving = energySaving;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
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

	public String getElcDat() {
		return elcDat;
	}

	public void setElcDat(String elcDat) {
		this.elcDat = elcDat;
	}

	public int getTurWind() {
		return turWind;
	}

	public void setTurWind(int turWind) {
		this.turWind = turWind;
	}

	public int getSetEightTempHeat() {
		return setEightTempHeat;
	}

	public void setSetEightTempHeat(int setEightTempHeat) {
		this.setEightTempHeat = setEightTempHeat;
	}

	public int getEmod() {
		return emod;
	}

	public void setEmod(int emod) {
		this.emod = emod;
	}

	public int getSlpMod() {
		return slpMod;
	}

	public void setSlpMod(int slpMod) {
		this.slpMod = slpMod;
	}

	public int getTem() {
		return tem;
	}

	public void setTem(int tem) {
		this.tem = tem;
	}

	public int getAeration() {
		return aeration;
	}

	public void setAeration(int aeration) {
		this.aeration = aeration;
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

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public int getWerr() {
		return werr;
	}

	public void setWerr(int werr) {
		this.werr = werr;
	}

	public int getTemUn() {
		return temUn;
	}

	public void setTemUn(int temUn) {
		this.temUn = temUn;
	}

	public int getTemRec() {
		return temRec;
	}

	public void setTemRec(int temRec) {
		this.temRec = temRec;
	}

	public int getAdd0_5() {
		return add0_5;
	}

	public void setAdd0_5(int add0_5) {
		this.add0_5 = add0_5;
	}

	public int getMasSub() {
		return masSub;
	}

	public void setMasSub(int masSub) {
		this.masSub = masSub;
	}

	public int getWsetTmp() {
		return wsetTmp;
	}

	public void setWsetTmp(int wsetTmp) {
		this.wsetTmp = wsetTmp;
	}

	public int getWtmr1() {
		return wtmr1;
	}

	public void setWtmr1(int wtmr1) {
		this.wtmr1 = wtmr1;
	}

	public int getWtmr2() {
		return wtmr2;
	}

	public void setWtmr2(int wtmr2) {
		this.wtmr2 = wtmr2;
	}

	public int getWtmr3() {
		return wtmr3;
	}

	public void setWtmr3(int wtmr3) {
		this.wtmr3 = wtmr3;
	}

	public int getWmod() {
		return wmod;
	}

	public void setWmod(int wmod) {
		this.wmod = wmod;
	}

	public int getWstpSv() {
		return wstpSv;
	}

	public void setWstpSv(int wstpSv) {
		this.wstpSv = wstpSv;
	}

	public int getWstpH() {
		return wstpH;
	}

	public void setWstpH(int wstpH) {
		this.wstpH = wstpH;
	}

	public int getWatTmp() {
		return watTmp;
	}

	public void setWatTmp(int watTmp) {
		this.watTmp = watTmp;
	}

	public int getWschOn() {
		return wschOn;
	}

	public void setWschOn(int wschOn) {
		this.wschOn = wschOn;
	}

	public int getWschOnMin() {
		return wschOnMin;
	}

	public void setWschOnMin(int wschOnMin) {
		this.wschOnMin = wschOnMin;
	}

	public int getWsenNub() {
		return wsenNub;
	}

	public void setWsenNub(int wsenNub) {
		this.wsenNub = wsenNub;
	}

	public int getWsenTmpL() {
		return wsenTmpL;
	}

	public void setWsenTmpL(int wsenTmpL) {
		this.wsenTmpL = wsenTmpL;
	}

	public int getWsenTmpH() {
		return wsenTmpH;
	}

	public void setWsenTmpH(int wsenTmpH) {
		this.wsenTmpH = wsenTmpH;
	}

	public int getWschOffMin() {
		return wschOffMin;
	}

	public void setWschOffMin(int wschOffMin) {
		this.wschOffMin = wschOffMin;
	}

	public int getWschOff() {
		return wschOff;
	}

	public void setWschOff(int wschOff) {
		this.wschOff = wschOff;
	}

	public int getWtmr3Min() {
		return wtmr3Min;
	}

	public void setWtmr3Min(int wtmr3Min) {
		this.wtmr3Min = wtmr3Min;
	}

	public int getWtmr2Min() {
		return wtmr2Min;
	}

	public void setWtmr2Min(int wtmr2Min) {
		this.wtmr2Min = wtmr2Min;
	}

	public int getWtmr1Min() {
		return wtmr1Min;
	}

	public void setWtmr1Min(int wtmr1Min) {
		this.wtmr1Min = wtmr1Min;
	}

	public int getDiyGra1Tm1TemH() {
		return diyGra1Tm1TemH;
	}

	public void setDiyGra1Tm1TemH(int diyGra1Tm1TemH) {
		this.diyGra1Tm1TemH = diyGra1Tm1TemH;
	}

	public int getDiyGra1Tm1TemL() {
		return diyGra1Tm1TemL;
	}

	public void setDiyGra1Tm1TemL(int diyGra1Tm1TemL) {
		this.diyGra1Tm1TemL = diyGra1Tm1TemL;
	}

	public int getDiyGra1Tm2TemH() {
		return diyGra1Tm2TemH;
	}

	public void setDiyGra1Tm2TemH(int diyGra1Tm2TemH) {
		this.diyGra1Tm2TemH = diyGra1Tm2TemH;
	}

	public int getDiyGra1Tm2TemL() {
		return diyGra1Tm2TemL;
	}

	public void setDiyGra1Tm2TemL(int diyGra1Tm2TemL) {
		this.diyGra1Tm2TemL = diyGra1Tm2TemL;
	}

	public int getDiyGra1Tm3TemH() {
		return diyGra1Tm3TemH;
	}

	public void setDiyGra1Tm3TemH(int diyGra1Tm3TemH) {
		this.diyGra1Tm3TemH = diyGra1Tm3TemH;
	}

	public int getDiyGra1Tm3TemL() {
		return diyGra1Tm3TemL;
	}

	public void setDiyGra1Tm3TemL(int diyGra1Tm3TemL) {
		this.diyGra1Tm3TemL = diyGra1Tm3TemL;
	}

	public int getDiyGra1Tm4TemH() {
		return diyGra1Tm4TemH;
	}

	public void setDiyGra1Tm4TemH(int diyGra1Tm4TemH) {
		this.diyGra1Tm4TemH = diyGra1Tm4TemH;
	}

	public int getDiyGra1Tm4TemL() {
		return diyGra1Tm4TemL;
	}

	public void setDiyGra1Tm4TemL(int diyGra1Tm4TemL) {
		this.diyGra1Tm4TemL = diyGra1Tm4TemL;
	}

	public int getDiyGra1Tm5TemH() {
		return diyGra1Tm5TemH;
	}

	public void setDiyGra1Tm5TemH(int diyGra1Tm5TemH) {
		this.diyGra1Tm5TemH = diyGra1Tm5TemH;
	}

	public int getDiyGra1Tm5TemL() {
		return diyGra1Tm5TemL;
	}

	public void setDiyGra1Tm5TemL(int diyGra1Tm5TemL) {
		this.diyGra1Tm5TemL = diyGra1Tm5TemL;
	}

	public int getDiyGra1Tm6TemH() {
		return diyGra1Tm6TemH;
	}

	public void setDiyGra1Tm6TemH(int diyGra1Tm6TemH) {
		this.diyGra1Tm6TemH = diyGra1Tm6TemH;
	}

	public int getDiyGra1Tm6TemL() {
		return diyGra1Tm6TemL;
	}

	public void setDiyGra1Tm6TemL(int diyGra1Tm6TemL) {
		this.diyGra1Tm6TemL = diyGra1Tm6TemL;
	}

	public int getDiyGra1Tm7TemH() {
		return diyGra1Tm7TemH;
	}

	public void setDiyGra1Tm7TemH(int diyGra1Tm7TemH) {
		this.diyGra1Tm7TemH = diyGra1Tm7TemH;
	}

	public int getDiyGra1Tm7TemL() {
		return diyGra1Tm7TemL;
	}

	public void setDiyGra1Tm7TemL(int diyGra1Tm7TemL) {
		this.diyGra1Tm7TemL = diyGra1Tm7TemL;
	}

	public int getDiyGra1Tm8TemH() {
		return diyGra1Tm8TemH;
	}

	public void setDiyGra1Tm8TemH(int diyGra1Tm8TemH) {
		this.diyGra1Tm8TemH = diyGra1Tm8TemH;
	}

	public int getDiyGra1Tm8TemL() {
		return diyGra1Tm8TemL;
	}

	public void setDiyGra1Tm8TemL(int diyGra1Tm8TemL) {
		this.diyGra1Tm8TemL = diyGra1Tm8TemL;
	}

	public int getRoomLen() {
		return roomLen;
	}

	public void setRoomLen(int roomLen) {
		this.roomLen = roomLen;
	}

	public int getRoomWid() {
		return roomWid;
	}

	public void setRoomWid(int roomWid) {
		this.roomWid = roomWid;
	}

	public int getRoomHigh() {
		return roomHigh;
	}

	public void setRoomHigh(int roomHigh) {
		this.roomHigh = roomHigh;
	}

	public int getAcStupPos() {
		return acStupPos;
	}

	public void setAcStupPos(int acStupPos) {
		this.acStupPos = acStupPos;
	}

	public int getEnvArea1St() {
		return envArea1St;
	}

	public void setEnvArea1St(int envArea1St) {
		this.envArea1St = envArea1St;
	}

	public int getEnvArea2St() {
		return envArea2St;
	}

	public void setEnvArea2St(int envArea2St) {
		this.envArea2St = envArea2St;
	}

	public int getEnvArea3St() {
		return envArea3St;
	}

	public void setEnvArea3St(int envArea3St) {
		this.envArea3St = envArea3St;
	}

	public int getEnvArea4St() {
		return envArea4St;
	}

	public void setEnvArea4St(int envArea4St) {
		this.envArea4St = envArea4St;
	}

	public int getEnvArea5St() {
		return envArea5St;
	}

	public void setEnvArea5St(int envArea5St) {
		this.envArea5St = envArea5St;
	}

	public int getEnvArea6St() {
		return envArea6St;
	}

	public void setEnvArea6St(int envArea6St) {
		this.envArea6St = envArea6St;
	}

	public int getEnvArea7St() {
		return envArea7St;
	}

	public void setEnvArea7St(int envArea7St) {
		this.envArea7St = envArea7St;
	}

	public int getEnvArea8St() {
		return envArea8St;
	}

	public void setEnvArea8St(int envArea8St) {
		this.envArea8St = envArea8St;
	}

	public int getEnvArea9St() {
		return envArea9St;
	}

	public void setEnvArea9St(int envArea9St) {
		this.envArea9St = envArea9St;
	}

	public int getFbidBloPer() {
		return fbidBloPer;
	}

	public void setFbidBloPer(int fbidBloPer) {
		this.fbidBloPer = fbidBloPer;
	}

	public int getUpdownWind() {
		return updownWind;
	}

	public void setUpdownWind(int updownWind) {
		this.updownWind = updownWind;
	}

	public int getLight() {
		return light;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public int getSaveGuid() {
		return saveGuid;
	}

	public void setSaveGuid(int saveGuid) {
		this.saveGuid = saveGuid;
	}

	public int getPurify() {
		return purify;
	}

	public void setPurify(int purify) {
		this.purify = purify;
	}

	public int getWet() {
		return wet;
	}

	public void setWet(int wet) {
		this.wet = wet;
	}

	public int getNoiseSet() {
		return noiseSet;
	}

	public void setNoiseSet(int noiseSet) {
		this.noiseSet = noiseSet;
	}

	public int getDnPUDSwing() {
		return dnPUDSwing;
	}

	public void setDnPUDSwing(int dnPUDSwing) {
		this.dnPUDSwing = dnPUDSwing;
	}

	public int getHeatCoolType() {
		return heatCoolType;
	}

	public void setHeatCoolType(int heatCoolType) {
		this.heatCoolType = heatCoolType;
	}

	public int getLeftRightWind() {
		return leftRightWind;
	}

	public void setLeftRightWind(int leftRightWind) {
		this.leftRightWind = leftRightWind;
	}

	public int getDnPRLRSwing() {
		return dnPRLRSwing;
	}

	public void setDnPRLRSwing(int dnPRLRSwing) {
		this.dnPRLRSwing = dnPRLRSwing;
	}

	public int getMasIDUMod() {
		return masIDUMod;
	}

	public void setMasIDUMod(int masIDUMod) {
		this.masIDUMod = masIDUMod;
	}

	public int getElcGear() {
		return elcGear;
	}

	public void setElcGear(int elcGear) {
		this.elcGear = elcGear;
	}

	public int getElc1Kwh() {
		return elc1Kwh;
	}

	public void setElc1Kwh(int elc1Kwh) {
		this.elc1Kwh = elc1Kwh;
	}

	public int getCoolNoise() {
		return coolNoise;
	}

	public void setCoolNoise(int coolNoise) {
		this.coolNoise = coolNoise;
	}

	public int getHeatNoise() {
		return heatNoise;
	}

	public void setHeatNoise(int heatNoise) {
		this.heatNoise = heatNoise;
	}

	public int getOutMID() {
		return outMID;
	}

	public void setOutMID(int outMID) {
		this.outMID = outMID;
	}

	public int getElcErg() {
		return elcErg;
	}

	public void setElcErg(int elcErg) {
		this.elcErg = elcErg;
	}

	public int getPM2P5() {
		return pM2P5;
	}

	public void setPM2P5(int pM2P5) {
		this.pM2P5 = pM2P5;
	}

	public int getUDFanPort() {
		return uDFanPort;
	}

	public void setUDFanPort(int uDFanPort) {
		this.uDFanPort = uDFanPort;
	}

	public int getAirQ() {
		return airQ;
	}

	public void setAirQ(int airQ) {
		this.airQ = airQ;
	}

	public int getHumSen() {
		return humSen;
	}

	public void setHumSen(int humSen) {
		this.humSen = humSen;
	}

	public int getTemSen() {
		return temSen;
	}

	public void setTemSen(int temSen) {
		this.temSen = temSen;
	}

	public int getElcP() {
		return elcP;
	}

	public void setElcP(int elcP) {
		this.elcP = elcP;
	}

	public int getElcOnKwh() {
		return elcOnKwh;
	}

	public void setElcOnKwh(int elcOnKwh) {
		this.elcOnKwh = elcOnKwh;
	}

	public int getAcType() {
		return acType;
	}

	public void setAcType(int acType) {
		this.acType = acType;
	}

	public int getElcAllKwhClr() {
		return elcAllKwhClr;
	}

	public void setElcAllKwhClr(int elcAllKwhClr) {
		this.elcAllKwhClr = elcAllKwhClr;
	}

	public String getElcDatHor() {
		return elcDatHor;
	}

	public void setElcDatHor(String elcDatHor) {
		this.elcDatHor = elcDatHor;
	}

	public String getElcDatMth() {
		return elcDatMth;
	}

	public void setElcDatMth(String elcDatMth) {
		this.elcDatMth = elcDatMth;
	}

	public String getElcDatDte() {
		return elcDatDte;
	}

	public void setElcDatDte(String elcDatDte) {
		this.elcDatDte = elcDatDte;
	}

	public int getDnPLLRSwing() {
		return dnPLLRSwing;
	}

	public void setDnPLLRSwing(int dnPLLRSwing) {
		this.dnPLLRSwing = dnPLLRSwing;
	}

	public int getBarCode() {
		return barCode;
	}

	public void setBarCode(int barCode) {
		this.barCode = barCode;
	}

	public int getDevID() {
		return devID;
	}

	public void setDevID(int devID) {
		this.devID = devID;
	}

	public int getMafIdf() {
		return mafIdf;
	}

	public void setMafIdf(int mafIdf) {
		this.mafIdf = mafIdf;
	}

	public int getWsenTmpM() {
		return wsenTmpM;
	}

	public void setWsenTmpM(int wsenTmpM) {
		this.wsenTmpM = wsenTmpM;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
