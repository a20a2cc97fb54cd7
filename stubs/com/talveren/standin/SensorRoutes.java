/*
 * Stand-in for the Broadlink cloud of the S1 alarm kit, served by CloudServerStandIn: sensor descriptions (a small
 * catalogue by product id), sensor history, IFTTT task upload/modify/download and push register/query. Bodies come
 * and go AES encrypted with EncryptUtil's key (push answers in plain text); parameters sent as headers are read from
 * them. History is what the kit reported: record(...) stands for the S1 reporting a sensor's state.
 */
package com.talveren.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.talveren.common.util.EncryptUtil;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SensorRoutes {
	/** Products the cloud describes: product id, name, then value names of its master sensor. */
	private static final Object[][] PRODUCTS = { { 0x31, "Door sensor", "Closed", "Open" }, { 0x21, "Motion sensor", "Nobody", "Somebody moving" } };
	private static final List<JSONObject> history = new ArrayList<>();
	private static final Map<String, JSONObject> tasks = new LinkedHashMap<>();
	private static final Map<String, List<String>> pushMacs = new HashMap<>();

	static void register(CloudServerStandIn s) {
		history.clear();
		tasks.clear();
		pushMacs.clear();
		s.route("/sensor/getinfo", (q, b) -> sensorInfo(text(b)));
		s.route("/sensor/history/query", (q, b) -> seal(singleHistory(params(text(b), "&"))));
		s.route("/sensor/history/allstatus", (q, b) -> seal(allHistory(header(b, "timestart"), header(b, "timeend"), text(b))));
		s.route("/sensor/tasklist/upload", (q, b) -> seal(saveTask(null, header(b, "deviceid"), text(b))));
		s.route("/sensor/tasklist/modify", (q, b) -> seal(saveTask(header(b, "md5"), header(b, "deviceid"), text(b))));
		CloudServerStandIn.Route down = (q, b) -> {
			JSONObject t = tasks.get(header(b, "taskid"));
			return seal(t == null ? code(404) : code(200).fluentPut("data", t.get("data")).fluentPut("md5", header(b, "taskid")).fluentPut("devid", t.get("devid")));
		};
		s.route("/sensor/tasklist/downapp", down);
		s.route("/sensor/tasklist/download", down);
		s.route("/push/register", (q, b) -> {
			JSONObject p = JSON.parseObject(text(b));
			pushMacs.put(p.getString("deviceToken"), p.getBooleanValue("enabled") ? p.getJSONArray("mac").toJavaList(String.class) : new ArrayList<>());
			return plain(code(200));
		});
		s.route("/push/query", (q, b) -> {
			List<String> macs = pushMacs.get(JSON.parseObject(text(b)).getString("deviceToken"));
			return plain(code(macs == null ? 201 : 200).fluentPut("mac", macs == null ? new ArrayList<>() : macs));
		});
	}

	/** The kit reports a state of sensor (vendor, product, device id) now: value for "main", values for "more". */
	public static synchronized void record(long vendorId, long productId, long deviceId, String... values) {
		history.add(new JSONObject().fluentPut("vendor_id", "" + vendorId).fluentPut("product_id", "" + productId).fluentPut("device_id", "" + deviceId)
				.fluentPut("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).fluentPut("value", values));
	}

	private static JSONObject code(int code) {
		return new JSONObject().fluentPut("code", code);
	}

	private static String text(JSONObject b) {
		byte[] raw = (byte[]) b.get("_raw");
		String t = raw == null || raw.length == 0 ? "" : EncryptUtil.aesCBCDecrypt(raw);
		return t == null ? "" : t;
	}

	private static String header(JSONObject b, String name) {
		Headers h = (Headers) b.get("_headers");
		return h == null ? null : h.getFirst(name);
	}

	private static byte[] seal(JSONObject answer) {
		return EncryptUtil.aesCBCEncryptByte(answer.toJSONString());
	}

	private static byte[] plain(JSONObject answer) {
		return answer.toJSONString().getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> params(String text, String sep) {
		Map<String, String> m = new HashMap<>();
		for (String kv : text.split(sep)) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(kv.substring(0, i), kv.substring(i + 1));
			}
		}
		return m;
	}

	// body: vendorID=..&productID=..&deviceID=.. per sensor, joined by '#'
	private static byte[] sensorInfo(String text) {
		JSONArray list = new JSONArray();
		for (String one : text.split("#")) {
			Map<String, String> p = params(one, "&");
			for (Object[] product : PRODUCTS) {
				if (String.valueOf(product[0]).equals(p.get("productID")) && p.get("deviceID") != null) {
					JSONArray data = new JSONArray();
					for (int v = 2; v < product.length; v++) {
						data.add(new JSONObject().fluentPut("value", "" + (v - 2)).fluentPut("name", product[v]));
					}
					JSONObject sub = new JSONObject().fluentPut("master", "1").fluentPut("type", "enum").fluentPut("unit", "").fluentPut("data", data)
							.fluentPut("sub_name", product[1]).fluentPut("protect_set", "1").fluentPut("s1_alarm", "1").fluentPut("s1_alarm_trend", "0")
							.fluentPut("s1_alarm_value", "1").fluentPut("s1_delay", "0").fluentPut("s1_len", "1").fluentPut("s1_offset", "0");
					list.add(new JSONObject().fluentPut("vendor_id", p.get("vendorID")).fluentPut("vendor_name", "Sensor maker")
							.fluentPut("product_id", p.get("productID")).fluentPut("product_name", product[1]).fluentPut("device_id", p.get("deviceID"))
							.fluentPut("s1_pwd", Long.toHexString(Long.parseLong(p.get("deviceID")) ^ 0x5a5a5a5aL)).fluentPut("protect", "1")
							.fluentPut("sensor", new JSONArray().fluentAdd(sub)));
				}
			}
		}
		return seal(code(200).fluentPut("list", list));
	}

	private static synchronized JSONObject singleHistory(Map<String, String> p) {
		JSONArray list = new JSONArray();
		for (JSONObject h : history) {
			if (h.getString("device_id").equals(p.get("device_id")) && h.getString("product_id").equals(p.get("product_id")) && within(h, p.get("timestart"), p.get("timeend"))) {
				String[] values = (String[]) h.get("value");
				list.add(new JSONObject().fluentPut("time", h.get("time")).fluentPut("value", "more".equals(p.get("msgtype")) ? String.join(",", values) : values[0]));
			}
		}
		return code(200).fluentPut("list", list);
	}

	// body: device ids joined by '&'
	private static synchronized JSONObject allHistory(String start, String end, String ids) {
		Map<String, JSONObject> bySensor = new LinkedHashMap<>();
		for (JSONObject h : history) {
			if (("&" + ids + "&").contains("&" + h.getString("device_id") + "&") && within(h, start, end)) {
				bySensor.computeIfAbsent(h.getString("device_id"), k -> new JSONObject().fluentPut("vendor_id", h.get("vendor_id"))
						.fluentPut("product_id", h.get("product_id")).fluentPut("device_id", k).fluentPut("data", new JSONArray()))
						.getJSONArray("data").add(new JSONObject().fluentPut("time", h.get("time")).fluentPut("value", h.get("value")));
			}
		}
		return code(200).fluentPut("list", new JSONArray(new ArrayList<Object>(bySensor.values())));
	}

	private static boolean within(JSONObject h, String start, String end) {
		String t = h.getString("time");
		return (start == null || t.compareTo(start) >= 0) && (end == null || t.compareTo(end) <= 0);
	}

	// a task's id is the md5 of its content; modify replaces the task named by md5
	private static synchronized JSONObject saveTask(String old, String mac, String json) {
		if (json.isEmpty() || mac == null || (old != null && !tasks.containsKey(old))) {
			return code(old == null ? 400 : 404);
		}
		String id = CloudServerStandIn.md5(mac + json);
		if (old != null) {
			tasks.remove(old);
		}
		tasks.put(id, new JSONObject().fluentPut("data", JSON.parseObject(json)).fluentPut("devid", mac));
		return code(200).fluentPut("id", id);
	}
}
