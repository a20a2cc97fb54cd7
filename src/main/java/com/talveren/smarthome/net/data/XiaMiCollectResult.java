package com.talveren.smarthome.net.data;

public class XiaMiCollectResult {
	/**
	 * Null until set, so check it before calling getData.
	 */
	private XiaMiCollectResponse user_get_response;

	/**
	 * @return the user_get_response
	 */
	public XiaMiCollectResponse getUser_get_response() {
		return user_get_response;
	}

	/**
	 * @param user_get_response
	 *            the user_get_response to set
	 */
	public void setUser_get_response(XiaMiCollectResponse user_get_response) {
		this.user_get_response = user_get_response;
	}

	/**
	 * Non-static inner class, distinct from the same-named classes in other results; it needs an
	 * outer XiaMiCollectResult to be created.
	 */
	public class XiaMiCollectResponse {
		private XiaoMiCollectListInfo data;

		/**
		 * @return the data
		 */
		public XiaoMiCollectListInfo getData() {
			return data;
		}

		/**
		 * @param data
		 *            the data to set
		 */
		public void setData(XiaoMiCollectListInfo data) {
			this.data = data;
		}
	}
}
