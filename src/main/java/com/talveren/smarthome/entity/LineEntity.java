package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LineEntity implements Serializable {

	private List<LinePointEntity> points = new ArrayList<LinePointEntity>();

	public List<LinePointEntity> getPoints() {
		return points;
	}

	public void setPoints(List<LinePointEntity> points) {
		this.points = points;
	}

	public void addPoint(LinePointEntity point) {
		points.add(point);
	}

	public LinePointEntity getPoint(int index) {
		return points.get(index);
	}
}
