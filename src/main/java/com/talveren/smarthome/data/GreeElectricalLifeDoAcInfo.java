/*
 * Serializable state holder for one appliance, with an int per reported status or switch plus the
 * host string; GreeElectricalLifeFieldInfo.parseDataToElectricalLifeInfo writes into it by
 * matching wire keys whose text equals these field names. Accessors store and return values as
 * given, with no range checks, and a field keeps 0 until some key sets it.
 */
package com.talveren.smarthome.data;

import java.io.Serializable;

public class GreeElectricalLifeDoAcInfo implements Serializable {

    /**
     * Changing this value stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = 2311776065045659422L;
    private int MakeWat; // 启停
    /**
     * Set from the "Swat" key; like the other int fields it holds the raw code the parser
     * produced.
     */
    private int Swat;
    private int Srst;// 杀菌状态图
    private int Swash;// 清洗状态图
    private int Sfog;// 喷雾状态图
    private int SrstPP;// P 紫外线杀菌开关
    private int SrstPF;// P 臭氧杀菌开关
    private int SrstCF;// 清洗开关
    private int SrstRF;// 净化滤网更换提醒开关
    private int SrstAF;// 杀菌滤网更换提醒开关
    private int Pow;   //开关机
    private int DwatFul;  //水满
    private int Dfltr;    //滤网堵塞
    private int Dpump;    //抽水泵
    private int WdSpd;    //风速
    private int Dmod;     //除湿模式
    private int Dwet;     //湿度

    private int WatErr;// 错误代码
    private int Smod;// 加湿模式
    private int Lig;// 加湿照明
    private int RemWarnLig; // 补水提醒灯
    /**
     * Filled from the lowercase "estate" key, unlike most fields here whose key starts with a
     * capital.
     */
    private int estate;
    /**
     * Receives String.valueOf of the raw value, so a null value is stored as the four-letter text
     * "null" rather than as null.
     */
    private String host;
	
	
	/**
	 * These accessors sit above the AllErr declaration; Java allows this because fields are
	 * visible throughout the class body.
	 */
	public int getAllErr() {
		return AllErr;
	}

	public void setAllErr(int allErr) {
		this.AllErr = allErr;
	}

	/**
	 * Combined error code filled from the "AllErr" key, kept apart from WatErr.
	 */
	private int AllErr;
	
	
    public int getSrst() {
        return Srst;
    }

    public void setSrst(int srst) {
        this.Srst = srst;
    }

    public int getSwat() {
        return Swat;
    }

    public void setSwat(int swat) {
        this.Swat = swat;
    }

    public int getSwash() {
        return Swash;
    }

    public void setSwash(int swash) {
        this.Swash = swash;
    }

    public int getSrstPP() {
        return SrstPP;
    }

    public void setSrstPP(int srstPP) {
        this.SrstPP = srstPP;
    }

    public int getSrstPF() {
        return SrstPF;
    }

    public void setSrstPF(int srstPF) {
        this.SrstPF = srstPF;
    }

    public int getSrstCF() {
        return SrstCF;
    }

    public void setSrstCF(int srstCF) {
        this.SrstCF = srstCF;
    }

    public int getSrstRF() {
        return SrstRF;
    }

    public void setSrstRF(int srstRF) {
        this.SrstRF = srstRF;
    }

    public int getSrstAF() {
        return SrstAF;
    }

    public void setSrstAF(int srstAF) {
        this.SrstAF = srstAF;
    }

    public int getMakeWat() {
        return MakeWat;
    }

    public void setMakeWat(int makeWat) {
        this.MakeWat = makeWat;
    }

    public int getWatErr() {
        return WatErr;
    }

    public void setWatErr(int watErr) {
        this.WatErr = watErr;
    }

    public int getSmod() {
        return Smod;
    }

    public void setSmod(int smod) {
        this.Smod = smod;
    }

    public int getSfog() {
        return Sfog;
    }

    public void setSfog(int sfog) {
        this.Sfog = sfog;
    }

    public int getLig() {
        return Lig;
    }

    public void setLig(int lig) {
        this.Lig = lig;
    }

    public int getRemWarnLig() {
        return RemWarnLig;
    }

    public void setRemWarnLig(int remWarnLig) {
        this.RemWarnLig = remWarnLig;
    }

    public int getEstate() {
        return estate;
    }

    public void setEstate(int estate) {
        this.estate = estate;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

   

	public int getDwatFul() {
		return DwatFul;
	}

	public void setDwatFul(int dwatFul) {
		// Setters in this lower group assign without this. because the parameter name differs in
		// case from the field, so both forms reach the same field.
		DwatFul = dwatFul;
	}

	public int getDfltr() {
		return Dfltr;
	}

	/**
	 * Here the parameter has the same name as the field, so the this. prefix is required; without
	 * it the assignment would write the parameter to itself.
	 */
	public void setDfltr(int Dfltr) {
		this.Dfltr = Dfltr;
	}

	public int getDpump() {
		return Dpump;
	}

	public void setDpump(int dpump) {
		Dpump = dpump;
	}

	public int getWdSpd() {
		return WdSpd;
	}

	public void setWdSpd(int wdSpd) {
		WdSpd = wdSpd;
	}

	public int getPow() {
		return Pow;
	}

	public void setPow(int pow) {
		Pow = pow;
	}

	public int getDmod() {
		return Dmod;
	}

	public void setDmod(int dmod) {
		Dmod = dmod;
	}

	public int getDwet() {
		return Dwet;
	}

	public void setDwet(int dwet) {
		Dwet = dwet;
	}
    
    

}
