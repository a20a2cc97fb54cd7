// Simulated Broadlink devices for the SDK stand-in: a registry by MAC of devices that keep their state and answer commands.
package cn.com.broadlink.blnetworkunit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.norvidor.ms3jni.HonyarCodec;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeList;
import cn.com.broadlink.blnetworkdataparse.BLCodec;
import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLRM2Info;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerTaskData;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2CurrentPower;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLeAir1Info;
import cn.com.broadlink.blnetworkdataparse.DooyaInfo;
import cn.com.broadlink.blnetworkdataparse.IFTTT;
import cn.com.broadlink.blnetworkdataparse.IFTTTResult;
import cn.com.broadlink.blnetworkdataparse.S1AlarmNoticeTime;
import cn.com.broadlink.blnetworkdataparse.S1AlarmState;
import cn.com.broadlink.blnetworkdataparse.S1IFTTT;
import cn.com.broadlink.blnetworkdataparse.S1SensorAlarmState;
import cn.com.broadlink.blnetworkdataparse.S1SensorDelayInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorProtect;
import cn.com.broadlink.blnetworkdataparse.S1SensorProtectMap;
import cn.com.broadlink.blnetworkdataparse.S1SensorUseInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;

import static cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse.*;

public class SimulatedDevice {
	public static final int SP = 0, RM = 1, A1 = 2, DOOYA = 3, S1 = 4, M1 = 5, HONYAR = 6, CAMERA = 7;
	private static final Map<String, SimulatedDevice> DEVICES = new LinkedHashMap<String, SimulatedDevice>();

	public final String mac;
	public final short deviceType;
	public final int kind;
	public byte[] name;
	public final CameraGateway camera = new CameraGateway();
	public int lock;
	public final ArrayList<TerminalInfo> terminals = new ArrayList<TerminalInfo>();
	// plugs
	public final BLSP2Info sp2 = new BLSP2Info();
	public final SpminiInfo spmini = new SpminiInfo();
	/** switch history: "yyyy-MM-dd HH:mm:ss" time and "1" on / "0" off, oldest first */
	public final ArrayList<String[]> history = new ArrayList<String[]>();
	public ArrayList<AntiTheftTimeInfo> antiTheftList = new ArrayList<AntiTheftTimeInfo>();
	// IR remote: room temperature, last code sent, code being learned, timers
	public final BLRM2Info rm = new BLRM2Info();
	public BLRM2Irda lastSent;
	public final ArrayList<byte[]> sent = new ArrayList<byte[]>();
	public BLRM2Irda learned;
	/** the code a remote points at the RM next; learning makes one up when none */
	public byte[] heard;
	public final ArrayList<BLRM2TimerTaskInfo> rmTimers = new ArrayList<BLRM2TimerTaskInfo>();
	// A1 readings and rules
	public final BLeAir1Info a1 = new BLeAir1Info();
	public final ArrayList<IFTTT> a1Rules = new ArrayList<IFTTT>();
	// curtain: open percent, the percent its motor runs to (50 a second) and when progress was last moved
	public int progress, target = -1;
	private long movedAt;
	// S1 kit
	public final ArrayList<S1SensorInfo> sensors = new ArrayList<S1SensorInfo>();
	public int[] s1Config = new int[32];
	public final S1AlarmNoticeTime notice = new S1AlarmNoticeTime();
	public final Map<Integer, int[]> sensorDelays = new HashMap<Integer, int[]>();
	public final ArrayList<S1IFTTT> s1Rules = new ArrayList<S1IFTTT>();
	// M1 settings; Honyar SL light fields and MS3 gangs (HonyarCodec order)
	public final JSONObject m1 = new JSONObject();
	public int[] sl = new int[HonyarCodec.SL_FIELDS], ms3 = new int[HonyarCodec.MS3_FIELDS];

	private SimulatedDevice(String mac, short deviceType, String name) {
		this.mac = mac;
		this.deviceType = deviceType;
		this.name = name.getBytes(StandardCharsets.UTF_8);
		int t = deviceType;
		kind = t == 10004 ? A1 : t == 10015 ? M1 : t == 10018 ? S1 : t == 45 || t == 20045 ? DOOYA
				: t >= 10020 && t <= 10023 ? HONYAR : t == 10017 ? CAMERA : t == 10000 || t == 10002 || t == 20000 ? RM : SP;
		rm.temp = 25;
		a1.temperature = 25;
		a1.humidity = 50;
		a1.light = 1;
		a1.voice = 1;
		a1.air_condition = 1;
		m1.put("status", "pause");
	}

