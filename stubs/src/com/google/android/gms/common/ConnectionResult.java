// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (not served here).
// The stand-in link never fails to connect, so no result is ever made; the type is what the
// project's listeners take.
package com.google.android.gms.common;

public class ConnectionResult {
}
