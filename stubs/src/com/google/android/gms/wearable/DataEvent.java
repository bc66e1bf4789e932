// Stand-in for Google Play services' com.google.android.gms.wearable.DataEvent (not served here).
package com.google.android.gms.wearable;

/**
 * A final class here, whereas the library's DataEvent is an interface.
 */
public final class DataEvent {
    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int mType;
    private final DataItem mDataItem;

    DataEvent(int type, DataItem dataItem) {
        mType = type;
        mDataItem = dataItem;
    }

    public int getType() {
        return mType;
    }

    public DataItem getDataItem() {
        return mDataItem;
    }
}