	/** Adds (or replaces) a simulated device: type as the app's device types (10001 SP2, 10016/10024 SP mini,
	 * 20000 RM2, 10004 A1, 10015 M1, 10018 S1, 45/20045 Dooya, 10020-10023 Honyar, 10017 camera gateway; others are plugs). */
	public static SimulatedDevice add(String mac, short deviceType, String name) {
		SimulatedDevice d = new SimulatedDevice(mac, deviceType, name);
		synchronized (DEVICES) {
			DEVICES.put(mac, d);
		}
		return d;
	}

	public static SimulatedDevice get(String mac) {
		synchronized (DEVICES) {
			return mac == null ? null : DEVICES.get(mac);
		}
	}

	public static void remove(String mac) {
		synchronized (DEVICES) {
			DEVICES.remove(mac);
		}
	}

	public static ArrayList<SimulatedDevice> all() {
		synchronized (DEVICES) {
			return new ArrayList<SimulatedDevice>(DEVICES.values());
		}
	}

	ScanDevice scanInfo() {
		ScanDevice s = new ScanDevice();
		s.mac = mac;
		s.deviceName = new String(name, StandardCharsets.UTF_8);
		s.deviceType = deviceType;
		s.id = 1;
		s.lock = lock;
		s.publicKey = mac.replace(":", "").getBytes(StandardCharsets.UTF_8);
		return s;
	}

	private static int kindOf(int code) {
		return code < 20 ? SP : code < 40 ? RM : code < 50 ? A1 : code < 60 ? DOOYA : code < 100 ? S1 : -1;
	}

	synchronized SendDataResultInfo handle(byte[] data) {
		if (data == null) {
			return new SendDataResultInfo(-4, null);
		}
		// a v2 passthrough packet (curtain) starts with its 2-byte little-endian length
		boolean wrapped = kind == DOOYA && !BLCodec.isCommand(data) && data.length > 2;
		if (wrapped) {
			data = Arrays.copyOfRange(data, 2, 2 + Math.min(data.length - 2, (data[0] & 0xff) | (data[1] & 0xff) << 8));
		}
		if (!BLCodec.isCommand(data)) {
			if (kind == M1) {
				return new SendDataResultInfo(0, m1Reply(new String(data, StandardCharsets.UTF_8)));
			}
			if (kind == CAMERA) {
				return new SendDataResultInfo(0, camera.reply(data));
			}
			if (kind == HONYAR) {
				return new SendDataResultInfo(0, honyar(data));
			}
			return new SendDataResultInfo(-4, null);
		}
		int code = data[1] & 0xff;
		if (kind == HONYAR && code == SP_REFRESH) {
			return new SendDataResultInfo(0, honyar(null));
		}
		int k = kindOf(code);
		if (k >= 0 && k != kind && !(kind == HONYAR && k == SP)) {
			return new SendDataResultInfo(-4, null);
		}
		BLCodec in = BLCodec.args(data);
		BLCodec out = new BLCodec();
		Object reply = command(code, in);
		if (reply instanceof Integer && (Integer) reply < 0) {
			return new SendDataResultInfo((Integer) reply, null);
		}
		if (reply instanceof BLCodec) {
			out = (BLCodec) reply;
		} else if (reply != null) {
			out.put(reply, reply.getClass());
		}
		byte[] r = out.toBytes();
		if (wrapped) {
			byte[] w = new byte[r.length + 2];
			w[0] = (byte) r.length;
			w[1] = (byte) (r.length >> 8);
			System.arraycopy(r, 0, w, 2, r.length);
			r = w;
		}
		return new SendDataResultInfo(0, r);
	}

