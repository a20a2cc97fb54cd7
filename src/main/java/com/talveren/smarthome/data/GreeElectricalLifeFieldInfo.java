/*
 * Maps the key names a device reports onto a GreeElectricalLifeDoAcInfo. The static strings hold
 * those key names, and parseDataToElectricalLifeInfo walks a key list and a value list in step,
 * compares each key with the strings in a fixed order and calls the setter of the first match.
 * Numeric values are parsed from their text form, host is copied as text, and keys that match
 * nothing are ignored.
 */
package com.talveren.smarthome.data;

import java.util.List;

public class GreeElectricalLifeFieldInfo {

    public static String deviceName = "name";
    public static String deviceLock = "lock";
    public static String deviceVersion = "hid";
    public static String deviceTime = "time";

    /**
     * Pow is the only numeric key parsed through Double.parseDouble, so it accepts text like 1.0;
     * every other numeric key below goes through Integer.parseInt.
     */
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

    public static String estate = "estate";

	public static String Srst = "Srst";// 杀菌状态图
    public static String Swat = "Swat";
    public static String Swash = "Swash";// 清洗状态图
    public static String SrstPP = "SrstPP";// 紫外线开关
    public static String SrstPF = "SrstPF";// 臭氧杀菌开关
    public static String SrstCF = "SrstCF";// 清洗开关
    public static String SrstRF = "SrstRF";// 净化滤网更换提醒开关
    public static String SrstAF = "SrstAF";// 杀菌滤网更换提醒开关

    public static String MakeWat = "MakeWat";// 启停
    public static String WatErr = "WatErr";// 错误代码
   

    

    /**
     * Returns the same object it was given, updated in place; T lets callers pass values of any
     * type, since each value is turned into text with String.valueOf before parsing.
     */
    public static <T> GreeElectricalLifeDoAcInfo parseDataToElectricalLifeInfo(List<String> keysList, List<T> valuesList,
            GreeElectricalLifeDoAcInfo greeElectricalLifeInfo) {
        // Null arguments or lists of unequal length return the target unchanged, before any setter
        // runs.
        if (keysList == null || valuesList == null || greeElectricalLifeInfo == null
                || valuesList.size() != keysList.size()) {
            return greeElectricalLifeInfo;
        }
        // Index i pairs the key and value lists, and a key seen twice is applied twice, so its
        // last value wins.
        for (int i = 0; i < keysList.size(); i++) {
            String fieldKey = keysList.get(i);
            if (fieldKey.equals(Pow)) {
                // The double is cast to int, which drops the fraction: "1.0" gives 1 and "1.9"
                // also gives 1.
                greeElectricalLifeInfo.setPow((int)Double.parseDouble(String.valueOf(valuesList.get(i))));
            } else if (fieldKey.equals(Dwet)) {
                // Integer.parseInt accepts only whole-number text, so "3" gives 3 while "3.0" or a
                // null value (which becomes "null") throws NumberFormatException and stops the
                // loop, leaving keys before it already applied.
                greeElectricalLifeInfo.setDwet(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if (fieldKey.equals(Dmod)) {
                greeElectricalLifeInfo.setDmod(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if (fieldKey.equals(WdSpd)) {
                greeElectricalLifeInfo.setWdSpd(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if (fieldKey.equals(Dpump)) {
                greeElectricalLifeInfo.setDpump(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if (fieldKey.equals(Dfltr)) {
                greeElectricalLifeInfo.setDfltr(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if (fieldKey.equals(DwatFul)) {
                greeElectricalLifeInfo.setDwatFul(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if (fieldKey.equals(host)) {
                // host is the only key stored as text, with no parsing.
                greeElectricalLifeInfo.setHost(String.valueOf(valuesList.get(i)));
            } else if (fieldKey.equals(Smod)) {
                greeElectricalLifeInfo.setSmod(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if (fieldKey.equals(Sfog)) {
                greeElectricalLifeInfo.setSfog(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if (fieldKey.equals(Lig)) {
                greeElectricalLifeInfo.setLig(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if (fieldKey.equals(RemWarnLig)) {
                greeElectricalLifeInfo.setRemWarnLig(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if (fieldKey.equals(estate)) {
                greeElectricalLifeInfo.setEstate(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if(fieldKey.equals(Srst)){
                greeElectricalLifeInfo.setSrst(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if(fieldKey.equals(Swat)){
                greeElectricalLifeInfo.setSwat(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if(fieldKey.equals(Swash)){
                greeElectricalLifeInfo.setSwash(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if(fieldKey.equals(SrstPP)){
                greeElectricalLifeInfo.setSrstPP(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if(fieldKey.equals(SrstPF)){
                greeElectricalLifeInfo.setSrstPF(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if(fieldKey.equals(SrstCF)){
                greeElectricalLifeInfo.setSrstCF(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if(fieldKey.equals(SrstRF)){
                greeElectricalLifeInfo.setSrstRF(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if(fieldKey.equals(SrstAF)){
                greeElectricalLifeInfo.setSrstAF(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if(fieldKey.equals(MakeWat)){
                greeElectricalLifeInfo.setMakeWat(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if(fieldKey.equals(WatErr)){
                greeElectricalLifeInfo.setWatErr(Integer.parseInt(String.valueOf(valuesList.get(i))));
            } else if(fieldKey.equals(AllErr)){
               greeElectricalLifeInfo.setAllErr(Integer.parseInt(String.valueOf(valuesList.get(i))));
            }
        }
        return greeElectricalLifeInfo;
    }

}
