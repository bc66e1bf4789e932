/*
 * Carries one location fix; LocationService looks up the place at its latitude and longitude.
 */
package com.renrifen.watchface.lightsense.events;

import android.location.Location;

public class LocationChangeEvent {
    private Location location;

    public LocationChangeEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
