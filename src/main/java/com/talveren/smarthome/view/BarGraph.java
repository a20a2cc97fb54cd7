/*
 * Draws a bar chart into a cached bitmap and copies that bitmap to the screen on every draw. Base
 * bars are scaled against the largest base value, drawn in mBaseColor and labelled with their
 * names underneath. Up bars are then drawn in mUpColor over the same slots at the same scale. The
 * setters and removeAllBar replace or clear the lists, set shouldUpdate and request a redraw, so
 * the bitmap is rebuilt only after a change or when none exists yet. Each bar also receives a hit
 * area 4 pixels larger on every side through setPath and setRegion.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class BarGraph extends View{

	public BarGraph(Context context) {
		super(context);
	}

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The setters store the passed list itself. removeAllBar therefore clears the caller's list,
	 * and later changes made by the caller appear at the next rebuild.
	 */
	private ArrayList<Bar> mBasePoints = new ArrayList<Bar>();
	private ArrayList<Bar> mUpPoints = new ArrayList<Bar>();
	private Paint p = new Paint();
	private Path path = new Path();
	//if count of bars changes then we need to update
	private boolean shouldUpdate = false;
	private Bitmap fullImage;
	private Rect r;
	
	public void removeAllBar(){
		if(!mBasePoints.isEmpty()){
			mBasePoints.clear();;
		}
		if(!mUpPoints.isEmpty()){
			mUpPoints.clear();;
		}
		shouldUpdate = true;
		postInvalidate();
	}
	
	public void setBaseBars(ArrayList<Bar> points){
		mBasePoints = points;
		shouldUpdate = true;
		postInvalidate();
	}
	
	public void setUpBars(ArrayList<Bar> upPoints){
		mUpPoints = upPoints;
		shouldUpdate = true;
		postInvalidate();
	}
	
	private int mBaseColor = 0xFF38BDDE;
	private int mUpColor = 0xFFFFFFFF;
	
	public ArrayList<Bar> getBars(){
		return mBasePoints;
	}
	
	@Override
	public void onDraw(Canvas screen){
		// The cache is rebuilt only when it is absent or shouldUpdate is set; removeAllBar,
		// setBaseBars and setUpBars set that flag.
		if(fullImage == null || shouldUpdate){
			// The bitmap is sized to the view at rebuild time, so a size change alone does not
			// rebuild it.
			fullImage = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(fullImage);
			canvas.drawColor(android.graphics.Color.TRANSPARENT);
			
			float padding = 3f;
			int selectPadding = 4;
			float bottomPadding = 40.0f;
			float usableHeight = this.getHeight() - bottomPadding;
			
			p.setColor(0xFF000000);//black for lines
			p.setStrokeWidth(2);
			p.setAlpha(50);
			p.setAntiAlias(true);
			
			// The baseline sits 10 pixels below the bar bottoms, inside the 40-pixel strip kept
			// for labels.
			canvas.drawLine(0, this.getHeight() - bottomPadding + 10, this.getWidth(), this.getHeight() - bottomPadding + 10, p);
			
			// Each bar slot has padding on both sides. With width 300 and 3 bars, barWidth is (300
			// - 18) / 3 = 94, so bar 0 spans 3 to 97 and bar 1 spans 103 to 197.
			float barWidth = ((this.getWidth() - (2 * padding * (mBasePoints.size()))) / (mBasePoints.size()));
			int count = 0;
			
			r = new Rect();
			path.reset();
			// Only base values set the scale, so up bars are drawn relative to the tallest base
			// bar.
			float highestValue = 0;
			for(Bar p : mBasePoints){
				if(p.getValue() > highestValue){
					highestValue = p.getValue();
				}
			}
			// All-zero values would divide by zero; using 1 draws them as flat bars.
			if(highestValue == 0){
				highestValue = 1;
			}
			for(Bar p : mBasePoints){
				// The bar height is the usable height scaled by value / highest. For example,
				// height 240 gives a usable height of 200, and a value half the maximum gives top
				// 240 - 40 - 100 = 100.
				r.set((int)(padding + (padding * 2 * count) + (barWidth * count)), (int)((this.getHeight() - bottomPadding) - ((p.getValue() / highestValue) * usableHeight)), (int)(padding + (padding * 2 * count) + (barWidth * (count + 1))), (int)(this.getHeight() - bottomPadding));
				
				//for clicks
				path.addRect(new RectF(r.left - selectPadding, r.top - selectPadding, r.right + selectPadding, r.bottom +selectPadding), Path.Direction.CW);
				
				// The loop variable p shadows the Paint field, so this.p is the paint and p is the
				// bar. path keeps growing across both loops, and the same Path object is passed to
				// every bar, while each bar gets its own Region.
				p.setPath(path);
				p.setRegion(new Region(r.left - selectPadding, r.top - selectPadding, r.right + selectPadding, r.bottom +selectPadding));
				
				//draw the base bar
				this.p.setColor(mBaseColor);
				this.p.setAlpha(255);
				canvas.drawRect(r, this.p);
				
				 //set size of text to 20
				this.p.setTextSize(20);
				
				//draw the text labels below the bar.  center text horizontally.
				canvas.drawText(p.getName(), (int)((r.left + r.right) / 2 - (this.p.measureText(p.getName()) / 2)), this.getHeight() - 5, this.p);
				
				count += 1;
			}
			
			// Resetting count puts up bar i in the same slot as base bar i.
			count = 0;
			
			for(Bar p : mUpPoints){
				r.set((int)(padding + (padding * 2 * count) + (barWidth * count)), (int)((this.getHeight() - bottomPadding) - ((p.getValue() / highestValue) * usableHeight)), (int)(padding + (padding * 2 * count) + (barWidth * (count + 1))), (int)(this.getHeight() - bottomPadding));
				
				//for clicks
				path.addRect(new RectF(r.left - selectPadding, r.top - selectPadding, r.right + selectPadding, r.bottom +selectPadding), Path.Direction.CW);
				
				p.setPath(path);
				p.setRegion(new Region(r.left - selectPadding, r.top - selectPadding, r.right + selectPadding, r.bottom +selectPadding));
				
				//draw the up bar
				this.p.setColor(mUpColor);
				this.p.setAlpha(255);
				canvas.drawRect(r, this.p);
				count += 1;
			}
			
			shouldUpdate = false;
		}
		
		// Every draw, whether or not it rebuilt the bitmap, copies the cached bitmap at the
		// origin.
		screen.drawBitmap(fullImage, 0, 0, null);
	}

}
