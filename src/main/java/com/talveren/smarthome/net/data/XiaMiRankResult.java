package com.talveren.smarthome.net.data;

import java.util.ArrayList;
import java.util.List;

public class XiaMiRankResult {
	/**
	 * Null until set, so getUser_get_response().getData() needs a null check even though data
	 * starts as an empty list.
	 */
	private XiaMiRankResponse user_get_response;

	/**
	 * @return the user_get_response
	 */
	public XiaMiRankResponse getUser_get_response() {
		return user_get_response;
	}

	/**
	 * @param user_get_response
	 *            the user_get_response to set
	 */
	public void setUser_get_response(XiaMiRankResponse user_get_response) {
		this.user_get_response = user_get_response;
	}
	/**
	 * Non-static inner class; it needs an outer XiaMiRankResult instance to be created.
	 */
	public class XiaMiRankResponse {
		private List<XiaMiRankTypeInfo> data = new ArrayList<XiaMiRankTypeInfo>();

		/**
		 * @return the data
		 */
		public List<XiaMiRankTypeInfo> getData() {
			return data;
		}

		/**
		 * @param data
		 *            the data to set
		 */
		public void setData(List<XiaMiRankTypeInfo> data) {
			this.data = data;
		}
		
	}
}
