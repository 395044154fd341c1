/*
 * Writes and reads nullable boxed numbers, booleans and small maps in a fixed Parcel layout. Each
 * write helper pairs with a read helper that consumes the same bytes in the same order. Numbers
 * carry a presence byte first, and maps are a size int followed by key and value pairs.
 */
package com.jalvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

class ParcelUtils {
    private ParcelUtils() {
    }

    /**
     * Example: null writes the single byte 0; 5 writes byte 1 then int 5, and readInteger reads
     * the int only after a nonzero byte.
     */
    static void write(Integer integer, Parcel dout) {
        if (integer == null) {
            dout.writeByte((byte) 0);
        } else {
            dout.writeByte((byte) 1);
            dout.writeInt(integer);
        }
    }

    static void write(Long aLong, Parcel dout) {
        if (aLong == null) {
            dout.writeByte((byte) 0);
        } else {
            dout.writeByte((byte) 1);
            dout.writeLong(aLong);
        }
    }

    /**
     * One byte holds all three states: 0 false, 1 true, 2 null; readBoolean treats any byte other
     * than 0 and 2 as true.
     */
    static void write(Boolean bool, Parcel dout) {
        if (bool == null) {
            dout.writeByte((byte) 2);
        } else {
            dout.writeByte((byte) (bool ? 1 : 0));
        }
    }

    /**
     * Keys go through Java serialization, which readEnumStringMap reverses into an EnumMap; values
     * are plain Parcel strings.
     */
    static <T extends Serializable> void writeSerializableStringMap(Map<T, String> map, Parcel dout) {
        dout.writeInt(map.size());

        for (Map.Entry<T, String> entry : map.entrySet()) {
            dout.writeSerializable(entry.getKey());
            dout.writeString(entry.getValue());
        }
    }

    static <T extends Serializable> void writeSerializableBooleanMap(Map<T, Boolean> map, Parcel dout) {
        dout.writeInt(map.size());

        for (Map.Entry<T, Boolean> entry : map.entrySet()) {
            dout.writeSerializable(entry.getKey());
            write(entry.getValue(), dout);
        }
    }

    static Long readLong(Parcel parcel) {
        return parcel.readByte() == (byte) 0 ? null : parcel.readLong();
    }

    static Integer readInteger(Parcel parcel) {
        return parcel.readByte() == (byte) 0 ? null : parcel.readInt();
    }

    static Boolean readBoolean(Parcel parcel) {
        byte b = parcel.readByte();
        return b == (byte)2 ? null : b != 0;
    }

    static <T extends Enum<T>> EnumMap<T, String> readEnumStringMap(Class<T> enumClass, Parcel parcel) {
        EnumMap<T, String> map = new EnumMap<>(enumClass);
        int size = parcel.readInt();

        for (int i = 0; i < size; i++) {
            T key = (T) parcel.readSerializable();
            String value = parcel.readString();

            map.put(key, value);
        }

        return map;
    }

    static <T extends Enum<T>> EnumMap<T, Boolean> readEnumBooleanMap(Class<T> parcelClass, Parcel parcel) {
        EnumMap<T, Boolean> map = new EnumMap<>(parcelClass);
        int size = parcel.readInt();

        for (int i = 0; i < size; i++) {
            T key = (T) parcel.readSerializable();
            Boolean value = readBoolean(parcel);

            map.put(key, value);
        }

        return map;
    }

    /**
     * Mirrors writeParcelableMap; values are read with the class loader of c so their Parcelable
     * class can be found.
     */
    static <T extends Parcelable> Map<String, T> readMap(Parcel parcel, Class<T> c) {
        Map<String, T> map = new HashMap<>();
        int size = parcel.readInt();

        for (int i = 0; i < size; i++) {
            String key = parcel.readString();
            // noinspection unchecked
            T value = (T) parcel.readValue(c.getClassLoader());

            map.put(key, value);
        }

        return map;
    }

    /**
     * writeValue records each value's type along with it, which is what lets readMap rebuild
     * values through readValue.
     */
    static void writeParcelableMap(Map<String, ? extends Parcelable> map, Parcel dout) {
        dout.writeInt(map.size());

        for (Map.Entry<String, ? extends Parcelable> entry : map.entrySet()) {
            dout.writeString(entry.getKey());
            dout.writeValue(entry.getValue());
        }
    }
}
