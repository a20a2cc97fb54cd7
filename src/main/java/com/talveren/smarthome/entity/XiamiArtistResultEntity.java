package com.talveren.smarthome.entity;

/**
 * Wrapper holding one XiaMiCollectResponse under the field user_get_response; it may be null until
 * set.
 */
public class XiamiArtistResultEntity
{

	/**
	 * Non-static inner class: each instance needs an enclosing XiamiArtistResultEntity, so it cannot be
	 * built on its own.
	 */
	public class XiaMiCollectResponse
	{
		private XiamiSongListEntity data;

		public XiamiSongListEntity getData()
		{
			return data;
		}

		public void setData(XiamiSongListEntity data)
		{
			this.data = data;
		}
	

	}

	private XiaMiCollectResponse user_get_response;

	public XiaMiCollectResponse getUser_get_response()
	{
		return user_get_response;
	}

	public void setUser_get_response(XiaMiCollectResponse user_get_response)
	{
		this.user_get_response = user_get_response;
	}

}
