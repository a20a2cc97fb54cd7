/*
 * Holds the fields of a packet header as hex strings, each starting at all zeros, and joins them
 * in a fixed order: magic, client, local IP, local port, portUnUser, checksum, status, device
 * type, message type, sub-device, mac. The DEFAULT_ constants repeat those starting values.
 * Nothing checks field widths, so a caller setting a field must keep its width, or every later
 * field shifts.
 */
package com.talveren.smarthome.udp;

public class NetHead {
    public String magic = "0000000000000000";
    public String client = "00000000000000000000000000000000";
    public String localIp = "00000000";
    public String localPort = "0000";
    public String portUnUser = "0000";
    public String checksum = "0000";
    public String status = "0000";

    public String device_type = "0000";
    public String msg_type = "0000";
    public String sub_device = "0000";
    public String mac = "000000000000";

    /**
     * 留给用户定义编号的(默认"0000000000000000")
     */
    public static final String DEFAULT_MAGIC="0000000000000000";
    /**
     * 客户端的UUID (默认"00000000000000000000000000000000")
     */
    public static final String DEFAULT_CLIENT="00000000000000000000000000000000";
    /**
     *客户端的内网的IP(默认"00000000")
     */
    public static final String DEFAULT_IP="00000000";
    /**
     *客户端的内网的端口(默认"0000")
     */
    public static final String DEFAULT_PORT="0000";
    /**
     *用户定义,为了跟msg_cmd保持一致(默认"0000")
     */
    public static final String DEFAULT_PORT_UN_USERRD="0000";
    /**
     *校验段
     */
    public static final String DEFAULT_CHECKSUM="0000";
    /**
     *状态编号
     */
    public static final String DEFAULT_STATUS="0000";
    /**
     *设备类型编号
     */
    public static final String DEFAULT_DEVICE_TYPE="0000";
    /**
     *消息编号
     */
    public static final String DEFAULT_MSG_TYPE="0000";
    /**
     *子设备编号（留给网关模组）
     */
    public static final String DEFAULT_SUB_DEVICE="0000";
    /**
     *模组的mac地址
     */
    public static final String DEFAULT_MAC="000000000000";


    /**
     * With default widths the result is 96 hex characters; ParseDataUnit reads status at 68–72 and
     * mac at 84–96, the same offsets these fields take here.
     */
    public String getNetHeadString() {
        return new StringBuilder().append(magic).append(client).append(localIp)
                .append(localPort).append(portUnUser).append(checksum)
                .append(status).append(device_type).append(msg_type)
                .append(sub_device).append(mac).toString();
    }

}
