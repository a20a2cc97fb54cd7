/*
 * Defines the text keys of a device status payload as string constants and copies a parallel
 * key/value list into an info entity. parseDataToAcInfo walks the keys and values together by
 * index, compares each key against these constants in one long if/else chain and calls the
 * matching setter on the entity it was given. Each value may be of any type and is turned into
 * text with +"" before it is parsed, so a numeric field accepts whatever that value's toString
 * yields. The entity is changed in place and returned, and a key that matches no branch leaves it
 * untouched.
 */
package com.talveren.smarthome.entity;

import java.util.List;

/**
 * Every constant is public static and not final, and parseDataToAcInfo reads the fields at call
 * time rather than copying them. Assigning a new string to one of them anywhere in the program
 * changes which incoming key the parser matches from then on.
 */
public class GreeAcFieldInfoEntity {

	/* Gree Ac Field */

	public static String name = "name";
	/**
	 * The key text here differs from the field name ("lock" rather than "deviceLock"). The same
	 * holds for deviceVersion and deviceTime, so code building or reading payloads must go through
	 * these fields and not spell the field name as a key.
	 */
	public static String deviceLock = "lock";
	public static String deviceVersion = "hid";
	public static String deviceTime = "time";

	public static String SwhSlp = "SwhSlp";

	/**
	 * Parsed with Integer.parseInt, so a value sent as "1.0" throws NumberFormatException instead
	 * of becoming 1.
	 */
	public static String TemSen = "TemSen";

	public static String F0 = "F0";

	public static String F1 = "F1";

	public static String F2 = "F2";

	public static String F3 = "F3";

	public static String F4 = "F4";

	public static String RmotCtrSend = "RmotCtrSend";

	public static String FM = "FM";

	public static String RmotCtrKeySig = "RmotCtrKeySig";

	public static String TmrDecDig = "TmrDecDig";

	public static String TmrTenDig1 = "TmrTenDig1";

	public static String TmrTenDig2 = "TmrTenDig2";

	public static String SetTem = "SetTem";

	public static String GetEr = "GetEr";

	public static String TmrOneDig = "TmrOneDig";

	public static String ClnPro = "ClnPro";

	public static String AdjSet = "AdjSet";

	public static String ClrPro = "ClrPro";

	public static String FMSta = "FMSta";

	public static String GEA = "GEA";

	/**
	 * The key contains a dot, which a Java identifier cannot hold, so the field uses an underscore
	 * instead. The parser reads this key with Integer.parseInt, so "1" is accepted and "1.0"
	 * throws.
	 */
	public static String Add0_5 = "Add0.5";

	public static String DsplyEnvWet = "DsplyEnvWet";

	/**
	 * Same naming rule as Add0_5: the dot in the key text becomes an underscore in the field name.
	 */
	public static String Dat9_5 = "Dat9.5";

	public static String AssHeat = "AssHeat";

	public static String TmrOff = "TmrOff";

	public static String TmrOn = "TmrOn";

	public static String AreSel = "AreSel";

	public static String ImagRec = "ImagRec";

	public static String WdGr = "WdGr";

	public static String F5Sd = "F5Sd";

	public static String Emod = "Emod";

	public static String FbidBloPer = "FbidBloPer";

	public static String TmrOffSdHor = "TmrOffSdHor";

	public static String TmrOffSdMin = "TmrOffSdMin";

	public static String TmrOnSdHor = "TmrOnSdHor";

	public static String TmrOnSdMin = "TmrOnSdMin";

	public static String CurWD = "CurWD";

	/**
	 * Read by the parser through Double.parseDouble followed by an int cast. Both "1" and "1.0"
	 * therefore become 1, and a fractional value is truncated toward zero.
	 */
	public static String Pow = "Pow";

	public static String Mod = "Mod";

	public static String StTemH = "StTemH";

	public static String StTemL = "StTemL";

	/**
	 * Shares setWind with the Wind key below. If both keys come in one payload, the one placed
	 * later in the key list decides the stored value.
	 */
	public static String WdSpd = "WdSpd";

	public static String Air = "Air";

	public static String SwUpDn = "SwUpDn";

	public static String SwingLfRig = "SwingLfRig";

