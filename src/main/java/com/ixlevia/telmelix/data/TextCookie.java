/*
 * Holds the style and layout settings of one editable text layer as a mutable value object. Those
 * settings cover fill, border, shadow, glow, background shape, speech bubble, mask, mirror, text
 * path, timing interval and animation. The same state moves through four channels: the Parcel
 * constructor paired with writeToParcel, which must agree field by field on order; Java
 * serialization; whole-object Gson output through makeJSON; and the compact style-only JSON of
 * StyleSerializer. copy moves state between cookies, either whole or style only, while equals,
 * isStyleEqual, equalsTransform, isBgChanged and isBorderChanged each compare their own group of
 * fields. Setters taking a texture id also refresh the matching PhotoPath from TextureRepository,
 * so ids and paths stay paired.
 */
package com.ixlevia.telmelix.data;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.Layout.Alignment;

import com.google.android.exoplayer2.metadata.scte35.FqV.uEevueBjWRHRtL;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixlevia.clipstudio.data.Interval;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper.DrawType;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper.ShapeType;
import com.ixlevia.telmelix.utils.TextEditorMagicTemplate;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.visual.components.EditorTextComponent;
import com.ixlevia.telmelix.visual.components.TextPathDetails;
import com.ixlevia.posters.data.cookie.BaseTextCookie;
import com.ixlevia.posters.ui.animation.Animation;
import com.ixlevia.posters.ui.layer.BaseTextComponent;
import com.ixlevia.posters.utils.ColorUtils;

import app.serialization.PreviewGsonHolder;
import timeline.Cookie;

import java.util.Objects;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields with no explicit initializer start at Java's zero values until a constructor, setter,
 * parcel read or copy assigns them. So a fresh no-argument cookie has fontSize 0, maskId 0,
 * mirrorMode false, a null charColors map and a null text.
 */
public class TextCookie extends BaseTextCookie implements Parcelable, Serializable, Cookie {

    /**
     * Stamped into version by the two full constructors, the private constructor and both
     * createStyle factories. The no-argument constructor leaves version null, and the Parcel
     * constructor and copy carry over whatever the source held, null included.
     */
    public static final String VERSION = "v2";
    /**
     * Fixed so that Java serialization keeps reading streams written with this same value.
     * Changing it makes such streams fail with InvalidClassException on read.
     */
    private static final long serialVersionUID = 4609156810817053209L;
    /**
     * Marked transient and never written to the parcel, so history lives only in memory and is
     * empty again after any parcel or Java serialization round trip. getHistory creates it on
     * first use when it is null.
     */
    private transient Vector<TextCookie> history;
    private Uri bubbleMaskUri;
    private int bubbleReplacedColor;
    private Uri bubbleUri;
    /**
     * Defaults to -1. StyleSerializer.serialize writes textureId only when it is 0 or more, so a
     * negative id is treated as no texture there. setTextureId and the constructors also resolve
     * customTexturePath from it.
     */
    private int textureId = -1;
    private int textureAlpha = 255;
    private int gradientId = -1;
    private int gradientAlpha = 255;
    private int colorAlpha = 255;
    private int shadowRadius = 0;
    private int shadowAlpha = 255;
    private float shadowXRatio = 0.0f;
    private float shadowYRatio = 0.0f;
    private int shadowColor = -16777216;
    private int linesCount;
    /**
     * This initializer reads AppCore preferences on every construction, including the Parcel and
     * copy constructors, before the constructor body runs and overwrites the value. The same holds
     * for borderColor and the bubble colour fields below. AppCore preferences must therefore be
     * reachable whenever any TextCookie is created.
     */
    private int color = ColorUtils.withAlpha(AppCore.getPreferences().getInt("TEXT_EDITOR_FILL_COLOR"), 255);
    private int fontId;
    private float fontSize;
    private float rotateAngle;
    private float width;
    private float height;
    private float cx;
    private float cy;
    /**
     * Centre alignment is the starting value, but the Parcel constructor may replace it with null
     * if null was written, and getAlignment then throws on ordinal().
     */
    private Layout.Alignment fontAlign = Layout.Alignment.ALIGN_CENTER;
    private float borderSize;
    private int borderColor = ColorUtils.withAlpha(AppCore.getPreferences().getInt("TEXT_EDITOR_BORDER_COLOR"), 255);
    private int borderColorAlpha = 255;
    private int borderTextureId = -1;
    private int borderGradientId = -1;
    private int mBackgroundColor;
    private int mBackgroundOpacity = 255;
    private int mBackgroundBlurRadius;
    private float scaleFactor = 1.0f;

    private float mThickness = 0.005f;
    private ShapeType mShapeType = ShapeType.NONE;
    private DrawType mDrawType = DrawType.COLOR;
    private int mBackgroundTextureId = -1;
    private float mBackgroundPadding;

    private float mLineSpacingMultiplier = 1f;
    private float mLetterSpacingMultiplier = 0f;

    /**
     * -1 is the starting bubble id. isBgChanged compares it along with the other bubble fields, so
     * switching bubbles counts as a background change.
     */
    private int bubbleId = -1;
    private int bubbleColor = ColorUtils.withAlpha(AppCore.getPreferences().getInt("TEXT_EDITOR_BUBBLE_COLOR"), 255);
    private int bubbleColorAlpha = 255;
    private int bubbleBorderColor = ColorUtils.withAlpha(AppCore.getPreferences().getInt("TEXT_EDITOR_BUBBLE_BORDER_COLOR"), 255);
    private float bubbleBorderSize;
    private int bubbleGlowColor = ColorUtils.withAlpha(AppCore.getPreferences().getInt("TEXT_EDITOR_BUBBLE_GLOW_COLOR"), 255);
    private int bubbleGlowAlpha = 255;
    private float bubbleGlowSize;

    private float shaderXOffset;
    private float shaderYOffset;
    private float shaderScale = 1;
    private int maskId;
    private int maskOpacity = 255;
    private float maskXOffset;
    private float maskYOffset;
    private float maskScale = 1;
    private int maskSide;
    private int templateId = -1;
    /**
     * Transient and absent from the parcel, and copy does not assign it. A parcel-restored or
     * newly copied cookie therefore keeps a null or stale Typeface until setFontType is called.
     */
    private transient Typeface fontType;
    private PhotoPath customTexturePath;
    private PhotoPath customBorderTexturePath;
    private PhotoPath customBGTexturePath;

    /**
     * Neither written to the parcel nor assigned by copy. A cookie rebuilt from a parcel always
     * reads this back as true, whatever the source held.
     */
    private boolean canDrawBackground = true;
    private TextEditorMagicTemplate.MultiColorType multiColorType = TextEditorMagicTemplate.MultiColorType.NONE;

    private float mGlowSize;
    private int mGlowAlpha;
    private int mGlowColor;
    private boolean bubbleFlipHorizontal;
    private boolean bubbleFlipVertical;
    private float textTop;
    private float textLeft;
    private float lampX;
    private float lampY;
    private float shadowAngle;
    private float shadowDistance;
    /**
     * Written by setLastUsed() from System.nanoTime, and also parcelled and copied like any other
     * field.
     */
    private long lastUsed;
    private long id;
    private int fontIndex;
    private boolean isVertical;
    private String fontName;
    private String defaultFontFamily;
    private int defaultFontStyle;
    private TextPathDetails.TextPathCookie mTextPathCookie;
    private int bmpWidth;
    private int bmpHeight;
    private float scaleX = 1.0f;
    /**
     * equals reaches this map through isStyleEqual and equalsCharColors, but hashCode leaves it
     * out, which keeps equal cookies hashing alike. copy shares the same map instance rather than
     * duplicating it.
     */
    private LinkedHashMap<Integer, Integer> charColors;
    private String version;
    private boolean isAutoHyphenation = true;
    private float maxLineWidth;

    private boolean isTextWidthFixed = false;
    private boolean isTextForList = false;
    private boolean isTextCellSelected = false;

    private boolean isFlipHorizontal;
    private boolean isFlipVertical;
    private boolean isMaskFlipH;
    private boolean isMaskFlipV;
    private String fontUri;
    private String textureUri;
    private String textureBorderUri;
    private String backgroundUri;
    /**
     * Assigned a random UUID by the no-argument and private constructors, and taken from the
     * source by copy and by the Parcel constructor. Two cookies can therefore share one uniqueId.
     */
    private UUID uniqueId;

    private boolean mirrorMode;
    private int mirrorAlpha;
    private float mirrorY;
    private int mirrorLevel;
    private Interval interval;
    private Animation animation;

    /**
     * Only assigns a fresh random uniqueId. version stays null and every style field keeps its
     * initializer default.
     */
    public TextCookie() {
        uniqueId = UUID.randomUUID();
    }

    /**
     * Gets no uniqueId of its own: copy assigns the source's, so the original and the duplicate
     * end up with the same uniqueId. The preference-reading field initializers still run first and
     * are then overwritten.
     */
    public TextCookie(TextCookie textCookie) {
        copy(textCookie);
    }

