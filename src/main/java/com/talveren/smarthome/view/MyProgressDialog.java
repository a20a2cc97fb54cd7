package com.talveren.smarthome.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The busy dialog shown while a request runs.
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

	public void setMessage(int messageId) {
		setMessage(getContext().getString(messageId));
	}
}
