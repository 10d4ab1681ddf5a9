package com.ixlevia.telmelix.data.cookies;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlevia.colorsplash.components.HistoryItem;
import com.ixlevia.telmelix.data.PhotoPath;

import java.io.Serializable;
import java.util.Vector;

/**
 * One brush stroke on a mask: its points (relative to the mask size), the brush it was drawn with,
 * the transform of the static mask under it, and the snapshot file of the mask after the stroke
 * when one was saved. Undo/redo histories of the mask tools are lists of these.
 */
public class ColorSplashPath implements CloneableCookie, Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private Vector<HistoryItem> points = new Vector<>();
    private int brushBlurLevel;
    private int brushOpacity = 100;
    /** 0 for a round brush, 1 for a square one. */
    private int brushShape;
    private float staticMaskScale = 1f;
    private float staticMaskOffsetX;
    private float staticMaskOffsetY;
    private boolean staticMaskFlipH;
    private boolean staticMaskFlipV;
    private boolean inverted;
    /** Snapshot of the mask after this stroke; null until one is saved. */
    private String file;
    /** Where the mask of this entry was loaded from; null once it was made again here. */
    private String uriStr;

    public ColorSplashPath() {
    }

    public ColorSplashPath(int brushBlurLevel, int brushOpacity, int brushShape) {
        this.brushBlurLevel = brushBlurLevel;
        this.brushOpacity = brushOpacity;
        this.brushShape = brushShape;
    }

    /**
     * The points are copied into a new list; the items themselves are shared.
     */
    public ColorSplashPath(ColorSplashPath copy) {
        points = new Vector<>(copy.points);
        brushBlurLevel = copy.brushBlurLevel;
        brushOpacity = copy.brushOpacity;
        brushShape = copy.brushShape;
        staticMaskScale = copy.staticMaskScale;
        staticMaskOffsetX = copy.staticMaskOffsetX;
        staticMaskOffsetY = copy.staticMaskOffsetY;
        staticMaskFlipH = copy.staticMaskFlipH;
        staticMaskFlipV = copy.staticMaskFlipV;
        inverted = copy.inverted;
        file = copy.file;
        uriStr = copy.uriStr;
    }

    protected ColorSplashPath(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            points.add(new HistoryItem(in));
        }
        brushBlurLevel = in.readInt();
        brushOpacity = in.readInt();
        brushShape = in.readInt();
        staticMaskScale = in.readFloat();
        staticMaskOffsetX = in.readFloat();
        staticMaskOffsetY = in.readFloat();
        staticMaskFlipH = in.readInt() == 1;
        staticMaskFlipV = in.readInt() == 1;
        inverted = in.readInt() == 1;
        file = in.readString();
        uriStr = in.readString();
    }

    @Override
    public CloneableCookie cloneObject() {
        return new ColorSplashPath(this);
    }

    public void add(HistoryItem item) {
        points.add(item);
    }

    public int size() {
        return points.size();
    }

    public Vector<HistoryItem> path() {
        return points;
    }

    public String file() {
        return file;
    }

    public void File(String file) {
        this.file = file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setUriStr(String uriStr) {
        this.uriStr = uriStr;
    }

    public String getUriStr() {
        return uriStr;
    }

    /**
     * The snapshot of this entry, as a photo source for the loaders.
     */
    public PhotoPath createPhotoPath() {
        return PhotoPath.create(file, uriStr);
    }

    public int getBrushBlurLevel() {
        return brushBlurLevel;
    }

    public int getBrushOpacity() {
        return brushOpacity;
    }

    public int getBrushShape() {
        return brushShape;
    }

    public float getStaticMaskScale() {
        return staticMaskScale;
    }

    public void setStaticMaskScale(float staticMaskScale) {
        this.staticMaskScale = staticMaskScale;
    }

    public float getStaticMaskOffsetX() {
        return staticMaskOffsetX;
    }

    public void setStaticMaskOffsetX(float staticMaskOffsetX) {
        this.staticMaskOffsetX = staticMaskOffsetX;
    }

    public float getStaticMaskOffsetY() {
        return staticMaskOffsetY;
    }

    public void setStaticMaskOffsetY(float staticMaskOffsetY) {
        this.staticMaskOffsetY = staticMaskOffsetY;
    }

    public boolean isStaticMaskFlipH() {
        return staticMaskFlipH;
    }

    public void setStaticMaskFlipH(boolean staticMaskFlipH) {
        this.staticMaskFlipH = staticMaskFlipH;
    }

    public boolean isStaticMaskFlipV() {
        return staticMaskFlipV;
    }

    public void setStaticMaskFlipV(boolean staticMaskFlipV) {
        this.staticMaskFlipV = staticMaskFlipV;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    @Override
    public String toString() {
        return " points: " + points.size() + " file: " + file + (inverted ? " inverted" : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(points.size());
        for (HistoryItem item : points) {
            item.writeToParcel(out, flags);
        }
        out.writeInt(brushBlurLevel);
        out.writeInt(brushOpacity);
        out.writeInt(brushShape);
        out.writeFloat(staticMaskScale);
        out.writeFloat(staticMaskOffsetX);
        out.writeFloat(staticMaskOffsetY);
        out.writeInt(staticMaskFlipH ? 1 : 0);
        out.writeInt(staticMaskFlipV ? 1 : 0);
        out.writeInt(inverted ? 1 : 0);
        out.writeString(file);
        out.writeString(uriStr);
    }

    public static final Creator<ColorSplashPath> CREATOR = new Creator<ColorSplashPath>() {
        @Override
        public ColorSplashPath createFromParcel(Parcel in) {
            return new ColorSplashPath(in);
        }

        @Override
        public ColorSplashPath[] newArray(int size) {
            return new ColorSplashPath[size];
        }
    };
}
