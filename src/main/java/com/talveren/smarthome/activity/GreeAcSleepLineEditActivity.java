/*
 * Shows the sleep-curve graph filled with placeholder points: fifteen entries at 16 to 30 degrees,
 * all sharing one fixed time text. No device state is read and nothing is sent back.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;

import com.talveren.smarthome.R;
import com.talveren.smarthome.view.DragLineGraph;
import com.talveren.smarthome.view.PointInfo;

import java.util.ArrayList;
import java.util.List;

public class GreeAcSleepLineEditActivity extends GreeAcBottomActivity {
	
	private DragLineGraph mDragLineGraph;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_sleep_line_layout);
		findView();
		intView();
	}
	
	private void findView(){
		mDragLineGraph = (DragLineGraph)findViewById(R.id.sleep_line_graph);
	}

	private void intView() {
		List<PointInfo> mPointList = new ArrayList<PointInfo>();
		// Upper bound 31 is exclusive, so the last point is 30.
		for (int i = 16; i < 31; i++) {
			PointInfo info = new PointInfo();
			info.setTem(i);
			info.setTimer("14:22");
			mPointList.add(info);
		}
		mDragLineGraph.setPoints(mPointList);
	}


	
	
	
	
	
	
	
	
	
}
