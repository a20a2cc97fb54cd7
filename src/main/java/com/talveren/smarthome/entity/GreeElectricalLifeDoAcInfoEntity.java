/*
 * Holds one flat, mutable snapshot of device fields: a host string, a few other strings and many
 * int codes, each read and written by a getter and setter that do nothing but return or assign it.
 * No method validates, converts or derives a value, so a getter returns exactly the last value
 * set, or the default 0 or null if none was set. Several fields are public as well as having
 * accessors, and writing them directly gives the same result as calling the setters. Nothing is
 * synchronized and no call order is required; the fixed version id lets instances go through Java
 * serialization.
 */
package com.talveren.smarthome.entity;

import java.io.Serializable;

/**
 * 执行任意命令entity
 */
public class GreeElectricalLifeDoAcInfoEntity implements Serializable
{
    
    /**
     * Fixing the id stops Java serialization from computing one from the class shape, so adding or
     * removing fields does not by itself make earlier serialized instances unreadable; both
     * getSerialversionuid and getSerialVersionUID return this same constant.
     */
    private static final long serialVersionUID = 2311776065045659422L;
    
    /**
     * Stays null until setHost is called, and setHost stores null or empty text exactly as given,
     * so callers must check the value themselves before using it.
     */
    private String host;
    
    /**
     * Starts at 0 like every int field here, and the constants class in this package also uses 0
     * for CLOSE, OFF, UNLOCK and UN_ENABLE, so a field that was never set reads the same as one
     * set to one of those codes.
     */
    private int estate;

    /**
     * Public, unlike its neighbours, so callers may assign it without going through setEr; since
     * the setter only assigns, both paths leave the same value.
     */
    public int Er;

    private int AllErr;

    private int Srst;

    private int Swat;

    private int Swash;

    private int SrstPP;

    private int SrstPF;

    private int SrstCF;

    private int SrstRF;

    /**
     * Kept as a String while most other settings are ints, so setEgSave stores text as given and
     * nothing here parses it into a number.
     */
    public String EgSave;

    public int mode;

    /**
     * wspd and WdSpd, and likewise light and Lig, are separate fields with separate accessors, so
     * setting one of a pair leaves the other as it was.
     */
    public int wspd;

    public int light;

    public int fltrst;

    public int wipm25;

    public int wopm25;

    private int SrstAF;
    private int MakeWat;

    private int WatErr;

    private int Smod;

    private int Lig;

    private int Pow;

    private int Sfog;

    private int Dpump;

    private int Dfltr;

    private int DwatFul;

    private int WdSpd;

    /**
     * Stored as a raw int with no range check; the CSJDmod codes in the constants class run 0 to 7
     * and the CSJDwet codes 0 to 15, but setDmod and setDwet accept any int, including negatives
     * or 16.
     */
    private int Dmod;

    private int Dwet;

    public int Fresh;

    public int LosLesFrz;

    public int Holiday;

    private int ElcErg;

    private int ElcGear;

    private int Elc1Kwh;

    private int ElcDteKwh;

    private int ElcHorKwh;

    private int ElcMthKwh;

    private int ElcOnKwh;

    private int ElcP;

    private int ElcAllKwhClr;

    /**
     * The three Elc date fields are Strings while the matching Kwh readings are ints; their text
     * format is not checked here, and each stays null until its own setter runs.
     */
    private String ElcDatMth;

    private String ElcDatDte;

    private String ElcDatHor;

    public int ChildLock;

    public int Status_Number;

    public int CldRmSG;

    public int FrzRmSG;

    public int ChgRmSG;

    public int IceRmSG;

    public int QukRmSG;

    public int FruRmSG;

    public int Intel;

    public int SoftFrz;

    public int IceMake;

    public int Deodz;

    public int ChgOff;

    public int CldOff;

    public int FastCld;

    public int FastFrz;

    public int EcoMod;

    public int EcoStat;

    public int FstCldRunStat;

    public int FstFrzRunStat;

    public int DegRunStat;
    

    public int StTmr;

    public int TmrOn;

    public int TmrOff;

    public int errstate;

    /**
     * Shares its name with the nested PM2P5 code class in the constants class, whose codes are 0
     * and 1, but setPM2P5 stores any int, so a value such as 2 is kept unchanged.
     */
    public int PM2P5;