    /**
     * Delegates text, fill, border, shadow and glow values to the private constructor. It then
     * sets the background, bubble, path, border texture and shader values, so every argument ends
     * up in a field. customBGTexturePath and customBorderTexturePath are resolved from
     * TextureRepository here. Later id changes should go through the setters to keep ids and paths
     * in step.
     */
    public TextCookie(float fontSize, float cx, float cy, float rotateAngle, String text, float width, float height, int linesCount, Typeface fontType,
                      int fontColor, Alignment fontAlign, float borderSize, int borderColor, int textureId, int textureAlpha, int gradientId, int gradientAlpha,
                      float shadowAngle, float shadowDistance, int shadowRadius, int shadowAlpha, int shadowColor, float shadowXRatio, float shadowYRatio,
                      ShapeType shapeType, DrawType drawType, int backgroundTextureId, int backgroundBlurRadius, int backgroundColor, int backgroundOpacity, float thickness, float backgroundPadding,
                      float textLeft, float textTop, float lampX, float lampY, int colorAlpha, int borderColorAlpha, float glowSize, int glowAlpha, int glowColor, float lineSpacingMultiplier, int bubbleId, int bubbleColor, int bubbleColorAlpha,
                      int bubbleBorderColor, float bubbleBorderSize, int bubbleGlowColor, int bubbleGlowAlpha, float bubbleGlowSize, boolean bubbleFlipHorizontal, boolean bubbleFlipVertical, TextPathDetails.TextPathCookie textPathCookie, int bmpHeight, int bmpWidth, int borderTextureId, int borderGradientId, float shaderXOffset, float shaderYOffset, float shaderScale,
                      float scaleFactor) {
        // The private constructor also assigns uniqueId and version, and sets mThickness and
        // scaleFactor, which are assigned again below with the same argument values.
        this(fontSize, cx, cy, rotateAngle, text, width, height, linesCount, fontType, fontColor, fontAlign, borderSize, borderColor, textureId, textureAlpha, gradientId, gradientAlpha, shadowAngle, shadowDistance, shadowRadius, shadowAlpha, shadowColor, glowSize, glowAlpha, glowColor, lineSpacingMultiplier, thickness, scaleFactor);
        mShapeType = shapeType;
        mDrawType = drawType;
        mBackgroundTextureId = backgroundTextureId;
        customBGTexturePath = TextureRepository.getPhotoPath(mBackgroundTextureId);
        mBackgroundBlurRadius = backgroundBlurRadius;
        mBackgroundColor = backgroundColor;
        mBackgroundOpacity = backgroundOpacity;
        mThickness = thickness;
        mBackgroundPadding = backgroundPadding;
        this.textLeft = textLeft;
        this.textTop = textTop;
        this.lampX = lampX;
        this.lampY = lampY;
        this.colorAlpha = colorAlpha;
        this.borderColorAlpha = borderColorAlpha;
        // This overwrites the bubbleColor that the private constructor just took from preferences,
        // so the caller's argument always wins.
        this.bubbleId = bubbleId;
        this.bubbleColor = bubbleColor;
        this.bubbleColorAlpha = bubbleColorAlpha;
        this.bubbleBorderColor = bubbleBorderColor;
        this.bubbleBorderSize = bubbleBorderSize;
        this.bubbleGlowColor = bubbleGlowColor;
        this.bubbleGlowAlpha = bubbleGlowAlpha;
        this.bubbleGlowSize = bubbleGlowSize;
        this.bubbleFlipHorizontal = bubbleFlipHorizontal;
        this.bubbleFlipVertical = bubbleFlipVertical;
        mTextPathCookie = textPathCookie;
        this.bmpWidth = bmpWidth;
        this.bmpHeight = bmpHeight;
        this.borderTextureId = borderTextureId;
        customBorderTexturePath = TextureRepository.getPhotoPath(borderTextureId);
        this.borderGradientId = borderGradientId;
        this.shaderXOffset = shaderXOffset;
        this.shaderYOffset = shaderYOffset;
        this.shaderScale = shaderScale;
        this.scaleFactor = scaleFactor;
        // version is set again here after the private constructor already set it, so both paths
        // end with VERSION.
        version = VERSION;
        this.shadowXRatio = shadowXRatio;
        this.shadowYRatio = shadowYRatio;
    }

    /**
     * Reached only through the public full constructor. It fills the core text values, resolves
     * customTexturePath from textureId and assigns a fresh uniqueId.
     */
    private TextCookie(float fontSize, float cx, float cy, float rotateAngle, String text, float width, float height, int linesCount, Typeface fontType,
                       int fontColor, Alignment fontAlign, float borderSize, int borderColor, int textureId, int textureAlpha, int gradientId, int gradientAlpha,
                       float shadowAngle, float shadowDistance, int shadowRadius, int shadowAlpha, int shadowColor,
                       float glowSize, int glowAlpha, int glowColor, float lineSpacingMultiplier, float thickness, float scaleFactor) {
        // This replaces the field initializer with a value read from a preference entry, and the
        // public caller then overwrites it with its own bubbleColor argument.
        bubbleColor = ColorUtils.withAlpha(AppCore.getPreferences().getInt(uEevueBjWRHRtL.bCdmZNHzG), 255);
        this.fontSize = fontSize;
        this.rotateAngle = rotateAngle;
        this.width = width;
        this.height = height;
        this.cx = cx;
        this.cy = cy;
        this.text = text;
        this.linesCount = linesCount;
        this.fontType = fontType;
        this.color = fontColor;
        this.fontAlign = fontAlign;
        this.borderSize = borderSize;
        this.borderColor = borderColor;
        this.textureId = textureId;
        // The path is resolved immediately after textureId is stored, so id and path describe the
        // same texture.
        customTexturePath = TextureRepository.getPhotoPath(this.textureId);
        this.textureAlpha = textureAlpha;
        this.gradientId = gradientId;
        this.gradientAlpha = gradientAlpha;
        this.shadowAngle = shadowAngle;
        this.shadowDistance = shadowDistance;
        this.shadowColor = shadowColor;
        this.shadowRadius = shadowRadius;
        this.shadowAlpha = shadowAlpha;
        mGlowSize = glowSize;
        mGlowAlpha = glowAlpha;
        mGlowColor = glowColor;
        mLineSpacingMultiplier = lineSpacingMultiplier;
        mThickness = thickness;
        this.scaleFactor = scaleFactor;
        version = VERSION;
        uniqueId = UUID.randomUUID();
    }