	public static String Blo = "Blo";

	public static String AssHt = "AssHt";

	public static String Health = "Health";

	public static String CoolSn = "CoolSn";

	public static String HotSn = "HotSn";

	public static String SvSt = "SvSt";

	public static String StHt = "StHt";

	public static String MasIDUMod = "MasIDUMod";

	public static String LTemDry = "LTemDry";

	public static String Wet = "Wet";

	public static String Quiet = "Quiet";

	public static String CoolSv = "CoolSv";

	public static String HotSv = "HotSv";

	public static String CoolSvStTemMaxL = "CoolSvStTemMaxL";

	public static String CoolSvStTemMaxH = "CoolSvStTemMaxH";

	public static String CoolSvStTemMinL = "CoolSvStTemMinL";

	public static String CoolSvStTemMinH = "CoolSvStTemMinH";

	public static String TemRec = "TemRec";

	public static String COAla = "COAla";

	public static String AnalFro = "AnalFro";

	public static String Tur = "Tur";

	public static String TemUn = "TemUn";

	public static String FMSt = "FMSt";

	public static String DsplySt = "DsplySt";

	public static String ForcFun = "ForcFun";

	public static String Lig = "Lig";

	public static String LigSty = "LigSty";

	public static String LigInt = "LigInt";

	public static String TmrLpTms = "TmrLpTms";

	public static String TmrOnFunc = "TmrOnFunc";

	public static String TmrOffFunc = "TmrOffFunc";

	public static String TmrOnSt = "TmrOnSt";

	public static String TmrOffSt = "TmrOffSt";

	public static String HasTmr = "HasTmr";

	public static String TmrOnWD0 = "TmrOnWD0";

	public static String TmrOnWD1 = "TmrOnWD1";

	public static String TmrOnWD2 = "TmrOnWD2";

	public static String TmrOnWD3 = "TmrOnWD3";

	public static String TmrOnWD4 = "TmrOnWD4";

	public static String TmrOnWD5 = "TmrOnWD5";

	public static String TmrOnWD6 = "TmrOnWD6";

	public static String TmrOffWD0 = "TmrOffWD0";

	public static String TmrOffWD1 = "TmrOffWD1";

	public static String TmrOffWD2 = "TmrOffWD2";

	public static String TmrOffWD3 = "TmrOffWD3";

	public static String TmrOffWD4 = "TmrOffWD4";

	public static String TmrOffWD5 = "TmrOffWD5";

	public static String TmrOffWD6 = "TmrOffWD6";

	public static String SwhDIYGra2 = "SwhDIYGra2";

	public static String SwhDIYGra1 = "SwhDIYGra1";

	public static String SwhWkup = "SwhWkup";

	public static String SlpMod = "SlpMod";

	public static String DIYGra2PoiAmo = "DIYGra2PoiAmo";

	public static String DIYGra1PoiAmo = "DIYGra1PoiAmo";

	public static String EnvArea1St = "EnvArea1St";

	public static String EnvArea2St = "EnvArea2St";

	public static String EnvArea3St = "EnvArea3St";

	public static String EnvArea4St = "EnvArea4St";

	public static String EnvArea5St = "EnvArea5St";

	public static String EnvArea6St = "EnvArea6St";

	public static String EnvArea7St = "EnvArea7St";

	public static String EnvArea8St = "EnvArea8St";

	public static String EnvArea9St = "EnvArea9St";

	public static String WdFocusHum = "WdFocusHum";

	public static String SwhPMW = "SwhPMW";

	public static String SwhEnvSim = "SwhEnvSim";

	public static String EnvFun = "EnvFun";

	public static String ACStupPos = "ACStupPos";

	public static String Act = "Act";

	public static String HotFl = "HotFl";

	public static String Cloth = "Cloth";

	public static String MasSub = "MasSub";

	public static String ShldNatCon = "ShldNatCon";

	public static String ClrEr = "ClrEr";

	public static String SwhInMot = "SwhInMot";

	public static String SwhSw = "SwhSw";

	public static String SwhFil = "SwhFil";

	public static String SwhComp = "SwhComp";

	public static String SwhWet = "SwhWet";

	public static String SwhDry = "SwhDry";

