/*
 * Holds the placement and styling state of one sticker: offsets, position, scale, rotation angle,
 * flips, alpha, border, glow, a color replacement pair, and where its image comes from (file path,
 * resource id or Uri). Callers change it through setters and public flags, then move it in one of
 * three ways: as a Parcel, through the copy constructor, or as a JSON object. Each path carries
 * every field, so a new field has to be added to the Parcel constructor, writeToParcel, the copy
 * constructor, toJson and loadFromJson together. Java serialization leaves out uri because that
 * field is transient.
 */
package com.ixlevia.svgrender;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlevia.telmelix.core.PSApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SvgCookies implements Parcelable, Serializable {

    /**
     * A fixed serialization id; changing it makes streams written with the old id fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7436911342655635525L;

    private int borderColor;
    private int borderSize;
    public boolean png;
    public boolean decor;
    public boolean replaceColor;
    public boolean colored;
    private float topOffset;
    private float leftOffset;
    /**
     * Scale starts at 1 on both axes, so a new cookie starts unscaled until a setter or
     * loadFromJson changes it.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float angle;

    private int replacedColor;
    private int newColor;

    /**
     * Starts at -1 and has no setter; only the Parcel constructor, the copy constructor and
     * loadFromJson change it.
     */
    private int textureId = -1;
    private int alpha = 255;
    public boolean rotateRight = false;
    public boolean rotateLeft = false;
    private String filePath;
    /**
     * Because it is transient, Java serialization writes no Uri and a deserialized object has uri
     * null; the Parcel, copy and JSON paths do carry it.
     */
    private transient Uri uri;
    /**
     * Starts at 1, the same value loadFromJson falls back to, unlike textureId and the glow
     * fields, whose initial values differ from their JSON fallbacks.
     */
    private float diff = 1f;

    private int resId;
    private float posX;
    private float posY;

    private int cookieId;

    /**
     * glowAlpha and glowSize start at -1, while loadFromJson sets them to 0 when their keys are
     * missing, so a cookie from a constructor and one loaded from incomplete JSON differ here.
     */
    private int glowAlpha = -1;
    private float glowSize = -1;
    private int glowColor;

    private boolean flipHorizontal = false;
    private boolean flipVertical = false;

    /**
     * Only cookieId is set; every other field keeps its initializer, for example scale 1, alpha
     * 255, textureId -1 and diff 1.
     */
    public SvgCookies(int cookieId) {
        this.cookieId = cookieId;
    }

    public SvgCookies(JSONObject jsonObject) {
        loadFromJson(jsonObject);
    }

    public SvgCookies(int cookieId, int replacedColor, int newColor) {
        this(cookieId);
        this.replacedColor = replacedColor;
        this.newColor = newColor;
        // The glow color starts as the replacement color, but later setColors or setNewColor calls
        // do not update it, so the two can drift apart.
        glowColor = newColor;
    }

    public void toggleFlipVertical() {
        flipVertical = !flipVertical;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public void toggleFlipHorizontal() {
        flipHorizontal = !flipHorizontal;
    }

    public void setFlipHorizontal(boolean flip) {
        this.flipHorizontal = flip;
    }

    public void setFlipVertical(boolean flip) {
        this.flipVertical = flip;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public float getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(float topOffset) {
        this.topOffset = topOffset;
    }

    public float getLeftOffset() {
        return leftOffset;
    }

    public void setLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float mScaleX) {
        this.scaleX = mScaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float mScaleY) {
        this.scaleY = mScaleY;
    }

    /**
     * Adds to the current angle without wrapping: 350 plus a delta of 20 leaves 370, not 10.
     */
    public void addAngle(float dxAngle) {
        this.angle += dxAngle;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float mAngle) {
        this.angle = mAngle;
    }

    public void setColors(int replacedColor, int newColor) {
        this.replacedColor = replacedColor;
        this.newColor = newColor;
    }

    public int getReplacedColor() {
        return replacedColor;
    }

    public void setNewColor(int newColor) {
        this.newColor = newColor;
    }

    public int getNewColor() {
        return newColor;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setCookieId(int cookieId) {
        this.cookieId = cookieId;
    }

    public int getCookieId() {
        return cookieId;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setBorder(int color, int size) {
        this.borderColor = color;
        this.borderSize = size;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderSize() {
        return borderSize;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosX(float mX) {
        this.posX = mX;
    }

    public void setPosY(float mY) {
        this.posY = mY;
    }

    public void setDiff(float diff) {
        this.diff = diff;
    }

    public float getDiff() {
        return diff;
    }

    public int getGlowAlpha() {
        return glowAlpha;
    }

    public void setGlowAlpha(int mGlowAlpha) {
        this.glowAlpha = mGlowAlpha;
    }

    public float getGlowSize() {
        return glowSize;
    }

    public void setGlowSize(float mGlowSize) {
        this.glowSize = mGlowSize;
    }

    public void setGlowColor(int color) {
        glowColor = color;
    }

    public int getGlowColor() {
        return glowColor;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel has no field names, so
     * one read out of place shifts every later value. Each boolean comes back from a single byte,
     * where 1 means true.
     */
    public SvgCookies(Parcel in) {
        this.topOffset = in.readFloat();
        this.leftOffset = in.readFloat();
        this.scaleX = in.readFloat();
        this.scaleY = in.readFloat();
        this.angle = in.readFloat();
        this.replacedColor = in.readInt();
        this.newColor = in.readInt();
        this.textureId = in.readInt();
        this.alpha = in.readInt();
        this.rotateRight = in.readByte() == 1;
        this.rotateLeft = in.readByte() == 1;
        this.flipHorizontal = in.readByte() == 1;
        this.flipVertical = in.readByte() == 1;
        this.borderColor = in.readInt();
        this.borderSize = in.readInt();
        this.filePath = in.readString();
        this.resId = in.readInt();
        this.cookieId = in.readInt();
        this.posX = in.readFloat();
        this.posY = in.readFloat();
        this.glowAlpha = in.readInt();
        this.glowSize = in.readFloat();
        // Uses the class loader of the PSApplication instance, so that instance must exist
        // whenever a cookie is unpacked; a null written by writeParcelable is read back as null.
        this.uri = in.readParcelable(PSApplication.getInstance().getClassLoader());
        this.glowColor = in.readInt();
        this.png = in.readByte() == 1;
        this.decor = in.readByte() == 1;
        this.diff = in.readFloat();
        this.colored = in.readByte() == 1;
        this.replaceColor = in.readByte() == 1;
    }

    /**
     * Copies every field, uri included; filePath and uri are copied as references, so the copy
     * points to the same String and Uri objects as the source.
     */
    public SvgCookies(SvgCookies cookie) {
        this.topOffset = cookie.getTopOffset();
        this.leftOffset = cookie.getLeftOffset();
        this.scaleX = cookie.getScaleX();
        this.scaleY = cookie.getScaleY();
        this.angle = cookie.getAngle();
        this.replacedColor = cookie.getReplacedColor();
        this.newColor = cookie.getNewColor();
        this.textureId = cookie.getTextureId();
        this.alpha = cookie.getAlpha();
        this.rotateRight = cookie.rotateRight;
        this.rotateLeft = cookie.rotateLeft;
        this.flipHorizontal = cookie.isFlipHorizontal();
        this.flipVertical = cookie.isFlipVertical();
        this.borderColor = cookie.getBorderColor();
        this.borderSize = cookie.getBorderSize();
        this.png = cookie.png;
        this.decor = cookie.decor;
        this.colored = cookie.colored;
        this.replaceColor = cookie.replaceColor;
        this.filePath = cookie.getFilePath();
        this.uri = cookie.getUri();
        this.resId = cookie.getResId();
        this.cookieId = cookie.getCookieId();
        this.posX = cookie.getPosX();
        this.posY = cookie.getPosY();
        this.diff = cookie.getDiff();
        this.glowAlpha = cookie.getGlowAlpha();
        this.glowSize = cookie.getGlowSize();
        this.glowColor = cookie.getGlowColor();
    }

    /**
     * Android calls this to rebuild cookies from a Parcel through the Parcel constructor and to
     * allocate typed arrays for parcelled lists.
     */
    public static final Creator<SvgCookies> CREATOR
            = new Creator<SvgCookies>() {
        public SvgCookies createFromParcel(Parcel in) {
            return new SvgCookies(in);
        }

        public SvgCookies[] newArray(int size) {
            return new SvgCookies[size];
        }
    };

    /**
     * Zero declares that the parcelled form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order fixes the Parcel layout, so any new field must be written here and read at the
     * same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.topOffset);
        dest.writeFloat(this.leftOffset);
        dest.writeFloat(this.scaleX);
        dest.writeFloat(this.scaleY);
        dest.writeFloat(this.angle);
        dest.writeInt(this.replacedColor);
        dest.writeInt(this.newColor);
        dest.writeInt(this.textureId);
        dest.writeInt(this.alpha);
        dest.writeByte((byte) (this.rotateRight ? 1 : 0));
        dest.writeByte((byte) (this.rotateLeft ? 1 : 0));
        dest.writeByte((byte) (this.flipHorizontal ? 1 : 0));
        dest.writeByte((byte) (this.flipVertical ? 1 : 0));
        dest.writeInt(this.borderColor);
        dest.writeInt(this.borderSize);
        dest.writeString(this.filePath);
        dest.writeInt(this.resId);
        dest.writeInt(this.cookieId);
        dest.writeFloat(this.posX);
        dest.writeFloat(this.posY);
        dest.writeInt(this.glowAlpha);
        dest.writeFloat(this.glowSize);
        // A null uri is written as a null marker, and flags is passed on to the Uri's own
        // writeToParcel.
        dest.writeParcelable(uri, flags);
        dest.writeInt(this.glowColor);
        dest.writeByte((byte) (this.png ? 1 : 0));
        dest.writeByte((byte) (this.decor ? 1 : 0));
        dest.writeFloat(this.diff);
        dest.writeByte((byte) (this.colored ? 1 : 0));
        dest.writeByte((byte) (this.replaceColor ? 1 : 0));
    }

    /**
     * Writes every field under fixed keys, some with an "m" or "is" prefix, such as mScaleX and
     * isPng, that loadFromJson reads back by the same names, so the two methods must agree on
     * every key. The cookie_type key is written here but not read back.
     */
    public JSONObject toJson() {
        JSONObject jsonCookie = new JSONObject();
        // A single try covers every put, so if one put throws (org.json rejects NaN and infinite
        // doubles), the keys after it are left out and the partly filled object is still returned.
        try {
            jsonCookie.put("cookie_type", "sticker");
            jsonCookie.put("topOffset", topOffset);
            jsonCookie.put("leftOffset", leftOffset);
            jsonCookie.put("mScaleX", scaleX);
            jsonCookie.put("mScaleY", scaleY);
            jsonCookie.put("mAngle", angle);
            jsonCookie.put("replacedColor", replacedColor);
            jsonCookie.put("newColor", newColor);
            jsonCookie.put("textureId", textureId);
            jsonCookie.put("alpha", alpha);
            jsonCookie.put("isRotateRight", rotateRight);
            jsonCookie.put("isRotateLeft", rotateLeft);
            jsonCookie.put("isFlipHorizontal", flipHorizontal);
            jsonCookie.put("isFlipVertical", flipVertical);
            jsonCookie.put("borderColor", borderColor);
            jsonCookie.put("borderSize", borderSize);
            // org.json removes the key when put is given null, so a null filePath is left out and
            // comes back from loadFromJson as an empty string.
            jsonCookie.put("filePath", filePath);
            jsonCookie.put("resId", resId);
            jsonCookie.put("id", cookieId);
            jsonCookie.put("mX", posX);
            jsonCookie.put("mY", posY);
            jsonCookie.put("mGlowAlpha", glowAlpha);
            jsonCookie.put("mGlowSize", glowSize);
            // The Uri object itself is stored; a null uri removes the key, which loadFromJson
            // turns back into null, while a present one is read back through optString and
            // Uri.parse.
            jsonCookie.put("uri", uri);
            jsonCookie.put("mGlowColor", glowColor);
            jsonCookie.put("isPng", png);
            jsonCookie.put("isDecor", decor);
            jsonCookie.put("isColored", colored);
            jsonCookie.put("isReplaceColor", replaceColor);
            jsonCookie.put("diff", diff);
        } catch (JSONException ex) {
            // errors ignored
        }
        return jsonCookie;
    }

    /**
     * Overwrites every field, including values set by field initializers, so a missing key
     * replaces those values. Scale keys and diff fall back to 1, filePath to an empty string, and other
     * numbers and flags to 0 or false. For example, textureId becomes 0, not -1.
     */
    public void loadFromJson(JSONObject cookie) {
        topOffset = (float) cookie.optDouble("topOffset", 0f);
        leftOffset = (float) cookie.optDouble("leftOffset", 0f);
        scaleX = (float) cookie.optDouble("mScaleX", 1f);
        scaleY = (float) cookie.optDouble("mScaleY", 1f);
        angle = (float) cookie.optDouble("mAngle", 0f);
        replacedColor = cookie.optInt("replacedColor");
        newColor = cookie.optInt("newColor");
        textureId = cookie.optInt("textureId");
        alpha = cookie.optInt("alpha");
        rotateRight = cookie.optBoolean("isRotateRight");
        rotateLeft = cookie.optBoolean("isRotateLeft");
        flipHorizontal = cookie.optBoolean("isFlipHorizontal");
        flipVertical = cookie.optBoolean("isFlipVertical");
        borderColor = cookie.optInt("borderColor");
        borderSize = cookie.optInt("borderSize");
        filePath = cookie.optString("filePath", "");
        resId = cookie.optInt("resId");
        cookieId = cookie.optInt("id");
        posX = (float) cookie.optDouble("mX", 0f);
        posY = (float) cookie.optDouble("mY", 0f);
        glowAlpha = cookie.optInt("mGlowAlpha");
        glowSize = (float) cookie.optDouble("mGlowSize", 0f);
        glowColor = cookie.optInt("mGlowColor");
        // A null fallback keeps a missing key apart from a present one, so only a value that is
        // actually present reaches Uri.parse.
        String uri = cookie.optString("uri", null);
        this.uri = uri != null ? Uri.parse(uri) : null;
        png = cookie.optBoolean("isPng");
        decor = cookie.optBoolean("isDecor");
        colored = cookie.optBoolean("isColored");
        replaceColor = cookie.optBoolean("isReplaceColor");
        // A missing or non-numeric "diff" falls back to 1.
        diff = (float) cookie.optDouble("diff", 1f);
    }
}
