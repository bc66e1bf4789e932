// Stand-in for Google Play services' com.google.android.gms.wearable.Node (not served here): a device
// on the link.
package com.google.android.gms.wearable;

public final class Node {
    private final String mId;

    Node(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
