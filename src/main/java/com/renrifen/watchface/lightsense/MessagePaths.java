/*
 * Holds the message paths under which SettingFragment sends watch-face preference values to the
 * watch with putMessage.
 */
package com.renrifen.watchface.lightsense;

public class MessagePaths {
    public static final String PREF_KEY_DATE_FORMAT = "/date_format";
    public static final String PREF_KEY_TEMPERATURE_UNIT = "/temperature_unit";
    public static final String PREF_KEY_COLOR = "/color";
    public static final String PREF_KEY_HOUR_FORMAT = "/hour_format";
}
