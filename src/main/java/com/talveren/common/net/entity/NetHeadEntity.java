/*
 * Holds the text fields of a message header and joins them, in getNetHeadString, in the
 * character-offset order listed in the class comment. Each field starts as a zero-filled default
 * whose length equals the width of its slot. With every field at its default width, the joined
 * header is 96 characters long, so a message body starts at offset 96.
 */
package com.talveren.common.net.entity;

/**
 * 报文头布局（按字符偏移）：
 * 0～15：	同步字 magic，16 char
 * 16～47：	client，32 char
 * 48～55：	本地 ip，8 char
 * 56～59：	本地端口，4 char
 * 60～63：	未用端口，4 char
 * 64～67：	校验和，4 char
 * 68～71：	状态位，4 char
 * 72～75：	设备种类，4 char
 * 76～79：	消息体类型，4 char
 * 80～83：	子设备，4 char
 * 84～95：	Mac，12 char
 * 96～(N-1)：消息体
 */
public class NetHeadEntity {

	/**
	 * "0000000000000000" ＂0＂
	 */
	public String magic = DEFAULT_MAGIC;

	/**
	 * 本地ip
	 */
	public String localIp = DEFAULT_IP;

	/**
	 * 本地端口
	 */
	public String localPort = DEFAULT_PORT;

	/**
	 * Occupies offsets 16 to 47 of the header, between magic and localIp, even though it is
	 * declared after them here.
	 */
	public String client = DEFAULT_CLIENT;

	public String device_type = DEFAULT_DEVICE_TYPE;

	public String sub_device = DEFAULT_SUB_DEVICE;

	public String checksum = DEFAULT_CHECKSUM;

	public String mac = DEFAULT_MAC;

	public String status = DEFAULT_STATUS;

	public String portUnUser = DEFAULT_PORT_UN_USERRD; // 未知端口

	public String msg_type = DEFAULT_MSG_TYPE;

	public static final String DEFAULT_DEVICE_TYPE = "0000";

	/**
	 * "0" ＂0000＂
	 */
	public static final String DEFAULT_SUB_DEVICE = "0000";

	/**
	 * "0" ＂0000＂
	 */
	public static final String DEFAULT_MSG_TYPE = "0000";

	/**
	 * "0" ＂0000＂
	 */
	public static final String DEFAULT_STATUS = "0000";

	/**
	 * "0" ＂0000＂
	 */
	public static final String DEFAULT_PORT_UN_USERRD = "0000";

	public static final String DEFAULT_CHECKSUM = "0000";

	public static final String DEFAULT_MAGIC = "0000000000000000";

	public static final String DEFAULT_PORT = "0000";

	public static final String DEFAULT_IP = "00000000";

	public static final String DEFAULT_CLIENT = "00000000000000000000000000000000";

	public static final String DEFAULT_MAC = "000000000000";

	/**
	 * Fields are public and their lengths are never checked. A value of the wrong width shifts
	 * every later slot, which breaks fixed offsets such as the 68, 76 and 84 that ParseDataUtil
	 * reads.
	 */
	public String getNetHeadString() {
		// This concatenation order, not the declaration order, sets the layout:
		// 16+32+8+4+4+4+4+4+4+4+12 = 96 characters.
		return magic + client + localIp + localPort + portUnUser + checksum + status + device_type + msg_type
				+ sub_device + mac;

	}

}
