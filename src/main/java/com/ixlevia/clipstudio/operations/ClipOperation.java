/*
 * Records one editing operation on a clip as an integer type, an optional Serializable payload and
 * an item id, movable by Java serialization or Parcel. The static name methods map the five type
 * constants to display labels and fall back to "type: " plus the number. Equality and hashing use
 * type and payload but not the item id. Reading from a Parcel mirrors writeToParcel: type,
 * payload, then item id.
 */
package com.ixlevia.clipstudio.operations;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ClipOperation implements Serializable, Parcelable {
    private static final long serialVersionUID = -2765940608722608844L;

    public static final int OPERATION_TEXT = 0;
    public static final int OPERATION_STICKER = 1;
    public static final int OPERATION_AUDIO = 2;
    public static final int OPERATION_EDIT_VIDEO = 3;
    public static final int OPERATION_EDIT_PHOTO = 4;

    public static String name(int type) {
        return name(type, null);
    }

    /**
     * The cookie argument is not consulted; the label depends only on the type, e.g. name(9)
     * returns "type: 9".
     */
    public static String name(int type, Object cookie) {
        switch (type) {
            case OPERATION_TEXT:
                return "Text";
            case OPERATION_STICKER:
                return "Stickers";
            case OPERATION_EDIT_PHOTO:
                return "Photo";
            case OPERATION_EDIT_VIDEO:
                return "Video";
            case OPERATION_AUDIO:
                return "Audio";
            default:
                break;
        }
        return "type: " + type;
    }

    private int type;
    private Serializable cookie;
    /**
     * Neither public constructor sets this, so it stays 0 until setItemId is called.
     */
    private int itemId;

    public ClipOperation(int type) {
        this(type, null);
    }

    public ClipOperation(int type, Serializable cookie) {
        this.type = type;
        this.cookie = cookie;
    }

    /**
     * Field order must match writeToParcel exactly, or the payload and item id are read from the
     * wrong positions.
     */
    protected ClipOperation(Parcel in) {
        type = in.readInt();
        cookie = in.readSerializable();
        itemId = in.readInt();
    }

    public Object cookie() {
        return cookie;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClipOperation operation = (ClipOperation) o;

        // The item id is left out, so two operations differing only in item id are equal; a null
        // payload matches only another null payload.
        return type == operation.type
                && (cookie != null ? cookie.equals(operation.cookie) : operation.cookie == null);
    }

    public int getItemId() {
        return itemId;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (cookie != null ? cookie.hashCode() : 0);
        return result;
    }

    public String name() {
        return name(type, cookie());
    }

    public void setCookie(Serializable cookie) {
        this.cookie = cookie;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    /**
     * The resources argument is not used; this returns "type: " followed by the number for every
     * type, e.g. "type: 3" for OPERATION_EDIT_VIDEO.
     */
    public String translatedName(Resources resources) {
        return "type: " + type;
    }

    public int type() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeSerializable(cookie);
        dest.writeInt(itemId);
    }

    public static final Creator<ClipOperation> CREATOR = new Creator<>() {
        @Override
        public ClipOperation createFromParcel(Parcel in) {
            return new ClipOperation(in);
        }

        @Override
        public ClipOperation[] newArray(int size) {
            return new ClipOperation[size];
        }
    };
}
