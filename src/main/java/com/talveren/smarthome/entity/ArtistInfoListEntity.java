/*
 * Wraps a list of ArtistInfoEntity; the constructor starts it as an empty ArrayList, so getArtists
 * is non-null unless setArtists stores null.
 */
package com.talveren.smarthome.entity;

import java.util.ArrayList;
import java.util.List;

public class ArtistInfoListEntity {
	private List<ArtistInfoEntity> artists;

	public ArtistInfoListEntity()
	{
		artists = new ArrayList<ArtistInfoEntity>();
	}
	public List<ArtistInfoEntity> getArtists() {
		return artists;
	}

	public void setArtists(List<ArtistInfoEntity> artists) {
		this.artists = artists;
	}

}
