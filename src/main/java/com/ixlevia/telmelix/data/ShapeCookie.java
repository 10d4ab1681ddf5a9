package com.ixlevia.telmelix.data;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * The settings of a shape operation (type 27): which shape masks the photo, the colour or texture
 * (with its alpha and scale) filling around it, the shape's offset as fractions of the photo,
 * rotation, mirroring, square mode, scale, and the blur level (-1 when blur is off).
 */
public class ShapeCookie implements Serializable {
    private int shapeId;
    private final int color;
    private int textureId;
    private final int textureAlpha;
    private final float offsetX;
    private final float offsetY;
    private final float maskRotateAngle;
    private final boolean flipHorizontal;
    private final boolean flipVertical;
    private final boolean squareMode;
    private final float scale;
    private final float textureScale;
    private final float blurLevel;

    public ShapeCookie(int shapeId, int color, int textureId, int textureAlpha, float offsetX, float offsetY,
                       float maskRotateAngle, boolean flipHorizontal, boolean flipVertical, boolean squareMode,
                       float scale, float textureScale, float blurLevel) {
        this.shapeId = shapeId;
        this.color = color;
        this.textureId = textureId;
        this.textureAlpha = textureAlpha;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.maskRotateAngle = maskRotateAngle;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        this.squareMode = squareMode;
        this.scale = scale;
        this.textureScale = textureScale;
        this.blurLevel = blurLevel;
    }

    public int getShapeId() {
        return shapeId;
    }

    public void setShapeId(int shapeId) {
        this.shapeId = shapeId;
    }

    public int getColor() {
        return color;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public int getTextureAlpha() {
        return textureAlpha;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getMaskRotateAngle() {
        return maskRotateAngle;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public boolean isSquareMode() {
        return squareMode;
    }

    public float getScale() {
        return scale;
    }

    public float getTextureScale() {
        return textureScale;
    }

    public float getBlurLevel() {
        return blurLevel;
    }

    /** Writes and reads the fields by name. */
    public static class DeSerializer implements JsonSerializer<ShapeCookie>, JsonDeserializer<ShapeCookie> {
        private final Gson gson = new Gson();

        @Override
        public JsonElement serialize(ShapeCookie src, Type typeOfSrc, JsonSerializationContext context) {
            return gson.toJsonTree(src);
        }

        @Override
        public ShapeCookie deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return gson.fromJson(json, ShapeCookie.class);
        }
    }
}
