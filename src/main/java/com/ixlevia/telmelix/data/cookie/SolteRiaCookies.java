package com.ixlevia.telmelix.data.cookie;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixlevia.cloningstamp.components.CloneCookie;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.cookies.BaseCookie;
import com.ixlevia.telmelix.data.cookies.CloneableCookie;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskSource;
import com.ixlevia.telmelix.data.cookies.SegmentationTask;
import com.ixlevia.telmelix.utils.SerializableRectF;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Settings of the replace-background operation: the mask history that cuts the foreground out,
 * where the cut-out stands on the new background (area rect, offset, scale, angle, flips, alpha),
 * and the background itself: a texture (with the part of it that is used), a colour, transparency,
 * a blur or a radial blur of the photo. Ratios are relative to the photo's size, so the settings
 * apply to any resolution. A texture id of -1 and a blur level or radial blur angle of -1 mean
 * "not used".
 */
public class SolteRiaCookies extends BaseCookie implements Serializable, Parcelable, CloneableCookie, MaskSource {
    private static final long serialVersionUID = 1L;

    private Vector<ColorSplashPath> history;
    private SerializableRectF areaRect = new SerializableRectF();
    private SerializableRectF backgroundSrcRect = new SerializableRectF();
    private float scale = 1.0f;
    private float angle;
    private float offsetX;
    private float offsetY;
    private int textureId = -1;
    private float textureShaderScale = 1.0f;
    private int backgroundColor;
    private boolean isBgFlipV;
    private boolean isBgFlipH;
    private boolean isClonedAreaFlipV;
    private boolean isClonedAreaFlipH;
    private int originalSmallWidth;
    private int originalSmallHeight;
    private int backgroundSmallWidth;
    private int backgroundSmallHeight;
    private boolean isBackgroundRotated;
    private boolean isTransparentBackground;
    private int alpha = 255;
    private float minAreaSizeRatio = 1.0f;
    private float blurLevel = -1.0f;
    private float radialBlurAngle = -1.0f;
    private float radialBlurCenterX = 0.5f;
    private float radialBlurCenterY = 0.5f;
    private String pixabaySearchQuery;
    private String presetName;
    private boolean textureFromText2Image;

    public SolteRiaCookies(Vector<ColorSplashPath> history) {
        this.history = history;
    }

    /**
     * The rects are copied; the history vector is shared with the source.
     */
    public SolteRiaCookies(SolteRiaCookies other) {
        history = other.history;
        customTexturePath = other.customTexturePath;
        areaRect = new SerializableRectF(other.areaRect);
        backgroundSrcRect = new SerializableRectF(other.backgroundSrcRect);
        scale = other.scale;
        angle = other.angle;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        textureId = other.textureId;
        textureShaderScale = other.textureShaderScale;
        backgroundColor = other.backgroundColor;
        isBgFlipV = other.isBgFlipV;
        isBgFlipH = other.isBgFlipH;
        isClonedAreaFlipV = other.isClonedAreaFlipV;
        isClonedAreaFlipH = other.isClonedAreaFlipH;
        originalSmallWidth = other.originalSmallWidth;
        originalSmallHeight = other.originalSmallHeight;
        backgroundSmallWidth = other.backgroundSmallWidth;
        backgroundSmallHeight = other.backgroundSmallHeight;
        isBackgroundRotated = other.isBackgroundRotated;
        isTransparentBackground = other.isTransparentBackground;
        alpha = other.alpha;
        minAreaSizeRatio = other.minAreaSizeRatio;
        blurLevel = other.blurLevel;
        radialBlurAngle = other.radialBlurAngle;
        radialBlurCenterX = other.radialBlurCenterX;
        radialBlurCenterY = other.radialBlurCenterY;
        pixabaySearchQuery = other.pixabaySearchQuery;
        presetName = other.presetName;
        textureFromText2Image = other.textureFromText2Image;
    }