	public static String SwhEleHtup1 = "SwhEleHtup1";

	public static String SwhEleHtup2 = "SwhEleHtup2";

	public static String SwhOutMot = "SwhOutMot";

	public static String SwhFreAir = "SwhFreAir";

	public static String SwhFreAirVal = "SwhFreAirVal";

	public static String SwhInMot2 = "SwhInMot2";

	public static String SwhOutMot2 = "SwhOutMot2";

	public static String SwhComp2 = "SwhComp2";

	public static String SwhWifi = "SwhWifi";

	public static String SwhWifiRes = "SwhWifiRes";

	public static String SwhWifiConf = "SwhWifiConf";

	public static String MusicNm = "MusicNm";

	public static String strCurTmHor = "strCurTmHor";

	public static String strCurTmMin = "strCurTmMin";

	public static String strTmrOnHorLf = "strTmrOnHorLf";

	public static String strTmrOnMinLf = "strTmrOnMinLf";

	public static String strTmrOffHorLf = "strTmrOffHorLf";

	public static String strTmrOffMinLf = "strTmrOffMinLf";

	public static String WkupTmHor = "WkupTmHor";

	public static String WkupTmMin = "WkupTmMin";

	public static String SlpGra3StaHor = "SlpGra3StaHor";

	public static String SlpGra3StaMin = "SlpGra3StaMin";

	public static String SlpGra3EndHor = "SlpGra3EndHor";

	public static String SlpGra3EndMin = "SlpGra3EndMin";

	public static String WkupStaHor = "WkupStaHor";

	public static String WkupStaMin = "WkupStaMin";

	/**
	 * From here on the field names do not match their key text. Group 1 uses keys of the form
	 * Slp1L<n> and Slp1H<n> for n from 1 to 8, so DIYGra1Tm3TemH is "Slp1H3".
	 */
	public static String DIYGra1Tm1TemL = "Slp1L1";

	public static String DIYGra1Tm1TemH = "Slp1H1";

	public static String DIYGra1Tm2TemL = "Slp1L2";

	public static String DIYGra1Tm2TemH = "Slp1H2";

	public static String DIYGra1Tm3TemL = "Slp1L3";

	public static String DIYGra1Tm3TemH = "Slp1H3";

	public static String DIYGra1Tm4TemL = "Slp1L4";

	public static String DIYGra1Tm4TemH = "Slp1H4";

	public static String DIYGra1Tm5TemL = "Slp1L5";

	public static String DIYGra1Tm5TemH = "Slp1H5";

	public static String DIYGra1Tm6TemL = "Slp1L6";

	public static String DIYGra1Tm6TemH = "Slp1H6";

	public static String DIYGra1Tm7TemL = "Slp1L7";

	public static String DIYGra1Tm7TemH = "Slp1H7";

	public static String DIYGra1Tm8TemL = "Slp1L8";

	public static String DIYGra1Tm8TemH = "Slp1H8";

	/**
	 * Group 2 follows the same scheme with the prefix Slp2, so DIYGra2Tm5TemL is "Slp2L5".
	 */
	public static String DIYGra2Tm1TemL = "Slp2L1";

	public static String DIYGra2Tm1TemH = "Slp2H1";

	public static String DIYGra2Tm2TemL = "Slp2L2";

	public static String DIYGra2Tm2TemH = "Slp2H2";

	public static String DIYGra2Tm3TemL = "Slp2L3";

	public static String DIYGra2Tm3TemH = "Slp2H3";

	public static String DIYGra2Tm4TemL = "Slp2L4";

	public static String DIYGra2Tm4TemH = "Slp2H4";

	public static String DIYGra2Tm5TemL = "Slp2L5";

	public static String DIYGra2Tm5TemH = "Slp2H5";

	public static String DIYGra2Tm6TemL = "Slp2L6";

	public static String DIYGra2Tm6TemH = "Slp2H6";

	public static String DIYGra2Tm7TemL = "Slp2L7";

	public static String DIYGra2Tm7TemH = "Slp2H7";

	public static String DIYGra2Tm8TemL = "Slp2L8";

	public static String DIYGra2Tm8TemH = "Slp2H8";

