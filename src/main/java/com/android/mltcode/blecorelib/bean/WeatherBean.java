package com.android.mltcode.blecorelib.bean;

/**
 * One day of the server's forecast (an element of the weather "content" array, read by Gson).
 * weather is the day's weather text (ContextUtil.getWeatherIndex maps it to the band's code),
 * high and low the temperatures in degrees Celsius.
 */
public class WeatherBean {
    private String weather;
    private int high;
    private int low;

    public String getWeather() {
        return weather;
    }

    public int getHigh() {
        return high;
    }

    public int getLow() {
        return low;
    }
}
