package com.talveren.smarthome.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The list of timer task types to add; the listener gets the index of the chosen type.
 */
public class BLAddTimerListAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	public static Dialog showAlert(Context context, String[] items, final OnAlertSelectId listener) {
		AlertDialog dialog = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) listener.onClick(which);
			}
		}).create();
		dialog.show();
		return dialog;
	}
}
