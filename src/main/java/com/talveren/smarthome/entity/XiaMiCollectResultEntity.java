/*
 * Holds a response in two nested levels. user_get_response holds a XiaMiCollectResponse, whose
 * data holds a XiaoMiCollectListInfoEntity. Both references stay null until they are set.
 */
package com.talveren.smarthome.entity;

public class XiaMiCollectResultEntity {
	private XiaMiCollectResponse user_get_response;

	public XiaMiCollectResponse getUser_get_response() {
		return user_get_response;
	}

	public void setUser_get_response(XiaMiCollectResponse user_get_response) {
		this.user_get_response = user_get_response;
	}

	/**
	 * This is a non-static inner class, so creating one needs an enclosing
	 * XiaMiCollectResultEntity instance.
	 */
	public class XiaMiCollectResponse{
		private XiaoMiCollectListInfoEntity data;

		public XiaoMiCollectListInfoEntity getData() {
			return data;
		}

		public void setData(XiaoMiCollectListInfoEntity data) {
			this.data = data;
		}
	}
}
