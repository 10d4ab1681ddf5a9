package com.ixlevia.telmelix.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * The settings of a frame operation (type 1): the frame id and, for a frame the user builds, its
 * textures, colours, border scales, corner radius and opacity; an SVG frame keeps its colour and
 * opacity, any other frame the slider progress. The PIP cookies of the photo inside the frame
 * ride along.
 */
public class FrameCookies implements Serializable {

    private int id;
    private int outerTextureId = -1;
    private int innerTextureId = -1;
    private int outerColor;
    private int innerColor;
    private float cornerRadiusCoef;
    private int opacity = 255;
    private float innerScale = 1f;
    private float outerScale = 1f;
    private float previewWidth;
    private float previewHeight;
    private int progress;
    private PhotoPath customOuterTexturePath;
    private PhotoPath customInnerTexturePath;
    private PIPEffectCookies pipEffectCookies;

    public FrameCookies(int id, int outerTextureId, int innerTextureId, int outerColor, int innerColor,
                        float cornerRadiusCoef, int opacity, float innerScale, float outerScale,
                        float previewWidth, float previewHeight) {
        this.id = id;
        this.outerTextureId = outerTextureId;
        this.innerTextureId = innerTextureId;
        this.outerColor = outerColor;
        this.innerColor = innerColor;
        this.cornerRadiusCoef = cornerRadiusCoef;
        this.opacity = opacity;
        this.innerScale = innerScale;
        this.outerScale = outerScale;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    /** An SVG frame: its colour and opacity. */
    public FrameCookies(int id, int innerColor, int opacity) {
        this.id = id;
        this.innerColor = innerColor;
        this.opacity = opacity;
    }

    /** Any other frame: the slider progress. */
    public FrameCookies(int id, int progress) {
        this.id = id;
        this.progress = progress;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOuterTextureId() {
        return outerTextureId;
    }

    public void setOuterTextureId(int outerTextureId) {
        this.outerTextureId = outerTextureId;
    }

    public int getInnerTextureId() {
        return innerTextureId;
    }

    public void setInnerTextureId(int innerTextureId) {
        this.innerTextureId = innerTextureId;
    }

    public int getOuterColor() {
        return outerColor;
    }

    public int getInnerColor() {
        return innerColor;
    }

    public float getCornerRadiusCoef() {
        return cornerRadiusCoef;
    }

    public int getOpacity() {
        return opacity;
    }

    public float getInnerScale() {
        return innerScale;
    }

    public float getOuterScale() {
        return outerScale;
    }

    public float getPreviewWidth() {
        return previewWidth;
    }

    public float getPreviewHeight() {
        return previewHeight;
    }

    public int getProgress() {
        return progress;
    }

    public PhotoPath getCustomOuterTexturePath() {
        return customOuterTexturePath;
    }

    public void setCustomOuterTexturePath(PhotoPath path) {
        customOuterTexturePath = path;
    }

    public PhotoPath getCustomInnerTexturePath() {
        return customInnerTexturePath;
    }

    public void setCustomInnerTexturePath(PhotoPath path) {
        customInnerTexturePath = path;
    }

    public PIPEffectCookies getPipEffectCookies() {
        return pipEffectCookies;
    }

    public void setPipEffectCookies(PIPEffectCookies pipEffectCookies) {
        this.pipEffectCookies = pipEffectCookies;
    }

    /** A frame that wraps PIP cookies draws the photo inside its inner area. */
    public boolean isDrawImageInsideFrame() {
        return pipEffectCookies != null;
    }

    /** Writes the fields by name and the PIP cookies through the context; reads them back. */
    public static class FrameCookiesDeSerializer implements JsonDeserializer<FrameCookies>, JsonSerializer<FrameCookies> {
        @Override
        public JsonElement serialize(FrameCookies src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();
            result.addProperty("id", src.id);
            result.addProperty("outerTextureId", src.outerTextureId);
            result.addProperty("innerTextureId", src.innerTextureId);
            result.addProperty("outerColor", src.outerColor);
            result.addProperty("innerColor", src.innerColor);
            result.addProperty("cornerRadiusCoef", src.cornerRadiusCoef);
            result.addProperty("opacity", src.opacity);
            result.addProperty("innerScale", src.innerScale);
            result.addProperty("outerScale", src.outerScale);
            result.addProperty("previewWidth", src.previewWidth);
            result.addProperty("previewHeight", src.previewHeight);
            result.addProperty("progress", src.progress);
            if (src.customOuterTexturePath != null) {
                result.add("customOuterTexturePath", context.serialize(src.customOuterTexturePath));
            }
            if (src.customInnerTexturePath != null) {
                result.add("customInnerTexturePath", context.serialize(src.customInnerTexturePath));
            }
            if (src.pipEffectCookies != null) {
                result.add("pipEffectCookies", context.serialize(src.pipEffectCookies));
            }
            return result;
        }

        @Override
        public FrameCookies deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject o = json.getAsJsonObject();
            FrameCookies cookies = new FrameCookies(o.get("id").getAsInt(),
                    o.get("outerTextureId").getAsInt(), o.get("innerTextureId").getAsInt(),
                    o.get("outerColor").getAsInt(), o.get("innerColor").getAsInt(),
                    o.get("cornerRadiusCoef").getAsFloat(), o.get("opacity").getAsInt(),
                    o.get("innerScale").getAsFloat(), o.get("outerScale").getAsFloat(),
                    o.get("previewWidth").getAsFloat(), o.get("previewHeight").getAsFloat());
            cookies.progress = o.get("progress").getAsInt();
            if (o.has("customOuterTexturePath")) {
                cookies.customOuterTexturePath = context.deserialize(o.get("customOuterTexturePath"), PhotoPath.class);
            }
            if (o.has("customInnerTexturePath")) {
                cookies.customInnerTexturePath = context.deserialize(o.get("customInnerTexturePath"), PhotoPath.class);
            }
            if (o.has("pipEffectCookies")) {
                cookies.pipEffectCookies = context.deserialize(o.get("pipEffectCookies"), PIPEffectCookies.class);
            }
            return cookies;
        }
    }
}