    protected SolteRiaCookies(Parcel in) {
        List<ColorSplashPath> list = new ArrayList<>();
        in.readList(list, ColorSplashPath.class.getClassLoader());
        history = new Vector<>(list);
        areaRect = (SerializableRectF) in.readSerializable();
        backgroundSrcRect = (SerializableRectF) in.readSerializable();
        scale = in.readFloat();
        angle = in.readFloat();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        textureId = in.readInt();
        textureShaderScale = in.readFloat();
        backgroundColor = in.readInt();
        isBgFlipV = in.readByte() == 1;
        isBgFlipH = in.readByte() == 1;
        isClonedAreaFlipV = in.readByte() == 1;
        isClonedAreaFlipH = in.readByte() == 1;
        originalSmallWidth = in.readInt();
        originalSmallHeight = in.readInt();
        backgroundSmallWidth = in.readInt();
        backgroundSmallHeight = in.readInt();
        isBackgroundRotated = in.readByte() == 1;
        isTransparentBackground = in.readByte() == 1;
        alpha = in.readInt();
        minAreaSizeRatio = in.readFloat();
        blurLevel = in.readFloat();
        radialBlurAngle = in.readFloat();
        radialBlurCenterX = in.readFloat();
        radialBlurCenterY = in.readFloat();
        pixabaySearchQuery = in.readString();
        presetName = in.readString();
        textureFromText2Image = in.readByte() == 1;
        customTexturePath = (PhotoPath) in.readSerializable();
    }

    /**
     * Converts the settings of the older clone tool, which had no background rect, blur or preset.
     */
    public static SolteRiaCookies fromCloneCookies(CloneCookie cookie) {
        SolteRiaCookies result = new SolteRiaCookies(cookie.getHistory());
        result.areaRect = new SerializableRectF(cookie.getAreaRect());
        result.scale = cookie.getScale();
        result.angle = cookie.getAngle();
        result.offsetX = cookie.getOffsetX();
        result.offsetY = cookie.getOffsetY();
        result.textureId = cookie.getTextureId();
        result.customTexturePath = cookie.getCustomTexturePath();
        result.backgroundColor = cookie.getBackgroundColor();
        result.isBgFlipV = cookie.isBgFlipV();
        result.isBgFlipH = cookie.isBgFlipH();
        result.isClonedAreaFlipV = cookie.isClonedAreaFlipV();
        result.isClonedAreaFlipH = cookie.isClonedAreaFlipH();
        result.originalSmallWidth = cookie.getOriginalSmallWidth();
        result.originalSmallHeight = cookie.getOriginalSmallHeight();
        result.backgroundSmallWidth = cookie.getBackgroundSmallWidth();
        result.backgroundSmallHeight = cookie.getBackgroundSmallHeight();
        result.isBackgroundRotated = cookie.isBackgroundRotated();
        result.isTransparentBackground = cookie.isTransparentBackground();
        result.alpha = cookie.getAlpha();
        result.minAreaSizeRatio = cookie.getMinAreaSizeRatio();
        return result;
    }

    @Override
    public SolteRiaCookies cloneObject() {
        return new SolteRiaCookies(this);
    }

    public Vector<ColorSplashPath> getHistory() {
        return history;
    }

    public void setHistory(Vector<ColorSplashPath> history) {
        this.history = history;
    }

    public SerializableRectF getAreaRect() {
        return areaRect;
    }

    public void setAreaRect(SerializableRectF areaRect) {
        this.areaRect = areaRect;
    }

    public SerializableRectF getBackgroundSrcRect() {
        return backgroundSrcRect;
    }