	/** Applies a command; the reply is the value to pack, a BLCodec already filled, or a negative error code. */
	private Object command(int code, BLCodec in) {
		switch (code) {
		case SET_DEVICE_INFO:
			BLDeviceInfo info = in.get(BLDeviceInfo.class);
			name = info.deviceName;
			lock = info.deviceLock;
			return null;
		case V1_COMMAND:
			return null;
		case SP_SWITCH:
			sp2.switchState = spmini.switchState = in.getInt();
			history.add(new String[] { new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()),
					String.valueOf(sp2.switchState) });
			return spReply();
		case SP_SET_TIMER:
			BLSP2TimerConfig config = in.get(BLSP2TimerConfig.class);
			name = config.deviceName;
			lock = config.deviceLock;
			sp2.periodicTaskList = config.periodicTaskList;
			sp2.timerTaskList = spmini.timerTaskList = config.timerTaskList;
			return spReply();
		case SPMINI_SET_TIMER:
			SpminiInfo timers = in.get(SpminiInfo.class);
			name = timers.deviceName;
			lock = timers.deviceLock;
			sp2.timerTaskList = spmini.timerTaskList = timers.timerTaskList;
			spmini.periodicTaskList = timers.periodicTaskList;
			spmini.cycleTimerInfo = timers.cycleTimerInfo;
			spmini.antiTheftTimeInfo = timers.antiTheftTimeInfo;
			return spReply();
		case SPMINI_ELE_PROTECT:
			spmini.eleProtect = in.getInt();
			spmini.eleProtectTime = in.getInt();
			return spReply();
		case SPMINI_ANTI_TIMER:
			antiTheftList = in.get(AntiTheftTimeList.class).antiList;
			spmini.antiTheftTimeInfo = antiTheftList.isEmpty() ? new AntiTheftTimeInfo() : antiTheftList.get(0);
			return spReply();
		case SP_REFRESH:
			return spReply();
		case SP_POWER:
			BLSP2CurrentPower power = new BLSP2CurrentPower();
			power.power = sp2.switchState == 1 ? 60000 : 0;
			return power;
		case RM_REFRESH:
			rm.deviceName = name;
			rm.deviceLock = lock;
			return rm;
		case RM_SEND:
			lastSent = in.get(BLRM2Irda.class);
			sent.add(lastSent.irda);
			return null;
		case RM_STUDY:
			learned = new BLRM2Irda();
			learned.irda = heard != null ? heard : ("code-" + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
			heard = null;
			return null;
		case RM_STUDY_RESULT:
			if (learned == null) {
				return -4;
			}
			BLRM2Irda result = learned;
			learned = null;
			return result;
		case RM_ADD_TIMER:
			BLRM2TimerTaskData task = in.get(BLRM2TimerTaskData.class);
			BLRM2TimerTaskInfo timer = new BLRM2TimerTaskInfo();
			for (BLRM2TimerTaskInfo t : rmTimers) {
				timer.index = Math.max(timer.index, t.index + 1);
			}
			timer.enable = task.enable;
			timer.hour = task.hour;
			timer.minute = task.minute;
			timer.name = task.name;
			timer.weeks = task.weeks;
			rmTimers.add(timer);
			return rmTimerReply();
		case RM_DELETE_TIMER:
			int index = in.getInt();
			rmTimers.removeIf(t -> t.index == index);
			return rmTimerReply();
		case RM_TIMERS:
			return rmTimerReply();
		case A1_REFRESH:
			a1.deviceName = name;
			a1.deviceLock = lock;
			return a1;
		case A1_SET_IFTTT:
			IFTTT rule = in.get(IFTTT.class);
			int at = a1RuleAt(rule.index);
			if (at >= 0) {
				a1Rules.set(at, rule);
			} else {
				rule.index = 0;
				for (IFTTT r : a1Rules) {
					rule.index = Math.max(rule.index, r.index + 1);
				}
				a1Rules.add(rule);
			}
			return a1Rules();
		case A1_DELETE_IFTTT:
			int ruleAt = a1RuleAt(in.getInt());
			if (ruleAt >= 0) {
				a1Rules.remove(ruleAt);
			}
			return a1Rules();
		case A1_GET_IFTTT:
			return a1Rules();
		case DOOYA_CONTROL:
			int cmd = in.getInt(), to = in.getInt();
			curtain();
			target = cmd == 0 ? Math.max(0, Math.min(100, to)) : cmd == 1 ? 100 : cmd == 2 ? 0 : cmd == 3 ? progress : target;
			if (cmd == 4 || cmd == 5) {
				progress = target = cmd == 4 ? 100 - progress : 0;
			}
			DooyaInfo dooya = new DooyaInfo();
			dooya.progress = progress;
			return dooya;
		default:
			return s1Command(code, in);
		}
	}

