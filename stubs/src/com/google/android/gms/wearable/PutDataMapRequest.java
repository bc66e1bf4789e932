// Stand-in for Google Play services' com.google.android.gms.wearable.PutDataMapRequest (not served
// here): a path and a DataMap, turned into a PutDataRequest carrying the map's bytes.
package com.google.android.gms.wearable;

public final class PutDataMapRequest {
    private final String mPath;
    private final DataMap mDataMap = new DataMap();

    private PutDataMapRequest(String path) {
        mPath = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(mPath, mDataMap.toByteArray());
    }
}
