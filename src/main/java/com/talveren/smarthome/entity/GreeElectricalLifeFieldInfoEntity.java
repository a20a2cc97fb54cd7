/*
 * Turns a device status report, given as a list of property names and a parallel list of values,
 * into setter calls on one GreeElectricalLifeDoAcInfoEntity. The static String fields hold the
 * property names as the device spells them, and parseDataToElectricalLifeInfo compares each
 * incoming name against them with case-sensitive equals. Each name goes through two independent
 * if/else chains in turn, so one name can be applied twice. Numeric values are converted through
 * their String form, either strictly as whole integers or through a double that is then truncated.
 */
package com.talveren.smarthome.entity;

import java.util.List;

/**
 * No instances are needed: every member is static, and the parse method fills the entity it is
 * given instead of building a new one.
 */
public class GreeElectricalLifeFieldInfoEntity {
	/**
	 * These fields are public, static and not final, so reassigning one changes which incoming
	 * name parseDataToElectricalLifeInfo recognises for every caller in the process.
	 */
	public static String deviceName = "name";
	public static String deviceLock = "lock";
	public static String deviceVersion = "hid";
	public static String deviceTime = "time";
	// 除湿机参数
	public static String Pow = "Pow";
	public static String host = "host";						
	public static String Dwet = "Dwet";
	public static String Dmod = "Dmod";
	public static String WdSpd = "WdSpd";
	public static String Dpump = "Dpump";
	public static String Dfltr = "Dfltr";
	public static String DwatFul = "DwatFul";
	public static String AllErr = "AllErr";
	public static String Smod = "Smod";
	public static String Sfog = "Sfog";
	public static String Lig = "Lig";
	public static String RemWarnLig = "RemWarnLig";
	
	/**
	 * The name "estate" is matched in both chains of parseDataToElectricalLifeInfo, so setEstate
	 * is called twice for each occurrence, each time with the same Integer.parseInt result.
	 */
	public static String estate = "estate";
	public static String Srst = "Srst";
	public static String Swat = "Swat";
	public static String Swash = "Swash";
	public static String SrstPP = "SrstPP";
	public static String SrstPF = "SrstPF";
	public static String SrstCF = "SrstCF";
	public static String SrstRF = "SrstRF";
	public static String SrstAF = "SrstAF";
	public static String MakeWat = "MakeWat";
	public static String WatErr = "WatErr";
	public static String Intel = "Intel";
	public static String Holiday = "Holiday";
	public static String FastFrz = "FastFrz";
	public static String FastCld = "FastCld";
	public static String CldOff = "CldOff";
	public static String ChgOff = "ChgOff";
	public static String Deodz = "Deodz";
	public static String IceMake = "IceMake";
	public static String SoftFrz = "SoftFrz";
	public static String Fresh = "Fresh";
	public static String LosLesFrz = "LosLesFrz";
	public static String EcoMod = "EcoMod";
	public static String ChildLock = "ChildLock";
	public static String CldRmSG = "CldRmSG";
	public static String FrzRmSG = "FrzRmSG";
	public static String ChgRmSG = "ChgRmSG";
	public static String IceRmSG = "IceRmSG";
	public static String QukRmSG = "QukRmSG";
	public static String FruRmSG = "FruRmSG";
	public static String FstCldRunStat = "FstCldRunStat";
	public static String FstFrzRunStat = "FstFrzRunStat";
	public static String DegRunStat = "DegRunStat";
	public static String EcoStat = "EcoStat";
	public static String Er = "Er";
	
	/**
	 * Holds the same text as Pow, so an incoming "Pow" matches in both chains and setPow receives
	 * the same truncated double value twice.
	 */
	public static String pow = "Pow"; // 空气净化器
	public static String PM2P5 = "PM2P5";
	public static String mode = "mode";
	public static String wspd = "wspd";
	public static String light = "light";
	public static String fltrst = "fltrst";
	public static String wipm25 = "wipm25";
	public static String wopm25 = "wopm25";
	public static String errstate = "errstate";
	public static String StTmr = "StTmr";
	public static String TmrOff = "TmrOff";
	public static String TmrOn = "TmrOn";	// 定时到时间

	
	
