package com.talveren.smarthome.net.data;

public class SearchSongResult {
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
	 * A separate type from the same-named classes in other results. As a non-static inner class,
	 * it needs an outer SearchSongResult to be created.
	 */
	public class XiaMiCollectResponse {
		private XiamiSongList data;

		/**
		 * @return the data
		 */
		public XiamiSongList getData() {
			return data;
		}

		/**
		 * @param data
		 *            the data to set
		 */
		public void setData(XiamiSongList data) {
			this.data = data;
		}
	}

}
