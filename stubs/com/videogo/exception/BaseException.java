// Stand-in for the Ezviz SDK: the error of a camera cloud request, with its code.
package com.videogo.exception;

public class BaseException extends Exception {

	private final int mErrorCode;

	public BaseException(String msg, int errorCode) {
		super(msg);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
