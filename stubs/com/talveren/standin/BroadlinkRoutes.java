// Stand-in endpoints of the Broadlink cloud: a plug's switch history, from the simulated device's own record.
package com.talveren.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.com.broadlink.blnetworkunit.SimulatedDevice;

class BroadlinkRoutes {
	static void register(CloudServerStandIn s) {
		// mac, timestart and timeend ("yyyy-MM-dd/HH:mm:ss") come as headers; the list holds the switches in that span
		s.route("/spmini/history/status", (q, b) -> {
			SimulatedDevice d = SimulatedDevice.get(CloudServerStandIn.header("mac"));
			if (d == null) {
				return new JSONObject().fluentPut("code", 404).fluentPut("msg", "no such device");
			}
			String from = String.valueOf(CloudServerStandIn.header("timestart")).replace('/', ' ');
			String to = String.valueOf(CloudServerStandIn.header("timeend")).replace('/', ' ');
			JSONArray list = new JSONArray();
			synchronized (d) {
				for (String[] e : d.history) {
					if (e[0].compareTo(from) >= 0 && e[0].compareTo(to) <= 0) {
						list.add(new JSONObject().fluentPut("time", e[0]).fluentPut("task", e[1]));
					}
				}
			}
			return new JSONObject().fluentPut("code", 200).fluentPut("list", list);
		});
	}
}
