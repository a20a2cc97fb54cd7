/*
 * Holds a response whose user_get_response contains a XiaMiRankResponse carrying a list of
 * XiaMiRankTypeInfoEntity. The outer reference stays null until it is set.
 */
package com.talveren.smarthome.entity;

import java.util.ArrayList;
import java.util.List;

public class XiaMiRankResultEntity {

	private XiaMiRankResponse user_get_response;

	public XiaMiRankResponse getUser_get_response() {
		return user_get_response;
	}

	public void setUser_get_response(XiaMiRankResponse user_get_response) {
		this.user_get_response = user_get_response;
	}

	public class XiaMiRankResponse{
		/**
		 * The list starts empty, so a reply with no entries yields an empty list rather than null,
		 * unless setData(null) is called.
		 */
		private List<XiaMiRankTypeInfoEntity> data = new ArrayList<XiaMiRankTypeInfoEntity>();

		public List<XiaMiRankTypeInfoEntity> getData() {
			return data;
		}

		public void setData(List<XiaMiRankTypeInfoEntity> data) {
			this.data = data;
		}
	}
}
