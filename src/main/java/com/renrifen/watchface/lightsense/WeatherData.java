/*
 * Plain holder for one weather report, passed by onWeatherData straight to the weather widget.
 */
package com.renrifen.watchface.lightsense;

import android.graphics.Bitmap;

public class WeatherData {
    public double temp;
    public String main;
    public String description;
    public String icon;
    public String windStr;
    public String cityName;

    public double minTemp;
    public double maxTemp;

    public Bitmap weatherIcon;
}
