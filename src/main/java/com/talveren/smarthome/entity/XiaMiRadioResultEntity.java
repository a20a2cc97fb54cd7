/*
 * Holds a response whose user_get_response contains a RadioResponse carrying a list of
 * XiaMiRadioTypeInfoEntity. The outer reference stays null until it is set.
 */
package com.talveren.smarthome.entity;

import java.util.ArrayList;
import java.util.List;

public class XiaMiRadioResultEntity {
	private RadioResponse user_get_response;
	
	public RadioResponse getUser_get_response() {
		return user_get_response;
	}

	public void setUser_get_response(RadioResponse user_get_response) {
		this.user_get_response = user_get_response;
	}

	public class RadioResponse{
		/**
		 * The list starts empty, so getData returns null only after setData(null) has been called.
		 */
		private List<XiaMiRadioTypeInfoEntity> data = new ArrayList<XiaMiRadioTypeInfoEntity>();

		public List<XiaMiRadioTypeInfoEntity> getData() {
			return data;
		}

		public void setData(List<XiaMiRadioTypeInfoEntity> data) {
			this.data = data;
		}
	}

}
