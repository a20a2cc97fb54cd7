// Stand-in for the Broadlink SDK's BroadLinkConfig: Wi-Fi setup that reports done for a given SSID, failed for an empty one.
package cn.com.broadlink.broadlinkconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BroadLinkConfig {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BroadLinkConfigResultListener listener;

	public BroadLinkConfig(Context context) {
	}

	public void setSmartConfgiCallbackListener(BroadLinkConfigResultListener listener) {
		this.listener = listener;
	}

	public void BroadLinkSmartconfigV2(byte[] ssid, byte[] password, int timeOut) {
		final int result = ssid == null || ssid.length == 0 ? 1 : 0;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.configResultCallBack(result);
				}
			}
		}, 1000);
	}

	public void SmartConfigCancel() {
		handler.removeCallbacksAndMessages(null);
	}
}
