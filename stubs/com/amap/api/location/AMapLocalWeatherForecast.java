// Stand-in for the AMap location SDK: a weather forecast (this stand-in never has one).
package com.amap.api.location;

public class AMapLocalWeatherForecast {
}
