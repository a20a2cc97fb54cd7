package com.talveren.smarthome.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A dialog around a custom view whose buttons don't close it: each press goes to the listener set by
 * setOnClick (0 first button, 1 second), and the listener dismisses the dialog when it is done.
 */
public class BLAlertCustomDialogs {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	private OnAlertSelectId mListener;

	public void setOnClick(OnAlertSelectId listener) {
		mListener = listener;
	}

	public Dialog showAlert(Context context, int titleId, View view, boolean showFirst, boolean showSecond, String first, String second) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleId);
		builder.setView(view);
		if (showFirst) builder.setPositiveButton(first, null);
		if (showSecond) builder.setNegativeButton(second, null);
		AlertDialog dialog = builder.create();
		dialog.show();
		bind(dialog.getButton(AlertDialog.BUTTON_POSITIVE), 0);
		bind(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), 1);
		return dialog;
	}

	private void bind(Button button, final int which) {
		if (button == null) return;
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.onClick(which);
			}
		});
	}
}
