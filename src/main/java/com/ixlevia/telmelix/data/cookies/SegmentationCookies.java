package com.ixlevia.telmelix.data.cookies;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlevia.telmelix.utils.SerializableRectF;

import java.io.Serializable;
import java.util.Objects;

/**
 * Where the segmented photo and the effect layer stood when a mask was segmented: the photo's rect
 * as fractions of the session bitmap, and the layer's offset, scale and rotation.
 */
public class SegmentationCookies implements Serializable, Parcelable {
    private final SerializableRectF relativePhotoRect;
    private final float relativeTopLayerLeft;
    private final float relativeTopLayerTop;
    private final float relativeTopLayerScaleX;
    private final float relativeTopLayerScaleY;
    private final float topLayerRotation;

    public SegmentationCookies(SerializableRectF relativePhotoRect, float relativeTopLayerLeft, float relativeTopLayerTop,
                               float relativeTopLayerScaleX, float relativeTopLayerScaleY, float topLayerRotation) {
        this.relativePhotoRect = relativePhotoRect;
        this.relativeTopLayerLeft = relativeTopLayerLeft;
        this.relativeTopLayerTop = relativeTopLayerTop;
        this.relativeTopLayerScaleX = relativeTopLayerScaleX;
        this.relativeTopLayerScaleY = relativeTopLayerScaleY;
        this.topLayerRotation = topLayerRotation;
    }

    protected SegmentationCookies(Parcel in) {
        this(new SerializableRectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()),
                in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
    }

    public SegmentationCookies cloneObject() {
        return new SegmentationCookies(new SerializableRectF(relativePhotoRect), relativeTopLayerLeft, relativeTopLayerTop,
                relativeTopLayerScaleX, relativeTopLayerScaleY, topLayerRotation);
    }

    public SerializableRectF getRelativePhotoRect() {
        return relativePhotoRect;
    }

    public float getRelativeTopLayerLeft() {
        return relativeTopLayerLeft;
    }

    public float getRelativeTopLayerTop() {
        return relativeTopLayerTop;
    }

    public float getRelativeTopLayerScaleX() {
        return relativeTopLayerScaleX;
    }

    public float getRelativeTopLayerScaleY() {
        return relativeTopLayerScaleY;
    }

    public float getTopLayerRotation() {
        return topLayerRotation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SegmentationCookies that = (SegmentationCookies) o;
        return Float.compare(relativeTopLayerLeft, that.relativeTopLayerLeft) == 0
                && Float.compare(relativeTopLayerTop, that.relativeTopLayerTop) == 0
                && Float.compare(relativeTopLayerScaleX, that.relativeTopLayerScaleX) == 0
                && Float.compare(relativeTopLayerScaleY, that.relativeTopLayerScaleY) == 0
                && Float.compare(topLayerRotation, that.topLayerRotation) == 0
                && Objects.equals(relativePhotoRect, that.relativePhotoRect);
    }

    @Override
    public int hashCode() {
        return Objects.hash(relativePhotoRect, relativeTopLayerLeft, relativeTopLayerTop, relativeTopLayerScaleX,
                relativeTopLayerScaleY, topLayerRotation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(relativePhotoRect.left);
        dest.writeFloat(relativePhotoRect.top);
        dest.writeFloat(relativePhotoRect.right);
        dest.writeFloat(relativePhotoRect.bottom);
        dest.writeFloat(relativeTopLayerLeft);
        dest.writeFloat(relativeTopLayerTop);
        dest.writeFloat(relativeTopLayerScaleX);
        dest.writeFloat(relativeTopLayerScaleY);
        dest.writeFloat(topLayerRotation);
    }

    public static final Creator<SegmentationCookies> CREATOR = new Creator<SegmentationCookies>() {
        @Override
        public SegmentationCookies createFromParcel(Parcel in) {
            return new SegmentationCookies(in);
        }

        @Override
        public SegmentationCookies[] newArray(int size) {
            return new SegmentationCookies[size];
        }
    };
}
