// Stand-in for the AMap location SDK: the error of a location or weather request (0: none).
package com.amap.api.location;

public class AMapLocException extends Exception {

	private final int mErrorCode;

	public AMapLocException(int errorCode, String msg) {
		super(msg);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
