package com.talveren.smarthome.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.talveren.smarthome.R;

/**
 * Message and confirm dialogs. The listener gets 0 for the first (confirm) button and 1 for the second.
 */
public class BLAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	public interface OnAlertClick {
		void onClick(String value);
	}

	public static Dialog showAlert(Context context, int messageId, OnAlertSelectId listener) {
		return showAlert(context, context.getString(messageId), listener);
	}

	public static Dialog showAlert(Context context, String message, OnAlertSelectId listener) {
		return showAlert(context, null, message, context.getString(R.string.confirm), context.getString(R.string.cancel), listener);
	}

	public static Dialog showAlert(Context context, int titleId, int messageId, OnAlertSelectId listener) {
		return showAlert(context, context.getString(titleId), context.getString(messageId), context.getString(R.string.confirm),
				context.getString(R.string.cancel), listener);
	}

	public static Dialog showAlert(Context context, int titleId, int messageId, int firstId, int secondId, OnAlertSelectId listener) {
		return showAlert(context, context.getString(titleId), context.getString(messageId), context.getString(firstId),
				context.getString(secondId), listener);
	}

	public static Dialog showAlert(Context context, String title, String message, String first, String second, OnAlertSelectId listener) {
		return show(context, title, message, null, listener, first, second);
	}

	public static Dialog showAlert(Context context, int titleId, View view, OnAlertSelectId listener, boolean showFirst,
			boolean showSecond, String first, String second) {
		return show(context, context.getString(titleId), null, view, listener, showFirst ? first : null, showSecond ? second : null);
	}

	public static Dialog showAlert(Context context, int titleId, View view, OnAlertSelectId listener, String first, String second) {
		return show(context, context.getString(titleId), null, view, listener, first, second);
	}

	/** An input dialog holding text; confirm hands the entered text to the listener. */
	public static Dialog showEditAlert(Context context, int titleId, String text, final OnAlertClick listener) {
		final EditText edit = new EditText(context);
		edit.setSingleLine(true);
		if (text != null) {
			edit.setText(text);
			edit.setSelection(text.length());
		}
		return show(context, context.getString(titleId), null, edit, new OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton == 0 && listener != null) listener.onClick(edit.getText().toString());
			}
		}, context.getString(R.string.confirm), context.getString(R.string.cancel));
	}

	private static Dialog show(Context context, String title, String message, View view, final OnAlertSelectId listener,
			String first, String second) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null && title.length() > 0) builder.setTitle(title);
		if (message != null) builder.setMessage(message);
		if (view != null) builder.setView(view);
		if (first != null) builder.setPositiveButton(first, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) listener.onClick(0);
			}
		});
		if (second != null) builder.setNegativeButton(second, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) listener.onClick(1);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
