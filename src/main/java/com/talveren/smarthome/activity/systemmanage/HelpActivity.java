package com.talveren.smarthome.activity.systemmanage;

import android.os.Bundle;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;

/**
 * Help screen: how to add and use devices (text in help_layout).
 */
public class HelpActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		setTitle(R.string.help);
		setBackVisible();
	}
}
