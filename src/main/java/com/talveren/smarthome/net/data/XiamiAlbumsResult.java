package com.talveren.smarthome.net.data;

public class XiamiAlbumsResult {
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
	 * outer XiamiAlbumsResult to be created.
	 */
	public class XiaMiCollectResponse {
		private XiamiAlbumListInfo data;

		/**
		 * @return the data
		 */
		public XiamiAlbumListInfo getData() {
			return data;
		}

		/**
		 * @param data
		 *            the data to set
		 */
		public void setData(XiamiAlbumListInfo data) {
			this.data = data;
		}
	}

}
