/*
 * Holds one brush spot: a centre point, a spot width and a revert flag. It can travel through a
 * Parcel or through Java serialization. writeToParcel and the Parcel constructor must write and
 * read the same four fields in the same order.
 */
package com.ixlevia.colorsplash.components;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class HistoryItem implements Parcelable, Serializable {
    private static final long serialVersionUID = -4256261072144123941L;

    private float x;
    private float y;
    private float spotWidth;
    private boolean isRevert;

    public HistoryItem(float x, float y, float spotWidth, boolean isRevert) {
        this.x = x;
        this.y = y;
        this.spotWidth = spotWidth;
        this.isRevert = isRevert;
    }

    public HistoryItem(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        spotWidth = in.readFloat();
        // A stored byte of 1 reads back as true; any other byte reads back as false.
        isRevert = in.readByte() == 1;
    }

    public static final Creator<HistoryItem> CREATOR = new Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel in) {
            return new HistoryItem(in);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };

    public boolean getIsRevert() {
        return isRevert;
    }

    public float getSpotWidth() {
        return spotWidth;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * setX and setY move a spot after creation, and equality and hash follow the new position.
     */
    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(x);
        out.writeFloat(y);
        out.writeFloat(spotWidth);
        out.writeByte((byte) (isRevert ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HistoryItem that = (HistoryItem) o;

        if (isRevert != that.isRevert) return false;
        if (Float.compare(that.x, x) != 0) return false;
        if (Float.compare(that.y, y) != 0) return false;
        // Float.compare treats NaN as equal to itself and tells 0.0f apart from -0.0f, which ==
        // does not.
        return Float.compare(that.spotWidth, spotWidth) == 0;
    }

    @Override
    public int hashCode() {
        int result = (isRevert ? 1 : 0);
        // Here -0.0f compares equal to +0.0f, so both zeros hash to 0. Example: with isRevert true
        // and every float 0, result goes 1, then 31, 961 and finally 29791.
        result = 31 * result + (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        result = 31 * result + (spotWidth != +0.0f ? Float.floatToIntBits(spotWidth) : 0);
        return result;
    }
}
