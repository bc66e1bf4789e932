// Stand-in for Google Play services' com.google.android.gms.wearable.DataItem (not served here): the
// stored item, its uri (wear://node/path) and its bytes.
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {
    private final Uri mUri;
    private final byte[] mData;

    DataItem(Uri uri, byte[] data) {
        mUri = uri;
        mData = data;
    }

    public Uri getUri() {
        return mUri;
    }

    public byte[] getData() {
        return mData;
    }
}
