package com.talveren.smarthome.view;

import android.graphics.Path;
import android.graphics.Region;

/**
 * One bar of a BarGraph: its name and value, and the path and touch region the graph gives it.
 */
public class Bar {
	private String name;
	private float value;
	private Path path;
	private Region region;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}
}
