// Stand-in for Google Play services' com.google.android.gms.common.api.Status (not served here).
// The stand-in link on this device always succeeds.
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final Status SUCCESS = new Status();

    private Status() {
    }

    public boolean isSuccess() {
        return true;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
