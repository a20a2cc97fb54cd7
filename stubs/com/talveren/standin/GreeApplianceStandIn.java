// Stand-in for Gree appliances on the home network (a device): a UDP responder on 127.0.0.1, see below.
package com.talveren.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Gree appliances on the LAN: a UDP responder on 127.0.0.1 that answers the app's
 * scan, bind, status and command packs (JSON, AES/ECB + Base64) for each appliance added to it.
 * An appliance is given by its type (mid), MAC and name, gets its own random key at bind, and
 * keeps the values it was set to in state (field name -> value; unset fields read 0). Its clock (field "time",
 * "yyyy-MM-dd HH:mm:ss") runs from where the app's clock sync last set it (clock: ms ahead of this machine's).
 * Use: GreeApplianceStandIn s = GreeApplianceStandIn.start("10001", "f4911e000001", "AC");
 * (ephemeral port, and the app's scan/send target set to it); s.close() stops it.
 * A new appliance (addInSetup) waits for its Wi-Fi name and password, from the AP-mode "wlan" pack or
 * the smart-config packets (a 120-byte frame: SSID from byte 4, password+"+"+host from byte 36,
 * answered with "configok" to port 8001); it answers scans only after that. An "upgrade" pack makes the
 * firmware named by the last part of its url the appliance's version (state "hid").
 */
public class GreeApplianceStandIn implements AutoCloseable {
	static final String SCAN_KEY = "YOUR_DEVICE_KEY_";
	static final String GENERIC_KEY = "YOUR_GENERIC_KEY";
	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	public static class Appliance {
		public final String mid, mac, name, key;
		public final Map<String, Object> state = new ConcurrentHashMap<String, Object>();
		/** Units behind this one as a gateway (e.g. commercial indoor units), reached by their MAC. */
		public final List<Appliance> subs = new CopyOnWriteArrayList<Appliance>();
		public volatile boolean online = true;
		public volatile String ssid, psw;
		public volatile long clock;

		Appliance(String mid, String mac, String name, String key) {
			this.mid = mid;
			this.mac = mac;
			this.name = name;
			this.key = key;
		}
	}

	public final List<Appliance> appliances = new CopyOnWriteArrayList<Appliance>();
	private final DatagramSocket mSocket;
	private final DatagramSocket mConfigSocket;

	/** Listens on 127.0.0.1:port (0 for an ephemeral port). */
	public GreeApplianceStandIn(int port) throws Exception {
		mSocket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::serve, "GreeApplianceStandIn");
		thread.setDaemon(true);
		thread.start();
		// any address: the smart-config frames go to 127.<i>.<byte i>.1
		mConfigSocket = new DatagramSocket(0);
		Thread config = new Thread(this::serveConfig, "GreeApplianceStandIn config");
		config.setDaemon(true);
		config.start();
	}

	/** One appliance on an ephemeral port, with the app's UDP target pointed at it. */
	public static GreeApplianceStandIn start(String mid, String mac, String name) throws Exception {
		GreeApplianceStandIn standIn = new GreeApplianceStandIn(0);
		standIn.add(mid, mac, name);
		standIn.useAsAppTarget();
		return standIn;
	}

	public Appliance add(String mid, String mac, String name) {
		Random random = new Random();
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			key.append((char) ('a' + random.nextInt(26)));
		}
		Appliance appliance = new Appliance(mid, mac, name, key.toString());
		appliance.state.put("name", name);
		appliance.state.put("host", "");
		if (mid.startsWith("60")) {
			// a gateway's power records as parseElecData reads them: 12-byte head (byte 2 the power now, 3 this
			// hour's, 4 today's and 5 this month's kWh), then 23 hours, 30 days and 11 months; none used yet
			appliance.state.put("ElcDat", Base64.getEncoder().encodeToString(new byte[76]));
		}
		appliances.add(appliance);
		return appliance;
	}

	/** A unit behind gateway g: listed by subList, its status and commands name its MAC. */
	public Appliance addSub(Appliance g, String mid, String mac, String name) {
		Appliance sub = new Appliance(mid, mac, name, g.key);
		sub.state.put("name", name);
		g.subs.add(sub);
		return sub;
	}

	/** A new appliance, off the network until it is given a Wi-Fi name and password. */
	public Appliance addInSetup(String mid, String mac, String name) {
		Appliance appliance = add(mid, mac, name);
		appliance.online = false;
		return appliance;
	}

	private boolean joinWifi(String ssid, String psw) {
		boolean joined = false;
		for (Appliance a : appliances) {
			if (!a.online && ssid != null && !ssid.isEmpty()) {
				a.ssid = ssid;
				a.psw = psw;
				a.online = joined = true;
			}
		}
		return joined;
	}

	public int getPort() {
		return mSocket.getLocalPort();
	}

	/** Sets the system properties the app reads for its scan and send target. */
	public void useAsAppTarget() {
		System.setProperty("gree.udp.host", "127.0.0.1");
		System.setProperty("gree.udp.port", String.valueOf(getPort()));
		System.setProperty("gree.ap.host", "127.0.0.1");
		System.setProperty("gree.config.host", "127.0.0.1");
		System.setProperty("gree.config.port", String.valueOf(mConfigSocket.getLocalPort()));
	}

	@Override
	public void close() {
		mSocket.close();
		mConfigSocket.close();
	}

	private void serveConfig() {
		byte[] buf = new byte[256];
		while (!mConfigSocket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				mConfigSocket.receive(packet);
				if (packet.getLength() < 120 || buf[3] != 120) {
					continue;
				}
				String key = field(buf, 36, 120);
				int plus = key.lastIndexOf('+');
				if (joinWifi(field(buf, 4, 36), plus < 0 ? key : key.substring(0, plus))) {
					byte[] ok = "{\"t\":\"configok\",\"r\":200}".getBytes(StandardCharsets.UTF_8);
					mConfigSocket.send(new DatagramPacket(ok, ok.length, packet.getAddress(), 8001));
				}
			} catch (Exception e) {
				// a bad frame gets no answer
			}
		}
	}

	private static String field(byte[] data, int from, int to) {
		int end = from;
		while (end < to && data[end] != 0) {
			end++;
		}
		return new String(data, from, end - from, StandardCharsets.UTF_8);
	}

	private void serve() {
		byte[] buf = new byte[4096];
		while (!mSocket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				mSocket.receive(packet);
				JSONObject request = JSON.parseObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
				if ("scan".equals(request.getString("t"))) {
					for (Appliance a : appliances) {
						if (!a.online) {
							continue;
						}
						JSONObject dev = new JSONObject();
						dev.put("t", "dev");
						dev.put("cid", a.mac);
						dev.put("mac", a.mac);
						dev.put("mid", a.mid);
						dev.put("name", a.state.get("name"));
						dev.put("bc", "gree");
						dev.put("brand", "gree");
						dev.put("catalog", "gree");
						dev.put("model", "gree");
						dev.put("vender", "1");
						dev.put("lock", a.state.getOrDefault("lock", 0));
						dev.put("subCnt", a.subs.size());
						send(packet, pack(a, 1, SCAN_KEY, dev));
					}
				} else if ("pack".equals(request.getString("t"))) {
					answer(packet, request);
				} else if ("wlan".equals(request.getString("t"))) {
					JSONObject ret = new JSONObject();
					ret.put("t", "ret");
					ret.put("r", joinWifi(request.getString("ssid"), request.getString("psw")) ? 200 : 400);
					send(packet, ret);
				}
			} catch (Exception e) {
				// a bad datagram gets no answer
			}
		}
	}

	private void answer(DatagramPacket packet, JSONObject request) throws Exception {
		String pack = request.getString("pack");
		if (request.getIntValue("i") == 1) {
			JSONObject bind = JSON.parseObject(decrypt(pack, GENERIC_KEY));
			for (Appliance a : appliances) {
				if (a.mac.equals(bind.getString("mac"))) {
					JSONObject reply = reply("bindok", a);
					reply.put("key", a.key);
					send(packet, pack(a, 1, GENERIC_KEY, reply));
				}
			}
			return;
		}
		for (Appliance a : appliances) {
			String text = decrypt(pack, a.key);
			if (text == null || !text.startsWith("{")) {
				continue;
			}
			JSONObject cmd = JSON.parseObject(text);
			String t = cmd.getString("t");
			JSONObject array = GreeApplianceArrays.answer(cmd, a.state);
			if (array != null) {
				send(packet, pack(a, 0, a.key, array.fluentPut("mac", a.mac)));
				return;
			}
			JSONObject reply;
			Appliance u = a;
			for (Appliance sub : a.subs) {
				u = sub.mac.equals(cmd.getString("mac")) || sub.mac.equals(cmd.getString("sub")) ? sub : u;
			}
			if ("subList".equals(t) && !a.subs.isEmpty()) {
				reply = reply("subList", a);
				JSONArray list = new JSONArray();
				for (int i = cmd.getIntValue("i"); i < a.subs.size(); i++) {
					Appliance sub = a.subs.get(i);
					list.add(new JSONObject().fluentPut("mac", sub.mac).fluentPut("mid", sub.mid).fluentPut("name", sub.state.get("name")).fluentPut("model", "gree").fluentPut("lock", 0));
				}
				reply.put("list", list);
			} else if ("status".equals(t)) {
				JSONArray cols = cmd.getJSONArray("cols");
				if (cols.contains("ElcDatHor")) {
					sendBytes(packet, powerRecords(a));
					return;
				}
				JSONArray dat = new JSONArray();
				for (Object col : cols) {
					dat.add("time".equals(col) ? new SimpleDateFormat(TIME).format(new Date(System.currentTimeMillis() + u.clock))
							: u.state.getOrDefault(col, 0));
				}
				reply = reply("dat", a);
				reply.put("cols", cols);
				reply.put("dat", dat);
			} else if ("cmd".equals(t)) {
				JSONArray opt = cmd.getJSONArray("opt");
				JSONArray p = cmd.getJSONArray("p");
				for (int i = 0; i < opt.size() && i < p.size(); i++) {
					if ("time".equals(opt.getString(i))) {
						u.clock = new SimpleDateFormat(TIME).parse(p.getString(i)).getTime() - System.currentTimeMillis();
					} else {
						u.state.put(opt.getString(i), p.get(i));
					}
				}
				reply = reply("res", a);
				reply.put("opt", opt);
				reply.put("p", p);
				reply.put("val", p);
			} else if ("upgrade".equals(t)) {
				// takes the firmware the url names (its last path part) as its version
				String url = cmd.getString("url");
				a.state.put("hid", url.substring(url.lastIndexOf('/') + 1));
				reply = reply("ret", a);
			} else if ("subList".equals(t)) {
				reply = reply("subList", a);
				reply.put("i", cmd.getIntValue("i"));
				reply.put("list", new JSONArray());
			} else if ((reply = TimerRoutes.answer(a, cmd)) == null) {
				reply = reply(t, a);
			}
			send(packet, pack(a, 0, a.key, reply));
			return;
		}
	}

	private static JSONObject reply(String t, Appliance a) {
		JSONObject reply = new JSONObject();
		reply.put("t", t);
		reply.put("mac", a.mac);
		reply.put("r", 200);
		return reply;
	}

	/** Hour, day and month power records: 4-byte header (byte 2 = data length), then the data. */
	private static byte[] powerRecords(Appliance a) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] names = { "ElcDatHor", "ElcDatDte", "ElcDatMth" };
		int[] lengths = { 48, 48, 46 };
		for (int n = 0; n < 3; n++) {
			Object hex = a.state.get(names[n]);
			if (hex instanceof String) {
				for (int i = 0; i + 1 < ((String) hex).length(); i += 2) {
					out.write(Integer.parseInt(((String) hex).substring(i, i + 2), 16));
				}
			} else {
				out.write(n + 1);
				out.write(0);
				out.write(lengths[n]);
				out.write(0);
				out.write(new byte[lengths[n]], 0, lengths[n]);
			}
		}
		return out.toByteArray();
	}

	private static JSONObject pack(Appliance a, int i, String key, JSONObject inner) throws Exception {
		JSONObject outer = new JSONObject();
		outer.put("t", "pack");
		outer.put("i", i);
		outer.put("uid", 0);
		outer.put("cid", a.mac);
		outer.put("tcid", "");
		outer.put("r", 200);
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		outer.put("pack", Base64.getEncoder().encodeToString(c.doFinal(inner.toJSONString().getBytes(StandardCharsets.UTF_8))));
		return outer;
	}

	private static String decrypt(String pack, String key) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(pack)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private void send(DatagramPacket to, JSONObject json) throws Exception {
		sendBytes(to, json.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private void sendBytes(DatagramPacket to, byte[] data) throws Exception {
		mSocket.send(new DatagramPacket(data, data.length, to.getAddress(), to.getPort()));
	}
}
