package com.renrifen.watchface.component;

/**
 * The phone's battery as BaseWatchFace reads it from a /BATTERY_DATA message.
 */
public class BatteryStatus {
    public int volume;
    public int voltage;
    public int temperature;
    public int status;
    public int plugged;
}
