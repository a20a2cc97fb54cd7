/*
 * Gives infrared screens a shared title bar with a back button and an optional right icon.
 * onCreate loads the title layout and finds the body frame and bar views. Subclasses call
 * setContentView after super.onCreate, and the override inflates their layout into that body
 * frame, so the frame has to be found first. The back button calls back(), while setBackVisible
 * and setRightClick reveal the two buttons on request.
 */
package com.talveren.smarthome.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.BaseIntentFrameActivity;

public class IrTitleActivity extends BaseIntentFrameActivity {

    private FrameLayout mLayoutBody;
    private TextView mTvTitle;
    private Button mBtnBack;
    private ImageView mIvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView skips the override below, which would otherwise try to inflate into
        // a body frame not yet found.
        super.setContentView(R.layout.ir_title_layout);
        findView();
        init();
        setListener();
    }

    // Inflates subclass layouts into the body below the title bar
    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, mLayoutBody, true);
    }

    private void findView() {
        mLayoutBody = (FrameLayout) findViewById(R.id.body);
        mTvTitle = (TextView) findViewById(R.id.title);
        mBtnBack = (Button) findViewById(R.id.btn_return);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
    }

    private void init() {

    }

    private void setListener() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    public void setTitle(int resId) {
        // Writes to the bar's own TextView instead of setting the window title.
        mTvTitle.setText(resId);
    }

    public void setBackVisible() {
        mBtnBack.setVisibility(View.VISIBLE);
    }

    public void setRightClick(View.OnClickListener onClickListener) {
        mIvRight.setOnClickListener(onClickListener);
        mIvRight.setVisibility(View.VISIBLE);
    }
}
