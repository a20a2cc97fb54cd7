/*
 * Wraps the inherited HTTP accessor so that failures show as a short toast. A result that is an
 * HttpBaseResult with a code other than 200, or an exception passed to onException, posts a toast
 * through the inherited handler, and setShowErrMessage turns both off.
 */
package com.talveren.smarthome.net;

import android.content.Context;
import android.widget.Toast;

import com.talveren.net.lib.http.BroadLinkAccessor;
import com.talveren.smarthome.R;
import com.talveren.smarthome.net.data.HttpBaseResult;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class BLHttpGetAccessor extends BroadLinkAccessor {

	/**
	 * When false, both the bad-code toast and the exception toast are suppressed.
	 */
	private boolean mShowErrMessage = true;
	
	public  BLHttpGetAccessor(Context context) {
		super(context, 2);
	}
	
	@Override
	public <T> T execute(final String url, Object headerParam, Object param, final Class<T> returnType) {
		T result = super.execute(url, headerParam, param, returnType);
		if(result!=null && result instanceof HttpBaseResult) {
			final HttpBaseResult resultDto = ((HttpBaseResult)result);
			// Only codes other than 200 count as errors, and the flag is read here, before
			// posting.
			if(resultDto!=null && resultDto.getCode()!=200 && mShowErrMessage) {
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(mContext, R.string.err_network, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		return result;
	}
	
	public void setShowErrMessage(boolean show) {
		mShowErrMessage = show;
	}
	
	@Override
	protected void onException(Exception e) {
		super.onException(e);
		// Any exception outside the four network types falls back to the generic system message.
		int msgid = R.string.err_system;
		if(e instanceof SocketException 
				|| e instanceof InterruptedIOException
				|| e instanceof UnknownHostException 
				|| e instanceof UnknownServiceException) {
			msgid = R.string.err_network;
		}
		final int i = msgid;
		mHandler.post(new Runnable() {
			public void run() {
				// Checked when the posted task runs, so a change to the flag made after posting
				// still applies.
				if(mShowErrMessage)
					Toast.makeText(mContext, i, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
