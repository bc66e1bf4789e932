// Stand-in for Google Play services' com.google.android.gms.wearable.DataMapItem (not served here):
// reads the DataMap a data item carries.
package com.google.android.gms.wearable;

public final class DataMapItem {
    private final DataMap mDataMap;

    private DataMapItem(DataMap dataMap) {
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(DataMap.fromByteArray(dataItem.getData()));
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
