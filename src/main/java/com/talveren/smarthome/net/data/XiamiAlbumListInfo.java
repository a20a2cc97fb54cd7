package com.talveren.smarthome.net.data;

import java.util.ArrayList;
import java.util.List;

public class XiamiAlbumListInfo {
	/**
	 * Starts empty; setAlbums stores the given list itself without copying.
	 */
	private List<XiamiAlbumsInfo> albums = new ArrayList<XiamiAlbumsInfo>();

	/**
	 * @return the albums
	 */
	public List<XiamiAlbumsInfo> getAlbums() {
		return albums;
	}

	/**
	 * @param albums
	 *            the albums to set
	 */
	public void setAlbums(List<XiamiAlbumsInfo> albums) {
		this.albums = albums;
	}

}
