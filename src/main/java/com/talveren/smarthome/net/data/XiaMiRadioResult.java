package com.talveren.smarthome.net.data;

import java.util.ArrayList;
import java.util.List;

public class XiaMiRadioResult {
	/**
	 * Null until set, so getUser_get_response().getData() needs a null check even though data
	 * starts as an empty list.
	 */
	private RadioResponse user_get_response;

	/**
	 * @return the user_get_response
	 */
	public RadioResponse getUser_get_response() {
		return user_get_response;
	}

	/**
	 * @param user_get_response
	 *            the user_get_response to set
	 */
	public void setUser_get_response(RadioResponse user_get_response) {
		this.user_get_response = user_get_response;
	}
	/**
	 * Non-static inner class; it needs an outer XiaMiRadioResult instance to be created.
	 */
	public class RadioResponse {
		private List<XiaMiRadioTypeInfo> data = new ArrayList<XiaMiRadioTypeInfo>();

		/**
		 * @return the data
		 */
		public List<XiaMiRadioTypeInfo> getData() {
			return data;
		}

		/**
		 * @param data
		 *            the data to set
		 */
		public void setData(List<XiaMiRadioTypeInfo> data) {
			this.data = data;
		}
		
	}
}
