/*
 * First screen of the add-device guide: it shows the step-one title with a back control, and its
 * next button opens AddDevGuide2Activity without passing any extras.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;

public class AddDevGuide1Activity extends TitleActivity {
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevguide1);
		this.setBackVisible();
		this.setTitle(R.string.step_first);
		// The chained call assumes activity_adddevguide1 holds this button id, or
		// setOnClickListener throws.
		findViewById(R.id.adddevguide1_button_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//跳转至第二步
				Intent intent = new Intent(AddDevGuide1Activity.this, AddDevGuide2Activity.class);
				startActivity(intent);
			}
		});
	}
	
}
