// Stand-in for the QQ login SDK's HTTP helper: the exceptions its request listener names.
package com.tencent.open.utils;

public class HttpUtils {

	public static class HttpStatusException extends Exception {
		public HttpStatusException(String msg) {
			super(msg);
		}
	}

	public static class NetworkUnavailableException extends Exception {
		public NetworkUnavailableException(String msg) {
			super(msg);
		}
	}
}
