/*
 * Describes one edit step as an integer type code, an optional cookie object holding that step's
 * settings, and a UUID that identifies the step. The static name() switch turns a code into a
 * label, and filePrefix, fileFormat and fileHistoryFormat build image file name patterns from that
 * label. equals and hashCode compare only type and cookie, so the UUID never affects equality,
 * while cloneObject keeps the UUID and deep-copies the cookie when it can. The nested DeSerializer
 * writes type, uuid, the cookie's class name and the cookie itself to JSON, and it rebuilds the
 * cookie by loading that class by name.
 */
package com.ixlevia.telmelix.data;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixlevia.telmelix.data.cookies.CloneableCookie;
import com.ixlevia.telmelix.data.cookies.StickerOperationCookie;

import java.util.Objects;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements CloneableCookie, so cloneObject below returns a copy with the same type, a copied or
 * shared cookie, and the same UUID.
 */
@SuppressWarnings("unused")
public class Operation implements Serializable, CloneableCookie {
    /**
     * Filter operation
     */
    public static final int OPERATION_FILTER = 0;

    /**
     * Frame operation
     */
    public static final int OPERATION_FRAME = 1;

    /**
     * Change colors operation
     */
    public static final int OPERATION_CHANGE_COLORS = 2;

    /**
     * Brightness operation
     */
    public static final int OPERATION_BRIGHTNESS = 3;

    /**
     * Contrast operation
     */
    public static final int OPERATION_CONTRAST = 4;

    /**
     * Hue operation
     */
    public static final int OPERATION_HUE = 5;

    /**
     * Saturation operation
     */
    public static final int OPERATION_SATURATION = 6;

    /**
     * Resize operation
     */
    public static final int OPERATION_RESIZE = 7;

    /**
     * Rotate operation
     */
    public static final int OPERATION_ROTATE = 8;

    /**
     * Crop operation
     */
    public static final int OPERATION_CROP = 9;

    /**
     * Stretch operation
     */
    public static final int OPERATION_STRETCH = 10;

    /**
     * Color Splash operation
     */
    public static final int OPERATION_COLOR_SPLASH = 11;

    /**
     * Effect operation
     */
    public static final int OPERATION_EFFECT = 13;

    /**
     * Code 14: name() labels it "PIP Effects", so filePrefix gives "pip_effects".
     */
    public static final int OPERATION_PIP_EFFECT = 14;

    /**
     * Code 15 is labelled "Lens Boost", with file prefix "lens_boost".
     */
    public static final int OPERATION_LENS_BOOST = 15;

    /**
     * Single text operation
     */
    public static final int OPERATION_SINGLE_TEXT = 16;

    /**
     * Temperature operation
     */
    public static final int OPERATION_TEMPERATURE = 17;

    /**
     * Multi text operation
     */
    public static final int OPERATION_MULTI_TEXT = 18;

    /**
     * Selective color operation
     */
    public static final int OPERATION_SELECTIVE_COLOR = 20;

    /**
     * BigDecor operation
     */
    public static final int OPERATION_BIG_DECOR = 24;

    /**
     * Sticker operation
     */
    public static final int OPERATION_STICKER = 25;

    /**
     * Free rotate operation
     */
    public static final int OPERATION_FREE_ROTATE = 26;

    /**
     * Shape operation
     */
    public static final int OPERATION_SHAPE = 27;

    /**
     * Paint operation
     */
    public static final int OPERATION_PAINT = 28;

    /**
     * Blend operation
     */
    public static final int OPERATION_BLEND = 29;

    /**
     * Mirror operation
     */
    public static final int OPERATION_MIRROR = 30;

    /**
     * Lightning operation
     */
    public static final int OPERATION_LIGHTNING = 31;

    /**
     * Curves operation
     */
    public static final int OPERATION_CURVES = 32;

    /**
     * Manual correction operation
     */
    public static final int OPERATION_MANUAL_CORRECTION = 33;

    /**
     * Vignette operation
     */
    public static final int OPERATION_VIGNETTE = 34;

    /**
     * Slope operation
     */
    public static final int OPERATION_SLOPE = 35;

    /**
     * Levels operation
     */
    public static final int OPERATION_LEVELS = 36;