    /**
     * Passes everything to the full constructor with shadowXRatio and shadowYRatio fixed at 0.
     */
    public TextCookie(float fontSize, float cx, float cy, float rotateAngle, String text, float width, float height, int linesCount, Typeface fontType,
                      int fontColor, Alignment fontAlign, float borderSize, int borderColor, int textureId, int textureAlpha, int gradientId, int gradientAlpha,
                      float shadowAngle, float shadowDistance, int shadowRadius, int shadowAlpha, int shadowColor,
                      ShapeType shapeType, DrawType drawType, int backgroundTextureId, int backgroundBlurRadius, int backgroundColor, int backgroundOpacity, float thickness, float backgroundPadding,
                      float textLeft, float textTop, float lampX, float lampY, int colorAlpha, int borderColorAlpha, float glowSize, int glowAlpha, int glowColor, float lineSpacingMultiplier, int bubbleId, int bubbleColor, int bubbleColorAlpha,
                      int bubbleBorderColor, float bubbleBorderSize, int bubbleGlowColor, int bubbleGlowAlpha, float bubbleGlowSize, boolean bubbleFlipHorizontal, boolean bubbleFlipVertical, TextPathDetails.TextPathCookie textPathCookie, int bmpHeight, int bmpWidth, int borderTextureId, int borderGradientId, float shaderXOffset, float shaderYOffset, float shaderScale,
                      float scaleFactor) {

        this(fontSize, cx, cy, rotateAngle, text, width, height, linesCount, fontType, fontColor, fontAlign, borderSize, borderColor, textureId, textureAlpha, gradientId, gradientAlpha,
                shadowAngle, shadowDistance, shadowRadius, shadowAlpha, shadowColor, 0, 0, shapeType, drawType, backgroundTextureId, backgroundBlurRadius, backgroundColor, backgroundOpacity, thickness, backgroundPadding, textLeft, textTop, lampX, lampY,
                colorAlpha, borderColorAlpha, glowSize, glowAlpha, glowColor, lineSpacingMultiplier, bubbleId, bubbleColor, bubbleColorAlpha, bubbleBorderColor, bubbleBorderSize, bubbleGlowColor, bubbleGlowAlpha, bubbleGlowSize, bubbleFlipHorizontal, bubbleFlipVertical, textPathCookie, bmpHeight, bmpWidth, borderTextureId, borderGradientId, shaderXOffset, shaderYOffset, shaderScale, scaleFactor);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
     * so one mismatch shifts every later read and corrupts the rest. Fields absent from the stream
     * keep their initializer values: history, fontType, fontName, canDrawBackground, bubbleUri,
     * bubbleMaskUri and bubbleReplacedColor.
     */
    public TextCookie(Parcel in) {
        // The loader is used by readValue for the enums and by readParcelable for mTextPathCookie.
        ClassLoader classLoader = TextCookie.class.getClassLoader();
        textureId = in.readInt();
        textureAlpha = in.readInt();
        gradientId = in.readInt();
        gradientAlpha = in.readInt();
        colorAlpha = in.readInt();
        shadowRadius = in.readInt();
        shadowAlpha = in.readInt();
        fontSize = in.readFloat();
        rotateAngle = in.readFloat();
        width = in.readFloat();
        height = in.readFloat();
        cx = in.readFloat();
        cy = in.readFloat();
        text = in.readString();
        linesCount = in.readInt();
        bmpWidth = in.readInt();
        bmpHeight = in.readInt();
        color = in.readInt();
        // readValue returns what writeValue stored, so a null alignment on the writing side comes
        // back as null here.
        fontAlign = (Alignment) in.readValue(classLoader);
        borderSize = in.readFloat();
        borderColor = in.readInt();
        borderColorAlpha = in.readInt();
        mShapeType = (ShapeType) in.readValue(classLoader);
        mDrawType = (DrawType) in.readValue(classLoader);
        mBackgroundTextureId = in.readInt();
        mBackgroundBlurRadius = in.readInt();
        mBackgroundColor = in.readInt();
        mBackgroundOpacity = in.readInt();
        mThickness = in.readFloat();
        mBackgroundPadding = in.readFloat();
        lastUsed = in.readLong();
        id = in.readLong();
        fontIndex = in.readInt();
        textLeft = in.readFloat();
        textTop = in.readFloat();
        lampX = in.readFloat();
        lampY = in.readFloat();
        mGlowSize = in.readFloat();
        mGlowAlpha = in.readInt();
        fontId = in.readInt();
        fontUri = in.readString();
        defaultFontFamily = in.readString();
        defaultFontStyle = in.readInt();
        textureUri = in.readString();
        backgroundUri = in.readString();
        mGlowColor = in.readInt();
        mLineSpacingMultiplier = in.readFloat();
        // Booleans travel as single bytes, 1 for true and 0 for false, matching the writeByte
        // calls in writeToParcel.
        isVertical = in.readByte() == 1;
        bubbleId = in.readInt();
        bubbleColor = in.readInt();
        bubbleColorAlpha = in.readInt();
        bubbleBorderColor = in.readInt();
        bubbleBorderSize = in.readFloat();
        bubbleGlowColor = in.readInt();
        bubbleGlowAlpha = in.readInt();
        bubbleGlowSize = in.readFloat();
        bubbleFlipHorizontal = in.readByte() == 1;
        bubbleFlipVertical = in.readByte() == 1;
        mTextPathCookie = in.readParcelable(classLoader);
        borderTextureId = in.readInt();
        borderGradientId = in.readInt();
        textureBorderUri = in.readString();
        // This is an unchecked cast of whatever Serializable was stored. A null map written by
        // writeSerializable reads back as null.
        charColors = (LinkedHashMap<Integer, Integer>) in.readSerializable();
        shaderXOffset = in.readFloat();
        shaderYOffset = in.readFloat();
        shaderScale = in.readFloat();
        isFlipHorizontal = in.readByte() == 1;
        isFlipVertical = in.readByte() == 1;
        maskId = in.readInt();
        maskOpacity = in.readInt();
        isMaskFlipH = in.readByte() == 1;
        isMaskFlipV = in.readByte() == 1;
        maskXOffset = in.readFloat();
        maskYOffset = in.readFloat();
        maskScale = in.readFloat();
        maskSide = in.readInt();
        // Restores the writer's uniqueId rather than generating one, so a parcelled cookie keeps
        // its identity.
        uniqueId = (UUID) in.readSerializable();
        templateId = in.readInt();
        shadowAngle = in.readFloat();
        shadowDistance = in.readFloat();
        multiColorType = (TextEditorMagicTemplate.MultiColorType) in.readValue(classLoader);
        mLetterSpacingMultiplier = in.readFloat();
        mirrorMode = in.readByte() == 1;
        mirrorAlpha = in.readInt();
        mirrorY = in.readFloat();
        mirrorLevel = in.readInt();
        scaleX = in.readFloat();
        shadowColor = in.readInt();
        // The three PhotoPath values are read as Serializable in the same texture, border,
        // background order that writeToParcel uses.
        customTexturePath = (PhotoPath) in.readSerializable();
        customBorderTexturePath = (PhotoPath) in.readSerializable();
        customBGTexturePath = (PhotoPath) in.readSerializable();
        scaleFactor = in.readFloat();
        // Each nested Parcelable is read with its own class's loader, and null comes back when
        // null was written.
        interval = in.readParcelable(Interval.class.getClassLoader());
        animation = in.readParcelable(Animation.class.getClassLoader());
        version = in.readString();
        isTextWidthFixed = in.readByte() == 1;
        isAutoHyphenation = in.readByte() == 1;
        maxLineWidth = in.readFloat();
        shadowXRatio = in.readFloat();
        shadowYRatio = in.readFloat();
        isTextForList = in.readByte() == 1;
        isTextCellSelected = in.readByte() == 1;
    }

    /**
     * Clears every border setting. Colour becomes 0 rather than the preference-based initial
     * value, and both textureBorderUri and customBorderTexturePath are nulled, so no texture from
     * the earlier border survives.
     */
    public void resetBorder() {
        this.borderSize = 0;
        this.borderColor = 0;
        this.borderColorAlpha = 255;
        this.borderTextureId = -1;
        this.borderGradientId = -1;
        textureBorderUri = null;
        customBorderTexturePath = null;
    }

    /**
     * Takes over the same seven border fields that resetBorder clears. The PhotoPath reference is
     * shared with the source rather than duplicated.
     */
    public void copyBorder(TextCookie textCookie) {
        this.borderSize = textCookie.borderSize;
        this.borderColor = textCookie.borderColor;
        this.borderColorAlpha = textCookie.borderColorAlpha;
        this.borderTextureId = textCookie.borderTextureId;
        this.borderGradientId = textCookie.borderGradientId;
        textureBorderUri = textCookie.textureBorderUri;
        customBorderTexturePath = textCookie.customBorderTexturePath;
    }

    /**
     * Copies the whole cookie, geometry included, by calling the two-argument form with justStyle
     * false.
     */
    public void copy(TextCookie textCookie) {
        copy(textCookie, false);
    }

    /**
     * Throws ClassCastException when given a BaseTextCookie that is not a TextCookie. With
     * justStyle true, angle, width, height, text offsets, scaleX and centre stay as they are.
     * Every other assigned field comes from the source, including text, id, lastUsed and uniqueId.
     * Fields not assigned here keep their current values: fontType, fontName, canDrawBackground,
     * the bubble Uris, bubbleReplacedColor and history.
     */
    @Override
    public void copy(BaseTextCookie baseTextCookie, boolean justStyle) {
        TextCookie textCookie = (TextCookie) baseTextCookie;
        // The block is guarded so a style-only copy leaves the layer where it is; only position
        // and size are skipped.
        if (!justStyle) {
            rotateAngle = textCookie.rotateAngle;
            width = textCookie.width;
            height = textCookie.height;
            textLeft = textCookie.textLeft;
            textTop = textCookie.textTop;
            scaleX = textCookie.scaleX;

            cx = textCookie.cx;
            cy = textCookie.cy;
        }

        textureId = textCookie.textureId;
        textureAlpha = textCookie.textureAlpha;
        gradientId = textCookie.gradientId;
        gradientAlpha = textCookie.gradientAlpha;
        colorAlpha = textCookie.colorAlpha;
        shadowRadius = textCookie.shadowRadius;
        shadowAlpha = textCookie.shadowAlpha;
        fontSize = textCookie.fontSize;
        text = textCookie.text;
        linesCount = textCookie.linesCount;
        bmpWidth = textCookie.bmpWidth;
        bmpHeight = textCookie.bmpHeight;
        color = textCookie.color;
        fontAlign = textCookie.fontAlign;
        borderSize = textCookie.borderSize;
        borderColor = textCookie.borderColor;
        borderColorAlpha = textCookie.borderColorAlpha;
        mShapeType = textCookie.mShapeType;
        mDrawType = textCookie.mDrawType;
        mBackgroundTextureId = textCookie.mBackgroundTextureId;
        mBackgroundBlurRadius = textCookie.mBackgroundBlurRadius;
        mBackgroundColor = textCookie.mBackgroundColor;
        mBackgroundOpacity = textCookie.mBackgroundOpacity;
        mThickness = textCookie.mThickness;
        mBackgroundPadding = textCookie.mBackgroundPadding;
        lastUsed = textCookie.lastUsed;
        id = textCookie.id;
        fontIndex = textCookie.fontIndex;
        lampX = textCookie.lampX;
        lampY = textCookie.lampY;
        mGlowSize = textCookie.mGlowSize;
        mGlowAlpha = textCookie.mGlowAlpha;
        fontId = textCookie.fontId;
        fontUri = textCookie.fontUri;
        defaultFontFamily = textCookie.defaultFontFamily;
        defaultFontStyle = textCookie.defaultFontStyle;
        textureUri = textCookie.textureUri;
        backgroundUri = textCookie.backgroundUri;
        mGlowColor = textCookie.mGlowColor;
        mLineSpacingMultiplier = textCookie.mLineSpacingMultiplier;
        isVertical = textCookie.isVertical;
        bubbleId = textCookie.bubbleId;
        bubbleColor = textCookie.bubbleColor;
        bubbleColorAlpha = textCookie.bubbleColorAlpha;
        bubbleBorderColor = textCookie.bubbleBorderColor;
        bubbleBorderSize = textCookie.bubbleBorderSize;
        bubbleGlowColor = textCookie.bubbleGlowColor;
        bubbleGlowAlpha = textCookie.bubbleGlowAlpha;
        bubbleGlowSize = textCookie.bubbleGlowSize;
        bubbleFlipHorizontal = textCookie.bubbleFlipHorizontal;
        bubbleFlipVertical = textCookie.bubbleFlipVertical;
        // The text path is duplicated through its copy constructor, so later edits to one cookie's
        // path do not reach the other.
        mTextPathCookie = textCookie.mTextPathCookie != null ? new TextPathDetails.TextPathCookie(textCookie.mTextPathCookie) : null;
        // These four values were already assigned above from the same source; the getter calls
        // store the same numbers again.
        bmpWidth = textCookie.getBmpWidth();
        bmpHeight = textCookie.getBmpHeight();
        borderTextureId = textCookie.getBorderTextureId();
        borderGradientId = textCookie.getBorderGradientId();
        textureBorderUri = textCookie.textureBorderUri;
        // This is the same map instance, so changing one cookie's charColors map in place shows up
        // in the other.
        charColors = textCookie.getCharColors();
        shaderXOffset = textCookie.getShaderXOffset();
        shaderYOffset = textCookie.getShaderYOffset();
        shaderScale = textCookie.shaderScale;
        isFlipHorizontal = textCookie.isFlipHorizontal;
        isFlipVertical = textCookie.isFlipVertical;
        maskId = textCookie.maskId;
        maskOpacity = textCookie.maskOpacity;
        isMaskFlipH = textCookie.isMaskFlipH;
        isMaskFlipV = textCookie.isMaskFlipV;
        maskXOffset = textCookie.maskXOffset;
        maskYOffset = textCookie.maskYOffset;
        maskScale = textCookie.maskScale;
        maskSide = textCookie.maskSide;
        templateId = textCookie.templateId;
        shadowAngle = textCookie.shadowAngle;
        shadowDistance = textCookie.shadowDistance;
        multiColorType = textCookie.multiColorType;
        mLetterSpacingMultiplier = textCookie.mLetterSpacingMultiplier;
        mirrorMode = textCookie.mirrorMode;
        mirrorAlpha = textCookie.mirrorAlpha;
        mirrorY = textCookie.mirrorY;
        mirrorLevel = textCookie.mirrorLevel;
        shadowColor = textCookie.shadowColor;
        // The three PhotoPath references are shared, not duplicated.
        customTexturePath = textCookie.customTexturePath;
        customBGTexturePath = textCookie.customBGTexturePath;
        customBorderTexturePath = textCookie.customBorderTexturePath;
        scaleFactor = textCookie.scaleFactor;
        // The interval is rebuilt through Interval.copy with the source's start and end. When the
        // source has no interval, this cookie keeps whatever interval it already had instead of
        // becoming null.
        if (textCookie.interval != null) {
            this.interval = textCookie.interval.copy(textCookie.interval.getTimeStart(), textCookie.interval.getTimeEnd());
        }
        version = textCookie.version;
        // The animation is rebuilt through the Animation copy constructor. As with interval, a
        // null source animation leaves this cookie's current animation in place.
        if (textCookie.animation != null) {
            animation = new Animation(textCookie.animation);
        }

        isTextWidthFixed = textCookie.isTextWidthFixed;
        isAutoHyphenation = textCookie.isAutoHyphenation;
        maxLineWidth = textCookie.maxLineWidth;
        shadowXRatio = textCookie.shadowXRatio;
        shadowYRatio = textCookie.shadowYRatio;
        isTextForList = textCookie.isTextForList;
        isTextCellSelected = textCookie.isTextCellSelected;

        // uniqueId is taken from the source, so after copy both cookies report the same identity.
        uniqueId = textCookie.uniqueId;
    }

    public float getCx() {
        return cx;
    }

    public void setCx(float cx) {
        this.cx = cx;
    }

    public float getCy() {
        return cy;
    }

    public void setCy(float cy) {
        this.cy = cy;
    }

    /**
     * This is the interface form of getRotateAngle, and both read the same rotateAngle field.
     */
    @Override
    public float getAngle() {
        return rotateAngle;
    }

    @Override
    public void setAngle(float angle) {
        rotateAngle = angle;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    @Override
    public Animation getAnimation() {
        return animation;
    }

    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public Typeface getFontType() {
        return fontType;
    }

    public void setFontType(Typeface fontType) {
        this.fontType = fontType;
    }

    public int getLinesCount() {
        return linesCount;
    }

    public void setLinesCount(int linesCount) {
        this.linesCount = linesCount;
    }

    public int getBmpWidth() {
        return bmpWidth;
    }

    public void setBmpWidth(int bmpWidth) {
        this.bmpWidth = bmpWidth;
    }

    public int getBmpHeight() {
        return bmpHeight;
    }

    public void setBmpHeight(int bmpHeight) {
        this.bmpHeight = bmpHeight;
    }

    public int getFontColor() {
        return color;
    }

    public void setFontColor(int fontColor) {
        this.color = fontColor;
    }

    public Alignment getFontAlign() {
        return fontAlign;
    }

    /**
     * Converts the enum to its ordinal for the interface. It throws NullPointerException if
     * fontAlign is null, which can happen after a parcel carrying null.
     */
    @Override
    public int getAlignment() {
        return fontAlign.ordinal();
    }

    /**
     * This is the inverse of getAlignment: the index picks from Alignment.values(). An index
     * outside that array throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void setAlignment(int alignment) {
        fontAlign = Alignment.values()[alignment];
    }

    public void setFontAlign(Alignment fontAlign) {
        this.fontAlign = fontAlign;
    }

    public float getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderColorAlpha() {
        return borderColorAlpha;
    }

    public void setBorderColorAlpha(int borderColorAlpha) {
        this.borderColorAlpha = borderColorAlpha;
    }

    public int getBorderTextureId() {
        return borderTextureId;
    }

    /**
     * The setter re-resolves customBorderTexturePath from the new id, so id and path change
     * together.
     */
    public void setBorderTextureId(int borderTextureId) {
        this.borderTextureId = borderTextureId;
        customBorderTexturePath = TextureRepository.getPhotoPath(borderTextureId);
    }

    public int getBorderGradientId() {
        return borderGradientId;
    }

    public void setBorderGradientId(int id) {
        this.borderGradientId = id;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public void setShadowAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public float getShadowAngle() {
        return shadowAngle;
    }

    public void setShadowAngle(float shadowAngle) {
        this.shadowAngle = shadowAngle;
    }

    public float getShadowDistance() {
        return shadowDistance;
    }

    public void setShadowDistance(float shadowDistance) {
        this.shadowDistance = shadowDistance;
    }

    @Override
    public int getTextColorAlpha() {
        return colorAlpha;
    }

    /**
     * The parameter name notwithstanding, this writes colorAlpha, exactly as setColorAlpha does.
     */
    @Override
    public void setTextColorAlpha(int gradientAlpha) {
        this.colorAlpha = gradientAlpha;
    }

    public int getColorAlpha() {
        return colorAlpha;
    }

    public void setColorAlpha(int colorAlpha) {
        this.colorAlpha = colorAlpha;
    }

    public int getGradientId() {
        return gradientId;
    }

    public void setGradientId(int gradientId) {
        this.gradientId = gradientId;
    }

    public int getGradientAlpha() {
        return gradientAlpha;
    }

    public void setGradientAlpha(int gradientAlpha) {
        this.gradientAlpha = gradientAlpha;
    }

    public int getTextureId() {
           return textureId;
    }

    /**
     * The setter also re-resolves customTexturePath, so the texture id and its path change
     * together.
     */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
        customTexturePath = TextureRepository.getPhotoPath(textureId);
    }

    public int getTextureAlpha() {
           return textureAlpha;
    }

    public void setTextureAlpha(int textureAlpha) {
        this.textureAlpha = textureAlpha;
    }

    public DrawType getDrawType() {
        return mDrawType;
    }

    public void setDrawType(DrawType drawType) {
        mDrawType = drawType;
    }

    public int getBackgroundTextureId() {
        return mBackgroundTextureId;
    }

    /**
     * The setter also re-resolves customBGTexturePath from the new background texture id.
     */
    public void setBackgroundTextureId(int backgroundTextureId) {
        mBackgroundTextureId = backgroundTextureId;
        customBGTexturePath = TextureRepository.getPhotoPath(backgroundTextureId);
    }

    public int getBackgroundBlurRadius() {
        return mBackgroundBlurRadius;
    }

    public void setBackgroundBlurRadius(int backgroundBlurRadius) {
        mBackgroundBlurRadius = backgroundBlurRadius;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public int getBackgroundOpacity() {
        return mBackgroundOpacity;
    }

    public void setBackgroundOpacity(int backgroundOpacity) {
        mBackgroundOpacity = backgroundOpacity;
    }

    public ShapeType getShapeType() {
        return mShapeType;
    }

    public void setShapeType(ShapeType shapeType) {
        mShapeType = shapeType;
    }

    public float getThickness() {
        return mThickness;
    }

    public void setThickness(float thickness) {
        mThickness = thickness;
    }

    public float getBackgroundPadding() {
        return mBackgroundPadding;
    }

    public void setBackgroundPadding(float backgroundPadding) {
        mBackgroundPadding = backgroundPadding;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    /**
     * System.nanoTime has an arbitrary origin, so these values order cookies only against other
     * readings from the same running process. A value restored from a parcel written in an earlier
     * run does not compare reliably with a new one.
     */
    public void setLastUsed() {
        this.lastUsed = System.nanoTime();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public float getTextLeft() {
        return textLeft;
    }

    public void setTextLeft(float textLeft) {
        this.textLeft = textLeft;
    }

    public float getTextTop() {
        return textTop;
    }

    public void setTextTop(float textTop) {
        this.textTop = textTop;
    }
    @Override
    public int getTextColor() {
        return color;
    }

    @Override
    public void setTextColor(int color) {
        this.color = color;
    }

    public void setLampX(float lampX) {
        this.lampX = lampX;
    }

    public void setLampY(float lampY) {
        this.lampY = lampY;
    }

    /**
     * Returns the raw mGlowSize. StyleSerializer writes the glow group only when this value is not
     * 0.
     */
    public float getGlowSizeProgress() {
        return mGlowSize;
    }

    public void setGlowSizeProgress(float mGlowSize) {
        this.mGlowSize = mGlowSize;
    }

    public int getGlowAlpha() {
        return mGlowAlpha;
    }

    public void setGlowAlpha(int mGlowAlpha) {
        this.mGlowAlpha = mGlowAlpha;
    }

    public int getGlowColor() {
        return mGlowColor;
    }

    public void setGlowColor(int glowColor) {
        mGlowColor = glowColor;
    }

    public int getBubbleId() {
        return bubbleId;
    }

    public void setBubbleId(int bubbleId) {
        this.bubbleId = bubbleId;
    }

    public int getBubbleColor() {
        return bubbleColor;
    }

    public void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
    }

    public int getBubbleBorderColor() {
        return bubbleBorderColor;
    }

    public void setBubbleBorderColor(int bubbleBorderColor) {
        this.bubbleBorderColor = bubbleBorderColor;
    }

    public int getBubbleColorAlpha() {
        return bubbleColorAlpha;
    }

    public void setBubbleColorAlpha(int bubbleColorAlpha) {
        this.bubbleColorAlpha = bubbleColorAlpha;
    }

    public int getBubbleGlowColor() {
        return bubbleGlowColor;
    }

    public void setBubbleGlowColor(int bubbleGlowColor) {
        this.bubbleGlowColor = bubbleGlowColor;
    }

    public float getBubbleGlowSize() {
        return bubbleGlowSize;
    }

    public void setBubbleGlowSize(float bubbleGlowSize) {
        this.bubbleGlowSize = bubbleGlowSize;
    }

    public int getBubbleGlowAlpha() {
        return bubbleGlowAlpha;
    }

    public void setBubbleGlowAlpha(int bubbleGlowAlpha) {
        this.bubbleGlowAlpha = bubbleGlowAlpha;
    }

    public float getBubbleBorderSize() {
        return bubbleBorderSize;
    }

    public void setBubbleBorderSize(float bubbleBorderSize) {
        this.bubbleBorderSize = bubbleBorderSize;
    }

    public boolean getBubbleFlipHorizontal() {
        return bubbleFlipHorizontal;
    }

    public void setBubbleFlipHorizontal(boolean bubbleFlipHorizontal) {
        this.bubbleFlipHorizontal = bubbleFlipHorizontal;
    }

    public boolean getBubbleFlipVertical() {
        return bubbleFlipVertical;
    }

    public void setBubbleFlipVertical(boolean bubbleFlipVertical) {
        this.bubbleFlipVertical = bubbleFlipVertical;
    }

    public float getLineSpacingMultiplier() {
        return mLineSpacingMultiplier;
    }

    /**
     * This is the interface name for the same multiplier that getLineSpacingMultiplier returns.
     */
    @Override
    public float getLineSpacing() {
        return mLineSpacingMultiplier;
    }

    public void setLineSpacingMultiplier(float mLineSpacingMultiplier) {
        this.mLineSpacingMultiplier = mLineSpacingMultiplier;
    }

    public int getFontId() {
        return fontId;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public void setVertical(boolean vertical) {
        isVertical = vertical;
    }

    public void setDefaultFontFamily(String defaultFontFamily) {
        this.defaultFontFamily = defaultFontFamily;
    }

    public void setDefaultFontStyle(int defaultFontStyle) {
        this.defaultFontStyle = defaultFontStyle;
    }

    public float getShaderXOffset() {
        return shaderXOffset;
    }

    public void setShaderXOffset(float shaderXOffset) {
        this.shaderXOffset = shaderXOffset;
    }

    public float getShaderYOffset() {
        return shaderYOffset;
    }

    public void setShaderYOffset(float shaderYOffset) {
        this.shaderYOffset = shaderYOffset;
    }

    public float getShaderScale() {
        return shaderScale;
    }

    public void setShaderScale(float shaderScale) {
        this.shaderScale = shaderScale;
    }

    public boolean isFlipHorizontal() {
        return isFlipHorizontal;
    }

    public boolean isMirrorMode() {
        return mirrorMode;
    }

    public void setMirrorMode(boolean mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    public int getMirrorAlpha() {
        return mirrorAlpha;
    }

    public void setMirrorAlpha(int mirrorAlpha) {
        this.mirrorAlpha = mirrorAlpha;
    }

    public float getMirrorY() {
        return mirrorY;
    }

    public void setMirrorY(float mirrorY) {
        this.mirrorY = mirrorY;
    }

    public int getMirrorLevel() {
        return mirrorLevel;
    }

    public void setMirrorLevel(int mirrorLevel) {
        this.mirrorLevel = mirrorLevel;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public LinkedHashMap<Integer, Integer> getCharColors() {
        return charColors;
    }

    public void setCharColors(LinkedHashMap<Integer, Integer> charColors) {
        this.charColors = charColors;
    }

    public void setBubbleReplacedColor(int bubbleReplacedColor) {
        this.bubbleReplacedColor = bubbleReplacedColor;
    }

    public void setBubbleUri(Uri bubbleUri) {
        this.bubbleUri = bubbleUri;
    }

    public void setBubbleMaskUri(Uri bubbleMaskUri) {
        this.bubbleMaskUri = bubbleMaskUri;
    }

    /**
     * The test is against the field's default of 1: 1.0 means spacing untouched, and any other
     * value, 0.8 for instance, counts as used.
     */
    public boolean isLineSpacingUsed() {
        return mLineSpacingMultiplier != 1f;
    }

    public float getLetterSpacingMultiplier() {
        return mLetterSpacingMultiplier;
    }

    /**
     * This is the interface name for mLetterSpacingMultiplier.
     */
    @Override
    public float getLetterSpacing() {
        return mLetterSpacingMultiplier;
    }

    public void setLetterSpacingMultiplier(float letterSpacingMultiplier) {
        mLetterSpacingMultiplier = letterSpacingMultiplier;
    }

    /**
     * The test is against the default of 0, so any non-zero letter spacing counts as used.
     */
    public boolean isLetterSpacingUsed() {
        return mLetterSpacingMultiplier != 0f;
    }

    public boolean isAutoHyphenation() {
        return isAutoHyphenation;
    }

    public void setAutoHyphenation(boolean autoHyphenation) {
        isAutoHyphenation = autoHyphenation;
    }

    public float getMaxLineWidth() {
        return maxLineWidth;
    }

    public void setMaxLineWidth(float maxLineWidth) {
        this.maxLineWidth = maxLineWidth;
    }

    public int getMaskId() {
        return maskId;
    }

    public void setMaskId(int maskId) {
        this.maskId = maskId;
    }

    public int getMaskOpacity() {
        return maskOpacity;
    }

    public void setMaskOpacity(int maskOpacity) {
        this.maskOpacity = maskOpacity;
    }

    public float getMaskXOffset() {
        return maskXOffset;
    }

    public void setMaskXOffset(float maskXOffset) {
        this.maskXOffset = maskXOffset;
    }

    public float getMaskYOffset() {
        return maskYOffset;
    }

    public void setMaskYOffset(float maskYOffset) {
        this.maskYOffset = maskYOffset;
    }

    public float getMaskScale() {
        return maskScale;
    }

    public void setMaskScale(float maskScale) {
        this.maskScale = maskScale;
    }

    public boolean isMaskFlipH() {
        return isMaskFlipH;
    }

    public void setMaskFlipH(boolean maskFlipH) {
        isMaskFlipH = maskFlipH;
    }

    public boolean isMaskFlipV() {
        return isMaskFlipV;
    }

    public void setMaskFlipV(boolean maskFlipV) {
        isMaskFlipV = maskFlipV;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public TextEditorMagicTemplate.MultiColorType getMultiColorType() {
        return multiColorType;
    }

    public void setMultiColorType(TextEditorMagicTemplate.MultiColorType multiColorType) {
        this.multiColorType = multiColorType;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public boolean isCanDrawBackground() {
        return canDrawBackground;
    }

    public void setCanDrawBackground(boolean canDrawBackground) {
        this.canDrawBackground = canDrawBackground;
    }

    public PhotoPath getCustomBGTexturePath() {
        return customBGTexturePath;
    }

    public void setCustomBGTexturePath(PhotoPath customBGTexturePath) {
        this.customBGTexturePath = customBGTexturePath;
    }

    public PhotoPath getCustomBorderTexturePath() {
        return customBorderTexturePath;
    }

    public void setCustomBorderTexturePath(PhotoPath customBorderTexturePath) {
        this.customBorderTexturePath = customBorderTexturePath;
    }

    public PhotoPath getCustomTexturePath() {
        return customTexturePath;
    }

    public void setCustomTexturePath(PhotoPath customTexturePath) {
        this.customTexturePath = customTexturePath;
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

    /**
     * Two cookies match only when they agree on text, font size, angle, size, background padding,
     * text offsets, vertical mode, text path and interval, and then pass isStyleEqual. cx, cy, id,
     * uniqueId, version, animation and fontType are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TextCookie textCookie = (TextCookie) o;

        // Float.compare treats 0f and -0f as different and NaN as equal to NaN, unlike the ==
        // comparisons in equalsTransform.
        if (Float.compare(textCookie.fontSize, fontSize) != 0) return false;
        if (Float.compare(textCookie.rotateAngle, rotateAngle) != 0) return false;
        if (!Objects.equals(text, textCookie.text)) return false;
        if (Float.compare(textCookie.width, width) != 0) return false;
        if (Float.compare(textCookie.height, height) != 0) return false;
        if (Float.compare(textCookie.mBackgroundPadding, mBackgroundPadding) != 0) return false;
        // The offsets match within 0.0001. For example, textLeft 10.00005 against 10.0 differs by
        // 0.00005 and passes, while 10.0002 against 10.0 fails.
        if (Math.abs(textCookie.textLeft - textLeft) > 0.0001f) return false;
        if (Math.abs(textCookie.textTop - textTop) > 0.0001f) return false;
        if (isVertical != textCookie.isVertical) return false;
        if (!Objects.equals(mTextPathCookie, textCookie.mTextPathCookie)) return false;
        // && binds tighter than ||. The check fails when this interval is set and not equal to the
        // other's, or when this one is null and the other is not; two null intervals pass.
        if (interval != null && !interval.equals(textCookie.interval) || interval == null && textCookie.interval != null) return false;

        return isStyleEqual(textCookie);
    }

    /**
     * Two null maps match, and a single null fails. Otherwise Map.equals compares entries, so
     * insertion order does not matter.
     */
    private boolean equalsCharColors(HashMap<Integer, Integer> otherCharColors) {
        if (charColors == null && otherCharColors == null) return true;
        if (charColors == null || otherCharColors == null) return false;

        return charColors.equals(otherCharColors);
    }

    /**
     * Compares fill, border, shadow, background, glow, spacing, font id, bubble, shader, flip,
     * mask, mirror and scaleX fields, then the character colours. Text, fontSize, geometry,
     * multiColorType and templateId are left out; fontSize and text are checked by equals instead.
     */
    public boolean isStyleEqual(TextCookie textCookie) {
        if (textureId != textCookie.textureId) return false;
        if (textureAlpha != textCookie.textureAlpha) return false;
        if (gradientId != textCookie.gradientId) return false;
        if (gradientAlpha != textCookie.gradientAlpha) return false;
        if (colorAlpha != textCookie.colorAlpha) return false;
        if (shadowRadius != textCookie.shadowRadius) return false;
        if (shadowAlpha != textCookie.shadowAlpha) return false;
        if (shadowColor != textCookie.shadowColor) return false;
        if (linesCount != textCookie.linesCount) return false;
        if (color != textCookie.color) return false;
        if (Float.compare(textCookie.borderSize, borderSize) != 0) return false;
        if (borderColor != textCookie.borderColor) return false;
        if (borderColorAlpha != textCookie.borderColorAlpha) return false;
        if (borderTextureId != textCookie.borderTextureId) return false;
        if (borderGradientId != textCookie.borderGradientId) return false;
        if (mBackgroundTextureId != textCookie.mBackgroundTextureId) return false;
        if (mBackgroundBlurRadius != textCookie.mBackgroundBlurRadius) return false;
        if (mBackgroundColor != textCookie.mBackgroundColor) return false;
        if (mBackgroundOpacity != textCookie.mBackgroundOpacity) return false;
        if (Float.compare(textCookie.mThickness, mThickness) != 0) return false;
        if (Float.compare(textCookie.mGlowSize, mGlowSize) != 0) return false;
        if (mGlowAlpha != textCookie.mGlowAlpha) return false;
        if (mGlowColor != textCookie.mGlowColor) return false;
        if (Float.compare(textCookie.mLineSpacingMultiplier, mLineSpacingMultiplier) != 0)
            return false;
        if (Float.compare(textCookie.mLetterSpacingMultiplier, mLetterSpacingMultiplier) != 0)
            return false;
        if (fontId != textCookie.fontId) return false;
        if (bubbleId != textCookie.bubbleId) return false;
        if (bubbleReplacedColor != textCookie.bubbleReplacedColor) return false;
        if (bubbleColor != textCookie.bubbleColor) return false;
        if (bubbleColorAlpha != textCookie.bubbleColorAlpha) return false;
        if (bubbleBorderColor != textCookie.bubbleBorderColor) return false;
        if (Float.compare(textCookie.bubbleBorderSize, bubbleBorderSize) != 0) return false;
        if (bubbleGlowColor != textCookie.bubbleGlowColor) return false;
        if (bubbleGlowAlpha != textCookie.bubbleGlowAlpha) return false;
        if (Float.compare(textCookie.bubbleGlowSize, bubbleGlowSize) != 0) return false;
        if (bubbleFlipHorizontal != textCookie.bubbleFlipHorizontal) return false;
        if (bubbleFlipVertical != textCookie.bubbleFlipVertical) return false;
        if (fontAlign != textCookie.fontAlign) return false;
        if (mShapeType != textCookie.mShapeType) return false;
        if (mDrawType != textCookie.mDrawType) return false;
        if (Float.compare(textCookie.shaderXOffset, shaderXOffset) != 0) return false;
        if (Float.compare(textCookie.shaderYOffset, shaderYOffset) != 0) return false;
        if (Float.compare(textCookie.shaderScale, shaderScale) != 0) return false;
        if (isFlipHorizontal != textCookie.isFlipHorizontal) return false;
        if (isFlipVertical != textCookie.isFlipVertical) return false;
        if (maskId != textCookie.maskId) return false;
        if (maskOpacity != textCookie.maskOpacity) return false;
        if (Float.compare(textCookie.maskXOffset, maskXOffset) != 0) return false;
        if (Float.compare(textCookie.maskYOffset, maskYOffset) != 0) return false;
        if (Float.compare(textCookie.maskScale, maskScale) != 0) return false;
        if (isMaskFlipH != textCookie.isMaskFlipH) return false;
        if (isMaskFlipV != textCookie.isMaskFlipV) return false;
        if (Float.compare(textCookie.shadowAngle, shadowAngle) != 0) return false;
        if (Float.compare(textCookie.shadowDistance, shadowDistance) != 0) return false;
        if (mirrorMode != textCookie.mirrorMode) return false;
        if (mirrorAlpha != textCookie.mirrorAlpha) return false;
        if (Float.compare(textCookie.mirrorY, mirrorY) != 0) return false;
        if (mirrorLevel != textCookie.mirrorLevel) return false;
        if (Float.compare(textCookie.scaleX, scaleX) != 0) return false;
        if (Float.compare(textCookie.shadowXRatio, shadowXRatio) != 0) return false;
        if (Float.compare(textCookie.shadowYRatio, shadowYRatio) != 0) return false;

        // The character-colour map is checked last, after all primitive fields have matched.
        return equalsCharColors(textCookie.charColors);
    }

    /**
     * A cookie matches when its style is equal, its text is equal, and its width setting is not in
     * conflict with the other's.
     */
    public boolean isSameStyleAndText(TextCookie textCookie) {
        boolean styleEqual = isStyleEqual(textCookie);
        // A null text on this side makes textEqual false even if the other text is also null.
        boolean textEqual = text != null && text.equals(textCookie.text);
        // The width check fails only when both cookies have fixed width and both width and
        // maxLineWidth differ. For example, widths 100 and 120 with maxLineWidth 80 and 90 fail,
        // while the same widths with maxLineWidth 80 and 80 still pass.
        boolean widthEqual = !(isTextWidthFixed && textCookie.isTextWidthFixed
                && Float.compare(textCookie.width, width) != 0
                && Float.compare(textCookie.maxLineWidth, maxLineWidth) != 0);
        return styleEqual && textEqual && widthEqual;
    }

    @Override
    public boolean equalsTransform(BaseTextCookie baseTextCookie) {
        TextCookie textCookie = (TextCookie) baseTextCookie;
        // Plain == is used here, so NaN never matches and 0f equals -0f, unlike the Float.compare
        // checks in equals.
        if (rotateAngle != textCookie.rotateAngle) return false;
        if (width != textCookie.width) return false;
        if (height != textCookie.height) return false;
        if (textLeft != textCookie.textLeft) return false;
        if (textTop != textCookie.textTop) return false;
        if (scaleX != textCookie.scaleX) return false;

        return true;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The Uri is stored as its string form so it can be parcelled with writeString, and null stays
     * null.
     */
    public void setBackgroundUri(Uri backgroundUri) {
        this.backgroundUri = backgroundUri == null ? null : backgroundUri.toString();
    }

    public void setTextureUri(Uri textureUri) {
        this.textureUri = textureUri == null ? null : textureUri.toString();
    }

    public void setTextureBorderUri(Uri textureBorderUri) {
        this.textureBorderUri = textureBorderUri == null ? null : textureBorderUri.toString();
    }

    /**
     * Turns the stored string back into a Uri. A null or empty string gives null instead of an
     * empty Uri.
     */
    public Uri getFontUri() {
        return (fontUri == null || fontUri.isEmpty()) ? null : Uri.parse(fontUri);
    }

    /**
     * The Uri is stored as a string, with null kept as null, for getFontUri to parse later.
     */
    public void setFontUri(Uri fontUri) {
        this.fontUri = fontUri == null ? null : fontUri.toString();
    }

    /**
     * Returns a copy of the history without its last entry.
     */
    public Vector<TextCookie> getHistory() {
        // On first call the field is created as an empty Vector and a separate empty Vector is
        // returned. Later additions must go through setHistory or the field itself.
        if (history == null) {
            history = new Vector<>();
            return new Vector<>();
        }
        if (!history.isEmpty()) {
            // subList drops the newest entry. With three stored cookies the first two come back,
            // and with one stored cookie the result is empty. The cookies inside are shared, not
            // duplicated.
            return new Vector<>(history.subList(0, history.size()-1));
        }
        return new Vector<>();
    }

    public void setHistory(Vector<TextCookie> history) {
        this.history = history;
    }

    @Override
    public void setInterval(Interval interval) {
        this.interval = interval;
    }

    @Override
    public Interval getInterval() {
        return interval;
    }

    public boolean isTextForList() {
        return isTextForList;
    }

    public void setTextForList(boolean mTextForList) {
        isTextForList = mTextForList;
    }

    public boolean isTextCellSelected() {
        return isTextCellSelected;
    }

    public void setTextCellSelected(boolean textCellSelected) {
        isTextCellSelected = textCellSelected;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        isFlipHorizontal = flipHorizontal;
    }

    public boolean isFlipVertical() {
        return isFlipVertical;
    }

    public void setFlipVertical(boolean flipVertical) {
        isFlipVertical = flipVertical;
    }

    public boolean isTextWidthFixed() {
        return isTextWidthFixed;
    }

    public void setTextWidthFixed(boolean textWidthFixed) {
        isTextWidthFixed = textWidthFixed;
    }

    public int getMaskSide() {
        return maskSide;
    }

    public void setMaskSide(int maskSide) {
        this.maskSide = maskSide;
    }

    /**
     * Both conditions are needed: an Animation object may be present while isAnimationExist
     * reports nothing to play.
     */
    public boolean hasAnimation() {
        return animation != null && animation.isAnimationExist();
    }

    /**
     * Each float adds its floatToIntBits only when it is not zero. Because -0f == +0f, both zeros
     * add 0. For example, fontSize 0f and fontSize -0f give the same term. Only fields that equals
     * compares exactly are hashed, so textLeft and textTop, matched within 0.0001, are left out.
     */
    @Override
    public int hashCode() {
        // Folds fields with the usual multiply-by-31 pattern. Ints enter directly, booleans as 1
        // or 0, and references as their hashCode or 0 when null.
        int result = textureId;
        result = 31 * result + textureAlpha;
        result = 31 * result + gradientId;
        result = 31 * result + gradientAlpha;
        result = 31 * result + colorAlpha;
        result = 31 * result + shadowRadius;
        result = 31 * result + shadowAlpha;
        result = 31 * result + shadowColor;
        result = 31 * result + (fontSize != +0.0f ? Float.floatToIntBits(fontSize) : 0);
        result = 31 * result + (rotateAngle != +0.0f ? Float.floatToIntBits(rotateAngle) : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + linesCount;
        result = 31 * result + color;
        result = 31 * result + (fontAlign != null ? fontAlign.hashCode() : 0);
        result = 31 * result + (borderSize != +0.0f ? Float.floatToIntBits(borderSize) : 0);
        result = 31 * result + borderColor;
        result = 31 * result + borderColorAlpha;
        result = 31 * result + borderTextureId;
        result = 31 * result + borderGradientId;
        result = 31 * result + (mShapeType != null ? mShapeType.hashCode() : 0);
        result = 31 * result + (mDrawType != null ? mDrawType.hashCode() : 0);
        result = 31 * result + mBackgroundTextureId;
        result = 31 * result + mBackgroundBlurRadius;
        result = 31 * result + mBackgroundColor;
        result = 31 * result + mBackgroundOpacity;
        result = 31 * result + (mThickness != +0.0f ? Float.floatToIntBits(mThickness) : 0);
        result = 31 * result + (mGlowSize != +0.0f ? Float.floatToIntBits(mGlowSize) : 0);
        result = 31 * result + mGlowAlpha;
        result = 31 * result + mGlowColor;
        result = 31 * result + (mLineSpacingMultiplier != +0.0f ? Float.floatToIntBits(mLineSpacingMultiplier) : 0);
        result = 31 * result + (mLetterSpacingMultiplier != +0.0f ? Float.floatToIntBits(mLetterSpacingMultiplier) : 0);
        result = 31 * result + fontId;
        result = 31 * result + (isVertical ? 1 : 0);
        result = 31 * result + bubbleId;
        result = 31 * result + bubbleReplacedColor;
        result = 31 * result + bubbleColor;
        result = 31 * result + bubbleColorAlpha;
        result = 31 * result + bubbleBorderColor;
        result = 31 * result + (bubbleBorderSize != +0.0f ? Float.floatToIntBits(bubbleBorderSize) : 0);
        result = 31 * result + bubbleGlowColor;
        result = 31 * result + bubbleGlowAlpha;
        result = 31 * result + (bubbleGlowSize != +0.0f ? Float.floatToIntBits(bubbleGlowSize) : 0);
        result = 31 * result + (bubbleFlipHorizontal ? 1 : 0);
        result = 31 * result + (bubbleFlipVertical ? 1 : 0);
        result = 31 * result + (width != +0.0f ? Float.floatToIntBits(width) : 0);
        result = 31 * result + (height != +0.0f ? Float.floatToIntBits(height) : 0);
        result = 31 * result + (mBackgroundPadding != +0.0f ? Float.floatToIntBits(mBackgroundPadding) : 0);
        result = 31 * result + (shaderXOffset != +0.0f ? Float.floatToIntBits(shaderXOffset) : 0);
        result = 31 * result + (shaderYOffset != +0.0f ? Float.floatToIntBits(shaderYOffset) : 0);
        result = 31 * result + (shaderScale != +0.0f ? Float.floatToIntBits(shaderScale) : 0);
        result = 31 * result + (isFlipHorizontal ? 1 : 0);
        result = 31 * result + (isFlipVertical ? 1 : 0);
        result = 31 * result + maskId;
        result = 31 * result + maskOpacity;
        result = 31 * result + (maskXOffset != +0.0f ? Float.floatToIntBits(maskXOffset) : 0);
        result = 31 * result + (maskYOffset != +0.0f ? Float.floatToIntBits(maskYOffset) : 0);
        result = 31 * result + (maskScale != +0.0f ? Float.floatToIntBits(maskScale) : 0);
        result = 31 * result + (isMaskFlipH ? 1 : 0);
        result = 31 * result + (isMaskFlipV ? 1 : 0);
        result = 31 * result + (shadowDistance != +0.0f ? Float.floatToIntBits(shadowDistance) : 0);
        result = 31 * result + (shadowAngle != +0.0f ? Float.floatToIntBits(shadowAngle) : 0);
        result = 31 * result + (mirrorMode ? 1 : 0);
        result = 31 * result + mirrorAlpha;
        result = 31 * result + (mirrorY != +0.0f ? Float.floatToIntBits(mirrorY) : 0);
        result = 31 * result + mirrorLevel;
        result = 31 * result + (scaleX != +0.0f ? Float.floatToIntBits(scaleX) : 0);
        // The text path and interval contribute their own hashCode, matching equals, which
        // compares both with equals.
        result = 31 * result + (mTextPathCookie != null ? mTextPathCookie.hashCode() : 0);
        result = 31 * result + (interval != null ? interval.hashCode() : 0);
        result = 31 * result + (shadowXRatio != +0.0f ? Float.floatToIntBits(shadowXRatio) : 0);
        result = 31 * result + (shadowYRatio != +0.0f ? Float.floatToIntBits(shadowYRatio) : 0);
        return result;
    }

    /**
     * Reports whether any background-shape or bubble setting differs. Background padding,
     * bubbleReplacedColor and the background uri are not checked, and neither are the flip flags
     * outside the bubble.
     */
    public boolean isBgChanged(TextCookie textCookie) {
        if (mShapeType != textCookie.mShapeType) return true;
        if (mDrawType != textCookie.mDrawType) return true;
        if (mBackgroundTextureId != textCookie.mBackgroundTextureId) return true;
        if (mBackgroundBlurRadius != textCookie.mBackgroundBlurRadius) return true;
        if (mBackgroundColor != textCookie.mBackgroundColor) return true;
        if (mBackgroundOpacity != textCookie.mBackgroundOpacity) return true;
        // Floats here are compared with ==, so a NaN thickness on both sides still counts as
        // changed.
        if (mThickness != textCookie.mThickness) return true;
        if (bubbleId != textCookie.bubbleId) return true;
        if (bubbleColor != textCookie.bubbleColor) return true;
        if (bubbleColorAlpha != textCookie.bubbleColorAlpha) return true;
        if (bubbleBorderColor != textCookie.bubbleBorderColor) return true;
        if (bubbleBorderSize != textCookie.bubbleBorderSize) return true;
        if (bubbleGlowColor != textCookie.bubbleGlowColor) return true;
        if (bubbleGlowAlpha != textCookie.bubbleGlowAlpha) return true;
        if (bubbleGlowSize != textCookie.bubbleGlowSize) return true;
        if (bubbleFlipHorizontal != textCookie.bubbleFlipHorizontal) return true;
        return bubbleFlipVertical != textCookie.bubbleFlipVertical;

    }

    /**
     * Reports whether any border setting differs, including the texture uri and resolved path.
     */
    public boolean isBorderChanged(TextCookie textCookie) {
        if (borderSize != textCookie.borderSize) return true;
        if (borderColor != textCookie.borderColor) return true;
        if (borderColorAlpha != textCookie.borderColorAlpha) return true;
        if (borderTextureId != textCookie.getBorderTextureId()) return true;
        if (borderGradientId != textCookie.getBorderGradientId()) return true;
        // The uri check runs only when this cookie has a uri. If this side is null and the other
        // has one, the method relies on the remaining path comparison.
        if (textureBorderUri != null && !textureBorderUri.equals(textCookie.textureBorderUri)) {
            return true;
        }

        // The PhotoPath objects are compared by identity, not content. Cookies built by copy or
        // copyBorder share the reference and read as unchanged, while two separately resolved
        // paths to the same texture read as changed.
        return customBorderTexturePath != textCookie.customBorderTexturePath;
    }

    public TextPathDetails.TextPathCookie getTextPathCookie() {
        return mTextPathCookie;
    }

    public void setTextPathCookie(TextPathDetails.TextPathCookie textPathCookie) {
        mTextPathCookie = textPathCookie;
    }

    /**
     * Serializes the whole object with the shared preview Gson instance and reparses the text as
     * an org.json object.
     */
    public JSONObject makeJSON() {
        String str = PreviewGsonHolder.getGson().toJson(this, TextCookie.class);
        try {
            return new JSONObject(str);
        } catch (JSONException exclude) {
            return new JSONObject();
        }
    }

    /**
     * The write order defines the parcel format read back by TextCookie(Parcel). Any new field
     * must be appended at the same position in both methods, or every value after it is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(textureId);
        dest.writeInt(textureAlpha);
        dest.writeInt(gradientId);
        dest.writeInt(gradientAlpha);
        dest.writeInt(colorAlpha);
        dest.writeInt(shadowRadius);
        dest.writeInt(shadowAlpha);
        dest.writeFloat(fontSize);
        dest.writeFloat(rotateAngle);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeFloat(cx);
        dest.writeFloat(cy);
        dest.writeString(text);
        dest.writeInt(linesCount);
        dest.writeInt(bmpWidth);
        dest.writeInt(bmpHeight);
        dest.writeInt(color);
        // Enums go through writeValue so they can be read back with readValue and a class loader,
        // and null is allowed.
        dest.writeValue(fontAlign);
        dest.writeFloat(borderSize);
        dest.writeInt(borderColor);
        dest.writeInt(borderColorAlpha);
        dest.writeValue(mShapeType);
        dest.writeValue(mDrawType);
        dest.writeInt(mBackgroundTextureId);
        dest.writeInt(mBackgroundBlurRadius);
        dest.writeInt(mBackgroundColor);
        dest.writeInt(mBackgroundOpacity);
        dest.writeFloat(mThickness);
        dest.writeFloat(mBackgroundPadding);
        dest.writeLong(lastUsed);
        dest.writeLong(id);
        dest.writeInt(fontIndex);
        dest.writeFloat(textLeft);
        dest.writeFloat(textTop);
        dest.writeFloat(lampX);
        dest.writeFloat(lampY);
        dest.writeFloat(mGlowSize);
        dest.writeInt(mGlowAlpha);
        dest.writeInt(fontId);
        dest.writeString(fontUri);
        dest.writeString(defaultFontFamily);
        dest.writeInt(defaultFontStyle);
        dest.writeString(textureUri);
        dest.writeString(backgroundUri);
        dest.writeInt(mGlowColor);
        dest.writeFloat(mLineSpacingMultiplier);
        dest.writeByte((byte) (isVertical ? 1 : 0));
        dest.writeInt(bubbleId);
        dest.writeInt(bubbleColor);
        dest.writeInt(bubbleColorAlpha);
        dest.writeInt(bubbleBorderColor);
        dest.writeFloat(bubbleBorderSize);
        dest.writeInt(bubbleGlowColor);
        dest.writeInt(bubbleGlowAlpha);
        dest.writeFloat(bubbleGlowSize);
        dest.writeByte((byte) (bubbleFlipHorizontal ? 1 : 0));
        dest.writeByte((byte) (bubbleFlipVertical ? 1 : 0));
        // flags are passed on to the nested Parcelables. A null text path is written as a null
        // marker that readParcelable returns as null.
        dest.writeParcelable(mTextPathCookie, flags);
        dest.writeInt(borderTextureId);
        dest.writeInt(borderGradientId);
        dest.writeString(textureBorderUri);
        // The map is written as a Serializable, matching the unchecked cast in the Parcel
        // constructor.
        dest.writeSerializable(charColors);
        dest.writeFloat(shaderXOffset);
        dest.writeFloat(shaderYOffset);
        dest.writeFloat(shaderScale);
        dest.writeByte((byte) (isFlipHorizontal ? 1 : 0));
        dest.writeByte((byte) (isFlipVertical ? 1 : 0));
        dest.writeInt(maskId);
        dest.writeInt(maskOpacity);
        dest.writeByte((byte) (isMaskFlipH ? 1 : 0));
        dest.writeByte((byte) (isMaskFlipV ? 1 : 0));
        dest.writeFloat(maskXOffset);
        dest.writeFloat(maskYOffset);
        dest.writeFloat(maskScale);
        dest.writeInt(maskSide);
        // uniqueId is written so the restored cookie keeps its identity rather than getting a new
        // random one.
        dest.writeSerializable(uniqueId);
        dest.writeInt(templateId);
        dest.writeFloat(shadowAngle);
        dest.writeFloat(shadowDistance);
        dest.writeValue(multiColorType);
        dest.writeFloat(mLetterSpacingMultiplier);
        dest.writeByte((byte) (mirrorMode ? 1 : 0));
        dest.writeInt(mirrorAlpha);
        dest.writeFloat(mirrorY);
        dest.writeInt(mirrorLevel);
        dest.writeFloat(scaleX);
        dest.writeInt(shadowColor);
        dest.writeSerializable(customTexturePath);
        dest.writeSerializable(customBorderTexturePath);
        dest.writeSerializable(customBGTexturePath);
        dest.writeFloat(scaleFactor);
        dest.writeParcelable(interval, flags);
        dest.writeParcelable(animation, flags);
        dest.writeString(version);
        dest.writeByte((byte) (isTextWidthFixed ? 1 : 0));
        dest.writeByte((byte) (isAutoHyphenation ? 1 : 0));
        dest.writeFloat(maxLineWidth);
        dest.writeFloat(shadowXRatio);
        dest.writeFloat(shadowYRatio);
        dest.writeByte((byte) (isTextForList ? 1 : 0));
        dest.writeByte((byte) (isTextCellSelected ? 1 : 0));
    }

    /**
     * Builds a style preset on a no-argument cookie, so uniqueId is random and other fields keep
     * their defaults. The border size comes from progress 20 through
     * BaseTextComponent.progressToSpacing.
     */
    public static TextCookie createStyle(int fontId, int gradientId, int borderGradientId) {
        TextCookie textCookie = new TextCookie();
        // The fontId argument is passed to setId, so it lands in the id field, while the fontId
        // field keeps its default 0.
        textCookie.setId(fontId);
        textCookie.setGradientId(gradientId);
        textCookie.setBorderGradientId(borderGradientId);
        textCookie.setBorderSize(BaseTextComponent.progressToSpacing(20));
        // version is stamped here because the no-argument constructor leaves it null.
        textCookie.version = VERSION;
        return textCookie;
    }
    /**
     * This is the same preset as the three-argument form plus gradient alpha and shadow settings.
     * The int shadowAngle and shadowDistance are widened to float by the setters.
     */
    public static TextCookie createStyle(int fontId, int gradientId, int borderGradientId, int gradientAlpha, int shadowAlpha, int shadowRadius, int shadowAngle, int shadowDistance) {
        TextCookie textCookie = new TextCookie();
        textCookie.setId(fontId);
        textCookie.setGradientId(gradientId);
        textCookie.setBorderGradientId(borderGradientId);
        textCookie.setBorderSize(BaseTextComponent.progressToSpacing(20));
        textCookie.setGradientAlpha(gradientAlpha);
        textCookie.setShadowAlpha(shadowAlpha);
        textCookie.setShadowRadius(shadowRadius);
        textCookie.setShadowAngle(shadowAngle);
        textCookie.setShadowDistance(shadowDistance);
        textCookie.version = VERSION;
        return textCookie;
    }

    /**
     * Converts a TextCookie to and from a compact style-only JSON object. Keys are written only
     * for groups in use, and alpha values are written only when they differ from their default.
     * deserialize restores the same defaults, 255 for most alphas and 100 for glowAlpha, so a
     * round trip keeps those groups. Geometry, text, bubble, shader and most mask fields are not
     * part of this format.
     */
    public static class StyleSerializer implements JsonSerializer<TextCookie>, JsonDeserializer<TextCookie> {
        /**
         * Starts true, and nothing in this class assigns it otherwise, so serialize always writes
         * fontId.
         */
        private boolean writeFontId = true;

        @Override
        public TextCookie deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            TextCookie cookie = new TextCookie();
            JsonObject object = json.getAsJsonObject();

            if (object.has("fontId")) {
                cookie.setFontId(object.get("fontId").getAsInt());
            }

            // Key-gated: the group is read only when "color" appears.
            if (object.has("color")) {
                cookie.setFontColor(object.get("color").getAsInt());

                if (object.has("colorAlpha")) {
                    cookie.setColorAlpha(object.get("colorAlpha").getAsInt());
                    // The font colour is replaced with EditorTextComponent.colorWithAlpha applied
                    // to the read alpha and colour, after colorAlpha itself has been stored.
                    int fontColor = EditorTextComponent.colorWithAlpha(cookie.getColorAlpha(), cookie.getFontColor());
                    cookie.setFontColor(fontColor);
                } else {
                    cookie.setColorAlpha(255);
                }
            }

            // gradientAlpha is read only inside this block, so a gradientAlpha without gradientId
            // is ignored.
            if (object.has("gradientId")) {
                cookie.setGradientId(object.get("gradientId").getAsInt());

                if (object.has("gradientAlpha")) {
                    cookie.setGradientAlpha(object.get("gradientAlpha").getAsInt());
                } else {
                    cookie.setGradientAlpha(255);
                }
            }

            // setTextureId also resolves customTexturePath, so a texture read from JSON gets its
            // path.
            if (object.has("textureId")) {
                cookie.setTextureId(object.get("textureId").getAsInt());

                if (object.has("textureAlpha")) {
                    cookie.setTextureAlpha(object.get("textureAlpha").getAsInt());
                } else {
                    cookie.setTextureAlpha(255);
                }
            }

            if (object.has("glowSize")) {
                cookie.setGlowSizeProgress(object.get("glowSize").getAsFloat());
                if (object.has("glowColor")) {
                    cookie.setGlowColor(object.get("glowColor").getAsInt());
                }
                if (object.has("glowAlpha")) {
                    cookie.setGlowAlpha(object.get("glowAlpha").getAsInt());
                } else {
                    // A missing glowAlpha means 100, mirroring serialize, which omits glowAlpha
                    // when it equals 100.
                    cookie.setGlowAlpha(100);
                }
            }

            // Border colour, texture, gradient and alpha are read only when borderSize is present.
            // setBorderTextureId also resolves the border PhotoPath.
            if (object.has("borderSize")) {
                cookie.setBorderSize(object.get("borderSize").getAsFloat());
                if (object.has("borderColor")) {
                    cookie.setBorderColor(object.get("borderColor").getAsInt());
                }

                if (object.has("borderTextureId")) {
                    cookie.setBorderTextureId(object.get("borderTextureId").getAsInt());
                }

                if (object.has("borderGradientId")) {
                    cookie.setBorderGradientId(object.get("borderGradientId").getAsInt());
                }

                if (object.has("borderColorAlpha")) {
                    cookie.setBorderColorAlpha(object.get("borderColorAlpha").getAsInt());
                } else {
                    cookie.setBorderColorAlpha(255);
                }
            }

            // The shadow group is keyed on "mShadowRadius", with alpha under "mShadowAlpha",
            // matching the keys serialize writes.
            if (object.has("mShadowRadius")) {
                cookie.setShadowRadius(object.get("mShadowRadius").getAsInt());

                if (object.has("shadowAngle")) {
                    cookie.setShadowAngle(object.get("shadowAngle").getAsFloat());
                }

                if (object.has("shadowDistance")) {
                    cookie.setShadowDistance(object.get("shadowDistance").getAsFloat());
                }

                if (object.has("shadowXRatio")) {
                    cookie.setShadowXRatio(object.get("shadowXRatio").getAsFloat());
                }

                if (object.has("shadowYRatio")) {
                    cookie.setShadowYRatio(object.get("shadowYRatio").getAsFloat());
                }

                if (object.has("mShadowAlpha")) {
                    cookie.setShadowAlpha(object.get("mShadowAlpha").getAsInt());
                } else {
                    cookie.setShadowAlpha(255);
                }
            }

            // A shape type brings draw type, background colour, opacity and thickness with it.
            if (object.has("mShapeType")) {
                try {
                    ShapeType shapeType = context.deserialize(object.get("mShapeType"), ShapeType.class);
                    DrawType drawType = context.deserialize(object.get("mDrawType"), DrawType.class);
                    cookie.setShapeType(shapeType);
                    cookie.setDrawType(drawType);

                    // For a COLOR draw type, mBackgroundColor must be present. If it is missing,
                    // get returns null, getAsInt throws, and the catch below resets the shape.
                    if (cookie.getDrawType() == DrawType.COLOR) {
                        cookie.setBackgroundColor(object.get("mBackgroundColor").getAsInt());
                    }
                    if (object.has("mBackgroundOpacity")) {
                        cookie.setBackgroundOpacity(object.get("mBackgroundOpacity").getAsInt());
                    } else {
                        cookie.setBackgroundOpacity(255);
                    }
                    if (object.has("mThickness")) {
                        cookie.setThickness(object.get("mThickness").getAsFloat());
                    }
                } catch (Exception e) {
                    // Any failure in the shape block falls back to no shape. The draw type, if
                    // already set, stays as read.
                    cookie.setShapeType(ShapeType.NONE);
                }
            } else {
                cookie.setShapeType(ShapeType.NONE);
            }

            if (object.has("maskId")) {
                cookie.setMaskId(object.get("maskId").getAsInt());
            }

            // Written under the key "multiColor", not the field name, as serialize writes it.
            if (object.has("multiColor")) {
                cookie.setMultiColorType(context.deserialize(object.get("multiColor"), TextEditorMagicTemplate.MultiColorType.class));
            }

            // Presence of the key alone turns mirror mode on; its value is not read. mirrorY and
            // mirrorLevel must accompany it, because a missing key makes get return null, and that
            // NullPointerException is not caught here.
            if (object.has("mirrorMode")) {
                cookie.setMirrorMode(true);
                cookie.setMirrorY(object.get("mirrorY").getAsFloat());
                cookie.setMirrorLevel(object.get("mirrorLevel").getAsInt());

                if (object.has("mirrorAlpha")) {
                    cookie.setMirrorAlpha(object.get("mirrorAlpha").getAsInt());
                } else {
                    cookie.setMirrorAlpha(255);
                }
            }

            // Assigned straight to the field through the outer class, since this nested class can
            // reach private members.
            if (object.has("mTextPathCookie")) {
                cookie.mTextPathCookie = context.deserialize(object.get("mTextPathCookie"), TextPathDetails.TextPathCookie.class);
            }

            if (object.has("animation")) {
                cookie.setAnimation(context.deserialize(object.get("animation"), Animation.class));
            }

            return cookie;
        }

        @Override
        public JsonElement serialize(TextCookie src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject object = new JsonObject();

            if (writeFontId) {
                object.addProperty("fontId", src.getFontId());
            }
            // A texture counts as set at 0 or above, matching the -1 default.
            if (src.getTextureId() >= 0) {
                object.addProperty("textureId", src.getTextureId());
                if (src.getTextureAlpha() != 255)
                    object.addProperty("textureAlpha", src.getTextureAlpha());
            } else if (src.getGradientId() >= 0) {
                object.addProperty("gradientId", src.getGradientId());
                if (src.getGradientAlpha() != 255)
                    object.addProperty("gradientAlpha", src.getGradientAlpha());
            } else {
                object.addProperty("color", src.getFontColor());
                if (src.getColorAlpha() != 255)
                    object.addProperty("colorAlpha", src.getColorAlpha());
            }

            // Glow is skipped at size 0. glowColor is always written with it, and glowAlpha only
            // when it is not 100.
            if (src.getGlowSizeProgress() != 0) {
                object.addProperty("glowSize", src.getGlowSizeProgress());
                object.addProperty("glowColor", src.getGlowColor());
                if (src.getGlowAlpha() != 100)
                    object.addProperty("glowAlpha", src.getGlowAlpha());
            }

            // Only one border source is written, in the order texture, gradient, colour, and only
            // when borderSize is not 0.
            if (src.getBorderSize() != 0) {
                object.addProperty("borderSize", src.getBorderSize());
                if (src.getBorderTextureId() != -1) {
                    object.addProperty("borderTextureId", src.getBorderTextureId());
                } else if (src.getBorderGradientId() != -1) {
                    object.addProperty("borderGradientId", src.getBorderGradientId());
                } else {
                    object.addProperty("borderColor", src.getBorderColor());
                }

                if (src.getBorderColorAlpha() != 255)
                    object.addProperty("borderColorAlpha", src.getBorderColorAlpha());
            }

            // The shadow group depends on a non-zero radius. A cookie with radius 0 but a set
            // angle or distance loses those values in this format.
            if (src.getShadowRadius() != 0) {
                object.addProperty("mShadowRadius", src.getShadowRadius());
                if (src.getShadowAlpha() != 255)
                    object.addProperty("mShadowAlpha", src.getShadowAlpha());
                // Angle and distance are always written inside the shadow group, while the two
                // ratios are written only when non-zero.
                object.addProperty("shadowAngle", src.getShadowAngle());
                object.addProperty("shadowDistance", src.getShadowDistance());
                if (src.getShadowXRatio() != 0)
                    object.addProperty("shadowXRatio", src.getShadowXRatio());
                if (src.getShadowYRatio() != 0)
                    object.addProperty("shadowYRatio", src.getShadowYRatio());
            }

            // Shape settings are written only for a shape other than NONE, and deserialize treats
            // a missing key as NONE.
            if (src.getShapeType() != ShapeType.NONE) {
                object.add("mShapeType", context.serialize(src.getShapeType()));
                object.add("mDrawType", context.serialize(src.getDrawType()));
                if (src.getDrawType() == DrawType.COLOR) {
                    object.addProperty("mBackgroundColor", src.getBackgroundColor());
                }
                if (src.getBackgroundOpacity() != 255) {
                    object.addProperty("mBackgroundOpacity", src.getBackgroundOpacity());
                }
                // Thickness is always written with a shape, even at its default.
                object.addProperty("mThickness", src.getThickness());
            }

            // Only the mask id is carried, and only when non-zero. Mask opacity, offsets, scale,
            // side and flips are not in this format.
            if (src.getMaskId() != 0) {
                object.addProperty("maskId", src.getMaskId());
            }

            if (src.getMultiColorType() != TextEditorMagicTemplate.MultiColorType.NONE) {
                object.add("multiColor", context.serialize(src.getMultiColorType()));
            }

            // mirrorY and mirrorLevel are always written with mirrorMode because deserialize reads
            // them unconditionally once mirrorMode is present.
            if (src.isMirrorMode()) {
                object.addProperty("mirrorMode", Boolean.TRUE);
                object.addProperty("mirrorY", src.getMirrorY());
                object.addProperty("mirrorLevel", src.getMirrorLevel());
                if (src.getMirrorAlpha() != 255) {
                    object.addProperty("mirrorAlpha", src.getMirrorAlpha());
                }
            }

            if (src.getTextPathCookie() != null) {
                object.add("mTextPathCookie", context.serialize(src.getTextPathCookie()));
            }

            if (src.getAnimation() != null) {
                object.add("animation", context.serialize(src.getAnimation()));
            }

            return object;
        }
    }

    /**
     * This is the Parcelable factory the platform uses to rebuild cookies through the Parcel
     * constructor and to allocate typed arrays.
     */
    public static final Creator<TextCookie> CREATOR = new Creator<TextCookie>() {
        @Override
        public TextCookie createFromParcel(Parcel in) {
            return new TextCookie(in);
        }

        @Override
        public TextCookie[] newArray(int size) {
            return new TextCookie[size];
        }
    };

}