    private int RemWarnLig;

    public String getEgSave()
    {
        return EgSave;
    }

    public void setEgSave(String egSave)
    {
        EgSave=egSave;
    }

    public int getIntel()
    {
        return Intel;
    }

    public void setIntel(int intel)
    {
        Intel=intel;
    }

    public int getAllErr()
    {
        return AllErr;
    }

    public void setAllErr(int allErr)
    {
        AllErr=allErr;
    }

    public int getSrst()
    {
        return Srst;
    }

    public void setSrst(int srst)
    {
        Srst=srst;
    }

    public int getSwat()
    {
        return Swat;
    }

    public void setSwat(int swat)
    {
        Swat=swat;
    }

    public int getSwash()
    {
        return Swash;
    }

    public void setSwash(int swash)
    {
        Swash=swash;
    }

    public int getSrstPP()
    {
        return SrstPP;
    }

    public void setSrstPP(int srstPP)
    {
        SrstPP=srstPP;
    }

    public int getSrstPF()
    {
        return SrstPF;
    }

    public void setSrstPF(int srstPF)
    {
        SrstPF=srstPF;
    }

    public int getSrstCF()
    {
        return SrstCF;
    }

    public void setSrstCF(int srstCF)
    {
        SrstCF=srstCF;
    }

    public int getSrstRF()
    {
        return SrstRF;
    }

    public void setSrstRF(int srstRF)
    {
        SrstRF=srstRF;
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode=mode;
    }

    public int getWspd()
    {
        return wspd;
    }

    public void setWspd(int wspd)
    {
        this.wspd=wspd;
    }

    public int getLight()
    {
        return light;
    }

    public void setLight(int light)
    {
        this.light=light;
    }

    public int getFltrst()
    {
        return fltrst;
    }

    public void setFltrst(int fltrst)
    {
        this.fltrst=fltrst;
    }

    public int getWipm25()
    {
        return wipm25;
    }

    public void setWipm25(int wipm25)
    {
        this.wipm25=wipm25;
    }

    public int getWopm25()
    {
        return wopm25;
    }

    public void setWopm25(int wopm25)
    {
        this.wopm25=wopm25;
    }

    public int getSrstAF()
    {
        return SrstAF;
    }

    public void setSrstAF(int srstAF)
    {
        SrstAF=srstAF;
    }

    public int getMakeWat()
    {
        return MakeWat;
    }

    public void setMakeWat(int makeWat)
    {
        MakeWat=makeWat;
    }

    public int getWatErr()
    {
        return WatErr;
    }

    public void setWatErr(int watErr)
    {
        WatErr=watErr;
    }

    public int getSmod()
    {
        return Smod;
    }

    public void setSmod(int smod)
    {
        Smod=smod;
    }

    public int getSfog()
    {
        return Sfog;
    }

    public void setSfog(int sfog)
    {
        Sfog=sfog;
    }

    public int getLig()
    {
        return Lig;
    }

    public void setLig(int lig)
    {
        Lig=lig;
    }

    public int getRemWarnLig()
    {
        return RemWarnLig;
    }

    public void setRemWarnLig(int remWarnLig)
    {
        RemWarnLig=remWarnLig;
    }

    /**
     * estate and errstate are separate fields. Copying one entity's state to another must handle
     * the two separately.
     */
    public int getEstate()
    {
    	return estate;
    }
    
    public void setEstate(int estate)
    {
    	this.estate=estate;
    }
    
    public String getHost()
    {
    	return host;
    }
    
    public void setHost(String host)
    {
    	this.host=host;
    }
    
    public int getDwatFul()
    {
        return DwatFul;
    }

    public void setDwatFul(int dwatFul)
    {
        DwatFul=dwatFul;
    }

    public int getDfltr()
    {
        return Dfltr;
    }

    public void setDfltr(int dfltr)
    {
        Dfltr=dfltr;
    }

    public int getDpump()
    {
        return Dpump;
    }

    public void setDpump(int dpump)
    {
        Dpump=dpump;
    }

    public int getWdSpd()
    {
        return WdSpd;
    }

    public void setWdSpd(int wdSpd)
    {
        WdSpd=wdSpd;
    }

