package com.talveren.smarthome.activity.systemmanage;

import android.os.Bundle;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;

/**
 * About screen: shows the app's version.
 */
public class AboutActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		setTitle(R.string.about_com);
		setBackVisible();
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			version = "";
		}
		((TextView) findViewById(R.id.version)).setText("V" + version);
	}
}
