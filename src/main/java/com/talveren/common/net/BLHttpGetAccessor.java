/*
 * GET accessor that adds user-facing error toasts on top of BroadLinkAccessor. A result of type
 * HttpBaseResultEntity whose code is not 200 posts a network-error toast through mHandler.
 * onException posts a network or system error toast depending on the exception type.
 * setShowErrMessage turns both off.
 */
package com.talveren.common.net;

import android.content.Context;
import android.widget.Toast;

import com.talveren.common.entity.HttpBaseResultEntity;
import com.talveren.libs.R;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class BLHttpGetAccessor extends BroadLinkAccessor {

	private boolean mShowErrMessage = true;

	public BLHttpGetAccessor(Context context) {
		super(context, METHOD_GET);
	}

	@Override
	public <T> T execute(String url, Object headerParam, Object param,
                         Class<T> returnType) {

		T result = super.execute(url, headerParam, param, returnType);
		if (result != null) {
			if (result instanceof HttpBaseResultEntity) {

				HttpBaseResultEntity resultDto = (HttpBaseResultEntity) result;
				if (resultDto != null && 200 != resultDto.getCode()) {
					if (mShowErrMessage) {
						// The flag is read here, before posting, whereas onException reads it
						// inside the posted runnable, at the time it runs.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, R.string.err_network, Toast.LENGTH_SHORT).show();							
							}
						});
					}					
					
				}

			}
		}

		return result;
	}

	public void setShowErrMessage(boolean showMessage) {
		this.mShowErrMessage = showMessage;
	}

	protected void onException(Exception e) {
		super.onException(e);
		final int msgId;		
		// Socket, interrupted-IO, unknown-host and unknown-service failures count as network
		// errors; any other exception shows the system error.
		if (e instanceof SocketException || e instanceof InterruptedIOException
				|| e instanceof UnknownHostException
				|| e instanceof UnknownServiceException) {
			msgId = R.string.err_network;
		} else {
			msgId = R.string.err_system;
		}
		
		mHandler.post(new Runnable() {		
			@Override
			public void run() {
				if (mShowErrMessage) {
					Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	}
}