	public static String strHum = "strHum";

	public static String strTemPre = "strTemPre";

	public static String strHumPre = "strHumPre";

	public static String AltTmH = "AltTmH";

	public static String AltTmL = "AltTmL";

	public static String SpaAmnt = "SpaAmnt";

	public static String strBacWdHumLLim = "strBacWdHumLLim";

	public static String strBacWdHumHLim = "strBacWdHumHLim";

	public static String PowVolHLim = "PowVolHLim";

	public static String PowVolLLim = "PowVolLLim";

	public static String FlSta = "FlSta";

	public static String FlTemL = "FlTemL";

	public static String FlTemH = "FlTemH";

	public static String LigSta = "LigSta";

	public static String RtvTemL = "RtvTemL";

	public static String RtvTemH = "RtvTemH";

	public static String FIRclmShldSta = "FIRclmShldSta";

	/**
	 * The key text holds a slash, which cannot appear in an identifier, so the field name uses an
	 * underscore in its place.
	 */
	public static String strTmrOn_OffTmLf = "strTmrOn/OffTmLf";

	public static String HeatSvStTemMax = "HeatSvStTemMax";

	public static String HumiSvStTemMin = "HumiSvStTemMin";

	public static String CoolSvStTemMin = "CoolSvStTemMin";

	public static String NoiseSet = "NoiseSet";

	public static String CoolNoise = "CoolNoise";

	public static String HeatNoise = "HeatNoise";

	public static String RoomLen = "RoomLen";

	public static String RoomWid = "RoomWid";

	public static String RoomHigh = "RoomHigh";

	public static String Purify = "Purify";

	public static String SaveGuid = "SaveGuid";
	
	/**
	 * Unlike Mod and Pow, this key is parsed with Integer.parseInt, so a decimal form such as
	 * "2.0" makes the whole parse throw.
	 */
	public static String HeatCoolType = "HeatCoolType";
	
	//变频主机室外机编号

	public static String OutMID = "OutMID";
	
	public static String PM = "PM";
	
	/**
	 * Feeds the same setWind as WdSpd, but through Integer.parseInt. A decimal value that WdSpd
	 * would accept therefore throws here.
	 */
	public static String Wind = "Wind";
	
	public static String AirQ = "AirQ";
	
	public static String PM2P5 = "PM2P5";
	
	public static String UDFanPort = "UDFanPort";
	
	public static String DnPUDSwing = "DnPUDSwing";
	
	public static String DnPLLRSwing = "DnPLLRSwing";
	
	public static String DnPRLRSwing = "DnPRLRSwing";
	
	/**
	 * One of the few keys whose value is stored as text rather than parsed to a number.
	 */
	public static String ElcDat = "ElcDat";
	
	public static String ElcErg = "ElcErg";
	
	public static String ElcGear = "ElcGear";
	
	public static String Elc1Kwh = "Elc1Kwh";
	
	/**
	 * ElcDatHor, ElcDatDte and ElcDatMth are passed on as text, so whatever format the device
	 * sends reaches the entity unchanged.
	 */
	public static String ElcDatHor = "ElcDatHor";
	
	public static String ElcDatDte = "ElcDatDte";
	
	public static String ElcDatMth = "ElcDatMth";
	
	public static String ElcHorKwh = "ElcHorKwh";
	
	public static String ElcDteKwh = "ElcDteKwh";
	
	public static String ElcMthKwh = "ElcMthKwh";
	
	public static String ElcP = "ElcP";
	
	public static String ElcOnKwh = "ElcOnKwh";
	
	public static String ElcAllKwhClr = "ElcAllKwhClr";
	
	/**
	 * Parsed as an int, so a code outside the int range, for example "3000000000", throws
	 * NumberFormatException.
	 */
	public static String BarCode = "BarCode";
	
	public static String DevID = "DevID";
	
	public static String MafIdf = "MafIdf";
	
	public static String HumSen = "HumSen";
	/*以下用于温控器*/
	
	public static String Wmod = "Wmod";
	
	/**
	 * The thermostat keys from here down to WstpSv are all read with Integer.parseInt.
	 */
	public static String WsetTmp = "WsetTmp";	
	
	public static String WschOn = "WschOn";	
	
