/*
 * Holds the fields every photo or video clip shares: identity, source uri and path, size,
 * duration, orientation and progress state. It carries them through an Android Parcel, or through
 * a Bundle or Intent under one key. Subclasses call the Parcel constructor before reading their
 * own fields, and their writeToParcel calls this one first, so base and subclass fields must stay
 * in matching order. Equality uses id and clipId together while the hash uses id alone, which
 * stays consistent because equal items share an id.
 */
package com.ixlevia.clipstudio.coreclip.models;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlevia.clipstudio.data.Interval;
import com.ixlevia.telmelix.data.PhotoPath;

import com.google.gson.annotations.SerializedName;

public abstract class ClipItem implements Parcelable {

    public static final String KEY_CLIP_ITEM = "key.clipitem";

    @SerializedName(alternate = "c", value = "id")
    protected int id;

    @SerializedName(alternate = "e", value = "clipId")
    protected int clipId = -1;

    @SerializedName(alternate = "f", value = "clipSpecial")
    protected ClipSpecial clipSpecial = ClipSpecial.NONE;

    @SerializedName(alternate = "h", value = "clipType")
    protected ClipType clipType;

    @SerializedName(alternate = "p", value = "uri")
    protected Uri uri;

    @SerializedName(alternate = "v", value = "path")
    protected String path;

    @SerializedName(alternate = "w", value = "width")
    protected int width;

    @SerializedName(alternate = "x", value = "height")
    protected int height;

    @SerializedName(alternate = "y", value = "duration")
    protected long duration;

    @SerializedName(alternate = "z", value = "orientation")
    protected int orientation;

    @SerializedName(alternate = "U", value = "isInProgress")
    private boolean isInProgress = false;

    @SerializedName(alternate = "V", value = "outputPath")
    private String outputPath;

    public ClipItem() { }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * mirrored in the other.
     */
    protected ClipItem(Parcel in) {
        id = in.readInt();
        clipId = in.readInt();

        int special = in.readInt();
        // -1 decodes to null, and any other value indexes values(), so reordering ClipSpecial
        // constants changes what existing parcels decode to, and an unknown ordinal throws
        // ArrayIndexOutOfBoundsException.
        clipSpecial = special == -1 ? null : ClipSpecial.values()[special];

        int type = in.readInt();
        clipType = type == -1 ? null : ClipType.values()[type];

        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        width = in.readInt();
        height = in .readInt();
        duration = in.readLong();
        orientation = in.readInt();
        // The boolean travels as a byte: 0 reads as false, and any other value reads as true.
        isInProgress = in.readByte() != 0;
        outputPath = in.readString();
    }
    
    public abstract Interval getInterval();
    
    @Override
    public int describeContents() {
        return 0;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Because getClass must match, an image item and a video item with the same ids are never
        // equal.
        if (obj == null || getClass() != obj.getClass()) return false;

        ClipItem clipItem = (ClipItem) obj;

        return id == clipItem.id && clipId == clipItem.clipId;
    }

    public int getId() {
        return id;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public int hashCode() {
        // Only id is hashed, so items that differ only by clipId land in the same bucket.
        return id;
    }

    public long getRawDuration() {
        return duration;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isRotated90() {
        // 90 gives 1 (odd, rotated), 180 gives 2 (not rotated) and 270 gives 3 (rotated); 45 gives
        // 0 and counts as not rotated.
        return orientation / 90 % 2 != 0;
    }

    public void setClipId(int clipId) {
        this.clipId = clipId;
    }

    public PhotoPath getPhotoPath() {
        // Passes the uri in string form, or null when no uri is set.
        return PhotoPath.create(path, uri != null ? uri.toString() : null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(clipId);
        // Enums are written as ordinals, with -1 standing for null, to match the decode in the
        // Parcel constructor.
        dest.writeInt(clipSpecial == null ? -1 : clipSpecial.ordinal());

        dest.writeInt(clipType != null ? clipType.ordinal() : -1);
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeInt(orientation);
        dest.writeByte(this.isInProgress ? (byte) 1 : (byte) 0);
        dest.writeString(outputPath);
    }

    public static ClipItem fromBundle(Bundle bundle) {
        // Returns null when the bundle is null or lacks the key, rather than throwing.
        if (bundle != null && bundle.containsKey(KEY_CLIP_ITEM)) {
            return bundle.getParcelable(KEY_CLIP_ITEM);
        } else {
            return null;
        }
    }

    public static void putInIntent(Intent dest, ClipItem clipItem) {
        // A null Intent is rejected, but a null clipItem is stored as is.
        if (dest == null) throw new IllegalArgumentException("Intent shouldn't be nullable");
        dest.putExtra(ClipItem.KEY_CLIP_ITEM, clipItem);
    }
}
