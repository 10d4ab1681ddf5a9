package com.ixlevia.telmelix.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The settings of one shadow: its id, blur level, alpha and offset, as ShadowParams copies them
 * and a clone cookie stores them.
 */
public class ShadowCookie implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    private final int id;
    private final int blurLevel;
    private final int alpha;
    private final float dx;
    private final float dy;

    public static final Creator<ShadowCookie> CREATOR = new Creator<ShadowCookie>() {
        @Override
        public ShadowCookie createFromParcel(Parcel in) {
            return new ShadowCookie(in.readInt(), in.readInt(), in.readInt(), in.readFloat(), in.readFloat());
        }

        @Override
        public ShadowCookie[] newArray(int size) {
            return new ShadowCookie[size];
        }
    };

    public ShadowCookie(int id, int blurLevel, int alpha, float dx, float dy) {
        this.id = id;
        this.blurLevel = blurLevel;
        this.alpha = alpha;
        this.dx = dx;
        this.dy = dy;
    }

    public int getId() {
        return id;
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public int getAlpha() {
        return alpha;
    }

    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShadowCookie that = (ShadowCookie) o;

        return id == that.id && blurLevel == that.blurLevel && alpha == that.alpha
                && Float.compare(that.dx, dx) == 0 && Float.compare(that.dy, dy) == 0;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + blurLevel;
        result = 31 * result + alpha;
        result = 31 * result + (dx != +0.0f ? Float.floatToIntBits(dx) : 0);
        result = 31 * result + (dy != +0.0f ? Float.floatToIntBits(dy) : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(blurLevel);
        dest.writeInt(alpha);
        dest.writeFloat(dx);
        dest.writeFloat(dy);
    }
}
