/*
 * Carries the use_custom_location setting on the EventBus; only the string "true", in any letter
 * case, parses to true.
 */
package com.renrifen.watchface.lightsense.events;

public class UseCustomLocationEvent {
    private boolean isUseCustomLocation;

    public UseCustomLocationEvent(String value) {
        isUseCustomLocation = Boolean.parseBoolean(value);
    }

    public boolean getUseCustomLocation() {
        return isUseCustomLocation;
    }
}
