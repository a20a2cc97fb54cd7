package com.talveren.common.entity;

/**
 * Datagram payload plus the number of bytes to send from it. The length is set separately from the
 * array.
 */
public class SocketSendDataEntity {
	byte[] sendDta;

	public byte[] getSendDta() {
		return sendDta;
	}

	public void setSendDta(byte[] sendDta) {
		this.sendDta = sendDta;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	int length;
}
