/*
 * First screen of the add-device guide; it shows a back arrow and the step title, and its next
 * button opens AddDevGuide2Activity on top, leaving this screen on the back stack.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talveren.smarthome.R;

/**
 * 添加设备的第一布
 */
public class AddDevGuide1Activity extends TitleActivity {
    
    private TextView mNext;

    /**
     * Only calls through to the superclass.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adddevguide1);
        
        setBackVisible();
        setTitle(R.string.step_first);
        
        mNext = (TextView) findViewById(R.id.adddevguide1_button_next);
        mNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddDevGuide1Activity.this,
                        AddDevGuide2Activity.class);
                startActivity(intent);
            }
        });
    }
}
