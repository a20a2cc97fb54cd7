/*
 * Holds a list of XiamiAlbumsInfoEntity that starts empty, so getAlbums returns null only after
 * setAlbums(null).
 */
package com.talveren.smarthome.entity;

import java.util.ArrayList;
import java.util.List;

public class XiamiAlbumListInfoEntity {
	private List<XiamiAlbumsInfoEntity> albums = new ArrayList<XiamiAlbumsInfoEntity>();

	public List<XiamiAlbumsInfoEntity> getAlbums() {
		return albums;
	}

	public void setAlbums(List<XiamiAlbumsInfoEntity> albums) {
		this.albums = albums;
	}
	
	
}
