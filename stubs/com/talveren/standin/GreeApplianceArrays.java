// Part of the Gree appliance stand-in (a device): the packs that carry whole arrays, see below.
package com.talveren.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Part of the Gree appliance stand-in: the packs that carry whole arrays. A status query that asks
 * for an array field (the boiler's SvLine curve) gets its fields by name as well as in cols/dat;
 * an "arraydat" pack stores each field it carries in the appliance's state. (The appliance's own
 * timers are TimerRoutes'.)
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
		return null;
	}
}