    public void setBackgroundSrcRect(SerializableRectF backgroundSrcRect) {
        this.backgroundSrcRect = backgroundSrcRect;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public float getTextureShaderScale() {
        return textureShaderScale;
    }

    public void setTextureShaderScale(float textureShaderScale) {
        this.textureShaderScale = textureShaderScale;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isBgFlipV() {
        return isBgFlipV;
    }

    public void setBgFlipV(boolean bgFlipV) {
        isBgFlipV = bgFlipV;
    }

    public boolean isBgFlipH() {
        return isBgFlipH;
    }

    public void setBgFlipH(boolean bgFlipH) {
        isBgFlipH = bgFlipH;
    }

    public boolean isClonedAreaFlipV() {
        return isClonedAreaFlipV;
    }

    public boolean isClonedAreaFlipH() {
        return isClonedAreaFlipH;
    }

    public int getOriginalSmallWidth() {
        return originalSmallWidth;
    }

    public int getOriginalSmallHeight() {
        return originalSmallHeight;
    }

    public void setOriginalSmallSize(int width, int height) {
        originalSmallWidth = width;
        originalSmallHeight = height;
    }

    public void setBackgroundSmallSize(int width, int height) {
        backgroundSmallWidth = width;
        backgroundSmallHeight = height;
    }

    public boolean getBackgroundRotated() {
        return isBackgroundRotated;
    }

    public void setBackgroundRotated(boolean backgroundRotated) {
        isBackgroundRotated = backgroundRotated;
    }

    public boolean isTransparentBackground() {
        return isTransparentBackground;
    }

    public void setTransparentBackground(boolean transparentBackground) {
        isTransparentBackground = transparentBackground;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public float getMinAreaSizeRatio() {
        return minAreaSizeRatio;
    }

    public void setMinAreaSizeRatio(float minAreaSizeRatio) {
        this.minAreaSizeRatio = minAreaSizeRatio;
    }

    public float getBlurLevel() {
        return blurLevel;
    }

    public void setBlurLevel(float blurLevel) {
        this.blurLevel = blurLevel;
    }

    public float getRadialBlurAngle() {
        return radialBlurAngle;
    }

    public void setRadialBlurAngle(float radialBlurAngle) {
        this.radialBlurAngle = radialBlurAngle;
    }

    public float getRadialBlurCenterX() {
        return radialBlurCenterX;
    }

    public void setRadialBlurCenterX(float radialBlurCenterX) {
        this.radialBlurCenterX = radialBlurCenterX;
    }

    public float getRadialBlurCenterY() {
        return radialBlurCenterY;
    }

    public void setRadialBlurCenterY(float radialBlurCenterY) {
        this.radialBlurCenterY = radialBlurCenterY;
    }

    public String getPixabaySearchQuery() {
        return pixabaySearchQuery;
    }

    public void setPixabaySearchQuery(String pixabaySearchQuery) {
        this.pixabaySearchQuery = pixabaySearchQuery;
    }

    public String getPresetName() {
        return presetName;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public boolean getTextureFromText2Image() {
        return textureFromText2Image;
    }

    public void setTextureFromText2Image(boolean textureFromText2Image) {
        this.textureFromText2Image = textureFromText2Image;
    }

    @Override
    public void clearMasksPaths() {
        for (ColorSplashPath path : history) {
            path.setFile(null);
        }
    }

    @Override
    public SegmentationTask getSegmentationTask() {
        for (ColorSplashPath path : history) {
            if (path instanceof SegmentationTask) {
                return (SegmentationTask) path;
            }
        }
        return null;
    }

    @Override
    public boolean isUsingRemoteSegmentation() {
        SegmentationTask task = getSegmentationTask();
        return task != null && (!TextUtils.isEmpty(task.getEnhancedMaskFileName()) || !TextUtils.isEmpty(task.getMaskFileName()));
    }

    @Override
    public boolean isMaskChanged(MaskSource maskSource) {
        if (maskSource instanceof SolteRiaCookies) {
            SolteRiaCookies other = (SolteRiaCookies) maskSource;
            return !(history.equals(other.history)
                    && Objects.equals(areaRect, other.areaRect)
                    && isClonedAreaFlipH == other.isClonedAreaFlipH
                    && isClonedAreaFlipV == other.isClonedAreaFlipV
                    && offsetX == other.offsetX
                    && offsetY == other.offsetY
                    && scale == other.scale
                    && angle == other.angle);
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SolteRiaCookies that = (SolteRiaCookies) o;
        return Float.compare(scale, that.scale) == 0 && Float.compare(angle, that.angle) == 0
                && Float.compare(offsetX, that.offsetX) == 0 && Float.compare(offsetY, that.offsetY) == 0
                && textureId == that.textureId && Float.compare(textureShaderScale, that.textureShaderScale) == 0
                && backgroundColor == that.backgroundColor && isBgFlipV == that.isBgFlipV && isBgFlipH == that.isBgFlipH
                && isClonedAreaFlipV == that.isClonedAreaFlipV && isClonedAreaFlipH == that.isClonedAreaFlipH
                && originalSmallWidth == that.originalSmallWidth && originalSmallHeight == that.originalSmallHeight
                && backgroundSmallWidth == that.backgroundSmallWidth && backgroundSmallHeight == that.backgroundSmallHeight
                && isBackgroundRotated == that.isBackgroundRotated && isTransparentBackground == that.isTransparentBackground
                && alpha == that.alpha && Float.compare(minAreaSizeRatio, that.minAreaSizeRatio) == 0
                && Float.compare(blurLevel, that.blurLevel) == 0 && Float.compare(radialBlurAngle, that.radialBlurAngle) == 0
                && Float.compare(radialBlurCenterX, that.radialBlurCenterX) == 0
                && Float.compare(radialBlurCenterY, that.radialBlurCenterY) == 0
                && textureFromText2Image == that.textureFromText2Image
                && Objects.equals(history, that.history) && Objects.equals(areaRect, that.areaRect)
                && Objects.equals(backgroundSrcRect, that.backgroundSrcRect)
                && Objects.equals(pixabaySearchQuery, that.pixabaySearchQuery) && Objects.equals(presetName, that.presetName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(history, areaRect, backgroundSrcRect, scale, angle, offsetX, offsetY, textureId,
                textureShaderScale, backgroundColor, isBgFlipV, isBgFlipH, isClonedAreaFlipV, isClonedAreaFlipH,
                originalSmallWidth, originalSmallHeight, backgroundSmallWidth, backgroundSmallHeight, isBackgroundRotated,
                isTransparentBackground, alpha, minAreaSizeRatio, blurLevel, radialBlurAngle, radialBlurCenterX,
                radialBlurCenterY, pixabaySearchQuery, presetName, textureFromText2Image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(history);
        dest.writeSerializable(areaRect);
        dest.writeSerializable(backgroundSrcRect);
        dest.writeFloat(scale);
        dest.writeFloat(angle);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        dest.writeInt(textureId);
        dest.writeFloat(textureShaderScale);
        dest.writeInt(backgroundColor);
        dest.writeByte((byte) (isBgFlipV ? 1 : 0));
        dest.writeByte((byte) (isBgFlipH ? 1 : 0));
        dest.writeByte((byte) (isClonedAreaFlipV ? 1 : 0));
        dest.writeByte((byte) (isClonedAreaFlipH ? 1 : 0));
        dest.writeInt(originalSmallWidth);
        dest.writeInt(originalSmallHeight);
        dest.writeInt(backgroundSmallWidth);
        dest.writeInt(backgroundSmallHeight);
        dest.writeByte((byte) (isBackgroundRotated ? 1 : 0));
        dest.writeByte((byte) (isTransparentBackground ? 1 : 0));
        dest.writeInt(alpha);
        dest.writeFloat(minAreaSizeRatio);
        dest.writeFloat(blurLevel);
        dest.writeFloat(radialBlurAngle);
        dest.writeFloat(radialBlurCenterX);
        dest.writeFloat(radialBlurCenterY);
        dest.writeString(pixabaySearchQuery);
        dest.writeString(presetName);
        dest.writeByte((byte) (textureFromText2Image ? 1 : 0));
        dest.writeSerializable(customTexturePath);
    }

    public static final Creator<SolteRiaCookies> CREATOR = new Creator<SolteRiaCookies>() {
        @Override
        public SolteRiaCookies createFromParcel(Parcel in) {
            return new SolteRiaCookies(in);
        }

        @Override
        public SolteRiaCookies[] newArray(int size) {
            return new SolteRiaCookies[size];
        }
    };

    /**
     * Reads saved settings field by field, so settings saved before a field existed keep that
     * field's default (for example no blur, no texture) instead of zero.
     */
    public static class Deserializer implements JsonDeserializer<SolteRiaCookies> {
        @Override
        public SolteRiaCookies deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject o = json.getAsJsonObject();
            Vector<ColorSplashPath> history = o.has("history")
                    ? context.deserialize(o.get("history"), new TypeToken<Vector<ColorSplashPath>>() {}.getType())
                    : new Vector<>();
            SolteRiaCookies c = new SolteRiaCookies(history);
            if (o.has("areaRect")) c.areaRect = context.deserialize(o.get("areaRect"), SerializableRectF.class);
            if (o.has("backgroundSrcRect")) c.backgroundSrcRect = context.deserialize(o.get("backgroundSrcRect"), SerializableRectF.class);
            if (o.has("scale")) c.scale = o.get("scale").getAsFloat();
            if (o.has("angle")) c.angle = o.get("angle").getAsFloat();
            if (o.has("offsetX")) c.offsetX = o.get("offsetX").getAsFloat();
            if (o.has("offsetY")) c.offsetY = o.get("offsetY").getAsFloat();
            if (o.has("textureId")) c.textureId = o.get("textureId").getAsInt();
            if (o.has("customTexturePath")) c.customTexturePath = context.deserialize(o.get("customTexturePath"), PhotoPath.class);
            if (o.has("textureShaderScale")) c.textureShaderScale = o.get("textureShaderScale").getAsFloat();
            if (o.has("backgroundColor")) c.backgroundColor = o.get("backgroundColor").getAsInt();
            if (o.has("isBgFlipV")) c.isBgFlipV = o.get("isBgFlipV").getAsBoolean();
            if (o.has("isBgFlipH")) c.isBgFlipH = o.get("isBgFlipH").getAsBoolean();
            if (o.has("isClonedAreaFlipV")) c.isClonedAreaFlipV = o.get("isClonedAreaFlipV").getAsBoolean();
            if (o.has("isClonedAreaFlipH")) c.isClonedAreaFlipH = o.get("isClonedAreaFlipH").getAsBoolean();
            if (o.has("originalSmallWidth")) c.originalSmallWidth = o.get("originalSmallWidth").getAsInt();
            if (o.has("originalSmallHeight")) c.originalSmallHeight = o.get("originalSmallHeight").getAsInt();
            if (o.has("backgroundSmallWidth")) c.backgroundSmallWidth = o.get("backgroundSmallWidth").getAsInt();
            if (o.has("backgroundSmallHeight")) c.backgroundSmallHeight = o.get("backgroundSmallHeight").getAsInt();
            if (o.has("isBackgroundRotated")) c.isBackgroundRotated = o.get("isBackgroundRotated").getAsBoolean();
            if (o.has("isTransparentBackground")) c.isTransparentBackground = o.get("isTransparentBackground").getAsBoolean();
            if (o.has("alpha")) c.alpha = o.get("alpha").getAsInt();
            if (o.has("minAreaSizeRatio")) c.minAreaSizeRatio = o.get("minAreaSizeRatio").getAsFloat();
            if (o.has("blurLevel")) c.blurLevel = o.get("blurLevel").getAsFloat();
            if (o.has("radialBlurAngle")) c.radialBlurAngle = o.get("radialBlurAngle").getAsFloat();
            if (o.has("radialBlurCenterX")) c.radialBlurCenterX = o.get("radialBlurCenterX").getAsFloat();
            if (o.has("radialBlurCenterY")) c.radialBlurCenterY = o.get("radialBlurCenterY").getAsFloat();
            if (o.has("pixabaySearchQuery")) c.pixabaySearchQuery = o.get("pixabaySearchQuery").getAsString();
            if (o.has("presetName")) c.presetName = o.get("presetName").getAsString();
            if (o.has("textureFromText2Image")) c.textureFromText2Image = o.get("textureFromText2Image").getAsBoolean();
            return c;
        }
    }
}
