// Stand-in for the Broadlink SDK's BLNetworkDataParse: packs commands and parses replies in the BLCodec format.
package cn.com.broadlink.blnetworkdataparse;

import java.util.ArrayList;

public class BLNetworkDataParse {
	// command codes: 1-19 plugs, 20-39 IR remote, 40-49 A1, 50-59 curtain, 60-99 S1, 100 and up any device
	public static final int SP_REFRESH = 1, SP_SWITCH = 2, SP_SET_TIMER = 3, SP_POWER = 4, SPMINI_SET_TIMER = 5,
			SPMINI_ELE_PROTECT = 6, SPMINI_ANTI_TIMER = 7;
	public static final int RM_REFRESH = 20, RM_STUDY = 21, RM_STUDY_RESULT = 22, RM_SEND = 23, RM_TIMERS = 24,
			RM_ADD_TIMER = 25, RM_DELETE_TIMER = 26;
	public static final int A1_REFRESH = 40, A1_GET_IFTTT = 41, A1_SET_IFTTT = 42, A1_DELETE_IFTTT = 43;
	public static final int DOOYA_CONTROL = 50;
	public static final int S1_SENSORS = 60, S1_ADD_SENSOR = 61, S1_DELETE_SENSOR = 62, S1_SENSOR_NAME = 63,
			S1_SENSOR_PROTECT = 64, S1_PROTECT_MAP = 65, S1_GET_CONFIG = 66, S1_SET_CONFIG = 67, S1_CLEAR_ALARM = 68,
			S1_ALARM_STATE = 69, S1_USE_INFO = 70, S1_SET_DELAY = 71, S1_GET_DELAY = 72, S1_SET_NOTICE = 73,
			S1_GET_NOTICE = 74, S1_GET_IFTTT = 75, S1_ADD_IFTTT = 76, S1_UPDATE_IFTTT = 77, S1_IFTTT_STATUS = 78,
			S1_DELETE_IFTTT = 79;
	public static final int SET_DEVICE_INFO = 100, V1_COMMAND = 101;

	private static BLNetworkDataParse instance;

	public static synchronized BLNetworkDataParse getInstance() {
		if (instance == null) {
			instance = new BLNetworkDataParse();
		}
		return instance;
	}