	private Object s1Command(int code, BLCodec in) {
		switch (code) {
		case S1_ADD_SENSOR:
			S1SensorInfo sensor = in.get(S1SensorInfo.class);
			sensor.index = 0;
			for (S1SensorInfo s : sensors) {
				sensor.index = Math.max(sensor.index, s.index + 1);
			}
			sensors.add(sensor);
			return sensorList();
		case S1_DELETE_SENSOR:
			long index = in.get(long.class);
			sensors.removeIf(s -> s.index == index);
			return sensorList();
		case S1_SENSOR_NAME:
			S1SensorInfo named = sensor(in.getInt());
			byte[] newName = in.get(byte[].class);
			if (named == null) {
				return -101;
			}
			named.name = newName;
			return sensorList();
		case S1_USE_INFO:
			S1SensorUseInfo use = in.get(S1SensorUseInfo.class);
			S1SensorInfo used = sensor(use.index);
			if (used == null) {
				return -101;
			}
			used.use = use.use;
			used.apply = use.apply;
			return sensorList();
		case S1_SENSORS:
			return sensorList();
		case S1_SENSOR_PROTECT:
			S1SensorProtect protect = new S1SensorProtect();
			protect.index = in.getInt();
			protect.attr = in.getInt();
			S1SensorInfo guarded = sensor(protect.index);
			if (guarded == null) {
				return -101;
			}
			guarded.protect = protect.attr;
			return protect;
		case S1_PROTECT_MAP:
			S1SensorProtectMap map = in.get(S1SensorProtectMap.class);
			s1Config[0] = map.type;
			s1Config[4] = map.delayMin;
			s1Config[5] = map.delaySec;
			for (S1SensorProtect p : map.map) {
				S1SensorInfo s = sensor(p.index);
				if (s != null) {
					s.protect = p.attr;
				}
			}
			return s1Config;
		case S1_SET_CONFIG:
			s1Config = in.get(int[].class);
			return s1Config;
		case S1_CLEAR_ALARM:
			for (S1SensorInfo s : sensors) {
				s.alarm = 0;
			}
			return s1Config;
		case S1_GET_CONFIG:
			return s1Config;
		case S1_ALARM_STATE:
			S1AlarmState state = new S1AlarmState();
			for (S1SensorInfo s : sensors) {
				S1SensorAlarmState a = new S1SensorAlarmState();
				a.index = s.index;
				a.status = s.alarm;
				state.statusList.add(a);
			}
			return state;
		case S1_SET_DELAY:
			int sensorIndex = in.getInt();
			sensorDelays.put(sensorIndex, in.get(int[].class));
			return null;
		case S1_GET_DELAY:
			S1SensorDelayInfo delays = new S1SensorDelayInfo();
			int[] d = sensorDelays.get(in.getInt());
			if (d != null) {
				delays.delays = d;
			}
			return delays;
		case S1_SET_NOTICE:
			notice.disable = in.getInt();
			notice.period = in.getInt();
			return notice;
		case S1_GET_NOTICE:
			return notice;
		case S1_ADD_IFTTT:
		case S1_UPDATE_IFTTT:
			S1IFTTT rule = new S1IFTTT();
			rule.index = code == S1_UPDATE_IFTTT ? in.getInt() : 0;
			rule.id = in.get(byte[].class);
			s1Rules.removeIf(r -> r.index == rule.index && code == S1_UPDATE_IFTTT);
			for (S1IFTTT r : s1Rules) {
				if (code == S1_ADD_IFTTT) {
					rule.index = Math.max(rule.index, r.index + 1);
				}
			}
			s1Rules.add(rule);
			return rule.index;
		case S1_IFTTT_STATUS:
			int ruleIndex = in.getInt();
			return s1Rules.stream().anyMatch(r -> r.index == ruleIndex) ? 0 : 2;
		case S1_DELETE_IFTTT:
			int deleted = in.getInt();
			s1Rules.removeIf(r -> r.index == deleted);
			return s1RuleList();
		case S1_GET_IFTTT:
			return s1RuleList();
		default:
			return -4;
		}
	}

