/*
 * Shared constants and a little global state for voice control. They cover sample rates, status
 * codes, string keys for options, sound cues and offline recognition files, VAD mode names and
 * slot names. They also hold command words such as open, set_temperature and set_mode. status,
 * speechEndTime and myActivity are mutable statics, so every user of the class sees the same
 * values.
 */
package com.talveren.smarthome.common;

import android.app.Activity;

public class VoiceConstant {
	public static final int REQUEST_UI= 1;
	/**
	 * Sample rates in hertz, 8000 and 16000.
	 */
	public static final int SAMPLE_8K=8000, SAMPLE_16K=16000;
	/**
	 * The status codes that the static field status can hold; it starts at STATUS_None.
	 */
	public static final int STATUS_None = 0, STATUS_WaitingReady = 2, STATUS_Ready = 3, STATUS_Speaking = 4, STATUS_Recognition = 5;
	public static final int EVENT_ERROR = 11;
	public static final String EXTRA_SECRET = "secret";
	public static final String EXTRA_SOUND_START = "sound_start";
	public static final String EXTRA_SOUND_END = "sound_end";
	public static final String EXTRA_SOUND_SUCCESS = "sound_success";
	public static final String EXTRA_SOUND_ERROR = "sound_error";
	public static final String EXTRA_SOUND_CANCEL = "sound_cancel";
	public static final String EXTRA_INFILE = "infile";
	public static final String EXTRA_OUTFILE = "outfile";
	public static final String EXTRA_KEY = "key";
	public static final String EXTRA_SAMPLE = "sample";
	public static final String EXTRA_LANGUAGE = "language";
	public static final String EXTRA_NLU = "nlu";
	public static final String EXTRA_VAD = "vad";
	public static final String EXTRA_PROP = "prop";
	/**
	 * Keys for the paths of offline recognition files and for the offline slot data.
	 */
	public static final String EXTRA_OFFLINE_ASR_BASE_FILE_PATH = "asr-base-file-path";
	public static final String EXTRA_LICENSE_FILE_PATH = "license-file-path";
	public static final String EXTRA_OFFLINE_LM_RES_FILE_PATH = "lm-res-file-path";
	public static final String EXTRA_OFFLINE_SLOT_DATA = "slot-data";
	/**
	 * The two VAD mode names, kept next to the EXTRA_VAD key.
	 */
	public static final String VAD_INPUT = "input";
	public static final String VAD_SEARCH = "search";

	/**
	 * Slot names, kept next to the EXTRA_OFFLINE_SLOT_DATA key.
	 */
	public static final String EXTRA_OFFLINE_SLOT_NAME = "name";
	public static final String EXTRA_OFFLINE_SLOT_SONG = "song";
	public static final String EXTRA_OFFLINE_SLOT_USERCOMMAND = "usercommand";
	public static final String EXTRA_OFFLINE_SLOT_ARTIST = "artist";
	public static final String EXTRA_OFFLINE_SLOT_APP = "app";
	
	/**
	 * Shared mutable state: status starts at STATUS_None, and speechEndTime starts at -1 until
	 * something sets it.
	 */
	public static int status = STATUS_None;
	public static long speechEndTime = -1;
	/**
	 * Null until a caller sets it; any code reading it must handle null.
	 */
	public static Activity myActivity = null;
	/**
	 * Command words as lowercase strings; each field name matches its value except Super, which
	 * cannot be named super because that is a reserved word in Java.
	 */
	public static final String open = "open";
	public static final String close = "close";
	public static final String set = "set";
	public static final String automatic = "automatic";
	public static final String sleep = "sleep";
	public static final String silent = "silent";
	public static final String heating = "heating";
	public static final String refrigeration = "refrigeration";
	public static final String dehumidification = "dehumidification";
	public static final String air_supply = "air_supply";
	public static final String air_conditioning = "air_conditioning";
	public static final String raise_temperature = "raise_temperature";
	public static final String reduce_temperature = "reduce_temperature";
	public static final String wind_speed = "wind_speed";
	public static final String low_wind = "low_wind";
	public static final String high_wind = "high_wind";
	public static final String automatic_wind = "automatic_wind";
	public static final String reduce_wind_speed = "reduce_wind_speed";
	public static final String raise_wind_speed = "raise_wind_speed";
	public static final String left_and_righ = "left_and_righ";
	public static final String up_and_down = "up_and_down";
	public static final String light = "light";
	public static final String set_temperature = "set_temperature";
	public static final String set_wind_speed = "set_wind_speed";
	public static final String set_wind_direction = "set_wind_direction";
	public static final String Super = "super";
	public static final String set_mode = "set_mode";
}
