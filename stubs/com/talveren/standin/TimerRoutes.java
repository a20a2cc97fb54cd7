/*
 * Stand-in part for the timers and IFTTT rules that a Gree appliance keeps (the app reaches them through the
 * appliance's own packs, not the cloud): getT/setT/updateT/delT and queryIFTTT/setIFTTT/updateIFTTT/deleteIFTTT,
 * answered by GreeApplianceStandIn for each appliance, which keeps them in its state by id (at most 10 timers).
 */
package com.talveren.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TimerRoutes {
	static final int MAX_TIMERS = 10, NOT_FOUND = 404, FAILED = 500;

	/** The answer to pack cmd of appliance a, or null when it is no timer or IFTTT pack. */
	static JSONObject answer(GreeApplianceStandIn.Appliance a, JSONObject cmd) {
		String t = cmd.getString("t");
		boolean ifttt = t != null && t.endsWith("IFTTT");
		if (t == null || !(ifttt || t.matches("(get|set|update|del)T"))) {
			return null;
		}
		JSONObject reply = new JSONObject().fluentPut("t", t).fluentPut("mac", a.mac).fluentPut("r", 200);
		Map<Integer, JSONObject> items = items(a, ifttt ? "ifttt" : "timers");
		synchronized (items) {
			if (t.startsWith("get") || t.startsWith("query")) {
				List<JSONObject> all = new ArrayList<>(items.values());
				int from = Math.max(0, cmd.getIntValue("index")), to = Math.min(all.size(), from + Math.max(1, cmd.getIntValue("count")));
				return reply.fluentPut("total", all.size()).fluentPut("list", new JSONArray(new ArrayList<Object>(all.subList(Math.min(from, to), to))));
			}
			int id = cmd.getIntValue("id");
			if (t.startsWith("set")) {
				if (ifttt) {
					for (id = 0; items.containsKey(id); id++) {
					}
				}
				if (items.size() >= MAX_TIMERS || items.containsKey(id)) {
					return reply.fluentPut("r", FAILED);
				}
			} else if (!items.containsKey(id)) {
				return reply.fluentPut("r", NOT_FOUND);
			}
			if (t.startsWith("del")) {
				items.remove(id);
			} else {
				JSONObject item = new JSONObject(new java.util.LinkedHashMap<>(cmd));
				item.remove("t");
				items.put(id, item.fluentPut("id", id));
			}
			return reply.fluentPut("id", id);
		}
	}

	/** The timers ("timers") or IFTTT rules ("ifttt") appliance a keeps, by id. */
	@SuppressWarnings("unchecked")
	public static Map<Integer, JSONObject> items(GreeApplianceStandIn.Appliance a, String kind) {
		return (Map<Integer, JSONObject>) a.state.computeIfAbsent("_" + kind, k -> new TreeMap<Integer, JSONObject>());
	}
}
