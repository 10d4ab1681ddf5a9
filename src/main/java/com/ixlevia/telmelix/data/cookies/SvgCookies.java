/*
 * Holds the full editable state of one sticker on a canvas: its transform, colour, texture,
 * border, glow, shadow, blend index, mask, animation and timeline interval, and where its picture
 * comes from (a resource id, a Uri, or a file path split into a root and file names). The state
 * travels three ways: through a Parcel, where the Parcel constructor and writeToParcel must handle
 * the same fields in the same order; through JSON, where makeJSON and readParamsFromJSON cover a
 * smaller set of fields; and by copying, through the copy constructor, cloneObject, copy and
 * copyStyle. The rotate and flip methods change the transform in place. Two UUIDs are kept:
 * uniqueId goes with the sticker into copies and JSON, while the style id is fresh for each new
 * instance. filePath and the pair fileRootPath/fileNames are kept consistent lazily, on first read
 * or on setting the path.
 */
package com.ixlevia.telmelix.data.cookies;

import com.zendelia.visx.sdk.util.strings.UiStrings;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ixlevia.clipstudio.data.Interval;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.posters.ui.animation.Animation;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

import timeline.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Parcelable for Android hand-off and Serializable for Java serialization. Only the
 * Parcel and JSON paths shown here carry the Uri, because the Uri field is transient.
 */
public class SvgCookies implements CloneableCookie, Parcelable, Serializable, Cookie {

    private static final long serialVersionUID = -92186203686566070L;

    /**
     * Public and not final, so reassigning it changes the starting shadowSize only for objects
     * created after the change.
     */
    public static int SHADOW_SIZE_DEFAULT = -50;

    /**
     * topOffset and leftOffset are swapped and negated by the quarter-turn methods, and are
     * compared in equalsTransform together with position, scale and angle.
     */
    private float topOffset;
    private float leftOffset;
    private float mX;
    private float mY;
    /**
     * Scale starts at 1 only through the id constructor or a JSON read without scale keys. The
     * field default is 0.
     */
    private float mScaleX;
    private float mScaleY;
    private float mAngle;

    private int resId;
    private int id;
    /**
     * Transient, so Java serialization drops it and a deserialized object has a null Uri. The
     * Parcel and JSON paths carry it explicitly.
     */
    private transient Uri uri;
    /**
     * filePath is the single-path form of the source; fileRootPath and fileNames are derived from
     * it by getFileNames and setFilePath when no names are set.
     */
    private String filePath;
    private String[] fileNames;
    private String fileRootPath;
    private PhotoPath customTexturePath;

    private int borderColor;
    private int borderSize;

    /**
     * alpha starts at 255 and textureId at -1. newColor starts at 0, which isEdited reads as not
     * edited.
     */
    private int alpha = 255;
    private int textureId = -1;
    private int newColor;
    private float diff = 1.0f;

    /**
     * Record whether each quarter turn is currently applied, so rotateLeft and rotateRight can
     * ignore a repeated request instead of turning twice.
     */
    public boolean isRotateRight = false;
    public boolean isRotateLeft  = false;
    public boolean isFlipHorizontal;
    public boolean isFlipVertical;

    /**
     * Glow alpha and size start at -1. The id-and-colour constructor sets the glow colour to the
     * sticker colour.
     */
    private int mGlowAlpha = -1;
    private int mGlowColor;
    private float mGlowSize = -1f;

    /**
     * Gson writes this flag as "isImage" and also accepts the older "isPng" name when reading.
     * readParamsFromJSON handles both names by hand.
     */
    @SerializedName(alternate = "isPng", value = "isImage")
    public boolean isImage;
    public boolean isDecor;

    private boolean hasShadow;
    private int shadowAlpha = 255;
    private int shadowSize = SHADOW_SIZE_DEFAULT;
    /**
     * 0xFF000000 is opaque black as an ARGB colour int. readParamsFromJSON falls back to the same
     * value when the key is absent.
     */
    private int shadowColor = 0xFF000000;
    private float shadowXRatio;
    private float shadowYRatio;

    private int xfermodeIndex = -1;
    /**
     * Texture scale starts at 1 and translation at 0. All six texture and preview fields take part
     * in equals, hashCode, copy and both serialized forms.
     */
    private float textureScaleX = 1;
    private float textureScaleY = 1;
    private float textureTranslateX;
    private float textureTranslateY;
    private float previewPictRectWidth;
    private float previewPictRectHeight;

    private MaskAlgorithmCookie maskAlgorithmCookie;
    private Animation animation;
    private Interval interval;
    /**
     * The sticker's identity. It is set randomly by the id constructor, carried over by copy, and
     * read from JSON or replaced with a random value if the JSON value is not a valid UUID.
     */
    private UUID uniqueId;
    /**
     * This initializer runs for every constructor, so each new instance, copies included, gets its
     * own style id. Only the Parcel constructor replaces it with the written value. copy does not
     * transfer it.
     */
    private UUID uuid = UUID.randomUUID(); // A new uuid means that the style was changed