    public int getPow()
    {
        return Pow;
    }

    /**
     * Any int is stored; the Pow codes in the constants class use 0 for off and 1 for on, and
     * nothing here maps or rejects other values.
     */
    public void setPow(int pow)
    {
        Pow=pow;
    }

    public int getPM2P5()
    {
        return PM2P5;
    }

    public void setPM2P5(int pM2P5)
    {
        PM2P5=pM2P5;
    }

    public int getStTmr()
    {
        return StTmr;
    }

    public void setStTmr(int stTmr)
    {
        StTmr=stTmr;
    }

    /**
     * Named TmrOn rather than getTmrOn, so it does not follow the get/set naming that JavaBeans
     * introspection looks for; to such tools this value is visible only through setTmrOn.
     */
    public int TmrOn()
    {
        return TmrOn;
    }

    public void setTmrOn(int tmrOn)
    {
        TmrOn=tmrOn;
    }

    /**
     * Same naming as TmrOn, so bean-based tools see TmrOff only through setTmrOff, while direct
     * callers read it here or from the public field.
     */
    public int TmrOff()
    {
        return TmrOff;
    }

    public void setTmrOff(int tmrOff)
    {
        TmrOff=tmrOff;
    }

    public int getErrstate()
    {
        return errstate;
    }

    /**
     * The parameter is named estate, but the value goes to errstate. The field estate is left
     * unchanged.
     */
    public void setErrstate(int estate)
    {
        errstate=estate;
    }

    public int getDmod()
    {
        return Dmod;
    }

    public void setDmod(int dmod)
    {
        Dmod=dmod;
    }

    public int getDwet()
    {
        return Dwet;
    }

    public void setDwet(int dwet)
    {
        Dwet=dwet;
    }

    public int getHoliday()
    {
        return Holiday;
    }

    public void setHoliday(int holiday)
    {
        Holiday=holiday;
    }

    public int getFastFrz()
    {
        return FastFrz;
    }

    public void setFastFrz(int fastFrz)
    {
        FastFrz=fastFrz;
    }

    public int getFastCld()
    {
        return FastCld;
    }

    public void setFastCld(int fastCld)
    {
        FastCld=fastCld;
    }

    public int getCldOff()
    {
        return CldOff;
    }

    public void setCldOff(int cldOff)
    {
        CldOff=cldOff;
    }

    public int getChgOff()
    {
        return ChgOff;
    }

    public void setChgOff(int chgOff)
    {
        ChgOff=chgOff;
    }

    public int getDeodz()
    {
        return Deodz;
    }

    public void setDeodz(int deodz)
    {
        Deodz=deodz;
    }

    public int getIceMake()
    {
        return IceMake;
    }

    public void setIceMake(int iceMake)
    {
        IceMake=iceMake;
    }

    public int getSoftFrz()
    {
        return SoftFrz;
    }

    public void setSoftFrz(int softFrz)
    {
        SoftFrz=softFrz;
    }

    public int getFresh()
    {
        return Fresh;
    }

    public void setFresh(int fresh)
    {
        Fresh=fresh;
    }

    public int getLosLesFrz()
    {
        return LosLesFrz;
    }

    public void setLosLesFrz(int losLesFrz)
    {
        LosLesFrz=losLesFrz;
    }

    public int getEcoMod()
    {
        return EcoMod;
    }

    public void setEcoMod(int ecoMod)
    {
        EcoMod=ecoMod;
    }

    public int getChildLock()
    {
        return ChildLock;
    }

    public void setChildLock(int childLock)
    {
        ChildLock=childLock;
    }

    public int getCldRmSG()
    {
        return CldRmSG;
    }

    public void setCldRmSG(int cldRmSG)
    {
        CldRmSG=cldRmSG;
    }

    public int getFrzRmSG()
    {
        return FrzRmSG;
    }

    public void setFrzRmSG(int frzRmSG)
    {
        FrzRmSG=frzRmSG;
    }

    public int getChgRmSG()
    {
        return ChgRmSG;
    }

    public void setChgRmSG(int chgRmSG)
    {
        ChgRmSG=chgRmSG;
    }

    public int getIceRmSG()
    {
        return IceRmSG;
    }

