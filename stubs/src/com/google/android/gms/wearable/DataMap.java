// Stand-in for Google Play services' com.google.android.gms.wearable.DataMap (not served here): typed
// values by key, written to bytes with DataOutputStream (a type tag before each value) and read back.
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only long, String and Asset values, far fewer types than the library's DataMap, which also
 * takes ints, booleans, byte arrays, nested maps and lists. Here a getter given a key of another
 * type quietly returns its default, and any value fitting none of the three, such as a String put
 * as null, is written as a null tag and read back as null.
 */
public class DataMap {
    private static final byte TYPE_NULL = 0;
    private static final byte TYPE_LONG = 1;
    private static final byte TYPE_STRING = 2;
    private static final byte TYPE_ASSET = 3;

    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public long getLong(String key, long defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void putAsset(String key, Asset value) {
        mValues.put(key, value);
    }

    public Asset getAsset(String key) {
        Object value = mValues.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }

    public void putAll(DataMap dataMap) {
        mValues.putAll(dataMap.mValues);
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(mValues.size());
            for (Map.Entry<String, Object> entry : mValues.entrySet()) {
                out.writeUTF(entry.getKey());
                Object value = entry.getValue();
                if (value instanceof Long) {
                    out.writeByte(TYPE_LONG);
                    out.writeLong((Long) value);
                } else if (value instanceof String) {
                    out.writeByte(TYPE_STRING);
                    out.writeUTF((String) value);
                } else if (value instanceof Asset) {
                    byte[] data = ((Asset) value).getData();
                    out.writeByte(TYPE_ASSET);
                    out.writeInt(data.length);
                    out.write(data);
                } else {
                    out.writeByte(TYPE_NULL);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e); // a ByteArrayOutputStream does not fail
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap map = new DataMap();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = in.readUTF();
                byte type = in.readByte();
                if (type == TYPE_LONG) {
                    map.mValues.put(key, in.readLong());
                } else if (type == TYPE_STRING) {
                    map.mValues.put(key, in.readUTF());
                } else if (type == TYPE_ASSET) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    map.mValues.put(key, Asset.createFromBytes(data));
                } else {
                    map.mValues.put(key, null);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("not a DataMap", e);
        }
        return map;
    }
}