    /**
     * Brightness/Contrast operation
     */
    public static final int OPERATION_BRIGHTNESS_CONTRAST = 40;

    /**
     * HST operation
     */
    public static final int OPERATION_HST = 41;


    /**
     * name() labels 105 "Cloning", which gives the file prefix "cloning".
     */
    public static final int OPERATION_CLONING_STAMP = 105;

    /**
     * Fixed version id for Java serialization; changing it makes operations serialized earlier
     * fail to read back.
     */
    private static final long serialVersionUID = 691049493253644944L;

    /**
     * Final, so the name and file prefix derived from it stay the same for the object's life; only
     * cookie and uuid can change.
     */
    private final int type;
    /**
     * Settings of the step, of any class or null. name() inspects it for stickers, hasAnimation
     * inspects it for text, and the serializer records its runtime class so it can be rebuilt.
     */
    private Object cookie;
    /**
     * Identity of this step. cloneObject and the serializer keep it, but equals and hashCode
     * ignore it.
     */
    private UUID uuid;

    /**
     * Operation constructor with only one parameter
     *
     * @param type current operation's type
     */
    public Operation(int type) {
        // Delegates with a null cookie, so the operation still gets a fresh random UUID.
        this(type, null);
    }

    /**
     * Operation constructor
     *
     * @param type   current operation's type
     * @param cookie operation cookie
     */
    public Operation(int type, Object cookie) {
        this.type = type;
        this.cookie = cookie;
        // Each operation built here gets its own random UUID. The three-argument constructor,
        // setUuid and deserialization are the ways to reuse an existing one.
        uuid = UUID.randomUUID();
    }

    /**
     * Keeps the caller's UUID as given instead of generating one.
     */
    public Operation(int type, Object cookie, UUID uuid) {
        this.type = type;
        this.cookie = cookie;
        this.uuid = uuid;
    }

    public static String fileFormat(int type) {
        // Pattern with one %s slot for String.format; for example, type 3 gives
        // "brightness_%s.jpg".
        return filePrefix(type) + "_%s.jpg";
    }

    public static String fileHistoryFormat(int type) {
        // For example, type 40 gives "brightness_contrast_%s_history.jpg". The suffix comes from
        // fileHistorySuffix, so both methods share one spelling.
        return filePrefix(type) + "_%s_" + fileHistorySuffix() + ".jpg";
    }

    public static String fileHistorySuffix() {
        return "history";
    }

    public static String filePrefix(int type) {
        // Lowercases the label and turns spaces and slashes into underscores:
        // "Brightness/Contrast" becomes "brightness_contrast", "Color Splash" becomes
        // "color_splash", and an unknown code 99 gives "type:_99".
        return name(type).toLowerCase().replace(" ", "_").replace("/", "_");
    }

    public static String name(int type) {
        // Without a cookie, code 25 always yields "Stickers".
        return name(type, null);
    }

