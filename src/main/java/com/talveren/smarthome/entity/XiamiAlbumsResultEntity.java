/*
 * Holds a response wrapping a XiamiAlbumListInfoEntity. Its inner XiaMiCollectResponse shares its
 * name with the one in XiaMiCollectResultEntity but is a different type.
 */
package com.talveren.smarthome.entity;

public class XiamiAlbumsResultEntity {
	private XiaMiCollectResponse user_get_response;

	public XiaMiCollectResponse getUser_get_response() {
		return user_get_response;
	}

	public void setUser_get_response(XiaMiCollectResponse user_get_response) {
		this.user_get_response = user_get_response;
	}

	/**
	 * This is a non-static inner class, so creating one needs an enclosing
	 * XiamiAlbumsResultEntity.
	 */
	public class XiaMiCollectResponse{
		private XiamiAlbumListInfoEntity data;

		public XiamiAlbumListInfoEntity getData() {
			return data;
		}

		public void setData(XiamiAlbumListInfoEntity data) {
			this.data = data;
		}
	}
}