	/** 智能用电 */
	public static String ElcErg = "ElcErg";			// 当前用电量
	public static String ElcGear = "ElcGear";		// 用电档位
	public static String Elc1Kwh = "Elc1Kwh";
	public static String ElcDatHor = "ElcDatHor";	// 小时时间
	public static String ElcDatDte = "ElcDatDte";	// 日期时间
	public static String ElcDatMth = "ElcDatMth";	// 月份时间
	public static String ElcHorKwh = "ElcHorKwh";	// 小时用电量
	public static String ElcDteKwh = "ElcDteKwh";	// 日期用电量
	public static String ElcMthKwh = "ElcMthKwh";	// 月份用电量
	public static String ElcP = "ElcP";				// 功率因子
	public static String ElcOnKwh = "ElcOnKwh";
	public static String ElcAllKwhClr = "ElcAllKwhClr"; // 清除所有时间耗电量
	
	
	/**
	 * 将data字段中属性名称及其值解析出来
	 * @param <T>
	 * @param dataList 字段的属性名称列表
	 * @param valueList 字段的属性值列表
	 * @param greeElectricalLifeInfo 要填充的实体
	 * @return 填充后的同一实体
	 */
	public static <T> GreeElectricalLifeDoAcInfoEntity parseDataToElectricalLifeInfo(List<String> dataList, 
			List<T> valueList, GreeElectricalLifeDoAcInfoEntity greeElectricalLifeInfo) {
		
		// A null argument or a size mismatch between names and values skips all parsing and
		// returns the entity untouched, which is null when null was passed; for example, 3 names
		// with 2 values set nothing at all.
		if (dataList != null && valueList != null && greeElectricalLifeInfo != null
				&& valueList.size() == dataList.size()) {
			// Names and values are paired by index; when a name repeats, the setter call for the
			// later position overwrites the earlier one, and names that match no constant are
			// passed over silently.
			for (int i = 0; i < dataList.size(); i++) {
				// A null element in dataList throws NullPointerException at the equals calls
				// below; any exception in the loop leaves the setters already run for earlier
				// indexes in effect.
				String data = dataList.get(i);
				// Pow is parsed leniently: "1.0" and "1" both become 1, because the value goes
				// through Double.parseDouble and the cast to int truncates toward zero.
				if (data.equals(Pow)) {
					// 开关机状态,1开机
					greeElectricalLifeInfo.setPow((int) Double.parseDouble(String.valueOf(valueList.get(i))));
				} else if (data.equals(Dwet)) {
					// 湿度设定值
					greeElectricalLifeInfo.setDwet(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(Dmod)) {
					// 湿度设定状态
					greeElectricalLifeInfo.setDmod(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(WdSpd)) {
					// 风速档位
					greeElectricalLifeInfo.setWdSpd(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(Dpump)) {
					// 1:排水管道安装 0:排水管道未接 
					greeElectricalLifeInfo.setDpump(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(Dfltr)) {
					// 1:过滤网需要清洗 0:不需要
					greeElectricalLifeInfo.setDfltr(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(DwatFul)) {
					// 1:水桶已满, 0:水桶未满
					greeElectricalLifeInfo.setDwatFul(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(host)) {
					// The value is stored as its String form, so a null element is stored as the
					// four-letter text "null" rather than as null.
					greeElectricalLifeInfo.setHost(String.valueOf(valueList.get(i)));
				} else if (data.equals(Smod)) {
					// 干衣状态,0时未开启持续干衣
					greeElectricalLifeInfo.setSmod(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(Sfog)) {
					// 干衣时间,单位分钟
					greeElectricalLifeInfo.setSfog(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(Lig)) {
					// 灯光, 1开
					greeElectricalLifeInfo.setLig(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(RemWarnLig)) {
					// Integer.parseInt accepts only whole-number text, so a value held as the
					// Double 1.0 becomes "1.0" and throws NumberFormatException, and a null value
					// becomes "null" and throws the same; this holds for every Integer.parseInt
					// branch in both chains.
					greeElectricalLifeInfo.setRemWarnLig(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(estate)) {
					greeElectricalLifeInfo.setEstate(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(Srst)) {
					// 启停报警
					greeElectricalLifeInfo.setSrst(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(Swat)) {
					// 2, 需要清空水桶并排水
					greeElectricalLifeInfo.setSwat(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(Swash)) {
					// 0：没有水、1：清洁水桶提示
					greeElectricalLifeInfo.setSwash(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(SrstPP)) {
					greeElectricalLifeInfo.setSrstPP(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(SrstPF)) {
					greeElectricalLifeInfo.setSrstPF(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(SrstCF)) {
					greeElectricalLifeInfo.setSrstCF(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(SrstRF)) {
					greeElectricalLifeInfo.setSrstRF(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(SrstAF)) {
					greeElectricalLifeInfo.setSrstAF(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(MakeWat)) {
					greeElectricalLifeInfo.setMakeWat(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(WatErr)) {
					// 水状态,0:无水,1:有水,2:报警
					greeElectricalLifeInfo.setWatErr(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(AllErr)) {
					// 是否有报错
					greeElectricalLifeInfo.setAllErr(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(Intel)) {
					// 智能状态
					greeElectricalLifeInfo.setIntel(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(Holiday)) {
					// 假日状态
					greeElectricalLifeInfo.setHoliday(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(CldRmSG)) {
					// 冷藏放入提示
					greeElectricalLifeInfo.setCldRmSG(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(FrzRmSG)) {
					// 冷冻放入提示
					greeElectricalLifeInfo.setFrzRmSG(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(FastFrz)) {
					// 速冻状态
					greeElectricalLifeInfo.setFastFrz(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(ChgRmSG)) {
					// 变温放入提示
					greeElectricalLifeInfo.setChgRmSG(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(Deodz)) {
					// 除臭状态
					greeElectricalLifeInfo.setDeodz(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(CldOff)) {
					// off 0:不让关闭冷藏 1：让关闭冷藏
					greeElectricalLifeInfo.setCldOff(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(ChgOff)) {
					// off 0:不让关闭变温 1：让关闭变温
					greeElectricalLifeInfo.setChgOff(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(ChildLock)) {
					greeElectricalLifeInfo.setChildLock(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(Er)) {
					greeElectricalLifeInfo.setEr(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(Elc1Kwh)) {
					// Energy readings such as ElcErg, ElcHorKwh, ElcDteKwh and ElcMthKwh also go
					// through Integer.parseInt, so a fractional reading such as "0.5" throws
					// instead of being rounded.
					greeElectricalLifeInfo.setElc1Kwh(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(ElcAllKwhClr)) {
					greeElectricalLifeInfo.setElcAllKwhClr(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(ElcDatDte)) {
					// Date and time values keep their raw text form, with no parsing or check of
					// the format.
					greeElectricalLifeInfo.setElcDatDte(String.valueOf(valueList.get(i)));
				} else if (data.equals(ElcDatHor)) {
					greeElectricalLifeInfo.setElcDatHor(String.valueOf(valueList.get(i)));
				} else if (data.equals(ElcDatMth)) {
					greeElectricalLifeInfo.setElcDatMth(String.valueOf(valueList.get(i)));
				} else if (data.equals(ElcDteKwh)) {
					greeElectricalLifeInfo.setElcDteKwh(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(ElcErg)) {
					greeElectricalLifeInfo.setElcErg(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(ElcGear)) {
					greeElectricalLifeInfo.setElcGear(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(ElcHorKwh)) {
					greeElectricalLifeInfo.setElcHorKwh(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(ElcMthKwh)) {
					greeElectricalLifeInfo.setElcMthKwh(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(ElcOnKwh)) {
					greeElectricalLifeInfo.setElcOnKwh(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(ElcP)) {
					greeElectricalLifeInfo.setElcP(Integer.parseInt(String.valueOf(valueList.get(i))));
				}
				
				
				// This chain is a separate if, not a continuation of the one above, so every name
				// is tested again here even after it matched there.
				if (data.equals(mode)) {	// 模式
					greeElectricalLifeInfo.setMode(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(wspd)) { // 风速
					greeElectricalLifeInfo.setWspd(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(light)) {
					greeElectricalLifeInfo.setLight(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(fltrst)) {
					greeElectricalLifeInfo.setFltrst(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(wipm25)) {
					greeElectricalLifeInfo.setWipm25(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(wopm25)) {
					greeElectricalLifeInfo.setWopm25(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(estate)) {
					greeElectricalLifeInfo.setEstate(Integer.parseInt(String.valueOf(valueList.get(i))));
				} else if (data.equals(errstate)) {
					greeElectricalLifeInfo.setEstate((int) Double.parseDouble(String.valueOf(valueList.get(i))));
				} else if (data.equals(StTmr)) {
					// Truncation example: a value of 12.9 gives the text "12.9", which parses to
					// 12.9 and is cast to 12; a value of -0.5 becomes 0.
					greeElectricalLifeInfo.setStTmr((int) Double.parseDouble(String.valueOf(valueList.get(i))));
				} else if (data.equals(pow)) {
					greeElectricalLifeInfo.setPow((int) Double.parseDouble(String.valueOf(valueList.get(i))));
				} else if (data.equals(PM2P5)) {
					greeElectricalLifeInfo.setPM2P5((int) Double.parseDouble(String.valueOf(valueList.get(i))));
				} else if (data.equals(TmrOn)) {
					greeElectricalLifeInfo.setTmrOn((int) Double.parseDouble(String.valueOf(valueList.get(i))));
				} else if (data.equals(TmrOff)) {
					greeElectricalLifeInfo.setTmrOff((int) Double.parseDouble(String.valueOf(valueList.get(i))));
				} 
			}
		}
		// Returns the same instance that was passed in, filled in place, so the caller's own
		// reference already sees the changes.
		return greeElectricalLifeInfo;
	}
}