	public static String WschOnMin = "WschOnMin";	
	
	public static String WschOff = "WschOff";
	
	public static String WschOffMin = "WschOffMin";	
	
	public static String Wtmr1 = "Wtmr1";
	
	public static String Wtmr1Min = "Wtmr1Min";
	
	public static String Wtmr2 = "Wtmr2";
	
	public static String Wtmr2Min = "Wtmr2Min";
	
	public static String Wtmr3 = "Wtmr3";
	
	public static String Wtmr3Min = "Wtmr3Min";
	
	public static String WsenTmpH = "WsenTmpH";
	
	public static String WsenTmpM = "WsenTmpM";
	
	public static String WsenTmpL = "WsenTmpL";
	
	public static String WatTmp = "WatTmp";
	
	public static String Werr = "Werr";
	
	public static String WsenNub = "WsenNub";
	
	public static String WstpH = "WstpH";
	
	public static String WstpSv = "WstpSv";
	
	/**
	 * Stored as text with no parsing, so any value type is accepted.
	 */
	public static String host = "host";
	
	/**
	 * Parse the public data to object;
	 * @param keys
	 * @param values
	 * @param greeAcInfo
	 * @return
	 */
	public static <T> GreeDomesticDoAcInfoEntity parseDataToAcInfo( List<String>  keys, List<T> values, GreeDomesticDoAcInfoEntity greeAcInfo){
		// If either list is null, the entity is null or the two sizes differ, nothing is copied
		// and the argument comes back as is, possibly null. Because of the size check, a single
		// missing value drops the whole payload rather than shifting pairs out of step.
		if(keys != null && values != null && greeAcInfo!=null && values.size() == keys.size()){
			// Keys and values are paired by index, so keys.get(i) always describes values.get(i).
			// An empty pair of lists runs no iterations and returns the entity unchanged.
			for (int i = 0; i < keys.size(); i++) {
				// A null element in keys throws NullPointerException on the equals call below. Any
				// fields already set earlier in the loop stay set on the entity.
				String  key = keys.get(i);
				// Each key takes the first branch whose constant equals it and no other, and a key
				// with no branch is skipped silently. When the same key appears twice, the later
				// pair overwrites the earlier one.
				if(key.equals(Pow)){
					// Going through double accepts integer, decimal and exponent text. "1" becomes
					// 1, "26.7" becomes 26 and "1e1" becomes 10, and a value beyond the int range
					// is clamped to Integer.MAX_VALUE or MIN_VALUE rather than throwing. A null
					// value becomes the text "null" and throws NumberFormatException.
					greeAcInfo.setPower((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(Mod)){
					greeAcInfo.setMode((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(HeatCoolType)){
					// Integer.parseInt takes only whole-number text: "3" gives 3, while "3.0" or "
					// 3" throws NumberFormatException. That exception leaves the method, and
					// setters already applied in earlier iterations remain on the entity.
					greeAcInfo.setHeatCoolType(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(SetTem)){
					greeAcInfo.setTem((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(Add0_5)){
					greeAcInfo.setAdd0_5(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(TemUn)){
					greeAcInfo.setTemUn((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(TemRec)){
					greeAcInfo.setTemRec((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(WdSpd)){
					// This branch and the Wind branch write the same setter, and the last one in
					// key order wins. For example, WdSpd="3" followed by Wind="1" leaves 1.
					greeAcInfo.setWind((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(Air)){
					greeAcInfo.setAeration((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(Blo)){
					greeAcInfo.setDry((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(Health)){
					greeAcInfo.setHealth((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(SwhSlp)){
					// The sleep setting comes from the SwhSlp key. The SlpMod key further down
					// fills a separate setter.
					greeAcInfo.setSleep((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(SvSt)){
					greeAcInfo.setEnergySaving((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(Lig)){
					greeAcInfo.setLight((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(SwingLfRig)){
					greeAcInfo.setLeftRightWind((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(SwUpDn)){
					greeAcInfo.setUpdownWind((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(HeatSvStTemMax)){
					greeAcInfo.setHeatSetTem((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(HumiSvStTemMin)){
					greeAcInfo.setArefactionSetTem((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(CoolSvStTemMin)){
					greeAcInfo.setCoolSetTem((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(Quiet)){
					greeAcInfo.setMute((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(Tur)){
					greeAcInfo.setTurWind((int)Double.parseDouble(values.get(i)+""));
				}else if(key.equals(StHt)){
					// Whole-number parse, like the other keys from here on except where a branch
					// stores text.
					greeAcInfo.setSetEightTempHeat(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(GetEr)){
					greeAcInfo.setGetEr(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(MasSub)){
					greeAcInfo.setMasSub(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(MasIDUMod)){
					greeAcInfo.setMasIDUMod(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(NoiseSet)){
					greeAcInfo.setNoiseSet(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(CoolNoise)){
					greeAcInfo.setCoolNoise(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(HeatNoise)){
					greeAcInfo.setHeatNoise(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(FbidBloPer)){
					greeAcInfo.setFbidBloPer(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(ACStupPos)){
					greeAcInfo.setAcStupPos(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(RoomLen)){
					greeAcInfo.setRoomLen(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(RoomWid)){
					greeAcInfo.setRoomWid(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(RoomHigh)){
					greeAcInfo.setRoomHigh(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(Purify)){
					greeAcInfo.setPurify(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(EnvArea1St)){
					// The nine area-status keys each map to their own setter. Every one of them
					// needs whole-number text.
					greeAcInfo.setEnvArea1St(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(EnvArea2St)){
					greeAcInfo.setEnvArea2St(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(EnvArea3St)){
					greeAcInfo.setEnvArea3St(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(EnvArea4St)){
					greeAcInfo.setEnvArea4St(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(EnvArea5St)){
					greeAcInfo.setEnvArea5St(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(EnvArea6St)){
					greeAcInfo.setEnvArea6St(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(EnvArea7St)){
					greeAcInfo.setEnvArea7St(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(EnvArea8St)){
					greeAcInfo.setEnvArea8St(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(EnvArea9St)){
					greeAcInfo.setEnvArea9St(Integer.parseInt(values.get(i)+""));
				}
				
				else if(key.equals(SlpMod)){
					greeAcInfo.setSlpMod(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm1TemL)){
					// This compares against the key text "Slp1L1", not against the field name, so
					// payloads must carry the Slp1 form of these keys.
					greeAcInfo.setDiyGra1Tm1TemL(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm1TemH)){
					greeAcInfo.setDiyGra1Tm1TemH(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm2TemL)){
					greeAcInfo.setDiyGra1Tm2TemL(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm2TemH)){
					greeAcInfo.setDiyGra1Tm2TemH(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm3TemL)){
					greeAcInfo.setDiyGra1Tm3TemL(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm3TemH)){
					greeAcInfo.setDiyGra1Tm3TemH(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm4TemL)){
					greeAcInfo.setDiyGra1Tm4TemL(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm4TemH)){
					greeAcInfo.setDiyGra1Tm4TemH(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm5TemL)){
					greeAcInfo.setDiyGra1Tm5TemL(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm5TemH)){
					greeAcInfo.setDiyGra1Tm5TemH(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm6TemL)){
					greeAcInfo.setDiyGra1Tm6TemL(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm6TemH)){
					greeAcInfo.setDiyGra1Tm6TemH(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm7TemL)){
					greeAcInfo.setDiyGra1Tm7TemL(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm7TemH)){
					greeAcInfo.setDiyGra1Tm7TemH(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm8TemL)){
					greeAcInfo.setDiyGra1Tm8TemL(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DIYGra1Tm8TemH)){
					greeAcInfo.setDiyGra1Tm8TemH(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(Wet)){
					greeAcInfo.setWet(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(SaveGuid)){
					greeAcInfo.setSaveGuid(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(Wind)){
					// Writes the same setter as WdSpd earlier in the chain, so the two keys
					// overwrite each other in whatever order they occur in the payload.
					greeAcInfo.setWind(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(UDFanPort)){
					greeAcInfo.setUDFanPort(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DnPUDSwing)){
					greeAcInfo.setDnPUDSwing(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DnPLLRSwing)){
					greeAcInfo.setDnPLLRSwing(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DnPRLRSwing)){
					greeAcInfo.setDnPRLRSwing(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(AirQ)){
					greeAcInfo.setAirQ(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(PM2P5)){
					greeAcInfo.setPM2P5(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(ElcErg)){
					greeAcInfo.setElcErg(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(ElcGear)){
					greeAcInfo.setElcGear(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(Elc1Kwh)){
					greeAcInfo.setElc1Kwh(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(ElcP)){
					greeAcInfo.setElcP(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(ElcOnKwh)){
					greeAcInfo.setElcOnKwh(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(BarCode)){
					// An int parse, so a barcode with leading zeros such as "007" is stored as 7.
					greeAcInfo.setBarCode(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(DevID)){
					greeAcInfo.setDevID(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(MafIdf)){
					greeAcInfo.setMafIdf(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(HumSen)){
					greeAcInfo.setHumSen(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(ElcDatHor)){
					// These date-like values are kept as the text produced by +"", so a null value
					// is stored as "null" rather than as null.
					greeAcInfo.setElcDatHor(values.get(i)+"");
				}else if(key.equals(ElcDatDte)){
					greeAcInfo.setElcDatDte(values.get(i)+"");
				}else if(key.equals(ElcDatMth)){
					greeAcInfo.setElcDatMth(values.get(i)+"");
				}else if(key.equals(ElcAllKwhClr)){
					greeAcInfo.setElcAllKwhClr(Integer.parseInt(values.get(i)+""));
				}
				
				else if(key.equals(Wmod)){
					// Thermostat keys are handled in the same chain as the others, so one payload
					// may mix them with air-conditioner keys.
					greeAcInfo.setWmod(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(WsetTmp)){
					greeAcInfo.setWsetTmp(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(WschOn)){
					greeAcInfo.setWschOn(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(WschOnMin)){
					greeAcInfo.setWschOnMin(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(WschOff)){
					greeAcInfo.setWschOff(Integer.parseInt(values.get(i)+""));
				}
				else if(key.equals(WschOffMin)){
					greeAcInfo.setWschOffMin(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(Wtmr1)){
					greeAcInfo.setWtmr1(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(Wtmr1Min)){
					greeAcInfo.setWtmr1Min(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(Wtmr2)){
					greeAcInfo.setWtmr2(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(Wtmr2Min)){
					greeAcInfo.setWtmr2Min(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(Wtmr3)){
					greeAcInfo.setWtmr3(Integer.parseInt(values.get(i)+""));
				}
				
				else if(key.equals(Wtmr3Min)){
					greeAcInfo.setWtmr3Min(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(WsenTmpH)){
					greeAcInfo.setWsenTmpH(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(WsenTmpM)){
					greeAcInfo.setWsenTmpM(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(WsenTmpL)){
					greeAcInfo.setWsenTmpL(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(WatTmp)){
					greeAcInfo.setWatTmp(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(Werr)){
					greeAcInfo.setWerr(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(WsenNub)){
					greeAcInfo.setWsenNub(Integer.parseInt(values.get(i)+""));
				}
				
				else if(key.equals(WstpH)){
					greeAcInfo.setWstpH(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(WstpSv)){
					greeAcInfo.setWstpSv(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(TemSen)){
					greeAcInfo.setTemSen(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(Emod)){
					greeAcInfo.setEmod(Integer.parseInt(values.get(i)+""));
				}else if(key.equals(host)){
					// Kept as text, so a non-string value is stored through its toString form.
					greeAcInfo.setHost(values.get(i)+"");
				}else if(key.equals(name)){
					// Matches the key "name". Like the other text branches, it stores "null" when
					// the value is null.
					greeAcInfo.setName(values.get(i)+"");
				}else if(key.equals(ElcDat)){
					greeAcInfo.setElcDat(values.get(i)+"");
				}
				else if(key.equals(OutMID)){
					// Like the other whole-number keys, a decimal value throws here. Any keys that
					// come after this one in the list are then never processed.
					greeAcInfo.setOutMID(Integer.parseInt(values.get(i)+""));
				}
				
			}
			
		}
		// This is the same instance that was passed in, now changed in place. Callers may ignore
		// the return value and keep using their own reference.
		return greeAcInfo;
	}
	

}
