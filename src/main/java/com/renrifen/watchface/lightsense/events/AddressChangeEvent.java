/*
 * Immutable carrier of an address and its woeid; LocationService takes the woeid from it when
 * custom location is on.
 */
package com.renrifen.watchface.lightsense.events;

public class AddressChangeEvent {
    private String address;
    private String woeid;

    public AddressChangeEvent(String address, String woeid) {
        this.address = address;
        this.woeid = woeid;
    }

    public String getAddress() {
        return address;
    }

    public String getWoeid() {
        return woeid;
    }
}