	private BLCodec spReply() {
		sp2.deviceName = spmini.deviceName = name;
		sp2.deviceLock = spmini.deviceLock = lock;
		Calendar now = Calendar.getInstance();
		spmini.moduleTime.year = now.get(Calendar.YEAR);
		spmini.moduleTime.month = now.get(Calendar.MONTH) + 1;
		spmini.moduleTime.day = now.get(Calendar.DAY_OF_MONTH);
		spmini.moduleTime.hour = now.get(Calendar.HOUR_OF_DAY);
		spmini.moduleTime.minute = now.get(Calendar.MINUTE);
		spmini.moduleTime.second = now.get(Calendar.SECOND);
		return new BLCodec().put(sp2, BLSP2Info.class).put(spmini, SpminiInfo.class);
	}

	/** Honyar: applies an SL light setting, an MS3 gang switch (gang 4: all), name and lock or timers; answers the status
	 * (SL for a refresh, data null). */
	private byte[] honyar(byte[] data) {
		int code = data == null ? HonyarCodec.STATUS : HonyarCodec.code(data);
		if (code == HonyarCodec.SL_CONTROL) {
			sl = HonyarCodec.fields(data, HonyarCodec.SL_FIELDS);
		} else if (code == HonyarCodec.MS3_SWITCH) {
			for (int i = 0; i < 4; i++) {
				ms3[i] = HonyarCodec.at(data, 4) == i || HonyarCodec.at(data, 4) == 4 ? HonyarCodec.at(data, 8) : ms3[i];
			}
		} else if (code == HonyarCodec.MS3_NAME_LOCK || code == HonyarCodec.MS3_TIMER) {
			com.norvidor.ms3jni.BLSP2TimerConfig c = new com.norvidor.ms3jni.BLSP2TimerConfig();
			HonyarCodec.info(data, HonyarCodec.MS3_NAME, c);
			name = c.deviceName;
			lock = c.deviceLock;
			if (code == HonyarCodec.MS3_TIMER) {
				sp2.periodicTaskList = c.periodicTaskList;
				sp2.timerTaskList = c.timerTaskList;
			}
		}
		boolean light = data == null || code == HonyarCodec.SL_CONTROL;
		return HonyarCodec.pack(light && data != null ? code : HonyarCodec.STATUS, 0, light ? sl : ms3,
				light ? HonyarCodec.SL_NAME : HonyarCodec.MS3_NAME, name, lock, sp2.periodicTaskList, sp2.timerTaskList);
	}

	/** The curtain's percent now, its motor moving toward target since movedAt. */
	public synchronized int curtain() {
		long now = System.currentTimeMillis();
		int step = (int) ((now - movedAt) / 20);
		if (target >= 0 && step > 0) {
			progress = progress < target ? Math.min(target, progress + step) : Math.max(target, progress - step);
		}
		movedAt = target >= 0 && step > 0 || movedAt == 0 ? now : movedAt;
		return progress;
	}

	private BLRM2TimerConfig rmTimerReply() {
		BLRM2TimerConfig c = new BLRM2TimerConfig();
		c.timerList = rmTimers;
		return c;
	}

	private int a1RuleAt(int index) {
		for (int i = 0; i < a1Rules.size(); i++) {
			if (a1Rules.get(i).index == index) {
				return i;
			}
		}
		return -1;
	}

	private IFTTTResult a1Rules() {
		IFTTTResult r = new IFTTTResult();
		r.iftttList = a1Rules;
		return r;
	}

	private S1SensorInfo sensor(long index) {
		for (S1SensorInfo s : sensors) {
			if (s.index == index) {
				return s;
			}
		}
		return null;
	}

	private BLCodec sensorList() {
		return new BLCodec().put(sensors, BLCodec.listOf(S1SensorInfo.class));
	}

	private BLCodec s1RuleList() {
		return new BLCodec().put(s1Rules, BLCodec.listOf(S1IFTTT.class));
	}

