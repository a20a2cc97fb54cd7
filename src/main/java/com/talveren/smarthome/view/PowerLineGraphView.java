/*
 * Plots LineEntity points as connected segments that fill the view. addLine replaces whatever is
 * held with the single given line, and the setters mark the graph for redraw. onDraw spreads each
 * point's index across the width and maps its value into the y range from getMaxY and getMinY.
 * Those two return the range from setRangeY when one is set, and otherwise scan all points.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talveren.smarthome.entity.LineEntity;
import com.talveren.smarthome.entity.LinePointEntity;

import java.util.ArrayList;

public class PowerLineGraphView extends View {
	private ArrayList<LineEntity> lines = new ArrayList<LineEntity>();
	private Paint paint = new Paint();
	private float minY = 0, maxY = 0;
	/**
	 * Set by setRangeY; while it is false, both getMaxY and getMinY recompute from the points.
	 */
	private boolean isMaxYUserSet = false;
	private int lineToFill = -1;
	private Bitmap fullImage;
	private boolean shouldUpdate = false;
	private int lineWidth;

	public void removeAllLines() {
		while (lines.size() > 0)
			lines.remove(0);
		shouldUpdate = true;
		postInvalidate();
	}

	public void addLine(LineEntity line) {
		// Clears first, so after addLine the view holds only this one line.
		removeAllLines();
		lines.add(line);
		shouldUpdate = true;
		postInvalidate();
	}

	public ArrayList<LineEntity> getLines() {
		return lines;
	}

	public void setLineToFill(int indexOfLine) {
		lineToFill = indexOfLine;
		shouldUpdate = true;
		postInvalidate();
	}

	public int getLineToFill() {
		return lineToFill;
	}

	public void setLines(ArrayList<LineEntity> lines) {
		// Replaces the list without setting shouldUpdate or invalidating, so the caller must
		// trigger a redraw.
		this.lines = lines;
	}

	public LineEntity getLine(int index) {
		return lines.get(index);
	}

	public int getSize() {
		return lines.size();
	}

	public void init() {
		postInvalidate();
	}

	public void setRangeY(float min, float max) {
		this.minY = min;
		this.maxY = max;
		isMaxYUserSet = true;
	}

	public float getMaxY() {
		if (isMaxYUserSet) {
			return maxY;
		} else {
			// Starts from the first point of the first line, so at least one line with one point
			// must exist. The result is also stored in the maxY field, which getMinY reads.
			maxY = lines.get(0).getPoint(0).getY();
			for (LineEntity line : lines)
				for (LinePointEntity point : line.getPoints()) {
					if (point.getY() > maxY) {
						maxY = point.getY();
					}
				}
			return maxY;
		}
	}

	public float getMinY() {
		if (isMaxYUserSet) {
			return minY;
		} else {
			float min = lines.get(0).getPoint(0).getY();
			for (LineEntity line : lines)
				for (LinePointEntity point : line.getPoints()) {
					if (point.getY() < min) {
						min = point.getY();
					}
				}
			minY = min;
			// A flat series has min equal to max, so min drops to 0. A flat nonzero line then
			// plots at the top instead of dividing by a zero range.
			if (minY == maxY)
				minY = 0;
			return minY;

		}
	}

	public PowerLineGraphView(Context context) {
		super(context);
		init(context);
	}

	public PowerLineGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		lineWidth = (int) (5 * scale + 0.5f);
	}

	@Override
	public void onDraw(Canvas canvas) {

		if (fullImage == null || shouldUpdate) {
			paint.reset();
			float usableHeight = getHeight();
			float usableWidth = getWidth();
			for (LineEntity line : lines) {
				int count = 0;
				float lastXPixels = 0, lastYPixels = 0;
				// getMaxY must run before getMinY, because getMinY compares against the maxY field
				// that getMaxY has just stored.
				float maxY = getMaxY();
				float minY = getMinY();

				paint.setColor(0xff0FD8D3);

				paint.setStrokeWidth(lineWidth);
				paint.setAntiAlias(true);
				for (int i = 0; i < line.getPoints().size(); i++) {
					LinePointEntity p = line.getPoints().get(i);
					// Value maps into the height with y flipped: with range 0–100, value 25 and
					// height 200, y = 200 − 50 = 150. A zero range gives NaN, which is drawn at
					// the bottom.
					float yPercent = (p.getY() - minY) / (maxY - minY);
					float xPercent = i / (float) (line.getPoints().size() - 1);
					if (Float.isNaN(yPercent))
						yPercent = 0;

					// The first point only sets the pen position; each later point draws a segment
					// from the previous one.
					if (count == 0) {
						lastXPixels = (xPercent * usableWidth);
						lastYPixels = (getHeight() - (usableHeight * yPercent));
					} else {
						float newXPixels = (xPercent * usableWidth);
						float newYPixels = (getHeight() - (usableHeight * yPercent));
						canvas.drawLine(lastXPixels, lastYPixels, newXPixels,
								newYPixels, paint);
						lastXPixels = newXPixels;
						lastYPixels = newYPixels;
					}
					count++;
				}
			}
			shouldUpdate = false;
		}

	}

}
