// Stand-in for the AMap location SDK: live weather, here only ever a reply without data that carries its error.
package com.amap.api.location;

public class AMapLocalWeatherLive {

	private final AMapLocException mException;

	AMapLocalWeatherLive(AMapLocException exception) {
		mException = exception;
	}

	public AMapLocException getAMapException() {
		return mException;
	}

	/** No data: city, weather, temperature and humidity are all unknown. */
	public String getCity() {
		return null;
	}

	public String getWeather() {
		return null;
	}

	public String getTemperature() {
		return null;
	}

	public String getHumidity() {
		return null;
	}
}