    public static String name(int type, Object cookie) {
        // These labels feed filePrefix, so changing a label also changes every file name derived
        // from it. Codes 16 and 18 share "Text", so they share the prefix "text".
        return switch (type) {
            case Integer.MAX_VALUE -> "Original";
            case 0 -> "Filters";
            case 1 -> "Frames";
            case 2 -> "Change colors";
            case 3 -> "Brightness";
            case 4 -> "Contrast";
            case 5 -> "Hue";
            case 6 -> "Saturation";
            case 7 -> "Resize";
            case 8 -> "Rotate";
            case 9 -> "Crop";
            case 10 -> "Stretch";
            case 11 -> "Color Splash";
            case 13 -> "Effects";
            case 14 -> "PIP Effects";
            case 15 -> "Lens Boost";
            case 16, 18 -> "Text";
            case 17 -> "Temperature";
            case 20 -> "Selective color";
            case 24 -> "Big decor";
            // Only a StickerOperationCookie whose isDecor() returns true gets "Decor". Any other
            // cookie, or null, gives "Stickers".
            case 25 -> cookie instanceof StickerOperationCookie && ((StickerOperationCookie) cookie).isDecor() ?
                "Decor" : "Stickers";
            case 26 -> "Free rotate";
            case 27 -> "Shape";
            case 28 -> "Paint";
            case 29 -> "Blend";
            case 30 -> "Mirror";
            case 31 -> "Lightning";
            case 32 -> "Curves";
            case 33 -> "Manual correction";
            case 34 -> "Vignette";
            case 35 -> "Slope";
            case 36 -> "Levels";
            case 37 -> "Figures";
            case 38 -> "Watermark";
            case 39 -> "Video effect";
            case 40 -> "Brightness/Contrast";
            case 41 -> "HST";
            case 42 -> "Audio";
            case 50 -> "Text editor";
            case 100 -> "Auto-levels";
            case 101 -> "Sharpening";
            case 102 -> "Red Eyes";
            case 103 -> "Blur";
            case 104 -> "Area-Auto-levels";
            case 105 -> "Cloning";
            case 106 -> "No crop";
            case 107 -> "Cut";
            case 108 -> "Smart effects";
            case 110 -> "3D Effect";
            case 111 -> "Art text";
            case 112 -> "Whirl";
            case 113 -> "Ripple";
            case 114 -> "Grow-shrink";
            case 115 -> "Replace background";
            case 116 -> "Remove object";
            case 117 -> "Image stylization";
            case 118 -> "Outline";
            case 119 -> "Cartoonize";
            case 120 -> "AI Sharpen";
            case 121 -> "AI Denoise";
            case 122 -> "WelneVel";
            case 123 -> "Enhance tool";
            case 124 -> "Cartoon tool";
            case 125 -> "Facial recognition";
            case 126 -> "Radial blur";
            case 127 -> "Colorize";
            case 128 -> "Uncrop";
            case 129 -> "Blur background";
            case 130 -> "Upscale";
            case 131 -> "Auto tune";
            case 132 -> "Skin Beauty";
            case 133 -> "HSL";
            // Unlisted codes, such as 12 or 134, get a label that embeds the number, so each still
            // yields its own file prefix.
            default -> "type: " + type;
        };
    }

    @Override
    public Operation cloneObject() {
        // A CloneableCookie is copied through its own cloneObject. Any other cookie, including
        // null, is shared by reference between the original and the clone.
        if (cookie instanceof CloneableCookie cloneableCookie) {
            var result = new Operation(type, cloneableCookie.cloneObject());
            // Overwrites the random UUID the constructor just generated, so the clone identifies
            // the same step.
            result.uuid = uuid;
            return result;
        }

        var result = new Operation(type, cookie);
        result.uuid = uuid;
        return result;
    }

    /**
     * Gets the operation cookie.
     *
     * @return operation cookie
     */
    public Object cookie() {
        return cookie;
    }

    /** The cookie, under the name the dialogs and older tools call. */
    public Object getCookie() {
        return cookie;
    }

    /**
     * This method returns 'true' if type and cookie of current operation are equals to incoming parameters
     *
     * @param o operation to compare with
     * @return {@code true} if objects are equals, otherwise {@code false}
     */
    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so a subclass instance never equals a plain Operation.
        // The uuid is not compared, so two operations with the same type and equal cookies are
        // equal even when their UUIDs differ.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Operation operation = (Operation) o;

