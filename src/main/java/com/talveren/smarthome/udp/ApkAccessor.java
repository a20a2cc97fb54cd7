/*
 * Adds error toasts to the download accessor. After the base class handles an exception, a short
 * toast is posted through the inherited mHandler: network-type exceptions (socket, interrupted
 * I/O, unknown host, unknown service) show the network error text, and all others show the system
 * error text. Toasts are on by default and setToastError switches them off.
 */
package com.talveren.smarthome.udp;

import android.content.Context;
import android.widget.Toast;

import com.talveren.net.lib.http.DownLoadAccessser;
import com.talveren.smarthome.R;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class ApkAccessor extends DownLoadAccessser {
	
	private boolean mToastError = true;

	public ApkAccessor(Context context) {
		super(context);
	}
	
	@Override
	protected void onException(final Exception e) {
		super.onException(e);
		if (mToastError) {
			int msgId;
			if (e instanceof SocketException || e instanceof InterruptedIOException || e instanceof UnknownHostException || e instanceof UnknownServiceException) {
				msgId=R.string.err_network;
			}else {
				msgId=R.string.err_system;
			}
			// Copied into a final local so the anonymous Runnable can capture it.
			final int resId=msgId;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public boolean isToastError() {
		return mToastError;
	}

	public void setToastError(boolean mToastError) {
		this.mToastError = mToastError;
	}

}
