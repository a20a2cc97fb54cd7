/*
 * Shows the sleep temperature curve in a DragLineGraphView, which initView fills with one point
 * for each temperature.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;

import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.PointInfoEntity;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.view.DragLineGraphView;

import java.util.ArrayList;
import java.util.List;

public class GreeAcSleepLineEditActivity extends GreeAcBottomActivity implements ICommonView {

    private DragLineGraphView mDragLineGraph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_sleep_line_layout);
        findView();
        // initView runs after findView, because it needs mDragLineGraph.
        initView();
    }

    private void findView() {
        mDragLineGraph = (DragLineGraphView) findViewById(R.id.sleep_line_graph);

    }

    @Override
    public void initView() {
        List<PointInfoEntity> mPointList = new ArrayList<PointInfoEntity>();
        // Builds fifteen points with temperatures 16 through 30, since 31 is excluded, and every
        // point carries the same time string. The graph gets the whole list at once through
        // setPoints.
        for(int i = 16; i < 31; i++){
            PointInfoEntity p = new PointInfoEntity();
            p.setTem(i);
            p.setTimer("14:22");
            mPointList.add(p);
        }

        mDragLineGraph.setPoints(mPointList);
    }

    @Override
    public void toActivity() {

    }

    @Override
    public void backActivity() {
        back();
    }
}
