// The simulated camera gateway (type 10017) of SimulatedDevice: answers "LEN:n\n{json}" commands (the camera's serial
// number, its linkage rules: count, item, add, delete) and keeps a rule's action data ("SLEN:n\n", index, data).
package cn.com.broadlink.blnetworkunit;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class CameraGateway {
	public String serial = "";
	public final Map<Integer, JSONObject> rules = new TreeMap<Integer, JSONObject>();
	public final Map<Integer, byte[]> ruleData = new TreeMap<Integer, byte[]>();

	synchronized byte[] reply(byte[] data) {
		String text = new String(data, StandardCharsets.ISO_8859_1);
		int body = text.indexOf('\n') + 1;
		JSONObject reply = new JSONObject();
		reply.put("code", 0);
		if (text.startsWith("SLEN:")) {
			ruleData.put(data[body] & 0xff, Arrays.copyOfRange(data, body + 1, data.length));
			return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
		}
		JSONObject request = JSON.parseObject(new String(data, body, data.length - body, StandardCharsets.UTF_8));
		String command = request.getString("command");
		if ("get_serial_number".equals(command)) {
			reply.put("serial_number", serial);
		} else if ("getifttt_count".equals(command)) {
			reply.put("count", rules.size());
			reply.put("index", rules.keySet());
		} else if ("getifttt_item".equals(command)) {
			JSONObject rule = rules.get(request.getInteger("index"));
			if (rule == null) {
				reply.put("code", -1);
			} else {
				reply.putAll(rule);
			}
		} else if ("addifttt".equals(command)) {
			request.remove("command");
			rules.put(request.getInteger("index"), request);
		} else if ("delifttt".equals(command)) {
			rules.remove(request.getInteger("index"));
			ruleData.remove(request.getInteger("index"));
		} else {
			reply.put("code", -1);
		}
		return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
	}
}
