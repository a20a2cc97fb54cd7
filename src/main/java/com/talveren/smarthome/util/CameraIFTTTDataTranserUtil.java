/*
 * Builds the framed byte commands sent to a camera for its IFTTT rules, and parses the JSON
 * replies. Text commands are a "LEN:<n>\n" header followed by the JSON body. Binary rule data uses
 * an "SLEN:<n>\n" header followed by one index byte and the payload. Reply parsers trim the bytes
 * before parsing them with Gson or org.json.
 */
package com.talveren.smarthome.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talveren.common.entity.HttpBaseResultEntity;
import com.talveren.smarthome.entity.CameraIFTTTEntity;
import com.talveren.smarthome.entity.IFTTTCountEntity;
import com.talveren.smarthome.entity.SerialNumberInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraIFTTTDataTranserUtil {

    public static byte[] setIFTTTNormal(CameraIFTTTEntity ifttt) {
        JSONObject jAddIFTTT = new JSONObject();
        try {
            jAddIFTTT.put("command", "addifttt");
            jAddIFTTT.put("mac", ifttt.getMac());
            jAddIFTTT.put("index", ifttt.getIndex());
            // The rule name is the index written as text, so index 3 is named "3".
            jAddIFTTT.put("name", "" + ifttt.getIndex());
            jAddIFTTT.put("terminal_id", ifttt.getTerminalId());
            jAddIFTTT.put("aes_key", ifttt.getAesKey());
            jAddIFTTT.put("interval", ifttt.getInterval());
            // Times are zero-padded with seconds fixed at zero, so start hour 7 and minute 5 give
            // "07:05:00".
            jAddIFTTT.put("starttime",
                    String.format("%02d:%02d:00", ifttt.getStartHour(), ifttt.getStartMin()));
            jAddIFTTT.put("endtime", String.format("%02d:%02d:00", ifttt.getEndHour(), ifttt.getEndMin()));
            JSONObject jTrigger = new JSONObject();
            jTrigger.put("mainclass", ifttt.getMainClass());
            jTrigger.put("subclass", ifttt.getSubClass());
            jTrigger.put("value", ifttt.getValue());
            jAddIFTTT.put("trigger", jTrigger);
            JSONObject jStatus = new JSONObject();
            jStatus.put("valid", 1);
            jStatus.put("mainclass", ifttt.getMainClass());
            jStatus.put("subclass", ifttt.getSubClass());
            jStatus.put("value", ifttt.getValue());
            jStatus.put("dev_type", ifttt.getDeviceType());
            jStatus.put("cmd", ifttt.getCmd());
            jStatus.put("msg_type", ifttt.getMsgType());
            jAddIFTTT.put("status", jStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sAddIFTTT = jAddIFTTT.toString();
        // The length counts the bytes of the default-charset encoding of the JSON text, and the
        // newline is not included.
        String result = "LEN:" + sAddIFTTT.getBytes().length + "\n" + sAddIFTTT;
        return result.getBytes();
    }

    public static byte[] setIFTTTData(CameraIFTTTEntity ifttt) {
        byte index = (byte)ifttt.getIndex();
        byte[] data = ifttt.getData();
        // The count covers the payload plus the leading index byte, so a 4-byte payload gives
        // "SLEN:5\n".
        byte[] len = ("SLEN:" + (data.length + 1) + "\n").getBytes();
        // The buffer is header, one index byte, then payload, so a 4-byte payload gives 7 + 1 + 4
        // = 12 bytes.
        byte[] result = new byte[len.length + 1 + data.length];
        int startPosition = 0;
        System.arraycopy(len, 0, result, startPosition, len.length);
        startPosition += len.length;
        // The index is narrowed to a byte, so only its low 8 bits are sent.
        result[startPosition] = index;
        ++startPosition;
        System.arraycopy(data, 0, result, startPosition, data.length);
        return result;
    }

    public static HttpBaseResultEntity getCode(byte[] result) {
        // trim drops leading and trailing characters up to the space character, NUL bytes
        // included, before Gson reads the text.
        String json = new String(result).trim();
        Gson gson = new Gson();
        HttpBaseResultEntity code = null;
        try {
            code = gson.fromJson(json, HttpBaseResultEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when parsing throws.
        return code;
    }

    public static byte[] getIftttCount() {
        JsonObject jGetIftttCount = new JsonObject();
        jGetIftttCount.addProperty("command", "getifttt_count");
        // Here the length counts characters of the JSON string, not encoded bytes.
        String send = "LEN:" + jGetIftttCount.toString().length() + "\n"
                + jGetIftttCount.toString();
        return send.getBytes();
    }

    public static byte[] getSerialNum() {
        JsonObject jGetSerialNum = new JsonObject();
        jGetSerialNum.addProperty("command", "get_serial_number");
        String send = "LEN:" + jGetSerialNum.toString().length() + "\n"
                + jGetSerialNum.toString();
        return send.getBytes();
    }

    public static byte[] deleteIfttt(int index) {
        JsonObject jDeleteIfttt = new JsonObject();
        jDeleteIfttt.addProperty("command", "delifttt");
        jDeleteIfttt.addProperty("index", index);
        // This builds the same frame as deleteIftttItem.
        String send = "LEN:" + jDeleteIfttt.toString().length() + "\n" + jDeleteIfttt.toString();
        return send.getBytes();
    }

    /**
     * Returns null if Gson throws on the trimmed reply.
     */
    public static SerialNumberInfoEntity getSerialNum(byte[] data) {
        String json = new String(data).trim();
        SerialNumberInfoEntity serialNumberInfo = null;
        Gson gson = new Gson();
        try {
            serialNumberInfo = gson.fromJson(json, SerialNumberInfoEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialNumberInfo;
    }

    /**
     * Returns null if Gson throws on the trimmed reply.
     */
    public static IFTTTCountEntity getIftttCountObj(byte[] data) {
        String json = new String(data).trim();
        IFTTTCountEntity iftttCount = null;
        Gson gson = new Gson();
        try {
            iftttCount = gson.fromJson(json, IFTTTCountEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iftttCount;
    }

    public static byte[] deleteIftttItem(int index) {
        JsonObject in = new JsonObject();
        in.addProperty("command", "delifttt");
        in.addProperty("index", index);
        String send = "LEN:" + in.toString().length() + "\n" + in.toString();
        return send.getBytes();
    }

    public static byte[] getIftttItem(int index) {
        JsonObject in = new JsonObject();
        in.addProperty("command", "getifttt_item");
        in.addProperty("index", index);
        String send = "LEN:" + in.toString().length() + "\n" + in.toString();
        return send.getBytes();
    }

    /**
     * Unlike the Gson parsers, this always returns an entity, and fields read before a
     * JSONException keep their values while the rest stay unset.
     */
    public static CameraIFTTTEntity getIftttItem(byte[] data) {
        String json = new String(data).trim();
        CameraIFTTTEntity ifttt = new CameraIFTTTEntity();
        try {
            JSONObject jIFTTT = new JSONObject(json);
            ifttt.setMac(jIFTTT.getString("mac"));
            ifttt.setIndex(jIFTTT.getInt("index"));
            ifttt.setInterval(jIFTTT.getInt("interval"));
            // Splitting "07:05:00" gives ["07","05","00"], and only the hour and minute are kept.
            String[] startTime = jIFTTT.getString("starttime").split(":");
            ifttt.setStartHour(Integer.parseInt(startTime[0]));
            ifttt.setStartMin(Integer.parseInt(startTime[1]));
            String[] endTime = jIFTTT.getString("endtime").split(":");
            ifttt.setEndHour(Integer.parseInt(endTime[0]));
            ifttt.setEndMin(Integer.parseInt(endTime[1]));
            // Trigger values are read from the nested "status" object, not from "trigger".
            JSONObject jstatus = jIFTTT.getJSONObject("status");
            ifttt.setMainClass(jstatus.getInt("mainclass"));
            ifttt.setSubClass(jstatus.getInt("subclass"));
            ifttt.setDeviceType(jstatus.getInt("dev_type"));
            ifttt.setCmd(jstatus.getString("cmd"));
            ifttt.setValue(jstatus.getInt("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ifttt;
    }
}
