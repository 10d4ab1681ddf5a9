package com.ixlevia.telmelix.data.cookies;

import android.os.Parcel;
import android.text.TextUtils;

/**
 * A history entry whose mask comes from segmenting the photo rather than from brush points: the
 * mask file it was saved to (plain or enhanced) and the aspect ratio of the photo it was made for.
 */
public class SegmentationTask extends ColorSplashPath {
    private static final long serialVersionUID = 1L;

    private final int maskType;
    private float originalPhotoRatio;
    private boolean enhanced;
    private String maskFileName;
    private String enhancedMaskFileName;

    public SegmentationTask(int maskType, float originalPhotoRatio) {
        this.maskType = maskType;
        this.originalPhotoRatio = originalPhotoRatio;
    }

    public SegmentationTask(SegmentationTask copy) {
        super(copy);
        maskType = copy.maskType;
        originalPhotoRatio = copy.originalPhotoRatio;
        enhanced = copy.enhanced;
        maskFileName = copy.maskFileName;
        enhancedMaskFileName = copy.enhancedMaskFileName;
    }

    private SegmentationTask(Parcel in) {
        super(in);
        maskType = in.readInt();
        originalPhotoRatio = in.readFloat();
        enhanced = in.readInt() == 1;
        maskFileName = in.readString();
        enhancedMaskFileName = in.readString();
    }

    @Override
    public CloneableCookie cloneObject() {
        return new SegmentationTask(this);
    }

    public int getMaskType() {
        return maskType;
    }

    public float getOriginalPhotoRatio() {
        return originalPhotoRatio;
    }

    public void setOriginalPhotoRatio(float originalPhotoRatio) {
        this.originalPhotoRatio = originalPhotoRatio;
    }

    /**
     * Enhanced when so marked, or when an enhanced mask file is set.
     */
    public boolean isEnhanced() {
        return enhanced || !TextUtils.isEmpty(enhancedMaskFileName);
    }

    public void setEnhanced(boolean enhanced) {
        this.enhanced = enhanced;
    }

    public String getMaskFileName() {
        return maskFileName;
    }

    public void setMaskFileName(String maskFileName) {
        this.maskFileName = maskFileName;
    }

    public String getEnhancedMaskFileName() {
        return enhancedMaskFileName;
    }

    public void setEnhancedMaskFileName(String enhancedMaskFileName) {
        this.enhancedMaskFileName = enhancedMaskFileName;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(maskType);
        out.writeFloat(originalPhotoRatio);
        out.writeInt(enhanced ? 1 : 0);
        out.writeString(maskFileName);
        out.writeString(enhancedMaskFileName);
    }

    public static final Creator<SegmentationTask> CREATOR = new Creator<SegmentationTask>() {
        @Override
        public SegmentationTask createFromParcel(Parcel in) {
            return new SegmentationTask(in);
        }

        @Override
        public SegmentationTask[] newArray(int size) {
            return new SegmentationTask[size];
        }
    };
}