	/** M1: a query answers with the settings kept, code 0 (requestSource with bound source "value" of "map",
	 * sourcemusic-query with "musics" of source "value", request-sdpath with folder "value" of "sdcard", alarm-query
	 * with "alarms"); a key, volume or play command changes playback (a "music" id plays that song of the source's
	 * "musics"); upgrade-start upgrades from "upgrade_url" at once; any other command stores its fields, its value
	 * under its name only; commands answer code 200. The box's firmware version is its "value". */
	private byte[] m1Reply(String text) {
		JSONObject request = JSON.parseObject(text.substring(text.indexOf('\n') + 1));
		String command = String.valueOf(request.remove("command"));
		request.remove("code");
		JSONObject reply = new JSONObject();
		Object value = request.get("value");
		JSONArray map = m1.getJSONArray("map");
		if (map == null) {
			m1.put("map", map = new JSONArray());
		}
		if (command.startsWith("request") || command.startsWith("get") || command.endsWith("query")) {
			reply.putAll(m1);
			if (command.equals("requestSourceNum")) {
				reply.put("value", map.size());
			} else if (command.equals("requestSource")) {
				reply.put("map", map.subList(request.getIntValue("value"), request.getIntValue("value") + 1));
			} else if (command.equals("request-sdpath")) {
				JSONObject sd = m1.getJSONObject("sdcard");
				reply.putAll(sd == null || sd.getJSONObject(String.valueOf(value)) == null ? new JSONObject() : sd.getJSONObject(String.valueOf(value)));
				reply.put("page", request.getIntValue("page"));
				reply.put("total", 1);
			} else if (command.equals("alarm-query")) {
				reply.put("map", m1.getOrDefault("alarms", new JSONArray()));
			} else if (command.equals("sourcemusic-query")) {
				JSONObject musics = m1.getJSONObject("musics");
				reply.put("map", musics == null || musics.get(value) == null ? new JSONArray() : musics.get(value));
				reply.put("page", request.getIntValue("page"));
				reply.put("total", 1);
			}
		} else {
			reply.put("code", 200);
			int key = value instanceof Number ? ((Number) value).intValue() : 0;
			if (command.equals("key")) {
				m1.put("status", key == 1 ? "play" : key == 2 ? "pause" : key == 6 ? "off" : m1.getString("status"));
				m1.put("id", m1.getIntValue("id") + (key == 4 ? 1 : key == 3 ? -1 : 0));
				m1.put("mute", key == 5 ? 1 - m1.getIntValue("mute") : m1.getIntValue("mute"));
			} else if (command.equals("set-volume")) {
				m1.put("vol", key);
				m1.put("mute", 0);
			} else if (command.startsWith("play-")) {
				String[] sources = { "source1", "source2", "source3", "source4", "source5", "source6", "source7" };
				m1.put("source", command.equals("play-current") ? sources[request.getIntValue("src")]
						: value instanceof Integer ? sources[key] : value);
				m1.put("status", "play");
				if (request.containsKey("music")) {
					m1.put("id", request.getIntValue("music"));
					JSONObject musics = m1.getJSONObject("musics");
					JSONArray songs = musics == null ? null : musics.getJSONArray(m1.getString("source"));
					for (Object song : songs == null ? new JSONArray() : songs) {
						if (((JSONObject) song).getIntValue("id") == m1.getIntValue("id")) {
							m1.put("name", ((JSONObject) song).getString("name"));
						}
					}
				}
			} else if (command.equals("upgrade-start")) {
				m1.put("upgrade_url", value);
				m1.put("upgrade_status", 3);
				m1.put("upgrade_rate", 100);
				m1.put("download_done", 1);
			} else if (command.equals("alarm-setting")) {
				m1.put("alarms", request.get("map"));
			} else if (command.equals("source-setting")) {
				for (Object o : request.getJSONArray("map")) {
					String source = ((JSONObject) o).getString("source");
					map.removeIf(b -> source.equals(((JSONObject) b).getString("source")));
					map.add(o);
				}
			} else {
				request.remove("value");
				m1.putAll(request);
				if (value != null) {
					m1.put(command, value);
				}
			}
		}
		reply.put("command", command);
		reply.putIfAbsent("code", 0);
		byte[] body = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
		return ("LEN:" + body.length + "\n" + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
	}
}
