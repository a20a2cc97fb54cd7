package com.talveren.smarthome.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talveren.smarthome.R;

/**
 * Tip about the European server, shown at once over the given view; its back button closes it.
 */
public class EuropeTipPopup extends PopupWindow {

	public EuropeTipPopup(Context context, View parent) {
		super(LayoutInflater.from(context).inflate(R.layout.pop_europe_tip, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		getContentView().findViewById(R.id.btn_tip_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
