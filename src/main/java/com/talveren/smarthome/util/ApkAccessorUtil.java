/*
 * Shows a short toast when a download fails, after the base download accessor has handled the
 * exception itself. Socket, interrupted-IO, unknown-host and unknown-service exceptions show the
 * network-error string, and any other exception shows the system-error string. The toast is posted
 * through the inherited mHandler and uses the inherited mContext, and the toggle can turn it off.
 */
package com.talveren.smarthome.util;

import android.content.Context;
import android.widget.Toast;

import com.talveren.common.net.DownLoadAccessser;
import com.talveren.smarthome.R;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class ApkAccessorUtil extends DownLoadAccessser {

    /**
     * Starts true, so errors are toasted unless setToastError(false) is called.
     */
    private boolean mToastError = true;

    public ApkAccessorUtil(Context context) {
        super(context);
    }

    @Override
    protected void onException(Exception e) {
        super.onException(e);
        if (mToastError) {
            int msgId;
            if (e instanceof SocketException
                    || e instanceof InterruptedIOException
                    || e instanceof UnknownHostException
                    || e instanceof UnknownServiceException) {
                msgId = R.string.err_network;
            } else {
                msgId = R.string.err_system;
            }
            // Posting to the inherited handler puts the Toast call on that handler's looper
            // thread, not on the thread that raised the exception.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public boolean isToastError() {
        return mToastError;
    }

    public void setToastError(boolean toastError) {
        mToastError = toastError;
    }

}
