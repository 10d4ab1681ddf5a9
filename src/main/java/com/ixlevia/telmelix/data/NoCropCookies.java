/*
 * Holds the layout of a photo placed without cropping: the image's matrix values and
 * draggable-view data, plus background settings for colour, texture, blur and a separate
 * background image. One constructor starts a background setup from colour, texture and blur level,
 * another starts an image setup from matrix, draggable data and sides, and setters fill in the
 * rest. The copy constructor, which cloneObject uses, clones the draggable data but shares both
 * float arrays with its source, so replacing an array keeps copies independent while editing one
 * in place changes every copy. equals and hashCode cover the same ten fields, keeping them
 * consistent for hashed collections.
 */
package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.collage.views.ImageDraggableView;
import com.ixlevia.telmelix.data.cookies.BaseCookie;
import com.ixlevia.telmelix.data.cookies.CloneableCookie;
import com.ixlevia.telmelix.utils.TextureRepository;

import java.util.Objects;

import java.io.Serializable;
import java.util.Arrays;

public class NoCropCookies extends BaseCookie implements Serializable, CloneableCookie {
    private static final long serialVersionUID = 5027731670316879692L;
    private float[] imageMatrixValues;
    private ImageDraggableView.ImageDraggableViewData imageDraggableData;

    public void setImageDraggableData(ImageDraggableView.ImageDraggableViewData imageDraggableData) {
        this.imageDraggableData = imageDraggableData;
    }

    public void setImageMatrixValues(float[] imageMatrixValues) {
        this.imageMatrixValues = imageMatrixValues;
    }

    private float[] bgImageMatrixValues;

    private int imageSide;
    private int blurSize;
    /**
     * bgColor, bgTextureId, side and blurLevel start at -1 unless a constructor sets them;
     * imageSide and blurSize start at 0.
     */
    private int bgColor = -1;
    private int bgTextureId = -1;
    private int side = -1;
    private int blurLevel = -1;

    private ImageDraggableView.ImageDraggableViewData bgImageDraggableData;

    /**
     * Leaves both image fields null, side at -1 and imageSide at 0.
     */
    public NoCropCookies(int bgColor, int bgTextureId, int blurLevel) {
        this.bgColor = bgColor;
        this.bgTextureId = bgTextureId;
        this.blurLevel = blurLevel;
    }

    /**
     * Leaves bgColor, bgTextureId and blurLevel at -1 and both background image fields null.
     */
    public NoCropCookies(float[] imageMatrixValues, ImageDraggableView.ImageDraggableViewData imageDraggableData, int side, int imageSide) {
        this.imageMatrixValues = imageMatrixValues;
        this.imageDraggableData = imageDraggableData;
        this.side = side;
        this.imageSide = imageSide;
    }

    public NoCropCookies(NoCropCookies other) {
        this.imageMatrixValues = other.imageMatrixValues;
        // Draggable data is copied through cloneObject only when present, while the matrix arrays
        // below are assigned by reference.
        if (other.imageDraggableData != null) {
            this.imageDraggableData = (ImageDraggableView.ImageDraggableViewData) other.imageDraggableData.cloneObject();
        }
        if (other.bgImageDraggableData != null) {
            this.bgImageDraggableData = (ImageDraggableView.ImageDraggableViewData) other.bgImageDraggableData.cloneObject();
        }
        this.side = other.side;
        this.imageSide = other.imageSide;
        this.bgColor = other.bgColor;
        this.bgTextureId = other.bgTextureId;
        // Recomputed from the copied texture id instead of copied, the same way setBgTextureId
        // keeps customTexturePath matched to bgTextureId.
        customTexturePath = TextureRepository.getPhotoPath(bgTextureId);
        this.blurLevel = other.blurLevel;
        this.blurSize = other.blurSize;
        this.imageMatrixValues = other.imageMatrixValues;
        this.bgImageMatrixValues = other.bgImageMatrixValues;
    }

