// Stand-in for Google Play services' com.google.android.gms.wearable.Wearable (not served here): the
// Wearable API and its parts, working over a link on this one device (see MessageApi, DataApi).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api API = new Api();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final DataApi DataApi = new DataApi();

    private Wearable() {
    }
}