    /**
     * Parcelable requires this creator. Both arrays and single objects are produced through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<SvgCookies> CREATOR = new Parcelable.Creator<SvgCookies>() {
        public SvgCookies createFromParcel(Parcel in) {
            return new SvgCookies(in);
        }

        public SvgCookies[] newArray(int size) {
            return new SvgCookies[size];
        }
    };

    /**
     * The glow colour starts equal to the sticker colour, so a later setNewColor does not change
     * the glow by itself.
     */
    public SvgCookies(int id, int newColor) {
        this(id);
        this.newColor = newColor;
        this.mGlowColor = newColor;
    }

    /**
     * This is the only constructor that sets scale to 1 and draws a random uniqueId. Every other
     * field keeps its initializer.
     */
    public SvgCookies(int id) {
        mScaleX = 1;
        mScaleY = 1;
        this.id = id;
        uniqueId = UUID.randomUUID();
    }

    /**
     * Fields absent from the JSON take the defaults coded in readParamsFromJSON, not the field
     * initializers.
     */
    public SvgCookies(JSONObject json) {
        readParamsFromJSON(json);
    }

    /**
     * If the string does not parse, the exception is swallowed and only the field initializers
     * apply, so scale and id stay 0 and uniqueId stays null.
     */
    public SvgCookies(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            readParamsFromJSON(json);
        } catch (JSONException ignored) { }
    }

    /**
     * copy never touches id, so it is assigned here first. The style id stays the fresh one from
     * the initializer.
     */
    public SvgCookies(SvgCookies svgCookies) {
        id = svgCookies.getId();
        copy(svgCookies);
    }

    /**
     * Reads must follow exactly the order written by writeToParcel. Adding a field means adding it
     * at the same position in both, otherwise every later value is read into the wrong field.
     */
    public SvgCookies(Parcel in) {
        topOffset = in.readFloat();
        leftOffset = in.readFloat();
        mScaleX = in.readFloat();
        mScaleY = in.readFloat();
        mAngle = in.readFloat();
        newColor = in.readInt();
        textureId = in.readInt();
        alpha = in.readInt();
        isRotateRight = in.readByte() == 1;
        isRotateLeft = in.readByte() == 1;
        isFlipHorizontal = in.readByte() == 1;
        isFlipVertical = in.readByte() == 1;
        borderColor = in.readInt();
        borderSize = in.readInt();
        filePath = in.readString();
        resId = in.readInt();
        id = in.readInt();
        mX = in.readFloat();
        mY = in.readFloat();
        mGlowAlpha = in.readInt();
        mGlowSize = in.readFloat();
        // Uses the application context's class loader, so AppCore must already hold a context when
        // a sticker is unparcelled.
        uri = in.readParcelable(AppCore.getAppContext().getClassLoader());
        mGlowColor = in.readInt();
        isImage = in.readByte() == 1;
        isDecor = in.readByte() == 1;
        diff = in.readFloat();
        maskAlgorithmCookie = in.readParcelable(MaskAlgorithmCookie.class.getClassLoader());
        xfermodeIndex = in.readInt();
        uniqueId = (UUID) in.readSerializable();
        uuid = (UUID) in.readSerializable();
        animation = in.readParcelable(Animation.class.getClassLoader());
        interval = in.readParcelable(Interval.class.getClassLoader());
        hasShadow = in.readByte() == 1;
        shadowSize = in.readInt();
        shadowAlpha = in.readInt();
        shadowXRatio = in.readFloat();
        shadowYRatio = in.readFloat();
        textureScaleX = in.readFloat();
        textureScaleY = in.readFloat();
        textureTranslateX = in.readFloat();
        textureTranslateY = in.readFloat();
        previewPictRectWidth = in.readFloat();
        previewPictRectHeight = in.readFloat();
        customTexturePath = in.readParcelable(PhotoPath.class.getClassLoader());
        shadowColor = in.readInt();
        fileRootPath = in.readString();
        // The array is prefixed by its length, and 0 means nothing follows. For example, a sticker
        // written with an empty array comes back with null fileNames, which getFileNames may then
        // rebuild from filePath.
        int n = in.readInt();
        if (n > 0) {
            fileNames = new String[n];
            in.readStringArray(fileNames);
        }
    }

    @Override
    public SvgCookies cloneObject() {
        // Builds the clone through the copy constructor, so it has the same id and uniqueId and
        // its own interval and mask objects, but a new style id.
        return new SvgCookies(this);
    }

    /**
     * Full copy, including position, scale and angle.
     */
    public void copy(SvgCookies svgCookies) {
        copy(svgCookies, false);
    }

    /**
     * With ignorePosition set, the seven transform fields that equalsTransform compares keep their
     * current values, and only the style and source fields are taken over. id and the style id are
     * never copied.
     */
    public void copy(SvgCookies svgCookies, boolean ignorePosition) {
        if (!ignorePosition) {
            topOffset = svgCookies.getTopOffset();
            leftOffset = svgCookies.getLeftOffset();
            mScaleX = svgCookies.getScaleX();
            mScaleY = svgCookies.getScaleY();
            mAngle = svgCookies.getAngle();
            mX = svgCookies.getX();
            mY = svgCookies.getY();
        }
        newColor = svgCookies.getNewColor();
        textureId = svgCookies.getTextureId();
        alpha = svgCookies.getAlpha();
        isRotateRight = svgCookies.isRotateRight;
        isRotateLeft = svgCookies.isRotateLeft;
        borderColor = svgCookies.getBorderColor();
        borderSize = svgCookies.getBorderSize();
        isImage = svgCookies.isImage;
        isDecor = svgCookies.isDecor;
        uri = svgCookies.getUri();
        resId = svgCookies.getResId();
        diff = svgCookies.getDiff();
        mGlowAlpha = svgCookies.getGlowAlpha();
        mGlowSize = svgCookies.getGlowSize();
        mGlowColor = svgCookies.getGlowColor();
        uniqueId = svgCookies.getUniqueId();
        // The Animation is shared by reference, so a change made through either sticker shows in
        // both.
        animation = svgCookies.animation;
        if (svgCookies.interval != null) {
            // The interval is rebuilt through its copy method with the same start and end times,
            // so the two stickers hold separate Interval objects.
            this.interval = svgCookies.interval.copy(svgCookies.interval.getTimeStart(), svgCookies.interval.getTimeEnd());
        }

        isFlipHorizontal = svgCookies.isFlipHorizontal();
        isFlipVertical = svgCookies.isFlipVertical();

        hasShadow = svgCookies.hasShadow();
        shadowSize = svgCookies.getShadowSize();
        shadowAlpha = svgCookies.getShadowAlpha();
        shadowColor = svgCookies.getShadowColor();
        shadowXRatio = svgCookies.getShadowXRatio();
        shadowYRatio = svgCookies.getShadowYRatio();
        textureScaleX = svgCookies.getTextureScaleX();
        textureScaleY = svgCookies.getTextureScaleY();
        textureTranslateX = svgCookies.getTextureTranslateX();
        textureTranslateY = svgCookies.getTextureTranslateY();
        previewPictRectWidth = svgCookies.getPreviewPictRectWidth();
        previewPictRectHeight = svgCookies.getPreviewPictRectHeight();

        if (svgCookies.getMaskAlgorithmCookie() != null) {
            // The mask is duplicated through its copy constructor rather than shared.
            maskAlgorithmCookie = new MaskAlgorithmCookie(svgCookies.getMaskAlgorithmCookie());
        }

        // The texture path is looked up again from the textureId just copied, not taken from the
        // source sticker.
        customTexturePath = TextureRepository.getPhotoPath(textureId);
        xfermodeIndex = svgCookies.getXfermodeIndex();

        // Names are set before the path. Calling getFileNames on the source may first derive names
        // from its path, and once names are non-null, setFilePath keeps the root and names just
        // copied instead of re-deriving them.
        setFileNames(svgCookies.getFileNames());
        setFileRootPath(svgCookies.getFileRootPath());
        setFilePath(svgCookies.getFilePath());
    }

    /**
     * Copies only the colour, texture id, alpha, border, glow and blend index. Shadow, flips,
     * rotation, transform, source and mask are left as they were.
     */
    public void copyStyle(SvgCookies svgCookies) {
        newColor = svgCookies.getNewColor();
        textureId = svgCookies.getTextureId();
        alpha = svgCookies.getAlpha();
        borderColor = svgCookies.getBorderColor();
        borderSize = svgCookies.getBorderSize();
        mGlowAlpha = svgCookies.getGlowAlpha();
        mGlowSize = svgCookies.getGlowSize();
        mGlowColor = svgCookies.getGlowColor();
        xfermodeIndex = svgCookies.getXfermodeIndex();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(topOffset);
        dest.writeFloat(leftOffset);
        dest.writeFloat(mScaleX);
        dest.writeFloat(mScaleY);
        dest.writeFloat(mAngle);
        dest.writeInt(newColor);
        dest.writeInt(textureId);
        dest.writeInt(alpha);
        dest.writeByte((byte) (isRotateRight ? 1 : 0));
        dest.writeByte((byte) (isRotateLeft ? 1 : 0));
        dest.writeByte((byte) (isFlipHorizontal ? 1 : 0));
        dest.writeByte((byte) (isFlipVertical ? 1 : 0));
        dest.writeInt(borderColor);
        dest.writeInt(borderSize);
        dest.writeString(filePath);
        dest.writeInt(resId);
        dest.writeInt(id);
        dest.writeFloat(mX);
        dest.writeFloat(mY);
        dest.writeInt(mGlowAlpha);
        dest.writeFloat(mGlowSize);
        dest.writeParcelable(uri, flags);
        dest.writeInt(mGlowColor);
        dest.writeByte((byte) (isImage ? 1 : 0));
        dest.writeByte((byte) (isDecor ? 1 : 0));
        dest.writeFloat(diff);
        dest.writeParcelable(maskAlgorithmCookie, flags);
        dest.writeInt(xfermodeIndex);
        dest.writeSerializable(uniqueId);
        dest.writeSerializable(uuid);
        dest.writeParcelable(animation, flags);
        dest.writeParcelable(interval, flags);
        dest.writeByte((byte) (hasShadow ? 1 : 0));
        dest.writeInt(shadowSize);
        dest.writeInt(shadowAlpha);
        dest.writeFloat(shadowXRatio);
        dest.writeFloat(shadowYRatio);
        dest.writeFloat(textureScaleX);
        dest.writeFloat(textureScaleY);
        dest.writeFloat(textureTranslateX);
        dest.writeFloat(textureTranslateY);
        dest.writeFloat(previewPictRectWidth);
        dest.writeFloat(previewPictRectHeight);
        dest.writeParcelable(customTexturePath, flags);
        dest.writeInt(shadowColor);
        dest.writeString(fileRootPath);
        // A null array and an empty array both write a count of 0, so they cannot be told apart
        // after reading.
        if (fileNames != null && fileNames.length > 0) {
            dest.writeInt(fileNames.length);
            dest.writeStringArray(fileNames);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Writes a "cookie_type" of "sticker" and a subset of fields. The mask, blend index,
     * animation, interval, style id, texture path, file root and file names are not written. put
     * rejects NaN and infinite doubles with JSONException, and the catch then returns only the
     * keys written before the failing one.
     */
    public JSONObject makeJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("cookie_type", "sticker");
            json.put("topOffset", topOffset);
            json.put("leftOffset", leftOffset);
            json.put("mScaleX", mScaleX);
            json.put("mScaleY", mScaleY);
            json.put("mAngle", mAngle);
            json.put("newColor", newColor);
            json.put("textureId", textureId);
            json.put("alpha", alpha);
            json.put("isRotateRight", isRotateRight);
            json.put("isRotateLeft", isRotateLeft);
            json.put("isFlipHorizontal", isFlipHorizontal);
            json.put("isFlipVertical", isFlipVertical);
            json.put("borderColor", borderColor);
            json.put("borderSize", borderSize);
            json.put("filePath", filePath);
            json.put("resId", resId);
            json.put("id", id);
            json.put("mX", mX);
            json.put("mY", mY);
            json.put("mGlowAlpha", mGlowAlpha);
            json.put("mGlowSize", mGlowSize);
            json.put("uri", uri);
            json.put("mGlowColor", mGlowColor);
            json.put("isImage", isImage);
            json.put("isDecor", isDecor);
            json.put(UiStrings.DiffKey, diff);
            json.put("uniqueId", uniqueId);
            json.put("hasShadow", hasShadow);
            json.put("shadowSize", shadowSize);
            json.put("shadowAlpha", shadowAlpha);
            json.put("shadowColor", shadowColor);
            json.put("shadowXRatio", shadowXRatio);
            json.put("shadowYRatio", shadowYRatio);
            json.put("textureScaleX", textureScaleX);
            json.put("textureScaleY", textureScaleY);
            json.put("textureTranslateX", textureTranslateX);
            json.put("textureTranslateY", textureTranslateY);
            json.put("previewPictRectWidth", previewPictRectWidth);
            json.put("previewPictRectHeight", previewPictRectHeight);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Overwrites every field it reads and leaves the rest (mask, blend index, animation, interval,
     * style id, file root and names) unchanged. Absent int keys become 0 through optInt, and float
     * keys take the default given in each call.
     */
    public void readParamsFromJSON(JSONObject json) {
        topOffset = (float) json.optDouble("topOffset", 0);
        leftOffset = (float) json.optDouble("leftOffset", 0);
        mScaleX = (float) json.optDouble("mScaleX", 1);
        mScaleY = (float) json.optDouble("mScaleY", 1);
        mAngle = (float) json.optDouble("mAngle", 0);
        newColor = json.optInt("newColor");
        textureId = json.optInt("textureId");
        alpha = json.optInt("alpha");
        isRotateRight = json.optBoolean("isRotateRight");
        isRotateLeft = json.optBoolean("isRotateLeft");
        isFlipHorizontal = json.optBoolean("isFlipHorizontal");
        isFlipVertical = json.optBoolean("isFlipVertical");
        borderColor = json.optInt("borderColor");
        borderSize = json.optInt("borderSize");
        // filePath is assigned directly, not through setFilePath, so the root and names are
        // derived later, on the first getFileNames call, and only if fileNames is still null.
        filePath = json.optString("filePath", "");
        resId = json.optInt("resId");
        id = json.optInt("id");
        mX = (float) json.optDouble("mX", 0);
        mY = (float) json.optDouble("mY", 0);
        mGlowAlpha = json.optInt("mGlowAlpha");
        mGlowSize = (float) json.optDouble("mGlowSize", 0);
        mGlowColor = json.optInt("mGlowColor");
        String uriStr = json.optString("uri", "");
        // A missing key and an empty string both leave the Uri null.
        uri = uriStr.isEmpty() ? null : Uri.parse(uriStr);
        // isPng is checked first, so it wins when both keys are present. If neither key is
        // present, isImage keeps its current value.
        if (json.has("isPng")) {
            isImage = json.optBoolean("isPng");
        } else if (json.has("isImage")) {
            isImage = json.optBoolean("isImage");
        }
        isDecor = json.optBoolean("isDecor");
        // A missing or non-numeric key falls back to 1.
        diff = (float) json.optDouble("diff", 1);
        // optString returns an empty string for a missing key, which fromString rejects, so both a
        // missing and a malformed id give the sticker a new random identity.
        try {
            uniqueId = UUID.fromString(json.optString("uniqueId"));
        } catch (IllegalArgumentException ignored) {
            uniqueId = UUID.randomUUID();
        }
        hasShadow = json.optBoolean("hasShadow");
        shadowSize = json.optInt("shadowSize");
        shadowAlpha = json.optInt("shadowAlpha");
        shadowColor = json.optInt("shadowColor", 0xFF000000);
        shadowXRatio = (float) json.optDouble("shadowXRatio", 0);
        shadowYRatio = (float) json.optDouble("shadowYRatio", 0);
        textureScaleX = (float) json.optDouble("textureScaleX", 0);
        textureScaleY = (float) json.optDouble("textureScaleY", 0);
        textureTranslateX = (float) json.optDouble("textureTranslateX", 0);
        textureTranslateY = (float) json.optDouble("textureTranslateY", 0);
        previewPictRectWidth = (float) json.optDouble("previewPictRectWidth", 0);
        previewPictRectHeight = (float) json.optDouble("previewPictRectHeight", 0);
    }

    /**
     * Combines the fields with the usual multiply-by-31 scheme, over the same fields equals
     * compares: everything except the style id and the texture path. Each float contributes its
     * floatToIntBits value, for example 1065353216 for a scale of 1.0f.
     */
    @Override
    public int hashCode() {
        // The != test is false for both +0.0f and -0.0f, so either zero contributes 0. equals does
        // tell the two zeros apart, but objects it counts as equal still hash alike.
        int result = (topOffset != +0.0f ? Float.floatToIntBits(topOffset) : 0);
        result = 31 * result + (leftOffset != +0.0f ? Float.floatToIntBits(leftOffset) : 0);
        result = 31 * result + (mScaleX != +0.0f ? Float.floatToIntBits(mScaleX) : 0);
        result = 31 * result + (mScaleY != +0.0f ? Float.floatToIntBits(mScaleY) : 0);
        result = 31 * result + (mAngle != +0.0f ? Float.floatToIntBits(mAngle) : 0);
        result = 31 * result + newColor;
        result = 31 * result + textureId;
        result = 31 * result + alpha;
        result = 31 * result + (isRotateRight ? 1 : 0);
        result = 31 * result + (isRotateLeft ? 1 : 0);
        result = 31 * result + (isFlipHorizontal() ? 1 : 0);
        result = 31 * result + (isFlipVertical() ? 1 : 0);
        result = 31 * result + borderColor;
        result = 31 * result + borderSize;
        result = 31 * result + (isImage ? 1 : 0);
        result = 31 * result + (isDecor ? 1 : 0);
        result = 31 * result + (mX != +0.0f ? Float.floatToIntBits(mX) : 0);
        result = 31 * result + (mY != +0.0f ? Float.floatToIntBits(mY) : 0);
        result = 31 * result + (getDiff() != +0.0f ? Float.floatToIntBits(getDiff()) : 0);
        result = 31 * result + mGlowAlpha;
        result = 31 * result + (mGlowSize != +0.0f ? Float.floatToIntBits(mGlowSize) : 0);
        result = 31 * result + mGlowColor;
        result = 31 * result + (animation != null ? animation.hashCode() : 0);
        result = 31 * result + (interval != null ? interval.hashCode() : 0);
        result = 31 * result + getXfermodeIndex();
        result = 31 * result + getResId();
        result = 31 * result + getId();
        result = 31 * result + (getFilePath() != null ? getFilePath().hashCode() : 0);
        result = 31 * result + (getUri() != null ? getUri().hashCode() : 0);
        result = 31 * result + (getUniqueId() != null ? getUniqueId().hashCode() : 0);
        result = 31 * result + (hasShadow ? 1 : 0);
        result = 31 * result + shadowSize;
        result = 31 * result + shadowAlpha;
        result = 31 * result + shadowColor;
        result = 31 * result + (shadowXRatio != +0.0f ? Float.floatToIntBits(shadowXRatio) : 0);
        result = 31 * result + (shadowYRatio != +0.0f ? Float.floatToIntBits(shadowYRatio) : 0);
        result = 31 * result + (textureScaleX != +0.0f ? Float.floatToIntBits(textureScaleX) : 0);
        result = 31 * result + (textureScaleY != +0.0f ? Float.floatToIntBits(textureScaleY) : 0);
        result = 31 * result + (textureTranslateX != +0.0f ? Float.floatToIntBits(textureTranslateX) : 0);
        result = 31 * result + (textureTranslateY != +0.0f ? Float.floatToIntBits(textureTranslateY) : 0);
        result = 31 * result + (previewPictRectWidth != +0.0f ? Float.floatToIntBits(previewPictRectWidth) : 0);
        result = 31 * result + (previewPictRectHeight != +0.0f ? Float.floatToIntBits(previewPictRectHeight) : 0);
        result = 31 * result + (getMaskAlgorithmCookie() != null ? getMaskAlgorithmCookie().hashCode() : 0);
        result = 31 * result + (getFileNames() != null ? Arrays.hashCode(getFileNames()) : 0);
        result = 31 * result + (getFileRootPath() != null ? getFileRootPath().hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SvgCookies that = (SvgCookies) o;

        if (Float.compare(that.getTopOffset(), getTopOffset()) != 0) return false;
        if (Float.compare(that.getLeftOffset(), getLeftOffset()) != 0) return false;
        if (Float.compare(that.mScaleX, mScaleX) != 0) return false;
        if (Float.compare(that.mScaleY, mScaleY) != 0) return false;
        if (Float.compare(that.mAngle, mAngle) != 0) return false;
        if (getNewColor() != that.getNewColor()) return false;
        if (getTextureId() != that.getTextureId()) return false;
        if (getAlpha() != that.getAlpha()) return false;
        if (isRotateRight != that.isRotateRight) return false;
        if (isRotateLeft != that.isRotateLeft) return false;
        if (isFlipHorizontal() != that.isFlipHorizontal()) return false;
        if (isFlipVertical() != that.isFlipVertical()) return false;
        if (getBorderColor() != that.getBorderColor()) return false;
        if (getBorderSize() != that.getBorderSize()) return false;
        if (isImage != that.isImage) return false;
        if (isDecor != that.isDecor) return false;
        if (Float.compare(that.mX, mX) != 0) return false;
        if (Float.compare(that.mY, mY) != 0) return false;
        if (Float.compare(that.getDiff(), getDiff()) != 0) return false;
        if (mGlowAlpha != that.mGlowAlpha) return false;
        if (Float.compare(that.mGlowSize, mGlowSize) != 0) return false;
        if (mGlowColor != that.mGlowColor) return false;
        // Animations are compared by reference, so two stickers holding separate Animation objects
        // with the same content are not equal.
        if (animation != that.animation) return false;
        if (interval != null ? !interval.equals(that.interval) : that.interval != null) return false;
        if (getXfermodeIndex() != that.getXfermodeIndex()) return false;
        if (getResId() != that.getResId()) return false;
        if (getId() != that.getId()) return false;
        if (getFilePath() != null ? !getFilePath().equals(that.getFilePath()) : that.getFilePath() != null)
            return false;
        if (getUri() != null ? !getUri().equals(that.getUri()) : that.getUri() != null) return false;
        if (getUniqueId() != null ? !getUniqueId().equals(that.getUniqueId()) : that.getUniqueId() != null)
            return false;
        if (hasShadow != that.hasShadow) return false;
        if (shadowSize != that.shadowSize) return false;
        if (shadowAlpha != that.shadowAlpha) return false;
        if (shadowColor != that.shadowColor) return false;
        if (Float.compare(that.shadowXRatio, shadowXRatio) != 0) return false;
        if (Float.compare(that.shadowYRatio, shadowYRatio) != 0) return false;
        if (Float.compare(that.textureScaleX, textureScaleX) != 0) return false;
        if (Float.compare(that.textureScaleY, textureScaleY) != 0) return false;
        if (Float.compare(that.textureTranslateX, textureTranslateX) != 0) return false;
        if (Float.compare(that.textureTranslateY, textureTranslateY) != 0) return false;
        if (Float.compare(that.previewPictRectWidth, previewPictRectWidth) != 0) return false;
        if (Float.compare(that.previewPictRectHeight, previewPictRectHeight) != 0) return false;
        // getFileNames may fill in both objects' root and names from their paths before the arrays
        // are compared element by element.
        if (!Arrays.equals(getFileNames(), that.getFileNames())) return false;
        if (getFileRootPath() != null ? !getFileRootPath().equals(that.getFileRootPath()) : that.getFileRootPath() != null)
            return false;
        return getMaskAlgorithmCookie() != null ? getMaskAlgorithmCookie().equals(that.getMaskAlgorithmCookie()) : that.getMaskAlgorithmCookie() == null;
    }

    /**
     * Uses plain float == rather than Float.compare, so here NaN never matches and -0.0f matches
     * +0.0f.
     */
    public boolean equalsTransform(SvgCookies svgCookies) {
        if (mAngle != svgCookies.getAngle()) return false;
        if (topOffset != svgCookies.getTopOffset()) return false;
        if (leftOffset != svgCookies.getLeftOffset()) return false;
        if (mScaleX != svgCookies.getScaleX()) return false;
        if (mScaleY != svgCookies.getScaleY()) return false;
        if (mX != svgCookies.getX()) return false;
        return mY == svgCookies.getY();
    }

    public boolean withBorder() {
        // Only a positive size counts as a border. Zero and negative sizes mean none.
        return borderSize > 0;
    }

    public void flipVertical() {
        isFlipVertical = !isFlipVertical;
    }

    public void flipHorizontal() {
        isFlipHorizontal = !isFlipHorizontal;
    }

    /**
     * A request that matches the current state does nothing, so calls cannot stack. For example,
     * top 10 and left 4 at angle 0 with scale 2 by 1 become angle -90, top -4, left 10 and scale 1
     * by 2, and turning it off restores 10 and 4.
     */
    public void rotateLeft (boolean val) {
        if (isRotateLeft == val) {
            return;
        }

        isRotateLeft = val;

        // Each turn moves the offsets a quarter turn and negates one of them, so on and off undo
        // each other.
        if (val) {
            mAngle -= 90;
            float r = topOffset;
            topOffset = -1 * leftOffset;
            leftOffset = r;
        } else {
            mAngle += 90;
            float r = topOffset;
            topOffset = leftOffset;
            leftOffset = -1 * r;
        }

        // A quarter turn swaps the axes, so the horizontal and vertical scales trade places.
        float m = mScaleX;
        mScaleX = mScaleY;
        mScaleY = m;
    }

    /**
     * Mirrors rotateLeft: turning on applies rotateLeft's "off" step. For example, top 10 and left
     * 4 become top 4, left -10 and angle +90. Switching both rotations on cancels out, bringing
     * offsets, scale and angle back to their starting values.
     */
    public void rotateRight(boolean val) {
        if (isRotateRight == val) {
            return;
        }

        isRotateRight = val;

        if (val) {
            mAngle += 90;
            float r = topOffset;
            topOffset = leftOffset;
            leftOffset = -1 * r;
        } else {
            mAngle -= 90;
            float r = topOffset;
            topOffset = -1 * leftOffset;
            leftOffset = r;
        }

        float m = mScaleX;
        mScaleX = mScaleY;
        mScaleY = m;
    }

    public boolean hasAnimation() {
        // An attached Animation counts only when it reports that an animation exists.
        return animation != null && animation.isAnimationExist();
    }

    public boolean hasShadow() {
        return hasShadow;
    }

    public void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public void setShadowAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getShadowXRatio() {
        return shadowXRatio;
    }

    public void setShadowXRatio(float shadowXRatio) {
        this.shadowXRatio = shadowXRatio;
    }

    public float getShadowYRatio() {
        return shadowYRatio;
    }

    public void setShadowYRatio(float shadowYRatio) {
        this.shadowYRatio = shadowYRatio;
    }

    public float getTextureTranslateX() {
        return textureTranslateX;
    }

    public void setTextureTranslateX(float textureTranslateX) {
        this.textureTranslateX = textureTranslateX;
    }

    public float getTextureTranslateY() {
        return textureTranslateY;
    }

    public void setTextureTranslateY(float textureTranslateY) {
        this.textureTranslateY = textureTranslateY;
    }

    public float getTextureScaleX() {
        return textureScaleX;
    }

    public void setTextureScaleX(float textureScaleX) {
        this.textureScaleX = textureScaleX;
    }

    public float getTextureScaleY() {
        return textureScaleY;
    }

    public void setTextureScaleY(float textureScaleY) {
        this.textureScaleY = textureScaleY;
    }

    public float getPreviewPictRectWidth() {
        return previewPictRectWidth;
    }

    public void setPreviewPictRectWidth(float previewPictRectWidth) {
        this.previewPictRectWidth = previewPictRectWidth;
    }

    public float getPreviewPictRectHeight() {
        return previewPictRectHeight;
    }

    public void setPreviewPictRectHeight(float previewPictRectHeight) {
        this.previewPictRectHeight = previewPictRectHeight;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Returns the style id, which copies do not inherit and which the Parcel path preserves.
     */
    public UUID getStyleUniqueId() {
        return uuid;
    }

    public void setStyleUniqueId(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public Animation getAnimation() {
        return animation;
    }

    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    @Override
    public Interval getInterval() {
        return interval;
    }

    @Override
    public void setInterval(Interval interval) {
        this.interval = interval;
    }

    public boolean isFlipHorizontal() {
        return isFlipHorizontal;
    }

    public boolean isFlipVertical() {
        return isFlipVertical;
    }

    public void setFlipHorizontal(boolean isFlipHorizontal) {
        this.isFlipHorizontal = isFlipHorizontal;
    }

    public void setFlipVertical(boolean isFlipVertical) {
        this.isFlipVertical = isFlipVertical;
    }

    public int getGlowAlpha() {
        return mGlowAlpha;
    }

    public void setGlowAlpha(int alpha) {
        mGlowAlpha = alpha;
    }

    public float getGlowSize() {
        return mGlowSize;
    }

    public void setGlowSize(float size) {
        mGlowSize = size;
    }

    public int getGlowColor() {
        return mGlowColor;
    }

    public void setGlowColor(int color) {
        mGlowColor = color;
    }

    public void setDiff(float diff) {
        this.diff = diff;
    }

    public float getDiff() {
        return diff;
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float angle) {
        mAngle = angle;
    }

    public void incAngle(float deltaAngle) {
        // Adds the delta without wrapping, so the angle can grow past 360 or below 0, as the
        // quarter turns also allow.
        mAngle += deltaAngle;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public void setScaleX(float ratioX) {
        mScaleX = ratioX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public void setScaleY(float ratioY) {
        mScaleY = ratioY;
    }

    public float getLeftOffset() {
        return leftOffset;
    }

    public void setLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
    }

    public float getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(float topOffset) {
        this.topOffset = topOffset;
    }

    public String getFileRootPath() {
        return fileRootPath;
    }

    public void setFileRootPath(String fileRootPath) {
        this.fileRootPath = fileRootPath;
    }

    public String[] getFileNames() {
        // Derives the root and names from filePath on first read and stores them. For example,
        // "packs/a/star.svg" gives the root "packs/a/" and the names {"star.svg"}. The path must
        // contain a slash, because substring(0, -1) throws otherwise.
        if (fileNames == null && filePath != null && !filePath.isEmpty()) {
            fileRootPath = filePath.substring(0, filePath.lastIndexOf("/")) + "/";
            fileNames = new String[] {filePath.substring(filePath.lastIndexOf("/") + 1)};
        }
        return fileNames;
    }

    public void setFileNames(String[] fileNames) {
        // Changes neither filePath nor fileRootPath.
        this.fileNames = fileNames;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String path) {
        filePath = path;
        // Derivation runs only while fileNames is null, so setting a new path after names exist
        // leaves the old root and names in place.
        if (fileNames == null && filePath != null && !filePath.isEmpty()) {
            fileRootPath = filePath.substring(0, filePath.lastIndexOf("/")) + "/";
            fileNames = new String[] {filePath.substring(filePath.lastIndexOf("/") + 1)};
        }
    }

    public boolean hasScreenModeSvg() {
        // Matches the substring "screen" anywhere in any name, case-sensitively, after any lazy
        // derivation by getFileNames.
        String[] fileNames = getFileNames();
        if (fileNames != null) {
            for (String name : fileNames) {
                if (name.contains("screen")) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int id) {
        resId = id;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int val) {
        textureId = val;
        // Refreshes the texture path from the repository so it follows the id.
        // setCustomTexturePath can still replace it without changing the id.
        customTexturePath = TextureRepository.getPhotoPath(textureId);
    }

    public PhotoPath getCustomTexturePath() {
        return customTexturePath;
    }

    public void setCustomTexturePath(PhotoPath customTexturePath) {
        this.customTexturePath = customTexturePath;
    }

    public void setNewColor(int color) {
        newColor = color;
    }

    public int getNewColor() {
        return newColor;
    }

    /**
     * A sticker counts as edited once it carries a colour of its own: one the user picked or one
     * its style sets.
     */
    public boolean isEdited() {
        // The id constructor and a JSON read without the key both leave newColor at 0, so such
        // stickers count as unedited until a colour is set.
        return newColor != 0;
    }

    public int getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(int val) {
        borderSize = val;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int val) {
        borderColor = val;
    }

    public void setBorder(int color, int size) {
        // Sets both values together. A size of 0 or less means withBorder reports no border.
        borderColor = color;
        borderSize = size;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        // The stored Uri survives Parcel and JSON round trips but not Java serialization.
        this.uri = uri;
    }

    public int getXfermodeIndex() {
        return xfermodeIndex;
    }

    public void setXfermodeIndex(int index) {
        xfermodeIndex = index;
    }

    public MaskAlgorithmCookie getMaskAlgorithmCookie() {
        return maskAlgorithmCookie;
    }

    public void setMaskAlgorithmCookie(MaskAlgorithmCookie maskAlgorithmCookie) {
        // Stores the given object itself. copy makes its own duplicate through the copy
        // constructor instead.
        this.maskAlgorithmCookie = maskAlgorithmCookie;
    }
}
