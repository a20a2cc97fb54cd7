package com.talveren.common.protocol.entity;

/**
 * Power records of a binary reply, each kept as hex text (4-byte header, then the data).
 */
public class BinaryResultEntity {
	public String hourdata;
	public String daydata;
	public String monthdata;

	@Override
	public String toString() {
		return "hourdata=" + hourdata + ", daydata=" + daydata + ", monthdata=" + monthdata;
	}
}
