/*
 * String keys for values kept in the app's shared preferences: the watch model, a launch counter,
 * date display in ambient and normal modes, theme color, the location id, the location-choice
 * flags, current and custom addresses and ids, and the cached current and forecast weather data.
 * UpdateWeather reads the id, the custom-location flag and the custom address and id keys, and it
 * writes the weather-data key.
 */
package com.renrifen.watchface.lightsense.preference;

public class PreferenceKeys {
    public static final String WATCH_MODEL = "WATCH_MODEL";

    public static final String LAUNCH_COUNT = "LAUNCH_COUNT";

    public static final String PREF_KEY_USE_DATE_IN_AMBIENT = "use_date_in_ambient";

    public static final String PREF_KEY_USE_DATE_IN_NORMAL = "use_date_in_normal";

    public static final String PREF_KEY_THEME_COLOR = "theme_color";

    public static final String PREF_KEY_WOEID = "woeid";

    public static final String PREF_KEY_USE_USER_LOCATION = "use_user_location";
    public static final String PREF_USE_CUSTOM_LOCATION = "use_custom_location";

    public static final String PREF_KEY_CURRENT_LOCATION = "current_location";

    public static final String PREF_KEY_CUSTOM_ADDRESS = "custom_address";
    public static final String PREF_KEY_CUSTOM_WOEID = "custom_woeid";

    public static final String PREF_KEY_CURRENT_ADDRESS = "current_address";

    public static final String PREF_KEY_WEATHER_DATA = "weather_data";
    public static final String PREF_KEY_FORECAST_WEATHER_DATA = "forecast_weather_data";
}
