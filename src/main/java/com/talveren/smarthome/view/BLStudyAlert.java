/*
 * Builds and shows a centred dialog with a message, a main button and an optional second button,
 * and returns the shown dialog so callers can dismiss it from their click handlers.
 */
package com.talveren.smarthome.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.smarthome.R;

public class BLStudyAlert {

	/**
	 * Resource-ID form: resolves the string and hides the second button.
	 */
	public static Dialog showAlert(Context context, int resId,  View.OnClickListener onClickListener) {
		return showAlert(context, context.getString(resId), onClickListener, null, false);
	}
	
	public static Dialog showAlert(Context context, String message, View.OnClickListener onClickListener) {
		return showAlert(context, message, onClickListener, null, false);
	}
	
	/**
	 * A null message keeps the layout's own text, and each listener is attached as given. The
	 * second button is hidden unless showRightButton is true. Outside touches do not close the
	 * dialog, but the back key still can, since cancelable is left at its default.
	 */
	public static Dialog showAlert(Context context, String message, View.OnClickListener onClickListener, View.OnClickListener onBUttonClickListener , boolean showRightButton) {
		Dialog dlg = new Dialog(context, R.style.BLTheme_Dialog);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.alert_study_alert_layout, null);
		layout.setMinimumWidth(10000);
		TextView messTextView = (TextView) layout.findViewById(R.id.message);
		Button cacelButton = (Button) layout.findViewById(R.id.cancel);
		Button noButton = (Button) layout.findViewById(R.id.dialog_no);
		
		if(message != null) {
			messTextView.setText(message);
		}
		cacelButton.setOnClickListener(onClickListener);
		
		if(showRightButton) {
			noButton.setVisibility(View.VISIBLE);
			noButton.setOnClickListener(onBUttonClickListener);
		}else {
			noButton.setVisibility(View.GONE);
		}
		
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes(); 
		lp.x = 0;
		lp.gravity=Gravity.CENTER; 
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

}