    public void setIceRmSG(int iceRmSG)
    {
        IceRmSG=iceRmSG;
    }

    public int getQukRmSG()
    {
        return QukRmSG;
    }

    public void setQukRmSG(int qukRmSG)
    {
        QukRmSG=qukRmSG;
    }

    public int getFruRmSG()
    {
        return FruRmSG;
    }

    public void setFruRmSG(int fruRmSG)
    {
        FruRmSG=fruRmSG;
    }

    public int getStatus_Number()
    {
        return Status_Number;
    }

    public void setStatus_Number(int status_Number)
    {
        Status_Number=status_Number;
    }

    public int getFstCldRunStat()
    {
        return FstCldRunStat;
    }

    public void setFstCldRunStat(int fstCldRunStat)
    {
        FstCldRunStat=fstCldRunStat;
    }

    public int getFstFrzRunStat()
    {
        return FstFrzRunStat;
    }

    public void setFstFrzRunStat(int fstFrzRunStat)
    {
        FstFrzRunStat=fstFrzRunStat;
    }

    public int getDegRunStat()
    {
        return DegRunStat;
    }

    public void setDegRunStat(int degRunStat)
    {
        DegRunStat=degRunStat;
    }

    public int getEcoStat()
    {
        return EcoStat;
    }

    public void setEcoStat(int ecoStat)
    {
        EcoStat=ecoStat;
    }

    /**
     * Returns the same static constant as getSerialVersionUID; the value never changes per
     * instance, so either name gives the same number.
     */
    public long getSerialversionuid()
    {
        return serialVersionUID;
    }

    public int getEr()
    {
        return Er;
    }

    public void setEr(int er)
    {
        Er=er;
    }

    public int getElcErg()
    {
        return ElcErg;
    }

    public void setElcErg(int elcErg)
    {
        ElcErg=elcErg;
    }

    public int getElcGear()
    {
        return ElcGear;
    }

    public void setElcGear(int elcGear)
    {
        ElcGear=elcGear;
    }

    public int getElc1Kwh()
    {
        return Elc1Kwh;
    }

    public void setElc1Kwh(int elc1Kwh)
    {
        Elc1Kwh=elc1Kwh;
    }

    public String getElcDatHor()
    {
        return ElcDatHor;
    }

    public void setElcDatHor(String elcDatHor)
    {
        ElcDatHor=elcDatHor;
    }

    public String getElcDatDte()
    {
        return ElcDatDte;
    }

    public void setElcDatDte(String elcDatDte)
    {
        ElcDatDte=elcDatDte;
    }

    public String getElcDatMth()
    {
        return ElcDatMth;
    }

    public void setElcDatMth(String elcDatMth)
    {
        ElcDatMth=elcDatMth;
    }

    public int getElcHorKwh()
    {
        return ElcHorKwh;
    }

    public void setElcHorKwh(int elcHorKwh)
    {
        ElcHorKwh=elcHorKwh;
    }

    public int getElcDteKwh()
    {
        return ElcDteKwh;
    }

    public void setElcDteKwh(int elcDteKwh)
    {
        ElcDteKwh=elcDteKwh;
    }

    public int getElcMthKwh()
    {
        return ElcMthKwh;
    }

    public void setElcMthKwh(int elcMthKwh)
    {
        ElcMthKwh=elcMthKwh;
    }

    public int getElcP()
    {
        return ElcP;
    }

    public void setElcP(int elcP)
    {
        ElcP=elcP;
    }

    public int getElcOnKwh()
    {
        return ElcOnKwh;
    }

    public void setElcOnKwh(int elcOnKwh)
    {
        ElcOnKwh=elcOnKwh;
    }

    public int getElcAllKwhClr()
    {
        return ElcAllKwhClr;
    }

    /**
     * Stores whatever int it is given; nothing here resets the other Elc readings when this value
     * changes, so any clearing must be done by the caller.
     */
    public void setElcAllKwhClr(int elcAllKwhClr)
    {
        ElcAllKwhClr=elcAllKwhClr;
    }

    /**
     * Second accessor for the fixed serialization id, identical in result to getSerialversionuid
     * above.
     */
    public long getSerialVersionUID()
    {
        return serialVersionUID;
    }

}
