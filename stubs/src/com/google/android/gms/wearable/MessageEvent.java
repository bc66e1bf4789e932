// Stand-in for Google Play services' com.google.android.gms.wearable.MessageEvent (not served here).
package com.google.android.gms.wearable;

/**
 * A final class without getRequestId, unlike the library's interface.
 */
public final class MessageEvent {
    private final String mPath;
    private final byte[] mData;
    private final String mSourceNodeId;

    MessageEvent(String path, byte[] data, String sourceNodeId) {
        mPath = path;
        mData = data;
        mSourceNodeId = sourceNodeId;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }

    public String getSourceNodeId() {
        return mSourceNodeId;
    }
}
