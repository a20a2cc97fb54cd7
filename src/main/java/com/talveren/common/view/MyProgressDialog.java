package com.talveren.common.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's waiting dialog: a spinner with a message, not cancelled by a touch outside.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}
}
