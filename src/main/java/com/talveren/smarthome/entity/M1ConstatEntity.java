package com.talveren.smarthome.entity;

// Constants of the M1 music box protocol: bindable source keys, play modes, key codes, upgrade states, radio classes.
public class M1ConstatEntity {

	// Source keys, in the order of R.array.m1_source_array.
	public static final String[] SOURCE_ARRAY = {"source1", "source2", "source3", "source4", "source5", "source6", "source7"};

	public static class PBType {
		public static final int PLAY_LIST = 0;
		public static final int PLAY_RANDOM = 1;
		public static final int PLAY_ORDER = 2;
	}

	public static class KEY {
		public static final int PLAY = 1;
		public static final int PAUSE = 2;
		public static final int PREV = 3;
		public static final int NEXT = 4;
		public static final int MUTE = 5;
		public static final int POWER_OFF = 6;
	}

	// upgrade_status of M1UpdataProgressResultEntity: 1 upgrading, 2 failed, 3 done.
	public static class UpdateState {
		public static final int DOWNLOADING = 1;
		public static final int DOWNLOAD_FAIL = 2;
		public static final int SUCCESS = 3;
		public static final int ERASE_WRITE = 4;
		public static final int FAIL_CAUSE_BATTERY = 5;
		public static final int FAIL_CAUSE_CHECKSUM = 6;
	}

	// Classify ids, matched against M1NetRadioInfoEntity's ChannelType.
	public static class NetRadioId {
		public static final String CHAINA = "1";
		public static final String FOREIGN = "2";
		public static final String MUSIC = "3";
		public static final String NEWS = "4";
		public static final String ECONOMIC = "5";
		public static final String INTEGRATED = "6";
		public static final String SPORTS = "7";
		public static final String QUYI = "8";
		public static final String TRAFFIC = "9";
		public static final String CUSTOM = "custom";
	}
}