    @Override
    public CloneableCookie cloneObject() {
        return new NoCropCookies(this);
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public int getBgTextureId() {
        return bgTextureId;
    }

    public void setBgTextureId(int textureId) {
        bgTextureId = textureId;
        // Keeps the inherited customTexturePath matched to the new id; the field is only assigned
        // here, in the copy constructor and in the first constructor, which sets no path.
        customTexturePath = TextureRepository.getPhotoPath(bgTextureId);
    }

    public void setBgImageMatrix(float[] matrixValues) {
        bgImageMatrixValues = matrixValues;
    }

    public float[] getBgImageMatrixValues() {
        return bgImageMatrixValues;
    }

    public PhotoPath getBgImagePath() {
        if (bgImageDraggableData != null && bgImageDraggableData.imagePath != null) {
            return bgImageDraggableData.imagePath;
        }
        return null;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public int getImageSide() {
        return imageSide;
    }

    public void setImageSide(int imageSide) {
        this.imageSide = imageSide;
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public void setBlurLevel(int level) {
        blurLevel = level;
    }

    /**
     * Decided by blurSize alone: a blur level set while blurSize stays 0 still reports no blur.
     */
    public boolean isBlurUsed() {
        return getBlurSize() != 0;
    }

    public void setBgImageDraggableData(ImageDraggableView.ImageDraggableViewData imageDraggableData) {
        bgImageDraggableData = imageDraggableData;
    }

    public ImageDraggableView.ImageDraggableViewData getBgImageDraggableData() {
        return bgImageDraggableData;
    }

    public ImageDraggableView.ImageDraggableViewData getImageDraggableData() {
        return imageDraggableData;
    }

    public float[] getImageMatrixValues() {
        return imageMatrixValues;
    }

    public int getBlurSize() {
        return blurSize;
    }

    public void setBlurSize(int blurSize) {
        this.blurSize = blurSize;
    }

    public float getRotation() {
        // Rotation comes from the image's draggable data and is 0 when none is set.
        if (imageDraggableData != null) {
            return imageDraggableData.angle;
        }

        return 0;
    }

    @Override
    public String toString() {
        // Background colour, texture, blur and background image data are left out of this text.
        return "NoCropCookies, side: " + side + " image side: " + imageSide
                + " imageMatrixValues: " + Arrays.toString(imageMatrixValues) + " imageDraggableData: " + imageDraggableData;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        NoCropCookies that = (NoCropCookies) other;

        // Primitives are compared first as a cheap early exit, then arrays by content and
        // draggable data through their own equals, so two objects holding different array
        // instances with equal contents are equal.
        if (bgColor != that.bgColor) return false;
        if (bgTextureId != that.bgTextureId) return false;
        if (side != that.side) return false;
        if (imageSide != that.imageSide) return false;
        if (blurLevel != that.blurLevel) return false;
        if (blurSize != that.blurSize) return false;
        if (!Arrays.equals(bgImageMatrixValues, that.bgImageMatrixValues))
            return false;
        if (!Arrays.equals(imageMatrixValues, that.imageMatrixValues)) return false;
        if (!Objects.equals(imageDraggableData, that.imageDraggableData))
            return false;
        return Objects.equals(bgImageDraggableData, that.bgImageDraggableData);
    }

    @Override
    public int hashCode() {
        // Combines the same fields equals compares with the usual multiplier 31, so equal objects
        // hash alike; for example bgColor -1 and bgTextureId -1 give 31 * -1 + -1 = -32 after the
        // next line.
        int result = bgColor;
        result = 31 * result + bgTextureId;
        result = 31 * result + Arrays.hashCode(bgImageMatrixValues);
        result = 31 * result + Arrays.hashCode(imageMatrixValues);
        result = 31 * result + (imageDraggableData != null ? imageDraggableData.hashCode() : 0);
        result = 31 * result + (bgImageDraggableData != null ? bgImageDraggableData.hashCode() : 0);
        result = 31 * result + side;
        result = 31 * result + imageSide;
        result = 31 * result + blurLevel;
        result = 31 * result + blurSize;
        return result;
    }
}
