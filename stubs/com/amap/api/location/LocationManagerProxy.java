// Stand-in for the AMap location SDK: there is no location or weather service here, so a live weather request is answered with an error and a forecast request with no forecast.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

	private static final int WEATHER_TYPE_LIVE = 1, NO_SERVICE = -1;
	private static LocationManagerProxy sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy();
		}
		return sInstance;
	}

	/** Replies later on the main thread, as the service would. */
	public void requestWeatherUpdates(final int type, final AMapLocalWeatherListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (type == WEATHER_TYPE_LIVE) {
					listener.onWeatherLiveSearched(new AMapLocalWeatherLive(new AMapLocException(NO_SERVICE, "no weather service")));
				} else {
					listener.onWeatherForecaseSearched(null);
				}
			}
		});
	}

	/** Drops replies not yet delivered; the next getInstance makes a new proxy. */
	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		synchronized (LocationManagerProxy.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}
}
