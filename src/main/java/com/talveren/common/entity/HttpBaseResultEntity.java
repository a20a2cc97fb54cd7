package com.talveren.common.entity;

import java.io.Serializable;

/**
 * Base of the answers of the device cloud and the music box: a result code (200 ok) and a message.
 */
public class HttpBaseResultEntity implements Serializable {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
