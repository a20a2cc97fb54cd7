// Stand-in for the AMap location SDK: the listener of a weather request.
package com.amap.api.location;

public interface AMapLocalWeatherListener {
	void onWeatherLiveSearched(AMapLocalWeatherLive aMapLocalWeatherLive);

	void onWeatherForecaseSearched(AMapLocalWeatherForecast aMapLocalWeatherForecast);
}
