/*
 * Describes one video editing operation as an integer type, an optional Serializable payload, an
 * item id and the UUID string of the preceding operation, movable by Java serialization or Parcel.
 * genUUID builds a string of the form viuuid_<label>_<type>_<itemId>, and the static parsers split
 * such a string on underscores to recover the type or item id. Both parsers return -1 when the
 * prefix, part count or digits do not match. Equality and hashing use type and payload only.
 */
package com.ixlevia.clipstudio.operations;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VideoOperation implements Serializable, Parcelable {
    private static final long serialVersionUID = -4847246519217433634L;

    public static final int OPERATION_TEXT = 0;
    public static final int OPERATION_STICKER = 1;
    public static final int OPERATION_BLUR = 2;
    public static final int OPERATION_TRIM = 3;
    public static final int OPERATION_CROP = 4;
    public static final int OPERATION_ROTATE = 5;
    public static final int OPERATION_AUDIO = 6;
    public static final int OPERATION_SPEED = 7;
    public static final int OPERATION_REVERSE = 8;

    /**
     * Takes the fourth underscore-separated part, e.g. "viuuid_Trim_3_12" gives 12; a negative id
     * such as "-5" fails the digit check and gives -1, and digits beyond int range make parseInt
     * throw NumberFormatException.
     */
    public static int getItemIdFromUUID(String uuid) {
        if (!isVideoUUID(uuid)) return -1;

        String[] parts = uuid.split("_");
        if (parts.length == 4 && parts[3].matches("[0-9]+")) {
            return Integer.parseInt(parts[3]);
        }
        return -1;
    }

    /**
     * Takes the third part, e.g. "viuuid_Trim_3_12" gives 3; any extra underscore changes the part
     * count and yields -1.
     */
    public static int getOperationTypeFromUUID(String uuid) {
        if (!isVideoUUID(uuid)) return -1;

        String[] parts = uuid.split("_");
        if (parts.length == 4 && parts[2].matches("[0-9]+")) {
            return Integer.parseInt(parts[2]);
        }
        return -1;
    }


    public static boolean isVideoUUID(String uuid) {
        // Checks only the prefix, so a string with the prefix but the wrong shape passes here and
        // is rejected by the parsers instead; null returns false.
        return uuid != null && uuid.startsWith("viuuid_");
    }

    public static String name(int type) {
        return name(type, null);
    }

    public static String name(int type, Object cookie) {
        switch (type) {
            case OPERATION_TEXT:
                return "Text";
            case OPERATION_STICKER:
                return "Stickers";
            case OPERATION_BLUR:
                return "Blur";
            case OPERATION_TRIM:
                return "Trim";
            case OPERATION_CROP:
                return "Crop";
            case OPERATION_ROTATE:
                return "Rotate";
            case OPERATION_AUDIO:
                return "Audio";
            case OPERATION_SPEED:
                return "Speed";
            case OPERATION_REVERSE:
                return "Reverse";
            default:
                break;
        }
        return "type: " + type;
    }

    private int type;
    private Serializable cookie;
    /**
     * Null until setUuidPrevOperation is called; it travels through Parcel but takes no part in
     * equals or hashCode.
     */
    private String uuidPrevOperation;
    private int itemId;

    public VideoOperation(int type) {
        this(type, null);
    }

    public VideoOperation(int type, Serializable cookie) {
        this.type = type;
        this.cookie = cookie;
    }

    /**
     * Order must match writeToParcel: type, payload, item id, previous UUID.
     */
    protected VideoOperation(Parcel in) {
        type = in.readInt();
        cookie = in.readSerializable();
        itemId = in.readInt();
        uuidPrevOperation = in.readString();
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

        VideoOperation operation = (VideoOperation) o;

        // Item id and previous UUID are ignored, so operations with the same type and payload are
        // equal.
        return type == operation.type
                && (cookie != null ? cookie.equals(operation.cookie) : operation.cookie == null);
    }

    public String genUUID() {
        // Type 3 with item id 12 yields "viuuid_Trim_3_12"; an unknown type 9 yields "viuuid_type:
        // 9_9_0", which still splits into four parts.
        return String.format("viuuid_%s_%d_%d", name(), type, itemId);
    }

    public int getItemId() {
        return itemId;
    }

    public String getUuidPrevOperation() {
        return uuidPrevOperation;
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

    public void setUuidPrevOperation(String uuidPrevOperation) {
        this.uuidPrevOperation = uuidPrevOperation;
    }

    /**
     * The resources argument is not used; this returns "type: " plus the number, e.g. "type: 5"
     * for OPERATION_ROTATE.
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
        dest.writeString(uuidPrevOperation);
    }

    public static final Creator<VideoOperation> CREATOR = new Creator<>() {
        @Override
        public VideoOperation createFromParcel(Parcel in) {
            return new VideoOperation(in);
        }

        @Override
        public VideoOperation[] newArray(int size) {
            return new VideoOperation[size];
        }
    };
}
