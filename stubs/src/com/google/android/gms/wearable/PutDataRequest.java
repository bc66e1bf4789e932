// Stand-in for Google Play services' com.google.android.gms.wearable.PutDataRequest (not served here):
// a data item to put, its uri and bytes.
package com.google.android.gms.wearable;

import android.net.Uri;

public final class PutDataRequest {
    private final Uri mUri;
    private final byte[] mData;

    PutDataRequest(String path, byte[] data) {
        mUri = new Uri.Builder().scheme("wear").authority(NodeApi.PEER.getId()).path(path).build();
        mData = data;
    }

    public Uri getUri() {
        return mUri;
    }

    public byte[] getData() {
        return mData;
    }
}
