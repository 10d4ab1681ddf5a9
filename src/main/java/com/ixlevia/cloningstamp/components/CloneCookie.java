/*
 * Holds the state of one clone-stamp edit: source file, selected area rectangle, a vector of
 * ColorSplashPath history entries, the cloned area's scale, angle, offsets and flips, background
 * color, size, flip and rotation settings, alpha and a shadow. cloneObject makes a partly shared
 * copy, and writeToParcel and the Parcel constructor move the state field by field in one fixed
 * order. equals and hashCode cover every instance field declared here. The MaskSource methods scan
 * the history for SegmentationTask entries to report remote mask file names, and they report
 * whether the mask-shaping fields differ from another cookie.
 */
package com.ixlevia.cloningstamp.components;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.ShadowCookie;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.SegmentationTask;
import com.ixlevia.telmelix.data.cookies.CloneableCookie;
import com.ixlevia.telmelix.data.cookies.BaseCookie;
import com.ixlevia.telmelix.data.cookies.MaskSource;
import com.ixlevia.telmelix.utils.SerializableRectF;
import com.ixlevia.telmelix.utils.TextureRepository;

import java.util.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CloneCookie extends BaseCookie implements Serializable, Parcelable, CloneableCookie, MaskSource {
    /**
     * A fixed serialization id; changing it makes previously serialized instances unreadable by
     * Java deserialization.
     */
    private static final long serialVersionUID = -6753211023946257307L;

    private String filePath;
    private SerializableRectF areaRect;
    /**
     * The history in order; entries may be SegmentationTask instances, which the mask methods look
     * for. Cookies made with the copy constructor share this same Vector.
     */
    private Vector<ColorSplashPath> vector;
    private float scale;
    private float angle;
    private float offsetX;
    private float offsetY;
    /**
     * Starts at -1 in the Vector constructor; setTextureId and the copy constructor derive the
     * inherited customTexturePath from it.
     */
    private int textureId;
    private int backgroundColor;
    private boolean isBgFlipV;
    private boolean isBgFlipH;
    private int originalSmallWidth;
    private int originalSmallHeight;
    private int backgroundSmallWidth;
    private int backgroundSmallHeight;
    private boolean isBackgroundRotated;
    private boolean isTransparentBackground;
    private int alpha;
    private ShadowCookie shadowCookie;
    /**
     * Keeps this default of 1 only in the Vector constructor; the other constructors copy it or
     * read it.
     */
    private float minAreaSizeRatio = 1;
    private boolean isClonedAreaFlipV;
    private boolean isClonedAreaFlipH;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering, adding or
     * removing a field on one side without the other misaligns every later read.
     */
    public CloneCookie(Parcel in) {
        textureId = -1;
        filePath = in.readString();
        areaRect = (SerializableRectF) in.readSerializable();
        // readList fills a plain List, which is then wrapped in a new Vector to match the field
        // type.
        List<ColorSplashPath> arrayList = new ArrayList<>();
        in.readList(arrayList, ColorSplashPath.class.getClassLoader());
        vector = new Vector<>(arrayList);
        scale = in.readFloat();
        angle = in.readFloat();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        textureId = in.readInt();
        backgroundColor = in.readInt();
        // Booleans travel as single bytes, 1 for true and 0 for false.
        isBgFlipV = in.readByte() == 1;
        isBgFlipH = in.readByte() == 1;
        originalSmallWidth = in.readInt();
        originalSmallHeight = in.readInt();
        backgroundSmallWidth = in.readInt();
        backgroundSmallHeight = in.readInt();
        isBackgroundRotated = in.readByte() == 1;
        isTransparentBackground = in.readByte() == 1;
        alpha = in.readInt();
        shadowCookie = in.readParcelable(ShadowCookie.class.getClassLoader());
        // Unlike in the copy constructor, the texture path is read back as written rather than
        // rebuilt from textureId.
        customTexturePath = (PhotoPath) in.readSerializable();
        minAreaSizeRatio = in.readFloat();
        isClonedAreaFlipV = in.readByte() == 1;
        isClonedAreaFlipH = in.readByte() == 1;
    }

    /**
     * The copy used by cloneObject. The area rectangle gets a new SerializableRectF, but the
     * history Vector and shadowCookie are shared references, so changes made to them through
     * either cookie show in both.
     */
    public CloneCookie(CloneCookie cookie) {
        textureId = -1;
        this.filePath = cookie.filePath;
        this.areaRect = new SerializableRectF(cookie.areaRect);
        this.vector = cookie.vector;
        this.scale = cookie.scale;
        this.angle = cookie.angle;
        this.offsetX = cookie.offsetX;
        this.offsetY = cookie.offsetY;
        this.textureId = cookie.textureId;
        // Rebuilt from the copied id through TextureRepository rather than copied from the source
        // cookie.
        customTexturePath = TextureRepository.getPhotoPath(textureId);
        this.backgroundColor = cookie.backgroundColor;
        this.isBgFlipV = cookie.isBgFlipV;
        this.isBgFlipH = cookie.isBgFlipH;
        this.originalSmallWidth = cookie.originalSmallWidth;
        this.originalSmallHeight = cookie.originalSmallHeight;
        this.backgroundSmallWidth = cookie.backgroundSmallWidth;
        this.backgroundSmallHeight = cookie.backgroundSmallHeight;
        this.isBackgroundRotated = cookie.isBackgroundRotated;
        this.isTransparentBackground = cookie.isTransparentBackground;
        this.alpha = cookie.alpha;
        this.shadowCookie = cookie.shadowCookie;
        this.minAreaSizeRatio = cookie.minAreaSizeRatio;
        this.isClonedAreaFlipV = cookie.isClonedAreaFlipV;
        this.isClonedAreaFlipH = cookie.isClonedAreaFlipH;
    }

    /**
     * Only the history and textureId are set. Every other field keeps its Java default (0, false
     * or null, so areaRect is null), except minAreaSizeRatio, which stays 1.
     */
    public CloneCookie(Vector<ColorSplashPath> cookie) {
        textureId = -1;
        vector = cookie;
    }

    @Override
    public void clearMasksPaths() {
        // Copies share this Vector and its entries, so this also changes what every cookie copied
        // from or to this one sees.
        for (ColorSplashPath csp : vector) {
            csp.File(null);
        }
    }

    @Override
    public CloneableCookie cloneObject() {
        return new CloneCookie(this);
    }

    /**
     * 0 reports that the written contents include no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares every field declared in this class; customTexturePath and other inherited state are
     * not compared. Floats go through Float.compare, so NaN equals NaN while 0.0 and -0.0 differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CloneCookie that = (CloneCookie) o;

        if (isBgFlipV != that.isBgFlipV) return false;
        if (isBgFlipH != that.isBgFlipH) return false;
        if (isClonedAreaFlipV != that.isClonedAreaFlipV) return false;
        if (isClonedAreaFlipH != that.isClonedAreaFlipH) return false;
        if (isBackgroundRotated != that.isBackgroundRotated) return false;
        if (isTransparentBackground != that.isTransparentBackground) return false;
        if (Float.compare(that.scale, scale) != 0) return false;
        if (Float.compare(that.angle, angle) != 0) return false;
        if (Float.compare(that.offsetX, offsetX) != 0) return false;
        if (Float.compare(that.offsetY, offsetY) != 0) return false;
        if (textureId != that.textureId) return false;
        if (backgroundColor != that.backgroundColor) return false;
        if (alpha != that.alpha) return false;
        if (originalSmallWidth != that.originalSmallWidth) return false;
        if (originalSmallHeight != that.originalSmallHeight) return false;
        if (backgroundSmallWidth != that.backgroundSmallWidth) return false;
        if (backgroundSmallHeight != that.backgroundSmallHeight) return false;
        if (Float.compare(that.minAreaSizeRatio, minAreaSizeRatio) != 0) return false;
        if (!Objects.equals(filePath, that.filePath)) return false;
        if (!Objects.equals(areaRect, that.areaRect)) return false;
        // Vector.equals compares the entries pairwise, in order, with their own equals.
        if (!Objects.equals(vector, that.vector)) return false;
        return Objects.equals(shadowCookie, that.shadowCookie);
    }

    public int getAlpha() {
        return alpha;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Returns the stored rectangle itself, so changes made through it alter this cookie.
     */
    public RectF getAreaRect() {
        return areaRect;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBackgroundSmallHeight() {
        return backgroundSmallHeight;
    }

    public int getBackgroundSmallWidth() {
        return backgroundSmallWidth;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns the live Vector, which copies made with the copy constructor also use.
     */
    public Vector<ColorSplashPath> getHistory() {
        return vector;
    }

    public float getMinAreaSizeRatio() {
        return minAreaSizeRatio;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public int getOriginalSmallHeight() {
        return originalSmallHeight;
    }

    public int getOriginalSmallWidth() {
        return originalSmallWidth;
    }

    /**
     * For each SegmentationTask in history order, adds the enhanced mask name if it is non-empty,
     * otherwise the plain mask name if that is non-empty, otherwise nothing. Returns an empty list
     * when the history holds no such task.
     */
    @Override
    public List<String> getRemoteSegmentationMaskFileNameList() {
        List<String> paths = new ArrayList<>();
        for (ColorSplashPath path : vector) {
            if (path instanceof SegmentationTask) {
                SegmentationTask task = (SegmentationTask) path;
                if (!TextUtils.isEmpty(task.getEnhancedMaskFileName())) {
                    paths.add(task.getEnhancedMaskFileName());
                } else if (!TextUtils.isEmpty(task.getMaskFileName())) {
                    paths.add(task.getMaskFileName());
                }
            }
        }
        return paths;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public SegmentationTask getSegmentationTask() {
        // Returns the first SegmentationTask in history order, or null when there is none.
        for (ColorSplashPath path : vector) {
            if (path instanceof SegmentationTask) {
                return (SegmentationTask) path;
            }
        }
        return null;
    }

    public ShadowCookie getShadowCookie() {
        return shadowCookie;
    }

    public int getTextureId() {
        return textureId;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the usual multiply-by-31 step, over the same fields that
        // equals compares.
        int result = (isBgFlipV ? 1 : 0);
        result = 31 * result + (isBgFlipH ? 1 : 0);
        result = 31 * result + (isClonedAreaFlipV ? 1 : 0);
        result = 31 * result + (isClonedAreaFlipH ? 1 : 0);
        result = 31 * result + (isBackgroundRotated ? 1 : 0);
        result = 31 * result + (isTransparentBackground ? 1 : 0);
        // 0.0 and -0.0 both hash to 0 here even though equals tells them apart; unequal objects
        // may share a hash, so the equals/hashCode contract still holds.
        result = 31 * result + (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
        result = 31 * result + (angle != +0.0f ? Float.floatToIntBits(angle) : 0);
        result = 31 * result + (offsetX != +0.0f ? Float.floatToIntBits(offsetX) : 0);
        result = 31 * result + (offsetY != +0.0f ? Float.floatToIntBits(offsetY) : 0);
        result = 31 * result + textureId;
        result = 31 * result + backgroundColor;
        result = 31 * result + alpha;
        result = 31 * result + originalSmallWidth;
        result = 31 * result + originalSmallHeight;
        result = 31 * result + backgroundSmallWidth;
        result = 31 * result + backgroundSmallHeight;
        result = 31 * result + (minAreaSizeRatio != +0.0f ? Float.floatToIntBits(minAreaSizeRatio) : 0);
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        result = 31 * result + (areaRect != null ? areaRect.hashCode() : 0);
        result = 31 * result + (vector != null ? vector.hashCode() : 0);
        result = 31 * result + (shadowCookie != null ? shadowCookie.hashCode() : 0);
        return result;
    }

    public boolean isBackgroundRotated() {
        return isBackgroundRotated;
    }

    public boolean isBgFlipH() {
        return isBgFlipH;
    }

    public boolean isBgFlipV() {
        return isBgFlipV;
    }

    public boolean isClonedAreaFlipH() {
        return isClonedAreaFlipH;
    }

    public boolean isClonedAreaFlipV() {
        return isClonedAreaFlipV;
    }

    /**
     * The mask counts as changed only against another CloneCookie; any other MaskSource type
     * yields false. Only the history, area rectangle, cloned-area flips, offsets, scale and angle
     * are compared, so changes to the background, alpha or shadow do not count.
     */
    @Override
    public boolean isMaskChanged(MaskSource maskSource) {
        if (maskSource instanceof CloneCookie) {
            CloneCookie cloneCookie = (CloneCookie) maskSource;
            // The floats are compared with ==, so unlike in equals a NaN value always counts as
            // changed, and 0.0 matches -0.0.
            return !(vector.equals(cloneCookie.vector)
                    && areaRect.equals(cloneCookie.areaRect)
                    && isClonedAreaFlipH == cloneCookie.isClonedAreaFlipH
                    && isClonedAreaFlipV == cloneCookie.isClonedAreaFlipV
                    && offsetX == cloneCookie.offsetX
                    && offsetY == cloneCookie.offsetY
                    && scale == cloneCookie.scale
                    && angle == cloneCookie.angle);
        }
        return false;
    }

    public boolean isTransparentBackground() {
        return isTransparentBackground;
    }

    @Override
    public boolean isUsingRemoteSegmentation() {
        // Only the first segmentation task in the history is checked
        for (ColorSplashPath path : vector) {
            if (path instanceof SegmentationTask) {
                SegmentationTask task = (SegmentationTask) path;
                // True when either mask name is set, the same test that
                // getRemoteSegmentationMaskFileNameList applies to each task.
                return !TextUtils.isEmpty(task.getEnhancedMaskFileName()) || !TextUtils.isEmpty(task.getMaskFileName());
            }
        }
        return false;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Stores the given object itself, not a copy.
     */
    public void setAreaRect(SerializableRectF areaRect) {
        this.areaRect = areaRect;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundRotated(boolean backgroundRotated) {
        isBackgroundRotated = backgroundRotated;
    }

    /**
     * Width and height are set together as one pair.
     */
    public void setBackgroundSmallSize(int width, int height) {
        backgroundSmallWidth = width;
        backgroundSmallHeight = height;
    }

    public void setBgFlipH(boolean bgFlipH) {
        isBgFlipH = bgFlipH;
    }

    public void setBgFlipV(boolean bgFlipV) {
        isBgFlipV = bgFlipV;
    }

    public void setClonedAreaFlipH(boolean clonedAreaFlipH) {
        isClonedAreaFlipH = clonedAreaFlipH;
    }

    public void setClonedAreaFlipV(boolean clonedAreaFlipV) {
        isClonedAreaFlipV = clonedAreaFlipV;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMinAreaSizeRatio(float ratio) {
        minAreaSizeRatio = ratio;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setOriginalSmallSize(int width, int height) {
        originalSmallWidth = width;
        originalSmallHeight = height;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setShadowCookie(ShadowCookie shadowCookie) {
        this.shadowCookie = shadowCookie;
    }

    /**
     * Keeps the inherited customTexturePath in step with the id by looking it up in
     * TextureRepository on every change.
     */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
        customTexturePath = TextureRepository.getPhotoPath(textureId);
    }

    public void setTransparentBackground(boolean transparentBackground) {
        isTransparentBackground = transparentBackground;
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances from a Parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Creator<CloneCookie> CREATOR = new Creator<CloneCookie>() {
        @Override
        public CloneCookie createFromParcel(Parcel in) {
            return new CloneCookie(in);
        }

        @Override
        public CloneCookie[] newArray(int size) {
            return new CloneCookie[size];
        }
    };

    /**
     * The write order is the contract that the Parcel constructor reads back. areaRect and
     * customTexturePath go through Java serialization inside the Parcel, the history goes through
     * writeList, and shadowCookie goes through writeParcelable with the same flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeSerializable(areaRect);
        dest.writeList(vector);
        dest.writeFloat(scale);
        dest.writeFloat(angle);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        dest.writeInt(textureId);
        dest.writeInt(backgroundColor);
        dest.writeByte((byte) (isBgFlipV ? 1 : 0));
        dest.writeByte((byte) (isBgFlipH ? 1 : 0));
        dest.writeInt(originalSmallWidth);
        dest.writeInt(originalSmallHeight);
        dest.writeInt(backgroundSmallWidth);
        dest.writeInt(backgroundSmallHeight);
        dest.writeByte((byte)(isBackgroundRotated ? 1 : 0));
        dest.writeByte((byte) (isTransparentBackground ? 1 : 0));
        dest.writeInt(alpha);
        dest.writeParcelable(shadowCookie, flags);
        dest.writeSerializable(customTexturePath);
        dest.writeFloat(minAreaSizeRatio);
        dest.writeByte((byte)(isClonedAreaFlipV ? 1 : 0));
        dest.writeByte((byte)(isClonedAreaFlipH ? 1 : 0));
    }
}
