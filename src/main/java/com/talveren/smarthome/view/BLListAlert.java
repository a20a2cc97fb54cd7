package com.talveren.smarthome.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A list of items to pick from; the listener gets the index of the chosen item.
 */
public class BLListAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	public static Dialog showAlert(Context context, String title, String[] items, OnAlertSelectId listener) {
		return showAlert(context, title, items, null, listener, null);
	}

	/** cancelText, when not empty, adds a button that only closes the list. */
	public static Dialog showAlert(Context context, String title, String[] items, String cancelText,
			final OnAlertSelectId listener, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null && title.length() > 0) builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) listener.onClick(which);
			}
		});
		if (cancelText != null && cancelText.length() > 0) builder.setNegativeButton(cancelText, null);
		if (cancelListener != null) builder.setOnCancelListener(cancelListener);
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
