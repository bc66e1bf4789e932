// Stand-in for Google Play services' com.google.android.gms.wearable.Asset (not served here): a blob
// carried by a DataMap; DataApi.getFdForAsset gives its bytes back.
package com.google.android.gms.wearable;

public final class Asset {
    private final byte[] mData;

    private Asset(byte[] data) {
        mData = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data);
    }

    public byte[] getData() {
        return mData;
    }
}
