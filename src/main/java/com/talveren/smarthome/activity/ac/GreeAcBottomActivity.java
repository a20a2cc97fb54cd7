/*
 * Base activity that wraps subclass screens in a shared bottom layout. Its own layout is installed
 * once in onCreate, and later setContentView calls inflate into the body frame. Taps on the base
 * frame, like the back key, call back() unless a subclass replaces the listener through
 * setOnBaseClickListener.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.BaseIntentFrameActivity;

public class GreeAcBottomActivity extends BaseIntentFrameActivity {

    private FrameLayout mLayoutBase;
    private FrameLayout mBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly, because this class's override would inflate into
        // mBody, which is still null at this point.
        super.setContentView(R.layout.gree_ac_bottom_layout);
        findView();
        setListener();
    }

    // Subclass layouts are inflated into the body frame of the bottom layout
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

    public void setOnBaseClickListener(OnSingleClickListener listener) {
        mLayoutBase.setOnClickListener(listener);
    }

    public void onBackPressed() {
        super.onBackPressed();
        back();
    }
}
