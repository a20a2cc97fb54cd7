package com.talveren.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Part of the Gree appliance stand-in: the packs that carry whole arrays. A status query that asks
 * for an array field (the boiler's SvLine curve) gets its fields by name as well as in cols/dat;
 * an "arraydat" pack stores each field it carries in the appliance's state. The appliance's own
 * timers (state "timers", a list) are read by getT (index, count), added or changed by setT and
 * updateT (id 0 takes the next free id) and removed by delT.
 */
class GreeApplianceArrays {
	/** The reply to cmd, or null when cmd is none of these packs. */
	static JSONObject answer(JSONObject cmd, Map<String, Object> state) {
		String t = cmd.getString("t");
		JSONObject reply = new JSONObject();
		reply.put("r", 200);
		if ("arraydat".equals(t)) {
			for (Map.Entry<String, Object> e : cmd.entrySet()) {
				if (!"t".equals(e.getKey()) && !"mac".equals(e.getKey())) {
					state.put(e.getKey(), e.getValue());
				}
			}
			reply.put("t", "arraydat");
			return reply;
		}
		if ("status".equals(t) && cmd.getJSONArray("cols").contains("SvLine")) {
			JSONArray cols = new JSONArray();
			cols.addAll(cmd.getJSONArray("cols"));
			cols.add("SvSt");
			cols.add("SvLineType");
			JSONArray dat = new JSONArray();
			for (Object col : cols) {
				Object value = state.getOrDefault(col, "SvLine".equals(col) ? new JSONArray() : 0);
				dat.add(value);
				reply.put((String) col, value);
			}
			reply.put("t", "dat");
			reply.put("cols", cols);
			reply.put("dat", dat);
			return reply;
		}
		if ("getT".equals(t)) {
			JSONArray timers = timers(state);
			int index = cmd.getIntValue("index");
			JSONArray list = new JSONArray();
			for (int i = index; i < timers.size() && i < index + cmd.getIntValue("count"); i++) {
				list.add(timers.get(i));
			}
			reply.put("t", "getT");
			reply.put("total", timers.size());
			reply.put("list", list);
			return reply;
		}
		if ("setT".equals(t) || "updateT".equals(t) || "delT".equals(t)) {
			JSONArray timers = timers(state);
			int id = cmd.getIntValue("id");
			int next = 1;
			for (int i = timers.size() - 1; i >= 0; i--) {
				int other = timers.getJSONObject(i).getIntValue("id");
				next = Math.max(next, other + 1);
				if (id != 0 && other == id) {
					timers.remove(i);
				}
			}
			if (!"delT".equals(t)) {
				JSONObject timer = new JSONObject(cmd);
				timer.remove("t");
				timer.put("id", id == 0 ? next : id);
				timers.add(timer);
				reply.put("id", timer.get("id"));
			}
			reply.put("t", t);
			return reply;
		}
		return null;
	}

	private static JSONArray timers(Map<String, Object> state) {
		Object timers = state.get("timers");
		if (!(timers instanceof JSONArray)) {
			timers = new JSONArray();
			state.put("timers", timers);
		}
		return (JSONArray) timers;
	}
}