	private static <T> T parse(byte[] data, Class<T> c) {
		try {
			return new BLCodec(data).get(c);
		} catch (RuntimeException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> ArrayList<T> parseList(byte[] data, Class<T> c) {
		try {
			return (ArrayList<T>) new BLCodec(data).get(BLCodec.listOf(c));
		} catch (RuntimeException e) {
			return null;
		}
	}

	public byte[] BLSetV2DeviceInfoBytes(BLDeviceInfo info) {
		return BLCodec.command(SET_DEVICE_INFO, info);
	}

	public byte[] sendV1Device(int password, int command, short deviceType, String mac, byte[] data) {
		return BLCodec.command(V1_COMMAND, password, command, deviceType, mac, data);
	}

	public byte[] BLSP2RefreshBytes() {
		return BLCodec.command(SP_REFRESH);
	}

	public byte[] BLSP2SwitchControlBytes(int state) {
		return BLCodec.command(SP_SWITCH, state);
	}

	public byte[] BLSP2SetTimerBytes(BLSP2TimerConfig config) {
		return BLCodec.command(SP_SET_TIMER, config);
	}

	public byte[] BLSP2GetCurrentPowerBytes() {
		return BLCodec.command(SP_POWER);
	}

	public byte[] spminiSetTimerInfo(SpminiInfo info) {
		return BLCodec.command(SPMINI_SET_TIMER, info);
	}

	public byte[] spminiSetEleProtect(int enable, int time) {
		return BLCodec.command(SPMINI_ELE_PROTECT, enable, time);
	}

	public byte[] enoSetAntiTimerList(AntiTheftTimeList list) {
		return BLCodec.command(SPMINI_ANTI_TIMER, list);
	}

	/** A plug's refresh reply is its BLSP2Info followed by its SpminiInfo. */
	public BLSP2Info BLSP2RefreshResultParse(byte[] data) {
		return parse(data, BLSP2Info.class);
	}

	public SpminiInfo spminiRefreshInfo(byte[] data) {
		try {
			BLCodec c = new BLCodec(data);
			c.get(BLSP2Info.class);
			return c.get(SpminiInfo.class);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public BLSP2CurrentPower BLSP2GetCurrentPowerResultParse(byte[] data) {
		return parse(data, BLSP2CurrentPower.class);
	}

	public byte[] BLRM2RefreshBytes() {
		return BLCodec.command(RM_REFRESH);
	}

	public BLRM2Info BLRM2RefreshResultParse(byte[] data) {
		return parse(data, BLRM2Info.class);
	}

	public byte[] BLRM2EnterStudyModeBytes() {
		return BLCodec.command(RM_STUDY);
	}

	public byte[] BLRM2CheckStudyResultBytes() {
		return BLCodec.command(RM_STUDY_RESULT);
	}

	public BLRM2Irda BLRM2StudyResultParse(byte[] data) {
		return parse(data, BLRM2Irda.class);
	}

	public byte[] BLRM2IrdaSendBytes(BLRM2Irda irda) {
		return BLCodec.command(RM_SEND, irda);
	}

	/** Learned codes of this format carry nothing to repair: the fix is a copy. */
	public byte[] BLDataFix(byte[] data) {
		return data == null ? null : data.clone();
	}

	public byte[] BLRM2GetTimerTaskListBytes() {
		return BLCodec.command(RM_TIMERS);
	}

	public BLRM2TimerConfig BLRM2TimerTaskListResultParse(byte[] data) {
		return parse(data, BLRM2TimerConfig.class);
	}

	/** null (nothing packed) for a task with no code to send, a week not of 7 days or a time out of range. */
	public byte[] BLRM2AddTimerTask(BLRM2TimerTaskData task) {
		if (task.taskList == null || task.taskList.isEmpty() || task.weeks == null || task.weeks.length != 7
				|| task.hour < 0 || task.hour > 23 || task.minute < 0 || task.minute > 59) {
			return null;
		}
		return BLCodec.command(RM_ADD_TIMER, task);
	}

	public byte[] BLRM2DeleteTimerTask(int index) {
		return BLCodec.command(RM_DELETE_TIMER, index);
	}

	public byte[] BLeAirRefreshBytes() {
		return BLCodec.command(A1_REFRESH);
	}

	public BLeAir1Info BLeAirRefreshResultParse(byte[] data) {
		return parse(data, BLeAir1Info.class);
	}

	public byte[] getIFTTT() {
		return BLCodec.command(A1_GET_IFTTT);
	}

	public byte[] setIFTTT(IFTTT ifttt) {
		return BLCodec.command(A1_SET_IFTTT, ifttt);
	}

	public byte[] deleteIFTTT(int index) {
		return BLCodec.command(A1_DELETE_IFTTT, index);
	}

	public IFTTTResult parseIFTTTList(byte[] data) {
		return parse(data, IFTTTResult.class);
	}

	/** cmd: 0 go to progress, 1 open, 2 close, 3 stop, 4 reverse, 5 clear travel, 6 query. */
	public byte[] dooyaControl(int cmd, int progress) {
		return BLCodec.command(DOOYA_CONTROL, cmd, progress);
	}

	public DooyaInfo dooyaParseResultInfo(byte[] data) {
		return parse(data, DooyaInfo.class);
	}

	public byte[] s1GetSensorList() {
		return BLCodec.command(S1_SENSORS);
	}

	public byte[] s1AddNewSensor(S1SensorInfo info) {
		return BLCodec.command(S1_ADD_SENSOR, info);
	}

	public byte[] s1DeleteOldSensor(long index) {
		return BLCodec.command(S1_DELETE_SENSOR, index);
	}

	public byte[] s1EditSensorName(int index, byte[] name) {
		return BLCodec.command(S1_SENSOR_NAME, index, name);
	}

	public ArrayList<S1SensorInfo> s1ParseSensorList(byte[] data) {
		return parseList(data, S1SensorInfo.class);
	}

	public byte[] s1SetSensorProtect(int index, int protect) {
		return BLCodec.command(S1_SENSOR_PROTECT, index, protect);
	}

	public S1SensorProtect s1ParseSensorProtect(byte[] data) {
		return parse(data, S1SensorProtect.class);
	}

	public byte[] s1SetQuerySensorPritectMap(S1SensorProtectMap map) {
		return BLCodec.command(S1_PROTECT_MAP, map);
	}

	public byte[] s1GetSystemConfig() {
		return BLCodec.command(S1_GET_CONFIG);
	}

	public byte[] s1SetSystemConfig(int[] config) {
		return BLCodec.command(S1_SET_CONFIG, config);
	}

	public int[] s1parseSystemConfig(byte[] data) {
		return parse(data, int[].class);
	}

	public byte[] s1EliminateSystemAlarm() {
		return BLCodec.command(S1_CLEAR_ALARM);
	}

	public byte[] s1GetSensorAlarmState() {
		return BLCodec.command(S1_ALARM_STATE);
	}

	public S1AlarmState s1ParseGetSensorAlarmState(byte[] data) {
		return parse(data, S1AlarmState.class);
	}

	public byte[] s1SetSensorUseInfo(S1SensorUseInfo info) {
		return BLCodec.command(S1_USE_INFO, info);
	}

	public byte[] s1SetSensorDelay(int index, int[] delays) {
		return BLCodec.command(S1_SET_DELAY, index, delays);
	}

	public byte[] s1QuerySensorDelayInfo(int index) {
		return BLCodec.command(S1_GET_DELAY, index);
	}

	public S1SensorDelayInfo s1SensorDelayParse(byte[] data) {
		return parse(data, S1SensorDelayInfo.class);
	}

	public byte[] s1SetAlarmNoticeTime(int disable, int period) {
		return BLCodec.command(S1_SET_NOTICE, disable, period);
	}

	public byte[] s1GetAlarmNoticeTime() {
		return BLCodec.command(S1_GET_NOTICE);
	}

	public S1AlarmNoticeTime s1ParseGetAlarmNoticeTime(byte[] data) {
		return parse(data, S1AlarmNoticeTime.class);
	}

	public byte[] s1GetIfttt() {
		return BLCodec.command(S1_GET_IFTTT);
	}

	public ArrayList<S1IFTTT> s1ParseIftttList(byte[] data) {
		return parseList(data, S1IFTTT.class);
	}

	/** Stores a rule the device is to download from url; the reply is its index. */
	public byte[] s1AddIfttt(byte[] id, byte[] url) {
		return BLCodec.command(S1_ADD_IFTTT, id, url);
	}

	public byte[] s1UpdateIfttt(int index, byte[] id, byte[] url) {
		return BLCodec.command(S1_UPDATE_IFTTT, index, id, url);
	}

	public int s1ParseAddIftttResult(byte[] data) {
		Integer index = parse(data, int.class);
		return index == null ? -1 : index;
	}

	public byte[] s1QueryAddIftttStatus(int index) {
		return BLCodec.command(S1_IFTTT_STATUS, index);
	}

	/** 0 stored, 1 still downloading, 2 failed. */
	public int s1ParseAddIftttStatus(byte[] data) {
		Integer state = parse(data, int.class);
		return state == null ? 2 : state;
	}

	public byte[] s1DeleteIfttt(int index) {
		return BLCodec.command(S1_DELETE_IFTTT, index);
	}
}
