package com.talveren.smarthome.net.data;

public class SearchArtistInfoResult {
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
	 * @param user_get_response the user_get_response to set
	 */
	public void setUser_get_response(XiaMiCollectResponse user_get_response) {
		this.user_get_response = user_get_response;
	}
	
	/**
	 * Non-static inner class: each instance holds a reference to an outer SearchArtistInfoResult
	 * and can only be created through one.
	 */
	public class XiaMiCollectResponse {
		private ArtistInfoList data;

		/**
		 * @return the data
		 */
		public ArtistInfoList getData() {
			return data;
		}

		/**
		 * @param data the data to set
		 */
		public void setData(ArtistInfoList data) {
			this.data = data;
		}
	}

}
