/*
 * Turns the update_weather_frequency setting into a period in milliseconds, which SettingFragment
 * posts on the EventBus. For example, "3" gives 1000*60*60 = 3,600,000 ms (one hour). Unknown
 * values fall back to 15 minutes, while null leaves the period at 0.
 */
package com.renrifen.watchface.lightsense.events;

public class UpdateFrequencyEvent {
    private int updateFrequency;

    public UpdateFrequencyEvent(String time) {
        if(time != null) {
            switch (time) {
                case "1":
                    updateFrequency = 1000 * 60 * 15;
                    break;
                case "2":
                    updateFrequency = 1000 * 60 * 30;
                    break;
                case "3":
                    updateFrequency = 1000 * 60 * 60;
                    break;
                case "4":
                    updateFrequency = 1000 * 60 * 120;
                    break;
                case "5":
                    updateFrequency = 1000 * 60 * 180;
                    break;
                default:
                    updateFrequency = 1000 * 60 * 15;
                    break;
            }
        }
    }

    public int getUpdateFrequency() {
        return updateFrequency;
    }

}