        if (type != operation.type) return false;
        // Objects.equals treats two null cookies as equal; otherwise it uses the cookie's own
        // equals.
        return Objects.equals(cookie, operation.cookie);
    }

    /**
     * The instance forms pass only the type to the static helpers and ignore the cookie, so a
     * decor sticker still gets the prefix "stickers".
     */
    public String fileFormat() {
        return fileFormat(type);
    }

    public String fileHistoryFormat() {
        return fileHistoryFormat(type);
    }

    public String filePrefix() {
        return filePrefix(type);
    }

    public UUID getUUID() {
        return uuid;
    }

    public boolean hasAnimation() {
        // && binds tighter than ||, so this reads as two alternatives: a multi-text type with a
        // MultiTextCookie that reports animation, or a single-text type with a TextCookie that
        // reports animation. A matching type with any other cookie class gives false.
        return type == OPERATION_MULTI_TEXT && cookie instanceof MultiTextCookie &&
                ((MultiTextCookie) cookie).hasAnimation() ||
                type == OPERATION_SINGLE_TEXT && cookie instanceof TextCookie &&
                        ((TextCookie)cookie).hasAnimation();
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal operations hash alike; for
        // example, type 3 with a null cookie hashes to 3.
        int result = type;
        result = 31 * result + (cookie != null ? cookie.hashCode() : 0);
        return result;
    }

    /**
     * Gets the operation name.
     *
     * @return name of operation
     */
    public String name() {
        // Passes the cookie so stickers can be told apart from decor; toString uses this label
        // too.
        return name(type, cookie());
    }

    /**
     * Replacing the cookie changes equals and hashCode, so an operation held in a hash-based
     * collection should be removed before this call and added back after it.
     */
    public void setCookie(Object cookie) {
        this.cookie = cookie;
    }

    /**
     * Lets a caller give an existing operation a chosen identity; equality is not affected.
     */
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "Operation: " + name();
    }

    /**
     * Gets the operation type
     *
     * @return current operation's type
     */
    public int type() {
        return type;
    }

    /** The type, under the name the dialogs and older tools call. */
    public int getType() {
        return type;
    }

    public int weight() {
        // Returns the constant 1 for every instance of this class.
        return 1;
    }

    /**
     * Gson adapter. The JSON object holds the keys type and uuid and, when a cookie exists, class,
     * cookie and sometimes arrayType.
     */
    public static class DeSerializer implements JsonDeserializer<Operation>, JsonSerializer<Operation> {
        @Override
        public Operation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject obj = json.getAsJsonObject();
            // type must be present, because it is read without a has() check.
            int type = obj.get("type").getAsInt();

            JsonElement classJson = obj.get("class");
            Object cookie = null;

            if (classJson != null) {
                String cookieClass =  classJson.getAsString();
                try {
                    // The class name must resolve even for list cookies, although in that case
                    // only arrayType decides the element type. A name that cannot be loaded goes
                    // to the catch and leaves the cookie null.
                    Class<?> clazz = Class.forName(cookieClass);
                    JsonElement cookieObj = obj.get("cookie");
                    // The list branch runs only when arrayType exists and the cookie is a JSON
                    // array. The result is always an ArrayList, with each element deserialized as
                    // arrayType. An empty list was written without arrayType, so it takes the else
                    // branch instead.
                    if (obj.has("arrayType") && cookieObj instanceof JsonArray) {
                        var list = new ArrayList<>();
                        cookie = list;
                        JsonArray jsonArray = (JsonArray) cookieObj;
                        Class<?> cArrayClass = Class.forName(obj.get("arrayType").getAsString());
                        for (JsonElement element : jsonArray) {
                            Object c = context.deserialize(element, cArrayClass);
                            list.add(c);
                        }
                    } else {
                        cookie = context.deserialize(cookieObj, clazz);
                    }

                } catch (ClassNotFoundException e) {
                    // A class that cannot be loaded drops only the cookie; the operation is still
                    // built with its type and uuid.
                    cookie = null;
                }
            }

            UUID uuid;
            // The constructor assigns a random UUID, which stays when uuid is absent or empty. A
            // non-empty value replaces it, and UUID.fromString throws IllegalArgumentException on
            // malformed text.
            Operation operation = new Operation(type, cookie);
            if (obj.has("uuid")) {
                String uuidString = obj.get("uuid").getAsString();
                if (!TextUtils.isEmpty(uuidString)) {
                    uuid = UUID.fromString(uuidString);
                    Operation.writeUuid(operation, uuid);
                }
            }

            return operation;
        }

        @Override
        public JsonElement serialize(Operation src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();

            // Reads the private fields through the package-level accessors.
            result.add("type", new JsonPrimitive(Operation.readType(src)));
            result.add("uuid", new JsonPrimitive(Operation.readUuid(src).toString()));

            if (Operation.readCookie(src) != null) {
                Class<?> cookieClass = Operation.readCookie(src).getClass();
                // deserialize later loads this runtime class name (for example java.util.ArrayList
                // for a list cookie) with Class.forName. Renaming or moving a cookie class
                // therefore makes older JSON come back with a null cookie.
                result.add("class", new JsonPrimitive(cookieClass.getName()));
                if (Operation.readCookie(src) instanceof List) {
                    List<?> cookies = (List<?>) Operation.readCookie(src);
                    if (!cookies.isEmpty()) {
                        // The element type comes from the first element only, and deserialize
                        // rebuilds every element as that class.
                        result.add("arrayType", new JsonPrimitive(cookies.get(0).getClass().getName()));
                    }
                }
                // Serialized with the runtime class rather than Object, so all of the cookie's own
                // fields are written.
                result.add("cookie", context.serialize(Operation.readCookie(src), cookieClass));
            }

            return result;
        }
    }

    /**
     * Package-level accessors that the nested DeSerializer calls for type, cookie and uuid.
     */
    static Object readCookie(Operation operation) {
        return operation.cookie;
    }

    static int readType(Operation operation) {
        return operation.type;
    }

    static UUID readUuid(Operation operation) {
        return operation.uuid;
    }

    static void writeUuid(Operation operation, UUID uuid) {
        operation.uuid = uuid;
    }
    /**
     * More type codes. name() has a label for each one from here down except 134 and 135, which
     * fall to the default "type: N" label.
     */
    public static final int OPERATION_VIDEO_EFFECT = 39;
    public static final int OPERATION_WATERMARK = 38;
    public static final int OPERATION_FIGURES = 37;
    public static final int OPERATION_A_AUTO_LEVELS = 104;
    public static final int OPERATION_NO_CROP = 106;
    public static final int OPERATION_CUT = 107;
    public static final int OPERATION_AUTO_LEVELS = 100;
    public static final int OPERATION_SMART_EFFECTS = 108;
    public static final int OPERATION_TEXT_EDITOR = 50;
    public static final int OPERATION_UNCROP = 128;
    public static final int OPERATION_3D_EFFECT = 110;
    public static final int OPERATION_ART_TEXT = 111;
    public static final int OPERATION_SHARPENING = 101;
    public static final int OPERATION_WARP_WHIRL = 112;
    public static final int OPERATION_WARP_RIPPLE = 113;
    public static final int OPERATION_RED_EYES = 102;
    public static final int OPERATION_BLUR = 103;
    public static final int OPERATION_WARP_GROW_SHRINK = 114;
    public static final int OPERATION_REPLACE_BACKGROUND = 115;
    public static final int OPERATION_BLUR_BACKGROUND = 129;
    public static final int OPERATION_OBJECT_REMOVAL = 116;
    public static final int OPERATION_IMAGE_STYLIZATION = 117;
    public static final int OPERATION_CARTOONIZE = 119;
    public static final int OPERATION_OUTLINE = 118;
    public static final int OPERATION_VANCE_SHARPEN = 120;
    public static final int OPERATION_VANCE_DENOISE = 121;
    public static final int OPERATION_WELNEVEL = 122;
    public static final int OPERATION_ENHANCE_TOOL = 123;
    public static final int OPERATION_CARTOON_TOOL = 124;
    public static final int OPERATION_FACIAL_RECOGNITION = 125;
    public static final int OPERATION_RADIAL_BLUR = 126;
    public static final int OPERATION_COLORIZE = 127;
    public static final int OPERATION_UPSCALE = 130;
    public static final int OPERATION_AUTO_TUNE = 131;
    public static final int OPERATION_RETOUCH = 132;
    /**
     * Integer.MAX_VALUE marks the unedited photo; name() labels it "Original", so its prefix is
     * "original".
     */
    public static final int ORIGINAL_PHOTO = Integer.MAX_VALUE;
    public static final int OPERATION_HSL = 133;
    public static final int OPERATION_STICKER_GENERATOR = 134;
    public static final int OPERATION_AUDIO = 42;

    public static final int OPERATION_TEXT_TO_IMAGE = 135;

    public boolean supportLocalHistory() {
        // True only for the thirteen codes listed here; every other type, including unknown ones,
        // returns false.
        return type == OPERATION_CARTOONIZE || type == OPERATION_OBJECT_REMOVAL || type == OPERATION_VANCE_SHARPEN ||
                type == OPERATION_VANCE_DENOISE || type == OPERATION_WELNEVEL || type == OPERATION_ENHANCE_TOOL ||
                type == OPERATION_CARTOON_TOOL || type == OPERATION_FACIAL_RECOGNITION || type == OPERATION_COLORIZE ||
                type == OPERATION_BLUR_BACKGROUND || type == OPERATION_UPSCALE ||  type == OPERATION_UNCROP ||
                type == OPERATION_RETOUCH;
    }
}
