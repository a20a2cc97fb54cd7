/*
 * Wraps each subclass's own layout inside a shared frame. super.setContentView inflates the frame
 * once in onCreate, and the overridden setContentView then inflates any later layout into the
 * inner body container. Tapping the outer frame, or pressing back, calls back().
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.talveren.smarthome.R;
import com.talveren.smarthome.view.OnSingleClickListener;

public class GreeAcBottomActivity extends BaseActivity {
    private FrameLayout mLayoutBase;
    private FrameLayout mBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.gree_ac_bottom_layout);
        findView();
        setListener();
    }

    /**
     * mBody is assigned only in findView, so a subclass must call this after super.onCreate.
     */
    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, mBody, true);
    }

    private void findView() {
        mLayoutBase = (FrameLayout) findViewById(R.id.layout_base);
        mBody = (FrameLayout) findViewById(R.id.body);
    }

    private void setListener() {
        mLayoutBase.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                back();
            }
        });
    }
    
    /**
     * Replaces the default back() handler on the outer frame.
     */
    public void setOnBaseClickListener(OnSingleClickListener listener){
    	mLayoutBase.setOnClickListener(listener);
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	back();
    }
}
